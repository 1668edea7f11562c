package net.sf.alredor.common.examples.legacyportlet;

import com.vaadin.ui.Label;

import net.sf.alredor.common.portlet.vaadin.page.AbstractItcbPortletPage;

/** The default page of edit and help: its caption and the portlet mode it was rendered for. */
public class InfoPage extends AbstractItcbPortletPage {

	private static final long serialVersionUID = 1L;

	@Override
	protected void defineContentDelegate() {
		addComponent(new Label("Portlet mode " + getPageMappingProcessor().getRequest().getPortletMode()));
	}
}
