/*
 * Technical-level counterpart of BusinessItcbException; constructors delegate to
 * CommonItcbException, which copies key and message from the mapping error and logs on creation.
 */
package net.sf.alredor.common.business.exceptions;

public class TechnicalItcbException extends CommonItcbException {

	private static final long serialVersionUID = 1L;

	public TechnicalItcbException(ExceptionMappingErrors exceptionMappingErrors, String localizedMessage) {
		this(exceptionMappingErrors, localizedMessage, null);
	}

	public TechnicalItcbException(ExceptionMappingErrors exceptionMappingErrors, String localizedMessage, Throwable cause) {
		super(exceptionMappingErrors, localizedMessage, cause);
	}
}
