/*
 * Adapts plain HTTP servlet requests to the portal adapter contract, where the request itself
 * serves as the original servlet request and no user, theme, impersonated user or preferences are
 * supplied.
 */
package net.sf.alredor.common.web.portal.impl;

import java.io.Serializable;
import java.util.Map;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

import net.sf.alredor.common.web.portal.PortalAdapter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.core.userdetails.UserDetails;

public class ServletAdapter implements PortalAdapter<HttpServletRequest>, Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * The logger is named after the runtime class, so subclasses log under their own name.
     */
    protected final Logger log = LoggerFactory.getLogger(getClass());

    @Override
    public UserDetails getUser(HttpServletRequest request) {
        return null;
    }

    @Override
    public ServletRequest getOriginalServletRequest(HttpServletRequest request) {
        // An HttpServletRequest already is a ServletRequest, so it is returned as is with no
        // unwrapping.
        return request;
    }

    @Override
    public String getTheme(HttpServletRequest request) {
        return null;
    }

    @Override
    public String getImpersonatedUser(HttpServletRequest request) {
        return null;
    }

    @Override
    public Map<String, String[]> getApplicationPreferences(HttpServletRequest request) {
        return null;
    }

    /**
     * The given preferences are not stored, so a later getApplicationPreferences call still
     * returns null.
     */
    @Override
    public void updateApplicationPreferences(HttpServletRequest request, Map<String, String[]> preferences) {

    }

}
