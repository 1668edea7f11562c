/*
 * Holds the application-wide settings as a plain Spring property bean. Setters store what the
 * context injects, and getters hand back the same references, so a list or map changed by one
 * caller is changed for every reader. Page mapping processors are kept as bean names per mode, not
 * as instances. No property has a default, so an unset one reads back as null.
 */
package net.sf.alredor.common.portlet.vaadin.config;

import java.util.List;
import java.util.Map;

import net.sf.alredor.common.portlet.portal.PortalAdapterProvider;
import net.sf.alredor.common.portlet.vaadin.interceptor.request.ItcbRequestInterceptor;

/**
 * Spring bean "itcbVaadinApplicationConfig": the page mapping processor bean of each itcbmode, the
 * request interceptors with their exception listeners, and the portal adapter provider.
 */
public class ItcbVaadinApplicationConfig {

	/** itcbmode to page mapping processor bean name */
	private Map<String, String> mapPageMappingProcessor;
	/**
	 * Interceptors and exception listeners come as two pairs, init and ordinary, matched only by
	 * their property names. Nothing here checks that both halves of a pair are set.
	 */
	private List<ItcbRequestInterceptor> itcbInitRequestInterceptors;
	private List<ItcbRequestInterceptor> itcbRequestInterceptors;
	private List<ItcbRequestInterceptor.ItcbRequestInterceptorExceptionListener> initRequestInterceptorsExceptionListener;
	private List<ItcbRequestInterceptor.ItcbRequestInterceptorExceptionListener> requestInterceptorsExceptionListener;
	/**
	 * Picks the PortalAdapter of a request from the request's type.
	 */
	private PortalAdapterProvider portalAdapterProvider;

	public Map<String, String> getMapPageMappingProcessor() {
		return mapPageMappingProcessor;
	}

	public void setMapPageMappingProcessor(Map<String, String> mapPageMappingProcessor) {
		this.mapPageMappingProcessor = mapPageMappingProcessor;
	}

	public List<ItcbRequestInterceptor> getItcbInitRequestInterceptors() {
		return itcbInitRequestInterceptors;
	}

	public void setItcbInitRequestInterceptors(List<ItcbRequestInterceptor> itcbInitRequestInterceptors) {
		this.itcbInitRequestInterceptors = itcbInitRequestInterceptors;
	}

	public List<ItcbRequestInterceptor> getItcbRequestInterceptors() {
		return itcbRequestInterceptors;
	}

	public void setItcbRequestInterceptors(List<ItcbRequestInterceptor> itcbRequestInterceptors) {
		this.itcbRequestInterceptors = itcbRequestInterceptors;
	}

	public List<ItcbRequestInterceptor.ItcbRequestInterceptorExceptionListener> getInitRequestInterceptorsExceptionListener() {
		return initRequestInterceptorsExceptionListener;
	}

	public void setInitRequestInterceptorsExceptionListener(
			List<ItcbRequestInterceptor.ItcbRequestInterceptorExceptionListener> initRequestInterceptorsExceptionListener) {
		this.initRequestInterceptorsExceptionListener = initRequestInterceptorsExceptionListener;
	}

	public List<ItcbRequestInterceptor.ItcbRequestInterceptorExceptionListener> getRequestInterceptorsExceptionListener() {
		return requestInterceptorsExceptionListener;
	}

	public void setRequestInterceptorsExceptionListener(
			List<ItcbRequestInterceptor.ItcbRequestInterceptorExceptionListener> requestInterceptorsExceptionListener) {
		this.requestInterceptorsExceptionListener = requestInterceptorsExceptionListener;
	}

	public PortalAdapterProvider getPortalAdapterProvider() {
		return portalAdapterProvider;
	}

	public void setPortalAdapterProvider(PortalAdapterProvider portalAdapterProvider) {
		this.portalAdapterProvider = portalAdapterProvider;
	}
}
