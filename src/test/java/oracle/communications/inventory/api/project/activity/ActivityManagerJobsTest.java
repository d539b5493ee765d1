package oracle.communications.inventory.api.project.activity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.List;

import oracle.communications.inventory.JobTestSupport;
import oracle.communications.inventory.api.entity.Activity;
import oracle.communications.inventory.api.entity.ActivityType;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.platform.persistence.PersistenceHelper;
import org.junit.jupiter.api.Test;

/**
 * The jobs of the activity manager, each run as a caller runs it.
 */
class ActivityManagerJobsTest extends JobTestSupport {

    private final ActivityManager manager = PersistenceHelper.makeActivityManager();

    private ActivityType activityType(String name) {
        ActivityType type = manager.getActivityType(name);
        if (type == null) {
            type = PersistenceHelper.makeEntity(ActivityType.class);
            type.setName(name);
            PersistenceHelper.makePersistenceManager().createEntity(type);
        }
        return type;
    }

    private Activity createActivity(String name) throws Exception {
        Activity activity = manager.makeActivity();
        activity.setName(name);
        activity.setActivityType(activityType("ACT type"));
        List<Activity> created = manager.createActivity(Collections.singletonList(activity));
        assertNoErrors();
        return created.get(0);
    }

    private List<Activity> findByName(String name) throws Exception {
        ActivitySearchCriteria criteria = manager.makeActivitySearchCriteria();
        criteria.setName(criteria.makeCriteriaItem());
        criteria.getName().setValue(name);
        criteria.getName().setOperator(CriteriaOperator.EQUALS);
        return manager.findActivity(criteria);
    }

    @Test
    void createsAnActivity() throws Exception {
        Activity activity = createActivity("ACT create");
        assertTrue(manager.getAllActivityTypes().contains(activity.getActivityType()));
        assertEquals(0, activity.getPercentComplete());
    }

    @Test
    void findsActivitiesByName() throws Exception {
        createActivity("ACT find");
        List<Activity> found = findByName("ACT find");
        assertEquals(1, found.size());
    }

    @Test
    void validatesAnActivity() throws Exception {
        Activity activity = createActivity("ACT validate");
        manager.validate(activity);
        assertNoErrors();
        Activity unnamed = manager.makeActivity();
        unnamed.setActivityType(activity.getActivityType());
        assertThrows(ValidationException.class, () -> manager.validate(unnamed));
    }
}
