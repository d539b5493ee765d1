/*
 * Declares, as an interface extending InventoryManager, the operations on Pipe entities, their
 * PipeTerminationPoint ends and the relationship, directionality and trail-path objects around
 * them; it holds no implementation or state. Factory methods with the make prefix take no
 * arguments and return instances. Some of those types are what the create, update, find and delete
 * methods accept, such as makePipeSearchCriteria for findPipes. Several lookups come in pairs
 * where the second form adds a TrailPath. Some of the shorter forms declare no checked exception
 * while their TrailPath forms declare ValidationException. Lifecycle methods for activation and
 * completion sit alongside validation methods that use their own exception types.
 */
package oracle.communications.inventory.api.connectivity;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import oracle.communications.inventory.api.common.InventoryManager;
import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.PhysicalJumper;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.PipeCharacteristic;
import oracle.communications.inventory.api.entity.PipeDirectionality;
import oracle.communications.inventory.api.entity.PipeDirectionalityPipePipeTPRelRel;
import oracle.communications.inventory.api.entity.PipePipeTPRel;
import oracle.communications.inventory.api.entity.PipeRel;
import oracle.communications.inventory.api.entity.PipeSpecification;
import oracle.communications.inventory.api.entity.PipeTPPipeTPRel;
import oracle.communications.inventory.api.entity.PipeTerminationPoint;
import oracle.communications.inventory.api.entity.PipeTerminationPointCharacteristic;
import oracle.communications.inventory.api.entity.TopEdgeAvailableCapacity;
import oracle.communications.inventory.api.entity.TrailPath;
import oracle.communications.inventory.api.entity.TrailPipeRel;
import oracle.communications.inventory.api.entity.TrailPipeRelPipeRel;
import oracle.communications.inventory.api.entity.TrailPipeRelTrailPathRel;
import oracle.communications.inventory.api.entity.UnitOfMeasure;
import oracle.communications.inventory.api.entity.common.Assignment;
import oracle.communications.inventory.api.entity.common.Resource;
import oracle.communications.inventory.api.exception.BusinessInteractionCompleteException;
import oracle.communications.inventory.api.exception.BusinessInteractionDisassociationException;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.persistence.DuplicateEntityException;
import oracle.communications.inventory.api.topology.BusinessObjectType;
import oracle.communications.inventory.api.topology.PathResultSet;
import oracle.communications.platform.persistence.impl.EntityField;

public interface PipeManager extends InventoryManager {
    /**
     * Each make method from here to the characteristic factories takes no arguments and returns an
     * instance of the named type.
     */
    public Pipe makePipe();
    public TrailPipeRelPipeRel makeTrailPipeRelPipeRel();
    public PipeTerminationPoint makePipeTerminationPoint();
    public TrailPipeRel makeTrailPipeRel();
    public TrailPath makeTrailPath();
    public TrailPipeRelTrailPathRel makeTrailPipeRelTrailPathRel();
    public PipeRel makePipeRel();
    public PipePipeTPRel makePipePipeTPRel();
    public PipeTPPipeTPRel makePipeTPPipeTPRel();
    public PipeSearchCriteria makePipeSearchCriteria();
    public ChildPipeSearchCriteria makeChildPipeSearchCriteria();
    public ChildPipeTerminationPointSearchCriteria makeChildPipeTerminationPointSearchCriteria();
    public PipeCharacteristic makePipeCharacteristic();
    public PipeTerminationPointCharacteristic makePipeTerminationPointCharacteristic();
    /**
     * Declares DuplicateEntityException next to ValidationException, while both updateTrailPipe
     * forms declare the broad Exception, so callers of update must catch Exception.
     */
    public Pipe createTrailPipe(Pipe trailPipe, List<Pipe> children, PipeTerminationPoint originatingTP, PipeTerminationPoint terminatingTP) throws DuplicateEntityException, ValidationException;
	public Pipe updateTrailPipe(Pipe trailPipe, List<Pipe> children, PipeTerminationPoint originatingTP, PipeTerminationPoint terminatingTP) throws ValidationException, Exception;
	/**
	 * Same as the form above, with an extra TrailPath named oldTrailPath at the end.
	 */
	public Pipe updateTrailPipe(Pipe trailPipe, List<Pipe> children, PipeTerminationPoint originatingTP, PipeTerminationPoint terminatingTP, TrailPath oldTrailPath) throws ValidationException, Exception;
	/**
	 * The int count sets how many termination points are requested for the pipe. The result is a
	 * HashSet, so callers get no ordering.
	 */
	public HashSet<PipeTerminationPoint> createPipeTerminationPoints(Pipe pipe, int count) throws ValidationException;
	public List<Pipe> createPipes(Collection<Pipe> pipeList) throws DuplicateEntityException, ValidationException;
	/**
	 * Takes one parent pipe and a Collection of pipes, and returns a List that can be indexed.
	 */
	public List<Pipe> createProvidesPipes(Pipe parentPipe, Collection<Pipe> byPipes) throws DuplicateEntityException, ValidationException;
	public List<Pipe> updatePipes(Collection<Pipe> pipeList) throws ValidationException;
	/**
	 * Same argument and return shape as updatePipes, so the two can be called on the same
	 * collection.
	 */
	public List<Pipe> validatePreUpdatePipes(Collection<Pipe> pipes) throws ValidationException;
	public List<PipeTerminationPoint> updatePipeTerminationPoints(Collection<PipeTerminationPoint> pipeTPs) throws ValidationException;
	public void deletePipes(Collection<Pipe> pipeList) throws ValidationException;
	public List<Pipe> findPipes(PipeSearchCriteria searchCriteria) throws ValidationException;
	/**
	 * Takes the same four arguments as createTrailPipe but declares only ValidationException.
	 */
	public Pipe autoConfigure(Pipe trailPipe, List<Pipe> childPipes, PipeTerminationPoint originatingTP, PipeTerminationPoint terminatingTP) throws ValidationException;
	public List<PipeSpecification> getAllPipeSpecs();
	/**
	 * This method and getPipes map in both directions between a pipe and its termination points.
	 * Both return HashSet and declare no checked exception.
	 */
	public HashSet<PipeTerminationPoint> getPipeTerminationPoints(Pipe pipe);
	public HashSet<Pipe> getPipes(PipeTerminationPoint pipeTP);
	public List<Pipe> createDefaultedPipes(Collection<Pipe> byPipes) throws DuplicateEntityException, ValidationException;
	/**
	 * attachPipeTerminationPoint and associatePipeTerminationPoint take identical argument types,
	 * so the compiler will not catch a call to the wrong one.
	 */
	public void attachPipeTerminationPoint(Pipe pipe, PipeTerminationPoint originatingTP, PipeTerminationPoint terminatingTP) throws ValidationException;
	public void associatePipeTerminationPoint(Pipe pipe, PipeTerminationPoint originatingTP, PipeTerminationPoint terminatingTP) throws ValidationException;
	public void disassociatePipeFromTrail(Pipe trail, Collection<Pipe> children) throws ValidationException;
	/**
	 * The EntityField varargs accept zero or more fields; getProvideChildPipes(parent) with none
	 * is a valid call.
	 */
	public List<Pipe> getProvideChildPipes(Pipe parent, EntityField... fields) throws ValidationException;

	/**
	 * Declares no checked exception, while the TrailPath overload below declares
	 * ValidationException.
	 */
	public List<Pipe> getEnabledByChildPipes(Pipe pipe);

	public List<Pipe> getEnabledByChildPipes(Pipe trail, TrailPath trailPath) throws ValidationException;

	public List<Pipe> getTrails(Pipe pipe);
	public Pipe getParentPipe(Pipe pipe);
	/**
	 * Returns both ends as one List; the second form narrows the lookup to a TrailPath.
	 */
	public List<PipeTerminationPoint> getOriginatingTerminatingTPs(Pipe pipe) throws ValidationException;
	public List<PipeTerminationPoint> getOriginatingTerminatingTPs(Pipe pipe, TrailPath trailPath) throws ValidationException;
	public List<PipeTerminationPoint> getParentTerminationPoints(PipeTerminationPoint originatingTerminatingTP);
	public PipeTerminationPoint getMappedParentTerminationPoint(PipeTerminationPoint pipeTP);
	/**
	 * The int count sets how many copies are requested; the result is a List.
	 */
	public List<Pipe> copyPipes(Collection<Pipe> pipes, int count) throws ValidationException;

	/**
	 * Declared without the public modifier, which in an interface changes nothing because
	 * interface methods are public.
	 */
	PipeDirectionality makePipeDirectionality();
	PipeDirectionalityPipePipeTPRelRel makePipeDirectionalityPipePipeTPRelRel();

	PipeDirectionality createPipeDirectionality(PipeDirectionality pipeDirectionality, Pipe pipe) throws DuplicateEntityException, ValidationException;
	/**
	 * Takes and returns a HashSet of relationship objects for one directionality, while create and
	 * update above handle a single PipeDirectionality.
	 */
	HashSet<PipeDirectionalityPipePipeTPRelRel> createPipeDirectionalityPipePipeTPRelRel(HashSet<PipeDirectionalityPipePipeTPRelRel> directionalityPipePipeTPRelRels, PipeDirectionality pipeDirectionality)
			throws ValidationException;
	/**
	 * Takes the directionalities as a List together with their pipe.
	 */
	void deletePipeDirectionalities(Pipe pipe, List<PipeDirectionality> directionalities) throws ValidationException;
	PipeDirectionality updatePipeDirectionality(PipeDirectionality pipeDirectionality, Pipe pipe) throws ValidationException;

	/**
	 * validateDisassociation and validateTransfer share one signature and report failure with
	 * BusinessInteractionDisassociationException, not ValidationException.
	 */
	public void validateDisassociation(Pipe pipe, Collection<String> currentReferences) throws BusinessInteractionDisassociationException;
	public void validateTransfer(Pipe pipe, Collection<String> currentReferences) throws BusinessInteractionDisassociationException;

	/**
	 * Returns a List of TopEdgeAvailableCapacity for one pipe in the given UnitOfMeasure.
	 */
	public List<TopEdgeAvailableCapacity> getPipeCapacity(Pipe pipe, UnitOfMeasure uom) throws ValidationException;
	/**
	 * Takes a PathResultSet, the same type PipeConfigurationManager.addTrailPipeSegments accepts.
	 */
	public Pipe updateTrailPipeSegments(Pipe trailPipe, PathResultSet pathSet) throws ValidationException;
	public void deletePipeEnablement(Pipe trailPipe) throws ValidationException;
	public void deletePipeEnablement(Pipe trailPipe, TrailPath trailPath) throws ValidationException;
	/**
	 * No checked exception here, while the TrailPath overload below declares ValidationException.
	 */
	public List<Pipe> getEnabledByChannelPipes(Pipe pipe, Pipe parentPipe);

	public List<Pipe> getEnabledByChannelPipes(Pipe pipe, Pipe parentPipe, TrailPath trailPath) throws ValidationException;

	/**
	 * Returns one Resource; getPipeTerminatedToResources below takes the same three arguments and
	 * returns a List of Resource.
	 */
	public Resource getPipeTerminatedToNode(Pipe pipeThatTerminatesAssignment, Pipe trail, PipeTerminationPoint assignedTerminationPoint) throws ValidationException;
	
	/**
	 * activatePipes and deactivatePipes take a Collection and return a List. The complete methods
	 * below take one pipe and can also throw BusinessInteractionCompleteException.
	 */
	public List<Pipe> activatePipes(Collection<Pipe> entities) throws ValidationException;
	public List<Pipe> deactivatePipes(Collection<Pipe> entities) throws ValidationException;
	public void completeDelete(Pipe pipe) throws BusinessInteractionCompleteException, ValidationException;
	public void completeCreate(Pipe pipe) throws BusinessInteractionCompleteException, ValidationException;
	public void completeUpdate(Pipe pipe) throws BusinessInteractionCompleteException, ValidationException;
	public List<PipeTerminationPoint> getEnabledByPipeTerminationPoints(Pipe pipe) throws ValidationException;
	public List<PipeTerminationPoint> getEnabledByPipeTerminationPoints(Pipe pipe, TrailPath trailPath) throws ValidationException;
	/**
	 * Declares plain Exception, so every caller must catch or rethrow a generic checked exception.
	 */
	public Resource getTopProviderNode(Resource resource) throws Exception;

	/**
	 * The List<List<Pipe>> channel groups have the same shape as the pipeGroups argument of
	 * PipeConfigurationManager.updatePipeConfiguration.
	 */
	public void validateTrail(Pipe trail, List<Pipe> considerChildren, List<List<Pipe>> considerChannelGroups, PipeTerminationPoint considerOriginatingTP, PipeTerminationPoint considerTerminatingTP) throws ValidationException;

	Pipe createGapPipe(Pipe parentPipe, PipeTerminationPoint originatingTP, PipeTerminationPoint terminatingTP) throws DuplicateEntityException, ValidationException;
	public List<Pipe> createGapPipeForChildPipes(Pipe trail, BusinessObjectType bot, PipeTerminationPoint originatingTP, PipeTerminationPoint terminatingTP, List<Pipe> considerChildren, List<Pipe> considerTrails) throws ValidationException;
	/**
	 * buildChannelPipes has three forms. The units per pipe can be a BigDecimal or a float, and a
	 * third BigDecimal form adds a set of characteristic names to copy.
	 */
	public List<Pipe> buildChannelPipes(Pipe parentPipe, Pipe pipe, BigDecimal unitsPerPipe, UnitOfMeasure uom, int pipeCount) throws ValidationException;
	public List<Pipe> buildChannelPipes(Pipe parentPipe, Pipe pipe, float unitsPerPipe, UnitOfMeasure uom, int pipeCount) throws ValidationException;
	public List<Pipe> buildChannelPipes(Pipe parentPipe, Pipe pipe, BigDecimal unitsPerPipe, UnitOfMeasure uom, int pipeCount, Set<String> copyCharacteristicNames) throws ValidationException;
	public List<Resource> getPipeTerminatedToResources(Pipe pipeThatTerminatesAssignment, Pipe trail, PipeTerminationPoint assignedTerminationPoint) throws ValidationException;
	public ExtendedPipeSearchCriteria makeExtendedPipeSearchCriteria();
	public List<PipeTerminationPoint> getFirstEnabledByPipeTPs(Pipe pipe) throws ValidationException;
	public List<PipeTPPipeTPRel> findChildPipeTerminationPoints(ChildPipeTerminationPointSearchCriteria searchCriteria) throws ValidationException;

	void validateAssociatePipeTerminationPoint(PipeTerminationPoint associate) throws ValidationException;
	String getPipeDisplayInfo(Pipe pipe) throws ValidationException;
	String getTerminationPointDisplayInfo(PipeTerminationPoint pipeTP) throws ValidationException;
	/**
	 * Takes a raw Class for the assignment type. The AssignmentState varargs may be empty, which
	 * passes no states to ignore.
	 */
	List<Assignment> getTerminationPointAssignments(Class assignmentType, PipeTerminationPoint pipeTP, AssignmentState... ignore) throws ValidationException;
	void disconnectPipes(Collection<Pipe> pipes) throws ValidationException;
	/**
	 * Overloads completeCreate(Pipe). Java picks between the two by the argument's compile-time
	 * type, not its runtime class.
	 */
	void completeCreate(PhysicalJumper pipe) throws BusinessInteractionCompleteException, ValidationException;
}
