package oracle.communications.inventory.api.topology;

import java.util.List;

import oracle.communications.inventory.api.entity.PipeSpecification;
import oracle.communications.inventory.api.entity.TopologyEdge;
import oracle.communications.inventory.api.exception.ValidationException;

/** Path analysis manager manages Path Analysis services for a topology.*/
public interface PathAnalysisManager {

	/**
	 * Find all the shortest paths for the given criteria.  Excluded pipes are not applicable using this method.
	 * @param pathAnalysisCriteria
	 *            the path analysis criteria.
	 * @return a List PathResultSetwhich is a collection of possible paths that meet the given criteria. Each
	 *         PathResultSet contains a list of PathSegment objects.
	 * @throws ValidationException
	 */
	public List<PathResultSet> findPaths(
			PathAnalysisCriteria pathAnalysisCriteria) throws ValidationException ;

	/** Find all the shortest paths for this pathAnalysisCriteria.
	 * @param excludePipes */
	public List<PathResultSet> findPaths(PipeSpecification excludePipes,
			PathAnalysisCriteria pathCriteria) throws ValidationException;

	/**
	 * Find a secondary path for this pathAnalysisCriteria at the pipe specification level.  The
	 * previous search result is excluded from the current search result.
	 * 
	 * @param excludePipes
	 *            a PipeSpecification with pipes to exclude from the previous search
	 * @param pathAnalysisCriteria
	 *            the path analysis criteria.
	 * @return a List PathResultSet which is a collection of possible paths that meet the
	 *         given criteria. Each PathResultSet contains a list of PathSegment
	 *         objects.
	 * @throws ValidationException
	 */
	public List<PathResultSet> findSecondaryPaths(
			PipeSpecification excludePipes,
			PathAnalysisCriteria pathAnalysisCriteria)
			throws ValidationException;

	/**
	 * Pre processing for a secondary path search at a topology path result set level.  The
	 * previous search result is excluded from the current search result.  Pre processing is available
	 *  to allow users to override the PathAnalysisCriteria prior to a secondary search.
	 * @param excludePipeSpecification
	 *            a PipeSpecification with pipes to exclude from the previous search
	 * @param pathAnalysisCriteria
	 *            the path analysis criteria.
	 * @param excludePaths
	 *            a List PathResultSet which is a collection of paths to exclude. Each
	 *         PathResultSet contains a list of PathSegment objects.
	 * @throws ValidationException
	 */
	public void preProcessFindSecondaryPaths(PipeSpecification excludePipeSpecification,
			PathAnalysisCriteria pathAnalysisCriteria, List<PathResultSet> excludePaths) 
			throws ValidationException;

	/**
	 * Post processing for a secondary path search at the topology path result set level.  The
	 * previous search result is excluded from the current search result.  Post processing is available
	 *  to allow users to override the result of a secondary search.
	 * @param excludePipeSpecification
	 *            a PipeSpecification with pipes to exclude from the previous search
	 * @param pathAnalysisCriteria
	 *            the path analysis criteria.
	 * @param excludePaths
	 *            a List PathResultSet which is a collection of paths to exclude. Each
	 *         PathResultSet contains a list of PathSegment objects.
	 * @throws ValidationException
	 */
	public void postProcessFindSecondaryPaths(PipeSpecification excludePipeSpecification,
			PathAnalysisCriteria pathAnalysisCriteria, List<PathResultSet> excludePaths) 
			throws ValidationException;

	/**
	 * Utility method to build a PathResultSet from a list of TopologyEdges.  No attempt is 
	 * made to calculate anything else.  
	 * @param edges List of edges making up a path
	 * @return PathResultSet created from List of edges.
	 */
	public PathResultSet makePathWithPipes(List<TopologyEdge> edges);
	
	/**
	* Find any jumpers configured within the path segments.  
	*
	* @param paths List of paths to inspect for jumper(s)
	*
	* @return List of PathResultSet which will have jumpers annotated
	*/	
	public List<PathResultSet> findJumpers(List<PathResultSet> paths);
	
	/**
	* Factory method for creating path analysis criteria .
	*
	* @return a PathAnalysisCriteria object
	*/	
	public PathAnalysisCriteria makePathAnalysisCriteria();
}
