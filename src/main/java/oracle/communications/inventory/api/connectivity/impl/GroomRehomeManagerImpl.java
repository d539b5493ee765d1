/*
 * Implements groom and rehome by handing each call to a new GroomProcessor or RehomeProcessor,
 * with debug tracing around it. Analysis calls return the processor's results unchanged.
 * processGroom also completes the versions the groom created: for each impacted connectivity with
 * a new design version and no gap, a Connectivity completes its design version through the
 * connectivity manager, and a versioned plain pipe completes its configuration version.
 * analyzeRehome turns any other exception from the processor into a ValidationException.
 */
package oracle.communications.inventory.api.connectivity.impl;

import java.util.List;

import oracle.communications.inventory.api.common.BaseInvManager;
import oracle.communications.inventory.api.connectivity.AnalysisResults;
import oracle.communications.inventory.api.connectivity.ConnectivityManager;
import oracle.communications.inventory.api.connectivity.GroomRehomeManager;
import oracle.communications.inventory.api.connectivity.GroomRehomeResponse;
import oracle.communications.inventory.api.connectivity.ImpactedConnectivity;
import oracle.communications.inventory.api.connectivity.PipeConfigurationManager;
import oracle.communications.inventory.api.entity.Connectivity;
import oracle.communications.inventory.api.entity.DeviceInterface;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.PipeConfigurationVersion;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.PersistenceHelper;

public class GroomRehomeManagerImpl extends BaseInvManager implements GroomRehomeManager {

    private final Log log = LogFactory.getLog(GroomRehomeManager.class);
    /**
     * Read once when the manager is built, so a later change of log level is not seen by this
     * instance.
     */
    private final boolean isDebugEnabled = log.isDebugEnabled();;

    @Override
    public AnalysisResults analyzeGroom(Pipe connectivity, List<Pipe> sourceConnectivities, List<Pipe> targetConnectivities, boolean stopAtFirstGap) throws ValidationException {
        if (isDebugEnabled) {
            log.debug("", "Entered GroomRehomeManager.analyzeGroom()");
        }
        GroomProcessor groomProcessor = new GroomProcessor();

        // stopAtFirstGap is passed straight to the processor, which decides how far the analysis
        // runs.
        AnalysisResults analysisResults = groomProcessor.analyzeGroom(connectivity, sourceConnectivities, targetConnectivities, stopAtFirstGap);
        if (isDebugEnabled) {
            log.debug("", "Leaving GroomRehomeManager.processGroom()");
        }
        return analysisResults;
    }

    @Override
    public GroomRehomeResponse processGroom(Pipe connectivity, List<Pipe> sourceConnectivities, List<Pipe> targetConnectivities) throws ValidationException {
        if (isDebugEnabled) {
            log.debug("", "Entered GroomRehomeManager.processGroom()");
        }

        GroomProcessor groomProcessor = new GroomProcessor();

        GroomRehomeResponse response = groomProcessor.processGroom(connectivity, sourceConnectivities, targetConnectivities);

        // The processor only reports the impacted connectivities; completing their new versions is
        // done here, after the groom itself.
        List<ImpactedConnectivity> impactedConnectivities = response.getImpactedConnectivities();
        Pipe pipe = null;
        if (!Utils.isEmpty(impactedConnectivities)) {
            for (ImpactedConnectivity impactedConnectivity : impactedConnectivities) {

                pipe = impactedConnectivity.getConnectivity();
                // Only a version that is new and leaves no gap is completed; the rest are not
                // completed here.
                if (impactedConnectivity.isNewDesignVersionCreated() && !impactedConnectivity.isResultsInGap()) {
                    // Connectivities take the design-version path and skip the pipe branch through
                    // continue. A plain pipe is completed only when it is versioned, with its
                    // design context cast to a configuration version.
                    if (pipe instanceof Connectivity) {
                        ConnectivityManager connManager = PersistenceHelper.makeConnectivityManager(Connectivity.class);
                        connManager.completeDesignVersion((Connectivity) pipe);
                        continue;
                    }

                    if (pipe.getVersioned()) {
                        PipeConfigurationManager pipeConfigManager = PersistenceHelper.makePipeConfigurationManager();
                        pipeConfigManager.completeConfigurationVersion((PipeConfigurationVersion) impactedConnectivity.getDesignContext());

                    }
                }
            }
        }


        if (isDebugEnabled) {
            log.debug("", "Leaving GroomRehomeManager.processGroom()");
        }

        return response;
    }

    @Override
    public AnalysisResults analyzeRehome(Pipe connectivity, DeviceInterface sourceDI, DeviceInterface targetDI, boolean stopAtFirstGap) throws ValidationException {
        if (isDebugEnabled) {
            log.debug("", "Entered GroomRehomeManager.processRehome()");
        }
        AnalysisResults results = null;
        RehomeProcessor processor = new RehomeProcessor();
        try {
            results = processor.analyzeRehome(connectivity, sourceDI, targetDI, stopAtFirstGap);
        } catch (Exception ex) {
            if (ex instanceof ValidationException) {
                System.out.println(ex.getMessage());
                throw (ValidationException) ex;
            } else {
                throw new ValidationException(ex);
            }
        }

        if (isDebugEnabled) {
            log.debug("", "Exiting GroomRehomeManager.analyzeRehome()");
        }
        return results;

    }

    @Override
    public GroomRehomeResponse processRehome(Pipe connectivity, DeviceInterface sourceInterface, DeviceInterface targetInterface) throws ValidationException {
        if (isDebugEnabled) {
            log.debug("", "Entered GroomRehomeManager.processRehome()");
        }

        RehomeProcessor processor = new RehomeProcessor();

        GroomRehomeResponse response = new GroomRehomeResponse();
        // The response is created here and filled by the processor; the three boolean flags are
        // fixed. Unlike processGroom, no design or configuration version is completed after the
        // processor returns.
        processor.processRehoming(connectivity, sourceInterface, targetInterface, response, true, false, true);


        if (isDebugEnabled) {
            log.debug("", "Exiting GroomRehomeManager.processRehome()");
        }
        return response;
    }
}
