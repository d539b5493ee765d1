/*
 * Picks the compile Work for a staged rule set from its runExtensionLanguage field: GROOVY yields
 * a GroovyCompiler, and any other value a RuleCompiler for Drools. A missing field, or one whose
 * value reads as null, counts as DROOLS. An IOException while reading the field is logged and
 * rethrown as ImportExportException.
 */
package oracle.communications.inventory.extensibility.rules;

import commonj.work.Work;

import java.io.IOException;

import oracle.communications.inventory.api.entity.ExtensionLanguageType;
import oracle.communications.inventory.api.exception.ImportExportException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.platform.ies.FieldValue;
import oracle.communications.platform.ies.StageHandlerContext;
import oracle.communications.platform.ies.StageObject;

public class RuleCompilerFactory {

    private static final Log log = LogFactory.getLog(RuleCompilerFactory.class);

    public static Work getRuleCompiler (final StageObject stageObject, final StageHandlerContext context) throws ImportExportException {
        ExtensionLanguageType runExtensionLanguage = getRuleRunExtensionLanguage(stageObject);
        // Only GROOVY is tested, so every other language value, DROOLS included, gets the Drools
        // compiler; either constructor can still throw when the staged content is empty.
        if (runExtensionLanguage == ExtensionLanguageType.GROOVY) {
          return new GroovyCompiler(stageObject, context);  
        }
        return new RuleCompiler(stageObject,context);
    }
    
    public static ExtensionLanguageType getRuleRunExtensionLanguage (StageObject stageObject) throws ImportExportException {
        ExtensionLanguageType runExtensionLanguage = null;
        // A fresh context is used only to read the field value; the caller's context goes to the
        // compiler constructor, not here.
        final StageHandlerContext context = new StageHandlerContext();

        FieldValue runExtensionLanguageFieldValue = stageObject.getFieldValue("runExtensionLanguage");

        /** If runExtensionLanguage is not set, or its value is null, default to drools. */
        try {
            if (runExtensionLanguageFieldValue == null) {
                runExtensionLanguage = ExtensionLanguageType.DROOLS;
            }
            else {
                runExtensionLanguage = (ExtensionLanguageType) runExtensionLanguageFieldValue.getValue(context, null, ExtensionLanguageType.class);
            }
            if (runExtensionLanguage == null) {
                runExtensionLanguage = ExtensionLanguageType.DROOLS;
            }
        } catch (IOException e) {
            log.error("", "Rule compile failed: a runExtensionLanaguge could not be obtained from the XML.");
            throw new ImportExportException(e);
        }
        return runExtensionLanguage;
    }
    
}
