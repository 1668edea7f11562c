/*
 * Builds a panel from a preformatted label, a refresh button and an optional extra component.
 * showContext marshals the holder's navigation context to XML with JAXB and writes the text into
 * the label. It runs once in the constructor, after the components are added, and again on every
 * refresh click.
 */
package net.sf.alredor.common.web.vaadin.component.impl;

import java.io.StringWriter;

import javax.xml.transform.stream.StreamResult;

import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.Label;
import com.vaadin.ui.Panel;

import net.sf.alredor.common.web.vaadin.page.config.ContextHolder;

import org.springframework.oxm.jaxb.Jaxb2Marshaller;

/**
 * Shows the navigation context of a ContextHolder as XML, with a button that shows the current
 * context again.
 */
public class ContextAnalyserPanel extends Panel {

	private static final long serialVersionUID = 1L;

	private final Jaxb2Marshaller marshaller;
	private final ContextHolder contextHolder;
	/**
	 * Preformatted so the XML's line breaks and indentation show as written.
	 */
	private final Label contextLabel = new Label("", Label.CONTENT_PREFORMATTED);

	public ContextAnalyserPanel(Jaxb2Marshaller marshaller, ContextHolder contextHolder) {
		// With a null component and a null listener, only the label and the refresh button are
		// added.
		this(marshaller, contextHolder, null, null);
	}

	public ContextAnalyserPanel(Jaxb2Marshaller marshaller, ContextHolder contextHolder,
			Component specificComponentToAdd, Button.ClickListener specificListener) {
		super("Navigation context");
		this.marshaller = marshaller;
		this.contextHolder = contextHolder;
		Button refreshButton = new Button("Refresh", new Button.ClickListener() {
			private static final long serialVersionUID = 1L;

			@Override
			public void buttonClick(Button.ClickEvent event) {
				showContext();
			}
		});
		// The caller's listener is added beside the built-in one, so one click both refreshes the
		// label and runs it.
		if (specificListener != null) {
			refreshButton.addListener(specificListener);
		}
		addComponent(contextLabel);
		addComponent(refreshButton);
		if (specificComponentToAdd != null) {
			addComponent(specificComponentToAdd);
		}
		showContext();
	}

	/**
	 * Writes the holder's current navigation context into the label.
	 */
	public void showContext() {
		StringWriter xml = new StringWriter();
		// With no context the label gets an empty text, clearing whatever it showed before.
		if (contextHolder.getNavigationContext() != null) {
			marshaller.marshal(contextHolder.getNavigationContext(), new StreamResult(xml));
		}
		contextLabel.setValue(xml.toString());
	}
}
