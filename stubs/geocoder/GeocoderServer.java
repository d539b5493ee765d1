/* Stand-in for the outside geocoding service that AddressValidator posts its XML geocode requests to (setting eLocation.URL). */
package geocoder;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A small HTTP server on this machine that answers the form post "xml_request" carrying a
 * geocode_request. It has no map data: each gen_form address is matched to itself, its house
 * number split from its street, and given a point computed from its text, so the same address
 * always gets the same coordinates. A request it cannot read gets a geocoder_error.
 */
public final class GeocoderServer {

    private static HttpServer server;

    private GeocoderServer() {
    }

    /** Starts the server at the port and path of url, once per JVM. */
    public static synchronized void start(String url) throws IOException {
        if (server != null) {
            return;
        }
        URI uri = URI.create(url);
        server = HttpServer.create(new InetSocketAddress("localhost", uri.getPort()), 0);
        server.createContext(uri.getPath(), GeocoderServer::answer);
        server.start();
    }

    private static void answer(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String response;
        try {
            String request = null;
            for (String pair : body.split("&")) {
                if (pair.startsWith("xml_request=")) {
                    request = URLDecoder.decode(pair.substring("xml_request=".length()), StandardCharsets.UTF_8);
                }
            }
            response = geocode(request);
        } catch (Exception e) {
            response = "<geocoder_error>cannot read the request: " + escape(String.valueOf(e.getMessage())) + "</geocoder_error>";
        }
        byte[] bytes = response.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/xml");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String geocode(String request) throws Exception {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(request.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
        NodeList locations = root.getElementsByTagName("input_location");
        if (!"geocode_request".equals(root.getTagName()) || locations.getLength() == 0) {
            return "<geocoder_error>not a geocode request</geocoder_error>";
        }
        StringBuilder out = new StringBuilder("<geocode_response match_count=\"" + locations.getLength() + "\">");
        for (int i = 0; i < locations.getLength(); i++) {
            Element location = (Element) locations.item(i);
            Element form = (Element) location.getElementsByTagName("gen_form").item(0);
            String street = form.getAttribute("street").trim();
            String houseNumber = street.matches("\\d+\\s.*") ? street.substring(0, street.indexOf(' ')) : "";
            String text = (street + "|" + form.getAttribute("city") + "|" + form.getAttribute("state") + "|"
                    + form.getAttribute("postal_code") + "|" + form.getAttribute("country")).toUpperCase();
            int hash = text.hashCode();
            // Unlike a real geocoder, the coordinates come from the hash of the address text, not
            // from map data. floorMod with 18000 gives 0 to 17999, so latitude runs from -90.00 to
            // 89.99, and longitude likewise from -180.00 to 179.99.
            double latitude = (Math.floorMod(hash, 18000) - 9000) / 100.0;
            double longitude = (Math.floorMod(hash / 18000, 36000) - 18000) / 100.0;
            out.append("<geocode id=\"").append(escape(location.getAttribute("id"))).append("\" match_count=\"1\">")
                    .append("<match sequence=\"0\" longitude=\"").append(longitude).append("\" latitude=\"").append(latitude)
                    .append("\" match_code=\"1\" error_message=\"\" matchVector=\"\">")
                    .append("<output_address name=\"\" house_number=\"").append(escape(houseNumber))
                    .append("\" street=\"").append(escape(street.substring(houseNumber.length()).trim()))
                    .append("\" builtup_area=\"").append(escape(form.getAttribute("city")))
                    .append("\" order1_area=\"").append(escape(form.getAttribute("state")))
                    .append("\" country=\"").append(escape(form.getAttribute("country")))
                    .append("\" postal_code=\"").append(escape(form.getAttribute("postal_code")))
                    .append("\" side=\"L\" percent=\"0.5\" edge_id=\"").append(Math.abs(hash)).append("\"/>")
                    .append("</match></geocode>");
        }
        return out.append("</geocode_response>").toString();
    }

    private static String escape(String value) {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
