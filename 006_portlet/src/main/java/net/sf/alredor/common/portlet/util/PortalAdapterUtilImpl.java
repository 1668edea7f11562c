/*
 * Places the current user into Spring Security's thread-bound context and into the log4j MDC, so
 * that log lines carry the user name. storeUserInContext picks a PortalAdapter by the request's
 * concrete class name and copies the user it returns into a new token. storeLoggedUserInContext
 * installs an existing Authentication, or clears both the context and the MDC entry when given
 * null.
 */
package net.sf.alredor.common.portlet.util;

import java.util.Map;

import javax.portlet.PortletRequest;

import net.sf.alredor.common.business.core.ItcbConstants;

import org.apache.log4j.MDC;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.UserDetails;

public class PortalAdapterUtilImpl implements PortalAdapterUtil {

	private static final long serialVersionUID = 1L;
	protected static String MDC_USER_KEY = ItcbConstants.MDC_USER_KEY;
	private Map<String, PortalAdapter> portalAdapters;
	
	protected final Logger log = LoggerFactory.getLogger(this.getClass());
	
	public PortalAdapterUtilImpl(Map<String, PortalAdapter> portalAdapters) {
		this.portalAdapters = portalAdapters;
	}

	public void storeUserInContext(PortletRequest request) {

		// The map key is the fully qualified name of the request's runtime class, so an entry must
		// exist for every request implementation that reaches this method.
		PortalAdapter portalAdapter = portalAdapters.get(request.getClass().getName());
		
		UserDetails user = portalAdapter.getUser(request);
        
		SecurityContext securityContext= SecurityContextHolder.getContext();

		// When the adapter returns null, the context and MDC keep whatever they held; initContext
		// clears them before calling this.
		if(user != null) {
        	securityContext.setAuthentication(new UsernamePasswordAuthenticationToken(user.getUsername(), user.getPassword(), user.getAuthorities()));
        	MDC.put(MDC_USER_KEY, user.getUsername());
        	log.debug("Logged in user : {}", user.getUsername());
        }
	}

	public void storeLoggedUserInContext(Authentication user) {

		SecurityContext securityContext= SecurityContextHolder.getContext();

		if(user != null) {
        	securityContext.setAuthentication(user);
        	MDC.put(MDC_USER_KEY, user.getName());
        	log.debug("Logged in user : {}", user.getName());
		}
		else {
			// A null user clears the thread's authentication and sets the MDC user to an empty
			// string rather than removing it.
			securityContext.setAuthentication(null);
        	MDC.put(MDC_USER_KEY, "");
        	log.debug("Logged in user : {}", "");
		}

	}
	
}
