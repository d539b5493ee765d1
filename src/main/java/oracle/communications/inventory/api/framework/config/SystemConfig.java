package oracle.communications.inventory.api.framework.config;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * The settings of the library, read once from the properties file system-config.properties
 * shipped with it. Callers pass the default that applies when a setting is absent.
 */
public class SystemConfig {

    private static final String SETTINGS = "system-config.properties";

    private static final SystemConfig instance = new SystemConfig();

    private final Properties config = new Properties();

    private SystemConfig() {
        try (InputStream in = SystemConfig.class.getClassLoader().getResourceAsStream(SETTINGS)) {
            if (in != null) {
                config.load(in);
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + SETTINGS, e);
        }
    }

    public static SystemConfig getInstance() {
        return instance;
    }

    /**
     * @return all settings.
     */
    public Properties getConfig() {
        return config;
    }

    /**
     * @return the setting, or null when it is absent.
     */
    public String getProperty(String key) {
        return config.getProperty(key);
    }

    public String getProperty(String key, String defaultValue) {
        return config.getProperty(key, defaultValue);
    }

    /**
     * @throws NumberFormatException when the setting is absent or not a number
     */
    public int getIntProperty(String key) {
        return Integer.parseInt(String.valueOf(getProperty(key)).trim());
    }

    public int getIntProperty(String key, int defaultValue) {
        String value = getProperty(key);
        return value == null ? defaultValue : Integer.parseInt(value.trim());
    }

    /**
     * @return true when the setting is "true" in any case; false when it is absent.
     */
    public boolean getBooleanProperty(String key) {
        return Boolean.parseBoolean(String.valueOf(getProperty(key)).trim());
    }

    public boolean getBooleanProperty(String key, boolean defaultValue) {
        String value = getProperty(key);
        return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
    }

    /**
     * @return the comma-separated values of the setting; empty when it is absent.
     */
    public List<String> getListProperty(String key) {
        List<String> values = new ArrayList<String>();
        String value = getProperty(key);
        if (value != null) {
            for (String item : value.split(",")) {
                if (!item.trim().isEmpty()) {
                    values.add(item.trim());
                }
            }
        }
        return values;
    }
}
