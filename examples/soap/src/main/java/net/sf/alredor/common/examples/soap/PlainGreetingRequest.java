package net.sf.alredor.common.examples.soap;

/**
 * The same request without a root element: ProviderInterceptor sends it under its configured
 * xmlRootElementTag.
 */
public class PlainGreetingRequest {

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
