package net.sf.alredor.common.web.vaadin;

import java.util.Map;

/**
 * When an itcb application is injected in the page mapping processor, it is
 * done using this interface which gives access to the application session
 * used to store global properties for the application.
 */
public interface ItcbApplication {

	/**
	 * Get an application wide property map
	 */
	public Map<String, Object> getApplicationSession();

}
