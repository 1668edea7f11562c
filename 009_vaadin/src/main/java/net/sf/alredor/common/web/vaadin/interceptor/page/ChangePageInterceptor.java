/*
 * Callbacks around a change of page: a before hook gets the old page and may return an object,
 * while the after and failure hooks get the new page, the executed action and an auxData object.
 */
package net.sf.alredor.common.web.vaadin.interceptor.page;

import net.sf.alredor.common.web.vaadin.component.ItcbComponent;
import net.sf.alredor.common.web.vaadin.page.PageMappingProcessor;

public interface ChangePageInterceptor {

    /**
     * Action reported to the after and failure hooks.
     */
    public static enum ExecutedAction {
        NONE, FULL_LOAD, UPDATE
    }

    public abstract Object handleBeforeChangePage(String pageName, ItcbComponent oldPage,
            PageMappingProcessor.ReloadOrder reload);

    public abstract void handleAfterChangePage(String pageName, ItcbComponent newPage,
            PageMappingProcessor.ReloadOrder reload, ExecutedAction executedAction, Object auxData);

    public abstract void handleChangePageException(String pageName, ItcbComponent newPage,
            PageMappingProcessor.ReloadOrder reload, ExecutedAction executedAction, Object auxData, Throwable e);

}
