package net.sf.alredor.common.portlet.portal;

import java.util.Map;

import javax.servlet.ServletRequest;

import org.springframework.security.core.userdetails.UserDetails;

/**
 * Gives portal-specific access to user, theme, impersonation and application preferences for a
 * request of type T.
 */
public interface PortalAdapter<T>
{
	public UserDetails getUser(T request);

	/**
	 * Lets callers reach the servlet request under a portal request.
	 */
	public ServletRequest getOriginalServletRequest(T request);

	public String getTheme(T request);

	public String getImpersonatedUser(T request);

	/**
	 * @return null if there is no application preferences (security,
	 *         multi-entity,...) else returns a map of the application
	 *         preferences with the key named and values contains in array
	 */
	public Map<String, String[]> getApplicationPreferences(T request);

	/**
	 * Store new application preferences (security, multi-entity,...)
	 *
	 */
	public void updateApplicationPreferences(T request, Map<String, String[]> preferences);
}
