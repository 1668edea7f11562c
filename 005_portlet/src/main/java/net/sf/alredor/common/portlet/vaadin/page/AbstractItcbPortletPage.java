/*
 * Portlet page base that keeps AbstractItcbPage behaviour unchanged.
 */
package net.sf.alredor.common.portlet.vaadin.page;

import net.sf.alredor.common.portlet.vaadin.component.impl.AbstractItcbPage;

public abstract class AbstractItcbPortletPage extends AbstractItcbPage {

}
