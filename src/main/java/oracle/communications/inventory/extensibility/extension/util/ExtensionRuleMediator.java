package oracle.communications.inventory.extensibility.extension.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import oracle.communications.inventory.api.entity.ExtensionLanguageType;
import oracle.communications.inventory.api.entity.ExtensionPoint;
import oracle.communications.inventory.api.entity.ExtensionPointRuleSet;
import oracle.communications.inventory.api.entity.ExtensionPointRuleSetType;
import oracle.communications.inventory.api.entity.RuleSetEntity;
import oracle.communications.inventory.api.entity.Specification;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.util.ReflectionUtil;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.inventory.extensibility.rules.ExtensionPointManager;
import oracle.communications.inventory.extensibility.rules.GroovyRulesExecutor;
import oracle.communications.inventory.extensibility.rules.RulesExecutor;
import oracle.communications.platform.persistence.PersistenceHelper;

/**
 * This class is responsible for finding and running rules associated with extension points.
 * The extension point is looked up by the context signature, and the rule sets attached to it
 * are sorted into before, after and instead lists and run by type.
 */
public class ExtensionRuleMediator
{
  /**
   * Before list
   */
  private ArrayList<ExtensionPointRuleSet> beforeList = new ArrayList<>();

  /**
   * After list
   */
  private ArrayList<ExtensionPointRuleSet> afterList = new ArrayList<>();

  /**
   * Instead list
   */
  private ArrayList<ExtensionPointRuleSet> insteadList = new ArrayList<>();

  /**
   * ExtensionPointRuleContext
   */
  private ExtensionPointRuleContext context;

  /**
   * Log
   */
  private static Log log = LogFactory.getLog(ExtensionRuleMediator.class);

  /**
   * Debug
   */
  private final boolean debugEnabled = log.isDebugEnabled();

  /**
   * Constructor ExtensionRuleMediator
   *
   * @param context
   *          ExtensionPointRuleContext
   */
  public ExtensionRuleMediator(ExtensionPointRuleContext context)
  {
    // The context may be null here. Later calls that read it fail inside their own catch blocks
    // and only log the error.
    this.context = context;

    if (debugEnabled)
    {
      if (this.context != null)
      {
        log.debug("", "*******************************************************************************");
        log.debug("", "Created ExtensionRuleMediator with the following ExtensionPointRuleContext");

        log.debug("", "Signature: " + context.getSignature());

        if (this.context.getArguments() != null)
        {
          Object arguments[] = this.context.getArguments();

          for (int i = 0; i < arguments.length; i++)
          {
            log.debug("", "Argument [" + i + "]: " + arguments[i]);
          }
        }
        log.debug("", "*******************************************************************************");
      }
      else
      {
        log.debug("", "*******************************************************************************");
        log.debug("", "Created ExtensionRuleMediator with a NULL ExtensionPointRuleContext");
        log.debug("", "*******************************************************************************");

      }

    }
  }

  /**
   * Constructor ExtensionRuleMediator
   */
  public ExtensionRuleMediator()
  {
  }

  /**
   * Method initialize.
   */
  public void initialize()
  {
    // With no specification, only rule sets that have no specification of their own are collected.
    this.initialize(null);
  }

  /**
   * Method initialize.
   *
   * @param spec
   *          Specification
   */
  public void initialize(Specification spec)
  {
    // Any failure is logged and not rethrown. Callers should use isValid() or the has...RuleSet
    // methods to learn whether anything will run.
    try
    {
      this.context.setSpecification(spec);

      if (this.debugEnabled)
      {
        log.debug("", "Initialized ExtensionRuleMediator context with the Specification: " + spec);
      }

      // This must come first because it stores the extension point in the context, and
      // findExtensionPointRule reads it from there.
      this.findExtensionPoint();

      if (this.debugEnabled)
      {
        log.debug("", "Initialized ExtensionRuleMediator context with the ExtensionPoint: "
            + this.context.getExtensionPoint());
      }

      // Without an extension point the rule lookup is skipped, so the three lists are not rebuilt.
      if (null != this.context.getExtensionPoint())
      {
        this.findExtensionPointRule();

        if (this.debugEnabled)
        {
          log.debug("", "Initialized ExtensionRuleMediator context with the ExtensionPointRuleset, before rule count: "
              + this.beforeList.size());
          log.debug("", "Initialized ExtensionRuleMediator context with the ExtensionPointRuleset, after rule count: "
              + this.afterList.size());
          log.debug("", "Initialized ExtensionRuleMediator context with the ExtensionPointRuleset, instead rule count: "
              + this.insteadList.size());
        }
      }
    }
    catch (Exception e)
    {
      log.error("extensibility.cantInitializeExtensionRuleMediator", e.getLocalizedMessage());
    }
  }

  /**
   * We look into the target object for an interface that contains the EP method. If we find that interface then
   * we generate a new signature for that interface and return that ExtensionPoint, so that the EP found
   * reflects the interface rather than the implementing class.
   */
  public ExtensionPoint findExtensionPoint()
  {

    try
    {
      String signature = this.context.getSignature();
      Object target = this.getContext().getTarget();
      Class declaredTargetType = this.getContext().getDeclaringTargetType();

      // If the method is declared in a class, try to find an interface declaring it
      // and adjust the signature to that interface.
      String itfName = null;

      // The signature is only rewritten when the method is declared on a class and the method
      // itself is known. Signatures of interface-declared methods are used as given.
      if (target != null && declaredTargetType != null && !declaredTargetType.isInterface()
          && context.getExtensionPointMethod() != null)
      {
        Class[] itfs = target.getClass().getInterfaces();

        // When the target's class differs from the declaring type, use the interfaces of the declaring type.
        if (!target.getClass().equals(declaredTargetType))
        {
          // If the target is a subclass or proxy, its own interfaces may not be the declaring
          // class's interfaces, so the declaring type's interfaces are used.
          itfs = declaredTargetType.getInterfaces();
        }

        String returnType = null;

        if (context.getReturnType() == null)
        {
          returnType = "void";
        }
        else
        {
          returnType = context.getReturnType().getName();
        }

        // This keeps everything from the last ".methodName" on. For example, "public void
        // a.FooImpl.run(int)" with method "run" gives ".run(int)", which becomes "public abstract
        // interface void a.Foo.run(int)" if a.Foo declares run(int).
        String methodPart = signature.substring(signature.lastIndexOf("." + context.getMethodName()));

        if (!Utils.isEmpty(itfs))
        {
          // The first interface declaring a method with the same name and parameter types wins. If
          // none does, the signature is left unchanged.
          for (Class itf : itfs)
          {
            itfName = itf.getName();

            if (ReflectionUtil.getMethod(itf, context.getMethodName(), context.getExtensionPointMethod().getParameterTypes()) != null)
            {
              // Adjust the signature to match the interface name
              signature = "public abstract interface " + returnType + " " + itfName + methodPart;
              break;
            }
          }
        }
      }

      ExtensionPointManager epm = PersistenceHelper.makeExtensionPointManager();
      if (this.debugEnabled)
      {
        log.debug("", "Try to find ExtensionPoint from cache with signature: " + signature);
      }
      // The cache is tried first and the data store only on a miss.
      ExtensionPoint ep = epm.findExtensionPointFromCache(signature);
      if (ep == null)
      {
        if (this.debugEnabled)
        {
          log.debug("", "Try to find ExtensionPoint from data store with signature: " + signature);
        }
        ep = epm.findExtensionPointFromDataStore(signature);
      }

      // An extension point without an oid counts as not found, so the context gets null.
      if (ep.getOid() == null)
      {
        ep = null;
      }
      if (this.debugEnabled)
      {
        log.debug("", "Found ExtensionPoint: " + ep);
      }
      this.context.setExtensionPoint(ep);
    }
    catch (Exception e)
    {
      // On failure this returns null, and the context's extension point is not updated.
      log.error("extensibility.failGetExtensionPoint",  e, e.getLocalizedMessage());
      return null;
    }

    return this.context.getExtensionPoint();
  }

  /**
   * Collects the ExtensionPointRuleSets of the extension point that match the context specification
   * into the before, after and instead lists.
   *
   * @return ExtensionPointRuleSet always null
   */
  public ExtensionPointRuleSet findExtensionPointRule()
  {
    // The result is always null. The matches are left in the before, after and instead lists,
    // which are cleared first so repeated calls do not accumulate.
    this.context.setExtensionPointRule(null);

    ExtensionPoint extPoint = this.context.getExtensionPoint();

    this.clearExtensionPointRuleSets();

    try
    {
      // A null extension point throws here. The catch then leaves all lists empty.
      Collection<ExtensionPointRuleSet> extPointRules = extPoint.getExtensionPointRuleSets();

      if (null == extPointRules || 0 == extPointRules.size())
      {
        this.clearExtensionPointRuleSets();
        this.context.setExtensionPointRule(null);
        return null;
      }

      Specification tempSpec = null;
      Specification currentSpec = this.context.getSpecification();

      // Each list keeps the iteration order of the extension point's rule sets.
      for (ExtensionPointRuleSet extPointRule : extPointRules)
      {
        boolean match = false;
        tempSpec = extPointRule.getSpecification();
        // if currentSpec is null, compare the EP Rules where specs are also null.

        if (currentSpec != null)
        {
          // Refresh the spec that came in from the context before reading its rule sets
          currentSpec = (Specification) currentSpec.connect();
          // Get the rule sets associated with the specification
          Collection<ExtensionPointRuleSet> specExtPointRules = currentSpec.getExtensionPointRuleSets();
          // Make sure specExtPointRules is not null
          if (specExtPointRules != null)
          {
            // the extension point rule matches if the specification references it
            if (specExtPointRules.contains(extPointRule))
            {
              // With a specification, a rule set matches only if the specification's own rule sets
              // contain it. The rule set's own specification is not consulted in that case.
              match = true;
            }
          }
        }
        else if (tempSpec == null)
        {
          match = true;
        }

        // Rule sets without a rule set entity, or of any other type, are never collected.
        if (match && extPointRule.getRuleSetEntity() != null)
        {

          if (extPointRule.getType().compareTo(ExtensionPointRuleSetType.BEFORE) == 0)
          {
            this.beforeList.add(extPointRule);
          }
          else if (extPointRule.getType().compareTo(ExtensionPointRuleSetType.AFTER) == 0)
          {
            this.afterList.add(extPointRule);
          }
          else if (extPointRule.getType().compareTo(ExtensionPointRuleSetType.INSTEAD) == 0)
          {
            this.insteadList.add(extPointRule);

          }

        }
      }
    }
    catch (Exception e)
    {
      // On any error all lists are emptied so that a partial match is never run.
      this.clearExtensionPointRuleSets();
      this.context.setExtensionPointRule(null);
      log.error("extensibility.failGetExtensionPointRuleSet", e, e.getLocalizedMessage());
    }

    return null;
  }

  /**
   * Runs the rule ExtensionPointRuleSet. If a rule type of type xxx is specified, ALL xxx rules are executed.
   *
   * @param type
   *          ExtensionPointRuleSetType
   * @return Object
   */
  public Object runRule(ExtensionPointRuleSetType type)
  {
    // This is never assigned, so runRule always returns null.
    Object opaqueResult = null;
    String ruleName = null;

    try
    {
      if (this.debugEnabled)
      {
        log.debug("", "ExtensionRuleMediator executing ExtensionPointRuleSet of type: " + type);
      }

      RuleSetEntity rule = null;
      List extRuleSets = null;

      // A type other than the three leaves extRuleSets null and nothing runs. A null type throws
      // and is logged.
      if (type.compareTo(ExtensionPointRuleSetType.BEFORE) == 0)
      {
        extRuleSets = this.beforeList;
      }
      else if (type.compareTo(ExtensionPointRuleSetType.AFTER) == 0)
      {
        extRuleSets = this.afterList;
      }
      else if (type.compareTo(ExtensionPointRuleSetType.INSTEAD) == 0)
      {
        extRuleSets = this.insteadList;
      }

      if (!Utils.isEmpty(extRuleSets))
      {
        // Both executors are created once per call and reused for every rule set of the type.
        RulesExecutor rulesExecutor = PersistenceHelper.makeRulesExecutor();
        GroovyRulesExecutor groovyRulesExecutor = PersistenceHelper.makeGroovyRulesExecutor();
        for (Iterator iter = extRuleSets.iterator(); iter.hasNext();)
        {
          ExtensionPointRuleSet extRuleSet = (ExtensionPointRuleSet) iter.next();
          rule = extRuleSet.getRuleSetEntity();
          ruleName = rule.getName();
          // The context is pointed at the rule set about to run. After the loop it still points at
          // the last one.
          context.setExtensionPointRule(extRuleSet);
          if (this.debugEnabled)
          {
            log.debug("", "ExtensionRuleMediator using ExtensionPointRuleSet: " + extRuleSet);
            log.debug("", "ExtensionRuleMediator getting ready to execute rule: " + ruleName);
          }
          // A null language or DROOLS goes to the rules executor. Any other language goes to the
          // Groovy executor.
          if ((rule.getRunExtensionLanguage() != null) && (rule.getRunExtensionLanguage().compareTo(ExtensionLanguageType.DROOLS) != 0))
          {
            groovyRulesExecutor.execute(rule.getName(), null, context.toRuleArray());

            // An exception left in the context stops the loop, so later rule sets of this type do
            // not run. It is logged with the rule name, not propagated.
            if (null != context.getException())
            {
              throw context.getException();
            }
          }
          else
          {
            rulesExecutor.execute(rule.getName(), null, context.toRuleArray());

            if (null != context.getException())
            {
              throw context.getException();
            }
          }
        }
      }
    }
    catch (NoClassDefFoundError noClassDefFoundError)
    {
      log.error("extensibility.rules.noClassDefFoundError", ruleName, noClassDefFoundError.getLocalizedMessage());
    }
    catch (Exception ex)
    {
      log.error("extensibility.failExecuteRuleSet", ruleName, ex.getLocalizedMessage());
    }

    return opaqueResult;
  }

  /**
   * Returns a boolean indicating whether the rule mediator has any rule sets to run.
   *
   * @return true if valid; false otherwise
   */
  public boolean isValid()
  {
    // False until findExtensionPointRule has collected at least one rule set of any type.
    if (Utils.isEmpty(this.beforeList) && Utils.isEmpty(this.afterList) && Utils.isEmpty(this.insteadList))
    {
      return false;
    }
    else
    {
      return true;
    }
  }

  /**
   * Returns the extension point context
   *
   * @return ExtensionPointRuleContext
   */
  public ExtensionPointRuleContext getContext()
  {
    return this.context;
  }

  /**
   * Set the extension point context.
   *
   * @param context
   *          ExtensionPointRuleContext
   */
  public void setExtensionPointRuleContext(ExtensionPointRuleContext context)
  {
    this.context = context;
  }

  /**
   * Removes all the extension point rulesets from the lists.
   */
  private void clearExtensionPointRuleSets()
  {
    this.beforeList.clear();
    this.afterList.clear();
    this.insteadList.clear();
  }

  /**
   * Gets if there is ExtensionPointRuleSet of the type "before"
   *
   * @return boolean
   */
  public boolean hasBeforeExtensionPointRuleSet()
  {
    if (Utils.isEmpty(this.beforeList))
    {
      return false;
    }

    return true;
  }

  /**
   * Gets if there is ExtensionPointRuleSet of the type "after"
   *
   * @return boolean
   */
  public boolean hasAfterExtensionPointRuleSet()
  {
    if (Utils.isEmpty(this.afterList))
    {
      return false;
    }

    return true;
  }

  /**
   * Gets if there is ExtensionPointRuleSet of the type "instead"
   *
   * @return boolean
   */
  public boolean hasInsteadExtensionPointRuleSet()
  {
    if (Utils.isEmpty(this.insteadList))
    {
      return false;
    }

    return true;
  }
}
