/*
 * Declares the operations on signal, trail and connection termination points. These cover factory
 * methods for entities, search criteria, characteristics and processing signals, and batch create,
 * delete and find calls. They also cover lookups by id or by pipe, mapping pipes and device
 * interfaces onto a signal termination point, and building or applying capacity configurations on
 * multiplexed facilities. Criteria from the two criteria factories are the inputs of the two find
 * methods. Every create, delete, map, associate and capacity call declares ValidationException,
 * and the create calls also declare DuplicateEntityException.
 */
package oracle.communications.inventory.api.signalterminationpoint;

import java.util.Collection;
import java.util.List;

import oracle.communications.inventory.api.entity.ConnectionTerminationPoint;
import oracle.communications.inventory.api.entity.DeviceInterface;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.ProcessingSignal;
import oracle.communications.inventory.api.entity.RateCode;
import oracle.communications.inventory.api.entity.SignalTerminationPoint;
import oracle.communications.inventory.api.entity.SignalTerminationPointCharacteristic;
import oracle.communications.inventory.api.entity.SignalTerminationPointSpecification;
import oracle.communications.inventory.api.entity.TrailTerminationPoint;
import oracle.communications.inventory.api.entity.common.LogicalResource;
import oracle.communications.inventory.api.entity.common.MultiplexedFacility;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.persistence.DuplicateEntityException;

public interface SignalTerminationPointManager {

  /**
   * These return criteria objects to fill in and pass to findSignalTerminationPoints or
   * findConnectionTerminationPoints respectively.
   */
  public SignalTerminationPointSearchCriteria makeSignalTerminationPointSearchCriteria();
  public ConnectionTerminationPointSearchCriteria makeConnectionTerminationPointSearchCriteria();
  
  /**
   * The trail and connection create methods take collections of the types these return.
   */
  public TrailTerminationPoint makeTrailTerminationPoint();
  public SignalTerminationPoint makeSignalTerminationPoint();
  public ConnectionTerminationPoint makeConnectionTerminationPoint();
  
  public SignalTerminationPointCharacteristic makeSignalTerminationPointCharacteristic();

  /**
   * Unlike the other two create methods, this one takes specifications rather than termination
   * point entities.
   */
  public List<SignalTerminationPoint> createSignalTerminationPoints(
      Collection<SignalTerminationPointSpecification> signalTerminationPointSpecifications)
          throws DuplicateEntityException, ValidationException;

  public List<TrailTerminationPoint> createTrailTerminationPoints(
      Collection<TrailTerminationPoint> trailTerminationPoints)
          throws DuplicateEntityException, ValidationException;

  public List<ConnectionTerminationPoint> createConnectionTerminationPoints(
      Collection<ConnectionTerminationPoint> connectionTerminationPoints)
          throws DuplicateEntityException, ValidationException;
  
  /**
   * removeMapping switches mapping off (true) or on (false) for a single connection termination point. A
   * rejected change is reported as ValidationException.
   */
  public void updateMappingMode(ConnectionTerminationPoint connectionTerminationPoint, boolean removeMapping) throws ValidationException;
  
  public void deleteSignalTerminationPoints(Collection<SignalTerminationPoint> signalTerminationPoints)
      throws ValidationException;
  
  public void deleteTrailTerminationPoints(Collection<TrailTerminationPoint> trailTerminationPoints)
      throws ValidationException;

  public void deleteConnectionTerminationPoints(Collection<ConnectionTerminationPoint> connectionTerminationPoints)
      throws ValidationException;
  
  public List<SignalTerminationPointSpecification> getAllSignalTerminationPointSpecifications();

  /**
   * This find declares ValidationException and returns a List, while
   * findConnectionTerminationPoints declares no checked exception and returns a Collection.
   */
  public List<SignalTerminationPoint> findSignalTerminationPoints(
      SignalTerminationPointSearchCriteria signalTerminationPointSearchCriteria)
          throws ValidationException;
  
  /**
   * These look up by string id. The pipe-based lookups below return a single signal termination
   * point or a list of connection termination points.
   */
  public TrailTerminationPoint getTrailTerminationPoint(String id);
  public ConnectionTerminationPoint getConnectionTerminationPoint(String id);
  
  public SignalTerminationPoint getSignalTerminationPoint(Pipe pipe);
  
  /**
   * The pipe mapping takes one pipe and the device interface mapping a collection. Both target a
   * single signal termination point.
   */
  public void mapPipeTerminationPointToSignalTerminationPoint(
      Pipe pipe, SignalTerminationPoint signalTerminationPoint) throws ValidationException;
  
  public void mapDeviceInterfacesToSignalTerminationPoint(
      Collection<DeviceInterface> deviceInterfaces, SignalTerminationPoint signalTerminationPoint)
          throws ValidationException;
  
  public void deleteSignalStructureFromPipes(Collection<Pipe> pipes) throws ValidationException;
  
  public void deleteMapSignalTPtoPipeTPs(Collection<Pipe> pipes) throws ValidationException;
  
  /**
   * validateAssociateLogicalResourcesToSignalStructure takes the same arguments and declares the
   * same exception.
   */
  public void associateLogicalResourcesToSignalStructure(Collection<LogicalResource> fromResources, 
      SignalTerminationPointSpecification signalTerminationPointSpecification)
          throws ValidationException;
  
  public List<ConnectionTerminationPoint> getConnectionTerminationPoints(Pipe pipe);
  
/**
 * Each takes one specification and returns a list of specifications. The two names give the two
 * directions of the support relation.
 */
public List<SignalTerminationPointSpecification> getAllSupportedSTPSpecs(SignalTerminationPointSpecification stpSpec) throws ValidationException;
  
  public List<SignalTerminationPointSpecification> getAllSupportingSTPSpecs(SignalTerminationPointSpecification stpSpec) throws ValidationException;
  
	public Collection<ConnectionTerminationPoint> findConnectionTerminationPoints(
			ConnectionTerminationPointSearchCriteria connectionTerminationPointSearchCriteria);
	  
	  public void validateAssociateLogicalResourcesToSignalStructure(Collection<LogicalResource> fromResources, 
		      SignalTerminationPointSpecification signalTerminationPointSpecification)
		          throws ValidationException;
	  
	  /**
	   * autoCreateChildCTPs selects whether the child connection termination points of the
	   * facility's capacity configuration are channelized as well.
	   */
	  public MultiplexedFacility autoCreateCapacityConfiguration(MultiplexedFacility multiplexedFacility, boolean autoCreateChildCTPs) throws ValidationException;
		  
		public ProcessingSignal makeProcessingSignal();
		
		  /**
		   * signalAddress selects the node on which the configuration built from the given rate codes is expressed.
		   * The boolean result tells the caller whether it was applied.
		   */
		  public boolean applyCapacityConfiguration(MultiplexedFacility multiplexedFacility, List<RateCode> lisOfRateCode, String signalAddress) throws ValidationException;
  
}
