package oracle.communications.inventory.api.topology;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.RateCode;
import oracle.communications.inventory.api.entity.Specification;
import oracle.communications.inventory.api.entity.TopologyNode;
import oracle.communications.inventory.api.entity.UnitOfMeasure;
import oracle.communications.inventory.api.entity.common.TopologyObject;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.config.SystemConfig;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.topology.mapper.PathAnalysisMapper;
import oracle.communications.platform.persistence.PersistenceHelper;

/** Path analysis criteria. */
public class PathAnalysisCriteria {

	private static Log log = LogFactory.getLog(PathAnalysisCriteria.class);
	private static final String TOPOLOGY_PROPERTIES = "topologyProcess";
	
	// Spec attributes
	
	// The source node.
	protected TopologyObject sourceNode = null; // Could be many types
	// The intermediate node.
	protected TopologyObject intermediateNode = null; // Could be many types
	// The target node.
	protected TopologyObject targetNode = null; // Could be many types
	// The transport technology.
	protected String technology;
	// The bit rate used for the search criteria.
	protected BigDecimal serviceBitRate;
	// The unit of measure for bit rate.
	protected UnitOfMeasure unitOfMeasure = null;
	// The inventory status used for the search criteria.
	protected String inventoryStatus;

	// Used by newer analyzer 

	// The source node.
	protected TopologyNode topologySourceNode = null; // TopologyNode OID
	// The intermediate node.
	protected TopologyNode topologyIntermediateNode = null; // TopologyNode OID
	// The target node.
	protected TopologyNode topologyTargetNode = null; // TopologyNode OID
	// The transport technology.
	protected String topologyTechnology = null;
	// The bit rate used for the search criteria.  
	protected BigDecimal topologyBitRate = null;
	// The multiple quantity
	protected Integer bitRateQuantity = 1;
	// The inventory status used for the search criteria.
	protected String topologyInventoryStatus = null;	
	// If true only communication edges are used.
	protected boolean communicationEdgesOnly = false;
	// If true filter out only Network modeled objects
	protected boolean networkOnly = false;
	// If true filter out Network modeled objects
	protected boolean nonNetworkOnly = false;		
	// Custom tuning value
	protected Integer customTuning = 0;
	//Enforce Direction where a path will be returned from the given source to target only.
	protected boolean enforceDirection = false;
	//Gap Analysis where a path will be returned even if there are no suitable
	//edges between intermediate hops, but the edges to start / end of the path are suitable.
	protected boolean gapAnalysis = false;
	//Pipe Analysis if path needs to be searched over pipes (and not edges)
	protected boolean pipeAnalysis = false;
	//RateCode for allocation path analysis
	protected RateCode rateCode=null;
	
	//The Pipes to exclude.
	protected ArrayList excludePipes = null;
	//The Specifications to include.
	protected ArrayList<Specification> includeSpecifications = null;
	// Append the path edge query with a modifying criteria
	protected String appendFilterStr = null; // Filter for path edge query used after joining path edge table
	protected List<Object> appendValues = null;  // sql values to be appended in edge query
	protected List<String> appendParams = null; // prepare statement input parameters for the edge query
	protected List<String> appendEdgeTableJoins = null; // append FROM clause and any other join clauses needed
	
	// Used to trigger simple linear algorithm in cases where network is 
	// strictly linear
	protected boolean simpleLinearMode = false; 
	// Number of cycles (i.e. iterations of simple linear mode) allowed until algorithm reverts to normal
	protected Integer simpleLinearModeMaxCycles = 5;
	// Handles older mode of latching only after simpleLinearModeMaxCycles
	// are reached.  
	protected boolean continueProcessingIndicator = false;
	
	//Primary pipe analysis: set if secondary pipe path needs to be built based on the given primary pipes
	protected Collection<Pipe> primaryPipes;
	
	//Contiguous Channels calculation
	private boolean contiguousChannels = false;
	
	//Used to include jumper(s) in path result set
	protected boolean searchJumpers;
	
	/**
	 * Reads the simple linear settings from SystemConfig at construction. The max cycles and
	 * continueProcessingIndicator properties are read only when simpleLinearMode is true;
	 * otherwise those fields keep 5 and false.
	 */
	public PathAnalysisCriteria(){
		this.simpleLinearMode = SystemConfig.getInstance().getBooleanProperty("simpleLinearMode");
		if (simpleLinearMode) {
			String maxCycles = SystemConfig.getInstance().getProperty("simpleLinearModeMaxCycles");
			if (maxCycles != null) {
				// A missing property keeps the default of 5; a non-numeric one throws
				// NumberFormatException and the criteria is never built.
				this.simpleLinearModeMaxCycles = new Integer(maxCycles);
			}
			this.continueProcessingIndicator = SystemConfig.getInstance().getBooleanProperty("continueProcessingIndicator");
		}
	};

	/**
	 * Get the source node of the search
	 * 
	 * @return a TopologyObject object of the source node
	 */
	public TopologyObject getSourceNode() {
		return sourceNode;
	}

	/**
	 * Set the source node for the search
	 * 
	 * @param sourceNode
	 *            a TopologyObject object representing the source node
	 */
	public void setSourceNode(TopologyObject sourceNode) {
		this.sourceNode = sourceNode;
	}

	/**
	 * Get the target node of the search
	 * 
	 * @return a TopologyObject object of the target node
	 */
	public TopologyObject getTargetNode() {
		return targetNode;
	}

	/**
	 * Set the target node of the search
	 * 
	 * @param targetNode
	 *            a TopologyObject object representing the target node
	 */
	public void setTargetNode(TopologyObject targetNode) {
		this.targetNode = targetNode;
	}

	/**
	 * Get the transport technology of the search
	 * 
	 * @return a String representing the TransportTechnology of the search
	 */
	public String getTechnology() {
		return technology;
	}

	/**
	 * Set the transport technology for the search
	 * 
	 * @param technology
	 *            a String representing the TransportTechnology of the search
	 */
	public void setTechnology(String technology) {
		this.technology = technology;
	}

	/**
	 * Get the inventory status of the search
	 * 
	 * @return a String representing the InventoryStatus of the search
	 */
	public String getInventoryStatus() {
		return inventoryStatus;
	}

	/**
	 * Set the inventory status for the search
	 * 
	 * @param inventoryStatus
	 *            a String representing the InventoryStatus of the search
	 */
	public void setInventoryStatus(String inventoryStatus) {
		this.inventoryStatus = inventoryStatus;
	}

	/**
	 * Get the bit rate of the search.
	 * 
	 * @return a BigDecimal representing the bit rate of the search
	 */
	public BigDecimal getServiceBitRate() {
            // Never returns null: an unset rate reads as zero, as a new BigDecimal on each call.
            if (serviceBitRate == null) {
                return new BigDecimal(0);
            } else {
                return serviceBitRate;
            }
	}

	/**
	 * Set the bit rate for the search
	 * 
	 * @param serviceBitRate
	 *            a BigDecimal representing the bit rate of the search
	 */
	public void setServiceBitRate(BigDecimal serviceBitRate) {
		this.serviceBitRate = serviceBitRate;
	}

	/**
	 * Get the source node of the search for newer analyzer
	 * 
	 * @return a TopologyNode object of the source node
	 * @throws ValidationException 
	 */
	public TopologyNode getTopologySourceNode() throws ValidationException {    
	    // Resolved lazily from sourceNode through the mapper, then cached. A later setSourceNode
	    // does not refresh a cached value; clear it with setTopologySourceNode(null) first. A null
	    // lookup result is not cached, so the lookup runs again on the next call.
	    if (this.topologySourceNode == null) {
		PathAnalysisMapper map = PersistenceHelper.makePathAnalysisMapper();
		this.topologySourceNode = map.getTopologyNode(this.sourceNode);
	    }
	    return this.topologySourceNode;
	}

	/**
	 * Set the source node for the search for newer analyzer
	 * 
	 * @param topologySourceNode
	 *            a TopologyNode object representing the source node
	 */
	public void setTopologySourceNode(TopologyNode topologySourceNode) {
	        this.topologySourceNode = topologySourceNode;
	}

	/**
	 * Get the target node of the search for newer analyzer
	 * 
	 * @return a TopologyNode object of the target node
	 * @throws ValidationException 
	 */
	public TopologyNode getTopologyTargetNode() throws ValidationException {
	    // Same lazy caching as the source node, keyed on targetNode; set it to null to force a
	    // fresh lookup after changing targetNode.
	    if (this.topologyTargetNode == null) {
                PathAnalysisMapper map = PersistenceHelper.makePathAnalysisMapper();
                this.topologyTargetNode = map.getTopologyNode(this.targetNode);
            }
	    return this.topologyTargetNode;
	}

	/**
	 * Set the target node of the search for newer analyzer
	 * 
	 * @param topologyTargetNode
	 *            a TopologyNode object representing the target node
	 */
	public void setTopologyTargetNode(TopologyNode topologyTargetNode) {
		this.topologyTargetNode = topologyTargetNode;
	}

	/**
	 * Get the transport technology of the search for newer analyzer
	 * 
	 * @return a String representing the TransportTechnology OID of the search
	 */
	public String getTopologyTechnology() {
	    if (this.topologyTechnology == null) {
	    }
	    return this.topologyTechnology;
	}

	/**
	 * Set the transport technology for the search for newer analyzer
	 * 
	 * @param topologyTechnology
	 *            a String representing the TransportTechnology OID of the search
	 */
	public void setTopologyTechnology(String topologyTechnology) {
		this.topologyTechnology = topologyTechnology;
	}

	/**
	 * Get the inventory status of the search for newer analyzer
	 * 
	 * @return a String representing the InventoryStatus of the search
	 */
	public String getTopologyInventoryStatus() {
		return this.topologyInventoryStatus ;
	}

	/**
	 * Set the inventory status for the search for newer analyzer
	 * 
	 * @param topologyInventoryStatus
	 *            a String representing the InventoryStatus of the search
	 */
	public void setTopologyInventoryStatus(String topologyInventoryStatus) {
		this.topologyInventoryStatus = topologyInventoryStatus;
	}

	/**
	 * Get the bit rate of the search for newer analyzer.
	 * 
	 * @return a BigDecimal representing the bit rate of the search
	 */
	public BigDecimal getTopologyBitRate() throws ValidationException {
		// Converted from getServiceBitRate() and unitOfMeasure on the first call, then cached.
		// Changing the service rate, the unit or the rate code afterwards has no effect here until
		// setTopologyBitRate(null) is called. An unset service rate is passed to the mapper as
		// zero, not null.
		if (this.topologyBitRate == null) {
			PathAnalysisMapper map = PersistenceHelper.makePathAnalysisMapper();
			this.topologyBitRate = map.convertServiceBitRate(this.getServiceBitRate(), this.getUnitOfMeasure());
		}
		return this.topologyBitRate;
	}

	/**
	 * Set the bit rate for the search for newer analyzer
	 * 
	 * @param topologyBitRate
	 *            a BigDecimal representing the bit rate of the search
	 */
	public void setTopologyBitRate(BigDecimal topologyBitRate) {
		this.topologyBitRate = topologyBitRate;
	}
	
	/**
	 * Set the quantity for the search for newer analyzer.  Essentially this is
	 * a multiple of the bitRate.
	 * 
	 * @param bitRateQuantity
	 *            an Integer representing the quantity of bitRate for the search
	 */
	public void setBitRateQuantity(Integer bitRateQuantity) {
		// Defaults to 1, so an unset quantity means a single multiple of the bit rate; for example
		// a quantity of 3 asks for three times the rate.
		this.bitRateQuantity = bitRateQuantity;
	}

	/**
	 * Get the quantity of the search for newer analyzer.  Essentially this is
	 * a multiple of the bitRate.
	 *  
	 * @return an Integer representing the quantity of bitRate to use when analysing for a path
	 */
	public Integer getbitRateQuantity() {
		return this.bitRateQuantity ;
	}

	public void setCommunicationEdgesOnly(boolean communicationEdgesOnly) {
		this.communicationEdgesOnly = communicationEdgesOnly;
	}
	
	public boolean getCommunicationEdgesOnly() {
		return this.communicationEdgesOnly;
	}
	
	public void setNetworkOnly(boolean networkOnly) {
		this.networkOnly = networkOnly;
	}
	
	public boolean getNetworkOnly() {
		return this.networkOnly;
	}
	
	public void setNonNetworkOnly(boolean nonNetworkOnly) {
		this.nonNetworkOnly = nonNetworkOnly;
	}
	
	public boolean getNonNetworkOnly() {
		return this.nonNetworkOnly;
	}
	
	/**
	 * Defaults to 0 when never set.
	 */
	public void setCustomTuning(Integer customTuning) {
		this.customTuning = customTuning;
	}
	
	public Integer getCustomTuning() {
		return this.customTuning;
	}
	
	public void setUnitOfMeasure(UnitOfMeasure unitOfMeasure) {
		this.unitOfMeasure = unitOfMeasure;
	}
	
	public UnitOfMeasure getUnitOfMeasure() {
		return this.unitOfMeasure;
	}
	
	public void setEnforceDirection(boolean enforceDirection) {
		this.enforceDirection = enforceDirection;
	}
	
	public boolean getEnforceDirection() {
		return this.enforceDirection;
	}
	
	/**
	 * Raw list; element types are not checked here.
	 */
	public void setExcludePipes(ArrayList excludePipes) {
		this.excludePipes = excludePipes;
	}
	
	public ArrayList getExcludePipes() {
		return this.excludePipes;
	}
	
	public ArrayList getIncludeSpecifications() {
			return includeSpecifications;
		}

	public void setIncludeSpecifications(ArrayList<Specification> includeSpecifications) {
		this.includeSpecifications = includeSpecifications;
	}
	
	/**
	 * Set the intermediate node of the search
	 * 
	 * @param intermediateNode
	 *            a TopologyObject object representing the intermediate node
	 */
	public void setIntermediateNode(TopologyObject intermediateNode) {
		this.intermediateNode = intermediateNode;
	}

	/**
	 * Get the intermediate node of the search
	 * 
	 * @return a TopologyObject object of the intermediate node
	 */
	public TopologyObject getIntermediateNode() {
		return intermediateNode;
	}

	/**
	 * Get the intermediate node of the search for newer analyzer
	 * 
	 * @return a TopologyNode object of the intermediate node
	 * @throws ValidationException 
	 */
	public TopologyNode getTopologyIntermediateNode() throws ValidationException {
	    // Same lazy caching as the source node, keyed on intermediateNode, which stays null unless
	    // setIntermediateNode is called.
	    if (this.topologyIntermediateNode == null) {
	        PathAnalysisMapper map = PersistenceHelper.makePathAnalysisMapper();
	        this.topologyIntermediateNode = map.getTopologyNode(this.intermediateNode);
	    }
	    return this.topologyIntermediateNode;
	}

	/**
	 * Set the simple linear mode indicator for the search.
	 * 
	 * @param simpleLinearMode
	 *            a boolean value indicating whether simple linear mode needs to be used.  Note that
	 *            a TRUE value here will not necessarily trigger simple linear mode, but is an indicator
	 *            that PA is to check  for simple linear characteristics.
	 */
	public void setSimpleLinearMode(boolean simpleLinearMode) {
		// Overrides the value read from SystemConfig in the constructor; the max cycles and
		// continue processing settings are not read again.
		this.simpleLinearMode = simpleLinearMode;
	}

	/**
	 * Get the simple linear mode indicator for the search.
	 * 
	 * @return a boolean value indicating whether simple linear mode is in effect or not.
	 */
	public boolean getSimpleLinearMode() {
		return this.simpleLinearMode;
	}

	/**
	 * Overrides the value read from SystemConfig in the constructor.
	 */
	public void setSimpleLinearModeMaxCycles(int maxCycles) {
		this.simpleLinearModeMaxCycles = maxCycles;
	}

	public int getSimpleLinearModeMaxCycles() {
		return this.simpleLinearModeMaxCycles;
	}
	
	public void setContinueProcessingIndicator(boolean continueProcessingIndicator) {
		this.continueProcessingIndicator = continueProcessingIndicator;
	}
	
	public boolean getContinueProcessingIndicator() {
		return this.continueProcessingIndicator;
	}

	/**
	 * User input for the filterStr and values must have ? in place for the values
	 * Parms and vars must be in the same order in the list
	 * 
	 */
	public void setAppendQuery(List<String> params, List<Object> values, String filterStr) {
		
		// All three arguments are required. If any is null the call only logs an error and keeps
		// the earlier params, values and filter. The size of params and values is not checked
		// against each other or against the ? markers in filterStr.
		if (params == null || values == null || filterStr == null) {
			log.error("topology.appendQueryRequiredParms", new Object[] {});
			return;
		}
		
		// Lists are stored by reference, so later changes by the caller reach the query.
		this.appendParams = params;
		this.appendValues = values;
		this.appendFilterStr = filterStr;
		
	}

	/**
	 * Get Append Query Input Parameters
	 * @return List<String> parms
	 */
	public List<String> getAppendParams() {
		return appendParams;
	}

	/**
	 * Get Append Query values set to Input Parameters in same order as parms
	 * @return List<Objects> values
	 */
	public List<Object> getAppendValues() {
		return appendValues;
	}

	/**
	 * Get the filter string for the edge select
	 * @return String filterText 
	 */
	public String getAppendFilterStr() {
		return appendFilterStr;
	}

	public void setAppendEdgeTableJoins(List<String> appendEdgeTableJoins) {
		this.appendEdgeTableJoins = appendEdgeTableJoins;
		
	}

	public List<String> getAppendEdgeTableJoins() {
		// Never returns null: an empty list is created and stored on the first call, so callers
		// may add join clauses straight to the returned list.
		if (this.appendEdgeTableJoins != null) {
			return this.appendEdgeTableJoins;
		}
		this.appendEdgeTableJoins = new ArrayList<String>();
		return this.appendEdgeTableJoins;
	}
	
	public Collection<Pipe> getPrimaryPipes() {
		return primaryPipes;
	}

	public void setPrimaryPipes(Collection<Pipe> primaryPipes) {
		this.primaryPipes = primaryPipes;
	}

	public void setGapAnalysis(boolean gapAnalysis) {
		this.gapAnalysis = gapAnalysis;
	}
	
	public boolean isGapAnalysis() {
		return gapAnalysis;
	}
	
	public void setPipeAnalysis(boolean pipeAnalysis) {
		this.pipeAnalysis = pipeAnalysis;
	}
	
	public boolean isPipeAnalysis() {
		return pipeAnalysis;
	}
	
	/**
	* Set the RateCode used to filter edges to only include edges with bandwidth matching this ratecode.
	* The service bit rate and unit of measure are taken from the ratecode's nominal bit rate.
	* 
	* @param rateCode 
	*    ratecode used to match edge bandwidth in Find Paths and Allocate Capacity
	*/	
	public void setRateCode(RateCode rateCode) {
		// rateCode must not be null, since its nominal rate is read straight away. This overwrites
		// any serviceBitRate and unitOfMeasure set earlier; a later setServiceBitRate or
		// setUnitOfMeasure overrides them again without clearing rateCode.
		this.rateCode = rateCode;
		this.setServiceBitRate(rateCode.getNominalBitRate());
		this.setUnitOfMeasure(rateCode.getNominalBitRateUoM());
	}
	
	/**
	* Get the RateCode used to filter edges to only include edges with bandwidth matching this ratecode
	* 
	* @return the ratecode used in Find Paths and Allocate Capacity
	*/	
	public RateCode getRateCode() {
		return rateCode;
	}
	
	public void setContiguousChannels(boolean contiguousChannels) {
		this.contiguousChannels = contiguousChannels;
	}
	
	public boolean isContiguousChannels() {
		return contiguousChannels;
	}
	
	public void setSearchJumpers(boolean searchJumper) {
		this.searchJumpers = searchJumper;
	}
	
	public boolean isSearchJumpers() {
		return searchJumpers;
	}
}
