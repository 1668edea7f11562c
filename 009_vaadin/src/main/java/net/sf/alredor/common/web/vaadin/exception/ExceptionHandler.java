/*
 * Contract for reacting to a Vaadin terminal error event, with a page mapping processor passed
 * alongside.
 */
package net.sf.alredor.common.web.vaadin.exception;

import com.vaadin.terminal.Terminal;

import net.sf.alredor.common.web.vaadin.page.PageMappingProcessor;

/**
 * Handles exceptions.
 * 
 */
public interface ExceptionHandler {

    public abstract void handleError(Terminal.ErrorEvent event, PageMappingProcessor pmp);
}
