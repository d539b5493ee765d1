/*
 * Supplies the selectable values for a characteristic that lists application users. It asks
 * UserUtils for every user login name and looks up each user's display name. Each login name
 * becomes a name/value pair whose value is that display name, or the login name itself when no
 * display name comes back. Pairs are added in the order the user list is iterated.
 */
package oracle.communications.inventory.api.characteristic;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oracle.communications.inventory.api.entity.CharacteristicSpecification;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.security.UserUtils;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.NameValuePair;

/**
 * Provides the list of user names.
 */
public class UserQueryCharSourceImpl implements JavaQueryCharSource {

    private static final Log log = LogFactory.getLog(UserQueryCharSourceImpl.class);

    private static final String usersQuery = " SELECT DISTINCT CREATEDUSER FROM TASKFLOWOBJECT WHERE CREATEDUSER IS NOT NULL";

    /**
     *
     * @param charSpec charSpec
     * @return List<NameValuePair>
     * @throws Exception Exception
     */
    public List<NameValuePair> getCharacteristicValues(CharacteristicSpecification charSpec) throws Exception {
        List<String> uimuser = new ArrayList();
        List<NameValuePair> usersList = new ArrayList();
        uimuser =  UserUtils.getAllUimUsers();
        NameValuePair currentPair = null;
        // With no users the loop is skipped and an empty list is returned rather than null.
        if (!uimuser.isEmpty()) {
            for (Iterator user = uimuser.iterator(); user.hasNext(); ) {
                String userName = (String)user.next();
                String displayName = "";
                displayName = UserUtils.getDisplayName(userName);
                // When no display name is found, the login name fills both sides of the pair; for
                // example, user "user1" with no display name yields the pair (user1, user1).
                if (Utils.isEmpty(displayName)) {
                    //not available
                    displayName = userName;
                }
                // The pair's name is the login name and its value is the text to show for it.
                currentPair = new UserValuePair(userName, displayName);
                usersList.add(currentPair);
            }
        }
        return usersList;
    }

    /**
     * Mutable holder pairing a name with a value; the setters let callers change either part after
     * construction.
     */
    static class UserValuePair implements NameValuePair {
        private String name;
        private String value;

        public UserValuePair(String name, String val) {
            this.name = name;
            this.value = val;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }

        public void setName(String newName) {
            this.name = newName;
        }

        public void setValue(String newValue) {
            this.value = newValue;
        }

    }
}
