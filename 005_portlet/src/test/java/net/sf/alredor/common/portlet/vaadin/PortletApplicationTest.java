/*
 * Runs ItcbVaadinApplication and a subclass of AbstractItcbPortletApplication on mock portlet
 * requests with the beans of portlet-test-context.xml. Each test starts an application on a VIEW
 * render request, then sends more requests or calls the current PageMappingProcessor, and checks
 * which TestPage is visible in the main window. The expected mapping is VIEW to page first, EDIT
 * to page second, and no processor for HELP. The static calls list collects what the recording
 * interceptors see, so the tests share it and cannot run in parallel.
 */
package net.sf.alredor.common.portlet.vaadin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.portlet.PortletMode;
import javax.portlet.PortletRequest;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

import com.vaadin.ui.Component;
import com.vaadin.ui.Label;

import net.sf.alredor.common.portlet.exceptions.PortletItcbException;
import net.sf.alredor.common.portlet.exceptions.PortletItcbExceptionMappingErrors;
import net.sf.alredor.common.portlet.portal.PortalAdapter;
import net.sf.alredor.common.portlet.vaadin.component.ItcbComponent;
import net.sf.alredor.common.portlet.vaadin.component.ItcbPage;
import net.sf.alredor.common.portlet.vaadin.interceptor.page.ChangePageInterceptor;
import net.sf.alredor.common.portlet.vaadin.interceptor.request.ItcbRequestInterceptor;
import net.sf.alredor.common.portlet.vaadin.page.AbstractItcbPortletController;
import net.sf.alredor.common.portlet.vaadin.page.AbstractItcbPortletPage;
import net.sf.alredor.common.portlet.vaadin.page.PageMappingProcessor;
import net.sf.alredor.common.portlet.vaadin.page.config.PageMappingProcessorConfig;
import net.sf.alredor.common.portlet.vaadin.page.impl.PageMappingProcessorAsyncDelegate;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.portlet.MockPortletPreferences;
import org.springframework.mock.web.portlet.MockPortletRequest;
import org.springframework.mock.web.portlet.MockRenderRequest;
import org.springframework.mock.web.portlet.MockRenderResponse;
import org.springframework.mock.web.portlet.MockResourceRequest;
import org.springframework.security.core.userdetails.User;
import org.springframework.security.core.userdetails.UserDetails;

public class PortletApplicationTest {

	/**
	 * Cleared before each test and filled by RecordingInterceptor and
	 * RefusingChangePageInterceptor.
	 */
	static final List<String> calls = new ArrayList<String>();

	private static ClassPathXmlApplicationContext context;

	/**
	 * The page shown in the tests. Its content greets the portal user, and update counts how often
	 * it is refreshed.
	 */
	public static class TestPage extends AbstractItcbPortletPage implements ItcbPage.Updatable {
		private static final long serialVersionUID = 1L;
		int updates;

		protected void defineContentDelegate() {
			// The user comes from the portal adapter bound to the current request. With
			// PreferencesAdapter it is the remote user that portal sets.
			UserDetails user = getPageMappingProcessor().getPortalAdapter().getUser();
			addComponent(new Label("Welcome " + user.getUsername()));
		}

		public void update() {
			updates++;
		}
	}

	/**
	 * A controller registered next to the pages. getPage is expected to refuse it as a page.
	 */
	public static class TestController extends AbstractItcbPortletController {
		private PageMappingProcessor pageMappingProcessor;

		public PageMappingProcessor getPageMappingProcessor() {
			return pageMappingProcessor;
		}

		public void init() {
		}

		public void setPageMappingProcessor(PageMappingProcessor pageMappingProcessor) {
			this.pageMappingProcessor = pageMappingProcessor;
		}
	}

	/**
	 * Portal adapter for portlet requests that reads everything from the mock request: the remote
	 * user, the servlet request stored as the servletRequest attribute, and the theme preference.
	 * Impersonation and application preferences are absent.
	 */
	public static class PreferencesAdapter implements PortalAdapter<PortletRequest> {
		public UserDetails getUser(PortletRequest request) {
			return new User(request.getRemoteUser(), "", Collections.emptyList());
		}

		public ServletRequest getOriginalServletRequest(PortletRequest request) {
			return (ServletRequest) request.getAttribute("servletRequest");
		}

		public String getTheme(PortletRequest request) {
			// Null when the theme preference is not set.
			return request.getPreferences().getValue("theme", null);
		}

		public String getImpersonatedUser(PortletRequest request) {
			return null;
		}

		public Map<String, String[]> getApplicationPreferences(PortletRequest request) {
			return null;
		}

		public void updateApplicationPreferences(PortletRequest request, Map<String, String[]> preferences) {
		}
	}

	/**
	 * Records only the start of portlet requests, as "start" plus the request's simple class name,
	 * so calls shows the kind and order of the requests seen.
	 */
	public static class RecordingInterceptor implements ItcbRequestInterceptor {
		public void handleRequestStart(ItcbVaadinApplication application, HttpServletRequest originRequest) {
		}

		public void handleRequestStart(ItcbVaadinApplication application, PortletRequest originRequest) {
			calls.add("start " + originRequest.getClass().getSimpleName());
		}

		public void handleRequestEnd(ItcbVaadinApplication application, HttpServletRequest originRequest) {
		}

		public void handleRequestEnd(ItcbVaadinApplication application, PortletRequest originRequest) {
		}
	}

	/**
	 * Returns "context" as aux data when built without a refusal, and throws the refusal
	 * otherwise. Its exception callback records the aux data and the error message.
	 */
	public static class RefusingChangePageInterceptor implements ChangePageInterceptor {
		private final String refusal;

		RefusingChangePageInterceptor(String refusal) {
			this.refusal = refusal;
		}

		public Object handleBeforeChangePage(String pageName, ItcbComponent oldPage, PageMappingProcessor.ReloadOrder reload) {
			if (refusal != null) {
				throw new IllegalStateException(refusal);
			}
			return "context";
		}

		public void handleAfterChangePage(String pageName, ItcbComponent newPage, PageMappingProcessor.ReloadOrder reload,
				ExecutedAction executedAction, Object auxData) {
		}

		public void handleChangePageException(String pageName, ItcbComponent newPage, PageMappingProcessor.ReloadOrder reload,
				ExecutedAction executedAction, Object auxData, Throwable e) {
			calls.add(auxData + " " + e.getMessage());
		}
	}

	@BeforeClass
	public static void loadContext() {
		context = new ClassPathXmlApplicationContext("portlet-test-context.xml");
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
	 * Fills a mock portlet request the way a portal would: the mode, the remote user alice, a
	 * theme preference of runo, and a servlet request under the servletRequest attribute.
	 */
	private static <R extends MockPortletRequest> R portal(R request, PortletMode mode) {
		request.setPortletMode(mode);
		request.setRemoteUser("alice");
		MockPortletPreferences preferences = new MockPortletPreferences();
		// setValue declares a checked exception, so it is rethrown unchecked.
		try {
			preferences.setValue("theme", "runo");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		request.setPreferences(preferences);
		request.setAttribute("servletRequest", new MockHttpServletRequest());
		return request;
	}

	private static MockRenderRequest render(PortletMode mode) {
		return portal(new MockRenderRequest(), mode);
	}

	/**
	 * Hands the first render request to the application before start, then starts it with a fixed
	 * URL, empty properties and no Vaadin application context.
	 */
	private static <A extends ItcbVaadinApplication> A start(A application, MockRenderRequest request) throws Exception {
		application.onRequestStart(request, new MockRenderResponse());
		application.start(new URL("http://127.0.0.1/portlet"), new Properties(), null);
		return application;
	}

	/**
	 * Returns the first visible TestPage among the main window's components, or null. Hidden
	 * preloaded pages are skipped.
	 */
	private static TestPage shownPage(ItcbVaadinApplication application) {
		for (Iterator<Component> it = application.getMainWindow().getComponentIterator(); it.hasNext();) {
			Component component = it.next();
			if (component instanceof TestPage && component.isVisible()) {
				return (TestPage) component;
			}
		}
		return null;
	}

	/**
	 * Passes only on a PortletItcbException with the given key. Any other exception escapes and
	 * fails the test.
	 */
	private static void assertRefused(PortletItcbExceptionMappingErrors error, Runnable call) {
		try {
			call.run();
			fail("no exception");
		} catch (PortletItcbException e) {
			assertEquals(error.getMessageKey(), e.getMessageKey());
		}
	}

	@Test
	public void renderRequestsShowTheDefaultPageOfTheirModeWithThePortalTheme() throws Exception {
		final ItcbVaadinApplication application = start(new ItcbVaadinApplication(), render(PortletMode.VIEW));
		PageMappingProcessor view = application.getCurrentPageMappingProcessor();

		// getPage returns the same instance that is shown, so the processor keeps one instance per
		// page.
		assertSame(view.getPage("first", TestPage.class), shownPage(application));
		assertEquals("Welcome alice", ((Label) shownPage(application).getComponentIterator().next()).getValue());
		// The runo theme from the preferences is applied to both the application and its main
		// window.
		assertEquals("runo", application.getTheme());
		assertEquals("runo", application.getMainWindow().getTheme());

		// A render request in EDIT mode switches to the EDIT processor and shows page second. Its
		// adapter reaches the servlet request stored by portal.
		application.onRequestStart(render(PortletMode.EDIT), new MockRenderResponse());
		assertSame(application.getCurrentPageMappingProcessor().getPage("second", TestPage.class), shownPage(application));
		assertTrue(application.getCurrentPageMappingProcessor().getPortalAdapter().getOriginalServletRequest() instanceof MockHttpServletRequest);

		// HELP has no processor, so the request is refused with COMMON_PORTLET_MISSING_PMP.
		assertRefused(PortletItcbExceptionMappingErrors.COMMON_PORTLET_MISSING_PMP, new Runnable() {
			public void run() {
				application.onRequestStart(render(PortletMode.HELP), new MockRenderResponse());
			}
		});
	}

	@Test
	public void subclassRendersEachModeInItsNamedMainWindow() throws Exception {
		// The subclass only names the main window, and that name becomes the window caption. Pages
		// and modes come from the same configuration.
		AbstractItcbPortletApplication application = start(new AbstractItcbPortletApplication() {
			private static final long serialVersionUID = 1L;

			@Override
			protected String getWindowName() {
				return "Example";
			}
		}, render(PortletMode.VIEW));

		assertEquals("Example", application.getMainWindow().getCaption());
		assertSame(application.getCurrentPageMappingProcessor().getPage("first", TestPage.class), shownPage(application));
		assertEquals("Welcome alice", ((Label) shownPage(application).getComponentIterator().next()).getValue());

		application.onRequestStart(render(PortletMode.EDIT), new MockRenderResponse());
		assertSame(application.getCurrentPageMappingProcessor().getPage("second", TestPage.class), shownPage(application));
	}

	@Test
	public void newRenderRequestRefreshesAndUidlRequestsOnlyRunTheInterceptors() throws Exception {
		ItcbVaadinApplication application = start(new ItcbVaadinApplication(), render(PortletMode.VIEW));
		PageMappingProcessor view = application.getCurrentPageMappingProcessor();
		TestPage first = shownPage(application);
		assertEquals(0, first.updates);

		// A second render request in the same mode refreshes the shown Updatable page once, taking
		// updates from 0 to 1.
		application.onRequestStart(render(PortletMode.VIEW), new MockRenderResponse());
		assertEquals(1, first.updates);

		// A resource request with id UIDL keeps the VIEW processor even though its mode is EDIT,
		// and it does not refresh the page. The request interceptors still run for it, as the
		// third entry of calls shows.
		MockResourceRequest uidl = portal(new MockResourceRequest("UIDL"), PortletMode.EDIT);
		application.onRequestStart(uidl, new MockRenderResponse());
		assertSame(view, application.getCurrentPageMappingProcessor());
		assertEquals(1, first.updates);
		assertEquals("[start MockRenderRequest, start MockRenderRequest, start MockResourceRequest]", calls.toString());
	}

	@Test
	public void preloadPageLoadsTheHiddenPageAndRefusesAnUnknownOne() throws Exception {
		ItcbVaadinApplication application = start(new ItcbVaadinApplication(), render(PortletMode.VIEW));
		PageMappingProcessor view = application.getCurrentPageMappingProcessor();
		TestPage second = view.getPage("second", TestPage.class);
		PrintStream err = System.err;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setErr(new PrintStream(log, true));
		try {
			// Holding the application's monitor stands for a request in progress. The preload runs
			// on another thread and must wait, so after 300 ms the page is still empty.
			synchronized (application) {
				view.preloadPage("second", PageMappingProcessor.ReloadOrder.TRUE);
				Thread.sleep(300);
				assertEquals("loaded while a request holds the application", 0, second.getComponentCount());
			}
			// An unknown page does not throw to the caller. Its COMMON_PORTLET_MISSING_PAGE error
			// is expected in the log captured from System.err.
			view.preloadPage("unknown", PageMappingProcessor.ReloadOrder.TRUE);
			// Polls up to 100 times every 50 ms, about five seconds, until the page is hidden and
			// the error is logged.
			for (int i = 0; i < 100 && !(second.getStyleName().contains(PageMappingProcessorAsyncDelegate.HIDDEN_STYLE)
					&& log.toString().contains("COMMON_PORTLET_MISSING_PAGE")); i++) {
				Thread.sleep(50);
			}
		} finally {
			System.setErr(err);
		}
		// Once loaded, the page stays hidden by style, is attached to a parent and holds its one
		// greeting label.
		assertTrue(second.getStyleName().contains(PageMappingProcessorAsyncDelegate.HIDDEN_STYLE));
		assertNotNull(second.getParent());
		assertEquals(1, second.getComponentCount());
		assertTrue(log.toString(), log.toString().contains("COMMON_PORTLET_MISSING_PAGE"));
	}

	@Test
	public void changePageInterceptorsRefusalReachesTheCaller() throws Exception {
		ItcbVaadinApplication application = start(new ItcbVaadinApplication(), render(PortletMode.VIEW));
		// The config bean hands out its own list, so adding to it changes the interceptors the
		// processor uses. The finally block empties the list again for the other tests.
		List<ChangePageInterceptor> interceptors = context.getBean("config", PageMappingProcessorConfig.class).getChangePageInterceptors();
		interceptors.add(new RefusingChangePageInterceptor(null));
		interceptors.add(new RefusingChangePageInterceptor("refused"));
		// Drops the start entry recorded while the application was starting.
		calls.clear();
		try {
			application.getCurrentPageMappingProcessor().displayPage("second", PageMappingProcessor.ReloadOrder.TRUE);
			fail("no refusal");
		} catch (IllegalStateException e) {
			// The refusal reaches the caller unchanged. Only the first interceptor, whose before
			// step returned "context", is told of the error; the refusing one would have added
			// "null refused".
			assertEquals("refused", e.getMessage());
			assertEquals("[context refused]", calls.toString());
		} finally {
			interceptors.clear();
		}
	}

	@Test
	public void getPageRefusesAController() throws Exception {
		final ItcbVaadinApplication application = start(new ItcbVaadinApplication(), render(PortletMode.VIEW));

		assertRefused(PortletItcbExceptionMappingErrors.COMMON_PORTLET_TYPE_ERROR_CONTROLLER, new Runnable() {
			public void run() {
				// The key controller is expected to map to a controller, not a page, so getPage
				// refuses it with COMMON_PORTLET_TYPE_ERROR_CONTROLLER.
				application.getCurrentPageMappingProcessor().getPage("controller", TestPage.class);
			}
		});
	}
}
