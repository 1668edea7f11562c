package net.sf.alredor.common.web.vaadin.page.impl;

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

import net.sf.alredor.common.business.core.ItcbApplicationContextHolder;
import net.sf.alredor.common.web.exceptions.WebItcbException;
import net.sf.alredor.common.web.exceptions.WebItcbExceptionMappingErrors;
import net.sf.alredor.common.web.portal.InnerPortalAdapter;
import net.sf.alredor.common.web.portal.PortalAdapterProvider;
import net.sf.alredor.common.web.vaadin.ItcbVaadinApplication;
import net.sf.alredor.common.web.vaadin.component.ItcbComponent;
import net.sf.alredor.common.web.vaadin.component.ItcbController;
import net.sf.alredor.common.web.vaadin.component.ItcbPage;
import net.sf.alredor.common.web.vaadin.interceptor.page.ChangePageInterceptor;
import net.sf.alredor.common.web.vaadin.page.PageMappingProcessor;
import net.sf.alredor.common.web.vaadin.page.config.ContextHolder;
import net.sf.alredor.common.web.vaadin.page.config.PageMappingProcessorConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;

/**
 * Maps page string references to their related ItcbComponent and drives the
 * page changes through the URI fragment.
 * 
 * There are session accesses methods: the session attributes use the
 * application session, the shared session attributes use the portlet session
 * (application scope) or the servlet request.
 * 
 * Before leaving a page implementing Validatable, the page is validated; when
 * the validation fails the fragment is reset to the current page.
 */
public class PageMappingProcessorImpl implements PageMappingProcessor,
		Serializable {

	// constants

	private static final long serialVersionUID = 1L;

	// slf4j

	protected final Logger log = LoggerFactory.getLogger(getClass());

	// properties

	protected ConcurrentMap<String, ItcbComponent> mapping;
	protected String defaultPageKey;
	protected PageMappingProcessorConfig pageMappingProcessorConfig;

	// containers

	protected ComponentContainer contentContainer;
	protected PortletRequest portletInitRequest;
	protected ServletRequest servletInitRequest;
	protected ItcbVaadinApplication application;
	protected ItcbPage currentPage;
	protected PageMappingProcessorAsyncDelegate asyncDelegate;
	protected UriFragmentUtility uriFragmentUtility;
	protected ProgressIndicator progressIndicator;

	// status

	protected String firstPageKey; // usefull to check when a refresh has been
									// called
	protected Boolean isAutomaticDisplay = true;
	protected String currentPageRef; // usefull to prevent screen flash
	private boolean refreshApplication = true;
	protected InnerPortalAdapter portalAdapter;

	// containers

	protected Window window;
	protected ContextHolder contextHolder;

	// getters and setters

	public Map<String, ItcbComponent> getMapping() {
		return mapping;
	}

	public void setMapping(Map<String, ItcbComponent> mapping) {
		// The entries are copied into a new concurrent map, so later changes to the caller's map
		// are not seen; a null argument makes putAll throw.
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

	public void setContextHolder(ContextHolder contextHolder) {
		this.contextHolder = contextHolder;
	}

	public void setPageMappingProcessorConfig(
			PageMappingProcessorConfig pageMappingProcessorConfig) {
		this.pageMappingProcessorConfig = pageMappingProcessorConfig;
	}

	@Override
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
		// The window must already be set. Its content is replaced only when initLayout returns a
		// layout, and the content container is read afterwards so it can point inside that layout.
		ComponentContainer layout = initLayout();
		if (layout != null) {
			window.setContent(layout); // init layout
		}
		// Without setMapping the map starts empty; getPage and changePage then fill it from beans
		// on first use.
		if (mapping == null) {
			mapping = new ConcurrentHashMap<String, ItcbComponent>();
		}
		contentContainer = getContentContainer();
	}

	/**
	 * Build the layout set as the window content.
	 * 
	 * @return the layout, or null to keep the window content
	 */
	protected ComponentContainer initLayout() {
		return null;
	}

	/**
	 * Get the layout reference.
	 * 
	 * @return layout desktop
	 */
	protected ComponentContainer getLayout() {
		return window;
	}

	/**
	 * Get the container in which the pages are added.
	 * 
	 * @return content container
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
	public void displayPage(final String refPage, final ReloadOrder reload) {
		log.debug("displayPage {} {}", refPage, reload);
		// A null reload order displays nothing and leaves the fragment untouched.
		if (reload != null) {
			changePage(refPage, reload);
			// The fragment is updated without firing an event, so the fragment listener does not
			// run changePage a second time.
			uriFragmentUtility.setFragment(refPage, false);
			// The first page displayed is remembered as the target for a later empty fragment.
			if (firstPageKey == null) {
				firstPageKey = refPage;
			}
		}
	}

	@Override
	public void displayDefaultPage() throws Exception {
		log.debug("Display the default page");
		if (defaultPageKey != null) {
			// displayPage uses this field, so it must not run before this method.
			uriFragmentUtility = new UriFragmentUtility();
			uriFragmentUtility
					.addListener(new UriFragmentUtility.FragmentChangedListener() {
						private static final long serialVersionUID = 1L;

						@Override
						public void fragmentChanged(
								UriFragmentUtility.FragmentChangedEvent source) {
							// allow an view controller to block page leaving
							if (currentPage instanceof Validatable) {
								// If validation fails, the fragment goes back to the current page
								// without firing an event. handleException always throws, so the
								// page change stops here.
								try {
									((Validatable) currentPage).validate();
								} catch (Exception e) {
									// show exception and stay on the page
									uriFragmentUtility.setFragment(
											currentPageRef, false);
									handleException(e);
									return;
								}
							}
							String fragment = source
									.getUriFragmentUtility()
									.getFragment();
							if (fragment != null) {
								log.debug("changeFragment {}", fragment);
								String refPage = "";
								// Only the text before the first '-' names the page, e.g.
								// "orders-12" selects "orders"; an empty fragment or "-x" gives
								// "".
								String[] fragmentParts = fragment
										.split("-");
								refPage = fragmentParts[0];
								if (refPage.equals("")) {
									// it means that since this fragment has been
									// called the page is most of cases the
									// current page, so let's refresh it.
									// The exception here is the first call that
									// is done with the parameters on the URL
									// (and thus no fragment is defined)
									// (because for this case it switches on the
									// first page when calling).
									if (refreshApplication) {
										refPage = currentPageRef;
										if (refPage.equals(firstPageKey)) {
											refreshApplication = false;
										}
									} else {
										refPage = firstPageKey;
									}
									log.debug("No fragment on call so calling {}", refPage);
								}
								if (!refPage
										.equals(currentPageRef)) {
									// When direct access is not authorised, a fragment can only
									// reach a page that is already attached to a parent; any other
									// page reverts to the current one.
									if (!pageMappingProcessorConfig
											.isAuthorizeDirectAccessToFragmentOnLoad()
											&& !isAlreadyLoaded(refPage)) {
										log.debug(
												"Direct access to {} not allowed",
												refPage);
										// change fragment forcing to the current
										refPage = currentPageRef;
										uriFragmentUtility.setFragment(
												refPage, false);
										log.debug("Calling {} instead", refPage);
									}
									changePage(
											refPage,
											ReloadOrder.FALSE);
									refreshApplication = false;
								}
							}
						}

						private boolean isAlreadyLoaded(String refPage) {
							ItcbComponent component = mapping
									.get(refPage);
							if (component != null
									&& component instanceof ItcbPage) {
								if (((ItcbPage) component)
										.getParent() != null) {
									return true;
								}
							}
							return false;
						}
					});

			window.addComponent(uriFragmentUtility);
			ItcbComponent component = mapping
					.get(defaultPageKey);
			if (component == null) {
				synchronized (mapping) {
					// The bean name is looked up in the configured mapping references under the
					// page key, and the bean is cached in the map afterwards.
					component = ItcbApplicationContextHolder
							.getContext()
							.getBean(
									pageMappingProcessorConfig
											.getMappingReferences()
											.get(defaultPageKey),
									ItcbComponent.class);
					mapping.put(defaultPageKey, component);
				}
			}
			// critical part ! it's the default page initial load
			// So we must take into account controller (not forgetting them)
			if (component instanceof ItcbController) {
				component.setPageMappingProcessor(this);
				component.init();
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
		// This relies on browser history; the resulting fragment change goes through the listener
		// above, including validation.
		getApplication().getMainWindow().executeJavaScript(
				"history.back()");
	}

	@Override
	public void setSessionAttribute(String key, Object value) {
		// A null value removes the key instead of storing null.
		if (value == null) {
			application.getApplicationSession().remove(key);
		} else {
			application.getApplicationSession().put(key, value);
		}
	}

	@Override
	public <Y> Y getSessionAttribute(String key, Class<Y> requiredType) {
		// requiredType is not checked; the cast is unchecked.
		return (Y) application.getApplicationSession().get(key);
	}

	@Override
	public <Y> Y getSharedSessionAttribute(String key,
			Class<Y> requiredType) {
		// shared session take care of the type of the environment (servlet or
		// portlet)
		if (portletInitRequest != null) {
			return (Y) portletInitRequest.getPortletSession()
					.getAttribute(key, PortletSession.APPLICATION_SCOPE);
		} else {
			return (Y) servletInitRequest.getAttribute(key);
		}
	}

	@Override
	public void setSharedSessionAttribute(String key, Object value) {
		// shared session take care of the type of the environment (servlet or
		// portlet)
		if (portletInitRequest != null) {
			portletInitRequest.getPortletSession().setAttribute(key, value,
					PortletSession.APPLICATION_SCOPE);
		} else {
			servletInitRequest.setAttribute(key, value);
		}
	}

	@Override
	public Object getRequest() {
		if (portletInitRequest != null) {
			return portletInitRequest;
		} else {
			return servletInitRequest;
		}
	}

	@Override
	public boolean isAutomaticDisplay() {
		return isAutomaticDisplay;
	}

	@Override
	public void handleException(Throwable e) {
		// Runtime exceptions are rethrown as is and checked ones are wrapped with a localised
		// message; this method never returns normally.
		if (e instanceof RuntimeException) {
			throw (RuntimeException) e;
		} else {
			// we get the portlet message source
			MessageSource itcbPortletMessageSource = ItcbApplicationContextHolder
			.getContext().getBean("common-webResources",
			MessageSource.class);
			throw new WebItcbException(
					WebItcbExceptionMappingErrors.COMMON_PORTLET_LOADING_PAGE,
			itcbPortletMessageSource.getMessage(
					"common.portlet.exception.loading.page",
			new Object[] { e.getMessage() },
			LocaleContextHolder.getLocale()));
		}
	}

	@Override
	public void handleError(Terminal.ErrorEvent error) {
		// A failure inside the configured exception handling is only logged, so handleError itself
		// never throws.
		try {
			pageMappingProcessorConfig.getExceptionHandlerMapping()
			.handleError(error, this);
		} catch (Exception exceptionInExceptionManagement) {
			log.error(
					"The exception has not been handled well {}. This Exception occured {}",
					error.getThrowable(), exceptionInExceptionManagement);
		}
	}

	@Override
	public String getRequestParameter(String key) {
		String value = null;
		if (portletInitRequest != null) {
			value = portletInitRequest.getParameter(key);
		}
		// A portlet parameter takes precedence; the servlet request is read only when it is
		// absent.
		if (value == null) {
			value = servletInitRequest.getParameter(key);
		}
		return value;
	}

	@Override
	public Object getErrorOwner(Terminal.ErrorEvent event) {
		Object owner = null;
		// Any other event type yields null.
		if (event instanceof VariableOwner.ErrorEvent) {
			owner = ((VariableOwner.ErrorEvent) event).getVariableOwner();
		} else if (event instanceof URIHandler.ErrorEvent) {
			owner = ((URIHandler.ErrorEvent) event).getURIHandler();
		} else if (event instanceof ParameterHandler.ErrorEvent) {
			owner = ((ParameterHandler.ErrorEvent) event)
					.getParameterHandler();
		} else if (event instanceof ChangeVariablesErrorEvent) {
			owner = ((ChangeVariablesErrorEvent) event).getComponent();
		}
		return owner;
	}

	@Override
	public <Z extends ItcbPage> Z getPage(String pageRef,
			Class<Z> requiredType) {
		ItcbComponent component = mapping.get(pageRef);
		if (component == null) {
			synchronized (mapping) {
				component = ItcbApplicationContextHolder.getContext()
				.getBean(
						pageMappingProcessorConfig
						.getMappingReferences().get(pageRef),
						ItcbComponent.class);
				mapping.put(pageRef, component);
			}
		}
		if (component instanceof ItcbPage) {
			return (Z) component;
		} else {
			// we get the portlet message source
			MessageSource itcbPortletMessageSource = ItcbApplicationContextHolder.getContext().getBean(
					"common-webResources", MessageSource.class);
			throw new WebItcbException(
					WebItcbExceptionMappingErrors.COMMON_PORTLET_TYPE_ERROR_CONTROLLER,
					itcbPortletMessageSource.getMessage(
							"common.portlet.exception.type.error.controller",
							new Object[] { pageRef }, LocaleContextHolder.getLocale()));
		}
	}

	@Override
	public void preloadPage(final String refPage, final ReloadOrder reload) {
		// we add the progress indicator if not already exists
		if (progressIndicator == null) {
			progressIndicator = new ProgressIndicator();
			progressIndicator.setIndeterminate(true);
			// The interval is 5000 ms, i.e. the client polls every 5 seconds, which lets changes
			// made by the preload thread reach the browser.
			progressIndicator.setPollingInterval(5000); // every 5 seconds
			progressIndicator.addStyleName(PageMappingProcessorAsyncDelegate.HIDDEN_STYLE);
			contentContainer.addComponent(progressIndicator);
		}
		// we add a thread to load the page
		if (asyncDelegate == null) {
			// A single delegate is created and reused for all preloads.
			asyncDelegate = new PageMappingProcessorAsyncDelegate();
		}
		progressIndicator.setEnabled(true);
		asyncDelegate.preloadPage(refPage, reload, this);
	}

	protected void changePage(String pageRef, ReloadOrder reloadOrder) {
		log.debug("changePage {} {}", pageRef, reloadOrder);
		ItcbComponent component = mapping.get(pageRef);
		if (component == null) {
			synchronized (mapping) {
				component = ItcbApplicationContextHolder
						.getContext().getBean(
								pageMappingProcessorConfig
										.getMappingReferences().get(
												pageRef),
								ItcbComponent.class);
				mapping.put(pageRef, component);
			}
		}
		if (component == null) {
			// we get the portlet message source
			MessageSource itcbPortletMessageSource = ItcbApplicationContextHolder
					.getContext().getBean("common-webResources",
							MessageSource.class);
			throw new WebItcbException(
					WebItcbExceptionMappingErrors.COMMON_PORTLET_MISSING_PAGE,
					itcbPortletMessageSource.getMessage(
							"common.portlet.exception.missing.page",
							new Object[] { pageRef }, LocaleContextHolder.getLocale()));
		} else {
			// ask for interceptors
			List<ChangePageInterceptor> changePageInterceptors = pageMappingProcessorConfig
					.getChangePageInterceptors();
			// The contexts are index-aligned with the interceptors; the after and exception hooks
			// read entry i-1 for interceptor i-1.
			List<Object> listRequestContext = new ArrayList<Object>();
			ChangePageInterceptor.ExecutedAction executedAction = ChangePageInterceptor.ExecutedAction.NONE;
			try {
				for (ChangePageInterceptor changePageInterceptor : changePageInterceptors) {
					listRequestContext.add(changePageInterceptor
							.handleBeforeChangePage(pageRef, component,
									reloadOrder));
				}
				if (component instanceof ItcbPage) {
					// page case
					String currentPageRefTemp = currentPageRef;
					ItcbPage page = (ItcbPage) component;
					// we hide the current page (avoid flash when backing on the
					// current page)
					if (currentPage != null && currentPage != component) {
						currentPage.setVisible(false);
					}
					// we redisplay the component (or we do not reload the page)
					if (page.getParent() != null
							&& !reloadOrder.equals(ReloadOrder.TRUE)) {
						// here the view is not reloaded, we could update it if
						// asked
						if (page instanceof ItcbPage.Updatable) {
							((ItcbPage.Updatable) page).update();
							executedAction = ChangePageInterceptor.ExecutedAction.UPDATE;
						}
					} else {
						// here we reload the view
						loadPage(page, reloadOrder);
						executedAction = ChangePageInterceptor.ExecutedAction.FULL_LOAD;
					}
					// another test is done to deal with the multi thread
					// possibility (to avoid display page than the last set)
					if (currentPageRef != null
							&& (currentPageRefTemp == null || !currentPageRefTemp
									.equals(currentPageRef))) {
						page.setVisible(false);
					} else {
						page.setVisible(true);
						// remove the style if any to avoid bad display
						page.removeStyleName(PageMappingProcessorAsyncDelegate.HIDDEN_STYLE);
						currentPage = page;
						currentPageRef = pageRef;
					}
				} else if (component instanceof ItcbController) {
					// controller case: nothing to load here
				}
				// we send the interception backward
				for (int i = changePageInterceptors.size(); i > 0; i--) {
					changePageInterceptors.get(i - 1)
							.handleAfterChangePage(pageRef, component,
									reloadOrder, executedAction,
									listRequestContext.get(i - 1));
				}
			} catch (Exception e) {
				// Checked exceptions are wrapped for the rethrow, but the interceptors receive the
				// original exception.
				RuntimeException wrapped;
				if (!(e instanceof RuntimeException)) {
					// we get the portlet message source
					MessageSource itcbPortletMessageSource = ItcbApplicationContextHolder
							.getContext().getBean("common-webResources",
									MessageSource.class);
					wrapped = new WebItcbException(
							WebItcbExceptionMappingErrors.COMMON_PORTLET_LOADING_PAGE,
							itcbPortletMessageSource.getMessage(
									"common.portlet.exception.loading.page",
									new Object[] { pageRef, e.getMessage() },
									LocaleContextHolder.getLocale()), e);
				} else {
					wrapped = (RuntimeException) e;
				}
				// we send the exception backward to the interceptors whose before hook returned
				for (int i = listRequestContext.size(); i > 0; i--) {
					changePageInterceptors.get(i - 1)
							.handleChangePageException(pageRef, component,
									reloadOrder, executedAction,
									listRequestContext.get(i - 1), e);
				}
				//  in case of an exception, we remove the page from the container (no more parent)
				if (component instanceof ItcbPage) {
					((ItcbPage) component)
							.setParent(null);
					contentContainer
							.removeComponent((ItcbPage) component);
				}
				//  we throw the exception
				throw wrapped;
			}
		}
	}

	/**
	 * Load a page inside the application.
	 * 
	 * @param page
	 *            to load
	 * @param reload
	 *            the reload order
	 * @throws Exception
	 *             when the page initialisation fails
	 */
	protected void loadPage(ItcbPage page, ReloadOrder reload) throws Exception {
		// we force or call the one already existing
		log.debug("loadPage {} {}", page, reload);
		// With a TRUE order the page is emptied, attached if needed and initialised again.
		if (page != null && reload == ReloadOrder.TRUE) {
			page.setPageMappingProcessor(this);
			page.removeAllComponents();
			if (page.getParent() == null) {
				contentContainer.addComponent(page);
			}
			page.init();
			// interface manager for controllers with callback to view
			if (page instanceof ItcbPage.FieldsValuePreLoadable) {
				((ItcbPage.FieldsValuePreLoadable) page).fillFieldsWithValues();
			}
		}
		// the page is (re)inited when it has no processor, no parent or no
		// content
		if (page.getPageMappingProcessor() == null
				|| page.getParent() == null
				|| !page.getComponentIterator().hasNext()) {
			page.setPageMappingProcessor(this);
			contentContainer.addComponent(page);
			page.init();
			// interface manager for controllers with callback to view
			if (page instanceof ItcbPage.FieldsValuePreLoadable) {
				((ItcbPage.FieldsValuePreLoadable) page).fillFieldsWithValues();
			}
		}
	}

	@Override
	public void refreshApplication() {
		// next fragment change will switch on the next page (the first one)
		refreshApplication = true;
		if (currentPage != null && currentPage instanceof ItcbPage.Updatable) {
			// the current page is updated too
			((ItcbPage.Updatable) currentPage).update();
		}
	}

	@Override
	public InnerPortalAdapter getPortalAdapter() {
		// The adapter is built once from the current request and cached afterwards.
		if (portalAdapter == null) {
			portalAdapter = new InnerPortalAdapter(
					((PortalAdapterProvider) getApplication().getApplicationConfig()
							.getPortalAdapterProvider()).getPortalAdapter(getRequest()),
					getRequest());
		}
		return portalAdapter;
	}

	// Preloads pages in a background thread
	public class PageMappingProcessorAsyncDelegate {

		// properties

		public static final String HIDDEN_STYLE = "ITCB_HIDDEN_PRELOAD";

		// slf4j

		protected final Logger log = LoggerFactory.getLogger(getClass());

		public void preloadPage(final String refPage, final ReloadOrder reload,
				final PageMappingProcessor pageMappingProcessor) {
			// This lock covers only creating and starting the thread; the body of run executes
			// under the application's lock.
			synchronized (PageMappingProcessorImpl.this) {
				log.debug("Preload {}", refPage);
				Thread thread = new Thread() {
					@Override
					public void run() {
						// Request handling locks the application, so the components are changed
						// only while no request runs.
						synchronized (getApplication()) {
							try {
								// reload the component / page
								ItcbComponent component = mapping
										.get(refPage);
								// test if the page exists
								if (component == null) {
									// we get the portlet message source
									MessageSource itcbPortletMessageSource = ItcbApplicationContextHolder
											.getContext().getBean(
													"common-webResources",
													MessageSource.class);
									throw new WebItcbException(
											WebItcbExceptionMappingErrors.COMMON_PORTLET_MISSING_PAGE,
											itcbPortletMessageSource.getMessage(
													"common.portlet.exception.missing.page",
													new Object[] { refPage }, LocaleContextHolder.getLocale()));
								}
								// test if the instance is an ITCBPage
								if (!(component instanceof ItcbPage)) {
									// we get the portlet message source
									MessageSource itcbPortletMessageSource = ItcbApplicationContextHolder
											.getContext().getBean(
													"common-webResources",
													MessageSource.class);
									throw new WebItcbException(
											WebItcbExceptionMappingErrors.COMMON_PORTLET_TYPE_ERROR_CONTROLLER,
											itcbPortletMessageSource.getMessage(
													"common.portlet.exception.type.error.controller",
													new Object[] { refPage }, LocaleContextHolder.getLocale()));
								}
								// reload the page
								ItcbPage page = (ItcbPage) component;
								loadPage(page, reload);
								// display but force it to be uninteractive
								page.setVisible(true);
								// we add to be sure the hidden style (some which
								// enables the hide of pages)
								page.addStyleName(HIDDEN_STYLE);
								// we disable the progress indicator
								progressIndicator.setEnabled(false);
							} catch (Exception e) {
								// Failures are only logged; nothing is reported to the caller.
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

	// helpers

	@Override
	public ContextHolder getContextHolder() {
		return contextHolder;
	}

}
