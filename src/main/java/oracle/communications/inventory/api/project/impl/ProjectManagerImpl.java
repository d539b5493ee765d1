/*
 * Manages the project lifecycle: creating, starting, completing, updating, deleting and searching
 * projects, and linking business interactions to them. Most public operations follow the same
 * shape: connect or attach the entity, run a validate step that reports problems through the log,
 * stop early when FeedbackProviderImpl reports errors, then run a process step that changes the
 * entity and saves it through the inherited entity methods. The validate steps keep checking after
 * a validationError, and the caller tests hasErrors afterwards, so one call can report several
 * problems. Each public operation except makeProjectSearchCriteria and
 * getCharacteristicSpecifications ends with RequestPolicyHelper.checkPolicy in a finally block;
 * getCharacteristicSpecifications reaches it only through getEntitySpecification.
 */
package oracle.communications.inventory.api.project.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;

import oracle.communications.inventory.api.characteristic.impl.CharacteristicHelper;
import oracle.communications.inventory.api.common.BaseInvManager;
import oracle.communications.inventory.api.common.CharacteristicsQueryHelper;
import oracle.communications.inventory.api.common.QueryHelper;
import oracle.communications.inventory.api.common.TransitionManager;
import oracle.communications.inventory.api.entity.Activity;
import oracle.communications.inventory.api.entity.ActivityState;
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.BusinessInteractionState;
import oracle.communications.inventory.api.entity.CharacteristicSpecification;
import oracle.communications.inventory.api.entity.Project;
import oracle.communications.inventory.api.entity.ProjectLifeCycleAction;
import oracle.communications.inventory.api.entity.ProjectSpecification;
import oracle.communications.inventory.api.entity.ProjectState;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.framework.persistence.InventoryFinder;
import oracle.communications.inventory.api.framework.policy.RequestPolicyHelper;
import oracle.communications.inventory.api.framework.resource.MessageResource;
import oracle.communications.inventory.api.framework.status.StatusUtils;
import oracle.communications.inventory.api.project.ProjectManager;
import oracle.communications.inventory.api.project.ProjectSearchCriteria;
import oracle.communications.inventory.api.project.activity.ActivityManager;
import oracle.communications.inventory.api.specification.SpecManager;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;

/**
 * Builds on BaseInvManager for connect, attach, createEntity, updateEntity, deleteEntity,
 * transition, isValidTransition and findMatches, which the lifecycle steps here rely on.
 */
public class ProjectManagerImpl extends BaseInvManager implements ProjectManager {

	/**
	 * Logger for the class.
	 */
	private static final Log log = LogFactory.getLog(ProjectManager.class);

	/**
	 * Debug mode indicator.
	 */
	private final boolean isDebugEnabled = log.isDebugEnabled();

	/**
	 * Info mode indicator.
	 */
	private final boolean isInfoEnabled = log.isInfoEnabled();

	/**
	 * Constructor.
	 */
	public ProjectManagerImpl() {
		// The debug and info flags are field initializers, so they are read from the logger once
		// per instance after this call; a later log-level change is not seen by an existing
		// instance.
		super();
	}

	/**
	 * @see ProjectManager#createProject(Project)
	 */
	public Project createProject(Project project) throws ValidationException {
		// checkPolicy sits in finally so it also runs on the early return and when validation
		// throws.
		try {

			if (isDebugEnabled) {
				log.debug("", "Start of createProject API");
			}

			/*
			 * Perform all validations.
			 */
			validateCreateProject(project);

			// On any recorded validation error the caller gets null and processCreateProject is
			// never reached.
			if (FeedbackProviderImpl.hasErrors()) {
				return null;
			}
			project = processCreateProject(project);

		} finally {
			if (isDebugEnabled) {
				log.debug("", "End of createProject API");
			}

			RequestPolicyHelper.checkPolicy();
		}

		return project;
	}

	/**
	 * Performs all the validations for createProject.
	 *
	 * @param project
	 * @throws ValidationException
	 */
	private void validateCreateProject(final Project project) throws ValidationException {
		// A null project goes through validationException, while a missing name is only recorded
		// as a validation error for the caller's hasErrors check.
		if (Utils.checkNull(project)) {
			ValidationException validationException = new ValidationException();
			log.validationException("project.isNull", validationException, new Object[] {});
		}


		if (Utils.checkNull(project.getName())) {

			log.validationError("project.nameIsNull", new Object[] { Project.class.getName() });
		}
	}

	/**
	 * This API is responsible for processing createProject.
	 *
	 * @param project
	 * @return The value pertaining to project
	 * @throws ValidationException
	 */
	private Project processCreateProject(Project project) throws ValidationException {

		// After createEntity returns, the end date of the validity period is cleared, so a newly
		// created project has no end date whatever the caller set.
		project = createEntity(project);
		if(null != project && null != project.getValidFor()){
			project.getValidFor().setEndDate(null);
		}
		return project;
	}

	/**
	 * @see ProjectManager#startProject(Project)
	 */
	public Project startProject(Project project) throws ValidationException {
		try {

			if (isDebugEnabled) {
				log.debug("", "Start of startProject API");
			}

			// Validation and processing both run on the connected project returned here, not on
			// the caller's reference.
			project = connect(project);

			/*
			 * Perform all validations.
			 */
			validateStartProject(project);

			// Unlike createProject, a failed start returns the connected project unchanged instead
			// of null.
			if (FeedbackProviderImpl.hasErrors()) {
				return project;
			}
			project = processStartProject(project);

		} finally {
			if (isDebugEnabled) {
				log.debug("", "End of startProject API");
			}

			RequestPolicyHelper.checkPolicy();
		}

		return project;
	}

	/**
	 * Performs all the validations for startProject.
	 *
	 * @param project
	 * @throws ValidationException
	 */
	private void validateStartProject(final Project project) throws ValidationException {
		if (Utils.checkNull(project)) {
			ValidationException validationException = new ValidationException();
			log.validationException("project.isNull", validationException, new Object[] {});
		}

		// If START is not a valid transition from the current state, one error is recorded and the
		// activity checks are skipped.
		if (!super.isValidTransition(project, ProjectLifeCycleAction.START)) {

			log.validationError("project.startNotAllowed", new Object[] { project.getName(), StatusUtils.getStatusMessage(typeRegistry, project) });
			return;

		}

		// Every activity must be IN_PROGRESS, compared by state value, for the project to start;
		// each one that is not adds its own error. Example: three activities with one not in
		// progress give one error and the start is refused. A project with no activities passes
		// this check.
		List<Activity> activities = project.getActivities();

		for (Activity activity : activities) {

			ActivityState activityState = activity.getAdminState();
			if (!ActivityState.IN_PROGRESS.getValue().equals(activityState.getValue())) {
				log.validationError("project.startWithActivitiesInValidState", new Object[] { project.getName()});
			}
		}

	}

	/**
	 * This API is responsible for processing startProject.
	 *
	 * @param project
	 * @return The value pertaining to project
	 * @throws ValidationException
	 */
	private Project processStartProject(Project project) throws ValidationException {

		TransitionManager transitionManager = PersistenceHelper.makeTransitionManager();
		if (isInfoEnabled) {
			log.debug("", "Project State is " + project.getAdminState() + " before Start action");
		}

		// The start date is stamped with the current time before the transition, and both changes
		// are saved together by updateEntity.
		project.getValidFor().setStartDate(new Date());

		transitionManager.transition(project, ProjectLifeCycleAction.START);

		if (isInfoEnabled) {
			log.debug("", "Project State is " + project.getAdminState() + " after Start action");
		}

		project = updateEntity(project);
		return project;
	}

	/**
	 * @see ProjectManager#completeProject(Project)
	 */
	public Project completeProject(Project project) throws ValidationException {
		try {

			if (isDebugEnabled) {
				log.debug("", "Start of completeProject API");
			}

			/*
			 * Perform all validations.
			 */
			validateCompleteProject(project);

			// Validation connects its own copy, so the project is connected again here only after
			// validation passes.
			if (FeedbackProviderImpl.hasErrors()) {
				return project;
			}

			project = (Project) project.connect();
			project = processCompleteProject(project);

		} finally {
			if (isDebugEnabled) {
				log.debug("", "End of completeProject API");
			}

			RequestPolicyHelper.checkPolicy();
		}

		return project;
	}

	/**
	 * Performs all the validations for completeProject.
	 *
	 * @param project
	 * @throws ValidationException
	 */
	private void validateCompleteProject(final Project project) throws ValidationException {
		if (Utils.checkNull(project)) {
			ValidationException validationException = new ValidationException();
			log.validationException("project.isNull", validationException, new Object[] {});
		}

		// Checks run against this connected copy; the caller's reference is not replaced here.
		Project project2 = connect(project);


		if (!super.isValidTransition(project2, ProjectLifeCycleAction.COMPLETE)) {

			log.validationError("project.completeNotAllowed", new Object[] { project2.getName(), StatusUtils.getStatusMessage(typeRegistry, project2) });
			return;

		}

		// The rule is the reverse of start: any activity still IN_PROGRESS blocks completion, with
		// one error per such activity.
		List<Activity> activities = project2.getActivities();

		for (Activity activity : activities) {

			ActivityState activityState = activity.getAdminState();
			if (ActivityState.IN_PROGRESS.getValue().equals(activityState.getValue())) {
				log.validationError("project.completeWithActivitiesInValidState", new Object[] { project2.getName()});
			}
		}

		// Business interactions are checked the same way; each one still IN_PROGRESS adds an
		// error, so a project with two open interactions reports two.
		List<BusinessInteraction> businessInteractions = project2.getBusinessInteractions();

		for (BusinessInteraction bi : businessInteractions) {

			BusinessInteractionState biState = bi.getAdminState();
			if (BusinessInteractionState.IN_PROGRESS.getValue().equals(biState.getValue())) {
				log.validationError("project.completeWithBusinessInValidState", new Object[] { project2.getName()});
			}
		}

	}

	/**
	 * This API is responsible for processing completeProject.
	 *
	 * @param project
	 * @return The value pertaining to project
	 * @throws ValidationException
	 */
	private Project processCompleteProject(Project project) throws ValidationException {
		TransitionManager transitionManager = PersistenceHelper.makeTransitionManager();

		if (isInfoEnabled) {
			log.debug("", "Project State is " + project.getAdminState() + " before Complete action");
		}

		// The end date is set to now just before the COMPLETE transition, closing the validity
		// period that startProject opened with its start date.
		project.getValidFor().setEndDate(new Date());
		transitionManager.transition(project, ProjectLifeCycleAction.COMPLETE);

		if (isInfoEnabled) {
			log.debug("", "Project State is " + project.getAdminState() + " after the Complete action");
		}
		project = updateEntity(project);
		return project;
	}

	/**
	 * @see ProjectManager#deleteProject(Collection)
	 */
	public void deleteProject(Collection<Project> projects) throws ValidationException {
		try {
			if (isDebugEnabled) {
				log.debug("", "Start of deleteProject API");
			}

			/*
			 * Perform all validation.
			 */
			if (Utils.checkNull(projects)) {
				// A null collection is reported before per-project validation runs.
				log.validationException("project.projectListIsNull", new ValidationException(), new Object[] {});
			}

			validateDeleteProject(projects);
			if (FeedbackProviderImpl.hasErrors()) {
				return;
			}

			processDeleteProject(projects);

		} finally {
			if (isDebugEnabled) {
				log.debug("", "End of deleteProject API");
			}

			RequestPolicyHelper.checkPolicy();
		}
	}

	/**
	 * Validate the collection of projects to be deleted.
	 *
	 * @param projects
	 * @throws ValidationException
	 */
	private void validateDeleteProject(Collection<Project> projects) throws ValidationException {
		// Only projects still in CREATED may be deleted, and every entry is checked before
		// processDeleteProject touches any of them.
		for (Project project : projects) {
			if (Utils.checkNull(project)) {
				log.validationException("project.IsNull", new ValidationException(), new Object[] {});
			}

			Project project2 = connect(project);

			ProjectState projectState = project2.getAdminState();
			if (!ProjectState.CREATED.getValue().equals(projectState.getValue())) {
				log.validationException("project.deleteWithInValidState", new ValidationException(),
						new Object[] { project2.getName(), StatusUtils.getStatusMessage(typeRegistry, project2) });
			}
		}
	}

	/**
	 * Deletes the collection of projects.
	 *
	 * @param projects
	 * @throws ValidationException
	 */
	private void processDeleteProject(Collection<Project> projects) throws ValidationException {
		ActivityManager activityManager = PersistenceHelper.makeActivityManager();

		for (Project project : projects) {

			// The activities are copied into a new list so the collection handed to deleteActivity
			// is separate from the project's own; activities are removed before the project
			// itself.
			Collection<Activity> activitiesToBeDeleted = new ArrayList<>(project.getActivities());

			// Projects without activities skip the activity manager call.
			if (!Utils.isEmpty(activitiesToBeDeleted)) {
				activityManager.deleteActivity(project, activitiesToBeDeleted);
			}

			deleteEntity(project);
		}
	}

	/**
	 * @see ProjectManager#updateProject(Project)
	 */
	public Project updateProject(Project project) throws ValidationException {
		try {
			if (isDebugEnabled) {
				log.debug("", "Start of updateProject API");
			}

			// Validation and the update both run on the project returned by attach.
			project = attach(project);

			/*
			 * Perform all the validations.
			 */
			valideUpdateProject(project);

			if (FeedbackProviderImpl.hasErrors()) {
				return project;
			}

			project = updateEntity(project);

		} finally {
			if (isDebugEnabled) {
				log.debug("", "End of updateProject API");
			}

			RequestPolicyHelper.checkPolicy();
		}

		return project;
	}

	/**
	 * Performs all the validations for updateProject API.
	 *
	 * @param project
	 * @throws ValidationException
	 */
	private void valideUpdateProject(final Project project) throws ValidationException {
		if (Utils.checkNull(project)) {
			ValidationException validationException = new ValidationException();
			log.validationException("project.IsNull", validationException, new Object[] {});
		}

		// Same name rule as createProject: an unnamed project is recorded as an error and is not
		// updated.
		if (Utils.checkNull(project.getName())) {

			log.validationError("project.nameIsNull", new Object[] { Project.class.getName() });
		}
	}

	/**
	 * @see ProjectManager#findProjects(ProjectSearchCriteria)
	 */
	public List<Project> findProjects(ProjectSearchCriteria projectCriteria) throws ValidationException {
		try {

			// A null criteria is reported here; findProjects does not consult hasErrors between
			// validation and the search.
			validateFindProjects(projectCriteria);

			return processFindProjects(projectCriteria);

		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	/**
	 * Performs all the validations for findProjects API.
	 *
	 * @param projectCriteria
	 * @throws ValidationException
	 */
	private void validateFindProjects(ProjectSearchCriteria projectCriteria) throws ValidationException {
		if (projectCriteria == null) {
			ValidationException validationException = new ValidationException();
			log.validationException("project.searchCriteriaIsNull", validationException, new Object[] {});
		}
	}

	/**
	 * This API is responsible for processing findProjects.
	 *
	 * @param projectCriteria
	 * @return The value pertaining to project
	 * @throws ValidationException
	 */
	private List<Project> processFindProjects(ProjectSearchCriteria projectCriteria) throws ValidationException {
		// startTime feeds only the debug timing log for the whole search.
		long startTime = System.currentTimeMillis();
		Finder finder = null;
		List<Project> results = null;
		try {

			finder = PersistenceHelper.makeFinder();
			finder.setResultClass(Project.class);

			// params and values are parallel lists: each named parameter written into filterStr is
			// added with its value at the same index, and every helper below appends to filterStr,
			// params and values together.
			List<String> params = new ArrayList<>();
            List<Object> values = new ArrayList<>();
            List<String> vars = new ArrayList<>();
			List<String> variableNames = new ArrayList<>();
			StringBuilder filterStr = new StringBuilder("");

			// Clauses are built in a fixed order: base fields, the additional filter,
			// characteristics, then the free-text admin state filter, each joined to what came
			// before.
			buildProjectBaseFilter(projectCriteria, finder, filterStr, vars, params, values);
            QueryHelper.applyAdditionalFilter(projectCriteria, filterStr, params, values);
			CharacteristicsQueryHelper cqh = new CharacteristicsQueryHelper();


			cqh.buildExtendedCharacteristicFilter(projectCriteria.getCharacteristicData(), filterStr, params, values, variableNames, finder);


	          // Free-text state filter: each ProjectState's localized label, or its raw value when
	          // no label exists, is upper-cased and matched by substring against the upper-cased
	          // text. Example: the text "complet" matches a state whose label is COMPLETED, giving
	          // one equality clause on adminState with that enum bound; several matching states
	          // are joined by OR inside one pair of parentheses.
	          if (projectCriteria.getAdminStateFilter() != null && !projectCriteria.getAdminStateFilter().equals("")) {
	        	  	String ADMIN_STATE = "adminState";
	        	  	StringBuilder filter = new StringBuilder();
		            filter.append("(");
		            for (ProjectState e : ProjectState.values()) {
		              String localizedValue = MessageResource.getMessage(e);
		              if ((localizedValue == null) || (localizedValue.equals(""))) {
		                localizedValue = e.getValue();
		              }
		              localizedValue = localizedValue.toUpperCase();
		              if (localizedValue.contains(projectCriteria.getAdminStateFilter().toUpperCase())) {
		                // A length above one means a clause already follows the opening
		                // parenthesis, so the next one needs OR.
		                if (filter.length() > 1) {
		                  filter.append(" OR ");
		                }
		                // A fresh parameter name comes from createParam given the current params
		                // list, and is recorded together with the matching enum value.
		                String itemNameParam = QueryHelper.createParam(params, ADMIN_STATE);
		                filter.append(QueryHelper.DEFAULT_PREFIX + "." + ADMIN_STATE + " = :" + itemNameParam);
		                params.add(itemNameParam);
		                values.add(e);
		              }
		            }
		            // No state matched the filter text: exclude every state
		            if (filter.length() < 2) {
		              // Listing every state in NOT IN makes the clause match no project, so text
		              // that names no state gives an empty result instead of being ignored.
		              filter.append(QueryHelper.DEFAULT_PREFIX + "." + ADMIN_STATE + " NOT IN (");
		              int i = 0;
		              for (ProjectState e : ProjectState.values()) {
		                if (i > 0) {
		                  filter.append(",");
		                }
		                i++;
		                String paramName = QueryHelper.createParam(params, ADMIN_STATE);
		                filter.append(":" + paramName);
		                params.add(paramName);
		                values.add(e);
		              }
		              filter.append(")");
		            }
		            filter.append(")");
		            // The finished state clause is joined with AND only when earlier criteria
		            // already wrote something.
		            if ((filterStr.length() > 0) && (filter.length() > 2)) {
		              filterStr.append(" AND ");
		            }
		            if (filter.length() > 2) {
		              filterStr.append(filter);
		            }
		          }
	          
			// Results come newest first by createdDate.
			finder.addDescendingOrdering("createdDate");
			finder.setJPQLFilter(filterStr.toString());

			// Parameters are passed to the finder only when at least one clause bound a value.
			if (!params.isEmpty()) {
				finder.setParameters(params.toArray(new String[params.size()]), values.toArray(new Object[values.size()]));
			}

			// buildRange applies the criteria's range settings to the finder before the query
			// runs.
			QueryHelper.buildRange(projectCriteria, finder);


			long t1 = 0;
			if (isDebugEnabled) {
				t1 = System.currentTimeMillis();
			}
			// findMatches runs the query for the criteria; its raw collection is copied into a
			// typed list of the same size.
			Collection projects = super.findMatches((InventoryFinder) finder, projectCriteria);
			if (isDebugEnabled) {
				long t2 = System.currentTimeMillis();
				log.debug("","Total time(in milli seconds) taken processing query by Finder : " + (t2 - t1));
			}


			results = new ArrayList<Project>(projects.size());
			results.addAll(projects);

			if (isDebugEnabled) {
				long afterQuery = System.currentTimeMillis();
				log.debug("", "Total time(in milli seconds) taken by the API for processing the search :" + (afterQuery - startTime));
			}
		}
		finally {
			// finder is still null only if makeFinder failed, so close is skipped in that case.
			if(finder != null)
				finder.close();
		}

		return results;
	}

	/**
	 * Build the base JPQL filter for searching projects.
	 *
	 * @param criteria
	 * @param finder
	 * @param filterStr
	 * @param vars
	 * @param params
	 * @param values
	 * @throws ValidationException
	 */
	protected void buildProjectBaseFilter(ProjectSearchCriteria criteria, Finder finder, StringBuilder filterStr,
			List<String> vars, List<String> params, List<Object> values) throws ValidationException {

		// Each criteria item adds at most its own clause; the admin state here is matched exactly,
		// unlike the substring filter in processFindProjects.
		QueryHelper.buildCriteriaItemFilter(criteria.getName(), filterStr, params, values);

		CriteriaItem adminStateCriteriaItem = criteria.getAdminState();
		if (adminStateCriteriaItem != null && adminStateCriteriaItem.getValue() != null) {
			// getEnum maps the stored string; when it returns null the admin state criterion adds
			// no clause and no error is reported.
			ProjectState projectState = ProjectState.getEnum((String) adminStateCriteriaItem.getValue());
			if (projectState != null) {
				if (filterStr.length() > 0) {
			           filterStr.append(" AND ");
				}
				String itemNameParam = QueryHelper.createParam(params, "adminState");
				filterStr.append("o.adminState = :" + itemNameParam);

				params.add(itemNameParam);
				values.add(projectState);
			}
		}

		// Due date, end date and creating user are handed to the shared helper in turn, each
		// extending filterStr, params and values.
		QueryHelper.buildCriteriaItemFilter(criteria.getDueDate(), filterStr, params, values);

		QueryHelper.buildCriteriaItemFilter(criteria.getEndDate(), filterStr, params, values);

		QueryHelper.buildCriteriaItemFilter(criteria.getCreatedUser(), filterStr, params, values);
	}

	/**
	 * @see ProjectManager#makeProject()
	 */
	public Project makeProject() throws ValidationException {
		try {
			// The new entity is given the system Project specification before it is returned.
			Project project = PersistenceHelper.makeEntity(Project.class);

			/*
			 * Setting Project Specification
			 */
			ProjectSpecification projectSpecification = getEntitySpecification();
			// Without that specification the problem is reported and null is returned instead of a
			// project with no specification.
			if (Utils.checkNull(projectSpecification)) {
				log.validationException("project.systemSpecIsNotFound", new ValidationException(), new Object[] {});
				return null;
			}

			project.setSpecification(projectSpecification);

			return project;
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	/**
	 * @see ProjectManager#makeProjectSearchCriteria()
	 */
	public ProjectSearchCriteria makeProjectSearchCriteria() {
		// Returns a new criteria object on each call; it carries no filters until its setters are
		// used.
		return new ProjectSearchCriteriaImpl();
	}

	/**
	 * @see ProjectManager#getEntitySpecification()
	 */
	public ProjectSpecification getEntitySpecification() throws ValidationException {
		try {
			SpecManager specificationManager = PersistenceHelper.makeSpecManager();

			// The specification is looked up by the fixed name Project, which makeProject and
			// getCharacteristicSpecifications both depend on.
			return specificationManager
					.findSpecification(ProjectSpecification.class, "Project");
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	/**
	 * @see ProjectManager#getCharacteristicSpecifications()
	 */
	public Set<CharacteristicSpecification> getCharacteristicSpecifications() throws ValidationException {
		ProjectSpecification projectSpecification = getEntitySpecification();
		// Returns null after reporting when the Project specification is missing; otherwise the
		// characteristic specifications come from CharacteristicHelper.
		if (projectSpecification == null) {
			log.validationException("project.systemSpecIsNotFound", new ValidationException(), new Object[] {});
			return null;
		}

		return CharacteristicHelper
				.getCharacteristicSpecifications(projectSpecification);
	}

	/**
	 * @see ProjectManager#associateBusinessInteraction(Project, BusinessInteraction)
	 */
	public void associateBusinessInteraction(Project project, BusinessInteraction businessInteraction) throws ValidationException {
		try {
			if (isDebugEnabled) {
				log.debug("", "Start of createActivity");
			}

			// A project still in CREATED is moved to START by the inherited transition before the
			// interaction is connected or validated, so validation then sees the started state.
			project = connect(project);

			if (project != null && ProjectState.CREATED.getValue().equals(project.getAdminState().getValue())) {

				transition(project, ProjectLifeCycleAction.START);
			}
			// The interaction is connected so that validation checks its current project link and
			// state.
			businessInteraction = connect(businessInteraction);

			validateAssociateBusinessInteraction(project, businessInteraction);
			if (FeedbackProviderImpl.hasErrors()) {
				return;
			}
			processAssociateBusinessInteraction(project, businessInteraction);


		} finally {
			if (isDebugEnabled) {
				log.debug("", "End of createActivity");
			}
			RequestPolicyHelper.checkPolicy();
		}

	}

	   /**
	    * Performs all the validations for associateBusinessInteraction API.
	    *
	    * @param project
	    * @param businessInteraction
	    * @throws ValidationException
	    */
   private void validateAssociateBusinessInteraction(Project project, BusinessInteraction businessInteraction) throws ValidationException {

	     if (Utils.checkNull(project)) {
	       log.validationException("project.IsNull", new IllegalArgumentException(), new Object[] {});
	     }

	     if (Utils.checkNull(businessInteraction)) {
		       log.validationException("businessInteraction.IsNull", new IllegalArgumentException(), new Object[] {});
	     }
	     
	     // An interaction may belong to only one project; any existing link, even to this same
	     // project, is rejected.
	     if(businessInteraction.getProject() != null){
	    	 
	    	 log.validationException("businessInteraction.alreadyAssociatedProject", new ValidationException(), new Object[] {businessInteraction.getDisplayInfo(),  businessInteraction.getProject().getName()});
	     }
	     
	     ProjectState projectState = project.getAdminState();
	     // A project with no state, or one already COMPLETED, cannot receive interactions.
	     if (projectState == null || ProjectState.COMPLETED.getValue().equals(projectState.getValue())) {
	           log.validationException("businessInteraction.cannotAssociateOnCompletedProject", new ValidationException(), new Object[] { project.getName()});
     }
	     
    	 // Interactions that are COMPLETED or CANCELLED cannot be associated; these are compared
    	 // as enum constants rather than by value.
    	 if (BusinessInteractionState.COMPLETED.equals(businessInteraction.getAdminState()) ||
    			 BusinessInteractionState.CANCELLED.equals(businessInteraction.getAdminState())) {
   	           log.validationException("businessInteraction.cannotAssociateOnCompletedState", new ValidationException(), new Object[] { businessInteraction.getDisplayInfo()});
   	     }
   }

	   /**
	    * Associate Business Interaction to Project.
	    *
	    * @param project
	    * @param businessInteraction
	    */
   private void processAssociateBusinessInteraction(Project project, BusinessInteraction businessInteraction) {	   
	   // The link is held on the interaction side, so only the interaction is updated; the result
	   // of updateEntity is not passed back to the caller.
	   businessInteraction.setProject(project);
	   businessInteraction = updateEntity(businessInteraction);
   }

	/**
	 * @see ProjectManager#disassociateBusinessInteraction(Project, BusinessInteraction)
	 */
	public void disassociateBusinessInteraction(Project project, BusinessInteraction businessInteraction) throws ValidationException {
		try {
			if (isDebugEnabled) {
				log.debug("", "Start of createActivity");
			}

			// Both sides are connected so validation compares the stored project link with this
			// project.
			project = connect(project);
			businessInteraction = connect(businessInteraction);

			validatedisassociateBusinessInteraction(project, businessInteraction);
			if (FeedbackProviderImpl.hasErrors()) {
				return;
			}
			processDisAssociateBusinessInteraction(project, businessInteraction);


		} finally {
			if (isDebugEnabled) {
				log.debug("", "End of createActivity");
			}
			RequestPolicyHelper.checkPolicy();
		}

	}

	   /**
	    * Performs all the validations for disassociateBusinessInteraction API.
	    *
	    * @param project
	    * @param businessInteraction
	    * @throws ValidationException
	    */
   private void validatedisassociateBusinessInteraction(Project project, BusinessInteraction businessInteraction) throws ValidationException {

	     if (Utils.checkNull(project)) {
	       log.validationException("project.IsNull", new IllegalArgumentException(), new Object[] {});
	     }

	     if (Utils.checkNull(businessInteraction)) {
		       log.validationException("businessInteraction.IsNull", new IllegalArgumentException(), new Object[] {});
	     }
	     
	     // An interaction linked to a different project cannot be disassociated from this one.
	     if (businessInteraction.getProject() != null && !businessInteraction.getProject().equals(project)) {
	    	 // The error names the project the interaction actually belongs to; an interaction
	    	 // with no project passes this check.
	    	 log.validationException("businessInteraction.alreadyAssociatedProject", new ValidationException(), new Object[] {businessInteraction.getDisplayInfo(),  businessInteraction.getProject().getName()});
	     }

	     ProjectState projectState = project.getAdminState();
	     // The project must also have a state and must not be completed.
	     if (projectState == null || ProjectState.COMPLETED.getValue().equals(projectState.getValue())) {
	           log.validationException("businessInteraction.cannotDisassociateOnCompletedProject", new ValidationException(), new Object[] { project.getName()});
     }
	     
   }
   
	   /**
	    * Removes the association between the Business Interaction and its Project.
	    *
	    * @param project
	    * @param businessInteraction
	    */
   private void processDisAssociateBusinessInteraction(Project project, BusinessInteraction businessInteraction) {	   
	   // Clearing the project on the interaction is the whole disassociation; the project entity
	   // itself is not updated.
	   businessInteraction.setProject(null);
	   businessInteraction = updateEntity(businessInteraction);
   }
}
