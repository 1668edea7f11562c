/*
 * Starts an annotation-configured Spring Web Services context holding an endpoint whose methods
 * always throw and the exception resolver under test. Each test sends a SOAP request through a
 * mock client and inspects the fault in the response. A business exception is expected to become a
 * fault whose code carries the error's key and whose detail names the exception class and a common
 * message. Any other exception is expected to fall back to the configured default fault, which has
 * no detail.
 */
package net.sf.alredor.common.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.springframework.ws.test.server.RequestCreators.withPayload;

import java.util.Iterator;
import java.util.Properties;

import javax.xml.namespace.QName;
import javax.xml.transform.dom.DOMSource;

import net.sf.alredor.common.business.exceptions.GenericBusinessItcbException;
import net.sf.alredor.common.business.exceptions.GenericExceptionMappingErrors;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.ws.config.annotation.EnableWs;
import org.springframework.ws.server.endpoint.annotation.Endpoint;
import org.springframework.ws.server.endpoint.annotation.PayloadRoot;
import org.springframework.ws.server.endpoint.annotation.RequestPayload;
import org.springframework.ws.server.endpoint.annotation.ResponsePayload;
import org.springframework.ws.soap.SoapFault;
import org.springframework.ws.soap.SoapFaultDetailElement;
import org.springframework.ws.soap.SoapMessage;
import org.springframework.ws.soap.server.endpoint.SoapFaultDefinition;
import org.springframework.ws.test.server.MockWebServiceClient;
import org.springframework.xml.transform.StringSource;
import org.w3c.dom.Element;

public class EndpointExceptionResolverTest {

	private static final String NS = "http://alredor.sf.net/test";

	private static AnnotationConfigApplicationContext context;

	@Endpoint
	public static class FailingEndpoint {
		/**
		 * Each method is routed by the payload root's local name in NS; neither returns, so every
		 * response is a fault.
		 */
		@PayloadRoot(namespace = NS, localPart = "business")
		@ResponsePayload
		public Element business(@RequestPayload Element request) {
			throw new GenericBusinessItcbException(GenericExceptionMappingErrors.COMMON_BUSINESS_UNDEFINED_EXCEPTION, "Please give a name");
		}

		@PayloadRoot(namespace = NS, localPart = "technical")
		@ResponsePayload
		public Element technical(@RequestPayload Element request) {
			throw new IllegalStateException("broken");
		}
	}

	@Configuration
	@EnableWs
	public static class Config {
		@Bean
		public FailingEndpoint endpoint() {
			return new FailingEndpoint();
		}

		@Bean
		public EndpointExceptionResolver endpointExceptionResolver() {
			EndpointExceptionResolver resolver = new EndpointExceptionResolver();
			// Order 0 gives this resolver precedence over resolvers with a higher order value.
			resolver.setOrder(0);
			Properties mappings = new Properties();
			// Keyed by the business exception class name with SERVER as the fault; the endpoint
			// throws GenericBusinessItcbException, and the test expects that to be resolved as a
			// business fault rather than the default.
			mappings.setProperty("net.sf.alredor.common.business.exceptions.BusinessItcbException", "SERVER");
			resolver.setExceptionMappings(mappings);
			// Applies to every exception no mapping covers: a Server fault code with a fixed
			// reason, which the technical test expects exactly.
			SoapFaultDefinition defaultFault = new SoapFaultDefinition();
			defaultFault.setFaultCode(SoapFaultDefinition.SERVER);
			defaultFault.setFaultStringOrReason("Internal error");
			resolver.setDefaultFault(defaultFault);
			return resolver;
		}
	}

	@BeforeClass
	public static void start() {
		context = new AnnotationConfigApplicationContext(Config.class);
	}

	@AfterClass
	public static void stop() {
		context.close();
	}

	private static SoapFault call(String localPart) {
		// The lambda can't assign a local variable, so the fault is captured in a one-element
		// array; it stays null if the response body has no fault.
		SoapFault[] fault = new SoapFault[1];
		// The payload is an empty root element whose local name picks the endpoint method.
		MockWebServiceClient.createClient(context).sendRequest(withPayload(new StringSource("<t:" + localPart + " xmlns:t='" + NS + "'/>")))
				.andExpect((request, response) -> fault[0] = ((SoapMessage) response).getSoapBody().getFault());
		return fault[0];
	}

	@Test
	public void businessExceptionBecomesFaultOfItsKey() {
		SoapFault fault = call("business");

		// The fault code is a qualified name built from the error constant's key, and the reason
		// is the exception's own message.
		assertEquals(new QName("http://alredor.sf.net", "COMMON_BUSINESS_UNDEFINED_EXCEPTION"), fault.getFaultCode());
		assertEquals("Please give a name", fault.getFaultStringOrReason());
		Iterator<SoapFaultDetailElement> detail = fault.getFaultDetail().getDetailEntries();
		SoapFaultDetailElement exceptionClass = detail.next();
		assertEquals(new QName("exception-class"), exceptionClass.getName());
		assertEquals(GenericBusinessItcbException.class.getName(), ((DOMSource) exceptionClass.getSource()).getNode().getTextContent());
		// The second detail entry carries the error constant's common message; no third entry is
		// expected.
		SoapFaultDetailElement commonMessage = detail.next();
		assertEquals(new QName("common-message"), commonMessage.getName());
		assertEquals("The server throws an unknown exception", ((DOMSource) commonMessage.getSource()).getNode().getTextContent());
		assertFalse(detail.hasNext());
	}

	@Test
	public void otherExceptionGetsTheDefaultFault() {
		SoapFault fault = call("technical");

		assertEquals("Server", fault.getFaultCode().getLocalPart());
		assertEquals("Internal error", fault.getFaultStringOrReason());
		assertEquals(null, fault.getFaultDetail());
	}
}
