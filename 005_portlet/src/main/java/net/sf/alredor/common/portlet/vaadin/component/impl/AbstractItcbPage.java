/*
 * Base page built on a Vaadin vertical layout. init() logs at debug level, turns margin and
 * spacing off, and then passes content building to the subclass's defineContentDelegate(). The
 * page mapping processor is only stored and returned here, for subclasses to use while building
 * content.
 */
package net.sf.alredor.common.portlet.vaadin.component.impl;

import com.vaadin.ui.VerticalLayout;

import net.sf.alredor.common.portlet.vaadin.component.ItcbPage;
import net.sf.alredor.common.portlet.vaadin.page.PageMappingProcessor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractItcbPage extends VerticalLayout implements ItcbPage {

    private static final long serialVersionUID = 1L;

    private PageMappingProcessor pageMappingProcessor;

    protected final Logger log = LoggerFactory.getLogger(getClass());

    public AbstractItcbPage() {
        super();
    }

    /** {@inheritDoc} */
    @Override
    public PageMappingProcessor getPageMappingProcessor() {
        return pageMappingProcessor;
    }

    /** {@inheritDoc} */
    @Override
    public void init() throws Exception {
        if (log.isDebugEnabled()) {
            log.debug("Initializing {}", getClass());
        }

        setMargin(false);
        setSpacing(false);

        defineContentDelegate();

    }

    /**
     * init() calls this last, after margin and spacing are reset. Any exception it throws
     * propagates out of init().
     */
    protected abstract void defineContentDelegate() throws Exception;

    /** {@inheritDoc} */
    @Override
    public void setPageMappingProcessor(final PageMappingProcessor pageMappingProcessor) {
        this.pageMappingProcessor = pageMappingProcessor;
    }

}
