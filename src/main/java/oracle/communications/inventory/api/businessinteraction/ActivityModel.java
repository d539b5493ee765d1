/*
 * Holds one node of an activity graph: its identity fields, planned and actual dates, progress and
 * state flags, and links to predecessor, successor and sibling nodes. addPredecessor links both
 * ways by also adding this node to the added node's successors, while setPredecessors and
 * removeAllPredecessors change only this node's list. Two date queries walk these links to find
 * the latest end date among the predecessors, or among every successor of every predecessor.
 * Equality and hashing use only the name and specification name, so the duplicate checks in the
 * link lists treat nodes with the same pair as one node.
 */
package oracle.communications.inventory.api.businessinteraction;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ActivityModel {

    String name;
    String specificationName;
    String id;
     //Predecessors
    List<ActivityModel> predecessors;
    String assignedTo;
    String description;
    Date startDate;
    Date endDate;
    String type;
    boolean isCritical;
    boolean isMilestone;
    /**
     * Null until addSuccessor is first called, directly or through another node's addPredecessor.
     */
    List<ActivityModel> successors;
    Date actualStartDate;
    Date actualEndDate;
    int percentComplete;
    int duration;
    
    /**
     * Sibling links are plain references set only through their setters; nothing in this class
     * ties sibling and previousSibling to each other or to the predecessor lists.
     */
    ActivityModel sibling;     
    ActivityModel previousSibling;     
    boolean completed;

    
    /**
     * Both link lists start null, dates start null, flags start false and the percentage and
     * duration start at zero.
     */
    public ActivityModel(String name, String SpecName, String id) {
        this.name = name;
        this.specificationName = SpecName;
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setSpecificationName(String specificationName) {
        this.specificationName = specificationName;
    }

    public String getSpecificationName() {
        return specificationName;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
    
    /**
     * The list is created before the null check, so a null argument leaves an empty list. contains
     * uses equals, so a node whose name and specification name match an existing predecessor is
     * skipped and gets no back link. For example, a.addPredecessor(b) leaves a's predecessors as
     * [b] and b's successors as [a].
     */
    public void addPredecessor(ActivityModel dto){
       if(predecessors==null){
           predecessors = new ArrayList<ActivityModel>();
       }
       boolean contains = predecessors.contains(dto);
        if(dto!=null && !contains) {
            predecessors.add(dto);
            dto.addSuccessor(this);
        }
    }

    /**
     * Returns id, name and specification name on separate lines, then each predecessor id followed
     * by a space; id "A1", name "Lay", spec "S" and predecessors "P1", "P2" give "A1 \nLay \n
     * S\nP1 P2 ".
     */
    public String toString(){
        String string = "";
        if(predecessors!=null) {
            for (ActivityModel activityDTO : predecessors) {
                string = string + activityDTO.getId() + " ";
            }
        }
        return id + " \n" + name + " \n " + this.specificationName + "\n"+string;
    }

    public void setAssignedTo(String assignedTo) {
        this.assignedTo = assignedTo;
    }

    public String getAssignedTo() {
        return assignedTo;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }


    public void setIsCritical(boolean isCritical) {
        this.isCritical = isCritical;
    }

    public boolean isIsCritical() {
        return isCritical;
    }

    public void setIsMilestone(boolean isMilestone) {
        this.isMilestone = isMilestone;
    }

    public boolean isIsMilestone() {
        return isMilestone;
    }

    public List<ActivityModel> getPredecessors() {
        return predecessors;
    }

    /**
     * Stores the list as given and, unlike addPredecessor, adds no successor links on the listed
     * nodes.
     */
    public void setPredecessors(List<ActivityModel> predecessors) {
        this.predecessors = predecessors;
    }

    /**
     * Links in one direction only: no predecessor link is added back, and an equal node already
     * present is not added twice.
     */
    public void addSuccessor(ActivityModel dto) {
        if(successors==null){
            successors = new ArrayList<ActivityModel>();
        }
        if(!successors.contains(dto)) {
            successors.add(dto);
        }
    }

    public List<ActivityModel> getSuccessors() {
        return successors;
    }

    public void setActualStartDate(Date startDate) {
        this.actualStartDate = startDate;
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

    /**
     * Returns null when there are no predecessors or none has an end date. A null end date that
     * seeds maxDate is replaced by the next predecessor's date, and later nulls are skipped.
     * Predecessors ending at T1, T3 and T2, with T1 < T2 < T3, give T3.
     */
    public Date getPredecessorsMaxEndDate() {
        Date maxDate = null;
        if(predecessors!=null && !predecessors.isEmpty()) {
          for (ActivityModel activityDTO : predecessors) {
            if(maxDate==null){
                maxDate = activityDTO.getEndDate();
            } else if(activityDTO.getEndDate()!=null && maxDate.compareTo(activityDTO.getEndDate()) <0){
                maxDate = activityDTO.getEndDate();
            }
          }
        }
        return maxDate;
    }

    public void setPercentComplete(int percentComplete) {
        this.percentComplete = percentComplete;
    }

    public int getPercentComplete() {
        return percentComplete;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getDuration() {
        return duration;
    }

    /**
     * Only this node's list is dropped; former predecessors still list this node among their
     * successors.
     */
    public void removeAllPredecessors() {
      predecessors = null;
    }

    public void setSibling(ActivityModel sibling) {
        this.sibling = sibling;
    }

    public ActivityModel getSibling() {
        return sibling;
    }

    /**
     * Requires each predecessor to have a non-null successors list, as addPredecessor ensures.
     * Those lists include this node when it was linked through addPredecessor, so its own end date
     * also counts. A successor shared by two predecessors is visited twice, which does not change
     * the maximum.
     */
    public Date getMaxEndDateFromSiblings() {
        Date maxDate = null;
        if(predecessors!=null && !predecessors.isEmpty()) {
            for (ActivityModel activityDTO : predecessors) {
                for (ActivityModel sibling : activityDTO.getSuccessors()){
                    if(maxDate==null){
                        maxDate = sibling.getEndDate();
                    } else if(sibling.getEndDate()!=null && maxDate.compareTo(sibling.getEndDate()) <0){
                        maxDate = sibling.getEndDate();
                    }
                }
            }
        }
        return maxDate;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setPreviousSibling(ActivityModel previousSibling) {
        this.previousSibling = previousSibling;
    }

    public ActivityModel getPreviousSibling() {
        return previousSibling;
    }

    // Override equals method
    @Override
    public boolean equals(Object object)
    {
        if (this == object)
        {
            return true;
        }
        if (!(object instanceof ActivityModel))
        {
            return false;
        }
        ActivityModel other = (ActivityModel)object;
        // Two nodes match when their name and specificationName are each equal or both null. The
        // id, dates and links are ignored, so activities with different ids can compare equal.
        if ((this.name != null) ? !this.name.equals(other.name) : other.name != null)
        {
            return false;
        }
        if ((this.specificationName != null) ? !this.specificationName.equals(other.specificationName) :
            other.specificationName != null)
        {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode()
    {
        // Uses the same two fields as equals, so equal nodes hash alike; with both fields null,
        // result goes from 1 to 37*1+0 = 37, then to 37*37+0 = 1369.
        final int PRIME = 37;
        int result = 1;
        result = (PRIME * result) + ((this.name == null) ? 0 : this.name.hashCode());
        result = (PRIME * result) + ((this.specificationName == null) ? 0 : this.specificationName.hashCode());
        return result;
    }
}
