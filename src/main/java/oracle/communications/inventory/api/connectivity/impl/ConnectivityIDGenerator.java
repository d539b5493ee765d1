/*
 * Builds a text identifier for a connectivity in the way its identifier format asks.
 * getConnectivityIdentifier picks one of three builders. The location-based builder joins the A
 * and Z location codes (in case-insensitive alphabetical order), then a rate code or committed
 * information rate, the function, the serial and, for multiplexed network channels, the unit. The
 * service-based builder joins the function, the serial and a segment. The custom builder hands off
 * to a ConnectivityManager made by PersistenceHelper. Both text builders use an isEmpty flag so "
 * / " is written only between parts.
 */
package oracle.communications.inventory.api.connectivity.impl;

import java.math.BigDecimal;

import oracle.communications.inventory.api.connectivity.ConnectivityManager;
import oracle.communications.inventory.api.entity.Connectivity;
import oracle.communications.inventory.api.entity.ConnectivityIdentifierFormat;
import oracle.communications.inventory.api.entity.NetworkConnectivity;
import oracle.communications.inventory.api.entity.ServiceConnectivity;
import oracle.communications.inventory.api.entity.UnitOfMeasure;
import oracle.communications.inventory.api.entity.common.MultiplexedChannel;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.PersistenceHelper;

public class ConnectivityIDGenerator {
	private final Log logger = LogFactory.getLog(ConnectivityIDGenerator.class);
	/**
	 * Read once when the object is built, so a later change to the logger level does not change
	 * what this instance logs.
	 */
	private final boolean isDebugEnabled = logger.isDebugEnabled();

	/**
	 * Returns "" when the format is null or is none of the three handled values; the custom branch
	 * may return null instead.
	 */
	protected String getConnectivityIdentifier(Connectivity connectivity, ConnectivityIdentifierFormat connectivityIdentifierFormat) {
		String connectivityIdentifier = "";
		if (connectivityIdentifierFormat != null) {
			if (connectivityIdentifierFormat.equals(ConnectivityIdentifierFormat.LOCATION_BASED)) {
				connectivityIdentifier = getLocationBasedConnectivityIdentifier(connectivity);
			} else if (connectivityIdentifierFormat.equals(ConnectivityIdentifierFormat.SERVICE_BASED)) {
				connectivityIdentifier = getServiceBasedConnectivityIdentifier(connectivity);
			} else if (connectivityIdentifierFormat.equals(ConnectivityIdentifierFormat.CUSTOM_IDENTIFICATION)) {
				connectivityIdentifier = getCustomBasedConnectivityIdentifier(connectivity);
			}
		}
		return connectivityIdentifier;
	}

	private String getLocationBasedConnectivityIdentifier(Connectivity connectivity) {
		if (isDebugEnabled) {
			logger.debug("", "Entered ConnectivityIDGenerator.getLocationBasedConnectivityIdentifier");
		}

		StringBuilder identifier = new StringBuilder("");
		if (connectivity != null) {
			//Check if there is location flip name
			boolean locationFlipInNameRequired = false;
			// Flips the pair when the A code sorts after the Z code, ignoring case: A "NYC" and Z
			// "BOS" give "BOS / NYC". If either code is null there is no flip, and the code that
			// is present is written as it is.
			if (connectivity.getANetworkLocationEntityCode() != null && connectivity.getZNetworkLocationEntityCode() != null &&
					connectivity.getANetworkLocationEntityCode().compareToIgnoreCase(connectivity.getZNetworkLocationEntityCode()) > 0) {
				locationFlipInNameRequired = true;
			}

			// Stays true until some part has been appended, so the first part gets no leading
			// separator and every later part gets " / " before it.
			boolean isEmpty = true;
			if (connectivity.getANetworkLocationEntityCode() != null) {
				isEmpty = false;
				if (locationFlipInNameRequired) {
					identifier.append(connectivity.getZNetworkLocationEntityCode());
				} else {
					identifier.append(connectivity.getANetworkLocationEntityCode());
				}
			}

			if (connectivity.getZNetworkLocationEntityCode() != null) {
				if (!isEmpty) {
					identifier.append(" / ");
				}
				isEmpty = false;

				if (locationFlipInNameRequired) {
					identifier.append(connectivity.getANetworkLocationEntityCode());
				} else {
					identifier.append(connectivity.getZNetworkLocationEntityCode());
				}
			}

			if (connectivity.getRateCode() != null) {
				if (!isEmpty) {
					identifier.append(" / ");
				}
				isEmpty = false;
				identifier.append(connectivity.getRateCode().getName());
			} else if (ConnectivityUtils.isStandAloneServiceConnectivity(connectivity)){
				BigDecimal committedInformationRateAmount = ((ServiceConnectivity) connectivity).getCommittedInformationRate();
				UnitOfMeasure committedInformationRateUOM = ((ServiceConnectivity) connectivity).getCommittedInformationRateUoM();
				if ((committedInformationRateAmount != null) && (committedInformationRateUOM != null)){
					String cirLabel = committedInformationRateAmount + " " + committedInformationRateUOM.getId();
					if (!isEmpty) {
						identifier.append(" / ");
					}
					isEmpty = false;
					identifier.append(cirLabel);
				}				
			}

			if (connectivity.getConnectivityFunction() != null) {
				if (!isEmpty) {
					identifier.append(" / ");
				}
				isEmpty = false;
				identifier.append(connectivity.getConnectivityFunction().getName());
			}

			// Only a positive serial is written; zero or a negative serial leaves it out.
			if (connectivity.getSerial() > 0) {
				if (!isEmpty) {
					identifier.append(" / ");
				}
				isEmpty = false;
				identifier.append(connectivity.getSerial());
			}

			// The unit goes last, so isEmpty is not updated after it.
			if (connectivity instanceof MultiplexedChannel && connectivity instanceof NetworkConnectivity) {
				NetworkConnectivity nc = (NetworkConnectivity) connectivity;
				if (nc.getUnit() != null) {
					if (!isEmpty) {
						identifier.append(" / ");
					}
					identifier.append(nc.getUnit());
				}
			}
		}
		if (isDebugEnabled) {
			logger.debug("", "Leaving ConnectivityIDGenerator.getConnectivityIdentifier with value:"+identifier.toString());
		}
		return identifier.toString();
	}

	private String getServiceBasedConnectivityIdentifier(Connectivity connectivity) {
		StringBuilder identifier = new StringBuilder("");
		if (connectivity != null) {
			boolean isEmpty = true;
			if (connectivity.getConnectivityFunction() != null) {
				if (!isEmpty) {
					identifier.append(" / ");
				}
				isEmpty = false;
				identifier.append(connectivity.getConnectivityFunction().getName());
			}

			if (connectivity.getSerial() > 0) {
				if (!isEmpty) {
					identifier.append(" / ");
				}
				isEmpty = false;
				identifier.append(connectivity.getSerial());
			}

			if (connectivity instanceof ServiceConnectivity) {
				// The segment is added only for service-configuration-controlled service
				// connectivities with a non-empty segment: function "F", serial 5 and segment "2"
				// give "F / 5 / 2".
				if (ConnectivityUtils.isServiceConfigurationControlledServiceConnectivity(connectivity)) {
					if (!Utils.isEmpty(((ServiceConnectivity) connectivity).getSegment())) {
						if (!isEmpty) {
							identifier.append(" / ");
						}
						identifier.append(((ServiceConnectivity) connectivity).getSegment());
					}
				}
			}
		}
		return identifier.toString();
	}
	
	private String getCustomBasedConnectivityIdentifier(Connectivity connectivity) {
		String identifier = null;
		// A new manager is made on each call; a ValidationException is logged and the method
		// returns null rather than passing the exception on.
		ConnectivityManager connectivityManager = PersistenceHelper.makeConnectivityManager(Connectivity.class);
		try {
			identifier = connectivityManager.generateCustomConnectivityIdentifier(connectivity);
		} catch (ValidationException e) {
			logger.error(e.getMessage());
		}
		return identifier;
	}
}
