package net.sf.alredor.common.business.exceptions;

import javax.xml.namespace.QName;

/**
 * The QNames below hold only a local part; ITCB_NAMESPACE_URI is not applied to them.
 */
public class BusinessItcbException extends CommonItcbException {

	private static final long serialVersionUID = 1L;
	
	/**
	 * This exception QName
	 */
	public static final QName EXCEPTION_CLASS = new QName("exception-class");
	
	/**
	 * The common message used for all exceptions
	 */
	public static final QName COMMON_MESSAGE = new QName("common-message");
	
	/**
	 * The itcb namespace URI
	 */
	public static final String ITCB_NAMESPACE_URI = "http://alredor.sf.net";
	
	/**
	 * Build a business exception
	 * @param exceptionMappingErrors The exception error from the ExceptionMappingErrors enumeration
	 * @param localizedMessage The user message to be visible from the user interface.
	 */
	public BusinessItcbException(ExceptionMappingErrors exceptionMappingErrors,
			String localizedMessage) {
		
		// The superclass constructor logs this exception at error level, so building one writes a
		// log entry even if it is never thrown.
		super(exceptionMappingErrors,localizedMessage);
	}

}
