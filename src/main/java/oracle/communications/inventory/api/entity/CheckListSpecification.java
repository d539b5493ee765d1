package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;
import javax.persistence.Lob;

/**
 * The specification of check lists: its template lists the items of the check lists it makes.
 */
@Entity
public class CheckListSpecification extends Specification {

    @Lob
    private String template;

    public String getTemplate() {
        return template;
    }

    public void setTemplate(String template) {
        this.template = template;
    }
}
