/*
 * Runs one topology rebuild as a commonj Work item and picks the mapper call from how the item was
 * built. The first constructor sets the UI flag and a TopologyMapper. The other two set an entity
 * class and a RebuildTopologyMapper, and the third also sets a rebuild type and an object list.
 * run opens a user environment and dispatches on the flag, then on the type string, then on the
 * class's simple name.
 */
package oracle.communications.inventory.api.topology.utils;

import commonj.work.Work;

import java.util.ArrayList;
import java.util.List;

import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.security.UserEnvironment;
import oracle.communications.inventory.api.topology.mapper.RebuildTopologyMapper;
import oracle.communications.inventory.api.topology.mapper.TopologyMapper;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.Persistent;

public class RebuildTopologyWork implements Work {

	/**
	 * Logger for this class.
	 */
	private static final Log log = LogFactory.getLog(RebuildTopologyWork.class);
	/**
	 * Empty by default, so the type checks in run fall through to the class-name branch unless the
	 * third constructor set a type.
	 */
	private String rebuild_Type = "";

	private Class entityClass = null;
	private TopologyMapper topoMapper = null;
	private RebuildTopologyMapper rebuildTopoMapper = null;

	/**
	 * Per instance, so one constructor call sets it only for the work it builds.
	 */
	private boolean fromUI;

	private List<Persistent> topoObjects = null;

	public RebuildTopologyWork(boolean fromUI, TopologyMapper tm) {
		this.fromUI = fromUI;
		this.topoMapper = tm;
	}

	public RebuildTopologyWork(Class entityClass, RebuildTopologyMapper rebuildTm) {
		this.entityClass = entityClass;
		this.rebuildTopoMapper = rebuildTm;
	}

	public RebuildTopologyWork(String rebuild_Type, Class entityClass, List<Persistent> topoObjects,
			RebuildTopologyMapper rebuildTm) {
		this.rebuild_Type = rebuild_Type;
		this.entityClass = entityClass;
		this.rebuildTopoMapper = rebuildTm;
		// Copying into a new list means later changes to the caller's list do not reach this work.
		this.topoObjects = new ArrayList<Persistent>(topoObjects.size());
		this.topoObjects.addAll(topoObjects);
	}

	public boolean isDaemon() {
		return true;
	}

	public void release() {
	}

	public void run() {
		UserEnvironment env = null;
		try {

			env = Utils.startUserEnvironment();

			// The UI constructor leaves entityClass null, so this branch has to be tested before
			// any branch that calls getSimpleName.
			if (fromUI) {
				// Clearing the flag means a second run of the same instance skips this branch.
				fromUI = false;
				topoMapper.reBuildTopology(9999);
			} else if (this.rebuild_Type.equals("REBUILD_ENTITY")) {
				this.rebuildTopoMapper.processRebuildAdds(this.topoObjects, this.entityClass);
			} else if (this.rebuild_Type.equals("REBUILD_PARENTCHILDREL")
					|| this.rebuild_Type.equals("REBUILD_NETNODEREL")) {
				this.rebuildTopoMapper.rebuildTopologyEdge(this.topoObjects, this.entityClass.getSimpleName());
			} else {
				String entityName = this.entityClass.getSimpleName();
				// For example, EquipmentEquipmentRel takes the relationship build, while a plain
				// Equipment class matches no test and goes to buildTopologyForEntity.
				if (entityName.startsWith("NetNode") && entityName.endsWith("Rel")
						|| entityClass.getSimpleName().startsWith("Place") && entityClass.getSimpleName().endsWith("Rel")
						|| entityName.equals("LogicalDeviceLogicalDeviceRel")
						|| entityName.equals("PhysicalDevicePhysicalDeviceRel")
						|| entityName.equals("EquipmentEquipmentRel")) {
					this.rebuildTopoMapper.buildTopologyRelForEntities(this.entityClass);
				} else {
					this.rebuildTopoMapper.buildTopologyForEntity(this.entityClass);
				}

			}
		} catch (Throwable t) {
			log.error("", t, new Object[] {
					"Rebuild Topology failed for entity " + (this.entityClass != null ? this.entityClass.getSimpleName()
							: "") });
		} finally {
			// The user environment must always be ended, even on failure.
			try {
				Utils.endUserEnvironment(env);
			} catch (ValidationException e) {
				log.error(e.getMessage(), new Object[] { "Error during endUserEnvironment()" });
			}
		}

	}

}
