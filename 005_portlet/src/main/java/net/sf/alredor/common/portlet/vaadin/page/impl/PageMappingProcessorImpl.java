package net.sf.alredor.common.portlet.vaadin.page.impl;

import com.vaadin.data.Validatable;
import com.vaadin.terminal.ParameterHandler;
import com.vaadin.terminal.Terminal;
import com.vaadin.terminal.URIHandler;
import com.vaadin.terminal.VariableOwner;
import com.vaadin.terminal.gwt.server.ChangeVariablesErrorEvent;
import com.vaadin.ui.ComponentContainer;
import com.vaadin.ui.ProgressIndicator;
import com.vaadin.ui.UriFragmentUtility;
import com.vaadin.ui.Window;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.portlet.PortletRequest;
import javax.portlet.PortletSession;
import javax.servlet.ServletRequest;

import lombok.SneakyThrows;
import net.sf.alredor.common.business.core.ItcbApplicationContextHolder;
import net.sf.alredor.common.portlet.exceptions.PortletItcbException;
import net.sf.alredor.common.portlet.exceptions.PortletItcbExceptionMappingErrors;
import net.sf.alredor.common.portlet.portal.InnerPortalAdapter;
import net.sf.alredor.common.portlet.vaadin.ItcbVaadinApplication;
import net.sf.alredor.common.portlet.vaadin.component.ItcbComponent;
import net.sf.alredor.common.portlet.vaadin.component.ItcbController;
import net.sf.alredor.common.portlet.vaadin.component.ItcbPage;
import net.sf.alredor.common.portlet.vaadin.interceptor.page.ChangePageInterceptor;
import net.sf.alredor.common.portlet.vaadin.page.PageMappingProcessor;
import net.sf.alredor.common.portlet.vaadin.page.config.PageMappingProcessorConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;

/**
 * This object manages the display of pages.
 * */
public class PageMappingProcessorImpl implements PageMappingProcessor, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Uses the runtime class, so subclasses log under their own name.
	 */
	protected final Logger log = LoggerFactory.getLogger(getClass());

	/**
	 * The mapping between the ref and the components. This map is updated when a page is loaded first time. The first load of a page
	 * is Synchronized on this map.
	 */
	ConcurrentMap<String, ItcbComponent> mapping;

	/** The reference of the controller defined at launch. */
	protected String defaultPageKey;

	/**
	 * The bean used to initialize the PageMappingProcessor.
	 */
	PageMappingProcessorConfig pageMappingProcessorConfig;

	/**
	 * The container where to load the pages.
	 */
	protected ComponentContainer contentContainer;

	/**
	 * The portlet request. Available when displayed on a portal, else null.
	 */
	protected PortletRequest portletInitRequest;

	/**
	 * The servlet request. Always available.
	 */
	protected ServletRequest servletInitRequest;

	/**
	 * The Vaadin application.
	 */
	protected ItcbVaadinApplication application;

	/**
	 * The page currently displayed.
	 */
	protected ItcbPage currentPage;

	/**
	 * The async delegate.
	 */
	protected PageMappingProcessorAsyncDelegate asyncDelegate;

	/**
	 * The fragment management component
	 */
	protected UriFragmentUtility uriFragmentUtility;

	/**
	 * The progress indicator. Used when loading pages.
	 */
	ProgressIndicator progressIndicator;

	/**
	 * The first page key loaded when portlet or servlet is loaded.
	 */
	protected String firstPageKey;

	/**
	 * If true, pageMappingProcessor will display the default page. Default is true.
	 */
	protected Boolean isAutomaticDisplay = true;

	/**
	 * The page reference. This is used to blocked user when going back under a refreshable page.
	 */
	protected String currentPageRef;

	/**
	 * Starts true so the first empty fragment reloads the current page.
	 */
	private boolean refreshApplication = true;

	private InnerPortalAdapter portalAdapter;

	/**
	 * The component where the content of the Vaadin application will be loaded.
	 */
	protected Window window;

	public Map<String, ItcbComponent> getMapping() {
		return mapping;
	}

	public void setMapping(Map<String, ItcbComponent> mapping) {
		// The given map is copied into a new concurrent map, so pages loaded later are not added
		// to the caller's map.
		this.mapping = new ConcurrentHashMap<String, ItcbComponent>();
		this.mapping.putAll(mapping);
	}

	public String getDefaultPageKey() {
		return defaultPageKey;
	}

	@Required
	public void setDefaultPageKey(String defaultPageKey) {
		this.defaultPageKey = defaultPageKey;
	}

	public void setPageMappingProcessorConfig(PageMappingProcessorConfig pageMappingProcessorConfig) {
		this.pageMappingProcessorConfig = pageMappingProcessorConfig;
	}

	public PageMappingProcessorConfig getPageMappingProcessorConfig() {
		return pageMappingProcessorConfig;
	}

	@Override
	public void setInitRequest(PortletRequest portletRequest) {
		this.portletInitRequest = portletRequest;
	}

	@Override
	public void setInitRequest(ServletRequest servletRequest) {
		this.servletInitRequest = servletRequest;

		// A layout from initLayout replaces the window content before getContentContainer is
		// asked, so an override can return a container inside that layout.
		ComponentContainer layout = initLayout();
		if (layout != null) {
			window.setContent(layout);
		}

		// Pages are then loaded only on demand when no mapping was injected.
		if (mapping == null) {
			mapping = new ConcurrentHashMap<String, ItcbComponent>();
		}

		contentContainer = getContentContainer();
	}

	/**
	 * This method does nothing by default. To use this method and initialize a layout inside the window. The overriding method have
	 * to
	 * return not null ComponentContainer.
	 * Don't use the {@link #getLayout()} methods which return a not null container.
	 * 
	 * @return the layout.
	 */
	protected ComponentContainer initLayout() {
		return null;
	}

	/**
	 * @return the layout.
	 */
	protected ComponentContainer getLayout() {
		return window;
	}

	/**
	 * @return the container where the page have to be displayed. Override this method to have ability to define a sub container.
	 */
	protected ComponentContainer getContentContainer() {
		return window;
	}

	@Override
	public void setWindow(Window window) {
		this.window = window;
	}

	@Override
	public void setApplication(ItcbVaadinApplication application) {
		this.application = application;
	}

	@Override
	public ItcbVaadinApplication getApplication() {
		return application;
	}

	@Override
	public void displayPage(String refPage, ReloadOrder reload) {
		// A null reload order does nothing, not even recording the first page.
		log.debug("displayPage {} {}", refPage, reload);
		if (reload != null) {
			changePage(refPage, reload);
			// The fragment is updated without firing the listener, so the page is not changed a
			// second time.
			uriFragmentUtility.setFragment(refPage, false);

			// Only the first displayed page is recorded; it is the target of empty fragments.
			if (firstPageKey == null) {
				firstPageKey = refPage;
			}
		}
	}

	@Override
	public void displayDefaultPage() throws Exception {
		log.debug("Display the default page");

		if (defaultPageKey != null) {

			// displayPage writes to this utility, so displayDefaultPage has to run before any
			// displayPage call.
			uriFragmentUtility = new UriFragmentUtility();
			uriFragmentUtility.addListener(new UriFragmentUtility.FragmentChangedListener() {

				private static final long serialVersionUID = 1L;

				public void fragmentChanged(UriFragmentUtility.FragmentChangedEvent source) {

					// If currentPage is validatable, make this last validate. If not valid, cancel navigation.
					if (currentPage instanceof Validatable) {
						try {
							((Validatable) currentPage).validate();
						} catch (Exception e) {
							// Replaces shown fragment with current.
							uriFragmentUtility.setFragment(currentPageRef, false);

							// Validation failed for some reason.
							handleException(e);
							return;
						}
					}

					// Page will be loaded so we have to get the asked PageKey

					String fragment = source.getUriFragmentUtility().getFragment();
					if (fragment != null) {

						log.debug("changeFragment {}", fragment);

						String refPage = "";

						// fragment split for multi params
						String[] fragmentParts = fragment.split("-");

						// Only the first "-" part is the page key. For "orders-12-edit" the key is
						// "orders". An empty fragment gives "" here.
						refPage = fragmentParts[0];

						// With refreshApplication set, an empty fragment reloads the current page;
						// the flag is cleared once that page is the first page, so it is not
						// reloaded again. Otherwise the first page is shown.
						if (refPage.equals("")) {
							if (refreshApplication) {

								refPage = currentPageRef;
								// To avoid inifit loop if problem
								if (refPage.equals(firstPageKey)) {
									refreshApplication = false;
								}
							} else {
								refPage = firstPageKey;
							}
							log.debug("No fragment on call so calling {}", refPage);
						}

						// If there is not the same page. Refreshing has to be
						// done.
						if (!refPage.equals(currentPageRef)) {
							// Direct access to a fragment of a page not yet
							// displayed is allowed or not ?
							if (!pageMappingProcessorConfig.isAuthorizeDirectAccessToFragmentOnLoad()
									&& !isAlreadyLoaded(refPage)) {
								log.debug("Direct access to {} not allowed", refPage);
								refPage = currentPageRef;
								uriFragmentUtility.setFragment(refPage, false);
								log.debug("Calling {} instead", refPage);
							}
							changePage(refPage, ReloadOrder.FALSE);
							// After any real navigation, later empty fragments lead to
							// firstPageKey rather than the current page.
							refreshApplication = false;
						}

					}
				}

				private boolean isAlreadyLoaded(String refPage) {
					ItcbComponent component = mapping.get(refPage);
					if (component != null && component instanceof ItcbPage && ((ItcbPage) component).getParent() != null) {
						return true;
					}
					return false;
				}
			});

			// The utility has to be in the window to receive fragment changes from the browser.
			window.addComponent(uriFragmentUtility);

			ItcbComponent component = mapping.get(defaultPageKey);

			// When component not already initiated
			if (component == null) {
				synchronized (mapping) {
					// The config maps page keys to bean names; the fetched bean is cached in the
					// mapping.
					component = ItcbApplicationContextHolder.getContext().getBean(
							pageMappingProcessorConfig.getMappingReferences().get(defaultPageKey),
							ItcbComponent.class);
					mapping.put(defaultPageKey, component);
				}
			}

			// Check the component implements controller or page.
			if (component instanceof ItcbController) {
				component.setPageMappingProcessor(this);
				((ItcbController) component).init();
			} else {
				displayPage(defaultPageKey, ReloadOrder.TRUE);
			}

		} else {
			if (log.isDebugEnabled()) {
				log.warn("No default page configured. PageMappingProcessor mecanism not used. Set the defaultPageKey property in your spring context.");
			}
		}
	}

	@Override
	public void displayPreviousPage() {
		// Navigation happens in the browser; this side sees it only through the fragment listener.
		getApplication().getMainWindow().executeJavaScript("history.back()");
	}

	@Override
	public void setSessionAttribute(String key, Object value) {
		// A null value removes the key, so the session never holds null entries.
		if (value == null) {
			application.getApplicationSession().remove(key);
		} else {
			application.getApplicationSession().put(key, value);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public <Y> Y getSessionAttribute(String key, Class<Y> requiredType) {

		// requiredType is not checked; a wrong type surfaces as a ClassCastException where the
		// caller assigns the result.
		return (Y) application.getApplicationSession().get(key);
	}

	@SuppressWarnings("unchecked")
	@Override
	public <Y> Y getSharedSessionAttribute(String key, Class<Y> requiredType) {
		// On a portal, shared attributes live in the application-scoped portlet session; otherwise
		// they are servlet request attributes.
		if (portletInitRequest != null) {
			return (Y) portletInitRequest.getPortletSession().getAttribute(key, PortletSession.APPLICATION_SCOPE);
		}
		return (Y) servletInitRequest.getAttribute(key);
	}

	@Override
	public void setSharedSessionAttribute(String key, Object value) {
		if (portletInitRequest != null) {
			portletInitRequest.getPortletSession().setAttribute(key, value, PortletSession.APPLICATION_SCOPE);
		} else {
			servletInitRequest.setAttribute(key, value);
		}
	}

	@Override
	public Object getRequest() {
		if (portletInitRequest != null) {
			return portletInitRequest;
		}
		return servletInitRequest;
	}

	@Override
	public boolean isAutomaticDisplay() {
		return isAutomaticDisplay;
	}

	@Override
	public void handleException(Throwable e) {
		// Always throws: runtime exceptions unchanged, checked ones wrapped with a localised
		// loading-page message.
		if (e instanceof RuntimeException) {
			throw (RuntimeException) e;
		} else {
			MessageSource itcbPortletMessageSource = ItcbApplicationContextHolder.getContext().getBean("common-portletResources",
					MessageSource.class);
			throw new PortletItcbException(PortletItcbExceptionMappingErrors.COMMON_PORTLET_LOADING_PAGE,
					itcbPortletMessageSource.getMessage("common.portlet.exception.loading.page", new Object[] { e.getMessage() },
							LocaleContextHolder.getLocale()));
		}
	}

	@Override
	public void handleError(Terminal.ErrorEvent error) {
		try {

			// Failures of the configured handler are logged so that error handling never throws
			// back to Vaadin.
			pageMappingProcessorConfig.getExceptionHandlerMapping().handleError(error, this);

		} catch (Exception exceptionInExceptionManagement) { // Simple fail
			// safe catch
			log.error("The exception has not been handled well {}. This Exception occured {}", error.getThrowable(),
					exceptionInExceptionManagement);
		}

	}

	@Override
	public String getRequestParameter(String key) {
		String value = null;

		// The portlet parameter wins; the servlet request is used when there is no portlet request
		// or it lacks the parameter.
		if (portletInitRequest != null) {
			value = portletInitRequest.getParameter(key);
		}

		if (value == null) {
			value = servletInitRequest.getParameter(key);
		}

		return value;
	}

	@Override
	public Object getErrorOwner(com.vaadin.terminal.Terminal.ErrorEvent event) {

		Object owner = null;
		// Unknown event types give a null owner.
		if (event instanceof VariableOwner.ErrorEvent) {
			owner = ((VariableOwner.ErrorEvent) event).getVariableOwner();
		} else if (event instanceof URIHandler.ErrorEvent) {
			owner = ((URIHandler.ErrorEvent) event).getURIHandler();
		} else if (event instanceof ParameterHandler.ErrorEvent) {
			owner = ((ParameterHandler.ErrorEvent) event).getParameterHandler();
		} else if (event instanceof ChangeVariablesErrorEvent) {
			owner = ((ChangeVariablesErrorEvent) event).getComponent();
		}

		return owner;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <Z extends ItcbPage> Z getPage(String pageRef, Class<Z> requiredType) {
		ItcbComponent component = mapping.get(pageRef);

		// When component not already initiated
		if (component == null) {
			synchronized (mapping) {
				component = ItcbApplicationContextHolder.getContext().getBean(
						pageMappingProcessorConfig.getMappingReferences().get(pageRef), ItcbComponent.class);
				mapping.put(pageRef, component);
			}
		}

		// Check the correspond page implements, the good type controller or page.
		if (component instanceof ItcbPage) {
			return (Z) component;
		} else {
			MessageSource itcbPortletMessageSource = ItcbApplicationContextHolder.getContext().getBean("common-portletResources",
					MessageSource.class);
			throw new PortletItcbException(PortletItcbExceptionMappingErrors.COMMON_PORTLET_TYPE_ERROR_CONTROLLER, itcbPortletMessageSource
					.getMessage("common.portlet.exception.type.error.controller", new Object[] { pageRef }, LocaleContextHolder
							.getLocale()));
		}
	}

	@Override
	public void preloadPage(String refPage, ReloadOrder reload) {
		if (progressIndicator == null) {
			progressIndicator = new ProgressIndicator();
			progressIndicator.setIndeterminate(true);
			// While enabled, the indicator polls the server every 5000 ms, letting the client pick
			// up changes made by the preload thread; the style keeps it out of view.
			progressIndicator.setPollingInterval(5000);
			progressIndicator.addStyleName(PageMappingProcessorAsyncDelegate.HIDDEN_STYLE);
			contentContainer.addComponent(progressIndicator);
		}

		if (asyncDelegate == null) {
			asyncDelegate = new PageMappingProcessorAsyncDelegate();
		}

		progressIndicator.setEnabled(true);

		asyncDelegate.preloadPage(refPage, reload, this);
	}

	@SneakyThrows
	protected void changePage(String pageRef, ReloadOrder reloadOrder) {
		log.debug("changePage {} {}", pageRef, reloadOrder);

		ItcbComponent component = mapping.get(pageRef);

		// When component not already initiated
		if (component == null) {
			synchronized (mapping) {
				component = ItcbApplicationContextHolder.getContext().getBean(
						pageMappingProcessorConfig.getMappingReferences().get(pageRef), ItcbComponent.class);
				mapping.put(pageRef, component);
			}
		}

		if (component == null) {
			MessageSource itcbPortletMessageSource = ItcbApplicationContextHolder.getContext().getBean("common-portletResources",
					MessageSource.class);
			throw new PortletItcbException(PortletItcbExceptionMappingErrors.COMMON_PORTLET_MISSING_PAGE,
					itcbPortletMessageSource.getMessage("common.portlet.exception.missing.page", new Object[] { pageRef },
							LocaleContextHolder.getLocale()));
		}

		List<ChangePageInterceptor> changePageInterceptors = pageMappingProcessorConfig.getChangePageInterceptors();
		List<Object> listRequestContext = new ArrayList<Object>();

		ChangePageInterceptor.ExecutedAction executedAction = ChangePageInterceptor.ExecutedAction.NONE;

		try {
			// handle interceptor
			for (ChangePageInterceptor changePageInterceptor : changePageInterceptors) {
				listRequestContext.add(changePageInterceptor.handleBeforeChangePage(pageRef, component, reloadOrder));
			}

			if (component instanceof ItcbPage) {

				// Snapshot used after loading: if init or update switched the current page
				// meanwhile, this page is left hidden and does not become current.
				String currentPageRefTemp = currentPageRef;

				ItcbPage page = (ItcbPage) component;

				// The previous page is hidden, not removed, so it keeps its state and can later be
				// updated instead of rebuilt.
				if (currentPage != null && currentPage != component) {
					currentPage.setVisible(false);
				}

				// The controller has to be loaded again if :
				// - Controller has no parent because it has never been
				// displayed yet
				if (page.getParent() == null
						|| reloadOrder.equals(ReloadOrder.TRUE)) {
					loadPage(page, reloadOrder);

					executedAction = ChangePageInterceptor.ExecutedAction.FULL_LOAD;

				// Else the controller won't be refreshed, it will be only
				// updated.
				} else {
					if (page instanceof ItcbPage.Updatable) {
						((ItcbPage.Updatable) page).update();
						executedAction = ChangePageInterceptor.ExecutedAction.UPDATE;
					}
				}

				// If another page became current while this one was loading,
				// this page stays hidden.
				if (currentPageRef != null
						&& (currentPageRefTemp == null || !currentPageRefTemp.equals(currentPageRef))) {
					page.setVisible(false);
				} else {
					page.setVisible(true);
					// Removes the style added by preloading; a preloaded page is already visible
					// but carries this style.
					page.removeStyleName(PageMappingProcessorAsyncDelegate.HIDDEN_STYLE);
					currentPage = page;
					currentPageRef = pageRef;
				}
			} else if (component instanceof ItcbController) {

			}

			// handle interceptor
			for (int i = changePageInterceptors.size(); i > 0; i--) {
				ChangePageInterceptor changePageInterceptor = changePageInterceptors.get(i - 1);
				changePageInterceptor.handleAfterChangePage(pageRef, component, reloadOrder, executedAction, listRequestContext
						.get(i - 1));
			}
		} catch (Exception e) {
			RuntimeException wrapped;
			if (e instanceof RuntimeException) {
				wrapped = (RuntimeException) e;
			} else {
				MessageSource itcbPortletMessageSource = ItcbApplicationContextHolder.getContext().getBean("common-portletResources",
						MessageSource.class);
				wrapped = new PortletItcbException(PortletItcbExceptionMappingErrors.COMMON_PORTLET_LOADING_PAGE, itcbPortletMessageSource
						.getMessage("common.portlet.exception.loading.page", new Object[] { pageRef, e.getMessage() },
								LocaleContextHolder.getLocale()), e);
			}

			// handle interceptor: only those whose before hook returned a context
			for (int i = listRequestContext.size(); i > 0; i--) {
				ChangePageInterceptor changePageInterceptor = changePageInterceptors.get(i - 1);
				changePageInterceptor.handleChangePageException(pageRef, component, reloadOrder, executedAction, listRequestContext
						.get(i - 1), e);
			}

			// Removing the page from the parent
			if (component instanceof ItcbPage) {
				((ItcbPage) component).setParent(null);
				contentContainer.removeComponent((ItcbPage) component);
			}

			throw wrapped;
		}
	}

	protected void loadPage(ItcbPage page, ReloadOrder reload) throws Exception {
		log.debug("loadPage {} {}", page, reload);

		// First we empty the container, then we build controller
		if (page != null && reload == ReloadOrder.TRUE) {

			page.setPageMappingProcessor(this);
			page.removeAllComponents();

			if (page.getParent() == null) {
				contentContainer.addComponent(page);
			}

			page.init();

			if (page instanceof ItcbPage.FieldsValuePreLoadable) {
				((ItcbPage.FieldsValuePreLoadable) page).fillFieldsWithValues();
			}

		}

		// If controller has never been displayed, we refresh and display it.
		if (page.getPageMappingProcessor() == null || page.getParent() == null
				|| !page.getComponentIterator().hasNext()) {
			page.setPageMappingProcessor(this);
			contentContainer.addComponent(page);
			page.init();

			if (page instanceof ItcbPage.FieldsValuePreLoadable) {
				((ItcbPage.FieldsValuePreLoadable) page).fillFieldsWithValues();
			}
		}
	}

	@Override
	public void refreshApplication() {
		this.refreshApplication = true;
		// The flag makes the next empty fragment reload the current page; the current page is also
		// updated now if it can be.
		if (currentPage != null && currentPage instanceof ItcbPage.Updatable) {
			((ItcbPage.Updatable) currentPage).update();
		}
	}

	@Override
	public InnerPortalAdapter getPortalAdapter() {
		// Created once from the init request and reused for the life of this processor.
		if (portalAdapter == null) {
			portalAdapter = new InnerPortalAdapter(getApplication().getApplicationConfig().getPortalAdapterProvider().getPortalAdapter(getRequest()), getRequest());
		}
		return portalAdapter;
	}

	public class PageMappingProcessorAsyncDelegate {

		/**
		 * Style class to handle display of preloaded component
		 */
		public static final String HIDDEN_STYLE = "ITCB_HIDDEN_PRELOAD";

		protected final Logger log = LoggerFactory.getLogger(getClass());

		public void preloadPage(final String refPage, final ReloadOrder reload, final PageMappingProcessor pageMappingProcessor) {
			// This lock covers only creating and starting the thread; the load itself runs later on
			// that thread under the application's lock.
			synchronized (PageMappingProcessorImpl.this) {
				log.debug("Preload {}", refPage);
				Thread thread = new Thread() {
					public void run() {
						// Request handling locks the application, so the components are changed
						// only while no request runs.
						synchronized (getApplication()) {
							try {
								// Preloading uses only entries already in the mapping and never
								// fetches beans from the context, so a page not yet loaded fails here
								// as missing.
								ItcbComponent component = mapping.get(refPage);

								if (component == null) {
									MessageSource itcbPortletMessageSource = ItcbApplicationContextHolder.getContext().getBean(
											"common-portletResources", MessageSource.class);
									throw new PortletItcbException(PortletItcbExceptionMappingErrors.COMMON_PORTLET_MISSING_PAGE,
											itcbPortletMessageSource.getMessage("common.portlet.exception.missing.page",
													new Object[] { refPage }, LocaleContextHolder.getLocale()));
								}

								if (component instanceof ItcbPage) {

									ItcbPage page = (ItcbPage) component;
									loadPage(page, reload);

									// Visible but marked with the hidden style, so it is built on the
									// client while staying out of view until changePage removes the
									// style.
									page.setVisible(true);

									page.addStyleName(HIDDEN_STYLE);
									// Runs after a successful load; on failure the catch below
									// disables it.
									progressIndicator.setEnabled(false);
								} else {
									MessageSource itcbPortletMessageSource = ItcbApplicationContextHolder.getContext().getBean(
											"common-portletResources", MessageSource.class);
									throw new PortletItcbException(
											PortletItcbExceptionMappingErrors.COMMON_PORTLET_TYPE_ERROR_CONTROLLER,
											itcbPortletMessageSource.getMessage("common.portlet.exception.type.error.controller",
													new Object[] { refPage }, LocaleContextHolder.getLocale()));
								}

							} catch (Exception e) {
								// Preload failures are only logged and never reach handleError.
								log.error(e.getMessage(), e);
								progressIndicator.setEnabled(false);
							}
						}
					}
				};
				thread.start();
			}
		}

	}
}
