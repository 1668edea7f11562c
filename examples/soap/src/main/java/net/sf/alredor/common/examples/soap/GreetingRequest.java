package net.sf.alredor.common.examples.soap;

import javax.xml.bind.annotation.XmlRootElement;

/** The request of the greeting service: a name. */
@XmlRootElement(name = "greetingRequest")
public class GreetingRequest {

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
