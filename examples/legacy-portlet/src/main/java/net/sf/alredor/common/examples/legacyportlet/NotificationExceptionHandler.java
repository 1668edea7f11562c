/*
 * Shows a handled exception as a warning notification on the main window, with its message key as
 * caption and its localized message as description.
 */
package net.sf.alredor.common.examples.legacyportlet;

import com.vaadin.ui.Window;

import net.sf.alredor.common.business.exceptions.CommonItcbException;
import net.sf.alredor.common.portlet.vaadin.PageMappingProcessor;
import net.sf.alredor.common.portlet.vaadin.exception.ExceptionHandler;

/** Shows an ITCB exception's user message to the user. */
public class NotificationExceptionHandler extends ExceptionHandler {

	@Override
	public void handleException(Throwable exception, PageMappingProcessor pageMappingProcessor) {
		// The cast needs a CommonItcbException; any other throwable throws ClassCastException
		// here.
		pageMappingProcessor.getApplication().getMainWindow().showNotification(((CommonItcbException) exception).getMessageKey(),
				exception.getLocalizedMessage(), Window.Notification.TYPE_WARNING_MESSAGE);
	}
}
