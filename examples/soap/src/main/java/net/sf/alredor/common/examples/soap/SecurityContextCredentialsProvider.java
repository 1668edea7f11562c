package net.sf.alredor.common.examples.soap;

import net.sf.alredor.common.client.security.provider.SecurementCredentialsProvider;

import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.UserDetails;

/** Gives the user that the caller put in Spring Security's context. */
public class SecurityContextCredentialsProvider implements SecurementCredentialsProvider {

	@Override
	public UserDetails getUserCredentials() {
		return (UserDetails) SecurityContextHolder.getContext().getAuthentication().getPrincipal();
	}
}
