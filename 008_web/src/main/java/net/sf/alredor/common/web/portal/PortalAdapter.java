/*
 * Reads, from a request of type T, the current user, the underlying servlet request, the theme,
 * the impersonated user name and the application preferences; preferences can also be written back
 * through the request.
 */
package net.sf.alredor.common.web.portal;

import java.util.Map;

import javax.servlet.ServletRequest;

import org.springframework.security.core.userdetails.UserDetails;

public interface PortalAdapter<T> {

    public UserDetails getUser(T request);

    public ServletRequest getOriginalServletRequest(T request);

    public String getTheme(T request);

    public String getImpersonatedUser(T request);

    public Map<String, String[]> getApplicationPreferences(T request);

    public void updateApplicationPreferences(T request, Map<String, String[]> preferences);
}
