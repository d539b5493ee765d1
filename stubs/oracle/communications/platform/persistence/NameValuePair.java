/*
 * Stands in for the platform's NameValuePair.
 */
package oracle.communications.platform.persistence;

/**
 * A name with a value, as characteristics and query sources give them.
 */
public interface NameValuePair {

    String getName();

    String getValue();
}
