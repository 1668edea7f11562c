package net.sf.alredor.common.portlet.vaadin.page;

import net.sf.alredor.common.portlet.vaadin.component.ItcbController;

/**
 * Abstract {@link ItcbController} base class.
 * 
 */
public abstract class AbstractItcbPortletController implements ItcbController {

}
