package net.sf.alredor.common.client.marshaller;

import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

import org.springframework.oxm.jaxb.Jaxb2Marshaller;

/**
 * Jaxb2Marshaller that hands out the JAXB Marshaller and Unmarshaller it creates, so that callers
 * can marshal objects under a root element of their choice.
 */
public class ItcbJaxb2Marshaller extends Jaxb2Marshaller {

	public Marshaller getMarshaller() {
		return createMarshaller();
	}

	public Unmarshaller getUnmarshaller() {
		return createUnmarshaller();
	}
}
