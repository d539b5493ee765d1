/*
 * Declares, as an interface extending BaseConfigurationManager, the operations that read and
 * change a PipeConfigurationVersion and its PipeConfigurationItem entries; it holds no
 * implementation or state. Most operations take the configuration version as their first argument.
 * Several come in pairs, where the longer overload adds one more PipeConfigurationItem, named as a
 * transport item or configuration item, to scope the call. getTransportItem returns a
 * PipeConfigurationItem for a version, which is the type those extra arguments take. Every method
 * declared here lists ValidationException as its only checked exception, so callers handle one
 * failure type throughout.
 */
package oracle.communications.inventory.api.connectivity;

import java.util.Collection;
import java.util.List;

import oracle.communications.inventory.api.configuration.BaseConfigurationManager;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.PipeConfigurationItem;
import oracle.communications.inventory.api.entity.PipeConfigurationVersion;
import oracle.communications.inventory.api.entity.PipeTerminationPoint;
import oracle.communications.inventory.api.entity.common.Configurable;
import oracle.communications.inventory.api.entity.common.ConsumableResource;
import oracle.communications.inventory.api.entity.common.InventoryConfigurationItem;
import oracle.communications.inventory.api.entity.common.InventoryConfigurationVersion;
import oracle.communications.inventory.api.entity.common.RootEntity;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.topology.PathResultSet;

public interface PipeConfigurationManager extends BaseConfigurationManager {

	/**
	 * Takes only the version and returns one item, with no list or optional wrapper in the
	 * declared type.
	 */
	public PipeConfigurationItem getTransportItem(PipeConfigurationVersion configurationVersion) throws ValidationException;

	/**
	 * Shorter form without the transport item; pipeGroups is the nested list described on the next
	 * overload.
	 */
	public PipeConfigurationVersion updatePipeConfiguration(PipeConfigurationVersion configurationVersion, Pipe trail, List<Pipe> pipes, List<List<Pipe>> pipeGroups, PipeTerminationPoint originatingTP, PipeTerminationPoint terminatingTP) throws ValidationException;

	/**
	 * This overload takes the same inputs as the one above plus the transport item. pipeGroups is a
	 * list of lists, one inner list of pipes per group.
	 */
	public PipeConfigurationVersion updatePipeConfiguration(PipeConfigurationVersion configurationVersion, Pipe trail, List<Pipe> pipes, List<List<Pipe>> pipeGroups, PipeTerminationPoint originatingTP, PipeTerminationPoint terminatingTP, PipeConfigurationItem transportItem) throws ValidationException;

	/**
	 * The reservedFor and reservedForType strings are passed together; the second overload adds a
	 * transport item after them.
	 */
	public PipeConfigurationVersion addTransportItems(PipeConfigurationVersion configurationVersion, Pipe trail, List<Pipe> pipes, String reservedFor, String reservedForType) throws ValidationException;

	public PipeConfigurationVersion addTransportItems(PipeConfigurationVersion configurationVersion, Pipe trail, List<Pipe> pipes, String reservedFor, String reservedForType, PipeConfigurationItem transportItem) throws ValidationException;

	/**
	 * Declared void, so a caller that needs the changed version must keep its own reference to
	 * configurationVersion.
	 */
	public void deleteEnablementConfigItems(PipeConfigurationVersion configurationVersion, List<PipeConfigurationItem> items) throws ValidationException;

	public void deleteEnablementConfigItems(PipeConfigurationVersion configurationVersion, List<PipeConfigurationItem> items, PipeConfigurationItem transportItem) throws ValidationException;

	/**
	 * This method and the unassign method below take one enabledBy item and a list of enables
	 * items. Both return a single PipeConfigurationItem rather than the version.
	 */
	public PipeConfigurationItem reassignEnablementConfigItems(PipeConfigurationVersion configurationVersion, PipeConfigurationItem enabledBy, List<PipeConfigurationItem> enables) throws ValidationException;
	
	public PipeConfigurationItem unassignEnablementConfigItems(PipeConfigurationVersion configurationVersion, PipeConfigurationItem enabledBy, List<PipeConfigurationItem> enables) throws ValidationException;
	
	/**
	 * The second overload narrows the call with a transport item; getEnabledByConfigItems below
	 * follows the same pattern.
	 */
	public List<PipeTerminationPoint> getEnabledByPipeTPsForConfig(PipeConfigurationVersion configVersion) throws ValidationException;

	public List<PipeTerminationPoint> getEnabledByPipeTPsForConfig(PipeConfigurationVersion configVersion, PipeConfigurationItem transportItem) throws ValidationException;

	public List<PipeConfigurationItem> getEnabledByConfigItems(PipeConfigurationVersion configVersion) throws ValidationException;

	List<PipeConfigurationItem> getEnabledByConfigItems(PipeConfigurationVersion configurationVersion, PipeConfigurationItem transportGroupItem) throws ValidationException;

	/**
	 * Accepts any Collection of items, not only a List, and returns the pipes as a List.
	 */
	List<Pipe> getReferencedPipes(Collection<PipeConfigurationItem> items) throws ValidationException;

	List<Pipe> getAssignedPipes(PipeConfigurationItem pipeConfigItem) throws ValidationException;

	/**
	 * Takes a PathResultSet from the topology package as the segment source; the second overload
	 * adds a configuration item.
	 */
	public PipeConfigurationVersion addTrailPipeSegments(PipeConfigurationVersion configurationVersion, Pipe trail, PathResultSet results) throws ValidationException;

	public PipeConfigurationVersion addTrailPipeSegments(PipeConfigurationVersion configurationVersion, Pipe trail, PathResultSet results, PipeConfigurationItem pipeConfigurationItem) throws ValidationException;

	/**
	 * The boolean selects the end: true treats pipeTP as the originating end, false as the
	 * terminating end.
	 */
	public List<PipeConfigurationItem> getEnabledByTerminationConfigItems(PipeConfigurationVersion configurationVersion, PipeTerminationPoint pipeTP, boolean isOriginatingTP) throws ValidationException;

	/**
	 * Uses the same isOriginatingTP flag plus the reservedFor pair; the unassign method below
	 * takes neither the flag nor the reservation strings.
	 */
	PipeTerminationPoint assignResourceToTerminationPoint(PipeConfigurationVersion configurationVersion, PipeTerminationPoint pipeTP, List<ConsumableResource> resourceList, boolean isOriginatingTP, String reservedFor, String reservedForType)
			throws ValidationException;

	public PipeTerminationPoint unassignResourceToTerminationPoint(PipeConfigurationVersion configurationVersion, PipeTerminationPoint pipeTP, List<ConsumableResource> resourceList) throws ValidationException;

	/**
	 * Two forms that order a list under one parent item: this one takes configuration items and
	 * the next takes pipes. Both return a PipeConfigurationItem.
	 */
	public PipeConfigurationItem resortConfigurationItems(PipeConfigurationItem pipeConfigurationItem, List<PipeConfigurationItem> configItems) throws ValidationException;

	public PipeConfigurationItem resortConfigurationItemsForPipes(PipeConfigurationItem pipeConfigurationItem, List<Pipe> pipes) throws ValidationException;
	
	/**
	 * Overrides the inherited declaration using the general Configurable and
	 * InventoryConfigurationVersion types rather than pipe-specific ones, so callers may need to
	 * cast the result.
	 */
	@Override
	public InventoryConfigurationVersion createConfigurationVersion(Configurable configurable, InventoryConfigurationVersion base) throws ValidationException;
	
	/**
	 * Generic in E, so any InventoryConfigurationItem subtype is accepted together with a
	 * RootEntity resource.
	 */
	public <E extends InventoryConfigurationItem> void referResource(E configurationItem, RootEntity resource) throws ValidationException;
	
	/**
	 * Takes the pipe-specific version type, unlike createConfigurationVersion above, which works
	 * on the general type.
	 */
	public void deletePipeConfigurationVersion(PipeConfigurationVersion configurationVersion) throws ValidationException;
}
