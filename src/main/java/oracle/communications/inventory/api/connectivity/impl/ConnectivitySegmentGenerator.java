/*
 * Assigns segment numbers to a service connectivity from a shared sequence generator. Only
 * service-based connectivities get numbers; for any other format the empty list is returned. The
 * sequence context is built from the connectivity's function name and serial, so each such pair
 * counts on its own. Contiguous requests reserve a block and number it from the returned start;
 * other requests take whatever collection the generator returns.
 */
package oracle.communications.inventory.api.connectivity.impl;

import java.util.ArrayList;
import java.util.Collection;

import oracle.communications.inventory.api.common.SequenceGenerator;
import oracle.communications.inventory.api.entity.ConnectivityIdentifierFormat;
import oracle.communications.inventory.api.entity.SequenceProcessType;
import oracle.communications.inventory.api.entity.ServiceConnectivity;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.platform.persistence.PersistenceHelper;

public class ConnectivitySegmentGenerator  {

	final private Log log = LogFactory.getLog(ConnectivitySegmentGenerator.class);
	
	public Collection<Integer> getSegments(ServiceConnectivity connectivity, int quantity, boolean contiguous)  {
		// Sized to quantity, though the non-contiguous path replaces this list with the
		// generator's result.
		Collection<Integer> segments = new ArrayList<Integer>(quantity);
		int startValue = -1;
		SequenceGenerator sequenceGenerator = PersistenceHelper.makeSequenceGenerator();
		// The connectivity, its function and its identifier format must be non-null, or a
		// NullPointerException is thrown before anything is allocated.
		String function = connectivity.getConnectivityFunction().getName();
		String serial = new Integer(connectivity.getSerial()).toString();	    	
		String context = null;
		SequenceProcessType sequenceProcessType = null;
	    	
		if (connectivity.getIdentifierFormat().equals(ConnectivityIdentifierFormat.SERVICE_BASED)) {
			context = sequenceGenerator.getContext(function, serial);
			sequenceProcessType = SequenceProcessType.SERVICE_BASED_CONNECTIVITY_IDENTIFIER_SEGMENT;
			
	        if (contiguous) {
				int start = -1;
				if (startValue > 0) {
					start = sequenceGenerator.nextValue(sequenceProcessType, context, quantity,startValue);
				} else {
					start = sequenceGenerator.nextValue(sequenceProcessType, context, quantity);
				}
	            // Numbers the block from the returned start: start 7 with quantity 3 gives 7, 8,
	            // 9.
	            for (int i = 0; i < quantity; i++) {
	            	segments.add(start+i);
	            }
	        } else {
	            if (startValue > 0) {
	                segments = sequenceGenerator.nextValue(sequenceProcessType, context, quantity, startValue,true);
	            } else {
	                segments = sequenceGenerator.nextValue(sequenceProcessType, context, quantity,true);
	            }
	        }
		}
		return segments;
	}
}
