/*
 * Builds and runs activity workflows for a business interaction from an XML workflow template.
 * createActivities parses the template into an ActivityModel graph, with predecessors and
 * successors taken from each entry's "depends" ids. It then creates one Activity per "activity"
 * entry and one child business interaction per "workorder" entry, links the activities to the
 * business interaction, stores the template as a WORKFLOW attachment, and readies the entries that
 * have no predecessors. Later operations (complete, change duration, insert, rewire, reopen)
 * re-read that attachment and match models to persisted activities by name. They then reschedule
 * by walking successors from the changed model. The instance fields isCreateOperationFromTemplate
 * and activityModelEntities carry state between calls, and many methods take the current business
 * interaction from UserEnvironmentFactory.
 */
package oracle.communications.inventory.api.businessinteraction.impl;

import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;

import oracle.communications.inventory.api.businessinteraction.ActivityModel;
import oracle.communications.inventory.api.businessinteraction.BusinessInteractionItemSearchCriteria;
import oracle.communications.inventory.api.businessinteraction.BusinessInteractionManager;
import oracle.communications.inventory.api.businessinteraction.WorkflowManager;
import oracle.communications.inventory.api.characteristic.impl.CharacteristicHelper;
import oracle.communications.inventory.api.common.BaseInvManager;
import oracle.communications.inventory.api.common.EntityUtils;
import oracle.communications.inventory.api.common.TransitionManager;
import oracle.communications.inventory.api.entity.Activity;
import oracle.communications.inventory.api.entity.ActivityLifeCycleAction;
import oracle.communications.inventory.api.entity.ActivitySpecification;
import oracle.communications.inventory.api.entity.ActivityState;
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.BusinessInteractionAction;
import oracle.communications.inventory.api.entity.BusinessInteractionAttachment;
import oracle.communications.inventory.api.entity.BusinessInteractionChar;
import oracle.communications.inventory.api.entity.BusinessInteractionItem;
import oracle.communications.inventory.api.entity.BusinessInteractionItemAction;
import oracle.communications.inventory.api.entity.BusinessInteractionItemStatus;
import oracle.communications.inventory.api.entity.BusinessInteractionItemVisibility;
import oracle.communications.inventory.api.entity.BusinessInteractionState;
import oracle.communications.inventory.api.entity.CharacteristicSpecification;
import oracle.communications.inventory.api.entity.CheckList;
import oracle.communications.inventory.api.entity.CheckListItem;
import oracle.communications.inventory.api.entity.CheckListSpecification;
import oracle.communications.inventory.api.entity.EntityAttachmentCategory;
import oracle.communications.inventory.api.entity.Specification;
import oracle.communications.inventory.api.entity.SpecificationRel;
import oracle.communications.inventory.api.entity.WorkflowSpecification;
import oracle.communications.inventory.api.entity.common.CharacteristicExtensible;
import oracle.communications.inventory.api.entity.common.InventoryConfigurationVersion;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.config.SystemConfig;
import oracle.communications.inventory.api.framework.event.ActivityAssignmentEvent;
import oracle.communications.inventory.api.framework.event.ActivityReadyEvent;
import oracle.communications.inventory.api.framework.event.notification.EventFactory;
import oracle.communications.inventory.api.framework.event.notification.NotificationServiceFactory;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.framework.security.UserEnvironment;
import oracle.communications.inventory.api.framework.security.UserEnvironmentFactory;
import oracle.communications.inventory.api.framework.security.UserUtils;
import oracle.communications.inventory.api.framework.security.impl.UserContext;
import oracle.communications.inventory.api.project.activity.ActivityManager;
import oracle.communications.inventory.api.util.DOMUtils;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.PersistenceHelper;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * An implementation of the WorkflowManager interface.
 */

public class WorkflowManagerImpl extends BaseInvManager implements WorkflowManager {
	/**
	 * Role that isActivitySuperUser requires. isUserAllowed uses it as the default when the
	 * "uim.project.manager.role" property is not set.
	 */
	private static final String PROJECT_MANAGER_ROLE = "ProjectManager";
        /**
         * Static, so the value is shared by every instance. completeActivity overwrites it
         * whenever "ewo.datecalculation.mode" is set to a non-empty value, and the last such value
         * remains in effect for later calls even if the property is later removed.
         */
        private static String ewo_datecalculation_mode = "production";
	/**
	 * Model graph loaded from the WORKFLOW attachment by canActivityCompleteNow and
	 * validateInsertActivity. completeActivity and validateInsertActivity iterate it, so one of
	 * the loading methods must run on this instance first. Otherwise the field is null or holds a
	 * graph from an earlier call.
	 */
	List<ActivityModel> activityModelEntities = null;
	/**
	 * Selects the parser in getActivityDTOFromTemplate. When true, populateDTOFromTemplate
	 * computes fresh dates and creates child work orders. When false,
	 * populateDTOFromTemplateAndActivities copies dates and progress from persisted activities.
	 * The value is never reset after a call, so callers that do not set it parse in whatever mode
	 * the previous caller left.
	 */
	boolean isCreateOperationFromTemplate = false;
	private static final Log log = LogFactory.getLog(WorkflowManagerImpl.class);

	/**
	 * Method to get created activity, create check list for that using template.
	 * @param spec. WorkflowSpecification
	 * @param bi. BusinessInteraction
	 */
	@Override
	public void createActivities(WorkflowSpecification spec, BusinessInteraction bi) {
		try {

			// Must be set before parsing so the template is read as a new workflow, which computes
			// dates from today and creates child business interactions for "workorder" entries.
			isCreateOperationFromTemplate = true;
			List<ActivityModel> listOfActivities = getActivityDTOFromTemplate(spec.getTemplate(), bi);
			ActivityManager activityManager = PersistenceHelper.makeActivityManager();
			List<Activity> activityList = new ArrayList<Activity>();
			for (ActivityModel activityDTO : listOfActivities) {

				// Workorder entries were already turned into child business interactions during
				// parsing, so no Activity is made for them.
				if (activityDTO.getType().equals("workorder")) {
					continue;
				}

				Activity act = activityManager.makeActivity();
				act.setName(activityDTO.getName());
				ActivitySpecification as = (ActivitySpecification) WorkflowUtils
						.getEntitySpecification(activityDTO.getSpecificationName(), ActivitySpecification.class);
				act.setSpecification(as);
				act.setDescription(activityDTO.getDescription());

				// When the "activity.debug.1" property is true, each activity is persisted
				// individually here, before the bulk createActivity call below.
				if (SystemConfig.getInstance().getBooleanProperty("activity.debug.1", false)) {
					act = createEntity(act);
				}

				act.setActivityType(activityManager.getActivityType("Manual"));

				act.setAssignedTo(activityDTO.getAssignedTo());

				act.setActivityStartDate(activityDTO.getStartDate());
				act.setActivityEndDate(activityDTO.getEndDate());

				// Adds default values for any characteristic that the activity specification's
				// usages define but the new activity lacks, then stores the completed set back on
				// the activity.
				Set newChars = act.getCharacteristics();
				EntityUtils.defaultMissingCharacteristics((CharacteristicExtensible) act, newChars,
						as.getCharacteristicSpecUsages());
				act.setCharacteristics(newChars);
				activityList.add(act);
			}
			// The returned list replaces the local one, so the association and readying steps
			// below work on the instances that createActivity returned.
			activityList = activityManager.createActivity(activityList);

			// Records an ASSOC_TO_ACTIVITY item per activity; getAssociatedActivities finds
			// activities through these items later.
			processAssociateBusinessInteractionToActivities(bi, activityList);

			// Stores the template so that later operations can rebuild the dependency graph from
			// the attachment.
			createBIAttachment(bi, spec.getTemplate());
			// Writes pending changes before the first activities are transitioned.
			flushTransaction();
			// Entries with no predecessors get the START transition; models are matched to the
			// created activities by name.
			readyFirstActivities(listOfActivities, activityList);
                      	// After sorting by start date and then end date, the last element's end
                      	// date becomes the effective date. Example: A (start day 1, end day 10)
                      	// and B (start day 2, end day 3) sort as A, B, so the effective date is
                      	// day 3. Workorder models have no dates, so they sort first. An empty list
                      	// makes get(-1) throw, and the exception is only logged.
                      	Collections.sort(listOfActivities, BY_START_THEN_END_DATE);
			Date newEffDate = listOfActivities.get(listOfActivities.size() - 1).getEndDate();
			bi.setEffDate(newEffDate);
		} catch (ValidationException e) {
			log.error("", e);
		} catch (Exception e) {
			log.error("", e);
		}
	}

	/**
	 * For each activity, reconnects the business interaction and creates an IN_PROGRESS, visible
	 * item that points to the activity and records its entity id, name and specification name.
	 */
	private <E extends InventoryConfigurationVersion> void processAssociateBusinessInteractionToActivities(BusinessInteraction bi, List<Activity> activityList) {
		for (Activity cv : activityList) {
			bi = connect(bi);
			BusinessInteractionItem biItem = makeEntity(BusinessInteractionItem.class);

			biItem.setBusinessInteraction(bi);
			biItem.setAction(BusinessInteractionItemAction.ASSOC_TO_ACTIVITY);
			biItem.setToEntity(cv);
			biItem.setStatus(BusinessInteractionItemStatus.IN_PROGRESS);
			biItem.setVisibilityLevel(BusinessInteractionItemVisibility.SHOW);

			// Concatenating with "" turns the numeric entity id into its decimal string.
			biItem.setParticipatingEntityId(cv.getEntityId() + "");
			biItem.setParticipatingEntityName(cv.getName());
			biItem.setParticipatingEntitySpecName(cv.getSpecification().getName());

			createEntity(biItem);
		}
		TransitionManager transitionManager = PersistenceHelper
				.makeTransitionManager();
		// The PROCESS transition is applied only while the business interaction is still CREATED;
		// in any other state it is left as is.
		if (bi.getAdminState().equals(BusinessInteractionState.CREATED)) {
			transition(bi, BusinessInteractionAction.PROCESS);
		}
	}

	/**
	 * Parses the template string into a DOM and hands it to one of two populate methods, chosen by
	 * isCreateOperationFromTemplate. The template must not be null, because the StringReader
	 * constructor rejects null.
	 */
	@Override
	public List<ActivityModel> getActivityDTOFromTemplate(String template, BusinessInteraction bi)
			throws ValidationException {

		// If the parser cannot be built or the template does not parse, the error is recorded and
		// doc stays null. Both populate methods then return an empty list.
		DocumentBuilder db = null;

		
		
		try {
			db = DOMUtils.getDocumentBuilderFactoryInstance().newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			log.error("", e.getMessage(), e);
		}
		InputSource is = new InputSource();
		is.setCharacterStream(new StringReader(template));

		Document doc = null;

		try {
			if (db != null) {
				doc = db.parse(is);
			}

		} catch (IOException e) {

			log.error("", e.getMessage(), e);
		} catch (SAXException e) {

			log.error("", e.getMessage(), e);
		}

		List<ActivityModel> listOfActivities = null;

		// True means a new workflow (dates computed, child work orders created); false means
		// rebuilding the graph of an existing workflow from its persisted activities.
		if (isCreateOperationFromTemplate) {
			listOfActivities = populateDTOFromTemplate(doc, bi);

		} else {
			listOfActivities = populateDTOFromTemplateAndActivities(doc, bi);
		}

		return listOfActivities;
	}

	/**
	 * Reads the entries in document order, links each one to the entries its "depends" ids name,
	 * and schedules each "activity" entry from a running Calendar c. A workorder entry creates a
	 * child business interaction, and c then continues from that child's effective date.
	 */
	private List<ActivityModel> populateDTOFromTemplate(Document doc, BusinessInteraction bi) {
		UserEnvironment env = UserEnvironmentFactory.getUserEnvironment();
		List<ActivityModel> listOfActivities = new ArrayList<ActivityModel>();
		Map<String, ActivityModel> activityDTOMap = new HashMap<String, ActivityModel>();
		try {
			Calendar c = Calendar.getInstance();
			c.setTime(new Date());
			// c starts at today unless the user environment holds a Calendar under
			// PREVIOUS_ACTIVITY_DATE. The workorder branch below stores c under that key only
			// while createChildEWO runs. The stored object itself is used, not a copy, so later
			// changes to c also change it.
			Object calander = env.getUserData("PREVIOUS_ACTIVITY_DATE");
			if (calander != null) {
				c = (Calendar) calander;
			}

			// getElementsByTagName returns matching descendants in document order. A "depends" id
			// must therefore name an entry that appears earlier. An unknown or later id yields
			// null, addSuccessor then throws, and the catch ends parsing with the entries read so
			// far.
			NodeList nodes = doc.getElementsByTagName("activity");
			
			for (int i = 0; i < nodes.getLength(); i++) {
				Element element = (Element) nodes.item(i);

				NodeList specList = element.getElementsByTagName("specification");
				String specName = Utils.getCharacterDataFromElement((Element) specList.item(0));

				NodeList nameList = element.getElementsByTagName("name");
				String name = Utils.getCharacterDataFromElement((Element) nameList.item(0));

				NodeList descList = element.getElementsByTagName("description");
				String deesc = Utils.getCharacterDataFromElement((Element) descList.item(0));

				String idOfActivity = element.getAttribute("id");

				String isCritical = element.getAttribute("critical");
				String isMilestone = element.getAttribute("milestonetask");

				String type = element.getAttribute("type");

				String durationString = element.getAttribute("duration");
				String dependentList = element.getAttribute("depends");

				// DOM getAttribute returns "" for a missing attribute, so a missing duration
				// becomes 0. A non-numeric value throws NumberFormatException and ends parsing
				// through the catch.
				int duration = 0;
				if (durationString != null && !durationString.equals("")) {
					duration = Integer.valueOf(durationString);
				}

				ActivityModel dto = new ActivityModel(name, specName, idOfActivity);

				// A missing type attribute is "", so such entries fall to the "activity" branch.
				if (type.equals("workorder")) {
					dto.setType("workorder");

					WorkflowSpecification wspec = (WorkflowSpecification) WorkflowUtils
							.getEntitySpecification(specName, WorkflowSpecification.class);
					// The model takes the business interaction name plus "-" plus the workflow
					// specification name, which is the same name createChildEWO gives the child.
					dto.setName(bi.getName() + "-" + wspec.getName());

					StringTokenizer tokenizer = new StringTokenizer(dependentList, ",");
					while (tokenizer.hasMoreTokens()) {
						ActivityModel dependentDTO = activityDTOMap.get(tokenizer.nextToken());
						dto.addPredecessor(dependentDTO);
						dependentDTO.addSuccessor(dto);
					}
					// The child is placed after its latest predecessor. c moves to that end date,
					// is published for the duration of createChildEWO, and then jumps to the
					// child's effective date so that later entries schedule after it. Workorder
					// models themselves get no start or end date.
					Date prevEndDate = dto.getPredecessorsMaxEndDate();
					if (prevEndDate != null) {
						c.setTime(prevEndDate);
					}
					env.addUserData("PREVIOUS_ACTIVITY_DATE", c);
					BusinessInteraction childBI = createChildEWO(bi, wspec);
					c.setTime(childBI.getEffDate());
					env.deleteUserData("PREVIOUS_ACTIVITY_DATE");
				} else {
					dto.setType("activity");
				}

				if ("true".equals(isCritical)) {
					dto.setIsCritical(true);
				}

				if ("true".equals(isMilestone)) {
					dto.setIsMilestone(true);
				}

				dto.setDescription(deesc);
				activityDTOMap.put(idOfActivity, dto);
				listOfActivities.add(dto);
				dto.setDuration(duration);

				// Entries are stored in the map before their own dependencies are resolved, so a
				// later entry can refer to this one by its "id" attribute.
				StringTokenizer tokenizer = new StringTokenizer(dependentList, ",");
				while (tokenizer.hasMoreTokens()) {
					ActivityModel dependentDTO = activityDTOMap.get(tokenizer.nextToken());
					dto.addPredecessor(dependentDTO);
					dependentDTO.addSuccessor(dto);
				}

				// With predecessors, the start is the day after the latest predecessor end.
				// Example: a predecessor ends on day 10 and the duration is 3, so the start is day
				// 11 and the end is day 13. Without predecessors, the start is c's current value
				// with no extra day, and c still holds the previous entry's end. A duration of 1
				// ends on the start day; a duration of 0 ends the day before.
				if (dto.getType().equals("activity")) {
					Date prevEndDate = dto.getPredecessorsMaxEndDate();
					if (prevEndDate != null) {
						c.setTime(prevEndDate);
						c.add(Calendar.DATE, 1);
					}
					dto.setStartDate(c.getTime());
					c.add(Calendar.DATE, duration - 1);
					dto.setEndDate(c.getTime());
				}
			}
		} catch (Exception e) {

			// Only the exception message is logged, and the partial list is returned.
			log.error("", e.getMessage());
		}

		return listOfActivities;
	}

	/**
	 * Rebuilds the graph of an existing workflow. Each "activity" entry takes its id, dates,
	 * progress, assignee and completion from the persisted activity with the same name.
	 * Dependencies on entries that come later in the document are parked and resolved after all
	 * entries are read. Siblings are then linked and the list is sorted by start date and then end
	 * date.
	 */
	private List<ActivityModel> populateDTOFromTemplateAndActivities(Document doc, BusinessInteraction bi) {

		Map<String, Activity> activityMap = new HashMap<String, Activity>();
		List<Activity> activitiesList = getAssociatedActivities(bi);
		for (Activity activity : activitiesList) {
			activityMap.put(activity.getName(), activity);
		}
		List<ActivityModel> listOfActivities = new ArrayList<ActivityModel>();
		Map<String, ActivityModel> activityDTOMap = new HashMap<String, ActivityModel>();
		try {
			// Holds models whose "depends" id did not resolve yet because the referenced entry
			// appears later in the document.
			Map<ActivityModel, String> parkedActivityMap = new HashMap<ActivityModel, String>();
			NodeList nodes = doc.getElementsByTagName("activity");

			for (int i = 0; i < nodes.getLength(); i++) {

				Element element = (Element) nodes.item(i);
				NodeList nameList = element.getElementsByTagName("name");
				String name = Utils.getCharacterDataFromElement((Element) nameList.item(0));
				// Template entries are matched to persisted activities by name, so names must be
				// unique within the workflow. An "activity" entry with no persisted activity of
				// that name throws when its fields are copied, and the catch records the error and
				// ends parsing with the entries read so far.
				Activity act = activityMap.get(name);

				String idOfActivity = element.getAttribute("id");

				String isCritical = element.getAttribute("critical");
				String isMilestone = element.getAttribute("milestonetask");

				String type = element.getAttribute("type");

				String durationString = element.getAttribute("duration");

				NodeList specList = element.getElementsByTagName("specification");
				String specName = Utils.getCharacterDataFromElement((Element) specList.item(0));

				int duration = 0;
				if (durationString != null && !durationString.equals("")) {
					duration = Integer.valueOf(durationString);
				}

				ActivityModel dto = new ActivityModel(name, specName, idOfActivity);

				if (type.equals("workorder")) {
					dto.setType("workorder");
					// Workorder models keep the template id and get no dates or progress, so they
					// sort before dated models.
					dto.setName(bi.getName() + "-" + specName);
				} else {
					dto.setType("activity");
					// The model id becomes the persisted entity id. activityDTOMap stays keyed by
					// the template "id" attribute, so dependency lookups still use template ids.
					dto.setId(String.valueOf(act.getEntityId()));
					dto.setDescription(act.getDescription());
					dto.setStartDate(act.getActivityStartDate());
					dto.setEndDate(act.getActivityEndDate());
					dto.setActualStartDate(act.getActualStartDate());
					dto.setActualEndDate(act.getActualEndDate());
					dto.setAssignedTo(act.getAssignedTo());
					dto.setPercentComplete(act.getPercentComplete());
					// This completed flag is what canActivityCompleteNow and completeActivity test
					// on predecessors.
					dto.setCompleted(act.getAdminState().equals(ActivityState.COMPLETED));
				}

				if ("true".equals(isCritical)) {
					dto.setIsCritical(true);
				}

				if ("true".equals(isMilestone)) {
					dto.setIsMilestone(true);
				}

				activityDTOMap.put(idOfActivity, dto);
				dto.setDuration(duration);
				String dependentList = element.getAttribute("depends");
				
				listOfActivities.add(dto);

				StringTokenizer tokenizer = new StringTokenizer(dependentList, ",");
				while (tokenizer.hasMoreTokens()) {
					// Tokens are trimmed, so "a, b" and "a,b" resolve the same way.
					String dependent = tokenizer.nextToken().trim();

					ActivityModel dependentDTO = activityDTOMap.get(dependent);
					if (dependentDTO == null) {
						parkedActivityMap.put(dto, dependent);
						continue;
					}
					dto.addPredecessor(dependentDTO);
					dependentDTO.addSuccessor(dto);
				}
			}

			// Second pass over the parked ids. An id that still matches no entry is skipped, so
			// that dependency is dropped without an error.
			if (parkedActivityMap.size() > 0) {
				for (ActivityModel dto : parkedActivityMap.keySet()) {
					String id = parkedActivityMap.get(dto);
					ActivityModel dependentDTO = activityDTOMap.get(id);
					if (dependentDTO == null) {
						continue;
					}
					dto.addPredecessor(dependentDTO);
					dependentDTO.addSuccessor(dto);
				}
			}
		} catch (Exception e) {
			log.error("", e);
		}
		// Sibling links are set from document order, before the sort reorders the list.
		populateSiblings(listOfActivities);
		Collections.sort(listOfActivities, BY_START_THEN_END_DATE);

		return listOfActivities;
	}

	/**
	 * Returns the activities linked to the business interaction through ASSOC_TO_ACTIVITY items,
	 * sorted by planned start date and then end date. A null business interaction or no items
	 * gives an empty list. Items whose target is not an Activity are skipped.
	 */
	@Override
	public List<Activity> getAssociatedActivities(BusinessInteraction bi) {
		if (bi == null) {
			return new ArrayList<Activity>();
		}
		List<Activity> activityList = new ArrayList<Activity>();
		BusinessInteractionManager biMgr = getBusinessInteractionManager();
		BusinessInteractionItemSearchCriteria criteria = biMgr.makeBusinessInteractionItemSearchCriteria();

		CriteriaItem biCrit = criteria.makeCriteriaItem();
		biCrit.setValue(bi);
		criteria.setBusinessInteraction(biCrit);

		CriteriaItem actionCrit = criteria.makeCriteriaItem();
		actionCrit.setValue(BusinessInteractionItemAction.ASSOC_TO_ACTIVITY);
		criteria.setAction(actionCrit);

		List<BusinessInteractionItem> biItemList = biMgr.findBusinessInteractionItem(criteria);
		if (Utils.isEmpty(biItemList)) {
			return activityList;
		}
		for (BusinessInteractionItem biItem : biItemList) {
			if (biItem.getToEntity() instanceof Activity) {
				Activity version = (Activity) biItem.getToEntity();
				activityList.add(version);
			}
		}
		// The comparator dereferences both dates, so every linked activity needs a planned start
		// and end date; a null date throws out of this method.
		Collections.sort(activityList, new Comparator<Activity>() {
			@Override
			public int compare(Activity o1, Activity o2) {
				if (o1.getActivityStartDate().compareTo(o2.getActivityStartDate()) == 0) {
					return o1.getActivityEndDate().compareTo(o2.getActivityEndDate());
				}
				return o1.getActivityStartDate().compareTo(o2.getActivityStartDate());
			}
		});
		return activityList;
	}

	/**
	 * Stores the template as a WORKFLOW attachment named from the business interaction id followed
	 * by the category name. Later operations find the attachment by category. Failures are only
	 * logged, so the workflow can exist without an attachment.
	 */
	private void createBIAttachment(BusinessInteraction bi, String template) {
		BusinessInteractionManager biMgr = PersistenceHelper.makeBusinessInteractionManager();
		BusinessInteractionAttachment biAttachment = biMgr.makeBusinessInteractionAttachment();
		try {
			byte[] bytes = biAttachment.convertStringToContent(template);
			biAttachment.setCategory(EntityAttachmentCategory.WORKFLOW);
			biAttachment.setContent(bytes);
			biAttachment.setName(bi.getId() + EntityAttachmentCategory.WORKFLOW.toString());
			biAttachment = biMgr.createBusinessInteractionAttachment(bi, biAttachment);
		} catch (Exception e) {
			log.error("", e);
		}

	}

	/**
	 * Creates a child business interaction with the parent's specification and today's effective
	 * date, and attaches it to the parent. The parent specification's characteristic
	 * specifications decide which characteristics the child gets. Any failure is logged, and the
	 * unsaved or null child is returned.
	 */
	private BusinessInteraction createChildEWO(BusinessInteraction bi, WorkflowSpecification wspec) {
		BusinessInteractionManager biMgr;
		BusinessInteraction childBi = null;
		try {
			biMgr = PersistenceHelper.makeBusinessInteractionManager();
			childBi = biMgr.makeBusinessInteraction();
			childBi.setName(bi.getName() + "-" + wspec.getName());
			childBi.setSpecification(bi.getSpecification());
			childBi.setEffDate(new Date());

			/*
			 * Set the workflow specification and desired due date characteristics on the child BI
			 */
			HashSet<CharacteristicSpecification> charSpecs = CharacteristicHelper
					.getCharacteristicSpecifications(bi.getSpecification());
			if (charSpecs != null) {
				for (CharacteristicSpecification characteristicSpecification : charSpecs) {
					// WorkflowSpecification receives the workflow specification name.
					// desiredDueDate receives today's date. Other characteristic specifications
					// are ignored. The label is the display label when one is set, and the name
					// otherwise.
					if (characteristicSpecification.getName().equals("WorkflowSpecification")) {
						BusinessInteractionChar entityCharValue = childBi.makeCharacteristicInstance();
						entityCharValue.setName(characteristicSpecification.getName());
						if (!oracle.communications.platform.util.Utils.isEmpty(characteristicSpecification.getDisplayLabel())) {
							entityCharValue.setLabel(characteristicSpecification.getDisplayLabel());
						} else {
							entityCharValue.setLabel(characteristicSpecification.getName());
						}
						entityCharValue.setCharacteristicSpecification(characteristicSpecification);
						entityCharValue.setValue(wspec.getName());
						childBi.getCharacteristics().add(entityCharValue);
					}else if (characteristicSpecification.getName().equals("desiredDueDate")) {
						BusinessInteractionChar entityCharValue = bi.makeCharacteristicInstance();
						entityCharValue.setName(characteristicSpecification.getName());
						if (!oracle.communications.platform.util.Utils.isEmpty(characteristicSpecification.getDisplayLabel())) {
							entityCharValue.setLabel(characteristicSpecification.getDisplayLabel());
						} else {
							entityCharValue.setLabel(characteristicSpecification.getName());
						}

						entityCharValue.setCharacteristicSpecification(characteristicSpecification);
						// The due date is stored as text in month/day/four-digit-year form.
						SimpleDateFormat formatter=new SimpleDateFormat("MM/dd/yyyy");
						String  date1String = formatter.format(new Date());
						entityCharValue.setValue(date1String);
						childBi.getCharacteristics().add(entityCharValue);

					}
				}
			}
			List<BusinessInteraction> biList = new ArrayList<BusinessInteraction>(1);
			biList.add(childBi);
			// createBusinessInteractions returns the persisted instances, so the child is taken
			// from the returned list before it is linked to the parent.
			biList = biMgr.createBusinessInteractions(biList);
			childBi = biList.get(0);
			biMgr.addChildBusinessInteraction(bi, childBi);
		} catch (Exception e) {
			log.error("", e);
		}
		return childBi;
		
	}

	/**
	 * Method to assign work's of the activity.
	 * @param activity. Activity
	 * @param workOrder. BusinessInteraction
	 * @param user. String
	 */
	@Override
	public void assignActivity(Activity activity, BusinessInteraction workOrder, String user)
			throws ValidationException {
		if (log.isDebugEnabled()) {
			log.debug("", "assignActivity()<-");
		}

		try {
			// The business interaction must be neither CANCELLED nor COMPLETED, and the target
			// user must not be null. Any exception raised in this try is caught and logged, so
			// none reaches the caller from here.
			if (!isValidBIStateForActivityOperation(workOrder)) {
				log.validationException("businessInteraction.busIntNotActive", new ValidationException(),
						workOrder.getDisplayInfo());
			}
			if (user == null) {
				log.validationException("businessInteraction.assignedUserNull", new ValidationException());
			}
			activity = connect(activity);
			// An activity that already has an assignee can be reassigned only by that assignee or
			// a project manager. An unassigned activity can be assigned by anyone.
			if (activity.getAssignedTo() != null && !isAllowedToWorkOnActivity(activity)) {
				UserEnvironment env = UserEnvironmentFactory.getUserEnvironment();
				log.validationException("activity.updateNotAllowedByUser", new ValidationException(),
						activity.getName(), UserUtils.getDisplayName(env.getUserName()));

			} else {
				activity.setAssignedTo(user);
				activity.setAssignedDate(new Date());
				// The event carries the planned dates through toString, so both dates must be set.
				// The notification is sent before the activity is updated.
				ActivityAssignmentEvent event = EventFactory.newActivityAssignmentEvent(user,
						UserEnvironmentFactory.getUserEnvironment().getUserName(), activity.getName(),
						workOrder.getName(), activity.getActivityStartDate().toString(),
						activity.getActivityEndDate().toString(), workOrder.getOid(),activity.getOid());
				NotificationServiceFactory.getNotificationService().notifyEvent(event);
				activity = updateEntity(activity);
			}
		} catch (Exception ex) {
			log.error("", ex);
		}
		if (log.isDebugEnabled()) {
			log.debug("", "assignActivity()->");
		}

	}

	/**
	 * Method to start work of the activity.
	 * @param activity. Activity
	 * @param userId. String
	 */
	@Override
	public void startActivity(Activity activity, String userId) throws ValidationException {
		if (log.isDebugEnabled()) {
			log.debug("", "startActivity()<-");
		}
		try {
			TransitionManager transitionManager = PersistenceHelper
					.makeTransitionManager();
			// The activity is started only if canActivityStartNow allows it. Starting stamps the
			// actual start, applies SUBMIT, builds the checklist from the specification's
			// checklist template, and saves the activity.
			activity = connect(activity);
			if (canActivityStartNow(activity)) {
				activity.setActualStartDate(new Date());
				transitionManager.transition(activity, ActivityLifeCycleAction.SUBMIT);
				createCheckList(activity);
				activity = updateEntity(activity);
			}
			if (log.isDebugEnabled()) {
				log.debug("", "startActivity()->");
			}
		} catch (Exception ex) {
			log.error("", ex);
		}
	}

	/**
	 * Method to complete activity.
	 * @param activity. Activity
	 * @param userId. String
	 */
	@Override
	public void completeActivity(Activity activity, String userId) throws ValidationException {
		if (log.isDebugEnabled()) {
			log.debug("", "completeActivity()<-");
		}
		try {
			// canActivityCompleteNow also loads activityModelEntities from the WORKFLOW
			// attachment. The successor handling below depends on that graph.
			if (canActivityCompleteNow(activity)) {
				TransitionManager transitionManager = PersistenceHelper
						.makeTransitionManager();
				activity = connect(activity);
				String dateCalculationMode = SystemConfig.getInstance().getProperty("ewo.datecalculation.mode");
				 
				// The static mode is updated only by a non-empty property value. "production"
				// stamps now as the actual end. "demo" projects the end from the actual start plus
				// the planned span. Any other value leaves the actual end unchanged.
				if(dateCalculationMode!=null && !("".equals(dateCalculationMode))) {
			        	ewo_datecalculation_mode= dateCalculationMode;        
				}
				if(ewo_datecalculation_mode!=null && ("production".equals(ewo_datecalculation_mode))) {
					activity.setActualEndDate(new Date());
				} else if(("demo").equals(ewo_datecalculation_mode)){
					activity.setActualEndDate(getActualEndDate(activity.getActivityStartDate(), activity.getActivityEndDate(), activity.getActualStartDate()));
				}
				
				activity.setPercentComplete(100);
				transitionManager.transition(activity, ActivityLifeCycleAction.COMPLETE);
				activity = updateEntity(activity);
				ActivityModel currentModel = null;
				// Finds the model for this activity by name; without a match no successor is
				// readied.
				for (ActivityModel activityModel : activityModelEntities) {

					if (activityModel.getName().equals(activity.getName())) {

						currentModel = activityModel;
						break;
					}

				}
				if (currentModel != null) {
					List<ActivityModel> successors = currentModel.getSuccessors();
					if (!Utils.isEmpty(successors)) {
						List<Activity> activities = getAssociatedActivities(
								(BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction());
						HashMap<String, Activity> activtyMap = new HashMap<String, Activity>();
						for (Activity act : activities) {
							activtyMap.put(act.getName(), act);
						}
						// A successor with one predecessor is readied right away. A successor with
						// several predecessors is readied only when every other predecessor is
						// completed. Completion flags come from the graph loaded before this
						// completion, which is why the current activity is excluded by name.
						// Example: C depends on A and B. Completing A while B is open leaves C
						// waiting; completing B afterwards readies C.
						for (ActivityModel activityModel : successors) {
							boolean transition = true;
							if (!Utils.isEmpty(activityModel.getPredecessors())
									&& activityModel.getPredecessors().size() > 1) {
								for (ActivityModel predecessor : activityModel.getPredecessors()) {
									if (!(predecessor.getName().equals(currentModel.getName())) && !predecessor.isCompleted()) {
										transition = false;
										break;
									}
								}
							}
							if (transition) {
								makeActivityReady(activtyMap.get(activityModel.getName()),
										(BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction());
							}
						}
					}
				}

			
			}
		
		} catch (Exception ex) {
			log.error("", ex);
		}
		if (log.isDebugEnabled()) {
			log.debug("", "completeActivity()->");
		}

	}

	/**
	 * Method to update check list for activity.
	 * @param activity. Activity
	 * @param checkListItem. list of CheckListItem
	 */

	@Override
	public void updateActivityCheckList(Activity activity, List<CheckListItem> checkListItem)
			throws ValidationException {
		if (log.isDebugEnabled()) {
			log.debug("", "updateActivityCheckList()<-");
		}

		// Nothing here is wrapped in a try, so exceptions propagate to the caller. The checklist
		// items are saved and set on the activity's checklist only after the state, permission and
		// IN_PROGRESS checks.
		BusinessInteraction bi = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();
		if (!isValidBIStateForActivityOperation(bi)) {
			log.validationException("businessInteraction.busIntNotActive", new ValidationException(),
					bi.getDisplayInfo());
		}
		activity = connect(activity);
		if (!isAllowedToWorkOnActivity(activity)) {
			UserEnvironment env = UserEnvironmentFactory.getUserEnvironment();
			log.validationException("activity.updateNotAllowedByUser", new ValidationException(), activity.getName(),
					UserUtils.getDisplayName(env.getUserName()));
		}
		if (activity.getAdminState() != ActivityState.IN_PROGRESS) {
			log.validationException("activity.updateCheckListfailed", new ValidationException());
		}
		CheckList checkList = connect(activity.getCheckList());
		List<CheckListItem> updatedCheckListItem = updateEntity(checkListItem);
		checkList.setCheckListItems(updatedCheckListItem);
		if (log.isDebugEnabled()) {
			log.debug("", "updateActivityCheckList()->");
		}
	}
	/**
	 * Method to check whether activity can be started.
	 * @param activity. Activity
	 * @return boolean
	 */
	@Override
	public boolean canActivityStartNow(Activity activity) throws ValidationException {
		if (log.isDebugEnabled()) {
			log.debug("", "canActivityStartNow()<-");
		}
		// Starts as true and turns false when the user may not work on the activity, the business
		// interaction is cancelled or completed, or the activity is still PENDING. An exception is
		// logged, and the flags set before it are returned.
		boolean canStart = true;
		try {

			boolean isUserAllowed = isAllowedToWorkOnActivity(activity);
			if (!isUserAllowed) {
				canStart = false;
				final UserEnvironment env = UserEnvironmentFactory.getUserEnvironment();
				log.validationException("activity.updateNotAllowedByUser", new ValidationException(),
						activity.getName(), UserUtils.getDisplayName(env.getUserName()));
			}
			BusinessInteraction workOrder = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();
			workOrder = connect(workOrder);

			/*
			 * Business Validation
			 */

			if (!isValidBIStateForActivityOperation(workOrder)) {
				canStart = false;
				log.validationException("businessInteraction.busIntNotActive", new ValidationException(),
						workOrder.getDisplayInfo());
			}

			activity = connect(activity);
			if (activity.getAdminState().equals(ActivityState.PENDING)) {
				canStart = false;
				log.validationException("activity.prevActivityIncompletestart", new ValidationException());
			}
		} catch (Exception ex) {
			log.error("", ex);
		}

		return canStart;

	}
	/**
	 * Counts whole days between the planned start and end, truncating any partial day, and adds
	 * them to the actual start. Formatting to month/day/year and parsing back drops the time of
	 * day. Example: a planned span of 3 days and an actual start at 14:00 on day 5 give midnight
	 * of day 8. If parsing fails, the current time is returned.
	 */
	private Date getActualEndDate(Date startDate, Date endDate, Date actualStartDate) {

		long dayDifference = endDate.getTime() - startDate.getTime();
		final long DAY = 1000l * 60 * 60 * 24;
		long diffDays = dayDifference / (DAY);

		Date newDate = new Date();

		Calendar cal = Calendar.getInstance();
		cal.setTime(actualStartDate);
		cal.add(Calendar.DATE, (int) diffDays);
		SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy");

		String expDateString = df.format(cal.getTime());

		try {
			newDate = df.parse(expDateString);
		} catch (ParseException e) {

		}
		return newDate;

	}

	/**
	 * Method to create checklist item
	 * @return CheckListItem
	 */

	@Override
	public CheckListItem makeCheckListItem() {
		return PersistenceHelper.makeEntity(CheckListItem.class);
	}

	/**
	 * Method to create checklist
	 * @return CheckList
	 */
	@Override
	public CheckList makeCheckList() {
		return PersistenceHelper.makeEntity(CheckList.class);
	}

	/**
	 * Uses the first related specification whose child is a CheckListSpecification. Its XML
	 * template supplies the checklist name from the root "name" attribute, and each
	 * "checklist-item" supplies an unchecked item named by its first "name" element. A template
	 * that does not parse leaves doc null, so getDocumentElement throws to the caller.
	 */
	private void createCheckList(Activity activity) {
		if (log.isDebugEnabled()) {
			log.debug("", "createCheckList()<-");
		}

		boolean isCheckListRequired = false;

		ActivitySpecification activitySpecification = activity.getSpecification();

		CheckListSpecification checkListSpecification = null;
		if (activitySpecification != null) {
			Collection<SpecificationRel> specRels = activitySpecification.getRelatedSpecs();
			if (!Utils.isEmpty(specRels)) {
				for (SpecificationRel specRel : specRels) {
					if (specRel.getChild() instanceof CheckListSpecification) {

						checkListSpecification = (CheckListSpecification) specRel.getChild();
						isCheckListRequired = true;
						break;
					}
				}
			}
		}
		if (log.isDebugEnabled()) {
			log.debug("", "Activity with entity id " + activity.getEntityId() + " check list status : "
					+ isCheckListRequired);
		}
		if (isCheckListRequired && checkListSpecification != null) {
			String checkListTemplate = checkListSpecification.getTemplate();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(checkListTemplate));
			Document doc = null;
			DocumentBuilder db = null;
			try {
				db = DOMUtils.getDocumentBuilderFactoryInstance().newDocumentBuilder();
				doc = db.parse(is);
			} catch (ParserConfigurationException | SAXException | IOException e) {
				log.error("", e.getMessage(), e);
			}
			Element rootElement = doc.getDocumentElement();
			String checkListName = rootElement.getAttribute("name");
			CheckList checkList = makeCheckList();
			checkList.setName(checkListName);
			checkList = createEntity(checkList);
			NodeList checkListItemsElements = doc.getElementsByTagName("checklist-items");
			// Each "checklist-items" group replaces the items set by the previous group. With
			// several groups, every item is created but only the last group's items end up on the
			// checklist.
			for (int i = 0; i < checkListItemsElements.getLength(); i++) {
				Element checkListItemElement = (Element) checkListItemsElements.item(i);
				NodeList checkListItems = checkListItemElement.getElementsByTagName("checklist-item");
				List<CheckListItem> persistentcheckListItems = new ArrayList<CheckListItem>();
				for (int j = 0; j < checkListItems.getLength(); j++) {
					Element checkListItemChildElement = (Element) checkListItems.item(j);
					NodeList checkListNameChildItems = checkListItemChildElement.getElementsByTagName("name");
					Element nameElement = (Element) checkListNameChildItems.item(0);
					String name = Utils.getCharacterDataFromElement(nameElement);
					CheckListItem persistentCheckListItem = makeCheckListItem();
					persistentCheckListItem.setName(name);
					persistentCheckListItem.setStatus(false);
					persistentCheckListItem = createEntity(persistentCheckListItem);
					persistentcheckListItems.add(persistentCheckListItem);
				}
				checkList.setCheckListItems(persistentcheckListItems);
			}

			activity.setCheckList(checkList);
		}
		if (log.isDebugEnabled()) {
			log.debug("", "createCheckList()->");
		}

	}

	/**
	 * Method to update the progress.
	 * @param activity. Activity
	 * @param percentComplete. interger
	 * @return Activity.
	 */

	@Override
	public Activity updateActivityProgress(Activity activity, int percentComplete) throws ValidationException {
		if (log.isDebugEnabled()) {
			log.debug("", "updateActivityProgress()<-");
		}
		// Requires an active business interaction, permission, and IN_PROGRESS state, then stores
		// the percentage without any range check. Errors are logged, and the connected activity is
		// returned either way.
		try {
			BusinessInteraction bi = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();
			if (!isValidBIStateForActivityOperation(bi)) {
				log.validationException("businessInteraction.busIntNotActive", new ValidationException(),
						bi.getDisplayInfo());
			}
			activity = connect(activity);
			if (!isAllowedToWorkOnActivity(activity)) {
				UserEnvironment env = UserEnvironmentFactory.getUserEnvironment();
				log.validationException("activity.updateNotAllowedByUser", new ValidationException(),
						activity.getName(), UserUtils.getDisplayName(env.getUserName()));
			}
			if (activity.getAdminState() != ActivityState.IN_PROGRESS) {
				log.validationException("activity.updateCheckListfailed", new ValidationException());
			}
			activity.setPercentComplete(percentComplete);
			activity = updateEntity(activity);
		} catch (Exception ex) {
			log.error("", ex);
		}
		if (log.isDebugEnabled()) {
			log.debug("", "updateActivityProgress()->");
		}
		return activity;
	}

	/**
	 * Method to check whether activity can be complete.
	 * @param activity. Activity
	 * @return boolean 
	 */
	@Override
	public boolean canActivityCompleteNow(Activity activity) throws ValidationException {
		if (log.isDebugEnabled()) {
			log.debug("", "canActivityCompleteNow()<-");
		}
		// Completion needs IN_PROGRESS state, every checklist item checked, and every predecessor
		// in the stored graph completed. A side effect is that it loads activityModelEntities in
		// graph mode, which completeActivity depends on.
		boolean canComplete = true;
		try {
			activity = connect(activity);
			if (activity.getAdminState() != ActivityState.IN_PROGRESS) {
				canComplete = false;
				log.validationException("activity.updateCheckListfailed", new ValidationException());
			}
			if (activity.getCheckList() != null) {
				List<CheckListItem> checkListItem = activity.getCheckList().getCheckListItems();
				for (int i = 0; i < checkListItem.size(); i++) {
					CheckListItem item = checkListItem.get(i);
					if (item.getStatus() == false) {
						canComplete = false;
						log.validationException("activity.cannotbeCompleted", new ValidationException());
					}
				}
			}

			BusinessInteraction bi = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();
			if (!isValidBIStateForActivityOperation(bi)) {
				log.validationException("businessInteraction.busIntNotActive", new ValidationException(),
						bi.getDisplayInfo());
			}
			List<BusinessInteractionAttachment> biAttachments = bi.getAttachments();
			BusinessInteractionAttachment biAttachment = null;
			// Only the first WORKFLOW attachment is parsed. If there is none,
			// activityModelEntities keeps its earlier value.
			for (BusinessInteractionAttachment businessInteractionAttachment : biAttachments) {
				if (EntityAttachmentCategory.WORKFLOW.equals(businessInteractionAttachment.getCategory())) {
					isCreateOperationFromTemplate = false;
					businessInteractionAttachment = connect(
							businessInteractionAttachment);
					this.activityModelEntities = getActivityDTOFromTemplate(
							businessInteractionAttachment.convertContentToString(), bi);
					biAttachment = businessInteractionAttachment;
					break;
				}
			}
			ActivityModel currentModel = null;
			for (ActivityModel activityModel : activityModelEntities) {

				if (activityModel.getName().equals(activity.getName())) {

					currentModel = activityModel;
					break;
				}

			}
			if (currentModel != null) {

				List<ActivityModel> predecessors = currentModel.getPredecessors();

				if (!Utils.isEmpty(predecessors)) {

					for (ActivityModel activityModel : predecessors) {

						if (!activityModel.isCompleted()) {
							canComplete = false;
							log.validationException("activity.prevActivityIncomplete", new ValidationException());
						}

					}
				}

			}

		} catch (Exception ex) {
			log.error("", ex);
		}

		// Runs outside the try, so the permission result is combined even when an earlier step
		// threw.
		boolean isUserAllowed = isAllowedToWorkOnActivity(activity);
		if (!isUserAllowed) {
			UserEnvironment env = UserEnvironmentFactory.getUserEnvironment();
			log.validationException("activity.updateNotAllowedByUser", new ValidationException(), activity.getName(),
					UserUtils.getDisplayName(env.getUserName()));
		}
		return isUserAllowed && canComplete;

	}
	/**
	 * Method to check whether activity is allowed.
	 * @param activity. Activity
	 * @return boolean 
	 */
	@Override
	public boolean isAllowedToWorkOnActivity(Activity activity) {

		// A project manager may always work on the activity. Otherwise the current user name must
		// equal the assignee. A null user name is allowed, and an unassigned activity is refused
		// for any named non-manager user.
		UserEnvironment env = UserEnvironmentFactory.getUserEnvironment();

		if (isActivitySuperUser()) {
			return true;
		} else if (env.getUserName() != null && !env.getUserName().equals(activity.getAssignedTo())) {
			return false;
		}
		return true;
	}

	/**
	 * True only for a named, non-anonymous user in the ProjectManager role. The environment must
	 * be a UserContext for the cast to succeed.
	 */
	private boolean isActivitySuperUser() {
		UserEnvironment env = UserEnvironmentFactory.getUserEnvironment();
		if (env.getUserName() != null
				&& !env.getUserName().equals(((UserContext) env).getAnonymousUser())) {
			if (env.isUserInRole(PROJECT_MANAGER_ROLE)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Method to update the activity duration
	 * @param activity.Activity
	 * @param duration.integer
	 */
	
	@Override
	public void updateActivityDuration(Activity activity, int duration) throws ValidationException {
		// Sets a new duration on the activity's model and reschedules it and all its successors
		// from their predecessors' end dates. Afterwards the business interaction's effective date
		// becomes the end date of the last activity in start-then-end order. The business
		// interaction must have a WORKFLOW attachment, or dtos stays null and the loop below
		// throws.
		activity = attach(activity);
		BusinessInteraction bi = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();

		/*
		 * Business Validation
		 */
		if (!isValidBIStateForActivityOperation(bi)) {
			log.validationException("businessInteraction.busIntNotActive", new ValidationException(),
					bi.getDisplayInfo());
		}
		if (duration == 0) {
			log.validationException("businessInteraction.validateDuration", new ValidationException());
		}
		List<ActivityModel> dtos = null;
		List<BusinessInteractionAttachment> biAttachments = bi.getAttachments();
		BusinessInteractionAttachment biAttachment = null;
		Activity prevActivity =  null;

		if (!isAllowedToWorkOnActivity(activity)) {
			UserEnvironment env = UserEnvironmentFactory.getUserEnvironment();
			log.validationException("activity.updateNotAllowedByUser", new ValidationException(), activity.getName(),
					UserUtils.getDisplayName(env.getUserName()));
		}
		List<Activity> activityList = getAssociatedActivities(bi);
		Map<String, Activity> activityMap = new HashMap<String, Activity>();
		for (Activity activityI : activityList) {
			activityMap.put(activityI.getName(), activityI);
		}
		for (BusinessInteractionAttachment businessInteractionAttachment : biAttachments) {
			if (businessInteractionAttachment != null) {
				if (EntityAttachmentCategory.WORKFLOW.equals(businessInteractionAttachment.getCategory())) {
					isCreateOperationFromTemplate = false;
					dtos = getActivityDTOFromTemplate(businessInteractionAttachment.convertContentToString(), bi);
					biAttachment = businessInteractionAttachment;
					break;
				}
			}
		}
		// Walks the models in sorted order. Reaching the activity itself clears prevActivity and
		// stops. A model listed earlier whose successors include the activity becomes
		// prevActivity.
		for (ActivityModel activityModel : dtos) {
			if (activityModel.getName().equals(activity.getName())) {
				prevActivity = null;
				break;
			} else if (!Utils.isEmpty(activityModel.getSuccessors())) {
				for (ActivityModel suceessor : activityModel.getSuccessors()) {
					if (suceessor.getName().equals(activity.getName())) {
						prevActivity = activityMap.get(activityModel.getName());
						break;
					}
				}
			}
		}
		Map<String, ActivityModel> activityModelMap = new HashMap<String, ActivityModel>();
		for (ActivityModel activityModel : dtos) {
			activityModelMap.put(activityModel.getName(), activityModel);
		}
		Date preEndDate = prevActivity == null ? activity.getActivityStartDate() : prevActivity.getActivityEndDate();
		ActivityModel model = activityModelMap.get(activity.getName());
		// The model is found by name, so the activity must appear in the stored template under its
		// current name.
		model.setDuration(duration);
		updateDatesOnActivityInstance(activity, model, preEndDate, activityMap, Calendar.getInstance(),
				activityModelMap);
		
		// Re-reads the linked activities after rescheduling and takes the end date of the last one
		// by start then end date as the new effective date.
		List<Activity> updatedActivityList = getAssociatedActivities(bi);
		Collections.sort(updatedActivityList, new Comparator<Activity>() {
			@Override
			public int compare(Activity o1, Activity o2) {
				if (o1.getActivityStartDate().compareTo(o2.getActivityStartDate()) == 0) {
					return o1.getActivityEndDate().compareTo(o2.getActivityEndDate());
				}
				return o1.getActivityStartDate().compareTo(o2.getActivityStartDate());
			}
		});
		Date newEffDate = updatedActivityList.get(updatedActivityList.size() - 1).getActivityEndDate();
		bi = connect(bi);
		bi.setEffDate(newEffDate);
		updateEntity(bi);
		flushTransaction();

		
	}
	
	/**
	 * Places a new activity into the sorted model list. Without prevActivity, the new activity
	 * starts tomorrow. Otherwise the loop collects the latest end over prevActivity and its
	 * sibling chain, schedules the new activity the next day, rewires dependencies, and
	 * reschedules the models that follow. Finally the effective date takes the last computed end,
	 * and the new model is inserted into dtos at the position reached.
	 */
	private void recalculateAndUpdateDates(BusinessInteraction bi, Activity newActivity, Activity prevActivity,
			ActivityManager activityManager, List<ActivityModel> dtos, int duration, boolean isParallel) {
		try {
			List<Activity> activityList = getAssociatedActivities(bi);
			Map<String, Activity> activityMap = new HashMap<String, Activity>();
			for (Activity activity : activityList) {
				activityMap.put(activity.getName(), activity);
			}
			newActivity = connect(newActivity);
			boolean processDates = false;
			Calendar c = Calendar.getInstance();
			Activity prevActivityInstance = null;
			ActivityModel prevModel = null;
			Date prevEndDateForSiblings = null;
			boolean isStartActivity = true;
			List<String> processedActivities = new ArrayList<String>();
			Date biEffDate = bi.getEffDate();
			Date prevEndDate = null;
			int indextoInsertNewActivityDTO = 0;
			boolean foundLocationtoInsert = false;
			ActivityModel newModel = null;

			// c is now, and the extra day makes the new activity start tomorrow. Example: duration
			// 3 gives tomorrow through three days from today, and prevEndDate is left at that end.
			if (prevActivity == null) {
				updateDatesOnActivity(c, duration, newActivity, null, true);
				prevActivity = newActivity;
				newActivity = updateEntity(newActivity);
				processDates = true;
				prevEndDate = c.getTime();
				indextoInsertNewActivityDTO = 0;
				foundLocationtoInsert = true;
				newModel = createNewModelFromActivity(newActivity, duration);

			} else {
				newModel = createNewModelFromActivity(newActivity, duration);

			}
			for (ActivityModel activityDTO : dtos) {
				if (!foundLocationtoInsert) {
					++indextoInsertNewActivityDTO;
				}
				long dayDifference = 0;
				Activity activityInstance = activityMap.get(activityDTO.getName());
				activityInstance = connect(activityInstance);
				boolean isNewActivity = false;
				if (!isStartActivity) {
					prevEndDate = null;
				}

				// In parallel mode, when the first model runs longer than the new activity, the
				// new model only copies that model's dependencies and nothing is rescheduled.
				if (isStartActivity && isParallel && activityDTO.getDuration() > duration) {
					updateDependencies(activityDTO, newModel, true);
					break;
				} else {

					// Once the insert point is found, the first model and its sibling chain become
					// successors of the new model.
					if (foundLocationtoInsert && isStartActivity) {
						activityDTO.addPredecessor(newModel);
						newModel.addSuccessor(activityDTO);
						ActivityModel sibling = activityDTO.getSibling();
						while (sibling != null) {
							sibling.addPredecessor(newModel);
							newModel.addSuccessor(sibling);
							sibling = sibling.getSibling();
						}
					}

					if (prevActivity == null && isStartActivity) {
						processDates = true;
						dayDifference = duration;
						if (activityInstance.getActualStartDate() == null) {
							prevEndDate = new Date();
						} else {
							prevEndDate = activityDTO.getActualStartDate();
						}

					} else if (prevActivity != null && activityDTO.getName().equals(prevActivity.getName())) {
						Date endDate = null;
						foundLocationtoInsert = true;

						if (isParallel && activityDTO.getDuration() > duration) {
							c.setTime(prevActivity.getActivityStartDate());
							updateDatesOnActivity(c, duration, newActivity, null, isParallel);
							newModel = createNewModelFromActivity(newActivity, duration);
							updateDependencies(activityDTO, newModel, true);
							activityManager.updateActivity(newActivity);
							break;
						}
						if (activityInstance != null && activityInstance.getActualEndDate() == null) {
							endDate = activityInstance.getActivityEndDate();
						} else if (activityInstance != null) {
							endDate = activityInstance.getActualEndDate();

						} else {

							endDate = new Date();
						}
						// Date.compareTo returns 1 when endDate is later, so
						// prevEndDateForSiblings keeps the latest end seen across prevActivity and
						// its siblings.
						if (prevEndDateForSiblings == null || endDate.compareTo(prevEndDateForSiblings) == 1) {
							prevEndDateForSiblings = endDate;
						}
						// Moves prevActivity along the sibling chain so that scheduling happens
						// only after the last sibling's end is known.
						if (activityDTO.getSibling() != null) {
							prevActivity = activityMap.get(activityDTO.getSibling().getName());
							continue;
						}
						processDates = true;
						dayDifference = duration;
						isNewActivity = true;
						prevActivityInstance = prevActivity;
					}

					if (!processDates) {
						continue;
					}
					if (isNewActivity) {
						int diffDays = (int) dayDifference;

						Date prevEndDateFromSiblings = activityDTO.getMaxEndDateFromSiblings();
						if (prevEndDateFromSiblings == null) {
							prevEndDateFromSiblings = prevEndDateForSiblings;
						}
						c.setTime(prevEndDateFromSiblings);
						updateDatesOnActivity(c, diffDays, newActivity, null, false);
						newModel = createNewModelFromActivity(newActivity, duration);
						updateDependencies(activityDTO, newModel, isParallel);
						biEffDate = c.getTime();
						prevActivityInstance = newActivity;
						prevModel = newModel;
						foundLocationtoInsert = true;
						processedActivities.add(newActivity.getName());
						isStartActivity = false;
						newActivity = updateEntity(newActivity);
					} else {
						// A model already handled takes the dates of the model processed just
						// before it.
						if (processedActivities.contains(activityDTO.getName())) {
							activityDTO.setStartDate(prevModel.getStartDate());
							activityDTO.setEndDate(prevModel.getEndDate());
							isStartActivity = false;
							continue;
						}
						if (!isStartActivity) {
							prevEndDate = activityDTO.getPredecessorsMaxEndDate();
						}
						int diffDays = 0;
						if (dayDifference == 0) {
							diffDays = activityDTO.getDuration();
						} else {

							diffDays = (int) dayDifference;
						}
						c.setTime(prevEndDate);
						updateDatesOnActivity(c, diffDays, activityInstance, activityDTO, isStartActivity ? false : true);
						isStartActivity = false;
						biEffDate = c.getTime();
						prevActivityInstance = activityInstance;
						prevModel = activityDTO;
						processedActivities.add(newActivity.getName());
					}
					updateEntity(activityInstance);
				}
			}

			bi = connect(bi);
			bi.setEffDate(biEffDate);
			updateEntity(bi);
			flushTransaction();
			// The index counts the models passed before the insert point, so the new model lands
			// right after prevActivity in list order.
			dtos.add(indextoInsertNewActivityDTO, newModel);
		} catch (Exception e) {
			log.error(e.getMessage(), "");
			e.printStackTrace();
		}
	}

	/**
	 * Regenerates the template XML from the models and overwrites the attachment content. The
	 * attachment must not be null.
	 */
	private void recreateTemplateAndUpdateAttachement(List<ActivityModel> dtos,
			BusinessInteractionAttachment businessInteractionAttachment) throws ValidationException {
		StringBuilder template = WorkflowUtils.generateTemplate(dtos);
		businessInteractionAttachment.setContent(businessInteractionAttachment.convertStringToContent(template.toString()));
		updateEntity(businessInteractionAttachment);
	}

	/**
	 * Reports the first failed insert rule and returns; the one exception type it catches is only
	 * logged. insertActivity therefore checks FeedbackProviderImpl.hasErrors afterwards. Rules:
	 * the business interaction is active; it is not a child of an Engineering Work Order that
	 * carries a WorkflowSpecification characteristic; the name is new; no work order sits at or
	 * after the insert point; the duration is positive; a start position still has an incomplete
	 * model; the previous activity is not completed.
	 */
	private void validateInsertActivity(BusinessInteraction bi, ActivityModel newActivity, Activity prevActivity) throws ValidationException {
		try {
			if (!isValidBIStateForActivityOperation(bi)) {
				log.validationException("businessInteraction.busIntNotActive", new ValidationException(), bi.getDisplayInfo());
			}
			if (bi.getParentBusinessInteraction() != null) {
				BusinessInteraction parentbi = bi.getParentBusinessInteraction();
				if (parentbi.getSpecification().getName().equals("Engineering Work Order")) {
					if (bi.getCharacteristics() != null) {
						for ( BusinessInteractionChar biChar : bi.getCharacteristics()) {
							if (biChar.getName().equals("WorkflowSpecification")) {

								log.validationError("Creating New Activity is not supported as there is a Parent Engineering Work Order "+ bi.getDisplayInfo() + " is Associated", new Object[]{});
								return;
							}
						}
					}

				}
			}
			List<BusinessInteractionAttachment> biAttachments = bi.getAttachments();
			BusinessInteractionAttachment biAttachment = null;
			// There is no break, so with several WORKFLOW attachments the last one parsed supplies
			// activityModelEntities.
			for (BusinessInteractionAttachment businessInteractionAttachment : biAttachments) {
				if (EntityAttachmentCategory.WORKFLOW.equals(businessInteractionAttachment.getCategory())) {
					isCreateOperationFromTemplate = false;
					activityModelEntities = getActivityDTOFromTemplate(businessInteractionAttachment.convertContentToString(), bi);
					biAttachment = businessInteractionAttachment;
				}
			}
			for (ActivityModel model : activityModelEntities) {
				if (model.getName().equals(newActivity.getName())) {
					log.validationException("businessInteraction.createActivityNameAlreadyExists", new ValidationException());
					return;
				}
			}
			boolean checkForWorkOrder = false;
			// With prevActivity null every workorder entry blocks insertion. Otherwise only
			// workorder entries from prevActivity onwards in the parsed list order are checked.
			for (ActivityModel model : activityModelEntities) {
				if (prevActivity == null || model.getName().equals(prevActivity.getName())) {
					checkForWorkOrder = true;

				}
				if (checkForWorkOrder && model.getType().equals("workorder")) {
					log.validationError(
							"Creating New Activity is not supported as there is a Child Engineering Work Order "
									+ bi.getName() + "-" + model.getName() + " is Associated", new Object[]{});
					return;
				}
			}
			if (newActivity.getDuration() <= 0) {
				log.validationException("businessInteraction.validateDuration", new ValidationException());
				return;
			}
			if (prevActivity == null) {
				// For an insert at the start, walks the sibling chain from the first model and
				// needs at least one model that is not completed.
				ActivityModel model = activityModelEntities.get(0);
				while (model != null && model.isCompleted()) {
					model = model.getSibling();
				}
				if (model == null) {
					log.validationException("businessInteraction.validateSiblings", new ValidationException());
					return;
				}
			}
			if (prevActivity != null && ActivityState.COMPLETED.equals(prevActivity.getAdminState())) {
				log.validationException("businessInteraction.validatePreviousActivity", new ValidationException());
				return;
			}
		} catch (ValidationException ex) {
			log.error("", ex);
		}
	}

	/** Orders activity models by start date, then end date; a missing date comes first. */
	private static final Comparator<ActivityModel> BY_START_THEN_END_DATE = Comparator
			.comparing(ActivityModel::getStartDate, Comparator.nullsFirst(Comparator.<Date>naturalOrder()))
			.thenComparing(ActivityModel::getEndDate, Comparator.nullsFirst(Comparator.<Date>naturalOrder()));

	/**
	 * Links siblings through setSibling and setPreviousSibling in list order. The successors of
	 * any model with more than one successor form one chain, and all models without predecessors
	 * form another. Example: A with successors B, C, D gives B→C→D. A model that is a successor of
	 * several parents keeps the links from the last chaining.
	 */
	private void populateSiblings(List<ActivityModel> listOfActivities) {
		List<ActivityModel> startActivities = new ArrayList<ActivityModel>();
		for (ActivityModel activityModel : listOfActivities) {
			if (Utils.isEmpty(activityModel.getPredecessors())) {
				startActivities.add(activityModel);
			}
			if (!Utils.isEmpty(activityModel.getSuccessors()) && activityModel.getSuccessors().size() > 1) {
				List<ActivityModel> successors = activityModel.getSuccessors();
				for (int i = 0; i < successors.size() - 1; i++) {
					ActivityModel sibling = successors.get(i);
					ActivityModel nextsibling = successors.get(i + 1);
					sibling.setSibling(nextsibling);
					nextsibling.setPreviousSibling(sibling);
				}
			}
		}
		for (int i = 0; i < startActivities.size() - 1; i++) {
			ActivityModel sibling = startActivities.get(i);
			ActivityModel nextsibling = startActivities.get(i + 1);
			sibling.setSibling(nextsibling);
			nextsibling.setPreviousSibling(sibling);

		}

	}

	/**
	 * Wires child into the graph relative to parent; the call does nothing when both have the same
	 * name. Parallel mode gives child the parent's predecessors and successors, so the two run
	 * side by side. Serial mode places child after parent and its whole sibling chain, and each
	 * parent successor drops all its predecessors and gets child instead. Example: serial A→C plus
	 * B gives A→B→C.
	 */
	private void updateDependencies(ActivityModel parent, ActivityModel child, boolean isParallel) {
		if (parent.getName().equals(child.getName())) {
			return;
		}
		if (isParallel) {
			if (parent.getSuccessors() != null && !parent.getSuccessors().isEmpty()) {
				for (ActivityModel successor : parent.getSuccessors()) {
					successor.addPredecessor(child);
					child.addSuccessor(successor);
				}
			}
			if (parent.getPredecessors() != null && !parent.getPredecessors().isEmpty()) {
				for (ActivityModel predecessor : parent.getPredecessors()) {
					child.addPredecessor(predecessor);
					predecessor.addSuccessor(child);
				}
			}

		} else {
			if (parent.getSuccessors() != null && !parent.getSuccessors().isEmpty()) {
				for (ActivityModel successor : parent.getSuccessors()) {
					successor.removeAllPredecessors();
					successor.addPredecessor(child);
					child.addSuccessor(successor);
				}
			}
			child.addPredecessor(parent);
			parent.addSuccessor(child);

			ActivityModel sibling = parent.getSibling();
			while (sibling != null) {
				child.addPredecessor(sibling);
				sibling.addSuccessor(child);
				sibling = sibling.getSibling();
			}
			sibling = parent.getPreviousSibling();
			while (sibling != null) {
				child.addPredecessor(sibling);
				sibling.addSuccessor(child);
				sibling = sibling.getPreviousSibling();
			}

		}
	}

	/**
	 * Mutates c. With addADay the start moves one day later, and the end is start plus duration
	 * minus one days. c is left on the end date, so the next call can chain from it. Example: c on
	 * day 10, addADay, duration 3 gives start day 11, end day 13, and c on day 13. The time of day
	 * in c is kept.
	 */
	public void updateDatesOnActivity(Calendar c, int duration, Activity activity, ActivityModel activityModel,
			boolean addADay) {
		if (addADay) {
			c.add(Calendar.DATE, 1);
		}
		activity.setActivityStartDate(c.getTime());
		if (activityModel != null) {
			activityModel.setStartDate(c.getTime());
		}

		c.add(Calendar.DATE, duration - 1);
		activity.setActivityEndDate(c.getTime());
		if (activityModel != null) {
			activityModel.setEndDate(c.getTime());
		}

	}

	/**
	 * Builds a model from an activity, using its entity id as the id and type "activity". The
	 * activity must have a specification.
	 */
	public ActivityModel createNewModelFromActivity(Activity newActivity, int duration) {
		ActivityModel newModel = new ActivityModel(newActivity.getName(), newActivity.getSpecification().getName(), newActivity.getEntityId() + "");
		newModel.setStartDate(newActivity.getActivityStartDate());
		newModel.setEndDate(newActivity.getActivityEndDate());
		newModel.setDuration(duration);
		newModel.setType("activity");
		newModel.setDescription(newActivity.getDescription());
		return newModel;
	}
	
	/**
	 * Applies the caller's new predecessors to the stored graph and returns the rescheduled models
	 * sorted by start then end date. Unlike updateDependencies, it neither rewrites the attachment
	 * nor sets the effective date, and it reports a loop through validationError.
	 */
	@Override
	public List<ActivityModel> getPreviewModel(ActivityModel model,BusinessInteraction bi) throws ValidationException {
		List<Activity> activityList = getAssociatedActivities(bi);
		List<ActivityModel> dtos = null;
		Map<String, Activity> activityMap = new HashMap<String, Activity>();
		for (Activity activity : activityList) {
			activityMap.put(activity.getName(), activity);
		}
		BusinessInteractionAttachment biAttachment = null;
		List<BusinessInteractionAttachment> biAttachments = bi.getAttachments();
		for (BusinessInteractionAttachment businessInteractionAttachment : biAttachments) {
			if (EntityAttachmentCategory.WORKFLOW.equals(businessInteractionAttachment.getCategory())) {
				biAttachment = businessInteractionAttachment;
				biAttachment = connect(biAttachment);
				dtos = getActivityDTOFromTemplate(biAttachment.convertContentToString(), bi);
				break;
			}
		}
		Map<String, ActivityModel> activityModelMap = new HashMap<String, ActivityModel>();
		boolean prevActivityFound = false;
		boolean updateDates = false;
		ActivityModel updateModel = null;
		Map<String,ActivityModel> updatedModelMap = new HashMap<>();
		// Every stored model that lists a successor named like model loses it from its successors.
		// That successor's predecessors are replaced by model's predecessors, which are also
		// recorded by name in updatedModelMap for the loop search.
		for (ActivityModel activity : dtos) {
			if (activity != null) {
				activityModelMap.put(activity.getName(), activity);
				if (!Utils.isEmpty(activity.getSuccessors())) {
					for (ActivityModel suceessor : activity.getSuccessors()) {
						if (suceessor.getName().equals(model.getName())) {
							prevActivityFound = true;
							updateModel = suceessor;
							break;
						}
					}
					if(prevActivityFound){
						prevActivityFound = false;
						updateDates = true;
						activity.getSuccessors().remove(updateModel);
						updateModel.removeAllPredecessors();
						if(!Utils.isEmpty(model.getPredecessors())){
							for(ActivityModel predecessor : model.getPredecessors()){
								updateModel.addPredecessor(predecessor);
								predecessor.addSuccessor(updateModel);
								updatedModelMap.put(predecessor.getName(), predecessor);
							}
						}
					}
				}
			}
		}
		// No stored model lists a successor with this name, for example a start activity. The
		// caller's model is then used as given, and no dates are recalculated.
		if(updateModel == null){
			updateModel = model;
			for(ActivityModel predecessor : model.getPredecessors()){
				updateModel.addPredecessor(predecessor);
				predecessor.addSuccessor(updateModel);
				updatedModelMap.put(predecessor.getName(), predecessor);
			}
		}
		List<String> processModel = new ArrayList<String>();
		processModel.add(updateModel.getName());
		boolean loopExists = false;
		if(checkForLoopsInWorkflow(updateModel,updateModel,updatedModelMap))
		{
			log.validationError("workflow.loopExists");
			loopExists = true;
		}
		Activity activity = activityMap.get(model.getName());
		Date prevEndDate = model.getPredecessorsMaxEndDate();
		
		if(updateDates){
			updateDatesOnActivityInstance(activity, updateModel, prevEndDate, activityMap, Calendar.getInstance(), activityModelMap);
		} 
		List<ActivityModel> activityColl = new ArrayList<ActivityModel>();
		// The result holds one model per name, taken from the map built while scanning.
		for(String activityName : activityModelMap.keySet()){
			activityColl.add(activityModelMap.get(activityName));
		}
		Collections.sort(activityColl, BY_START_THEN_END_DATE);
		return activityColl;
	}
	
	
	/**
	 * Persists a change of predecessors for model. It rewires the stored graph as getPreviewModel
	 * does, checks for a loop, reschedules from the changed model, regenerates the WORKFLOW
	 * attachment, and sets the effective date to the end of the last model in start-then-end
	 * order. The business interaction needs a WORKFLOW attachment; without one biAttachment stays
	 * null when the template is rewritten.
	 */
	@Override
	public void updateDependencies(ActivityModel model,BusinessInteraction bi) throws ValidationException{
		List<Activity> activityList = getAssociatedActivities(bi);
		List<ActivityModel> dtos = null;
		Map<String, Activity> activityMap = new HashMap<String, Activity>();
		for (Activity activity : activityList) {
			activityMap.put(activity.getName(), activity);
		}
		BusinessInteractionAttachment biAttachment = null;
		List<BusinessInteractionAttachment> biAttachments = bi.getAttachments();
		for (BusinessInteractionAttachment businessInteractionAttachment : biAttachments) {
			if (EntityAttachmentCategory.WORKFLOW.equals(businessInteractionAttachment.getCategory())) {
				biAttachment = businessInteractionAttachment;
				biAttachment = connect(biAttachment);
				dtos = getActivityDTOFromTemplate(biAttachment.convertContentToString(), bi);
				break;
			}
		}
		Map<String, ActivityModel> activityModelMap = new HashMap<String, ActivityModel>();
		boolean prevActivityFound = false;
		boolean updateDates = false; 
		ActivityModel updateModel = null;
		Map<String,ActivityModel> updatedModelMap = new HashMap<>();
		if (dtos != null) {
			for (ActivityModel activity : dtos) {

				activityModelMap.put(activity.getName(), activity);
				if (!Utils.isEmpty(activity.getSuccessors())) {
					for (ActivityModel suceessor : activity.getSuccessors()) {
						if (suceessor.getName().equals(model.getName())) {
							prevActivityFound = true;
							updateModel = suceessor;
							break;
						}
					}
					if(prevActivityFound){
						prevActivityFound = false;
						updateDates = true; 
						activity.getSuccessors().remove(updateModel);
						updateModel.removeAllPredecessors();
						if(!Utils.isEmpty(model.getPredecessors())){
							for(ActivityModel predecessor : model.getPredecessors()){
								updateModel.addPredecessor(predecessor);
								predecessor.addSuccessor(updateModel);
								updatedModelMap.put(predecessor.getName(), predecessor);
							}
						}
						
					}
				}
			}
		}
		if(updateModel == null){
			updateModel = model;
			for(ActivityModel predecessor : model.getPredecessors()){
				updateModel.addPredecessor(predecessor);
				predecessor.addSuccessor(updateModel);
				updatedModelMap.put(predecessor.getName(), predecessor);
			}
		}
		List<String> processModel = new ArrayList<String>();
		processModel.add(updateModel.getName());
		// Follows successors from the changed model, swapping in the rewired predecessors by name,
		// and reports workflow.loopExist if a path returns to it.
		checkForLoopInWorkflow(updateModel,updateModel,updatedModelMap);
		Activity activity = activityMap.get(model.getName());
		Date prevEndDate = model.getPredecessorsMaxEndDate();	
		if(updateDates){
			updateDatesOnActivityInstance(activity, updateModel, prevEndDate, activityMap, Calendar.getInstance(), activityModelMap);
		}
		List<ActivityModel> activityColl = new ArrayList<ActivityModel>();
		for(String activityName : activityModelMap.keySet()){
			activityColl.add(activityModelMap.get(activityName));
		}
		Collections.sort(activityColl, BY_START_THEN_END_DATE);
		recreateTemplateAndUpdateAttachement(activityColl, biAttachment);
		Date newEffDate = activityColl.get(activityColl.size() - 1).getEndDate();
		bi = connect(bi);
		bi.setEffDate(newEffDate);
		updateEntity(bi);
		flushTransaction();
		
	}
	
	/**
	 * The start comes from the latest end date among the model's predecessors plus one day, or
	 * from today with no extra day when the model has none. Each successor is then rescheduled
	 * recursively, using the models and activities looked up by name. A model reached through
	 * several paths is recomputed on each visit, so the last visit decides. The graph must be
	 * acyclic, or the recursion never ends.
	 */
	private void updateDatesOnActivityInstance(Activity activity, ActivityModel activityModel,
			Date prevEndDate, Map<String, Activity> activityMap, Calendar c, Map<String, ActivityModel> modelMap) {
		boolean addADay = false;
		activity = connect(activity);
		prevEndDate = activityModel.getPredecessorsMaxEndDate();
		if (prevEndDate == null) {
			prevEndDate = new Date();
			addADay = false;
		} else {
			addADay = true;
		}
		c.setTime(prevEndDate);
		updateDatesOnActivity(c, activityModel.getDuration(), activity, activityModel, addADay);
		if (!Utils.isEmpty(activityModel.getSuccessors())) {
			for (ActivityModel model : activityModel.getSuccessors()) {
				updateDatesOnActivityInstance(activityMap.get(model.getName()), modelMap.get(model.getName()),
						prevEndDate, activityMap, c, modelMap);
			}
		}
		
	}
	
	/**
	 * The given user is allowed if they have the project manager role (configurable,
	 * ProjectManager by default). Otherwise the activity specification must name no allowed group,
	 * or the user's roles must contain it. If not, an error is reported and false is returned.
	 */
	@Override
	public boolean isUserAllowed(Activity activity,String userId) throws ValidationException {
		
		String projectManagerRole = SystemConfig.getInstance().getProperty("uim.project.manager.role",PROJECT_MANAGER_ROLE);
		if (UserUtils.getAllUserRoles(userId).contains(projectManagerRole)) {
			return true;
		}
		
		if( activity.getSpecification().getAllowedUserGroup() == null){
			return true;
		}
		
		if ( UserUtils.getAllUserRoles(userId).contains(activity.getSpecification().getAllowedUserGroup())) {
			return true;
		}
		log.validationException("businessInteraction.cannotAssociateOnCompletedState", new ValidationException(), activity.getName(),
				UserUtils.getDisplayName(userId));
		return false;
	}
	
	/**
	 * Resets the activity to READY and clears its checklist, progress and actual dates. Every
	 * successor reachable from it is set back to PENDING with the same fields cleared. The chain
	 * is then rescheduled from the stored graph, and the effective date is recomputed. Parsing
	 * uses whatever mode isCreateOperationFromTemplate currently holds on this instance.
	 */
	@Override
	public void reOpenActivity(Activity activity,BusinessInteraction bi) throws ValidationException{
		if(!validateReOpenActivity(activity,bi)){
			return;
		}
		 if (!isValidBIStateForActivityOperation(bi)) {
			log.validationException("businessInteraction.busIntNotActive", new ValidationException(), bi.getDisplayInfo());
		}
		List<Activity>  activityList = getAssociatedActivities(bi);
		Map<String,Activity> activityMap = new HashMap<>(); 
		List<ActivityModel> dtos = null;
		for(Activity act : activityList){
			 activityMap.put(act.getName(), act);
		}
		activity = connect(activity);
		activity.setAdminState(ActivityState.READY);
		activity.setCheckList(null);
		activity.setPercentComplete(0);
		activity.setActualStartDate(null);
		activity.setActualEndDate(null);
		BusinessInteractionAttachment biAttachment = null;
		List<BusinessInteractionAttachment> biAttachments = bi.getAttachments();
		for (BusinessInteractionAttachment businessInteractionAttachment : biAttachments) {
			if(EntityAttachmentCategory.WORKFLOW.equals(businessInteractionAttachment.getCategory())){
				biAttachment = businessInteractionAttachment;
				biAttachment = connect(biAttachment);
				if (biAttachment != null) {
					dtos = getActivityDTOFromTemplate(biAttachment.convertContentToString(), bi);
				}
				break;
			}	
		}
		Map<String, ActivityModel> activityModelMap = new HashMap<String, ActivityModel>();
		boolean prevActivityFound = false;
		ActivityModel updateModel = null;
		// dtos stays null when there is no WORKFLOW attachment, and this loop then throws.
		for (ActivityModel activityModel : dtos) {
			activityModelMap.put(activityModel.getName(), activityModel);
		}
		updateStatusOnActivityInstance(activity,activityModelMap.get(activity.getName()),activityMap,activityModelMap);
		updateDatesOnActivityInstance(activity,activityModelMap.get(activity.getName()),new Date(), activityMap,Calendar.getInstance(), activityModelMap);
		List<ActivityModel> activityColl = new ArrayList<ActivityModel>();
		for(String activityName : activityModelMap.keySet()){
			activityColl.add(activityModelMap.get(activityName));
		}
		Collections.sort(activityColl, BY_START_THEN_END_DATE);
		Date newEffDate = activityColl.get(activityColl.size() - 1).getEndDate();
		bi = connect(bi);
		bi.setEffDate(newEffDate);
		updateEntity(bi);
		flushTransaction();
	}
	
	/**
	 * Recursively sets each successor to PENDING and clears its actual dates, checklist and
	 * progress. Successors are matched to activities by name.
	 */
	private void updateStatusOnActivityInstance(Activity activity, ActivityModel activityModel,
			Map<String, Activity> activityMap, Map<String, ActivityModel> modelMap) {
		if (!Utils.isEmpty(activityModel.getSuccessors())) {
			for (ActivityModel model : activityModel.getSuccessors()) {
				activity = activityMap.get(model.getName());
				activity = connect(activity);
				activity.setAdminState(ActivityState.PENDING);
				activity.setActualStartDate(null);
				activity.setActualEndDate(null);
				activity.setCheckList(null);
				activity.setPercentComplete(0);
				updateStatusOnActivityInstance(activity, modelMap.get(model.getName()), activityMap, modelMap);
			}
		}

	}

	private boolean validateReOpenActivity(Activity activity,BusinessInteraction bi)throws ValidationException
	{
		// Only a COMPLETED business interaction blocks reopening here; a CANCELLED one is caught
		// by the state check in reOpenActivity.
		if(BusinessInteractionState.COMPLETED.equals(bi.getAdminState()))
		{
			log.validationException("activity.cannotbeReopened", new ValidationException());
			 return false;
		}
	  return true;	
	}
	
	/**
	 * Applies START to each model that has no predecessors, finding the activity by name. Either
	 * list being empty makes this a no-op.
	 */
	private void readyFirstActivities(List<ActivityModel> listOfActivities,
			List<Activity> activityList) {
		TransitionManager transitionManager = PersistenceHelper
                .makeTransitionManager();
		if (Utils.isEmpty(listOfActivities)) {
			return;
		}
		if (Utils.isEmpty(activityList)) {
			return;
		}
		Map<String, Activity> activityMap = new HashMap<String, Activity>();
		for (Activity act : activityList) {
			activityMap.put(act.getName(), act);
		}
		for (ActivityModel activityModel : listOfActivities) {
			if (Utils.isEmpty(activityModel.getPredecessors())) {
				transitionManager.transition(activityMap.get(activityModel
						.getName()), ActivityLifeCycleAction.START);
			}
		}
	}
	
	/**
	 * Creates and links a new activity, then wires it into the stored graph. With no prevActivity
	 * it goes before the current start activities; otherwise it goes after or beside prevActivity.
	 * It reschedules from the new model and rewrites the WORKFLOW attachment and effective date.
	 * It returns null when validation reported errors or no attachment exists, even though in the
	 * second case the activity was already created. Other exceptions are logged and the created
	 * activity is returned.
	 */
	@Override
	public Activity insertActivity(BusinessInteraction bi, ActivityModel newActivity, Activity prevActivity,boolean isParallel) throws ValidationException{
		Activity act =null;
		try {
			bi = (BusinessInteraction) bi.connect();
			validateInsertActivity(bi, newActivity, prevActivity);
			if (FeedbackProviderImpl.hasErrors()) {
				return null;	
			}

			ActivityManager activityManager = PersistenceHelper.makeActivityManager();

			act = activityManager.makeActivity();
			act.setName(newActivity.getName());
			Specification spec = WorkflowUtils.getEntitySpecification(newActivity.getSpecificationName(), ActivitySpecification.class);
			act.setSpecification((ActivitySpecification) spec);
			act.setDescription(newActivity.getDescription());
			act.setActivityType(activityManager.getActivityType("Manual"));
			act.setAssignedTo(newActivity.getAssignedTo());
			act.setActivityStartDate(new Date());
			Calendar c1 = Calendar.getInstance();
			// Provisional dates from today. Example: duration 3 gives today through two days from
			// today. These dates are replaced when the chain is rescheduled below.
			c1.add(Calendar.DATE, newActivity.getDuration() - 1);
			act.setActivityEndDate(c1.getTime());

			List<Activity> activityList = new ArrayList<Activity>(1);

			activityList.add(act);

			activityList = activityManager.createActivity(activityList);

			processAssociateBusinessInteractionToActivities(bi, activityList);
			act = activityList.get(0);
			// The new activity is READY when it starts the workflow, or when it runs in parallel
			// with a previous activity that is IN_PROGRESS or READY.
			if (prevActivity == null || (isParallel && (prevActivity.getAdminState().equals(ActivityState.IN_PROGRESS) || prevActivity.getAdminState().equals(ActivityState.READY)))) {
				act.setAdminState(ActivityState.READY);
			}
			flushTransaction();
			List<ActivityModel> dtos = null;
			ActivityModel newModel = createNewModelFromActivity(act, newActivity.getDuration());
			List<BusinessInteractionAttachment> biAttachments = bi.getAttachments();
			BusinessInteractionAttachment biAttachment = null;
			for (BusinessInteractionAttachment businessInteractionAttachment : biAttachments) {
				if (EntityAttachmentCategory.WORKFLOW.equals(businessInteractionAttachment.getCategory())) {
					isCreateOperationFromTemplate = false;
					businessInteractionAttachment = connect(businessInteractionAttachment);
					dtos = getActivityDTOFromTemplate(businessInteractionAttachment.convertContentToString(), bi);
					biAttachment = businessInteractionAttachment;
				}
			}
			List<Activity> activityListExisting = getAssociatedActivities(bi);
			Map<String, Activity> activityMap = new HashMap<String, Activity>();
			for (Activity activity : activityListExisting) {
				activityMap.put(activity.getName(), activity);
			}
			Map<String, ActivityModel> activityModelMap = new HashMap<String, ActivityModel>();
			activityModelMap.put(newModel.getName(), newModel);
			if (dtos == null) {
				return null;
			}
			dtos.add(newModel);
			activityMap.put(act.getName(), act);
			if (prevActivity == null) {
				// Without prevActivity, each current start model becomes a successor of the new
				// model in serial mode, or lends the new model its dependencies in parallel mode.
				for (ActivityModel activityModel : dtos) {
					if(activityModel.getName().equals(newModel.getName())){
						continue;
					}
					activityModelMap.put(activityModel.getName(), activityModel);
					if (Utils.isEmpty(activityModel.getPredecessors())) {
						if (isParallel) {
							updateDependencies(activityModel, newModel,isParallel);
						} else {
							activityModel.addPredecessor(newModel);
							newModel.addSuccessor(activityModel);
						}
					}
				}
				Calendar c = Calendar.getInstance();
				updateDatesOnActivityInstance(act, newModel, new Date(), activityMap, c,
						activityModelMap);
			} else {
				Date prevEndDate = null;
				for (ActivityModel activityModel : dtos) {
					activityModelMap.put(activityModel.getName(), activityModel);
					if (prevActivity.getName().equals(activityModel.getName())) {
						if (isParallel) {
							prevEndDate = prevActivity.getActivityStartDate();
						} else {
							prevEndDate = prevActivity.getActivityEndDate();
						}
						updateDependencies(activityModel, newModel, isParallel);
					}
				}
				Calendar c = Calendar.getInstance();
				updateDatesOnActivityInstance(act, newModel, prevEndDate, activityMap, c,
						activityModelMap);
			}
			// Runs only if no errors were reported; the models are sorted before the last model's
			// end date becomes the effective date.
			if (!FeedbackProviderImpl.hasErrors()) {
				Collections.sort(dtos, BY_START_THEN_END_DATE);
				recreateTemplateAndUpdateAttachement(dtos, biAttachment);
				Date newEffDate = dtos.get(dtos.size() - 1).getEndDate();
				bi.setEffDate(newEffDate);
				recreateTemplateAndUpdateAttachement(dtos, biAttachment);
			}
		} catch (Exception e) {
			log.error(e.getMessage(), "");

		}

		return act;
	}
	
	/**
	 * Applies START and, when the activity has an assignee, sends a ready event. The event needs
	 * both planned dates, because it reads them with toString.
	 */
	@Override
	public void makeActivityReady(Activity activity,BusinessInteraction bi) throws ValidationException {
		TransitionManager transitionManager = PersistenceHelper
                .makeTransitionManager();
		transitionManager.transition(activity, ActivityLifeCycleAction.START);
		if (activity.getAssignedTo() != null) {
			ActivityReadyEvent event = EventFactory
					.newActivityReadyEvent(activity.getAssignedTo(),
							UserEnvironmentFactory.getUserEnvironment().getUserName(), activity.getName(),
							bi.getName(), activity.getActivityStartDate().toString(),
							activity.getActivityEndDate().toString(), bi.getOid(),activity.getOid());
			NotificationServiceFactory.getNotificationService().notifyEvent(event);
		}

	}
	
	/**
	 * Only CANCELLED and COMPLETED business interactions block activity operations; every other
	 * state is accepted.
	 */
	public boolean isValidBIStateForActivityOperation(BusinessInteraction bi) {
		if (!BusinessInteractionState.CANCELLED.equals(bi.getAdminState())
				&& !BusinessInteractionState.COMPLETED.equals(bi.getAdminState())) {
			return true;
		}
		return false;
		
	}
	
	/**
	 * Depth-first search along successors that returns true when some path reaches a model with
	 * original's name. A successor present in updatedModelMap by name is replaced by that entry,
	 * so the search sees the rewired edges. There is no visited set, so a cycle that does not pass
	 * through original recurses without end.
	 */
	private boolean checkForLoopsInWorkflow(ActivityModel updateModel,ActivityModel original,Map<String,ActivityModel> updatedModelMap) {
		if (!Utils.isEmpty(updateModel.getSuccessors())) {
			for (ActivityModel successor : updateModel.getSuccessors()) {
				if(original.getName().equals(successor.getName())){
					return true;
				}
				ActivityModel newModel = successor;
				if(updatedModelMap.get(successor.getName()) != null){
					newModel = updatedModelMap.get(successor.getName());
				}
			    if(checkForLoopsInWorkflow(newModel,original,updatedModelMap))
			    {
			    	return true;
			    }
				
			}
		}
		return false; 
	}
	
	
	/**
	 * Same search as checkForLoopsInWorkflow, but it reports workflow.loopExist with original and
	 * the model that closes the loop. The return leaves only the current level, so other branches
	 * are still searched after a report.
	 */
	private void checkForLoopInWorkflow(ActivityModel updateModel, ActivityModel original ,Map<String,ActivityModel> updatedModelMap) throws ValidationException {
		if (!Utils.isEmpty(updateModel.getSuccessors())) {
			for (ActivityModel successor : updateModel.getSuccessors()) {
				if(original.getName().equals(successor.getName())){
					log.validationException("workflow.loopExist", new ValidationException(), original.getName(),updateModel.getName());
					return;
				}
				ActivityModel newModel = successor;
				if(updatedModelMap.get(successor.getName()) != null){
					newModel = updatedModelMap.get(successor.getName());
				}
				checkForLoopInWorkflow(newModel,original,updatedModelMap);
				
			}
		}
		
		
	}
	
	/**
	 * Sets the parse mode and then parses; the mode stays set for later calls on this instance.
	 */
	public List<ActivityModel> getActivityDTOFromTemplate(String template, BusinessInteraction bi,boolean createFromTemplate)
			throws ValidationException {
		isCreateOperationFromTemplate = createFromTemplate;
		return getActivityDTOFromTemplate(template, bi);
	}
  }
