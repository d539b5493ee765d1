package oracle.communications.inventory.extensibility.rules;

import java.util.List;

import oracle.communications.inventory.api.common.InventoryManager;
import oracle.communications.inventory.api.entity.RuleSetEntity;

/**
 * Creates, updates, deletes and looks up stored rule sets. getRuleSetEntity takes the rule set's
 * OID, findRuleSetEntity a single rule set name.
 */
public interface RulesAdministrator extends InventoryManager {
    void create (RuleSetEntity ruleSetEntity);
    void update (RuleSetEntity ruleSetEntity);
    void delete (RuleSetEntity ruleSetEntity);
    RuleSetEntity getRuleSetEntity (String oid);

    
    RulesSearchCriteria makeRulesSearchCriteria();
    RuleSetEntity makeRuleSetEntity();
    RuleSetEntity findRuleSetEntity (String name);
    List<RuleSetEntity> findRuleSetEntities (RulesSearchCriteria criteria);
}
