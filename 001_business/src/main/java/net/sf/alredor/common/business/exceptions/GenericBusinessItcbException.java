/*
 * Business exception accepting only GenericExceptionMappingErrors constants as its key and message
 * source; it never carries a cause.
 */
package net.sf.alredor.common.business.exceptions;

public class GenericBusinessItcbException extends BusinessItcbException {

	private static final long serialVersionUID = 1L;

	public GenericBusinessItcbException(GenericExceptionMappingErrors exceptionMappingErrors, String localizedMessage) {
		super(exceptionMappingErrors, localizedMessage);
	}
}
