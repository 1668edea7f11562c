/*
 * Shows "Hello " followed by the name kept in the processor's session, or a hint when none is set,
 * followed by the context holder's analyser panel.
 */
package net.sf.alredor.common.examples.web;

import com.vaadin.ui.Label;
import com.vaadin.ui.VerticalLayout;

import net.sf.alredor.common.web.vaadin.component.ItcbPage;
import net.sf.alredor.common.web.vaadin.page.PageMappingProcessor;

/** Greets the stored name and shows the navigation context. */
public class GreetingPage extends VerticalLayout implements ItcbPage {

	private static final long serialVersionUID = 1L;

	private PageMappingProcessor pageMappingProcessor;

	@Override
	public void init() {
		// Reads the "name" key that NamePage stores; the processor must be set before init,
		// because init uses it.
		String name = pageMappingProcessor.getSessionAttribute("name", String.class);
		addComponent(new Label(name == null ? "No name given in this mode yet" : "Hello " + name));
		// Adds the analyser panel of the processor's context holder, which holds the navigation
		// context that NamePage sets.
		addComponent(pageMappingProcessor.getContextHolder().getContextAnalyserPanel());
	}

	@Override
	public PageMappingProcessor getPageMappingProcessor() {
		return pageMappingProcessor;
	}

	@Override
	public void setPageMappingProcessor(PageMappingProcessor pageMappingProcessor) {
		this.pageMappingProcessor = pageMappingProcessor;
	}
}
