package oracle.communications.inventory.api.topology.mapper;

import java.math.BigDecimal;

import oracle.communications.inventory.api.entity.TopologyNode;
import oracle.communications.inventory.api.entity.UnitOfMeasure;
import oracle.communications.inventory.api.entity.common.TopologyObject;
import oracle.communications.inventory.api.exception.ValidationException;

/**
 * Interface for the PathAnalysisMapper class to implement. This Mapper class is responsible for any conversions or background work that needs to happen during Path Analysis.
 * 
 *
 */
public interface PathAnalysisMapper {
	
	/**
	 * Gets the TopologyNode for the specified object.
	 * 
	 * @param node
	 * @return
	 * @throws ValidationException 
	 */
	public TopologyNode getTopologyNode(TopologyObject node) throws ValidationException;;
	
	/**
	 * Converts the specified technology.
	 * 
	 * @param oracleTechnology
	 * @return
	 */
	public String convertTechnology(String oracleTechnology);
	
	/**
	 * Converts the status of the specified object.
	 * 
	 * @param status
	 * @return
	 */
	public String convertInventoryStatus(String status);
	
	/**
	 * Converts the specified bandwidth.
	 * 
	 * @param bandwidth
	 * @return
	 * @throws ValidationException 
	 */
	public float convertServiceBitRate(float bandwidth, UnitOfMeasure uom) throws ValidationException;	
	
	/**
	 * Converts the specified bandwidth.
	 * 
	 * @param bandwidth
	 * @return
	 * @throws ValidationException 
	 */
	public BigDecimal convertServiceBitRate(BigDecimal bandwidth, UnitOfMeasure uom) throws ValidationException;
	
}
