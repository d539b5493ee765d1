/*
 * A serializable carrier for a topology change: it holds a string-to-string map, an action string
 * and a Subject. All three are set once through the constructor and read through getters, and
 * there are no setters.
 */
package oracle.communications.inventory.api.topology.utils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import javax.security.auth.Subject;

public class TopologyMessage implements Serializable {

    private static final long serialVersionUID = 1L;
    private Map<String,String> idType = new HashMap<String,String>();
    private String action = null;
    private Subject subject = null;

    public Map<String,String> getidType(){
        return idType;
    }
    
    /**
     * The given map reference is stored as is and replaces the initial empty map, so a null
     * argument makes getidType return null.
     */
    public TopologyMessage(Map<String,String> idType, String action, Subject subject) {
        this.idType = idType;
        this.action = action; 
        this.subject = subject;
    }

    public String getAction() {
        return action;
    }
    
    public Subject getSubject() {
        return subject;
    }

}
