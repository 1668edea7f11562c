package net.sf.alredor.common.web.vaadin;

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
import net.sf.alredor.common.web.exceptions.WebItcbException;
import net.sf.alredor.common.web.exceptions.WebItcbExceptionMappingErrors;
import net.sf.alredor.common.web.vaadin.config.ItcbVaadinApplicationConfig;
import net.sf.alredor.common.web.vaadin.interceptor.request.ItcbRequestInterceptor;
import net.sf.alredor.common.web.vaadin.page.PageMappingProcessor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ItcbVaadinApplication extends Application implements
		HttpServletRequestListener, PortletRequestListener, ItcbApplication {

	/**
	 * This constant represents the spring key for loading the
	 * ItcbVaadinApplicationConfig bean, which defines the interceptors, the
	 * page mapping processors and the portalAdapterProvider.
	 */
	private static final String ITCB_VAADIN_APPLICATION_CONFIG_SPRING_KEY = "itcbVaadinApplicationConfig";
	private static final long serialVersionUID = 1L;

	protected final Logger log = LoggerFactory.getLogger(getClass());
	protected Window mainWindow;
	protected ItcbVaadinApplicationConfig itcbVaadinApplicationConfig;
	protected PageMappingProcessor currentPageMappingProcessor;
	protected String currentMode;
	/**
	 * allow to store application scope variables
	 */
	private ConcurrentMap<String, Object> applicationSession;

	/**
	 * Initializes the application for the given itcbmode: creates the
	 * application session and the main window, loads the page mapping
	 * processor mapped to the mode, runs the init request interceptors and
	 * displays the default page when automatic display is enabled.
	 * 
	 * @param servletRequest
	 *            request initializing the application
	 * @param portletRequest
	 *            portletRequest initializing the application
	 * @param itcbmode
	 *            itcbmode asked for this request
	 */
	protected void initItcb(HttpServletRequest servletRequest,
			PortletRequest portletRequest, String itcbmode) {
		log.debug("Enter initItcb");
		// init application session
		applicationSession = new ConcurrentHashMap<String, Object>();

		// init window
		mainWindow = new Window(getWindowName());
		setMainWindow(mainWindow);
		log.debug("Spring application config loaded");

		// look up the page mapping processor bean for the mode
		String pageMappingProcessorRef = getItcbVaadinApplicationConfig()
				.getMapPageMappingProcessor().get(itcbmode);
		// This is thrown after the session map and main window have already been replaced.
		if (pageMappingProcessorRef == null) {
			throw new WebItcbException(
					WebItcbExceptionMappingErrors.COMMON_PORTLET_MISSING_PMP,
					"the "
							+ itcbmode
							+ " associated mapping variable has to be set in spring context. The bean name has to be : "
							+ itcbmode + "ModePageMappingProcessor");
		}
		PageMappingProcessor pmp = ItcbApplicationContextHolder.getContext()
				.getBean(pageMappingProcessorRef, PageMappingProcessor.class);

		log.debug("PageMappingProcessor loaded");
		currentPageMappingProcessor = pmp;
		currentMode = itcbmode;
		// define the application for the PMP
		currentPageMappingProcessor.setApplication(this);
		pmp.setWindow(mainWindow);
		if (servletRequest != null) {
			pmp.setInitRequest(servletRequest);
			if(getItcbVaadinApplicationConfig().getItcbInitRequestInterceptors()!=null ){
				for (ItcbRequestInterceptor requestFilter : getItcbVaadinApplicationConfig().getItcbInitRequestInterceptors()) {
					requestFilter.handleRequestStart(this, servletRequest);
				}
			}
		} else {
			pmp.setInitRequest(portletRequest);
			
			// replace it by the original servlet request given by the portal adapter
			pmp.setInitRequest(getItcbVaadinApplicationConfig()
					.getPortalAdapterProvider().getPortalAdapter(
							portletRequest).getOriginalServletRequest(
							portletRequest));
			
			if(getItcbVaadinApplicationConfig().getItcbInitRequestInterceptors()!=null ){
				for (ItcbRequestInterceptor requestFilter : getItcbVaadinApplicationConfig().getItcbInitRequestInterceptors()) {
					requestFilter.handleRequestStart(this, portletRequest);
				}
			}
		}

		try {
			if (currentPageMappingProcessor.isAutomaticDisplay()) {
				currentPageMappingProcessor.displayDefaultPage();
			}
		} catch (Exception e) {
			WebItcbException webItcbException = new WebItcbException(
					WebItcbExceptionMappingErrors.COMMON_PORTLET_LOADING_PAGE,
					e.getMessage(), e);
			// create an error event (source is not the application)
			Terminal.ErrorEvent errorEvent = new ChangeVariablesErrorEvent(mainWindow,
					webItcbException, null);
			// notify the init request interceptors exception listeners with the original exception
			if(getItcbVaadinApplicationConfig().getInitRequestInterceptorsExceptionListener()!=null){
				for (ItcbRequestInterceptor.ItcbRequestInterceptorExceptionListener itcbRequestInterceptorExceptionListener : getItcbVaadinApplicationConfig().getInitRequestInterceptorsExceptionListener()) {
					// Listeners receive the original exception, not the WebItcbException wrapper.
					itcbRequestInterceptorExceptionListener.handleExceptionOnRequest(this, e);
				}
			}
			// handle the error within the current PMP
			currentPageMappingProcessor.handleError(errorEvent);
			// Clearing the mode makes the next request with the same mode fail the equals check
			// and run initItcb again, instead of keeping a processor whose default page failed to
			// display.
			currentMode = null;
		}
		log.debug("End initItcb");
	}

	/**
	 * Setup is deferred to initItcb on the first request, where the mode is known.
	 */
	public void init() {

	}

	/**
	 * When active, this method catches all non managed exceptions
	 */
	@Override
	public void terminalError(Terminal.ErrorEvent event) {
		final Throwable t = event.getThrowable();

		// A socket error returns before any component is marked and before listeners or processors
		// are notified.
		if (t instanceof SocketException) {
			// Most likely client browser closed socket
			return;
		}

		Object owner = null;

		// Finds the original source of the error/exception
		if (event instanceof VariableOwner.ErrorEvent) {
			owner = ((VariableOwner.ErrorEvent) event).getVariableOwner();
		} else if (event instanceof URIHandler.ErrorEvent) {
			owner = ((URIHandler.ErrorEvent) event).getURIHandler();
		} else if (event instanceof ParameterHandler.ErrorEvent) {
			owner = ((ParameterHandler.ErrorEvent) event).getParameterHandler();
		} else if (event instanceof ChangeVariablesErrorEvent) {
			owner = ((ChangeVariablesErrorEvent) event).getComponent();
		}
		// Shows the error in AbstractComponent
		if (owner instanceof AbstractComponent && !(owner instanceof Button)) {
			if (t instanceof ErrorMessage) {
				((AbstractComponent) owner).setComponentError((ErrorMessage) t);
			} else {
				((AbstractComponent) owner).setComponentError(new SystemError(t));
			}
		}
		// notify the request interceptors exception listeners with the cause of the error
		if(getItcbVaadinApplicationConfig().getRequestInterceptorsExceptionListener()!=null){
			for (ItcbRequestInterceptor.ItcbRequestInterceptorExceptionListener itcbRequestInterceptorExceptionListener : getItcbVaadinApplicationConfig().getRequestInterceptorsExceptionListener()) {
				// Listeners get the cause of the throwable, which is null when it has no cause.
				itcbRequestInterceptorExceptionListener.handleExceptionOnRequest(this, event.getThrowable().getCause());
			}
		}
		try {
			// Errors go to the processor of the owner's window when that window carries one.
			// Otherwise they go to the current processor.
			if (owner instanceof AbstractComponent) {
				// use the PMP of the owner's window when it has one
				if (((AbstractComponent) owner).getWindow() instanceof PageMappingProcessorWindow) {
					((PageMappingProcessorWindow) ((AbstractComponent) owner)
							.getWindow()).getPageMappingProcessor()
							.handleError(event);
				}else{
					currentPageMappingProcessor.handleError(event);
				}
			}else{
				currentPageMappingProcessor.handleError(event);
			}
		} catch (Exception errorInExceptionManagementException) {
			// we can't handle any exception from this point.
			errorInExceptionManagementException.printStackTrace();
		}
	}

	public PageMappingProcessor getCurrentPageMappingProcessor() {
		return currentPageMappingProcessor;
	}

	protected String getWindowName() {
		return "";
	}



	/**
	 * Get an application wide property map
	 */
	@Override
	public ConcurrentMap<String, Object> getApplicationSession() {
		// Null until initItcb has run.
		return applicationSession;
	}

	/**
	 * This returns the field directly, so it is null until getItcbVaadinApplicationConfig has run
	 * once.
	 */
	public ItcbVaadinApplicationConfig getApplicationConfig() {
		return itcbVaadinApplicationConfig;
	}

	/*
	 * RequestListeners
	 */
	@Override
	public void onRequestStart(PortletRequest request, PortletResponse response) {
		// UIDL resource requests only run the request interceptors once the main window exists.
		// They skip the mode check and the refresh.
		if (request instanceof ResourceRequest
				&& "UIDL".equals(((ResourceRequest) request).getResourceID())
				&& mainWindow != null) {
			if (getItcbVaadinApplicationConfig().getItcbRequestInterceptors() != null) {
				for (ItcbRequestInterceptor requestFilter : getItcbVaadinApplicationConfig()
						.getItcbRequestInterceptors()) {
					requestFilter.handleRequestStart(this, request);
				}
			}
		} else {
			String itcbmode = request.getPortletMode().toString();

			// Reinitialise when the application is not running yet, or when a render request asks
			// for a mode other than the current one. Action and resource requests in another mode
			// keep the current processor.
			if (!isRunning()
					|| (itcbmode != null
							&& !itcbmode.equals(currentMode) && request instanceof RenderRequest
							)) {

				initItcb(null, request, itcbmode);

				if (getItcbVaadinApplicationConfig()
						.getItcbInitRequestInterceptors() != null) {
					List<ItcbRequestInterceptor> list =
							getItcbVaadinApplicationConfig()
									.getItcbInitRequestInterceptors();
					// Init interceptors are ended in reverse order right after init, so the last
					// one started is the first one ended.
					for (int i = list.size(); i > 0; i--) {
						list.get(i - 1).handleRequestEnd(this, request);
					}
				}
			}

			if (getItcbVaadinApplicationConfig().getItcbRequestInterceptors() != null) {
				for (ItcbRequestInterceptor requestFilter : getItcbVaadinApplicationConfig()
						.getItcbRequestInterceptors()) {
					requestFilter.handleRequestStart(this, request);
				}
			}

			// on a new render request, refresh the application to match its state
			if(request instanceof RenderRequest && request != currentPageMappingProcessor.getRequest()){
				// The check is by identity, so a render request the processor already holds does
				// not trigger a refresh.
				currentPageMappingProcessor.refreshApplication();
			}
			
		}
	}

	@Override
	public void onRequestEnd(PortletRequest request, PortletResponse response) {
		// loop through filters in reverse order
		if (getItcbVaadinApplicationConfig().getItcbRequestInterceptors() != null) {
			List<ItcbRequestInterceptor> list = getItcbVaadinApplicationConfig()
					.getItcbRequestInterceptors();
			// Interceptors end in the reverse of their start order.
			for (int i = list.size(); i > 0; i--) {
				list.get(i - 1).handleRequestEnd(this, request);
			}
		}

	}

	@Override
	public void onRequestStart(HttpServletRequest request,
			HttpServletResponse response) {

		// A UIDL request skips mode handling and interceptors only after the main window exists.
		// Until then it is treated like a page request.
		if (!"/UIDL".equals(request.getPathInfo()) || mainWindow == null) {

			String itcbmode = request.getParameter("itcbmode");

			// default to view mode when no mode has been set yet
			if (itcbmode == null && currentMode == null) {
				// Only the first request falls back to view. A later request without the parameter
				// keeps the current mode.
				itcbmode = "view";
			}

			if (!isRunning()
					|| (itcbmode != null && !itcbmode
							.equals(currentMode))) {
				initItcb(request, null, itcbmode);
				if (getItcbVaadinApplicationConfig()
						.getItcbInitRequestInterceptors() != null) {
					List<ItcbRequestInterceptor> list = getItcbVaadinApplicationConfig()
							.getItcbInitRequestInterceptors();
					for (int i = list.size(); i > 0; i--) {
						list.get(i - 1).handleRequestEnd(this, request);
					}
				}
			}

			// loop through filters in order
			if (getItcbVaadinApplicationConfig().getItcbRequestInterceptors() != null) {
				for (ItcbRequestInterceptor requestFilter : getItcbVaadinApplicationConfig()
						.getItcbRequestInterceptors()) {
					requestFilter.handleRequestStart(this, request);
				}
			}
		}
	}

	@Override
	public void onRequestEnd(HttpServletRequest request,
			HttpServletResponse response) {
		// loop through filters in reverse order
		if (!"/UIDL".equals(request.getPathInfo())) {
			// Every UIDL request skips the end interceptors, whether or not the main window
			// exists.
			if (getItcbVaadinApplicationConfig().getItcbRequestInterceptors() != null) {
				List<ItcbRequestInterceptor> list = getItcbVaadinApplicationConfig()
						.getItcbRequestInterceptors();
				for (int i = list.size(); i > 0; i--) {
					list.get(i - 1).handleRequestEnd(this, request);
				}
			}
		}
	}
	
	/**
	 * Lazily loads the config from the spring context
	 * @return the config
	 */
	protected ItcbVaadinApplicationConfig getItcbVaadinApplicationConfig(){
		// The config is fetched on first use and cached in the field.
		if (itcbVaadinApplicationConfig == null) {
			itcbVaadinApplicationConfig = ItcbApplicationContextHolder.getContext()
					.getBean(ITCB_VAADIN_APPLICATION_CONFIG_SPRING_KEY,
							ItcbVaadinApplicationConfig.class);
		}
		return itcbVaadinApplicationConfig;
	}
}
