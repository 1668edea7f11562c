package net.sf.alredor.common.portlet.portal;

import java.util.Map;

/**
 * Chooses the PortalAdapter of a request: the first configured adapter whose request type the
 * request is an instance of.
 */
public class PortalAdapterProvider {

    /** request type (such as javax.servlet.http.HttpServletRequest) to its adapter, in order */
    protected Map<Class<?>, PortalAdapter<?>> portalAdapters;

    public void setPortalAdapters(Map<Class<?>, PortalAdapter<?>> portalAdapters) {
        this.portalAdapters = portalAdapters;
    }

    @SuppressWarnings("rawtypes")
    public PortalAdapter getPortalAdapter(Object request) {
        for (Map.Entry<Class<?>, PortalAdapter<?>> entry : portalAdapters.entrySet()) {
            if (entry.getKey().isInstance(request)) {
                return entry.getValue();
            }
        }
        return null;
    }
}
