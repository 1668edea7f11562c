package net.sf.alredor.common.examples.portlet;

import net.sf.alredor.common.portlet.vaadin.AbstractItcbPortletApplication;

/** The caller's own application: a subclass that names its window. */
public class ExamplePortletApplication extends AbstractItcbPortletApplication {

	private static final long serialVersionUID = 1L;

	@Override
	protected String getWindowName() {
		return "Portlet example";
	}
}
