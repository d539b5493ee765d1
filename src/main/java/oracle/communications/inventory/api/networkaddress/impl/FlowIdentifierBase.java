package oracle.communications.inventory.api.networkaddress.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.regex.Pattern;

import oracle.communications.inventory.api.common.ActionType;
import oracle.communications.inventory.api.common.BaseInvManager;
import oracle.communications.inventory.api.consumer.ConsumerUtils;
import oracle.communications.inventory.api.entity.FlowIdentifier;
import oracle.communications.inventory.api.entity.InvGroupRef;
import oracle.communications.inventory.api.entity.InventoryGroup;
import oracle.communications.inventory.api.entity.NetworkAddressDomain;
import oracle.communications.inventory.api.entity.NetworkAddressType;
import oracle.communications.inventory.api.entity.Specification;
import oracle.communications.inventory.api.entity.common.ConsumableResource;
import oracle.communications.inventory.api.entity.common.Resource;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.config.SystemConfig;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;

/**
 * This is a base class that contains some reusable methods shared between the
 * flow identifier manager classes.
 */
public class FlowIdentifierBase extends BaseInvManager {
  /** The Constant UNTAGGED. */
  public static final String UNTAGGED = "Untagged";

  /** The Constant FI_RESOURCE_POOL. */
  public static final String FI_RESOURCE_POOL =
      "Flow Identifier Resource Pool";

  /** Logger object. */
  protected static Log log = LogFactory.getLog(FlowIdentifierBase.class);

  /** The Constant delimitor. */
  public static final String delimitor;

  /** The Constant propertyDelimitor. */
  public static final String propertyDelimitor =
      "uim.flowidentifier.id.delimiter";

  static {
    String value = SystemConfig.getInstance().getProperty(
        propertyDelimitor, "#");
    // Only the first character of the configured value is kept. For example, "::" yields ":", and
    // the default is "#".
    value = String.valueOf(value.charAt(0));
    delimitor = value;
  }


  /**
   * Validate duplicate identifiers.
   *
   * @param resList
   *          the Collection
   * @param msg
   *          the String
   * @param param
   *          the param
   * @throws ValidationException
   *           on service issues
   */
  protected void validateDuplicateIds(
      final Collection<? extends Resource> resList, final String msg,
      final String param) throws ValidationException {
    if (Utils.isEmpty(resList)) {
      return;
    }

    // Null entries and empty ids are skipped. Each repeat after the first occurrence logs one
    // error, so three equal ids give two errors. Nothing is thrown here.
    HashSet<String> idSet = new HashSet<String>();
    for (Resource res : resList) {
      if (res == null || Utils.isEmpty(res.getId())) {
        continue;
      }
      if (!idSet.add(res.getId())) {
        log.error(msg, new Object[] {param, res.getId()});
      }
    }
  }

  /**
   * Checks if is specification active.
   *
   * @param spec
   *          the Specification
   * @return boolean
   * @throws ValidationException
   *           on service issues
   */
  protected boolean isSpecificationActive(final Specification spec)
      throws ValidationException {
    return isSpecificationActive(spec, true);
  }

  /**
   * Checks if is specification active.
   *
   * @param spec
   *          the Specification
   * @param logError
   *          the boolean
   * @return boolean
   * @throws ValidationException
   *           on service issues
   */
  protected boolean isSpecificationActive(final Specification spec,
      final boolean logError) throws ValidationException {
    // A null spec counts as inactive and logs nothing.
    if (spec == null) {
      return false;
    }
    boolean active = true;

    if (!getSpecManager().isSpecificationActive(spec)) {
      // With logError false, callers can test the spec without adding feedback.
      if (logError) {
        log.validationException("specification.inactive",
            new ValidationException(), new Object[] {spec.getName()});
      }
      active = false;
    }
    return active;
  }


  /**
   * Validate active consumers.
   *
   * @param conresList
   *          the Collection
   * @param forUpdate
   *          the boolean
   * @throws ValidationException
   *           on service issues
   */
  protected void validateActiveConsumers(
      final Collection<? extends ConsumableResource> conresList,
      final boolean forUpdate) throws ValidationException {
    for (ConsumableResource conRes : conresList) {
      if (ConsumerUtils.hasActiveConsumers(conRes)) {
        // forUpdate selects the end-of-life message, and otherwise the delete message. Each
        // resource with active consumers gets its own message.
        if (forUpdate) {
          log
              .validationException(
                  "flowIdentifier.endOfLifeProhibitedActiveConsumers",
                  new ValidationException(), new Object[] {conRes
                      .getDisplayInfo()});
        } else {
          log.validationException(
              "flowIdentifier.deleteProhibitedActiveConsumers",
              new ValidationException(), new Object[] {conRes.getDisplayInfo()});
        }
      }
    }
  }

  /**
   * Validate resource pool.
   *
   * @param flowIdentifier
   *          the FlowIdentifier
   * @param group
   *          the InventoryGroup
   * @throws ValidationException
   *           on service issues
   */
  protected void validateResourcePool(final FlowIdentifier flowIdentifier,
      InventoryGroup group) throws ValidationException {
    //get container managed instance
    if (group != null) {
      // The group is re-read as a container managed instance before its spec and type are read.
      group = connect(group);
    }
    // A null group passes. Only a group that is not a flow identifier resource pool is rejected.
    if (group != null && !isFlowIdentifierResourcePool(group)) {
      log.validationException(
          "flowIdentifier.OnlyFlowIdentifierResourcePoolAllowed",
          new ValidationException(), new Object[] {group.getName()});
    }
    // FlowIdentifier's Specification should be Provider Managed
    if (!flowIdentifier.getSpecification().getIsProviderManaged()) {
      // An unmanaged spec is rejected only when a group is given.
      if (group != null) {
        log.validationException(
            "flowIdentifier.UnManagedCanNotbeinResourcePool",
            new ValidationException(), new Object[] {
                flowIdentifier.getSpecification().getName(), group.getName()});
      }
    }
  }

  /**
   * Validate domain.
   *
   * @param flowIdentifier
   *          the FlowIdentifier
   * @throws ValidationException
   *           on service issues
   */
  protected void validateDomain(final FlowIdentifier flowIdentifier)
      throws ValidationException {
    boolean isProviderManaged =
        flowIdentifier.getSpecification().getIsProviderManaged();
    NetworkAddressDomain domain = flowIdentifier.getDomain();

    // Any provided domain must have FlowIdentifier in networkAddressType
    if (domain != null
        && !domain.getSpecification().getNetworkAddressType()
            .equals(NetworkAddressType.FLOW_IDENTIFIER)) {
      // A domain whose spec has a network address type other than flow identifier is rejected.
      log.validationException("flowIdentifier.onlyFlowIdentifierTypeAllowed",
          new ValidationException(), new Object[] {domain.getName()});
    }

    // if Provider Managed then can only be in domains
    if (isProviderManaged && domain == null) {
      // A provider managed spec requires a domain. An unmanaged one may have none.
      log.validationException(
          "flowIdentifier.providerManagedHasToBeInDomain",
          new ValidationException(), new Object[] {flowIdentifier
              .getSpecification().getName()});
    }

    // if no domain then there is nothing more to check
    if (domain == null) {
      return;
    }

    // if domain specified, then has to follow rule specified as follows
    boolean isDomainValid = true;
    Finder finder = null;
    try {
      finder = PersistenceHelper.makeFinder();
      finder.setResultClass(FlowIdentifier.class);
      String[] parms = {"pdomainId"};
      Object[] parmValues = {domain.getEntityId()};
      finder.setJPQLFilter("o.domain.entityId = :pdomainId");
      finder.setParameters(parms, parmValues);
      Collection<FlowIdentifier> identifiers = finder.findMatches();
      // An empty domain accepts either kind, so the first identifier placed in a domain decides
      // its kind.
      if (Utils.isEmpty(identifiers)) {
        isDomainValid = true;
      } else {
        // Only the first identifier found is checked. The rule below keeps every identifier in a
        // domain either provider managed or unmanaged, so one identifier stands for all of them.
        FlowIdentifier firstFlowIdentifier = identifiers.iterator().next();
        boolean isFirstManaged =
            firstFlowIdentifier.getSpecification().getIsProviderManaged();
        // This is true when the managed flags differ, in either direction.
        if (isProviderManaged && !isFirstManaged
            || !isProviderManaged && isFirstManaged) {
          isDomainValid = false;
        }
      }
    } finally {
      if (finder != null) {
        // The finder is closed in finally so it is released even when the query throws.
        finder.close();
      }
    }
    // Only Provider managed and UnManaged can be in their domain mutually
    // exclusive
    if (!isDomainValid) {
      log
          .validationException(
              "flowIdentifier.providerManagedAndUnManagedDomainNotAllowed",
              new ValidationException(), new Object[] {domain.getName()});
    }
  }

  /**
   * Does id already exist.
   *
   * @param id
   *          FlowIdentifier's id
   * @return true, if successful
   */
  protected boolean doesIdAlreadyExist(final String id) {
    Finder f = null;
    try {
      f = PersistenceHelper.makeFinder();
      Collection<FlowIdentifier> fiList =
          f.findById(FlowIdentifier.class, id);
      // Any match by id means the id is taken.
      if (!Utils.isEmpty(fiList)) {
        return true;
      }
    } finally {
      if (f != null) {
        f.close();
      }
    }
    return false;
  }

  /**
   * @param flowIdentifier
   *          FlowIdentifier instance
   * @param untagged
   *          indicates if id is for Untagged
   */
  protected void setId(final FlowIdentifier flowIdentifier,
      final boolean untagged) {
    // The id is "domain#spec#identifier", or "spec#identifier" without a domain. An untagged id
    // ends in "Untagged" in place of the identifier. For example, domain "D1", spec "VLAN" and
    // identifier 100 give "D1#VLAN#100".
    String id =
        flowIdentifier.getDomain() != null ? flowIdentifier.getDomain()
            .getName()
            + delimitor : "";
    if (untagged) {
      id += flowIdentifier.getSpecification().getName() + delimitor
          + UNTAGGED;
    } else {
      id +=
          flowIdentifier.getSpecification().getName() + delimitor
              + flowIdentifier.getIdentifier();
    }
    flowIdentifier.setId(id);
  }

  /**
   * Validate that the flow identifier exists.
   *
   * @param flowIdentifier
   *          the FlowIdentifier
   * @return boolean
   */
  protected boolean validateFlowIdentifier(final FlowIdentifier flowIdentifier) {
    // The checks run in this order: null, empty id, deleted, then lookup. Each later check reads
    // what the earlier one verified. The first failure logs and returns false.
    if (flowIdentifier == null) {
      log.error("flowIdentifier.isNull", new Object[0]);
      return false;
    }
    if (Utils.isEmpty(flowIdentifier.getId())) {
      log.error("flowIdentifier.idRequired", new Object[0]);
      return false;
    }

    // Deleted identifiers are refused before the database lookup.
    if (isDeleted(flowIdentifier)) {
      log.error("flowIdentifier.alreadyDeleted", new Object[0]);
      return false;
    }

    Finder f = null;
    try {
      f = PersistenceHelper.makeFinder();
      Collection<FlowIdentifier> fiList =
          f.findById(FlowIdentifier.class, flowIdentifier.getId());
      if (Utils.isEmpty(fiList)) {
        log.error("flowIdentifier.notFoundById",
            new Object[] {flowIdentifier.getId()});
        return false;
      }
    } finally {
      if (f != null) {
        f.close();
      }
    }

    return true;
  }

  /**
   * Checks for active consumers.
   *
   * @param flowIdentifier
   *          the FlowIdentifier
   * @param delete
   *          the boolean
   * @throws ValidationException
   *           on service issues
   */
  protected void validateHasActiveConsumers(
      final FlowIdentifier flowIdentifier, final boolean delete)
      throws ValidationException {
    if (ConsumerUtils.hasActiveConsumers(flowIdentifier)) {
      // Delete raises a validation exception, while deactivate only logs an error.
      if (delete) {
        log.validationException(
            "flowIdentifier.deleteProhibitedActiveConsumers",
            new ValidationException(), new Object[] {flowIdentifier
                .getDisplayInfo()});
      } else {
        log.error(
            "flowIdentifier.deactivateProhibitedActiveConsumers",
            new ValidationException(), new Object[] {flowIdentifier
                .getDisplayInfo()});
      }
      return;
    }
  }

  /**
   * Validate that no active configurations, solutions or CFSs exist to
   * prevent delete or deactivate.
   *
   * @param flowIdentifier
   *          the FlowIdentifier
   * @param delete
   *          the boolean
   * @throws ValidationException
   *           on service issues
   */
  protected void validateHasActiveReference(
      final FlowIdentifier flowIdentifier, final boolean delete)
      throws ValidationException {
    ActionType at = null;
    // The delete flag maps to ActionType.DELETE, and otherwise to DEACTIVATE.
    if (delete) {
      at = ActionType.DELETE;
    } else {
      at = ActionType.DEACTIVATE;
    }

    // A single-element list is built because the reference check takes a collection.
    Collection<FlowIdentifier> ldList = new ArrayList<FlowIdentifier>(1);
    ldList.add(flowIdentifier);

    validateActiveConfigurationReferences(at, ldList);
    if (FeedbackProviderImpl.hasErrors()) {
      return;
    }

  }

  /**
   * finds the Flow Identifier Resource Pool.
   *
   * @param identifier
   *          the FlowIdentifier
   * @return the InventoryGroup
   * @throws ValidationException
   *           on service issues
   */
  protected InventoryGroup findResourcePool(final FlowIdentifier identifier)
      throws ValidationException {
    Collection<InvGroupRef> refs = new ArrayList<InvGroupRef>();
    Finder finder = null;
    try {
      finder = PersistenceHelper.makeFinder();
      finder.setResultClass(InvGroupRef.class);

      // Only references whose group type name equals FI_RESOURCE_POOL count. Membership in other
      // groups is ignored.
      String[] parms = {"pentityid", "fiResourceType"};
      Object[] parmValues = {identifier.getEntityId(), FI_RESOURCE_POOL};
      finder
          .setJPQLFilter("o.flowIdentifier.entityId = :pentityid AND o.invGroup.specification.inventoryGroupType.name = :fiResourceType ");

      finder.setParameters(parms, parmValues);
      refs = finder.findMatches();
      if (!Utils.isEmpty(refs)) {
        // The first match is returned. Null means the identifier is in no resource pool.
        return refs.iterator().next().getInvGroup();
      }
    } finally {
      if (finder != null) {
        finder.close();
      }
    }
    return null;
  }

  /**
   * checks if resource pool is Flow Identifier Resource spec.
   *
   * @param group
   *          the InventoryGroup
   * @return boolean
   */
  protected boolean isFlowIdentifierResourcePool(final InventoryGroup group) {
    // A missing spec or group type means the group is not a pool. The type is matched by exact
    // name.
    if (group.getSpecification() == null) {
      return false;
    }

    if (group.getSpecification().getInventoryGroupType() == null) {
      return false;
    }

    if (group.getSpecification().getInventoryGroupType().getName()
        .equals(FI_RESOURCE_POOL)) {
      return true;
    }
    return false;
  }

  /**
   * This method is to validate if a given Flow Identifier can be associated to
   * a Flow Identifier Resource Pool.
   *
   * @param group
   *          the InventoryGroup
   * @param flowIdentifier
   *          the FlowIdentifier
   * @return boolean
   * @throws ValidationException
   *           on service issues
   */
  public boolean validateFLowIdentifierAssociation(
      final InventoryGroup group, final FlowIdentifier flowIdentifier)
      throws ValidationException {

    // Groups of other types are accepted without further checks. Only resource pools enforce the
    // rules below.
    boolean isResourcePool = isFlowIdentifierResourcePool(group);
    if (!isResourcePool) {
      return true;
    }
    // Only Provider managed FlowIdentifier can be associated to ResourcePool
    if (!flowIdentifier.getSpecification().getIsProviderManaged()
        && group != null) {
      log.error("flowIdentifier.UnManagedCanNotbeinResourcePool",
          new Object[] {flowIdentifier.getSpecification().getName(),
          group.getName()});
      return false;
    }

    // A flow identifier may belong to at most one resource pool, so any existing pool fails the
    // check.
    InventoryGroup currentResourcePool = findResourcePool(flowIdentifier);
    if (currentResourcePool != null) {
      log.error("flowIdentifier.AlreadyAssociatedToPool", new Object[] {
          flowIdentifier.getDisplayInfo(), currentResourcePool.getName()});
      return false;
    }
    return true;
  }

  /**
   * update all FlowIdentifier Ids associated with this domain.
   *
   * @param domain
   *          the NetworkAddressDomain
   */
  public static void updateFlowIdentifierIds(final NetworkAddressDomain domain) {
    // get all the flow identifiers associated with this domain and update the ids
    Collection<FlowIdentifier> result = new ArrayList<FlowIdentifier>();
    Finder finder = null;
    try {
      finder = PersistenceHelper.makeFinder();
      finder.setResultClass(FlowIdentifier.class);
      String[] parms = {"domainEntityId"};
      Object[] parmValues = {domain.getEntityId()};
      finder.setJPQLFilter(" o.domain.entityId = :domainEntityId ");
      finder.setParameters(parms, parmValues);
      result = finder.findMatches();
      if (!Utils.isEmpty(result)) {
        for (FlowIdentifier flowIdentifier : result) {
          String id = flowIdentifier.getId();
          // Split at the first delimiter only, so the spec name and identifier after it keep their
          // own delimiter. Pattern.quote makes the delimiter match literally. For example,
          // "Old#VLAN#100" becomes ["Old", "VLAN#100"] and then "New#VLAN#100".
          String[] split = id.split(Pattern.quote(delimitor), 2);
          // split[0] domain old name
          // split[1] FlowIdentifier Spec name and identifier
          id = domain.getName() + delimitor + split[1];
          flowIdentifier.setId(id);
        }
      }
    } finally {
      if (finder != null) {
        finder.close();
      }

    }
  }
}
