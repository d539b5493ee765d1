/*
 * Answers read-only questions about networks, network nodes and network edges, and about the
 * entities linked to them through relationship records. The search methods first check the
 * criteria. They then build a JPQL filter string condition by condition, together with two
 * matching lists of parameter names and values. Each search adds a condition that excludes
 * workspace networks, binds everything to a Finder, sets ordering and range, runs the query and
 * closes the finder in a finally block. The other methods look up a single entity by id, walk one
 * relationship set of a connected entity, walk up the network hierarchy recursively, or list
 * specifications of one type.
 */
package oracle.communications.inventory.api.network.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import oracle.communications.inventory.api.common.CharacteristicsQueryHelper;
import oracle.communications.inventory.api.common.QueryHelper;
import oracle.communications.inventory.api.entity.ConnectivityFunction;
import oracle.communications.inventory.api.entity.ConnectivityFunctionCategory;
import oracle.communications.inventory.api.entity.CustomNetworkAddress;
import oracle.communications.inventory.api.entity.CustomObject;
import oracle.communications.inventory.api.entity.DeviceInterface;
import oracle.communications.inventory.api.entity.Equipment;
import oracle.communications.inventory.api.entity.LogicalDevice;
import oracle.communications.inventory.api.entity.NetEdgeCustomObjectRel;
import oracle.communications.inventory.api.entity.NetEdgePipeRel;
import oracle.communications.inventory.api.entity.NetNodeCustomNetworkAddressRel;
import oracle.communications.inventory.api.entity.NetNodeCustomObjectRel;
import oracle.communications.inventory.api.entity.NetNodeDeviceInterfaceRel;
import oracle.communications.inventory.api.entity.NetNodeEquipmentRel;
import oracle.communications.inventory.api.entity.NetNodeLogicalDeviceRel;
import oracle.communications.inventory.api.entity.NetNodeNetworkRel;
import oracle.communications.inventory.api.entity.NetNodePhysicalDeviceRel;
import oracle.communications.inventory.api.entity.NetNodePhysicalPortRel;
import oracle.communications.inventory.api.entity.Network;
import oracle.communications.inventory.api.entity.NetworkEdge;
import oracle.communications.inventory.api.entity.NetworkEdgeSpecification;
import oracle.communications.inventory.api.entity.NetworkNode;
import oracle.communications.inventory.api.entity.NetworkNodeSpecification;
import oracle.communications.inventory.api.entity.NetworkSpecification;
import oracle.communications.inventory.api.entity.NetworkTopology;
import oracle.communications.inventory.api.entity.Party;
import oracle.communications.inventory.api.entity.PartyNetworkNodeRel;
import oracle.communications.inventory.api.entity.PhysicalDevice;
import oracle.communications.inventory.api.entity.PhysicalPort;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.ProtectionType;
import oracle.communications.inventory.api.entity.RingType;
import oracle.communications.inventory.api.entity.Specification;
import oracle.communications.inventory.api.entity.common.NetworkEdgeEnabled;
import oracle.communications.inventory.api.entity.common.NetworkNodeEnabled;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.framework.persistence.InventoryFinder;
import oracle.communications.inventory.api.network.NetworkEdgeSearchCriteria;
import oracle.communications.inventory.api.network.NetworkNodeSearchCriteria;
import oracle.communications.inventory.api.network.NetworkSearchCriteria;
import oracle.communications.inventory.api.network.container.NetworkHierarchyUpData;
import oracle.communications.inventory.api.specification.SpecManager;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.TypeRegistry;

/**
 * Extends NetworkMaintainer and uses log, attach, connect and findMatches without declaring them
 * here. getNetworkHierarchyUp is the only public method; every other method is protected or
 * private.
 */
public class NetworkRetriever extends NetworkMaintainer {
    /**
     * The debug flag is read from the logger once, when the instance is built. A later change to
     * the log level is not seen by this instance, and each debug call below is guarded by this
     * cached value.
     */
    @SuppressWarnings({
        "unused",
        "RedundantFieldInitialization"
    })
    private final boolean debugEnabled = log.isDebugEnabled();


    /**
     * Runs validateFindNetwork and then processFindNetwork. Unlike findNetworkEdge and
     * findNetworkNode, it does not consult FeedbackProviderImpl.hasErrors between the two steps.
     */
    protected List<Network> findNetwork(NetworkSearchCriteria criteria) throws ValidationException {
        List<Network> result = null;
        validateFindNetwork(criteria);
        result = processFindNetwork(criteria);

        return result;
    }

    /**
     * Checks only for a null criteria object and reports it through log.validationError under the
     * key network.isNull. No field of the criteria is checked here.
     */
    private void validateFindNetwork(NetworkSearchCriteria criteria) throws ValidationException {
        if (criteria == null) {
            log.validationError("network.isNull", new Object[]{"NetworkSearchCriteria"});
        }
    }
    
    /**
     * This overload takes a NetworkSearchCriteria. It reports the same key and argument as the
     * NetworkEdgeSearchCriteria overload below. Java picks between the two by the static type of
     * the argument in each findNetworkEdge overload.
     */
    private void validateFindNetworkEdge(NetworkSearchCriteria criteria) throws ValidationException {
        if (criteria == null) {
            log.validationError("networkEdge.isNull", new Object[]{"NetworkSearchCriteria"});
        }
    }

    /**
     * Reports a null NetworkEdgeSearchCriteria under the key networkEdge.isNull. The message
     * argument is the literal NetworkSearchCriteria, the same text the other overloads pass.
     */
    private void validateFindNetworkEdge(NetworkEdgeSearchCriteria criteria) throws ValidationException {
        if (criteria == null) {
            log.validationError("networkEdge.isNull", new Object[]{"NetworkSearchCriteria"});
        }
    }
    
    /**
     * Reports a null NetworkNodeSearchCriteria under networkNode.isNull. findNetworkNode then
     * relies on FeedbackProviderImpl.hasErrors to skip the search.
     */
    private void validateFindNetworkNode(NetworkNodeSearchCriteria criteria) throws ValidationException {
        if (criteria == null) {
            log.validationError("networkNode.isNull", new Object[]{"NetworkSearchCriteria"});
        }
    }

    /**
     * Builds a JPQL filter over Network from the criteria. Conditions come in a fixed order: id,
     * name and description; the single specification; node and edge ids through joins; the spec
     * array; role spec; start and end dates; characteristics; additional and admin-state filters;
     * topology, ring type and protection type; then the workspace exclusion. Each condition
     * written here adds " AND " only when filterStr already holds text, so the first condition has
     * no leading AND. Results are ordered by id.
     */
    private List<Network> processFindNetwork(NetworkSearchCriteria criteria) throws ValidationException {
        List<Network> networks = new ArrayList<Network>();
        String compassSearchExpression = null;
        Finder finder = null;
        long[] range = null;
        CriteriaItem id = null;
        CriteriaItem name = null;
        CriteriaItem description = null;
        NetworkSpecification spec = null;
        CriteriaItem startDate = null;
        CriteriaItem endDate = null;
        CriteriaItem networkNode = null;
        CriteriaItem networkEdge = null;
        CriteriaItem roleSpec = null;
        NetworkSpecification[] specs = null;

        try {
            // The finder is created inside the try block. If makeFinder itself throws, finder
            // stays null and the finally block skips close.
            finder = PersistenceHelper.makeFinder();
            finder.setResultClass(Network.class);

            // params and values are parallel lists: the name at index i must belong to the value
            // at index i, because both are turned into arrays and bound together later. Every
            // block below adds to both lists in the same step.
            List<String> params = new ArrayList<String>();
            List<Object> values = new ArrayList<Object>();
            StringBuilder filterStr = new StringBuilder();

            id = criteria.getId();
            name = criteria.getName();
            description = criteria.getDescription();

            range = criteria.getRange();

            spec = criteria.getNetworkSpecification();

            startDate = criteria.getStartDate();
            endDate = criteria.getEndDate();
            
            roleSpec = criteria.getRoleSpec();

            specs = criteria.getNetworkSpecs();
            
            networkNode = criteria.getNode();
            networkEdge = criteria.getEdge();

            compassSearchExpression = criteria.getGlobalSearchCriteria();

            // These helpers all write into the same filterStr, params and values. Their call order
            // therefore fixes the order of conditions and parameters in the final query.
            QueryHelper.buildCriteriaItemFilter(id, filterStr, params, values);

            QueryHelper.buildCriteriaItemFilter(name, filterStr, params, values);

            QueryHelper.buildCriteriaItemFilter(description, filterStr, params, values);

            // The single specification is passed through attach, and the result replaces spec
            // before it becomes a query value. The specs array below is used as given, without
            // that step.
            if (spec != null) {
                spec = attach(spec);
                QueryHelper.buildSpecificationFilter(spec, filterStr, params, values);
            }
            
            // Adds a join over networkNodes with the alias vNetworkNode, then matches the joined
            // node's id. The join goes to the finder, not to filterStr, so its position relative
            // to the AND check does not affect the filter text.
            if (networkNode != null) {
            	finder.addJPQLJoin("networkNodes vNetworkNode");
 
            	// The criteria value is cast to String. A value of another type throws
            	// ClassCastException, which leaves the method after the finally block has closed
            	// the finder.
            	String value = (String)networkNode.getValue();

                if (filterStr.length() > 0) {
                    filterStr.append(" AND ");
                }

                // Matches vNetworkNode.id against the parameter pNetworkNode using the criteria's
                // operator. Here the fourth argument is false, while the node and edge searches
                // below call the three-argument form for network id and name.
                filterStr.append(CriteriaOperator.translateStringMatch("vNetworkNode.id", "pNetworkNode", networkNode.getOperator(), false));
                params.add("pNetworkNode");
                values.add(value);
            }
            
            // Mirrors the node block, using the networkEdges join, the alias vNetworkEdge and the
            // parameter pNetworkEdge.
            if (networkEdge != null) {
                if (filterStr.length() > 0) {
                    filterStr.append(" AND ");
                }

                finder.addJPQLJoin("networkEdges vNetworkEdge");

                String value = (String)networkEdge.getValue();

                filterStr.append(CriteriaOperator.translateStringMatch("vNetworkEdge.id", "pNetworkEdge", networkEdge.getOperator(), false));
                params.add("pNetworkEdge");
                values.add(value);
            }
            

            // Only a non-null spec array reaches buildSpecsFilter. It is added in addition to any
            // single specification condition above, so both apply together.
            if (specs != null) {
                QueryHelper.buildSpecsFilter(specs, filterStr, params, values);
            }

            // The variable-name list is new for this call. It is not kept after the helper
            // returns. The label passed for a network search is NetworkRole.
            if (roleSpec != null) {
            	List<String> variableNames = new ArrayList<String>();
            	QueryHelper.buildRoleSpecFilter(roleSpec, filterStr, params, values, variableNames, "NetworkRole");
            }

            QueryHelper.buildCriteriaItemFilter(startDate, filterStr, params, values);

            QueryHelper.buildCriteriaItemFilter(endDate, filterStr, params, values);
            
            // The characteristics helper is given the finder as well as the filter lists and a
            // fresh name list.
            CharacteristicsQueryHelper helper = new CharacteristicsQueryHelper();
            helper.buildExtendedCharacteristicFilter(criteria.getCharacteristicData(), filterStr, params, values,
                    new ArrayList<String>(), finder);
            
            // AdditionalFilter
            QueryHelper.applyAdditionalFilter(criteria, filterStr, params, values);

//          AdditionalAdminStateFilter
            QueryHelper.applyAdditionalAdminStateFilter(criteria, filterStr, params, values);

            // Topology, ring type and protection type are each compared by equality with the
            // object taken from the criteria. Each one adds its own named parameter only when it
            // is set.
            if(criteria.getNetworkTopology() != null) {
            	NetworkTopology nwTopology = criteria.getNetworkTopology();
                if (filterStr.length() > 0) {
                    filterStr.append(" AND ");
                }
                filterStr.append("o.networkTopology = :pNWTopology");
                params.add("pNWTopology");
                values.add(nwTopology);            	
            }

            if(criteria.getRingType() != null) {
            	RingType ringType = criteria.getRingType();
                if (filterStr.length() > 0) {
                    filterStr.append(" AND ");
                }
                filterStr.append("o.ringType = :pRingType");
                params.add("pRingType");
                values.add(ringType);            	
            }

            if(criteria.getProtectionType() != null) {
            	ProtectionType protectionType = criteria.getProtectionType();
                if (filterStr.length() > 0) {
                    filterStr.append(" AND ");
                }
                filterStr.append("o.protectionType = :pProtectionType");
                params.add("pProtectionType");
                values.add(protectionType);            	
            }
            
            if (filterStr.length() > 0) {
                filterStr.append(" AND ");
            }
            // This condition is always appended. So the filter string is never empty when it is
            // set on the finder, and params always holds at least pIsWorkspaceNetwork.
            filterStr.append("o.isWorkspaceNetwork = :pIsWorkspaceNetwork");
            params.add("pIsWorkspaceNetwork");
            values.add(Boolean.FALSE);

            // The finished filter is set on the finder before parameters are bound, and before
            // ordering and range are applied.
            finder.setJPQLFilter(filterStr.toString());

//          Bind the query
            if (!params.isEmpty()) {
                // Example: if only a topology is given and the helpers add nothing, the filter is
                // "o.networkTopology = :pNWTopology AND o.isWorkspaceNetwork =
                // :pIsWorkspaceNetwork". params then becomes ["pNWTopology",
                // "pIsWorkspaceNetwork"] and values becomes [topology, FALSE].
                finder.setParameters(params.toArray(new String[params.size()]), values.toArray(new Object[values.size()]));
            }

            // Ascending id order gives a fixed order, so a range picks the same slice on repeated
            // runs against the same data.
            finder.addAscendingOrdering(new String[]{"id"});
            range = criteria.getRange();
            // The range is read again here. It is applied only when it has at least two elements
            // and both are non-negative. For example {0, 25} is passed to setRange, while {-1,
            // 25}, {10} or null leave the query unbounded.
            if (range != null && range.length >= 2 && range[0] >= 0 && range[1] >= 0) {
                finder.setRange(range[0], range[1]);
            }

            // Casts the finder to InventoryFinder and passes it with the criteria to the inherited
            // findMatches. If makeFinder returned a different type, this cast fails with
            // ClassCastException.
            Collection<Network> found = findMatches((InventoryFinder) finder, criteria);
            networks.addAll(found);

        } finally {
            // The matches were already copied into networks before this close. The returned list
            // therefore does not depend on the finder staying open.
            if (finder != null) {
                finder.close();
            }
        }

        return networks;
    }
    
    /**
     * Builds a JPQL filter over NetworkNode. It covers the node's own fields and specification,
     * the owning network's id and name, an optional link to one NetworkNodeEnabled object, and the
     * workspace exclusion. After those come characteristics, additional filters and admin-state
     * filters. Results are ordered by name, and the range is applied by QueryHelper.buildRange.
     */
    private List<NetworkNode> processFindNetworkNode(NetworkNodeSearchCriteria criteria) throws ValidationException {
        List<NetworkNode> networkNodes = new ArrayList<NetworkNode>();
        String compassSearchExpression = null;
        Finder finder = null;
        CriteriaItem networkId = null;
        CriteriaItem networkName = null;
        
        try {
        	finder = PersistenceHelper.makeFinder();
        	finder.setResultClass(NetworkNode.class);

        	List<String> params = new ArrayList<String>();
        	List<Object> values = new ArrayList<Object>();
        	StringBuilder filterStr = new StringBuilder();

        	networkId = criteria.getNetworkId();
        	networkName = criteria.getNetworkName();

        	//NetworkNode Specific
        	compassSearchExpression = criteria.getGlobalSearchCriteria();

        	//NetworkNodeSearchCriteria Specific
        	QueryHelper.buildCriteriaItemFilter(criteria.getId(),filterStr, params, values);
        	// The specification goes straight to buildSpecificationFilter here, without the null
        	// check and attach step used in processFindNetwork.
        	QueryHelper.buildCriteriaItemFilter(criteria.getName(),filterStr, params, values);
        	QueryHelper.buildCriteriaItemFilter(criteria.getDescription(),filterStr, params, values);
        	QueryHelper.buildSpecificationFilter(criteria.getSpec(),filterStr, params, values);
        	QueryHelper.buildCriteriaItemFilter(criteria.getStartDate(),filterStr, params, values);
        	QueryHelper.buildCriteriaItemFilter(criteria.getEndDate(),filterStr, params, values);

            // Compares network.id with the networkId parameter using the criteria's operator. A
            // non-String value fails the cast the same way as in the network search.
            if(networkId != null) {
            	if (filterStr.length() > 0) {
            		filterStr.append(" AND ");
            	}
            	String value = (String)networkId.getValue();

            	filterStr.append(CriteriaOperator.translateStringMatch("network.id", "networkId", networkId.getOperator()));
            	params.add("networkId");
            	values.add(value);
            }
            
            if(networkName != null) {
            	if (filterStr.length() > 0) {
            		filterStr.append(" AND ");
            	}
            	String value = (String)networkName.getValue();

            	filterStr.append(CriteriaOperator.translateStringMatch("network.name", "networkName", networkName.getOperator()));
            	params.add("networkName");
            	values.add(value);
            }
            
            // The NetworkNodeEnabled object is matched through a relationship entity, so nodes are
            // found by what they are linked to rather than by a field of the node.
            NetworkNodeEnabled netNodeEnabled = criteria.getNetworkNodeEnabled();
            
            // Filter on the relationship entity that links the node to the given NetworkNodeEnabled object
            if (netNodeEnabled != null) {
            	if (filterStr.length() > 0) {
            		filterStr.append(" AND ");
            	}
            	// interfaceFor maps the runtime class of the given object to its registered entity
            	// interface. The interface's simple name is then used to build both a relationship
            	// class name and a field name.
            	TypeRegistry typeRegistry = PersistenceHelper.getTypeRegistry();
            	@SuppressWarnings("rawtypes")
				Class netNodeEnabledInt = typeRegistry.interfaceFor(netNodeEnabled.getClass());
            	// When no interface is registered, no relationship condition is written and no
            	// networkNodeEnabledParam is bound.
            	if(netNodeEnabledInt != null) {
            		String simpleName = netNodeEnabledInt.getSimpleName();
            		// Lower-cases only the first character. For example LogicalDevice becomes
            		// logicalDevice, which is used as the field name on the relationship entity.
            		String simpleNameWithInitCaps =  simpleName.substring(0, 1).toLowerCase() + simpleName.substring(1);
            		// ServiceNetwork & PacketVirtualNetwork use the Network relationship
            		if(simpleName.equals("ServiceNetwork") || simpleName.equals("PacketVirtualNetwork")) {
            			simpleName = "Network";
            			// After this remapping, a FlowInterface is matched through
            			// NetNodeDeviceInterfaceRel on its deviceInterface field.
            			simpleNameWithInitCaps = "network";
            		} else if(simpleName.equals("FlowInterface")) {
            			// FlowInterface uses the DeviceInterface relationship
            			simpleName = "DeviceInterface";
            			simpleNameWithInitCaps = "deviceInterface";
            		}
            		try {
            			// The relationship class is picked by name. Any simple name containing
            			// Party gives <name>NetworkNodeRel, for example PartyNetworkNodeRel. Any
            			// name containing Geographic uses PlaceNetworkNodeRel. Every other name
            			// gives NetNode<name>Rel, for example NetNodeEquipmentRel. The Party test
            			// runs first, so a name containing both words takes the Party branch.
            			if (simpleName.contains("Party")) {
            				finder.addVariable(Class.forName("oracle.communications.inventory.api.entity."+simpleName+"NetworkNodeRel"),"vNetNodeEntityRel");
            			} else if(simpleName.contains("Geographic")) { { //Geographic entities use PlaceNetworkNodeRel
            				finder.addVariable(Class.forName("oracle.communications.inventory.api.entity.PlaceNetworkNodeRel"),"vNetNodeEntityRel");
            				simpleNameWithInitCaps = "geographicPlace";  //relationship field name (geographicPlace)
            				}
            			} else { finder.addVariable(Class.forName("oracle.communications.inventory.api.entity.NetNode"+simpleName+"Rel"),"vNetNodeEntityRel");}
            				
            		} catch (ClassNotFoundException e) {
            			// If no class exists under the built name, the ClassNotFoundException is
            			// wrapped in a ValidationException. The finally block still closes the
            			// finder.
            			throw new ValidationException(e);
            		}

            		// Example for a LogicalDevice: " o.entityId =
            		// vNetNodeEntityRel.networkNode.entityId AND vNetNodeEntityRel.logicalDevice =
            		// :networkNodeEnabledParam". The object itself is bound as the value of
            		// networkNodeEnabledParam.
            		filterStr.append(" o.entityId = vNetNodeEntityRel.networkNode.entityId");
            		filterStr.append(" AND vNetNodeEntityRel."+simpleNameWithInitCaps+" = :networkNodeEnabledParam");
            		params.add("networkNodeEnabledParam");
            		values.add(netNodeEnabled);
            	}
            }
            
            if (filterStr.length() > 0) {
            	filterStr.append(" AND ");
            }
            // Nodes are filtered by a flag on their owning network, through the path o.network,
            // rather than on the node itself.
            filterStr.append("o.network.isWorkspaceNetwork = :pIsWorkspaceNetwork");
            params.add("pIsWorkspaceNetwork");
            values.add(Boolean.FALSE);
            
        	//Common Search
        	CharacteristicsQueryHelper helper = new CharacteristicsQueryHelper();
        	// In this search, characteristics and the additional filters are appended after the
        	// workspace condition. Any conditions they add therefore follow it in the filter
        	// string.
        	helper.buildExtendedCharacteristicFilter(criteria.getCharacteristicData(), filterStr, params, values,
        			new ArrayList<String>(), finder);

        	// AdditionalFilter
        	QueryHelper.applyAdditionalFilter(criteria, filterStr, params, values);

        	//       AdditionalAdminStateFilter
        	QueryHelper.applyAdditionalAdminStateFilter(criteria, filterStr, params, values);

        	finder.setJPQLFilter(filterStr.toString());

        	//Bind the query
        	if (!params.isEmpty()) {
        		finder.setParameters(params.toArray(new String[params.size()]), values.toArray(new Object[values.size()]));
        	}

        	// Nodes are ordered by name, not by id as networks are. Rows with equal names have no
        	// further ordering set here.
        	finder.addAscendingOrdering(new String[]{"name"});
        	//Range.
        	QueryHelper.buildRange(criteria, finder);

        	// Goes through the inherited findMatches with the criteria, as the network search
        	// does. The results are copied into networkNodes before the finder is closed.
        	Collection<NetworkNode> found = findMatches((InventoryFinder) finder, criteria);
        	networkNodes.addAll(found);

        } finally {
        	if (finder != null) {
        		finder.close();
        	}
        }

        return networkNodes;
    }
    
    /**
     * Edge search driven by a NetworkSearchCriteria. It covers id, name, description,
     * specification, dates, characteristics and the workspace exclusion. It applies no additional
     * or admin-state filters, and it runs the finder directly instead of through the inherited
     * findMatches.
     */
    private List<NetworkEdge> processFindNetworkEdge(NetworkSearchCriteria criteria) throws ValidationException {
        List<NetworkEdge> networkEdges = new ArrayList<NetworkEdge>();
        String compassSearchExpression = null;
        Finder finder = null;
        
        try {
            finder = PersistenceHelper.makeFinder();
            finder.setResultClass(NetworkEdge.class);
            
            List<String> params = new ArrayList<String>();
            List<Object> values = new ArrayList<Object>();
            StringBuilder filterStr = new StringBuilder();
            
            // The global search expression is kept and handed to the finder at the end of this
            // method.
            compassSearchExpression = criteria.getGlobalSearchCriteria();
            
            QueryHelper.buildCriteriaItemFilter(criteria.getId(),filterStr, params, values);
            QueryHelper.buildCriteriaItemFilter(criteria.getName(),filterStr, params, values);
            QueryHelper.buildCriteriaItemFilter(criteria.getDescription(),filterStr, params, values);
            QueryHelper.buildSpecificationFilter(criteria.getSpec(),filterStr, params, values);
            QueryHelper.buildCriteriaItemFilter(criteria.getStartDate(),filterStr, params, values);
            QueryHelper.buildCriteriaItemFilter(criteria.getEndDate(),filterStr, params, values);

            CharacteristicsQueryHelper helper = new CharacteristicsQueryHelper();
            helper.buildExtendedCharacteristicFilter(criteria.getCharacteristicData(), filterStr, params, values,
                    new ArrayList<String>(), finder);
            
            if (filterStr.length() > 0) {
            	filterStr.append(" AND ");
            }
            // Edges are excluded through their owning network's workspace flag. This condition is
            // the last one written before the filter is set.
            filterStr.append("o.network.isWorkspaceNetwork = :pIsWorkspaceNetwork");
            params.add("pIsWorkspaceNetwork");
            values.add(Boolean.FALSE);
            
            finder.setJPQLFilter(filterStr.toString());
            
            //Bind the query
            if (!params.isEmpty()) {
                finder.setParameters(params.toArray(new String[params.size()]), values.toArray(new Object[values.size()]));
            }

            finder.addAscendingOrdering(new String[]{"name"});
            //Range.
            QueryHelper.buildRange(criteria, finder);
            
            // Calls the finder's own findMatches with the global search expression. The other
            // searches instead pass the criteria object to the inherited findMatches.
            Collection<NetworkEdge> found = finder.findMatches(compassSearchExpression);
            networkEdges.addAll(found);
            
        } finally {
            if (finder != null) {
                finder.close();
            }
        }
        
        return networkEdges;
    }

    /**
     * Edge search driven by a NetworkEdgeSearchCriteria. It covers id, name, characteristics,
     * specification, dates, the owning network's id and name, the owning network object and its
     * specification, role spec, an optional link to one NetworkEdgeEnabled object, the workspace
     * exclusion and the additional filters. Results are ordered by name, and the range comes from
     * QueryHelper.buildRange.
     */
    private List<NetworkEdge> processFindNetworkEdge(NetworkEdgeSearchCriteria criteria) throws ValidationException {
        List<NetworkEdge> networkEdges = new ArrayList<NetworkEdge>();
        String compassSearchExpression = null;
        Finder finder = null;
        CriteriaItem networkId = null;
        CriteriaItem networkName = null;
        CriteriaItem roleSpec = null;
        CriteriaItem network = null;
        CriteriaItem networkSpec = null;

        try {
            finder = PersistenceHelper.makeFinder();
            finder.setResultClass(NetworkEdge.class);

            List<String> params = new ArrayList<String>();
            List<Object> values = new ArrayList<Object>();
            StringBuilder filterStr = new StringBuilder();

            compassSearchExpression = criteria.getGlobalSearchCriteria();
            networkId = criteria.getNetworkId();
            networkName = criteria.getNetworkName();
            roleSpec = criteria.getRoleSpec();
            network = criteria.getNetwork();
            networkSpec = criteria.getNetworkSpec();

        	// Here the extended characteristics filter runs between the name and specification
        	// conditions, before dates. That order decides where its conditions sit in the filter
        	// string.
        	QueryHelper.buildCriteriaItemFilter(criteria.getId(),filterStr, params, values);
        	QueryHelper.buildCriteriaItemFilter(criteria.getName(),filterStr, params, values);
            CharacteristicsQueryHelper helper = new CharacteristicsQueryHelper();
            helper.buildExtendedCharacteristicFilter(criteria.getCharacteristicData(), filterStr, params, values,
                    new ArrayList<String>(), finder);
            
        	QueryHelper.buildSpecificationFilter(criteria.getSpec(),filterStr, params, values);
        	QueryHelper.buildCriteriaItemFilter(criteria.getStartDate(),filterStr, params, values);
        	QueryHelper.buildCriteriaItemFilter(criteria.getEndDate(),filterStr, params, values);
        	QueryHelper.buildCharacteristicFilter(criteria.getCharacteristicData(), filterStr, params, values,
        			new ArrayList<String>(), finder);
            
            // Matches network.id against networkId with the criteria's operator, the same way the
            // node search does.
            if(networkId != null) {
            	if (filterStr.length() > 0) {
            		filterStr.append(" AND ");
            	}
            	String value = (String)networkId.getValue();
            	
            	filterStr.append(CriteriaOperator.translateStringMatch("network.id", "networkId", networkId.getOperator()));
            	params.add("networkId");
            	values.add(value);
            }
            
            if(networkName != null) {
            	if (filterStr.length() > 0) {
            		filterStr.append(" AND ");
            	}
            	String value = (String)networkName.getValue();
            	filterStr.append(CriteriaOperator.translateStringMatch("network.name", "networkName", networkName.getOperator()));
            	
            	params.add("networkName");
            	values.add(value);
            }

            // The network condition is added only when a value is set and that value is a Network.
            // A value of any other type, such as an id string, is ignored here and adds no
            // condition.
            if (network != null && network.isValueSet() && network.getValue() instanceof Network) {
                if (filterStr.length() > 0) {
                    filterStr.append(" AND ");
                }

                filterStr.append("o.network = :pNetwork");
                params.add("pNetwork");
                values.add((Network)network.getValue());
            }

            // Uses the same rule as the network block: only a set NetworkSpecification value adds
            // o.network.specification = :pNetworkSpec.
            if (networkSpec != null && networkSpec.isValueSet() && networkSpec.getValue() instanceof NetworkSpecification) {
                if (filterStr.length() > 0) {
                    filterStr.append(" AND ");
                }

                filterStr.append("o.network.specification = :pNetworkSpec");
                params.add("pNetworkSpec");
                values.add((NetworkSpecification)networkSpec.getValue());
            }

            // Uses the label NetworkEdgeRole for the role-spec helper, where the network search
            // uses NetworkRole.
            if (roleSpec != null) {
            	List<String> variableNames = new ArrayList<String>();
            	QueryHelper.buildRoleSpecFilter(roleSpec, filterStr, params, values, variableNames, "NetworkEdgeRole");
            }
            
            // The edge is matched through a NetEdge<name>Rel relationship entity. Unlike the node
            // search, no name is remapped first.
            NetworkEdgeEnabled netEdgeEnabled = criteria.getNetworkEdgeEnabled();
            
            // Filter on the relationship entity that links the edge to the given NetworkEdgeEnabled object
            if (netEdgeEnabled != null) {
            	if (filterStr.length() > 0) {
            		filterStr.append(" AND ");
            	}
            	TypeRegistry typeRegistry = PersistenceHelper.getTypeRegistry();
            	@SuppressWarnings("rawtypes")
				Class netNodeEnabledInt = typeRegistry.interfaceFor(netEdgeEnabled.getClass());
            	if(netNodeEnabledInt != null) {
            		String simpleName = netNodeEnabledInt.getSimpleName();
            		// For example Pipe gives the field pipe and CustomObject gives customObject.
            		// These match the NetEdgePipeRel and NetEdgeCustomObjectRel entities this
            		// class also reads.
            		String simpleNameWithInitCaps =  simpleName.substring(0, 1).toLowerCase() + simpleName.substring(1);
            		try {
            			// A missing NetEdge<name>Rel class surfaces as a ValidationException, and
            			// the finder is still closed.
            			finder.addVariable(Class.forName("oracle.communications.inventory.api.entity.NetEdge"+simpleName+"Rel"),"vNetEdgeEntityRel");
            		} catch (ClassNotFoundException e) {
            			throw new ValidationException(e);
            		}

            		// Example for a Pipe: " o.entityId = vNetEdgeEntityRel.networkEdge.entityId
            		// AND vNetEdgeEntityRel.pipe = :networkEdgeEnabledParam".
            		filterStr.append(" o.entityId = vNetEdgeEntityRel.networkEdge.entityId");
            		filterStr.append(" AND vNetEdgeEntityRel."+simpleNameWithInitCaps+" = :networkEdgeEnabledParam");
            		params.add("networkEdgeEnabledParam");
            		values.add(netEdgeEnabled);
                }
            }
            
            if (filterStr.length() > 0) {
            	filterStr.append(" AND ");
            }
            // Here the workspace condition comes before the additional and admin-state filters, so
            // anything they add follows it.
            filterStr.append("o.network.isWorkspaceNetwork = :pIsWorkspaceNetwork");
            params.add("pIsWorkspaceNetwork");
            values.add(Boolean.FALSE);

        	// AdditionalFilter
        	QueryHelper.applyAdditionalFilter(criteria, filterStr, params, values);

        	//       AdditionalAdminStateFilter
        	QueryHelper.applyAdditionalAdminStateFilter(criteria, filterStr, params, values);

            finder.setJPQLFilter(filterStr.toString());
            
            //Bind the query
            if (!params.isEmpty()) {
                finder.setParameters(params.toArray(new String[params.size()]), values.toArray(new Object[values.size()]));
            }

            finder.addAscendingOrdering(new String[]{"name"});

            //Range.
            QueryHelper.buildRange(criteria, finder);

            // The inherited findMatches receives the criteria object, and the results are copied
            // before the finally block closes the finder.
            Collection<NetworkEdge> found = findMatches((InventoryFinder) finder, criteria);
            networkEdges.addAll(found);
            
        } finally {
            if (finder != null) {
                finder.close();
            }
        }
        
        return networkEdges;
    }

    /**
     * Returns the single Network with the given id, or null. It returns null when the id is null,
     * when nothing matches, or when more than one match is found; in the last case the duplicate
     * is reported under network.networkDuplicate.
     */
    protected Network getNetwork(String ntwkId) throws ValidationException {
        if (debugEnabled) { log.debug("", new Object[]{"Executing getNetwork"}); }

        Network ntwk = null;
        // The finder is created before the try block, so the finally block can close it without a
        // null check. It is created even when the id is null.
        Finder f = PersistenceHelper.makeFinder();
        try {
            // A null id skips the lookup entirely. The method then returns null without reporting
            // anything.
            if (ntwkId != null) {
                @SuppressWarnings("unchecked")
                Collection<Network> ntwkList = f.findById(Network.class, ntwkId);

                // With two or more matches, the duplicate is reported and no entity is chosen.
                // Exactly one match is returned as is. A ValidationException raised in this block
                // is caught and dropped, so the method then returns whatever ntwk holds.
                if (!Utils.isEmpty(ntwkList) && ntwkList.size() > 1) {
                    log.validationError("network.networkDuplicate", new Object[]{ntwkId});
                } else if (!Utils.isEmpty(ntwkList)) {
                    ntwk = ntwkList.iterator().next();
                }
            }
        } catch (ValidationException ve) {
        } finally {
            // The finder is closed on every path, including when an exception is caught or
            // propagates.
            f.close();
        }
        return ntwk;
    }
    
    /**
     * Same lookup as getNetwork for NetworkNode. Duplicates are reported under
     * network.networkNodeDuplicate, and null is returned for a null id, no match or a duplicate.
     */
    protected NetworkNode getNetworkNode(String ntwkNodeId) throws ValidationException {
        if (debugEnabled) { log.debug("", new Object[]{"Executing getNetworkNode"}); }

        NetworkNode ntwkNode = null;
        Finder f = PersistenceHelper.makeFinder();
        try {
            if (ntwkNodeId != null) {
                @SuppressWarnings("unchecked")
                Collection<NetworkNode> ntwkNodeList = f.findById(NetworkNode.class, ntwkNodeId);

                if (!Utils.isEmpty(ntwkNodeList) && ntwkNodeList.size() > 1) {
                    log.validationError("network.networkNodeDuplicate", new Object[]{ntwkNodeId});
                } else if (!Utils.isEmpty(ntwkNodeList)) {
                    ntwkNode = ntwkNodeList.iterator().next();
                }
            }
        } catch (ValidationException ve) {

        } finally {
            f.close();
        }
        return ntwkNode;
    }
    
    /**
     * Same lookup for NetworkEdge. Duplicates are reported under network.networkEdgeDuplicate.
     */
    protected NetworkEdge getNetworkEdge(String ntwkEdgeId) throws ValidationException {
        if (debugEnabled) { log.debug("", new Object[]{"Executing getNetworkEdge"}); }

        NetworkEdge ntwkEdge = null;
        Finder f = PersistenceHelper.makeFinder();
        try {
            if (ntwkEdgeId != null) {
                @SuppressWarnings("unchecked")
                Collection<NetworkEdge> ntwkEdgeList = f.findById(NetworkEdge.class, ntwkEdgeId);

                if (!Utils.isEmpty(ntwkEdgeList) && ntwkEdgeList.size() > 1) {
                    log.validationError("network.networkEdgeDuplicate", new Object[]{ntwkEdgeId});
                } else if (!Utils.isEmpty(ntwkEdgeList)) {
                	ntwkEdge = ntwkEdgeList.iterator().next();
                }
            }
        } catch (ValidationException ve) {

        } finally {
            f.close();
        }
        return ntwkEdge;
    }
    
    /**
     * Searches only when FeedbackProviderImpl.hasErrors is false after validation; otherwise it
     * returns null, not an empty list. That check does not refer to the criteria, so any error it
     * already reports stops the search, not only one from this validation.
     */
    protected List<NetworkEdge> findNetworkEdge(NetworkSearchCriteria criteria) throws ValidationException {
        List<NetworkEdge> result = null;
        validateFindNetworkEdge(criteria);
        if (!FeedbackProviderImpl.hasErrors()) {
            result = processFindNetworkEdge(criteria);
        }

        return result;
    }

    /**
     * Same guard as the NetworkSearchCriteria overload. It dispatches to the edge search that
     * supports network, role and NetworkEdgeEnabled filters.
     */
    protected List<NetworkEdge> findNetworkEdge(NetworkEdgeSearchCriteria criteria) throws ValidationException {
        List<NetworkEdge> result = null;
        validateFindNetworkEdge(criteria);
        if (!FeedbackProviderImpl.hasErrors()) {
            result = processFindNetworkEdge(criteria);
        }

        return result;
    }

    /**
     * Returns null when hasErrors is true after validation, and otherwise the node search results.
     */
    protected List<NetworkNode> findNetworkNode(NetworkNodeSearchCriteria criteria) throws ValidationException {
        List<NetworkNode> result = null;
        validateFindNetworkNode(criteria);
        if (!FeedbackProviderImpl.hasErrors()) {
            result = processFindNetworkNode(criteria);
        }

        return result;
    }

    /**
     * Lists every NetworkSpecification ordered by name. Any exception is logged under
     * network.getAllNetworkSpecsError and the list built so far is returned, which is empty if the
     * query failed.
     */
    protected List<NetworkSpecification> getAllNetworkSpecs() {
        if (debugEnabled) { log.debug("", new Object[]{"Executing getAllNetworkSpecs"}); }
        List<NetworkSpecification> result = new ArrayList<NetworkSpecification>();
        Finder finder = null;
        try {

            finder = PersistenceHelper.makeFinder();
            finder.setResultClass(NetworkSpecification.class);
//          Order
            finder.addAscendingOrdering(new String[]{"name"});
            @SuppressWarnings("unchecked")
            Collection<NetworkSpecification> networkSpec = finder.findMatches();
            result.addAll(networkSpec);
        } catch (Exception e) {
            // Errors are logged, not thrown, so callers cannot tell an empty result from a failed
            // query.
            log.error("network.getAllNetworkSpecsError", e, new Object[]{});
        } finally {
            if (finder != null) {
                finder.close();
            }
        }
        return result;
    }


    /**
     * Connects the device, reads its set of node relationships and returns the node at the other
     * end of each one. The list has one entry per relationship, is not deduplicated, and follows
     * the set's iteration order.
     */
    protected List<NetworkNode> getAssociatedNetworkNodesForALogicalDevice(LogicalDevice logicalDevice) {
        List<NetworkNode> ntwkNodes = new ArrayList<NetworkNode>();
        try {
        	// The parameter is reassigned to the result of connect. The catch block reads the name
        	// from whatever object the variable holds at that point.
        	logicalDevice = connect(logicalDevice);
        	@SuppressWarnings("unchecked")
        	Set<NetNodeLogicalDeviceRel> rels = logicalDevice.getNetworkNodes();
        	if (rels != null) {
        		// A null relationship set leaves the list empty rather than failing.
        		for (NetNodeLogicalDeviceRel rel : rels) {
        			ntwkNodes.add(rel.getNetworkNode());
        		}
        	}
        } catch (Exception e) {
            // Any exception is logged with the device name, and the nodes collected so far are
            // returned.
            log.error("logicalDevice.getNetworkNodesForLogicalDeviceError", e, new Object[]{logicalDevice.getName()});
        }
        return ntwkNodes;
    }
    
    /**
     * Same pattern for a PhysicalDevice, through its NetNodePhysicalDeviceRel set.
     */
    protected List<NetworkNode> getAssociatedNetworkNodesForAPhysicalDevice(PhysicalDevice physicalDevice) {
        List<NetworkNode> ntwkNodes = new ArrayList<NetworkNode>();
        try {
        	physicalDevice = connect(physicalDevice);
        	@SuppressWarnings("unchecked")
        	Set<NetNodePhysicalDeviceRel> rels = physicalDevice.getNetworkNodes();
        	if (rels != null) {
        		for (NetNodePhysicalDeviceRel rel : rels) {
        			ntwkNodes.add(rel.getNetworkNode());
        		}
        	}
        } catch (Exception e) {
            log.error("physicalDevice.getNetworkNodesForPhysicalDeviceError", e, new Object[]{physicalDevice.getName()});
        }
        return ntwkNodes;
    }    

    /**
     * Same pattern for a Network, through getNetworkNetNodes. fetchNetworkHierarchyUp uses this
     * method to find the nodes that stand for a network.
     */
    protected List<NetworkNode> getAssociatedNetworkNodesForANetwork(Network network) {
        List<NetworkNode> ntwkNodes = new ArrayList<NetworkNode>();
        try {
            network = connect(network);
            @SuppressWarnings("unchecked") 
            Set<NetNodeNetworkRel> rels = network.getNetworkNetNodes();
            if (rels != null) {
                for (NetNodeNetworkRel rel : rels) {
                    ntwkNodes.add(rel.getNetworkNode());
                }
            }
        } catch (Exception e) {
            log.error("network.getNetworkNodesForNetworkError", e, new Object[]{network.getName()});
        }
        return ntwkNodes;
    }
    
    /**
     * Same pattern for a DeviceInterface, through NetNodeDeviceInterfaceRel records.
     */
    protected List<NetworkNode> getAssociatedNetworkNodesForADeviceInterface(DeviceInterface deviceInterface) {
        List<NetworkNode> ntwkNodes = new ArrayList<NetworkNode>();
        try {
            deviceInterface = connect(deviceInterface);
            @SuppressWarnings("unchecked")
            Set<NetNodeDeviceInterfaceRel> rels = deviceInterface.getNetworkNodes();
            if (rels != null) {
                for (NetNodeDeviceInterfaceRel rel : rels) {
                    ntwkNodes.add(rel.getNetworkNode());
                }
            }
        } catch (Exception e) {
            log.error("deviceInterface.getNetworkNodesForDeviceInterfaceError", e, new Object[]{deviceInterface.getName()});
        }
        return ntwkNodes;
    }
    
    /**
     * Same pattern for Equipment, through NetNodeEquipmentRel records.
     */
    protected List<NetworkNode> getAssociatedNetworkNodesForAEquipment(Equipment equipment) {
        List<NetworkNode> ntwkNodes = new ArrayList<NetworkNode>();
        try {
        	equipment = connect(equipment);
            @SuppressWarnings("unchecked")
            Set<NetNodeEquipmentRel> rels = equipment.getNetworkNodes();
            if (rels != null) {
                for (NetNodeEquipmentRel rel : rels) {
                    ntwkNodes.add(rel.getNetworkNode());
                }
            }
        } catch (Exception e) {
            log.error("equipment.getNetworkNodesForEquipmentError", e, new Object[]{equipment.getName()});
        }
        return ntwkNodes;
    }
    
    /**
     * Same pattern for a PhysicalPort, through NetNodePhysicalPortRel records.
     */
    protected List<NetworkNode> getAssociatedNetworkNodesForAPhysicalPort(PhysicalPort physicalPort) {
        List<NetworkNode> ntwkNodes = new ArrayList<NetworkNode>();
        try {
        	physicalPort = connect(physicalPort);
            @SuppressWarnings("unchecked")
            Set<NetNodePhysicalPortRel> rels = physicalPort.getNetworkNodes();
            if (rels != null) {
                for (NetNodePhysicalPortRel rel : rels) {
                    ntwkNodes.add(rel.getNetworkNode());
                }
            }
        } catch (Exception e) {
            log.error("physicalPort.getNetworkNodesForPhysicalPortError", e, new Object[]{physicalPort.getName()});
        }
        return ntwkNodes;
    }
    
    /**
     * Same pattern for a Party. Its relationship type is PartyNetworkNodeRel, which matches the
     * Party naming branch in the node search.
     */
    protected List<NetworkNode> getAssociatedNetworkNodesForAParty(Party party) {
        List<NetworkNode> ntwkNodes = new ArrayList<NetworkNode>();
        try {
        	party = connect(party);
            @SuppressWarnings("unchecked")
            Set<PartyNetworkNodeRel> rels = party.getNetworkNodes();
            if (rels != null) {
                for (PartyNetworkNodeRel rel : rels) {
                    ntwkNodes.add(rel.getNetworkNode());
                }
            }
        } catch (Exception e) {
            log.error("party.getNetworkNodesForPartyError", e, new Object[]{party.getName()});
        }
        return ntwkNodes;
    }
    
    /**
     * Same pattern for a CustomObject, through NetNodeCustomObjectRel records.
     */
    protected List<NetworkNode> getAssociatedNetworkNodesForACustomObject(CustomObject customObject) {
        List<NetworkNode> ntwkNodes = new ArrayList<NetworkNode>();
        try {
        	customObject = connect(customObject);
            @SuppressWarnings("unchecked")
            Set<NetNodeCustomObjectRel> rels = customObject.getNetworkNodes();
            if (rels != null) {
                for (NetNodeCustomObjectRel rel : rels) {
                    ntwkNodes.add(rel.getNetworkNode());
                }
            }
        } catch (Exception e) {
            log.error("customObject.getNetworkNodesForCustomObjectError", e, new Object[]{customObject.getName()});
        }
        return ntwkNodes;
    }
    
    /**
     * Same pattern for a CustomNetworkAddress. Its error key starts with network rather than with
     * the entity's own name.
     */
    protected List<NetworkNode> getAssociatedNetworkNodesForACustomNetworkAddress(CustomNetworkAddress customNetworkAddress) {
        List<NetworkNode> ntwkNodes = new ArrayList<NetworkNode>();
        try {
            customNetworkAddress = connect(customNetworkAddress);
            @SuppressWarnings("unchecked")
            Set<NetNodeCustomNetworkAddressRel> rels = customNetworkAddress.getNetworkNodes();
            if (rels != null) {
                for (NetNodeCustomNetworkAddressRel rel : rels) {
                    ntwkNodes.add(rel.getNetworkNode());
                }
            }
        } catch (Exception e) {
            log.error("network.getNetworkNodesForCustomNetworkAddressError", e, new Object[]{customNetworkAddress.getName()});
        }
        return ntwkNodes;
    }
    
    /**
     * Edge counterpart for a CustomObject: it collects getNetworkEdge from each
     * NetEdgeCustomObjectRel.
     */
    protected List<NetworkEdge> getAssociatedNetworkEdgesForACustomObject(CustomObject customObject) {
        List<NetworkEdge> ntwkEdges = new ArrayList<NetworkEdge>();
        try {
        	customObject = connect(customObject);
            @SuppressWarnings("unchecked")
            Set<NetEdgeCustomObjectRel> rels = customObject.getNetworkEdges();
            if (rels != null) {
                for (NetEdgeCustomObjectRel rel : rels) {
                    ntwkEdges.add(rel.getNetworkEdge());
                }
            }
        } catch (Exception e) {
            log.error("customObject.getNetworkEdgesForCustomObjectError", e, new Object[]{customObject.getName()});
        }
        return ntwkEdges;
    }
    
    /**
     * Edge counterpart for a Pipe: it collects getNetworkEdge from each NetEdgePipeRel.
     */
    protected List<NetworkEdge> getAssociatedNetworkEdgesForAPipe(Pipe pipe) {
        List<NetworkEdge> ntwkEdges = new ArrayList<NetworkEdge>();
        try {
        	pipe = connect(pipe);
            @SuppressWarnings("unchecked")
            Set<NetEdgePipeRel> rels = pipe.getNetworkEdges();
            if (rels != null) {
                for (NetEdgePipeRel rel : rels) {
                    ntwkEdges.add(rel.getNetworkEdge());
                }
            }
        } catch (Exception e) {
            log.error("pipe.getNetworkEdgesForPipeError", e, new Object[]{pipe.getName()});
        }
        return ntwkEdges;
    }
    
    /**
     * Reverse direction: it connects the node and collects the LogicalDevice from each
     * NetNodeLogicalDeviceRel. Here the getter returns a List, so any duplicates and order come
     * from that list.
     */
    protected List<LogicalDevice> getAssociatedLogicalDevicesWithNetNode(NetworkNode networkNode) {
        List<LogicalDevice> logicalDevices = new ArrayList<LogicalDevice>();
        try {
            networkNode = connect(networkNode);
            List<NetNodeLogicalDeviceRel> rels = networkNode.getLogicalDevice();
            if (rels != null) {
                for (NetNodeLogicalDeviceRel rel : rels) {
                    logicalDevices.add(rel.getLogicalDevice());
                }
            }
        } catch (Exception e) {
            log.error("networkNode.getLogicalDevicesForNetworkNodeError", e, new Object[]{networkNode.getName()});
        }
        return logicalDevices;
    }
    
    /**
     * Reverse lookup from a node to its physical devices. Errors are logged and the partial list
     * is returned.
     */
    protected List<PhysicalDevice> getAssociatedPhysicalDevicesWithNetNode(NetworkNode networkNode) {
        List<PhysicalDevice> physicalDevices = new ArrayList<PhysicalDevice>();
        try {
            networkNode = connect(networkNode);
            List<NetNodePhysicalDeviceRel> rels = networkNode.getPhysicalDevice();
            if (rels != null) {
                for (NetNodePhysicalDeviceRel rel : rels) {
                	physicalDevices.add(rel.getPhysicalDevice());
                }
            }
        } catch (Exception e) {
            log.error("networkNode.getPhysicalDevicesForNetworkNodeError", e, new Object[]{networkNode.getName()});
        }
        return physicalDevices;
    }  
    
    /**
     * Returns the networks the node is related to through NetNodeNetworkRel. These are distinct
     * from the network the node belongs to, which is what the hierarchy walk reads.
     */
    protected List<Network> getAssociatedNetworksWithNetNode(NetworkNode networkNode) {
        List<Network> networks = new ArrayList<Network>();
        try {
            networkNode = connect(networkNode);
            List<NetNodeNetworkRel> rels = networkNode.getNetNodeNetwork();
            if (rels != null) {
                for (NetNodeNetworkRel rel : rels) {
                	networks.add(rel.getNetwork());
                }
            }
        } catch (Exception e) {
            log.error("networkNode.getNetworksForNetworkNodeError", e, new Object[]{networkNode.getName()});
        }
        return networks;
    }
    
    /**
     * Reverse lookup from a node to its equipment, one entry per relationship.
     */
    protected List<Equipment> getAssociatedEquipmentsWithNetNode(NetworkNode networkNode) {
        List<Equipment> equipments = new ArrayList<Equipment>();
        try {
            networkNode = connect(networkNode);
            List<NetNodeEquipmentRel> rels = networkNode.getEquipment();
            if (rels != null) {
                for (NetNodeEquipmentRel rel : rels) {
                	equipments.add(rel.getEquipment());
                }
            }
        } catch (Exception e) {
            log.error("networkNode.getEquipmentsForNetworkNodeError", e, new Object[]{networkNode.getName()});
        }
        return equipments;
    }
    
    /**
     * Reverse lookup from a node to its device interfaces.
     */
    protected List<DeviceInterface> getAssociatedDeviceInterfacesWithNetNode(NetworkNode networkNode) {
        List<DeviceInterface> deviceInterfaces = new ArrayList<DeviceInterface>();
        try {
            networkNode = connect(networkNode);
            List<NetNodeDeviceInterfaceRel> rels = networkNode.getDeviceInterface();
            if (rels != null) {
                for (NetNodeDeviceInterfaceRel rel : rels) {
                	deviceInterfaces.add(rel.getDeviceInterface());
                }
            }
        } catch (Exception e) {
            log.error("networkNode.getDeviceInterfacesForNetworkNodeError", e, new Object[]{networkNode.getName()});
        }
        return deviceInterfaces;
    }
    
    /**
     * Reverse lookup from a node to its physical ports.
     */
    protected List<PhysicalPort> getAssociatedPhysicalPortsWithNetNode(NetworkNode networkNode) {
        List<PhysicalPort> physicalPorts = new ArrayList<PhysicalPort>();
        try {
            networkNode = connect(networkNode);
            List<NetNodePhysicalPortRel> rels = networkNode.getPhysicalPort();
            if (rels != null) {
                for (NetNodePhysicalPortRel rel : rels) {
                	physicalPorts.add(rel.getPhysicalPort());
                }
            }
        } catch (Exception e) {
            log.error("networkNode.getPhysicalPortsForNetworkNodeError", e, new Object[]{networkNode.getName()});
        }
        return physicalPorts;
    }
    
    /**
     * Reverse lookup from a node to its parties, through PartyNetworkNodeRel.
     */
    protected List<Party> getAssociatedPartiesWithNetNode(NetworkNode networkNode) {
        List<Party> parties = new ArrayList<Party>();
        try {
            networkNode = connect(networkNode);
            List<PartyNetworkNodeRel> rels = networkNode.getParty();
            if (rels != null) {
                for (PartyNetworkNodeRel rel : rels) {
                	parties.add(rel.getParty());
                }
            }
        } catch (Exception e) {
            log.error("networkNode.getPartiesForNetworkNodeError", e, new Object[]{networkNode.getName()});
        }
        return parties;
    }
    
    /**
     * Reverse lookup from a node to its custom objects.
     */
    protected List<CustomObject> getAssociatedCustomObjectsWithNetNode(NetworkNode networkNode) {
        List<CustomObject> customObjects = new ArrayList<CustomObject>();
        try {
            networkNode = connect(networkNode);
            List<NetNodeCustomObjectRel> rels = networkNode.getCustomObject();
            if (rels != null) {
                for (NetNodeCustomObjectRel rel : rels) {
                	customObjects.add(rel.getCustomObject());
                }
            }
        } catch (Exception e) {
            log.error("networkNode.getCustomObjectsForNetworkNodeError", e, new Object[]{networkNode.getName()});
        }
        return customObjects;
    }    
    
    /**
     * Reverse lookup from a node to its custom network addresses. Its error key starts with
     * network.
     */
    protected List<CustomNetworkAddress> getAssociatedCustomNetworkAddressesWithNetNode(NetworkNode networkNode) {
        List<CustomNetworkAddress> customNetworkAddresses = new ArrayList<CustomNetworkAddress>();
        try {
            networkNode = connect(networkNode);
            List<NetNodeCustomNetworkAddressRel> rels = networkNode.getCustomNetworkAddress();
            if (rels != null) {
                for (NetNodeCustomNetworkAddressRel rel : rels) {
                	customNetworkAddresses.add(rel.getCustomNetworkAddress());
                }
            }
        } catch (Exception e) {
            log.error("network.getCustomNetworkAddressesForNetworkNodeError", e, new Object[]{networkNode.getName()});
        }
        return customNetworkAddresses;
    }
    
    /**
     * Connects the edge and collects the CustomObject from each NetEdgeCustomObjectRel.
     */
    protected List<CustomObject> getAssociatedCustomObjectsWithNetEdge(NetworkEdge networkEdge) {
        List<CustomObject> customObjects = new ArrayList<CustomObject>();
        try {
        	networkEdge = connect(networkEdge);
            List<NetEdgeCustomObjectRel> rels = networkEdge.getCustomObject();
            if (rels != null) {
                for (NetEdgeCustomObjectRel rel : rels) {
                	customObjects.add(rel.getCustomObject());
                }
            }
        } catch (Exception e) {
            log.error("networkEdge.getCustomObjectsForNetworkEdgeError", e, new Object[]{networkEdge.getName()});
        }
        return customObjects;
    }
    
    /**
     * Connects the edge and collects the Pipe from each NetEdgePipeRel.
     */
    protected List<Pipe> getAssociatedPipesWithNetEdge(NetworkEdge networkEdge) {
        List<Pipe> pipes = new ArrayList<Pipe>();
        try {
        	networkEdge = connect(networkEdge);
            List<NetEdgePipeRel> rels = networkEdge.getPipe();
            if (rels != null) {
                for (NetEdgePipeRel rel : rels) {
                	pipes.add(rel.getPipe());
                }
            }
        } catch (Exception e) {
            log.error("networkEdge.getPipesForNetworkEdgeError", e, new Object[]{networkEdge.getName()});
        }
        return pipes;
    }
    
	/**
	 * A null network is logged under network.isNull and yields null. Any other network yields a
	 * list, possibly empty, of child-to-parent pairs found by fetchNetworkHierarchyUp.
	 */
	public List<NetworkHierarchyUpData> getNetworkHierarchyUp(Network network) {
		if (network == null) {
			log.error("network.isNull", new Object[] {"Network"});
			return null;
		}
		List<NetworkHierarchyUpData> result = new ArrayList<NetworkHierarchyUpData>();
		fetchNetworkHierarchyUp(network, result);
		return result;
	}

	/**
	 * Walks upward: every node that stands for ntwk belongs to a parent network, and the pair
	 * (ntwk, parent) is recorded before the walk recurses on the parent. For example, if A is a
	 * node in B and B is a node in C, the result is [A→B, B→C]. If A is in B and B is in A, it
	 * records A→B and B→A, then stops, because A→B already exists.
	 */
	private List<NetworkHierarchyUpData> fetchNetworkHierarchyUp(Network ntwk, List<NetworkHierarchyUpData> result){
		List<NetworkNode> ntwkNodes = getAssociatedNetworkNodesForANetwork(ntwk);
		if(ntwkNodes != null){
			for(NetworkNode netNode : ntwkNodes){
				// The node's own network is treated as the parent of the network the node
				// represents.
				Network n = netNode.getNetwork();
				boolean alreadyExists = false;
				// A linear scan over all pairs recorded so far, matched by entity ids. The total
				// work grows with the square of the number of pairs.
				for(int i=0;i<result.size();i++){
					NetworkHierarchyUpData tmpData = result.get(i);
					if(tmpData.getNetworkJdoId() == ntwk.getEntityId() && tmpData.getParentNetworkJdoId() == n.getEntityId()){
						alreadyExists = true;
						break;
					}
				}
				// Only a new pair is recorded and recursed on. A parent reached through several
				// nodes of the same network is added once.
				if(!alreadyExists){
					NetworkHierarchyUpData data = new NetworkHierarchyUpData();
		            data.setNetworkId(ntwk.getId());
		            data.setNetworkJdoId(ntwk.getEntityId());
					data.setNetworkName(ntwk.getName());
					data.setParentNetworkId(n.getId());
					data.setParentNetworkJdoId(n.getEntityId());
					data.setParentNetworkName(n.getName());
					result.add(data);
					// The recursion runs only on a parent whose pair was newly recorded, so a
					// cycle in the hierarchy ends.
					fetchNetworkHierarchyUp(n, result);
				}
			}
		}
		return result;
	}

    /**
     * Get all related NetworkNodeSpecs for the given
     * NetworkSpecification.
     *
     * @param networkSpec the NetworkSpecification for which to
     * retrieve related NetworkNodeSpecs.
     * @return all related NetworkNodeSpecs.
     */
    protected List<NetworkNodeSpecification> getRelatedNetworkNodeSpecs(NetworkSpecification networkSpec) {
        SpecManager mgr = PersistenceHelper.makeSpecManager();
        
        List<NetworkNodeSpecification>  networkNodeSpecs = new ArrayList<NetworkNodeSpecification>();

        // The two nulls and true are passed to getRelatedSpecs as they stand. The instanceof test
        // then keeps only NetworkNodeSpecification entries and drops every other related type.
        List<Specification> specs = mgr.getRelatedSpecs(networkSpec,
                                     null, null, true);
                                     
        for(Specification spec : specs) {
            if(spec instanceof NetworkNodeSpecification) 
                networkNodeSpecs.add((NetworkNodeSpecification)spec);
        }
        
        return networkNodeSpecs;
    }

    /**
     * Get all related NetworkEdgeSpecs for the given
     * NetworkSpecification.
     *
     * @param networkSpec the NetworkSpecification for which to
     * retrieve related NetworkEdgeSpecs.
     * @return all related NetworkEdgeSpecs.
     */
    protected List<NetworkEdgeSpecification> getRelatedNetworkEdgeSpecs(NetworkSpecification networkSpec) {
        SpecManager mgr = PersistenceHelper.makeSpecManager();
        
        List<NetworkEdgeSpecification>  networkEdgeSpecs = new ArrayList<NetworkEdgeSpecification>();

        // Same related-spec call as for node specs. Only NetworkEdgeSpecification entries are
        // kept.
        List<Specification> specs = mgr.getRelatedSpecs(networkSpec,
                                     null, null, true);
                                     
        for(Specification spec : specs) {
            if(spec instanceof NetworkEdgeSpecification) 
                networkEdgeSpecs.add((NetworkEdgeSpecification)spec);
        }
        
        return networkEdgeSpecs;
    }


    /**
     * Lists every NetworkNodeSpecification ordered by name. A failure is logged and returns the
     * list built so far.
     */
    protected List<NetworkNodeSpecification> getAllNetworkNodeSpecs() {
        if (debugEnabled) { log.debug("", new Object[]{"Executing getAllNetworkNodeSpecs"}); }
        List<NetworkNodeSpecification> result = new ArrayList<NetworkNodeSpecification>();
        Finder finder = null;
        try {
        
            finder = PersistenceHelper.makeFinder();
            finder.setResultClass(NetworkNodeSpecification.class);
//          Order
            finder.addAscendingOrdering(new String[]{"name"});
            @SuppressWarnings("unchecked")
            Collection<NetworkNodeSpecification> networkNodeSpec = finder.findMatches();
            result.addAll(networkNodeSpec);
        } catch (Exception e) {
            log.error("network.getAllNetworkNodeSpecsError", e, new Object[]{});
        } finally {
            if (finder != null) {
                finder.close();
            }
        }
        return result;
    }

    /**
     * Lists every NetworkEdgeSpecification ordered by name, using the same error handling.
     */
    protected List<NetworkEdgeSpecification> getAllNetworkEdgeSpecs() {
        if (debugEnabled) { log.debug("", new Object[]{"Executing getAllNetworkEdgeSpecs"}); }
        List<NetworkEdgeSpecification> result = new ArrayList<NetworkEdgeSpecification>();
        Finder finder = null;
        try {
        
            finder = PersistenceHelper.makeFinder();
            finder.setResultClass(NetworkEdgeSpecification.class);
//          Order
            finder.addAscendingOrdering(new String[]{"name"});
            @SuppressWarnings("unchecked")
            Collection<NetworkEdgeSpecification> networkEdgeSpec = finder.findMatches();
            result.addAll(networkEdgeSpec);
        } catch (Exception e) {
            log.error("network.getAllNetworkEdgeSpecsError", e, new Object[]{});
        } finally {
            if (finder != null) {
                finder.close();
            }
        }
        return result;
    }


    /**
     * Returns the ConnectivityFunction entries whose category is SERVICE, ordered by name. A
     * failure is logged under network.getServiceNetworkFunctionsError and yields the list built so
     * far.
     */
    protected List<ConnectivityFunction> getServiceNetworkFunctions() {
        if (debugEnabled) { log.debug("", new Object[]{"Executing getServiceNetworkFunctions"}); }
        List<ConnectivityFunction> result = new ArrayList<ConnectivityFunction>();


        List<String> params = new ArrayList<String>();
        List<Object> values = new ArrayList<Object>();
        Finder finder = null;
        StringBuilder filterStr = new StringBuilder();

        try {

            finder = PersistenceHelper.makeFinder();
            finder.setResultClass(ConnectivityFunction.class);
//          Order
            finder.addAscendingOrdering(new String[]{"name"});

            // Compares the category with the SERVICE constant through a single bound parameter,
            // pService.
            filterStr.append("o.category = :pService");
            params.add("pService");
            values.add(ConnectivityFunctionCategory.SERVICE);

//          Bind the query
            finder.setParameters(params.toArray(new String[params.size()]), values.toArray(new Object[values.size()]));

            // Here the parameters are bound before the filter is set, the reverse of the order
            // used in the searches above.
            finder.setJPQLFilter(filterStr.toString());

            @SuppressWarnings("unchecked")
            Collection<ConnectivityFunction> functions = finder.findMatches();
            result.addAll(functions);
        } catch (Exception e) {
            // Like the other list methods, this catches any exception and logs it, and the finally
            // block still closes the finder.
            log.error("network.getServiceNetworkFunctionsError", e, new Object[]{});
        } finally {
            if (finder != null) {
                finder.close();
            }
        }
        return result;
    }
}
