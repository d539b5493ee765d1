/*
 * Locks entities by inserting one row per entity into the lock table registered for its class,
 * keyed by LOCKEDENTITYID. An insert that throws SQLException is treated as "not lockable" and the
 * next candidate is tried. Each lock row carries the policy's expiration time as ENDDATE. The
 * cursor variant pages through results and reuses the collection variant, releasing any surplus
 * locks. releaseLock deletes lock rows by entity id, grouped per table.
 */
package oracle.communications.inventory.api.common.impl;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.communications.inventory.api.common.BaseInvManager;
import oracle.communications.inventory.api.common.RowLockManager;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.policy.LockPolicy;
import oracle.communications.inventory.api.framework.security.UserEnvironment;
import oracle.communications.inventory.api.framework.security.impl.UserEnvironmentFactory;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.Persistent;

import org.eclipse.persistence.queries.Cursor;
import org.eclipse.persistence.queries.CursoredStream;

/**
 * Row lock implementation for entity.
 */

public class RowLockManagerImpl extends BaseInvManager implements RowLockManager {
	
	/**
	 * Number of rows pulled from the cursor for each call to the collection-based lock.
	 */
	private static final int PAGE_SIZE = 50;
	private static Log log = LogFactory.getLog();
	/**
	 * ENTITYID comes from a sequence. The entity's class prefix is spliced between the quote
	 * ending this string and SUFFIX2. For example, class "TelephoneNumberDAO" gives prefix
	 * "TelephoneNumber" and ENTITYCLASS 'TelephoneNumberRowLockDAO'.
	 */
	private static String INSERT_QUERY_SUFFIX1 = " (ENTITYID, ENTITYCLASS, ENTITYVERSION, STARTDATE, LASTMODIFIEDDATE, ENDDATE, LOCKEDENTITYID, CREATEDDATE, LASTMODIFIEDUSER, CREATEDUSER)"
	        		+ " VALUES (ROWLOCKENTITY_SEQ.nextVal, '";
	/**
	 * Bind parameters: 1 is ENDDATE (the policy expiry), 2 is LOCKEDENTITYID, 3 is
	 * LASTMODIFIEDUSER and 4 is CREATEDUSER.
	 */
	private static String INSERT_QUERY_SUFFIX2 = "RowLockDAO', '1', sysdate, sysdate, ?, ?, sysdate, ?, ?)";
	private static String INSERT_QUERY_PREFIX = "INSERT INTO ";

	/**
	 * Tries entities in iteration order until lockPolicy.getNumberOfResources() of them are
	 * locked, and returns only those that were locked.
	 */
	@SuppressWarnings("squid:S3776")
	@Override
	public <E extends Persistent> Collection<E> lock(final Collection<E> entities, final LockPolicy lockPolicy)
			throws ValidationException {
		// An empty input is returned unchanged, without opening a connection.
		if (Utils.isEmpty(entities)) {
			return entities;
		}
		final Collection<E> returnList = new ArrayList<>((int) lockPolicy.getNumberOfResources());
		int i = 0;
		Connection conn = null;
		PreparedStatement pstmt = null;
		String query = null;
		// This starts empty so that the first entity always prepares a statement. After that,
		// consecutive entities of the same class reuse it, and each change of class closes it and
		// prepares a new one.
		String lastEntityClass = "";
		String entityRowLockClass = "";
		try {
			UserEnvironment userEnvironment = UserEnvironmentFactory.getUserEnvironment();
			String user = userEnvironment.getUserName();
			conn = Utils.getConnection(true, false);

			for (E entity : entities) {
				try {
					String entityClass = entity.getClass().getSimpleName();
					boolean result = false;
					if (!entityClass.equals(lastEntityClass)) {
						String tableName = typeRegistry.getRowLockEnabledMap().get(entityClass);
						if (entityClass.endsWith("DAO")) {
							entityRowLockClass = entityClass.substring(0, entityClass.indexOf("DAO"));
						}
						query = INSERT_QUERY_PREFIX + tableName + INSERT_QUERY_SUFFIX1 + entityRowLockClass
                                + INSERT_QUERY_SUFFIX2;
						if (pstmt != null) {
							pstmt.close();
						}
						pstmt = conn.prepareStatement(query);
						// Expiry and user are the same for every entity, so they are bound once
						// per prepared statement.
						Timestamp date = new Timestamp(lockPolicy.getExpirationTimeStamp().getTime());
						pstmt.setTimestamp(1, date);
						pstmt.setString(3, user);
						pstmt.setString(4, user);
						lastEntityClass = entityClass;
					}
					// The entity id is the only parameter that changes between inserts on the same
					// statement.
					pstmt.setLong(2, entity.getEntityId());

					try {
						pstmt.executeUpdate();
						result = true;
					} catch (SQLException sqle) {
						/**
						 * Nothing to do ; after returning false , we will try
						 * with next resource
						 */
						if (log.isDebugEnabled()) {
							log.debug("", "Exception when trying to lock resource" + entity.getOid());
						}
					}
					if (result) {
						returnList.add(entity);
						i++;
					}
					// Stops as soon as the target is reached. For example, with a target of 3 and
					// ten entities where the second insert fails, four inserts are attempted.
					if (i >= lockPolicy.getNumberOfResources()) {
						break;
					}
				} catch (Throwable e) {
					log.error("", e);
				}
			}
		} catch (Exception e) {
			if (log.isDebugEnabled()) {
				log.debug("", "Exception when inserting the record");
			}
		} finally {
			try {
				pstmt.close();
			} catch (Exception e) {
				if (log.isDebugEnabled()) {
					log.debug("", "Exception when clsoing statement");
				}
			}
			try {
				conn.close();
			} catch (Exception e) {
				if (log.isDebugEnabled()) {
					log.debug("", "Exception when clsoing connection");
				}
			}

		}
		return returnList;
	}
	
	/**
	 * Takes candidates from the cursor, which must be a CursoredStream, in pages of PAGE_SIZE, and
	 * stops once the policy's count is held or the cursor is exhausted.
	 */
	@Override
	public <E extends Persistent> Collection<E> lock(final Cursor cursor, final LockPolicy lockPolicy)
			throws ValidationException {
		final Collection<E> returnList = new ArrayList<>((int) lockPolicy.getNumberOfResources());
		CursoredStream resultCursor = (CursoredStream) cursor;
		try {
		  while (!resultCursor.atEnd()) {
			List<E> entities = (List) resultCursor.next(PAGE_SIZE);
			Collection<E> lockedEntities = lock(entities, lockPolicy);
			// Each page call can lock up to the full target, so any overshoot is trimmed. For
			// example, with a target of 10 and 7 already held, a page that locks 5 keeps 3 and
			// releases the other 2.
			int remaining = (int) lockPolicy.getNumberOfResources() - returnList.size();
			if (lockedEntities.size() > remaining) {
				List<E> lockedList = new ArrayList<>(lockedEntities);
				// The surplus lock rows are deleted rather than left in place until their expiry.
				releaseLock(new ArrayList<>(lockedList.subList(remaining, lockedList.size())));
				lockedEntities = lockedList.subList(0, remaining);
			}
			returnList.addAll(lockedEntities);
			if (returnList.size() >= lockPolicy.getNumberOfResources()) {
				break;
			}
		  }
		} catch (Exception e) {
			if (log.isDebugEnabled()) {
				log.debug("", "Exception when inserting the record");
			}
		} finally {
			// The cursor is closed on every path, including after an early break.
			if (resultCursor != null) {
				resultCursor.close();
			}
		}
		return returnList;
	}

	@Override
	public <E extends Persistent> void releaseLock(final Collection<E> entities) throws ValidationException {
		// Entities are grouped by lock table so each table receives one delete statement. Classes
		// that map to the same table share that statement.
		if (!Utils.isEmpty(entities)) {
			StringBuilder filterStr;
			Map<String, List<Persistent>> entityRowLockTableMap = new HashMap<>();
			List<Persistent> entityList = null;

			for (final Persistent entity : entities) {
				final String entityClass = entity.getClass().getSimpleName();
				String tableName = typeRegistry.getRowLockEnabledMap().get(entityClass);
				if (!entityRowLockTableMap.containsKey(tableName)) {
					entityList = new ArrayList<>();
					entityRowLockTableMap.put(tableName, entityList);
				}
				entityRowLockTableMap.get(tableName).add(entity);
			}
			for (String tableName : entityRowLockTableMap.keySet()) {
				filterStr = new StringBuilder();
				filterStr.append("delete from " + tableName + " o where o.lockedEntityId IN ( ");
				entityList = entityRowLockTableMap.get(tableName);
				int j = 0;
				boolean firstElement = true;
				// IN lists are split into groups of at most 1000 ids
				for (Persistent entity : entityList) {
					// For example, 2500 ids produce IN (1000 ids) OR IN (1000 ids) OR IN (500
					// ids).
					if (j == 1000) {
						firstElement = true;
						j = 0;
						filterStr.append(") OR o.lockedEntityId IN (");
					}
					if (!firstElement) {
						filterStr.append(",");
					}
					filterStr.append(entity.getEntityId());
					firstElement = false;
					j++;
				}
				filterStr.append(")");
				Connection conn = null;
				PreparedStatement pstmt = null;
				// Each table uses its own connection. A failure is only logged at debug level, and
				// the remaining tables are still processed.
				try {
					conn = Utils.getConnection(true, false);
					pstmt = conn.prepareStatement(filterStr.toString());
					pstmt.executeUpdate();
				} catch (Exception e) {
					if (log.isDebugEnabled()) {
						log.debug("", "Exception when deleting resource");
					}
				} finally {
					try {
						pstmt.close();
					} catch (Exception e) {
						if (log.isDebugEnabled()) {
							log.debug("", "Exception when clsoing statement");
						}
					}
					try {
						conn.close();
					} catch (Exception e) {
						if (log.isDebugEnabled()) {
							log.debug("", "Exception when clsoing connection");
						}
					}

				}
			}
		}
	}
	
	/**
	 * Locks a single entity, using the caller-supplied class name instead of the entity's runtime
	 * class. Returns true only when the insert succeeded.
	 */
	public boolean lock(final Persistent entity, final LockPolicy lockPolicy, String className) throws Exception {
		Connection conn = null;
		PreparedStatement pstmt = null;
		String entityRowLockClass = "";
		boolean result = false;
		try {
			UserEnvironment userEnvironment = UserEnvironmentFactory.getUserEnvironment();
			String user = userEnvironment.getUserName();
			conn = Utils.getConnection(true, false);
			// className must be a key of the row-lock map. The "DAO" suffix rule matches the
			// collection variant.
			String tableName = typeRegistry.getRowLockEnabledMap().get(className);
			if (className.endsWith("DAO")) {
				entityRowLockClass = className.substring(0, className.indexOf("DAO"));
			}
			String query = INSERT_QUERY_PREFIX + tableName + INSERT_QUERY_SUFFIX1 + entityRowLockClass
					+ INSERT_QUERY_SUFFIX2;
			pstmt = conn.prepareStatement(query);
			Timestamp date = new Timestamp(lockPolicy.getExpirationTimeStamp().getTime());
			pstmt.setTimestamp(1, date);
			pstmt.setLong(2, entity.getEntityId());
			pstmt.setString(3, user);
			pstmt.setString(4, user);
			try {
				pstmt.executeUpdate();
				result = true;
			} catch (SQLException sqle) {
				if (log.isDebugEnabled()) {
					log.debug("", "Exception when trying to lock resource" + entity.getOid());
				}
			}
		} catch (Exception e) {
			log.error("", e);
		} finally {
			try {
				pstmt.close();
			} catch (Exception e) {
				if (log.isDebugEnabled()) {
					log.debug("", "Exception when clsoing statement");
				}
			}
			try {
				conn.close();
			} catch (Exception e) {
				if (log.isDebugEnabled()) {
					log.debug("", "Exception when clsoing connection");
				}
			}

		}
		return result;
	}

}
