package net.sf.alredor.common.examples.soap;

/** The client's view of the service, proxied through ClientInterceptor. */
public interface GreetingService {

	GreetingResponse greet(GreetingRequest request);
}
