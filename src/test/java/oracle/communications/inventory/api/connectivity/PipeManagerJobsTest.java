/*
 * Runs the pipe manager's jobs as a caller would. They cover search, update, delete and
 * disconnect, copying, activation, termination points, trails and gaps, channels, parent and child
 * pipes, directionality, assignments at ends, capacity, completion under a business interaction,
 * and what a pipe ends on. Each test uses its own prefix, so its pipes, specifications and
 * equipment do not meet those of other tests. made() creates pipes in the open transaction and
 * sets spec; pipes() also commits and returns them reconnected, so tests that need uncommitted
 * pipes call made(). Results are checked through the feedback provider, with assertNoErrors after
 * each job and assertRecorded for an expected message.
 */
package oracle.communications.inventory.api.connectivity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import oracle.communications.inventory.JobTestSupport;
import oracle.communications.inventory.api.ObjectState;
import java.util.Date;
import oracle.communications.inventory.api.businessinteraction.BusinessInteractionManager;
import oracle.communications.inventory.api.consumer.AssignmentManager;
import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.BusinessInteractionSpec;
import oracle.communications.inventory.api.entity.Equipment;
import oracle.communications.inventory.api.entity.EquipmentSpecification;
import oracle.communications.inventory.api.entity.PipeAssignmentToService;
import oracle.communications.inventory.api.entity.PipeTPPipeTPRel;
import oracle.communications.inventory.api.entity.PipeTPRelType;
import oracle.communications.inventory.api.entity.Service;
import oracle.communications.inventory.api.entity.ServiceSpecification;
import oracle.communications.inventory.api.entity.TopEdgeAvailableCapacity;
import oracle.communications.inventory.api.entity.UnitOfMeasure;
import oracle.communications.inventory.api.entity.common.Assignment;
import oracle.communications.inventory.api.equipment.EquipmentManager;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.connectivity.impl.ConnectivityUtils;
import oracle.communications.inventory.api.connectivity.impl.PipeManagerImpl;
import oracle.communications.inventory.api.entity.InventoryState;
import oracle.communications.inventory.api.entity.PhysicalPort;
import oracle.communications.inventory.api.entity.PhysicalPortSpecification;
import oracle.communications.inventory.api.entity.SpecRelationshipType;
import oracle.communications.inventory.api.entity.SpecificationRel;
import oracle.communications.inventory.api.specification.SpecManager;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.PipeDirection;
import oracle.communications.inventory.api.entity.PipeDirectionality;
import oracle.communications.inventory.api.entity.PipeDirectionalityPipePipeTPRelRel;
import oracle.communications.inventory.api.entity.PipeSpecification;
import oracle.communications.inventory.api.entity.PipeTerminationPoint;
import oracle.communications.inventory.api.entity.TypeOfTPDirectionality;
import oracle.communications.inventory.api.framework.logging.FeedbackMessage;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.framework.resource.MessageResource;
import oracle.communications.inventory.api.topology.BusinessObjectType;
import oracle.communications.inventory.api.topology.PathResultSet;
import oracle.communications.inventory.api.topology.PathSegment;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.Persistent;
import org.junit.jupiter.api.Test;

/**
 * The jobs of the pipe manager, run as a caller runs them: pipes "prefix-1".. of the specification
 * "prefix pipe".
 */
class PipeManagerJobsTest extends JobTestSupport {

    private final PipeManager manager = PersistenceHelper.makePipeManager();

    /**
     * The specification of the latest made() call, which tests read for search criteria and to
     * check copies.
     */
    private PipeSpecification spec;

    /** Creates the pipes prefix-id of the specification "prefix pipe" and commits them. */
    private List<Pipe> pipes(String prefix, String... ids) throws Exception {
        // commitAndBegin ends the transaction the pipes were created in, so each pipe is
        // reconnected to the new transaction before being returned.
        List<Pipe> made = made(prefix, ids);
        commitAndBegin();
        List<Pipe> connected = new ArrayList<Pipe>();
        for (Pipe pipe : made) {
            connected.add(pipe.connect());
        }
        return connected;
    }

    /** Creates the pipes prefix-id of the specification "prefix pipe" in the transaction. */
    private List<Pipe> made(String prefix, String... ids) throws Exception {
        // A new specification is created on every call, so spec always points at the specification
        // of the pipes made last.
        spec = createSpecification(PipeSpecification.class, prefix + " pipe");
        List<Pipe> made = new ArrayList<Pipe>();
        for (String id : ids) {
            Pipe pipe = manager.makePipe();
            pipe.setId(prefix + "-" + id);
            pipe.setName(prefix + "-" + id);
            pipe.setSpecification(spec);
            made.add(pipe);
        }
        // The list createPipes returns replaces the one passed in, and assertNoErrors stops the
        // test on any recorded error before the caller commits.
        made = manager.createPipes(made);
        assertNoErrors();
        return made;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Persistent> T connect(T entity) {
        return (T) entity.connect();
    }

    private static List<String> names(List<Pipe> pipes) {
        List<String> names = new ArrayList<String>();
        for (Pipe pipe : pipes) {
            names.add(pipe.getName());
        }
        return names;
    }

    private static void assertRecorded(String key, Object... args) {
        // Gathers every recorded error message, formats the expected one from the resource key and
        // arguments, and passes if that message is among them, so other errors do not fail it. The
        // message supplier runs only when the assertion fails.
        List<String> recorded = new ArrayList<String>();
        for (FeedbackMessage error : FeedbackProviderImpl.getFeedbackProvider().getErrors()) {
            recorded.add(error.getMessage());
        }
        String text = MessageResource.getMessage(key, null, Boolean.TRUE, args);
        assertTrue(recorded.contains(text), () -> text + " not in " + recorded);
    }

    @Test
    void findsPipesByCriteria() throws Exception {
        List<Pipe> made = pipes("PMF", "1", "2", "3");
        PipeSearchCriteria criteria = manager.makeExtendedPipeSearchCriteria();
        // The extended criteria with only the specification set give all three pipes, asserted in
        // name order.
        criteria.setPipeSpecification(spec);
        assertEquals(Arrays.asList("PMF-1", "PMF-2", "PMF-3"), names(manager.findPipes(criteria)));
        // Adding an equals-name item narrows the same criteria to PMF-2, and here the entities
        // themselves are compared rather than their names.
        CriteriaItem name = criteria.makeCriteriaItem();
        name.setValue("PMF-2");
        name.setOperator(CriteriaOperator.EQUALS);
        criteria.setName(name);
        assertEquals(Arrays.asList(made.get(1)), manager.findPipes(criteria));
        // Without criteria there is nothing to look for.
        assertTrue(manager.findPipes(null).isEmpty());
        // Null criteria give an empty list instead of throwing, and record the null-argument
        // message naming searchCriteria.
        assertRecorded("pipe.isNull", "searchCriteria");
    }

    @Test
    void updatesPipes() throws Exception {
        List<Pipe> made = pipes("PMU", "1", "2");
        // The names are changed on connected instances and stored by updatePipes, and the reads
        // after the commit reload them.
        made.get(0).setName("PMU-first");
        made.get(1).setName("PMU-second");
        manager.updatePipes(made);
        assertNoErrors();
        commitAndBegin();
        assertEquals("PMU-first", made.get(0).connect().getName());
        assertEquals("PMU-second", made.get(1).connect().getName());
        // A missing pipe is reported.
        assertTrue(manager.validatePreUpdatePipes(Arrays.asList((Pipe) null)).isEmpty());
        // A list holding one null pipe lets no pipe through validation and records the message
        // naming pipe.
        assertRecorded("pipe.isNull", "pipe");
    }
    @Test
    void deletesAndDisconnectsPipes() throws Exception {
        List<Pipe> made = pipes("PMD", "1", "2", "3");
        // subList(0, 2) deletes PMD-1 and PMD-2, so the search by specification finds only PMD-3.
        manager.deletePipes(made.subList(0, 2));
        assertNoErrors();
        commitAndBegin();
        PipeSearchCriteria criteria = manager.makePipeSearchCriteria();
        criteria.setPipeSpecification(spec);
        assertEquals(Arrays.asList("PMD-3"), names(manager.findPipes(criteria)));
        // Disconnecting leaves the pipe stored, with its admin state DISCONNECTED.
        manager.disconnectPipes(Arrays.asList(made.get(2).connect()));
        assertNoErrors();
        commitAndBegin();
        assertEquals(InventoryState.DISCONNECTED, made.get(2).connect().getAdminState());
        // Nothing to delete is reported.
        manager.deletePipes(new ArrayList<Pipe>());
        // An empty list, and not only a null one, is reported with the pipe-list key.
        assertRecorded("pipe.pipeListIsNull");
    }

    @Test
    void copiesPipes() throws Exception {
        List<Pipe> made = pipes("PMC", "1");
        // Two copies of PMC-1 are made, each keeping its name and specification and getting its
        // own two termination points.
        List<Pipe> copies = manager.copyPipes(made, 2);
        assertNoErrors();
        commitAndBegin();
        assertEquals(2, copies.size());
        for (Pipe copy : copies) {
            assertEquals("PMC-1", copy.getName());
            assertEquals(spec, copy.connect().getSpecification());
            assertEquals(2, manager.getPipeTerminationPoints(copy.connect()).size());
        }
        // A pipe that was never stored is not copied.
        Pipe unknown = manager.makePipe();
        // The pipe is made but never created, so copyPipes finds no pipe by its id, returns null
        // and records that id.
        unknown.setId("PMC-unknown");
        assertNull(manager.copyPipes(Arrays.asList(unknown), 1));
        assertRecorded("pipe.notFoundById", "PMC-unknown");
    }

    @Test
    void copiesAPipeWithItsChildPipes() throws Exception {
        // made() is used rather than pipes(), so the parent stays in the open transaction while
        // its child is created under it.
        Pipe parent = made("PMY", "P").get(0);
        Pipe child = manager.makePipe();
        child.setId("PMY-C");
        child.setName("PMY-C");
        child.setSpecification(spec);
        manager.createProvidesPipes(parent, Arrays.asList(child));
        commitAndBegin();
        List<Pipe> copies = manager.copyPipes(Arrays.asList(parent.connect()), 2);
        assertNoErrors();
        commitAndBegin();
        // The copies come back parents first, then children: two copies of PMY-P, then two of
        // PMY-C, and each parent copy has one child copy of its own.
        assertEquals(Arrays.asList("PMY-P", "PMY-P", "PMY-C", "PMY-C"), names(copies));
        assertEquals(Arrays.asList("PMY-C"), names(manager.getProvideChildPipes(copies.get(0).connect())));
        assertEquals(Arrays.asList("PMY-C"), names(manager.getProvideChildPipes(copies.get(1).connect())));
    }

    @Test
    void activatesAndDeactivatesPipes() throws Exception {
        List<Pipe> made = pipes("PMA", "1", "2");
        // Both pipes are deactivated, but only PMA-1 is activated again, so PMA-2 stays
        // UNAVAILABLE.
        manager.deactivatePipes(made);
        assertNoErrors();
        commitAndBegin();
        assertEquals(InventoryState.UNAVAILABLE, made.get(0).connect().getAdminState());
        manager.activatePipes(Arrays.asList(made.get(0).connect()));
        assertNoErrors();
        commitAndBegin();
        assertEquals(InventoryState.INSTALLED, made.get(0).connect().getAdminState());
        assertEquals(InventoryState.UNAVAILABLE, made.get(1).connect().getAdminState());
    }

    @Test
    void createsUpdatesAndAttachesTerminationPoints() throws Exception {
        List<Pipe> made = pipes("PMT", "1", "2");
        Pipe pipe = made.get(0);
        // Each created pipe already has two ends, so adding two more to PMT-2 gives 4. The result
        // is copied into a list so that the ends can be indexed.
        List<PipeTerminationPoint> ends = new ArrayList<PipeTerminationPoint>(manager.createPipeTerminationPoints(made.get(1), 2));
        assertNoErrors();
        assertEquals(4, manager.getPipeTerminationPoints(made.get(1)).size());
        ends.get(0).setName("PMT end");
        manager.updatePipeTerminationPoints(Arrays.asList(ends.get(0)));
        assertNoErrors();
        commitAndBegin();
        assertEquals("PMT end", connect(ends.get(0)).getName());
        // The other pipe's new ends become this pipe's ends too.
        manager.attachPipeTerminationPoint(pipe.connect(), connect(ends.get(0)), connect(ends.get(1)));
        // Attaching two of PMT-2's new ends to PMT-1 raises PMT-1's count from 2 to 4, and the
        // first end then belongs to both pipes; comparing sets makes the check independent of
        // order.
        assertNoErrors();
        commitAndBegin();
        assertEquals(4, manager.getPipeTerminationPoints(pipe.connect()).size());
        assertEquals(new HashSet<Pipe>(Arrays.asList(pipe, made.get(1))), manager.getPipes(connect(ends.get(0))));
        // An end must be given.
        manager.associatePipeTerminationPoint(pipe.connect(), null, connect(ends.get(1)));
        // With a null end, the association records the null-argument message naming
        // pipeTerminationPoint.
        assertRecorded("pipe.isNull", "pipeTerminationPoint");
    }

    @Test
    void laysOutTrailsOverPipes() throws Exception {
        List<Pipe> made = pipes("PML", "T", "1", "2", "3");
        Pipe trail = made.get(0);
        List<Pipe> path = Arrays.asList(made.get(1), made.get(2));
        // The trail runs over PML-1 then PML-2, from the A end of the first to the Z end of the
        // last, and its child pipes read the same before and after the commit.
        manager.createTrailPipe(trail, path, ConnectivityUtils.getAEndPoint(made.get(1)), ConnectivityUtils.getZEndPoint(made.get(2)));
        assertNoErrors();
        assertEquals(Arrays.asList("PML-1", "PML-2"), names(manager.getEnabledByChildPipes(trail)));
        commitAndBegin();
        trail = trail.connect();
        assertEquals(Arrays.asList("PML-1", "PML-2"), names(manager.getEnabledByChildPipes(trail)));
        // The trail's originating and terminating ends are the ends given at creation, in A then Z
        // order.
        assertEquals(Arrays.asList(ConnectivityUtils.getAEndPoint(made.get(1)), ConnectivityUtils.getZEndPoint(made.get(2))),
                manager.getOriginatingTerminatingTPs(trail));
        // A pipe in the path reports the trail that runs over it.
        assertEquals(Arrays.asList(trail), manager.getTrails(made.get(1).connect()));
        // The update replaces the path with PML-2 and PML-3 and moves the trail's ends to theirs.
        manager.updateTrailPipe(trail, Arrays.asList(made.get(2).connect(), made.get(3).connect()), ConnectivityUtils.getAEndPoint(made.get(2)),
                ConnectivityUtils.getZEndPoint(made.get(3)));
        assertNoErrors();
        commitAndBegin();
        trail = trail.connect();
        assertEquals(Arrays.asList("PML-2", "PML-3"), names(manager.getEnabledByChildPipes(trail)));
        // Removing both path pipes leaves the trail with no child pipes.
        manager.disassociatePipeFromTrail(trail, Arrays.asList(made.get(2).connect(), made.get(3).connect()));
        assertNoErrors();
        commitAndBegin();
        assertTrue(manager.getEnabledByChildPipes(trail.connect()).isEmpty());
        // A pipe may appear once in a trail.
        manager.validateTrail(trail.connect(), Arrays.asList(made.get(1), made.get(1)), null,
                ConnectivityUtils.getAEndPoint(made.get(1)), ConnectivityUtils.getZEndPoint(made.get(1)));
        // Validating a path that holds PML-1 twice records the duplicate message naming PML-1.
        assertRecorded("pipe.duplicateInputPipe", "PML-1");
    }

    @Test
    void createsAGapPipeInATrail() throws Exception {
        List<Pipe> made = made("PMG", "T", "1", "2");
        // A gap pipe joins the Z end of PMG-1 to the A end of PMG-2 within the trail, while the
        // pipes are still uncommitted from made().
        Pipe gap = manager.createGapPipe(made.get(0), ConnectivityUtils.getZEndPoint(made.get(1)), ConnectivityUtils.getAEndPoint(made.get(2)));
        assertNoErrors();
        commitAndBegin();
        assertTrue(gap.connect().getGapPipe());
        // One gap between each pair of channels of the pipes on either side.
        List<Pipe> left = manager.buildChannelPipes(null, made.get(1), new BigDecimal("1"), null, 2);
        // Each side gets two channels of rate 1 and two gaps result, so channels are paired by
        // position rather than every left channel with every right one, which would give four.
        List<Pipe> right = manager.buildChannelPipes(null, made.get(2), new BigDecimal("1"), null, 2);
        List<Pipe> gaps = manager.createGapPipeForChildPipes(made.get(0), null, ConnectivityUtils.getZEndPoint(made.get(1)),
                ConnectivityUtils.getAEndPoint(made.get(2)), left, right);
        assertNoErrors();
        commitAndBegin();
        assertEquals(2, gaps.size());
        assertTrue(gaps.get(1).connect().getGapPipe());
    }

    @Test
    void buildsChannelPipesInAFacility() throws Exception {
        List<Pipe> made = made("PMB", "T", "F");
        // Three channels of 1.544 are built on the facility PMB-F for the trail PMB-T, and a
        // channel's parent can be read before the commit.
        List<Pipe> channels = manager.buildChannelPipes(made.get(0), made.get(1), new BigDecimal("1.544"), null, 3);
        assertNoErrors();
        assertEquals(made.get(1), manager.getParentPipe(channels.get(0)));
        commitAndBegin();
        assertEquals(3, channels.size());
        assertEquals(channels, manager.getProvideChildPipes(made.get(1).connect()));
        assertEquals(made.get(1), manager.getParentPipe(channels.get(0).connect()));
        // A channel's end maps to the facility's end: the A end of the third channel maps to the A
        // end of PMB-F.
        assertEquals(ConnectivityUtils.getAEndPoint(made.get(1)),
                manager.getMappedParentTerminationPoint(ConnectivityUtils.getAEndPoint(channels.get(2).connect())));
        // A trail laid on the facility's second channel (as grooming lays it) is enabled by that channel.
        Pipe channel = channels.get(1).connect();
        // This implementation overload takes the facility and the chosen channel as separate
        // lists, and the channel's own ends become the trail's ends.
        new PipeManagerImpl().updateTrailPipe(made.get(0).connect(), Arrays.asList(made.get(1).connect()), Arrays.asList(channel),
                ConnectivityUtils.getAEndPoint(channel), ConnectivityUtils.getZEndPoint(channel), null);
        assertNoErrors();
        commitAndBegin();
        // Asking for the trail's channels on that facility gives only the second channel.
        assertEquals(Arrays.asList(channel), manager.getEnabledByChannelPipes(made.get(0).connect(), made.get(1).connect()));
    }

    @Test
    void navigatesParentAndChildPipes() throws Exception {
        List<Pipe> made = made("PMN", "P");
        Pipe parent = made.get(0);
        List<Pipe> children = new ArrayList<Pipe>();
        for (String id : new String[] {"C1", "C2"}) {
            Pipe child = manager.makePipe();
            child.setId("PMN-" + id);
            child.setName("PMN-" + id);
            child.setSpecification(spec);
            children.add(child);
        }
        // createProvidesPipes returns the stored children, and the parent, the child list and the
        // top provider all read back before the commit.
        children = manager.createProvidesPipes(parent, children);
        assertNoErrors();
        assertEquals(Arrays.asList("PMN-C1", "PMN-C2"), names(manager.getProvideChildPipes(parent)));
        assertEquals(parent, manager.getParentPipe(children.get(1)));
        // With one level of nesting, the top provider of a child is its parent.
        assertEquals(parent, manager.getTopProviderNode(children.get(0)));
        commitAndBegin();
        assertEquals(Arrays.asList("PMN-C1", "PMN-C2"), names(manager.getProvideChildPipes(parent.connect())));
        PipeSearchCriteria criteria = manager.makePipeSearchCriteria();
        // A search with only the parent set finds the two children in name order.
        criteria.setParentPipe(parent.connect());
        assertEquals(Arrays.asList("PMN-C1", "PMN-C2"), names(manager.findPipes(criteria)));
    }

    @Test
    void managesTheDirectionalityOfAPipe() throws Exception {
        Pipe pipe = pipes("PMR", "1").get(0);
        PipeDirectionality directionality = manager.makePipeDirectionality();
        // A one-way directionality is created on the pipe, and then the pipe's first termination
        // point relation is linked to it as the source.
        directionality.setPipeDirection(PipeDirection.UNI_DIRECTIONAL);
        directionality = manager.createPipeDirectionality(directionality, pipe);
        PipeDirectionalityPipePipeTPRelRel source = manager.makePipeDirectionalityPipePipeTPRelRel();
        source.setPipePipeTPRel(pipe.getPipeTerminationPoints().get(0));
        source.setTypeOfTPDirectionality(TypeOfTPDirectionality.SOURCE);
        manager.createPipeDirectionalityPipePipeTPRelRel(new HashSet<PipeDirectionalityPipePipeTPRelRel>(Arrays.asList(source)), directionality);
        assertNoErrors();
        commitAndBegin();
        directionality = connect(directionality);
        // After the commit the directionality holds the one relation linked to it.
        assertEquals(1, directionality.getPipePipeTPRels().size());
        // The direction is changed on the reconnected instance and stored with
        // updatePipeDirectionality.
        directionality.setPipeDirection(PipeDirection.BI_DIRECTIONAL);
        manager.updatePipeDirectionality(directionality, pipe.connect());
        assertNoErrors();
        commitAndBegin();
        assertEquals(PipeDirection.BI_DIRECTIONAL, connect(directionality).getPipeDirection());
        manager.deletePipeDirectionalities(pipe.connect(), Arrays.asList(connect(directionality)));
        assertNoErrors();
        commitAndBegin();
        // After the delete, a query for directionalities of this pipe finds none.
        assertTrue(PersistenceHelper.makeFinder().find(PipeDirectionality.class, "o.pipe = :p", new String[] {"p"},
                new Object[] {pipe.connect()}).isEmpty());
    }

    @Test
    void getsDisplayText() throws Exception {
        Pipe pipe = pipes("PMX", "1").get(0);
        // The id and name are both PMX-1 here, so the text holds that value twice, separated by a
        // space.
        assertEquals("PMX-1 PMX-1", manager.getPipeDisplayInfo(pipe));
        PipeTerminationPoint end = ConnectivityUtils.getAEndPoint(pipe);
        // A termination point's display text is its id.
        assertEquals(end.getId(), manager.getTerminationPointDisplayInfo(end));
    }
    /** Creates the equipment prefix-id, and commits. */
    private List<Equipment> equipment(String prefix, String... ids) throws Exception {
        // Makes the equipment under a new equipment specification and commits it, the way pipes()
        // does for pipes.
        EquipmentManager equipmentManager = PersistenceHelper.makeEquipmentManager();
        EquipmentSpecification equipmentSpec = createSpecification(EquipmentSpecification.class, prefix + " equipment");
        List<Equipment> cards = new ArrayList<Equipment>();
        for (String id : ids) {
            Equipment card = equipmentManager.makeEquipment();
            card.setId(prefix + "-" + id);
            card.setName(prefix + "-" + id);
            card.setSpecification(equipmentSpec);
            cards.add(card);
        }
        cards = equipmentManager.createEquipment(cards);
        assertNoErrors();
        commitAndBegin();
        return cards;
    }

    private Service service(String id) throws Exception {
        Service service = PersistenceHelper.makeEntity(Service.class);
        service.setId(id);
        service.setName(id);
        service.setSpecification(createSpecification(ServiceSpecification.class, id + " spec"));
        // Each service gets its own new specification, and the service is stored but not committed
        // here.
        return PersistenceHelper.makePersistenceManager().createEntity(service);
    }

    @Test
    void findsTheTerminationPointsOfATrailAndTheirAssignments() throws Exception {
        List<Pipe> made = pipes("PMP", "T", "1", "2");
        // createTrailPipe returns the trail, which is reconnected after the commit.
        Pipe trail = manager.createTrailPipe(made.get(0), made.subList(1, 3), ConnectivityUtils.getAEndPoint(made.get(1)),
                ConnectivityUtils.getZEndPoint(made.get(2)));
        assertNoErrors();
        commitAndBegin();
        trail = trail.connect();
        PipeTerminationPoint trailA = ConnectivityUtils.getAEndPoint(trail);
        PipeTerminationPoint firstA = ConnectivityUtils.getAEndPoint(made.get(1).connect());
        ChildPipeTerminationPointSearchCriteria criteria = manager.makeChildPipeTerminationPointSearchCriteria();
        criteria.setParentPipeTerminationPoint(trailA);
        // Searching the children of the trail's A end by the enabled relation finds only the A end
        // of PMP-1, the first pipe of the path.
        criteria.setPipeTPRelType(PipeTPRelType.ENABLED);
        List<PipeTPPipeTPRel> enabled = manager.findChildPipeTerminationPoints(criteria);
        assertEquals(1, enabled.size());
        assertEquals(firstA, enabled.get(0).getChildPipeTerminationPoint());
        // The enabled relation is also seen from the child's side, but it is not a mapping: unlike
        // a channel's end, PMP-1's A end has no mapped parent.
        assertEquals(Arrays.asList(trailA), manager.getParentTerminationPoints(firstA));
        assertNull(manager.getMappedParentTerminationPoint(firstA));
        // The first enabled-by ends are those of PMP-1, and all of them together are the 4 ends of
        // the two path pipes, two each.
        assertEquals(ConnectivityUtils.getPipeTerminationPoints(made.get(1).connect()), manager.getFirstEnabledByPipeTPs(trail));
        assertEquals(4, manager.getEnabledByPipeTerminationPoints(trail).size());
        // Equipment at the first pipe's A end: its assignments there, by state.
        List<Equipment> cards = equipment("PMP", "E1", "E2");
        AssignmentManager assignments = PersistenceHelper.makeAssignmentManager();
        // Both cards are assigned at the A end of PMP-1, so 2 assignments read back as ASSIGNED.
        assignments.assignResourceToTerminationPoint(firstA, cards, null, null);
        assertNoErrors();
        commitAndBegin();
        assertEquals(2, manager.getTerminationPointAssignments(Equipment.class, connect(firstA), AssignmentState.ASSIGNED).size());
        // Unassigning the first card leaves one assigned assignment, that of the second card.
        assignments.unassignResourceFromTerminationPoint(connect(firstA), Arrays.asList(cards.get(0)));
        assertNoErrors();
        commitAndBegin();
        List<Assignment> assigned = manager.getTerminationPointAssignments(Equipment.class, connect(firstA), AssignmentState.ASSIGNED);
        assertEquals(1, assigned.size());
        assertEquals(cards.get(1), assigned.get(0).getResource());
    }

    @Test
    void readsTheCapacityOfAPipeBetweenEquipment() throws Exception {
        // Mbps is looked up by id, and iterator().next() throws if it is absent.
        UnitOfMeasure mbps = PersistenceHelper.makeFinder().findById(UnitOfMeasure.class, "Mbps").iterator().next();
        Pipe facility = pipes("PMK", "F").get(0);
        // Four channels of 2.5 Mbps: the fraction survives the commit and a fresh read.
        manager.buildChannelPipes(null, facility, new BigDecimal("2.5"), mbps, 4);
        // Four channels of 2.5 Mbps make the facility's bandwidth 4 × 2.5 = 10 Mbps.
        assertNoErrors();
        commitAndBegin();
        List<Equipment> cards = equipment("PMK", "A", "Z");
        AssignmentManager assignments = PersistenceHelper.makeAssignmentManager();
        // One card is placed at each end of the facility, so the capacity is read between two
        // pieces of equipment.
        assignments.assignResourceToTerminationPoint(ConnectivityUtils.getAEndPoint(facility.connect()), cards.subList(0, 1), null, null);
        assignments.assignResourceToTerminationPoint(ConnectivityUtils.getZEndPoint(facility.connect()), cards.subList(1, 2), null, null);
        assertNoErrors();
        commitAndBegin();
        List<TopEdgeAvailableCapacity> capacities = manager.getPipeCapacity(facility.connect(), connect(mbps));
        assertEquals(1, capacities.size());
        // There is one capacity entry, with a maximum of 10 and a unit rate of 2.5. compareTo
        // ignores scale, so 10 and 10.0 count as equal, and the suppliers show the value read when
        // they differ.
        assertEquals(0, new BigDecimal("10").compareTo(capacities.get(0).getMaxBandwidth()), () -> capacities.get(0).getMaxBandwidth().toString());
        assertEquals(0, new BigDecimal("2.5").compareTo(capacities.get(0).getUnitBitRate()), () -> capacities.get(0).getUnitBitRate().toString());
    }

    @Test
    void completesThePendingCreateAndDeleteOfPipes() throws Exception {
        BusinessInteractionManager interactions = PersistenceHelper.makeBusinessInteractionManager();
        // The business interaction is stored and made the current context, so the pipes made next
        // are made under it.
        BusinessInteraction bi = interactions.makeBusinessInteraction();
        bi.setId("PMQ BI");
        bi.setName("PMQ BI");
        bi.setSpecification(createSpecification(BusinessInteractionSpec.class, "PMQ BI spec"));
        bi.setEffDate(new Date());
        bi = interactions.createBusinessInteraction(bi);
        interactions.switchContext(bi, null);
        List<Pipe> made = made("PMQ", "1", "2");
        commitAndBegin();
        // The pipes made under it are checked as they are completed: their ids are their own.
        manager.completeCreate(made.get(0).connect());
        // Each pipe made under the interaction is completed without error.
        manager.completeCreate(made.get(1).connect());
        assertNoErrors();
        // The context is switched off before the service is assigned, so that assignment is made
        // outside the interaction.
        interactions.switchContext((String) null, null);
        PersistenceHelper.makeAssignmentManager().assignResource(service("PMQ-S"), made.get(0).connect(), null, null, PipeAssignmentToService.class);
        assertNoErrors();
        commitAndBegin();
        // PMQ-2, which nothing consumes, completes its delete without error, while PMQ-1 is
        // consumed by PMQ-S.
        manager.completeDelete(made.get(1).connect());
        assertNoErrors();
        // A pipe still consumed is not deleted.
        manager.completeDelete(made.get(0).connect());
        // Deleting the consumed PMQ-1 records an error.
        assertTrue(FeedbackProviderImpl.hasErrors());
    }

    @Test
    void checksThatAPlannedPipeCanLeaveItsBusinessInteraction() throws Exception {
        List<Pipe> made = pipes("PMV", "1", "2");
        for (Pipe pipe : made) {
            // The pipes are marked planned within the transaction, without a commit.
            pipe.setObjectState(ObjectState.PLANNED);
        }
        // PMV-1 is consumed by a service and PMV-2 is not.
        PersistenceHelper.makeAssignmentManager().assignResource(service("PMV-S"), made.get(0), null, null, PipeAssignmentToService.class);
        assertNoErrors();
        // The unconsumed PMV-2 passes both the disassociation and the transfer checks, each given
        // a new, empty list.
        manager.validateDisassociation(made.get(1), new ArrayList<String>());
        manager.validateTransfer(made.get(1), new ArrayList<String>());
        assertNoErrors();
        // A planned pipe still consumed stays.
        manager.validateDisassociation(made.get(0), new ArrayList<String>());
        // The consumed PMV-1 fails the disassociation check with a recorded error.
        assertTrue(FeedbackProviderImpl.hasErrors());
    }
    @Test
    void findsWhatAPipeEndsOn() throws Exception {
        Pipe pipe = pipes("PMO", "1").get(0);
        EquipmentManager equipmentManager = PersistenceHelper.makeEquipmentManager();
        Equipment card = equipment("PMO", "E").get(0);
        PhysicalPortSpecification portSpec = createSpecification(PhysicalPortSpecification.class, "PMO port");
        SpecManager specManager = PersistenceHelper.makeSpecManager();
        SpecificationRel rel = specManager.makeSpecificationRel();
        rel.setName("PMO card-port");
        // The port specification is made a composite child of the card's specification, with the
        // parents-to-child maximum set to 1.
        rel.setParent(card.getSpecification());
        rel.setChild(portSpec);
        rel.setRelationshipType(SpecRelationshipType.COMPOSITE);
        rel.setParentsToChildMax(1);
        // The relationship starts one minute (60000 ms) before now, so its validity has begun when
        // the port is created.
        rel.getValidFor().setStartDate(new Date(System.currentTimeMillis() - 60000));
        specManager.createSpecificationRel(rel);
        commitAndBegin();
        PhysicalPort port = equipmentManager.makePhysicalPort();
        port.setId("PMO-P");
        port.setName("PMO-P");
        port.setSpecification(portSpec);
        // The port is created under the reconnected card.
        port = equipmentManager.createPhysicalPorts(connect(card), Arrays.asList(port)).get(0);
        assertNoErrors();
        commitAndBegin();
        PipeTerminationPoint end = ConnectivityUtils.getAEndPoint(pipe.connect());
        // The port is assigned at the pipe's A end.
        PersistenceHelper.makeAssignmentManager().assignResourceToTerminationPoint(end, Arrays.asList(connect(port)), null, null);
        assertNoErrors();
        commitAndBegin();
        // The A end ends on the port, both as the node and as the only resource.
        assertEquals(port, manager.getPipeTerminatedToNode(pipe.connect(), null, connect(end)));
        assertEquals(Arrays.asList(port), manager.getPipeTerminatedToResources(pipe.connect(), null, connect(end)));
        // The other end ends on nothing.
        assertNull(manager.getPipeTerminatedToNode(pipe.connect(), null, ConnectivityUtils.getZEndPoint(pipe.connect())));
    }
    @Test
    void configuresATrailAlongAPathAndRemovesItsEnablement() throws Exception {
        List<Pipe> made = pipes("PMZ", "1", "2", "3");
        // The trail is made with a name and specification but no id, and autoConfigure gives it
        // one, as the length check shows.
        Pipe trail = manager.makePipe();
        trail.setName("PMZ-T");
        trail.setSpecification(spec);
        // autoConfigure lays the trail over PMZ-1 and PMZ-2, from the A end of the first to the Z
        // end of the second.
        trail = manager.autoConfigure(trail, made.subList(0, 2), ConnectivityUtils.getAEndPoint(made.get(0)), ConnectivityUtils.getZEndPoint(made.get(1)));
        assertNoErrors();
        commitAndBegin();
        trail = trail.connect();
        assertTrue(trail.getId().length() > 0);
        assertEquals(Arrays.asList("PMZ-1", "PMZ-2"), names(manager.getEnabledByChildPipes(trail)));
        ArrayList<PathSegment> segments = new ArrayList<PathSegment>();
        PathSegment segment = new PathSegment();
        // A one-segment path over PMZ-3 replaces the trail's pipes and moves its ends to those of
        // PMZ-3.
        segment.setSegment(made.get(2).connect());
        segment.setSegmentTypeId(BusinessObjectType.PipeDao);
        segments.add(segment);
        PathResultSet path = new PathResultSet();
        path.setPathSegments(segments);
        manager.updateTrailPipeSegments(trail, path);
        assertNoErrors();
        commitAndBegin();
        trail = trail.connect();
        assertEquals(Arrays.asList("PMZ-3"), names(manager.getEnabledByChildPipes(trail)));
        assertEquals(Arrays.asList(ConnectivityUtils.getAEndPoint(made.get(2).connect()), ConnectivityUtils.getZEndPoint(made.get(2).connect())),
                manager.getOriginatingTerminatingTPs(trail));
        // Removing the enablement leaves the trail with no child pipes and leaves PMZ-3's A end
        // with no parent termination points.
        manager.deletePipeEnablement(trail);
        assertNoErrors();
        commitAndBegin();
        trail = trail.connect();
        assertTrue(manager.getEnabledByChildPipes(trail).isEmpty());
        assertTrue(manager.getParentTerminationPoints(ConnectivityUtils.getAEndPoint(made.get(2).connect())).isEmpty());
    }
}
