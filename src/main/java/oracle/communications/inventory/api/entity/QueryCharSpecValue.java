package oracle.communications.inventory.api.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;

/**
 * The values of a characteristic given by a query: a JPQL or SQL statement, or the name of a Java
 * class (querySourceType) that lists them.
 */
@Entity
public class QueryCharSpecValue extends CharacteristicSpecValue {

    @Column(length = 4000)
    private String querySource;

    @Enumerated(EnumType.STRING)
    private QuerySourceType querySourceType;

    public String getQuerySource() {
        return querySource;
    }

    public void setQuerySource(String querySource) {
        this.querySource = querySource;
    }

    public QuerySourceType getQuerySourceType() {
        return querySourceType;
    }

    public void setQuerySourceType(QuerySourceType querySourceType) {
        this.querySourceType = querySourceType;
    }
}
