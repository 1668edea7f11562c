package net.sf.alredor.common.examples.soap;

/** The client's view of the service, proxied through ProviderInterceptor. */
public interface PlainGreetingService {

	GreetingResponse greet(PlainGreetingRequest request);
}
