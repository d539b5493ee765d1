/*
 * Compiles Drools rule sets from their stored DRL, caches each resulting KieBase by rule set name
 * in an isolated cache region, and runs rule sets against facts supplied by the caller. Every
 * list-returning execute overload goes through getWorkingMemory. On a cache hit it uses the cached
 * KieBase; on a miss it fetches the RuleSetEntity and calls load to deserialize or build one. Each
 * call then gets a fresh stateful session, sets globals, inserts the facts, fires all rules,
 * copies out the matching facts and disposes the session. load, unload and compileRules change
 * what the cache holds.
 */
package oracle.communications.inventory.extensibility.rules.impl;

import com.thoughtworks.xstream.XStream;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import oracle.communications.inventory.api.common.BaseInvManager;
import oracle.communications.inventory.api.common.container.ImportInventoryContainer;
import oracle.communications.inventory.api.common.container.ImportInventoryResult;
import oracle.communications.inventory.api.entity.RuleSetEntity;
import oracle.communications.inventory.api.exception.WSRuntimeException;
import oracle.communications.inventory.api.framework.cache.CacheManager;
import oracle.communications.inventory.api.framework.cache.impl.CacheManagerImpl;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.extensibility.rules.RulesAdministrator;
import oracle.communications.inventory.extensibility.rules.RulesExecutor;
import oracle.communications.platform.persistence.PersistenceHelper;

import org.kie.api.KieBase;
import org.kie.api.KieServices;
import org.kie.api.builder.KieBuilder;
import org.kie.api.builder.KieFileSystem;
import org.kie.api.builder.Message;
import org.kie.api.builder.Results;
import org.kie.api.event.rule.AgendaEventListener;
import org.kie.api.event.rule.RuleRuntimeEventListener;
import org.kie.api.io.Resource;
import org.kie.api.runtime.ClassObjectFilter;
import org.kie.api.runtime.KieContainer;
import org.kie.internal.io.ResourceFactory;
import org.kie.internal.runtime.StatefulKnowledgeSession;

public class RulesExecutorImpl extends BaseInvManager implements RulesExecutor {

	private static Log log = LogFactory.getLog(RulesExecutor.class);
	/**
	 * Read once when the instance is created, so a later change to the log level does not turn
	 * this instance's debug lines on or off.
	 */
	private final boolean debugEnabled = log.isDebugEnabled();
	/**
	 * One static XStream is shared by every executor, both to write a built KieBase into the
	 * entity's serxml text and to read it back.
	 */
	private static final XStream xs = new XStream();
	/**
	 * Region inside the isolated cache whose entries are keyed by rule set name and hold a
	 * KieBase; isLoaded, load, unload and getWorkingMemory all use this same region.
	 */
	private static final String RULE_CACHE_NAME = "ruleBaseCache";
	private CacheManager cacheManager = new CacheManagerImpl();
	/**
	 * Merged into every session by addGlobal; the static block fills it with one entry, a "log"
	 * global bound to the RuleSetLogger logger.
	 */
	private static Map<String, Object> standardGlobals = new HashMap<String, Object>();
	static {
		standardGlobals.put("log", LogFactory.getLog("RuleSetLogger"));
	}

	/**
	 * Prefers the serialized KieBase in serxml and builds from the DRL when serxml is null, empty
	 * or fails to deserialize. Only the null-or-empty path writes the fresh build back to serxml,
	 * so after a failed deserialization the entity keeps its old text. In every case the result
	 * replaces whatever the cache held under the rule set name.
	 */
	@Override
	public KieBase load(RuleSetEntity ruleSetEntity) throws Exception {
		if (debugEnabled)
			log.debug("", "Loading " + ruleSetEntity.getName());
		String ruleSetName = ruleSetEntity.getName();
		KieBase ruleBase = null;
		if (ruleSetEntity.getSerxml() != null && ruleSetEntity.getSerxml().length() > 0)
			try {
				ruleBase = (KieBase) xs.fromXML(ruleSetEntity.getSerxml());
			} catch (Throwable e) {
				if (debugEnabled)
					log.debug("", "Loading " + ruleSetEntity.getName());
				ruleBase = getRuleBase(ruleSetEntity);
			}
		else {
			ruleBase = getRuleBase(ruleSetEntity);
			try {
				// A serialization failure is only logged; the built KieBase is still cached and
				// returned.
				ruleSetEntity.setSerxml(xs.toXML(ruleBase));
			} catch (Exception e) {
				log.error("extensibility.rules.xmlSerializeError", new Object[] { ruleSetEntity
						.getName() });
			}
		}
		cacheManager.add(getInvIsolatedCacheName(), RULE_CACHE_NAME, ruleSetName, ruleBase);
		return ruleBase;
	}

	/**
	 * Writes the entity's xml text into a virtual file system as a DRL file named after the rule
	 * set, then builds it with this class's class loader. Any exception, including the build-error
	 * one below, is logged with the rule set name and rethrown.
	 */
	private KieBase getRuleBase(RuleSetEntity ruleSetEntity) throws Exception {
		String rulename = ruleSetEntity.getName();
		// build the ruleBase from the rule set's DRL source
		try {
			StringReader xmlStringReader = new StringReader(ruleSetEntity.getXml());

			KieServices kieServices = KieServices.Factory.get();
			// create a file system (like src/main/resources)
			KieFileSystem kfs = kieServices.newKieFileSystem();
			// Load resource from xml
			Resource resource = ResourceFactory.newReaderResource(xmlStringReader);
			// add the resource to a particular location in the file system
			kfs.write("src/main/resources/" + rulename + ".drl", resource);
			// a release id of its own, so that a build on another thread can't take its place
			kfs.generateAndWritePomXML(kieServices.newReleaseId("inventory.rules", UUID.randomUUID().toString(), "1.0"));
			// build
			KieBuilder kieBuilder = kieServices.newKieBuilder(kfs, this.getClass().getClassLoader()).buildAll();

			Results results = kieBuilder.getResults();
			// Build errors are joined into one exception message, one "ERROR: " line per message
			// ending in CRLF; for example, two errors give a two-line message.
			if (results.hasMessages(Message.Level.ERROR)) {
				StringBuffer buf = new StringBuffer();
				for (Message message : results.getMessages(Message.Level.ERROR)) {
					buf.append("ERROR: " + message.toString().trim() + "\r\n");
				}
				throw new Exception(buf.toString());
			}
			// The container is looked up by this build's own random release id, so the KieBase
			// returned comes from this build only.
			KieContainer kieContainer = kieServices.newKieContainer(kieBuilder.getKieModule().getReleaseId());
			return kieContainer.getKieBase();

		} catch (Exception e) {
			log.error("extensibility.rules.compilationError", new Object[] { rulename });
			throw e;
		}
	}

	/**
	 * Removes only the cached KieBase. The entity is untouched, so the next lookup for this name
	 * goes through load again.
	 */
	@Override
	public void unload(String ruleSetName) {
		if (debugEnabled)
			log.debug("", "Unloading " + ruleSetName);
		cacheManager.remove(getInvIsolatedCacheName(), RULE_CACHE_NAME, ruleSetName);
	}

	/**
	 * Evicts any cached entry for the rule set and builds a fresh KieBase from the DRL. The new
	 * build is neither cached nor written to serxml. The returned session has the optional event
	 * listener but no globals, and it is not disposed here.
	 */
	@Override
	public StatefulKnowledgeSession compileRules(RuleSetEntity ruleSetEntity) throws Exception {
		if (debugEnabled) {
			log.debug("", "Entering method compileRules()");
		}
		// build a fresh ruleBase from the rule set's DRL source
		StatefulKnowledgeSession workingMemory = null;
		try {
			if (debugEnabled) {
				log.debug("", "Compiling rule set " + ruleSetEntity.getName());
			}
			// remove the old rule set if it is loaded.
			if (isLoaded(ruleSetEntity.getName())) {
				unload(ruleSetEntity.getName());
			}
			KieBase ruleBase = getRuleBase(ruleSetEntity);
			// return working memory
			workingMemory = (StatefulKnowledgeSession) ruleBase.newKieSession();
			addRuleEventListener(workingMemory);
			if (debugEnabled) {
				log.debug("", "Returning from compileRules() API..");
			}
		} catch (Exception e) {
			if (debugEnabled) {
				log.debug("", e.getMessage());
			}
			log.error("", false, "Drools compilation failed with reason");
			log.error("", false, e);
			throw e;
		}
		return workingMemory;
	}

	/**
	 * Runs the named rule set through a rules executor obtained from PersistenceHelper. It passes
	 * the container and this executor with no filter class, so every fact left in the session
	 * comes back. The first ImportInventoryResult in the list is returned. If none is found, or
	 * the run failed and returned an empty list, the result is null. Any Throwable is rethrown as
	 * a WSRuntimeException whose fault actor is "importInventory".
	 */
	@Override
	public ImportInventoryResult execute(String ruleName, ImportInventoryContainer importInventoryContainer)
			throws WSRuntimeException {

		WSRuntimeException rtException = null;
		if (debugEnabled) {
			log.debug("", "IN RulesExecutorImpl.execute()");
			log.debug("", "ruleName:" + ruleName);
			log.debug("", "importInventoryContainer.getFile():"
					+ importInventoryContainer.getFile());
			log.debug("", "importInventoryContainer.getAttachment():"
					+ importInventoryContainer.getAttachment());
		}
		
		try {
			RulesExecutor rulesExecutor = PersistenceHelper.makeRulesExecutor();
			List returned = rulesExecutor.execute(ruleName, null, importInventoryContainer, this);
			ImportInventoryResult result = null;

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
			rtException = makeRTE(t.getLocalizedMessage(), "importInventory");
			throw rtException;
		} 
	}

	/**
	 * Builds the message from the prefix, the fault string, a newline and the actor; for example,
	 * fault "boom" gives "Inventory runtime exception:boom\nimportInventory".
	 */
	private static WSRuntimeException makeRTE(String faultString, String faultActor) {
		return new WSRuntimeException("Inventory runtime exception:" + faultString + "\n" + faultActor);
	}

	/**
	 * 
	 * @param is
	 *            an InputStream to read
	 * @return a byte[] of the entire InputStream, or null if the stream could not be read
	 */
	private static byte[] readStream(InputStream is) {

		byte[] result = null;
		try {
			DataInputStream in = new DataInputStream(is);
			// The buffer length comes from available(), and readFully then fills exactly that many
			// bytes.
			result = new byte[in.available()];
			in.readFully(result);
			in.close();
		} catch (Exception e) {
			if (log.isDebugEnabled())
				log.debug("", e.getMessage());
		} finally {
			// Runs whether or not reading succeeded, so the stream is closed on the failure path
			// as well.
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
					if (log.isDebugEnabled())
						log.debug("", e.getMessage());
				}
			}
		}
		return result;
	}

	/**
	 * 
	 * @param file
	 *            the File to get an InputStream on with readStream
	 * @return a byte[] of the file's entire contents or null
	 */
	private static byte[] readFile(File file) {

		// A failure to open the file, such as a missing file, also yields null, which matches
		// readStream's failure result.
		try {
			return readStream(new FileInputStream(file));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Passes a new empty map, so standardGlobals are merged into a throwaway map and not into any
	 * map the caller holds.
	 */
	@Override 
	public <E> List<E> execute(String ruleSetName, Class filterClass, Object... ruleParameters) {
		return execute(ruleSetName, filterClass, new HashMap(), ruleParameters);
	}

	/**
	 * A null name or null parameter array is logged and returns an empty list. A failure after
	 * that point, whether in loading, inserting or firing, is logged and also returns the empty
	 * list rather than throwing. Each parameter is inserted as a separate fact.
	 */
	@Override
	public <E> List<E> execute(String ruleSetName, Class filterClass, Map<String, Object> globals,
			Object... ruleParameters) {
		if (debugEnabled)
			log.debug("", "In execute " + ruleSetName);
		List<E> returnObjects = new ArrayList<E>();
		if (ruleSetName == null) {
			log.error("", "ruleSetName can not be null");
			return returnObjects;
		}
		if (ruleParameters == null) {
			log.error("", "ruleParameters can not be null");
			return returnObjects;
		}
		if (debugEnabled)
			log.debug("", "Start execute rule set " + ruleSetName
					+ " on ruleParameters with " + ruleParameters.length + " objects");

		StatefulKnowledgeSession workingMemory = null;
		try {

			// Each call gets its own new session, so facts from one execution never reach another,
			// even when the KieBase is shared through the cache.
			workingMemory = getWorkingMemory(ruleSetName);

			// Globals are set before any fact is inserted, so rules see them from the first
			// insert.
			addGlobal(workingMemory, globals);

			for (Object object : ruleParameters) {
				if (debugEnabled) {
					log.debug("", "Adding " + object + " to working memory.");
				}
				workingMemory.insert(object);
			}

			// The start time is taken after the inserts, so the logged time covers only
			// fireAllRules.
			long start = new Date().getTime();
			try {
				workingMemory.fireAllRules();
			}catch (Exception droolException) {
				Exception t =  (Exception)droolException.getCause();
				if (t !=null){
					throw t;
				}else{
					throw droolException;
				}	
			}

			if (debugEnabled) {
				log.debug("", "Time to execute rule set " + ruleSetName + ": "
						+ (new Date().getTime() - start) + " ms");
			}
			// The matching facts are copied into a new list here, before the finally block
			// disposes the session they come from.
			returnObjects = new ArrayList<E>(getObjects(workingMemory, filterClass));
		} catch (Exception e) {
			log.error("", e);
		
		} finally {
			// Disposal runs on every path once a session exists, including after a failed fire.
			if (workingMemory != null) {
				if (debugEnabled) {
					log.debug("",
							"RuleExecutorImpl dispose() is called for execute1.");
				}
				workingMemory.dispose();
				workingMemory = null;
			}	
		}
		return returnObjects;
	}

	/**
	 * Passes null globals, so addGlobal sets only standardGlobals and changes no map.
	 */
	@Override
	public <E> List<E> execute(String ruleSetName, Class filterClass, Collection collection) {
		return execute(ruleSetName, filterClass, (Map<String, Object>)null, collection);
	}

	/**
	 * Same flow as the parameter-array version, but the facts come from the collection; a null
	 * name or null collection returns an empty list.
	 */
	@Override
	public <E> List<E> execute(String ruleSetName, Class filterClass, Map<String, Object> globals,
			Collection collection) {
		if (debugEnabled)
			log.debug("", "In execute " + ruleSetName);
		List<E> returnObjects = new ArrayList<E>();
		if (ruleSetName == null) {
			log.error("", "ruleSetName can not be null");
			return returnObjects;
		}
		if (collection == null) {
			log.error("", "collection can not be null");
			return returnObjects;
		}
		if (debugEnabled) {
			log.debug("", "Start execute rule set " + ruleSetName + " on collection with "
					+ collection.size() + " objects.");
		}
		StatefulKnowledgeSession workingMemory = null;
		try {
			workingMemory = getWorkingMemory(ruleSetName);

			addGlobal(workingMemory, globals);

			for (Object object : collection) {
				if (debugEnabled) {
					log.debug("", "Adding " + object + " to working memory.");
				}
				workingMemory.insert(object);
			}

			long start = new Date().getTime();
			try {
				workingMemory.fireAllRules();
			}catch (Exception droolException) {
				Exception t =  (Exception)droolException.getCause();
				if (t !=null){
					throw t;
				}else{
					throw droolException;
				}	
			}

			if (debugEnabled) {
				log.debug("", "Time to execute rule set " + ruleSetName + ": "
						+ (new Date().getTime() - start) + " ms");
			}
			returnObjects = new ArrayList<E>(getObjects(workingMemory, filterClass));
		} catch (Exception e) {
			log.error("", e);
			
		} finally {
			
			if (workingMemory != null) {
				if (debugEnabled) {
					log.debug("",
							"RulesExecutorImpl dispose() is called for execute2. ");
				}
				workingMemory.dispose();
				workingMemory = null;
			}
		}

		if (debugEnabled) {
			log.debug("", "Finish execute rule set " + ruleSetName + " returning "
					+ returnObjects.size() + " objects.");
		}

		return returnObjects;
	}

	/**
	 * A new empty map is passed, so merging standardGlobals leaves no map of the caller's changed.
	 */
	@Override
	public <E> List<E> execute(String ruleSetName, Class filterClass, Collection collection,
			Object... ruleParameters) {
		return execute(ruleSetName, filterClass, new HashMap(), collection, ruleParameters);
	}

	/**
	 * Null name, collection or parameter array each return an empty list. The collection elements
	 * are inserted first and then the parameters, all as facts in the same session.
	 */
	@Override
	public <E> List<E> execute(String ruleSetName, Class filterClass, Map<String, Object> globals,
			Collection collection, Object... ruleParameters) {
		if (debugEnabled)
			log.debug("", "In execute " + ruleSetName);
		List<E> returnObjects = new ArrayList<E>();
		if (ruleSetName == null) {
			log.error("", "ruleSetName can not be null");
			return returnObjects;
		}
		if (collection == null) {
			log.error("", "collection can not be null");
			return returnObjects;
		}
		if (ruleParameters == null) {
			log.error("", "ruleParameters can not be null");
			return returnObjects;
		}
		if (debugEnabled)
			log.debug("", "Start execute rule set " + ruleSetName
					+ " on collection with " + collection.size() + " objects and ruleParameters with "
					+ ruleParameters.length + " objects");
		StatefulKnowledgeSession workingMemory = null;
		try {
			workingMemory = getWorkingMemory(ruleSetName);

			addGlobal(workingMemory, globals);

			for (Object object : collection) {
				if (debugEnabled) {
					log.debug("", "Adding " + object + " to working memory.");
				}
				workingMemory.insert(object);
			}

			for (Object object : ruleParameters) {
				if (debugEnabled) {
					log.debug("", "Adding " + object + " to working memory.");
				}
				workingMemory.insert(object);
			}
			long start = new Date().getTime();
			try {
				workingMemory.fireAllRules();
			}catch (Exception droolException) {
				Exception t =  (Exception)droolException.getCause();
				if (t !=null){
					throw t;
				}else{
					throw droolException;
				}	
			}
			if (debugEnabled) {
				log.debug("", "Time to execute rule set "
						+ (new Date().getTime() - start) + " ms");
			}
			returnObjects = new ArrayList<E>(getObjects(workingMemory, filterClass));
		} catch (Exception e) {
			log.error("", e);
			
		} finally {
			if (workingMemory != null) {
				if (debugEnabled) {
					log.debug("",
							"RulesExecutorImpl dispose() is called for execute3.");
				}
				workingMemory.dispose();
				workingMemory = null;
			}
		}
		if (debugEnabled) {
			log.debug("", "Finish execute rule set " + ruleSetName + " returning "
					+ returnObjects.size() + " objects.");
		}
		return returnObjects;
	}
	

	/**
	 * On a cache hit the cached KieBase is used; otherwise the entity is fetched and passed
	 * through load, which also caches the result. Either way a fresh session is made from the
	 * shared KieBase, and the configured listener is attached to it.
	 */
	private StatefulKnowledgeSession getWorkingMemory(String ruleSetName) throws Exception {
		if (debugEnabled) {
			log.debug("", "Loading rule set " + ruleSetName);
		}
		long start = new Date().getTime();
		KieBase ruleBase = null;
		// see if the rule set is already loaded
		if (isLoaded(ruleSetName))
			ruleBase = (KieBase) cacheManager.get(getInvIsolatedCacheName(), RULE_CACHE_NAME, ruleSetName);
		else {

			// try to load the rule set from the data base.
			RuleSetEntity ruleSetEntity = getRuleSetEntity(ruleSetName);
			if (ruleSetEntity == null) {
				log.exception("", new IllegalArgumentException(),
						"No rule sets were found with name " + ruleSetName);
			}
			ruleBase = load(ruleSetEntity);
		}

		StatefulKnowledgeSession workingMemory = (StatefulKnowledgeSession) ruleBase.newKieSession();
		addRuleEventListener(workingMemory);
		if (debugEnabled) {
			log.debug("", "Time to load rule set " + ruleSetName + ": "
					+ (new Date().getTime() - start) + " ms");
		}
		return workingMemory;
	}

	/**
	 * Reads the class name from the "ruleEventListener" system property on every call and creates
	 * a new instance with its no-argument constructor for each session. If the object implements
	 * both listener types, it is registered as both.
	 */
	private void addRuleEventListener(StatefulKnowledgeSession workingMemory) {
		String ruleEventListener = System.getProperty("ruleEventListener", null);
		if (ruleEventListener != null) {

			try {
				if (debugEnabled) {
					log.debug("", "Loading ruleEventListener " + ruleEventListener);
				}
				Class ruleEventListenerClass = Class.forName(ruleEventListener);
				Object ruleEventListenerClassObject = ruleEventListenerClass.newInstance();

				if (ruleEventListenerClassObject instanceof RuleRuntimeEventListener) {
					workingMemory.addEventListener((RuleRuntimeEventListener) ruleEventListenerClassObject);
				}
				if (ruleEventListenerClassObject instanceof AgendaEventListener) {
					workingMemory.addEventListener((AgendaEventListener) ruleEventListenerClassObject);
				}
			} catch (Exception e) {
				// Only a warning is logged, and the session is used without a listener.
				log.warn("", e, "Could not load ruleEventListener " + ruleEventListener);
			}
		}

	}

	/**
	 * Gets a RulesAdministrator from PersistenceHelper on each call and looks up the entity by
	 * name.
	 */
	private RuleSetEntity getRuleSetEntity(String name) {

		RulesAdministrator rulesAdministrator = PersistenceHelper.makeRulesAdministrator();
		return rulesAdministrator.findRuleSetEntity(name);
	}

	/**
	 * Any non-null entry in the rule cache region counts as loaded.
	 */
	private boolean isLoaded(String ruleSetName) {
		return (null != cacheManager.get(getInvIsolatedCacheName(), RULE_CACHE_NAME, ruleSetName));
	}

	/**
	 * A non-null map is changed in place: standardGlobals overwrite its entries with the same key.
	 * For example, {"log": x, "user": u} becomes {"log": RuleSetLogger, "user": u}, and both
	 * entries are set as globals. With null, standardGlobals is used directly and is not changed.
	 */
	private void addGlobal(StatefulKnowledgeSession workingMemory, Map<String, Object> globals) {

		if (globals != null)
			globals.putAll(standardGlobals);
		else
			globals = standardGlobals;
		Set<String> keySet = globals.keySet();
		Iterator<String> keyIterator = keySet.iterator();
		while (keyIterator.hasNext()) {
			String key = keyIterator.next();
			Object value = globals.get(key);
			workingMemory.setGlobal(key, value);
		}

	}

	/**
	 * With a null filter class every fact in the session is returned; otherwise a
	 * ClassObjectFilter on filterClass chooses the facts.
	 */
	private static Collection getObjects(StatefulKnowledgeSession workingMemory, Class filterClass) {

		if (filterClass == null)
			return workingMemory.getObjects();

		ClassObjectFilter filter = new ClassObjectFilter(filterClass);
		return workingMemory.getObjects(filter);
	}
}
