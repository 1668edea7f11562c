package net.sf.alredor.common.web.exceptions;

import net.sf.alredor.common.business.exceptions.TechnicalItcbException;

/**
 * Web point of view technical exception.
 */
public class WebItcbException extends TechnicalItcbException {

    /**
     * Serial UID
     */
    private static final long serialVersionUID = 1L;

    /**
     * Constructor with {@link ExceptionMappingErrors} and localized message.
     * 
     * @param exceptionMappingErrors
     *            {@link ExceptionMappingErrors} implementation (specific of the communication channel) for the exception parameter
     * @param localizedMessage
     *            localized error message from view point of view
     */
    public WebItcbException(WebItcbExceptionMappingErrors exceptionMappingErrors, String localizedMessage) {
        // Passes a null cause, so an exception built this way reports no underlying cause.
        this(exceptionMappingErrors, localizedMessage, null);
    }

    /**
     * Constructor with {@link ExceptionMappingErrors}, localized message and previous {@link Exception}.
     * 
     * 
     * @param exceptionMappingErrors
     *            {@link ExceptionMappingErrors} implementation (specific of the communication channel) for the exception parameter
     * @param localizedMessage
     *            localized error message from view point of view
     * @param cause
     *            related {@link Exception} to this one
     */
    public WebItcbException(WebItcbExceptionMappingErrors exceptionMappingErrors, String localizedMessage, Throwable cause) {
        // The technical superclass handles the mapping error, message and cause. This class adds
        // no state of its own.
        super(exceptionMappingErrors, localizedMessage, cause);
    }

}
