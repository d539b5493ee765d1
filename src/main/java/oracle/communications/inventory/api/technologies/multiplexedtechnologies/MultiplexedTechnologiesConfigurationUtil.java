package oracle.communications.inventory.api.technologies.multiplexedtechnologies;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import oracle.communications.inventory.api.connectivity.impl.TDMConnectivityManagerImpl;
import oracle.communications.inventory.api.entity.MultiplexedConnectivity;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.PipeTerminationPoint;
import oracle.communications.inventory.api.entity.RateCode;
import oracle.communications.inventory.api.entity.SignalTerminationPoint;
import oracle.communications.inventory.api.entity.SignalTerminationPointSpecification;
import oracle.communications.inventory.api.entity.Technology;
import oracle.communications.inventory.api.entity.TrailTerminationPoint;
import oracle.communications.inventory.api.entity.common.MultiplexedFacility;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.technologies.multiplexedtechnologies.configurationobjects.MultiplexedFacilityCapacityConfiguration;
import oracle.communications.inventory.api.technologies.multiplexedtechnologies.configurationobjects.SignalCapacityInfoNode;
import oracle.communications.inventory.api.technologies.multiplexedtechnologies.helpers.TechnologyHelper;

/**
 * Dispatches capacity work to a per-technology utility by exact, case-sensitive match on the
 * technology name. "E-Carrier", "J-Carrier" and "T-Carrier" all go to the JET utility, while SDH,
 * SONET, WDM and OTN each have their own. The utilities are held per instance, so every instance
 * of this class has its own set.
 */
public class MultiplexedTechnologiesConfigurationUtil {
    private final Log log = LogFactory.getLog(TDMConnectivityManagerImpl.class);
    private final boolean isDebugEnabled = log.isDebugEnabled();
    private JETCapacityConfigurationUtil jetConfigurationUtil =
        new JETCapacityConfigurationUtil();
    private SDHCapacityConfigurationUtil sdhCapacityConfigurationUtil =
        new SDHCapacityConfigurationUtil();
    private SONETCapacityConfigurationUtil sonetCapacityConfigurationUtil =
        new SONETCapacityConfigurationUtil();
    private DWDMCapacityConfigurationUtil dwdmCapacityConfigurationUtil =
        new DWDMCapacityConfigurationUtil();
    private OTNCapacityConfigurationUtil otnCapacityConfigurationUtil = 
        new OTNCapacityConfigurationUtil();

    public MultiplexedTechnologiesConfigurationUtil() {
        super();
    }

    /**
     * Responsible for loading capacity configuration for MultiplexedFacility, this is a common API for all multiplexed technologies.
     * Here capacity configuration refers to mapping a multiplexed facility and parts of it to their corresponding values (e.g RateCodes).
     * The technology of the facility's first trail termination point decides which technology specific utility loads the configuration.
     * @param facility - Facility for which Capacity configuration is to be loaded
     * @return Capacity Configuration - structure mapping signal nodes to their corresponding RateCodes, or null if the facility has no termination points
     */
    public MultiplexedFacilityCapacityConfiguration loadCapacityConfiguration(MultiplexedFacility facility) throws ValidationException {
        HashSet<PipeTerminationPoint> tps = new HashSet<PipeTerminationPoint>();
        //Fetch the pipetermination point from the facility
        tps = TechnologyHelper.getPipeTerminationPoints((Pipe)facility);
        // The cast throws ClassCastException if the facility is not a Pipe. When the facility has
        // no pipe termination points, null is returned and available capacity is not touched. Only
        // the first point, in the set's iteration order, is inspected, so all points are expected
        // to share one technology.
        if (null != tps && !tps.isEmpty()) {
            SignalTerminationPoint stp = tps.iterator().next().getSignalTerminationPoint();
            // Stays null if the point is not a TrailTerminationPoint or if none of its rate code's
            // technologies has a known name. That null is still passed to
            // updateConfiguredAvailableCapacity and then returned.
            MultiplexedFacilityCapacityConfiguration loadedCOnfiguration = null;
            //check if signaltermination point is an instance of Trailtermination point as this is valid mapping
            if (stp != null && stp instanceof TrailTerminationPoint) {
                //fetch specification object
                SignalTerminationPointSpecification ttpSpec = stp.getSpecification();
                //Find out the technology used using the specification object
                RateCode rateCode = ttpSpec.getRateCode();
                Set<Technology> technologies = rateCode.getTechnologies();
                // The first matching technology, in the set's iteration order, wins. Each break
                // keeps a later match on the same rate code from replacing the configuration
                // already loaded.
                for (Technology technology : technologies) {
                    // getName() must not be null, since equals is called on it.
                    if (technology.getName().equals("E-Carrier") || 
                        technology.getName().equals("J-Carrier") ||
                        technology.getName().equals("T-Carrier")) {
                        //Trigger jet capacity configuration sub-module and return the loaded configuration
                        loadedCOnfiguration = jetConfigurationUtil.loadJETCarrierConfiguration(facility, stp);
                        break;
                    }
                    if (technology.getName().equals("SDH")) {
                        loadedCOnfiguration = 
                                sdhCapacityConfigurationUtil.loadSDHCapacityConfiguration(facility, stp);
                        break;
                    }
                    if (technology.getName().equals("SONET")) {
                        loadedCOnfiguration = 
                                sonetCapacityConfigurationUtil.loadSONETCapacityConfiguration(facility, stp);
                        break;
                    }
                    if (technology.getName().equals("WDM")) {
                        loadedCOnfiguration = 
                                dwdmCapacityConfigurationUtil.loadDWDMCapacityConfiguration(facility, stp);
                        break;
                    }
                    if (technology.getName().equals("OTN")) {
                        loadedCOnfiguration = 
                                otnCapacityConfigurationUtil.loadOTNCapacityConfiguration(facility, stp);
                        break;
                    }
                }
            }

            //populate the available information
            jetConfigurationUtil.updateConfiguredAvailableCapacity(loadedCOnfiguration);
            // Available capacity is filled in before the configuration reaches the caller.
            return loadedCOnfiguration;
        }
        return null;
    }

    /**
     * Expresses a new configuration on a node, using the utility for the facility's technology
     * rather than the node's rate code. The names are distinct, so at most one branch runs, and an
     * unknown technology does nothing. The facility must also be a MultiplexedFacility.
     */
    public void expressNewConfiguration(SignalCapacityInfoNode expressedConfOnNode, 
                                        MultiplexedConnectivity facility) throws ValidationException {
        try
        {
        Technology technology = facility.getTechnology();
        //based on technology call appropriate configuration util
        if (technology.getName().equals("E-Carrier") || technology.getName().equals("J-Carrier") ||
            technology.getName().equals("T-Carrier")) {
            //Trigger jet capacity configuration sub-module's express new configuration
            jetConfigurationUtil.expressNewConfiguration(expressedConfOnNode, (MultiplexedFacility)facility);
        }
        if (technology.getName().equals("SDH")) {
            sdhCapacityConfigurationUtil.expressNewConfiguration(expressedConfOnNode, 
                                                             (MultiplexedFacility)facility);
        }
        if (technology.getName().equals("WDM")) {
            dwdmCapacityConfigurationUtil.expressNewConfiguration(expressedConfOnNode, 
                                                             (MultiplexedFacility)facility);
        }
        if (technology.getName().equals("SONET")) {
            sonetCapacityConfigurationUtil.expressNewConfiguration(expressedConfOnNode, 
                                                             (MultiplexedFacility)facility);
        }
            if (technology.getName().equals("OTN")) {
                otnCapacityConfigurationUtil.expressNewConfiguration(expressedConfOnNode, (MultiplexedFacility)facility);
            }
        }
        catch(ValidationException vex)
        {
            // Rethrown as is, so the catch below does not wrap it a second time.
            throw vex;
        }
        catch(Exception ex)
        {
           // Anything else, such as a null technology, a null name or a failed cast to
           // MultiplexedFacility, reaches the caller as a ValidationException.
           throw new ValidationException(ex);
        }
    }


    /**
     * Channelizes a node through the utility for the facility's technology, then recomputes
     * available capacity on the node's holding configuration. That update runs even when no
     * technology name matched. Unlike expressNewConfiguration, runtime exceptions such as a failed
     * cast propagate unwrapped.
     */
    public void channelizeANode(SignalCapacityInfoNode nodeToBeChannelized, 
                                MultiplexedConnectivity facility) throws ValidationException {
        Technology technology = facility.getTechnology();

        //based on technology call appropriate configuration util
        if (technology.getName().equals("E-Carrier") || technology.getName().equals("J-Carrier") ||
            technology.getName().equals("T-Carrier")) {
            //Trigger jet capacity configuration sub-module's channelization
            jetConfigurationUtil.channelizeANode(nodeToBeChannelized, (MultiplexedFacility)facility);
        }
        if (technology.getName().equals("SDH")) {
            sdhCapacityConfigurationUtil.channelizeANode(nodeToBeChannelized, 
                                                         (MultiplexedFacility)facility);
        }
        if (technology.getName().equals("SONET")) {
            sonetCapacityConfigurationUtil.channelizeANode(nodeToBeChannelized, 
                                                         (MultiplexedFacility)facility);
        }
        if (technology.getName().equals("WDM")) {
            dwdmCapacityConfigurationUtil.channelizeANode(nodeToBeChannelized, 
                                                         (MultiplexedFacility)facility);
        }
        if (technology.getName().equals("OTN")) {
            otnCapacityConfigurationUtil.channelizeANode(nodeToBeChannelized, (MultiplexedFacility)facility);
        }

        //populate the available information
        jetConfigurationUtil.updateConfiguredAvailableCapacity(nodeToBeChannelized.getConfiguration());
    }


    /**
     * Same dispatch and exception behaviour as channelizeANode, including refreshing available
     * capacity on the node's configuration afterwards.
     */
    public void unChannelizeANode(SignalCapacityInfoNode nodeToBeUnChannelized, 
                                  MultiplexedConnectivity facility) throws ValidationException {
        Technology technology = facility.getTechnology();

        //based on technology call appropriate configuration util
        if (technology.getName().equals("E-Carrier") || technology.getName().equals("J-Carrier") ||
            technology.getName().equals("T-Carrier")) {
            //Trigger jet capacity configuration sub-module's unchannelization
            jetConfigurationUtil.unChannelizeANode(nodeToBeUnChannelized, (MultiplexedFacility)facility);
        }
        if (technology.getName().equals("SDH")) {
            sdhCapacityConfigurationUtil.unChannelizeANode(nodeToBeUnChannelized, 
                                                           (MultiplexedFacility)facility);
        }
        if (technology.getName().equals("WDM")) {
            dwdmCapacityConfigurationUtil.unChannelizeANode(nodeToBeUnChannelized, 
                                                           (MultiplexedFacility)facility);
        }
        if (technology.getName().equals("SONET")) {
            sonetCapacityConfigurationUtil.unChannelizeANode(nodeToBeUnChannelized, 
                                                           (MultiplexedFacility)facility);
        }
        if (technology.getName().equals("OTN")) {
            otnCapacityConfigurationUtil.unChannelizeANode(nodeToBeUnChannelized, (MultiplexedFacility)facility);
        }
        //populate the available information
        jetConfigurationUtil.updateConfiguredAvailableCapacity(nodeToBeUnChannelized.getConfiguration());
    }

    /**
     * Returns the rate codes still available on the given node, delegating to the utility of the node's technology.
     * @param expressedConfOnNode node whose available rate codes are requested
     * @return available rate codes with their counts, or an empty map if no known technology matches
     * @throws ValidationException
     */
    public Map<RateCode, Integer> getAllAvailableRateCodesFromNode(SignalCapacityInfoNode expressedConfOnNode) throws ValidationException {
        // Unlike the other dispatchers, this takes the technology from the rate code of the node's
        // mapped STP. The node therefore needs a mapped STP with a specification and a rate code,
        // and the first matching technology returns.
        Set<Technology> technologies = expressedConfOnNode.getMappedSTP().getSpecification().getRateCode().getTechnologies();
        for (Technology technology : technologies) {
            //based on technology call appropriate configuration util
            if (technology.getName().equals("E-Carrier") || 
                technology.getName().equals("J-Carrier") ||
                technology.getName().equals("T-Carrier")) {
                //Trigger jet capacity configuration sub-module's available rate code lookup
                return jetConfigurationUtil.getAllAvailableRateCodesFromNode(expressedConfOnNode);
            }
            if (technology.getName().equals("SDH")) {
                return sdhCapacityConfigurationUtil.getAllAvailableRateCodesFromNode(expressedConfOnNode);
            }
            if (technology.getName().equals("WDM")) {
                return dwdmCapacityConfigurationUtil.getAllAvailableRateCodesFromNode(expressedConfOnNode);
            }
            if (technology.getName().equals("SONET")) {
                return sonetCapacityConfigurationUtil.getAllAvailableRateCodesFromNode(expressedConfOnNode);
            }
            if (technology.getName().equals("OTN")) {
                return otnCapacityConfigurationUtil.getAllAvailableRateCodesFromNode(expressedConfOnNode);
            }
        }
        // Immutable empty map, so callers must not add to it.
        return Collections.emptyMap();
    }


}
