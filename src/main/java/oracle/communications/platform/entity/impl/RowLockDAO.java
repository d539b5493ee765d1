package oracle.communications.platform.entity.impl;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * A row lock: one row of the table ROWLOCK, which the type registry's rowLock lines name for the
 * lockable entities. RowLockManagerImpl inserts a row per locked entity (ids from the sequence
 * ROWLOCKENTITY_SEQ) and deletes it on release; RowLockExpiryTimerListener deletes the rows whose
 * end date has passed. An entity is locked at most once: a second insert for the same
 * LOCKEDENTITYID fails.
 */
@Entity
@Table(name = "ROWLOCK")
public class RowLockDAO {

    @Id
    @SequenceGenerator(name = "ROWLOCKENTITY_SEQ", sequenceName = "ROWLOCKENTITY_SEQ", allocationSize = 1)
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "ROWLOCKENTITY_SEQ")
    private long entityId;

    private String entityClass;

    private int entityVersion;

    @Temporal(TemporalType.TIMESTAMP)
    private Date startDate;

    @Temporal(TemporalType.TIMESTAMP)
    private Date endDate;

    @Column(unique = true)
    private long lockedEntityId;

    @Temporal(TemporalType.TIMESTAMP)
    private Date createdDate;

    private String createdUser;

    @Temporal(TemporalType.TIMESTAMP)
    private Date lastModifiedDate;

    private String lastModifiedUser;
}
