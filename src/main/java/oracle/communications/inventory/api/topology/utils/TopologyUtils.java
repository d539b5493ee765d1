/*
 * Geographic and resource helpers for topology nodes and edges. The distance between two
 * coordinate pairs uses the spherical law of cosines with a fixed Earth radius in miles. A parent
 * node's coordinates are kept as the mean of its children's: they are either recomputed from all
 * children or adjusted step by step as one child is added or removed, and then saved through the
 * topology manager. The other static methods query blocked conditions, reservations and child
 * counts, and look up an existing edge from a device node to a property location or network entity
 * code through a JPQL finder.
 */
package oracle.communications.inventory.api.topology.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import oracle.communications.inventory.api.consumer.ConditionManager;
import oracle.communications.inventory.api.consumer.ConditionSearchCriteria;
import oracle.communications.inventory.api.consumer.ReservationManager;
import oracle.communications.inventory.api.consumer.ReservationSearchCriteria;
import oracle.communications.inventory.api.entity.ConditionType;
import oracle.communications.inventory.api.entity.TopologyEdge;
import oracle.communications.inventory.api.entity.TopologyNode;
import oracle.communications.inventory.api.entity.common.Condition;
import oracle.communications.inventory.api.entity.common.ConsumableResource;
import oracle.communications.inventory.api.entity.common.Reservation;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.policy.RequestPolicyHelper;
import oracle.communications.inventory.api.topology.BusinessObjectType;
import oracle.communications.inventory.api.topology.TopologyManager;
import oracle.communications.inventory.api.topology.impl.TopologyRetriever;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;

public class TopologyUtils {
    protected static Log log = LogFactory.getLog(TopologyUtils.class);
    /**
     * This is the mean Earth radius in miles, so calculateDistanceBetweenTwoPlaces returns its
     * distances in miles.
     */
    private static final double RADIUS_OF_EARTH_IN_MILES = 3963.0;

    public static double calculateDistanceBetweenTwoPlaces(double Lat_in_Degrees_PlaceA, double Lng_in_Degrees_PlaceA,
            double Lat_in_Degrees_PlaceB, double Lng_in_Degrees_PlaceB) throws ValidationException {
        double distance = 0.0;
        // check the validation of the latitude and longitude values
        if (!validateLatitude(Lat_in_Degrees_PlaceA))
            log.validationException("topology.invalidLatitude",new IllegalArgumentException());
        if (!validateLatitude(Lat_in_Degrees_PlaceB))
            log.validationException("topology.invalidLatitude",new IllegalArgumentException());

        if (!validateLongitude(Lng_in_Degrees_PlaceA))
            log.validationException("topology.invalidLongitude",new IllegalArgumentException());
        if (!validateLongitude(Lng_in_Degrees_PlaceB))
            log.validationException("topology.invalidLongitude",new IllegalArgumentException());

        // convert degree into radian
        double Lat_in_Radians_PlaceA = Math.PI/180 * Lat_in_Degrees_PlaceA;
        double Lng_in_Radians_PlaceA = Math.PI/180 * Lng_in_Degrees_PlaceA;

        double Lat_in_Radians_PlaceB = Math.PI/180 * Lat_in_Degrees_PlaceB;
        double Lng_in_Radians_PlaceB = Math.PI/180 * Lng_in_Degrees_PlaceB;

        // By the spherical law of cosines, the central angle is the acos of the combined cosine
        // term, and it is multiplied by the radius. Math.min clamps the term to 1.0 because
        // rounding for two identical points can push it just above 1, and acos of that is NaN.
        // Example: from (0,0) to (0,90) the term is cos0·cos0·cos(−π/2)+0 = 0, acos 0 = π/2, so
        // the distance is about 1.5708 × 3963 ≈ 6225 miles.
        distance = Math.acos(Math.min(1.0, Math.cos(Lat_in_Radians_PlaceA) * Math.cos(Lat_in_Radians_PlaceB) *
                             Math.cos(Lng_in_Radians_PlaceA - Lng_in_Radians_PlaceB) +
                             Math.sin(Lat_in_Radians_PlaceA) * Math.sin(Lat_in_Radians_PlaceB))) *
                   RADIUS_OF_EARTH_IN_MILES;
        // The policy check runs after the distance is computed and before it is returned.
        RequestPolicyHelper.checkPolicy();
        return distance;
    }

    private static boolean validateLatitude(double Lat_in_Degrees) {
        boolean validate = false;
        if (Lat_in_Degrees >= -90 && Lat_in_Degrees <= 90) {
            validate = true;
        }
        return validate;
    }

    /**
     * A missing coordinate becomes 0.0, so the arithmetic in computeCenterOfGravity can work on
     * plain doubles.
     */
    private static double valueOrZero(Double value) {
        return value != null ? value : 0.0;
    }

    private static boolean validateLongitude(double Lng_in_Degrees) {
        boolean validate = false;
        if (Lng_in_Degrees >= -180 && Lng_in_Degrees <= 180) {
            validate = true;
        }
        return validate;
    }

    /**
     * Returns the running mean of the children's non-zero latitudes and longitudes,
     * or null when the node has no children.
     */
    public static List<Double> computeParentCentroid(TopologyNode parentNode) throws ValidationException {

        // The result holds the latitude at index 0 and the longitude at index 1. The children come
        // from a new TopologyRetriever, keyed by the parent's id.
        List<Double> centroid = new ArrayList<Double>();
        TopologyRetriever retriever = new TopologyRetriever();
        List<TopologyNode> children = retriever.findChildNodes(parentNode.getId());

        Double xn = new Double(0.0);
        Double xk = new Double(0.0);
        int size = children != null ? children.size() : 0;
        if ((children != null) && (size > 0)) {
            // k is the count of accepted values plus one. A child whose latitude is null or
            // exactly 0.0 is skipped and does not advance k, so it does not pull the mean toward
            // zero.
            double k = 1.0;
            for (TopologyNode child : children) {
                xk = child.getLatitude();
                if (xk != null && xk != 0.0) {
                    // This is an incremental mean: the old mean is weighted by (k−1)/k and the new
                    // value by 1/k. Example: latitudes 10, 0, 20 give 10 after the first, the zero
                    // is skipped, then 0.5·10 + 0.5·20 = 15.
                    xn = ((k - 1) / k) * xn + (1 / k) * xk;
                    k++;
                }
            }
            centroid.add(xn);
            // The counter and totals are reset so the longitude pass starts fresh. Latitude and
            // longitude are filtered separately, so a child can count toward one mean and not the
            // other. If every value is null or zero, that mean stays 0.0.
            k = 1.0;
            xn = 0.0;
            xk = 0.0;
            for (TopologyNode child : children) {
                xk = child.getLongitude();
                if (xk != null && xk != 0.0) {
                    xn = ((k - 1) / k) * xn + (1 / k) * xk;
                    k++;
                }
            }
            centroid.add(xn);
            return centroid;
        }
        // This is reached for a null or empty child list, so the caller gets null rather than an
        // empty list.
        return null;
    }

    /**
     * Adjusts the coordinates of each parent of the node after the node was added
     * to (addStatus true) or removed from its parents.
     */
    public static void computeCenterOfGravity(TopologyNode topNode, boolean addStatus) throws ValidationException {
        TopologyNode parentTopNode = null;
        TopologyNode childTopNode = topNode;
        // A null node is reported through the log's validation-exception call, and the return
        // stops the method if that call does not throw.
        if (childTopNode == null) {
            log.validationException("topology.topologyObjectIsNull",new IllegalArgumentException());
            return;
        }

        TopologyManager manager = PersistenceHelper.makeTopologyManager();
        // Every parent of the node is adjusted. With no parents there is nothing to update, and
        // the method returns without the policy check.
        List<TopologyNode> parentNodes = manager.findParentNodes(topNode.getId());
        int nChilds;
        double lat_Parent;
        double lng_Parent;
        double lat_Child;
        double lng_Child;
        if (parentNodes == null || parentNodes.isEmpty()) {
            return;
        } else {
            for (TopologyNode top : parentNodes) {
                parentTopNode = top;
                // A null parent ends the method at once, so parents later in the list are not
                // adjusted and the final policy check is skipped.
                if (parentTopNode == null) {
                    new Exception("Parent node is null ",new IllegalArgumentException());
                    return;
                }
                // A null coordinate on the parent or the child counts as 0.0.
                lat_Parent = valueOrZero(parentTopNode.getLatitude());
                lng_Parent = valueOrZero(parentTopNode.getLongitude());

                lat_Child = valueOrZero(childTopNode.getLatitude());
                lng_Child = valueOrZero(childTopNode.getLongitude());

                // The child count is read fresh for each parent. When adding, it is taken as the
                // number of children including this node.
                nChilds = getChildCount(parentTopNode.getId());
                if (addStatus) {
                    // When adding a child: with one child, the parent takes that child's
                    // coordinates; with n>1, the old mean is weighted by (n−1)/n and the child by
                    // 1/n. Example: a parent at 12 that gets a third child at 30 becomes (2/3)·12
                    // + (1/3)·30 = 18. A count of 0 leaves the parent unchanged.
                    if (nChilds == 1) {
                        lat_Parent = lat_Child;
                        lng_Parent = lng_Child;
                    }
                    if (nChilds > 1) {
                        lat_Parent = (((double) (nChilds - 1) / nChilds) * lat_Parent) + (1.0 / nChilds) * lat_Child;
                        lng_Parent = (((double) (nChilds - 1) / nChilds) * lng_Parent) + (1.0 / nChilds) * lng_Child;
                    }

                } else {
                    // When removing a child, n is first cut to the number of children left, then
                    // the child's share is taken out of the mean as ((n+1)·mean − child)/n.
                    // Example: a mean of 18 over three children, less the child at 30, gives (54 −
                    // 30)/2 = 12. The n=1 branch is the same formula with n=1. If n drops to 0 or
                    // below, the parent keeps its coordinates.
                    nChilds--;
                    if (nChilds == 1) {
                        lat_Parent = 2 * lat_Parent - lat_Child;
                        lng_Parent = 2 * lng_Parent - lng_Child;
                    }
                    if (nChilds > 1) {
                        lat_Parent = (((nChilds + 1) * lat_Parent) - lat_Child) / nChilds;
                        lng_Parent = (((nChilds + 1) * lng_Parent) - lng_Child) / nChilds;

                    }

                }
                parentTopNode.setLatitude(lat_Parent);
                parentTopNode.setLongitude(lng_Parent);
                // Each parent is written back through the manager inside the loop, with one update
                // call per parent.
                manager.updateTopologyNode(parentTopNode);
            }
            RequestPolicyHelper.checkPolicy();
        }
        return;
    }

    /**
     * Returns false when the resource has any BLOCKED condition whose validity period is currently
     * valid, and true otherwise. The search filters on both the resource and the BLOCKED type. If
     * the lookup fails with a ValidationException, the error is logged and the resource is
     * reported as available.
     */
    public static boolean getNodeAvaibleStatus(ConsumableResource resource) {
        boolean nodeStatus = true;
        ConditionManager condMgr = PersistenceHelper.makeConditionManager();
        ConditionSearchCriteria conditionSearchCriteria = condMgr.makeConditionSearchCriteria();
        CriteriaItem cItem = conditionSearchCriteria.makeCriteriaItem();
        cItem.setValue(resource);
        cItem.setOperator(CriteriaOperator.EQUALS);
        conditionSearchCriteria.setResource(cItem);
        cItem = conditionSearchCriteria.makeCriteriaItem();
        cItem.setValue(ConditionType.BLOCKED);
        cItem.setOperator(CriteriaOperator.EQUALS);
        conditionSearchCriteria.setType(cItem);

        Collection<? extends Condition> conditionList = null;
        try {
            conditionList = condMgr.findConditions(conditionSearchCriteria);
        } catch (ValidationException e) {
            log.error("",e);
        }
        if (conditionList != null) {
            for (Condition consumer : conditionList) {
                // The type is checked again on each result, in addition to the search filter, and
                // expired blocks do not count.
                if (consumer.getValidFor().isValid() && consumer.getType() == ConditionType.BLOCKED) {
                    nodeStatus = false;
                }
            }
        }
        return nodeStatus;
    }

    /**
     * Returns the reservation number of a currently valid reservation on the resource, or 0 when
     * none is valid or the lookup fails with a ValidationException, which is logged rather than
     * rethrown. With several valid reservations, the last one in the collection's order wins.
     */
    public static long getReservationNumber(ConsumableResource resource) throws ValidationException {
        long reservationNumber = 0;
        ReservationManager reservationManager = PersistenceHelper.makeReservationManager();
        ReservationSearchCriteria reservationSearchCriteria = reservationManager.makeReservationSearchCriteria();

        CriteriaItem cItem = reservationSearchCriteria.makeCriteriaItem();
        cItem.setValue(resource);
        cItem.setOperator(CriteriaOperator.EQUALS);
        reservationSearchCriteria.setResource(cItem);

        Collection<? extends Reservation> resList = null;
        try {
            resList = reservationManager.findReservations(reservationSearchCriteria);
        } catch (ValidationException e) {
            log.error("",e);
        }
        if (resList != null) {
            for (Reservation consumer : resList) {
                if (consumer.getValidFor().isValid()) {
                    reservationNumber = consumer.getReservationNumber();
                }
            }
        }
        return reservationNumber;
    }

    /**
     * A null or empty id returns 0 without a query. Otherwise the count is the size of the
     * retriever's child list, or 0 if the retriever returns null.
     */
    public static int getChildCount(String parentNodeId) throws ValidationException {

        if (parentNodeId == null || parentNodeId.equals("")) {
            return 0;

        } else {
            TopologyRetriever retriever = new TopologyRetriever();
            List<TopologyNode> children = retriever.findChildNodes(parentNodeId);
            if (children != null) {
                return children.size();
            }
            return 0;
        }
    }

    /**
     * Only a new edge from a logical device to a property location or network entity code is
     * checked. For such an edge, the first stored edge from the same node to either target type is
     * returned, or null if there is none. A null endpoint on the new edge also gives null.
     */
    public static TopologyEdge findEdgeToNetworkLocationOrNEC(TopologyEdge newEdge) {
        TopologyEdge oldEdge = null;
        if (newEdge.getFromNode() != null) {
            if (newEdge.getFromNode().getBusinessObjectTypeId() == BusinessObjectType.LogicalDeviceDao.getValue()) {
                if (newEdge.getToNode() != null) {
                    if (newEdge.getToNode().getBusinessObjectTypeId() == BusinessObjectType.PropertyLocationDao.getValue() || 
                        newEdge.getToNode().getBusinessObjectTypeId() == BusinessObjectType.NetworkEntityCodeDao.getValue() ) {
                        List<TopologyEdge> topologyEdges = findEdgeToNetworkLocationOrNEC(newEdge.getFromNode(), BusinessObjectType.LogicalDeviceDao);
                        if(!Utils.isEmpty(topologyEdges)){
                            // The query sets no ordering, so when several edges match, the finder
                            // decides which one comes first.
                            oldEdge = topologyEdges.get(0);
                        }

                    }
                }
            }
        }
        return oldEdge;
    }

    /**
     * Handles a new edge from a physical device or from equipment to a property location; any
     * other combination gives null. The lookup also matches stored edges to a network entity code,
     * so such an edge can be returned.
     */
    public static TopologyEdge findEdgeToPropertyLocation(TopologyEdge newEdge) {
        TopologyEdge oldEdge = null;
        if (newEdge.getFromNode() != null) {
            if (newEdge.getFromNode().getBusinessObjectTypeId() == BusinessObjectType.PhysicalDeviceDao.getValue()) {
                if (newEdge.getToNode() != null) {
                    if (newEdge.getToNode().getBusinessObjectTypeId() == BusinessObjectType.PropertyLocationDao.getValue()) {
                        List<TopologyEdge> topologyEdges = findEdgeToNetworkLocationOrNEC(newEdge.getFromNode(), BusinessObjectType.PhysicalDeviceDao);
                        if(!Utils.isEmpty(topologyEdges)){
                            oldEdge = topologyEdges.get(0);
                        }

                    }
                }
            }
        }
        // A node has a single business object type, so at most one of the two blocks assigns
        // oldEdge.
        if (newEdge.getFromNode() != null) {
            if (newEdge.getFromNode().getBusinessObjectTypeId() == BusinessObjectType.EquipmentDao.getValue()) {
                if (newEdge.getToNode() != null) {
                    if (newEdge.getToNode().getBusinessObjectTypeId() == BusinessObjectType.PropertyLocationDao.getValue()) {
                        List<TopologyEdge> topologyEdges = findEdgeToNetworkLocationOrNEC(newEdge.getFromNode(), BusinessObjectType.EquipmentDao);
                        if(!Utils.isEmpty(topologyEdges)){
                            oldEdge = topologyEdges.get(0);
                        }

                    }
                }
            }
        }
        return oldEdge;
    }

    /**
     * Finds the edges from the given node, of the given type, to a property location
     * or a network entity code.
     */
    public static List<TopologyEdge> findEdgeToNetworkLocationOrNEC(TopologyNode fromNode , BusinessObjectType fromNodeType) {
        // Builds a JPQL filter on the TopologyEdge alias o with named parameters, so the node and
        // the type ids are bound as values rather than written into the query text.
        Finder finder = PersistenceHelper.makeFinder();
        finder.setResultClass(TopologyEdge.class);
        List<String> params = new ArrayList<>();
        List<Object> values = new ArrayList<>();

        StringBuilder filterStr = new StringBuilder();
        filterStr.append("o.fromNode = :pFromNode AND o.fromNode.businessObjectTypeId = :pFromNodeType");
        filterStr.append(" AND (o.toNode.businessObjectTypeId = :pToNodeType1 OR o.toNode.businessObjectTypeId = :pToNodeType2)");
        // Names and values are added in matching pairs, and setParameters relies on the two arrays
        // lining up by index.
        params.add("pFromNode");
        values.add(fromNode);
        params.add("pFromNodeType");
        values.add(fromNodeType.getValue());
        params.add("pToNodeType1");
        values.add(BusinessObjectType.PropertyLocationDao.getValue());
        params.add("pToNodeType2");
        values.add(BusinessObjectType.NetworkEntityCodeDao.getValue());
        
        finder.setJPQLFilter(filterStr.toString());
        // Four parameters are always added above, so this check always passes.
        if (!params.isEmpty())
            finder.setParameters(params.toArray(new String[params.size()]),values.toArray(new Object[values.size()]));
        
        // The finder's result is cast as a raw list; its elements are expected to be TopologyEdge
        // because the result class is set to TopologyEdge above.
        return (List)finder.findMatches();
    }

    
}
