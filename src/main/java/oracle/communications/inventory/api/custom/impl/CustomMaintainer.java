package oracle.communications.inventory.api.custom.impl;

import java.util.Collection;
import java.util.HashSet;

import oracle.communications.inventory.api.TimePeriod;
import oracle.communications.inventory.api.common.BaseInvManager;
import oracle.communications.inventory.api.consumer.ConsumerUtils;
import oracle.communications.inventory.api.entity.CustomNetworkAddress;
import oracle.communications.inventory.api.entity.Specification;
import oracle.communications.inventory.api.entity.common.ConsumableResource;
import oracle.communications.inventory.api.entity.common.Resource;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;

/**
 * CustomMaintainer<br>
 * This implementation is a helping class that extends BaseInvManager allows
 * to define new methods for validation operations on entities
 *
 */
public class CustomMaintainer extends BaseInvManager {

    protected static Log log = LogFactory.getLog(CustomMaintainer.class);

    /**
     * Picks the message validateActiveConsumers logs: the end-of-life message when true, the
     * delete message when false, which is the default.
     */
    protected boolean forUpdate;


    /**
     * Validate that there are no duplicate ids
     */
    protected void validateDuplicateIds(Collection<? extends Resource> resList, String msg, String param) throws ValidationException {
        // A null or empty list passes without any message.
        if (Utils.isEmpty(resList)) {
            return;
        }
        HashSet<String> idSet = new HashSet<String>();
        for (Resource res : resList) {
            // Entries with no id yet are skipped, so unsaved entities awaiting generated ids never
            // count as duplicates. Null entries fail both checks and are skipped too.
            if (res != null && Utils.isEmpty(res.getId())) {
                continue;
            }
            // Set.add returns false on a repeat, and the error is logged, not thrown. Ids A, A, A
            // log two errors.
            if (res != null && !idSet.add(res.getId())) { // two different objects share the same id
                log.error(msg, param, res.getId());
            }
        }
    }

    /**
     * validate a time period
     */
    protected void validateTimePeriod(TimePeriod tp, Resource res) throws Exception {
        // Logs only when both checks fail. tp and res must be non-null.
        if (!tp.isValid() && !tp.isStartDateBeforeEndDate()) {
            log.error("custom.timePeriodInvalid", tp.getStartDate(), tp.getEndDate(), res.getDisplayInfo());
        }
    }

    /**
     * validate if specification is active
     *
     * @param spec
     * @return true if the specification is active
     */
    protected boolean isSpecificationActive(Specification spec) throws ValidationException {
        // Same check with error logging turned on.
        return isSpecificationActive(spec, true);
    }

    /**
     * validate if specification is active
     *
     * @param spec
     * @param logError
     * @return true if the specification is active
     */
    protected boolean isSpecificationActive(Specification spec, boolean logError) throws ValidationException {
        // A null specification counts as inactive, and no error is logged even when logError is
        // true.
        if (spec == null) {
            return false;
        }
        boolean active = true;
        if (!getSpecManager().isSpecificationActive(spec)) {
            if (logError) {
                log.error("specification.inactive", spec.getName());
            }
            active = false;
        }
        return active;
    }

    /**
     * Logs an error for each consumable resource that has active consumers
     *
     * @param conresList The consumable resources
     */
    protected void validateActiveConsumers(Collection<? extends ConsumableResource> conresList) {
        // The list must be non-null, because it is iterated without a guard.
        for (ConsumableResource conRes : conresList) {
            if (ConsumerUtils.hasActiveConsumers(conRes)) {
                if (forUpdate) {
                    log.error("custom.endOfLifeProhibitedActiveConsumers", conRes.getDisplayInfo());
                } else {
                    log.error("custom.deleteProhibitedActiveConsumers", conRes.getDisplayInfo());
                }
            }
        }
    }

    /**
     * Validates the existence of {@link CustomNetworkAddress} in Custom Network Address module.
     *
     * @param custNetAddr the custom network address to find
     * @return true when this <code>network address</code> (retrieve by Id) exists otherwise false
     */
    protected boolean validateCustomNetworkAddressExists(CustomNetworkAddress custNetAddr) {
        // Every failure is logged and reported as false, never thrown.
        if (custNetAddr == null) {
            log.error("custom.isNull", "Custom NetworkAddress");
            return false;
        }
        if (Utils.isEmpty(custNetAddr.getId())) {
            log.error("custom.idRequired", "Custom NetworkAddress");
            return false;
        }
        // The finder is closed in finally, so it is released even if findById throws.
        Finder f = null;
        try {
            f = PersistenceHelper.makeFinder();
            Collection<CustomNetworkAddress> cnaList = f.findById(CustomNetworkAddress.class, custNetAddr.getId());
            if (Utils.isEmpty(cnaList)) {
                log.error("custom.notFoundById", "Custom NetworkAddress", custNetAddr.getId());
                return false;
            }
            return true;
        } finally {
            if (f != null) {
                f.close();
            }
        }
    }
}
