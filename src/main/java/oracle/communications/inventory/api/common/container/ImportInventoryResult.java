package oracle.communications.inventory.api.common.container;

/**
 * Plain holder for an import outcome. Counts start at 0, downloadAvailable at false and
 * outputFilePath at null. No setter checks its value, and nothing keeps the path and the download
 * flag in step.
 */
public class ImportInventoryResult {
  int importedCount;
  int failedCount;
  boolean downloadAvailable;
  String outputFilePath;

  /**
   * @param failedCount the failedCount to set
   */
  public void setFailedCount(int failedCount) {
    this.failedCount = failedCount;
  }

  /**
   * @return the failedCount
   */
  public int getFailedCount() {
    return failedCount;
  }

  /**
   * @param importedCount the importedCount to set
   */
  public void setImportedCount(int importedCount) {
    this.importedCount = importedCount;
  }

  /**
   * @return the importedCount
   */
  public int getImportedCount() {
    return importedCount;
  }

  /**
   * @param downloadAvailable the downloadAvailable to set
   */
  public void setDownloadAvailable(boolean downloadAvailable) {
    this.downloadAvailable = downloadAvailable;
  }

  /**
   * @return the downloadAvailable
   */
  public boolean isDownloadAvailable() {
    return downloadAvailable;
  }

  /**
   * @param filePath the output file path
   */
  public void setOutputFilePath(String filePath) {
    this.outputFilePath = filePath;
  }

  /**
   * @return output file path
   */
  public String getOutputFilePath() {
    return outputFilePath;
  }

}
