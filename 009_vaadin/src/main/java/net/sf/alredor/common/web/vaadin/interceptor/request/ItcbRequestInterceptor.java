/*
 * Hooks at the start and end of a request for an ItcbVaadinApplication, overloaded for servlet and
 * portlet requests so one implementation can serve both kinds.
 */
package net.sf.alredor.common.web.vaadin.interceptor.request;

import javax.portlet.PortletRequest;
import javax.servlet.http.HttpServletRequest;

import net.sf.alredor.common.web.vaadin.ItcbVaadinApplication;

public interface ItcbRequestInterceptor {

    public void handleRequestStart(ItcbVaadinApplication application, HttpServletRequest originRequest);

    public void handleRequestStart(ItcbVaadinApplication application, PortletRequest originRequest);

    public void handleRequestEnd(ItcbVaadinApplication application, HttpServletRequest originRequest);

    public void handleRequestEnd(ItcbVaadinApplication application, PortletRequest originRequest);

    /**
     * Separate listener receiving a Throwable together with the application.
     */
    public static interface ItcbRequestInterceptorExceptionListener {

        public void handleExceptionOnRequest(ItcbVaadinApplication application, Throwable e);
    }
}
