package net.sf.alredor.common.business.exceptions;

import javax.xml.namespace.QName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.NestedRuntimeException;

/**
 * Class used to create common exceptions in ITCB project.
 * 
 * @see NestedRuntimeException
 */

public class CommonItcbException extends NestedRuntimeException {

	private static final long serialVersionUID = 1L;

	protected String messageKey;

	protected String message;

	protected String localizedMessage;

	public static final QName EXCEPTION_CLASS = new QName("exception-class");

	public static final QName COMMON_MESSAGE = new QName("common-message");

	public static final String ITCB_NAMESPACE_URI = "http://alredor.sf.net";

	/** Logger available to subclasses */
	protected final Logger log = LoggerFactory.getLogger(getClass());

	/**
	 * Creates a new CommonItcbException from the given mapping error and localized message, with no cause.
	 */
	public CommonItcbException(ExceptionMappingErrors exceptionMappingErrors, String localizedMessage) {
		this(exceptionMappingErrors, localizedMessage, null);
	}

	/**
	 * Creates a new CommonItcbException from the given mapping error, localized message and cause. The exception is logged on creation.
	 * 
	 * @param exceptionMappingErrors
	 *            provides the message key and the message of this exception.
	 * @param localizedMessage
	 *            is a message that is thought to be seen by the user
	 * @param cause
	 *            is the Throwable that has caused this exception, may be null.
	 */
	public CommonItcbException(ExceptionMappingErrors exceptionMappingErrors, String localizedMessage, Throwable cause) {
		// The mapping error must not be null. Its message goes to the parent and is also stored
		// below.
		super(exceptionMappingErrors.getMessage(), cause);

		setMessage(exceptionMappingErrors.getMessage());
		setLocalizedMessage(localizedMessage);
		setMessageKey(exceptionMappingErrors.getMessageKey());
		// This runs last, after the fields are set, because toString reads them. Every exception
		// is logged at error level when created, even if it is never thrown.
		log.error(this.toString());
	}

	/**
	 * Returns a string representation of this object. We print out the message key, the message, the top frame of the stack trace and the user message.
	 * 
	 * @return a string representation of this object.
	 */
	@Override
	public String toString() {
		// Only the top stack frame is printed, under the label "Cause". The cause Throwable itself
		// is not shown.
		StackTraceElement methodCaller = getStackTrace()[0];
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(getMessageKey());
		stringBuilder.append(" : ");
		stringBuilder.append(getMessage());
		stringBuilder.append("\nCause : ");
		stringBuilder.append(methodCaller.toString());
		stringBuilder.append("\nUser message : ");
		stringBuilder.append(getLocalizedMessage());
		return stringBuilder.toString();
	}

	public String getMessageKey() {
		return messageKey;
	}

	public void setMessageKey(String messageKey) {
		this.messageKey = messageKey;
	}

	/**
	 * Returns only the stored mapping message, so the cause details that Spring's parent class
	 * would add are left out.
	 */
	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * Returns the user-facing message, not the technical one.
	 */
	public String getLocalizedMessage() {
		return localizedMessage;
	}

	public void setLocalizedMessage(String localizedMessage) {
		this.localizedMessage = localizedMessage;
	}

}
