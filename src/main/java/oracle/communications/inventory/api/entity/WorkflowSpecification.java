package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;
import javax.persistence.Lob;

/**
 * The specification of a workflow: its template (XML) describes the activities a business interaction gets.
 */
@Entity
public class WorkflowSpecification extends Specification {

    @Lob
    private String template;

    public String getTemplate() {
        return template;
    }

    public void setTemplate(String template) {
        this.template = template;
    }
}
