package net.sf.alredor.common.client.exceptions;

import net.sf.alredor.common.business.exceptions.TechnicalItcbException;

/**
 * Client point of view technical exception, carrying a ClientItcbExceptionMappingErrors code with
 * the message.
 */
public class ClientItcbException extends TechnicalItcbException {

    private static final long serialVersionUID = 1L;

    public ClientItcbException(ClientItcbExceptionMappingErrors ex, String localizedMessage) {
        this(ex, localizedMessage, null);
    }

    public ClientItcbException(ClientItcbExceptionMappingErrors ex, String localizedMessage, Throwable cause) {
        super(ex, localizedMessage, cause);
    }

}
