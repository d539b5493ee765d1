package oracle.communications.inventory.api.location;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Maps a match element with direct field binding. An attribute missing from the response leaves
 * its field at the Java default.
 */
@XmlRootElement(name = "match")
@XmlAccessorType(XmlAccessType.FIELD)
public class Match {
	/**
	 * This is null when the match has no output_address element.
	 */
	@XmlElement(name = "output_address")
	private OutputAddress outputAddress;

	/**
	 * A missing sequence attribute reads as 0.
	 */
	@XmlAttribute(name = "sequence")
	private long sequence;

	/**
	 * A missing coordinate reads as 0.0, which cannot be told apart from a real value of zero.
	 */
	@XmlAttribute(name = "longitude")
	private double longitude;

	@XmlAttribute(name = "latitude")
	private double latitude;

	/**
	 * String fields stay null when their attribute is absent from the response.
	 */
	@XmlAttribute(name = "match_code")
	private String matchCode;

	@XmlAttribute(name = "error_message")
	private String errorMessage;

	/**
	 * The attribute name is camelCase, unlike the snake_case names around it. It must match the
	 * response exactly.
	 */
	@XmlAttribute(name = "matchVector")
	private String matchVector;

	/**
	 * @param outputAddress
	 *            the outputAddress to set
	 */
	public void setOutputAddress(OutputAddress outputAddress) {
		this.outputAddress = outputAddress;
	}

	/**
	 * @return the outputAddress
	 */
	public OutputAddress getOutputAddress() {
		return outputAddress;
	}

	/**
	 * @param sequence
	 *            the sequence to set
	 */
	public void setSequence(long sequence) {
		this.sequence = sequence;
	}

	/**
	 * @return the sequence
	 */
	public long getSequence() {
		return sequence;
	}

	/**
	 * @param longitude
	 *            the longitude to set
	 */
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	/**
	 * @return the longitude
	 */
	public double getLongitude() {
		return longitude;
	}

	/**
	 * @param latitude
	 *            the latitude to set
	 */
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	/**
	 * @return the latitude
	 */
	public double getLatitude() {
		return latitude;
	}

	/**
	 * @param matchCode
	 *            the matchCode to set
	 */
	public void setMatchCode(String matchCode) {
		this.matchCode = matchCode;
	}

	/**
	 * @return the matchCode
	 */
	public String getMatchCode() {
		return matchCode;
	}

	/**
	 * @param errorMessage
	 *            the errorMessage to set
	 */
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	/**
	 * @return the errorMessage
	 */
	public String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * @param matchVector
	 *            the matchVector to set
	 */
	public void setMatchVector(String matchVector) {
		this.matchVector = matchVector;
	}

	/**
	 * @return the matchVector
	 */
	public String getMatchVector() {
		return matchVector;
	}
}
