# The inventory database beyond the tables of the entity mappings, run when the persistence unit
# starts (persistence.xml, javax.persistence.sql-load-script-source): one statement a line, lines
# starting with a number sign are comments. The schema objects the program's SQL reads or calls
# and no entity maps, then the reference rows the program looks up by fixed key.
#
# The Oracle dictionary view of the schema's objects (SequenceHelper reads its sequences).
CREATE VIEW USER_OBJECTS (OBJECT_NAME, OBJECT_TYPE) AS SELECT SEQUENCE_NAME, 'SEQUENCE' FROM INFORMATION_SCHEMA.SEQUENCES WHERE SEQUENCE_SCHEMA = CURRENT_SCHEMA UNION ALL SELECT TABLE_NAME, CASE TABLE_TYPE WHEN 'VIEW' THEN 'VIEW' ELSE 'TABLE' END FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = CURRENT_SCHEMA
# The Oracle Spatial metadata of the cached base maps (TopologyManager.findBaseMaps); none here.
CREATE SCHEMA MDSYS
CREATE TABLE MDSYS.ALL_SDO_CACHED_MAPS (OWNER VARCHAR2(128) NOT NULL, NAME VARCHAR2(128) NOT NULL)
# The next values of the process sequences, per process and context (SequenceHelper).
CREATE TABLE PROCESSSEQUENCE (ENTITYID NUMBER(19) NOT NULL PRIMARY KEY, ENTITYCLASS VARCHAR2(255), ENTITYVERSION NUMBER(10), CREATEDDATE TIMESTAMP, CREATEDUSER VARCHAR2(255), LASTMODIFIEDDATE TIMESTAMP, LASTMODIFIEDUSER VARCHAR2(255), PROCESS VARCHAR2(255) NOT NULL, CONTEXT VARCHAR2(255), NEXTVALUE NUMBER(10) NOT NULL)
# The costs of the bill of materials (amounts of money, read as text), by the cost reference a specification's tag names (BOMManagerImpl).
CREATE TABLE COSTREFERENCE (COSTREFERENCEID VARCHAR2(255) NOT NULL PRIMARY KEY, COST NUMBER(19, 2) NOT NULL)
# The functions of the production server that H2 lacks, and the program's stored procedure.
CREATE ALIAS TO_NUMBER FOR 'oracle.communications.platform.persistence.database.OracleFunctions.toNumber'
CREATE ALIAS REGEXP_INSTR FOR 'oracle.communications.platform.persistence.database.OracleFunctions.regexpInstr'
CREATE ALIAS SP_DELETE_TOPOLOGY_DATA FOR 'oracle.communications.platform.persistence.database.OracleFunctions.spDeleteTopologyData'
# The activity type of the activities a workflow creates (WorkflowManagerImpl).
INSERT INTO ACTIVITYTYPE (ENTITYID, ENTITYCLASS, ENTITYVERSION, NAME, DESCRIPTION) SELECT ENTITY_ID_SEQUENCE.NEXTVAL, 'ActivityTypeDAO', 1, 'Manual', 'Work done by hand' FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM ACTIVITYTYPE WHERE NAME = 'Manual')
# The units of bandwidth (CapacityUtilities.getBandwidthMbpsUOM and getBandwidthBpsUOM): factors in bits per second.
INSERT INTO TYPEOFMEASUREMENT (ENTITYID, ENTITYCLASS, ENTITYVERSION, ID, NAME, DESCRIPTION) SELECT ENTITY_ID_SEQUENCE.NEXTVAL, 'TypeOfMeasurementDAO', 1, 'Bandwidth', 'Bandwidth', 'Bits per second' FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM TYPEOFMEASUREMENT WHERE ID = 'Bandwidth')
INSERT INTO UNITOFMEASURE (ENTITYID, ENTITYCLASS, ENTITYVERSION, ID, NAME, UNIT, CONVERSIONFACTOR, TYPEOFMEASUREMENT) SELECT ENTITY_ID_SEQUENCE.NEXTVAL, 'UnitOfMeasureDAO', 1, 'bps', 'bps', 'bps', 1, ENTITYID FROM TYPEOFMEASUREMENT WHERE ID = 'Bandwidth' AND NOT EXISTS (SELECT 1 FROM UNITOFMEASURE WHERE ID = 'bps')
INSERT INTO UNITOFMEASURE (ENTITYID, ENTITYCLASS, ENTITYVERSION, ID, NAME, UNIT, CONVERSIONFACTOR, TYPEOFMEASUREMENT) SELECT ENTITY_ID_SEQUENCE.NEXTVAL, 'UnitOfMeasureDAO', 1, 'Mbps', 'Mbps', 'Mbps', 1000000, ENTITYID FROM TYPEOFMEASUREMENT WHERE ID = 'Bandwidth' AND NOT EXISTS (SELECT 1 FROM UNITOFMEASURE WHERE ID = 'Mbps')
# The capacity type of bandwidth that connectivities provide and require (CapacityUtilities.getBandwidthCapacityType).
INSERT INTO CAPACITYTYPE (ENTITYID, ENTITYCLASS, ENTITYVERSION, ID, NAME, DESCRIPTION) SELECT ENTITY_ID_SEQUENCE.NEXTVAL, 'CapacityTypeDAO', 1, 'Bandwidth', 'Bandwidth', 'Bits per second' FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM CAPACITYTYPE WHERE NAME = 'Bandwidth')
