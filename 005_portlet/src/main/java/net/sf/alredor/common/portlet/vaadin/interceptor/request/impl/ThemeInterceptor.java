/*
 * Applies a theme at the start of each portlet request. It picks the portal adapter for that
 * request, asks it for the theme, and sets the theme on both the application and its main window.
 * The servlet start hook and both end hooks do nothing.
 */
package net.sf.alredor.common.portlet.vaadin.interceptor.request.impl;

import javax.portlet.PortletRequest;
import javax.servlet.http.HttpServletRequest;

import net.sf.alredor.common.portlet.portal.PortalAdapter;
import net.sf.alredor.common.portlet.portal.PortalAdapterProvider;
import net.sf.alredor.common.portlet.vaadin.ItcbVaadinApplication;
import net.sf.alredor.common.portlet.vaadin.interceptor.request.ItcbRequestInterceptor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Required;

public class ThemeInterceptor implements ItcbRequestInterceptor {

    protected final Logger log = LoggerFactory.getLogger(getClass());

    protected PortalAdapterProvider portalAdapterProvider;

    @Required
    public void setPortalAdapterProvider(PortalAdapterProvider portalAdapterProvider) {
        this.portalAdapterProvider = portalAdapterProvider;
    }

    @Override
    public void handleRequestStart(ItcbVaadinApplication application, HttpServletRequest originRequest) {
    }

    @Override
    public void handleRequestStart(ItcbVaadinApplication application, PortletRequest originRequest) {
        PortalAdapter portalAdapter = portalAdapterProvider.getPortalAdapter(originRequest);
        application.setTheme(portalAdapter.getTheme(originRequest));
        // The main window gets its own theme call, and the adapter is asked for the theme a second
        // time here.
        application.getMainWindow().setTheme(portalAdapter.getTheme(originRequest));
    }

    @Override
    public void handleRequestEnd(ItcbVaadinApplication application, HttpServletRequest originRequest) {
    }

    @Override
    public void handleRequestEnd(ItcbVaadinApplication application, PortletRequest originRequest) {
    }
}
