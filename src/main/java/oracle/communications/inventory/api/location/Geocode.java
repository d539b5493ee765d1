package oracle.communications.inventory.api.location;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Maps a geocode element of the geocode_response: the matches found for one address.
 */
@XmlRootElement(name = "geocode")
@XmlAccessorType(XmlAccessType.FIELD)
public class Geocode {
	@XmlElement(name = "match")
	private List<Match> match;

	@XmlAttribute(name = "id")
	private String id;

	@XmlAttribute(name = "match_count")
	private String matchCount;

	/**
	 * @return the matches found for the address
	 */
	public List<Match> getMatch() {
		return match;
	}
}
