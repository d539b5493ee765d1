/*
 * Carries the state of one intercepted call between the advice and the rules: target, arguments,
 * signature text, calling type and, for method signatures, the reflected method and its declaring
 * type. Rules read and write the return value and exception fields. doProceed can invoke the
 * original method reflectively and store its result or its failure here. isValid depends only on
 * an extension point having been set, and the join point constructor never sets one.
 */
package oracle.communications.inventory.extensibility.extension.util;

import java.lang.reflect.Method;

import oracle.communications.inventory.api.entity.ExtensionPoint;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.reflect.MethodSignature;

public class ExtensionPointContext {
    private static Log log = LogFactory.getLog(ExtensionPointContext.class);

    /**
     * Declaring type of the enclosing join point's signature, which is the code the intercepted
     * call was made from.
     */
    private Class caller;
    private Object target;
    private Object[] arguments;
    private String signature;
    private Object returnValue;
    private Exception exception;
    private ExtensionPoint extensionPoint;
    private Method extensionPointMethod;
    private Class declaringTargetType;

    public ExtensionPointContext(JoinPoint joinPoint,
                                 JoinPoint.StaticPart enclosingPart) {
        setTarget(joinPoint.getTarget());
        setArguments(joinPoint.getArgs());
        // The long form includes modifiers, return type and parameter types.
        setSignature(joinPoint.getSignature().toLongString());
        setCaller(enclosingPart.getSignature().getDeclaringType());
        // Other join point kinds, such as constructors or fields, leave the method and declaring
        // type null. doProceed then does nothing, and getMethodName and getReturnType return null.
        if (joinPoint.getSignature() instanceof MethodSignature) {
            this.extensionPointMethod = ((MethodSignature) joinPoint.getSignature()).getMethod();
            this.declaringTargetType = ((MethodSignature) joinPoint.getSignature()).getDeclaringType();
        }
    }

    /**
     * Used when the fields are filled in through setters instead of from a join point.
     */
    public ExtensionPointContext() {}

    public boolean isValid() {
        return (null != this.getExtensionPoint());
    }

    /**
     * Any exception from the reflective call is logged, along with its cause, and kept as the
     * context's exception. Null is then returned and the stored return value is left unchanged.
     */
    public Object doProceed() {
        Object result = null;
        // Without a method or target nothing is invoked and null is returned; the target is null
        // for a static method.
        if ((getExtensionPointMethod() != null) && (getTarget() != null)) {
            Method method = getExtensionPointMethod();
            // Use reflection to invoke the original method on the target object.
            try {
                result = method.invoke(getTarget(), getArguments());
                setReturnValue(result);
            } catch (Exception ex) {
                log(ex);
                // Reflection wraps the method's own exception in InvocationTargetException, so the
                // cause is logged too. The cause is stored when it is an Exception; an Error cause
                // leaves the wrapper stored.
                Throwable tex = ex.getCause();
                if (tex != null) {
                    log(tex);
                }
                setException((tex instanceof Exception) ? (Exception) tex : ex);
            }
        }
        return result;
    }

    /**
     * An Exception with a message goes to exception, and every other case goes to error. Any
     * failure while logging is swallowed, so it cannot hide the failure being reported.
     */
    private void log(Throwable ex) {
        try {
            if (ex.getMessage() != null) {
                if (ex instanceof Exception) {
                    log.exception("", (Exception)ex, new Object[] {ex.getMessage()});
                } else {
                    log.error("", ex, new Object[] {" ", ex.getMessage()});
                }
            } else {
                log.error("", ex, new Object[0]);
            }

        } catch (Throwable t) {
            // failures while logging are ignored
        }
    }

    public ExtensionPoint getExtensionPoint() {
        return extensionPoint;
    }

    public void setExtensionPoint(ExtensionPoint extensionPoint) {
        this.extensionPoint = extensionPoint;
    }


    public Object[] getArguments() {
        return arguments;
    }

    public void setArguments(Object[] arguments) {
        this.arguments = arguments;
    }

    public Class getCaller() {
        return caller;
    }

    public void setCaller(Class caller) {
        this.caller = caller;
    }

    public Exception getException() {
        return exception;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }

    public Object getReturnValue() {
        return returnValue;
    }

    public void setReturnValue(Object returnValue) {
        this.returnValue = returnValue;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public Object getTarget() {
        return target;
    }

    public void setTarget(Object target) {
        this.target = target;
    }

    public Method getExtensionPointMethod() {
        return extensionPointMethod;
    }

    public void setExtensionPointMethod(Method extensionPointMethod) {
        this.extensionPointMethod = extensionPointMethod;
    }

    /**
     * Null when no method was captured, for example at a non-method join point.
     */
    public String getMethodName() {
        if (this.extensionPointMethod != null) {
            return this.extensionPointMethod.getName();
        } else {
            return null;
        }

    }

    public Class getReturnType() {
        if (this.extensionPointMethod != null) {
            return this.extensionPointMethod.getReturnType();
        } else {
            return null;
        }
    }

    public Class getDeclaringTargetType() {
        return declaringTargetType;
    }

    public void setDeclaringTargetType(Class declaredTargetType) {
        this.declaringTargetType = declaredTargetType;
    }

}
