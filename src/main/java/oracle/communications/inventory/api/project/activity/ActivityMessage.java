package oracle.communications.inventory.api.project.activity;

import java.io.Serializable;
import java.util.List;

import javax.security.auth.Subject;

/**
 * 
 * Serializable message carrying the subject and the ids of the activities to process.
 *
 */
public class ActivityMessage implements Serializable {
  private Subject subject = null;
  private List<String> activityIdList = null;
  
  /**
   * Raw List is stored unchecked, so non-String ids fail only when getActivityIdList elements are
   * read.
   */
  public ActivityMessage(Subject subject, List activityIdList) {
    this.activityIdList = activityIdList;
    this.subject = subject;
  }

  public Subject getSubject() {
    return this.subject;
  }

  public List<String> getActivityIdList() {
    return this.activityIdList;
  }

}
