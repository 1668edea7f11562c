/*
 * Vaadin application that runs under both portlet and servlet containers and rebuilds its main
 * window and page mapping processor when the requested mode changes. For a non-UIDL request, the
 * request listener compares the mode with currentMode. The mode comes from the portlet mode or
 * from the "itcbmode" parameter. On a change, or when the application is not running, it calls
 * initItcb. initItcb loads the Spring config, resolves the mode's processor bean, wires it to the
 * window and request, runs the init interceptors and may display the default page. Request
 * interceptors start in list order and end in reverse order. terminalError marks the failing
 * component and hands uncaught errors to the owning processor.
 */
package net.sf.alredor.common.portlet.vaadin;

import com.vaadin.Application;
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
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.portlet.PortletRequest;
import javax.portlet.PortletResponse;
import javax.portlet.RenderRequest;
import javax.portlet.ResourceRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.alredor.common.business.core.ItcbApplicationContextHolder;
import net.sf.alredor.common.portlet.exceptions.PortletItcbException;
import net.sf.alredor.common.portlet.exceptions.PortletItcbExceptionMappingErrors;
import net.sf.alredor.common.portlet.vaadin.config.ItcbVaadinApplicationConfig;
import net.sf.alredor.common.portlet.vaadin.interceptor.request.ItcbRequestInterceptor;
import net.sf.alredor.common.portlet.vaadin.page.PageMappingProcessor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ItcbVaadinApplication extends Application implements HttpServletRequestListener,
		PortletRequestListener, ItcbApplication
{

	/**
	 * Bean name used to fetch the config from the Spring context on the first initItcb.
	 */
	protected static final String ITCB_VAADIN_APPLICATION_CONFIG_SPRING_KEY = "itcbVaadinApplicationConfig";

	private static final long serialVersionUID = 1L;

	protected final Logger log = LoggerFactory.getLogger(getClass());

	/**
	 * Replaced by a new window on every initItcb and registered as the application's main window.
	 */
	protected Window mainWindow;

	/**
	 * Fetched only while null, so the same config survives later reinitialisations.
	 */
	protected ItcbVaadinApplicationConfig itcbVaadinApplicationConfig;

	protected PageMappingProcessor currentPageMappingProcessor;
	/**
	 * Mode the current processor was built for; each request's mode is compared with it, and null
	 * makes the next request reinitialise.
	 */
	protected String currentMode;

	/*
	 * Objects attached to this application, recreated on each initItcb.
	 */
	private ConcurrentMap<String, Object> applicationSession;


	/**
	 * Exactly one request source is used: a non-null servletRequest selects the servlet path,
	 * otherwise portletRequest is used. Example: mode "edit" looks up key "edit" in the config
	 * map. A missing entry throws COMMON_PORTLET_MISSING_PMP after the window and session were
	 * already reset. currentMode is still unchanged then, so the next request tries again.
	 */
	protected void initItcb(final HttpServletRequest servletRequest, PortletRequest portletRequest, final String itcbmode)
	{
		log.debug("Enter initItcb");

		// A fresh map per initialisation, so objects stored under a previous mode are dropped.
		applicationSession = new ConcurrentHashMap<String, Object>();

		mainWindow = new Window(getWindowName());
		setMainWindow(mainWindow);

		if (itcbVaadinApplicationConfig == null)
			itcbVaadinApplicationConfig = ItcbApplicationContextHolder.getContext().getBean(ITCB_VAADIN_APPLICATION_CONFIG_SPRING_KEY, ItcbVaadinApplicationConfig.class);
		log.debug("Spring application config loaded");

		String pageMappingProcessorRef = itcbVaadinApplicationConfig.getMapPageMappingProcessor().get(
				itcbmode);
		if (pageMappingProcessorRef == null)
		{
			throw new PortletItcbException(PortletItcbExceptionMappingErrors.COMMON_PORTLET_MISSING_PMP,
					"the " + itcbmode + " associated mapping variable has to be set in spring context. The bean name has to be : " + itcbmode + "ModePageMappingProcessor");
		}

		PageMappingProcessor pmp = ItcbApplicationContextHolder.getContext().getBean(pageMappingProcessorRef,
				PageMappingProcessor.class);
		log.debug("PageMappingProcessor loaded");
		// Both fields are set before any interceptor runs, so interceptors calling
		// getCurrentPageMappingProcessor see the new processor.
		currentPageMappingProcessor = pmp;
		currentMode = itcbmode;

		currentPageMappingProcessor.setApplication(this);

		pmp.setWindow(mainWindow);

		if (servletRequest != null)
		{
			pmp.setInitRequest(servletRequest);

			if (itcbVaadinApplicationConfig.getItcbInitRequestInterceptors() != null)
			{
				for (ItcbRequestInterceptor requestFilter : itcbVaadinApplicationConfig
						.getItcbInitRequestInterceptors())
				{
					requestFilter.handleRequestStart(this, servletRequest);
				}
			}
		}
		else
		{
			// The processor receives both the portlet request and the servlet request that the
			// portal adapter resolves from it.
			pmp.setInitRequest(portletRequest);

			pmp.setInitRequest(itcbVaadinApplicationConfig.getPortalAdapterProvider().getPortalAdapter(
					portletRequest).getOriginalServletRequest(portletRequest));
			if (itcbVaadinApplicationConfig.getItcbInitRequestInterceptors() != null)
			{
				for (ItcbRequestInterceptor requestFilter : itcbVaadinApplicationConfig
						.getItcbInitRequestInterceptors())
				{
					requestFilter.handleRequestStart(this, portletRequest);
				}
			}
		}


		try
		{
			// The default page is shown only when the processor asks for automatic display.
			if (currentPageMappingProcessor.isAutomaticDisplay())
			{
				currentPageMappingProcessor.displayDefaultPage();
			}
		}
		catch (Exception e)
		{
			// The failure is wrapped in a ChangeVariablesErrorEvent on the main window, the same
			// event type that terminalError resolves to a component owner.
			PortletItcbException portletItcbException = new PortletItcbException(
					PortletItcbExceptionMappingErrors.COMMON_PORTLET_LOADING_PAGE, e.getMessage(), e);
			Terminal.ErrorEvent errorEvent = new ChangeVariablesErrorEvent(mainWindow,
					portletItcbException, null);

			// Init exception listeners get the raw exception, not the wrapped
			// PortletItcbException.
			if (itcbVaadinApplicationConfig.getInitRequestInterceptorsExceptionListener() != null)
			{
				for (ItcbRequestInterceptor.ItcbRequestInterceptorExceptionListener itcbRequestInterceptorExceptionListener : itcbVaadinApplicationConfig.getInitRequestInterceptorsExceptionListener())
				{
					itcbRequestInterceptorExceptionListener.handleExceptionOnRequest(this, e);
				}
			}
			currentPageMappingProcessor.handleError(errorEvent);

			currentMode = null; // forces a new initialisation on the next request
		}
		log.debug("End initItcb");

	}

	@Override
	public void init()
	{
		// Initialisation is done in initItcb when a request starts
	}

	/** Uncaught exception handler. */
	@Override
	public void terminalError(Terminal.ErrorEvent event)
	{

		// A SocketException returns before any listener or processor sees it.
		final Throwable t = event.getThrowable();
		if (t instanceof SocketException)
		{
			// Most likely client browser closed socket
			return;
		}

		// The owner comes from the first matching event type; unknown event types leave it null,
		// so no component error is set.
		Object owner = null;
		if (event instanceof VariableOwner.ErrorEvent)
		{
			owner = ((VariableOwner.ErrorEvent) event).getVariableOwner();

		}
		else if (event instanceof URIHandler.ErrorEvent)
		{
			owner = ((URIHandler.ErrorEvent) event).getURIHandler();

		}
		else if (event instanceof ParameterHandler.ErrorEvent)
		{
			owner = ((ParameterHandler.ErrorEvent) event).getParameterHandler();
		}
		else if (event instanceof ChangeVariablesErrorEvent)
		{
			owner = ((ChangeVariablesErrorEvent) event).getComponent();
		}
		// Buttons never get an error marker. A throwable that is already an ErrorMessage is shown
		// as is; any other throwable is wrapped in a SystemError.
		if (owner instanceof AbstractComponent && !(owner instanceof Button))
		{
			final AbstractComponent c = (AbstractComponent) owner;
			if (t instanceof ErrorMessage)
			{
				c.setComponentError((ErrorMessage) t);
			}
			else
			{
				c.setComponentError(new SystemError(t));
			}
		}

		// Listeners receive the throwable's cause, which is null when the throwable has none.
		if (itcbVaadinApplicationConfig.getRequestInterceptorsExceptionListener() != null)
			for (ItcbRequestInterceptor.ItcbRequestInterceptorExceptionListener itcbRequestInterceptorExceptionListener : itcbVaadinApplicationConfig.getRequestInterceptorsExceptionListener())
			{
				itcbRequestInterceptorExceptionListener.handleExceptionOnRequest(this, event.getThrowable().getCause());
			}

		// Any exception raised while handling the error is printed and swallowed, so error
		// handling never rethrows.
		try
		{
			// errors of components inside a PageMappingProcessorWindow are handled by that window's processor
			if (owner instanceof AbstractComponent && ((AbstractComponent) owner).getWindow() instanceof PageMappingProcessorWindow)
			{
				((PageMappingProcessorWindow) ((AbstractComponent) owner).getWindow()).getPageMappingProcessor().handleError(event);
			}
			else
			{
				// Used when the owner is not a component inside a PageMappingProcessorWindow,
				// including when no owner was found.
				currentPageMappingProcessor.handleError(event);
			}
		}
		catch (Exception errorInExceptionManagementException)
		{
			errorInExceptionManagementException.printStackTrace();
		}
	}


	public PageMappingProcessor getCurrentPageMappingProcessor()
	{
		return currentPageMappingProcessor;
	}

	/**
	 * Empty main window name, protected so subclasses can supply their own.
	 */
	protected String getWindowName()
	{
		return "";
	}

	/**
	 * Returns the map from the latest initItcb, which is null before the first initialisation.
	 */
	@Override
	public ConcurrentMap<String, Object> getApplicationSession()
	{
		return applicationSession;
	}

	public ItcbVaadinApplicationConfig getApplicationConfig()
	{
		return itcbVaadinApplicationConfig;
	}

	// portlet
	public void onRequestStart(PortletRequest request, PortletResponse response)
	{
		// UIDL resource requests carry client synchronisation, so they only start the request
		// interceptors and never check the mode or reinitialise.
		if (request instanceof ResourceRequest && ((ResourceRequest) request).getResourceID().equals("UIDL"))
		{
			if (itcbVaadinApplicationConfig.getItcbRequestInterceptors() != null)
			{
				for (ItcbRequestInterceptor requestFilter : itcbVaadinApplicationConfig.getItcbRequestInterceptors())
				{
					requestFilter.handleRequestStart(this, request);
				}
			}
		}
		else
		{
			// The mode comes from the portlet mode, for example "view" or "edit".
			String itcbmode = request.getPortletMode().toString();

			// A mode change reinitialises only on render requests; action or resource requests in
			// another mode reinitialise only when the application is not running.
			if (!isRunning() || (itcbmode != null && !itcbmode.equals(currentMode) && request instanceof RenderRequest))
			{
				initItcb(null, request, itcbmode);

				// The init interceptors started inside initItcb are ended here in reverse order.
				// For example, with [A, B, C], i runs from 3 down to 1, so C, B, A end.
				if (itcbVaadinApplicationConfig.getItcbInitRequestInterceptors() != null)
				{
					List<ItcbRequestInterceptor> list = itcbVaadinApplicationConfig.getItcbInitRequestInterceptors();
					for (int i = list.size(); i > 0; i--)
					{
						list.get(i - 1).handleRequestEnd(this, request);
					}
				}

			}


			// Regular interceptors start on every non-UIDL request, including one that has just
			// reinitialised.
			if (itcbVaadinApplicationConfig.getItcbRequestInterceptors() != null)
			{
				for (ItcbRequestInterceptor requestFilter : itcbVaadinApplicationConfig.getItcbRequestInterceptors())
				{
					requestFilter.handleRequestStart(this, request);
				}
			}

			// refresh when the render request differs from the page mapping processor's one
			if (request instanceof RenderRequest && request != currentPageMappingProcessor.getRequest())
				currentPageMappingProcessor.refreshApplication();
		}
	}

	/**
	 * Calls handleRequestEnd of the request interceptors in reverse order.
	 */
	public void onRequestEnd(PortletRequest request, PortletResponse response)
	{
		// Runs for every portlet request, including UIDL ones, which matches onRequestStart
		// starting the interceptors on both branches.
		if (itcbVaadinApplicationConfig.getItcbRequestInterceptors() != null)
		{
			List<ItcbRequestInterceptor> list = itcbVaadinApplicationConfig.getItcbRequestInterceptors();
			for (int i = list.size(); i > 0; i--)
			{
				list.get(i - 1).handleRequestEnd(this, request);
			}
		}
	}


	// servlet
	public void onRequestStart(HttpServletRequest request, HttpServletResponse response)
	{
		// Servlet UIDL requests skip everything, with no mode check and no interceptors, and
		// onRequestEnd skips them the same way.
		if (!request.getPathInfo().equals("/UIDL"))
		{
			String itcbmode = request.getParameter("itcbmode");

			// The "view" default applies only before any mode is set. Example: a later request
			// without the parameter while currentMode is "edit" leaves itcbmode null and keeps
			// "edit".
			if (itcbmode == null && currentMode == null)
			{
				itcbmode = "view";
			}

			// Unlike the portlet path, any non-UIDL request with a different mode reinitialises,
			// whatever its type.
			if (!isRunning() || (itcbmode != null && !itcbmode.equals(currentMode)))
			{
				initItcb(request, null, itcbmode);

				if (itcbVaadinApplicationConfig.getItcbInitRequestInterceptors() != null)
				{
					List<ItcbRequestInterceptor> list = itcbVaadinApplicationConfig.getItcbInitRequestInterceptors();
					for (int i = list.size(); i > 0; i--)
					{
						list.get(i - 1).handleRequestEnd(this, request);
					}
				}

			}

			if (itcbVaadinApplicationConfig.getItcbRequestInterceptors() != null)
			{
				for (ItcbRequestInterceptor requestFilter : itcbVaadinApplicationConfig.getItcbRequestInterceptors())
				{
					requestFilter.handleRequestStart(this, request);
				}
			}
		}
	}

    public void onRequestEnd(HttpServletRequest request, HttpServletResponse response)
    {
        // Mirrors onRequestStart: UIDL requests are skipped, and the others end their interceptors
        // in reverse list order.
        if (!request.getPathInfo().equals("/UIDL"))
        {
            if (itcbVaadinApplicationConfig.getItcbRequestInterceptors() != null)
            {
                List<ItcbRequestInterceptor> list = itcbVaadinApplicationConfig.getItcbRequestInterceptors();
                for (int i = list.size(); i > 0; i--)
                    list.get(i - 1).handleRequestEnd(this, request);
            }
        }
    }
}
