/*
 * Obtains the user behind a portlet request as Spring Security user details, one implementation
 * per portal.
 */
package net.sf.alredor.common.portlet.util;

import javax.portlet.PortletRequest;

import org.springframework.security.core.userdetails.UserDetails;

public interface PortalAdapter {

	UserDetails getUser(PortletRequest portletRequest);

}
