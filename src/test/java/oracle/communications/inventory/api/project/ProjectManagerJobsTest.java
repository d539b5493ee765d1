package oracle.communications.inventory.api.project;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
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

    @BeforeEach
    void makeManagerAndProjectSpecification() throws Exception {
        manager = new ProjectManagerImpl();
        if (manager.getEntitySpecification() == null) {
            createSpecification(ProjectSpecification.class, "Project");
        }
    }

    private Project createProject(String name) throws Exception {
        Project project = manager.makeProject();
        project.setName(name);
        // Set here until new projects get their initial state (issue 10).
        project.setAdminState(ProjectState.CREATED);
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
        List<Project> found = manager.findProjects(criteria);
        assertEquals(1, found.size());
        assertEquals("PRJ find", found.get(0).getName());
    }

    @Test
    void updatesAProject() throws Exception {
        Project project = createProject("PRJ update");
        project.setName("PRJ updated");
        project = manager.updateProject(project);
        assertNoErrors();
        commitAndBegin();
        ProjectSearchCriteria criteria = manager.makeProjectSearchCriteria();
        criteria.setName(criteria.makeCriteriaItem());
        criteria.getName().setValue("PRJ updated");
        criteria.getName().setOperator(CriteriaOperator.EQUALS);
        assertEquals(1, manager.findProjects(criteria).size());
    }

    private List<Project> findByName(String name) throws Exception {
        ProjectSearchCriteria criteria = manager.makeProjectSearchCriteria();
        criteria.setName(criteria.makeCriteriaItem());
        criteria.getName().setValue(name);
        criteria.getName().setOperator(CriteriaOperator.EQUALS);
        return manager.findProjects(criteria);
    }

    @Test
    void deletesAProjectNotYetCompleted() throws Exception {
        createProject("PRJ delete");
        Project completed = manager.completeProject(createProject("PRJ delete completed"));
        commitAndBegin();
        manager.deleteProject(findByName("PRJ delete"));
        assertNoErrors();
        assertThrows(ValidationException.class, () -> manager.deleteProject(Collections.singletonList(completed)));
        commitAndBegin();
        assertTrue(findByName("PRJ delete").isEmpty());
        assertEquals(1, findByName("PRJ delete completed").size());
    }

    @Test
    void startsAndCompletesAProject() throws Exception {
        createProject("PRJ lifecycle");
        commitAndBegin();
        Project project = manager.startProject(findByName("PRJ lifecycle").get(0));
        assertNoErrors();
        assertNotNull(project.getValidFor().getStartDate());
        commitAndBegin();
        manager.completeProject(findByName("PRJ lifecycle").get(0));
        assertNoErrors();
        commitAndBegin();
        assertEquals(ProjectState.COMPLETED, findByName("PRJ lifecycle").get(0).getAdminState());
    }

    @Test
    void linksAndUnlinksBusinessInteractions() throws Exception {
        Project project = createProject("PRJ link");
        BusinessInteractionManager interactions = PersistenceHelper.makeBusinessInteractionManager();
        BusinessInteraction bi = interactions.makeBusinessInteraction();
        bi.setId("PRJ link BI");
        bi.setName("PRJ link BI");
        bi.setSpecification(createSpecification(BusinessInteractionSpec.class, "PRJ link BI spec"));
        bi.setEffDate(new Date());
        bi = interactions.createBusinessInteraction(bi);
        commitAndBegin();
        manager.associateBusinessInteraction(project, bi);
        assertNoErrors();
        commitAndBegin();
        bi = (BusinessInteraction) bi.connect();
        assertEquals("PRJ link", bi.getProject().getName());
        manager.disassociateBusinessInteraction(project, bi);
        assertNoErrors();
        commitAndBegin();
        assertNull(((BusinessInteraction) bi.connect()).getProject());
    }
}
