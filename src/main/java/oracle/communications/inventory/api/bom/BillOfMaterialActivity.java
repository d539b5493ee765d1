/*
 * Describes one activity in a bill of material: its proposed and actual dates, duration,
 * assignment, status and percent complete, the names of activities it depends on, and the
 * resources it uses. Common identity fields come from BillOfMaterialItemData. Resources are
 * appended through addResource and are printed by toString along with the dependency names.
 */
package oracle.communications.inventory.api.bom;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "BillOfMaterialActivity")
public class BillOfMaterialActivity extends BillOfMaterialItemData {

  /**
   * The proposed dates are stored as startDate and endDate but are written to XML as
   * proposedStartDate and proposedEndDate, which keeps them apart from the actual dates below.
   */
  @XmlElement(name = "proposedStartDate")
  private Date startDate;
  @XmlElement(name = "proposedEndDate")
  private Date endDate;
  @XmlElement(name = "duration")
  private long duration;
  @XmlElement(name = "actualStartDate")
  private Date actualStartDate;
  @XmlElement(name = "actualEndDate")
  private Date actualEndDate;
  @XmlElement(name = "assignedUser")
  private String assignedUser;
  @XmlElement(name = "assignedDate")
  private Date assignedDate;
  @XmlElement(name = "activityStatus")
  private String activityStatus;
  @XmlElement(name = "percentComplete")
  private int percentComplete;
  /**
   * Dependencies are kept by activity name, not as object references, and in XML they sit inside
   * one dependentActivities element with one activityName element each. The list starts empty, and
   * getDependentActivities returns this same list, so callers add names through it.
   */
  @XmlElementWrapper(name="dependentActivities")
  @XmlElement(name = "activityName")
  private List<String> dependentActivities = new ArrayList<String>();


  /**
   * Resources are written as repeated BillOfMaterialResource elements directly under the activity,
   * without a wrapper element; addResource appends to this list.
   */
  @XmlElement(name = "BillOfMaterialResource")
  private List<BillOfMaterialResource> resources = new ArrayList<BillOfMaterialResource>();

  public BillOfMaterialActivity() {
    super();
  }

  public void setResources(List<BillOfMaterialResource> resources) {
    this.resources = resources;
  }

  /**
   * Returns the live list rather than a copy, so changes made through it show in toString and in
   * the XML.
   */
  public List<BillOfMaterialResource> getResources() {
    return resources;
  }

  public void setActualStartDate(Date actualStartDate) {
    this.actualStartDate = actualStartDate;
  }

  public Date getActualStartDate() {
    return actualStartDate;
  }

  public void setActualEndDate(Date actualEndDate) {
    this.actualEndDate = actualEndDate;
  }

  public Date getActualEndDate() {
    return actualEndDate;
  }

  public void setAssignedUser(String assignedUser) {
    this.assignedUser = assignedUser;
  }

  public String getAssignedUser() {
    return assignedUser;
  }

  public void setAssignedDate(Date assignedDate) {
    this.assignedDate = assignedDate;
  }

  public Date getAssignedDate() {
    return assignedDate;
  }

  public void setActivityStatus(String activityStatus) {
    this.activityStatus = activityStatus;
  }

  public String getActivityStatus() {
    return activityStatus;
  }

  public void setPercentComplete(int percentComplete) {
    this.percentComplete = percentComplete;
  }

  public int getPercentComplete() {
    return percentComplete;
  }

  public Date getStartDate() {
      return this.startDate;
  }

  public void setStartDate(Date startDate) {
      this.startDate = startDate;
  }

  public Date getEndDate() {
      return this.endDate;
  }

  public void setEndDate(Date endDate) {
      this.endDate = endDate;
  }

  public long getDuration() {
      return this.duration;
  }

  public void setDuration(long duration) {
      this.duration = duration;
  }

  public List<String> getDependentActivities() {
    return dependentActivities;
  }

  /**
   * Replaces the list outright; the list passed in is kept as it is, not copied.
   */
  public void setDependentActivities (List<String> dependentActivities)
  {
    this.dependentActivities = dependentActivities;
  }
  
  public void addResource(BillOfMaterialResource resource) {
    this.resources.add(resource);
  }

  /**
   * Builds a multi-line dump for logs: first the scalar fields, then a divider line ending in the
   * count of dependency names followed by one name per line, then a divider with the resource
   * count followed by each resource's own toString.
   */
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("\nBOM Activity Name : " + this.getName());
    sb.append("\nBOM Activity startDate : " + this.getStartDate());
    sb.append("\nBOM Activity endDate " + this.endDate);
    sb.append("\nBOM Activity duration :" + this.duration);
    sb.append("\nBOM Activity actualStartDate" + this.actualStartDate);
    sb.append("\nBOM Activity actualEndDate" + this.actualEndDate);
    sb.append("\nBOM Activity assignedUser" + this.assignedUser);
    sb.append("\nBOM Activity assignedDate" + this.assignedDate);
    sb.append("\nBOM Activity activityStatus :" + this.activityStatus);
    sb.append("\nBOM Activity percentComplete " + this.percentComplete);
    sb.append("\n =================================Dependent Activities ===================" +  this.dependentActivities.size());
    for (String billOfMaterialActivity : dependentActivities) {
    sb.append("\n"+ billOfMaterialActivity);
    }
    sb.append("\n =================================Resources ===================" +  this.resources.size());
    for (BillOfMaterialResource billOfMaterialResource : resources) {
    sb.append("\n"+ billOfMaterialResource);
    }
    return sb.toString();
  }
}
