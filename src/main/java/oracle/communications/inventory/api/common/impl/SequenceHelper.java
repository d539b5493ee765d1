/*
 * Builds Oracle CREATE, ALTER and DROP SEQUENCE statements from DatabaseSequence settings and runs
 * each on its own connection. During import, processSequences sends entity identification
 * specifications and sequence specifications through processDBSequence, which creates a sequence,
 * or alters it, or drops and recreates it when the name is taken. Separately, numbers are handed
 * out per process and context from the PROCESSSEQUENCE table. getProcessSequenceValue locks a row,
 * advances its NEXTVALUE by the quantity and commits. For connectivity serials and segments, gap
 * queries over PIPE first look for unused ranges, and getNextValue and nextNonContiguousValues
 * choose from them before falling back to the counter.
 */
package oracle.communications.inventory.api.common.impl;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import oracle.communications.inventory.api.common.container.SequenceValue;
import oracle.communications.inventory.api.entity.EntityIdentificationSpecification;
import oracle.communications.inventory.api.entity.GeographicPlace;
import oracle.communications.inventory.api.entity.Network;
import oracle.communications.inventory.api.entity.PacketVirtualNetwork;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.SequenceProcessType;
import oracle.communications.inventory.api.entity.SequenceSpecification;
import oracle.communications.inventory.api.entity.ServiceNetwork;
import oracle.communications.inventory.api.entity.Specification;
import oracle.communications.inventory.api.exception.DuplicateSequenceException;
import oracle.communications.inventory.api.exception.SequenceNotFoundException;
import oracle.communications.inventory.api.framework.config.SystemConfig;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.security.UserEnvironment;
import oracle.communications.inventory.api.framework.security.impl.UserEnvironmentFactory;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.entity.impl.EntityIdentificationSpecificationDAO;
import oracle.communications.platform.entity.impl.SequenceSpecificationDAO;
import oracle.communications.platform.ies.FieldValue;
import oracle.communications.platform.ies.ReflectionUtil;
import oracle.communications.platform.ies.Stage;
import oracle.communications.platform.ies.StageHandlerContext;
import oracle.communications.platform.ies.StageObject;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.Persistent;
import oracle.communications.platform.persistence.impl.PersistentImpl;

/**
 * Creates, updates, drops and reads database sequences over JDBC, and hands
 * out values tracked in the PROCESSSEQUENCE table.
 */
public class SequenceHelper {
	/** Logger */
	private static final Log log = LogFactory.getLog(SequenceHelper.class);

	/** Default cache size */
	private String defaultCacheSize = SystemConfig.getInstance().getProperty("db.sequence.cacheSize", "20");

	/**
	 * Generates sequence creation sql
	 * @param sequence {@link DatabaseSequence} 
	 * @return String create sequence sql
	 */
	private String generateCreateSQL(DatabaseSequence sequence) {
		// The statement is CREATE SEQUENCE and the name, then the options shared with ALTER, then
		// MINVALUE and START WITH, which only CREATE gets. For a minimum of "100" the tail reads "
		// MINVALUE 100 START WITH 100".
		StringBuilder sb = new StringBuilder("CREATE SEQUENCE ");
		sb.append(sequence.getSequenceName());
		sb = sb.append(getGenericSequenceSQL(sequence));
		// When checkBlank reports the minimum as blank, both MINVALUE and START WITH fall back to
		// 1.
		if (!Utils.checkBlank(sequence.getMinimumValue())) {
			sb.append(" MINVALUE " + sequence.getMinimumValue());
			sb.append(" START WITH " + sequence.getMinimumValue());
		} else {
			sb.append(" MINVALUE 1 ");
			sb.append(" START WITH 1 ");
		}
		return sb.toString();
	}

	/**
	 * Generates remaining sequence creation sql
	 * @param sequence {@link DatabaseSequence}
	 * @return String sequence creation sql
	 */
	private String getGenericSequenceSQL(DatabaseSequence sequence) {
		// Each option starts with a space, so the fragment can follow the sequence name directly.
		// Example: increment "5", no maximum, cachable with no cache size and the default "20",
		// not cycling, ordered gives " INCREMENT BY 5 CACHE 20  NOCYCLE  ORDER ".
		StringBuilder sb = new StringBuilder();
		if (!Utils.checkBlank(sequence.getIncrementBy()))
			sb.append(" INCREMENT BY " + sequence.getIncrementBy());
		else {
			sb.append(" INCREMENT BY 1 ");
		}

		// With no maximum, no MAXVALUE clause is written. CREATE then takes the database default,
		// and ALTER leaves the current maximum as it is.
		if (!Utils.checkBlank(sequence.getMaximumValue()))
			sb.append(" MAXVALUE " + sequence.getMaximumValue());

		if (sequence.isCachable()) {
			if (!Utils.checkBlank(sequence.getCacheSize()))
				sb.append(" CACHE " + sequence.getCacheSize());
			else {
				// defaultCacheSize is read from the db.sequence.cacheSize setting, or "20" when
				// unset, once per SequenceHelper instance.
				sb.append(" CACHE " + defaultCacheSize + " ");
			}
		} else {
			sb.append(" NOCACHE ");
		}

		if (sequence.isCycle())
			sb.append(" CYCLE ");
		else

			sb.append(" NOCYCLE ");
		if (sequence.isOrdered())
			sb.append(" ORDER ");
		else {
			sb.append(" NOORDER ");
		}
		return sb.toString();
	}

	/**
	 * Generates sql for updating an existing sequence
	 * @param sequence {@link DatabaseSequence}
	 * @return String update sequence sql
	 */
	private String generateAlterSQL(DatabaseSequence sequence) {
		// ALTER reuses only the shared options and carries no MINVALUE or START WITH. A minimum
		// therefore takes effect only when processDBSequence drops and recreates the sequence.
		StringBuilder sb = new StringBuilder("ALTER SEQUENCE ");
		sb.append(sequence.getSequenceName());
		sb = sb.append(getGenericSequenceSQL(sequence));
		return sb.toString();
	}

	/**
	 * Attempt to create sequence
	 *
	 * @param sequence {@link DatabaseSequence}
	 *
	 * @return boolean true if sequence is created successfully, false otherwise
	 * @throws DuplicateSequenceException if sequence exists (name already used)
	 */

	public boolean createSequence(DatabaseSequence sequence) throws DuplicateSequenceException {
		// Any failure other than the name being in use is only logged and leaves created false, so
		// callers must check the result.
		boolean created = false;
		Connection connection = null;
		PreparedStatement preparedStatement = null;
		try {
			String sql = generateCreateSQL(sequence);
			if (SequenceHelper.log.isDebugEnabled()) {
				SequenceHelper.log.debug("", new Object[] { "Creating sequence" });
				SequenceHelper.log.debug("", new Object[] { sql });
			}
			// Each statement gets its own connection, which the finally block closes.
			connection = Utils.getConnection(false, false);
			preparedStatement = connection.prepareStatement(sql);
			preparedStatement.executeUpdate();
			created = true;
		} catch (Exception e) {
			// ORA-00955 is Oracle's name-already-used error. It becomes
			// DuplicateSequenceException, and processDBSequence relies on that exception to take
			// its alter or recreate path.
			if (e.getMessage().indexOf("ORA-00955") > -1)
				throw new DuplicateSequenceException();
			log.error("", e, new Object[0]);
		} finally {
			// Each close has its own try, so a failure closing the statement, including when it
			// was never prepared, still lets the connection close.
			try {
				preparedStatement.close();
			} catch (Exception e) {
			}
			try {
				connection.close();
			} catch (Exception e) {
			}
		}
		return created;
	}

	/**
	 * Attempt to update sequence
	 *
	 * @param sequence {@link DatabaseSequence}
	 *
	 * @return boolean true if sequence is updated successfully, false otherwise
	 */
	private boolean updateSequence(DatabaseSequence sequence) {
		// Failures are logged and give false; processDBSequence does not look at the result.
		boolean updated = false;
		Connection connection = null;
		PreparedStatement preparedStatement = null;
		try {
			String sql = generateAlterSQL(sequence);
			if (SequenceHelper.log.isDebugEnabled()) {
				SequenceHelper.log.debug("", new Object[] { "Updating Sequence" });
				SequenceHelper.log.debug("", new Object[] { sql });
			}
			connection = Utils.getConnection(false, false);
			preparedStatement = connection.prepareStatement(sql);
			preparedStatement.executeUpdate();
			updated = true;
		} catch (Exception e) {
			log.error("", e, new Object[0]);
		} finally {
			try {
				preparedStatement.close();
			} catch (Exception e) {
			}
			try {
				connection.close();
			} catch (Exception e) {
			}
		}
		return updated;
	}

	/**
	 * Process the database sequence information
     *
	 * @param sequence - Database sequence to be created/updated
	 */
	public void processDBSequence(DatabaseSequence sequence) {
		// Creation is tried first, and only a taken name leads to comparing the live sequence with
		// the wanted minimum. Example: minimum "1000" and a sequence now yielding 1500 means it is
		// altered in place and keeps its position. If it yields 10, it is dropped and recreated
		// from 1000. Other create failures return false and are ignored here.
		long currentValue = 0;
		long minValue = 0;
		try {
			createSequence(sequence);
		} catch (DuplicateSequenceException dse) {
			try {
				// Reading NEXTVAL advances the existing sequence by one increment. A read failure
				// throws, and the Throwable handler below logs it, leaving the sequence as it is. A
				// blank or non-numeric minimum makes Long.valueOf throw, and the Throwable handler
				// below logs it.
				currentValue = getNextValue(sequence.getSequenceName());
				minValue = Long.valueOf(sequence.getMinimumValue());
				if (currentValue > minValue)
					updateSequence(sequence);
				else {
					// Recreation starts at the minimum, because generateCreateSQL writes START
					// WITH from getMinimumValue.
					sequence.setStartWith(sequence.getMinimumValue());
					try {
						// The drop must come first or the CREATE hits the name in use again. If
						// the drop fails it only returns false, and the create then throws
						// DuplicateSequenceException, which the catch below logs.
						dropSequence(sequence.getSequenceName());
						createSequence(sequence);
					} catch (Exception ee) {
						log.error("", ee, new Object[0]);
					}
				}
			} catch (Throwable t) {
				log.error("", t, new Object[0]);
			}
		}
	}

	/**
	 * Attempts to drop sequence
	 *
	 * @param sequenceName - Given sequence name to be dropped
	 *
	 * @return boolean if deleted, else false
	 */
	public boolean dropSequence(String sequenceName) {
		// Any failure, such as the sequence not existing, is logged and gives false; nothing is
		// thrown.
		boolean dropped = false;
		Connection connection = null;
		PreparedStatement preparedStatement = null;
		try {
			if (SequenceHelper.log.isDebugEnabled()) {
				SequenceHelper.log.debug("", new Object[] { "Dopping sequence " + sequenceName });
			}
			connection = Utils.getConnection(false, false);
			preparedStatement = connection.prepareStatement(" DROP SEQUENCE " + sequenceName);
			preparedStatement.executeUpdate();
			dropped = true;
		} catch (Exception e) {
			log.error("", e, new Object[0]);
		} finally {
			try {
				preparedStatement.close();
			} catch (Exception e) {
			}
			try {
				connection.close();
			} catch (Exception e) {
			}
		}
		return dropped;
	}

	/**
	 * Attempts to query the database for the next value of the given sequence
	 *
	 * @param sequenceName - Given sequence name
	 * @return long - the next value
     * @throws SequenceNotFoundException if sequence does not exist
	 */

	public long getNextValue(String sequenceName) throws SequenceNotFoundException {
		long nextValue = 0;
		Connection connection = null;
		PreparedStatement preparedStatement = null;
		ResultSet rs = null;
		try {
			connection = Utils.getConnection(false, false);
			// NEXTVAL both reads and consumes a value, so each call advances the sequence by one
			// increment. DUAL is Oracle's one-row table. The name is placed into the SQL text and
			// must be a valid sequence identifier.
			preparedStatement = connection.prepareStatement(" SELECT  " + sequenceName + ".NEXTVAL FROM DUAL");
			rs = preparedStatement.executeQuery();
			rs.next();
			nextValue = rs.getLong(1);
		} catch (Exception e) {
			// ORA-02289 means the sequence does not exist. Other failures are logged and
			// rethrown.
			if (e.getMessage().indexOf("ORA-02289") > -1)
				throw new SequenceNotFoundException();
			log.error("", e, new Object[0]);
			throw new RuntimeException(e);
		} finally {
			try {
				rs.close();
			} catch (Exception e) {
			}
			try {
				preparedStatement.close();
			} catch (Exception e) {
			}
			try {
				connection.close();
			} catch (Exception e) {
			}
		}
		return nextValue;

	}

	/**
	 * Utility to generate sequence name from dao class under which the sequence
	 * has to be created or read
	 *
	 * @param klass {@link Class}
	 * @return String sequence name without schema owner
	 *
	 */
	public static final String getSequenceName(Class klass) {
		// Only the simple name is used, so the package is dropped. A class whose simple name is
		// Network gives "Network_SEQ".
		String sequenceName = null;
		sequenceName = klass.getSimpleName();
		return sequenceName + "_SEQ";
	}

	/**
	 * Utility to generate sequence name from dao class under which the sequence
	 * has to be created or read
	 *
     * @param entity {@link Persistent}
     * @return String sequence name without schema owner
     *
	 */
	public static final String getSequenceName(Persistent entity) {
		// A null entity gives null. Each of the four listed kinds maps to the class registered for
		// its parent type, so a ServiceNetwork and a PacketVirtualNetwork share the Network
		// sequence. Any other entity uses its runtime class. The chosen class goes through
		// typeRegistry.interfaceFor, and that result's simple name plus _SEQ is the name.
		if (entity == null)
			return null;
		Class daoClass = null;
		if ((entity instanceof GeographicPlace) || (entity instanceof Pipe) || (entity instanceof ServiceNetwork)
				|| (entity instanceof PacketVirtualNetwork)) {
			if (entity instanceof GeographicPlace) {
				daoClass = PersistenceHelper.typeRegistry.classFor(GeographicPlace.class);
			} else if (entity instanceof Pipe) {
				daoClass = PersistenceHelper.typeRegistry.classFor(Pipe.class);
			} else if ((entity instanceof ServiceNetwork) || (entity instanceof PacketVirtualNetwork))
				daoClass = PersistenceHelper.typeRegistry.classFor(Network.class);
		} else {
			daoClass = entity.getClass();
		}
		return getSequenceName(PersistenceHelper.typeRegistry.interfaceFor(daoClass));
	}

	/**
	 * Returns fieldValue from the given stage object
	 */
	private static Object getValueFromStageObject(StageHandlerContext context, StageObject stageObject, Class daoClass,
			String fieldName) throws Exception {

		Object value = null;

		try {

			// Staged field values are keyed by field name.
			Map<String, FieldValue> fieldValues = stageObject.getFieldValues();
			FieldValue fielValue = fieldValues.get(fieldName);
			// The field's declared generic type on the DAO class tells FieldValue what to convert
			// to. Any failure, including an absent field value, is logged and stops the import.
			Field field = ReflectionUtil.getField(daoClass, fieldName);
			value = fielValue.getValue(context, null, field.getGenericType());
		} catch (Exception t) {
			log.exception("", t, new Object[0]);
		}

		return value;
	}

	/**
	 * Process the EntityIdentificationSpecification Object and creates the
	 * sequence
	 */
	private void processEntityIdSequence(StageHandlerContext context, StageObject eIdObject) throws Exception {

		try {
			SequenceSpecification sequenceSpec = null;

			String entityIdSpecName = null;

			// The staged name only locates the persisted specification. The sequence is named
			// "ID_" plus that specification's entity id, so entity id 4021 gives ID_4021.
			// iterator().next() needs at least one match; with none it throws
			// NoSuchElementException. The finder is closed either way.
			entityIdSpecName = (String) getValueFromStageObject(context, eIdObject,
					EntityIdentificationSpecificationDAO.class, "name");

			Finder specFinder = PersistenceHelper.makeFinder();
			try {
				Specification spec = (Specification) specFinder
						.findByName(EntityIdentificationSpecification.class, entityIdSpecName).iterator().next();
				entityIdSpecName = "ID_" + spec.getEntityId();
			} finally {
				specFinder.close();
			}
			sequenceSpec = (SequenceSpecification) getValueFromStageObject(context, eIdObject,
					EntityIdentificationSpecificationDAO.class, "sequenceSpecification");

			DatabaseSequence sequence = new DatabaseSequence();

			sequence.setSequenceName(entityIdSpecName);
			sequence.setIncrementBy(Long.valueOf(sequenceSpec.getIncrementValue()).toString());

			Long minValue = sequenceSpec.getMinValue();
			Long maxValue = sequenceSpec.getMaxValue();

			// A maximum below the minimum is logged under import.invalidMaxValue, but the sequence
			// is still processed with both values.
			if (maxValue.longValue() < minValue.longValue()) {
				log.error("import.invalidMaxValue", new Object[] { sequenceSpec.getName() });
			}

			// Only a positive maximum is written. Example: minimum 1 and maximum 0 produce no
			// MAXVALUE clause and a minimum of "1".
			if (maxValue.longValue() > 0L) {
				sequence.setMaximumValue(maxValue.toString());
			}

			sequence.setMinimumValue(minValue.toString());

			// A separate SequenceHelper runs the DDL, and it reads defaultCacheSize from
			// SystemConfig again.
			SequenceHelper sequenceHelper = new SequenceHelper();

			try {
				sequenceHelper.processDBSequence(sequence);
			} catch (Exception e) {
				log.exception("", e, new Object[0]);
			}
		} catch (Exception t) {
			throw t;
		}
	}

	/**
	 * Creates/updates the sequences for the entity identification and sequence
	 * specifications of the given stage
	 */
	public void processSequences(StageHandlerContext context, Stage stage) throws Exception {

		// Each stage object's class is loaded and instantiated with its no-argument constructor
		// only to test its type. A class that cannot be loaded or built, or is not a
		// PersistentImpl, throws and ends the loop. Objects are handled in collection order, and
		// types other than the two below are skipped.
		Collection<StageObject> stageObjects = stage.getStageObjects();

		try {
			for (StageObject stageObject : stageObjects) {

				PersistentImpl persistent = null;

				try {
					Class clazz = Class.forName(stageObject.getClassName());
					persistent = (PersistentImpl) clazz.newInstance();
				} catch (Exception e) {
					throw e;
				}

				// The EntityIdentificationSpecification test comes first, so an object of both
				// types goes only to processEntityIdSequence.
				if ((persistent instanceof EntityIdentificationSpecification)) {
					processEntityIdSequence(context, stageObject);
				}

				else if ((persistent instanceof SequenceSpecification)) {
					processSequenceSpecification(context, stageObject);
				}
			}
		} catch (Exception t) {
			throw t;
		}
	}

	/**
	 * Process the SequenceSpecification Object and updates the sequences using it
	 */
	private void processSequenceSpecification(StageHandlerContext context, StageObject stageObject) throws Exception {

		// finder runs the two native queries and seqSpecFinder looks up the specification; the
		// finally block closes both.
		Finder finder = null;
		Finder seqSpecFinder = null;

		try {

			finder = PersistenceHelper.makeFinder();

			String seqSpecEntitySpecName = (String) getValueFromStageObject(context, stageObject,
					SequenceSpecificationDAO.class, "name");

			seqSpecFinder = PersistenceHelper.makeFinder();
			SequenceSpecification seqSpec = seqSpecFinder
					.findByName(SequenceSpecification.class, seqSpecEntitySpecName).iterator().next();

			Long seqSpecEntityId = seqSpec.getEntityId();

			// The first query finds every sequence in the user's schema whose name ends in an
			// underscore and the specification's entity id. The underscore is escaped because LIKE
			// treats a bare one as any single character. Entity id 77 gives "%\_77", which matches
			// ID_77 but not ID177.
			finder.addParameter(Integer.valueOf(1), "SEQUENCE");
			finder.addParameter(Integer.valueOf(2), "%\\_" + seqSpecEntityId);

			Collection<String> sequenceCollection = finder
					.findByNativeSQL(" SELECT OBJECT_NAME FROM USER_OBJECTS WHERE OBJECT_TYPE= ? AND OBJECT_NAME LIKE ? ESCAPE '\\'");

			for (String sequenceName : sequenceCollection) {

				updateSequenceBySequenceSpecification(seqSpec, sequenceName);
			}

			// The same finder is reused for a second query with its own two parameters.
			finder.reset();

			finder.addParameter(Integer.valueOf(1), "SEQUENCE");
			finder.addParameter(Integer.valueOf(2), seqSpecEntityId);

			// The second query finds sequences whose name, after its last underscore, equals the
			// entity id of any entity identification specification pointing at this sequence
			// specification. Example: specification 77, with an identification specification of
			// ENTITYID 4021 and SEQUENCESPECIFICATION 77, picks ID_4021. A sequence found by both
			// queries is processed twice.
			Collection<String> eIDCollection = finder.findByNativeSQL(
					"SELECT O.OBJECT_NAME\nFROM USER_OBJECTS O, ENTITYIDSPECIFICATION E\nWHERE OBJECT_TYPE= ?\nAND SUBSTR(O.OBJECT_NAME, (INSTR(O.OBJECT_NAME, '_', -1) +1) , LENGTH(O.OBJECT_NAME)) = TO_CHAR(E.ENTITYID)\nAND E.SEQUENCESPECIFICATION=?");
			if (!Utils.isEmpty(eIDCollection)) {

				for (String sequenceName : eIDCollection) {

					updateSequenceBySequenceSpecification(seqSpec, sequenceName);
				}
			}
		}

		catch (Exception e) {
			throw e;
		} finally {
			if (finder != null) {

				finder.close();
			}
			if (seqSpecFinder != null) {
				seqSpecFinder.close();
			}
		}
	}

	/**
	 * updates the given sequence based on the given sequenceSpecification
	 */
	private void updateSequenceBySequenceSpecification(SequenceSpecification sequenceSpec, String sequenceName) {

		try {
			// Builds the same settings as processEntityIdSequence, but for an existing sequence
			// name, so processDBSequence normally finds the name taken and alters or recreates it.
			// Any failure, including a null minimum or maximum, is logged so the caller's loop
			// goes on.
			DatabaseSequence sequence = new DatabaseSequence();

			sequence.setSequenceName(sequenceName);
			sequence.setIncrementBy(Long.valueOf(sequenceSpec.getIncrementValue()).toString());

			Long minValue = sequenceSpec.getMinValue();
			Long maxValue = sequenceSpec.getMaxValue();

			if (maxValue.longValue() < minValue.longValue()) {
				log.error("import.invalidMaxValue", new Object[] { sequenceSpec.getName() });
			}

			if (maxValue.longValue() > 0L) {
				sequence.setMaximumValue(maxValue.toString());
			}

			sequence.setMinimumValue(minValue.toString());
			processDBSequence(sequence);
		}

		catch (Exception e) {
			log.error("", e, new Object[0]);
		}
	}

	/**
	 * updates the processsequence table with the given information
	 */
	private static String UPDATE_PROCESS_SEQUENCE = "UPDATE PROCESSSEQUENCE SET NEXTVALUE = ? WHERE process = ? and context = ? ";

	/**
	 * Runs on the caller's connection and neither commits nor closes it, so the write joins the
	 * caller's transaction while the row is still locked. When no row matches, nothing changes and
	 * no error is raised.
	 */
	private void updateProcessSequence(Connection conn, SequenceProcessType process, String context, long nextValue)
			throws Exception {
		PreparedStatement pstmt = null;
		try {
			UserEnvironment env1 = UserEnvironmentFactory.getUserEnvironment();
			env1.getUserName();
			String query = UPDATE_PROCESS_SEQUENCE;
			pstmt = conn.prepareStatement(query);
			pstmt.setLong(1, nextValue);
			pstmt.setString(2, process.getValue());
			pstmt.setString(3, context);
			pstmt.executeUpdate();
		} finally {
			try {
				pstmt.close();
			} catch (Exception e) {
				if (SequenceHelper.log.isDebugEnabled())
					SequenceHelper.log.debug("", new Object[] { "Exception when closing statement" });
			}
		}
	}

	/**
	 * inserts a record in the process sequence table with the given information
	 */

	private static String INSERT_PROCESS_SEQUENCE = "INSERT into PROCESSSEQUENCE (ENTITYID, ENTITYCLASS, CONTEXT, CREATEDDATE, CREATEDUSER, ENTITYVERSION, LASTMODIFIEDDATE, LASTMODIFIEDUSER, NEXTVALUE, PROCESS) VALUES (ENTITY_ID_SEQUENCE.nextval, 'ProcessSequenceDAO', ?, sysdate, ?, '1', sysdate, ?, ?, ?)";

	/**
	 * Creates the counter row for a process and context with NEXTVALUE set to quantity + 1,
	 * because this call hands out 1 through quantity and returns 1. Example: quantity 3 stores 4,
	 * and the caller uses 1, 2 and 3. ENTITYID comes from ENTITY_ID_SEQUENCE and both dates from
	 * sysdate.
	 */
	private int insertProcessSequence(SequenceProcessType process, String context, int quantity) throws Exception {
		Connection conn = null;
		PreparedStatement pstmt = null;
		int minimumValue = 1;
		try {
			UserEnvironment env1 = UserEnvironmentFactory.getUserEnvironment();
			String user = env1.getUserName();
			conn = Utils.getConnection(true, false);
			String query = INSERT_PROCESS_SEQUENCE;
			pstmt = conn.prepareStatement(query);
			pstmt.setString(1, context);
			pstmt.setString(2, user);
			pstmt.setString(3, user);
			pstmt.setInt(4, quantity + 1);
			pstmt.setString(5, process.getValue());
			pstmt.executeUpdate();
		} finally {
			try {
				pstmt.close();
			} catch (Exception e) {
				if (SequenceHelper.log.isDebugEnabled())
					SequenceHelper.log.debug("", new Object[] { "Exception when closing statement" });
			}
			try {
				conn.close();
			} catch (Exception e) {
				if (SequenceHelper.log.isDebugEnabled())
					SequenceHelper.log.debug("", new Object[] { "Exception when closing connection" });
			}
		}
		return minimumValue;
	}

	/**
	 * retrieves a specific record from the processsequence table with the given
	 * information
	 */

	private static String SELECT_PROCESS_SEQUENCE = "SELECT nextValue from PROCESSSEQUENCE WHERE process = ? and context = ? ";

	/**
	 * Appended to the select text, which ends in a space, this gives "... and context = ? FOR
	 * UPDATE OF nextValue". That form locks the matching row until its transaction ends.
	 */
	private static String SELECT_PROCESS_SEQUENCE_FORUPDATE = "FOR UPDATE OF nextValue";

	private int selectNextProcessSequence(SequenceProcessType process, String context, int quantity, boolean lock,
			Connection conn) throws Exception {
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		// -1 means no row exists yet for this process and context, and callers test for it.
		int nextValue = -1;
		boolean newConnectionCreated = false;
		try {
			UserEnvironment env1 = UserEnvironmentFactory.getUserEnvironment();
			env1.getUserName();
			// A connection passed in is used and left open, so a lock taken here lasts until the
			// caller commits. Only a connection opened here is closed.
			if (conn == null) {
				conn = Utils.getConnection(true, false);
				newConnectionCreated = true;
			}

			String query = SELECT_PROCESS_SEQUENCE;
			if (lock)
				query = query + SELECT_PROCESS_SEQUENCE_FORUPDATE;
			pstmt = conn.prepareStatement(query);
			pstmt.setString(1, process.getValue());
			pstmt.setString(2, context);
			rs = pstmt.executeQuery();
			// Only the first matching row is read, and its NEXTVALUE is read as an int.
			if (rs.next()) {
				nextValue = rs.getInt("nextValue");
			}
		} finally {
			try {
				pstmt.close();
			} catch (Exception e) {
				if (SequenceHelper.log.isDebugEnabled())
					SequenceHelper.log.debug("", new Object[] { "Exception when closing statement" });
			}
			try {
				if (newConnectionCreated) {
					conn.close();
				}
			} catch (Exception e) {
				if (SequenceHelper.log.isDebugEnabled())
					SequenceHelper.log.debug("", new Object[] { "Exception when closing connection" });
			}
		}
		return nextValue;
	}

	/**
	 * retrieves location based connectivities for the specified aNet,zNet,ratecode
	 * and function which is part of context and returns starting value,end value
	 * and count of values between start and end value.
	 */

	private static String CONNECTIVITY_LOCATION_BASED_PARTA = "SELECT a.RNUM A_RNUM, a.SERIAL A_SERIAL, B.RNUM B_RNUM, B.SERIAL B_SERIAL, (B.SERIAL - A.SERIAL - 1) COUNTA, DECODE((B.SERIAL - A.SERIAL - 1), 0, NULL, A.SERIAL+1) STARTING_SERIAL, DECODE((B.SERIAL - A.SERIAL - 1), 0, NULL, (B.SERIAL-1)) ENDING_SERIAL FROM (SELECT ROWNUM RNUM, SERIAL FROM ( SELECT TO_NUMBER(SERIAL) SERIAL FROM PIPE P, RATECODE R, CONNECTIVITYFUNCTION C WHERE ((P.ANETWORKLOCATIONENTITYCODE = ? and P.ZNETWORKLOCATIONENTITYCODE = ?) or (P.ZNETWORKLOCATIONENTITYCODE = ? and P.ANETWORKLOCATIONENTITYCODE = ?)) AND P.RATECODE = R.ENTITYID AND R.NAME = ? AND P.CONNECTIVITYFUNCTION = C.ENTITYID AND C.NAME = ? AND P.ENTITYCLASS in ('TDMFacilityDAO', 'PacketNetworkConnectivityDAO', 'PacketNetworkAccessConnectivityDAO', 'EthernetENNIConnectivityDAO', 'EthernetUNIConnectivityDAO', 'EthernetINNIConnectivityDAO') AND P.IDENTIFIERFORMAT = 'LOCATION_BASED' ORDER BY TO_NUMBER(SERIAL) ASC )) A, ";
	/**
	 * Part A above and this part B number the same ascending serial list with ROWNUM. That lets
	 * the suffix join each used serial to the next one.
	 */
	private static String CONNECTIVITY_LOCATION_BASED_PARTB = "(SELECT ROWNUM RNUM, SERIAL FROM (SELECT TO_NUMBER(SERIAL) SERIAL FROM PIPE P, RATECODE R, CONNECTIVITYFUNCTION C WHERE ((P.ANETWORKLOCATIONENTITYCODE = ? AND P.ZNETWORKLOCATIONENTITYCODE = ?) OR (P.ZNETWORKLOCATIONENTITYCODE = ? AND P.ANETWORKLOCATIONENTITYCODE = ?)) and P.RATECODE = R.ENTITYID AND R.NAME = ? AND P.CONNECTIVITYFUNCTION = C.ENTITYID AND C.NAME = ? AND P.ENTITYCLASS in ('TDMFacilityDAO', 'PacketNetworkConnectivityDAO', 'PacketNetworkAccessConnectivityDAO', 'EthernetUNIConnectivityDAO', 'EthernetENNIConnectivityDAO', 'EthernetINNIConnectivityDAO') AND P.IDENTIFIERFORMAT = 'LOCATION_BASED' ORDER BY TO_NUMBER(SERIAL) ASC )) B ";
	/**
	 * Keeps pairs of neighbouring serials whose distance exceeds the quantity, which are gaps with
	 * at least that many free values. Example: serials 3 and 8 with quantity 2 give 8 - 3 = 5 > 2,
	 * so COUNTA is 4, STARTING 4 and ENDING 7.
	 */
	private static String CONNECTIVITY_SUFFIX = "WHERE (a.RNUM + 1) = B.RNUM AND (B.SERIAL - a.SERIAL) > ?  /*QTY REQUESTED*/ ";

	/**
	 * This is the same neighbour pairing and quantity test, applied to segment numbers instead of
	 * serials.
	 */
	private static String CONNECTIVITY_SEGMENT_SUFFIX = "WHERE (a.RNUM + 1) = B.RNUM AND (B.SEGMENT - a.SEGMENT) > ?  /*QTY REQUESTED*/ ";

	/**
	 * Adds the range between the highest used serial and the PROCESSSEQUENCE next value when it
	 * exceeds the quantity. The union is sorted by its second column, A_SERIAL, so gaps come
	 * lowest first. Example: highest serial 20, next value 30 and quantity 5 give the gap 21 to 29
	 * with count 9.
	 */
	private static String CONNECTIVITY_LOC_BASED_END_GAP = " UNION (SELECT a.RNUM A_RNUM, a.SERIAL A_SERIAL, B.RNUM B_RNUM, B.SERIAL B_SERIAL, (B.SERIAL - A.SERIAL - 1) COUNTA, DECODE((B.SERIAL - A.SERIAL - 1), 0, NULL, A.SERIAL+1) STARTING_SERIAL, DECODE((B.SERIAL - A.SERIAL - 1), 0, NULL, (B.SERIAL-1)) ENDING_SERIAL FROM (SELECT ROWNUM RNUM, SERIAL FROM ( SELECT MAX(TO_NUMBER(SERIAL)) SERIAL FROM PIPE P, RATECODE R, CONNECTIVITYFUNCTION C WHERE ((P.ANETWORKLOCATIONENTITYCODE = ? and P.ZNETWORKLOCATIONENTITYCODE = ?) or (P.ZNETWORKLOCATIONENTITYCODE = ? and P.ANETWORKLOCATIONENTITYCODE = ?)) AND P.ENTITYCLASS in ('TDMFacilityDAO', 'PacketNetworkConnectivityDAO', 'PacketNetworkAccessConnectivityDAO', 'EthernetUNIConnectivityDAO', 'EthernetENNIConnectivityDAO', 'EthernetINNIConnectivityDAO') AND P.RATECODE = R.ENTITYID AND R.NAME = ? AND P.IDENTIFIERFORMAT = 'LOCATION_BASED' AND P.CONNECTIVITYFUNCTION = C.ENTITYID AND C.NAME = ?)) A, (SELECT ROWNUM RNUM, SERIAL FROM ( SELECT NEXTVALUE SERIAL FROM PROCESSSEQUENCE PS WHERE PS.PROCESS = ? AND PS.CONTEXT = ? ORDER BY TO_NUMBER(SERIAL) ASC)) B WHERE B.SERIAL - a.SERIAL > ? /*QTY*/ ) ORDER BY 2 ASC ";

	private ArrayList<SequenceValue> nextLocationBasedConnectivityValue(String context, int quantity) throws Exception {
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		ArrayList<SequenceValue> sequenceValues = new ArrayList();
		// The context is aNet|zNet|rateCode|function. Fewer than four parts throws
		// ArrayIndexOutOfBoundsException before any connection opens.
		String[] contextValues = context.split("\\|");
		String aNetLoc = contextValues[0];
		String zNetLoc = contextValues[1];
		String rateCode = contextValues[2];
		String function = contextValues[3];
		try {
			UserEnvironment env1 = UserEnvironmentFactory.getUserEnvironment();
			env1.getUserName();
			conn = Utils.getConnection(true, false);
			// The 22 parameters follow the placeholders in order. There are six for part A, six
			// for part B, the suffix quantity, six for the end-gap maximum, the process and
			// context of the counter row, and the end-gap quantity. In each group of four, the
			// third and fourth bind aNet to the Z end and zNet to the A end, so pipes in either
			// direction count.
			String query = CONNECTIVITY_LOCATION_BASED_PARTA + CONNECTIVITY_LOCATION_BASED_PARTB + CONNECTIVITY_SUFFIX
					+ CONNECTIVITY_LOC_BASED_END_GAP;
			pstmt = conn.prepareStatement(query);
			pstmt.setString(1, aNetLoc);
			pstmt.setString(2, zNetLoc);
			pstmt.setString(3, aNetLoc);
			pstmt.setString(4, zNetLoc);
			pstmt.setString(5, rateCode);
			pstmt.setString(6, function);
			pstmt.setString(7, aNetLoc);
			pstmt.setString(8, zNetLoc);
			pstmt.setString(9, aNetLoc);
			pstmt.setString(10, zNetLoc);
			pstmt.setString(11, rateCode);
			pstmt.setString(12, function);
			pstmt.setInt(13, quantity);
			pstmt.setString(14, aNetLoc);
			pstmt.setString(15, zNetLoc);
			pstmt.setString(16, aNetLoc);
			pstmt.setString(17, zNetLoc);
			pstmt.setString(18, rateCode);
			pstmt.setString(19, function);
			pstmt.setString(20, SequenceProcessType.LOCATION_BASED_CONNECTIVITY_IDENTIFIER_SERIAL_NBR.getValue());
			pstmt.setString(21, context);
			pstmt.setInt(22, quantity);
			rs = pstmt.executeQuery();
			while (rs.next()) {
				// DECODE gives NULL for an empty gap, and getInt reads SQL NULL as 0. Only a
				// quantity of 0 lets such adjacent serials through the filter.
				int startValue = rs.getInt("STARTING_SERIAL");
				int endValue = rs.getInt("ENDING_SERIAL");
				int count = rs.getInt("COUNTA");

				SequenceValue value = new SequenceValue(startValue, endValue, count);

				sequenceValues.add(value);
			}
		} finally {
			try {
				pstmt.close();
			} catch (Exception e) {
				if (SequenceHelper.log.isDebugEnabled())
					SequenceHelper.log.debug("", new Object[] { "Exception when closing statement" });
			}
			try {
				conn.close();
			} catch (Exception e) {
				if (SequenceHelper.log.isDebugEnabled())
					SequenceHelper.log.debug("", new Object[] { "Exception when closing connection" });
			}
		}
		return sequenceValues;
	}

	/**
	 * retrieves Service based connectivities for the specified functions and
	 * returns starting value,end value and count of values between start
	 * and end value.
	 */

	private static String CONNECTIVITY_SERIAL_SERVICE_BASED_PARTA = "SELECT a.RNUM A_RNUM, a.SERIAL A_SERIAL, B.RNUM B_RNUM, B.SERIAL B_SERIAL, (B.SERIAL - A.SERIAL - 1) COUNTA, DECODE((B.SERIAL - A.SERIAL - 1), 0, NULL, A.SERIAL+1) STARTING_SERIAL, DECODE((B.SERIAL - A.SERIAL - 1), 0, NULL, (B.SERIAL-1)) ENDING_SERIAL FROM (SELECT ROWNUM RNUM, SERIAL FROM ( SELECT TO_NUMBER(SERIAL) SERIAL FROM PIPE P, CONNECTIVITYFUNCTION C WHERE P.CONNECTIVITYFUNCTION = C.ENTITYID AND C.NAME = ? AND P.ENTITYCLASS in ('ServiceConnectivityDAO', 'PacketNetworkAccessConnectivityDAO', 'EthernetUNIConnectivityDAO') AND P.IDENTIFIERFORMAT = 'SERVICE_BASED' ORDER BY TO_NUMBER(SERIAL) ASC )) A, ";
	private static String CONNECTIVITY_SERIAL_SERVICE_BASED_PARTB = "(SELECT ROWNUM RNUM, SERIAL FROM (SELECT TO_NUMBER(SERIAL) SERIAL FROM PIPE P, CONNECTIVITYFUNCTION C WHERE P.CONNECTIVITYFUNCTION = C.ENTITYID AND C.NAME = ? AND P.ENTITYCLASS in ('ServiceConnectivityDAO','PacketNetworkAccessConnectivityDAO', 'EthernetUNIConnectivityDAO') AND P.IDENTIFIERFORMAT = 'SERVICE_BASED' ORDER BY TO_NUMBER(SERIAL) ASC )) B ";
	private static String CONNECTIVITY_SERIAL_SERVICE_BASED_END_GAP = " UNION (SELECT a.RNUM A_RNUM, a.SERIAL A_SERIAL, B.RNUM B_RNUM, B.SERIAL B_SERIAL, (B.SERIAL - A.SERIAL - 1) COUNTA, DECODE((B.SERIAL - A.SERIAL - 1), 0, NULL, A.SERIAL+1) STARTING_SERIAL, DECODE((B.SERIAL - A.SERIAL - 1), 0, NULL, (B.SERIAL-1)) ENDING_SERIAL FROM (SELECT ROWNUM RNUM, SERIAL FROM ( SELECT MAX(TO_NUMBER(SERIAL)) SERIAL FROM PIPE P, CONNECTIVITYFUNCTION C WHERE P.ENTITYCLASS in ('ServiceConnectivityDAO','PacketNetworkAccessConnectivityDAO', 'EthernetUNIConnectivityDAO') AND P.IDENTIFIERFORMAT = 'SERVICE_BASED' AND P.CONNECTIVITYFUNCTION = C.ENTITYID AND C.NAME = ?)) A, (SELECT ROWNUM RNUM, SERIAL FROM ( SELECT NEXTVALUE SERIAL FROM PROCESSSEQUENCE PS WHERE PS.PROCESS = ? AND PS.CONTEXT = ? ORDER BY TO_NUMBER(SERIAL) ASC)) B WHERE B.SERIAL - a.SERIAL > ? /*QTY*/ ) ORDER BY 2 ASC ";

	private ArrayList<SequenceValue> nextServiceBasedConnectivitySerialValue(String context, int quantity)
			throws Exception {
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		ArrayList<SequenceValue> sequenceValues = new ArrayList();
		// Only the first part of the context, the connectivity function, filters PIPE. The whole
		// context string still selects the PROCESSSEQUENCE row.
		String[] contextValues = context.split("\\|");
		String function = contextValues[0];

		try {
			UserEnvironment env1 = UserEnvironmentFactory.getUserEnvironment();
			env1.getUserName();
			conn = Utils.getConnection(true, false);
			// The seven parameters are the function for parts A and B, the suffix quantity, the
			// function for the end-gap maximum, the process, the context and the end-gap quantity.
			String query = CONNECTIVITY_SERIAL_SERVICE_BASED_PARTA + CONNECTIVITY_SERIAL_SERVICE_BASED_PARTB
					+ CONNECTIVITY_SUFFIX + CONNECTIVITY_SERIAL_SERVICE_BASED_END_GAP;
			pstmt = conn.prepareStatement(query);
			pstmt.setString(1, function);
			pstmt.setString(2, function);
			pstmt.setInt(3, quantity);
			pstmt.setString(4, function);
			pstmt.setString(5, SequenceProcessType.SERVICE_BASED_CONNECTIVITY_IDENTIFIER_SERIAL_NBR.getValue());
			pstmt.setString(6, context);
			pstmt.setInt(7, quantity);
			rs = pstmt.executeQuery();
			while (rs.next()) {
				int startValue = rs.getInt("STARTING_SERIAL");
				int endValue = rs.getInt("ENDING_SERIAL");
				int count = rs.getInt("COUNTA");

				SequenceValue value = new SequenceValue(startValue, endValue, count);

				sequenceValues.add(value);
			}
		} finally {
			try {
				pstmt.close();
			} catch (Exception e) {
				if (SequenceHelper.log.isDebugEnabled())
					SequenceHelper.log.debug("", new Object[] { "Exception when closing statement" });
			}
			try {
				conn.close();
			} catch (Exception e) {
				if (SequenceHelper.log.isDebugEnabled())
					SequenceHelper.log.debug("", new Object[] { "Exception when closing connection" });
			}
		}
		return sequenceValues;
	}

	/**
	 * compares starting value with sequence value row and also matches quantity
	 */
	private boolean isStartingValueAvailable(ArrayList<SequenceValue> values, int startingValue, int quantity) {

		// Returns true only when one gap holds the whole run from startingValue to startingValue +
		// quantity - 1. Example: gap 4 to 7 with start 5 and quantity 3 ends at 7, so true;
		// quantity 4 would end at 8, so false. A run spanning two gaps is not accepted.
		int size = values.size();

		for (int i = 0; i < size; i++) {
			SequenceValue value = values.get(i);
			if ((startingValue >= value.getStartingValue()) && (startingValue <= value.getEndingValue())) {
				int newEndValue = startingValue + quantity - 1;

				if (newEndValue <= value.getEndingValue()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * filters connectivity values based on starting value
	 */

	private ArrayList<SequenceValue> filterByStartingValue(ArrayList<SequenceValue> values, int startingValue,
			int quantity) {
		// Example: gaps 4 to 7 and 12 to 15 with starting value 6 give 6 to 7 with count 2,
		// followed by 12 to 15 unchanged.
		ArrayList<SequenceValue> newValues = new ArrayList();
		int size = values.size();
		boolean startingRowFound = false;
		for (int i = 0; i < size; i++) {
			SequenceValue value = values.get(i);
			// Gaps before the one holding startingValue are dropped. That gap is replaced by one
			// that begins at startingValue, and every later gap is kept. If no gap holds it, the
			// result is empty.
			if ((startingValue >= value.getStartingValue()) && (startingValue <= value.getEndingValue())) {
				value = new SequenceValue(startingValue, value.getEndingValue(),
						value.getEndingValue() - startingValue + 1);
				startingRowFound = true;
				newValues.add(value);
			} else if ((startingRowFound) && (startingValue < value.getStartingValue())) {
				newValues.add(value);
			}
		}
		return newValues;
	}

	/**
	 * gets next values available or gaps based on contiguous, non-contiguous and
	 * startingvalue
	 */
	public int getNextValue(SequenceProcessType process, String context, int quantity, int startingValue)
			throws Exception {
		// Returns the first value of a run of quantity numbers, or -1 when a starting value is
		// rejected. A startingValue of 1 or less means no preference. Counter-backed processes
		// advance PROCESSSEQUENCE. Values taken from a gap are returned without changing the
		// counter. Process types matched by neither branch return -1.
		int nextValue = -1;
		ArrayList<SequenceValue> values = new ArrayList();

		if ((!process.equals(SequenceProcessType.LOCATION_BASED_CONNECTIVITY_IDENTIFIER_SERIAL_NBR))
				&& (!process.equals(SequenceProcessType.SERVICE_BASED_CONNECTIVITY_IDENTIFIER_SERIAL_NBR))
				&& (!process.equals(SequenceProcessType.SERVICE_BASED_CONNECTIVITY_IDENTIFIER_SEGMENT))) {

			if (process.equals(SequenceProcessType.DEVICE_INTERFACE_SUFFIX_NBR)) {
				// For device interface suffixes, any starting value above 1 is logged and refused
				// with -1.
				if (startingValue > 1) {
					log.error("sequence.invalidStartingValue",
							new Object[] { SequenceProcessType.DEVICE_INTERFACE_SUFFIX_NBR });
					return -1;
				}
				nextValue = getProcessSequenceValue(process, context, quantity);
			} else if (process.equals(SequenceProcessType.SERVICE_NETWORK_SERIAL_NUMBER)) {
				nextValue = getProcessSequenceValue(process, context, quantity);
			} else if (process.equals(SequenceProcessType.CUSTOM_BASED_CONNECTIVITY_IDENTIFIER_SERIAL_NBR)) {
				// Example with the counter at 50: a start of 60 is returned as is and the counter
				// is untouched. A start of 50 advances the counter by quantity and returns 50. A
				// start of 40 is logged and gives -1. With no counter row, tempValue is -1, so any
				// start above 1 is returned as is.
				if (startingValue > 1) {
					int tempValue = selectNextProcessSequence(process, context, quantity, false, null);
					if (startingValue > tempValue)
						return startingValue;
					if (startingValue == tempValue) {
						nextValue = getProcessSequenceValue(process, context, quantity);
					} else {
						log.error("sequence.startingValueUnavailable", new Object[] { Integer.valueOf(startingValue) });
						return -1;
					}
				} else {
					nextValue = getProcessSequenceValue(process, context, quantity);
				}
			}
		} else {
			if (process.equals(SequenceProcessType.LOCATION_BASED_CONNECTIVITY_IDENTIFIER_SERIAL_NBR))
				values = nextLocationBasedConnectivityValue(context, quantity);
			else if (process.equals(SequenceProcessType.SERVICE_BASED_CONNECTIVITY_IDENTIFIER_SERIAL_NBR))
				values = nextServiceBasedConnectivitySerialValue(context, quantity);
			else if (process.equals(SequenceProcessType.SERVICE_BASED_CONNECTIVITY_IDENTIFIER_SEGMENT)) {
				values = nextServiceBasedConnectivitySegmentValue(context, quantity);
			}

			// With no gaps found, the starting value is checked against the counter in the same
			// way as for the custom connectivity process.
			if ((values == null) || (values.size() <= 0)) {
				if (startingValue > 1) {
					int tempValue = selectNextProcessSequence(process, context, quantity, false, null);
					if (startingValue > tempValue)
						return startingValue;
					if (startingValue == tempValue) {
						nextValue = getProcessSequenceValue(process, context, quantity);
					} else {
						log.error("sequence.startingValueUnavailable", new Object[] { Integer.valueOf(startingValue) });
						return -1;
					}
				} else {
					nextValue = getProcessSequenceValue(process, context, quantity);
				}
			} else {

				// Gaps come lowest first, so the first gap's start is the default. A starting
				// value below it, or one no single gap can hold, is logged, and the first gap's
				// start is still returned. Example: gaps 4 to 7 and 12 to 20, with start 13 and
				// quantity 3, return 13; a start of 2 is logged and 4 is returned.
				SequenceValue value = values.get(0);
				nextValue = value.getStartingValue();
				if (startingValue > 1) {
					if (startingValue < nextValue) {
						log.error("sequence.startingValueUnavailable", new Object[] { Integer.valueOf(startingValue) });
					} else if (startingValue >= nextValue) {
						boolean isAvailable = isStartingValueAvailable(values, startingValue, quantity);
						if (isAvailable) {
							nextValue = startingValue;
						} else {
							log.error("sequence.startingValueUnavailable",
									new Object[] { Integer.valueOf(startingValue) });
						}
					}
				}
			}
		}
		return nextValue;
	}

	/**
	 * gets next non-contiguous values
	 */
	public ArrayList<Integer> nextNonContiguousValues(SequenceProcessType process, String context, int quantity,
			int startingValue) throws Exception {
		// Collects quantity single free values, filling gaps lowest first and taking any remainder
		// from the counter. Only the two connectivity serial processes are served; others are
		// logged and get an empty list. The gap query runs with quantity 1, so every gap with at
		// least one free value qualifies.
		int nextValue = -1;
		ArrayList<SequenceValue> values = new ArrayList();
		ArrayList<Integer> returnValues = new ArrayList();

		if ((!process.equals(SequenceProcessType.LOCATION_BASED_CONNECTIVITY_IDENTIFIER_SERIAL_NBR))
				&& (!process.equals(SequenceProcessType.SERVICE_BASED_CONNECTIVITY_IDENTIFIER_SERIAL_NBR))) {
			log.error("sequence.onlyContiguousSupported", new Object[] { process });
		} else {
			if (process.equals(SequenceProcessType.LOCATION_BASED_CONNECTIVITY_IDENTIFIER_SERIAL_NBR)) {
				values = nextLocationBasedConnectivityValue(context, 1);
			} else {
				values = nextServiceBasedConnectivitySerialValue(context, 1);
			}

			if ((values == null) || (values.size() <= 0)) {
				returnValues = getStartingValueNoGaps(process, context, quantity, startingValue);
				return returnValues;
			}

			// A starting value above 1 drops the gaps below it. If none are left, the counter
			// rules of getStartingValueNoGaps apply.
			if (startingValue > 1) {
				values = filterByStartingValue(values, startingValue, quantity);
			}

			int size = values.size();

			if (values.size() == 0) {
				returnValues = getStartingValueNoGaps(process, context, quantity, startingValue);
				return returnValues;
			}

			// Example: gaps 4 to 5 (count 2) and 9 to 11 (count 3) with quantity 4 yield 4, 5, 9
			// and 10, and stop as soon as the fourth value is added.
			for (int i = 0; (i < size) && (returnValues.size() < quantity); i++) {
				SequenceValue value = values.get(i);
				returnValues.add(new Integer(value.getStartingValue()));
				if (returnValues.size() >= quantity) {
					break;
				}
				int remainingValues = value.getCount() - 1;
				for (int j = 1; j <= remainingValues; j++) {
					returnValues.add(new Integer(value.getStartingValue() + j));
					if (returnValues.size() >= quantity)
						break;
				}
			}
			// When the gaps hold too few values, the rest is one consecutive run from the counter.
			// Example: 2 of 5 found and a counter at 30 add 30, 31 and 32.
			if (quantity > returnValues.size()) {
				int remainingQuantity = quantity - returnValues.size();
				nextValue = getProcessSequenceValue(process, context, remainingQuantity);
				for (int i = 0; i < remainingQuantity; i++) {
					returnValues.add(new Integer(nextValue + i));
				}
			}
		}
		return returnValues;
	}

	/**
	 * gets starting value of sequence
	 */
	private ArrayList<Integer> getStartingValueNoGaps(SequenceProcessType process, String context, int quantity,
			int startingValue) throws Exception {
		// A starting value above the counter returns only that one value, not quantity values. A
		// start equal to the counter returns quantity values from it. A start below the counter is
		// logged and gives an empty list. Example with the counter at 50 and quantity 3: start 50
		// gives 50, 51, 52, and start 70 gives just 70.
		ArrayList<Integer> returnValues = new ArrayList();
		int nextValue = -1;
		if (startingValue > 1) {
			nextValue = selectNextProcessSequence(process, context, quantity, false, null);
			if (startingValue > nextValue) {
				returnValues.add(new Integer(startingValue));
			} else {
				if (startingValue == nextValue) {
					nextValue = getProcessSequenceValue(process, context, quantity);
					for (int i = 0; i < quantity; i++) {
						returnValues.add(new Integer(nextValue + i));
					}
				} else {
					log.error("sequence.startingValueUnavailable", new Object[] { Integer.valueOf(startingValue) });
				}
			}
		} else {
			nextValue = getProcessSequenceValue(process, context, quantity);
			for (int i = 0; i < quantity; i++)
				returnValues.add(new Integer(nextValue + i));
		}
		return returnValues;
	}

	/**
	 * gets next value from processsequence table
	 */
	private int getProcessSequenceValue(SequenceProcessType process, String context, int quantity) throws Exception {
		// Returns the counter's current value and moves it on by quantity, so the caller owns
		// value through value + quantity - 1. Example: NEXTVALUE 50 and quantity 3 return 50 and
		// leave 53.
		int nextValue = -1;
		Connection conn = Utils.getConnection(false, false);
		try {
			// The row is read FOR UPDATE on this connection, which selectNextProcessSequence
			// leaves open. The new next value is written on the same connection before commit,
			// so the row stays locked until the write is done.
			nextValue = selectNextProcessSequence(process, context, quantity, true, conn);
			if (nextValue != -1) {
				updateProcessSequence(conn, process, context, nextValue + quantity);
			}
			conn.commit();
		} catch (Exception ex) {
			// A failed read or write is rolled back and rethrown.
			conn.rollback();
			throw ex;
		} finally {
			conn.close();
		}
		// With no row, the transaction above commits nothing. The row is then inserted on a new
		// connection after the lock is released, and 1 is returned.
		if (nextValue == -1) {
			nextValue = insertProcessSequence(process, context, quantity);
		}
		return nextValue;
	}

	/**
	 * gets next value for service segment identifier
	 */

	private static String CONNECTIVITY_SEGMENT_SERVICE_BASED_PARTA = "SELECT a.RNUM A_RNUM, a.SEGMENT A_SEGMENT, B.RNUM B_RNUM, B.SEGMENT B_SEGMENT, (B.SEGMENT - A.SEGMENT - 1) COUNTA, DECODE((B.SEGMENT - A.SEGMENT - 1), 0, NULL, A.SEGMENT+1) STARTING_SEGMENT, DECODE((B.SEGMENT - A.SEGMENT - 1), 0, NULL, (B.SEGMENT-1)) ENDING_SEGMENT FROM (SELECT ROWNUM RNUM, SEGMENT FROM ( SELECT TO_NUMBER(SEGMENT) SEGMENT FROM PIPE P, CONNECTIVITYFUNCTION C WHERE P.CONNECTIVITYFUNCTION = C.ENTITYID AND C.NAME = ? AND P.SERIAL = ?AND P.ENTITYCLASS in ('ServiceConnectivityDAO', 'PacketNetworkAccessConnectivityDAO', 'EthernetUNIConnectivityDAO') AND P.IDENTIFIERFORMAT = 'SERVICE_BASED' ORDER BY TO_NUMBER(SEGMENT) ASC )) A, ";
	/**
	 * This is part B of the segment gap query. Like the serial version, it numbers segments in
	 * order, but only those of pipes with the given function and serial.
	 */
	private static String CONNECTIVITY_SEGMENT_SERVICE_BASED_PARTB = "(SELECT ROWNUM RNUM, SEGMENT FROM (SELECT TO_NUMBER(SEGMENT) SEGMENT FROM PIPE P, CONNECTIVITYFUNCTION C WHERE P.CONNECTIVITYFUNCTION = C.ENTITYID AND C.NAME = ? AND P.SERIAL = ?AND P.ENTITYCLASS in ('ServiceConnectivityDAO','PacketNetworkAccessConnectivityDAO', 'EthernetUNIConnectivityDAO') AND P.IDENTIFIERFORMAT = 'SERVICE_BASED' ORDER BY TO_NUMBER(SEGMENT) ASC )) B ";
	/**
	 * Adds the range between the highest segment used for this function and serial and the
	 * counter's next value, when that range exceeds the quantity.
	 */
	private static String CONNECTIVITY_SEGMENT_SERVICE_BASED_END_GAP = " UNION (SELECT a.RNUM A_RNUM, a.SEGMENT A_SEGMENT, B.RNUM B_RNUM, B.SEGMENT B_SEGMENT, (B.SEGMENT - A.SEGMENT - 1) COUNTA, DECODE((B.SEGMENT - A.SEGMENT - 1), 0, NULL, A.SEGMENT+1) STARTING_SEGMENT, DECODE((B.SEGMENT - A.SEGMENT - 1), 0, NULL, (B.SEGMENT-1)) ENDING_SEGMENT FROM (SELECT ROWNUM RNUM, SEGMENT FROM ( SELECT MAX(TO_NUMBER(SEGMENT)) SEGMENT FROM PIPE P, CONNECTIVITYFUNCTION C WHERE P.ENTITYCLASS in ('ServiceConnectivityDAO','PacketNetworkAccessConnectivityDAO', 'EthernetUNIConnectivityDAO') AND P.IDENTIFIERFORMAT = 'SERVICE_BASED' AND P.CONNECTIVITYFUNCTION = C.ENTITYID AND C.NAME = ? AND P.SERIAL = ?)) A, (SELECT ROWNUM RNUM, SEGMENT FROM ( SELECT NEXTVALUE SEGMENT FROM PROCESSSEQUENCE PS WHERE PS.PROCESS = ? AND PS.CONTEXT = ? ORDER BY TO_NUMBER(SEGMENT) ASC)) B WHERE B.SEGMENT - a.SEGMENT > ? /*QTY*/ ) ORDER BY 2 ASC ";

	private ArrayList<SequenceValue> nextServiceBasedConnectivitySegmentValue(String context, int quantity)
			throws Exception {
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		ArrayList<SequenceValue> sequenceValues = new ArrayList();
		// The context is function|serial. Fewer than two parts throws before any connection opens.
		String[] contextValues = context.split("\\|");
		String function = contextValues[0];
		String serial = contextValues[1];
		try {
			UserEnvironment env1 = UserEnvironmentFactory.getUserEnvironment();
			env1.getUserName();
			conn = Utils.getConnection(true, false);
			// The ten parameters are function and serial for parts A and B, the suffix quantity,
			// function and serial for the end-gap maximum, then the process, the context and the
			// end-gap quantity.
			String query = CONNECTIVITY_SEGMENT_SERVICE_BASED_PARTA + CONNECTIVITY_SEGMENT_SERVICE_BASED_PARTB
					+ CONNECTIVITY_SEGMENT_SUFFIX + CONNECTIVITY_SEGMENT_SERVICE_BASED_END_GAP;
			pstmt = conn.prepareStatement(query);
			pstmt.setString(1, function);
			pstmt.setString(2, serial);
			pstmt.setString(3, function);
			pstmt.setString(4, serial);
			pstmt.setInt(5, quantity);
			pstmt.setString(6, function);
			pstmt.setString(7, serial);
			pstmt.setString(8, SequenceProcessType.SERVICE_BASED_CONNECTIVITY_IDENTIFIER_SEGMENT.getValue());
			pstmt.setString(9, context);
			pstmt.setInt(10, quantity);
			rs = pstmt.executeQuery();
			while (rs.next()) {
				int startValue = rs.getInt("STARTING_SEGMENT");
				int endValue = rs.getInt("ENDING_SEGMENT");
				int count = rs.getInt("COUNTA");
				SequenceValue value = new SequenceValue(startValue, endValue, count);
				sequenceValues.add(value);
			}
		} finally {
			try {
				pstmt.close();
			} catch (Exception e) {
				if (SequenceHelper.log.isDebugEnabled())
					SequenceHelper.log.debug("", new Object[] { "Exception when closing statement" });
			}
			try {
				conn.close();
			} catch (Exception e) {
				if (SequenceHelper.log.isDebugEnabled())
					SequenceHelper.log.debug("", new Object[] { "Exception when closing connection" });
			}
		}
		return sequenceValues;
	}
}
