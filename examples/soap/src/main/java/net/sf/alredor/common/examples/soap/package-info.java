/**
 * Puts this package's JAXB elements in the greeting namespace, qualified.
 */
@XmlSchema(namespace = "http://alredor.sf.net/examples/greeting", elementFormDefault = XmlNsForm.QUALIFIED)
package net.sf.alredor.common.examples.soap;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
