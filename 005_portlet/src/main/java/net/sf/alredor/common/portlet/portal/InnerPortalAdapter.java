/*
 * Binds one request to a PortalAdapter: each call forwards to the adapter's method of the same
 * name with the stored request added as first argument. Nothing is cached, so each call asks the
 * adapter again.
 */
package net.sf.alredor.common.portlet.portal;

import java.util.Map;

import javax.servlet.ServletRequest;

import org.springframework.security.core.userdetails.UserDetails;

/**
 * The PortalAdapter operations bound to one request, so that pages reach the portal without the
 * request.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class InnerPortalAdapter {

    // Raw type, so the request is passed through unchecked. It must be of the type the adapter was
    // written for, such as one chosen by PortalAdapterProvider; otherwise the adapter's generic
    // bridge method throws ClassCastException.
    private final PortalAdapter portalAdapter;

    private final Object request;

    public InnerPortalAdapter(PortalAdapter portalAdapter, Object request) {
        this.portalAdapter = portalAdapter;
        this.request = request;
    }

    public UserDetails getUser() {
        return portalAdapter.getUser(request);
    }

    public ServletRequest getOriginalServletRequest() {
        return portalAdapter.getOriginalServletRequest(request);
    }

    public String getTheme() {
        return portalAdapter.getTheme(request);
    }

    public String getImpersonatedUser() {
        return portalAdapter.getImpersonatedUser(request);
    }

    public Map<String, String[]> getApplicationPreferences() {
        return portalAdapter.getApplicationPreferences(request);
    }

    public void updateApplicationPreferences(Map<String, String[]> preferences) {
        portalAdapter.updateApplicationPreferences(request, preferences);
    }
}
