/*
 * Turns business exceptions thrown by SOAP endpoints into faults: the fault definition gets a
 * namespaced code built from the exception's message key, its localized reason and the current
 * locale, and the fault then gets detail elements naming the exception class and message. Other
 * exceptions keep the base resolver's mapping unchanged.
 */
package net.sf.alredor.common.server;

import javax.xml.namespace.QName;

import net.sf.alredor.common.business.exceptions.BusinessItcbException;

import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.ws.soap.SoapFault;
import org.springframework.ws.soap.SoapFaultDetail;
import org.springframework.ws.soap.server.endpoint.SoapFaultDefinition;
import org.springframework.ws.soap.server.endpoint.SoapFaultMappingExceptionResolver;

public class EndpointExceptionResolver extends SoapFaultMappingExceptionResolver {

	@Override
	protected void customizeFault( Object endpoint, Exception ex, SoapFault fault ) {
		if ( ex instanceof BusinessItcbException ) {
			BusinessItcbException bie = (BusinessItcbException) ex;
			SoapFaultDetail detail = fault.addFaultDetail();
			// Writes the runtime class name, so a subclass is reported under its own name rather
			// than the base type.
			detail.addFaultDetailElement( BusinessItcbException.EXCEPTION_CLASS ).addText( ex.getClass().getName() );
			detail.addFaultDetailElement( BusinessItcbException.COMMON_MESSAGE ).addText( bie.getMessage() );
		}
	}

	@Override
	protected SoapFaultDefinition getFaultDefinition( Object endpoint, Exception ex ) {
		SoapFaultDefinition soapFaultDefinition = super.getFaultDefinition( endpoint, ex );
		if ( ex instanceof BusinessItcbException ) {
			BusinessItcbException bie = (BusinessItcbException) ex;
			// The fault code is qualified by the business namespace with the fixed prefix itcb.
			soapFaultDefinition.setFaultCode( new QName( BusinessItcbException.ITCB_NAMESPACE_URI, bie.getMessageKey(), "itcb" ) );
			soapFaultDefinition.setFaultStringOrReason( bie.getLocalizedMessage() );
			// The locale is read from Spring's thread-bound locale context.
			soapFaultDefinition.setLocale( LocaleContextHolder.getLocale() );
		}
		return soapFaultDefinition;
	}

}
