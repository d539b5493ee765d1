package oracle.communications.inventory.api.util;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Access to the XML DOM parser.
 */
public final class DOMUtils {

    private DOMUtils() {
    }

    /**
     * A new DocumentBuilderFactory with the default settings.
     */
    public static DocumentBuilderFactory getDocumentBuilderFactoryInstance() {
        return DocumentBuilderFactory.newInstance();
    }
}
