package net.sf.alredor.common.portlet.vaadin;

import com.vaadin.terminal.ErrorMessage;
import com.vaadin.terminal.ParameterHandler;
import com.vaadin.terminal.SystemError;
import com.vaadin.terminal.Terminal;
import com.vaadin.terminal.URIHandler;
import com.vaadin.terminal.VariableOwner;
import com.vaadin.terminal.gwt.server.ChangeVariablesErrorEvent;
import com.vaadin.terminal.gwt.server.HttpServletRequestListener;
import com.vaadin.terminal.gwt.server.PortletRequestListener;
import com.vaadin.ui.AbstractComponent;
import com.vaadin.ui.Button;
import com.vaadin.ui.Window;

import java.net.SocketException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.portlet.PortletRequest;
import javax.portlet.PortletResponse;
import javax.portlet.RenderRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.alredor.common.business.core.ItcbApplicationContextHolder;
import net.sf.alredor.common.portlet.exceptions.PortletItcbException;
import net.sf.alredor.common.portlet.exceptions.PortletItcbExceptionMappingErrors;
import net.sf.alredor.common.portlet.vaadin.config.ItcbVaadinApplicationConfig;
import net.sf.alredor.common.portlet.vaadin.page.PageMappingProcessor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;

/**
 * Abstract class that manage Portlet and web requests for Itcb projects.
 * 
 * If a project uses Itcb and Vaadin it should extend this class.
 * 
 * This class is able to handle HTTP requests and portlet requests too (Portal environment).
 * 
 */
public abstract class AbstractItcbPortletApplication extends ItcbVaadinApplication implements HttpServletRequestListener,
        PortletRequestListener {

    /**
     * Serial UID.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Logger.
     */
    protected final Logger log = LoggerFactory.getLogger(getClass());

    /**
     * Main window of the application as provided by Vaadin.
     */
    protected Window mainWindow;

    /**
     * The preferences url.
     */
    protected String preferencesURL;

    /**
     * The map of page mapping processor depending on the portlet mode. (view,edit,help)
     */
    protected Map<String, PageMappingProcessor> mapPageMappingProcessor;

    /**
     * The current page mapping processor depending on the portlet mode. (view,edit,help)
     */
    protected PageMappingProcessor currentPageMappingProcessor;

    /**
     * The current mode.
     */
    protected String currentMode;

    /**
     * The Application Session Attribute.
     * 
     * A map to put some values in, recreated at each initialization of the Window / PageMappingProcessor.
     * 
     * Put your object / values in the ConcurrentMap.
     * 
     */
    private ConcurrentMap<String, Object> applicationSession;

    /**
     * This method is invoked when an HTTP request is being processed by the web container. It it the responsibility of
     * the implementing class to call onRequestStart at the beginning of the request handling and the onRequestEnd at
     * the end of it.
     * 
     * This method is invoked before that Vaadin shift controls to presenters.
     * 
     * 
     * @see com.vaadin.terminal.gwt.server.HttpServletRequestListener#onRequestStart(javax.servlet.http.HttpServletRequest,
     *      javax.servlet.http.HttpServletResponse)
     */
    @Override
    public void onRequestStart(final HttpServletRequest request, final HttpServletResponse response) {
        // Get the mode. If there is no mode it is by default the view mode.
        String itcbmode = request.getParameter("itcbmode");

        // A servlet request without the itcbmode parameter is treated as the view mode, so the
        // bean "viewModePageMappingProcessor" is then required.
        if (itcbmode == null) {
            itcbmode = "view";
        }

        // A running application asked for the same mode keeps its window, processor and session
        // map. Only a first request or a mode change rebuilds them.
        if ((!isRunning()) || (!itcbmode.equals(currentMode))) {

            // Initialization of the Window / PageMappingProcessor
            initItcb(request, null, itcbmode);
        }

    }

    /**
     * This method is invoked when a HTTP request has been processed by the web container. This method is invoked after
     * that Vaadin has shift controls to presenters (presenter has processed the request / event).
     * 
     * @see com.vaadin.terminal.gwt.server.HttpServletRequestListener#onRequestEnd(javax.servlet.http.HttpServletRequest,
     *      javax.servlet.http.HttpServletResponse)
     */
    @Override
    public void onRequestEnd(final HttpServletRequest request, final HttpServletResponse response) {

    }

    /**
     * This method is invoked when a portlet request is being processed by the portlet container.
     * 
     * It's the responsibility of the implementing class to call this method and the
     * {@link com.vaadin.terminal.gwt.server.PortletRequestListener#onRequestEnd(javax.portlet.PortletRequest, javax.portlet.PortletResponse)}
     * method accordingly.
     * 
     * 
     * @see com.vaadin.terminal.gwt.server.PortletRequestListener#onRequestStart(javax.portlet.PortletRequest,
     *      javax.portlet.PortletResponse)
     */
    @Override
    public void onRequestStart(final PortletRequest request, final PortletResponse response) {

        String itcbmode;

        // itcbmode init.
        itcbmode = request.getPortletMode().toString();

        // Unlike the servlet path, the mode here comes from the portlet container rather than a
        // request parameter.
        if (!isRunning()
                || (itcbmode != null
                        && !itcbmode.equals(currentMode))) {

            initItcb(null, request, itcbmode);
        }

        // Render requests refresh the current processor every time, including when no
        // re-initialization happened above.
        if (request instanceof RenderRequest) {
            currentPageMappingProcessor.refreshApplication();
        }

    }

    /**
     * Helper method for initializing ITCB objects. This method isn't part of Vaadin. It's part of ITCB application.
     * 
     * The ITCB Window Name comes from getWindowName.
     * 
     * PageMappingProcessor comes from Spring definition depending on the portlet mode
     * view,edit,help
     * 
     * @param servletRequest
     * @param portletRequest
     * @param itcbmode
     */
    protected void initItcb(final HttpServletRequest servletRequest, final PortletRequest portletRequest,
            final String itcbmode) {

        PageMappingProcessor pmp;

        // The session map is replaced on every initialization, so values stored before a mode
        // change are lost. getApplicationSession returns null until the first initialization.
        applicationSession = new ConcurrentHashMap<String, Object>();

        // Each initialization builds a new main window, replacing the previous one and its
        // content.
        mainWindow = new Window(getWindowName());

        setMainWindow(mainWindow);

        // The application config is looked up once, into the field that getApplicationConfig returns.
        if (itcbVaadinApplicationConfig == null) {
            itcbVaadinApplicationConfig = ItcbApplicationContextHolder.getContext().getBean(
                    ITCB_VAADIN_APPLICATION_CONFIG_SPRING_KEY, ItcbVaadinApplicationConfig.class);
        }

        // The processor map is created once and kept across initializations. Each mode has at most
        // one entry, overwritten when that mode is initialized again.
        if (mapPageMappingProcessor == null) {
            mapPageMappingProcessor = new HashMap<String, PageMappingProcessor>();
        }

        try {
            // The bean name is derived from the mode, for example "edit" gives
            // "editModePageMappingProcessor".
            pmp = ItcbApplicationContextHolder.getContext()
                    .getBean(itcbmode + "ModePageMappingProcessor", PageMappingProcessor.class);
        } catch (NoSuchBeanDefinitionException e) {
            // At this point the window and session map are already replaced, but currentMode is
            // unchanged. The next request for this mode will therefore try the lookup again.
            throw new PortletItcbException(PortletItcbExceptionMappingErrors.COMMON_PORTLET_MISSING_PMP, "the "
                    + itcbmode
                    + " associated mapping variable has to be set in spring context. The bean name has to be : "
                    + itcbmode
                    + "ModePageMappingProcessor");

        }

        // Put (First time or update) the page mapping processor associated with the current mode.
        mapPageMappingProcessor.put(itcbmode, pmp);

        // The pages go into the main window, which the processor needs before its init request.
        pmp.setWindow(mainWindow);

        // Exactly one of the two requests is passed by the callers. The servlet request takes
        // precedence when present; a portlet request is followed by its original servlet request.
        if (servletRequest != null) {
            pmp.setInitRequest(servletRequest);
        } else {
            pmp.setInitRequest(portletRequest);
            pmp.setInitRequest(itcbVaadinApplicationConfig.getPortalAdapterProvider().getPortalAdapter(portletRequest)
                    .getOriginalServletRequest(portletRequest));
        }

        // The mode is recorded before the default page is displayed. A failing display therefore
        // does not trigger another initialization on the next request with the same mode.
        currentPageMappingProcessor = pmp;
        currentMode = itcbmode;

        // First Init
        currentPageMappingProcessor.setApplication(this);

        // Now Treatment about automatic display.

        try {
            // Errors from displaying the default page go to the processor's own exception handling
            // instead of failing the request.
            if (currentPageMappingProcessor.isAutomaticDisplay()) {
                currentPageMappingProcessor.displayDefaultPage();
            }
        } catch (Exception e) {

            try {
                // If the exception handler itself throws, the error is only printed, and
                // initialization still completes.
                currentPageMappingProcessor.handleException(e);
            } catch (Exception errorInExceptionManagementException) {
                // This step is necessary in order to treat an error that is produced by the exception processor
                // management.
                errorInExceptionManagementException.printStackTrace();
            }

        }

    }

    /**
     * This method is invoked when a portlet request has been processed by the portlet container.
     * 
     * @see com.vaadin.terminal.gwt.server.PortletRequestListener#onRequestEnd(javax.portlet.PortletRequest,
     *      javax.portlet.PortletResponse)
     */
    @Override
    public void onRequestEnd(final PortletRequest request, final PortletResponse response) {

    }

    /**
     * The standard Vaadin Application init. This default implementation does nothing.
     * 
     * @see com.vaadin.Application#init()
     */
    @Override
    public void init() {

    }

    /**
     * SocketException errors are ignored.
     * 
     * Otherwise the error is set on the owning component (except buttons) and passed to the current page mapping
     * processor.
     * 
     * @see com.vaadin.ui.AbstractComponent.setComponentError()
     * 
     * @see com.vaadin.Application#terminalError(com.vaadin.terminal.Terminal.ErrorEvent)
     */
    @Override
    public void terminalError(final com.vaadin.terminal.Terminal.ErrorEvent event) {

        final Throwable t = event.getThrowable();

        // Socket errors are dropped entirely: no component error is set and the processor is not
        // notified.
        if (t instanceof SocketException) {
            return;
        }

        // Get the variable owner
        Object owner = null;
        // For an event type not listed here, owner stays null. No component error is set, but the
        // processor is still notified.
        if (event instanceof VariableOwner.ErrorEvent) {
            owner = ((VariableOwner.ErrorEvent) event).getVariableOwner();
        } else if (event instanceof URIHandler.ErrorEvent) {
            owner = ((URIHandler.ErrorEvent) event).getURIHandler();
        } else if (event instanceof ParameterHandler.ErrorEvent) {
            owner = ((ParameterHandler.ErrorEvent) event).getParameterHandler();
        } else if (event instanceof ChangeVariablesErrorEvent) {
            owner = ((ChangeVariablesErrorEvent) event).getComponent();
        }

        // Buttons never get a component error. A throwable that already implements ErrorMessage is
        // shown as is, anything else is wrapped in a SystemError.
        if (owner instanceof AbstractComponent
                && !(owner instanceof Button)) {
            if (t instanceof ErrorMessage) {
                ((AbstractComponent) owner).setComponentError((ErrorMessage) t);
            } else {
                ((AbstractComponent) owner).setComponentError(new SystemError(t));
            }
        }

        try {
            // Failures of the processor's error handler are printed only, so they cannot raise a
            // new terminal error from here.
            currentPageMappingProcessor.handleError(event);
        } catch (Exception errorInExceptionManagementException) {
            // This step is necessary in order to treat an error that is produced by the exception processor
            // management
            errorInExceptionManagementException.printStackTrace();
        }

    }

    /**
     * 
     * Getter for {@link #currentPageMappingProcessor}.
     * 
     * @return The current page mapping processor
     */
    @Override
    public PageMappingProcessor getCurrentPageMappingProcessor() {
        return currentPageMappingProcessor;
    }

    /**
     * Return Window Name. This default implementation returns an empty String.
     * 
     * @return the window name
     */
    @Override
    protected String getWindowName() {
        // Subclasses override this to give the main window a name.
        return "";
    }

    /**
     * 
     * Getter for the ConcurrentMap {@link #applicationSession}.
     * 
     * @return The application session map
     */
    @Override
    public ConcurrentMap<String, Object> getApplicationSession() {
        return applicationSession;
    }

}
