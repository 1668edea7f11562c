/*
 * Error codes of the web service client, each holding the English default text that getMessage
 * returns. ClientInterceptorsTest expects them for three cases: a missing credentials provider, a
 * service method that does not take exactly one argument, and a failed call.
 */
package net.sf.alredor.common.client.exceptions;

import net.sf.alredor.common.business.exceptions.ExceptionMappingErrors;

public enum ClientItcbExceptionMappingErrors implements ExceptionMappingErrors {
	COMMON_CLIENT_NOT_SET_SECUREMENT_PROVIDER("No securement credentials provider is set for the security interceptor"),
	COMMON_CLIENT_NOT_CORRECT_INTERFACE("The service method must take exactly one argument"),
	COMMON_CLIENT_TECHNICAL_ERROR("The web service call failed");
	
	private String message;
	
	private ClientItcbExceptionMappingErrors(String message) {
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
