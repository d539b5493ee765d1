/*
 * Hands out serial numbers for connectivity identifiers from a sequence generator, using a
 * sequence context that depends on the identifier format. getSerialNumbers reuses the
 * connectivity's own serial when one is set and a single value is wanted. Otherwise it builds a
 * service-based, location-based or custom context and draws one or more values, either contiguous
 * or not. getUnusedSerialNumber wraps it. When the connectivity has no serial yet, it keeps
 * drawing until a query finds no other connectivity with the same identifier parts and the first
 * drawn serial. The finder used for those queries is reset between passes and closed on exit.
 */
package oracle.communications.inventory.api.connectivity.impl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;

import oracle.communications.inventory.api.common.SequenceGenerator;
import oracle.communications.inventory.api.connectivity.ConnectivityManager;
import oracle.communications.inventory.api.entity.Connectivity;
import oracle.communications.inventory.api.entity.ConnectivityIdentifierFormat;
import oracle.communications.inventory.api.entity.NetworkConnectivity;
import oracle.communications.inventory.api.entity.SequenceProcessType;
import oracle.communications.inventory.api.entity.ServiceConnectivity;
import oracle.communications.inventory.api.entity.UnitOfMeasure;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;

/**
 * utility class for getting the serial numbers for a connectivity
 */

class ConnectivitySerialGenerator {
	
  /**
   * Used only to record a failure to build the custom-format context.
   */
  private final Log log = LogFactory.getLog(ConnectivitySerialGenerator.class);

  /**
   * Returns the current time in milliseconds as the serial; the connectivity argument is not read.
   */
  public Long getNextSerialNumber(NetworkConnectivity nc) {		
	return System.currentTimeMillis();
  }

  /**
   * quantity sets both the initial list capacity and how many values are drawn. contiguous chooses
   * between one run of consecutive values and whatever collection the generator returns. An empty
   * collection comes back when the custom context cannot be built.
   */
  public Collection<Integer> getSerialNumbers(Connectivity nc, String aNetworkLocationEntityCode,
		String zNetworkLocationEntityCode, int quantity, boolean contiguous) {
	Collection<Integer> serials = new ArrayList<Integer>(quantity);
	// A set serial with a quantity of one short-circuits: no generator is made and the existing
	// serial is the only element.
	if (nc.getSerial() > 0 && quantity == 1) {
		serials.add(nc.getSerial());
	}
	else {
		// -1 means no start hint. A positive existing serial, for example 7 with a quantity of 3,
		// is passed to the generator as the starting value instead.
		int startValue = -1;
		if (nc.getSerial() > 0) {
			startValue = nc.getSerial();		
		}
		SequenceGenerator sequenceGenerator = PersistenceHelper.makeSequenceGenerator();
		String function = nc.getConnectivityFunction().getName();
		String context = null;
		SequenceProcessType sequenceProcessType = null;
		
		// Service-based identifiers draw from one sequence per connectivity function name.
		if (nc.getIdentifierFormat().equals(ConnectivityIdentifierFormat.SERVICE_BASED)) {
			context = sequenceGenerator.getContext(function);
			sequenceProcessType = SequenceProcessType.SERVICE_BASED_CONNECTIVITY_IDENTIFIER_SERIAL_NBR;
		} else if (nc.getIdentifierFormat().equals(ConnectivityIdentifierFormat.LOCATION_BASED)) {
			// May be null when there is neither a rate code nor a complete committed rate; it is
			// passed into the context as is.
			String rateCodeString = getRateCodeFromConnectivity(nc);

			// The two location codes are ordered case-insensitively before the context is built,
			// so A-to-Z and Z-to-A with the same rate and function share one sequence. For
			// example, codes "NYC" and "bos" compare positive, so the context is built as (bos,
			// NYC, ...). The A code must not be null here, since compareToIgnoreCase is called on
			// it.
			if (aNetworkLocationEntityCode.compareToIgnoreCase(zNetworkLocationEntityCode) <= 0) {
				context = sequenceGenerator.getContext(aNetworkLocationEntityCode,
					zNetworkLocationEntityCode,rateCodeString, function);
			} else {
				context = sequenceGenerator.getContext(zNetworkLocationEntityCode,
					aNetworkLocationEntityCode,rateCodeString, function);
			}
			sequenceProcessType = SequenceProcessType.LOCATION_BASED_CONNECTIVITY_IDENTIFIER_SERIAL_NBR;
		} else {
			// Any other format asks the connectivity manager for a custom context. A validation
			// failure is logged and ends the call with the still-empty collection.
			ConnectivityManager connectivityManager = PersistenceHelper.makeConnectivityManager();
			try {
				context = connectivityManager.getCustomConnectivityIdentifierContext(nc);
			} catch(ValidationException ve) {
				log.error(ve.getMessage());
				return serials;
			}
			sequenceProcessType = SequenceProcessType.CUSTOM_BASED_CONNECTIVITY_IDENTIFIER_SERIAL_NBR;
		}

		// In the contiguous case the generator yields one starting value and the serials are that
		// value plus 0 to quantity-1. For example, start 40 with quantity 3 gives 40, 41, 42.
		if (contiguous) {
			int start = -1;
			if (startValue > 0) {
				start = sequenceGenerator.nextValue(sequenceProcessType, context,quantity, startValue);
			}
			else {
				start = sequenceGenerator.nextValue(sequenceProcessType, context,quantity);
			}
			for (int i = 0; i < quantity; i++) {
				serials.add(start + i);
			}
		}
		else {
			// The pre-sized list is replaced by the collection the generator returns.
			if (startValue > 0) {
				serials = sequenceGenerator.nextValue(sequenceProcessType, context,quantity, startValue, true);
			} else {
				serials = sequenceGenerator.nextValue(sequenceProcessType, context,quantity, true);
			}
		}
	}
	return serials;	
  }
		

  /**
   * Prefers the rate code's name. For a service connectivity without one, it falls back to the
   * committed information rate truncated to an int, then a space and the unit's id; for example,
   * 10.7 with unit id U gives "10 U". Returns null when neither source is complete.
   */
  private String getRateCodeFromConnectivity(Connectivity connectivity) {
	String rateCodeString = null;
	if (connectivity.getRateCode() != null) {
		rateCodeString = connectivity.getRateCode().getName();
	}
	else if (connectivity instanceof ServiceConnectivity) {
		ServiceConnectivity serviceConnectivity = (ServiceConnectivity) connectivity;
		BigDecimal cir = serviceConnectivity.getCommittedInformationRate();
		UnitOfMeasure uom = serviceConnectivity.getCommittedInformationRateUoM();
		if (cir != null && uom != null) {
			rateCodeString = cir.intValue() + " " + uom.getId();
		}
	}
	return rateCodeString;
  }

  /**
   * When the connectivity already has a serial, the drawn serials are returned without any lookup.
   * Otherwise values are redrawn until the lookup for the first drawn serial comes back empty.
   */
  public Collection<Integer> getUnusedSerialNumber(Connectivity nc, String aNetworkLocationEntityCode,
		String zNetworkLocationEntityCode, int quantity, boolean contiguous) {
	Finder finder = PersistenceHelper.makeFinder();
	Collection<Integer> serials = null;
	try {
		// A serial of zero or below marks the connectivity as unnumbered, and only that case is
		// checked against stored connectivities.
		boolean idAlreadyUsed = (nc.getSerial() <= 0)?true:false;
		serials = getSerialNumbers(nc, aNetworkLocationEntityCode, zNetworkLocationEntityCode, quantity, contiguous);
		while (idAlreadyUsed == true) {
			Collection list = findConnectivitiesWithSameIdentifier(finder, nc, aNetworkLocationEntityCode,
				zNetworkLocationEntityCode, serials);
			// The same finder is reused on the next pass, so it is reset before parameters are
			// bound again.
			finder.reset();
			if (list.isEmpty()) {
				idAlreadyUsed = false;
				break;
			}
			serials = getSerialNumbers(nc, aNetworkLocationEntityCode, zNetworkLocationEntityCode, quantity, contiguous);
		}
	} finally {
		// Closed in finally, so the finder is released even when drawing or querying throws.
		finder.close();
	}
	return serials;
  }
  
  /**
   * Only location-based and service-based formats are looked up. Any other format, or a
   * location-based one with neither a rate code nor a service connectivity with a committed-rate
   * unit, returns an empty list,
   * which the caller treats as unused.
   */
  private Collection findConnectivitiesWithSameIdentifier(Finder finder, Connectivity connectivity,
		String aNetworkLocationEntityCode, String zNetworkLocationEntityCode, Collection<Integer> serials) {
	Collection list = new ArrayList();
	if (ConnectivityIdentifierFormat.LOCATION_BASED.equals(connectivity.getIdentifierFormat())) {
		if (connectivity.getRateCode() != null) {
			finder.addParameter("pAEntityCode", aNetworkLocationEntityCode);
			finder.addParameter("pZEntityCode", zNetworkLocationEntityCode);
			finder.addParameter("prateCode", connectivity.getRateCode().getEntityId());
			finder.addParameter("pfunction", connectivity.getConnectivityFunction().getEntityId());
			// Only the first element of serials is bound, so with a quantity above one the other
			// drawn values are not compared.
			finder.addParameter("pSerial", serials.iterator().next());
			finder.addParameter("pIdentifierFormat", ConnectivityIdentifierFormat.LOCATION_BASED);
			// Endpoints match in either order, mirroring the ordered sequence context;
			// capacity-unit connectivities are excluded.
			list = finder.findByJPQL(
				"select o from Connectivity o " + "where "
				+ "((o.aNetworkLocationEntityCode=:pAEntityCode and o.zNetworkLocationEntityCode=:pZEntityCode) or "
				+ " (o.aNetworkLocationEntityCode=:pZEntityCode and o.zNetworkLocationEntityCode=:pAEntityCode)) "
				+ "and o.rateCode.entityId=:prateCode "
				+ "and o.connectivityFunction.entityId=:pfunction "
				+ "and o.serial=:pSerial "
				+ "and o.isCapacityUnit=false "
				+ "and o.identifierFormat=:pIdentifierFormat");
		}
		else if (connectivity instanceof ServiceConnectivity
			&& ((ServiceConnectivity) connectivity).getCommittedInformationRateUoM() != null) {
			finder.addParameter("pAEntityCode", aNetworkLocationEntityCode);
			finder.addParameter("pZEntityCode", zNetworkLocationEntityCode);
			finder.addParameter("pCir", ((ServiceConnectivity) connectivity).getCommittedInformationRate());
			finder.addParameter("pUom", ((ServiceConnectivity) connectivity).getCommittedInformationRateUoM()
				.getEntityId());
			finder.addParameter("pfunction", connectivity.getConnectivityFunction().getEntityId());
			finder.addParameter("pSerial", serials.iterator().next());
			finder.addParameter("pIdentifierFormat", ConnectivityIdentifierFormat.LOCATION_BASED);
			// Same match on ServiceConnectivity, with the committed rate value and its unit's
			// entity id in place of the rate code.
			list = finder.findByJPQL(
				"select o from ServiceConnectivity o " + "where "
				+ "((o.aNetworkLocationEntityCode=:pAEntityCode and o.zNetworkLocationEntityCode=:pZEntityCode) or "
				+ " (o.aNetworkLocationEntityCode=:pZEntityCode and o.zNetworkLocationEntityCode=:pAEntityCode)) "
				+ "and o.committedInformationRate=:pCir "
				+ "and o.committedInformationRateUoM.entityId = :pUom " + "and o.connectivityFunction.entityId=:pfunction "
				+ "and o.serial=:pSerial "
				+ "and o.isCapacityUnit=false " + "and o.identifierFormat=:pIdentifierFormat");
		}
	}
	else if (ConnectivityIdentifierFormat.SERVICE_BASED.equals(connectivity.getIdentifierFormat())) {
		// Service-based identifiers are matched on function and serial alone, so no location codes
		// are bound.
		finder.addParameter("pfunction", connectivity.getConnectivityFunction().getEntityId());
		finder.addParameter("pSerial", serials.iterator().next());
		finder.addParameter("pIdentifierFormat", ConnectivityIdentifierFormat.SERVICE_BASED);
		list = finder.findByJPQL(
			"select o from Connectivity o " + "where "
			+ " o.connectivityFunction.entityId=:pfunction "
			+ "and o.serial=:pSerial "
			+ "and o.isCapacityUnit=false "
			+ "and o.identifierFormat=:pIdentifierFormat");
	}
	return list;
  }
}
