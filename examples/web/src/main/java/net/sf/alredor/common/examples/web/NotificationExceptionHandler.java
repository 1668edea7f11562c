/*
 * Turns an error event into a notification on the main window: a warning titled with the message
 * key of the first CommonItcbException in the cause chain, otherwise a generic error showing the
 * throwable.
 */
package net.sf.alredor.common.examples.web;

import com.vaadin.terminal.Terminal;
import com.vaadin.ui.Window;

import net.sf.alredor.common.business.exceptions.CommonItcbException;
import net.sf.alredor.common.web.vaadin.exception.ExceptionHandler;
import net.sf.alredor.common.web.vaadin.page.PageMappingProcessor;

/** Shows the user message of the ITCB exception behind an error as a notification. */
public class NotificationExceptionHandler implements ExceptionHandler {

	@Override
	public void handleError(Terminal.ErrorEvent event, PageMappingProcessor pmp) {
		Throwable t = event.getThrowable();
		// Stops at the first CommonItcbException, or at null once the chain runs out.
		while (t != null && !(t instanceof CommonItcbException)) {
			t = t.getCause();
		}
		if (t != null) {
			pmp.getApplication().getMainWindow().showNotification(((CommonItcbException) t).getMessageKey(), t.getLocalizedMessage(),
					Window.Notification.TYPE_WARNING_MESSAGE);
		} else {
			// String.valueOf shows "null" when the event carries no throwable.
			pmp.getApplication().getMainWindow().showNotification("Error", String.valueOf(event.getThrowable()), Window.Notification.TYPE_ERROR_MESSAGE);
		}
	}
}
