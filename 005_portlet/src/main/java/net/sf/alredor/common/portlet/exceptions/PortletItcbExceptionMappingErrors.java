/*
 * Error codes of the portlet layer, each holding the English default text that getMessage returns.
 * PortletApplicationTest expects COMMON_PORTLET_MISSING_PMP for a mode without a page mapping
 * processor, COMMON_PORTLET_MISSING_PAGE for an unknown page, and
 * COMMON_PORTLET_TYPE_ERROR_CONTROLLER when a controller is asked for as a page.
 */
package net.sf.alredor.common.portlet.exceptions;

import net.sf.alredor.common.business.exceptions.ExceptionMappingErrors;

public enum PortletItcbExceptionMappingErrors implements ExceptionMappingErrors {
	COMMON_PORTLET_MISSING_PMP("No page mapping processor is configured for the mode"),
	COMMON_PORTLET_MISSING_PAGE("The page is not configured"),
	COMMON_PORTLET_TYPE_ERROR_CONTROLLER("The component is not a page"),
	COMMON_PORTLET_LOADING_PAGE("The page could not be loaded");
	
	private String message;
	
	private PortletItcbExceptionMappingErrors(String message) {
		this.message = message;
	}

	@Override
	public String getMessage() {
		return message; 
	}
	
	/**
	 * The key is the constant's name, so renaming a constant changes its key.
	 */
	@Override
	public String getMessageKey() {
		return this.toString();
	}
}
