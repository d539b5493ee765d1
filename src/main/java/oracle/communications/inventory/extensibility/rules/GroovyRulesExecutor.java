/*
 * One overload takes an import container and returns an import result. The others take a rule set
 * name, a result type and a mix of binding map, fact collection and rule parameters, and return a
 * list typed by the caller.
 */
package oracle.communications.inventory.extensibility.rules;

import groovy.lang.Script;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import oracle.communications.inventory.api.common.container.ImportInventoryContainer;
import oracle.communications.inventory.api.common.container.ImportInventoryResult;
import oracle.communications.inventory.api.entity.RuleSetEntity;

/**
 * Runs a named Groovy rule set with facts, rule parameters or a binding map, and returns results of the
 * requested type.
 */
public interface GroovyRulesExecutor {
	ImportInventoryResult execute(String ruleSetName, ImportInventoryContainer container);
	
    <E> List<E> execute(String ruleSetName, Class resultType, Object... ruleParameters);
    
    <E> List<E> execute(String ruleSetName, Class resultType, Map<String,Object> bindingMap, Object... ruleParameters);
    
    <E> List<E> execute(String ruleSetName, Class resultType, Collection facts);

    <E> List<E> execute(String ruleSetName, Class resultType, Map<String,Object> bindingMap, Collection facts);
    
    <E> List<E> execute(String ruleSetName, Class resultType, Collection facts, Object... ruleParameters);

    <E> List<E> execute(String ruleSetName, Class resultType, Map<String,Object> bindingMap, Collection facts, Object... ruleParameters);
	
    /**
     * Compiles a rule set entity into a Script without running it; GroovyCompiler calls this and
     * treats any exception thrown as a compile failure.
     */
    Script compileGroovyScript(RuleSetEntity ruleSetEntity) throws Exception;
}
