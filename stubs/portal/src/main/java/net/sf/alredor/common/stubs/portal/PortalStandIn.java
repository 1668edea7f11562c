package net.sf.alredor.common.stubs.portal;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.ListResourceBundle;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.portlet.PortletMode;
import javax.portlet.PortletRequest;

import com.vaadin.Application;
import com.vaadin.data.Property;
import com.vaadin.terminal.gwt.server.AbstractApplicationServlet;
import com.vaadin.terminal.gwt.server.ApplicationPortlet2;
import com.vaadin.terminal.gwt.server.PortletApplicationContext2;
import com.vaadin.ui.Component;
import com.vaadin.ui.ComponentContainer;
import com.vaadin.ui.Panel;
import com.vaadin.ui.Window;

import org.springframework.context.support.FileSystemXmlApplicationContext;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.portlet.MockPortalContext;
import org.springframework.mock.web.portlet.MockPortletConfig;
import org.springframework.mock.web.portlet.MockPortletContext;
import org.springframework.mock.web.portlet.MockPortletPreferences;
import org.springframework.mock.web.portlet.MockPortletRequest;
import org.springframework.mock.web.portlet.MockPortletSession;
import org.springframework.mock.web.portlet.MockRenderRequest;
import org.springframework.mock.web.portlet.MockRenderResponse;
import org.springframework.mock.web.portlet.MockResourceRequest;
import org.springframework.mock.web.portlet.MockResourceResponse;

/**
 * Stand-in for a JSR-286 portal, which this machine does not have: it plays the portlet container
 * for one Vaadin portlet (ApplicationPortlet2) with spring-test's mock portlet objects.
 * <p>
 * Arguments: the Spring XML to load (what the webapp's ContextLoaderListener would load, e.g.
 * classpath:portlet-example.xml), the Vaadin application class, then the portlet modes to render in
 * order (view, edit, help). Settings: the system properties {@code portal.user} (the remote user,
 * none when unset) and {@code portal.theme} (the portlet preference "theme").
 * <p>
 * One portlet session is kept across the requests. Each portlet request carries the underlying
 * servlet request as the request attribute {@link #SERVLET_REQUEST_ATTRIBUTE}. After each render
 * request the stand-in sends the UIDL request that the browser would send, then prints the
 * application's main window as a tree (class, caption, value) and the notifications it shows.
 */
public class PortalStandIn {

	/** The request attribute that holds the underlying servlet request. */
	public static final String SERVLET_REQUEST_ATTRIBUTE = "portal.servletRequest";

	private static final Pattern NOTIFICATION = Pattern.compile("\\[\"notification\",\\{([^}]*)\\}");

	public static void main(String[] args) throws Exception {
		FileSystemXmlApplicationContext spring = new FileSystemXmlApplicationContext(args[0]);
		MockPortletContext portletContext = new MockPortletContext();
		MockPortletConfig config = new MockPortletConfig(portletContext, "stand-in");
		config.setResourceBundle(Locale.ENGLISH, new ListResourceBundle() {
			@Override
			protected Object[][] getContents() {
				return new Object[][] { { "javax.portlet.title", "stand-in" } };
			}
		});
		config.addInitParameter("application", args[1]);
		ApplicationPortlet2 portlet = new ApplicationPortlet2();
		portlet.init(config);
		MockPortalContext portalContext = new MockPortalContext();
		MockPortletSession session = new MockPortletSession(portletContext);
		MockPortletPreferences preferences = new MockPortletPreferences();
		if (System.getProperty("portal.theme") != null) {
			preferences.setValue("theme", System.getProperty("portal.theme"));
		}
		try {
			for (int i = 2; i < args.length; i++) {
				System.out.println("=== render " + args[i]);
				MockRenderRequest render = new MockRenderRequest(portalContext, portletContext);
				render.setPortletMode(new PortletMode(args[i]));
				prepare(render, session, preferences);
				portlet.render(render, new MockRenderResponse(portalContext, render));

				MockResourceRequest uidl = new MockResourceRequest(portalContext, portletContext);
				uidl.setResourceID("UIDL");
				uidl.setPortletMode(render.getPortletMode());
				uidl.setParameter("repaintAll", "1");
				uidl.setParameter("wsver", AbstractApplicationServlet.VERSION);
				uidl.setContent("init".getBytes("UTF-8"));
				prepare(uidl, session, preferences);
				MockResourceResponse paint = new MockResourceResponse();
				portlet.serveResource(uidl, paint);

				for (Application application : PortletApplicationContext2.getApplicationContext(session).getApplications()) {
					print(application.getMainWindow(), "");
				}
				printNotifications(paint);
			}
		} finally {
			portlet.destroy();
			spring.close();
		}
	}

	private static void prepare(MockPortletRequest request, MockPortletSession session, MockPortletPreferences preferences) {
		MockHttpServletRequest servletRequest = new MockHttpServletRequest();
		servletRequest.setRemoteUser(System.getProperty("portal.user"));
		request.setRemoteUser(System.getProperty("portal.user"));
		request.setSession(session);
		request.setPreferences(preferences);
		request.setWindowID("stand-in");
		request.setAttribute(SERVLET_REQUEST_ATTRIBUTE, servletRequest);
		request.setAttribute(PortletRequest.LIFECYCLE_PHASE, request instanceof MockRenderRequest ? PortletRequest.RENDER_PHASE : PortletRequest.RESOURCE_PHASE);
	}

	private static void print(Component component, String indent) {
		if (component == null) {
			return;
		}
		StringBuilder line = new StringBuilder(indent).append(component.getClass().getSimpleName());
		if (component.getCaption() != null && !component.getCaption().isEmpty()) {
			line.append(" caption=\"").append(component.getCaption()).append('"');
		}
		if (component instanceof Property && ((Property) component).getValue() != null) {
			line.append(" value=\"").append(((Property) component).getValue()).append('"');
		}
		if (component instanceof Window) {
			line.append(" theme=").append(((Window) component).getTheme());
		}
		if (!component.isVisible()) {
			line.append(" (hidden)");
		}
		System.out.println(line);
		if (component instanceof Panel) {
			print(((Panel) component).getContent(), indent + "  ");
		} else if (component instanceof ComponentContainer) {
			for (Iterator<Component> it = ((ComponentContainer) component).getComponentIterator(); it.hasNext();) {
				print(it.next(), indent + "  ");
			}
		}
	}

	private static void printNotifications(MockResourceResponse paint) throws UnsupportedEncodingException {
		Matcher matcher = NOTIFICATION.matcher(paint.getContentAsString());
		while (matcher.find()) {
			System.out.println("notification: " + matcher.group(1));
		}
	}
}
