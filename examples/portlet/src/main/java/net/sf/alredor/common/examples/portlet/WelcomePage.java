/*
 * Adds a welcome label with the portal user's name, or "guest" when the adapter gives no user, and
 * a Details button that makes the processor display the "details" page.
 */
package net.sf.alredor.common.examples.portlet;

import com.vaadin.ui.Button;
import com.vaadin.ui.Label;

import net.sf.alredor.common.portlet.vaadin.page.AbstractItcbPortletPage;
import net.sf.alredor.common.portlet.vaadin.page.PageMappingProcessor;

import org.springframework.security.core.userdetails.UserDetails;

/** Welcomes the portal user and leads to the details page. */
public class WelcomePage extends AbstractItcbPortletPage {

	private static final long serialVersionUID = 1L;

	@Override
	protected void defineContentDelegate() {
		UserDetails user = getPageMappingProcessor().getPortalAdapter().getUser();
		addComponent(new Label("Welcome " + (user == null ? "guest" : user.getUsername())));
		addComponent(new Button("Details", new Button.ClickListener() {
			private static final long serialVersionUID = 1L;

			@Override
			public void buttonClick(Button.ClickEvent event) {
				// The listener calls getPageMappingProcessor at click time, so it uses the
				// processor the page holds then.
				getPageMappingProcessor().displayPage("details", PageMappingProcessor.ReloadOrder.TRUE);
			}
		}));
	}
}
