package net.sf.alredor.common.portlet.vaadin.component;

/**
 * Interface for any "ITCB controller".
 * 
 */
public interface ItcbController extends ItcbComponent {

}
