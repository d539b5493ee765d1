/*
 * Pairs a rate code with a count and renders the pair as a short label. The count defaults to one,
 * and there is no rate code until one is set.
 */
package oracle.communications.inventory.api.capacity;

import java.io.Serializable;

import oracle.communications.inventory.api.entity.RateCode;

public class RateCodeAndQuantity implements Serializable {
private int quantity=1;
private RateCode rateCode=null;

	public RateCodeAndQuantity() {
	}
	public RateCodeAndQuantity(RateCode p_rateCode, int p_quantity) {
		rateCode=p_rateCode;
		quantity=p_quantity;
	}
	public int getQuantity() {
		return quantity;
	}
	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}
	public RateCode getRateCode() {
		return rateCode;
	}
	public void setRateCode(RateCode rateCode) {
		this.rateCode = rateCode;
	}
	/**
	 * For a quantity of 3, this yields "(3) " followed by the rate code's name. A rate code must
	 * be set before this is called.
	 */
	public String getDisplayLabel() {
		return "("+quantity+") "+rateCode.getName();
	}

}
