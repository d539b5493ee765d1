package oracle.communications.inventory.api.connectivity.impl;

import java.util.Collection;
import oracle.communications.inventory.api.common.BaseInvManager;
import oracle.communications.inventory.api.connectivity.ConnectivityManager;
import oracle.communications.inventory.api.entity.Connectivity;
import oracle.communications.inventory.api.entity.DeviceInterface;
import oracle.communications.inventory.api.entity.ExtensionPointRuleSetType;
import oracle.communications.inventory.api.entity.LogicalDevice;
import oracle.communications.inventory.api.entity.NetworkConnectivity;
import oracle.communications.inventory.api.entity.NetworkEntityCode;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.PropertyLocation;
import oracle.communications.inventory.extensibility.extension.GlobalRuleExtension;
import oracle.communications.inventory.extensibility.extension.util.ExtensionRuleMediator;
import oracle.communications.inventory.extensibility.extension.util.LogUtil;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.reflect.Factory;

public class ConnectivityManagerImpl<E extends Connectivity, P extends Pipe, N extends NetworkConnectivity> extends BaseInvManager implements ConnectivityManager<E, P, N> {
	/**
	 * These descriptors are assigned only in ajc$preClinit and never change after that. Each one
	 * identifies one public method to the extension framework.
	 */
	private static JoinPoint.StaticPart ajc$tjp_0;
	private static JoinPoint.StaticPart ajc$tjp_1;
	private static JoinPoint.StaticPart ajc$tjp_2;
	private static JoinPoint.StaticPart ajc$tjp_3;
	private static JoinPoint.StaticPart ajc$tjp_4;
	private static JoinPoint.StaticPart ajc$tjp_5;
	private static JoinPoint.StaticPart ajc$tjp_6;
	private static JoinPoint.StaticPart ajc$tjp_7;
	private static JoinPoint.StaticPart ajc$tjp_8;
	private static JoinPoint.StaticPart ajc$tjp_9;
	private static JoinPoint.StaticPart ajc$tjp_10;
	private static JoinPoint.StaticPart ajc$tjp_11;
	private static JoinPoint.StaticPart ajc$tjp_12;
	private static JoinPoint.StaticPart ajc$tjp_13;
	private static JoinPoint.StaticPart ajc$tjp_14;

	/**
	 * Holds a segment together with the network configuration of its A and Z ends
	 */
	private class OrientedSegment {
		Pipe segment;
		DeviceInterface aDeviceInterface;
		DeviceInterface zDeviceInterface;
		PropertyLocation aPropertyLocation;
		PropertyLocation zPropertyLocation;
		NetworkEntityCode aNetworkEntityCode;
		NetworkEntityCode zNetworkEntityCode;
		LogicalDevice aLogicalDevice;
		LogicalDevice zLogicalDevice;
		/**
		 * The parameter order (interfaces, logical devices, entity codes, property locations)
		 * differs from the field order. Each A/Z pair has the same type, so swapping A and Z or
		 * two pairs still compiles and silently mislabels the ends.
		 */
		OrientedSegment(Pipe segment,DeviceInterface aDeviceInterface, DeviceInterface zDeviceInterface, LogicalDevice aLogicalDevice, LogicalDevice zLogicalDevice, NetworkEntityCode aNetworkEntityCode, NetworkEntityCode zNetworkEntityCode, PropertyLocation aPropertyLocation, PropertyLocation zPropertyLocation) {
			this.segment = segment;
			this.aDeviceInterface = aDeviceInterface;
			this.zDeviceInterface = zDeviceInterface;
			this.aLogicalDevice = aLogicalDevice;
			this.zLogicalDevice = zLogicalDevice;
			this.aNetworkEntityCode = aNetworkEntityCode;
			this.zNetworkEntityCode = zNetworkEntityCode;
			this.aPropertyLocation = aPropertyLocation;
			this.zPropertyLocation = zPropertyLocation;
		}
	}

	/**
	 * Runs the BEFORE, INSTEAD and AFTER extension rule sets around deleteConnectivity. The method
	 * itself returns void, so the result is null unless an INSTEAD or AFTER rule leaves a return
	 * value in the mediator context.
	 */
	private static final  Object deleteConnectivity_aroundBody29$advice(ConnectivityManagerImpl manager, Collection connectivity, JoinPoint joinPoint, GlobalRuleExtension ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint, JoinPoint.StaticPart jpsp) 
	{
		Object obj = null;
		boolean needToProceed = true;
		ExtensionRuleMediator mediator = null;
		// If logging or mediator setup throws, the failure is only logged as a warning. The delete
		// then runs once with no rules, so an extension problem never blocks the delete.
		try {
			LogUtil.logBefore(thisJoinPoint, ajc$aspectInstance); 
			mediator = GlobalRuleExtension.ajc$inlineAccessMethod$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$configureMediator(ajc$aspectInstance, thisJoinPoint, jpsp);
		} catch (Exception e) {
			GlobalRuleExtension.ajc$inlineAccessFieldGet$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$log().warn(e.getMessage(), null); 
			deleteConnectivity_aroundBody28(manager, connectivity, joinPoint);
			obj = null;
			LogUtil.logAfter(thisJoinPoint); 
			return obj;
		}
		
		// An invalid mediator means no rule set applies here. The delete runs once directly and
		// null is returned.
		if (!mediator.isValid()) {
			deleteConnectivity_aroundBody28(manager, connectivity, joinPoint);
			obj = null;
			LogUtil.logAfter(thisJoinPoint); 
			return obj;
		}

		// The BEFORE rule must run ahead of the delete, and the delete then runs exactly once
		// here. Clearing needToProceed stops the AFTER branch from running the delete a second
		// time.
		if ( mediator.hasBeforeExtensionPointRuleSet()) {
			mediator.runRule(ExtensionPointRuleSetType.BEFORE); 
			/*
			 * proceed directly only for a method execution join point
			 */
			if ("method-execution".equals(thisJoinPoint.getKind())) {
				deleteConnectivity_aroundBody28(manager, connectivity, joinPoint);
				obj = null;
			} else {
				obj = mediator.getContext().doProceed();
			}
			needToProceed = false;
		}

		// When a BEFORE set also exists, INSTEAD runs after the delete has already happened. Its
		// return value overwrites whatever BEFORE produced.
		if (mediator.hasInsteadExtensionPointRuleSet()) {
			mediator.runRule( ExtensionPointRuleSetType.INSTEAD);// executes the instead ruleset
			obj = mediator.getContext().getReturnValue(); 
		}

		if (mediator.hasAfterExtensionPointRuleSet()) {
			// Only the BEFORE branch clears needToProceed. Without a BEFORE set, the delete runs
			// here, after any INSTEAD rule, just before the AFTER rule.
			if (needToProceed) {
				deleteConnectivity_aroundBody28(manager, connectivity, joinPoint);
				obj = null;
			}
			// The current result is put into the context first, so the AFTER rule can read it and
			// replace it. The value read back afterwards is what the caller gets.
			mediator.getContext().setReturnValue(obj);
			mediator.runRule(ExtensionPointRuleSetType.AFTER);// executes the after ruleset
			obj = mediator.getContext().getReturnValue(); 
		}
		// logAfter is reached on every normal return. An exception thrown by a rule or by the
		// delete skips it, because it is not in a finally block.
		LogUtil.logAfter(thisJoinPoint);
		return obj;
	}

	/**
	 * Builds the static join-point descriptors for the public API methods and must run before any
	 * of them is intercepted. Each signature string lists, separated by dashes, the modifier flags
	 * (1 is public), name, declaring type, parameter types, parameter names, exceptions and return
	 * type. For example, ajc$tjp_14 describes deleteConnectivity(Collection) returning void.
	 */
	private static void ajc$preClinit() {
		Factory factory = new Factory("ConnectivityManagerImpl.java", ConnectivityManagerImpl.class);
		ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1-createConnectivity-oracle.communications.inventory.api.connectivity.impl.ConnectivityManagerImpl-oracle.communications.inventory.api.entity.NetworkConnectivity:java.lang.String:java.lang.String:int:boolean:-connectivity:aNetworkLocationEntityCode:zNetworkLocationEntityCode:quantity:contiguousSerialAllocation:-oracle.communications.inventory.api.exception.ValidationException:-java.util.List-"), 277);
		ajc$tjp_1 = factory.makeSJP("method-execution", factory.makeMethodSig("1-updateConnectivity-oracle.communications.inventory.api.connectivity.impl.ConnectivityManagerImpl-java.util.Collection:-connectivities:-oracle.communications.inventory.api.exception.ValidationException:-java.util.List-"), 317);
		ajc$tjp_10 = factory.makeSJP("method-execution", factory.makeMethodSig("1-createInterConnectionToResolveGap-oracle.communications.inventory.api.connectivity.impl.ConnectivityManagerImpl-oracle.communications.inventory.api.entity.Pipe:oracle.communications.inventory.api.entity.ConnectivityGap:oracle.communications.inventory.api.entity.DeviceInterface:oracle.communications.inventory.api.entity.DeviceInterface:boolean:-trail:gap:knownDI:newSelectedDI:buildInterConnectionOnGapASide:-oracle.communications.inventory.api.exception.ValidationException:-java.util.List-"), 3767);
		ajc$tjp_11 = factory.makeSJP("method-execution", factory.makeMethodSig("1-createCrossConnects-oracle.communications.inventory.api.connectivity.impl.ConnectivityManagerImpl-java.util.List:java.util.List:oracle.communications.inventory.api.entity.InterConnectionLifeCycleBinding:-deviceInterfaceFromList:deviceInterfaceToList:lifeCycleBound:-oracle.communications.inventory.api.exception.ValidationException:-java.util.List-"), 11108);
		ajc$tjp_12 = factory.makeSJP("method-execution", factory.makeMethodSig("1-generateCustomConnectivityIdentifier-oracle.communications.inventory.api.connectivity.impl.ConnectivityManagerImpl-oracle.communications.inventory.api.entity.Connectivity:-connectivity:-oracle.communications.inventory.api.exception.ValidationException:-java.lang.String-"), 11731);
		ajc$tjp_13 = factory.makeSJP("method-execution", factory.makeMethodSig("1-getCustomConnectivityIdentifierContext-oracle.communications.inventory.api.connectivity.impl.ConnectivityManagerImpl-oracle.communications.inventory.api.entity.Connectivity:-connectivity:-oracle.communications.inventory.api.exception.ValidationException:-java.lang.String-"), 11738);
		ajc$tjp_14 = factory.makeSJP("method-execution", factory.makeMethodSig("1-deleteConnectivity-oracle.communications.inventory.api.connectivity.impl.ConnectivityManagerImpl-java.util.Collection:-connectivities:-oracle.communications.inventory.api.exception.ValidationException:-void-"), 12517);
		ajc$tjp_2 = factory.makeSJP("method-execution", factory.makeMethodSig("1-assignDeviceInterface-oracle.communications.inventory.api.connectivity.impl.ConnectivityManagerImpl-oracle.communications.inventory.api.entity.Connectivity:oracle.communications.inventory.api.entity.DeviceInterface:oracle.communications.inventory.api.connectivity.ConnectivityEndpoint:-connectivity:di:endPoint:-oracle.communications.inventory.api.exception.ValidationException:-oracle.communications.inventory.api.entity.Connectivity-"), 666);
		ajc$tjp_3 = factory.makeSJP("method-execution", factory.makeMethodSig("1-unassignDeviceInterface-oracle.communications.inventory.api.connectivity.impl.ConnectivityManagerImpl-oracle.communications.inventory.api.entity.Connectivity:oracle.communications.inventory.api.entity.DeviceInterface:oracle.communications.inventory.api.connectivity.ConnectivityEndpoint:-connectivity:di:endpoint:-oracle.communications.inventory.api.exception.ValidationException:-oracle.communications.inventory.api.entity.Connectivity-"), 856);
		ajc$tjp_4 = factory.makeSJP("method-execution", factory.makeMethodSig("1-validateCancelDesignVersion-oracle.communications.inventory.api.connectivity.impl.ConnectivityManagerImpl-oracle.communications.inventory.api.entity.PipeConfigurationVersion:-pcv:--void-"), 1538);
		ajc$tjp_5 = factory.makeSJP("method-execution", factory.makeMethodSig("1-validateCompleteDesignVersion-oracle.communications.inventory.api.connectivity.impl.ConnectivityManagerImpl-oracle.communications.inventory.api.entity.PipeConfigurationVersion:-pcv:-oracle.communications.inventory.api.exception.ValidationException:-void-"), 1563);
		ajc$tjp_6 = factory.makeSJP("method-execution", factory.makeMethodSig("1-createInterConnections-oracle.communications.inventory.api.connectivity.impl.ConnectivityManagerImpl-java.util.List:java.util.List:oracle.communications.inventory.api.entity.InterConnectionLifeCycleBinding:-deviceInterfaceFromList:deviceInterfaceToList:lifeCycleBound:-oracle.communications.inventory.api.exception.ValidationException:-java.util.List-"), 1721);
		ajc$tjp_7 = factory.makeSJP("method-execution", factory.makeMethodSig("1-createPhysicalJumpers-oracle.communications.inventory.api.connectivity.impl.ConnectivityManagerImpl-java.util.List:java.util.List:oracle.communications.inventory.api.entity.InterConnectionLifeCycleBinding:-deviceInterfaceFromList:deviceInterfaceToList:lifeCycleBound:-oracle.communications.inventory.api.exception.ValidationException:-java.util.List-"), 1895);
		ajc$tjp_8 = factory.makeSJP("method-execution", factory.makeMethodSig("1-deleteInterConnections-oracle.communications.inventory.api.connectivity.impl.ConnectivityManagerImpl-java.util.List:-interConnections:-oracle.communications.inventory.api.exception.ValidationException:-void-"), 2675);
		ajc$tjp_9 = factory.makeSJP("method-execution", factory.makeMethodSig("1-createConnectivityGap-oracle.communications.inventory.api.connectivity.impl.ConnectivityManagerImpl-oracle.communications.inventory.api.entity.Pipe:oracle.communications.inventory.api.entity.PipeTerminationPoint:oracle.communications.inventory.api.entity.PipeTerminationPoint:-trail:ptpA:ptpZ:-oracle.communications.inventory.api.exception.ValidationException:-oracle.communications.inventory.api.entity.ConnectivityGap-"), 3649);
	}

}
