/*
 * Enumerates common business error codes, each pairing a fixed raw message with a lookup key built
 * from the constant itself, as the ExceptionMappingErrors interface requires.
 */
package net.sf.alredor.common.business.exceptions;

public enum CommonExceptionMappingErrors implements ExceptionMappingErrors {
	
	// ************************* //
	// ******** Common ********* //
	// ************************* //

	COMMON_BUSINESS_XXX("To be define at the first use");
	
	private String message;
	
	private CommonExceptionMappingErrors(String message) {
		this.message = message;
	}
	
	@Override
	public String getMessage() {
		return this.message;
	}

	/**
	 * The message key is the constant's name.
	 */
	@Override
	public String getMessageKey() {
		// toString is not overridden in this enum, so it returns the same text as name(), for
		// example "COMMON_BUSINESS_XXX".
		return this.toString();
	}
}
