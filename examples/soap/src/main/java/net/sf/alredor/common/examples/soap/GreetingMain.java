/*
 * Loads soap-example.xml and puts the user from the first two arguments in Spring Security's
 * context. It then sends each remaining argument as a name through greetingService and
 * plainGreetingService, and prints either the greeting or the message key and message of a
 * ClientItcbException. The context is closed in finally even when a call fails.
 */
package net.sf.alredor.common.examples.soap;

import java.util.Collections;

import net.sf.alredor.common.client.exceptions.ClientItcbException;

import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.User;

/**
 * Starts the greeting server on 127.0.0.1 (port: setting soap.port) and greets each name through
 * both client proxies. Arguments: user password name...
 */
public class GreetingMain {

	public static void main(String[] args) {
		ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("soap-example.xml");
		try {
			// args[0] is the user name and args[1] the password, which is used both in the User
			// and as the token's credentials; with fewer than two arguments this line throws
			// ArrayIndexOutOfBoundsException.
			User user = new User(args[0], args[1], Collections.emptyList());
			SecurityContextHolder.getContext().setAuthentication(new UsernamePasswordAuthenticationToken(user, args[1]));
			GreetingService greetingService = context.getBean("greetingService", GreetingService.class);
			PlainGreetingService plainGreetingService = context.getBean("plainGreetingService", PlainGreetingService.class);
			// Names start at index 2, so three arguments greet one name through each service.
			for (int i = 2; i < args.length; i++) {
				GreetingRequest request = new GreetingRequest();
				request.setName(args[i]);
				PlainGreetingRequest plainRequest = new PlainGreetingRequest();
				plainRequest.setName(args[i]);
				// Each service call has its own try, so a failure of one still lets the other be
				// called for the same name.
				try {
					System.out.println("ClientInterceptor:   " + greetingService.greet(request).getGreeting());
				} catch (ClientItcbException e) {
					System.out.println("ClientInterceptor:   " + e.getMessageKey() + ": " + e.getLocalizedMessage());
				}
				try {
					System.out.println("ProviderInterceptor: " + plainGreetingService.greet(plainRequest).getGreeting());
				} catch (ClientItcbException e) {
					System.out.println("ProviderInterceptor: " + e.getMessageKey() + ": " + e.getLocalizedMessage());
				}
			}
		} finally {
			context.close();
		}
	}
}
