/*
 * Holds one geocoding result: a match code and match mode, plus longitude and latitude kept as
 * BigDecimal so coordinates keep their exact decimal digits. All fields start null, and the
 * setters store values without checks.
 */
package oracle.communications.inventory.api.topology;

import java.math.BigDecimal;

public class GeoCodeData {

	private BigDecimal matchCode;
	private String matchMode;
	private BigDecimal longitude;
	private BigDecimal latitude;

	public GeoCodeData() {
	}
	
	public BigDecimal getMatchCode() {
		return matchCode;
	}

	public void setMatchCode(BigDecimal matchCode) {
		this.matchCode = matchCode;
	}

	public String getMatchMode() {
		return matchMode;
	}

	public void setMatchMode(String matchMode) {
		this.matchMode = matchMode;
	}

	public BigDecimal getLongitude() {
		return longitude;
	}

	public void setLongitude(BigDecimal longitude) {
		this.longitude = longitude;
	}

	public BigDecimal getLatitude() {
		return latitude;
	}

	/**
	 * Latitude is set only through this method name, and getLatitude reads the value back.
	 */
	public void setLatitide(BigDecimal latitude) {
		this.latitude = latitude;
	}
}
