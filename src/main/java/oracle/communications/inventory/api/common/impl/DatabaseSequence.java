/*
 * Describes the settings of one database sequence: name, minimum, maximum, increment, start value,
 * cache size, and the cache, cycle and order flags. The numeric settings are held as strings and
 * returned exactly as set.
 */
package oracle.communications.inventory.api.common.impl;

import java.io.Serializable;

import oracle.communications.inventory.api.framework.config.SystemConfig;

/**
 * This class represents a sequence in the database.
 */
public class DatabaseSequence implements Serializable {

  private String sequenceName;
  private String minimumValue;
  private String maximumValue;
  private String incrementBy;
  /**
   * Caching is on by default, while cycle and ordered default to false.
   */
  private boolean cachable = true;
  /**
   * Read from the db.sequence.cacheSize system property each time an instance is created, with
   * "50" passed as the default. setCacheSize replaces the value for that one instance.
   */
  private String cacheSize =  SystemConfig.getInstance().getProperty("db.sequence.cacheSize", "50");
  private String startWith;
  private boolean cycle;
  private boolean ordered;
  /**
   * Fixed at 1 so that the serialized form keeps the same version identifier.
   */
  private static final long serialVersionUID = 1L;

  public void setSequenceName(String sequenceName) {
    this.sequenceName = sequenceName;
  }

  public String getSequenceName() {
    return sequenceName;
  }

  public void setMinimumValue(String minimumValue) {
    this.minimumValue = minimumValue;
  }

  public String getMinimumValue() {
    return minimumValue;
  }

  public void setMaximumValue(String maximumValue) {
    this.maximumValue = maximumValue;
  }

  public String getMaximumValue() {
    return maximumValue;
  }

  public void setIncrementBy(String incrementBy) {
    this.incrementBy = incrementBy;
  }

  public String getIncrementBy() {
    return incrementBy;
  }

  public void setCachable(boolean cachable) {
    this.cachable = cachable;
  }

  public boolean isCachable() {
    return cachable;
  }

  public void setCacheSize(String cacheSize) {
    this.cacheSize = cacheSize;
  }

  public String getCacheSize() {
    return cacheSize;
  }

  public void setStartWith(String startWith) {
    this.startWith = startWith;
  }

  public String getStartWith() {
    return startWith;
  }

  public void setCycle(boolean cycle) {
    this.cycle = cycle;
  }

  public boolean isCycle() {
    return cycle;
  }

  public void setOrdered(boolean ordered) {
    this.ordered = ordered;
  }

  public boolean isOrdered() {
    return ordered;
  }
}
