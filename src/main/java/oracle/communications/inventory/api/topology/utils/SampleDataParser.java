/*
 * Loads sample inventory from one XML document into the persistent store: places and their parent
 * links, logical devices, physical devices, equipment, and pipes whose termination points are
 * assigned to those devices. Each public load method first makes sure a parsed DOM document exists
 * through buildDocument, reading either the string given to setInputData or the file
 * LogicalDeviceData.xml. It then walks one element kind and builds entities only for ids the
 * finder does not already return. The input string, factory, builder and document are static, so
 * all instances share one input and one parsed document. Lookups of places, specifications and
 * devices take the first result with iterator().next(), so places must be loaded before
 * loadPlaceRels and before the device loaders that name a place, and the devices must be loaded
 * before loadPipes refers to them.
 */
package oracle.communications.inventory.api.topology.utils;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import oracle.communications.inventory.api.common.BaseInvManager;
import oracle.communications.inventory.api.connectivity.PipeManager;
import oracle.communications.inventory.api.entity.DeviceInterface;
import oracle.communications.inventory.api.entity.Equipment;
import oracle.communications.inventory.api.entity.EquipmentAssignmentToPipeTerminationPoint;
import oracle.communications.inventory.api.entity.EquipmentSpecification;
import oracle.communications.inventory.api.entity.GeographicLocation;
import oracle.communications.inventory.api.entity.GeographicPlace;
import oracle.communications.inventory.api.entity.LogicalDevice;
import oracle.communications.inventory.api.entity.LogicalDeviceAssignmentToPipeTerminationPoint;
import oracle.communications.inventory.api.entity.LogicalDeviceSpecification;
import oracle.communications.inventory.api.entity.PhysicalDevice;
import oracle.communications.inventory.api.entity.PhysicalDeviceAssignmentToPipeTerminationPoint;
import oracle.communications.inventory.api.entity.PhysicalDeviceSpecification;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.PipePipeTPRel;
import oracle.communications.inventory.api.entity.PipeSpecification;
import oracle.communications.inventory.api.entity.PipeTerminationPoint;
import oracle.communications.inventory.api.entity.PlaceEquipmentRel;
import oracle.communications.inventory.api.entity.PlaceLogicalDeviceRel;
import oracle.communications.inventory.api.entity.PlacePhysicalDeviceRel;
import oracle.communications.inventory.api.entity.PlaceSpecification;
import oracle.communications.inventory.api.entity.Specification;
import oracle.communications.inventory.api.equipment.EquipmentManager;
import oracle.communications.inventory.api.logicaldevice.LogicalDeviceManager;
import oracle.communications.inventory.api.place.PlaceManager;
import oracle.communications.inventory.api.util.DOMUtils;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Inherits makeEntity, which builds the relationship and assignment entities used below; every
 * field is static, so instances carry no state of their own.
 */
public class SampleDataParser extends BaseInvManager 
{
	// Document fields
	static private String inputData = null;
	/**
	 * Serves as the marker that a parse succeeded: buildDocument sets it only at the end of a
	 * successful parse, and in file mode the load methods test it, not doc, to decide whether to
	 * parse.
	 */
	static private DocumentBuilderFactory docBuilderFactory = null;
	/**
	 * Replaced on each parse and used only inside buildDocument.
	 */
	static private DocumentBuilder docBuilder = null;
	/**
	 * The last parsed document, or null after a failed parse; every load method reads its element
	 * list from here.
	 */
	static private Document doc = null;
	
    /**
     * Creates one geographic place per place element whose id is not stored yet, so a second run
     * over the same data creates nothing new. Place elements are found at any depth of the
     * document, and links to parents are left to loadPlaceRels.
     */
    public void loadPlaces() throws Exception
    {
		NodeList allplaces = null;
		
        try 
        {
        	// With input data set, every load method parses the string again, so each call sees
        	// that string's current content. Without it, the file is parsed until a parse succeeds
        	// and that document is reused afterwards.
        	if (inputData != null)
        	{
        		docBuilderFactory = null;
        		buildDocument();
        	}
        	else 
        	{
				if(docBuilderFactory == null){
		        	buildDocument();				
				}
        	}
			
			// If parsing fails, the exception is printed and passed on to the caller, so the loop
			// below is not reached.
			allplaces = doc.getElementsByTagName("place");									
        }	
        catch (Exception e) 
        {
			e.printStackTrace();
			throw e;
		}
        
        Finder finder = PersistenceHelper.makeFinder();
        PlaceManager mgr = PersistenceHelper.makePlaceManager();
        
        for (int i=0; i < allplaces.getLength(); i++)
        {
        	Element node = (Element)allplaces.item(i);
        	String placeId = node.getAttribute("id");
        	String specName = node.getAttribute("specName");
        	
        	// Stays null when the element has no name element below it.
        	String placeName = null;
        	// getElementsByTagName searches all descendants, not only direct children, and the
        	// loop keeps the last value: names "A" then "B" give "B".
        	NodeList lstNames = node.getElementsByTagName("name");
        	
        	for (int j = 0; j < lstNames.getLength(); j++)
        	{
        		Element nameNode = (Element)lstNames.item(j);
        		String nameNodeValue = nameNode.getAttribute("value");
        		placeName = nameNodeValue;
        	}
        	
        	// An absent id attribute is read as "", and that value is both looked up and assigned.
        	Collection<GeographicPlace> existPlaces = finder.findById(GeographicPlace.class,placeId);
        	
        	if (existPlaces == null || existPlaces.size() <= 0 )
        	{
        		// This result class is not cleared anywhere in this method, so it is still set on
        		// the finder during the id lookups of the following iterations.
        		finder.setResultClass(PlaceSpecification.class);
        		// An unknown specName gives an empty result, and next() then throws
        		// NoSuchElementException, ending the load at this element.
        		PlaceSpecification placeSpecification = (PlaceSpecification)finder.findByName(
        				Specification.class, specName).iterator().next();      		
        		GeographicLocation place = mgr.makeGeographicPlace(GeographicLocation.class);
        		place.setId(placeId);
        		place.setName(placeName);
        		place.setSpecification(placeSpecification);                              	

        		// Each place is created on its own, in a one-element collection, right after it is
        		// built, rather than in one batch after the loop.
        		Collection<GeographicLocation> places = new ArrayList<GeographicLocation>();
        		places.add(place);
        		mgr.createGeographicPlace(places);
        	}
        }
    }   
    
    /**
     * Links each place that has a non-empty parentid attribute to its parent through the place
     * manager. Both places are looked up by id, so loadPlaces must have created them first.
     * Existing links are not checked, so a second run calls relatePlaces again for the same pairs.
     */
    public void loadPlaceRels() throws Exception
    {
		NodeList allplaces = null;
		
        try 
        {
        	if (inputData != null)
        	{
        		docBuilderFactory = null;
        		buildDocument();
        	}
        	else 
        	{
				if(docBuilderFactory == null){
		        	buildDocument();				
				}
        	}
			
			allplaces = doc.getElementsByTagName("place");									
        }	
        catch (Exception e) 
        {
			e.printStackTrace();
			throw e;
		}
        
        Finder finder = PersistenceHelper.makeFinder();
        PlaceManager mgr = PersistenceHelper.makePlaceManager();
        
        for (int i=0; i < allplaces.getLength(); i++)
        {
        	Element node = (Element)allplaces.item(i);
        	String placeId = node.getAttribute("id");        	
        		
        	String parentID = node.getAttribute("parentid");
        	// If there's a parentId reference, relate it to the parent. 
        	//  a) first, fetch the parent place as a GeographicPlace entity.  
        	//  b) next, process the relationship to it using the Place Manager.
        	if (!"".equals(parentID))
        	{
        		// next() throws when the lookup returns no result, so an unknown parentid or id
        		// ends the method with an exception instead of skipping the element.
        		GeographicPlace parentPlace = finder.findById(GeographicPlace.class, parentID).iterator().next();
        		if (parentPlace != null)
        		{
        			GeographicPlace place = finder.findById(GeographicPlace.class,placeId).iterator().next();
        			if (place != null)
        			{
        				mgr.relatePlaces(place, parentPlace);               	
        			}
        		}
        	}
        }
    }    
    
    /**
     * Builds each logical device whose id is not stored, with its name, specification, device
     * interfaces and optional place link, and creates them all in one call after the loop. Unlike
     * the physical device and equipment loaders, an unknown specName skips the element silently
     * instead of ending the load.
     */
    public void loadLogicalDevices() throws Exception
    {
		NodeList allLogicalDevices = null;
		
        try 
        {
			if (inputData != null)
        	{
        		docBuilderFactory = null;
        		buildDocument();
        	}
        	else 
        	{
				if(docBuilderFactory == null){
		        	buildDocument();				
				}
        	}
			
			allLogicalDevices = doc.getElementsByTagName("logicaldevice");									
        }	
        catch (Exception e) 
        {
			e.printStackTrace();
			throw e;
		}
        
		Finder finder = PersistenceHelper.makeFinder();
		List<LogicalDevice> logicalDevices = new ArrayList<LogicalDevice>();
		LogicalDeviceManager mgr = PersistenceHelper.makeLogicalDeviceManager();
    
        // Iterate over all the logical devices
        for (int i=0; i < allLogicalDevices.getLength(); i++)
        {
        	Element ld = (Element)allLogicalDevices.item(i);
        	String ldId = ld.getAttribute("id");
        	String placeId = ld.getAttribute("place");
        	String specName = ld.getAttribute("specName");
        	
        	// Process the Logical Device Name
        	String name = null;        	        	
        	// Only the last name element anywhere below the device counts; with none, the name
        	// stays null.
        	NodeList lstNames = ld.getElementsByTagName("name");        	
        	for (int j = 0; j < lstNames.getLength(); j++)
        	{
        		Element nameNode = (Element)lstNames.item(j);
        		String nameValue = nameNode.getAttribute("value");
        		name = nameValue;
        	}        	
        	
        	// Interfaces are gathered before the existence check, so a stored device's interfaces
        	// are still looked up and then dropped.
        	ArrayList<DeviceInterface> dis = new ArrayList<DeviceInterface>();
        	NodeList lstDis = ld.getElementsByTagName("deviceinterface");
        	for (int j = 0; j < lstDis.getLength(); j++)
        	{
        		Element diNode = (Element)lstDis.item(j);
        		String diValue = diNode.getAttribute("id");
        		// An element without an id attribute, or with an id that matches no stored
        		// interface, is skipped, so dis holds only found interfaces and may stay empty.
        		if (!"".equals(diValue))
        		{
        			DeviceInterface deviceInterface = getDeviceInterface(diValue);
        			if (deviceInterface != null)
        			{
        				dis.add(deviceInterface);              				
        			}
        		}       		
        	}
        	
        	Collection<LogicalDevice> existLds = null; 
        	// The finder is reset before each query here, so the result class set for a place
        	// lookup in an earlier iteration does not carry into this one.
        	finder.reset();
        	existLds = finder.findById(LogicalDevice.class, ldId);
        	// Only stored devices are checked: two elements with the same id in one document both
        	// pass, because nothing is created until the batch call after the loop.
        	if (existLds == null || existLds.size() <= 0 )
        	{
        		finder.reset();
        		Collection<Specification> logicalDeviceSpecs = finder.findByName(Specification.class, specName);
        		if(!Utils.isEmpty(logicalDeviceSpecs))
        		{
        			// The first specification with that name is cast; a specification of another
        			// kind throws ClassCastException.
        			LogicalDeviceSpecification logicalDeviceSpec = (LogicalDeviceSpecification) logicalDeviceSpecs.iterator().next();        			
        			LogicalDevice logicalDevice = mgr.makeLogicalDevice();

        			logicalDevice.setId(ldId);
        			logicalDevice.setName(name);
        			logicalDevice.setSpecification(logicalDeviceSpec);

        			// An empty list leaves the device's interfaces unset rather than set to an
        			// empty list.
        			if (dis != null && dis.size() > 0)
        			{
        				logicalDevice.setDeviceInterfaces(dis);
        			}

        			if (!"".equals(placeId))
            		{
            			finder.reset();
            			finder.setResultClass(GeographicLocation.class);

            			// The place must already be stored, since next() throws on an empty
            			// result. The relationship runs from the place to the device and is
            			// attached to the device before the batch call.
            			GeographicLocation place = (GeographicLocation)finder.findById(GeographicPlace.class,placeId).iterator().next();
            			HashSet<PlaceLogicalDeviceRel> rels = new HashSet<PlaceLogicalDeviceRel>();
            			PlaceLogicalDeviceRel rel = makeEntity(PlaceLogicalDeviceRel.class);
            			rel.setFromEntity(place);
            			rel.setToEntity(logicalDevice);
            			rels.add(rel);
            			logicalDevice.setPlace(rels);
            		}

        			logicalDevices.add(logicalDevice);
        		}      		                 		
        	}
        }    
        
        // Nothing is passed to the manager when no new device was built, as on a second run over
        // the same data.
        if (logicalDevices.size() > 0)
        {
        	mgr.createLogicalDevice(logicalDevices);
        }
    }
    
    /**
     * Follows the same flow as loadLogicalDevices for physical devices, with two differences: an
     * unknown specName throws from next() instead of skipping the element, and the finder is reset
     * only after a place lookup, not before each query.
     */
    public void loadPhysicalDevices() throws Exception
    {
		NodeList allPhysicalDevices = null;
		
        try 
        {
			if (inputData != null)
        	{
        		docBuilderFactory = null;
        		buildDocument();
        	}
        	else 
        	{
				if(docBuilderFactory == null){
		        	buildDocument();				
				}
        	}
			
			allPhysicalDevices = doc.getElementsByTagName("physicaldevice");									
        }	
        catch (Exception e) 
        {
			e.printStackTrace();
			throw e;
		}
        
		Finder finder = PersistenceHelper.makeFinder();
		List<PhysicalDevice> physicalDevices = new ArrayList<PhysicalDevice>();
		EquipmentManager mgr = PersistenceHelper.makeEquipmentManager();
    
        // Iterate over all the physical devices
        for (int i=0; i < allPhysicalDevices.getLength(); i++)
        {
        	Element ld = (Element)allPhysicalDevices.item(i);
        	String pdId = ld.getAttribute("id");
        	String placeId = ld.getAttribute("place");
        	String specName = ld.getAttribute("specName");
        	
        	// Process the Physical Device Name
        	String name = null;        	        	
        	NodeList lstNames = ld.getElementsByTagName("name");        	
        	for (int j = 0; j < lstNames.getLength(); j++)
        	{
        		Element nameNode = (Element)lstNames.item(j);
        		String nameValue = nameNode.getAttribute("value");
        		name = nameValue;
        	}        	
        	
        	// Duplicates within one document both pass this check, because creation waits for the
        	// batch call after the loop.
        	Collection<PhysicalDevice> existPds = finder.findById(PhysicalDevice.class, pdId);
        	if (existPds == null || existPds.size() <= 0 )
        	{
        		// No specification with that name throws NoSuchElementException; a specification
        		// of another kind throws ClassCastException.
        		PhysicalDeviceSpecification physicalDeviceSpec = (PhysicalDeviceSpecification) finder.findByName(
        				Specification.class, specName).iterator().next();
        		PhysicalDevice physicalDevice = mgr.makePhysicalDevice();
        		physicalDevice.setId(pdId);
				physicalDevice.setName(name);
        		physicalDevice.setSpecification(physicalDeviceSpec);
        		      
        		if (!"".equals(placeId))
            	{
        			// The result class set here is cleared after the place lookup, so the next
        			// iteration's queries are unaffected.
        			finder.setResultClass(GeographicLocation.class);
        			
        			GeographicLocation place = (GeographicLocation)finder.findById(GeographicPlace.class,placeId).iterator().next();
        			finder.reset();
        			// The relationship is filled through the place and device setters and attached
        			// to the device before the batch call.
        			HashSet<PlacePhysicalDeviceRel> rels = new HashSet<PlacePhysicalDeviceRel>();
        			PlacePhysicalDeviceRel rel = makeEntity(PlacePhysicalDeviceRel.class);
        			rel.setGeographicPlace(place);
        			rel.setPhysicalDevice(physicalDevice);
        			rels.add(rel);
        			physicalDevice.setPlace(rels);
            	}
        		physicalDevices.add(physicalDevice);    
        	}
        }        

        // Skipped when every element was already stored.
        if (physicalDevices.size() > 0)
        {
        	mgr.createPhysicalDevices(physicalDevices);
        }
    }    
    
    /**
     * Unlike the other device loaders, each new pipe is created at once through
     * createDefaultedPipes. Its termination points are then taken from the created pipe, assigned
     * to the source and target entities, and updated. Source and target are found by id, so the
     * referenced devices or equipment must be loaded before this runs.
     */
    @SuppressWarnings("unchecked")
	public void loadPipes() throws Exception
    {
		NodeList allPipes = null;
		
        try 
        {
			if (inputData != null)
        	{
        		docBuilderFactory = null;
        		buildDocument();
        	}
        	else 
        	{
				if(docBuilderFactory == null){
		        	buildDocument();				
				}
        	}
			
			allPipes = doc.getElementsByTagName("pipe");									
        }	
        catch (Exception e) 
        {
			e.printStackTrace();
			throw e;
		}
        
		PipeManager mgr = PersistenceHelper.makePipeManager();
		
		// Iterate over all the pipes
        for (int i=0; i < allPipes.getLength(); i++)
        {
        	Element nodePipe = (Element)allPipes.item(i);
        	String pipeId = nodePipe.getAttribute("id");
        	String specName = nodePipe.getAttribute("specName");

        	// Process the name
        	String name = null;        	        	
        	NodeList lstNames = nodePipe.getElementsByTagName("name");        	
        	for (int j = 0; j < lstNames.getLength(); j++)
        	{
        		Element nameNode = (Element)lstNames.item(j);
        		String nameValue = nameNode.getAttribute("value");
        		name = nameValue;
        	} 
        	
        	// Process the source and target references
        	String srcType = "";
        	String srcId = null;
        	// Only the last source element below the pipe counts, and the same holds for target
        	// below.
        	NodeList lstSrcLDs = nodePipe.getElementsByTagName("source");
        	for (int j = 0; j < lstSrcLDs.getLength(); j++)
        	{
        		Element srcNode = (Element)lstSrcLDs.item(j);
        		srcType = srcNode.getAttribute("type");
        		srcId = srcNode.getAttribute("id");        				
        	}
        	
        	String trgType = "";
        	String trgId = null;
        	NodeList lstTrgLDs = nodePipe.getElementsByTagName("target");
        	for (int j = 0; j < lstTrgLDs.getLength(); j++)
        	{
        		Element trgNode = (Element)lstTrgLDs.item(j);
        		trgType = trgNode.getAttribute("type");
        		trgId = trgNode.getAttribute("id");        				
        	}
        	
        	// A new finder is made for each pipe, so result-class settings on one pipe's finder do
        	// not reach the next.
        	Finder finder = PersistenceHelper.makeFinder();
        	Collection<Pipe> existPipes = finder.findById(Pipe.class, pipeId);
        	
        	if (existPipes == null || existPipes.size() <= 0 )
        	{
        		// An unknown specName throws NoSuchElementException; a specification of another
        		// kind throws ClassCastException.
        		PipeSpecification pipeSpec = (PipeSpecification) finder.findByName(Specification.class, specName).iterator().next();
        		List<Pipe> pipes = new ArrayList<Pipe>();
        		Pipe pipe = mgr.makePipe();
        		pipe.setId(pipeId);
        		pipe.setName(name);
        		pipe.setSpecification(pipeSpec);
        		pipes.add(pipe);
        		
        		// The manager returns the pipes it created with defaults; only the first is used,
        		// matching the single pipe sent.
        		List<Pipe> defaultedPipes = mgr.createDefaultedPipes(pipes);       		
        		
        		// Now create PTP assignments
        		if (defaultedPipes.size() > 0)
        		{
        			Pipe createdPipe = defaultedPipes.get(0); 
        			Collection<PipeTerminationPoint> ptps = new ArrayList<PipeTerminationPoint>();
        			// The termination points come from the created pipe, not from the one built
        			// above.
        			List<PipePipeTPRel> tprelSet = createdPipe.getPipeTerminationPoints();
        			if (tprelSet != null && tprelSet.size() > 0)
        			{        			
        				ptps.addAll( processTPAssignment(tprelSet, srcType, srcId, trgType, trgId) );
        			}
        			// Also called with an empty collection, when the pipe has no termination
        			// points or no type matched.
        			mgr.updatePipeTerminationPoints(ptps);
        		}
        	}    	
        }
    }
	
    /*
     * Assigns the source and target logical devices, physical devices or equipment
     * from the XML references to the Pipe Ends.
     * The first Pipe Termination Point gets the source entity, the others the target entity.
     */
	private Collection<PipeTerminationPoint> processTPAssignment(
			List<PipePipeTPRel> tprelSet, 
			String srcType, 
			String srcId, 
			String trgType, 
			String trgId)
	{
        Collection<PipeTerminationPoint> returnPtps = 
        		new ArrayList<PipeTerminationPoint>();
        
		// Picks the role by position in the list: with three termination points, source type
		// LogicalDevice id A and target type Equipment id B, the first point gets device A, the
		// second and third get equipment B, and all three are returned.
		int counter = 1;
		for (PipePipeTPRel tprel : tprelSet)
		{
			PipeTerminationPoint ptp = tprel.getPipeTerminationPoint();
			if (counter == 1)
			{
				// Type names must match exactly and are case-sensitive. Any other value leaves
				// this point out of the returned collection. A pipe with no source or target
				// element reaches here with an empty type, so its points are left out.
				if (srcType.equals("LogicalDevice"))
				{
					HashSet<LogicalDeviceAssignmentToPipeTerminationPoint> logicalDeviceAssignments = 
						new HashSet<LogicalDeviceAssignmentToPipeTerminationPoint>();	
					Finder finderLD = PersistenceHelper.makeFinder();
					// next() throws when no stored entity has that id, which ends the whole pipe
					// load.
					LogicalDevice srcLD = finderLD.findById(LogicalDevice.class, srcId).iterator().next();
					// The new assignment entity has this point as its consumer and the found
					// device as its entity.
					logicalDeviceAssignments.add(assignLDToPTP(ptp, srcLD));

					returnPtps.add(ptp);
				}
				if (srcType.equals("PhysicalDevice"))
				{
					HashSet<PhysicalDeviceAssignmentToPipeTerminationPoint> physicalDeviceAssignments = 
						new HashSet<PhysicalDeviceAssignmentToPipeTerminationPoint>();
					Finder finderPD = PersistenceHelper.makeFinder();
					PhysicalDevice srcPD = finderPD.findById(PhysicalDevice.class, srcId).iterator().next();
					physicalDeviceAssignments.add(assignPDToPTP(ptp, srcPD));

					returnPtps.add(ptp);
				}
				if (srcType.equals("Equipment"))
				{
					HashSet<EquipmentAssignmentToPipeTerminationPoint> equipmentAssignments = 
						new HashSet<EquipmentAssignmentToPipeTerminationPoint>();
					Finder finderEQ = PersistenceHelper.makeFinder();
					Equipment srcEQ = finderEQ.findById(Equipment.class, srcId).iterator().next();
					equipmentAssignments.add(assignEQToPTP(ptp, srcEQ));

					returnPtps.add(ptp);					
				}				
			}
			else
			{
				// Every point after the first takes the target, so a pipe with a single
				// termination point never uses the target reference.
				if (trgType.equals("LogicalDevice"))
				{
					HashSet<LogicalDeviceAssignmentToPipeTerminationPoint> logicalDeviceAssignments = 
						new HashSet<LogicalDeviceAssignmentToPipeTerminationPoint>();	
					Finder finderLD = PersistenceHelper.makeFinder();
					LogicalDevice trgLD = finderLD.findById(LogicalDevice.class, trgId).iterator().next();
					logicalDeviceAssignments.add(assignLDToPTP(ptp, trgLD));

					returnPtps.add(ptp);
				}
				if (trgType.equals("PhysicalDevice"))
				{
					HashSet<PhysicalDeviceAssignmentToPipeTerminationPoint> physicalDeviceAssignments = 
						new HashSet<PhysicalDeviceAssignmentToPipeTerminationPoint>();
					Finder finderPD = PersistenceHelper.makeFinder();
					PhysicalDevice trgPD = finderPD.findById(PhysicalDevice.class, trgId).iterator().next();
					physicalDeviceAssignments.add(assignPDToPTP(ptp, trgPD));

					returnPtps.add(ptp);
				}
				if (trgType.equals("Equipment"))
				{
					HashSet<EquipmentAssignmentToPipeTerminationPoint> equipmentAssignments = 
						new HashSet<EquipmentAssignmentToPipeTerminationPoint>();
					Finder finderEQ = PersistenceHelper.makeFinder();
					Equipment trgEQ = finderEQ.findById(Equipment.class, trgId).iterator().next();
					equipmentAssignments.add(assignEQToPTP(ptp, trgEQ));

					returnPtps.add(ptp);					
				}								   
   		 		
			}
			// Counting starts at 1 and grows on every point, including points that matched no
			// type.
			counter++;						
		}
		
		return returnPtps;					
	}
	
	/**
	 * Builds a new assignment entity through makeEntity, with the termination point as consumer
	 * and the logical device as the assigned entity.
	 */
	private LogicalDeviceAssignmentToPipeTerminationPoint assignLDToPTP(PipeTerminationPoint ptp,
    		LogicalDevice ld)
	{
		LogicalDeviceAssignmentToPipeTerminationPoint ldTP = 
			makeEntity(LogicalDeviceAssignmentToPipeTerminationPoint.class);
		ldTP.setPipeTerminationPointConsumer(ptp);
		ldTP.setLogicalDevice(ld);
		return ldTP;
	}
	
	/**
	 * Same as assignLDToPTP, for a physical device.
	 */
	private PhysicalDeviceAssignmentToPipeTerminationPoint assignPDToPTP(PipeTerminationPoint ptp,
    		PhysicalDevice pd)
	{
		PhysicalDeviceAssignmentToPipeTerminationPoint pdTP = 
			makeEntity(PhysicalDeviceAssignmentToPipeTerminationPoint.class);
		pdTP.setPipeTerminationPointConsumer(ptp);
		pdTP.setPhysicalDevice(pd);
		return pdTP;
	}	
	
	/**
	 * Same as assignLDToPTP, for equipment.
	 */
	private EquipmentAssignmentToPipeTerminationPoint assignEQToPTP(PipeTerminationPoint ptp,
    		Equipment eq)
	{
		EquipmentAssignmentToPipeTerminationPoint eqTP = 
			makeEntity(EquipmentAssignmentToPipeTerminationPoint.class);
		eqTP.setPipeTerminationPointConsumer(ptp);
		eqTP.setEquipment(eq);
		return eqTP;
	}
	
	/**
	 * Follows the same flow as loadPhysicalDevices for equipment elements: an unknown specName or
	 * place id throws from next(), duplicates within one document both pass the existence check,
	 * and all new equipment is created in one call after the loop.
	 */
	public void loadEquipments() throws Exception
    {
		NodeList allEquipments = null;
		
        try 
        {
			if (inputData != null)
        	{
        		docBuilderFactory = null;
        		buildDocument();
        	}
        	else 
        	{
				if(docBuilderFactory == null){
		        	buildDocument();				
				}
        	}
			
			allEquipments = doc.getElementsByTagName("equipment");									
        }	
        catch (Exception e) 
        {
			e.printStackTrace();
			throw e;
		}
        
		Finder finder = PersistenceHelper.makeFinder();
		List<Equipment> equipments = new ArrayList<Equipment>();
		EquipmentManager mgr = PersistenceHelper.makeEquipmentManager();
    
        // Iterate over all the equipment
        for (int i=0; i < allEquipments.getLength(); i++)
        {
        	Element eq = (Element)allEquipments.item(i);
        	String eqId = eq.getAttribute("id");
        	String placeId = eq.getAttribute("place");
        	String specName = eq.getAttribute("specName");
        	
        	// Process the Equipment Name
        	String name = null;        	        	
        	NodeList lstNames = eq.getElementsByTagName("name");        	
        	for (int j = 0; j < lstNames.getLength(); j++)
        	{
        		Element nameNode = (Element)lstNames.item(j);
        		String nameValue = nameNode.getAttribute("value");
        		name = nameValue;
        	}        	
        	
        	Collection<Equipment> existEqs = finder.findById(Equipment.class, eqId);
        	if (existEqs == null || existEqs.size() <= 0 )
        	{
        		// No specification with that name throws NoSuchElementException; a specification
        		// of another kind throws ClassCastException.
        		EquipmentSpecification equipmentSpec = (EquipmentSpecification) finder.findByName(
        				Specification.class, specName).iterator().next();
        		Equipment equipment = mgr.makeEquipment();
        		equipment.setId(eqId);
				equipment.setName(name);
        		equipment.setSpecification(equipmentSpec);
        		      
        		if (!"".equals(placeId))
            	{
        			// The result class set here is cleared after the place lookup, so the next
        			// iteration's queries are unaffected.
        			finder.setResultClass(GeographicLocation.class);
        			
        			// The place must already be stored; the relationship is filled through the
        			// place and equipment setters.
        			GeographicLocation place = (GeographicLocation)finder.findById(GeographicPlace.class,placeId).iterator().next();
        			finder.reset();
        			HashSet<PlaceEquipmentRel> rels = new HashSet<PlaceEquipmentRel>();
        			PlaceEquipmentRel rel = makeEntity(PlaceEquipmentRel.class);
        			rel.setGeographicPlace(place);
        			rel.setEquipment(equipment);
        			rels.add(rel);
        			equipment.setPlace(rels);
            	}
        		equipments.add(equipment);    
        	}
        }        

        // Skipped when every element was already stored.
        if (equipments.size() > 0)
        {
        	mgr.createEquipment(equipments);
        }
    }   
	
	/**
	 * Returns the first stored interface with this id, or null when the finder gives null or an
	 * empty result, so loadLogicalDevices can skip unknown ids instead of failing.
	 */
	private DeviceInterface getDeviceInterface(String id)
	{		
		Finder finder = PersistenceHelper.makeFinder();
		Collection<DeviceInterface> dis = finder.findById(DeviceInterface.class, id);
		if (dis != null && dis.size() > 0)
		{
			return dis.iterator().next();
		}
		else
		{
			return null;
		}
	}	
	
	/**
	 * Stored in the static field, so it applies to every instance. A non-null value makes each
	 * later load parse it again. Null sends later loads to the file branch, which parses only
	 * while no successful parse, of a file or a string, has left the factory set.
	 */
	public void setInputData(String inputDataStream)
	{
		inputData = inputDataStream;		
	}
	
	/**
	 * Every failure is printed here and thrown again, unchecked, with the original cause. The
	 * document is then null, and the factory stays null so the next call parses again.
	 */
	private void buildDocument()
	{
		// 	Build the document builder object using the DOM API
		try 
		{
			// The previous document is discarded, and the factory is kept only after a successful
			// parse, so later calls in file mode parse again after a failure.
			doc = null;
			DocumentBuilderFactory factory = DOMUtils.getDocumentBuilderFactoryInstance();
			docBuilder = factory.newDocumentBuilder();  	
			if (inputData == null)
			{
				// The relative name is resolved against the process's working directory.
				doc = docBuilder.parse (new File("LogicalDeviceData.xml"));
			}
			else
			{
				// The string is parsed as one complete XML document.
				doc = docBuilder.parse(new InputSource(new StringReader(inputData)));				
			}
			// normalize merges adjacent text nodes and removes empty ones below the root element.
			doc.getDocumentElement().normalize();
			docBuilderFactory = factory;
		} 
		catch (ParserConfigurationException e)
		{
			// Each catch prints the failure and wraps it. The load methods catch the wrapper,
			// print it again and rethrow it, so one failure prints two stack traces.
			e.printStackTrace();
			throw new IllegalStateException(e);
		} 
		catch (SAXException e)
		{
			e.printStackTrace();
			throw new IllegalStateException(e);
		} 
		catch (IOException e)
		{
			e.printStackTrace();
			throw new IllegalStateException(e);
		} 
		catch (Exception e) 
		{
			// This catch also wraps unchecked failures raised in the try block, so callers always
			// receive an IllegalStateException.
			e.printStackTrace();
			throw new IllegalStateException(e);
		}	
	}	
}
