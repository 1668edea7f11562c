/*
 * Builds a runtime exception that pairs a message key and message, both taken from an
 * ExceptionMappingErrors value, with a user-facing message. The constructor sets all three fields
 * before it logs an error entry, so the logged toString text shows them together with the first
 * recorded stack frame.
 */
package net.sf.alredor.common.business.exceptions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.NestedRuntimeException;

public class CommonItcbException extends NestedRuntimeException {
	
	/**
	 * ITCB Serial VersionUID
	 */
	private static final long serialVersionUID = 1L;
	
	protected String messageKey;
	protected String message;
	protected String localizedMessage;
	
	protected final Logger log = LoggerFactory.getLogger(this.getClass()); 
	
	/**
	 * Build an ITCB exception
	 * @param exceptionMappingErrors The exception error from the ExceptionMappingErrors enumeration
	 * @param localizedMessage The user message to be visible from the user interface.
	 */
	public CommonItcbException(ExceptionMappingErrors exceptionMappingErrors,
			String localizedMessage) {
		
		// The message also goes to the superclass, so Throwable's own detail message matches the
		// overridden getMessage.
		super(exceptionMappingErrors.getMessage());
		this.setMessage(exceptionMappingErrors.getMessage());
		this.setLocalizedMessage(localizedMessage);
		this.setMessageKey(exceptionMappingErrors.getMessageKey());
		// Every instance is logged once when it is created, even if it is later caught and
		// handled.
		log.error(this.toString());
	}
	
	@Override
	public String toString() {
		
		// Index 0 is the top recorded frame; an empty stack trace would throw here.
		StackTraceElement methodCaller = this.getStackTrace()[0];
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(this.getMessageKey());
		stringBuilder.append(" : ");
		stringBuilder.append(this.getMessage());
		stringBuilder.append("\nCause : ");
		stringBuilder.append(methodCaller.toString());
		stringBuilder.append("\nUser message : ");
		stringBuilder.append(this.getLocalizedMessage());
	
		return stringBuilder.toString();
	}

	public String getMessageKey() {
		return messageKey;
	}

	public void setMessageKey(String messageKey) {
		this.messageKey = messageKey;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getLocalizedMessage() {
		return localizedMessage;
	}

	public void setLocalizedMessage(String localizedMessage) {
		this.localizedMessage = localizedMessage;
	}
	
	
}
