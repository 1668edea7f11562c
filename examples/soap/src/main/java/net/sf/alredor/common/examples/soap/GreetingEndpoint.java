/*
 * Spring-WS endpoint for greetingRequest payloads in the greeting namespace: it answers "Hello "
 * followed by the name, and throws a GenericBusinessItcbException for a null or empty name.
 */
package net.sf.alredor.common.examples.soap;

import net.sf.alredor.common.business.exceptions.GenericBusinessItcbException;
import net.sf.alredor.common.business.exceptions.GenericExceptionMappingErrors;

import org.springframework.ws.server.endpoint.annotation.Endpoint;
import org.springframework.ws.server.endpoint.annotation.PayloadRoot;
import org.springframework.ws.server.endpoint.annotation.RequestPayload;
import org.springframework.ws.server.endpoint.annotation.ResponsePayload;

@Endpoint
public class GreetingEndpoint {

	@PayloadRoot(namespace = "http://alredor.sf.net/examples/greeting", localPart = "greetingRequest")
	@ResponsePayload
	public GreetingResponse greet(@RequestPayload GreetingRequest request) {
		// The null test comes first so isEmpty is never called on a null name.
		if (request.getName() == null || request.getName().isEmpty()) {
			throw new GenericBusinessItcbException(GenericExceptionMappingErrors.COMMON_BUSINESS_UNDEFINED_EXCEPTION, "Please give a name");
		}
		GreetingResponse response = new GreetingResponse();
		response.setGreeting("Hello " + request.getName());
		return response;
	}
}
