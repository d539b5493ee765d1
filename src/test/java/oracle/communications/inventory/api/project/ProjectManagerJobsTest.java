/*
 * Runs each project manager job (create, find, update, start and complete, delete, and linking of
 * business interactions) through a fresh ProjectManagerImpl. Before every test it makes sure a
 * specification named "Project" exists, because a new project takes the manager's entity
 * specification (createsAProject sees that name though it never sets one). Tests use distinct
 * names. Results are checked through the feedback provider and by searching after commitAndBegin.
 */
package oracle.communications.inventory.api.project;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.List;

import oracle.communications.inventory.JobTestSupport;
import oracle.communications.inventory.api.businessinteraction.BusinessInteractionManager;
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.BusinessInteractionSpec;
import oracle.communications.inventory.api.entity.Project;
import oracle.communications.inventory.api.entity.ProjectSpecification;
import oracle.communications.inventory.api.entity.ProjectState;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.project.impl.ProjectManagerImpl;
import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.platform.persistence.PersistenceHelper;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The jobs of the project manager, each run as a caller runs it.
 */
class ProjectManagerJobsTest extends JobTestSupport {

    private ProjectManager manager;

    /**
     * A new manager is made before each test, and the specification is created only when the
     * manager finds none, so the step is safe to repeat.
     */
    @BeforeEach
    void makeManagerAndProjectSpecification() throws Exception {
        manager = new ProjectManagerImpl();
        if (manager.getEntitySpecification() == null) {
            createSpecification(ProjectSpecification.class, "Project");
        }
    }

    /**
     * The returned project is kept because it is the stored one, carrying its entity id and
     * specification.
     */
    private Project createProject(String name) throws Exception {
        Project project = manager.makeProject();
        project.setName(name);
        project = manager.createProject(project);
        assertNoErrors();
        return project;
    }

    @Test
    void createsAProject() throws Exception {
        Project project = createProject("PRJ create");
        assertNotNull(project.getEntityId());
        assertEquals("Project", project.getSpecification().getName());
    }

    @Test
    void findsProjectsByName() throws Exception {
        createProject("PRJ find");
        ProjectSearchCriteria criteria = manager.makeProjectSearchCriteria();
        criteria.setName(criteria.makeCriteriaItem());
        criteria.getName().setValue("PRJ find");
        criteria.getName().setOperator(CriteriaOperator.EQUALS);
        // No commit precedes this search, so it finds the project created earlier in the same
        // transaction.
        List<Project> found = manager.findProjects(criteria);
        assertEquals(1, found.size());
        assertEquals("PRJ find", found.get(0).getName());
    }

    @Test
    void updatesAProject() throws Exception {
        Project project = createProject("PRJ update");
        project.setName("PRJ updated");
        // The reassignment keeps the object returned by the update; the search after the commit
        // looks for the new name, which proves the rename was stored.
        project = manager.updateProject(project);
        assertNoErrors();
        commitAndBegin();
        ProjectSearchCriteria criteria = manager.makeProjectSearchCriteria();
        criteria.setName(criteria.makeCriteriaItem());
        criteria.getName().setValue("PRJ updated");
        criteria.getName().setOperator(CriteriaOperator.EQUALS);
        assertEquals(1, manager.findProjects(criteria).size());
    }

    @Test
    void startsAndCompletesAProject() throws Exception {
        Project project = createProject("PRJ life cycle");
        // A new project starts CREATED; start and then complete take it to COMPLETED.
        assertEquals(ProjectState.CREATED, project.getAdminState());
        project = manager.startProject(project);
        assertNoErrors();
        project = manager.completeProject(project);
        assertNoErrors();
        assertEquals(ProjectState.COMPLETED, project.getAdminState());
        // A completed project is not started again.
        manager.startProject(project);
        // The refused start is reported as a feedback error, not thrown as an exception.
        assertTrue(FeedbackProviderImpl.hasErrors());
    }

    @Test
    void deletesAProject() throws Exception {
        Project project = createProject("PRJ delete");
        // deleteProject takes a collection, here a single project.
        manager.deleteProject(List.of(project));
        assertNoErrors();
        commitAndBegin();
        ProjectSearchCriteria criteria = manager.makeProjectSearchCriteria();
        criteria.setName(criteria.makeCriteriaItem());
        criteria.getName().setValue("PRJ delete");
        criteria.getName().setOperator(CriteriaOperator.EQUALS);
        assertTrue(manager.findProjects(criteria).isEmpty());
    }

    /** A new business interaction "name BI" of a new specification "name spec". */
    private static BusinessInteraction createBusinessInteraction(String name) throws Exception {
        // Each call also creates a specification named from the argument, so two calls with the
        // same name would try to create two specifications of that name.
        BusinessInteractionManager biManager = PersistenceHelper.makeBusinessInteractionManager();
        BusinessInteraction bi = biManager.makeBusinessInteraction();
        bi.setId(name + " BI");
        bi.setName(name + " BI");
        bi.setSpecification(createSpecification(BusinessInteractionSpec.class, name + " spec"));
        bi.setEffDate(new Date());
        return biManager.createBusinessInteraction(bi);
    }

    @Test
    void linksBusinessInteractionsToAProjectAndUnlinksThem() throws Exception {
        Project project = createProject("PRJ link");
        BusinessInteraction bi = createBusinessInteraction("PRJ link");
        manager.associateBusinessInteraction(project, bi);
        assertNoErrors();
        commitAndBegin();
        // Refreshing after the commit reloads the link list from the store rather than reading the
        // in-memory object.
        project = (Project) project.refresh();
        assertEquals(List.of(bi), project.getBusinessInteractions());
        manager.disassociateBusinessInteraction(project, bi);
        assertNoErrors();
        commitAndBegin();
        assertTrue(((Project) project.refresh()).getBusinessInteractions().isEmpty());
    }

    @Test
    void keepsTheLinkOfAnInteractionToAnotherProject() throws Exception {
        Project project = createProject("PRJ own");
        Project other = createProject("PRJ other");
        BusinessInteraction linked = createBusinessInteraction("PRJ own");
        manager.associateBusinessInteraction(project, linked);
        assertNoErrors();
        commitAndBegin();
        // Unlinking an interaction from a project it does not belong to throws, and after the next
        // commit the interaction stays linked to its own project.
        assertThrows(ValidationException.class, () -> manager.disassociateBusinessInteraction(other, linked));
        commitAndBegin();
        assertEquals(List.of(linked), ((Project) project.refresh()).getBusinessInteractions());
    }
}
