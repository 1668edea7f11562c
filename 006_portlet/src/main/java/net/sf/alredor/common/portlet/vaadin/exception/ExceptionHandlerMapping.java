package net.sf.alredor.common.portlet.vaadin.exception;

import java.io.Serializable;
import java.util.Map;

import net.sf.alredor.common.portlet.vaadin.PageMappingProcessor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Hands an exception to the handler registered for its class, else for its nearest superclass.
 * With no handler, a RuntimeException goes on to the caller unchanged and any other exception is
 * logged.
 */
public class ExceptionHandlerMapping implements Serializable {

	private static final long serialVersionUID = 1L;

	protected final Logger log = LoggerFactory.getLogger(this.getClass());

	/** exception class to its handler */
	private Map<Class<?>, ExceptionHandler> exceptionHandlers;

	public void setExceptionHandlers(Map<Class<?>, ExceptionHandler> exceptionHandlers) {
		this.exceptionHandlers = exceptionHandlers;
	}

	public void handleException(Exception e, PageMappingProcessor pageMappingProcessor) {
		for (Class<?> type = e.getClass(); type != null; type = type.getSuperclass()) {
			ExceptionHandler exceptionHandler = exceptionHandlers.get(type);
			if (exceptionHandler != null) {
				exceptionHandler.handleException(e, pageMappingProcessor);
				return;
			}
		}
		if (e instanceof RuntimeException) {
			throw (RuntimeException) e;
		}
		log.error(e.getMessage(), e);
	}
}
