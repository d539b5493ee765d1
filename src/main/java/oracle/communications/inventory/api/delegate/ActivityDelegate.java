/*
 * Adapts workflow activities to the XML-bean request and criteria types. The main path is
 * findEntity and updateEntity. findEntity resolves a business interaction by id, lists its
 * activities and keeps those with the requested name. updateEntity applies assignment, properties,
 * an action, progress and duration to each match. Create, get, delete and association operations
 * return an empty list or zero without doing anything.
 */
package oracle.communications.inventory.api.delegate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import oracle.communications.inventory.api.businessinteraction.BusinessInteractionManager;
import oracle.communications.inventory.api.businessinteraction.BusinessInteractionSearchCriteria;
import oracle.communications.inventory.api.businessinteraction.WorkflowManager;
import oracle.communications.inventory.api.common.EntityUtils;
import oracle.communications.inventory.api.entity.Activity;
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.CheckListItem;
import oracle.communications.inventory.api.entity.common.CharacteristicExtensible;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.framework.security.UserEnvironment;
import oracle.communications.inventory.api.framework.security.UserEnvironmentFactory;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.inventory.xmlbeans.ActivitySearchCriteriaType;
import oracle.communications.inventory.xmlbeans.ActivityType;
import oracle.communications.inventory.xmlbeans.PropertyType;
import oracle.communications.inventory.xmlbeans.SearchCriteriaType;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.platform.persistence.PersistenceHelper;

public class ActivityDelegate extends BaseEntityDelegate<Activity, ActivityType> implements
		EntityDelegate<Activity, ActivityType> {
	
	private static Log log = LogFactory.getLog(ActivityDelegate.class);

	/**
	 * Rejects requests that lack a business interaction id, and requests that try to change the
	 * specification or name: the specification must be nil and the name absent. updateEntity
	 * checks FeedbackProviderImpl.hasErrors right after this call and returns null when errors are
	 * set.
	 */
	@Override
	protected void validateForUpdate(ActivityType activity) {
		if(activity.getBusinessInteractionId() == null) {
			log.error("businessInteraction.idIsNull", new Object []{"BusinessInteraction"});
		}
		System.out.println(activity.getSpecification().isNil());
		if(!activity.getSpecification().isNil()) {
			log.error("", new Object []{"Invalid request Specification cannot be updated"});
		}
		if(activity.getName()!=null) {
			log.error("", new Object []{"Invalid request: ActivityName cannot be updated"});
		}
	}

	@Override
	public ActivityType makeEntityType() {	
		return ActivityType.Factory.newInstance();
	}

	/**
	 * Creation is not done through this delegate; the method returns an immutable empty list.
	 */
	@Override
	public List createEntity(List entities) {
		return Collections.emptyList();
	}

	/**
	 * The get operations are not implemented here and return an immutable empty list.
	 */
	@Override
	public List getEntity(ActivityType entityType) {
		return Collections.emptyList();
	}

	@Override
	public List getEntity(List entityType) {
		return Collections.emptyList();
	}

	/**
	 * Finds the business interaction whose id equals the criteria id, ignoring case, and takes the
	 * first match. Of that interaction's activities it keeps those whose name equals the requested
	 * name. Returns null when there is no interaction or no activities, and an empty list when
	 * activities exist but none match.
	 */
	@Override
	public List findEntity(SearchCriteriaType criteriaType) {
		
		List<Activity> activityList = new ArrayList<Activity>();	
		List<Activity> newList = null;
		
		BusinessInteractionSearchCriteria biCriteria = PersistenceHelper.makeBusinessInteractionManager().makeBusinessInteractionSearchCriteria();
		// The cast means only activity search criteria are accepted.
		ActivitySearchCriteriaType activityCriteria = (ActivitySearchCriteriaType) criteriaType;
		
		CriteriaItem item = biCriteria.makeCriteriaItem();
		item.setValue(activityCriteria.getBusinessInteractionId());
		item.setOperator(CriteriaOperator.EQUALS_IGNORE_CASE);
		biCriteria.setId(item);
				
		BusinessInteractionManager biManager = PersistenceHelper.makeBusinessInteractionManager();
		List<BusinessInteraction>  businessInteractions = biManager.findBusinessInteraction(biCriteria);
		if (null != businessInteractions && !businessInteractions.isEmpty()) {
           	BusinessInteraction bi = businessInteractions.iterator().next();
           	if(null != bi) {
                WorkflowManager wm = PersistenceHelper.makeWorkflowManager();
                activityList = wm.getAssociatedActivities(bi);
                if(!activityList.isEmpty()) {
                	newList = new ArrayList<Activity>(1);
                	for (Activity activityObj : activityList) {
                		// The name comparison is case-sensitive, and a null requested name matches
                		// nothing.
                		if (activityObj.getName().equals(activityCriteria.getName())) {
                			newList.add(activityObj);
                		}
                	}
                }
            } 
           
       }
    	
	  return newList;
	}

	@Override
	public List findEntity(ActivityType entity) {
		return Collections.emptyList();
	}
	
	/**
	 * Builds criteria that filter on the activity's business interaction id, ignoring case. When
	 * the entity is null, nil or has no id, the criteria come back with no id filter. Any
	 * exception is logged, and whatever criteria were built are still returned.
	 */
	public BusinessInteractionSearchCriteria getBICriteria(ActivityType entity) {
		BusinessInteractionSearchCriteria biCriteria = PersistenceHelper.makeBusinessInteractionManager().makeBusinessInteractionSearchCriteria();
		try { 
			if(entity != null && !entity.isNil() &&
				entity.getBusinessInteractionId() != null) {
				CriteriaItem item = biCriteria.makeCriteriaItem();
	           	item.setValue(entity.getBusinessInteractionId());
	           	item.setOperator(CriteriaOperator.EQUALS_IGNORE_CASE);
	           	biCriteria.setId(item);   
			}
		}catch(Exception e) {
			log.error("", e, new Object[]{"getBICriteria"});
		}
		return biCriteria;
	}

	/**
	 * Returns an empty list for a null or nil activity, null when validation recorded errors, and
	 * otherwise every activity updated. If an exception occurs it is logged, and the activities
	 * already updated are returned. The finally block runs on every exit from the try block,
	 * including the null return.
	 */
	@Override
	public List updateEntity(ActivityType activity, SearchCriteriaType criteriaType) {
		List<Activity> results = new ArrayList<Activity>();
		WorkflowManager wm = PersistenceHelper.makeWorkflowManager();
		if (activity != null && !activity.isNil()) {
			BusinessInteractionManager biManager = PersistenceHelper.makeBusinessInteractionManager();
			try {			
				validateForUpdate(activity);
				validateCriteria(criteriaType);
				if (FeedbackProviderImpl.hasErrors())
					return null;
				
				List<Activity>  activityList = findEntity(criteriaType);
				// findEntity returns null when nothing is found, so this line normalizes that to
				// an empty list.
				if (activityList == null) {
					activityList = Collections.emptyList();
				}
				for(Activity activityObj: activityList) {
					//Update assignedTo
					if(!Utils.isEmpty(activity.getAssignedTo())) {
							activityObj.setAssignedTo(activity.getAssignedTo()); 
					}
					//Update Properties
					EntityUtils.setCharacteristic((CharacteristicExtensible) activityObj, activity.getPropertyList());
				
					//Update Action Status, Duration, Percentage Complete
					UserEnvironment userEnv = UserEnvironmentFactory.getUserEnvironment();
					// Stays null when no user environment is available; it is passed to the start
					// and complete calls.
					String user = null;
		            if(null != userEnv) {
		                user = userEnv.getUserName();
		            }
					
		            BusinessInteractionSearchCriteria biCriteria = PersistenceHelper.makeBusinessInteractionManager().makeBusinessInteractionSearchCriteria();
	            	// The request's own business interaction id is used, so every iteration finds
	            	// the same interaction.
	            	biCriteria = getBICriteria(activity);
	            	List<BusinessInteraction>  businessInteractions = biManager.findBusinessInteraction(biCriteria);
	            	BusinessInteraction bi = null;
	            	if (null != businessInteractions && !businessInteractions.isEmpty()) {
	           			bi = businessInteractions.iterator().next();
	           		}
	            	// The workflow calls below run in that interaction's context, which is null
	            	// when none was found; the finally block switches it back.
	            	biManager.switchContext(bi, null);
	            	
		            // Action names are matched ignoring case; any other value leaves the activity
		            // state unchanged.
		            if(null != activity.getAction()) {
		            	if(activity.getAction().equalsIgnoreCase("start")) {
	            			wm.startActivity(activityObj, user);
	            		} else if(activity.getAction().equalsIgnoreCase("reopen")) {
	            			wm.reOpenActivity(activityObj,  bi);
	            		} else if(activity.getAction().equalsIgnoreCase("complete")) {
	            			// Before completing, every unfinished checklist item is marked done
	            			// with the current time and the whole list is saved. An activity
	            			// without a checklist is completed directly.
	            			if(activityObj.getCheckList()!= null && activityObj.getCheckList().getCheckListItems()!=null) {
		            			List<CheckListItem> checkListItems = activityObj.getCheckList().getCheckListItems();
		            			for(CheckListItem clItem : checkListItems) {
		            				if(clItem.getStatus() == false) {
		            					clItem.setStatus(true);
		            					clItem.setCompletionDate(new Date());
		            				}
		            			}
		            			wm.updateActivityCheckList(activityObj, checkListItems);
	            			}
	            			wm.completeActivity(activityObj, user);
	            		}
		            }
		            
		            
		            // A value of 0 counts as not given, so this path never sets progress to zero.
		            if(activity.getPercentComplete() != 0) {
		            	wm.updateActivityProgress(activityObj, activity.getPercentComplete());                    
		            }
		            if(null!=activity.getActivityEndDate() && null!=activity.getActivityStartDate()) {
		            	// Duration is the whole number of days from start to end, cut toward zero
		            	// by TimeUnit.convert: 60 hours gives 2 and 20 hours gives 0. Only a
		            	// positive result is applied, so an end before the start is ignored.
		            	final long diffInMillis = activity.getActivityEndDate().getTimeInMillis() - activity.getActivityStartDate().getTimeInMillis();
		            	int duration = (int) TimeUnit.DAYS.convert(diffInMillis, TimeUnit.MILLISECONDS);
		            	System.out.println("Duration to be set is: "+duration);
		            	if(duration>0) 
		            		wm.updateActivityDuration(activityObj, duration);	                    
		            }
		            //Add the activities to results
					results.add(activityObj);					
				}
				
			} catch (Exception e) {
				log.error("", e, new Object[]{"updateEntity"});
			} finally {
				// Receives the criteria's lock setting and the activities collected so far,
				// including after a failure.
				releaseLocks(criteriaType.getLock(), results);
				biManager.switchContext((String) null, null);
			}
		}

		return results;
	}

	/**
	 * Deletion and association are not implemented here: the list forms return an empty list and
	 * the count forms return 0.
	 */
	@Override
	public List deleteEntity(List entities) {
		return Collections.emptyList();
	}

	@Override
	public List deleteEntity(SearchCriteriaType criteriaType) {
		return Collections.emptyList();
	}

	@Override
	public int pairAllEntities(List sources, List targets) {
		return 0;
	}

	@Override
	public int associateEntities(List sources, List targets) {
		return 0;
	}

	@Override
	public int unpairAllEntities(List sources, List targets) {
		return 0;
	}

	@Override
	public int disassociateEntities(List sources, List targets) {
		return 0;
	}

	@Override
	public void setProperty(ActivityType type, String name, String value) {
		// Appends a new name-value property to the request type; an existing property with the
		// same name is not replaced.
		PropertyType property = type.addNewProperty();
		property.setName(name);
		property.setValue(value);
	}
	
	/**
	 * Casts to activity criteria and logs an error when the business interaction id is missing.
	 * Any other criteria type raises a ClassCastException, which the catch block in updateEntity
	 * logs.
	 */
	private void validateCriteria(SearchCriteriaType criteriaType) {
		if(((ActivitySearchCriteriaType) criteriaType).getBusinessInteractionId() == null) {
			log.error("businessInteraction.idIsNull", new Object []{"BusinessInteraction"});
		}
	}


}
