/*
 * Specializes connectivity creation for service connectivities by reusing the base build,
 * validation and identifier steps and adding the service-only parts. After the base build it
 * copies the committed and maximum information rates, their units and the segment from the
 * template. Validation adds a check that the maximum rate is not below the committed one. Capacity
 * creation records only required capacity, and identifier generation may first assign a segment.
 */
package oracle.communications.inventory.api.connectivity.impl;

import java.util.Collection;

import oracle.communications.inventory.api.capacity.CapacityManager;
import oracle.communications.inventory.api.capacity.impl.CapacityUtilities;
import oracle.communications.inventory.api.entity.Connectivity;
import oracle.communications.inventory.api.entity.ServiceConnectivity;
import oracle.communications.inventory.api.entity.UnitOfMeasure;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.PersistenceHelper;

public class ServiceConnectivityCreator extends ConnectivityCreator {

	private final Log	log	= LogFactory.getLog(ServiceConnectivityCreator.class);

	@Override
	public Connectivity buildConnectivity(Connectivity connectivity,
											String aNetworkLocationEntityCode,
											String zNetworkLocationEntityCode,
											Integer serial) throws ValidationException {

		// The base class builds the new connectivity first; the service fields are layered on top
		// of its result.
		Connectivity newlyBuiltConnectivity = super.buildConnectivity(connectivity, aNetworkLocationEntityCode, zNetworkLocationEntityCode,
				serial);

		// The service fields are copied only when the template is a ServiceConnectivity, and the
		// built object is then cast to that same type.
		if (connectivity instanceof ServiceConnectivity) {
			setServiceConnectivityRelatedFields((ServiceConnectivity) newlyBuiltConnectivity, (ServiceConnectivity) connectivity);
		}

		return newlyBuiltConnectivity;
	}

	@Override
	protected void createCapacityRelations(Connectivity connectivity) {
		CapacityUtilities capacityUtilities = new CapacityUtilities();
		// The cast means this path expects a ServiceConnectivity; only required capacity is
		// created here, none provided.
		capacityUtilities.createCapacityRequired((ServiceConnectivity) connectivity);		
	}

	@Override
	protected void createCapacityRelations(Connectivity connectivity, int consumablePercent) {
		// The consumable percent is ignored, so both overloads create the same required capacity.
		createCapacityRelations(connectivity);
	}

	
	
	
	@Override
	protected void validateCreateConnectivity(	Connectivity connectivity,
												String aNetworkLocationEntityCode,
												String zNetworkLocationEntityCode,
												int quantity) throws ValidationException {
		
		// The base checks run first; the rate comparison below is added on top of them.
		super.validateCreateConnectivity(connectivity, aNetworkLocationEntityCode, zNetworkLocationEntityCode, quantity);
		
		ServiceConnectivity serviceConnectivity = (ServiceConnectivity) connectivity;
		CapacityManager capacityManager = PersistenceHelper.makeCapacityManager();
		int compareReturnCode = capacityManager.compareUnitAmounts(	serviceConnectivity.getMaxInformationRate(),
				serviceConnectivity.getMaxInformationRateUoM(),
				serviceConnectivity.getCommittedInformationRate(),
				serviceConnectivity.getCommittedInformationRateUoM());
		
		// A result of -1 is taken to mean the maximum rate is below the committed rate; any other
		// result passes, and the error is logged here rather than thrown.
		if (compareReturnCode == -1) {
			log.validationError("serviceConnectivity.maxInformationRateLessThanCommittedInformationRate", new Object[] {});
		}
		
	}

	/**
	 * Mutator to set Service type connectivity related specific fields
	 * 
	 * @param newServiceConnectivity
	 * @param oldServiceConnectivity
	 */
	private void setServiceConnectivityRelatedFields(	ServiceConnectivity newServiceConnectivity,
														ServiceConnectivity oldServiceConnectivity) {
		newServiceConnectivity.setCommittedInformationRate(oldServiceConnectivity.getCommittedInformationRate());
		UnitOfMeasure committedInformationRateUOM = oldServiceConnectivity.getCommittedInformationRateUoM();
		// Detached units are reconnected before assignment so the new connectivity refers to a
		// connected instance; a null unit is copied through as null.
		if (committedInformationRateUOM != null && committedInformationRateUOM.isDetached()) {
			committedInformationRateUOM = (UnitOfMeasure) committedInformationRateUOM.connect();
		}
		newServiceConnectivity.setCommittedInformationRateUoM(committedInformationRateUOM);
		newServiceConnectivity.setMaxInformationRate(oldServiceConnectivity.getMaxInformationRate());
		UnitOfMeasure maxInformationRateUOM = oldServiceConnectivity.getMaxInformationRateUoM();
		if (maxInformationRateUOM != null && maxInformationRateUOM.isDetached()) {
			maxInformationRateUOM = (UnitOfMeasure) maxInformationRateUOM.connect();
		}
		newServiceConnectivity.setMaxInformationRateUoM(maxInformationRateUOM);
		newServiceConnectivity.setSegment(oldServiceConnectivity.getSegment());
	}

	private String generateSegment(ServiceConnectivity serviceConnectivity) {
		String segment = null;
		ConnectivitySegmentGenerator segmentGenerator = new ConnectivitySegmentGenerator();
		// Asks the generator for exactly one segment and keeps its first value as text; when none
		// comes back the segment stays null.
		Collection<Integer> segments = segmentGenerator.getSegments(serviceConnectivity, 1, true);

		if (!Utils.isEmpty(segments)) {
			segment = segments.iterator().next().toString();
		}

		return segment;
	}

	@Override
	protected String generateConnectivityIdentifier(Connectivity connectivity) {
		// The segment is stored on the connectivity before the identifier is built, so the
		// generator sees it; it may be null when no segment was produced.
		if (ConnectivityUtils.isServiceConfigurationControlledServiceConnectivity(connectivity)) {
			String segment = generateSegment((ServiceConnectivity) connectivity);
			((ServiceConnectivity) connectivity).setSegment(segment);
		}
		ConnectivityIDGenerator cidGenerator = new ConnectivityIDGenerator();
		return cidGenerator.getConnectivityIdentifier(connectivity, connectivity.getIdentifierFormat());

	}

}
