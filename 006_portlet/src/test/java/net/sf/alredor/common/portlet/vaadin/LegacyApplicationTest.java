/*
 * Drives portlet applications through mock render requests and checks four things: which page each
 * portlet mode shows, how a business exception raised by a page surfaces as a notification, when a
 * page mapping processor initialises a page, and how the exception handler mapping picks a
 * handler. The applications read their setup from one Spring context loaded for the whole class.
 * The static call list, the security context and the log MDC all outlive a test on the same
 * thread, so each is reset before every test.
 */
package net.sf.alredor.common.portlet.vaadin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.portlet.PortletMode;
import javax.portlet.PortletRequest;

import com.vaadin.terminal.gwt.server.PortletApplicationContext2;
import com.vaadin.ui.Component;
import com.vaadin.ui.Label;
import com.vaadin.ui.Panel;
import com.vaadin.ui.Window;

import net.sf.alredor.common.business.exceptions.BusinessItcbException;
import net.sf.alredor.common.business.exceptions.GenericExceptionMappingErrors;
import net.sf.alredor.common.portlet.util.PortalAdapter;
import net.sf.alredor.common.portlet.vaadin.exception.ExceptionHandler;
import net.sf.alredor.common.portlet.vaadin.exception.ExceptionHandlerMapping;
import net.sf.alredor.common.portlet.vaadin.page.AbstractItcbPortletPage;

import org.apache.log4j.MDC;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.mock.web.portlet.MockPortletSession;
import org.springframework.mock.web.portlet.MockRenderRequest;
import org.springframework.mock.web.portlet.MockRenderResponse;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.User;
import org.springframework.security.core.userdetails.UserDetails;

public class LegacyApplicationTest {

	/**
	 * Shared by every RecordingHandler instance; each entry is the handler name, a space and the
	 * exception's simple class name, in call order.
	 */
	static final List<String> calls = new ArrayList<String>();

	private static ClassPathXmlApplicationContext context;

	/**
	 * Builds a user from the request's remote user name, with an empty password and no
	 * authorities, or returns null when the request has no remote user.
	 */
	public static class RemoteUserAdapter implements PortalAdapter {
		public UserDetails getUser(PortletRequest portletRequest) {
			return portletRequest.getRemoteUser() == null ? null : new User(portletRequest.getRemoteUser(), "", Collections.emptyList());
		}
	}

	public static class RecordingHandler extends ExceptionHandler {
		private final String name;

		public RecordingHandler() {
			this("handler");
		}

		RecordingHandler(String name) {
			this.name = name;
		}

		public void handleException(Throwable exception, PageMappingProcessor pageMappingProcessor) {
			calls.add(name + " " + exception.getClass().getSimpleName());
		}
	}

	/** Greets the user of Spring Security's context; without one it raises a business exception. */
	public static class UserPage extends AbstractItcbPortletPage {
		private static final long serialVersionUID = 1L;

		protected void defineContentDelegate() {
			if (SecurityContextHolder.getContext().getAuthentication() == null) {
				throw new BusinessItcbException(GenericExceptionMappingErrors.COMMON_BUSINESS_UNDEFINED_EXCEPTION, "Please sign in");
			}
			addComponent(new Label("Hello " + SecurityContextHolder.getContext().getAuthentication().getName()));
		}
	}

	public static class CountingPage extends AbstractItcbPortletPage {
		private static final long serialVersionUID = 1L;
		/**
		 * Counts how often the content was defined, so displayRules can tell when the processor
		 * initialised the page.
		 */
		int inits;

		protected void defineContentDelegate() {
			inits++;
			addComponent(new Label("content"));
		}
	}

	public static class TestApplication extends AbstractItcbPortletApplication {
		private static final long serialVersionUID = 1L;

		protected String getWindowName() {
			return "Test";
		}
	}

	public static class PanelApplication extends TestApplication implements PanelSpecificPortlet {
		private static final long serialVersionUID = 1L;
		/**
		 * One panel per portlet mode; the panel test expects the edit page inside the edit panel
		 * and nothing visible in the main window.
		 */
		final Panel view = new Panel(), edit = new Panel(), help = new Panel();

		public Panel getPanelView() {
			return view;
		}

		public Panel getPanelEdit() {
			return edit;
		}

		public Panel getPanelHelp() {
			return help;
		}
	}

	@BeforeClass
	public static void loadContext() {
		context = new ClassPathXmlApplicationContext("legacy-test-context.xml");
	}

	@AfterClass
	public static void closeContext() {
		context.close();
	}

	@Before
	public void clear() {
		calls.clear();
		SecurityContextHolder.clearContext();
		MDC.remove("user");
	}

	/**
	 * Each call gets its own mock portlet session, so two applications started in one test don't
	 * share a context; the type parameter hands back the caller's own subclass.
	 */
	private static <A extends AbstractItcbPortletApplication> A start(A application) throws Exception {
		application.start(new URL("http://127.0.0.1/portlet"), new Properties(),
				PortletApplicationContext2.getApplicationContext(new MockPortletSession()));
		return application;
	}

	/**
	 * A null user gives an anonymous render request, fired at the application's main window as a
	 * portal render would be.
	 */
	private static void render(AbstractItcbPortletApplication application, PortletMode mode, String user) {
		MockRenderRequest request = new MockRenderRequest(mode);
		request.setRemoteUser(user);
		((PortletApplicationContext2) application.getContext()).firePortletRenderRequest(application, application.getMainWindow(), request,
				new MockRenderResponse());
	}

	/**
	 * Returns the single visible component of the panel, or null when none is visible, and fails
	 * the test if two are visible at once.
	 */
	private static Component shown(Panel panel) {
		Component shown = null;
		for (java.util.Iterator<Component> it = panel.getComponentIterator(); it.hasNext();) {
			Component component = it.next();
			if (component.isVisible()) {
				assertNull("two pages shown", shown);
				shown = component;
			}
		}
		return shown;
	}

	@SuppressWarnings("unchecked")
	private static List<Window.Notification> notifications(Window window) throws Exception {
		// Window keeps queued notifications in a private field that is null until one is added, so
		// it is read by reflection and a null field reads as an empty list.
		Field field = Window.class.getDeclaredField("notifications");
		field.setAccessible(true);
		return field.get(window) == null ? Collections.<Window.Notification> emptyList() : (List<Window.Notification>) field.get(window);
	}

	@Test
	public void eachModeRendersItsProcessorsDefaultPageForThePortalUser() throws Exception {
		TestApplication application = start(new TestApplication());

		render(application, PortletMode.VIEW, "alice");
		// The view mode's default page greets the request's remote user, and that user is also
		// expected in the security context and in the MDC under user.
		assertEquals("Hello alice", ((Label) ((UserPage) shown(application.getMainWindow())).getComponentIterator().next()).getValue());
		assertEquals("alice", SecurityContextHolder.getContext().getAuthentication().getName());
		assertEquals("alice", MDC.get("user"));
		assertTrue(application.preferencesURL, application.preferencesURL.contains("edit"));

		render(application, PortletMode.EDIT, "alice");
		// The edit and help captions belong to the pages the Spring context configures for those
		// modes.
		assertEquals("Edit", shown(application.getMainWindow()).getCaption());
		render(application, PortletMode.HELP, "alice");
		assertEquals("help has its own processor", "Help", shown(application.getMainWindow()).getCaption());
	}

	@Test
	public void unhandledBusinessExceptionBecomesAWarningNotification() throws Exception {
		// A signed-in render on another application first leaves state on this thread; the
		// anonymous render that follows must not inherit that user.
		render(start(new TestApplication()), PortletMode.VIEW, "alice");
		TestApplication application = start(new TestApplication());

		render(application, PortletMode.VIEW, null);
		assertNull("no earlier user on the thread", application.getUser());

		// Without a user the page raises a business exception, expected as exactly one warning
		// notification carrying the exception's message.
		List<Window.Notification> notifications = notifications(application.getMainWindow());
		assertEquals(1, notifications.size());
		assertEquals("Please sign in", notifications.get(0).getCaption());
		assertEquals("warning", notifications.get(0).getStyleName());
		assertEquals("", MDC.get("user"));
	}

	@Test
	public void panelSpecificApplicationRendersIntoTheModesPanel() throws Exception {
		PanelApplication application = start(new PanelApplication());

		render(application, PortletMode.EDIT, "alice");

		assertTrue(shown(application.edit) instanceof CountingPage);
		assertNull(shown(application.getMainWindow()));
	}

	@Test
	public void displayRules() throws Exception {
		PageMappingProcessor processor = new PageMappingProcessor();
		// Expected counts: a loads once; b is new, so it is initialised; showing a again keeps it
		// at 1; after a is detached, then emptied, each display initialises it again (2, then 3);
		// a reload initialises it once more (4).
		CountingPage a = new CountingPage(), b = new CountingPage();
		Map<String, AbstractItcbPortletPage> mapping = new LinkedHashMap<String, AbstractItcbPortletPage>();
		mapping.put("a", a);
		mapping.put("b", b);
		processor.setMapping(mapping);
		processor.setDefaultPageKey("a");
		Panel panel = new Panel();
		processor.setPanel(panel);
		processor.setApplication(new TestApplication());

		processor.displayPage("a", true);
		processor.displayPage("b", false);
		assertEquals("a new page is initialised", 1, b.inits);
		assertSame(b, shown(panel));
		processor.displayPage("a", false);
		assertEquals("a shown page is kept", 1, a.inits);
		assertSame(a, shown(panel));

		panel.removeComponent(a);
		processor.displayPage("a", false);
		assertEquals("a detached page is initialised", 2, a.inits);
		a.removeAllComponents();
		processor.displayPage("a", false);
		assertEquals("an empty page is initialised", 3, a.inits);
		processor.displayPage("a", true);
		assertEquals("reload initialises once", 4, a.inits);
		try {
			// An unknown key raises IllegalArgumentException and leaves page a as the visible one.
			processor.displayPage("missing", false);
			fail("no page for the key");
		} catch (IllegalArgumentException e) {
			assertSame("the shown page stays", a, shown(panel));
		}

		// Once the default page is shown, this foreign label must not stay visible next to a,
		// since shown fails on two visible components; the default display also initialises a a
		// fifth time.
		Label other = new Label();
		panel.addComponent(other);
		processor.displayDefaultPage();
		assertSame(a, shown(panel));
		assertEquals(5, a.inits);
	}

	@Test
	public void exceptionHandlerMappingTakesTheNearestClass() {
		ExceptionHandlerMapping mapping = new ExceptionHandlerMapping();
		Map<Class<?>, ExceptionHandler> handlers = new LinkedHashMap<Class<?>, ExceptionHandler>();
		handlers.put(IllegalArgumentException.class, new RecordingHandler("argument"));
		handlers.put(Exception.class, new RecordingHandler("any"));
		mapping.setExceptionHandlers(handlers);

		// NumberFormatException is matched through its superclass IllegalArgumentException;
		// IllegalStateException has no closer entry, so the walk up through RuntimeException
		// reaches the Exception handler.
		mapping.handleException(new NumberFormatException(), null);
		mapping.handleException(new IllegalStateException(), null);
		assertEquals("[argument NumberFormatException, any IllegalStateException]", calls.toString());

		// The setter keeps this same map, so removing the entry changes the mapping's lookups: the
		// checked IOException is then only logged and records nothing, and the runtime exception
		// is rethrown as it is.
		handlers.remove(Exception.class);
		mapping.handleException(new java.io.IOException("logged only"), null);
		try {
			mapping.handleException(new IllegalStateException("unhandled"), null);
			fail("an unhandled runtime exception goes on");
		} catch (IllegalStateException e) {
			assertEquals("unhandled", e.getMessage());
		}
	}
}
