package net.sf.alredor.common.portlet.vaadin.page.impl;

import net.sf.alredor.common.business.core.ItcbApplicationContextHolder;
import net.sf.alredor.common.portlet.exceptions.PortletItcbException;
import net.sf.alredor.common.portlet.exceptions.PortletItcbExceptionMappingErrors;
import net.sf.alredor.common.portlet.vaadin.component.ItcbComponent;
import net.sf.alredor.common.portlet.vaadin.component.ItcbPage;
import net.sf.alredor.common.portlet.vaadin.page.PageMappingProcessor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.scheduling.annotation.Async;

/**
 * Runs page preloading for PageMappingProcessorImpl; the processor is passed into each call, so
 * this delegate keeps no page state of its own apart from its logger.
 */
public class PageMappingProcessorAsyncDelegate {
    
    public static final String HIDDEN_STYLE = "ITCB_HIDDEN_PRELOAD";
    protected final Logger log = LoggerFactory.getLogger(getClass());
    
    /**
     * Loads the page in the background and marks it with the hidden preload style.
     */
    @Async
    public void preloadPage(final String refPage, final PageMappingProcessor.ReloadOrder reload, final PageMappingProcessorImpl pageMappingProcessor) {
        try {
            // Locks on the processor's application so this background work does not change page
            // components while other code holding the same lock uses them; every change below,
            // including the progress indicator, happens inside the lock.
            synchronized (pageMappingProcessor.getApplication()) {
                log.debug("Preload {}", refPage);
                // An unknown reference gives null here, and a mapped component that is not an
                // ItcbPage fails the next check; each case raises a PortletItcbException with a
                // message localized for the current locale.
                ItcbComponent component = pageMappingProcessor.getMapping().get(refPage);
                if (component == null) {
                    MessageSource itcbPortletMessageSource = ItcbApplicationContextHolder.getContext().getBean("common-portletResources", MessageSource.class);
                    throw new PortletItcbException(PortletItcbExceptionMappingErrors.COMMON_PORTLET_MISSING_PAGE,
                            itcbPortletMessageSource.getMessage("common.portlet.exception.missing.page", new Object[] { refPage }, LocaleContextHolder.getLocale()));                    
                }
                if (!(component instanceof ItcbPage)) {
                    MessageSource itcbPortletMessageSource = ItcbApplicationContextHolder.getContext().getBean("common-portletResources", MessageSource.class);
                    throw new PortletItcbException(PortletItcbExceptionMappingErrors.COMMON_PORTLET_TYPE_ERROR_CONTROLLER,
                            itcbPortletMessageSource.getMessage("common.portlet.exception.type.error.controller", new Object[] { refPage }, LocaleContextHolder.getLocale()));
                }
                
                ItcbPage page = (ItcbPage)component;
                pageMappingProcessor.loadPage(page, reload);
                // The page is made visible yet tagged with HIDDEN_STYLE, so it is loaded and
                // rendered while the style can keep it out of sight.
                page.setVisible(true);
                page.addStyleName(HIDDEN_STYLE);
                // The progress indicator is switched off only after loading succeeds; failures
                // reach the catch block instead.
                pageMappingProcessor.progressIndicator.setEnabled(false);
            }
        } catch (Exception e) {
            // Exceptions are only logged, since this void method gives no result to its caller;
            // the indicator is still disabled, again under the application lock.
            log.error(e.getMessage(), e);
            synchronized (pageMappingProcessor.getApplication()) {
                pageMappingProcessor.progressIndicator.setEnabled(false);
            }
        }
    }
}
