package oracle.communications.inventory;

import static org.junit.jupiter.api.Assertions.assertFalse;

import oracle.communications.inventory.api.common.TransactionManager;
import oracle.communications.inventory.api.entity.Specification;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.framework.security.UserEnvironment;
import oracle.communications.inventory.api.specification.SpecManager;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.PersistenceHelper;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/**
 * What every job test does around its job, as a caller of the API does it: a user environment
 * and a transaction, and a specification to make entities of.
 */
public abstract class JobTestSupport {

    private UserEnvironment env;
    private TransactionManager tm;
    private String tx;

    @BeforeEach
    void startUserEnvironmentAndTransaction() {
        env = Utils.startUserEnvironment();
        tm = PersistenceHelper.makeTransactionManager();
        tx = tm.begin();
    }

    @AfterEach
    void endTransactionAndUserEnvironment() {
        if (tx != null) {
            tm.rollback(tx);
        }
        Utils.endUserEnvironment(env);
    }

    /** Commits the current transaction and begins the next one. */
    protected void commitAndBegin() {
        tm.commit(tx);
        tx = tm.begin();
    }

    /** Fails with the recorded messages when the request has recorded an error. */
    protected static void assertNoErrors() {
        assertFalse(FeedbackProviderImpl.hasErrors(), () -> FeedbackProviderImpl.getFeedbackProvider().getErrors().toString());
    }

    /** Creates an active specification of the class, named name. */
    protected static <S extends Specification> S createSpecification(Class<S> specClass, String name) throws Exception {
        SpecManager specManager = PersistenceHelper.makeSpecManager();
        S spec = specManager.makeSpecification(specClass);
        spec.setName(name);
        spec.getValidFor().setStartDate(Utils.getCurrentDate());
        specManager.createSpecification(spec);
        return spec;
    }
}
