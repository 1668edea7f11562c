package net.sf.alredor.common.business.exceptions;

public interface ExceptionMappingErrors {
	
	/**
	 * Getter.
	 *
	 * @return the raw error message
	 */
	public String getMessage();
	/**
	 * CommonItcbException.toString prints this key first, before the raw message.
	 */
	public String getMessageKey();

}
