package net.sf.alredor.common.portlet.vaadin;

import com.vaadin.ui.Panel;

/**
 * Supplies Vaadin panels by window reference, for both the main window and target windows.
 */
public interface PanelSpecificApplication
{
	/**
	 * builds or get a new main panel
	 * @param mainWindowRef reference of the window the panel is built for
	 */
	public Panel getMainPanel(String mainWindowRef);


	/**
	 * builds or get a new panel
	 * @param targetWindowRef reference of the target window
	 */
	public Panel getPanel(String targetWindowRef);

}
