/*
 * Hands a batch of activities off for asynchronous processing by posting their IDs, together with
 * the caller's current subject, as a single ActivityMessage on a JMS queue. The connection factory
 * and request queue are looked up once through JNDI when the class loads and are shared by all
 * instances. Each dispatch opens its own connection, session and sender and closes them in reverse
 * order afterwards.
 */
package oracle.communications.inventory.api.project.activity.impl;

import java.util.ArrayList;
import java.util.List;

import javax.jms.JMSException;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import oracle.communications.inventory.api.entity.Activity;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.config.SystemConfig;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.security.UserEnvironmentFactory;
import oracle.communications.inventory.api.project.activity.ActivityDispatcher;
import oracle.communications.inventory.api.project.activity.ActivityMessage;

public class AsyncActivityDispatcher implements ActivityDispatcher {

	protected static final Log log = LogFactory.getLog(AsyncActivityDispatcher.class);
	/**
	 * Read once per instance, so a later change to the log level does not affect an existing
	 * dispatcher.
	 */
	private final boolean isDebugEnabled = log.isDebugEnabled();
	private static QueueConnectionFactory qConFactory = null;
	private static Context jndiContext = null;
	private static Queue requestQueue = null;

	static {
		// Both lookups share one try, so the factory is always resolved before the queue; a
		// non-null requestQueue therefore implies a non-null qConFactory.
		try {
			jndiContext = new InitialContext();
			qConFactory = (QueueConnectionFactory) jndiContext.lookup(SystemConfig.getInstance().getProperty("activity.jms.connectionFactoryName"));
			requestQueue = (Queue) jndiContext.lookup(SystemConfig.getInstance().getProperty("activity.jms.requestQueueName"));

		} catch (NamingException e) {
			log.error("", e, new Object[]{"activity.errorGettingJndiResource"});
		}
	}

	/*
	 * (non-Javadoc)
	 * @see oracle.communications.inventory.api.project.activity.ActivityDispatcher#dispatchActivity(java.util.List)
	 */
	@Override
	public void dispatchActivity(List<Activity> activities) throws ValidationException {

		QueueConnection qCon = null;
		QueueSession qSession = null;
		QueueSender qSender = null;

		if (isDebugEnabled) {
			log.debug("", new Object[]{"Posting the Activities to JMS Queue"});
		}
		// When either JNDI lookup failed at class load, requestQueue is null and this branch is
		// skipped.
		if (requestQueue != null) {
			List<String> activityIdList = new ArrayList<String>(activities.size());

			// Get list of aciviyt IDs
			for (Activity activity : activities) {
				// Only the OIDs travel in the message; the Activity objects themselves are not
				// sent.
				activityIdList.add(activity.getOid());
			}

			try {
				qCon = qConFactory.createQueueConnection();
				// A non-transacted session with auto-acknowledge means the send takes effect
				// immediately, with no commit step.
				qSession = qCon.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
				qSender = qSession.createSender(requestQueue);

				ObjectMessage objectMessage = qSession.createObjectMessage();
				// The subject is captured on the sending thread and carried in the message
				// alongside the ID list.
				ActivityMessage message = new ActivityMessage(UserEnvironmentFactory.getUserEnvironment().getCurrentSubject(), activityIdList);

				objectMessage.setObject(message);
				qSender.send(objectMessage);
				if (isDebugEnabled) {
					log.debug("", new Object[]{"Posted the Activities to JMS Queue"});
				}
			} catch (JMSException e) {
				log.validationException("activity.errorPostingActivityToJMSQueue", new ValidationException(e));
			} finally {
				// Each close has its own try, so a failure closing the sender still lets the
				// session and connection be closed.
				if (qSender != null) {
					try {
						qSender.close();
					} catch (JMSException e) {
						log.debug("", new Object[]{"Error occurred while closing jms queue sender"});
					}
				}
				if (qSession != null) {
					try {
						qSession.close();
					} catch (JMSException jmse) {
						log.debug("", new Object[]{"Error occurred while closing jms queue session"});
					}
				}
				if (qCon != null) {
					try {
						qCon.close();
					} catch (JMSException jmse) {
						log.debug("", new Object[]{"Error occurred while closing jms queue connection"});
					}
				}
			}
		} else {
			// Reached when requestQueue is null, so the failure to resolve the queue at class load
			// is reported here on every dispatch.
			log.validationException("activity.errorPostingActivityToJMSQueue", new ValidationException());
		}
	}
}
