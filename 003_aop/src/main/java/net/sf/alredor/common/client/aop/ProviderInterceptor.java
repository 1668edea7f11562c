/*
 * Sends the single argument of a proxied call as an XML payload, choosing the root element itself
 * rather than leaving it to the template's marshaller. invoke marshals the argument to a string
 * with the JAXB marshaller held by the template's ItcbJaxb2Marshaller, then sends that string as a
 * Source, through the optional message callback when one is set. ItcbResponseExtractor turns the
 * reply into the invoked method's return type. setApplicationContext must run first so that error
 * messages can be looked up. SOAP faults and IllegalArgumentException are logged and rethrown as
 * ClientItcbException with a technical-error code.
 */
package net.sf.alredor.common.client.aop;

import java.io.IOException;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.namespace.QName;
import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;

import net.sf.alredor.common.client.exceptions.ClientItcbException;
import net.sf.alredor.common.client.exceptions.ClientItcbExceptionMappingErrors;
import net.sf.alredor.common.client.marshaller.ItcbJaxb2Marshaller;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.ws.client.core.SourceExtractor;
import org.springframework.ws.client.core.WebServiceMessageCallback;
import org.springframework.ws.client.core.support.WebServiceGatewaySupport;
import org.springframework.ws.soap.client.SoapFaultClientException;
import org.springframework.xml.transform.StringResult;
import org.springframework.xml.transform.StringSource;

/**
 * Client interceptor for service invocation if requirement is to have a "root"
 * named xml tag representing a list of parameters.
 *
 *
 */
public class ProviderInterceptor extends WebServiceGatewaySupport implements MethodInterceptor, ApplicationContextAware {

    protected MessageSource messageSource;
    protected QName xmlRootElementTag;
    /**
     * Optional; when set, it is handed to sendSourceAndReceive so it can work on the request
     * message before it is sent.
     */
    protected WebServiceMessageCallback webserviceMessageCallback;

    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {

	messageSource = applicationContext.getBean("common-clientResources", MessageSource.class);
    }

    public void setXmlRootElementTag(QName xmlRootElementTag) {

	this.xmlRootElementTag = xmlRootElementTag;
    }

    public void setWebserviceMessageCallback(WebServiceMessageCallback webserviceMessageCallback) {

	this.webserviceMessageCallback = webserviceMessageCallback;
    }

    /**
     * Suppresses the warnings from the raw JAXBElement and ItcbResponseExtractor types built
     * below.
     */
    @SuppressWarnings("unchecked")
    @Override
    public Object invoke(MethodInvocation invocation) throws Throwable {

	// Only single-argument interface methods are supported; any other count is rejected before
	// anything is marshalled.
	if (invocation.getArguments().length != 1) {
	    throw new ClientItcbException(ClientItcbExceptionMappingErrors.COMMON_CLIENT_NOT_CORRECT_INTERFACE,
		    messageSource.getMessage("common-client.exception.not_correct_interface", new Object[]{invocation.getMethod()}, LocaleContextHolder.getLocale()));
	}

	try {
	    final StringResult stringResult = new StringResult();
	    final Object requestParameters = invocation.getArguments()[0];
	    // The runtime class is used, not the declared parameter type, so a subclass argument is
	    // marshalled as itself.
	    final Class requestParametersClass = requestParameters.getClass();

	    // Root element choice: the class's own annotation, else the configured tag, else the
	    // simple class name. Example: an unannotated OrderRequest with no tag configured is
	    // wrapped as <OrderRequest> with no namespace.
	    if (requestParametersClass.isAnnotationPresent(XmlRootElement.class)) {

		((ItcbJaxb2Marshaller) getWebServiceTemplate().getMarshaller()).getMarshaller().marshal(requestParameters, stringResult);

	    } else if (xmlRootElementTag != null) {

		((ItcbJaxb2Marshaller) getWebServiceTemplate().getMarshaller()).getMarshaller().marshal(
			new JAXBElement(xmlRootElementTag, requestParametersClass, requestParameters),
			stringResult);

	    } else {

		((ItcbJaxb2Marshaller) getWebServiceTemplate().getMarshaller()).getMarshaller().marshal(
			new JAXBElement(
			new QName(requestParametersClass.getSimpleName()),
			requestParametersClass,
			requestParameters),
			stringResult);
	    }

	    // Both branches send the same marshalled text and use the same extractor; they differ only
	    // in whether the callback takes part.
	    if (webserviceMessageCallback == null) {

		// The extractor is given the interface method's return type, so a method declared to
		// return OrderResponse gets the reply unmarshalled as OrderResponse.
		return getWebServiceTemplate().sendSourceAndReceive(new StringSource(stringResult.getWriter().toString()), new ItcbResponseExtractor(invocation.getMethod().getReturnType()));

	    } else {

		return getWebServiceTemplate().sendSourceAndReceive(new StringSource(stringResult.getWriter().toString()), webserviceMessageCallback, new ItcbResponseExtractor(invocation.getMethod().getReturnType()));
	    }

	} catch (SoapFaultClientException sfce) {
	    // The SOAP fault code is used as the log message, with the full exception attached.
	    logger.error(sfce.getFaultCode(), sfce);
	    throw new ClientItcbException(ClientItcbExceptionMappingErrors.COMMON_CLIENT_TECHNICAL_ERROR,
		    messageSource.getMessage("common-client.exception.technical_error", new Object[]{invocation.getMethod(), getWebServiceTemplate().getDestinationProvider().getDestination(), sfce.getMessage()}, LocaleContextHolder.getLocale()));
	} catch (IllegalArgumentException iae) {
	    logger.error(iae.getMessage(), iae);
	    throw new ClientItcbException(ClientItcbExceptionMappingErrors.COMMON_CLIENT_TECHNICAL_ERROR,
		    messageSource.getMessage("common-client.exception.technical_error", new Object[]{invocation.getMethod(), getWebServiceTemplate().getDestinationProvider().getDestination(), iae.getMessage()}, LocaleContextHolder.getLocale()));
	}
    }

    /**
     * Non-static, so it can reach the enclosing gateway's template and its unmarshaller on each
     * extraction.
     */
    public class ItcbResponseExtractor<T> implements SourceExtractor<T> {

	private Class<T> clazz;

	public ItcbResponseExtractor(Class<T> clazz) {

	    this.clazz = clazz;
	}

	@SuppressWarnings("unchecked")
	public T extractData(Source src) throws IOException, TransformerException {

	    try {

		// Like the marshalling in invoke, this requires the template's unmarshaller to be an
		// ItcbJaxb2Marshaller; any other type fails here with ClassCastException.
		final Unmarshaller unmarshaller = ((ItcbJaxb2Marshaller) getWebServiceTemplate().getUnmarshaller()).getUnmarshaller();
		// The declared-type form of unmarshal binds the reply's root element to clazz whatever
		// that element is named; a JAXBElement result is unwrapped to its value below.
		final Object object = unmarshaller.unmarshal(src, clazz);

		if (!(object instanceof JAXBElement)) {
		    return (T) object;
		} else {
		    return (T) ((JAXBElement) object).getValue();
		}

	    } catch (JAXBException e) {
		// JAXB errors are wrapped in TransformerException, which extractData's signature allows
		// the template to receive.
		throw new TransformerException(e);
	    }
	}
    }
}
