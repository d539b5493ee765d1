package oracle.communications.inventory.api.util;

import java.io.File;

/**
 * System-dependent constants shared by the API.
 */
public final class Constants {

    /** The installation folder, from the system property uim.home. */
    public static final String UIM_HOME = System.getProperty("uim.home");

    public static final String FILE_SEPERATOR = File.separator;

    public static final String LINE_SEPARATOR = System.lineSeparator();

    private Constants() {
    }
}
