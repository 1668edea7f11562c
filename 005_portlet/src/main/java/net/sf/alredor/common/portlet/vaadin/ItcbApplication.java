package net.sf.alredor.common.portlet.vaadin;

import java.util.Map;

/**
 * Application owning its own session-like storage.
 */
public interface ItcbApplication
{
	/**
	 * @return the map of objects stored by the application
	 */
	public Map<String, Object> getApplicationSession();
}
