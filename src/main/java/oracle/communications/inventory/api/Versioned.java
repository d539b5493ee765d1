package oracle.communications.inventory.api;

import java.util.Set;

/**
 * A master entity that keeps versions of itself, one per business interaction that changes it.
 * While a business interaction is in context the master reads and writes through the version of
 * that interaction, unless ignoreVersion is set, in which case the master's own (live) values are
 * used.
 */
public interface Versioned {

    /**
     * Returns the version of the business interaction in context, or null when there is none.
     */
    Version getVersionObject();

    /**
     * Sets the cached version for the current context; null makes the next getVersionObject look
     * it up again.
     */
    void setVersionObject(Version version);

    /**
     * Returns the version of the current business interaction context, as held for the master.
     */
    Version getCurrentVersionObject();

    /**
     * Returns the version of the current context that is already persistent, never a new
     * (transient) one; null when there is none.
     */
    Version getNonTransientVersionObject();

    /**
     * Returns every version of the master. Entities may narrow the element type.
     */
    @SuppressWarnings("rawtypes")
    Set getVersions();

    boolean isIgnoreVersion();

    /**
     * When true, the master's own values are read and written instead of the version's.
     */
    void setIgnoreVersion(boolean ignoreVersion);

    /**
     * Records that the version of the current business interaction has been removed.
     */
    void setVersionRemoved(boolean versionRemoved);

    /**
     * Copies the master's values into the given version.
     */
    void copyToVersionObject(Version version);
}
