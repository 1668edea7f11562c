package net.sf.alredor.common.business.core;

import javax.xml.namespace.QName;

/**
 * Shared names: the MDC key for user data and the SOAP user-context header.
 */
public class ItcbConstants {
	/**
	 * The key used by MDC to save user data.
	 */
	public static final String MDC_USER_KEY = "user";
	
	/**
	 * Qualified name for the header of user context entry.
	 */
	public static final QName SOAP_USER_CONTEXT = new QName("http://itcb.sourceforge.net/headers/namespace", "userContext", "itcb");
	

}
