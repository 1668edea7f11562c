/*
 * Business-level failure type; both constructors end in the CommonItcbException constructor, which
 * takes key and message from the mapping error and logs the exception.
 */
package net.sf.alredor.common.business.exceptions;

public class BusinessItcbException extends CommonItcbException {

	private static final long serialVersionUID = 1L;

	public BusinessItcbException(ExceptionMappingErrors exceptionMappingErrors, String localizedMessage) {
		this(exceptionMappingErrors, localizedMessage, null);
	}

	public BusinessItcbException(ExceptionMappingErrors exceptionMappingErrors, String localizedMessage, Throwable cause) {
		super(exceptionMappingErrors, localizedMessage, cause);
	}

}
