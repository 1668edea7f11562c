package net.sf.alredor.common.portlet.vaadin.exception;

import net.sf.alredor.common.portlet.vaadin.PageMappingProcessor;

/**
 * Handles exceptions occurring during page rendering.
 * 
 */
public abstract class ExceptionHandler {

    /**
     * Handles the exception.
     * 
     * @param exception
     *            the exception to be handled.
     * @param pageMappingProcessor
     *            the page mapping processor.
     */
    public abstract void handleException(final Throwable exception,
            final PageMappingProcessor pageMappingProcessor);

}
