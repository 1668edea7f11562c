/*
 * Shows a text field and a button. A click with a non-empty value stores it as the "name" session
 * attribute, sets a Visitor for it as the navigation context, and displays the "greeting" page
 * with a reload. A null or empty value throws a BusinessItcbException instead, and nothing is
 * stored.
 */
package net.sf.alredor.common.examples.web;

import com.vaadin.ui.Button;
import com.vaadin.ui.TextField;
import com.vaadin.ui.VerticalLayout;

import net.sf.alredor.common.business.exceptions.BusinessItcbException;
import net.sf.alredor.common.business.exceptions.GenericExceptionMappingErrors;
import net.sf.alredor.common.web.vaadin.component.ItcbPage;
import net.sf.alredor.common.web.vaadin.page.PageMappingProcessor;

/** Asks for a name, keeps it and shows the greeting page. */
public class NamePage extends VerticalLayout implements ItcbPage {

	private static final long serialVersionUID = 1L;

	private PageMappingProcessor pageMappingProcessor;

	@Override
	public void init() {
		final TextField name = new TextField("Your name");
		addComponent(name);
		addComponent(new Button("Greet me", new Button.ClickListener() {
			private static final long serialVersionUID = 1L;

			@Override
			public void buttonClick(Button.ClickEvent event) {
				// Read at click time, so this is what the user typed, not the value the field had
				// at init.
				String value = (String) name.getValue();
				if (value == null || value.isEmpty()) {
					throw new BusinessItcbException(GenericExceptionMappingErrors.COMMON_BUSINESS_UNDEFINED_EXCEPTION, "Please give a name");
				}
				// Storing the name and the context before displayPage lets a reloaded greeting
				// page read them in its init.
				pageMappingProcessor.setSessionAttribute("name", value);
				pageMappingProcessor.getContextHolder().setNavigationContext(new Visitor(value));
				pageMappingProcessor.displayPage("greeting", PageMappingProcessor.ReloadOrder.TRUE);
			}
		}));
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
