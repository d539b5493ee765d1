package oracle.communications.inventory.api.location;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Maps an output_address element with direct field binding. Every attribute is optional, and
 * absent text attributes stay null.
 */
@XmlRootElement(name = "output_address")
@XmlAccessorType(XmlAccessType.FIELD)
public class OutputAddress {
	@XmlAttribute(name = "name")
	private String name;

	@XmlAttribute(name = "house_number")
	private String houseNumber;

	@XmlAttribute(name = "street")
	private String street;

	@XmlAttribute(name = "country")
	private String country;

	@XmlAttribute(name = "builtup_area")
	private String builtupArea;

	@XmlAttribute(name = "order1_area")
	private String order1Area;

	/**
	 * Postal codes are kept as strings, so leading zeros survive. For example, "02134" stays
	 * "02134" and does not become 2134.
	 */
	@XmlAttribute(name = "postal_code")
	private String postalCode;

	/**
	 * This is bound separately from postal_code and is never joined to it here.
	 */
	@XmlAttribute(name = "postal_addon_code")
	private String postalAddonCode;

	@XmlAttribute(name = "side")
	private String side;

	/**
	 * A missing percent attribute reads as 0.0.
	 */
	@XmlAttribute(name = "percent")
	private double percent;

	/**
	 * Kept as text, with no numeric parsing.
	 */
	@XmlAttribute(name = "edge_id")
	private String edgeId;

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param houseNumber
	 *            the houseNumber to set
	 */
	public void setHouseNumber(String houseNumber) {
		this.houseNumber = houseNumber;
	}

	/**
	 * @return the houseNumber
	 */
	public String getHouseNumber() {
		return houseNumber;
	}

	/**
	 * @param street
	 *            the street to set
	 */
	public void setStreet(String street) {
		this.street = street;
	}

	/**
	 * @return the street
	 */
	public String getStreet() {
		return street;
	}

	/**
	 * @param country
	 *            the country to set
	 */
	public void setCountry(String country) {
		this.country = country;
	}

	/**
	 * @return the country
	 */
	public String getCountry() {
		return country;
	}

	/**
	 * @param builtupArea
	 *            the builtupArea to set
	 */
	public void setBuiltupArea(String builtupArea) {
		this.builtupArea = builtupArea;
	}

	/**
	 * @return the builtupArea
	 */
	public String getBuiltupArea() {
		return builtupArea;
	}

	/**
	 * @param order1Area
	 *            the order1Area to set
	 */
	public void setOrder1Area(String order1Area) {
		this.order1Area = order1Area;
	}

	/**
	 * @return the order1Area
	 */
	public String getOrder1Area() {
		return order1Area;
	}

	/**
	 * @param postalAddonCode
	 *            the postalAddonCode to set
	 */
	public void setPostalAddonCode(String postalAddonCode) {
		this.postalAddonCode = postalAddonCode;
	}

	/**
	 * @return the postalAddonCode
	 */
	public String getPostalAddonCode() {
		return postalAddonCode;
	}

	/**
	 * @param side
	 *            the side to set
	 */
	public void setSide(String side) {
		this.side = side;
	}

	/**
	 * @return the side
	 */
	public String getSide() {
		return side;
	}

	/**
	 * @param percent
	 *            the percent to set
	 */
	public void setPercent(double percent) {
		this.percent = percent;
	}

	/**
	 * @return the percent
	 */
	public double getPercent() {
		return percent;
	}

	/**
	 * @param edgeId
	 *            the edgeId to set
	 */
	public void setEdgeId(String edgeId) {
		this.edgeId = edgeId;
	}

	/**
	 * @return the edgeId
	 */
	public String getEdgeId() {
		return edgeId;
	}

	/**
	 * @param postalCode
	 *            the postalCode to set
	 */
	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	/**
	 * @return the postalCode
	 */
	public String getPostalCode() {
		return postalCode;
	}
}
