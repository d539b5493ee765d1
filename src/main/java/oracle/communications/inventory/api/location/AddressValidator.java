/*
 * Geocodes a property address by posting an XML request to an eLocation server over HTTP and
 * turning the reply into a GeocodeResponse. geoCodeAddress builds and escapes the request and then
 * calls queryGeoCoderService. That method posts the request, decides whether the body is an error
 * or a match list, and unmarshals it. The Jersey client, the target resource and the three JAXB
 * unmarshallers are static and shared by every instance. They are built once, when the class
 * loads.
 */
package oracle.communications.inventory.api.location;

import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientHandlerException;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.client.config.ClientConfig;
import com.sun.jersey.api.client.config.DefaultClientConfig;
import com.sun.jersey.core.util.MultivaluedMapImpl;

import java.io.StringReader;
import java.net.URI;

import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.UriBuilder;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import oracle.communications.inventory.api.entity.PropertyAddress;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.config.SystemConfig;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.util.Utils;

public class AddressValidator {
	private static Log log = LogFactory.getLog(LocationManager.class);
	/**
	 * Read once per instance, so later changes to the log level do not alter what that instance
	 * logs.
	 */
	private final boolean debugEnabled = log.isDebugEnabled();

	private static Client client = null;
	/**
	 * The proxy settings and the server URL are read only when this is built, so configuration
	 * changes take effect only on the next class load.
	 */
	private static WebResource service = null;
	public static final String ELOCATION_URL = "eLocation.URL";
	public static final String ELOCATION_URL_DEFAULT_VALUE = "http://elocation.oracle.com/geocoder/gcserver";
	public static final String MATCH_MODE = "eLocation.matchMode";
	public static final String MATCH_MODE_DEFAULT_VALUE = "Default";

	/**
	 * Unmarshallers are shared across threads, so every use goes through the synchronized block in
	 * unmarshall.
	 */
	private static Unmarshaller geoCodeResponseUnMarshaller = null;
	private static Unmarshaller componentErrorUnMarshaller = null;
	private static Unmarshaller geoCodeErrorUnMarshaller = null;

	private static final String COMPONENT_ERROR = "component_error";
	private static final String GEOCODER_ERROR = "geocoder_error";

	static {
		// If any step throws, the error is logged and the remaining static fields stay null.
		initializeJersy();
	}

	/**
	 * Makes a call to eLocation geo code service passing geo code request.
	 */
	private GeocodeResponse queryGeoCoderService(String xmlRequest) throws ValidationException {
		ClientResponse response = null;
		GeocodeResponse geoCodeResponse = null;

		// build request to the eLocation Server.
		MultivaluedMap formData = new MultivaluedMapImpl();
		formData.add("xml_request", xmlRequest);

		try {
			//make the post call.
			response = service.accept("application/xml")
					.type("application/x-www-form-urlencoded")
					.post(ClientResponse.class, formData);

			if(debugEnabled) {
				log.debug("Status of eLocation response is :" + response.getClientResponseStatus(), new Object[] {});
			}
			// A non-OK status becomes a RuntimeException, so the catch below logs it under the
			// UnSupportedeLocationAddressComponents key with the status in the message.
			if (response.getClientResponseStatus() != ClientResponse.Status.OK) {
				throw new RuntimeException("Failed : HTTP error code : " +
						response.getClientResponseStatus());
			}

			//extract xml response
			String strResponse = response.getEntity(String.class);
			if(debugEnabled) {
				log.debug("eLocation GeoCodeResponse::" + strResponse, new Object[] {});
			}

			//parse response
			if(strResponse != null && strResponse.contains(COMPONENT_ERROR)) {
				ComponentError componentError = unmarshall(strResponse, ComponentError.class);
				if(debugEnabled) {
					log.debug("eLocation component_error::" + componentError.getValue(), new Object[] {});
				}
				throw new RuntimeException(componentError.getValue());
			} else if(strResponse != null && strResponse.contains(GEOCODER_ERROR)) {
				GeoCoderError geoCodeError = unmarshall(strResponse, GeoCoderError.class);
				throw new RuntimeException(geoCodeError.getValue());
			} else {
				geoCodeResponse = unmarshall(strResponse, GeocodeResponse.class);
			}

		} catch (Exception e) {
			 // Jersey's ClientHandlerException is itself a RuntimeException, so it must be tested
			 // first. Otherwise connection failures would fall into the next branch and get the
			 // wrong message key.
			 if (e instanceof ClientHandlerException) {
				log.validationError("propertyLocation.UnableToConnectToeLocationURL", new Object[] {});
			} else if (e instanceof RuntimeException) {
				log.validationError("propertyLocation.UnSupportedeLocationAddressComponents",
						new Object[] {e.getLocalizedMessage()});
			}  else {
				// JAXBException and XMLStreamException thrown by unmarshall are checked
				// exceptions, so they reach this branch.
				log.validationError("propertyLocation.eLocationException", new Object[] {e.getLocalizedMessage()});
			}
		} finally {
			// This runs in finally so the connection is released on the success path and on every
			// failure path.
			if (response != null) {
				response.close();
			}
		}
		// This is still null if any exception was caught above.
		return geoCodeResponse;
	}

	private static URI getBaseURI() {
		//if proxy server exists then set system properties for http rest call.
		boolean proxyExists = SystemConfig.getInstance().getBooleanProperty("eLocation.http.proxyExists",false);
		if(proxyExists){
			String proxyHost = SystemConfig.getInstance().getProperty("eLocation.http.proxyHost");
			String proxyPort = SystemConfig.getInstance().getProperty("eLocation.http.proxyPort");
			if(!Utils.checkBlank(proxyHost) && !Utils.checkBlank(proxyPort)) {
				System.setProperty("http.proxyHost", proxyHost);
				System.setProperty("http.proxyPort", proxyPort);
			}
	
			String proxyUser = SystemConfig.getInstance().getProperty("eLocation.http.proxyUser");
			String proxyPassword = SystemConfig.getInstance().getProperty("eLocation.http.proxyPassword");
			if(proxyUser != null) {
				System.setProperty("http.proxyUser", proxyUser);
			}
			if(proxyPassword != null) {
				System.setProperty("http.proxyPassword", proxyPassword);
			}
		}

		//retrieve base URL to eLocation server.
		String URL = SystemConfig.getInstance().getProperty(ELOCATION_URL, ELOCATION_URL_DEFAULT_VALUE);
        // This is a static context, so it cannot use the per-instance debugEnabled field.
        if(log.isDebugEnabled()) {
        	log.debug("Connecting to eLocation URL " + URL, new Object[] {});
        }

		return UriBuilder.fromUri(URL).build(); 
	}

	/**
	 * Any null address part becomes an empty string, so every attribute is always present in the
	 * request. Each part is escaped before insertion. For example, street 12 "Main" St becomes
	 * street="12 &quot;Main&quot; St".
	 */
	public GeocodeResponse geoCodeAddress(PropertyAddress propertyAddress) throws ValidationException{
		String streetAddress = "";
		if(propertyAddress.getStreetAddress() != null) {
			streetAddress = propertyAddress.getStreetAddress();
		}

		String subArea = "";
		if(propertyAddress.getSubArea() != null) {
			subArea = propertyAddress.getSubArea();
		}

		String city = "";
		if(propertyAddress.getCity() != null) {
			city = propertyAddress.getCity();
		}

		String state = "";
		if(propertyAddress.getState() != null) {
			state = propertyAddress.getState();
		}

		String postalCode = "";
		if(propertyAddress.getPostalCode() != null) {
			postalCode = propertyAddress.getPostalCode();
		}

		String country = "";
		if(propertyAddress.getCountry() != null) {
			country = propertyAddress.getCountry();
		}

		// Falls back to "Default" when the property is not configured.
		String matchMode = SystemConfig.getInstance().getProperty(MATCH_MODE, MATCH_MODE_DEFAULT_VALUE);

		//construct geocode request.
		String xmlRequest = "<?xml version=\"1.0\" standalone=\"yes\"?><geocode_request vendor=\"elocation\"><address_list><input_location id=\"27010\"><input_address match_mode=\"" +
				matchMode +"\"><gen_form street=\"" + escapeXmlAttribute(streetAddress) + "\" sub_area=\"" + escapeXmlAttribute(subArea)
				+ "\" city=\"" + escapeXmlAttribute(city) + "\" state=\"" + escapeXmlAttribute(state) + "\" postal_code=\"" + escapeXmlAttribute(postalCode) +
				"\" country=\"" + escapeXmlAttribute(country) + "\"/></input_address></input_location></address_list></geocode_request>";
		if(debugEnabled) {
			log.debug("eLocation GeoCodeRequest", new Object[] {xmlRequest});
		}

		// Returns null instead of a response whenever queryGeoCoderService caught a failure.
		return queryGeoCoderService(xmlRequest);
	}

	// escapes text placed inside a double-quoted XML attribute
	private static String escapeXmlAttribute(String value) {
		// The & must be replaced first. Otherwise the ampersands added by the later replacements
		// would be escaped again: "<" would become "&lt;" and then "&amp;lt;". For example, "A &
		// B" becomes "A &amp; B".
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}

	/**
	 * Called only from the static initializer, so one client serves all requests.
	 */
	private static Client createClient() {
		ClientConfig config = new DefaultClientConfig();
		config.getFeatures().put("com.sun.jersey.config.feature.DisableXmlSecurity", true);

		return Client.create(config);
	}

	private static void initializeJersy() {
		try {
			client = createClient();
			// The client must exist before a resource can be taken from it.
			service = client.resource(getBaseURI());

			//create entity unmarshallers.
			geoCodeResponseUnMarshaller = JAXBContext.newInstance(GeocodeResponse.class).createUnmarshaller();
			componentErrorUnMarshaller = JAXBContext.newInstance(ComponentError.class).createUnmarshaller();
			geoCodeErrorUnMarshaller = JAXBContext.newInstance(GeoCoderError.class).createUnmarshaller();
		} catch (Exception ex) {
			log.error("Error in intializing jersy",ex, new Object[] {});
		}
	}

	// reader that resolves neither DTDs nor external entities
	private static XMLStreamReader createSafeReader(String response) throws XMLStreamException {
		// A new factory and reader are made for each parse. The two properties stop the parser
		// from processing DTDs and from resolving external entities.
		XMLInputFactory factory = XMLInputFactory.newInstance();
		factory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
		factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
		return factory.createXMLStreamReader(new StringReader(response));
	}

	@SuppressWarnings("unchecked")
	private <T> T unmarshall(String response, Class<T> entityType) throws JAXBException, XMLStreamException {
		Object entity = null;
		try {
			// convert response back to entity.
			synchronized (AddressValidator.class) {
				// Dispatch uses class identity. A type other than the three handled here leaves
				// entity null, and null is returned.
				if(entityType == GeocodeResponse.class) {
					entity = geoCodeResponseUnMarshaller.unmarshal(createSafeReader(response));
				} else if(entityType == ComponentError.class) {
					entity = componentErrorUnMarshaller.unmarshal(createSafeReader(response));
				} else if(entityType == GeoCoderError.class) {
					entity = geoCodeErrorUnMarshaller.unmarshal(createSafeReader(response));
				}
			}
		} catch (JAXBException | XMLStreamException e) {
			if(debugEnabled) {
				log.debug("Error in unmarshalling ..." + entityType, new Object[]{});
			}
			// The exception is rethrown unchanged, so queryGeoCoderService logs it under the
			// eLocationException key.
			throw e;
		}
		return (T) entity;
	}
}
