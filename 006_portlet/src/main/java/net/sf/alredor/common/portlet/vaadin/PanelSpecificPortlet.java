/*
 * Lets an application give each portlet mode (view, edit, help) its own panel.
 */
package net.sf.alredor.common.portlet.vaadin;

import com.vaadin.ui.Panel;

public interface PanelSpecificPortlet {

	public Panel getPanelView();
	public Panel getPanelEdit();
	public Panel getPanelHelp();
	
}
