package net.sf.alredor.common.examples.web;

import javax.xml.bind.annotation.XmlRootElement;

/** The navigation context of the example: who is visiting. */
@XmlRootElement
public class Visitor {

	private String name;

	public Visitor() {
	}

	public Visitor(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
