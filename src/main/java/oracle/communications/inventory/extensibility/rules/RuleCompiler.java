/*
 * Compiles one rule set's Drools rule XML as a commonj Work item and records the serialized rule
 * base. It is built from an entity, or from a staged import object that must instantiate to a rule
 * set with non-empty XML. run() compiles through a new RulesExecutorImpl, turns the session's
 * KieBase into XML with XStream and stores it in the entity's serxml. For staged input, the same
 * XML also goes into the stage object's serxml field. The session is disposed in a finally block,
 * and failures are kept for getE() instead of thrown.
 */
package oracle.communications.inventory.extensibility.rules;

import com.thoughtworks.xstream.XStream;

import commonj.work.Work;

import java.io.IOException;
import java.util.Map;

import oracle.communications.inventory.api.entity.RuleSetEntity;
import oracle.communications.inventory.api.exception.ImportExportException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.extensibility.rules.impl.RulesExecutorImpl;
import oracle.communications.platform.ies.FieldValue;
import oracle.communications.platform.ies.FundamentalFieldValue;
import oracle.communications.platform.ies.StageHandlerContext;
import oracle.communications.platform.ies.StageObject;

import org.kie.internal.runtime.StatefulKnowledgeSession;

public class RuleCompiler implements Work {
	private RuleSetEntity rsEntity;
	/**
	 * Set only by the staged constructors; when it is non-null, run() also writes serxml into the
	 * stage object.
	 */
	private StageObject rsStageObject = null;
	private Log log = LogFactory.getLog(getClass());
	/**
	 * Read once, when the instance is built, so later changes to the log level do not change this
	 * compiler's debug output.
	 */
	private final boolean debugEnabled = log.isDebugEnabled();
	private StatefulKnowledgeSession session;
	private Exception exception;

	public RuleCompiler(RuleSetEntity ruleSetEntity) {
		setRsEntity(ruleSetEntity);
	}

	public RuleCompiler(StageObject stageObject) throws ImportExportException {
		this(stageObject, null);
	}
	
	public RuleCompiler(StageObject stageObject, StageHandlerContext context) throws ImportExportException {
		RuleSetEntity ruleset = null;
		if (context == null) {
			context = new StageHandlerContext();
		}
		try {
			ruleset = (RuleSetEntity) stageObject.instantiateStageObject(context);
		}
		catch (IOException ioe) {
            log.error("IOException occurred attempting to compile cartridge rules.");
            throw new ImportExportException(ioe);
		}
		// A null ruleset, null XML and empty XML are all refused here, before any compile work can
		// be queued.
		if (ruleset != null && ruleset.getXml() != null && ruleset.getXml().length() > 0) {
			setRsEntity(ruleset);
			rsStageObject = stageObject;
		}
		else {
            ImportExportException iee = new ImportExportException ((ruleset != null ? ruleset.getName() : "")+"  The content of the Ruleset is empty");
            log.error("import.generalError", iee.getMessage());
            iee.setFootPrinted(true);
            throw iee;
        }
	}

	public void run() {
		if (debugEnabled) {
			log.debug("The RS currently being loaded is" + rsEntity.getName());
		}

		RulesExecutor re = new RulesExecutorImpl();

		try {	
			session = re.compileRules(rsEntity);
			XStream xs = new XStream();
			// The KieBase is serialized rather than the session itself, and the one XML string is
			// written to both the entity and, for staged input, the stage object.
			String serXml = xs.toXML(session.getKieBase());
			rsEntity.setSerxml(serXml);
			if (rsStageObject != null) {
				setStageObjectSerXml(serXml);
			}
		} catch (Exception e) {
			// If compiling or serializing fails, the entity's serxml is left as it was; the
			// exception is kept for getE() instead of being rethrown.
			exception = e;
			if (debugEnabled) {
				log.debug("", "Exception occured compiling ruleset" + rsEntity.getName());
			}
			log.error("", false, "Drools compilation failed with reason"); 
			log.error("", false, e);
		} finally {
			// Whatever session the field holds is disposed and cleared here, even one set earlier
			// through setRuleBase when compiling fails, so getWorkingMemory() returns null after
			// every run().
			if (session != null) {
				if (debugEnabled) {
					log.debug ("", "RuleCompile dispose() is called for run.");
				}
				session.dispose();
				session = null;
			}
		}
	}

	public RuleSetEntity getRsEntity() {
		return rsEntity;
	}

	public StageObject getRsStageObject() {
		return rsStageObject;
	}
	
	public void setRsEntity(RuleSetEntity rsEntity) {
		this.rsEntity = rsEntity;
	}


	public boolean isDaemon() {
		return false;
	}
	
	public void release() {

	}

	public StatefulKnowledgeSession getWorkingMemory() {
		return session;
	}

	/**
	 * run() overwrites this session when compiling succeeds and disposes whatever the field holds
	 * when it finishes.
	 */
	public void setRuleBase(StatefulKnowledgeSession session) {
		this.session = session;
	}
	
	public Exception getE() {
		return exception;
	}
	
	/**
	 * Writes the serialized rule base under the field name serxml, replacing any serxml value
	 * already on the stage object.
	 */
	protected void setStageObjectSerXml(String serXml) {
		setStageObjectFieldValue(rsStageObject, "serxml", serXml);
	}
	
	/**
	 * A FundamentalFieldValue holding value replaces any field with that name.
	 */
	public static StageObject setStageObjectFieldValue(StageObject stageObject, String name, String value) {
		Map<String, FieldValue> fieldValues = stageObject.getFieldValues();
		FieldValue fieldValue = new FundamentalFieldValue(value);
		fieldValues.put(name, fieldValue);
		return stageObject;
	}
}
