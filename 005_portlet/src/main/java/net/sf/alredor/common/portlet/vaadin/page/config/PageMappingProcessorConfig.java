package net.sf.alredor.common.portlet.vaadin.page.config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.sf.alredor.common.portlet.vaadin.exception.ExceptionHandler;
import net.sf.alredor.common.portlet.vaadin.interceptor.page.ChangePageInterceptor;

/**
 * Configuration of a page mapping processor: its pages, its exception handler and its change page
 * interceptors.
 */
public class PageMappingProcessorConfig {

	/** whether a URI fragment may open a page that has not been displayed yet */
	private boolean authorizeDirectAccessToFragmentOnLoad;
	/** page key to page bean name */
	private Map<String, String> mappingReferences;
	private ExceptionHandler exceptionHandlerMapping;
	private List<ChangePageInterceptor> changePageInterceptors = new ArrayList<ChangePageInterceptor>();

	public boolean isAuthorizeDirectAccessToFragmentOnLoad() {
		return authorizeDirectAccessToFragmentOnLoad;
	}

	public void setAuthorizeDirectAccessToFragmentOnLoad(boolean authorizeDirectAccessToFragmentOnLoad) {
		this.authorizeDirectAccessToFragmentOnLoad = authorizeDirectAccessToFragmentOnLoad;
	}

	public Map<String, String> getMappingReferences() {
		return mappingReferences;
	}

	public void setMappingReferences(Map<String, String> mappingReferences) {
		this.mappingReferences = mappingReferences;
	}

	public ExceptionHandler getExceptionHandlerMapping() {
		return exceptionHandlerMapping;
	}

	public void setExceptionHandlerMapping(ExceptionHandler exceptionHandlerMapping) {
		this.exceptionHandlerMapping = exceptionHandlerMapping;
	}

	public List<ChangePageInterceptor> getChangePageInterceptors() {
		return changePageInterceptors;
	}

	public void setChangePageInterceptors(List<ChangePageInterceptor> changePageInterceptors) {
		this.changePageInterceptors = changePageInterceptors;
	}
}
