/*
 * Compiles one rule set's Groovy content into a Script as a commonj Work item. It is built either
 * from an entity directly, or from a staged import object that is instantiated into a
 * RuleSetEntity and refused with an ImportExportException when its extension content is empty.
 * run() compiles through a new GroovyRulesExecutorImpl. On failure, run() logs the exception and
 * keeps it for getE() instead of throwing it, so callers must check getE() once the work has run.
 */
package oracle.communications.inventory.extensibility.rules;

import commonj.work.Work;

import groovy.lang.Script;

import java.io.IOException;

import oracle.communications.inventory.api.entity.RuleSetEntity;
import oracle.communications.inventory.api.exception.ImportExportException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.extensibility.rules.impl.GroovyRulesExecutorImpl;
import oracle.communications.platform.ies.StageHandlerContext;
import oracle.communications.platform.ies.StageObject;

public class GroovyCompiler implements Work {

	private RuleSetEntity rsEntity;
	private StageObject rsStageObject = null;
	private Log log = LogFactory.getLog(getClass());
	/**
	 * The debug flag is read once, when the instance is built, so a later change of log level does
	 * not change this compiler's debug output.
	 */
	private final boolean debugEnabled = log.isDebugEnabled();
	private Script groovyScript;
	private Exception exception;
	
	public GroovyCompiler(RuleSetEntity ruleSetEntity) {
		setRsEntity(ruleSetEntity);
	}	
	
	/**
	 * Delegates with a null context, which the two-argument constructor replaces with a fresh
	 * StageHandlerContext.
	 */
	public GroovyCompiler(StageObject stageObject) throws ImportExportException {
		this(stageObject, null);
	}
	
	public GroovyCompiler(StageObject stageObject, StageHandlerContext context) throws ImportExportException {
		RuleSetEntity ruleset = null;
		if (context == null) {
			context = new StageHandlerContext();
		}
		try {
			ruleset = (RuleSetEntity) stageObject.instantiateStageObject(context);
		}
		catch (IOException ioe) {
            log.error("IOException occurred attempting to compile cartridge Groovy rules.");
            throw new ImportExportException(ioe);
		}
		
		// Null and empty content both fall to the else branch: a staged rule set whose extension
		// content is "" is refused, and a null ruleset gives a message with an empty name in
		// front.
		if (ruleset != null && ruleset.getExtensionContent() != null && ruleset.getExtensionContent().length() > 0) {
			setRsEntity(ruleset);
			rsStageObject = stageObject;
		}
        else {
            ImportExportException iee = new ImportExportException ((ruleset != null ? ruleset.getName() : "")+"  The content of the Groovy script is empty");
            log.error("import.generalError", iee.getMessage());
            iee.setFootPrinted(true);
            throw iee;
        }
	}


	public void run() {
		if (debugEnabled) {
			log.debug("The Ruleset currently being loaded is" + rsEntity.getName());
		}

		GroovyRulesExecutor groovyRuleEx = new GroovyRulesExecutorImpl();
		try {
			groovyScript = groovyRuleEx.compileGroovyScript(rsEntity);
					
		} catch (Exception e1) {
			// The failure is stored rather than rethrown because run() cannot throw checked
			// exceptions; getE() exposes it afterwards.
			exception = e1;
			if (debugEnabled) {
				log.debug("", "Exception occured compiling ruleset" + rsEntity.getName());
			}
			log.error("", false, "Groovy compilation failed with reason"); 
			log.error("", false, e1);
			return;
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


	/**
	 * Declares the work short-lived, not a daemon, to the work manager.
	 */
	public boolean isDaemon() {
		return false;
	}
	
	public void release() {

	}

	
	/**
	 * Returns the exception caught by run(), or null when compilation succeeded or run() has not
	 * been called yet.
	 */
	public Exception getE() {
		return exception;
	}

}
