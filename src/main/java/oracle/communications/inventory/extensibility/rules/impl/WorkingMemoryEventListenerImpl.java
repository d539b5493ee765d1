package oracle.communications.inventory.extensibility.rules.impl;

import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.util.Constants;

import org.kie.api.event.rule.AfterMatchFiredEvent;
import org.kie.api.event.rule.AgendaEventListener;
import org.kie.api.event.rule.AgendaGroupPoppedEvent;
import org.kie.api.event.rule.AgendaGroupPushedEvent;
import org.kie.api.event.rule.BeforeMatchFiredEvent;
import org.kie.api.event.rule.MatchCancelledEvent;
import org.kie.api.event.rule.MatchCreatedEvent;
import org.kie.api.event.rule.ObjectDeletedEvent;
import org.kie.api.event.rule.ObjectInsertedEvent;
import org.kie.api.event.rule.ObjectUpdatedEvent;
import org.kie.api.event.rule.RuleFlowGroupActivatedEvent;
import org.kie.api.event.rule.RuleFlowGroupDeactivatedEvent;
import org.kie.api.event.rule.RuleRuntimeEventListener;

/**
 * The class is implement Working memory event listener
 *
 */
public class WorkingMemoryEventListenerImpl implements RuleRuntimeEventListener, AgendaEventListener {

  // Get the logger
  private static Log log = LogFactory.getLog();

  // Store the debug enabled
  private final boolean debugEnabled = log.isDebugEnabled();

  /**
   * Handle objectInserted Event object
   * @param objectInsertedEvent The object inserted event object
   */
  public void objectInserted(final ObjectInsertedEvent objectInsertedEvent) {
    // Create working memory debug message
    StringBuilder message = new StringBuilder();
    // Each entry is a header line followed by indented detail lines, so one event reads as a
    // single block in the log.
    message.append("*** OBJECT INSERTED ***");
    message.append(Constants.LINE_SEPARATOR);
    message.append("    ");
    message.append("fact handle: ");
    // The fact handle names the fact in working memory, so later update and delete entries for the
    // same fact can be matched to this insert.
    message.append(objectInsertedEvent.getFactHandle());
    message.append(Constants.LINE_SEPARATOR);
    message.append("    ");
    message.append("object: ");
    // The fact's toString runs here on every insert, even when debug is off, so its cost and any
    // exception it throws fall on the rule session.
    message.append(objectInsertedEvent.getObject());

    // Log debug message
    if(debugEnabled) {
      // debugEnabled is read once when the listener is built, so a log level change after that
      // does not turn this output on or off.
      log.debug("", new Object[]{message.toString()});
    }
  }

  /**
   * Handle objectModified event object
   * @param objectModifiedEvent The object modified event object
   */
  public void objectUpdated(final ObjectUpdatedEvent objectModifiedEvent) {
    // Create working memory debug message
    StringBuilder message = new StringBuilder();
    message.append("*** OBJECT MODIFIED ***");
    message.append(Constants.LINE_SEPARATOR);
    message.append("    ");
    message.append("fact handle: ");
    message.append(objectModifiedEvent.getFactHandle());
    message.append(Constants.LINE_SEPARATOR);
    message.append("    ");
    message.append("object: ");
    // This is the object as it stands after the update; its state before the update is not logged.
    message.append(objectModifiedEvent.getObject());

    // Log debug message
    if (debugEnabled) {
      log.debug("", new Object[]{message});
    }
  }

  /**
   * Handle objectRetracted event object
   * @param objectDeletedEvent The object retracted event object
   */
  public void objectDeleted(final ObjectDeletedEvent objectDeletedEvent) {
    // Create working memory debug message
    StringBuilder message = new StringBuilder();
    message.append("*** OBJECT RETRACTED");
    message.append(Constants.LINE_SEPARATOR);
    message.append("    ");
    message.append("fact handle: ");
    message.append(objectDeletedEvent.getFactHandle());
    message.append(Constants.LINE_SEPARATOR);
    message.append("    ");
    message.append("object: ");
    // A deleted fact is no longer in working memory, so the event's old object is the one logged.
    message.append(objectDeletedEvent.getOldObject());

    // Log debug message
    if (debugEnabled) {
      log.debug("", new Object[]{message});
    }
  }

  /**
   * Handle matchingActivationCreated event object
   * @param matchingActivationCreatedEvent The matching activation created object
   */
  public void matchCreated(final MatchCreatedEvent matchingActivationCreatedEvent) {
    // Create working memory debug message
    StringBuilder message = new StringBuilder();
    message.append("*** MATCH CREATED ***");
    message.append(Constants.LINE_SEPARATOR);
    message.append("    ");
    message.append("rule: ");
    // Match entries carry only the rule name, not the facts that matched it.
    message.append(matchingActivationCreatedEvent.getMatch().getRule().getName());

    // Log debug message
    if (debugEnabled) {
      log.debug("", new Object[]{message});
    }
  }

  /**
   * Handle matchingActivationCanceled event object
   * @param matchingActivationCanceledEvent The matching activation canceled event object
   */
  public void matchCancelled(final MatchCancelledEvent matchingActivationCanceledEvent) {
    // Create working memory debug message
    StringBuilder message = new StringBuilder();
    message.append("*** MATCH CANCELLED ***");
    message.append(Constants.LINE_SEPARATOR);
    message.append("    ");
    message.append("rule: ");
    message.append(matchingActivationCanceledEvent.getMatch().getRule().getName());

    // Log debug message
    if (debugEnabled) {
      log.debug("", new Object[]{message});
    }
  }

  /**
   * Handle beforeActivationFired event object
   * @param beforeMatchFiredEvent The before activation fired event object
   */
  public void beforeMatchFired(BeforeMatchFiredEvent beforeMatchFiredEvent) {
    // Create working memory debug message
    StringBuilder message = new StringBuilder();
    // The before and after entries bracket one rule's consequence, so fact events logged between
    // them were raised while that consequence ran.
    message.append("*** BEFORE ACTIVATION FIRED ***");
    message.append(Constants.LINE_SEPARATOR);
    message.append("    ");
    message.append("rule: ");
    message.append(beforeMatchFiredEvent.getMatch().getRule().getName());

    // Log debug message
    if (debugEnabled) {
      log.debug("", new Object[]{message});
    }
  }

  /**
   * Handle afterActivationFired event object
   * @param afterMatchFiredEvent The after activation fired event object
   */
  public void afterMatchFired(AfterMatchFiredEvent afterMatchFiredEvent) {
    // Create working memory debug message
    StringBuilder message = new StringBuilder();
    message.append("*** AFTER ACTIVATION FIRED ***");
    message.append(Constants.LINE_SEPARATOR);
    message.append("    ");
    message.append("rule: ");
    message.append(afterMatchFiredEvent.getMatch().getRule().getName());

    // Log debug message
    if (debugEnabled) {
      log.debug("", new Object[]{message});
    }
  }

  /**
   * Handle agendaGroupPopped event object
   * @param agendaGroupPoppedEvent The agenda group popped event object
   */
  public void agendaGroupPopped(AgendaGroupPoppedEvent agendaGroupPoppedEvent) {
    //do not care about this.
  }

  /**
   * Handle agendaGroupPushed event object
   * @param agendaGroupPushedEvent The agenda group pushed event object
   */
  public void agendaGroupPushed(AgendaGroupPushedEvent agendaGroupPushedEvent) {
    //do not care about this.
  }

  /**
   * Handle afterRuleFlowGroupActivated event object
   * @param ruleFlowGroupActivatedEvent  The rule flow group activated event object
   */
  public void afterRuleFlowGroupActivated(RuleFlowGroupActivatedEvent ruleFlowGroupActivatedEvent) {
    //do not care about this.
  }

  /**
   * Handle beforeRuleFlowGroupActivated event object
   * @param ruleFlowGroupActivatedEvent  The rule flow group activated event object
   */
  public void beforeRuleFlowGroupActivated(RuleFlowGroupActivatedEvent ruleFlowGroupActivatedEvent) {
    //do not care about this.
  }

  /**
   * Handle beforeRuleFlowGroupDeactivated event object
   * @param ruleFlowGroupDeactivatedEvent  The rule flow group deactivated event object
   */
  public void beforeRuleFlowGroupDeactivated(RuleFlowGroupDeactivatedEvent ruleFlowGroupDeactivatedEvent) {
    //do not care about this.
  }

  /**
   * Handle afterRuleFlowGroupDeactivated event object
   * @param ruleFlowGroupDeactivatedEvent  The rule flow group deactivated event object
   */
  public void afterRuleFlowGroupDeactivated(RuleFlowGroupDeactivatedEvent ruleFlowGroupDeactivatedEvent) {
    //do not care about this.
  }
}
