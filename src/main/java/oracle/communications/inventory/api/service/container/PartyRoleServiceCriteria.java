package oracle.communications.inventory.api.service.container;

/**
 * Holder for party role lookup values. Nothing here checks or defaults the fields, so each may
 * stay null.
 */
public class PartyRoleServiceCriteria {
	
    protected String specificationName;
    protected String partyId;
    protected String partyName;

    /**
     * Gets the value of the partyId property.
     * 
     */
    public String getPartyId() {
        return partyId;
    }

    /**
     * Sets the value of the partyId property.
     * 
     */
    public void setPartyId(String value) {
        this.partyId = value;
    }

    public String getSpecificationName() {
        return specificationName;
    }

    /**
     * Sets the value of the specificationName property.
     * 
     */
    public void setSpecificationName(String value) {
        this.specificationName = value;
    }

    public String getPartyName() {
		return partyName;
	}

	public void setPartyName(String partyName) {
		this.partyName = partyName;
	}

}
