/*
 * Checks that each manager refuses a particular bad argument, such as a null, an empty list, an
 * unsaved specification, an unknown extension point or a specification not yet valid. Each refusal
 * must come as the guard's own exception type, with a message that is also recorded among the
 * current request's feedback errors. The assertStops helper does both checks for every test, and
 * text builds the expected message from the message catalog. Two further tests cover a security
 * violation, which must be rethrown as the same instance and recorded once, and a role policy set
 * in SystemConfig, which must refuse a woven operation.
 */
package oracle.communications.inventory.api.framework;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.security.AccessControlException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import oracle.communications.inventory.JobTestSupport;
import oracle.communications.inventory.api.common.TransitionManager;
import oracle.communications.inventory.api.entity.CustomObjectSpecification;
import oracle.communications.inventory.api.entity.ExtensionPointRuleSetType;
import oracle.communications.inventory.api.entity.LogicalDevice;
import oracle.communications.inventory.api.entity.common.Reservation;
import oracle.communications.inventory.api.entity.ResourceAction;
import oracle.communications.inventory.api.entity.Service;
import oracle.communications.inventory.api.entity.ServiceSpecification;
import oracle.communications.inventory.api.framework.config.SystemConfig;
import oracle.communications.inventory.api.framework.logging.FeedbackMessage;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.framework.resource.MessageResource;
import oracle.communications.inventory.api.service.ServiceManager;
import oracle.communications.platform.persistence.PersistenceHelper;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

/**
 * A mistake that a manager guards against (log.exception) stops the call with the guard's own
 * exception and message, recorded in the request's feedback, instead of running on into a
 * NullPointerException: one guard per manager.
 */
class GuardedMistakesTest extends JobTestSupport {

    /** Checks that the call stops with the exception type and the text recorded. */
    private static <T extends Throwable> T assertStops(Class<T> type, String text, Executable call) {
        // The exception is captured before the feedback is read, so the errors inspected are the
        // ones recorded by this very call.
        T thrown = assertThrows(type, call);
        List<String> recorded = new ArrayList<String>();
        // The feedback provider holds the errors recorded for the current request, so only
        // messages from this test's thread are collected.
        for (FeedbackMessage error : FeedbackProviderImpl.getFeedbackProvider().getErrors()) {
            recorded.add(error.getMessage());
        }
        // The message supplier prints every recorded text, so a failure shows what was recorded
        // instead of the expected message.
        assertTrue(recorded.contains(text), () -> recorded.toString());
        // The exception is returned so a caller can check more about it, as the access-control
        // test does with assertSame.
        return thrown;
    }

    /** The catalog text of a key. */
    private static String text(String key, Object... args) {
        // The expected text comes from the same catalog the managers use, so the tests do not
        // repeat its wording; args fill the message's placeholders, for example the extension
        // point name.
        return MessageResource.getMessage(key, null, Boolean.TRUE, args);
    }

    @Test
    void aTelephoneNumberIsNotCreatedFromNothing() {
        assertStops(IllegalArgumentException.class, text("number.telephoneNumbersIsNull"),
                () -> PersistenceHelper.makeTelephoneNumberManager().createTelephoneNumber(null));
    }

    @Test
    void itemsAreNotTransferredWithoutASourceBusinessInteraction() {
        assertStops(IllegalArgumentException.class, text("businessInteraction.missingSourceBI"),
                () -> PersistenceHelper.makeBusinessInteractionManager().transferItems(null, null));
    }

    @Test
    void aSpecificationIsNotBoundToNoTransitionGroups() throws Exception {
        // A real specification is created so that the null group list is the only bad argument the
        // guard can react to.
        CustomObjectSpecification spec = createSpecification(CustomObjectSpecification.class, "Guarded groups");
        assertStops(IllegalArgumentException.class, text("lifeCycle.missingGroup"),
                () -> PersistenceHelper.makeTransitionManager().associateTransitionGroup(spec, null));
    }

    @Test
    void aLogicalDeviceIsNotTransitionedWithoutAnAction() {
        LogicalDevice device = PersistenceHelper.makeLogicalDeviceManager().makeLogicalDevice();
        // The cast and the (Object) null choose the transition overload whose first argument is
        // the action, which is the argument the guard checks.
        assertStops(IllegalArgumentException.class, text("lifeCycle.businessActionRequired"),
                () -> ((TransitionManager) PersistenceHelper.makeLogicalDeviceManager()).transition((Object) null, device));
    }

    @Test
    void flowIdentifiersAreNotTransitionedWhenNoneAreGiven() {
        // The action is valid but no entities follow it in the varargs, so the guard on the entity
        // list must fire.
        assertStops(IllegalArgumentException.class, text("lifeCycle.invalidEntity"),
                () -> PersistenceHelper.makeFlowIdentifierManager().transition(ResourceAction.ACTIVATE));
    }

    @Test
    void aGroupReferenceIsNotCreatedFromNothing() {
        assertStops(IllegalArgumentException.class, text("inventoryGroup.referenceIsNull"),
                () -> PersistenceHelper.makeInventoryGroupManager().createInvGroupRef(null));
    }

    @Test
    void placeInvolvementsAreNotSearchedWithoutAnEntity() {
        // The search criteria are freshly made and carry no entity, which is the case the guard
        // rejects.
        assertStops(IllegalArgumentException.class, text("place.missingPlaceEnabledEntity"),
                () -> PersistenceHelper.makePlaceManager().findPlaceInvolvements(
                        PersistenceHelper.makePlaceManager().makePlaceInvolvementSearchCriteria()));
    }

    @Test
    void partyInvolvementsAreNotSearchedWithoutAnEntity() {
        assertStops(IllegalArgumentException.class, text("party.missingPartyEnabledEntity"),
                () -> PersistenceHelper.makePartyManager().findPartyInvolvements(
                        PersistenceHelper.makePartyManager().makePartyInvolvementSearchCriteria()));
    }

    @Test
    void noConditionsAreCreatedFromAnEmptyList() {
        // An empty list, not null, is passed, so the guard must treat an empty list as a missing
        // condition.
        assertStops(IllegalArgumentException.class, text("consumer.conditionIsNull"),
                () -> PersistenceHelper.makeConditionManager().createConditions(new ArrayList<>()));
    }

    @Test
    void aReservationIsNotUpdatedFromNothing() {
        // The cast chooses the overload that takes a single Reservation.
        assertStops(IllegalArgumentException.class, text("consumer.reservationIsNull"),
                () -> PersistenceHelper.makeReservationManager().updateReservation((Reservation) null));
    }

    @Test
    void theDependentResourcesOfNothingAreNotLookedUp() {
        // Some guards record a literal message rather than a catalog text, so the expected text is
        // written out here.
        assertStops(IllegalArgumentException.class, "resource == null",
                () -> PersistenceHelper.makeAssignmentManager().getDependentResources((Collection) null));
    }

    @Test
    void anUnsavedSpecificationIsNotCheckedForActivity() {
        // The specification is made but never created, so it is still transient when it is
        // checked.
        assertStops(IllegalArgumentException.class, "specification is transient",
                () -> PersistenceHelper.makeSpecManager().isSpecificationActive(
                        PersistenceHelper.makeSpecManager().makeSpecification(CustomObjectSpecification.class)));
    }

    @Test
    void aRuleSetIsNotTiedToAnExtensionPointThatDoesNotExist() {
        // The catalog message is filled with the point's name, so the recorded error names the
        // point that was not found.
        assertStops(IllegalArgumentException.class, text("extensibility.extensionPointNotFound", "No such point"),
                () -> PersistenceHelper.makeExtensionPointManager().createExtensionPointRuleSet("No such point",
                        "No such rules", ExtensionPointRuleSetType.BEFORE, 1, null, false));
    }

    @Test
    void aServiceIsNotCreatedFromASpecificationNotYetValid() throws Exception {
        ServiceSpecification spec = createSpecification(ServiceSpecification.class, "Guarded service spec");
        // 86,400,000 ms is one day, so the specification becomes valid only tomorrow, while the
        // service below starts today.
        spec.getValidFor().setStartDate(new Date(System.currentTimeMillis() + 86400000L));
        ServiceManager serviceManager = PersistenceHelper.makeServiceManager();
        Service service = serviceManager.makeService(Service.class);
        service.setName("Guarded service");
        service.setSpecification(spec);
        service.getValidFor().setStartDate(new Date());
        // The expected message is filled with the specification's name.
        assertStops(IllegalArgumentException.class, text("service.createError.inactiveServiceSpec", spec.getName()),
                () -> serviceManager.createService(Collections.singletonList(service)));
    }

    /** An access-control violation is recorded and refused. */
    @Test
    void anAccessControlViolationIsRecordedAndRefused() {
        AccessControlException violation = new AccessControlException("no access to the router");
        // assertSame requires the very instance that was passed in, not a wrapper or a copy.
        assertSame(violation, assertStops(AccessControlException.class, "no access to the router",
                () -> PersistenceHelper.makeSecurityManager().handleSecurityViolation(violation)));
        // Exactly one error means the violation is recorded once.
        assertEquals(1, FeedbackProviderImpl.getFeedbackProvider().getErrors().size());
    }

    /** A policy on a woven operation, named after the operation and not its body, refuses a user without its role. */
    @Test
    void aPolicyOnAWovenOperationRefusesAUserWithoutItsRole() {
        // The policy key is policy., then the class name, a dot and the method name; its value is
        // the role the caller must hold.
        SystemConfig.getInstance().getConfig().setProperty("policy.PlaceManagerImpl.deleteGeographicPlace", "Admin");
        try {
            // With an empty list the operation has no places to delete, so the
            // AccessControlException can only come from the policy check.
            assertThrows(AccessControlException.class,
                    () -> PersistenceHelper.makePlaceManager().deleteGeographicPlace(Collections.emptyList()));
        } finally {
            // The setting is removed in finally because SystemConfig is a shared instance and the
            // policy would otherwise reach later tests.
            SystemConfig.getInstance().getConfig().remove("policy.PlaceManagerImpl.deleteGeographicPlace");
        }
    }
}
