package oracle.communications.inventory.extensibility.rules;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import oracle.communications.inventory.api.common.container.ImportInventoryContainer;
import oracle.communications.inventory.api.common.container.ImportInventoryResult;
import oracle.communications.inventory.api.entity.RuleSetEntity;

import org.kie.api.KieBase;
import org.kie.internal.runtime.StatefulKnowledgeSession;

/**
 * 
 * SPI interface for handling KIE based rule execution.
 */
public interface RulesExecutor {

    /**
     * Load the knowledge base and cache it in the form of Knowledge builder
     * against the ruleset name
     * @param ruleSet
     * @return
     * @throws java.lang.Exception
     */
    KieBase load(final RuleSetEntity ruleSet) throws Exception;
      
    /**
     * Remove compiled rules from internal cache
     * @param ruleSetName 
     */
    void unload(final String ruleSetName);

    /**
     * This is the only execute overload that takes neither a result class nor facts. The import
     * container is the whole input, and the outcome comes back as an ImportInventoryResult, not as
     * a List typed by resultClass. Java matches fixed-arity methods before variable-arity ones, so
     * a call like execute(name, null) binds here rather than to the varargs overloads. The null
     * then reaches the implementation as a null container, not as a null resultClass. No checked
     * exception is declared here, unlike load and compileRules. An implementation therefore has to
     * report rule failures through the returned result or through unchecked exceptions.
     */
    ImportInventoryResult execute(final String ruleSetName, final ImportInventoryContainer container);

    /**
     * Exceuting list of rules
     * @param <E>
     * @param ruleSetName Uniquely identifies a ruleset
     * @param resultClass Class of output entity
     * @param facts arraylist of facts used by knowledge session for match 
     * and evaluate rules.
     * @return
     */
    <E> List<E> execute(final String ruleSetName, final Class resultClass, final Object... facts);

    /**
     * Executing list of rules with global parameters
     * @param <E>
     * @param ruleSetName Uniquely identifies a ruleset
     * @param resultClass Class of output entity
     * @param globalParameters global Parameter of rule
     * @param facts arraylist of facts used by knowledge session for match 
     * and evaluate rules.
     * @return
     */
    <E> List<E> execute(final String ruleSetName, final Class resultClass, final Map<String, Object> globalParameters, final Object... facts);

    /**
     * @param <E>
     * @param ruleSetName uniquely identifies a rule set
     * @param resultClass  result Class of result list
     * @param factList a collection presenting a list of facts for a knowledge session
     * @return
     */
    <E> List<E> execute(final String ruleSetName, final Class resultClass, final Collection factList);

    /**
     * @param <E>
     * @param ruleSetName A unique name combining combination of table, column and ruleset
     * @param resultClass result Class of result entity list
     * @param globalParameters global paramters that a
     * @param factList a collection presenting a list of facts for a knowledge session
     * @return
     */
     <E> List<E> execute(final String ruleSetName, final Class resultClass, final Map<String, Object> globalParameters, final Collection factList);

    /**
     * @param <E>
     * @param ruleSetName A unique name combining combination of table, column and ruleset
     * @param resultClass result Class of result entity list
     * @param factList a collection presenting a list of facts for a knowledge session
     * @param facts arraylist of facts used by knowledge session for match 
     * and evaluate rules.
     * @return
     */
     <E> List<E> execute(final String ruleSetName, final Class resultClass, final Collection factList, final Object... facts);

    /**
     * @param <E>
     * @param ruleSetName uniquely identifies a rule set
     * @param resultClass a class to which result will be converted
     * @param globalParameters global parameter
     * @param factList a collection facts
     * @param facts
     * @return
     */
    <E> List<E> execute(final String ruleSetName, final Class resultClass, final Map<String, Object> globalParameters, final Collection factList, final Object... facts);
    
    /**
     * Compiles rule resources to validate as a part of 
     * uploading the ruleset into the system.
     * @param ruleSet
     * @return
     * @throws java.lang.Exception
     */
    StatefulKnowledgeSession compileRules(RuleSetEntity ruleSet) throws Exception;
}
