package net.sf.alredor.common.examples.legacyportlet;

import net.sf.alredor.common.portlet.vaadin.AbstractItcbPortletApplication;

/** The caller's application: 006's @Configurable base class gets its processors from Spring. */
public class LegacyPortletApplication extends AbstractItcbPortletApplication {

	private static final long serialVersionUID = 1L;

	@Override
	protected String getWindowName() {
		return "Legacy portlet example";
	}
}
