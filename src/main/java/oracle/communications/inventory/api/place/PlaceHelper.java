package oracle.communications.inventory.api.place;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Stack;

import oracle.communications.inventory.api.common.EntitySerializationUtils;
import oracle.communications.inventory.api.entity.CharacteristicSpecification;
import oracle.communications.inventory.api.entity.GeographicPlace;
import oracle.communications.inventory.api.entity.PlaceCharacteristic;
import oracle.communications.inventory.api.entity.PlaceRel;
import oracle.communications.inventory.api.entity.PlaceSpecification;
import oracle.communications.inventory.api.entity.Specification;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.resource.MessageResource;
import oracle.communications.inventory.api.specification.SpecManager;
import oracle.communications.inventory.api.specification.SpecSearchCriteria;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.platform.persistence.PersistenceHelper;

/** 
 * Helper methods for place hierarchies and V/H coordinate conversion.
 * 
 */
public class PlaceHelper implements Serializable {
	private static Log log = LogFactory.getLog(EntitySerializationUtils.class);
	
	/**
	 * set the serial version UID.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Method to generate the hierarchy from the
	 * GeographicPlace object
	 */
	public static Stack<GeographicPlace> getPlaceHierarchy(final GeographicPlace place)
		throws ValidationException {
		Set charSet = place.getCharacteristics();
		if (charSet == null || charSet.isEmpty()) {
			return parseGeoPlace(place);
		} else {
			Iterator setItr = charSet.iterator();
			PlaceCharacteristic placeChar = null;
			List<GeographicPlace> geoPlaces = null;
			List<GeographicPlace> cities = new  ArrayList<GeographicPlace>();
			List<String> char_Place_List= new ArrayList<String>();
			while (setItr.hasNext()) {
				placeChar = (PlaceCharacteristic) setItr.next();
				try {
					// An entity-reference characteristic contributes the place itself instead of a
					// search, and the leaf filter drops it again if it has children.
					if (!placeChar.getCharacteristicSpecification().getIsEntityReference()) {
						geoPlaces = getAllGeoPlacesForCharacteristics(placeChar);
					} else {
						geoPlaces = new ArrayList<GeographicPlace>();
						geoPlaces.add(place);
					}
				}
				catch (ClassNotFoundException e) {
					// The checked ClassNotFoundException is rethrown unchecked, so it ends the
					// whole hierarchy build.
					throw new IllegalArgumentException(MessageResource.getMessage(
							"system.CLASSNOTFOUND", new Object[] {
									"PLACE", e.getMessage() }));
				}
				// One characteristic with no matching place abandons every characteristic and
				// falls back to the single parent chain, discarding leaves gathered so far.
				if (geoPlaces == null || geoPlaces.isEmpty()) {
					return parseGeoPlace(place);
				}
				// Only values whose lookup succeeded are added, and backTrackCity uses them to
				// decide which parents to keep.
				char_Place_List.add(placeChar.getValue());
				List<GeographicPlace> leafNodes = getAllLeafNodes(geoPlaces);
				cities.addAll(leafNodes);
			}
			Iterator citiItr = cities.iterator();
			GeographicPlace city = null;
			Stack<GeographicPlace> output = new Stack<GeographicPlace>();
			
			// Each city is built on its own stack, so a clear inside backTrackCity only drops
			// entries pushed for that city.
			while (citiItr.hasNext()) {
				city = (GeographicPlace) citiItr.next();
				Stack<GeographicPlace> cityOutput = new Stack<GeographicPlace>();
				cityOutput.push(city);
				backTrackCity(city, cityOutput, char_Place_List);
				output.addAll(cityOutput);
			
			}
			return output;
		}
	}
	/**
	 * Utility method to get the leaf nodes
	 * @param geoPlaces
	 * @return the places without child places
	 */
	private static List<GeographicPlace> getAllLeafNodes(List<GeographicPlace> geoPlaces) {
		List<GeographicPlace> cities = new ArrayList<GeographicPlace>();
		Iterator geoPlacesItr = geoPlaces.iterator();
        GeographicPlace geoPlace = null;
		while(geoPlacesItr.hasNext()) {
			geoPlace = (GeographicPlace) geoPlacesItr.next();
			if(geoPlace.getChildPlaces() != null && !geoPlace.getChildPlaces().isEmpty()) {
				continue;
			}
			cities.add(geoPlace);
		}
		return cities;
	}
	/**
	 * Utility method to get the places whose name and specification match the characteristic
	 * @param placeChar
	 * @return the matching places, or null if the linked specification is not found
	 * @throws ClassNotFoundException
	 */
	private static List<GeographicPlace> getAllGeoPlacesForCharacteristics(
			PlaceCharacteristic placeChar) throws ClassNotFoundException, ValidationException {
		CharacteristicSpecification placeCharSpec = placeChar.getCharacteristicSpecification();
		Specification entityLinkSpec = getSpec(placeCharSpec.getEntityLinkSpec(), placeCharSpec.getEntityLinkClass());
		if (entityLinkSpec == null) {
			return null;
		}
		PlaceManager pManager = PersistenceHelper.makePlaceManager();
		PlaceSearchCriteria criteria = pManager.makePlaceSearchCriteria();
		CriteriaItem criItem=criteria.makeCriteriaItem();
		CriteriaItem crSpecItem = criteria.makeCriteriaItem();
		crSpecItem.setName("specification");
		crSpecItem.setValue(entityLinkSpec.getEntityId());
		crSpecItem.setOperator(CriteriaOperator.EQUALS);
		criItem.setName("name");
		criItem.setValue(placeChar.getValue());
		criItem.setOperator(CriteriaOperator.EQUALS);
		Collection<CriteriaItem> criItems = new ArrayList<CriteriaItem>();
		criItems.add(criItem);
		criItems.add(crSpecItem);
		criteria.addCriteriaItems(criItems);
		List<GeographicPlace> geoPlaces = pManager.findGeographicPlaces(criteria, new Class[] { GeographicPlace.class });
		List<GeographicPlace> retList = new ArrayList<GeographicPlace>();
		Iterator placeItr = geoPlaces.iterator();
		GeographicPlace tempPlace = null;
		while(placeItr.hasNext()) {
			tempPlace = (GeographicPlace) placeItr.next();
			// Re-filters the query result by specification id and an exact, case-sensitive name
			// match.
			if (tempPlace.getSpecification().getEntityId() == entityLinkSpec.getEntityId()) {
				if (tempPlace.getName().equals(placeChar.getValue())) {
					retList.add(tempPlace);
				}
			}
		}
		return retList;
	}
	/**
	 * Utility method to get the place specification with the given name
	 * @param entityLinkSpec
	 * @param entityLinkClass
	 * @return the first matching specification, or null
	 */
	private static Specification getSpec(String entityLinkSpec, String entityLinkClass) throws ClassNotFoundException {
		if (entityLinkSpec == null) {
			return null;
		}
		Class specClass = PlaceSpecification.class;
		
		SpecManager specMgr = PersistenceHelper.makeSpecManager();
		SpecSearchCriteria specSearchCriteria = specMgr.makeSpecSearchCriteria();
		specSearchCriteria.setSpecClass(specClass);
		CriteriaItem crItem = specSearchCriteria.makeCriteriaItem();
		crItem.setName("name");
		crItem.setValue(entityLinkSpec);
		// The specification name is matched ignoring case, and when several match, the first one
		// returned wins.
		crItem.setOperator(CriteriaOperator.EQUALS_IGNORE_CASE);
		Collection<CriteriaItem> crItems = new ArrayList<CriteriaItem>();
		crItems.add(crItem);
		specSearchCriteria.addCriteriaItems(crItems);
		try {
			
			List matchingSpecs = PersistenceHelper.makeSpecManager().findSpecifications(specSearchCriteria);
			if (matchingSpecs == null || matchingSpecs.isEmpty()) {
				return null;
			}
			return (Specification) matchingSpecs.get(0);
		} catch (Exception e) {
			if (e instanceof RuntimeException) {
				throw (RuntimeException) e;
			}
			return null;	
		}
	
	}
	/**
	 * Pushes the parents of the city that are named in char_Place_List onto the output,
	 * clearing the output when a parent is not in the list.
	 * @param city
	 * @param output
	 * @param char_Place_List
	 * @throws ValidationException
	 */
	private static void backTrackCity(GeographicPlace city,
			Stack<GeographicPlace> output, List<String> char_Place_List) throws ValidationException {
		HashSet<GeographicPlace> fromGeoPlacesList = getAllParentGeoPlaces(city);
		GeographicPlace parentGeoPlace = null;
		if (fromGeoPlacesList == null || fromGeoPlacesList.isEmpty()) {
			return;
		}
			Iterator fromGeoPlaceIterator = fromGeoPlacesList.iterator();
			while (fromGeoPlaceIterator.hasNext()) {
				parentGeoPlace = (GeographicPlace) fromGeoPlaceIterator.next();
				// A parent is kept and climbed only when its name equals some characteristic
				// value; any other parent empties the whole output.
				if (char_Place_List.contains(parentGeoPlace.getName())) {
					output.push(parentGeoPlace);
					backTrackCity(parentGeoPlace, output, char_Place_List);
				} else {
					output.removeAllElements();
				}
				
			}
	}
	/**
	 * Method to return the place hierarchy if place
	 * does not contain a characteristics object
	 */
	private static Stack<GeographicPlace> parseGeoPlace(final GeographicPlace place)
			throws ValidationException {
		Stack<GeographicPlace> output = new Stack<GeographicPlace>();
			backTrackPlace(place, output);
		return output;

	}

	/**
	 * Pushes the place, then climbs only one parent per level, in HashSet order, so with several
	 * parents the chosen one is arbitrary. For city, county, state the stack ends with the state
	 * on top. Parent relations must be acyclic, because the recursion has no depth limit.
	 */
	private static void backTrackPlace(GeographicPlace place,
			Stack<GeographicPlace> output) throws ValidationException {
		output.push(place);
		
			HashSet<GeographicPlace> fromGeoPlacesList = getAllParentGeoPlaces(place);
			if (fromGeoPlacesList == null || fromGeoPlacesList.isEmpty()) {
				return;
			}
			GeographicPlace parentGeoPlace = null;
			Iterator fromGeoPlaceIterator = fromGeoPlacesList.iterator();
			if (fromGeoPlaceIterator.hasNext()) {
				parentGeoPlace = (GeographicPlace) fromGeoPlaceIterator.next();
			}
			backTrackPlace(parentGeoPlace, output);
		
	}

	/**
	 * Returns null when the reloaded place has no parent relations, and an empty set when it is
	 * not found or every relation is deleted; callers treat both as having no parents.
	 */
	private static HashSet<GeographicPlace> getAllParentGeoPlaces(GeographicPlace city) throws ValidationException {

		PlaceManager pManager = PersistenceHelper.makePlaceManager();
		HashSet<GeographicPlace> fromGeoPlacesList = new HashSet<GeographicPlace>();

		GeographicPlace pPlace = pManager.getGeographicPlace(city.getOid(),
				GeographicPlace.class);
		if (pPlace != null) {
			Set placeRels = pPlace.getParentPlaces();
			if (placeRels == null || placeRels.isEmpty()) {
				return null;
			}
			Iterator placeRelIterator = placeRels.iterator();
			PlaceRel placeRel = null;
			while (placeRelIterator.hasNext()) {
				placeRel = (PlaceRel) placeRelIterator.next();
				if (!placeRel.isDeleted()) {
					fromGeoPlacesList.add(placeRel.getParent());
				}
			}

		}
		return fromGeoPlacesList;
	}
	
	/*
	 * Conversion functions between V&H grid coordinates and Latitude/Longitude.
	 */

	/// <summary>
	/// Rotation angle of the V/H grid
	/// </summary>
	private static final double rot = radians(76.597497064);
	private static final double ROTC = Math.cos(rot);	
	private static final double ROTS = Math.sin(rot);
	
	private static final double TRANSV = 6363.235;
	private static final double TRANSH = 2250.7; 
	private static final double RADIUS = 12481.103;	
	private static final double K1 = 0.99435487;
	private static final double K2 = 0.00336523;
	private static final double K3 = -0.00065596;
	private static final double K4 = 0.00005606;
	private static final double K5 = -0.00000188;
	private static final double M_PI = Math.PI;
	private static final double M_PI_2 = Math.PI / 2.0;
	private static final double EX = 0.40426992;
	private static final double EY = 0.68210848;
	private static final double EZ = 0.60933887;
	private static final double WX = 0.65517646;
	private static final double WY = 0.37733790;
	private static final double WZ = 0.6544921;	
	private static final double PX = -0.5559778217300487;
	private static final double PY = -0.3457284881610899;
	private static final double PZ = 0.7558839026055241;	

	/// <summary>
	/// Simple conversion routines from degrees to and from radians
	/// </summary>
	/// <param name="degrees">Value in degrees</param>
	/// <returns>Value in radians</returns>
	private static double radians(double degrees)
	{
		return ((degrees) * M_PI / 180.0);
	}

	/// <summary>
	/// Convenience Function
	/// </summary>
	/// <param name="radians">Angle in radians</param>
	/// <returns>Angle in degrees</returns>
	private static double degrees(double radians)
	{
		return (radians * 180.0 / M_PI);
	}
	
	private static final double K9 = RADIUS * ROTC;
	private static final double K10 = RADIUS * ROTS;

	/// <summary>
	/// Return the V coordinate as a string
	/// </summary>
	public static String getV() {
		return Double.toString(resultV.get());
	}

	/// <summary>
	/// Return the H coordinate as a string
	/// </summary>
	public static String getH() {
		return Double.toString(resultH.get());
	}
	
	/// <summary>
	/// Return the Latitude coordinate as a string
	/// </summary>
	public static String getLat() {
		return Double.toString(resultLat.get());
	}

	/// <summary>
	/// Return the Longitude coordinate as a string
	/// </summary>
	public static String getLon() {
		return Double.toString(resultLon.get());
	}

	/// <summary>
	/// Compute the distance between two V/H points.
	/// </summary>
	/// <param name="v1">V coordinate of point 1</param>
	/// <param name="h1">H coordinate of point 1</param>
	/// <param name="v2">V coordinate of point 2</param>
	/// <param name="h2">H coordinate of point 2</param>
	/// <returns>Distance between point 1 and point 2</returns>
	public static double distance(double v1, double h1, double v2, double h2)
	{
		double dv = v2 - v1;
		double dh = h2 - h1;
		// The squared distance is divided by 10 before the root, e.g. dv 3 and dh 4 give sqrt(25 /
		// 10) ≈ 1.58.
		return (Math.sqrt((dv*dv+dh*dh)/10.0));
	}

	/// <summary>
	/// Holders for values computed in toVH and toLatLon, one set per thread, so that the getters
	/// return the results of the calling thread's own last conversion
	/// </summary>
	private static final ThreadLocal<Double> resultV = ThreadLocal.withInitial(() -> 0.0);
	private static final ThreadLocal<Double> resultH = ThreadLocal.withInitial(() -> 0.0);
	private static final ThreadLocal<Double> resultLat = ThreadLocal.withInitial(() -> 0.0);
	private static final ThreadLocal<Double> resultLon = ThreadLocal.withInitial(() -> 0.0);

	/// <summary>
	/// Convert from Lat/Lon to V/H coordinates.
	/// The results are available using the static methods getV and getH
	/// </summary>
	/// <param name="lat">latitude in degrees</param>
	/// <param name="lon">longitude in degrees</param>
	public static void toVH(double lat, double lon)
	{
		lat = radians(lat);
		lon = radians(lon);
		// shift longitude by 52 degrees
		double lon1 = lon + radians(52.0);
		double lat1;
		// polynomial latitude adjustment
		{
			double latsq = lat*lat;
			// This is an odd polynomial in lat evaluated in nested form, so the sign of the
			// latitude carries through unchanged.
			lat1 = lat * (K1 + latsq * (K2 + latsq * (K3 + latsq * (K4 + latsq * K5))));
		} 
		
		double cos_lat1 = Math.cos(lat1);
		double x = cos_lat1 * Math.sin(-lon1);
		double y = cos_lat1 * Math.cos(-lon1);
		double z = (Math.sin(lat1));
		double e = (EX * x + EY * y + EZ * z);
		double w = (WX * x + WY * y + WZ * z);
		
		// Clamping keeps sqrt(1 − e·e) from going NaN on rounding; at e = 1 the division gives
		// +Infinity, atan gives π/2 and the angle becomes 0.
		e = (e > 1.0 ? 1.0 : e);
		w = (w > 1.0 ? 1.0 : w);
		// M_PI_2 − atan(e / sqrt(1 − e²)) equals acos(e), the angular distance from the centre.
		e = M_PI_2 - Math.atan(e / Math.sqrt(1.0 - e * e));
		w = M_PI_2 - Math.atan(w / Math.sqrt(1.0 - w * w));
		
		double ht = (e * e - w * w + 0.16) / 0.8;
		double vt = Math.sqrt(Math.abs(e * e - ht * ht));
		double signVt = (PX * x + PY * y + PZ * z);
		vt = (signVt < 0) ? -vt: vt;
		// This rotates (ht, vt) by rot, scales by RADIUS and shifts by TRANSV and TRANSH; toLatLon
		// reverses it before solving.
		double v = TRANSV + K9 * ht - K10 * vt;
		double h = TRANSH + K10 * ht + K9 * vt;	

		resultV.set(v);
		resultH.set(h);


	}

	/// <summary>
	/// Convert from V/H to Lat/Lon in degrees
	/// The results are available using the static methods getLat and getLon
	/// </summary>
	/// <param name="v0">Vertical coordinate</param>
	/// <param name="h0">Horizontal coordinate</param>
	public static void toLatLon(double v0, double h0)
	{
		final double GX = 0.21650796190883498;
		final double GY = -0.1346330148793682;
		final double A = 0.1516466456210773;
		final double Q = -0.2943550566164128;
		final double Q2 = 0.08664489935565158;
		final double EPSILON = 1e-7;

		double v = v0;
		double h = h0;   

		// normalize the coordinates relative to the grid origin
		v = (v - TRANSV) / RADIUS;
		h = (h - TRANSH) / RADIUS;
		
		double vhat = ROTC * h - ROTS * v;
		double hhat = ROTS * h + ROTC * v;		

		// e and w are the cosines of angular distances from two centres 0.4 apart on the hhat
		// axis, undoing the arccosines in toVH, whose ht solves e² − w² = 0.8·ht − 0.16.
		double e = Math.cos(Math.sqrt(vhat * vhat + hhat * hhat));
		double w = Math.cos(Math.sqrt(vhat * vhat + (hhat - 0.4) * (hhat - 0.4)));
		
		double fx = EY * w - WY * e;
		double fy = EX * w - WX * e;
		
		double b = fx * GX + fy * GY;
		double c = fx * fx + fy * fy - Q2;
		double x,y,z;
		
		double lat;
		double earthlat;

		{
			// A disc within EPSILON of zero is treated as a single root, so no sqrt of a tiny
			// negative value is taken.
			double disc = b * b - A * c;
			if (Math.abs(disc) < EPSILON)
			{
				z = b / A;
				x = (GX * z - fx) / Q;
				y = (fy - GY * z) / Q;
			}
			else
			{
				// A negative disc has no real root: the caller stops with place.invalidVH.
				if (disc < 0)
				{
					log.exception("place.invalidVH",new IllegalArgumentException(), new Object[]{});
				}
				double delta = Math.sqrt(disc);
				z = (b + delta) / A;
				x = (GX * z - fx) / Q;
				y = (fy - GY * z) / Q;
				// Of the two roots, keep the one whose side of the P plane matches the sign of
				// vhat, matching the signVt rule in toVH.
				if ((vhat * (PX * x + PY * y + PZ * z)) < 0)
				{
					z = (b - delta) / A;
					x = (GX * z - fx) / Q;
					y = (fy - GY * z) / Q;
				}
			}
		}
		lat = Math.asin(z);
		
		{ // polynomial inverse of the latitude adjustment used in toVH
			// These coefficients form the inverse of the K1 to K5 adjustment, evaluated in the
			// same nested odd form.
			double bi[] =  { 1.0056772492072246, -0.0034423042556021026, 0.000713971534527668,
					-7.772400534992791e-05, 6.731803670532443e-06, -7.425953388857414e-07,
					9.050589199261941e-08 }; 
			double lat2 = lat * lat; 
			earthlat = lat * (bi[0] + lat2 *
							  (bi[1] + lat2 *
							   (bi[2] + lat2 *
								(bi[3] + lat2 *
								 (bi[4] + lat2 *
								  (bi[5] + lat2 * (bi[6])))))));
		}
		earthlat = degrees(earthlat);
		// atan2(x, y) returns −lon1 because toVH built x and y from sin(−lon1) and cos(−lon1);
		// adding 52 and negating restores the input, e.g. −80 gives lon1 −28, atan2 28, then 80,
		// then −80.
		double lon = degrees(Math.atan2(x,y));
		double earthlon = (lon + 52.0);

		resultLat.set(earthlat);
		resultLon.set(-earthlon); // flip sign
	}

	/// <summary>
	/// Overloaded routine for integer V/H
	/// </summary>
	/// <param name="v0">Vertical coordinate</param>
	/// <param name="h0">Horizontal coordinate</param>
	public static void toLatLon(int v0, int h0)
	{
		PlaceHelper.toLatLon((double)v0, (double)h0);
	}
	
	
	public static Class getPlaceClassfromSpec(PlaceSpecification spec){
		 
		 Class resourceClass = null;
		  try{
			   String instaceType = spec.getInstanceType();
			   int idx = 0;
			   if ( instaceType != null && ! instaceType.equals("") ) {
					// Everything up to and including the first dot is dropped, e.g. "a.b.C" loads
					// "b.C"; a name without a dot is used whole.
					idx = instaceType.indexOf(".");
					instaceType = instaceType.substring(idx + 1);					   
			   }

			   resourceClass = Class.forName(instaceType);
	              
		}catch(ClassNotFoundException e){
		   // An unknown class name returns null rather than throwing.
		   return null;
		}
		  
		return resourceClass;
	 }
}
