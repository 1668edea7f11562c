/*
 * Tests ItcbVaadinApplication against a Spring context that is loaded once per test class from
 * web-test-context.xml, which supplies the pages, processors and Recorder beans. Recorder writes
 * to the static calls list, which is cleared before each test, and the static refusing value picks
 * which Recorder throws. Helpers start an application with a servlet request, find the single
 * visible page in the main window, and drive page changes through the window's UriFragmentUtility.
 * The assertions then compare calls, the visible page and the component counts of pages.
 */
package net.sf.alredor.common.web.vaadin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.portlet.PortletRequest;

import com.vaadin.data.Validator;
import com.vaadin.terminal.Terminal;
import com.vaadin.terminal.gwt.server.ChangeVariablesErrorEvent;
import com.vaadin.ui.Component;
import com.vaadin.ui.Label;
import com.vaadin.ui.UriFragmentUtility;
import com.vaadin.ui.VerticalLayout;

import net.sf.alredor.common.business.exceptions.CommonItcbException;
import net.sf.alredor.common.web.exceptions.WebItcbExceptionMappingErrors;
import net.sf.alredor.common.web.portal.impl.ServletAdapter;
import net.sf.alredor.common.web.vaadin.component.ItcbComponent;
import net.sf.alredor.common.web.vaadin.component.ItcbPage;
import net.sf.alredor.common.web.vaadin.exception.ExceptionHandler;
import net.sf.alredor.common.web.vaadin.interceptor.page.ChangePageInterceptor;
import net.sf.alredor.common.web.vaadin.page.PageMappingProcessor;
import net.sf.alredor.common.web.vaadin.page.PageMappingProcessor.ReloadOrder;
import net.sf.alredor.common.web.vaadin.page.impl.PageMappingProcessorImpl;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.portlet.MockRenderRequest;

public class ItcbVaadinApplicationTest {

	/**
	 * Static so that Recorder beans built by Spring can append to it; each entry reads like
	 * "before a second", and tests compare the whole list through toString.
	 */
	static final List<String> calls = new ArrayList<String>();

	/**
	 * Name of the Recorder whose before-change callback throws, or null for none; being static, it
	 * is reset in a finally block after use so other tests are not affected.
	 */
	static String refusing;

	private static ClassPathXmlApplicationContext context;

	/**
	 * Page bean for the tests: broken makes init fail, and valid decides whether validate passes,
	 * so leaving the page can be refused.
	 */
	public static class TestPage extends VerticalLayout implements ItcbPage, com.vaadin.data.Validatable {
		private static final long serialVersionUID = 1L;
		private PageMappingProcessor pageMappingProcessor;
		boolean broken;
		boolean valid = true;

		public void setBroken(boolean broken) {
			this.broken = broken;
		}

		/**
		 * Adds exactly one Label, so a component count of 1 means init has run and 0 means it has
		 * not.
		 */
		public void init() throws Exception {
			if (broken) {
				throw new Exception("cannot build");
			}
			addComponent(new Label("content"));
		}

		public PageMappingProcessor getPageMappingProcessor() {
			return pageMappingProcessor;
		}

		public void setPageMappingProcessor(PageMappingProcessor pageMappingProcessor) {
			this.pageMappingProcessor = pageMappingProcessor;
		}

		/**
		 * Throws while valid is false; the fragment test expects this exception as the cause of
		 * the RuntimeException that reaches it.
		 */
		public void validate() {
			if (!valid) {
				throw new Validator.InvalidValueException("fill the page");
			}
		}

		public boolean isValid() {
			return valid;
		}

		public void addValidator(Validator validator) {
		}

		public void removeValidator(Validator validator) {
		}

		public Collection<Validator> getValidators() {
			return null;
		}

		public boolean isInvalidAllowed() {
			return true;
		}

		public void setInvalidAllowed(boolean invalidAllowed) {
		}
	}

	/** Records change page interceptor calls and handled errors in calls. */
	public static class Recorder implements ChangePageInterceptor, ExceptionHandler {
		private String name;

		public void setName(String name) {
			this.name = name;
		}

		/**
		 * The returned name comes back as auxData in the after and exception callbacks, which is
		 * why a list entry reads "after a second FULL_LOAD" for the Recorder named a.
		 */
		public Object handleBeforeChangePage(String pageName, ItcbComponent oldPage, ReloadOrder reload) {
			calls.add("before " + name + " " + pageName);
			if (name.equals(refusing)) {
				throw new IllegalStateException("refused by " + name);
			}
			return name;
		}

		public void handleAfterChangePage(String pageName, ItcbComponent newPage, ReloadOrder reload, ExecutedAction executedAction, Object auxData) {
			calls.add("after " + auxData + " " + pageName + " " + executedAction);
		}

		public void handleChangePageException(String pageName, ItcbComponent newPage, ReloadOrder reload, ExecutedAction executedAction, Object auxData, Throwable e) {
			calls.add("exception " + auxData + " " + pageName + " " + e.getMessage());
		}

		/**
		 * The identity hash of the processor shows which processor received the error, and the
		 * terminal error test compares it with the expected processors.
		 */
		public void handleError(Terminal.ErrorEvent event, PageMappingProcessor pmp) {
			calls.add("error " + System.identityHashCode(pmp) + " " + event.getThrowable().getMessage());
		}
	}

	@BeforeClass
	public static void loadContext() {
		context = new ClassPathXmlApplicationContext("web-test-context.xml");
	}

	@AfterClass
	public static void closeContext() {
		context.close();
	}

	@Before
	public void clearCalls() {
		calls.clear();
	}

	/**
	 * Builds a GET request to /app/ with path info "/"; the itcbmode parameter is set only when
	 * given, so null gives the default processor.
	 */
	private static MockHttpServletRequest request(String itcbmode) {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/app/");
		request.setPathInfo("/");
		if (itcbmode != null) {
			request.setParameter("itcbmode", itcbmode);
		}
		return request;
	}

	/**
	 * The request without itcbmode is given before start, and the first test shows that this ends
	 * with page "first" of the default processor displayed.
	 */
	private static ItcbVaadinApplication startApplication() throws Exception {
		ItcbVaadinApplication application = new ItcbVaadinApplication();
		application.onRequestStart(request(null), new MockHttpServletResponse());
		application.start(new URL("http://127.0.0.1/app/"), new Properties(), null);
		return application;
	}

	/**
	 * Returns the only visible ItcbPage of the main window, fails the test if two are visible, and
	 * returns null if none is.
	 */
	private static Object shownPage(ItcbVaadinApplication application) {
		Object shown = null;
		for (Iterator<Component> it = application.getMainWindow().getComponentIterator(); it.hasNext();) {
			Component component = it.next();
			if (component instanceof ItcbPage && component.isVisible()) {
				assertNull("two pages shown", shown);
				shown = component;
			}
		}
		return shown;
	}

	/**
	 * assertSame checks in the tests rely on this returning the same page instance on each call
	 * for a key.
	 */
	private static Object page(ItcbVaadinApplication application, String key) {
		return application.getCurrentPageMappingProcessor().getPage(key, TestPage.class);
	}

	/**
	 * Simulates a change of the browser fragment by sending a "fragment" variable to each
	 * UriFragmentUtility in the main window.
	 */
	private static void fragment(ItcbVaadinApplication application, String fragment) {
		for (Iterator<Component> it = application.getMainWindow().getComponentIterator(); it.hasNext();) {
			Component component = it.next();
			if (component instanceof UriFragmentUtility) {
				component.changeVariables(component, Collections.<String, Object> singletonMap("fragment", fragment));
			}
		}
	}

	/**
	 * Passes only when the call throws a CommonItcbException with the error's message key; other
	 * exception types propagate and no exception fails the test.
	 */
	private static void assertFails(WebItcbExceptionMappingErrors error, Runnable call) {
		try {
			call.run();
			fail("no exception");
		} catch (CommonItcbException e) {
			assertEquals(error.getMessageKey(), e.getMessageKey());
		}
	}

	@Test
	public void firstRequestShowsTheDefaultPageOfView() throws Exception {
		ItcbVaadinApplication application = startApplication();

		assertSame(page(application, "first"), shownPage(application));
		assertEquals(1, ((TestPage) shownPage(application)).getComponentCount());
		assertTrue(application.getCurrentPageMappingProcessor().getPortalAdapter().getOriginalServletRequest() instanceof MockHttpServletRequest);
	}

	@Test
	public void itcbmodeSwitchesTheProcessorAndAnUnknownModeIsRefused() throws Exception {
		final ItcbVaadinApplication application = startApplication();
		PageMappingProcessor view = application.getCurrentPageMappingProcessor();
		application.getCurrentPageMappingProcessor().setSessionAttribute("name", "Alice");
		application.onRequestStart(request(null), new MockHttpServletResponse());
		assertSame(view, application.getCurrentPageMappingProcessor());
		assertEquals("Alice", view.getSessionAttribute("name", String.class));

		application.onRequestStart(request("edit"), new MockHttpServletResponse());
		assertNotSame(view, application.getCurrentPageMappingProcessor());
		assertSame(page(application, "second"), shownPage(application));

		assertFails(WebItcbExceptionMappingErrors.COMMON_PORTLET_MISSING_PMP, new Runnable() {
			public void run() {
				application.onRequestStart(request("admin"), new MockHttpServletResponse());
			}
		});
	}

	@Test
	public void fragmentNavigation() throws Exception {
		ItcbVaadinApplication application = startApplication();
		Object first = page(application, "first");

		fragment(application, "second");
		assertSame("direct access to a page never shown is refused", first, shownPage(application));

		application.getCurrentPageMappingProcessor().displayPage("second", ReloadOrder.TRUE);
		// A fragment with a suffix after the page key still leads to page first.
		fragment(application, "first-12");
		assertSame(first, shownPage(application));

		application.getCurrentPageMappingProcessor().displayPage("second", ReloadOrder.TRUE);
		fragment(application, "");
		assertSame("an empty fragment goes back to the first page", first, shownPage(application));

		((TestPage) first).valid = false;
		// While page first is invalid, leaving it through a fragment throws, and page first stays
		// shown.
		try {
			fragment(application, "second");
			fail("validation passed");
		} catch (RuntimeException e) {
			assertTrue(e.getCause() instanceof Validator.InvalidValueException);
			assertSame("an invalid page is not left", first, shownPage(application));
		}
	}

	@Test
	public void changePageInterceptorsRunInOrderThenInReverseAlsoOnFailure() throws Exception {
		final ItcbVaadinApplication application = startApplication();
		calls.clear();

		application.getCurrentPageMappingProcessor().displayPage("second", ReloadOrder.TRUE);
		// Interceptors run in configured order before the change and in reverse order after it.
		assertEquals("[before a second, before b second, after b second FULL_LOAD, after a second FULL_LOAD]", calls.toString());

		calls.clear();
		assertFails(WebItcbExceptionMappingErrors.COMMON_PORTLET_LOADING_PAGE, new Runnable() {
			public void run() {
				application.getCurrentPageMappingProcessor().displayPage("broken", ReloadOrder.TRUE);
			}
		});
		// When the page's init fails, every interceptor gets the exception, in reverse order, and
		// the broken page is left without a parent.
		assertEquals("[before a broken, before b broken, exception b broken cannot build, exception a broken cannot build]", calls.toString());
		assertNull(((TestPage) page(application, "broken")).getParent());

		calls.clear();
		refusing = "b";
		try {
			application.getCurrentPageMappingProcessor().displayPage("second", ReloadOrder.TRUE);
			fail("not refused");
		} catch (IllegalStateException e) {
			// When b refuses in its before callback, only a, whose before callback had completed,
			// is told of the exception.
			assertEquals("[before a second, before b second, exception a second refused by b]", calls.toString());
		} finally {
			refusing = null;
		}
	}

	@Test
	public void preloadWaitsForTheRunningRequestThenLoadsTheHiddenPage() throws Exception {
		ItcbVaadinApplication application = startApplication();
		TestPage second = (TestPage) page(application, "second");
		// Holding the application's monitor keeps the preload from running, so it must run on
		// another thread that synchronizes on the application; the page still has no components
		// after 300 ms.
		synchronized (application) {
			application.getCurrentPageMappingProcessor().preloadPage("second", ReloadOrder.TRUE);
			Thread.sleep(300);
			assertEquals("loaded while a request holds the application", 0, second.getComponentCount());
		}
		// Polls at most 100 times 50 ms, about 5 seconds, for the preloaded page to get its label.
		for (int i = 0; i < 100 && second.getComponentCount() == 0; i++) {
			Thread.sleep(50);
		}
		assertEquals(1, second.getComponentCount());
		assertTrue(second.getStyleName().contains(PageMappingProcessorImpl.PageMappingProcessorAsyncDelegate.HIDDEN_STYLE));
	}

	/**
	 * An error in a component of the added window goes to that window's processor, and an error in
	 * the shown page goes to the current processor.
	 */
	@Test
	public void terminalErrorGoesToTheProcessorOfTheOwnersWindow() throws Exception {
		ItcbVaadinApplication application = startApplication();
		PageMappingProcessorImpl other = context.getBean("editProcessor", PageMappingProcessorImpl.class);
		PageMappingProcessorWindow window = new PageMappingProcessorWindow("other", other);
		application.addWindow(window);
		Label inWindow = new Label();
		window.addComponent(inWindow);
		calls.clear();

		application.terminalError(new ChangeVariablesErrorEvent(inWindow, new IllegalStateException("in window"), null));
		application.terminalError(new ChangeVariablesErrorEvent((Component) shownPage(application), new IllegalStateException("in page"), null));

		assertEquals("[error " + System.identityHashCode(other) + " in window, error "
				+ System.identityHashCode(application.getCurrentPageMappingProcessor()) + " in page]", calls.toString());
	}

	/**
	 * The portlet request gets the portletAdapter bean, a servlet request gets a ServletAdapter,
	 * and any other object gets null.
	 */
	@Test
	public void portalAdapterProviderChoosesByRequestType() {
		net.sf.alredor.common.web.portal.PortalAdapterProvider provider = context.getBean(net.sf.alredor.common.web.portal.PortalAdapterProvider.class);

		assertSame(context.getBean("portletAdapter"), provider.getPortalAdapter((PortletRequest) new MockRenderRequest()));
		assertEquals(ServletAdapter.class, provider.getPortalAdapter(new MockHttpServletRequest()).getClass());
		assertNull(provider.getPortalAdapter("no request"));
	}
}
