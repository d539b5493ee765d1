/*
 * Looks up activities and their impacted items through the persistence Finder. findActivity
 * returns an empty list for null criteria. Otherwise it turns the criteria fields into a JPQL
 * filter with named parameters, applies the criteria range and newest-first ordering, and runs the
 * query through the inherited findMatches. getImpactedItems validates the activity and returns an
 * empty list when feedback reports errors. Otherwise it fetches the items whose parent is that
 * activity, in ascending entityId order. Each query opens its own finder and closes it in a
 * finally block.
 */
package oracle.communications.inventory.api.project.activity.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oracle.communications.inventory.api.common.BaseInvManager;
import oracle.communications.inventory.api.common.QueryHelper;
import oracle.communications.inventory.api.entity.Activity;
import oracle.communications.inventory.api.entity.ImpactItem;
import oracle.communications.inventory.api.entity.InventoryState;
import oracle.communications.inventory.api.entity.Project;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.framework.persistence.InventoryFinder;
import oracle.communications.inventory.api.project.activity.ActivitySearchCriteria;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;

public class ActivityRetriever extends BaseInvManager {
	
	protected static Log log = LogFactory.getLog(ActivityRetriever.class);

    /**
     * Captured once per instance at construction, so later log level changes are not seen by this
     * flag.
     */
    private final boolean debugEnabled = log.isDebugEnabled();
    
    
	 /**
	  * Criteria are validated first; null criteria log a validation error and the caller gets an
	  * empty, immutable list.
	  */
	 protected List<Activity> findActivity(ActivitySearchCriteria criteria) throws ValidationException {
	 if(validateFindActivity(criteria)) {
	 return processFindActivity(criteria);
	        }
	        return Collections.emptyList();
	    }
	    
	    private boolean validateFindActivity(ActivitySearchCriteria criteria) throws ValidationException {
	        boolean isCriteriaValid = true;
	        if (criteria == null) {
	            isCriteriaValid = false;
	            log.validationError("activity.isNull", new Object[]{"ActivitySearchCriteria"});
	        }
	        return isCriteriaValid;
	    }

	 private List<Activity> processFindActivity(ActivitySearchCriteria criteria) throws ValidationException {
	        List<Activity> activities = new ArrayList<Activity>();
	        Finder finder = null;
	        CriteriaItem name = null;
			CriteriaItem description = null;
			CriteriaItem failedReason = null;
			CriteriaItem activityStartDate = null;
			CriteriaItem activityEndDate = null;
			InventoryState adminState = null;
			CriteriaItem activityType = null;
			Project project = null;
			name = criteria.getName();
			description = criteria
					.getDescription();
			failedReason = criteria
					.getFailedReason();
			activityStartDate = criteria
					.getActivityStartDate();
			activityEndDate = criteria
					.getActivityEndDate();
			adminState = criteria.getAdminState();
			activityType = criteria
					.getActivityType();
			project = criteria.getProject();
	        try {
	        	
	            finder = PersistenceHelper.makeFinder();
	            finder.setResultClass(Activity.class);
	            
	            List<String> params = new ArrayList<String>();
	    		List<Object> values = new ArrayList<Object>();
	    		StringBuilder filterStr = new StringBuilder();
	    		QueryHelper.buildCriteriaItemFilter(name, filterStr, params,values);
				QueryHelper.buildCriteriaItemFilter(description, filterStr,
						params, values);
				QueryHelper.buildCriteriaItemFilter(failedReason, filterStr,
						params, values);
				QueryHelper.buildCriteriaItemFilter(activityStartDate,
						filterStr, params, values);
				QueryHelper.buildCriteriaItemFilter(activityEndDate, filterStr,
						params, values);
				QueryHelper.buildAdminStateFilter(adminState, filterStr, params, values);
				// Project and activity type are appended here, and each adds " AND " only when an
				// earlier clause exists. With just a name and a project set, the filter reads
				// "<name clause> AND o.project = :pProject". A null project or activity type adds
				// no clause.
				if (project != null) {
					if (filterStr.length() > 0) {
						filterStr.append(" AND ");
					}
					filterStr.append("o.project");
					filterStr.append(" = :");
					filterStr.append("pProject");
					params.add("pProject");
					values.add(project);
				}
				if (activityType != null) {
					if (filterStr.length() > 0) {
						filterStr.append(" AND ");
					}
					// The activity type item must hold a String, because its value is cast. Its
					// operator selects the match form that translateStringMatch builds against
					// activityType.name.
					String value = (String) activityType.getValue();
					filterStr.append(CriteriaOperator.translateStringMatch(
							"activityType.name", "pActivityTypeName",
							activityType.getOperator()));
					params.add("pActivityTypeName");
					values.add(value);
				}
				// Paging comes from the criteria's range, and results are ordered by createdDate,
				// newest first.
				QueryHelper.buildRange(criteria, finder);
				finder.addDescendingOrdering(new String[] { "createdDate"});
	    		finder.setJPQLFilter(filterStr.toString());
	    		// Parameters are bound only when some clause was added; with no criteria set, the
	    		// filter string is empty.
	    		if (!params.isEmpty()) {
	    			  finder.setParameters(params.toArray(new String[params.size()]),
	    			      values.toArray(new Object[values.size()]));
	    			}
	            activities.addAll(findMatches(((InventoryFinder) finder), criteria));
	        } finally {
	            if (finder != null) {
	                finder.close();
	            }
	        }
	        return activities;    
	 }
	 
	 /**
	  * Returns the impacted items of an activity, as one page when a range is given.
	  */
	 public List<ImpactItem> getImpactedItems(Activity activity, long startRange, long endRange) throws ValidationException {
	        validateGetImpactedItems(activity, startRange, endRange);
	        // Any error reported in feedback after validation, such as one for a null activity,
	        // short-circuits to an empty list.
	        if (FeedbackProviderImpl.hasErrors()) {
	            return Collections.emptyList();
	        }
	        return processGetImpactedItems(activity, startRange, endRange);
	    }
	 
	 private void validateGetImpactedItems(Activity activity, long startRange, long endRange) throws ValidationException {
	        if(Utils.checkNull(activity)) {
	           log.validationException("activity.isNull", new IllegalArgumentException(), new Object[0]);
	        }
	    }
	 
	 private List<ImpactItem> processGetImpactedItems(Activity activity, long startRange, long endRange) throws ValidationException {
	        List<ImpactItem> activities = new ArrayList<ImpactItem>();
	        Finder finder = null;
	        try {
	            finder = PersistenceHelper.makeFinder();
	            finder.setResultClass(ImpactItem.class);
	            List<String> params = new ArrayList<String>(1);
	            List<Object> values = new ArrayList<Object>(1);
	            // The range applies only when both bounds are non-negative; passing -1 for either
	            // returns every item of the activity.
	            if(startRange >= 0 && endRange >= 0) {
	                finder.setRange(startRange, endRange);
	            }
	            
	            // Ordering by entityId keeps pages in a repeatable order between ranged calls.
	            finder.addAscendingOrdering("entityId");
	            finder.setJPQLFilter("o.parentActivity = :pActivity");
	            params.add("pActivity");
	            values.add(activity);
	            if (!params.isEmpty()) {
	            	
				  finder.setParameters(params.toArray(new String[params.size()]),
				      values.toArray(new Object[values.size()]));
				}
	        	
	            activities.addAll(finder.findMatches());
	        } finally {
	            if (finder != null) {
	                finder.close();
	            }
	        }
	        return activities; 
	   }
}
