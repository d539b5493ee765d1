/* Stand-in for oracle.xml.parser.v2.XMLParseException, the parse error of the database vendor's XML parser. */
package oracle.xml.parser.v2;

import org.xml.sax.Locator;
import org.xml.sax.SAXParseException;

/**
 * An error found while parsing an XML document.
 */
public class XMLParseException extends SAXParseException {

    private static final long serialVersionUID = 1L;

    public XMLParseException(String message, Locator locator) {
        super(message, locator);
    }
}
