package oracle.communications.inventory.api.location;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlValue;

/**
 * Maps the geocoder_error element of a geocoder response: the text of a failure of the geocoder.
 */
@XmlRootElement(name = "geocoder_error")
@XmlAccessorType(XmlAccessType.FIELD)
public class GeoCoderError {
	@XmlValue
	private String value;

	/**
	 * @return the text of the element
	 */
	public String getValue() {
		return value;
	}
}
