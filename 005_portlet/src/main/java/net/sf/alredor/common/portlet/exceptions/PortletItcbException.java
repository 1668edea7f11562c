/*
 * Portlet-layer technical exception that tags a message and an optional cause with a
 * PortletItcbExceptionMappingErrors value and passes all three to TechnicalItcbException.
 */
package net.sf.alredor.common.portlet.exceptions;

import net.sf.alredor.common.business.exceptions.TechnicalItcbException;

public class PortletItcbException extends TechnicalItcbException
{
	private static final long serialVersionUID = 1L;

	public PortletItcbException(PortletItcbExceptionMappingErrors exceptionMappingErrors, String message)
	{
		this(exceptionMappingErrors, message, null);
	}

	public PortletItcbException(PortletItcbExceptionMappingErrors exceptionMappingErrors, String message, Throwable cause)
	{
		super(exceptionMappingErrors, message, cause);
	}

}
