package net.sf.alredor.common.web.vaadin.page;

import com.vaadin.terminal.Terminal;
import com.vaadin.ui.Window;

import javax.portlet.PortletRequest;
import javax.servlet.ServletRequest;

import net.sf.alredor.common.web.portal.InnerPortalAdapter;
import net.sf.alredor.common.web.vaadin.ItcbVaadinApplication;
import net.sf.alredor.common.web.vaadin.component.ItcbPage;
import net.sf.alredor.common.web.vaadin.page.config.ContextHolder;
import net.sf.alredor.common.web.vaadin.page.config.PageMappingProcessorConfig;

/**
 * Determines displayed {@link com.vaadin.ui.ComponentContainer "page"}.
 * 
 */
public interface PageMappingProcessor {

    /**
     * An enum rather than a boolean so call sites read as an explicit reload order.
     */
    public static enum ReloadOrder {
        TRUE, FALSE
    }

    /**
     * Portlet and servlet overloads take the initial request from either container type.
     */
    public abstract void setInitRequest(PortletRequest portletRequest);

    public abstract void setInitRequest(ServletRequest servletRequest);

    public abstract void setApplication(ItcbVaadinApplication application);

    public abstract ItcbVaadinApplication getApplication();

    public abstract void displayPage(String pageName, ReloadOrder reload);

    public abstract void displayPreviousPage();

    public abstract void displayDefaultPage() throws Exception;

    public abstract void setSessionAttribute(String key, Object value);

    /**
     * Returns the attribute as givenClass, so callers need no cast.
     */
    public abstract <Y> Y getSessionAttribute(String key, Class<Y> givenClass);

    /**
     * Counterpart of getSessionAttribute for the shared session scope, set by
     * setSharedSessionAttribute.
     */
    public abstract <Y> Y getSharedSessionAttribute(String key, Class<Y> givenClass);

    public abstract void setSharedSessionAttribute(String key, Object value);

    /**
     * Returns Object because the current request may be either a portlet or a servlet request.
     */
    public abstract Object getRequest();

    public abstract String getRequestParameter(String parametro);

    public abstract boolean isAutomaticDisplay();

    public abstract void handleException(Throwable e);

    public abstract void handleError(Terminal.ErrorEvent event);

    public abstract Object getErrorOwner(Terminal.ErrorEvent event);

    /**
     * Retrieves the ITCB page of the given name as an instance of the given class.
     * 
     * @param pageName
     *            target page name
     * @param pageClass
     *            designates the application-specific class required to be returned
     */
    public abstract <Z extends ItcbPage> Z getPage(String pageName, Class<Z> pageClass);

    /**
     * Loads (initializes) the page. Does not display it.
     * 
     */
    public abstract void preloadPage(String pageName, ReloadOrder reload);

    /**
     * Totally re-initializes application content.
     * 
     */
    public abstract void refreshApplication();

    public abstract InnerPortalAdapter getPortalAdapter();

    /**
     * Sets the window that displayed pages go into.
     */
    public abstract void setWindow(Window destinationWindow);

    public abstract PageMappingProcessorConfig getPageMappingProcessorConfig();

    /**
     * Holds the navigation context shared by the pages of this processor.
     */
    public abstract ContextHolder getContextHolder();

}
