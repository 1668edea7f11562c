/*
 * Serves as a base Vaadin vertical layout page that clears itself and has a subclass build its
 * content, passing any exception from that step to the page mapping processor.
 */
package net.sf.alredor.common.portlet.vaadin.page;

import com.vaadin.ui.VerticalLayout;

import net.sf.alredor.common.portlet.vaadin.PageMappingProcessor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractItcbPortletPage extends VerticalLayout {

    private static final long serialVersionUID = 1L;

    /**
     * Must be set before initPage if the subclass content can throw, because failures are handed
     * to it.
     */
    private PageMappingProcessor pageMappingProcessor;

    protected final Logger log = LoggerFactory.getLogger(getClass());

    public void setPageMappingProcessor(final PageMappingProcessor pageMappingProcessor) {
        this.pageMappingProcessor = pageMappingProcessor;
    }

    public PageMappingProcessor getPageMappingProcessor() {
        return pageMappingProcessor;
    }

    public void initPage() {
        log.debug("Initializing {}", getClass());
        // Clearing first makes repeated initPage calls rebuild the page instead of appending.
        removeAllComponents();
        setMargin(false);
        setSpacing(false);
        try {
            defineContentDelegate();
        } catch (final Exception e) {
            pageMappingProcessor.handleException(e);
        }
    }

    protected abstract void defineContentDelegate() throws Exception;

}
