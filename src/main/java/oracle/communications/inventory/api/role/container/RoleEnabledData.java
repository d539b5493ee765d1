/*
 * Holds, in serializable form, one role-enabled entity type: its display name, entity class, role
 * class, role instance key, specification class and Specification, plus two in-use flags. The name
 * setter and the role-instance setter both put "instanceType." in front of their input. Only the
 * name setter then looks that key up through MessageResource, so the two getters return text of
 * different kinds. All other accessors store and return values unchanged.
 */
package oracle.communications.inventory.api.role.container;

import java.io.Serializable;

import oracle.communications.inventory.api.entity.Specification;
import oracle.communications.inventory.api.framework.resource.MessageResource;

public class RoleEnabledData implements Serializable{

    private static final long serialVersionUID = 1L;
    private String enabledEntityName;
    private Class enabledEntityClass;
    private Class entityRoleClass;
    private String entityRoleInstance;
    private Class enabledEntitySpec;
    private boolean roleInUse;
    private boolean newRoleInUse = false;
	private Specification spec = null;
    
    public Class getEnabledEntityClass() {
        return enabledEntityClass;
    }

    public void setEnabledEntityClass(Class enabledEntityClass) {
        this.enabledEntityClass = enabledEntityClass;
    }

    
    public String getEnabledEntityName() {
        return enabledEntityName;
    }

    public void setEnabledEntityName(String enabledEntityName) {
    	// The prefix forms the message key: for example, "Service" becomes "instanceType.Service",
    	// and a null argument becomes "instanceType.null" through string concatenation.
    	enabledEntityName = "instanceType."+enabledEntityName;
    	// The stored name is whatever MessageResource returns for the key. Passing a value read
    	// back from getEnabledEntityName into this setter therefore builds a new key rather than
    	// keeping the name.
    	enabledEntityName = MessageResource.getMessage(enabledEntityName);
        this.enabledEntityName = enabledEntityName;
    }
    
   
    public Class getEntityRoleClass() {
        return entityRoleClass;
    }

    public void setEntityRoleClass(Class entityRoleClass) {
        this.entityRoleClass = entityRoleClass;
    }

    public String getEntityRoleInstance() {
        return entityRoleInstance;
    }

    public void setEntityRoleInstance(String entityRoleInstance) {
    	// This value is kept as the prefixed key and is never looked up, unlike the entity name.
    	this.entityRoleInstance = "instanceType."+entityRoleInstance;
    }

    public boolean isRoleInUse() {
        return roleInUse;
    }

    public void setRoleInUse(boolean roleInUse) {
        this.roleInUse = roleInUse;
    }

    public boolean isNewRoleInUse() {
        return newRoleInUse;
    }

    public void setNewRoleInUse(boolean newRoleInUse) {
        this.newRoleInUse = newRoleInUse;
    }

    public Class getEnabledEntitySpec() {
        return enabledEntitySpec;
    }

    public void setEnabledEntitySpec(Class enabledEntitySpec) {
        this.enabledEntitySpec = enabledEntitySpec;
    }

    /**
     * @return the spec
     */
    public Specification getSpec() {
        return spec;
    }

    /**
     * @param spec the spec to set
     */
    public void setSpec(Specification spec) {
        this.spec = spec;
    }
       
}
