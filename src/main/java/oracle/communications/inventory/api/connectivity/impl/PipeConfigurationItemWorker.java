/*
 * Creates stored pipe configuration items from a tree of holders and attaches each new item to its
 * parent item, and optionally to a pipe. processCreatePipeConfigurationItems builds each item
 * through createPipeConfigurationItem and places it in the parent's child list when a position is
 * set. It then links the pipe by assignment or reference and recurses into the holder's children,
 * with the new item as their parent. Flushes between levels make sure each parent is written
 * before its children are built.
 */
package oracle.communications.inventory.api.connectivity.impl;

import java.util.ArrayList;
import java.util.List;

import oracle.communications.inventory.api.businessinteraction.BusinessInteractionManager;
import oracle.communications.inventory.api.common.BaseInvManager;
import oracle.communications.inventory.api.configuration.BaseConfigurationManager;
import oracle.communications.inventory.api.connectivity.PipeConfigurationManager;
import oracle.communications.inventory.api.entity.BusinessInteractionItemAction;
import oracle.communications.inventory.api.entity.ConfigurationType;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.PipeConfigurationItem;
import oracle.communications.inventory.api.entity.PipeConfigurationVersion;
import oracle.communications.inventory.api.entity.common.Configurable;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.entity.impl.PipeConfigurationItemDAO;
import oracle.communications.platform.persistence.PersistenceHelper;

public class PipeConfigurationItemWorker extends BaseInvManager {

	private static final Log log = LogFactory.getLog(PipeConfigurationItemWorker.class);
	PipeConfigurationManager pManager = PersistenceHelper.makePipeConfigurationManager();

	
	/**
	 * Returns the items created for this list only; items made by the recursive calls for child
	 * holders are not added. Any Throwable is logged and stops processing, and the items built up
	 * to that point are returned.
	 */
	public List<PipeConfigurationItem> processCreatePipeConfigurationItems(
			List<PipeConfigurationItemHolder> holderList){
		
		List<PipeConfigurationItem> createdItems = new ArrayList<PipeConfigurationItem>();
		
		try {
			PipeConfigurationItem item = null;
			BaseConfigurationManager configManager = PersistenceHelper.makeConfigurationManager(
							PipeConfigurationItemDAO.class);
			BusinessInteractionManager biManager = PersistenceHelper.makeBusinessInteractionManager();
			
			for(PipeConfigurationItemHolder holder : holderList){
				
				biManager.switchContext(holder.getConfiguration(), null);
				
				item = createPipeConfigurationItem(holder);
				
				PipeConfigurationItem parentItem = connect(holder.getParentItem());
				// A position of -1, the default, skips the insert; position 0, for example, puts
				// the new item first among the parent's children and shifts the others along.
				if(holder.getPosition() >-1){
					parentItem.getChildConfigItems().add(holder.getPosition(),item);
				}
				
				
				if(holder.getPipe() !=null){
					Pipe pipe = connect(holder.getPipe());
					
					// A holder that is not marked as an assignment is linked by reference, whether
					// or not its reference flag is set.
					if(holder.isAssignment()){
						configManager.assignResource(item, pipe, null, null);
					}
					else {
						pManager.referResource(item, pipe);
					}
					
				}
				
				
				if(!Utils.isEmpty(holder.getChildConfigItems())){
					for(PipeConfigurationItemHolder h : holder.getChildConfigItems()){
						h.setParentItem(item);
					}
					// The children get the new item as their parent, and the flush runs before the
					// recursion so that the item is written before their creation refreshes it.
					flushTransaction();
					processCreatePipeConfigurationItems(holder.getChildConfigItems());
					
				}
				
				flushTransaction();
				
				createdItems.add(item);
				
				
			}
		} catch (Throwable t) {
			log.error("", t);
		}
		return createdItems;
	}


	/**
	 * Builds one item under the holder's configuration version and copies the spec from the parent
	 * item. A ValidationException passes through unchanged; any other failure is logged and
	 * rethrown as a RuntimeException.
	 */
	private PipeConfigurationItem createPipeConfigurationItem(PipeConfigurationItemHolder holder) throws ValidationException{
		BaseConfigurationManager configManager = PersistenceHelper.makeConfigurationManager(
				PipeConfigurationItemDAO.class);
		PipeConfigurationItem item = null;

		try {
			PipeConfigurationVersion pcv = refresh(holder.getConfiguration());
			PipeConfigurationItem parentItem = refresh(holder.getParentItem());
			Configurable configurableEntity = pcv.getConfigurable();

			item = (PipeConfigurationItem) configManager.makeConfigurationItem(configurableEntity);
			item = createEntity(item);

			item.setConfigItemId(item.getEntityId());
			item.setConfiguration(pcv);
			item.setBusinessInteraction(pcv);
			item.setConfigSpec(parentItem.getConfigSpec());
			// Any non-null action on the holder produces ADD, whatever action it held.
			if(holder.getAction() != null){
				item.setAction(BusinessInteractionItemAction.ADD);
			}
			// When a position is given, the caller inserts the item at that index itself, so the
			// DAO form taking false is used; otherwise the plain setter attaches it.
			if(holder.getPosition() > -1){
				((PipeConfigurationItemDAO)item).setParentConfigItem(parentItem, false);
			}
			else {
				item.setParentConfigItem(parentItem);
			}
			item.setConfigType(ConfigurationType.ITEM);
			item.setName(holder.getName());
		} catch(ValidationException ve){
			throw ve;
		}
		catch (Throwable t) {
			log.error("", t);
			throw new RuntimeException(t);
		}
		return item;
	}

}
