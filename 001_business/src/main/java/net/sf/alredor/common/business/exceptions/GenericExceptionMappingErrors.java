/*
 * Supplies generic mapping errors; each constant holds its own message text.
 */
package net.sf.alredor.common.business.exceptions;

public enum GenericExceptionMappingErrors implements ExceptionMappingErrors {
	COMMON_BUSINESS_UNDEFINED_EXCEPTION("The server throws an unknown exception");
	
	private String message;
	
	private GenericExceptionMappingErrors(String message) {
		this.message = message;
	}

	@Override
	public String getMessage() {
		return message; 
	}
	
	@Override
	public String getMessageKey() {
		// The key is the constant name, e.g. COMMON_BUSINESS_UNDEFINED_EXCEPTION, since toString
		// is not overridden.
		return this.toString();
	}
}
