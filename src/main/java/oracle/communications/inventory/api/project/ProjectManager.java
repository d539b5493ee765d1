package oracle.communications.inventory.api.project;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.CharacteristicSpecification;
import oracle.communications.inventory.api.entity.Project;
import oracle.communications.inventory.api.entity.ProjectSpecification;
import oracle.communications.inventory.api.exception.ValidationException;

/**
 * The interface to define behavior of the <code>Project</code> control component.
 */
public interface ProjectManager {

    /**
     * Creates a new <code>Project</code> instance and sets its entity specification.  A
     * {@linkplain oracle.communications.inventory.api.exception.SpecificationException  SpecificationException}
     * is thrown if the specified project contains a specification with an
     * unknown id or one that has a target entity type different from
     * <code>CFSSpecification</code>. A
     * {@linkplain oracle.communications.inventory.api.exception.ValidationException ValidationException} is
     * thrown if any specification validation errors occur.
     * 
     * <p/>Note: The Project Manager will not automatically validate and persist
     * the project or dependent entities.  A caller <i>must</i>
     * perform a <code>flush</code> to persist the entity.
     * See	{@linkplain oracle.communications.platform.persistence.PersistenceContext#flush flush}.
     * 
     * @param project the project instance with attributes to set.
     * @return the newly created project instance.
     * @throws ValidationException if complete and partial validation errors occur on the
     * project instance to be created.
     */
    public Project createProject(Project project) throws ValidationException;

    /**
     * Deletes the specified projects. A
     * {@linkplain oracle.communications.inventory.api.exception.ValidationException ValidationException}
     * is thrown if different errors are detected for one or more specified
     * projects.
     * <p/>
     * Note: The Entity Manager will not automatically validate and persist
     * the project or dependent entities.  A caller <i>must</i> perform a 
     * <code>flush</code> to persist the entity.
     * See {@linkplain oracle.communications.platform.persistence.PersistenceContext#flush flush}.
     * 
     * @param projects one or more previously persisted projects to delete.
     * @throws ValidationException if complete and partial validation errors occur on the
     * project instances to be deleted.
     */
    public void deleteProject(Collection<Project> projects)
            throws ValidationException;

    /**
     * Finder to obtain a list of projects that satisfy the specified search
     * criteria. A
     * {@linkplain oracle.communications.inventory.api.exception.ValidationException ValidationException}
     * is thrown if an error occurs executing the search.
     * 
     * @return the <code>List</code> of projects satisfying the search
     * criteria; an empty list is returned if no matches are found. 
     * @param criteria the ProjectSearchCriteria containing attribute values.
     * @throws ValidationException if complete and partial validation errors occur on the
     * project instance to be found.
     */
    public List<Project> findProjects(ProjectSearchCriteria criteria)
            throws ValidationException;

    /**
     * Transitions a project's state to <code>COMPLETE</code>.  The caller
     * provides the project containing the state and entity identifier.  A 
     * {@linkplain oracle.communications.inventory.api.exception.ValidationException ValidationException}
     * is thrown if the project is not in <code>IN PROGRESS</code> state or
     * some other validation errors occur for the project.
     * 
     * @param project the project instance with attributes to set.
     * @return the instance of the updated project.
     * @throws ValidationException if complete and partial validation errors occur on the
     * project instance to be complete.
     * 
     * Note: Linked Activities with state = 'IN PROGRESS' or 'SUBMITTED' cannot exist 
     * If an Activity exists in state = 'IN PROGRESS' or 'SUBMITTED' then calling 
     * completeProject will throw InvalidActivityStateException
     * If one or more Activities exist in state = 'COMPLETE' then those Activities
     * will be dis-associated with the Project (i.e. Activity-Project association removed)
     * and state will remain unchanged (i.e. 'COMPLETE')
     */
    public Project completeProject(Project project) throws ValidationException;

    /**
     * Transitions a project's state to <code>IN PROGRESS</code>.  The caller
     * provides the project containing the state and entity identifier.  A 
     * {@linkplain oracle.communications.inventory.api.exception.ValidationException ValidationException}
     * is thrown if the project is not in <code>IN PLANNING</code> state or
     * some other validation errors occur for the project.
     * 
     * Throws ValidationException with Error ID: project.doesnotcontainActivity
     * If the Project doesn't have either SLGs/CFSs to process/execute the Project
     *
     * @param project the project instance with attributes to set.
     * @return the instance of the updated project.
     * @throws ValidationException if complete and partial validation errors occur on the
     * project instance to be started.
     */
    public Project startProject(Project project) throws ValidationException;

    /**
     * Updates a project's state to <code>IN PROGRESS</code> or <code>IN PLANNING</code>.  The caller
     * provides the project containing the state and entity identifier.  A
     * {@linkplain oracle.communications.inventory.api.exception.ValidationException ValidationException}
     * is thrown if the specified project contains a specification with an
     * unknown id or one that has a target entity type different from
     * <code>CFSSpecification</code> or if any specification validation errors occur or
     * some other validation errors occur for the project or cannot be in <code>IN PROGRESS</code> whenever Linked Activities
     * exist with state <code>IN PROGRESS</code> or <code>SUBMITTED</code>
     * Throws ValidationException with Error ID: project.doesnotcontainActivity
     *  If the Project doesn't have either SLGs/CFSs to process/execute the Project
     * @param project the project instance with attributes to set.
     * @return the instance of the updated project.
     * @throws ValidationException if complete and partial validation errors occur on the
     * project instance to be updated.
     */
    public Project updateProject(Project project) throws ValidationException;

    /**
     * Creates a new <code>Project</code> instance without initializing any attributes.
     * 
     * The reusable methods in {@link oracle.communications.inventory.api.EntityManager EntityManager}
     * can be used to initialize all attributes that are allowed, including 
     * associating <code>Specification</code>, setting <code>Order</code>, 
     * setting administrative state, etc.
     * 
     * <p/>Note: The Project Manager will not automatically validate and persist
     * the project or dependent entities.  A caller <i>must</i>
     * perform a <code>flush</code> to persist the entity.
     *
     * @see #updateProject(Project)
     * @return a new Project instance.
     * @throws ValidationException if partial validation errors occur on the
     * project instance to be made.
     */
    public Project makeProject() throws ValidationException;

    /**
     * Creates a new search criteria that may be used to find entities.
     * 
     * @see #findProjects(ProjectSearchCriteria)
     * @return the new <code>ProjectSearchCriteria</code> instance.
     */
    public ProjectSearchCriteria makeProjectSearchCriteria();

    /**
     * Get the entity specification associated with all projects managed by this class.
     * 
     * @see oracle.communications.inventory.api.entity.Project
     * @return the entity specification associated with all entities of this class.
     * @throws ValidationException if any validation errors occur.
     */
    public ProjectSpecification getEntitySpecification()
            throws ValidationException;

    /**
     * Gets all characteristic specifications available to instances of this
     * class.
     * 
     * @see oracle.communications.inventory.api.entity.Project
     * @return a Set of <code>CharacteristicSpecification</code> instances
     * @throws ValidationException if any validation errors occur.
     */
    public Set<CharacteristicSpecification> getCharacteristicSpecifications()
            throws ValidationException;

    /**
    * Associates a business interaction with the specified project. 
    * A business interaction is associated with a project when an entity that 
    * is part of the business interaction is associated as an implementation 
    * entity for the project.
    * An already associated business interaction will be ignored.
    * <p>
    * If the project has no implementation entities, then it is allowed to 
    * associate an shut-down state business interaction.
    * If the business interaction is not in open state then an 
    * {@link oracle.communications.inventory.api.exception.ImplementationApiException ImplementationApiException}
    * will be thrown if the project has one or more implementation entity. 
    * Attempt to associate an expired business interaction throws an
    * {@link oracle.communications.inventory.api.exception.ImplementationApiException ImplementationApiException}
    * even if the project has no implementation entities. 
    * <p>
    * Note: The Manager will not automatically persist any of the entities.
    * A caller <i>must</i>
    * perform a <code>flush</code> to persist the entity.
    * See {@linkplain oracle.communications.platform.persistence.PersistenceContext#flush flush}.
    * <p>
    * @param project The Project to be associated with the business interaction.
    * @param businessInteraction The BusinessInteraction to associate with the project.
    * @throws ValidationException if validation error occur.
    */
    public void associateBusinessInteraction(Project project, BusinessInteraction businessInteraction)throws ValidationException;
    
    /**
     * Disassociates a business interaction from the specified project.
     * A business interaction is disassociated from a project when an entity that 
     * is part of the business interaction is dissociated as an implementation entity 
     * from the project.
     * <p>
     * If the business interaction is not in an open state, then an
     * {@link oracle.communications.inventory.api.exception.ImplementationApiException ImplementationApiException} 
	 * will be thrown when attempting to dissociate the business interaction from 
	 * one or more implementation entities. 
     * However, if no implementation entities have been associated with the business 
     * interaction, then an expired business interaction can be dissociated with no 
     * error being thrown. Any implementation entity for the business interaction is 
     * also considered dissociated from the project.
     * <p>
     * Note: The Manager will not automatically persist any of the entities.
     * A caller <i>must</i> perform a <code>flush</code> to persist the entity.
     * See {@linkplain oracle.communications.platform.persistence.PersistenceContext#flush flush}.
     *
     * @param project The Project to be disassociate with the business interaction.
     * @param businessInteraction The BusinessInteraction to dissociate from the project.
     * @throws ValidationException if validation errors occur.
     */
	public void disassociateBusinessInteraction(Project project, BusinessInteraction businessInteraction)throws ValidationException;

}
