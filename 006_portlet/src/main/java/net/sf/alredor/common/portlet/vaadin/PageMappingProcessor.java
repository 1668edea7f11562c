/*
 * Holds the pages of one portlet mode under string keys and shows one at a time inside a target
 * panel. The application sets request, panel and application before each render.
 * displayDefaultPage then detaches all pages and shows the default one; displayPage switches
 * pages, hiding the previous one and building a page that is new, detached or empty. Session
 * helpers and exception handling go through the latest request and an optional
 * ExceptionHandlerMapping.
 */
package net.sf.alredor.common.portlet.vaadin;

import com.vaadin.ui.Panel;

import java.io.Serializable;
import java.util.Map;

import javax.portlet.PortletRequest;

import net.sf.alredor.common.portlet.vaadin.exception.ExceptionHandlerMapping;
import net.sf.alredor.common.portlet.vaadin.page.AbstractItcbPortletPage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PageMappingProcessor implements Serializable {

	private static final long serialVersionUID = 1L;
	protected final Logger log = LoggerFactory.getLogger(this.getClass());

	protected Map<String, AbstractItcbPortletPage> mapping;
	protected String defaultPageKey;
	protected ExceptionHandlerMapping exceptionHandlerMapping;
	protected Panel panel;
	protected PortletRequest request;
	protected AbstractItcbPortletApplication application;
	protected AbstractItcbPortletPage currentPage;
	/**
	 * Defaults to true, so each render shows the default page unless configured otherwise.
	 */
	protected Boolean isAutomaticDisplay = true;
	
	public void setMapping(Map<String, AbstractItcbPortletPage> mapping) {
		this.mapping = mapping;
	}

	public void setDefaultPageKey(String defaultPageKey) {
		this.defaultPageKey = defaultPageKey;
	}

	public void setIsAutomaticDisplay(Boolean isAutomaticDisplay) {
		this.isAutomaticDisplay = isAutomaticDisplay;
	}

	public void setExceptionHandlerMapping(
			ExceptionHandlerMapping exceptionHandlerMapping) {
		this.exceptionHandlerMapping = exceptionHandlerMapping;
	}

	public void setRequest(PortletRequest request) {
		this.request = request;
	}

	public void setPanel(Panel panel) {
		this.panel = panel;
	}

	public void setApplication(AbstractItcbPortletApplication application) {
		this.application = application;
	}

	public AbstractItcbPortletApplication getApplication() {
		return application;
	}

	public void displayPage(String refPage, boolean reload) {
		displayPage(refPage, reload, false);
	}

	public void displayPage(String refPage, boolean reload, boolean closeApplicationOnExit) {
		
		// Every display resets the application's close-on-exit flag; within this class only
		// displayDefaultPage passes true.
		application.setHasToCloseApplicationOnExit(closeApplicationOnExit);
		
		log.debug("Display {}", refPage);
		
		AbstractItcbPortletPage page = mapping.get(refPage);
		
		// Unknown keys fail before the current page is hidden.
		if(page == null)
			throw new IllegalArgumentException("No page mapped to the key " + refPage);
		
		// Pages stay attached and are switched by visibility; redisplaying the current page does
		// not hide it first.
		if(currentPage != null && currentPage != page)
			currentPage.setVisible(false);
		
		// A reload rebuilds the page's components and adds it to the panel only if it is detached.
		if(reload) {
			
			page.setPageMappingProcessor(this);
			page.removeAllComponents();
			page.initPage();
			if (page.getParent() == null)
				panel.addComponent(page);
				
		}
		// Builds the page on first use too. Example: a first display without reload finds no
		// processor set on the page, so it is initialised and added here.
		if (page.getPageMappingProcessor() == null || page.getParent() == null || !page.getComponentIterator().hasNext()) {
			page.setPageMappingProcessor(this);
			page.initPage();
			panel.addComponent(page);
		}
		page.setVisible(true);
		currentPage = page;
		
	}
	
	public void displayDefaultPage() {
		
		log.debug("Display the default page {}", defaultPageKey);
		
		if(defaultPageKey != null) {
			
			// Empties the panel and detaches every mapped page, so the default page is rebuilt and
			// re-added and no stale page stays attached.
			panel.setContent(null);
			for(AbstractItcbPortletPage page:mapping.values()) {
				page.setParent(null);
			}
			
			// The default page always reloads and asks the application to close when its window
			// closes.
			displayPage(defaultPageKey, true, true);
			
		} else if(log.isDebugEnabled()) {
			log.warn("No default page configured. PageMappingProcessor mecanism not used. Set the defaultPageKey property in your spring context.");
		}
		
	}
	
	public void setSessionAttribute(String key, Object value) {
		// Session access uses the request set by the latest render.
		request.getPortletSession().setAttribute(key, value);
	}
	
	public <T> T getSessionAttribute(String key, Class<T> requiredType) {
		return (T) request.getPortletSession().getAttribute(key);
	}
	
	public PortletRequest getRequest() {
		return request;
	}

	public boolean isAutomaticDisplay() {
		return isAutomaticDisplay;
	}

	public void handleException(Exception e) {

		// Without an ExceptionHandlerMapping, exceptions are only logged.
		if(exceptionHandlerMapping != null)
			exceptionHandlerMapping.handleException(e, this);
		else
			log.error(e.getMessage(), e);
	}
	
}
