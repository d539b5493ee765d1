package oracle.communications.inventory.extensibility.rules;

import groovy.lang.Binding;
import groovy.lang.GroovyShell;
import groovy.lang.Script;
import groovy.util.GroovyScriptEngine;
import groovy.util.ResourceException;
import groovy.util.ScriptException;

import java.util.concurrent.ConcurrentHashMap;

import oracle.communications.inventory.api.framework.cache.impl.CacheManagerImpl;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;

import org.codehaus.groovy.runtime.InvokerHelper;

/**
 * Runs Groovy rule scripts and keeps the compiled Script objects in the isolated inventory cache,
 * under inv/groovy and key compiledGroovyScripts, indexed by the rule set name.
 */
public class InvGroovyService {

	private static final String CACHE_PATH = "inv/groovy";
	private static final String CACHE_KEY = "groovyScriptEngine";
	private static final String GROOVYSCRIPTS_CACHE_KEY = "compiledGroovyScripts";
	protected static Log log = LogFactory.getLog(InvGroovyService.class);
	private static InvGroovyResourceConnector invGroovyResourcConnector;
	private static GroovyScriptEngine scriptEngine;
	private static ConcurrentHashMap<String, Script> groovyScripts;
	
	static {
		if (log.isDebugEnabled()) {
			log.debug ("", "Start of groovy script engine initialization");
		}
		if (invGroovyResourcConnector == null) {
			invGroovyResourcConnector = new InvGroovyResourceConnector();
		}
		// Class loading creates the connector and makes sure the compiled-scripts map exists in
		// the cache.
		initializeGroovyScriptsCache();
		if (log.isDebugEnabled()) {
			log.debug ("", "End of groovy script engine initialization");
		}
	}
	
    /**
     * Initialize Groovy Script Engine and cache it.
     */
    private static void initializeGroovyScriptEngine () {
        CacheManagerImpl cacheManager = new CacheManagerImpl();
        if (log.isDebugEnabled()) {
        	log.debug ("", "Start of groovy script engine initialization");
        }
        
        scriptEngine = (GroovyScriptEngine) cacheManager.get (cacheManager.getInvIsolatedCacheName(),
                    CACHE_PATH, CACHE_KEY);
        if (scriptEngine == null) {
            invGroovyResourcConnector = new InvGroovyResourceConnector();
        	scriptEngine = new GroovyScriptEngine(invGroovyResourcConnector);
            cacheManager.add (cacheManager.getInvIsolatedCacheName(), CACHE_PATH, 
                    CACHE_KEY, scriptEngine); 	
            if (log.isDebugEnabled()) {
                log.debug ("", "Script Engine added to Cache");
            }
            
            
        }
    }
    
    /**
     * Initialize compiled groovy scripts and cache.
     */
    private static void initializeGroovyScriptsCache () {
        CacheManagerImpl cacheManager = new CacheManagerImpl();
        
        groovyScripts = (ConcurrentHashMap<String, Script>) cacheManager.get (cacheManager.getInvIsolatedCacheName(),
                    CACHE_PATH, GROOVYSCRIPTS_CACHE_KEY);
        // When the cache has no map yet, an empty one is created and stored so that later lookups
        // find it.
        if (groovyScripts == null) {
        	groovyScripts = new ConcurrentHashMap<String, Script>();
            cacheManager.add (cacheManager.getInvIsolatedCacheName(), CACHE_PATH, 
                    GROOVYSCRIPTS_CACHE_KEY, groovyScripts);
            if (log.isDebugEnabled()) {
                log.debug ("", "Added Groovy Scripts map to cache.");
            } 	
        }
    }

    /**
     * Reset the compiled Groovy scripts cache to remove cached compiled scripts.
     *
     */
    public static void resetGroovyScripEngine() {
        if (log.isDebugEnabled()) {
            log.debug ("", "Calling Reset Groovy.............");
        }
        CacheManagerImpl cacheManager = new CacheManagerImpl();
        // Removing the map and then creating an empty one drops every compiled script. The next
        // runScript for each rule set compiles it again from the content it is given.
        cacheManager.remove (cacheManager.getInvIsolatedCacheName(),
                CACHE_PATH, GROOVYSCRIPTS_CACHE_KEY);
        /* Re-initializing the cache */
        initializeGroovyScriptsCache();
    }
    
    /**
     * Given a ruleset name of a groovy rule run the groovy script.
     * @param ruleSetName
     * @param groovyContent
     * @param binding
     * @return
     * @throws ScriptException
     * @throws ResourceException 
     */
    public static Object runScript (String ruleSetName, String groovyContent, Binding binding) throws ScriptException, ResourceException {
    	Object object = null;
    	Script script = null;
    	try {
    		// The compiled script is kept under the rule set name; the sanitized id only names the
    		// script run by the shell below.
    		String scriptId = InvGroovyResourceConnector.makeId(ruleSetName);
    		CacheManagerImpl cacheManager = new CacheManagerImpl();
        	groovyScripts = (ConcurrentHashMap<String, Script>) cacheManager.get (cacheManager.getInvIsolatedCacheName(),
                    CACHE_PATH, GROOVYSCRIPTS_CACHE_KEY);
        	if (groovyScripts == null) {
        		initializeGroovyScriptsCache();
        	}
        	if (groovyScripts != null) {
        		script = groovyScripts.get(ruleSetName);
        		// The first run of a rule set parses groovyContent and caches the Script. Later
        		// runs reuse that Script and ignore groovyContent until resetGroovyScripEngine is
        		// called.
        		if (script == null) {
        			script = createScript (ruleSetName, groovyContent);
        			groovyScripts.put(ruleSetName, script);
        		}
        		if (script != null) {
        			// Each run gets its own instance of the cached Script's class, made with the
        			// caller's binding, so runs of the same rule set at once keep their own variables.
        			script = InvokerHelper.createScript(script.getClass(), binding);
        			object = script.run();
        			return object;
        		}
        	}
        	//Try running script using Groovy Shell if compiled one is unavailable.
        	GroovyShell groovyShell = new GroovyShell (binding);
        	object = groovyShell.evaluate(groovyContent, scriptId);
    	}
    	catch (RuntimeException e) {
				throw e;
		}
    	return object;
    }
    
    /**
     * Given a ruleset name of a groovy rule compile the groovy script and cache it.
     * @param ruleSetName
     * @param groovyContent
     * @return
     * @throws ResourceException
     * @throws ScriptException
     */
    public static Script createScript (String ruleSetName, String groovyContent) throws ResourceException, ScriptException {
    	Script script = null;
    	if (log.isDebugEnabled()) {
			log.debug ("", "Start of createScript("+ruleSetName+", groovyContent)");
		}
		GroovyShell groovyShell = new GroovyShell();
		// parse compiles the content without running it, so syntax errors surface here as
		// exceptions.
		script = groovyShell.parse(groovyContent);
		
		CacheManagerImpl cacheManager = new CacheManagerImpl();
    	groovyScripts = (ConcurrentHashMap<String, Script>) cacheManager.get (cacheManager.getInvIsolatedCacheName (),
                CACHE_PATH, GROOVYSCRIPTS_CACHE_KEY);
    	if (groovyScripts != null) {
    		// The script is stored here under the same rule set name that runScript also writes,
    		// so both writes target one entry.
    		groovyScripts.put(ruleSetName, script);
    	}
		
		return script;    	
    }
    
    /**
     * Registers the script in the static script registry. 
     * @param scriptId
     * @param groovyContent
     */
    private static void registerGroovyScript (String scriptId, String groovyContent) {
    	if (invGroovyResourcConnector == null) {
    		invGroovyResourcConnector = new InvGroovyResourceConnector();
    	}
    	// Makes the body resolvable through InvGroovyResourceConnector under scriptId.
    	invGroovyResourcConnector.registerScript(scriptId, groovyContent);
    }
}
