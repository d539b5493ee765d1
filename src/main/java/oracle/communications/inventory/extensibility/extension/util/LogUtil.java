/*
 * Writes debug-level trace lines when an AspectJ join point enters or leaves an extension point.
 * On entry and on exit it logs the declaring class, the method name, the parameter types and the
 * long signature between banner lines, and it does nothing unless debug logging is on. Failures
 * while building the text are logged rather than thrown, so tracing does not interrupt the advised
 * call.
 */
package oracle.communications.inventory.extensibility.extension.util;

import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.reflect.CodeSignature;

/**
 * LogUtil is responsible for logging Extension point extension execution.
 */
public class LogUtil
{
  private static Log log = LogFactory.getLog(LogUtil.class);

  /**
   * Log entry from Extension Point
   * @param extPoint  JoinPoint
   * @param inThis Object
   *
   */
  public static void logBefore(JoinPoint extPoint, Object inThis)
  {
    // Throwable is caught here, so even errors raised while reading the join point are logged at
    // error level and swallowed.
    try
    {
      if (log.isDebugEnabled())
      {
        log.debug("", "*******************************************************************************");
        log.debug("", "Starting extension point execution as triggered by AspectJ");

        log.debug("", "Class: " + extPoint.getStaticPart().getSignature().getDeclaringType().getName());
        log.debug("", "Method: " + extPoint.getStaticPart().getSignature().getName());

        log.debug("", "With argument(s): " + getArgsAsString(extPoint));
        // Get the signature in long format
        log.debug("", "Signature: " + extPoint.getStaticPart().getSignature().toLongString());

        log.debug("", "*******************************************************************************");
      }
    }
    catch (Throwable ex)
    {
      log.error(ex.getMessage());
    }
  }

  /**
   * Log exit to Extension Point
   * @param extPoint JoinPoint
   */
  public static void logAfter(JoinPoint extPoint)
  {
    // Only Exception is caught on exit, and a failure there is logged at warn level.
    try
    {
      if (log.isDebugEnabled())
      {
        log.debug("", "*******************************************************************************");
        log.debug("", "Exiting extension point execution as triggered by AspectJ");

        log.debug("", "Class: " + extPoint.getStaticPart().getSignature().getDeclaringType().getName());
        log.debug("", "Method: " + extPoint.getStaticPart().getSignature().getName());

        log.debug("", "With argument(s): " + getArgsAsString(extPoint));
        // Get the signature in long format
        log.debug("", "Signature: " + extPoint.getStaticPart().getSignature().toLongString());

        log.debug("", "*******************************************************************************");
      }
    }
    catch (Exception ex)
    {
      log.warn(ex.getMessage());
    }
  }

  /**
   * Builds a comma-separated list of parameter type names, not argument values. A method taking a
   * String and an int yields "java.lang.String, int", and a method with no parameters yields an
   * empty string.
   */
  private static String getArgsAsString(JoinPoint jp)
  {
    // The cast assumes a method or constructor signature. A ClassCastException here ends up in the
    // callers' catch blocks.
    Class types[] = ((CodeSignature) jp.getSignature()).getParameterTypes();

    StringBuilder args = new StringBuilder("");

    for (int i = 0; i < types.length; i++)
    {

      if (i != 0)
      {
        args.append(", ");
      }

      args.append(types[i].getName());
    }
    return args.toString();
  }
}
