package oracle.communications.inventory.api;

import java.util.ArrayList;
import java.util.List;

/**
 * A dependant of a transition definition: related entities that are transitioned after the
 * parent. They are reached through the parent's attribute (a single entity or a collection when
 * collection is set), and through one more attribute of each when weakReference is set. They are
 * transitioned by the named transitions, else by the parent's business action.
 */
public class Dependant {

    private String attributeName;
    private boolean collection;
    private String weakReference;
    private boolean useDependentObjectActivity = true;
    private List<String> transitionNames = new ArrayList<String>();

    public String getAttributeName() {
        return attributeName;
    }

    public void setAttributeName(String attributeName) {
        this.attributeName = attributeName;
    }

    public boolean isCollection() {
        return collection;
    }

    public void setCollection(boolean collection) {
        this.collection = collection;
    }

    public String getWeakReference() {
        return weakReference;
    }

    public void setWeakReference(String weakReference) {
        this.weakReference = weakReference;
    }

    /**
     * True (the default) when the fallback transition uses the dependant's own object activity,
     * false when it uses the parent definition's.
     */
    public boolean isUseDependentObjectActivity() {
        return useDependentObjectActivity;
    }

    public void setUseDependentObjectActivity(boolean useDependentObjectActivity) {
        this.useDependentObjectActivity = useDependentObjectActivity;
    }

    /**
     * Returns the names of the transitions to try; the list is live.
     */
    public List<String> getTransitionNames() {
        return transitionNames;
    }

    @Override
    public String toString() {
        return "Dependant[" + attributeName + ", " + weakReference + ", " + transitionNames + "]";
    }
}
