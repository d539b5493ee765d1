package oracle.communications.inventory.api.common;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import oracle.communications.inventory.api.entity.SequenceProcessType;
import oracle.communications.inventory.api.entity.SequenceSpecification;
import oracle.communications.inventory.api.entity.common.Resource;
import oracle.communications.inventory.api.specification.SequenceSpecSearchCriteria;

public interface SequenceGenerator extends InventoryManager
{

  public SequenceSpecification makeSequenceSpecification() throws InstantiationException, IllegalAccessException;
 
  public SequenceSpecSearchCriteria makeSequenceSpecSearchCriteria();
  public void createSequenceSpecification(SequenceSpecification aSequenceSpecification) throws InstantiationException, IllegalAccessException;
	
	/**
	 * API to update a SequenceSpecification.
	 * 
	 * @param SequenceSpecification
	 *            - the SequenceSpecification to update
	 */
	public void updateSequenceSpecification(SequenceSpecification aSequenceSpecification) throws InstantiationException, IllegalAccessException;
	/**
	 * API to delete one or more SequenceSpecification objects.
	 * 
	 * @param SequenceSpecification
	 *            - zero or more SequenceSpecification keys are passed
	 */
	public void deleteSequenceSpecifications(SequenceSpecification[] aSequenceSpecification) throws InstantiationException, IllegalAccessException;

  /**
  * API to find all SequenceSpecification satisfying search criteria.
  *
  * @param criteria - search criteria for SequenceSpecification
  */
   public List<SequenceSpecification> findSequenceSpecifications(SequenceSpecSearchCriteria criteria) throws Exception;

  /**
   * Return the next available unique sequence number.
   * 
   * @return a unique number as long.
   */
	public long next();

  /**
   * Return the next available unique sequence number.
   * 
   * @return a unique number as long.
   */
	public long next(String someContext);

  /**
   * Return the next available unique id.
   * 
   * @return the next id.
   */
  public String nextId(Resource aResource, Collection<? extends Resource> aResources);

  /**
   * Return the next available unique id.
   * 
   * @return the next id.
   */
  public String nextId(Resource aResource, Map<String, String> currentChildIDs);

  /**
   * Return the next available unique id.
   * 
   * @return the next id.
   */
  public String nextId(String name, Collection<? extends Resource> aResources);

  /**
   * Return the next available unique sequence number.
   * 
   * @return a sequence number
   */
	public long next(String specificationName, String context);

  /**
  * Return the context key depending on no of keys known for the entity.
  * 
  * @return context key
  */
	public String getContext(String... keys);

	/**
	 * Return the next available unique sequence number.
	 * 
	 * @return a sequence number
	 */
	public int nextValue(SequenceProcessType aSequenceProcessType, String someContext, int aRequestCount);

	/**
	 * Return the next available unique sequence number.
	 * 
	 * @return a sequence number
	 */
	public int nextValue(SequenceProcessType aSequenceProcessType, String someContext, int aRequestCount, int aLowestAvailable);

	/**
	 * Return the next number of unique sequence numbers.
	 * 
	 * @return a list of sequence numbers
	 */
	public ArrayList<Integer> nextValue(SequenceProcessType aSequenceProcessType, String someContext, int aRequestCount, boolean aFillGap);

	/**
	 * Return the next number of unique sequence numbers.
	 * 
	 * @return a list of sequence numbers
	 */
	public ArrayList<Integer> nextValue(SequenceProcessType aSequenceProcessType, String someContext, int aRequestCount, int aLowestAvailable, boolean aFillGap);

}
