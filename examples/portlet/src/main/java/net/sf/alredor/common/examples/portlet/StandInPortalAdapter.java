/*
 * Answers PortalAdapter from the portlet request alone: the user from the remote user, the servlet
 * request from the "portal.servletRequest" attribute, and the theme and application preferences
 * from the portlet preferences. No impersonated user is ever reported, and updating preferences
 * always throws.
 */
package net.sf.alredor.common.examples.portlet;

import java.util.Collections;
import java.util.Map;

import javax.portlet.PortletRequest;
import javax.servlet.ServletRequest;

import net.sf.alredor.common.portlet.portal.PortalAdapter;

import org.springframework.security.core.userdetails.User;
import org.springframework.security.core.userdetails.UserDetails;

/**
 * Portal adapter for the stand-in portal (stubs/portal): the user is the remote user, the theme
 * the "theme" preference, and the servlet request the stand-in's "portal.servletRequest" attribute.
 */
public class StandInPortalAdapter implements PortalAdapter<PortletRequest> {

	@Override
	public UserDetails getUser(PortletRequest request) {
		// Without a remote user there is no User to build, so null is returned.
		if (request.getRemoteUser() == null) {
			return null;
		}
		return new User(request.getRemoteUser(), "", Collections.emptyList());
	}

	@Override
	public ServletRequest getOriginalServletRequest(PortletRequest request) {
		// Gives null when the attribute is absent; a value that is not a ServletRequest fails the
		// cast.
		return (ServletRequest) request.getAttribute("portal.servletRequest");
	}

	@Override
	public String getTheme(PortletRequest request) {
		// The null default makes a missing "theme" preference give null.
		return request.getPreferences().getValue("theme", null);
	}

	@Override
	public String getImpersonatedUser(PortletRequest request) {
		return null;
	}

	@Override
	public Map<String, String[]> getApplicationPreferences(PortletRequest request) {
		return request.getPreferences().getMap();
	}

	@Override
	public void updateApplicationPreferences(PortletRequest request, Map<String, String[]> preferences) {
		throw new UnsupportedOperationException("the stand-in portal keeps its preferences read-only");
	}
}
