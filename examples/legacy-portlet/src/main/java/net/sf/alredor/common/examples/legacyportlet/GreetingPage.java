/*
 * Fills the page with a label greeting the name of the authentication in Spring Security's
 * context, and throws a BusinessItcbException asking the user to sign in when there is none.
 */
package net.sf.alredor.common.examples.legacyportlet;

import com.vaadin.ui.Label;

import net.sf.alredor.common.business.exceptions.BusinessItcbException;
import net.sf.alredor.common.business.exceptions.GenericExceptionMappingErrors;
import net.sf.alredor.common.portlet.vaadin.page.AbstractItcbPortletPage;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;

/** Greets the user found in Spring Security's context; without one it raises a business exception. */
public class GreetingPage extends AbstractItcbPortletPage {

	private static final long serialVersionUID = 1L;

	@Override
	protected void defineContentDelegate() {
		Authentication user = SecurityContextHolder.getContext().getAuthentication();
		// Checked first, so getName is never called on a null authentication and no label is added
		// without a user.
		if (user == null) {
			throw new BusinessItcbException(GenericExceptionMappingErrors.COMMON_BUSINESS_UNDEFINED_EXCEPTION, "Please sign in to the portal");
		}
		addComponent(new Label("Hello " + user.getName()));
	}
}
