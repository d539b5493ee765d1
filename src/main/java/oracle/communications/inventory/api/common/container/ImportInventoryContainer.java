package oracle.communications.inventory.api.common.container;

import java.io.File;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;

public class ImportInventoryContainer implements Serializable {

  protected File file;
  protected byte[] attachment;
  protected String uploadedFilename;

  /**
   * Gets the binary data of the attachment and converts to String using the
   * default charset
   *
   * @return the attachment as a String
   */
  public String getAttachment() {
    String value = null;
    if (null != attachment) {
      // Decodes with the platform default charset, so the same bytes can give different text on
      // differently configured servers.
      value = new String(attachment);
    }
    return value;
  }

  /**
   * Gets the binary data of the attachment and converts to String using the
   * specified charset
   *
   * @param charsetName charset to use to decode the bytes
   * @return the attachment as a String
   */
  public String getAttachment(String charsetName) throws UnsupportedEncodingException {
    String value = null;
    if (null != attachment) {
      // An unknown charsetName raises UnsupportedEncodingException only when bytes are present.
      // With no attachment this returns null without checking the name.
      value = new String(attachment, charsetName);
    }
    return value;
  }

  /**
   * Gets the binary data of the attachment
   *
   * @return attachment binary
   */
  public byte[] getAttachmentAsBytes() {
    // Returns the stored array itself, so changes the caller makes show through this container.
    return attachment;
  }

  /**
   * Sets the binary content for the attachment
   *
   * @param attachment the binary content
   */
  public void setAttachment(byte[] attachment) {
    this.attachment = attachment;
  }

  /**
   * Returns true when no byte content is set but a file is. From this
   * we can determine whether to use the byte array or the file
   *
   * @return boolean
   */
  public boolean isAttachmentBinary() {
    // Bytes take precedence when both are set: a file alone gives true, and bytes alone or both
    // give false.
    return (null == attachment && null != file);
  }

  /**
   * Gets the uploaded file object reference for this attachment
   *
   * @return file
   */
  public File getFile() {
    return file;
  }

  /**
   * Sets the uploaded file object reference for this attachment
   *
   * @param inFile the file to set
   */
  public void setFile(File inFile) {
    this.file = inFile;
  }

  /**
   * Gets the filename as it was uploaded.
   *
   * @return the uploadedFilename
   */
  public String getUploadedFilename() {
    return uploadedFilename;
  }

  /**
   * Sets the filename as it was uploaded
   *
   * @param uploadedFilename the uploadedFilename to set
   */
  public void setUploadedFilename(String uploadedFilename) {
    this.uploadedFilename = uploadedFilename;
  }

}
