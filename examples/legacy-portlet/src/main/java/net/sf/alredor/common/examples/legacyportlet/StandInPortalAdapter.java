/*
 * Gives the portlet request's remote user as a Spring Security User with an empty password and no
 * authorities, or null when there is no remote user.
 */
package net.sf.alredor.common.examples.legacyportlet;

import java.util.Collections;

import javax.portlet.PortletRequest;

import net.sf.alredor.common.portlet.util.PortalAdapter;

import org.springframework.security.core.userdetails.User;
import org.springframework.security.core.userdetails.UserDetails;

/** The stand-in portal's user: the request's remote user, with no authorities. */
public class StandInPortalAdapter implements PortalAdapter {

	@Override
	public UserDetails getUser(PortletRequest portletRequest) {
		if (portletRequest.getRemoteUser() == null) {
			return null;
		}
		return new User(portletRequest.getRemoteUser(), "", Collections.emptyList());
	}
}
