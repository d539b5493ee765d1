/*
 * Builds an in-memory network of named nodes and weighted edges, then computes alternate routes
 * between a source and a target by handing a working copy of that network to LMGAlgorithm. Edges
 * come from addNodesAndEdge or loadGraphFromFile, and endpoints from setSource and setTarget.
 * initializeShortestPaths must run before getPaths, which must run before getNextPath. With edge
 * removal on, each later initializeShortestPaths call reruns the search on copies of the graph
 * with chosen edge sets removed, taking edges from those used by the most paths first, and keeps
 * only routes not seen before. With edge splitting on, parallel edges are routed through
 * negative-named dummy nodes for the search and mapped back afterwards.
 */
package oracle.communications.inventory.api.topology.paths.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;
import java.util.TreeMap;

import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.topology.paths.LMG;

/**
 * This class is the base class of the LMG algorithm.
 */
public class LMGImpl implements LMG {

    private static Log log = LogFactory.getLog(LMGImpl.class);
    /**
     * Captured once at construction, so checks that read this field ignore later log-level
     * changes; initializeShortestPaths queries the log directly only when taking its start time.
     */
    private final boolean debugEnabled = log.isDebugEnabled();
    private GenericNode sourceNode = null;
    private GenericNode targetNode = null;
    /**
     * Master maps keyed by name; every search works on shallow copies of them, so removal and
     * splitting leave these maps unchanged.
     */
    private HashMap<Long, GenericNode> allNodes = new HashMap<Long, GenericNode>();
    private HashMap<Long, GenericEdge> allEdges = new HashMap<Long, GenericEdge>();
    /**
     * Result of the latest initializeShortestPaths call: the full result on a plain call, or,
     * after an edge-removal call, only the paths not found before, sorted by ascending weight.
     */
    private LinkedList<Path> lambdaDash = null;
    /**
     * Walks the list built by the last getPaths call; getNextPath advances it.
     */
    private ListIterator<Path> nextPathIterator = null;
    private ArrayList<Path> paths = null;
    private NetworkGraph graph = null;
    private boolean isBiDirectional = true;
    /**
     * Scratch state for edge splitting, filled by identifyAndRelpaceMultipleEdges and cleared at
     * the end of each evaluateAlternatePaths call: unordered endpoint pair to edge names, the
     * pairs with several edges, and each dummy-edge pair to the edge it replaced.
     */
    private HashMap<Set<Long>, LinkedList<Long>> nodesEdgesMapping = new HashMap<Set<Long>, LinkedList<Long>>();
    private HashSet<Set<Long>> multipleEdgesKeys = new HashSet<Set<Long>>();
    private HashMap<HashSet<Long>, Long> dummyEdgesActualEdgesMapping = new HashMap<HashSet<Long>, Long>();
    private boolean edgeSplitting = false;
    /**
     * Edge names ordered by how many paths in lambdaDash use them, most-used first; built once, on
     * the first edge-removal call.
     */
    private LinkedList<Long> sortedEdges = null;
    /**
     * Working copies for a single search; edges are removed from and dummies added to these only.
     */
    private HashMap<Long, GenericNode> nodesForProcessing = null;
    private HashMap<Long, GenericEdge> edgesForProcessing = null;
    //incremental alternate path values
    private int stepSizeForEdgeRemoval = 0;
    /**
     * Number of top entries of sortedEdges passed to selectEdgesToRemove; recomputed for each row
     * in initializeShortestPaths.
     */
    private int x = 1;
    /**
     * Passed with x to selectEdgesToRemove; kept between calls so the next edge-removal call
     * resumes its row loop at the row last reached.
     */
    private int y = 1;
    private boolean isEdgeRemovalToBeDone = false;
    /**
     * Every path found so far across calls, used to keep repeats out of lambdaDash; after a plain
     * call it is the same list object as lambdaDash.
     */
    private LinkedList<Path> prevLambdaDash = null;
    /**
     * Running position in the ordering of removal sets, advanced by stepSizeForEdgeRemoval on each
     * edge-removal call.
     */
    private int elementsAlreadyTraversed = 0;

    /**
     * This method is used to add edges and nodes present in the network.
     * 
     * @param nodeAValue
     * @param nodeZValue
     * @param edgeName
     * @param edgeCost
     */
    @Override
    public void addNodesAndEdge(long nodeAValue, long nodeZValue, long edgeName, double edgeCost) {

        // Adding an edge whose name already exists replaces the earlier edge, while a node is
        // created only when its name is new, so a repeated endpoint keeps its first node object.
        GenericEdge edgeObject = new GenericEdge(edgeName, nodeAValue, nodeZValue);
        edgeObject.setWeight(edgeCost);
        edgeObject.setBiDirectional(this.isBiDirectional);
        this.allEdges.put(edgeObject.getLinkName(), edgeObject);
        if (this.allNodes.get(nodeAValue) == null) {
            GenericNode nodeObject = new GenericNode(nodeAValue);
            this.allNodes.put(nodeObject.getNodeName(), nodeObject);
        }
        if (this.allNodes.get(nodeZValue) == null) {
            GenericNode nodeObject = new GenericNode(nodeZValue);
            this.allNodes.put(nodeObject.getNodeName(), nodeObject);
        }
    }

    /**
     * This method returns the total number of edges in the network.
     * 
     */
    @Override
    public int getNoOfEdges() {
        return this.allEdges.size();
    }

    /**
     * This method returns the total number of nodes in the network.
     * 
     */
    @Override
    public int getNoOfNodes() {
        return this.allNodes.size();
    }

    /**
     * This method is used to obtain the list of 'm' alternate paths from the
     * computed 'k' alternate paths
     * 
     * @param maxPaths
     *                number of alternate paths to return, 0 for all
     * @return alternate paths
     */
    @Override
    public ArrayList<Path> getPaths(int maxPaths) {

        // Needs lambdaDash from an earlier initializeShortestPaths call. A new list is returned,
        // so trimming leaves lambdaDash intact; a negative maxPaths makes the ArrayList
        // constructor throw IllegalArgumentException.
        ListIterator<Path> iterator = this.lambdaDash.listIterator();

        if (maxPaths == 0) {
            this.paths = new ArrayList<Path>(this.lambdaDash);
        }
        else {
            this.paths = new ArrayList<Path>(maxPaths);
            while ((iterator.hasNext()) && (this.paths.size() != maxPaths)) {
                Path path = iterator.next();
                this.paths.add(path);
            }
        }
        this.nextPathIterator = this.paths.listIterator();
        return this.paths;

    }

    /**
     * This method finds all alternate paths by invoking the LMG algorithm.
     * 
     */
    @Override
    public int initializeShortestPaths() {

        long startTime = 0;

        if (log.isDebugEnabled()) {
            startTime = System.currentTimeMillis();
        }
        // Plain call: one search on the whole graph, whose result also seeds the history of paths
        // already seen.
        if (!this.isEdgeRemovalToBeDone) {
            this.lambdaDash = evaluateAlternatePaths(null);
            this.prevLambdaDash = this.lambdaDash;
        }
        else {
            // Ranking reads lambdaDash, so an edge-removal call needs an earlier call that filled
            // it.
            if (this.sortedEdges == null) {
                sortEdgesForRemoval();
            }
            LinkedList<Path> prevAlternatePaths = null;
            int startValueOfx = this.elementsAlreadyTraversed;
            elementsAlreadyTraversed = elementsAlreadyTraversed + this.stepSizeForEdgeRemoval;
            int totalEdges = this.allEdges.size();//No of edges in the graph
            int rowNum = 0;
            int xValueAfterIncrement = startValueOfx + this.stepSizeForEdgeRemoval;

            // Removal sets are ordered as a triangle where row r holds E - r + 1 positions for E
            // edges; this loop counts the rows needed to reach the new end position. Example with
            // E = 4, start 0 and step 5: row 1 brings the count to 4, row 2 to 7, which reaches 5,
            // so rowNum is 2.
            int counter = 0;
            do {
                rowNum++;
                counter = counter + totalEdges;
                totalEdges = totalEdges - 1;
            } while ((counter < xValueAfterIncrement) && (totalEdges > 0));

            // Row count ends at position count*(2E+1-count)/2. Continuing the example, row 1 ends
            // at 4, short of 5, so x = E = 4 and y = 1; row 2 ends at 7, so x = 5 - 4 + 2 - 1 = 2
            // and y = 2.
            for (int count = this.y; count <= rowNum; count++) {

                LinkedList<Long[]> listOfEdgeNamesArrays = new LinkedList<Long[]>();

                if (startValueOfx + this.stepSizeForEdgeRemoval <= (count * (2 * this.allEdges.size() + 1 - count)) / 2) {
                    this.y = count;
                    this.x = startValueOfx + this.stepSizeForEdgeRemoval - (((count - 1) * (2 * this.allEdges.size() + 1 - (count - 1))) / 2)
                                    + count - 1;
                }
                else {
                    this.y = count;
                    this.x = this.allEdges.size();
                }

                if (this.debugEnabled) {
                    log.debug("", "Passing x y values\t" + x + "\t" + y);
                }
                listOfEdgeNamesArrays = selectEdgesToRemove(this.x, this.y);

                LinkedList<Path> newAlternatePaths = null;
                ListIterator<Long[]> iterator = listOfEdgeNamesArrays.listIterator();
                // Each removal set gets its own search; results are pooled across sets, dropping
                // any path whose link-name set is already in the pool.
                while (iterator.hasNext()) {
                    Long[] edgeNames = iterator.next();

                    newAlternatePaths = evaluateAlternatePaths(edgeNames);
                    if (prevAlternatePaths != null) {
                        LinkedList<Path> filteredNewPaths = filterNewPaths(prevAlternatePaths, newAlternatePaths);
                        prevAlternatePaths.addAll(filteredNewPaths);
                    }
                    else {
                        prevAlternatePaths = newAlternatePaths;
                    }
                }
            }
            //After merging all alternate paths for each iteration we have to merge with the
            //deterministic paths found previously
            if (this.prevLambdaDash != null) {
                // lambdaDash becomes only the pooled paths absent from earlier calls, and these
                // are then appended to the running history.
                LinkedList<Path> filteredNewPaths = filterNewPaths(this.prevLambdaDash, prevAlternatePaths);
                this.lambdaDash = filteredNewPaths;
                this.prevLambdaDash.addAll(this.lambdaDash);
            }
            else {
                this.lambdaDash = prevAlternatePaths;
                this.prevLambdaDash = this.lambdaDash;
            }

            // Sorting applies only to this call's new paths; the history keeps its append order.
            Comparator<Path> pathWeightComparator = new Comparator<Path>() {

                @Override
                public int compare(Path path1, Path path2) {
                    return path1.getPathWeight().compareTo(path2.getPathWeight());
                }
            };
            Collections.sort(this.lambdaDash, pathWeightComparator);
        }

        if (debugEnabled) {
            long endTime = System.currentTimeMillis();
            long timeTakenInMilliSeconds = endTime - startTime;
            log.debug("", "\n\nTime taken to find all alternate paths:\t" + timeTakenInMilliSeconds + " milli seconds\n\n");
        }
        return this.lambdaDash.size();
    }

    /**
     * This method is to filter new paths if they are already computed as part
     * of prevPaths
     * 
     * @param prevPaths
     * @param newPaths
     * @return
     */
    private LinkedList<Path> filterNewPaths(LinkedList<Path> prevPaths, LinkedList<Path> newPaths) {
        // Keeps each new path whose link-name set matches none in prevPaths; repeats inside
        // newPaths itself are all kept.
        LinkedList<Path> filteredNewPaths = new LinkedList<Path>();
        ListIterator<Path> iterator = newPaths.listIterator();
        while (iterator.hasNext()) {
            Path newPath = iterator.next();
            boolean contains = checkIfResultantPathAlreadyAdded(prevPaths, newPath);
            if (!contains) {
                filteredNewPaths.add(newPath);
            }
        }
        return filteredNewPaths;
    }

    /**
     * Takes the x most-used edges from sortedEdges and hands them with y to the generator; each
     * array in its result becomes one removal set for evaluateAlternatePaths. An x above the
     * number of edges makes subList throw IndexOutOfBoundsException.
     */
    private LinkedList<Long[]> selectEdgesToRemove(int x, int y) {

        LinkedList<Long[]> listOfEdgeNamesArrays = null;
        List<Long> topXEdges = this.sortedEdges.subList(0, x);
        Long[] edges = new Long[topXEdges.size()];
        topXEdges.toArray(edges);

        CombinationsGenerator generator = new CombinationsGenerator();
        listOfEdgeNamesArrays = (LinkedList<Long[]>) generator.generateCombinations(edges, y);
        return listOfEdgeNamesArrays;
    }

    /**
     * Two paths count as the same when each link-name list contains all of the other, so order and
     * repeated names are ignored; the scan stops at the first match.
     */
    private boolean checkIfResultantPathAlreadyAdded(LinkedList<Path> prevPaths, Path newPath) {
        boolean contains = false;
        ListIterator<Path> lambdaIterator = prevPaths.listIterator();
        while (lambdaIterator.hasNext()) {

            Path path = lambdaIterator.next();
            if (path.getLinkNames().containsAll(newPath.getLinkNames()) && newPath.getLinkNames().containsAll(path.getLinkNames())) {
                contains = true;
                break;
            }
        }
        return contains;
    }

    /**
     * This method is to find all computed alternate paths
     * 
     */

    private LinkedList<Path> evaluateAlternatePaths(Long[] edgesToRemove) {

        LinkedList<Path> alternatePaths = null;

        // HashMap.clone copies only the maps, so node and edge objects stay shared with the master
        // maps while removals and dummy insertions touch the copies alone.
        this.nodesForProcessing = (HashMap<Long, GenericNode>) this.allNodes.clone();
        this.edgesForProcessing = (HashMap<Long, GenericEdge>) this.allEdges.clone();

        // Removal runs before splitting, so a removed parallel edge is neither split nor counted
        // in its pair's group.
        if ((edgesToRemove != null) && (edgesToRemove.length != 0)) {
            removeEdgesFromGraph(edgesToRemove);
        }
        if (this.edgeSplitting) {
            identifyAndRelpaceMultipleEdges();
        }
        this.graph = new NetworkGraph(this.nodesForProcessing, this.edgesForProcessing);

        LMGAlgorithm lmg = new LMGAlgorithm();
        alternatePaths = lmg.getAlternatePaths(this.graph, this.sourceNode, this.targetNode);
        if (this.edgeSplitting && (alternatePaths != null) && (alternatePaths.size() != 0)) {
            alternatePaths = replaceDummyEdgesWithActuals(alternatePaths);
        }
        // Dummy names restart at -1 on every split, so this bookkeeping is cleared for the next
        // search to rebuild from its own copy.
        this.nodesEdgesMapping.clear();
        this.dummyEdgesActualEdgesMapping.clear();
        this.multipleEdgesKeys.clear();

        return alternatePaths;
    }

    /**
     * Counts for each edge how many paths in lambdaDash contain it, buckets edges by count in a
     * TreeMap in ascending order, then pushes each to the front of sortedEdges, which turns the
     * order into most-used first. Example: A and C in 3 paths and B in 1 give buckets {1:[B],
     * 3:[A, C]} and, if A is met before C, the list [C, A, B]. Edges in no path come last; ties
     * follow HashMap key order, reversed.
     */
    private void sortEdgesForRemoval() {

        this.sortedEdges = new LinkedList<Long>();
        TreeMap<Integer, LinkedList<Long>> sortedEdges = new TreeMap<Integer, LinkedList<Long>>();
        Set<Long> edgeNames = this.allEdges.keySet();
        Iterator<Long> iter = edgeNames.iterator();
        while (iter.hasNext()) {
            Long edge = iter.next();
            int count = 0;
            ListIterator<Path> pathsIterator = this.lambdaDash.listIterator();
            while (pathsIterator.hasNext()) {
                Path path = pathsIterator.next();
                LinkedList<Long> edgesInPath = path.getLinkNames();
                if (edgesInPath.contains(edge)) {
                    count++;
                }
            }

            if (sortedEdges.get(count) == null) {
                LinkedList<Long> element = new LinkedList<Long>();
                element.addLast(edge);
                sortedEdges.put(count, element);
            }
            else {
                LinkedList<Long> element = sortedEdges.get(count);
                element.addLast(edge);
            }
        }

        Set<Integer> keys = sortedEdges.keySet();
        Iterator<Integer> iterator = keys.iterator();
        while (iterator.hasNext()) {
            Integer count = iterator.next();
            LinkedList<Long> edges = sortedEdges.get(count);
            ListIterator<Long> iter1 = edges.listIterator();
            while (iter1.hasNext()) {
                Long edgeName = iter1.next();
                this.sortedEdges.addFirst(edgeName);
            }
        }
    }

    /**
     * Only edges leave the working copy; their nodes stay, and names not present are ignored by
     * HashMap.remove.
     */
    private void removeEdgesFromGraph(Long[] edgesToRemove) {

        int count = edgesToRemove.length;
        for (int i = 0; i < count; i++) {
            Long edgeName = edgesToRemove[i];
            this.edgesForProcessing.remove(edgeName);
        }
    }

    /**
     * Groups working edges by their unordered endpoint pair, so A-to-Z and Z-to-A edges share a
     * group and a self-loop gives a one-element key. Every edge of a group with two or more
     * members, the first included, is replaced by two dummy edges through its own new dummy node,
     * each with half the weight: 5.0 becomes 2.5 and 2.5.
     */
    private void identifyAndRelpaceMultipleEdges() {

        // Node and dummy-edge names share this counter and go down from 0: the first split uses
        // node -1 with edges -2 and -3, the next node -4 with edges -5 and -6.
        long count = 0;
        Collection<GenericEdge> edges = this.edgesForProcessing.values();
        Iterator<GenericEdge> iter = edges.iterator();
        while (iter.hasNext()) {

            GenericEdge edgeObject = iter.next();
            Long edgeName = edgeObject.getLinkName();
            Long firstNodeName = edgeObject.getFirstNodeName();
            Long secondNodeName = edgeObject.getSecondNodeName();
            Set<Long> nodesKeySet = new HashSet<Long>();
            nodesKeySet.add(firstNodeName);
            nodesKeySet.add(secondNodeName);
            LinkedList<Long> edgesNameValueObject = this.nodesEdgesMapping.get(nodesKeySet);
            if (edgesNameValueObject == null) {
                LinkedList<Long> edgesNameValueList = new LinkedList<Long>();
                edgesNameValueList.addFirst(edgeName);
                this.nodesEdgesMapping.put(nodesKeySet, edgesNameValueList);
            }
            else {
                edgesNameValueObject.addLast(edgeName);
                this.multipleEdgesKeys.add(nodesKeySet);
            }
        }

        Iterator<Set<Long>> iterator = this.multipleEdgesKeys.iterator();
        while (iterator.hasNext()) {
            HashSet<Long> key = (HashSet<Long>) iterator.next();
            Long firstNodeName = null;
            Long secondNodeName = null;

            // Endpoint order comes from HashSet iteration, not from the edge's stored direction; a
            // one-element key sets both ends to the same node.
            Iterator<Long> keyIterator = key.iterator();
            while (keyIterator.hasNext()) {
                firstNodeName = keyIterator.next();
                if (!keyIterator.hasNext()) {
                    secondNodeName = firstNodeName;
                }
                else {
                    secondNodeName = keyIterator.next();
                }
            }
            LinkedList<Long> edgeNames = this.nodesEdgesMapping.get(key);
            ListIterator<Long> edgeNamesIterator = edgeNames.listIterator();
            while (edgeNamesIterator.hasNext()) {
                Long edgeName = edgeNamesIterator.next();
                GenericEdge edgeToSplit = this.edgesForProcessing.get(edgeName);
                Double costToAssign = edgeToSplit.getWeight() / 2;
                GenericNode dummyNode = new GenericNode(count -= 1);
                GenericEdge dummyEdge1 = new GenericEdge(count -= 1, firstNodeName, dummyNode.getNodeName());
                dummyEdge1.setWeight(costToAssign);
                dummyEdge1.setBiDirectional(true);
                GenericEdge dummyEdge2 = new GenericEdge(count -= 1, dummyNode.getNodeName(), secondNodeName);
                dummyEdge2.setWeight(costToAssign);
                dummyEdge2.setBiDirectional(true);

                HashSet<Long> dummyEdgesSet = new HashSet<Long>();
                dummyEdgesSet.add(dummyEdge1.getLinkName());
                dummyEdgesSet.add(dummyEdge2.getLinkName());
                // Keyed by the unordered pair of dummy names, so the pair maps back whichever
                // order the path lists them in.
                this.dummyEdgesActualEdgesMapping.put(dummyEdgesSet, edgeName);

                this.edgesForProcessing.remove(edgeName);
                this.edgesForProcessing.put(dummyEdge1.getLinkName(), dummyEdge1);
                this.edgesForProcessing.put(dummyEdge2.getLinkName(), dummyEdge2);
                this.nodesForProcessing.put(dummyNode.getNodeName(), dummyNode);
            }
        }
    }

    /**
     * Rewrites each path's link list in place, swapping every adjacent pair of negative names for
     * the edge they replaced. Example: [7, -3, -2, 9] with {-2, -3} recorded for edge 12 becomes
     * [7, 12, 9].
     */
    private LinkedList<Path> replaceDummyEdgesWithActuals(LinkedList<Path> alternatePaths) {

        ListIterator<Path> pathsIterator = alternatePaths.listIterator();
        while (pathsIterator.hasNext()) {
            LinkedList<Long> actualPath = new LinkedList<Long>();
            Path path = pathsIterator.next();
            LinkedList<Long> edgeNames = path.getLinkNames();
            ListIterator<Long> iterator = edgeNames.listIterator();
            while (iterator.hasNext()) {
                Long edgeName = iterator.next();
                // Real edge names must have a non-negative value, or they are read as dummies.
                // The two halves of a split edge sit next to each other in a path, so the next
                // name is its partner.
                if (edgeName.longValue() < 0) {
                    Long nextEdgeName = iterator.next();//Two dummy edges have been traversed
                    HashSet<Long> dummyEdgesPair = new HashSet<Long>();
                    dummyEdgesPair.add(edgeName);
                    dummyEdgesPair.add(nextEdgeName);
                    Long actualEdgeName = this.dummyEdgesActualEdgesMapping.get(dummyEdgesPair);
                    actualPath.add(actualEdgeName);
                }
                else {
                    actualPath.add(edgeName);
                }
            }
            path.setLinkNames(actualPath);
        }
        return alternatePaths;
    }

    /**
     * This method is used to set source
     */
    @Override
    public void setSource(long sourceNodeName) {
        // Creates a fresh node holding only the name instead of fetching the one in allNodes; this
        // object is what the search receives.
        GenericNode sourceNode = new GenericNode(sourceNodeName);
        this.sourceNode = sourceNode;
    }

    /**
     * This method is used to set target
     */

    @Override
    public void setTarget(long targetNodeName) {
        // Same as setSource, for the far end of every search.
        GenericNode targetNode = new GenericNode(targetNodeName);
        this.targetNode = targetNode;
    }

    /**
     * This is used to get all the alternate paths. This shall terminate when
     * the last alternate path is returned.
     */
    @Override
    public ArrayList<Path> getNextPath() {

        // Requires getPaths first; after the last path, ListIterator.next throws
        // NoSuchElementException.
        ArrayList<Path> path = new ArrayList<Path>(1);
        path.add(this.nextPathIterator.next());
        return path;
    }

    /**
     * Replaces both master maps with the parser's result, built with the current direction flag;
     * when parsing fails the returned map holds neither entry, so both fields become null.
     */
    @Override
    public void loadGraphFromFile(String fileName) {

        NetworkDiagramParser parser = new NetworkDiagramParser();
        HashMap nodesAndEdges = parser.parseTSANetworkGraph(fileName, this.isBiDirectional);
        this.allNodes = (HashMap<Long, GenericNode>) nodesAndEdges.get(NetworkDiagramParser.ALL_NODES);
        this.allEdges = (HashMap<Long, GenericEdge>) nodesAndEdges.get(NetworkDiagramParser.ALL_EDGES);
    }

    /**
     * Collects each edge's two stored endpoints in first-seen order, skipping repeats, so a chain
     * of edges gives one more node than edges. Order follows stored endpoints rather than travel:
     * edges (A,B),(B,C) give [A,B,C], but (B,A),(B,C) give [B,A,C].
     */
    @Override
    public ArrayList<Long> getNodeList(ArrayList<Long> edges) {

        ArrayList<Long> nodeNames = new ArrayList<Long>(edges.size() + 1);//nodes = edges+1
        ListIterator<Long> iterator = edges.listIterator();
        while (iterator.hasNext()) {

            Long edgeName = iterator.next();
            // Edges are looked up in allEdges, so the names must belong to the loaded graph.
            GenericEdge edgeObject = this.allEdges.get(edgeName);
            Long firstNodeName = edgeObject.getFirstNodeName();
            Long secondNodeName = edgeObject.getSecondNodeName();
            if (!nodeNames.contains(firstNodeName)) {

                nodeNames.add(firstNodeName);
            }
            if (!nodeNames.contains(secondNodeName)) {

                nodeNames.add(secondNodeName);
            }

        }
        return nodeNames;
    }

    /**
     * This is used to manage split edges. This shall be set if and only if
     * there are multiple links between any two nodes.
     * 
     * @param edgeSplitting
     */
    @Override
    public void setEdgeSplitting(boolean edgeSplitting) {
        this.edgeSplitting = edgeSplitting;
    }

    @Override
    public boolean isEdgeRemovalToBeDone() {

        return this.isEdgeRemovalToBeDone;
    }

    @Override
    public void setEdgeRemovalToBeDone(boolean isEdgeRemovalToBeDone) {

        // Switches initializeShortestPaths between a single full search and incremental searches
        // with edges removed.
        this.isEdgeRemovalToBeDone = isEdgeRemovalToBeDone;
    }

    @Override
    public int getStepSizeForEdgeRemoval() {

        return stepSizeForEdgeRemoval;
    }

    @Override
    public void setStepSizeForEdgeRemoval(int stepSizeForEdgeRemoval) {

        // How many removal-set positions each edge-removal call moves forward.
        this.stepSizeForEdgeRemoval = stepSizeForEdgeRemoval;
    }

    /**
     * This method is used to merge two lists of results into one by using the
     * total cost parameter of the path. It assumes that the lists passed are in
     * ascending order of cost and it makes sure that output is also in
     * ascending order
     * 
     * @param master
     * @param child
     * @param duplicateNodes
     * @return
     */
    public ArrayList<Path> mergePaths(ArrayList<Path> master, ArrayList<Path> child, boolean duplicateNodes) {

        // Walks master in order, adding each master path unless its link names (node lists when
        // duplicateNodes is set) contain, or are contained by, those of a path already added.
        // After each master path, child paths are taken while their weight is at most its weight:
        // an equal-weight child is added unless it matches that master path as a set, a lighter
        // one is added as is. Leftover children go at the end. Example: master weights [2, 5] and
        // child [2, 6] give [m2, c2, m5, c6] when link sets differ.
        ArrayList<Path> returnPaths = new ArrayList<Path>();
        int j = 0;

        int childSize = child.size();

        int size = master.size();

        for (int i = 0; i < size; i++) {
            Path path = master.get(i);

            boolean pathAlreadyAdded = false;

            int kSize = returnPaths.size();

            for (int k = 0; k < kSize; k++) {

                Path added = returnPaths.get(k);

                if (duplicateNodes) {
                    if (path.getNodesInPath().containsAll(added.getNodesInPath()) || added.getNodesInPath().containsAll(path.getNodesInPath())) {
                        pathAlreadyAdded = true;
                    }
                }
                else if (path.getLinkNames().containsAll(added.getLinkNames()) || added.getLinkNames().containsAll(path.getLinkNames())) {
                    pathAlreadyAdded = true;

                }

            }

            if (!pathAlreadyAdded) {
                returnPaths.add(path);
            }
            boolean done = false;
            while ((j < childSize) && !done) {

                Path childPath = child.get(j);

                if (path.getPathWeight().doubleValue() == childPath.getPathWeight().doubleValue()) {
                    if (duplicateNodes) {
                        if (!path.getNodesInPath().containsAll(childPath.getNodesInPath()) || !childPath.getNodesInPath().containsAll(path.getNodesInPath())) {
                            returnPaths.add(childPath);
                        }

                    }
                    else {
                        if (!path.getLinkNames().containsAll(childPath.getLinkNames()) || !childPath.getLinkNames().containsAll(path.getLinkNames())) {
                            returnPaths.add(childPath);
                        }
                    }
                    j++;
                }
                else if (childPath.getPathWeight() < path.getPathWeight()) {
                    returnPaths.add(childPath);
                    j++;
                }
                else {
                    done = true;
                }
            }

        }

        while (j < childSize) {
            Path childPath = child.get(j);
            returnPaths.add(childPath);
            j++;
        }

        return returnPaths;

    }

}
