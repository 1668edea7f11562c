/*
 * Runs the client AOP interceptors against MockWebServiceServer. Each test sets up a
 * ClientInterceptor or ProviderInterceptor as a web service gateway, wraps it in a Spring AOP
 * proxy of a service interface and calls the proxy, so that the interceptor marshals the argument
 * and sends it. The tests check the payload, the WS-Security user name per calling thread,
 * refusals as ClientItcbException keys and messages, and how ProviderInterceptor picks the root
 * element.
 */
package net.sf.alredor.common.client.aop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.springframework.ws.test.client.RequestMatchers.payload;
import static org.springframework.ws.test.client.ResponseCreators.withClientOrSenderFault;
import static org.springframework.ws.test.client.ResponseCreators.withPayload;

import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.namespace.QName;

import net.sf.alredor.common.client.exceptions.ClientItcbException;
import net.sf.alredor.common.client.exceptions.ClientItcbExceptionMappingErrors;
import net.sf.alredor.common.client.marshaller.ItcbJaxb2Marshaller;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.aop.framework.ProxyFactory;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.security.core.userdetails.User;
import org.springframework.ws.client.support.interceptor.ClientInterceptor;
import org.springframework.ws.client.support.interceptor.ClientInterceptorAdapter;
import org.springframework.ws.context.MessageContext;
import org.springframework.ws.soap.security.wss4j.Wss4jSecurityInterceptor;
import org.springframework.ws.test.client.MockWebServiceServer;
import org.springframework.xml.transform.StringSource;

public class ClientInterceptorsTest {

	private static final String NS = "http://alredor.sf.net/test";

	/**
	 * Default URI of every gateway. The technical error message is expected to contain it.
	 */
	private static final String URI = "http://localhost/hello";

	private static ClassPathXmlApplicationContext context;

	@XmlRootElement(name = "hello", namespace = NS)
	public static class Hello {
		public String name = "Bob";
	}

	public static class PlainHello {
		public String name = "Bob";
	}

	@XmlRootElement(name = "helloReply", namespace = NS)
	public static class HelloReply {
		public String text;
	}

	public interface HelloService {
		HelloReply hello(Hello hello);

		HelloReply hello(Hello hello, String extra);
	}

	public interface PlainHelloService {
		HelloReply hello(PlainHello hello);
	}

	@BeforeClass
	public static void loadMessages() {
		// Fixes the default locale to English, the language of the substrings that assertRefused
		// looks for.
		Locale.setDefault(Locale.ENGLISH);
		context = new ClassPathXmlApplicationContext("common-client-context.xml");
	}

	@AfterClass
	public static void close() {
		context.close();
	}

	/**
	 * Sets up every gateway the same way. One marshaller bound to the three test classes serves as
	 * both marshaller and unmarshaller, the URI is the fixed test URI, and the loaded context is
	 * handed over through ApplicationContextAware, so the gateway class must implement that
	 * interface.
	 */
	private static <T extends org.springframework.ws.client.core.support.WebServiceGatewaySupport> T gateway(T gateway) throws Exception {
		ItcbJaxb2Marshaller marshaller = new ItcbJaxb2Marshaller();
		marshaller.setClassesToBeBound(Hello.class, PlainHello.class, HelloReply.class);
		marshaller.afterPropertiesSet();
		gateway.setMarshaller(marshaller);
		gateway.setUnmarshaller(marshaller);
		gateway.setDefaultUri(URI);
		((org.springframework.context.ApplicationContextAware) gateway).setApplicationContext(context);
		return gateway;
	}

	private static <T> T proxy(Class<T> type, Object interceptor) {
		// The interceptor is taken as Object and cast to an AOP Alliance Interceptor, so a gateway
		// that is not one fails here with ClassCastException.
		ProxyFactory factory = new ProxyFactory(type, (org.aopalliance.intercept.Interceptor) interceptor);
		return type.cast(factory.getProxy());
	}

	private static Wss4jSecurityInterceptor usernameToken() throws Exception {
		Wss4jSecurityInterceptor security = new Wss4jSecurityInterceptor();
		security.setSecurementActions("UsernameToken");
		// Adds a UsernameToken to outgoing messages and validates nothing on replies, so the
		// mock's plain reply passes.
		security.setValidationActions("NoSecurity");
		security.afterPropertiesSet();
		return security;
	}

	private static StringSource reply() {
		return new StringSource("<t:helloReply xmlns:t='" + NS + "'><text>Hello Bob</text></t:helloReply>");
	}

	@Test
	public void clientInterceptorSendsTheArgumentWithTheProvidersUser() throws Exception {
		net.sf.alredor.common.client.aop.ClientInterceptor interceptor = gateway(new net.sf.alredor.common.client.aop.ClientInterceptor());
		interceptor.setInterceptors(new ClientInterceptor[] { usernameToken() });
		interceptor.setSecurementCredentialsProvider(() -> new User("alice", "secret", Collections.emptyList()));
		MockWebServiceServer server = MockWebServiceServer.createServer(interceptor);
		// The first check compares the marshalled argument. The second serialises the whole SOAP
		// message to find the user name in the security header.
		server.expect(payload(new StringSource("<t:hello xmlns:t='" + NS + "'><name>Bob</name></t:hello>")))
				.andExpect((uri, message) -> {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					message.writeTo(out);
					// (?s) lets the dot match across line breaks, and [^>]* allows attributes on
					// the Username element.
					assertTrue(out.toString(), out.toString().matches("(?s).*<wsse:Username[^>]*>alice</wsse:Username>.*"));
				})
				.andRespond(withPayload(reply()));

		assertEquals("Hello Bob", proxy(HelloService.class, interceptor).hello(new Hello()).text);
		server.verify();
	}

	@Test
	public void clientInterceptorSendsNoOtherCallersUser() throws Exception {
		// The latches force an overlap. The thread named alice stops inside its request until the
		// thread named bob has passed the same point, so both calls are in flight at once and each
		// header must still carry the user of its own thread.
		CountDownLatch alicePaused = new CountDownLatch(1), bobPaused = new CountDownLatch(1);
		ClientInterceptorAdapter pause = new ClientInterceptorAdapter() {
			@Override
			public boolean handleRequest(MessageContext messageContext) {
				if (Thread.currentThread().getName().equals("alice")) {
					alicePaused.countDown();
					try {
						// Waits at most one second, so the test still ends if the second request
						// never arrives.
						bobPaused.await(1, TimeUnit.SECONDS);
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}
				} else {
					bobPaused.countDown();
				}
				return true;
			}
		};
		net.sf.alredor.common.client.aop.ClientInterceptor interceptor = gateway(new net.sf.alredor.common.client.aop.ClientInterceptor());
		// The pause interceptor comes before the security one, so the header is written after the
		// overlap.
		interceptor.setInterceptors(new ClientInterceptor[] { pause, usernameToken() });
		// The user is named after the calling thread. For the thread named nobody the provider
		// returns null.
		interceptor.setSecurementCredentialsProvider(() -> Thread.currentThread().getName().equals("nobody") ? null
				: new User(Thread.currentThread().getName(), "secret", Collections.emptyList()));
		MockWebServiceServer server = MockWebServiceServer.createServer(interceptor);
		// Three expectations, one per call. Each matcher runs on the sending thread, so it
		// compares the user name with that thread's name.
		for (int i = 0; i < 3; i++) {
			server.expect((uri, message) -> {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				message.writeTo(out);
				assertTrue(out.toString(), out.toString().matches("(?s).*<wsse:Username[^>]*>" + Thread.currentThread().getName() + "</wsse:Username>.*"));
			}).andRespond(withPayload(reply()));
		}
		HelloService service = proxy(HelloService.class, interceptor);
		FutureTask<HelloReply> alice = new FutureTask<>(() -> service.hello(new Hello()));
		FutureTask<HelloReply> bob = new FutureTask<>(() -> service.hello(new Hello()));
		new Thread(alice, "alice").start();
		alicePaused.await();
		new Thread(bob, "bob").start();
		assertEquals("Hello Bob", alice.get().text);
		assertEquals("Hello Bob", bob.get().text);

		FutureTask<HelloReply> nobody = new FutureTask<>(() -> service.hello(new Hello()));
		new Thread(nobody, "nobody").start();
		// A call whose provider gives no user is expected to yield null, not a reply sent under
		// the user of an earlier call.
		assertNull("answered as an earlier caller", nobody.get());
		server.verify();
	}

	@Test
	public void clientInterceptorRefusals() throws Exception {
		net.sf.alredor.common.client.aop.ClientInterceptor interceptor = gateway(new net.sf.alredor.common.client.aop.ClientInterceptor());
		interceptor.setInterceptors(new ClientInterceptor[0]);
		HelloService service = proxy(HelloService.class, interceptor);
		MockWebServiceServer server = MockWebServiceServer.createServer(interceptor);
		server.expect(payload(new StringSource("<t:hello xmlns:t='" + NS + "'><name>Bob</name></t:hello>")))
				.andRespond(withClientOrSenderFault("Unknown name", Locale.ENGLISH));

		// A method with two arguments is refused with COMMON_CLIENT_NOT_CORRECT_INTERFACE, which
		// leaves the mock's single expectation for the next call.
		assertRefused(ClientItcbExceptionMappingErrors.COMMON_CLIENT_NOT_CORRECT_INTERFACE, "must take exactly one argument", () -> service.hello(new Hello(), "extra"));
		assertRefused(ClientItcbExceptionMappingErrors.COMMON_CLIENT_TECHNICAL_ERROR, "to " + URI + " failed: Unknown name", () -> service.hello(new Hello()));
		server.verify();

		interceptor.setInterceptors(new ClientInterceptor[] { usernameToken() });
		// With the security interceptor in place but no credentials provider set, the call is
		// refused with COMMON_CLIENT_NOT_SET_SECUREMENT_PROVIDER.
		assertRefused(ClientItcbExceptionMappingErrors.COMMON_CLIENT_NOT_SET_SECUREMENT_PROVIDER, "No securement credentials provider", () -> service.hello(new Hello()));
	}

	@Test
	public void providerInterceptorReturnsTheTypedAnswerOfTheConfiguredTag() throws Exception {
		ProviderInterceptor interceptor = gateway(new ProviderInterceptor());
		// The configured tag names the root element of an argument class that has none of its own,
		// so PlainHello goes out as t:greeting and the reply still comes back typed as HelloReply.
		interceptor.setXmlRootElementTag(new QName(NS, "greeting"));
		MockWebServiceServer server = MockWebServiceServer.createServer(interceptor);
		server.expect(payload(new StringSource("<t:greeting xmlns:t='" + NS + "'><name>Bob</name></t:greeting>"))).andRespond(withPayload(reply()));

		assertEquals("Hello Bob", proxy(PlainHelloService.class, interceptor).hello(new PlainHello()).text);
		server.verify();
	}

	@Test
	public void providerInterceptorRootElementFromAnnotationElseSimpleClassName() throws Exception {
		ProviderInterceptor interceptor = gateway(new ProviderInterceptor());
		interceptor.setXmlRootElementTag(new QName(NS, "greeting"));
		MockWebServiceServer server = MockWebServiceServer.createServer(interceptor);
		// Hello keeps its own @XmlRootElement name, hello, even though greeting is configured.
		server.expect(payload(new StringSource("<t:hello xmlns:t='" + NS + "'><name>Bob</name></t:hello>"))).andRespond(withPayload(reply()));
		server.expect(payload(new StringSource("<PlainHello><name>Bob</name></PlainHello>"))).andRespond(withPayload(reply()));

		proxy(HelloService.class, interceptor).hello(new Hello());
		// Without a configured tag, PlainHello is expected under an unqualified element named
		// after its simple class name.
		interceptor.setXmlRootElementTag(null);
		proxy(PlainHelloService.class, interceptor).hello(new PlainHello());
		server.verify();
	}

	/**
	 * Passes only when the call throws a ClientItcbException with the given key whose localized
	 * message contains the given text. Any other exception escapes and fails the test.
	 */
	private static void assertRefused(ClientItcbExceptionMappingErrors error, String userMessage, Runnable call) {
		try {
			call.run();
			fail("no ClientItcbException");
		} catch (ClientItcbException e) {
			assertEquals(error.getMessageKey(), e.getMessageKey());
			assertTrue(e.getLocalizedMessage(), e.getLocalizedMessage().contains(userMessage));
		}
	}
}
