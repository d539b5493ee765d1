package oracle.communications.inventory.api;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

/**
 * A transition definition of the life cycle: for a business action and object activity, and
 * optionally an entity type and a specification, the business-state and object-state rules to
 * apply and the dependants to transition after the entity. Definitions come from the transition
 * registry; the transition manager clones them per entity subtype and per specification.
 */
public class Transition implements Cloneable {

    private String transitionName;
    private String groupName;
    private Object businessAction;
    private Activity objectActivity;
    private Class entityType;
    private String specName;
    private Class specType;
    /** The definition applies to the entity type and all its subtypes. */
    private boolean assignable;
    /** The definition was expanded from an assignable one for a subtype. */
    private boolean cloned;
    /** The definition applies only once a group holding it is bound to a specification. */
    private boolean templateOnly;
    /** The business action is offered among the entity's actions. */
    private boolean businessActionSelectable;
    private HashSet<BusinessStateTransition> businessStateTransitions = new HashSet<BusinessStateTransition>();
    private ObjectStateTransition objectStateTransition;
    private HashSet<Dependant> dependants = new HashSet<Dependant>();

    public String getTransitionName() {
        return transitionName;
    }

    public void setTransitionName(String transitionName) {
        this.transitionName = transitionName;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public Object getBusinessAction() {
        return businessAction;
    }

    public void setBusinessAction(Object businessAction) {
        this.businessAction = businessAction;
    }

    public Activity getObjectActivity() {
        return objectActivity;
    }

    public void setObjectActivity(Activity objectActivity) {
        this.objectActivity = objectActivity;
    }

    public Class getEntityType() {
        return entityType;
    }

    public void setEntityType(Class entityType) {
        this.entityType = entityType;
    }

    public String getSpecName() {
        return specName;
    }

    public void setSpecName(String specName) {
        this.specName = specName;
    }

    public Class getSpecType() {
        return specType;
    }

    public void setSpecType(Class specType) {
        this.specType = specType;
    }

    public boolean isAssignable() {
        return assignable;
    }

    public void setAssignable(boolean assignable) {
        this.assignable = assignable;
    }

    public boolean isCloned() {
        return cloned;
    }

    public void setCloned(boolean cloned) {
        this.cloned = cloned;
    }

    public boolean isTemplateOnly() {
        return templateOnly;
    }

    public void setTemplateOnly(boolean templateOnly) {
        this.templateOnly = templateOnly;
    }

    public boolean isBusinessActionSelectable() {
        return businessActionSelectable;
    }

    public void setBusinessActionSelectable(boolean businessActionSelectable) {
        this.businessActionSelectable = businessActionSelectable;
    }

    /**
     * Returns the business-state rules; the set is live.
     */
    public HashSet<BusinessStateTransition> getBusinessStateTransitions() {
        return businessStateTransitions;
    }

    public ObjectStateTransition getObjectStateTransition() {
        return objectStateTransition;
    }

    public void setObjectStateTransition(ObjectStateTransition objectStateTransition) {
        this.objectStateTransition = objectStateTransition;
    }

    /**
     * Returns the dependants; the set is live.
     */
    public HashSet<Dependant> getDependants() {
        return dependants;
    }

    /**
     * Builds the key this definition is cached under.
     */
    public TransitionKey generateKey() {
        TransitionKey key = new TransitionKey();
        key.setBusinessAction(businessAction);
        key.setObjectActivity(objectActivity);
        key.setEntityType(entityType);
        key.setSpecName(specName);
        key.setSpecType(specType);
        key.setAssignable(assignable);
        return key;
    }

    /**
     * Builds one states key per live business-state change of this definition (each from-state
     * to the to-state; a rule without from-states gives a key with a null from-state).
     */
    public Collection<StatesKey> generateLiveBusinessStateKeys() {
        List<StatesKey> keys = new ArrayList<StatesKey>();
        for (BusinessStateTransition state : businessStateTransitions) {
            StateTransition live = state.getLiveState();
            if (live == null) {
                continue;
            }
            List<Object> froms = new ArrayList<Object>(live.getFromValues());
            if (froms.isEmpty()) {
                froms.add(null);
            }
            for (Object from : froms) {
                StatesKey key = new StatesKey();
                key.setEntityType(entityType);
                key.setSpecName(specName);
                key.setSpecType(specType);
                key.setFrom(from);
                key.setTo(live.getToValue());
                keys.add(key);
            }
        }
        return keys;
    }

    /**
     * Returns a copy sharing the rules and dependants; only its own fields change independently.
     */
    @Override
    public Transition clone() {
        try {
            return (Transition) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return "Transition[" + transitionName + ", group " + groupName + ", " + generateKey() + "]";
    }
}
