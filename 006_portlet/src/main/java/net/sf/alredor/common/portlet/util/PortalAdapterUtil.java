/*
 * Puts a user into the current thread's security context, either read from a portlet request or
 * given as an existing authentication.
 */
package net.sf.alredor.common.portlet.util;

import java.io.Serializable;

import javax.portlet.PortletRequest;

import org.springframework.security.core.Authentication;

public interface PortalAdapterUtil extends Serializable {

	void storeUserInContext(PortletRequest request);
	
	void storeLoggedUserInContext(Authentication user);
}
