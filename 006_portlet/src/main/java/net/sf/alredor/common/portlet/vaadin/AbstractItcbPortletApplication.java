/*
 * Base Vaadin portlet application that, on each portlet request phase, re-establishes the locale
 * and the Spring Security user on the serving thread, and on render picks a PageMappingProcessor
 * for the portlet mode and lets it draw into a panel. init creates the main window and registers
 * CommonPortletListener. Render requests load the user from the portal through initContext and
 * keep it as the application user; action, event and resource requests and window closing restore
 * that kept user through initContextEvent. Subclasses supply the window name and may implement
 * PanelSpecificPortlet to give each mode its own panel.
 */
package net.sf.alredor.common.portlet.vaadin;

import com.vaadin.Application;
import com.vaadin.terminal.gwt.server.PortletApplicationContext2;
import com.vaadin.ui.Panel;
import com.vaadin.ui.Window;

import javax.annotation.Resource;
import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.EventRequest;
import javax.portlet.EventResponse;
import javax.portlet.PortletMode;
import javax.portlet.PortletModeException;
import javax.portlet.PortletRequest;
import javax.portlet.PortletURL;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;
import javax.portlet.ResourceRequest;
import javax.portlet.ResourceResponse;
import javax.portlet.WindowState;
import javax.portlet.WindowStateException;

import net.sf.alredor.common.business.exceptions.BusinessItcbException;
import net.sf.alredor.common.portlet.util.PortalAdapterUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Configurable;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;

@Configurable(preConstruction = true)
public abstract class AbstractItcbPortletApplication extends Application {

	private static final long serialVersionUID = 1L;
	
	protected final Logger log = LoggerFactory.getLogger(this.getClass());
	protected Window mainWindow;
	protected String preferencesURL;
	@Resource(name="portalAdapterUtil") protected PortalAdapterUtil portalAdapterUtil;
	@Resource(name="viewModePageMappingProcessor") protected PageMappingProcessor viewModePageMappingProcessor;
	@Resource(name="editModePageMappingProcessor") protected PageMappingProcessor editModePageMappingProcessor;
	@Resource(name="helpModePageMappingProcessor") protected PageMappingProcessor helpModePageMappingProcessor;
	/**
	 * Reassigned on each render from the portlet mode; a mode other than view, edit or help leaves
	 * the previous processor in place.
	 */
	protected PageMappingProcessor currentPageMappingProcessor;
	/**
	 * Set by PageMappingProcessor.displayPage on each display and read by the close listener to
	 * decide whether to close the application.
	 */
	protected boolean hasToCloseApplicationOnExit = false;
	
	@Override
	public void init() {	
		
		mainWindow = new Window(getWindowName());
		setMainWindow(mainWindow);

		// The listener is registered only in a portlet context; otherwise initContext is never
		// reached.
		if (getContext() instanceof PortletApplicationContext2) {
			PortletApplicationContext2 ctx = (PortletApplicationContext2) getContext();
			ctx.addPortletListener(this, new CommonPortletListener());
		}
		
		mainWindow.addListener(new Window.CloseListener() {

			private static final long serialVersionUID = 1L;

			// Closing happens outside the portlet phases, so the kept user and locale are restored
			// onto this thread before anything else runs.
			public void windowClose(Window.CloseEvent e) {
				initContextEvent();
				log.debug("Closing Application window");
				if(hasToCloseApplicationOnExit)
					close();
			}
		});
	}
	
	/**
	 * Bridges Vaadin's portlet callbacks to the context setup: only render requests reload the
	 * user from the portal and rebuild the UI, while the other phases just restore the kept user.
	 */
	private class CommonPortletListener implements PortletApplicationContext2.PortletListener {

		private static final long serialVersionUID = 1L;

		public void handleActionRequest(ActionRequest request,
				ActionResponse response, Window window) {
			initContextEvent();
			log.debug("Logging after initUserContext");
		}

		public void handleRenderRequest(RenderRequest request,
				RenderResponse response, Window window) {

			// The preferences URL (edit mode, maximized) is built once from the first render's
			// response; if the mode or state is refused it stays null and the next render tries
			// again.
			if(preferencesURL == null) {
				PortletURL url = response.createActionURL();
				try {
					url.setPortletMode(PortletMode.EDIT);
					url.setWindowState(WindowState.MAXIMIZED);
					preferencesURL = url.toString();
				} catch (PortletModeException e) {
					log.warn(e.getMessage());
				} catch (WindowStateException e) {
					log.warn(e.getMessage());
				}
			}

			mainWindow.removeAllComponents();

			initContext(request);

			try {

				// Example: a render in EDIT mode selects editModePageMappingProcessor; if that
				// bean was injected as null, the check below logs and stops the render.
				if(PortletMode.VIEW.equals(request.getPortletMode()))
					currentPageMappingProcessor = viewModePageMappingProcessor;
				else if(PortletMode.EDIT.equals(request.getPortletMode()))
					currentPageMappingProcessor = editModePageMappingProcessor;
				else if(PortletMode.HELP.equals(request.getPortletMode()))
					currentPageMappingProcessor = helpModePageMappingProcessor;
					
				if(currentPageMappingProcessor == null) {
					log.error("the " + request.getPortletMode() + " associated mapping variable has to be set in spring context. The bean name has to be : " + request.getPortletMode() + "ModePageMappingProcessor");
					return;
				}
				
				currentPageMappingProcessor.setRequest(request);
				currentPageMappingProcessor.setPanel(getPanel(request.getPortletMode()));
				// The processor is shared across renders, so its request, panel and application
				// are reset here before any page is shown.
				currentPageMappingProcessor.setApplication(AbstractItcbPortletApplication.this);

				if(currentPageMappingProcessor.isAutomaticDisplay())
					currentPageMappingProcessor.displayDefaultPage();

			} catch(BusinessItcbException bie) {
				// Business exceptions become warning notifications without logging; any other
				// exception is logged with its stack trace and shown as an error.
				getMainWindow().showNotification(bie.getLocalizedMessage(), Window.Notification.TYPE_WARNING_MESSAGE);
			} catch (Exception e) {
				log.error(e.getMessage(), e);
				getMainWindow().showNotification(e.getLocalizedMessage(), Window.Notification.TYPE_ERROR_MESSAGE);
			}

		}
		
		/**
		 * Returns the mode's own panel when the application implements PanelSpecificPortlet, else
		 * the main window, which is also the result for any other mode.
		 */
		protected Panel getPanel(PortletMode portletMode) {
			
			if(AbstractItcbPortletApplication.this instanceof PanelSpecificPortlet) {
				if(PortletMode.VIEW.equals(portletMode))
					return ((PanelSpecificPortlet)AbstractItcbPortletApplication.this).getPanelView();
				else if(PortletMode.EDIT.equals(portletMode))
					return ((PanelSpecificPortlet)AbstractItcbPortletApplication.this).getPanelEdit();
				else if(PortletMode.HELP.equals(portletMode))
					return ((PanelSpecificPortlet)AbstractItcbPortletApplication.this).getPanelHelp();
			}
			
			return getMainWindow();
			
		}
		
		public void handleEventRequest(EventRequest request,
				EventResponse response, Window window) {
			initContextEvent();
			log.debug("Logging after initUserContext");
		}

		public void handleResourceRequest(ResourceRequest request,
				ResourceResponse response, Window window) {
			initContextEvent();
			log.debug("Logging handleResourceRequest");
		}

	}

	/**
	 * Order matters: set the locale, clear the thread's earlier user, then load the portal user, then
	 * keep it on the application so that initContextEvent can restore it in later phases.
	 */
	private void initContext(PortletRequest request) {

		// LocaleContextHolder is bound to the thread, so the application locale has to be set
		// again on each phase.
		LocaleContextHolder.setLocale(getLocale());

		this.portalAdapterUtil.storeLoggedUserInContext(null);
		this.portalAdapterUtil.storeUserInContext(request);
		
		// Keeps the Authentication as the Vaadin application user; initContextEvent later casts it
		// back.
		if(SecurityContextHolder.getContext() != null && SecurityContextHolder.getContext().getAuthentication() != null)
			this.setUser(SecurityContextHolder.getContext().getAuthentication());
		else
			this.portalAdapterUtil.storeLoggedUserInContext(null);
		
	}
	
	/**
	 * Restores state for phases that do not consult the portal: the locale plus the user kept by
	 * the last render, or a cleared context if none was kept.
	 */
	private void initContextEvent() {

		LocaleContextHolder.setLocale(getLocale());

		// The user was stored by initContext from the security context, hence the cast to
		// Authentication.
		if(getUser() != null)
			this.portalAdapterUtil.storeLoggedUserInContext((Authentication)getUser());
		else
			this.portalAdapterUtil.storeLoggedUserInContext(null);
		
	}
	
	/**
	 * Called by PageMappingProcessor.displayPage with each display's flag.
	 */
	public void setHasToCloseApplicationOnExit(boolean hasToCloseApplicationOnExit) {
		this.hasToCloseApplicationOnExit = hasToCloseApplicationOnExit;
	}
	
	protected abstract String getWindowName();
	
}
