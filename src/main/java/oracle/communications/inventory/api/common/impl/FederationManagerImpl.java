/*
 * Runs eleven federation operations (create, find, update, pre-update validation, delete, assign,
 * unassign, refer, associate, disassociate, reserve) so that extension rule sets can act before,
 * instead of or after each one. Each public method builds a JoinPoint from its own static part and
 * passes it, with the GlobalRuleExtension aspect instance, to a matching private advice method.
 * The advice configures an ExtensionRuleMediator, runs whichever BEFORE, INSTEAD and AFTER rule
 * sets it reports, and calls the private body when no rule set replaces it. Each body only calls
 * RequestPolicyHelper.checkPolicy and returns null, the given search result, the given entity, or
 * nothing, so any other result comes from the rule sets through the mediator's context. The static
 * parts are built once by initJoinPoints in the static initializer and are only read afterwards.
 */
package oracle.communications.inventory.api.common.impl;

import java.util.Collection;
import java.util.List;

import oracle.communications.inventory.api.common.BaseInvManager;
import oracle.communications.inventory.api.common.FederationManager;
import oracle.communications.inventory.api.entity.BusinessInteractionItem;
import oracle.communications.inventory.api.entity.ExtensionPointRuleSetType;
import oracle.communications.inventory.api.entity.common.ConfigurationReferenceEnabled;
import oracle.communications.inventory.api.entity.common.ConsumableResource;
import oracle.communications.inventory.api.entity.common.InventoryConfigurationItem;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.persistence.InventorySearchCriteria;
import oracle.communications.inventory.api.framework.policy.RequestPolicyHelper;
import oracle.communications.inventory.extensibility.extension.GlobalRuleExtension;
import oracle.communications.inventory.extensibility.extension.impl.GlobalRuleExtensionImpl;
import oracle.communications.inventory.extensibility.extension.util.ExtensionRuleMediator;
import oracle.communications.inventory.extensibility.extension.util.LogUtil;
import oracle.communications.platform.persistence.Persistent;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.reflect.Factory;

/**
 * Declares no instance fields of its own: per-call data travels as arguments from a public method
 * into its static advice and body, and the only shared state is the static join-point parts and
 * the log, both written once during class initialization.
 */
public class FederationManagerImpl extends BaseInvManager implements FederationManager {

	/**
	 * One static part per public operation, named after it. Each must be paired
	 * with its own method in makeJP, or the rule sets of another operation would be looked up.
	 */
	private static JoinPoint.StaticPart createFederationDataJoinPoint;
	private static JoinPoint.StaticPart findFederationDataJoinPoint;
	private static JoinPoint.StaticPart updateFederationDataJoinPoint;
	private static JoinPoint.StaticPart validatePreUpdateFederationDataJoinPoint;
	private static JoinPoint.StaticPart deleteFederationDataJoinPoint;
	private static JoinPoint.StaticPart assignFederationDataJoinPoint;
	private static JoinPoint.StaticPart unassignFederationDataJoinPoint;
	private static JoinPoint.StaticPart referFederationDataJoinPoint;
	private static JoinPoint.StaticPart associateFederationDataJoinPoint;
	private static JoinPoint.StaticPart disassociateFederationDataJoinPoint;
	private static JoinPoint.StaticPart reserveFederationDataJoinPoint;

	/**
	 * Returns whatever the advice settles on, cast to a raw List: null from the body alone, or the
	 * value an INSTEAD or AFTER rule set left in the mediator's context. A rule value that is not
	 * a List makes this cast throw ClassCastException, after the advice has already called
	 * logAfter.
	 */
	@Override
	public <E extends Persistent> List<E> createFederationData(final Collection<E> entities) throws ValidationException {
		// The same point is passed as both joinPoint and adviceJoinPoint. joinPoint goes to the body, adviceJoinPoint drives logging,
		// mediator configuration and the kind check.
		JoinPoint point = Factory.makeJP(createFederationDataJoinPoint,this,this,entities);
		// The closure argument is null because the advice reaches the body through a direct static
		// call; aspectOf supplies the aspect instance that the advice hands to logBefore and to
		// configureMediator.
		return (List) createFederationDataAdvice(this, entities,  
				point,
				GlobalRuleExtensionImpl.aspectOf(), 
			    null, 
			    point, 
			    createFederationDataJoinPoint);
	}

	/**
	 * The body hands searchResult back unchanged, so without rule sets the caller gets its own
	 * collection back; criteria goes into the join point and the advice, but the body never reads
	 * it.
	 */
	@Override
	public <E extends Persistent, S extends InventorySearchCriteria> List<E> findFederationData(final S criteria, Collection<E> searchResult) throws ValidationException {
		// getArgs() on this join point returns criteria first and searchResult second, in the
		// order they are passed here.
		JoinPoint point = Factory.makeJP(findFederationDataJoinPoint,this,this,criteria,searchResult);
		return (List) findFederationDataAdvice(this, criteria, searchResult,
				point,
				GlobalRuleExtensionImpl.aspectOf(), 
			    null, 
			    point, 
			    findFederationDataJoinPoint);
	}

	/**
	 * Follows the same flow as createFederationData with its own static part; without rule sets
	 * the result is null.
	 */
	@Override
	public <E extends Persistent> List<E> updateFederationData(final Collection<E> entities) throws ValidationException {
		JoinPoint point = Factory.makeJP(updateFederationDataJoinPoint,this,this,entities);
		return (List) updateFederationDataAdvice(this, entities,  
				point,
				GlobalRuleExtensionImpl.aspectOf(), 
			    null, 
			    point, 
			    updateFederationDataJoinPoint);
	}

	/**
	 * Uses the same advice steps as updateFederationData, but configureMediator receives a
	 * different static part, so the rule sets for pre-update validation are looked up separately
	 * from those for the update.
	 */
	@Override
	public <E extends Persistent> List<E> validatePreUpdateFederationData(final Collection<E> entities) throws ValidationException {
		JoinPoint point = Factory.makeJP(validatePreUpdateFederationDataJoinPoint,this,this,entities);
		return (List) validatePreUpdateFederationDataAdvice(this, entities,  
					point,
					GlobalRuleExtensionImpl.aspectOf(), 
					null, 
					point, 
					validatePreUpdateFederationDataJoinPoint);
	}

	/**
	 * Void, so the advice's return value, including any value an INSTEAD or AFTER rule set stores
	 * in the context, is dropped here.
	 */
	@Override
	public <E extends Persistent> void deleteFederationData(final Collection<E> entities) throws ValidationException {
		JoinPoint point = Factory.makeJP(deleteFederationDataJoinPoint,this,this,entities);
		deleteFederationDataAdvice(this, entities,  
					point,
					GlobalRuleExtensionImpl.aspectOf(), 
					null, 
					point, 
					deleteFederationDataJoinPoint);
	}

	/**
	 * The body receives the resources as a raw Collection and returns null, so a non-null list can
	 * only come from an INSTEAD or AFTER rule set.
	 */
	@Override
	public <E extends ConsumableResource> List<E> assignFederationData(final Collection<E> resources) throws ValidationException {
		JoinPoint point = Factory.makeJP(assignFederationDataJoinPoint,this,this,resources);
		return (List) assignFederationDataAdvice(this, resources, 
						point,
						GlobalRuleExtensionImpl.aspectOf(), 
						null, 
						point, 
						assignFederationDataJoinPoint);
	}

	/**
	 * Takes two single objects instead of a collection; both go into the join point, biItem first,
	 * and the advice's return value is dropped because the method is void.
	 */
	@Override
	public void unassignFederationData(final BusinessInteractionItem biItem, final ConsumableResource resource) throws ValidationException {
		JoinPoint point = Factory.makeJP(unassignFederationDataJoinPoint,this,this,biItem,resource);
		unassignFederationDataAdvice(this, biItem, resource, 
					point,
					GlobalRuleExtensionImpl.aspectOf(), 
					null, 
					point, 
					unassignFederationDataJoinPoint);
	}

	/**
	 * Without rule sets, or when the mediator cannot be configured, the body returns the entity
	 * argument, so the caller gets back the same object it passed. A rule value that is not a
	 * ConfigurationReferenceEnabled makes the cast below throw ClassCastException.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public <E extends InventoryConfigurationItem> ConfigurationReferenceEnabled referFederationData(final E item,
			final ConfigurationReferenceEnabled entity) throws ValidationException {
		JoinPoint point = Factory.makeJP(referFederationDataJoinPoint,this,this,item,entity);
		// The cast matches the advice's parameter type, which is the bound of E.
		return (ConfigurationReferenceEnabled) referFederationDataAdvice(this, (InventoryConfigurationItem) item, entity, 
					point,
					GlobalRuleExtensionImpl.aspectOf(), 
					null, 
					point, 
					referFederationDataJoinPoint);
	}

	/**
	 * Same flow as createFederationData with its own static part; without rule sets the result is
	 * null.
	 */
	@Override
	public <E extends Persistent> List<E> associateFederationData(final Collection<E> entities) throws ValidationException {
		JoinPoint point = Factory.makeJP(associateFederationDataJoinPoint,this,this,entities);
		return (List) associateFederationDataAdvice(this, entities, 
					point,
					GlobalRuleExtensionImpl.aspectOf(), 
					null, 
					point, 
					associateFederationDataJoinPoint);
	}

	/**
	 * Same flow as associateFederationData but with its own static part, so configureMediator sees
	 * the disassociate operation.
	 */
	@Override
	public <E extends Persistent> List<E> disassociateFederationData(final Collection<E> entities)
			throws ValidationException {
		JoinPoint point = Factory.makeJP(disassociateFederationDataJoinPoint,this,this,entities);
		return (List) disassociateFederationDataAdvice(this, entities,  
					point,
					GlobalRuleExtensionImpl.aspectOf(), 
					null, 
					point, 
					disassociateFederationDataJoinPoint);
	}
	
	/**
	 * Void: the advice's return value is dropped, and without rule sets the only effect is the
	 * policy check in the body.
	 */
	@Override
	public <E extends ConsumableResource> void reserveFederationData(final Collection<E> resources) throws ValidationException {
		JoinPoint point = Factory.makeJP(reserveFederationDataJoinPoint,this,this,resources);
		reserveFederationDataAdvice(this, resources, 
					point,
					GlobalRuleExtensionImpl.aspectOf(), 
					null, 
					point, 
					reserveFederationDataJoinPoint);
	}

	/**
	 * Ignores ref, entities and joinPoint; its only effect is the policy check, and it returns
	 * null whenever checkPolicy returns normally. That null is the value the AFTER rules start
	 * from when neither a BEFORE nor an INSTEAD set supplied one.
	 */
	private static final List createFederationDataBody(FederationManagerImpl ref, Collection entities, JoinPoint joinPoint) {
		List ruleContext = null;
		// An exception from checkPolicy is caught neither here nor in the advice, so it reaches
		// the public caller and the advice's logAfter call is skipped.
		RequestPolicyHelper.checkPolicy();
		return ruleContext;
	}

	// Runs the before/instead/after extension rule sets around the body; falls back to the plain body
	// when no valid mediator can be configured.
	private static final Object createFederationDataAdvice(final FederationManagerImpl ref, Collection entities, JoinPoint joinPoint,
			GlobalRuleExtension aspectRuleExtension, AroundClosure closure, JoinPoint adviceJoinPoint, JoinPoint.StaticPart enclosingStaticPart) {
		// ret stays null when a valid mediator reports none of the three rule sets; in that case
		// no branch below runs, so the body and its policy check are not run at all.
		Object ret = null;
		// Starts true; the AFTER branch is the only place that reads it.
		boolean needToProceed = true;
		// Declared outside the try so the steps after it can use the configured mediator.
		ExtensionRuleMediator mediator = null;
		// logBefore sits inside the try with configureMediator, so a failure in either one leads
		// to the same fallback path.
		try {
			LogUtil.logBefore(adviceJoinPoint, aspectRuleExtension);
			// Obtains the mediator through GlobalRuleExtension's accessor for its
			// configureMediator method, passing the join point and this operation's static part.
			mediator = GlobalRuleExtension.ajc$inlineAccessMethod$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$configureMediator(aspectRuleExtension, adviceJoinPoint, enclosingStaticPart);
		} catch ( final Exception e) {
			// Logs only the exception message as a warning through GlobalRuleExtension's log; the
			// exception is not rethrown, so the operation carries on with no rule sets.
			GlobalRuleExtension.ajc$inlineAccessFieldGet$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$log().warn(e.getMessage(), null );
			// Fallback: run the plain body once and return its value, which is null for this
			// operation.
			ret = createFederationDataBody(ref, entities, joinPoint);
			// logAfter is still called on this path so that it pairs with the logBefore attempt.
			LogUtil.logAfter(adviceJoinPoint);
			return ret;
		}
		// An invalid mediator is handled like a failed configuration: body only, no rule sets,
		// same return value.
		if (!mediator.isValid() ) {
			ret = createFederationDataBody(ref, entities, joinPoint);
			LogUtil.logAfter(adviceJoinPoint);
			return ret;
		}
		// Worked case with BEFORE and AFTER sets but no INSTEAD set: BEFORE runs, the body runs
		// once and yields null, needToProceed becomes false, then AFTER finds null in the context
		// and may replace it.
		if (mediator.hasBeforeExtensionPointRuleSet() ) {
			// BEFORE rules run ahead of the body, so they act before checkPolicy is reached.
			mediator.runRule(ExtensionPointRuleSetType.BEFORE);
			// Every static part built in initJoinPoints has the kind "method-execution", so from the
			// public methods this branch always calls the body directly. The doProceed branch is
			// only reached for a join point of another kind, and the closure passed here is always
			// null.
			if ("method-execution".equals(adviceJoinPoint.getKind() ) ) {
				// The body is called with the original references, so only in-place changes that a
				// BEFORE rule makes to those objects reach it.
				ret = createFederationDataBody(ref, entities, joinPoint);
			} else {
				ret = mediator.getContext().doProceed();
			}
			needToProceed = false;
		}
		// An INSTEAD set always overrides ret, even when a BEFORE set already ran the body, whose
		// value is then discarded. With only an INSTEAD set, the body and its policy check never
		// run.
		if (mediator.hasInsteadExtensionPointRuleSet() ) {
			mediator.runRule(ExtensionPointRuleSetType.INSTEAD);
			// Takes whatever the INSTEAD rules left in the mediator's context, which may be null.
			ret = mediator.getContext().getReturnValue();
			needToProceed = false;
		}
		if (mediator.hasAfterExtensionPointRuleSet() ) {
			// needToProceed is false when a BEFORE rule set already ran the body or an INSTEAD set
			// replaced it, so the body never runs twice and an INSTEAD return value is kept for the
			// AFTER rules.
			if (needToProceed) {
				// Reached only when neither BEFORE nor INSTEAD ran, for example a mediator with
				// just an AFTER set: the body gives null, which is then handed to the AFTER rules.
				ret = createFederationDataBody(ref, entities, joinPoint);
			}
			// Storing ret first lets the AFTER rules read the body's or the INSTEAD rules' value
			// and overwrite it.
			mediator.getContext().setReturnValue(ret);
			mediator.runRule(ExtensionPointRuleSetType.AFTER);
			// Reading the value back picks up any change the AFTER rules made; if they made none,
			// the stored ret comes back.
			ret = mediator.getContext().getReturnValue();
		}
		// Reached on every path through the rule sets that does not throw; an exception from
		// runRule, doProceed or the body skips it.
		LogUtil.logAfter(adviceJoinPoint);
		return ret;
	}

	/**
	 * Returns searchResult cast to a raw List: a null searchResult gives null, and a collection
	 * that is not a List throws ClassCastException.
	 */
	private static final List findFederationDataBody(FederationManagerImpl ref, InventorySearchCriteria criteria, Collection searchResult, JoinPoint joinPoint) {
		try {
			return (List) searchResult;
		} finally {
			// Because it is in finally, the policy check runs after the return value is evaluated
			// and also when the cast throws; if checkPolicy itself throws, its exception replaces
			// the return or the ClassCastException.
			RequestPolicyHelper.checkPolicy();
		}
	}

	/**
	 * Same steps as createFederationDataAdvice; what differs is the body's value, which here is
	 * the caller's searchResult, so an AFTER rule sees that collection in the context and an
	 * INSTEAD rule replaces it.
	 */
	private static final Object findFederationDataAdvice(final FederationManagerImpl ref, InventorySearchCriteria criteria,
			Collection searchResult, JoinPoint joinPoint, GlobalRuleExtension aspectRuleExtension, AroundClosure closure, JoinPoint adviceJoinPoint, JoinPoint.StaticPart enclosingStaticPart) {
		Object ret = null;
		boolean needToProceed = true;
		ExtensionRuleMediator mediator = null;
		try {
			LogUtil.logBefore(adviceJoinPoint, aspectRuleExtension);
			mediator = GlobalRuleExtension.ajc$inlineAccessMethod$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$configureMediator(aspectRuleExtension, adviceJoinPoint, enclosingStaticPart);
		} catch ( final Exception e) {
			GlobalRuleExtension.ajc$inlineAccessFieldGet$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$log().warn(e.getMessage(), null );
			// On a configuration failure the caller still gets its own searchResult back.
			ret = findFederationDataBody(ref, criteria, searchResult, joinPoint);
			LogUtil.logAfter(adviceJoinPoint);
			return ret;
		}
		if (!mediator.isValid() ) {
			ret = findFederationDataBody(ref, criteria, searchResult, joinPoint);
			LogUtil.logAfter(adviceJoinPoint);
			return ret;
		}
		if (mediator.hasBeforeExtensionPointRuleSet() ) {
			mediator.runRule(ExtensionPointRuleSetType.BEFORE);
			if ("method-execution".equals(adviceJoinPoint.getKind() ) ) {
				ret = findFederationDataBody(ref, criteria, searchResult, joinPoint);
			} else {
				ret = mediator.getContext().doProceed();
			}
			needToProceed = false;
		}
		if (mediator.hasInsteadExtensionPointRuleSet() ) {
			mediator.runRule(ExtensionPointRuleSetType.INSTEAD);
			ret = mediator.getContext().getReturnValue();
			needToProceed = false;
		}
		if (mediator.hasAfterExtensionPointRuleSet() ) {
			if (needToProceed) {
				// With only an AFTER set, this puts the caller's searchResult into ret, so the
				// AFTER rules can read or replace it.
				ret = findFederationDataBody(ref, criteria, searchResult, joinPoint);
			}
			mediator.getContext().setReturnValue(ret);
			mediator.runRule(ExtensionPointRuleSetType.AFTER);
			ret = mediator.getContext().getReturnValue();
		}
		LogUtil.logAfter(adviceJoinPoint);
		return ret;
	}

	/**
	 * Like createFederationDataBody: policy check, then null.
	 */
	private static final List updateFederationDataBody(FederationManagerImpl ref, Collection entities, JoinPoint joinPoint) {
		List ruleContext=null;
		RequestPolicyHelper.checkPolicy();
		return ruleContext;
	}

	/**
	 * The eleven advice methods in this class repeat the same steps one by one; a change to the
	 * rule order or the fallback in one of them does not reach the others.
	 */
	private static final Object updateFederationDataAdvice(final FederationManagerImpl ref,
			Collection entities, JoinPoint joinPoint, GlobalRuleExtension  aspectRuleExtension, AroundClosure closure, JoinPoint adviceJoinPoint, JoinPoint.StaticPart enclosingStaticPart) {
		Object ret = null;
		boolean needToProceed = true;
		ExtensionRuleMediator mediator = null;
		try {
			LogUtil.logBefore(adviceJoinPoint, aspectRuleExtension);
			mediator = GlobalRuleExtension.ajc$inlineAccessMethod$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$configureMediator(aspectRuleExtension, adviceJoinPoint, enclosingStaticPart);
		} catch (final Exception e) {
			GlobalRuleExtension.ajc$inlineAccessFieldGet$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$log().warn(e.getMessage(), null );
			ret = updateFederationDataBody(ref, entities, joinPoint);
			LogUtil.logAfter(adviceJoinPoint);
			return ret;
		}
		if (!mediator.isValid() ) {
			ret = updateFederationDataBody(ref, entities, joinPoint);
			LogUtil.logAfter(adviceJoinPoint);
			return ret;
		}
		if (mediator.hasBeforeExtensionPointRuleSet() ) {
			mediator.runRule(ExtensionPointRuleSetType.BEFORE);
			if ("method-execution".equals(adviceJoinPoint.getKind() ) ) {
				ret = updateFederationDataBody(ref, entities, joinPoint);
			} else {
				ret = mediator.getContext().doProceed();
			}
			needToProceed = false;
		}
		// As in createFederationDataAdvice, an INSTEAD set here replaces a body value the BEFORE
		// branch has already computed.
		if (mediator.hasInsteadExtensionPointRuleSet() ) {
			mediator.runRule(ExtensionPointRuleSetType.INSTEAD);
			ret = mediator.getContext().getReturnValue();
			needToProceed = false;
		}
		if (mediator.hasAfterExtensionPointRuleSet() ) {
			if (needToProceed) {
				ret = updateFederationDataBody(ref, entities, joinPoint);
			}
			mediator.getContext().setReturnValue(ret);
			mediator.runRule(ExtensionPointRuleSetType.AFTER);
			ret = mediator.getContext().getReturnValue();
		}
		LogUtil.logAfter(adviceJoinPoint);
		return ret;
	}

	/**
	 * Policy check, then null; the entities are not read.
	 */
	private static final List validatePreUpdateFederationDataBody(FederationManagerImpl ref, Collection entities, JoinPoint joinPoint) {
		java.util.List ruleContext=null;
		RequestPolicyHelper.checkPolicy();
		return ruleContext;
	}

	/**
	 * Same steps as updateFederationDataAdvice; only the body and the static part passed to
	 * configureMediator differ.
	 */
	private static final Object validatePreUpdateFederationDataAdvice(final FederationManagerImpl ref,
			Collection entities, JoinPoint joinPoint, GlobalRuleExtension  aspectRuleExtension, AroundClosure closure, JoinPoint adviceJoinPoint, JoinPoint.StaticPart enclosingStaticPart) {
		Object ret = null;
		boolean needToProceed = true;
		ExtensionRuleMediator mediator = null;
		try {
			LogUtil.logBefore(adviceJoinPoint, aspectRuleExtension);
			mediator = GlobalRuleExtension.ajc$inlineAccessMethod$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$configureMediator(aspectRuleExtension, adviceJoinPoint, enclosingStaticPart);
		} catch ( final Exception e) {
			GlobalRuleExtension.ajc$inlineAccessFieldGet$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$log().warn(e.getMessage(), null );
			ret = validatePreUpdateFederationDataBody(ref, entities, joinPoint);
			LogUtil.logAfter(adviceJoinPoint);
			return ret;
		}
		if (!mediator.isValid() ) {
			ret = validatePreUpdateFederationDataBody(ref, entities, joinPoint);
			LogUtil.logAfter(adviceJoinPoint);
			return ret;
		}
		if (mediator.hasBeforeExtensionPointRuleSet() ) {
			mediator.runRule(ExtensionPointRuleSetType.BEFORE);
			if ("method-execution".equals(adviceJoinPoint.getKind() ) ) {
				ret = validatePreUpdateFederationDataBody(ref, entities, joinPoint);
			} else {
				ret = mediator.getContext().doProceed();
			}
			needToProceed = false;
		}
		if (mediator.hasInsteadExtensionPointRuleSet() ) {
			mediator.runRule(ExtensionPointRuleSetType.INSTEAD);
			ret = mediator.getContext().getReturnValue();
			needToProceed = false;
		}
		if (mediator.hasAfterExtensionPointRuleSet() ) {
			if (needToProceed) {
				ret = validatePreUpdateFederationDataBody(ref, entities, joinPoint);
			}
			mediator.getContext().setReturnValue(ret);
			mediator.runRule(ExtensionPointRuleSetType.AFTER);
			ret = mediator.getContext().getReturnValue();
		}
		LogUtil.logAfter(adviceJoinPoint);
		return ret;
	}

	/**
	 * Void: its only effect is the policy check, so the advice supplies the null return value
	 * itself.
	 */
	private static final void deleteFederationDataBody(FederationManagerImpl ref, Collection entities, JoinPoint joinPoint) {
		RequestPolicyHelper.checkPolicy();
	}

	/**
	 * Returns Object to keep the same shape as the other advice methods; since the body returns
	 * nothing, ret is set to null after each body call, and the AFTER rules start from null unless
	 * an INSTEAD set supplied a value.
	 */
	private static final Object deleteFederationDataAdvice(final FederationManagerImpl ref,
			Collection entities, JoinPoint joinPoint, GlobalRuleExtension  aspectRuleExtension, AroundClosure closure, JoinPoint adviceJoinPoint, JoinPoint.StaticPart enclosingStaticPart) {
		Object ret = null;
		boolean needToProceed = true;
		ExtensionRuleMediator mediator = null;
		try {
			LogUtil.logBefore(adviceJoinPoint, aspectRuleExtension);
			mediator = GlobalRuleExtension.ajc$inlineAccessMethod$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$configureMediator(aspectRuleExtension, adviceJoinPoint, enclosingStaticPart);
		} catch ( final Exception e) {
			GlobalRuleExtension.ajc$inlineAccessFieldGet$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$log().warn(e.getMessage(), null );
			deleteFederationDataBody(ref, entities, joinPoint);
			// The explicit null keeps ret defined for the fallback return; deleteFederationData
			// drops the value anyway.
			ret = null;
			LogUtil.logAfter(adviceJoinPoint);
			return ret;
		}
		if (!mediator.isValid() ) {
			deleteFederationDataBody(ref, entities, joinPoint);
			ret = null;
			LogUtil.logAfter(adviceJoinPoint);
			return ret;
		}
		if (mediator.hasBeforeExtensionPointRuleSet() ) {
			mediator.runRule(ExtensionPointRuleSetType.BEFORE);
			if ("method-execution".equals(adviceJoinPoint.getKind() ) ) {
				deleteFederationDataBody(ref, entities, joinPoint);
				ret = null;
			} else {
				ret = mediator.getContext().doProceed();
			}
			needToProceed = false;
		}
		if (mediator.hasInsteadExtensionPointRuleSet() ) {
			mediator.runRule(ExtensionPointRuleSetType.INSTEAD);
			// The INSTEAD value is kept for the AFTER rules but never reaches the caller, since
			// deleteFederationData returns void.
			ret = mediator.getContext().getReturnValue();
			needToProceed = false;
		}
		if (mediator.hasAfterExtensionPointRuleSet() ) {
			if (needToProceed) {
				deleteFederationDataBody(ref, entities, joinPoint);
				// Only reached when neither BEFORE nor INSTEAD ran, so the AFTER rules receive
				// null.
				ret = null;
			}
			mediator.getContext().setReturnValue(ret);
			mediator.runRule(ExtensionPointRuleSetType.AFTER);
			ret = mediator.getContext().getReturnValue();
		}
		LogUtil.logAfter(adviceJoinPoint);
		return ret;
	}

	/**
	 * Policy check, then null; the resources are not read.
	 */
	private static final List assignFederationDataBody(FederationManagerImpl ref, Collection resources, JoinPoint joinPoint) {
		java.util.List ruleContext=null;
		RequestPolicyHelper.checkPolicy();
		return ruleContext;
	}

	/**
	 * Same steps as createFederationDataAdvice, run with assignFederationDataBody and the assign
	 * static part.
	 */
	private static final Object assignFederationDataAdvice(final FederationManagerImpl ref,
			Collection resources, JoinPoint joinPoint, GlobalRuleExtension  aspectRuleExtension, AroundClosure closure, JoinPoint adviceJoinPoint, JoinPoint.StaticPart enclosingStaticPart) {
		Object ret = null;
		boolean needToProceed = true;
		ExtensionRuleMediator mediator = null;
		try {
			LogUtil.logBefore(adviceJoinPoint, aspectRuleExtension);
			mediator = GlobalRuleExtension.ajc$inlineAccessMethod$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$configureMediator(aspectRuleExtension, adviceJoinPoint, enclosingStaticPart);
		} catch ( final Exception e) {
			GlobalRuleExtension.ajc$inlineAccessFieldGet$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$log().warn(e.getMessage(), null );
			ret = assignFederationDataBody(ref, resources, joinPoint);
			LogUtil.logAfter(adviceJoinPoint);
			return ret;
		}
		if (!mediator.isValid() ) {
			ret = assignFederationDataBody(ref, resources, joinPoint);
			LogUtil.logAfter(adviceJoinPoint);
			return ret;
		}
		if (mediator.hasBeforeExtensionPointRuleSet() ) {
			mediator.runRule(ExtensionPointRuleSetType.BEFORE);
			if ("method-execution".equals(adviceJoinPoint.getKind() ) ) {
				ret = assignFederationDataBody(ref, resources, joinPoint);
			} else {
				ret = mediator.getContext().doProceed();
			}
			needToProceed = false;
		}
		if (mediator.hasInsteadExtensionPointRuleSet() ) {
			mediator.runRule(ExtensionPointRuleSetType.INSTEAD);
			ret = mediator.getContext().getReturnValue();
			needToProceed = false;
		}
		if (mediator.hasAfterExtensionPointRuleSet() ) {
			if (needToProceed) {
				ret = assignFederationDataBody(ref, resources, joinPoint);
			}
			mediator.getContext().setReturnValue(ret);
			mediator.runRule(ExtensionPointRuleSetType.AFTER);
			ret = mediator.getContext().getReturnValue();
		}
		LogUtil.logAfter(adviceJoinPoint);
		return ret;
	}

	/**
	 * Void: its only effect is the policy check; biItem and resource are not read.
	 */
	private static final void unassignFederationDataBody(FederationManagerImpl ref, BusinessInteractionItem biItem, ConsumableResource resource, JoinPoint joinPoint) {
		RequestPolicyHelper.checkPolicy();
	}

	/**
	 * Same shape as deleteFederationDataAdvice: ret is set to null after every body call, and any
	 * rule value is dropped by the void unassignFederationData.
	 */
	private static final Object unassignFederationDataAdvice(final FederationManagerImpl ref,
			BusinessInteractionItem biItem, ConsumableResource resource, JoinPoint joinPoint, GlobalRuleExtension  aspectRuleExtension, AroundClosure closure, JoinPoint adviceJoinPoint, JoinPoint.StaticPart enclosingStaticPart) {
		Object ret = null;
		boolean needToProceed = true;
		ExtensionRuleMediator mediator = null;
		try {
			LogUtil.logBefore(adviceJoinPoint, aspectRuleExtension);
			mediator = GlobalRuleExtension.ajc$inlineAccessMethod$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$configureMediator(aspectRuleExtension, adviceJoinPoint, enclosingStaticPart);
		} catch ( final Exception e) {
			GlobalRuleExtension.ajc$inlineAccessFieldGet$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$log().warn(e.getMessage(), null );
			unassignFederationDataBody(ref, biItem, resource, joinPoint);
			ret = null;
			LogUtil.logAfter(adviceJoinPoint);
			return ret;
		}
		if (!mediator.isValid() ) {
			unassignFederationDataBody(ref, biItem, resource, joinPoint);
			ret = null;
			LogUtil.logAfter(adviceJoinPoint);
			return ret;
		}
		if (mediator.hasBeforeExtensionPointRuleSet() ) {
			mediator.runRule(ExtensionPointRuleSetType.BEFORE);
			if ("method-execution".equals(adviceJoinPoint.getKind() ) ) {
				unassignFederationDataBody(ref, biItem, resource, joinPoint);
				ret = null;
			} else {
				ret = mediator.getContext().doProceed();
			}
			needToProceed = false;
		}
		if (mediator.hasInsteadExtensionPointRuleSet() ) {
			mediator.runRule(ExtensionPointRuleSetType.INSTEAD);
			ret = mediator.getContext().getReturnValue();
			needToProceed = false;
		}
		if (mediator.hasAfterExtensionPointRuleSet() ) {
			if (needToProceed) {
				unassignFederationDataBody(ref, biItem, resource, joinPoint);
				ret = null;
			}
			mediator.getContext().setReturnValue(ret);
			mediator.runRule(ExtensionPointRuleSetType.AFTER);
			ret = mediator.getContext().getReturnValue();
		}
		LogUtil.logAfter(adviceJoinPoint);
		return ret;
	}

	/**
	 * Returns entity unchanged and ignores item, so with no rule sets, or a failed mediator,
	 * referFederationData returns the ConfigurationReferenceEnabled it received.
	 */
	private static final ConfigurationReferenceEnabled referFederationDataBody(FederationManagerImpl ref, InventoryConfigurationItem item, ConfigurationReferenceEnabled entity,
			JoinPoint joinPoint) {
		ConfigurationReferenceEnabled ruleContext=entity;
		RequestPolicyHelper.checkPolicy();
		return ruleContext;
	}

	/**
	 * Same steps as createFederationDataAdvice; since the body returns the passed entity, that
	 * object is the value an AFTER rule sees when no INSTEAD set replaced it.
	 */
	private static final Object referFederationDataAdvice(final FederationManagerImpl ref,
			InventoryConfigurationItem item, ConfigurationReferenceEnabled entity, JoinPoint joinPoint, GlobalRuleExtension  aspectRuleExtension, AroundClosure closure, JoinPoint adviceJoinPoint, JoinPoint.StaticPart enclosingStaticPart) {
		Object ret = null;
		boolean needToProceed = true;
		ExtensionRuleMediator mediator = null;
		try {
			LogUtil.logBefore(adviceJoinPoint, aspectRuleExtension);
			mediator = GlobalRuleExtension.ajc$inlineAccessMethod$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$configureMediator(aspectRuleExtension, adviceJoinPoint, enclosingStaticPart);
		} catch ( final Exception e) {
			GlobalRuleExtension.ajc$inlineAccessFieldGet$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$log().warn(e.getMessage(), null );
			ret = referFederationDataBody(ref, item, entity, joinPoint);
			LogUtil.logAfter(adviceJoinPoint);
			return ret;
		}
		if (!mediator.isValid() ) {
			ret = referFederationDataBody(ref, item, entity, joinPoint);
			LogUtil.logAfter(adviceJoinPoint);
			return ret;
		}
		if (mediator.hasBeforeExtensionPointRuleSet() ) {
			mediator.runRule(ExtensionPointRuleSetType.BEFORE);
			if ("method-execution".equals(adviceJoinPoint.getKind() ) ) {
				ret = referFederationDataBody(ref, item, entity, joinPoint);
			} else {
				ret = mediator.getContext().doProceed();
			}
			needToProceed = false;
		}
		if (mediator.hasInsteadExtensionPointRuleSet() ) {
			mediator.runRule(ExtensionPointRuleSetType.INSTEAD);
			ret = mediator.getContext().getReturnValue();
			needToProceed = false;
		}
		if (mediator.hasAfterExtensionPointRuleSet() ) {
			if (needToProceed) {
				ret = referFederationDataBody(ref, item, entity, joinPoint);
			}
			// When no earlier rule set replaced it, ret here is the entity the caller passed in.
			mediator.getContext().setReturnValue(ret);
			mediator.runRule(ExtensionPointRuleSetType.AFTER);
			ret = mediator.getContext().getReturnValue();
		}
		LogUtil.logAfter(adviceJoinPoint);
		return ret;
	}

	/**
	 * Policy check, then null; the entities are not read.
	 */
	private static final List associateFederationDataBody(FederationManagerImpl ref, Collection entities, JoinPoint joinPoint) {
		java.util.List ruleContext=null;
		RequestPolicyHelper.checkPolicy();
		return ruleContext;
	}

	/**
	 * Same steps as createFederationDataAdvice, run with associateFederationDataBody and the
	 * associate static part.
	 */
	private static final Object associateFederationDataAdvice(final FederationManagerImpl ref,
			Collection entities, JoinPoint joinPoint, GlobalRuleExtension  aspectRuleExtension, AroundClosure closure, JoinPoint adviceJoinPoint, JoinPoint.StaticPart enclosingStaticPart) {
		Object ret = null;
		boolean needToProceed = true;
		ExtensionRuleMediator mediator = null;
		try {
			LogUtil.logBefore(adviceJoinPoint, aspectRuleExtension);
			mediator = GlobalRuleExtension.ajc$inlineAccessMethod$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$configureMediator(aspectRuleExtension, adviceJoinPoint, enclosingStaticPart);
		} catch ( final Exception e) {
			GlobalRuleExtension.ajc$inlineAccessFieldGet$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$log().warn(e.getMessage(), null );
			ret = associateFederationDataBody(ref, entities, joinPoint);
			LogUtil.logAfter(adviceJoinPoint);
			return ret;
		}
		if (!mediator.isValid() ) {
			ret = associateFederationDataBody(ref, entities, joinPoint);
			LogUtil.logAfter(adviceJoinPoint);
			return ret;
		}
		if (mediator.hasBeforeExtensionPointRuleSet() ) {
			mediator.runRule(ExtensionPointRuleSetType.BEFORE);
			if ("method-execution".equals(adviceJoinPoint.getKind() ) ) {
				ret = associateFederationDataBody(ref, entities, joinPoint);
			} else {
				ret = mediator.getContext().doProceed();
			}
			needToProceed = false;
		}
		if (mediator.hasInsteadExtensionPointRuleSet() ) {
			mediator.runRule(ExtensionPointRuleSetType.INSTEAD);
			ret = mediator.getContext().getReturnValue();
			needToProceed = false;
		}
		if (mediator.hasAfterExtensionPointRuleSet() ) {
			if (needToProceed) {
				ret = associateFederationDataBody(ref, entities, joinPoint);
			}
			mediator.getContext().setReturnValue(ret);
			mediator.runRule(ExtensionPointRuleSetType.AFTER);
			ret = mediator.getContext().getReturnValue();
		}
		LogUtil.logAfter(adviceJoinPoint);
		return ret;
	}

	/**
	 * Policy check, then null; the entities are not read.
	 */
	private static final List disassociateFederationDataBody(FederationManagerImpl ref, Collection entities, JoinPoint joinPoint) {
		java.util.List ruleContext=null;
		RequestPolicyHelper.checkPolicy();
		return ruleContext;
	}

	/**
	 * Same steps as createFederationDataAdvice, run with disassociateFederationDataBody and the
	 * disassociate static part.
	 */
	private static final Object disassociateFederationDataAdvice(final FederationManagerImpl ref,
			Collection entities, JoinPoint joinPoint, GlobalRuleExtension  aspectRuleExtension, AroundClosure closure, JoinPoint adviceJoinPoint, JoinPoint.StaticPart enclosingStaticPart) {
		Object ret = null;
		boolean needToProceed = true;
		ExtensionRuleMediator mediator = null;
		try {
			LogUtil.logBefore(adviceJoinPoint, aspectRuleExtension);
			mediator = GlobalRuleExtension.ajc$inlineAccessMethod$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$configureMediator(aspectRuleExtension, adviceJoinPoint, enclosingStaticPart);
		} catch ( final Exception e) {
			GlobalRuleExtension.ajc$inlineAccessFieldGet$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$log().warn(e.getMessage(), null );
			ret = disassociateFederationDataBody(ref, entities, joinPoint);
			LogUtil.logAfter(adviceJoinPoint);
			return ret;
		}
		if (!mediator.isValid() ) {
			ret = disassociateFederationDataBody(ref, entities, joinPoint);
			LogUtil.logAfter(adviceJoinPoint);
			return ret;
		}
		if (mediator.hasBeforeExtensionPointRuleSet() ) {
			mediator.runRule(ExtensionPointRuleSetType.BEFORE);
			if ("method-execution".equals(adviceJoinPoint.getKind() ) ) {
				ret = disassociateFederationDataBody(ref, entities, joinPoint);
			} else {
				ret = mediator.getContext().doProceed();
			}
			needToProceed = false;
		}
		if (mediator.hasInsteadExtensionPointRuleSet() ) {
			mediator.runRule(ExtensionPointRuleSetType.INSTEAD);
			ret = mediator.getContext().getReturnValue();
			needToProceed = false;
		}
		if (mediator.hasAfterExtensionPointRuleSet() ) {
			if (needToProceed) {
				ret = disassociateFederationDataBody(ref, entities, joinPoint);
			}
			mediator.getContext().setReturnValue(ret);
			mediator.runRule(ExtensionPointRuleSetType.AFTER);
			ret = mediator.getContext().getReturnValue();
		}
		LogUtil.logAfter(adviceJoinPoint);
		return ret;
	}

	/**
	 * Void: its only effect is the policy check; the resources are not read.
	 */
	private static final void reserveFederationDataBody(FederationManagerImpl ref, Collection resources, JoinPoint joinPoint) {
		RequestPolicyHelper.checkPolicy();
	}

	/**
	 * Same shape as deleteFederationDataAdvice: ret is null after each body call, and
	 * reserveFederationData drops whatever value the rules leave.
	 */
	private static final Object reserveFederationDataAdvice(final FederationManagerImpl ref, 
			Collection resources, JoinPoint joinPoint, GlobalRuleExtension aspectRuleExtension, 
			AroundClosure closure, JoinPoint adviceJoinPoint, JoinPoint.StaticPart enclosingStaticPart) {
		Object ret = null;
		boolean needToProceed = true;
		ExtensionRuleMediator mediator = null;
		try {
			LogUtil.logBefore(adviceJoinPoint, aspectRuleExtension);
			mediator = GlobalRuleExtension.ajc$inlineAccessMethod$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$configureMediator(aspectRuleExtension, adviceJoinPoint, enclosingStaticPart);
		} catch (final Exception e) {
			GlobalRuleExtension.ajc$inlineAccessFieldGet$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$log().warn(e.getMessage(), null);
			reserveFederationDataBody(ref, resources, joinPoint);
			ret = null;
			LogUtil.logAfter(adviceJoinPoint);
			return ret;
		}
		if (!mediator.isValid()) {
			reserveFederationDataBody(ref, resources, joinPoint);
			ret = null;
			LogUtil.logAfter(adviceJoinPoint);
			return ret;
		}
		if (mediator.hasBeforeExtensionPointRuleSet()) {
			mediator.runRule(ExtensionPointRuleSetType.BEFORE);
			if ("method-execution".equals(adviceJoinPoint.getKind())) {
				reserveFederationDataBody(ref, resources, joinPoint);
				ret = null;
			} else {
				ret = mediator.getContext().doProceed();
			}
			needToProceed = false;
		}
		if (mediator.hasInsteadExtensionPointRuleSet()) {
			mediator.runRule(ExtensionPointRuleSetType.INSTEAD);
			ret = mediator.getContext().getReturnValue();
			needToProceed = false;
		}
		if (mediator.hasAfterExtensionPointRuleSet()) {
			if (needToProceed) {
				reserveFederationDataBody(ref, resources, joinPoint);
				ret = null;
			}
			mediator.getContext().setReturnValue(ret);
			mediator.runRule(ExtensionPointRuleSetType.AFTER);
			ret = mediator.getContext().getReturnValue();
		}
		LogUtil.logAfter(adviceJoinPoint);
		return ret;
	}

	/**
	 * Builds one static part per public operation. Each has the kind "method-execution" and a
	 * method signature string that names the operation, the declaring class, the parameter types
	 * and names, the thrown exception and the return type.
	 */
	private static void initJoinPoints() {
		// One Factory builds every static part, recording this class as the declaring type and the
		// given file name as the source location.
		Factory factory = new Factory("FederationManagerImpl.java", FederationManagerImpl.class);
		// The kind string must stay "method-execution": each advice compares getKind() with it to
		// choose the direct body call over doProceed.
		createFederationDataJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig(
				"1-createFederationData-oracle.communications.inventory.api.common.impl.FederationManagerImpl-java.util.Collection:-entities:-oracle.communications.inventory.api.exception.ValidationException:-java.util.List-"), 54);
		// Lists two parameter types and two parameter names, matching findFederationData's
		// criteria and searchResult.
		findFederationDataJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig(
				"1-findFederationData-oracle.communications.inventory.api.common.impl.FederationManagerImpl-oracle.communications.inventory.api.framework.persistence.InventorySearchCriteria:java.util.Collection:-criteria:searchResult:-oracle.communications.inventory.api.exception.ValidationException:-java.util.List-"), 67);
		// Assignment order does not matter: each field is set once and only read after initJoinPoints
		// returns.
		reserveFederationDataJoinPoint = factory.makeSJP("method-execution",
				factory.makeMethodSig(
						"1-reserveFederationData-oracle.communications.inventory.api.common.impl.FederationManagerImpl-java.util.Collection:-resources:-oracle.communications.inventory.api.exception.ValidationException:-void-"),
				185);

		// Same parameter list as create; only the operation name differs.
		updateFederationDataJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig(
				"1-updateFederationData-oracle.communications.inventory.api.common.impl.FederationManagerImpl-java.util.Collection:-entities:-oracle.communications.inventory.api.exception.ValidationException:-java.util.List-"), 80);
		validatePreUpdateFederationDataJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig(
				"1-validatePreUpdateFederationData-oracle.communications.inventory.api.common.impl.FederationManagerImpl-java.util.Collection:-entities:-oracle.communications.inventory.api.exception.ValidationException:-java.util.List-"), 93);
		// Its return type is void, matching the void deleteFederationData.
		deleteFederationDataJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig(
				"1-deleteFederationData-oracle.communications.inventory.api.common.impl.FederationManagerImpl-java.util.Collection:-entities:-oracle.communications.inventory.api.exception.ValidationException:-void-"), 108);
		// The parameter is named resources here, as in assignFederationData, not entities.
		assignFederationDataJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig(
				"1-assignFederationData-oracle.communications.inventory.api.common.impl.FederationManagerImpl-java.util.Collection:-resources:-oracle.communications.inventory.api.exception.ValidationException:-java.util.List-"),
				118);
		// Names two parameters, biItem and resource, with a void return type.
		unassignFederationDataJoinPoint = factory.makeSJP("method-execution",
				factory.makeMethodSig(
						"1-unassignFederationData-oracle.communications.inventory.api.common.impl.FederationManagerImpl-oracle.communications.inventory.api.entity.BusinessInteractionItem:oracle.communications.inventory.api.entity.common.ConsumableResource:-biItem:resource:-oracle.communications.inventory.api.exception.ValidationException:-void-"),
				134);
		// Its parameter types are InventoryConfigurationItem and ConfigurationReferenceEnabled,
		// and its return type is ConfigurationReferenceEnabled rather than List.
		referFederationDataJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig(
				"1-referFederationData-oracle.communications.inventory.api.common.impl.FederationManagerImpl-oracle.communications.inventory.api.entity.common.InventoryConfigurationItem:oracle.communications.inventory.api.entity.common.ConfigurationReferenceEnabled:-item:entity:-oracle.communications.inventory.api.exception.ValidationException:-oracle.communications.inventory.api.entity.common.ConfigurationReferenceEnabled-"), 144);
		associateFederationDataJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig(
				"1-associateFederationData-oracle.communications.inventory.api.common.impl.FederationManagerImpl-java.util.Collection:-entities:-oracle.communications.inventory.api.exception.ValidationException:-java.util.List-"),
				157);
		disassociateFederationDataJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig(
				"1-disassociateFederationData-oracle.communications.inventory.api.common.impl.FederationManagerImpl-java.util.Collection:-entities:-oracle.communications.inventory.api.exception.ValidationException:-java.util.List-"),
				170);
	}

	/**
	 * Set once in the static initializer; it is null while initJoinPoints runs, which does not use
	 * it.
	 */
	protected static Log log;
	static {
		// initJoinPoints runs first in the static initializer, so every static part is set before the
		// class can be used.
		initJoinPoints();
		// Assigned after initJoinPoints, so the join-point setup does not depend on the logging
		// factory.
		log = LogFactory.getLog();
	}

}
