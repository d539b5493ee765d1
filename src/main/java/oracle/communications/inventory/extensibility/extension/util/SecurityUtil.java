/*
 * Checks the current user's permission to run an extension point method. The policy name is built
 * from the declaring type's simple name and the method name. Every AccessControlled object found
 * among the call arguments, including those inside nested collections and object arrays, is
 * checked along with the policy. When no such objects are found, only the policy is checked. An
 * AccessControlException from the check is handed to the persistence layer's security manager.
 */
package oracle.communications.inventory.extensibility.extension.util;

import java.security.AccessControlException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import oracle.communications.inventory.api.AccessControlled;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.security.UserEnvironment;
import oracle.communications.inventory.api.framework.security.UserEnvironmentFactory;
import oracle.communications.platform.persistence.PersistenceHelper;

/**
 * SecurityUtil is used to validate permissions of access entity objects of given
 * operation.
 */
public class SecurityUtil
{
  private Log log = LogFactory.getLog(SecurityUtil.class);
  
  /**
   * The debug flag is read once per instance, so a later change to the log level does not affect
   * an existing SecurityUtil.
   */
  private final boolean debugEnabled = log.isDebugEnabled();
  
  /**
   * Validates permissions extension point methods.
   *
   * @param context
   *          ExtensionPointContext
   */
  public void validate(ExtensionPointContext context)
  {
    try
    {
      UserEnvironment env = UserEnvironmentFactory.getUserEnvironment();
  
      if (debugEnabled)
      {
        log.debug("","env: " + env);
      }
  
      // With no user environment, no permission check is made and the method returns normally.
      if(env == null)
      {
        return;
      }
  
      String className = context.getDeclaringTargetType().getSimpleName();
      String methodName = context.getMethodName();
  
      // For example, a method run declared in class Foo gives the policy name "Foo.run".
      String policyName = className + "." + methodName;
  
      if (debugEnabled)
      {
        log.debug("","username: " + env.getUserName()); 
        log.debug("","partitions: " + env.getPartitions()); 
        log.debug("","roles: " + env.getRoles()); 
  
        log.debug("","className: " + className);
        log.debug("","methodName: " + methodName);
        log.debug("","policyName: " + policyName);
      }
  
      List<AccessControlled> accessControlledArguments = new ArrayList<>();
  
      Object[] args = context.getArguments();

      // Only arguments that are AccessControlled, Collections or Object arrays contribute
      // entities. Nulls, primitive arrays and other objects are ignored.
      if(args != null && args.length > 0)
      {
        for (int i = 0; i < args.length; i++)
        {
          Object arg = args[i];
          if(arg != null)
          {
            if(arg instanceof AccessControlled)
            {
              accessControlledArguments.add((AccessControlled)arg);
            }
            else if(arg instanceof Collection)
            {
              extractAccessControlledFromCollection(accessControlledArguments, (Collection)arg);
            }
            else if (arg instanceof Object[])
            {
              extractAccessControlledFromCollection(accessControlledArguments, Arrays.asList((Object[]) arg));
            }
          }
        }
      }
  
      if (debugEnabled)
      {
        log.debug("","calling checkPermissions");
      }
      // With no entities, the check covers the policy alone. Otherwise it also covers each
      // collected entity, and duplicates are kept.
      if(accessControlledArguments.isEmpty())
      {
        if (debugEnabled)
        {
          log.debug("","accessControlledArguments is empty");
        }
        env.checkPermissions(policyName);
      }
      else
      {
        if (debugEnabled)
        {
          log.debug("","accessControlledArguments: [" + accessControlledArguments.size() + "] " + accessControlledArguments);
        }
        AccessControlled[] entities = accessControlledArguments.toArray(new AccessControlled[accessControlledArguments.size()]);
      
        env.checkPermissions(policyName, entities);
      }
    }
    catch (AccessControlException ace)
    {
      handleSecurityViolation(ace);
    }
  }

  /**
   * Recurses through nested collections and object arrays to any depth and appends matches in
   * iteration order. Null elements fail every instanceof test and are skipped.
   */
  private void extractAccessControlledFromCollection(List<AccessControlled> accessControlledArguments, Collection collection)
  {
    Iterator itr = collection.iterator();
    while(itr.hasNext())
    {
      Object element = itr.next();
      if(element instanceof AccessControlled)
      {
        accessControlledArguments.add((AccessControlled)element);
      }
      else if(element instanceof Collection)
      {
        extractAccessControlledFromCollection(accessControlledArguments, (Collection) element);
      }
      else if (element instanceof Object[])
      {
        extractAccessControlledFromCollection(accessControlledArguments, Arrays.asList((Object[]) element));
      }
    }
  }
  
  /**
   * Method handleSecurityViolation.
   *
   * @param ace
   *          AccessControlException
   */
  public void handleSecurityViolation(AccessControlException ace)
  {
    PersistenceHelper.makeSecurityManager().handleSecurityViolation(ace);
  }
}
