package oracle.communications.inventory.api.location;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlValue;

/**
 * Maps the component_error element of a geocoder response: the text of an address component the geocoder could not use.
 */
@XmlRootElement(name = "component_error")
@XmlAccessorType(XmlAccessType.FIELD)
public class ComponentError {
	@XmlValue
	private String value;

	/**
	 * @return the text of the element
	 */
	public String getValue() {
		return value;
	}
}
