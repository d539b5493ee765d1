package oracle.communications.inventory.extensibility.rules.impl;

import groovy.lang.Binding;
import groovy.lang.Script;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.communications.inventory.api.common.BaseInvManager;
import oracle.communications.inventory.api.common.container.ImportInventoryContainer;
import oracle.communications.inventory.api.common.container.ImportInventoryResult;
import oracle.communications.inventory.api.entity.RuleSetEntity;
import oracle.communications.inventory.api.exception.WSRuntimeException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.extensibility.extension.util.ExtensionPointRuleContext;
import oracle.communications.inventory.extensibility.rules.GroovyRulesExecutor;
import oracle.communications.inventory.extensibility.rules.InvGroovyService;
import oracle.communications.inventory.extensibility.rules.RulesAdministrator;
import oracle.communications.inventory.extensibility.rules.RulesExecutor;
import oracle.communications.platform.persistence.PersistenceHelper;

import org.codehaus.groovy.control.CompilationFailedException;

/**
 * Executes Groovy rule sets.
 *
 */
public class GroovyRulesExecutorImpl extends BaseInvManager implements GroovyRulesExecutor {

    /**
     * The logger
     */
    private static Log log = LogFactory.getLog(RulesExecutor.class);

    /**
     * Whether debug logging is enabled, checked once per instance
     */
    private final boolean debugEnabled = log.isDebugEnabled();

    /**
     * Constructor of GroovyRulesExecutorImpl
     *
     */
    public GroovyRulesExecutorImpl() {
        super();
    }

    /**
     * The implementation of import inventory is only resolved to this method.
     *
     * @param ruleName the rules name
     * @param importInventoryContainer the rules parameter
     * @return ImportInventoryResult - The import result from import inventory
     * @throws WSRuntimeException the exception during runtime
     */
    @Override
    public ImportInventoryResult execute(String ruleName, ImportInventoryContainer importInventoryContainer)
            throws WSRuntimeException {
        // These debug lines read the container before the try below, so they run outside its
        // exception wrapping.
        if (debugEnabled) {
            log.debug("", "IN GroovyRulesExecutorImpl.execute()");
            log.debug("", "ruleName:" + ruleName);
            log.debug("", "importInventoryContainer.getFile():" + importInventoryContainer.getFile());
            log.debug("", "importInventoryContainer.getAttachment():" + importInventoryContainer.getAttachment());
        }

        try {
            // This executor is passed along with the container so the rule script can reach it as
            // a parameter.
            List returned = execute(ruleName, null, importInventoryContainer, this);
            ImportInventoryResult result = null;
            // Takes the first ImportInventoryResult in the list and ignores any later ones; stays
            // null when the rule produced none.
            for (Object item : returned) {
                if (item instanceof ImportInventoryResult) {
                    result = (ImportInventoryResult) item;
                    break;
                }
            }
            if (debugEnabled) {
                log.debug("", "Result:" + result);
                log.debug("", "Download available:" + (result != null && result.isDownloadAvailable()));
            }
            return result;
        } catch (Throwable t) {
            t.printStackTrace();
            throw new WSRuntimeException("Inventory runtime exception:" + t.getLocalizedMessage() + "\n importInventory");
        }
    }

    /**
     * Execute a rule set with the ruleParameters. This proceeds in the following sequence: 1. Create the ruleSet by extracting it from the entity 2. Make the predefined variables available to the binding.
     * Variables that are added are: log - The logger ruleSetName - The name of the rule set ruleParameters - A java.util.List of the ruleParameters passed into the binding
     *
     * @param <E> returned future object type
     * @param ruleSetName the rules name
     * @param filterClass the filter class
     * @param ruleParameters the rules parameters
     * @return List - The results from the rule execution
     */
    @Override
    public <E> List<E> execute(String ruleSetName, Class filterClass, Object... ruleParameters) {
        // An empty map means no extra variables are bound beyond the fixed ones.
        return execute(ruleSetName, filterClass, new HashMap(), ruleParameters);
    }

    /**
     * Execute a rule set with the ruleParameters. This proceeds in the following sequence: 1. Create the ruleSet by extracting it from the entity 2. Make the predefined variables available to the binding.
     * Variables that are added are: log - The logger ruleSetName - The name of the rule set ruleParameters - A java.util.List of the ruleParameters passed into the binding
     *
     * @param <E> returned future object type
     * @param ruleSetName the rules name
     * @param filterClass the filter class
     * @param globals the global Map Data
     * @param ruleParameters the rules parameters
     * @return List - The results from the rule execution
     */
    @Override
    public <E> List<E> execute(String ruleSetName, Class filterClass, Map<String, Object> globals, Object... ruleParameters) {
        if (debugEnabled) {
            log.debug("", "In execute of ruleset " + ruleSetName);
        }

        Object preReturnObjects = null;
        List<E> returnObjects = new ArrayList<E>();

        // Null inputs log an error and return an empty list instead of throwing.
        if (ruleSetName == null) {
            log.error("", "ruleSetName can not be null");
            return returnObjects;
        }

        if (ruleParameters == null) {
            log.error("", "ruleParameters can not be null");
            return returnObjects;
        }

        if (debugEnabled) {
            log.debug("", "Start execute rule set " + ruleSetName + " on ruleParameters with " + ruleParameters.length + " objects");
        }

        try {
            // Lookup, binding and script run share one try, so any Exception here is logged and
            // the list is returned as filled so far.
            RuleSetEntity rulesetEntity = getRuleSetEntity(ruleSetName);
            String rulesetEntityContent = rulesetEntity.getExtensionContent();
            //if the rule set is found, make the binding and then run the groovy code
            //create service instance binding

            Binding parmsBinding = makeBinding(ruleSetName, globals, null, ruleParameters);
            // Wall-clock timing, used only for the debug message.
            long start = new Date().getTime();
            preReturnObjects = runGroovy(ruleSetName, rulesetEntityContent, parmsBinding);
            if (debugEnabled) {
                log.debug("", "Time to execute rule set " + ruleSetName + ": " + ((new Date().getTime()) - start) + " ms");
            }
            //We will default to the return of the rule set script.
            if (filterClass != null) {
                // The script result leads the list only when a filter class is given. With
                // parameters [ctx, a] and result r, the list is [r, ctx, a] with a filter and
                // [ctx, a] without.
                returnObjects.add((E) preReturnObjects);
            }
            for (Object object : ruleParameters) {
                if (debugEnabled) {
                    log.debug("", "Adding " + object + " to return value.");
                }
                // The context gets the script result only when it is non-null, so a null result
                // leaves its previous return value untouched.
                if (object instanceof ExtensionPointRuleContext) {
                    //Set a result object for any ExtensionPointRuleContext.
                    if (preReturnObjects != null) {
                        ((ExtensionPointRuleContext) object).setReturnValue(preReturnObjects);
                    }
                }
                // Every parameter is returned in its original order, including contexts and
                // containers.
                returnObjects.add((E) object);
            }

            //May be specialized in the rule to pass on the Import result. Add to the return.
            if (preReturnObjects != null && preReturnObjects instanceof ImportInventoryResult) {
                // An ImportInventoryResult is appended last. With a filter class it therefore
                // appears twice, at the head and at the end.
                returnObjects.add((E) preReturnObjects);
            }

        } catch (Exception e) {
            log.error("", e);
        }

        return returnObjects;
    }

    /**
     * Execute a rule set. This proceeds in the following sequence: 1. Create the ruleSet by extracting it from the entity 2. Make the predefined variables available to the binding. Variables that are added are: log - The logger ruleSetName - The name of the rule set collection - A java.util.List of the collection passed into the call.
     *
     * @param ruleSetName the rules name
     * @param filterClass the filter class
     * @param collection the collection used in the rule
     * @return List - The results from the rule execution
     */
    @Override
    public <E> List<E> execute(String ruleSetName, Class filterClass, Collection collection) {
        // Null globals are allowed; makeBinding skips an absent map.
        return execute(ruleSetName, filterClass, null, collection);
    }

    /**
     * Execute a rule set. This proceeds in the following sequence: 1. Create the ruleSet by extracting it from the entity 2. Make the predefined variables available to the binding. Variables that are added are: log - The logger ruleSetName - The name of the rule set collection - A java.util.List of the collection passed into the call.
     *
     * @param ruleSetName the rules name
     * @param filterClass the filter class
     * @param globalData the global Map Data
     * @param collection the collection used in the rule
     * @return List - The results from the rule execution
     */
    @Override
    public <E> List<E> execute(String ruleSetName, Class filterClass, Map<String, Object> globalData, Collection collection) {
        if (debugEnabled) {
            log.debug("", "In execute of ruleset " + ruleSetName);
        }

        Object preReturnObjects = null;
        List<E> returnObjects = new ArrayList<E>();

        if (ruleSetName == null) {
            log.error("", "ruleSetName can not be null");
            return returnObjects;
        }

        // An empty collection passes this check but is not bound for the script.
        if (collection == null) {
            log.error("", "collection can not be null");
            return returnObjects;
        }

        if (debugEnabled) {
            log.debug("", "Start execute rule set " + ruleSetName + " on collection with " + collection.size() + " objects");
        }

        try {
            RuleSetEntity rulesetEntity = getRuleSetEntity(ruleSetName);
            String rulesetEntityContent = rulesetEntity.getExtensionContent();
            //if the rule set is found, make the binding and then run the groovy code
            //create service instance binding

            Binding parmsBinding = makeBinding(ruleSetName, globalData, collection, null);
            long start = new Date().getTime();
            preReturnObjects = runGroovy(ruleSetName, rulesetEntityContent, parmsBinding);
            if (debugEnabled) {
                log.debug("", "Time to execute rule set " + ruleSetName + ": " + ((new Date().getTime()) - start) + " ms");
            }
            //We will default to the return of the rule set script.
            if (filterClass != null) {
                // The filter class only decides whether the collection is appended. With result r
                // the list is [r] with a filter and [r, collection] without. The collection is
                // added as one element, not flattened.
                returnObjects.add((E) preReturnObjects);
            } else {
                //Return objects and collection if no interface.
                returnObjects.add((E) preReturnObjects);
                returnObjects.add((E) collection);
            }
        } catch (Exception e) {
            log.error("", e);
        }
        return returnObjects;
    }

    /**
     * Execute a rule set with the collection and ruleParameters. This proceeds in the following sequence: 1. Create the ruleSet by extracting it from the entity 2. Make the predefined variables available to the binding.
     * Variables that are added are: log - The logger ruleSetName - The name of the rule set collection - A java.util.List of the collection passed into the call. ruleParameters - A java.util.List of the ruleParameters
     * passed into the binding
     *
     * @param ruleSetName the rules name
     * @param filterClass the filter class
     * @param collection the collection used in the rule
     * @param ruleParameters the rules parameters
     * @return <code>List</code> - The results from the rule execution
     */
    @Override
    public <E> List<E> execute(String ruleSetName, Class filterClass, Collection collection, Object[] ruleParameters) {
        // An empty map means no extra variables are bound beyond the fixed ones.
        return execute(ruleSetName, filterClass, new HashMap(), collection, ruleParameters);
    }

    /**
     * Execute a rule set with the collection and ruleParameters. This proceeds in the following sequence: 1. Create the ruleSet by extracting it from the entity 2. Make the predefined variables available to the binding.
     * Variables that are added are: log - The logger ruleSetName - The name of the rule set collection - A java.util.List of the collection passed into the call. ruleParameters - A java.util.List of the ruleParameters
     * passed into the binding
     *
     * @param ruleSetName the rules name
     * @param filterClass the filter class
     * @param globalData the global Map Data
     * @param collection the collection used in the rule
     * @param ruleParameters the rules parameters
     * @return <code>List</code> - The results from the rule execution
     */
    @Override
    public <E> List<E> execute(String ruleSetName, Class filterClass, Map<String, Object> globalData, Collection collection, Object[] ruleParameters) {
        if (debugEnabled) {
            log.debug("", "In execute of ruleset " + ruleSetName);
        }

        Object preReturnObjects = null;
        List<E> returnObjects = new ArrayList<E>();

        if (ruleSetName == null) {
            log.error("", "ruleSetName can not be null");
            return returnObjects;
        }

        // Both the collection and the parameters must be non-null; either one missing returns an
        // empty list.
        if (collection == null) {
            log.error("", "collection can not be null");
            return returnObjects;
        }

        if (ruleParameters == null) {
            log.error("", "ruleParameters can not be null");
            return returnObjects;
        }

        if (debugEnabled) {
            log.debug("", "Start execute rule set " + ruleSetName + " on collection with " + collection.size()
                    + " objects and ruleParameters with " + ruleParameters.length + " objects");
        }

        try {
            RuleSetEntity rulesetEntity = getRuleSetEntity(ruleSetName);
            String rulesetEntityContent = rulesetEntity.getExtensionContent();
            //if the rule set is found, make the binding and then run the groovy code
            //create service instance binding

            Binding parmsBinding = makeBinding(ruleSetName, globalData, collection, ruleParameters);
            long start = new Date().getTime();
            preReturnObjects = runGroovy(ruleSetName, rulesetEntityContent, parmsBinding);
            if (debugEnabled) {
                log.debug("", "Time to execute rule set " + ruleSetName + ": " + ((new Date().getTime()) - start) + " ms");
            }
            //We will default to the return of the rule set script.
            if (filterClass != null) {
                // The list starts with the script result, then the collection when there is no
                // filter, then each parameter. An ImportInventoryResult is appended again at the
                // end.
                returnObjects.add((E) preReturnObjects);
            } else {
                //Return objects and collection if no interface.
                returnObjects.add((E) preReturnObjects);
                returnObjects.add((E) collection);
            }
            for (Object object : ruleParameters) {
                if (debugEnabled) {
                    log.debug("", "Adding " + object + " to return value.");
                }
                // The context gets the script result only when it is non-null, so a null result
                // leaves its previous return value untouched.
                if (object instanceof ExtensionPointRuleContext) {
                    //Set a result object for any ExtensionPointRuleContext.
                    if (preReturnObjects != null) {
                        ((ExtensionPointRuleContext) object).setReturnValue(preReturnObjects);
                    }
                }
                returnObjects.add((E) object);
            }

            //May be specialized in the rule to pass on the Import result. Add to the return.
            if (preReturnObjects != null && preReturnObjects instanceof ImportInventoryResult) {
                returnObjects.add((E) preReturnObjects);
            }
        } catch (Exception e) {
            log.error("", e);
        }

        return returnObjects;
    }

    /**
     * Compile RuleSet Groovy Script which is defined in RuleSetEntity
     *
     * @param ruleSetEntity the rule set holding the script
     * @return Compiled script
     * @throws Exception if the script fails to compile
     */
    @Override
    public Script compileGroovyScript(RuleSetEntity ruleSetEntity) throws Exception {
        if (debugEnabled) {
            log.debug("", "Start the compiling of Groovy Script ....:" + ruleSetEntity.getName());
            log.debug("", "Compling start Time :" + new Date(System.currentTimeMillis()));
        }
        Script compiledScript = null;
        try {
            // Only compilation failures are logged here before being rethrown; other exceptions
            // from createScript propagate unlogged.
            compiledScript = InvGroovyService.createScript(ruleSetEntity.getName(), ruleSetEntity.getExtensionContent());
            if (debugEnabled) {
                log.debug("", "Returning from compileGroovyScript() API..");
            }
        } catch (CompilationFailedException e) {
            log.error("", false, "Groovy compilation failed with reason");
            log.error("", false, e);
            throw e;
        }
        if (debugEnabled) {
            log.debug("", "end of compiling of Groovy Script for the ruleset :" + ruleSetEntity.getName());
            log.debug("",  "Compling end Time :" + new Date(System.currentTimeMillis()));
        }
        return compiledScript;
    }

    private RuleSetEntity getRuleSetEntity(String name) {
        // A new administrator is obtained for every lookup.
        RulesAdministrator rulesAdministrator = PersistenceHelper.makeRulesAdministrator();
        return rulesAdministrator.findRuleSetEntity(name);
    }

    /**
     * Make the binding used in the rule set execution.
     *
     * @param ruleSetName the rules name
     * @param globalData the global Map Data
     * @param collection the collection used in the rule
     * @param ruleParameters the rules parameters
     * @return Binding
     */
    private Binding makeBinding(String ruleSetName, Map<String, Object> globalData, Collection collection, Object... ruleParameters) {
        Binding binding = new Binding();
        // Unlike the debugEnabled flag cached when the instance is built, this reads the logger
        // level on every call.
        if (log.isDebugEnabled()) {
            log.debug("", "Setting binding in GroovyRulesExecutorImpl");
        }

        // Scripts see the name as "rulesetName", with a lower-case s, not "ruleSetName".
        binding.setVariable("log", log);
        binding.setVariable("rulesetName", ruleSetName);
        if (globalData != null && globalData.size() > 0) {
            for (String key : globalData.keySet()) {
                // Globals are bound after the fixed variables, so a global keyed "log" or
                // "rulesetName" replaces them.
                binding.setVariable(key, globalData.get(key));
            }
        }

        // Keeps only the parameters that are not bound under their own name, in their original
        // order.
        ArrayList<Object> ruleParams = new ArrayList<Object>();
        if (ruleParameters != null) {
            for (Object object : ruleParameters) {
                if (debugEnabled) {
                    log.debug("", "Adding " + object + " to binding.");
                }

                // If several contexts or containers are passed, the last one of each type wins.
                // They are left out of the ruleParameters list.
                if (object instanceof ExtensionPointRuleContext) {
                    binding.setVariable("extensionPointRuleContext", (ExtensionPointRuleContext) object);
                } else if (object instanceof ImportInventoryContainer) {
                    binding.setVariable("importInventoryContainer", (ImportInventoryContainer) object);
                } else {
                    ruleParams.add(object);
                }
            }
        }

        //The list is bound whenever parameters were passed, even if all of them were bound under their own names
        //and the list itself ends up empty.
        if (ruleParameters != null && ruleParameters.length > 0) {
            binding.setVariable("ruleParameters", ruleParams);
        }

        if (collection != null && !collection.isEmpty()) {
            //Only a non-empty collection is bound
            binding.setVariable("collection", collection);
        }
        return binding;
    }

    /**
     * Run groovy logic of ruleset.
     *
     * @param ruleSetName the rules name
     * @param scriptText the script
     * @param paramsBinding the binding used to pass the variables to the groovy script
     * @return Object result from groovy script
     */
    private Object runGroovy(String ruleSetName, String scriptText, Binding paramsBinding) throws Exception {
        if (debugEnabled) {
            log.debug("", "Start running the Groovy for the ruleset : " + ruleSetName);
            log.debug("", "Start Time :" + new Date(System.currentTimeMillis()));
        }
        Object result = null;
        try {
            // A script that throws is logged here and the exception is passed on to the caller.
            result = InvGroovyService.runScript(ruleSetName, scriptText, paramsBinding);
        } catch (Exception e) {
            // The message key goes first and the rule set name plus exception message second.
            log.error("extensibility.rules.groovy.runError", ruleSetName + " " + e.getMessage());
            e.printStackTrace();
            throw e;
        }
        if (debugEnabled) {
            log.debug("", "End the Groovy Script running for the ruleset : " + ruleSetName);
            log.debug("", "End Time :" + new Date(System.currentTimeMillis()));
        }
        return result;
    }
}
