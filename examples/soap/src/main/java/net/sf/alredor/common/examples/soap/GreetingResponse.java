/*
 * JAXB root element greetingResponse that carries the greeting text the endpoint returns.
 */
package net.sf.alredor.common.examples.soap;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "greetingResponse")
public class GreetingResponse {

	private String greeting;

	public String getGreeting() {
		return greeting;
	}

	public void setGreeting(String greeting) {
		this.greeting = greeting;
	}
}
