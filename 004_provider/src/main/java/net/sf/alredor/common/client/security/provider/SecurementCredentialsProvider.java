/*
 * Contract for supplying user credentials as Spring Security UserDetails.
 */
package net.sf.alredor.common.client.security.provider;

import org.springframework.security.core.userdetails.UserDetails;

public interface SecurementCredentialsProvider {
	
	/**
	 * Declares Throwable, so callers must handle any failure.
	 */
	public UserDetails getUserCredentials() throws Throwable;

}
