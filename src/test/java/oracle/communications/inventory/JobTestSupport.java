package oracle.communications.inventory;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;

import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueSession;
import javax.naming.InitialContext;

import oracle.communications.inventory.api.common.TransactionManager;
import oracle.communications.inventory.api.entity.ExtensionLanguageType;
import oracle.communications.inventory.api.entity.ExtensionPoint;
import oracle.communications.inventory.api.entity.ExtensionPointRuleSet;
import oracle.communications.inventory.api.entity.ExtensionPointRuleSetType;
import oracle.communications.inventory.api.entity.RuleSetEntity;
import oracle.communications.inventory.api.entity.Specification;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.framework.security.UserEnvironment;
import oracle.communications.inventory.api.specification.SpecManager;
import oracle.communications.inventory.api.topology.utils.TopologyMessage;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.inventory.extensibility.rules.ExtensionPointManager;
import oracle.communications.platform.persistence.PersistenceHelper;
import org.apache.activemq.ActiveMQConnectionFactory;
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

    /** The topology messages on the topology queue, as the application server's consumer would find them. */
    @SuppressWarnings("unchecked")
    protected static List<TopologyMessage> postedTopologyMessages() throws Exception {
        InitialContext jndi = new InitialContext();
        ActiveMQConnectionFactory factory = (ActiveMQConnectionFactory) jndi.lookup("inventoryTPQueueCF");
        factory.setTrustAllPackages(true);
        QueueConnection connection = factory.createQueueConnection();
        try {
            connection.start();
            List<TopologyMessage> posted = new ArrayList<TopologyMessage>();
            QueueSession session = connection.createQueueSession(false, QueueSession.AUTO_ACKNOWLEDGE);
            for (Enumeration<?> e = session.createBrowser((Queue) jndi.lookup("inventoryTPQueue")).getEnumeration(); e.hasMoreElements();) {
                posted.addAll((List<TopologyMessage>) ((ObjectMessage) e.nextElement()).getObject());
            }
            return posted;
        } finally {
            connection.close();
        }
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

    /** The extension point of the signature: the stored one, or one created under the name. */
    public static ExtensionPoint extensionPoint(String name, String signature) throws Exception {
        Collection<?> points = PersistenceHelper.makeFinder().find(ExtensionPoint.class, "o.signature = :pSignature",
                new String[] {"pSignature"}, new Object[] {signature});
        if (!points.isEmpty()) {
            return (ExtensionPoint) points.iterator().next();
        }
        ExtensionPointManager extensions = PersistenceHelper.makeExtensionPointManager();
        ExtensionPoint point = extensions.makeExtensionPoint();
        point.setName(name);
        point.setSignature(signature);
        return extensions.createExtensionPoint(point).get(0);
    }

    /**
     * Registers, as a project does, a Groovy rule set named name that runs instead of the method of
     * the signature, for every call or (spec not null) for calls on entities of the spec.
     */
    public static void registerRule(String name, String signature, Specification spec, String groovy) throws Exception {
        registerRule(name, signature, spec, ExtensionPointRuleSetType.INSTEAD, groovy);
    }

    /**
     * Registers a Groovy rule set named name that runs at the type's time around the method of the
     * signature, for every call or (spec not null) for calls on entities of the spec; returns the link.
     */
    public static ExtensionPointRuleSet registerRule(String name, String signature, Specification spec,
            ExtensionPointRuleSetType type, String groovy) throws Exception {
        ExtensionPointManager extensions = PersistenceHelper.makeExtensionPointManager();
        RuleSetEntity rule = extensions.makeRuleSetEntity();
        rule.setName(name);
        rule.setRunExtensionLanguage(ExtensionLanguageType.GROOVY);
        rule.setExtensionContent(groovy);
        ExtensionPointRuleSet link = extensions.makeExtensionPointRuleSet();
        link.setExtensionPoint(extensionPoint(name, signature));
        link.setRuleSetEntity(PersistenceHelper.makePersistenceManager().createEntity(rule));
        link.setSpecification(spec);
        link.setType(type);
        return extensions.createExtensionPointRuleSet(link).get(0);
    }
}
