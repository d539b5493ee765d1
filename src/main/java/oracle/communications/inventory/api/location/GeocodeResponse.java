/*
 * JAXB binding for the geocode_response root element. Each repeated geocode child element becomes
 * an entry in the list, and the match_count attribute is kept as text. Access is by field, so JAXB
 * reads and writes the fields directly and bypasses the accessors.
 */
package oracle.communications.inventory.api.location;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "geocode_response")
@XmlAccessorType(XmlAccessType.FIELD)
public class GeocodeResponse {
	@XmlElement(name = "geocode")
	private List<Geocode> geocode;

	/**
	 * Kept as a String, so callers must parse the count themselves.
	 */
	@XmlAttribute(name = "match_count")
	private String matchCount;

	/**
	 * @param geocode
	 *            the geocode to set
	 */
	public void setGeocode(List<Geocode> geocode) {
		this.geocode = geocode;
	}

	/**
	 * @return the geocode
	 */
	public List<Geocode> getGeocode() {
		return geocode;
	}

	/**
	 * @param matchCount
	 *            the matchCount to set
	 */
	public void setMatchCount(String matchCount) {
		this.matchCount = matchCount;
	}

	/**
	 * @return the matchCount
	 */
	public String getMatchCount() {
		return matchCount;
	}
}
