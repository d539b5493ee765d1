/*
 * Comparator for configuration versions. A null argument counts as smaller than any non-null
 * version, and two non-null versions are ordered by their version numbers.
 */
package oracle.communications.inventory.api.service.impl;

import java.util.Comparator;

import oracle.communications.inventory.api.entity.common.InventoryConfigurationVersion;

public class ServiceConfigurationVersionComparator implements Comparator<InventoryConfigurationVersion> {

    @Override
    public int compare(InventoryConfigurationVersion inventoryConfigurationVersion1, InventoryConfigurationVersion inventoryConfigurationVersion2) {
        // nulls first, then ascending by version number
        int result = 0;
		// Two null arguments compare as equal, giving 0.
		if (inventoryConfigurationVersion1 == null && inventoryConfigurationVersion2 == null) {
			result = 0;
		} else if (inventoryConfigurationVersion1 == null
				&& inventoryConfigurationVersion2 != null) {
			result = -1;
		} else if (inventoryConfigurationVersion1 != null
				&& inventoryConfigurationVersion2 == null) {
			result = 1;
		} else {		           
		    Integer versionNumber1 = new Integer(inventoryConfigurationVersion1.getVersionNumber());
		    Integer versionNumber2 = new Integer(inventoryConfigurationVersion2.getVersionNumber());
		    // Integer.compareTo returns the sign of the comparison without subtracting, so there
		    // is no overflow. For version numbers 3 and 7 the result is negative, and version 3
		    // sorts first.
		    result = versionNumber1.compareTo(versionNumber2);			
		}
     
      return result;
    }
}
