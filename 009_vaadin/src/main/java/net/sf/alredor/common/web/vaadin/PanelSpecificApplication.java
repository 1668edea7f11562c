package net.sf.alredor.common.web.vaadin;

import com.vaadin.ui.Panel;

/**
 * An application which provides panels by name.
 */
public interface PanelSpecificApplication {

	/**Returns the main panel*/
	public Panel getMainPanel(String caption);
	
	/**Returns a panel*/
	public Panel getPanel(String caption);

}
