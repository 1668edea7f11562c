package net.sf.alredor.common.web.vaadin.component;

import net.sf.alredor.common.web.vaadin.page.PageMappingProcessor;

/**
 * "ITCB any component like" interface.
 * 
 */
public interface ItcbComponent {

    /**
     * Can be used by {@link #init()} implementation in order to "set up itself".
     * 
     */
    public abstract PageMappingProcessor getPageMappingProcessor();

    /**
     * Initializes component.
     * 
     * @throws Exception may be thrown in case of failure on construction of the component
     */
    public abstract void init() throws Exception;

    /**
     * Setter.
     * 
     */
    public abstract void setPageMappingProcessor(PageMappingProcessor pageMappingProcessor);

}
