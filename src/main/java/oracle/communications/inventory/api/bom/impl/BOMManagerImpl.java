/*
 * Builds bill-of-material trees for a project or for one business interaction, in the kind chosen
 * by BOMType. getBOM sends a project name to a per-project roll-up and anything else to a
 * business-interaction lookup. From there each kind has its own generator. The generators read
 * activity models from the interaction's first WORKFLOW attachment, gather resources from the
 * interaction's items and its activities, and recurse into child interactions that are not
 * cancelled. The QBOM path also adds cost data: it reads a cost-reference tag from each
 * specification, looks the cost up in the COSTREFERENCE table and adds it to the owning BOM.
 * Resource and activity entries pass through spec-based extension hooks that can add more
 * information.
 */
package oracle.communications.inventory.api.bom.impl;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.communications.inventory.api.bom.BOMEntityType;
import oracle.communications.inventory.api.bom.BOMManager;
import oracle.communications.inventory.api.bom.BOMType;
import oracle.communications.inventory.api.bom.BillOfMaterial;
import oracle.communications.inventory.api.bom.BillOfMaterialActivity;
import oracle.communications.inventory.api.bom.BillOfMaterialCost;
import oracle.communications.inventory.api.bom.BillOfMaterialItem;
import oracle.communications.inventory.api.bom.BillOfMaterialResource;
import oracle.communications.inventory.api.businessinteraction.ActivityModel;
import oracle.communications.inventory.api.businessinteraction.BusinessInteractionItemSearchCriteria;
import oracle.communications.inventory.api.businessinteraction.BusinessInteractionManager;
import oracle.communications.inventory.api.businessinteraction.WorkflowManager;
import oracle.communications.inventory.api.common.BaseInvManager;
import oracle.communications.inventory.api.entity.Activity;
import oracle.communications.inventory.api.entity.ActivityItem;
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.BusinessInteractionAttachment;
import oracle.communications.inventory.api.entity.BusinessInteractionItem;
import oracle.communications.inventory.api.entity.BusinessInteractionItemAction;
import oracle.communications.inventory.api.entity.BusinessInteractionItemVisibility;
import oracle.communications.inventory.api.entity.BusinessInteractionState;
import oracle.communications.inventory.api.entity.Connectivity;
import oracle.communications.inventory.api.entity.EntityAttachmentCategory;
import oracle.communications.inventory.api.entity.Project;
import oracle.communications.inventory.api.entity.PropertyLocation;
import oracle.communications.inventory.api.entity.Specification;
import oracle.communications.inventory.api.entity.Tag;
import oracle.communications.inventory.api.entity.TagSpecificationRel;
import oracle.communications.inventory.api.entity.common.Inventory;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.config.SystemConfig;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.resource.MessageResource;
import oracle.communications.inventory.api.project.activity.impl.ActivityUtils;
import oracle.communications.inventory.api.util.ReflectionUtil;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.inventory.extensibility.extension.impl.SpecBasedArgumentExtensionImpl;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.TypeRegistry;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class BOMManagerImpl extends BaseInvManager implements BOMManager {
	protected static Log log = LogFactory.getLog(BOMManagerImpl.class);
	/**
	 * Map from activity model name to a finished BOM activity, held per manager instance. When a
	 * name is present, populateBOMActivity wraps the stored object in a new item and skips all
	 * population, dependency and cost work.
	 */
	protected Map<String, BillOfMaterialActivity> mapOfBOMActivity = new HashMap<String,BillOfMaterialActivity>();

	@Override
	public BillOfMaterial getBOM(final BOMEntityType type, final String entityIdentifier, final BOMType bomType) throws ValidationException{
		// Only PROJECT treats the identifier as a project name. Any other entity type, null
		// included, because PROJECT.equals(null) is false, treats it as a business interaction id.
		if(BOMEntityType.PROJECT.equals(type)) {
			return generateBOMForProject(entityIdentifier,bomType);
		}
		return generateBOMForBI(entityIdentifier,bomType);
	}
	/**
	 * The project BOM has only a name and cost of its own. Each business interaction contributes a
	 * nested BOM of the requested kind, and that BOM's cost value is added to the project's cost.
	 */
	private BillOfMaterial generateBOMForProject(final String name,final BOMType bomType) throws ValidationException	{
		Finder finder = PersistenceHelper.makeFinder();
		BillOfMaterial projectBOM = new BillOfMaterial();
		Collection<Project> projectList = finder.findByName(Project.class, name);
		if (Utils.isEmpty(projectList)) {
			// Reports a validation error carrying the name when no project matches.
			log.validationException("No Project Found With Name ",
					new IllegalArgumentException(), name);
		}
		projectBOM.setName(name);
		// If several projects share the name, only the first one the finder returns is used.
		Project project = projectList.iterator().next();
		if(!Utils.isEmpty(project.getBusinessInteractions())) {
			for (BusinessInteraction bi : project.getBusinessInteractions()) {
				BillOfMaterial bom = generateBOMForBI(bi,bomType);
				projectBOM.addBillOfMaterial(bom);
				// The cost is passed as a string built by concatenation, because addCost takes a
				// string.
				projectBOM.addCost(bom.getCostValue()+"");
			}
		}
		return projectBOM	;
	}
	private BillOfMaterial generateBOMForBI(final String id, final BOMType bomType) throws ValidationException{
		Finder finder = PersistenceHelper.makeFinder();
		Collection<BusinessInteraction> businessInteractionList = finder.findById(BusinessInteraction.class, id);
		if (Utils.isEmpty(businessInteractionList)) {
			log.validationException("No BusinessInteraction Found With Name ",
					new IllegalArgumentException(), id);
		}
		// The first match is used. Lookup is by id, so at most one is expected.
		BusinessInteraction businessInteraction = businessInteractionList.iterator().next(); 
		return generateBOMForBI(businessInteraction,bomType);
		
	}
	private BillOfMaterial generateBOMForBI(final BusinessInteraction bi, final BOMType bomType) throws ValidationException{
		// Chooses the generator for the requested kind. Each generator recurses only into its own
		// kind for child interactions.
		if(bomType.equals(BOMType.ABOM)) {
			return generateABomForBI(bi);
		}
		if(bomType.equals(BOMType.EBOM)) {
			return generateEBomForBI(bi);
		}
		if(bomType.equals(BOMType.QBOM)) {
			return generateQBomForBI(bi);
		}
		if(bomType.equals(BOMType.RBOM)) {
			return generateRBomForBI(bi);
		}
		return generateBOMForBI(bi,bomType);
		
	}
	/**
	 * Generates ABOM
	 * @param bi
	 * @return
	 * @throws ValidationException
	 */
	private BillOfMaterial generateABomForBI(final BusinessInteraction bi) throws ValidationException{
		// Only the first attachment in the WORKFLOW category is read. Its content, converted to a
		// string, is parsed by the workflow manager into the ordered activity models.
		WorkflowManager wMgr =  PersistenceHelper.makeWorkflowManager();
		BusinessInteractionAttachment businessInteractionAttachment;
		List<ActivityModel> activityList = null;
		List<BusinessInteractionAttachment> biAttachments = bi.getAttachments();
		for(BusinessInteractionAttachment biAttach :  biAttachments)	{
			if (EntityAttachmentCategory.WORKFLOW.equals(biAttach.getCategory()))	{
				businessInteractionAttachment = connect(biAttach);
				activityList = wMgr.getActivityDTOFromTemplate(businessInteractionAttachment.convertContentToString(), bi);
				break;
			}
		}
		// An ABOM needs a workflow. With no WORKFLOW attachment the activity list stays null, and
		// a validation error keyed "activity.noActivities" is reported. The same check runs for
		// each child interaction visited.
		if(activityList == null) {
			log.validationException("activity.noActivities", new ValidationException());
		}	
		BillOfMaterial bom = new BillOfMaterial();
		bom.setId(bi.getId());
		bom.setName(bi.getName());
		bom.setType(BOMType.ABOM.toString());
		// Persisted activities are keyed by name so each template model can be matched to its
		// stored activity. If two activities share a name, the later one in the list wins.
		List<Activity> activities =  wMgr.getAssociatedActivities(bi);
		Map<String,Activity> activityMap = new HashMap<String,Activity>();
		for(Activity act : activities) {
			activityMap.put(act.getName(), act);
		}
		// Sequence numbers follow template order starting at 1, so three models are numbered 1, 2
		// and 3.
		int i=0;
		for(ActivityModel activityModel : activityList)  {
			BillOfMaterialItem bomItem = populateBOMActivity(activityModel,activityMap.get(activityModel.getName()),false,null);
			i++;
			bomItem.setSequenceNumber(i);
			bom.addBillOfMaterialItem(bomItem);
		}
		// Child interactions become nested BOMs rather than flat items. Cancelled children and
		// everything below them are left out.
		List<BusinessInteraction> businessinteractions = bi.getChildBusinessInteractions();	
		for(final BusinessInteraction businessInteraction : businessinteractions) {
			if (BusinessInteractionState.CANCELLED.equals(businessInteraction.getAdminState()))	{
				continue;
			}
			BillOfMaterial chidBom = generateABomForBI(businessInteraction);
			bom.addBillOfMaterial(chidBom);
		}
		return bom;
	}
	/**
	 * Generates EBOM 
	 * @param bi
	 * @return
	 * @throws ValidationException
	 */
	private BillOfMaterial generateEBomForBI(final BusinessInteraction bi) throws ValidationException{
		WorkflowManager wMgr =  PersistenceHelper.makeWorkflowManager();
		BusinessInteractionAttachment businessInteractionAttachment;
		List<ActivityModel> activityList = null;
		List<BusinessInteractionAttachment> biAttachments = bi.getAttachments();
		for(BusinessInteractionAttachment biAttach :  biAttachments)	{
			if (EntityAttachmentCategory.WORKFLOW.equals(biAttach.getCategory()))	{
				businessInteractionAttachment = connect(biAttach);
				activityList = wMgr.getActivityDTOFromTemplate(businessInteractionAttachment.convertContentToString(), bi);
				break;
			}
		}
		BillOfMaterial bom = new BillOfMaterial();
		bom.setId(bi.getId());
		bom.setName(bi.getName());
		bom.setType(BOMType.EBOM.toString());
		// Unlike ABOM, a missing or empty workflow gives an EBOM with only id, name and type. Its
		// resources and child interactions are then skipped too, because this return comes first.
		if (Utils.isEmpty(activityList)) {
			return bom;
		}
		// Direct resources are numbered first, and activities continue the same count. With 2
		// resources and 3 activities, the resources get 1–2 and the activities 3–5.
		int i=0;
		List<Inventory> inventoryList = getAssociatedResourcesToBI(bi);
		for(Inventory inventory : inventoryList) {
			BillOfMaterialItem bomItem = populateBOMResource(inventory,false,null);
			i++;
			bomItem.setSequenceNumber(i);
			bom.addBillOfMaterialItem(bomItem);
		}
		List<Activity> activities =  wMgr.getAssociatedActivities(bi);
		Map<String,Activity> activityMap = new HashMap<String,Activity>();
		for(Activity act : activities) {
			activityMap.put(act.getName(), act);
		}
		for(ActivityModel activityModel : activityList)  {
			BillOfMaterialItem bomItem = populateBOMActivity(activityModel,activityMap.get(activityModel.getName()),false,null);
			// Resources changed by the matching persisted activity are nested under that activity.
			// They are not numbered or listed as top-level items.
			List<Inventory> invItems = getInventoryAssociatedToActivity(activityMap.get(activityModel.getName()));
			for (Inventory inventory : invItems) {
				// The casts hold because populateBOMActivity always sets a BillOfMaterialActivity
				// as item data and populateBOMResource always sets a BillOfMaterialResource.
				BillOfMaterialItem bomRe = populateBOMResource(inventory,false,null);
				((BillOfMaterialActivity) bomItem.getBillOfMaterialItemData()).addResource((BillOfMaterialResource)bomRe.getBillOfMaterialItemData());
			}
			i++;
			bomItem.setSequenceNumber(i);
			bom.addBillOfMaterialItem(bomItem);
		}
		List<BusinessInteraction> businessinteractions = bi.getChildBusinessInteractions();	
		for(final BusinessInteraction businessInteraction : businessinteractions) {
			if (BusinessInteractionState.CANCELLED.equals(businessInteraction.getAdminState()))	{
				continue;
			}
			BillOfMaterial chidBom = generateEBomForBI(businessInteraction);
			bom.addBillOfMaterial(chidBom);
		}
		return bom;
	}
	/**
	 * Generates QBOM: the resources and activities of the business interaction with their cost data,
	 * plus the QBOMs of non-cancelled child business interactions, whose cost is added to this one.
	 * @param bi
	 * @return
	 * @throws ValidationException
	 */
	private BillOfMaterial generateQBomForBI(final BusinessInteraction bi) throws ValidationException{
		WorkflowManager wMgr =  PersistenceHelper.makeWorkflowManager();
		BusinessInteractionAttachment businessInteractionAttachment;
		List<ActivityModel> activityList = null;
		List<BusinessInteractionAttachment> biAttachments = bi.getAttachments();
		for(BusinessInteractionAttachment biAttach :  biAttachments)	{
			if (EntityAttachmentCategory.WORKFLOW.equals(biAttach.getCategory()))	{
				businessInteractionAttachment = connect(biAttach);
				activityList = wMgr.getActivityDTOFromTemplate(businessInteractionAttachment.convertContentToString(), bi);
				break;
			}
		}
		BillOfMaterial bom = new BillOfMaterial();
		bom.setId(bi.getId());
		bom.setName(bi.getName());
		bom.setType(BOMType.QBOM.toString());
		// Resources are listed whether or not a workflow exists. Passing true and this bom makes
		// each resource add its cost to this BOM's running total.
		int i=0;
		List<Inventory> inventoryList = getAssociatedResourcesToBI(bi);
		for(Inventory inventory : inventoryList) {
			BillOfMaterialItem bomItem = populateBOMResource(inventory,true,bom);
			i++;
			bomItem.setSequenceNumber(i);
			bom.addBillOfMaterialItem(bomItem);
		}
		// Activities are added only when the workflow yields models. Their numbering continues
		// after the resources.
		if (!Utils.isEmpty(activityList)) {
			List<Activity> activities = wMgr.getAssociatedActivities(bi);
			Map<String, Activity> activityMap = new HashMap<String, Activity>();
			for (Activity act : activities) {
				activityMap.put(act.getName(), act);
			}
			for (ActivityModel activityModel : activityList) {
				BillOfMaterialItem bomItem = populateBOMActivity(activityModel, activityMap.get(activityModel.getName()), true, bom);
				i++;
				bomItem.setSequenceNumber(i);
				bom.addBillOfMaterialItem(bomItem);
			}
		}
		List<BusinessInteraction> businessinteractions = bi.getChildBusinessInteractions();
		for (final BusinessInteraction businessInteraction : businessinteractions) {
			if (BusinessInteractionState.CANCELLED.equals(businessInteraction.getAdminState())) {
				continue;
			}
			BillOfMaterial chidBom = generateQBomForBI(businessInteraction);
			bom.addBillOfMaterial(chidBom);
			// The child's whole total is added after nesting it, so totals roll up the tree. With
			// a resource costing 10, an activity costing 5 and one child totalling 7, this BOM's
			// cost becomes 22.
			bom.addCost(chidBom.getCostValue()+"");
		}
		return bom;
	}
	/**
	 * An RBOM needs no workflow attachment. It lists only resources, with no cost data.
	 */
	private BillOfMaterial generateRBomForBI(final BusinessInteraction bi) throws ValidationException{
		BillOfMaterial bom = new BillOfMaterial();
		bom.setId(bi.getId());
		bom.setName(bi.getName());
		bom.setType(BOMType.RBOM.toString());
		int i=0;
		List<Inventory> inventoryList = getAssociatedResourcesToBI(bi);
		for(Inventory inventory : inventoryList) {
			BillOfMaterialItem bomItem = populateBOMResource(inventory,false,null);
			i++;
			bomItem.setSequenceNumber(i);
			bom.addBillOfMaterialItem(bomItem);
		}
		// Resources reached through the interaction's activities are added after the direct ones.
		// removeAll uses equals to drop every entry already listed directly. A resource shared by
		// two activities but not directly associated still appears once per activity.
		List<Inventory> actInventoryList = getAssociatedResourcesToActivities(bi);
		actInventoryList.removeAll(inventoryList);
		for(Inventory inventory : actInventoryList) {
			BillOfMaterialItem bomItem = populateBOMResource(inventory,false,null);
			i++;
			bomItem.setSequenceNumber(i);
			bom.addBillOfMaterialItem(bomItem);
		}
		List<BusinessInteraction> businessinteractions = bi.getChildBusinessInteractions();	
		for(final BusinessInteraction businessInteraction : businessinteractions) {
			if (BusinessInteractionState.CANCELLED.equals(businessInteraction.getAdminState()))	{
				continue;
			}
			BillOfMaterial chidBom = generateRBomForBI(businessInteraction);
			bom.addBillOfMaterial(chidBom);
		}
		return bom;
	}
	/**
	 * populates BillOfMaterialActivity Information
	 * @param model
	 * @param activity
	 * @param createCostData
	 * @param bom
	 * @return
	 * @throws ValidationException
	 */
	private BillOfMaterialItem populateBOMActivity(final ActivityModel model,final Activity activity,final boolean createCostData, final BillOfMaterial bom) throws ValidationException {
		
		// A stored entry for this model name is returned in a new wrapper item. That wrapper has
		// no name or sequence set yet, and no cost is added to bom for it.
		if(mapOfBOMActivity.get(model.getName()) != null){
			BillOfMaterialActivity bomActivity = mapOfBOMActivity.get(model.getName());			
			BillOfMaterialItem bomItem = new BillOfMaterialItem();	
	        bomItem.setBillOfMaterialItemData(bomActivity);
	        return bomItem;
		}  
		
		BillOfMaterialActivity bomActivity = new BillOfMaterialActivity();
		bomActivity.setName(model.getName());
		bomActivity.setActualEndDate(model.getActualEndDate());
		bomActivity.setActualStartDate(model.getActualStartDate());
		bomActivity.setEndDate(model.getEndDate());
		bomActivity.setStartDate(model.getStartDate());
		bomActivity.setAssignedUser(model.getAssignedTo());
		bomActivity.setPercentComplete(model.getPercentComplete());
		bomActivity.setDuration(model.getDuration());
		bomActivity.setSpecificationName(model.getSpecificationName());
		// Status, assigned date and billability come from the persisted activity. Dates, assignee,
		// completion and duration come from the template model, so both must describe the same
		// activity.
		bomActivity.setActivityStatus(activity.getAdminState().getLocalizedValue());
		bomActivity.setAssignedDate(activity.getAssignedDate());
		bomActivity.setBillable(isBillable(activity.getSpecification()));
		// The extension hook runs before the activity is wrapped, so rule sets can still change
		// any field set above.
		populateAdditionInfoOnActivity(bomActivity,activity);
		
		BillOfMaterialItem bomItem = new BillOfMaterialItem();
		bomItem.setName(model.getName());
        bomItem.setBillOfMaterialItemData(bomActivity);
        
        // Predecessor names are stored as dependent activities. With no predecessors the list is
        // left unset rather than set empty.
        if(!Utils.isEmpty(model.getPredecessors())) 	{
        	List<String> dependentBOMActivities = new ArrayList<String>();
        	for(ActivityModel dependent : model.getPredecessors())       {
        		dependentBOMActivities.add(dependent.getName());
            }
        	bomActivity.setDependentActivities(dependentBOMActivities);
       	}
        
        // bom must be non-null whenever createCostData is true, because the cost is added to it.
        // If there is no cost-reference tag or its value is empty, the cost stays "0".
        if(createCostData) {
        	String costReference = getCostReference(activity.getSpecification());
        	String cost = "0";
        	if(costReference != null && !costReference.equals(""))	     		
        		cost = getCostFromReference(costReference);    			 
			BillOfMaterialCost bomCost = new BillOfMaterialCost();
			// The displayed cost is the currency, a space and the amount. With the default
			// currency and no reference this gives "$ 0".
			bomCost.setCostId(getBOMCurrency() + " " + cost);
			bomActivity.setCost(bomCost);
			bom.addCost(cost);
        }
		return bomItem;
	}
	
	/**
	 * Gets Resources Directly associated to Business Interaction
	 * @param bi
	 * @return
	 */
	public List<Inventory> getAssociatedResourcesToBI(final BusinessInteraction bi){
		// A null interaction yields an empty list, so callers can iterate without checking.
		if(bi == null) {
			return new ArrayList<Inventory>();
		}
		List<Inventory> inventoryList = new ArrayList<Inventory>();
		BusinessInteractionManager biMgr = getBusinessInteractionManager();
		// The item search is limited to this interaction, to items whose visibility equals SHOW
		// and to items with the ADD action.
		BusinessInteractionItemSearchCriteria criteria = biMgr
				.makeBusinessInteractionItemSearchCriteria();
		CriteriaItem biCrit = criteria.makeCriteriaItem();
		biCrit.setValue(bi);
		criteria.setBusinessInteraction(biCrit);
		CriteriaItem cItem = criteria.makeCriteriaItem();
		cItem.setValue(BusinessInteractionItemVisibility.SHOW);
		cItem.setOperator(CriteriaOperator.EQUALS);
		criteria.setVisibility(cItem);
		CriteriaItem actionCrit = criteria.makeCriteriaItem();
		actionCrit.setValue(BusinessInteractionItemAction.ADD);
		criteria.setAction(actionCrit);
		List<BusinessInteractionItem> biItemList = biMgr
				.findBusinessInteractionItem(criteria);
		if(Utils.isEmpty(biItemList)) {
			return inventoryList;
		}
		for(BusinessInteractionItem biItem : biItemList) {
			// Only items whose target entity is an Inventory are kept. Items pointing at other
			// entity kinds are skipped.
			if(biItem.getToEntity() instanceof Inventory)	{
				Inventory version =  (Inventory) biItem.getToEntity();
				inventoryList.add(version);
			}
		}
		return inventoryList;
	}
	/**
	 * Concatenates the inventory of every activity associated with the interaction, keeping
	 * duplicates in activity order. A null interaction yields an empty list.
	 */
	public List<Inventory> getAssociatedResourcesToActivities(BusinessInteraction bi){
		if(bi == null) {
			return new ArrayList<Inventory>();
		}
		List<Inventory> inventoryList = new ArrayList<Inventory>();
		WorkflowManager wMgr =  PersistenceHelper.makeWorkflowManager();
		List<Activity> activities =  wMgr.getAssociatedActivities(bi);
		for(Activity act : activities) {
			List<Inventory> inventoryListOfActivity =  getInventoryAssociatedToActivity(act);
			inventoryList.addAll(inventoryListOfActivity);
		}
		return inventoryList;
	}
	/**
	 * Populate the BillOfMaterialResource Information
	 * @param inventory
	 * @param createCostData
	 * @param bom
	 * @return
	 * @throws ValidationException
	 */
	private BillOfMaterialItem populateBOMResource(final Inventory inventory, final boolean createCostData, final BillOfMaterial bom) throws ValidationException {
		BillOfMaterialResource bomResource = new  BillOfMaterialResource(); 
		bomResource.setId(inventory.getId());
		bomResource.setName(inventory.getName());
		// Without a specification, the resource keeps no specification name and billable keeps
		// whatever BillOfMaterialResource starts with.
		if(inventory.getSpecification() != null)	{
			bomResource.setSpecificationName(inventory.getSpecification().getName());
			bomResource.setBillable(isBillable(inventory.getSpecification()));
		}
		TypeRegistry typeRegistry = PersistenceHelper.getTypeRegistry();
		// The entity-type label is the message resource keyed by the persistent interface's class
		// name, with an empty string as the default.
		String className = typeRegistry.interfaceFor(inventory.getClass()).getName();
		String msg = MessageResource.getMessage(className, "");
		bomResource.setEntityType(msg);
		bomResource.setPropertyAddresss(getPropertyAddress(inventory));
		// The extension hook runs after the address is set, so rule sets see and may override
		// every field set above.
		populateAdditionInfoOnResource(bomResource,inventory);
		
		BillOfMaterialItem bomItem = new BillOfMaterialItem();
		bomItem.setBillOfMaterialItemData(bomResource);
		
		if(createCostData)	{
			// getCostReference returns null for a null specification, so a resource without one
			// costs "0". bom must be non-null here as well.
			String costReference = getCostReference(inventory.getSpecification());
        	String cost = "0";
        	if(costReference != null && !costReference.equals(""))
        		cost = getCostFromReference(costReference);
			BillOfMaterialCost bomCost = new BillOfMaterialCost();
			bomCost.setCostId(getBOMCurrency() + " " + cost);
			bomResource.setCost(bomCost);
			bom.addCost(cost);
		}
		return bomItem;
	}
	/**
	 * checks  for Resource or  activity is billable
	 * @param spec
	 * @return
	 */
	private boolean isBillable(final Specification spec) {
		// Billable only when some tag is named exactly "billable", case-sensitive. A null
		// specification is never billable.
		if(spec != null) {
			List<TagSpecificationRel> Tags = spec.getTags();
			for(TagSpecificationRel tag : Tags){
				Tag itemTag = tag.getTag();
				if(itemTag.getName().equals("billable"))	{
					return true;
				}
			}
		}
		return false;
	}
	/**
	 * gets the cost reference given to either resource or activity
	 * @param spec
	 * @return
	 */
	private String getCostReference(final Specification spec) {
		// The first tag whose name starts with "costreferenceid-" supplies the reference. The
		// value used is the tag's other information, not the rest of the name.
		if (spec != null) {
			List<TagSpecificationRel> Tags = spec.getTags();
			for (TagSpecificationRel tag : Tags) {
				Tag itemTag = tag.getTag();
				if(itemTag.getName().startsWith("costreferenceid-"))	{
					return itemTag.getOtherInformation();
				}
			}
		}
		return null;
	}

	/**
	 * Get the resource/resources associated to Activity
	 * @param model
	 */
	private List<Inventory> getInventoryAssociatedToActivity(final Activity model) {
		// Takes the items chosen by ActivityUtils.getActivityItemsWithNoChageAction for this
		// activity and keeps those whose changed entity is an Inventory.
		List<Inventory> inventoryList = new ArrayList<Inventory>();
		List<ActivityItem> items =  ActivityUtils.getActivityItemsWithNoChageAction(model);
		for(ActivityItem activityItem : items) {
			if (activityItem.getChangedEntity() instanceof Inventory) {
				Inventory version = (Inventory) activityItem.getChangedEntity();
				inventoryList.add(version);
			}
		}
		return inventoryList;
	}
	/**
	 * get cost from cost reference
	 * @param costReference
	 * @return
	 * @throws ValidationException
	 */
	@Override
	public String  getCostFromReference(final String costReference) throws ValidationException {
		Connection connection = null;
		PreparedStatement preparedStatement = null;
		ResultSet rs = null;
		// The result has three possible shapes: the first row's COST as a string, "0" when no row
		// matches, or "" if the driver returns no result set.
		String costValue = "";
		try {
			connection = Utils.getConnection(false, false);
			// The reference is bound as a parameter rather than joined into the SQL text.
			preparedStatement = connection.prepareStatement(" SELECT COST FROM COSTREFERENCE WHERE COSTREFERENCEID = ?");
			preparedStatement.setString(1, costReference);
			rs = preparedStatement.executeQuery();
			if (rs != null) {
				costValue = rs.next() ? rs.getString(1) : "0";
			}
		} catch (Exception e) {
			// Any failure in connecting, preparing or querying is reported as a validation error
			// with an empty message key.
			log.validationException("", e);
		} finally {
			// Resources are closed in reverse order of opening, and each is closed only if it was
			// created. Failures while closing are ignored, so they never hide the result or an
			// earlier error.
			try {
				if (rs != null)
					rs.close();
				if (preparedStatement != null)
					preparedStatement.close();
				if (connection != null)
					connection.close();
			} catch (Exception e) {

			}
		}
		return costValue;
	}
	public String getBOMCurrency(){
		// Read from system configuration on every call. It falls back to "$" when the
		// billofmaterial.currency property is absent.
		return SystemConfig.getInstance().getProperty("billofmaterial.currency", "$");
	}
	/**
	 * Gets the location addresses of a resource: the A and Z network location codes for connectivity,
	 * otherwise the property location of the resource.
	 * @param resource
	 * @return
	 */
	public List<String> getPropertyAddress(final Inventory resource) {
		List<String> locationList = new ArrayList<String>();
		// Connectivity yields two entries, A-end then Z-end network location codes, which may be
		// null. Any other resource yields one entry that may be an empty string.
		if(resource instanceof Connectivity)  {
			Connectivity conResource = (Connectivity)resource;
			locationList.add(conResource.getANetworkLocationEntityCode());
			locationList.add(conResource.getZNetworkLocationEntityCode());
		}else	{
			locationList.add(getPropertyLocation(resource));
		}
		return locationList;
	}
	
	private String getPropertyLocation(final Inventory resource)	{
		PropertyLocation location = null;
		String locationAddress = "";
		try {
			// Reflection is used because getPropertyLocation is looked up on the resource's
			// runtime class rather than on Inventory. A missing method, a failed invoke or a
			// failed cast all leave location null.
			Method getPropertyLocationMethod = ReflectionUtil.getMethod(resource.getClass(),
					"getPropertyLocation");
			location = (PropertyLocation) getPropertyLocationMethod.invoke(resource);
			
		} catch (final Exception e) {
			// resources without a property location yield an empty address
		}
		if(location!= null) {
			// The network location code is preferred. The property location identifier is used
			// only when that code is null.
			if(location.getNetworkLocationCode() != null) {
				locationAddress = location.getNetworkLocationCode();
			}else {
				locationAddress = location.getPropertyLocationIdentifier();
			}
		}
		return locationAddress;
	}

	/**
	 * This method works as spec based argument extension point for population
	 * additional information in bill of material.
	 * 
	 * @param bomItem
	 *            - Bill of material resource item
	 * @param inventory
	 *            - Inventory object
	 */
	@Override
	public void populateAdditionInfoOnResource(final BillOfMaterialResource bomItem, final Inventory inventory) {
		// The hook's body does nothing but hand its arguments to the spec-based extension, which
		// uses the static part to know which hook is running.
		aroundSpecBasedArgument(resourceInfoPart, bomItem, inventory);
	}

	/**
	 * This method works as spec based argument extension point for population
	 * additional information in bill of material.
	 * 
	 * @param bomItem
	 *            - Bill of material activity item
	 * @param activity
	 *            - Activity object
	 */
	@Override
	public void populateAdditionInfoOnActivity(final BillOfMaterialActivity bomItem, final Activity activity) {
		aroundSpecBasedArgument(activityInfoPart, bomItem, activity);
	}

	/**
	 * Join-point descriptions of the two hook methods, built once when the class loads and shared
	 * by every instance.
	 */
	private static final JoinPoint.StaticPart resourceInfoPart;
	private static final JoinPoint.StaticPart activityInfoPart;

	static {
		Factory factory = new Factory("BOMManagerImpl.java", BOMManagerImpl.class);
		// The signature string follows AspectJ's encoding of modifiers, method name, declaring
		// type, parameter types, parameter names and return type, separated by dashes. It must
		// stay in step with the hook's real signature.
		resourceInfoPart = factory.makeSJP("method-execution", factory.makeMethodSig("1-populateAdditionInfoOnResource-"
				+ BOMManagerImpl.class.getName() + "-" + BillOfMaterialResource.class.getName() + ":" + Inventory.class.getName() + ":-bomItem:inventory:--void-"), 658);
		activityInfoPart = factory.makeSJP("method-execution", factory.makeMethodSig("1-populateAdditionInfoOnActivity-"
				+ BOMManagerImpl.class.getName() + "-" + BillOfMaterialActivity.class.getName() + ":" + Activity.class.getName() + ":-bomItem:activity:--void-"), 672);
	}

	/**
	 * The spec based argument extension around a hook: the rule sets of the specification of the
	 * hook's entity argument run before, instead of or after the hook, whose own body is empty.
	 */
	private void aroundSpecBasedArgument(JoinPoint.StaticPart part, Object bomItem, Object entity) {
		// The BOM item and entity are passed in the hook's parameter order, so rule sets read the
		// entity's specification and write into the BOM item. The supplied lambda stands in for
		// proceeding and returns null.
		SpecBasedArgumentExtensionImpl.around(part, this, new Object[] { bomItem, entity }, () -> null);
	}
}
