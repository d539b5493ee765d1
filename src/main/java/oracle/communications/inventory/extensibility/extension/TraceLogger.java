/*
 * Holds trace advice that does nothing, plus a helper that builds a comma-separated list of a join
 * point's parameter type names.
 */
package oracle.communications.inventory.extensibility.extension;

import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.reflect.CodeSignature;

public abstract class TraceLogger {
    private static Log log = LogFactory.getLog(TraceLogger.class);

    /**
     * Trace advice run before the traced join points; it does nothing.
     */
    public void ajc$before$oracle_communications_inventory_extensibility_extension_TraceLogger$1$19618256() {
    }

    /**
     * Only parameter types are listed, not argument values: for (String, int) it gives
     * "java.lang.String, int", and for no parameters an empty string. The signature must be a
     * CodeSignature or the cast fails.
     */
    private String getArgsAsString(JoinPoint joinPoint) {
        CodeSignature codeSig = (CodeSignature)joinPoint.getSignature();
        Class[] types = codeSig.getParameterTypes();
        String typeStr = "";
        for (int i = 0; i < types.length; i++) {
            if (i != 0) {
                typeStr += ", ";
            }
            typeStr += types[i].getName();
        }
        return typeStr;
    }
}
