package net.sf.alredor.common.web.vaadin.page.config;

import com.vaadin.ui.Button;
import com.vaadin.ui.Component;

import net.sf.alredor.common.web.vaadin.component.impl.ContextAnalyserPanel;

import org.springframework.oxm.jaxb.Jaxb2Marshaller;

/**
 * Container to hold an inside date data. It contains inner POJO or not (to hold
 * kind of data internal of the application flow).
 */
public class ContextHolder {

	// containers

	public Jaxb2Marshaller marshaller;
	Object navigationContext;

	// getters and setters

	public void setJaxb2Marshaller(Jaxb2Marshaller marshaller) {
		this.marshaller = marshaller;
	}

	public Object getNavigationContext() {
		return navigationContext;
	}

	@SuppressWarnings("unchecked")
	public <T> T getNavigationContext(Class<T> returnClass) {
		// returnClass is never used to check the value; a wrong type fails with ClassCastException
		// where the caller assigns the result, not here.
		return (T) navigationContext;
	}

	public void setNavigationContext(Object navigationContext) {
		this.navigationContext = navigationContext;
	}

	// Method to retrieve a display of the context

	/**
	 * Default display of the context.
	 * 
	 * @return default panel
	 */
	public ContextAnalyserPanel getContextAnalyserPanel() {
		// A new panel is built on each call, bound to this holder and to whatever marshaller is
		// set at that moment.
		return new ContextAnalyserPanel(marshaller, this);
	}

	/**
	 * Display of the context with a specific click listener.
	 * 
	 * @param specificListener
	 * @return a specific component
	 */
	public ContextAnalyserPanel getContextAnalyserPanel(
			Button.ClickListener specificListener) {
		// A null component means the panel gets no extra component, only the given listener.
		return new ContextAnalyserPanel(marshaller, this, null,
				specificListener);
	}

	/**
	 * Display of the context with a specific component and click listener.
	 * 
	 * @param specificComponentToAdd
	 * @param specificListener
	 * @return a specific component
	 */
	public ContextAnalyserPanel getContextAnalyserPanel(
			Component specificComponentToAdd, Button.ClickListener specificListener) {
		return new ContextAnalyserPanel(marshaller, this,
				specificComponentToAdd, specificListener);
	}

}
