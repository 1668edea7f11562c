/*
 * Turns a call on a proxied interface into one web-service request. invoke first puts the caller's
 * WS-Security username and password on each Wss4jSecurityInterceptor in the gateway template's
 * chain. It then marshals the call's single argument, sends it, and returns the unmarshalled
 * reply. setApplicationContext must run before invoke, because every error message is looked up in
 * the "common-clientResources" bean. SOAP faults and IllegalArgumentException raised while sending
 * are logged and rethrown as ClientItcbException with a technical-error code and a localized
 * message naming the method and the destination.
 */
package net.sf.alredor.common.client.aop;

import net.sf.alredor.common.client.exceptions.ClientItcbException;
import net.sf.alredor.common.client.exceptions.ClientItcbExceptionMappingErrors;
import net.sf.alredor.common.client.security.provider.SecurementCredentialsProvider;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.ws.client.core.support.WebServiceGatewaySupport;
import org.springframework.ws.soap.client.SoapFaultClientException;
import org.springframework.ws.soap.security.wss4j.Wss4jSecurityInterceptor;

/**
 * Client interceptor for service invocation with no agreements/requirements
 * for parameter type.
 *
 *
 */
public class ClientInterceptor extends WebServiceGatewaySupport implements MethodInterceptor, ApplicationContextAware {

    /**
     * Filled by setApplicationContext and used for every localized error text, always resolved in
     * LocaleContextHolder's current locale.
     */
    protected MessageSource messageSource;
    
    /** Provider for securement username/password */
    private SecurementCredentialsProvider securementCredentialsProvider;

    public void setSecurementCredentialsProvider(SecurementCredentialsProvider securementCredentialsProvider) {

	this.securementCredentialsProvider = securementCredentialsProvider;
    }
    
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {

	// Looked up by both name and type, so a missing bean or one of another type fails here with a
	// BeansException.
	messageSource = applicationContext.getBean("common-clientResources", MessageSource.class);
    }

    /**
     * Synchronized: the credentials are set on the template's shared security interceptor and must
     * stay the caller's until the request is sent.
     */
    @Override
    public synchronized Object invoke(MethodInvocation invocation) throws Throwable {

	// securement username & password add per call
	for (int i = 0; i < getWebServiceTemplate().getInterceptors().length; i++) {
	    // Every entry of the chain is checked, so each WSS4J interceptor gets the same
	    // credentials; when the chain has none, no provider is needed and the null check below
	    // never runs.
	    if (getWebServiceTemplate().getInterceptors()[i] instanceof Wss4jSecurityInterceptor) {

		// A missing provider is an error only when a security interceptor is actually present.
		if (securementCredentialsProvider == null) {
		    throw new ClientItcbException(ClientItcbExceptionMappingErrors.COMMON_CLIENT_NOT_SET_SECUREMENT_PROVIDER,
			    messageSource.getMessage("common-client.exception.not_set_securement_provider", new Object[]{invocation.getMethod()}, LocaleContextHolder.getLocale()));
		}

		// Read again for each matching interceptor on each call, so the provider decides which
		// user is current at call time.
		final UserDetails user = securementCredentialsProvider.getUserCredentials();
		final Wss4jSecurityInterceptor securityInterceptor = (Wss4jSecurityInterceptor) getWebServiceTemplate().getInterceptors()[i];

		// When the provider returns no user, no earlier caller's username and password are kept.
		securityInterceptor.setSecurementUsername(user != null ? user.getUsername() : null);
		securityInterceptor.setSecurementPassword(user != null ? user.getPassword() : null);
	    }
	}

	// Checked after the credentials are set; a method such as find(a, b) has two arguments and is
	// rejected with NOT_CORRECT_INTERFACE.
	if (invocation.getArguments().length != 1) {
	    throw new ClientItcbException(ClientItcbExceptionMappingErrors.COMMON_CLIENT_NOT_CORRECT_INTERFACE,
		    messageSource.getMessage("common-client.exception.not_correct_interface", new Object[]{invocation.getMethod()}, LocaleContextHolder.getLocale()));
	}

	try {
	    // The reply is returned exactly as the template's unmarshaller produces it, so the
	    // interface method's return type must match that object.
	    return getWebServiceTemplate().marshalSendAndReceive(invocation.getArguments()[0]);

	} catch (SoapFaultClientException sfce) {
	    // The SOAP fault code is used as the log message, with the full exception attached.
	    logger.error(sfce.getFaultCode(), sfce);
	    // Only these two exception types are translated; anything else thrown by the template
	    // reaches the caller unchanged.
	    throw new ClientItcbException(ClientItcbExceptionMappingErrors.COMMON_CLIENT_TECHNICAL_ERROR,
		    messageSource.getMessage("common-client.exception.technical_error", new Object[]{invocation.getMethod(), getWebServiceTemplate().getDestinationProvider().getDestination(), sfce.getMessage()}, LocaleContextHolder.getLocale()));
	} catch (IllegalArgumentException iae) {
	    logger.error(iae.getMessage(), iae);
	    throw new ClientItcbException(ClientItcbExceptionMappingErrors.COMMON_CLIENT_TECHNICAL_ERROR,
		    messageSource.getMessage("common-client.exception.technical_error", new Object[]{invocation.getMethod(), getWebServiceTemplate().getDestinationProvider().getDestination(), iae.getMessage()}, LocaleContextHolder.getLocale()));
	}
    }
}
