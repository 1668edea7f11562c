package net.sf.alredor.common.portlet.vaadin;

import com.vaadin.ui.Window;

import net.sf.alredor.common.portlet.vaadin.page.PageMappingProcessor;

/**
 * A window carrying its own page mapping processor: the errors of its components go to that
 * processor.
 */
public class PageMappingProcessorWindow extends Window {

	private static final long serialVersionUID = 1L;

	private final PageMappingProcessor pageMappingProcessor;

	public PageMappingProcessorWindow(String caption, PageMappingProcessor pageMappingProcessor) {
		super(caption);
		this.pageMappingProcessor = pageMappingProcessor;
	}

	public PageMappingProcessor getPageMappingProcessor() {
		return pageMappingProcessor;
	}
}
