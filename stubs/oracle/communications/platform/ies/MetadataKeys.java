/* Stand-in for oracle.communications.platform.ies.MetadataKeys of the platform's import/export stage framework. */
package oracle.communications.platform.ies;

/**
 * Keys of the helpers that a stage handler context holds.
 */
public final class MetadataKeys {

    /** The POMSExternalReferenceResolver that finds referenced entities which are not staged. */
    public static final String EXTERNAL_REFERENCE_RESOLVER_KEY = "externalReferenceResolver";

    /** The POMSObjectFinder that finds the stored entity an imported entity stands for. */
    public static final String OBJECT_FINDER_KEY = "objectFinder";

    private MetadataKeys() {
    }
}
