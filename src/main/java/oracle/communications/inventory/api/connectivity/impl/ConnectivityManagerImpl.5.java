package oracle.communications.inventory.api.connectivity.impl;
import oracle.communications.inventory.api.common.BaseInvManager;
import oracle.communications.inventory.api.common.impl.SequenceHelper;
import oracle.communications.inventory.api.connectivity.ConnectivityManager;
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.Connectivity;
import oracle.communications.inventory.api.entity.ConnectivityGap;
import oracle.communications.inventory.api.entity.DeviceInterface;
import oracle.communications.inventory.api.entity.FlowInterface;
import oracle.communications.inventory.api.entity.InterConnection;
import oracle.communications.inventory.api.entity.InterConnectionLifeCycleBinding;
import oracle.communications.inventory.api.entity.LogicalDevice;
import oracle.communications.inventory.api.entity.NetworkConnectivity;
import oracle.communications.inventory.api.entity.PhysicalDevice;
import oracle.communications.inventory.api.entity.PhysicalJumper;
import oracle.communications.inventory.api.entity.PhysicalJumperPhysicalPortRel;
import oracle.communications.inventory.api.entity.PhysicalPort;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.PipeConfigurationVersion;
import oracle.communications.inventory.api.entity.PropertyLocation;
import oracle.communications.inventory.api.entity.RateCode;
import oracle.communications.inventory.api.entity.common.Mappable;
import oracle.communications.inventory.api.entity.common.RootEntity;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.framework.policy.RequestPolicyHelper;
import oracle.communications.inventory.api.framework.security.UserEnvironmentFactory;
import oracle.communications.inventory.api.logicaldevice.impl.DeviceUtils;
import oracle.communications.inventory.api.technologies.multiplexedtechnologies.helpers.TechnologyHelper;
import oracle.communications.platform.persistence.PersistenceHelper;

public class ConnectivityManagerImpl<E extends Connectivity, P extends Pipe, N extends NetworkConnectivity>
    extends BaseInvManager
    implements ConnectivityManager<E, P, N> {

  private final Log log = LogFactory.getLog(ConnectivityManager.class);

  /**
   * Creates a jumper between two device interfaces. Jumpers can exist between
   * device interfaces which are on the same parent device, or between device
   * interfaces on different parent devices.
   *
   * @param fromDi                          the from device interface
   * @param toDi                            the to device interface
   * @param lifeCycleBound                  life cycle binding to assign to jumper
   * @param skipDuplicateJumperValidation   passed on to the device interface validation to skip its duplicate jumper check
   * @return the created PhysicalJumper.
   * @throws ValidationException if the device interfaces cannot be connected by a jumper
   */
  private PhysicalJumper createPhysicalJumper(DeviceInterface fromDi,
                                              DeviceInterface toDi,
                                              InterConnectionLifeCycleBinding lifeCycleBound,
                                              boolean skipDuplicateJumperValidation)
      throws ValidationException {

    // The connected instances replace the arguments and are the ones used by every later step.
    fromDi = (DeviceInterface) connect(fromDi);
    toDi = (DeviceInterface) connect(toDi);
    // A jumper from an interface to itself is refused before any other validation.
    if (fromDi.equals(toDi)) {
      log.validationException("connectivity.createJumper.sameDeviceInterfaceError",
          new IllegalArgumentException(),
          new Object[] {});
    }
    LogicalDevice fromLd = fromDi.getParentLogicalDevice();
    LogicalDevice toLd = toDi.getParentLogicalDevice();

    // skipDuplicateJumperValidation is only forwarded to this validation.
    validateCreatePhysicalJumper(fromDi, toDi, fromLd, toLd, skipDuplicateJumperValidation);
    // Passing "jumper" means a rate code on only one side is allowed.
    validateInterConnectionRateCode(fromDi, toDi, "jumper");

    // This duplicate check also finds a jumper between the ports mapped to the two interfaces.
    if (findInterConnection(fromDi, toDi) != null) {
      log.validationException("connectivity.createJumper.jumperAlreadyExists",
          new IllegalArgumentException(),
          new Object[] {fromDi.getId(), toDi.getId()});
    }

    String connIdent = null;
    connIdent = buildConnectivityIdentifier(fromLd, toLd, fromDi, toDi);
    PhysicalJumper jumper = null;
    jumper = processCreatePhysicalJumper(fromDi, toDi, connIdent, lifeCycleBound);
    return jumper;
  }

  /**
   * Creates a jumper between two device interfaces or between two physical ports.
   * Jumpers can exist between device interfaces which are on the same parent
   * device, or between device interfaces on different parent devices, or between physical ports which are on the same parent
   * device or on different parent devices.
   *
   * @param fromMappable   mappable 1
   * @param toMappable     mappable 2
   * @param lifeCycleBound life cycle binding to assign to jumper
   * @return the created PhysicalJumper, or null if the port validation reported errors
   * @throws ValidationException if the jumper cannot be created
   */
  @Override
  public PhysicalJumper createPhysicalJumper(Mappable fromMappable, Mappable toMappable,
                                             InterConnectionLifeCycleBinding lifeCycleBound) throws ValidationException {


    PhysicalJumper jumper = null;
    // Captured before the try so the hardwired check on the port path can use it.
    BusinessInteraction currentBI = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();

    try {
      fromMappable = (Mappable) connect(fromMappable);
      toMappable = (Mappable) connect(toMappable);

      // Mappables that are neither device interfaces nor physical ports, or a mix of the two, end
      // in the bothNotDIOrPP error.
      boolean isFromDI = false, isFromPP = false, isToDI = false, isToPP = false;
      if (fromMappable instanceof DeviceInterface)
        isFromDI = true;
      else if (fromMappable instanceof PhysicalPort)
        isFromPP = true;
      if (toMappable instanceof DeviceInterface)
        isToDI = true;
      else if (toMappable instanceof PhysicalPort)
        isToPP = true;
      if (isFromDI && isToDI) {
        // false keeps the duplicate jumper check active for calls through the public method.
        jumper = createPhysicalJumper((DeviceInterface) fromMappable, (DeviceInterface) toMappable, lifeCycleBound, false);
      } else if (isFromPP && isToPP) {
        validateCreatePhysicalJumper((PhysicalPort) fromMappable, (PhysicalPort) toMappable);
        // Port validation reports its problems as feedback. When any are present, null is returned
        // without flushing, and the finally block still checks policy.
        if (FeedbackProviderImpl.hasErrors()) return null;
        // lifeCycleBound must not be null on the port path, since equals is called on it.
        // Hardwired port jumpers are refused while the current business interaction is a
        // PipeConfigurationVersion.
        if (lifeCycleBound.equals(InterConnectionLifeCycleBinding.HARDWIRED) && currentBI instanceof PipeConfigurationVersion)
          log.validationException("connectivity.createJumper.notInPCV", new IllegalArgumentException(), new Object[0]);
        String connIdent = null;
        connIdent = buildConnectivityIdentifier(fromMappable, toMappable);
        jumper = processCreatePhysicalJumper(fromMappable, toMappable, connIdent, lifeCycleBound);
      } else {
        log.validationException("connectivity.createJumper.bothNotDIOrPP", new IllegalArgumentException(), new Object[0]);
      }
      // The transaction is flushed only after the jumper has been created. Policy is checked in
      // the finally block even when validation fails.
      flushTransaction();

    } finally {
      RequestPolicyHelper.checkPolicy();
    }
    return jumper;
  }

  /**
   * For example, devices "D1" and "D2" with ports "7" and "9" give "D1 / D2 / 7 / 9".
   */
  private String buildConnectivityIdentifier(Mappable fromMappable, Mappable toMappable) throws ValidationException {
    String connIdent = null;

    String deviceIdentFrom = getParentDeviceId(fromMappable);
    String deviceIdentTo = getParentDeviceId(toMappable);
    // Both mappables must be RootEntity instances, or this cast fails.
    String diIdentFrom = ((RootEntity) fromMappable).getId();
    String diIdentTo = ((RootEntity) toMappable).getId();

    connIdent = deviceIdentFrom + " / " + deviceIdentTo +
        " / " + diIdentFrom + " / " + diIdentTo;
    return connIdent;
  }

  /**
   * Returns the deviceId or equipment id for the given mappable instance.
   *
   * @param mappable a device interface or physical port
   */
  private String getParentDeviceId(Mappable mappable) {
    // Stays null for any other mappable type, which the concatenation then renders as "null".
    String deviceId = null;

    if (mappable instanceof DeviceInterface) {
      LogicalDevice ld = ((DeviceInterface) mappable).getParentLogicalDevice();
      // The device identifier is preferred, with the logical device id as the fallback when it is
      // null.
      deviceId = ld.getDeviceIdentifier();
      if (deviceId == null) {
        deviceId = ld.getId();
      }
    } else if (mappable instanceof PhysicalPort) {
      PhysicalDevice pd = ((PhysicalPort) mappable).getPhysicalDevice();
      if (pd == null) {
        // A port without a physical device takes its id from its equipment.
        deviceId = ((PhysicalPort) mappable).getEquipment().getId();
      } else {
        deviceId = pd.getId();
      }
    }
    return deviceId;
  }

  private PhysicalJumper processCreatePhysicalJumper(Mappable fromMappable,
                                                     Mappable toMappable,
                                                     String connIdent,
                                                     InterConnectionLifeCycleBinding lifeCycleBound) throws ValidationException {
    PhysicalJumper pj = null;

    pj = makePhysicalJumper();
    // The jumper is created first, so the port relations built below can reference it.
    pj = createEntity(pj);
    if (fromMappable instanceof DeviceInterface) {
      // Device interfaces join the jumper's own collection, while ports are linked through a
      // separate PhysicalJumperPhysicalPortRel entity.
      pj.getDeviceInterfaces().add((DeviceInterface) fromMappable);
    } else if (fromMappable instanceof PhysicalPort) {
      PhysicalJumperPhysicalPortRel pjportRel = (PhysicalJumperPhysicalPortRel) makeEntity(PhysicalJumperPhysicalPortRel.class);
      pjportRel = createEntity(pjportRel);
      pjportRel.setPhysicalPort((PhysicalPort) fromMappable);
      pjportRel.setPhysicalJumper(pj);
    }

    if (toMappable instanceof DeviceInterface) {
      pj.getDeviceInterfaces().add((DeviceInterface) toMappable);
    } else if (toMappable instanceof PhysicalPort) {
      PhysicalJumperPhysicalPortRel pjportRel = (PhysicalJumperPhysicalPortRel) makeEntity(PhysicalJumperPhysicalPortRel.class);
      pjportRel = createEntity(pjportRel);
      pjportRel.setPhysicalPort((PhysicalPort) toMappable);
      pjportRel.setPhysicalJumper(pj);
    }

    // The id is drawn from the Pipe sequence, after createEntity has been called.
    pj.setId(String.valueOf(PersistenceHelper.makeSequenceGenerator().next(
        SequenceHelper.getSequenceName(Pipe.class))));
    pj.setLifeCycleBinding(lifeCycleBound);


    String name = null;
    // Trail-bound and hardwired jumpers get a suffix in their name. Any other binding, including
    // null, gives plain "Jumper".
    if (lifeCycleBound == InterConnectionLifeCycleBinding.TRAIL_BOUND) {
      name = "Jumper (Trail-bound)";
    } else if (lifeCycleBound == InterConnectionLifeCycleBinding.HARDWIRED) {
      name = "Jumper (Hardwired)";
    } else {
      name = "Jumper";
    }

    pj.setName(name);
    pj.setConnectivityIdentifier(connIdent);
    return pj;
  }

  /**
   * This method first checks the terminations on either device interface for
   * existence of a shared InterConnection, before delegating to the
   * {@link PhysicalPort} calling convention.
   * <p/>
   * If the two device interfaces passed in are the same, or are invalid in
   * another way (for example null) an exception is thrown.
   *
   * @param fromDi The "from" {@link DeviceInterface}
   * @param toDi   The "to" {@link DeviceInterface}
   * @return The found interconnect, or null if not found.
   */
  @Override
  public InterConnection findInterConnection(DeviceInterface fromDi, DeviceInterface toDi)
      throws ValidationException {
    BusinessInteraction currentBI = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();

    InterConnection ic = null;
    try {
      // The search runs with the context switched to null. The finally block restores the caller's
      // business interaction, including after the early return through the mapped-port lookup.
      ConnectivityUtils.switchContext(null);

      if (fromDi == null || toDi == null)
        log.validationException("connectivity.fromToDeviceInterfaceIsNull",
            new IllegalArgumentException(),
            new Object[] {});
      if (fromDi.equals(toDi))
        log.validationException("connectivity.sameDeviceInterfaceError",
            new IllegalArgumentException(),
            new Object[] {});
      fromDi = (DeviceInterface) connect(fromDi);
      toDi = (DeviceInterface) connect(toDi);

      // The labelled break leaves both loops at the first interconnection common to the two
      // interfaces.
      all:
      for (InterConnection icFrom : fromDi.getInterConnections()) {
        for (InterConnection icTo : toDi.getInterConnections()) {
          if (icFrom.equals(icTo)) {
            ic = icFrom;
            break all;
          }
        }
      }
      // A pair of interfaces with no shared interconnection can still be linked by a jumper
      // between their mapped physical ports.
      if (ic == null) {
        PhysicalPort fromMapped = fromDi.getMappedPhysicalPort();
        PhysicalPort toMapped = toDi.getMappedPhysicalPort();
        if (fromMapped != null && toMapped != null)
          return findInterConnection(fromMapped, toMapped);
      }
    } finally {
      ConnectivityUtils.switchContext(currentBI);
    }
    return ic;
  }

  /**
   * Returns the matching {@link PhysicalJumper} between two given instances of type Mappable,
   * or null if no such match is found.
   *
   * @param fromMappable the first mappable object
   * @param toMappable   the second mappable object
   * @return the found interconnection, or null if not found
   * @throws ValidationException if the mappables are null, the same, or not both device interfaces or physical ports
   */
  @Override
  public InterConnection findInterConnection(Mappable fromMappable, Mappable toMappable) throws ValidationException {
    BusinessInteraction currentBI = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();

    InterConnection ic = null;
    try {
      ConnectivityUtils.switchContext(null);

      if (fromMappable == null || toMappable == null)
        log.validationException("connectivity.fromToDeviceInterfaceIsNull",
            new IllegalArgumentException(),
            new Object[] {});
      if (fromMappable.equals(toMappable))
        log.validationException("connectivity.sameDeviceInterfaceError",
            new IllegalArgumentException(), new Object[] {});
      fromMappable = (Mappable) connect(fromMappable);
      toMappable = (Mappable) connect(toMappable);

      if (fromMappable instanceof DeviceInterface && toMappable instanceof DeviceInterface) {
        // The nested call saves and restores whatever context it sees on entry. This outer finally
        // then restores the caller's context.
        return findInterConnection((DeviceInterface) fromMappable, (DeviceInterface) toMappable);
      } else if (fromMappable instanceof PhysicalPort && toMappable instanceof PhysicalPort) {
        PhysicalPort fromPP = (PhysicalPort) fromMappable;
        PhysicalPort toPP = (PhysicalPort) toMappable;

        PhysicalJumper pjFrom = null;
        PhysicalJumper pjTo = null;

        // A port's getPhysicalJumper returns its jumper relation, not the jumper itself. A match
        // needs both ports to carry a relation to the same jumper.
        if (fromPP.getPhysicalJumper() != null && toPP.getPhysicalJumper() != null) {
          pjFrom = fromPP.getPhysicalJumper().getPhysicalJumper();
          pjTo = toPP.getPhysicalJumper().getPhysicalJumper();
          if (pjFrom.equals(pjTo)) {
            ic = pjFrom;
          }
        }
      } else {
        log.validationException("connectivity.findJumper.bothNotDIOrPP",
            new IllegalArgumentException(),
            new Object[] {});
      }
    } finally {
      ConnectivityUtils.switchContext(currentBI);
    }
    return ic;
  }

  /**
   * Validates the ports to be terminated by this jumper.
   *
   * @param fromPP first physical port to be connected
   * @param toPP   second physical port to be connected
   * @throws ValidationException if the ports cannot be connected by a jumper
   */
  private void validateCreatePhysicalJumper(PhysicalPort fromPP, PhysicalPort toPP)
      throws ValidationException {
    // Each port needs a physical device or equipment. isSameNetworkLocation and getParentDeviceId
    // dereference whichever one is present.
    if (fromPP.getPhysicalDevice() == null && fromPP.getEquipment() == null) {
      log.validationException("connectivity.createJumper.portExistsWithoutParent",
          new IllegalArgumentException(),
          new Object[] {fromPP.getDisplayInfo()});
    }
    if (toPP.getPhysicalDevice() == null && toPP.getEquipment() == null) {
      log.validationException("connectivity.createJumper.portExistsWithoutParent",
          new IllegalArgumentException(),
          new Object[] {toPP.getDisplayInfo()});
    }

    if (!isSameNetworkLocation(fromPP, toPP)) {
      log.validationException("connectivity.createJumper.portsNetworkLocationsNotTheSame",
          new IllegalArgumentException(),
          new Object[] {fromPP.getDisplayInfo(), toPP.getDisplayInfo()});
    }

    // Parent and location checks use the ports as passed in. The jumper checks below use the
    // connected instances.
    fromPP = (PhysicalPort) connect(fromPP);
    toPP = (PhysicalPort) connect(toPP);

    // Because of the else-if, only the "from" port is reported when both ports already have
    // jumpers.
    if (fromPP.getPhysicalJumper() != null) {
      log.validationException("connectivity.createJumper.alreadyJumperExistsonPort",
          new IllegalArgumentException(),
          new Object[] {fromPP.getDisplayInfo()});
    } else if (toPP.getPhysicalJumper() != null) {
      log.validationException("connectivity.createJumper.alreadyJumperExistsonPort",
          new IllegalArgumentException(),
          new Object[] {toPP.getDisplayInfo()});
    }

    DeviceInterface fromDi = fromPP.getMappedDeviceInterface();
    DeviceInterface toDi = toPP.getMappedDeviceInterface();
    // The mismatch check applies only when both mapped interfaces have a rate code. If either is
    // null, the check passes.
    if (fromDi != null && toDi != null) {
      if (fromDi.getRateCode() != null &&
          toDi.getRateCode() != null &&
          !fromDi.getRateCode().equals(toDi.getRateCode())) {
        log.validationException("connectivity.createJumper.portsMappedToIncompatibleDIs",
            new IllegalArgumentException(),
            new Object[] {fromPP.getDisplayInfo(), toPP.getDisplayInfo()});
      }
    }
    // Any jumper already on the device interface mapped to a port blocks a jumper on that port.
    // The check is repeated below for the "to" side.
    if (fromDi != null) {
      for (InterConnection ic : fromDi.getInterConnections()) {
        if (ic instanceof PhysicalJumper) {
          log.validationException("connectivity.createJumper.alreadyJumperExistsonDIofMappedPort",
              new IllegalArgumentException(),
              new Object[] {fromDi.getDisplayInfo(), fromPP.getDisplayInfo()});
        }
      }
    }
    if (toDi != null) {
      for (InterConnection ic : toDi.getInterConnections()) {
        if (ic instanceof PhysicalJumper) {
          log.validationException("connectivity.createJumper.alreadyJumperExistsonDIofMappedPort",
              new IllegalArgumentException(),
              new Object[] {toDi.getDisplayInfo(), toPP.getDisplayInfo()});
        }
      }
    }
  }

  /**
   * Checks if both the parent devices or parent equipment of the ports are located at same network location.
   *
   * @param fromPp First physical port
   * @param toPp   Second physical port
   * @return true if parent devices or parent equipment are located at same network location.
   */
  public boolean isSameNetworkLocation(PhysicalPort fromPp, PhysicalPort toPp) {
    String fromPLCode = null;
    String toPLCode = null;

    boolean isFromPD = fromPp.getPhysicalDevice() != null;
    boolean isToPD = toPp.getPhysicalDevice() != null;

    // Ports on the same physical device, or on the same equipment, match even without any
    // location. A device on one side and equipment on the other always goes to the location
    // comparison.
    if (isFromPD && isToPD) {
      if (fromPp.getPhysicalDevice().equals(toPp.getPhysicalDevice())) {
        return true;
      }
    } else if (!isFromPD && !isToPD) {
      // When neither port has a physical device, both must have equipment, or this line fails.
      if (fromPp.getEquipment().equals(toPp.getEquipment())) return true;
    }
    PropertyLocation fromPL = null;
    PropertyLocation toPL = null;
    if (isFromPD) {
      fromPL = fromPp.getPhysicalDevice().getPropertyLocation();
    } else {
      fromPL = fromPp.getEquipment().getPropertyLocation();
    }
    if (isToPD) {
      toPL = toPp.getPhysicalDevice().getPropertyLocation();
    } else {
      toPL = toPp.getEquipment().getPropertyLocation();
    }
    if (fromPL != null) {
      fromPLCode = fromPL.getNetworkLocationCode();
    }
    if (toPL != null) {
      toPLCode = toPL.getNetworkLocationCode();
    }
    // A missing network location code on either side never matches. So two ports on different,
    // unlocated parents are never at the same location.
    if (fromPLCode != null) {
      return toPLCode != null && fromPLCode.equals(toPLCode);
    } else {
      return false;
    }
  }

  /**
   * Given a gap, accept it as a connection, providing a reason, and throw ValidationException if it cannot be accepted.
   *
   * @param gap    The gap to accept
   * @param reason A reason that will be used to rename the gap, prefixed with "Gap - "
   * @return The updated gap
   * @throws ValidationException if unable to accept the Gap
   */
  @Override
  public ConnectivityGap acceptGap(ConnectivityGap gap, String reason) throws ValidationException {
    // Both null checks run before the try, so the context switch in finally does not happen for
    // them.
    if (gap == null)
      log.validationException("connectivity.gapIsNull",
          new IllegalArgumentException(),
          new Object[] {});

    if (reason == null)
      log.validationException("connectivity.gapReasonIsNull",
          new IllegalArgumentException(),
          new Object[] {});

    String gapReasonPrefix = "Gap - ";

    try {
      ConnectivityGap updatedGap = null;

      gap = (ConnectivityGap) connect(gap);
      ConnectivityUtils.switchToInProgressDesignVersionByGap(gap);

      // The gap ends up acceptable. Setting false first means the final call always passes a value
      // different from the one just set, even when the gap was already acceptable.
      gap.setIsAcceptable(false);
      gap.setIsAcceptable(true);

      String gapName = null;

      // Only the exact, all-lowercase and all-uppercase forms of the prefix are recognised. For
      // example, "fiber cut" becomes "Gap - fiber cut", and "GAP - fiber cut" is kept as is, but
      // "gAp - fiber cut" gets a second prefix.
      if (reason.startsWith(gapReasonPrefix) || reason.startsWith(gapReasonPrefix.toLowerCase()) ||
          reason.startsWith(gapReasonPrefix.toUpperCase())) {
        gapName = reason;
      } else {
        gapName = gapReasonPrefix + reason;
      }

      gap.setName(gapName);
      updatedGap = updateEntity(gap);
      flushTransaction();
      return updatedGap;
    } finally {
      // The context is restored to the secondary business interaction, not to the one active on
      // entry. This runs on success and failure alike, once the null checks above have passed.
      BusinessInteraction secondaryBI = (BusinessInteraction) UserEnvironmentFactory.getSecondaryBusinessInteraction();
      ConnectivityUtils.switchContext(secondaryBI);
      RequestPolicyHelper.checkPolicy();
    }

  }

  /**
   * Given a gap which has been accepted, reverse the acceptance of it.
   *
   * @param gap The gap which has been accepted
   * @return The unaccepted gap
   * @throws ValidationException if unable to reverse the acceptance
   */
  @Override
  public ConnectivityGap reverseAcceptedGap(ConnectivityGap gap) throws ValidationException {
    if (gap == null)
      log.validationException("connectivity.gapIsNull",
          new IllegalArgumentException(),
          new Object[] {});

    try {
      ConnectivityGap updatedGap = null;

      gap = (ConnectivityGap) connect(gap);
      ConnectivityUtils.switchToInProgressDesignVersionByGap(gap);

      gap.setIsAcceptable(true);
      gap.setIsAcceptable(false);

      // Reversal resets the name to plain "Gap", discarding the reason set on acceptance.
      gap.setName("Gap");
      updatedGap = updateEntity(gap);
      flushTransaction();
      return updatedGap;
    } finally {
      ConnectivityUtils.switchContext((BusinessInteraction) UserEnvironmentFactory.getSecondaryBusinessInteraction());
      RequestPolicyHelper.checkPolicy();
    }

  }


  /**
   * Determines, based on a given fromDi and toDi and parent devices (fromLd, toLd), what type of InterConnection this is or should be.
   * @param fromDi Source device interface
   * @param toDi Destination device interface
   * @param fromLd Source logical device
   * @param toLd Destination logical device
   * @return One of "jumper", "crossconnect", or "gap"
   * @throws ValidationException Validation exception
   */
  private String determineInterConnectionType(DeviceInterface fromDi, DeviceInterface toDi,
                                             LogicalDevice fromLd, LogicalDevice toLd) throws ValidationException {

    if (fromLd != toLd) {
      // Not same device. Jumpers between different devices need a shared property location.
      if (!ConnectivityUtils.isSamePropertyLocation(fromLd, toLd)) {
        return "gap";
      } else {
        // Both devices are at the same property location
        if (DeviceUtils.isRootLevelDeviceInterface(fromDi) &&
            DeviceUtils.isRootLevelDeviceInterface(toDi)) {
          return "jumper";
        } else {
          // Not a jumper connection or cross connection, insufficient information to permit decomposition
          return "gap";
        }
      }
    } else {
      // Same device
      if (DeviceUtils.isRootLevelDeviceInterface(fromDi) && DeviceUtils.isRootLevelDeviceInterface(toDi)) {
        return "jumper";
      } else {
        return "crossconnect";
      }
    }
  }

  /***
   * Validates the rate codes for the two passed-in device interfaces.
   *
   * For flow interfaces, supports packet rider bit rate validation.
   *
   * For all other case, determines whether a valid compatibility exists between the two
   * rate codes. If the "to" rate code does not exist in the "from" rate codes
   * compatibility list, then the reciprocal case is also checked.
   *
   * @param fromDi The first device interface
   * @param toDi The second device interface
   * @param icType The type of interconnection (jumper or crossconnect)
   * @throws ValidationException if unable to validate the rate codes
   */
  private void validateInterConnectionRateCode(
      DeviceInterface fromDi, DeviceInterface toDi, String icType
  ) throws ValidationException {
    if (fromDi == null || toDi == null) {
      log.validationException("connectivity.fromToDeviceInterfaceIsNull", new IllegalArgumentException(), new Object[] {});
    }

    // flow interfaces
    if (fromDi instanceof FlowInterface &&
        toDi instanceof FlowInterface &&
        ((FlowInterface)fromDi).getSpecification().getTerminatesPacketRider() &&
        ((FlowInterface)toDi).getSpecification().getTerminatesPacketRider()) {
      validateFlowInterfaceBitRate((FlowInterface)fromDi, (FlowInterface)toDi);
      return;
    } else if (fromDi instanceof FlowInterface && !(toDi instanceof FlowInterface)) {
      return;
    } else if (!(fromDi instanceof FlowInterface) && toDi instanceof FlowInterface) {
      return;
    }

    RateCode fromRateCode = fromDi.getRateCode();
    RateCode toRateCode = toDi.getRateCode();
    boolean compatible = true;

    // Rate codes are compared by reference. Compatibility is accepted in either direction, A to B
    // or B to A.
    if (fromRateCode != null && toRateCode != null && fromRateCode != toRateCode) {
      // Check to see if there is an easy to rate code compatibility, based on either A to B or B to A
      compatible = TechnologyHelper.compatibilityExists(fromRateCode, toRateCode);
      if (!compatible) {
        compatible = TechnologyHelper.compatibilityExists(toRateCode, fromRateCode);
      }
    }
    else if (icType.equals("crossconnect")) {
      // if one rate code is null and the other is non-null, this is not a valid cross connection
      if ( ((fromRateCode != null && toRateCode == null) || (toRateCode != null && fromRateCode == null)) ) {
        // A one-sided null rate code fails only for cross connects. For a jumper, compatible stays
        // true, so for example a rated interface may be jumpered to an unrated one.
        compatible = false;
      }
      else {
        compatible = true;
      }
    }

    // Two null rate codes never raise an error, whatever the interconnection type.
    if (fromRateCode != toRateCode && !compatible) {
      log.validationException("connectivity.deviceInterfaceRateCodesDoNotMatch",
          new IllegalArgumentException(),
          new Object[] {
              fromDi.getId(),
              fromRateCode == null ? null : fromRateCode.getName(),
              toDi.getId(),
              toRateCode == null ? null : toRateCode.getName()
          }
          );
    }
  }

}
