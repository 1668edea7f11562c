package net.sf.alredor.common.web.vaadin.component;

/**
 * Interface for any "ITCB controller".
 * 
 */
public interface ItcbController extends ItcbComponent {

}
