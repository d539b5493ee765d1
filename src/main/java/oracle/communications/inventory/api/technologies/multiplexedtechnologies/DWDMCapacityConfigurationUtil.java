/*
 * Builds and inspects capacity trees for DWDM multiplexed facilities; loading reuses the inherited
 * JET carrier logic, and two steps are overridden for optical-wave signals.
 * createSubTreeFromSpecificationTillAmbiguity walks the node tree breadth-first, choosing each
 * level's child specification either from the top of a specification path stack or as the only
 * optical child, and attaches new nodes through makeInfoNodesAndCTPs. A second breadth-first pass
 * can then channelize every node at the last specification on the path.
 * getAllAvailableRateCodesFromNode sums child cardinalities per rate code. Both public methods log
 * a validation error on any exception, rethrow it when it is a ValidationException, and call
 * checkPolicy in a finally block.
 */
package oracle.communications.inventory.api.technologies.multiplexedtechnologies;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.Stack;
import java.util.concurrent.LinkedBlockingQueue;

import oracle.communications.inventory.api.connectivity.impl.TDMConnectivityManagerImpl;
import oracle.communications.inventory.api.entity.ConnectionTerminationPoint;
import oracle.communications.inventory.api.entity.RateCode;
import oracle.communications.inventory.api.entity.SignalTerminationPoint;
import oracle.communications.inventory.api.entity.SignalTerminationPointSpecification;
import oracle.communications.inventory.api.entity.Specification;
import oracle.communications.inventory.api.entity.SpecificationRel;
import oracle.communications.inventory.api.entity.TerminationPointSignalType;
import oracle.communications.inventory.api.entity.TrailTerminationPoint;
import oracle.communications.inventory.api.entity.common.MultiplexedFacility;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.policy.RequestPolicyHelper;
import oracle.communications.inventory.api.technologies.multiplexedtechnologies.configurationobjects.MultiplexedFacilityCapacityConfiguration;
import oracle.communications.inventory.api.technologies.multiplexedtechnologies.configurationobjects.SignalCapacityInfoNode;
import oracle.communications.inventory.api.technologies.multiplexedtechnologies.helpers.TechnologyHelper;

public class DWDMCapacityConfigurationUtil extends JETCapacityConfigurationUtil
{
	/**
	 * The logger uses the TDMConnectivityManagerImpl category, and the debug flag is read once per
	 * instance.
	 */
	private final Log log = LogFactory.getLog(TDMConnectivityManagerImpl.class);
	private final boolean isDebugEnabled = log.isDebugEnabled();
	
	public DWDMCapacityConfigurationUtil()
	{
		super();
	}

	public MultiplexedFacilityCapacityConfiguration loadDWDMCapacityConfiguration(
			MultiplexedFacility facility, SignalTerminationPoint stp) throws ValidationException
	{
		// Loading is the same as for JET carriers.
		return loadJETCarrierConfiguration(facility, stp);
	}

	@Override
	public void createSubTreeFromSpecificationTillAmbiguity(
			SignalCapacityInfoNode actualParentNode,
			Stack<Specification> specPath, boolean channelize, MultiplexedFacility facility)
			throws ValidationException
	{
		if(isDebugEnabled)
			log.debug("", "Entered JETCapacityConfigurationUtil.createSubTreeFromSpecificationTillAmbiguity()");
		
		try
		{
			SignalTerminationPointSpecification specAtWhichChannelizationRequired = null;

			//Breadth First Traversal
			if(isDebugEnabled)
				log.debug("", "Breadth First Traversal With Parent As :: "+actualParentNode.getMappedSTP().getName());

			Queue<SignalCapacityInfoNode> queue = new LinkedBlockingQueue<>();			
			// When the path holds exactly one specification and it is the parent's own, the parent
			// is channelized directly and no tree is built.
			if(specPath != null && !specPath.isEmpty() && actualParentNode.getMappedSTP().getSpecification().equals(specPath.peek()) && specPath.size() <= 1)
			{
				channelizeANode(actualParentNode, facility);
				return;
			}
			queue.add(actualParentNode);

			/*
			 *  It is assumed that the stack always contains only one matching spec
			 *  throughout. No Multiple Parents. No multiple Children for a spec.
			 */
			
			Specification stackTop_currentLevel = null;
			// The path stack is popped once each time a dequeued node's specification differs from
			// the one before it, so one entry is used per tree level. For example, with P, C1, C2
			// from top to bottom: the parent (spec P) pops P and resolves C1; the first C1 node
			// pops C1 and resolves C2, the last entry; its C1 siblings pop nothing and also
			// resolve C2; the first C2 node pops C2 and leaves the stack empty.
			boolean isLevelChanged = false;			

			while(!queue.isEmpty())
			{
				SignalCapacityInfoNode parentNode = queue.remove();				
				SignalTerminationPointSpecification stpSpec = parentNode.getMappedSTPSpec();	
				
				if(isDebugEnabled)
					log.debug("", "Processing Node :: "+actualParentNode.getMappedSTP().getName() + " :: From Queue");				

				if(!stpSpec.equals(stackTop_currentLevel))
				{
					isLevelChanged = true;
					stackTop_currentLevel = stpSpec;
				}
				else
				{
					isLevelChanged = false;
				}				

				if(specPath != null &&  !specPath.isEmpty() && isLevelChanged)
				{
					specPath.pop(); // Chop it now						
				}

				/**
				 * If specPath peek is empty then channelization
				 * has to happen directly at the immediate child spec or the child spec
				 * that comes first in specPath.
				 */

				Map<SignalTerminationPointSpecification, SpecificationRel> childSpecMap =   
						TechnologyHelper.getChildSignalTerminationPointSpec(stpSpec, TerminationPointSignalType.OPTICAL_WAVE);

				SignalTerminationPointSpecification childSpecToBeConsidered = null;

				int cardinalityToBeConsidered = 0;

				SignalTerminationPointSpecification resolvedSpec = null;

				if(specPath != null && !specPath.isEmpty())
				{
					resolvedSpec = (SignalTerminationPointSpecification) specPath.peek();

					// The last remaining entry marks the specification that the second pass will
					// channelize.
					if(specPath.size() == 1)
						specAtWhichChannelizationRequired = resolvedSpec;

				}

				// With no path entry left and more than one optical child specification, the node
				// gets no children and the walk stops below it.
				if(resolvedSpec == null && childSpecMap.size() > 1)
					continue;

				/**
				 * Now Samebody Has To Decide The Way A Child Specification Is Preferred When Multiple Specs Are Possible.
				 * Context Of Specification, etc etc Need To Be Taken Care!!!! Figure Out More!!!
				 */

				for(SignalTerminationPointSpecification onlyPossibleSpecChild : childSpecMap.keySet())
				{
					if(isDebugEnabled)
						log.debug("", "Only Possible Child Spec Is :: "+onlyPossibleSpecChild.getName());

					// Without a resolved specification the map holds at most one key here, so that
					// child is taken. With one, only the matching child is used; if none matches,
					// the specification stays null and the cardinality stays 0.
					if(resolvedSpec == null)
					{		
						SpecificationRel rel = childSpecMap.get(onlyPossibleSpecChild);
						cardinalityToBeConsidered = rel.getParentsToChildMax();	                        	                        
						childSpecToBeConsidered = onlyPossibleSpecChild;
					}
					else
					{
						if(onlyPossibleSpecChild.equals(resolvedSpec))
						{						
							SpecificationRel rel = childSpecMap.get(onlyPossibleSpecChild);
							cardinalityToBeConsidered = rel.getParentsToChildMax();																
							childSpecToBeConsidered = onlyPossibleSpecChild;
						}
					}
				}

				if(isDebugEnabled)
				{
					log.debug("", "Child Specification To Be Considered Is :: "+
							((childSpecToBeConsidered != null && childSpecToBeConsidered.getName() != null) ? 
									childSpecToBeConsidered.getName():""));

					log.debug("", "CardinalityToBeConsidered To Be Considered Is :: "+cardinalityToBeConsidered);
				}

				SignalTerminationPoint parentStp = parentNode.getMappedSTP();

				List<SignalTerminationPoint> childCtps = new ArrayList<>();

				// Existing children come from a trail termination point's connection TPs or a
				// connection termination point's sub-CTPs; any other kind of point gives an empty
				// list.
				if(parentStp instanceof TrailTerminationPoint)
					childCtps.addAll(((TrailTerminationPoint)parentStp).getConnectionTPs());
				else if(parentStp instanceof ConnectionTerminationPoint)
					childCtps.addAll(((ConnectionTerminationPoint)parentStp).getSubCTPs());


				List<SignalTerminationPoint> ctpListToBeConsidered = new ArrayList<>();

				// Only existing children of the chosen specification are passed on; when no
				// specification was chosen, this list stays empty.
				for(SignalTerminationPoint ctp : childCtps)
				{
					if(ctp.getSpecification().equals(childSpecToBeConsidered))                    	
						ctpListToBeConsidered.add(ctp);
				}

				if(isDebugEnabled)
					log.debug("", "Creating "+cardinalityToBeConsidered+ " Nodes for "+
							((childSpecToBeConsidered != null && childSpecToBeConsidered.getName() != null) ? 
									childSpecToBeConsidered.getName():""));

				// The nodes that are returned are queued, so the walk continues one level down
				// from them.
				queue.addAll(makeInfoNodesAndCTPs(parentNode, childSpecToBeConsidered, 
						ctpListToBeConsidered, cardinalityToBeConsidered, parentNode.getConfiguration(), null, parentNode.getMappedSTP().getSignalAddress(), -1));
			}

			/**
			 * When channelize is asked on Multiplexed Facility then it will channelize all the
			 * capacity info nodes in the tree at the specification "specAtWhichChannelizationRequired"
			 */
			if(channelize && specAtWhichChannelizationRequired != null)
			{
				if(isDebugEnabled)
					log.debug("", "Now Channelizing All the Nodes With Specification "+specAtWhichChannelizationRequired.getName());

				// The queue is empty after the first pass and is reused here, starting again from
				// the root.
				queue.add(actualParentNode);

				while(!queue.isEmpty())
				{
					SignalCapacityInfoNode parentNode = queue.remove();
					List<SignalCapacityInfoNode> childNodes = parentNode.getChildCapacityNodes();

					if(childNodes != null && !childNodes.isEmpty())
					{
						// Only the first child is checked, so all children of a node are treated
						// as sharing its specification; once a match is found, those children are
						// channelized and the walk does not go below them.
						if(childNodes.get(0).getMappedSTP().getSpecification().equals(specAtWhichChannelizationRequired))
						{
							/**
							 * Channelize all
							 */
							for(SignalCapacityInfoNode childNode : childNodes)
							{
								if(isDebugEnabled)
									log.debug("", "Now Channelizing Node "+parentNode.getMappedSTP().getName());

								this.channelizeANode(childNode, facility);
							}
						}
						else
						{
							queue.addAll(childNodes);
						}
					}                    
				}
			}
		}
		catch (Exception e)
		{
			// Any exception is logged under this key, but only a ValidationException is rethrown;
			// other exceptions fall through to the exit log.
			log.validationError("connectivity.createSubTreeFromSpecificationTillAmbiguity");
			if(e instanceof ValidationException)
				throw (ValidationException) e;
		}
		finally
		{
			RequestPolicyHelper.checkPolicy();
		}
		if(isDebugEnabled)
			log.debug("", "Exited JETCapacityConfigurationUtil.createSubTreeFromSpecificationTillAmbiguity()");

	}

	@Override
	public Map<RateCode, Integer> getAllAvailableRateCodesFromNode(SignalCapacityInfoNode expressedConfOnNode) throws ValidationException
	{
		if(isDebugEnabled)
			log.debug("", "Entered JETCapacityConfigurationUtil.getAllAvailableRateCodesFromNode()");

		try
		{
			// The specification is taken from the mapped STP, and the count starts at a
			// cardinality of 1.
			SignalTerminationPointSpecification stpSpec = expressedConfOnNode.getMappedSTP().getSpecification();
			Map<RateCode, Integer> rateCodesWithStatus = new HashMap<>();
			this.getAllAvailableRateCodesFromNode(stpSpec, rateCodesWithStatus, 1);

			return rateCodesWithStatus;
		}
		catch (Exception e)
		{
			log.validationError("connectivity.getAllAvailableRateCodesFromNode");
			if(e instanceof ValidationException)
				throw (ValidationException) e;
		}
		finally
		{
			RequestPolicyHelper.checkPolicy();
		}
		if(isDebugEnabled)
			log.debug("", "Exited JETCapacityConfigurationUtil.getAllAvailableRateCodesFromNode()");

		// Reached only when an exception other than ValidationException was caught, since the try
		// block otherwise returns.
		return Collections.emptyMap();
	}

	/**
	 * Collects the rate codes of the optical child specifications of the given
	 * specification, with their cardinality, into the passed map.
	 */
	private void getAllAvailableRateCodesFromNode(SignalTerminationPointSpecification stpSpecification,
			Map<RateCode, Integer> rateCodesWithStatus, int parentCardinality)
	{
		if(isDebugEnabled)
			log.debug("", "Entering JETCapacityConfigurationUtil.getAllAvailableRateCodesFromNode()");
		
		// Only the direct optical children are read, each scaled by the parent cardinality. For
		// example, two child specifications with the same rate code and maximums of 4 and 8 under
		// a parent cardinality of 1 give that rate code 12.
		Map<SignalTerminationPointSpecification, SpecificationRel> childSpecMap =   
				TechnologyHelper.getChildSignalTerminationPointSpec(stpSpecification, TerminationPointSignalType.OPTICAL_WAVE);
		Set<SignalTerminationPointSpecification> specSet = childSpecMap.keySet();

		for(SignalTerminationPointSpecification stpSpec : specSet)
		{
			RateCode rc = stpSpec.getRateCode();			
			Integer currentCardinality = rateCodesWithStatus.get(rc);

			int childCardinality = childSpecMap.get(stpSpec).getParentsToChildMax() * parentCardinality;

			// Counts build up in the map the caller passes in, so rate codes shared across
			// children or calls are summed.
			if(currentCardinality == null)           
				rateCodesWithStatus.put(rc, new Integer(childCardinality));            
			else            
				rateCodesWithStatus.put(rc, new Integer((currentCardinality.intValue() + childCardinality)));
		}
		
		if(isDebugEnabled)
			log.debug("", "Entering JETCapacityConfigurationUtil.getAllAvailableRateCodesFromNode()");

	}	
}
