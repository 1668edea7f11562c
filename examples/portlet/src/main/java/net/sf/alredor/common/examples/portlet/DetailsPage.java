/*
 * Adds one label showing the theme given by the processor's portal adapter.
 */
package net.sf.alredor.common.examples.portlet;

import com.vaadin.ui.Label;

import net.sf.alredor.common.portlet.vaadin.page.AbstractItcbPortletPage;

/** Shows the mode's caption and the portal theme. */
public class DetailsPage extends AbstractItcbPortletPage {

	private static final long serialVersionUID = 1L;

	@Override
	protected void defineContentDelegate() {
		addComponent(new Label("Theme: " + getPageMappingProcessor().getPortalAdapter().getTheme()));
	}
}
