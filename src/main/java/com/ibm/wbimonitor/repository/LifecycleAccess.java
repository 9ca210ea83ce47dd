/*
 * Stores and reads lifecycle rows for models, versions, steps and per-context DMS entries through
 * the one JDBC connection each instance holds, and counts or moves the runtime monitoring-context
 * instances of a version. Getters build beans from result sets through readVersion and readSteps.
 * Writers put a bean's fields into an ordered column map and hand it to upsert, which updates the
 * non-null columns and inserts a row when no row matched. Every bound value goes through
 * setParameter, so the Java type of each value in a column map or key array decides the JDBC
 * setter. Runtime-table work turns name-mapper entries into { schema, table } pairs and checks
 * them against the database metadata before it touches any table.
 */
package com.ibm.wbimonitor.repository;

import com.ibm.wbimonitor.persistence.UTCDate;
import com.ibm.wbimonitor.repository.beans.RepositoryModelBean;
import com.ibm.wbimonitor.repository.beans.RepositoryStepBean;
import com.ibm.wbimonitor.repository.beans.RepositoryVersionBean;
import com.ibm.ws.ffdc.FFDCFilter;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.TreeSet;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * The lifecycle repository DAO over JDBC: the REPOSITORY_MODEL, REPOSITORY_VERSION,
 * REPOSITORY_STEP and KPI_CACHE tables of repository.ddl. One connection per instance.
 * <p>
 * addOrUpdate* write only the non-null fields of the bean (insert when the row is absent);
 * get* return null when the row is absent.
 * <p>
 * Runtime tables of a version: every entry of the version's name-mapper properties whose key is
 * <code>MCTABLE/&lt;mcId&gt;</code> names the table that holds the instances of that monitoring
 * context, as the version's create-schema scripts create it. A name without '.' is in the
 * version's schema (entry <code>SCHEMANAME/&lt;modelId&gt;</code>), or in the connection's
 * schema when there is none. Every row of such a table is an active instance.
 */
public class LifecycleAccess {

        /**
         * Source class name given to FFDCFilter together with a probe id ("101" to "106"), so a
         * logged failure points back to this class and call site.
         */
        private static final String className = LifecycleAccess.class.getName();

        /** Name-mapper key prefix of a version's schema name. */
        private static final String SCHEMANAME_PREFIX = "SCHEMANAME/";
        /** Name-mapper key prefix of a monitoring-context table name. */
        private static final String MCTABLE_PREFIX = "MCTABLE/";

        /** Marks a column to be set to SQL NULL (a null value in a column map means "not set"). */
        private static final Object NULL_VARCHAR = new Object();

        /**
         * Key column arrays give the WHERE and INSERT column order; each key-value array passed
         * with them must list its values in the same order, because placeholders are bound by
         * position.
         */
        private static final String[] MODEL_KEY = { "MODEL_ID" };
        /**
         * VERSION_DATE is bound as a Long through setParameter, so callers key a version by the
         * long date found in getAllVersionsOfModel.
         */
        private static final String[] VERSION_KEY = { "MODEL_ID", "VERSION_DATE" };
        private static final String[] STEP_KEY = { "MODEL_ID", "VERSION_DATE", "STEP_NAME" };
        /**
         * MC_ID holds the text after the MCTABLE/ prefix of a name-mapper key, as
         * addOrUpdateRepositoryVersion writes it.
         */
        private static final String[] DMS_KEY = { "MODEL_ID", "VERSION_DATE", "MC_ID" };

        /** The tables that hold a version's rows, the version row last. */
        static final String[] VERSION_TABLES = { "REPOSITORY_STEP", "DMS_INFO", "KPI_CACHE", "REPOSITORY_VERSION" };

        /**
         * Set by the constructors and set to null by closeConnection; every instance method other
         * than closeConnection dereferences it, so the instance cannot be used after closing.
         */
        private Connection connection = null;

        /** Opens a connection from the DataSource bound at the JNDI name. */
        public LifecycleAccess(String jndiName) throws SQLException {
                // connect turns a failed JNDI lookup into an SQLException, so both constructors
                // report failure the same way.
                connection = connect(jndiName);
        }

        /** Opens a connection from the given DataSource. */
        public LifecycleAccess(DataSource dataSource) throws SQLException {
                connection = dataSource.getConnection();
        }

        /**
         * With auto-commit off, the multi-statement writes (upsert's UPDATE then INSERT, the four
         * deletes of deleteRepositoryVersion, the version row plus its DMS rows) become one unit
         * that is ended by commit or rollback.
         */
        public void setAutoCommit(boolean flag) throws SQLException {
                connection.setAutoCommit(flag);
        }

        public void commit() throws SQLException {
                connection.commit();
        }

        public void rollback() throws SQLException {
                connection.rollback();
        }

        /** The connection of this instance; others work in its transaction. */
        public Connection getConnection() {
                return connection;
        }

        public Statement createStatement() throws SQLException {
                return connection.createStatement();
        }

        /**
         * Returns true when the first result is a result set; the statement is closed on return,
         * so any rows are gone and executeQuery is the method for reading rows.
         */
        public boolean execute(String query) throws SQLException {
                try (Statement statement = connection.createStatement()) {
                        return statement.execute(query);
                }
        }

        /**
         * The statement is not closed here because closing it would also close the returned result
         * set; the caller owns both.
         */
        public ResultSet executeQuery(String query) throws SQLException {
                return connection.createStatement().executeQuery(query);
        }

        /**
         * Returns the driver's count of affected rows; the statement is closed on return.
         */
        public int executeUpdate(String query) throws SQLException {
                try (Statement statement = connection.createStatement()) {
                        return statement.executeUpdate(query);
                }
        }

        /**
         * Closes the connection. With auto-commit off, work not yet committed is rolled back first
         * (callers commit what they mean to keep).
         */
        public void closeConnection() {
                // The null check makes a second call a no-op, because the first call leaves
                // connection null.
                if (connection == null)
                        return;
                try {
                        // Rolling back is skipped on a closed connection and under auto-commit,
                        // where there is nothing to undo and rollback would throw.
                        if (!connection.isClosed() && !connection.getAutoCommit())
                                connection.rollback();
                } catch (SQLException e) {
                        // A failed rollback is logged but does not stop the close attempt.
                        FFDCFilter.processException(e, className, "102", this);
                }
                try {
                        connection.close();
                } catch (SQLException e) {
                        FFDCFilter.processException(e, className, "104", this);
                }
                // Cleared even when close failed, so the instance counts as closed either way.
                connection = null;
        }

        // ---------------------------------------------------------------- models

        /** All model ids, or null when there are none. */
        public String[] getAllModelIds() throws SQLException {
                // An empty result gives null, not an empty array, so callers must check for null
                // before looping.
                List<String> ids = new ArrayList<String>();
                // ORDER BY makes the ids come back in ascending order.
                try (PreparedStatement ps = connection.prepareStatement("SELECT MODEL_ID FROM REPOSITORY_MODEL ORDER BY MODEL_ID");
                     ResultSet rs = ps.executeQuery()) {
                        while (rs.next())
                                ids.add(rs.getString(1));
                }
                return ids.isEmpty() ? null : ids.toArray(new String[ids.size()]);
        }

        public boolean isRepositoryModel(String modelID) throws SQLException {
                // exists runs SELECT 1 with the key as WHERE clause and is true when at least one
                // row matches.
                return exists("REPOSITORY_MODEL", MODEL_KEY, new Object[] { modelID });
        }

        public RepositoryModelBean getRepositoryModel(String modelID) throws SQLException {
                // Only the first row is read; a missing id returns null from inside the try.
                try (PreparedStatement ps = connection.prepareStatement("SELECT * FROM REPOSITORY_MODEL WHERE MODEL_ID = ?")) {
                        ps.setString(1, modelID);
                        try (ResultSet rs = ps.executeQuery()) {
                                if (!rs.next())
                                        return null;
                                // Columns are read by name, so their position in the table does
                                // not matter; SQL NULL gives a null String or byte array.
                                RepositoryModelBean model = new RepositoryModelBean(rs.getString("MODEL_ID"));
                                model.setIntegrationStatus(rs.getString("INTEGRATION_STATUS"));
                                model.setIntegrationType(rs.getString("INTEGRATION_TYPE"));
                                model.setCeiCell(rs.getString("CEI_CELL"));
                                model.setCeiNode(rs.getString("CEI_NODE"));
                                model.setCeiServer(rs.getString("CEI_SERVER"));
                                model.setCeiCluster(rs.getString("CEI_CLUSTER"));
                                model.setCeiHost(rs.getString("CEI_HOST"));
                                model.setCeiPort(rs.getString("CEI_PORT"));
                                model.setCeiUserId(rs.getString("CEI_USER_ID"));
                                model.setCeiPassword(rs.getString("CEI_PASSWORD"));
                                model.setEventGroupProfileList(rs.getString("EVENT_GROUP_PROFILE_LIST"));
                                model.setMegaNameMapper(rs.getBytes("MEGA_NAME_MAPPER"));
                                model.setGeneralProperties(rs.getBytes("GENERAL_PROPERTIES"));
                                return model;
                        }
                }
        }

        public void addOrUpdateRepositoryModel(RepositoryModelBean model) throws SQLException {
                // LinkedHashMap keeps the put order, so the SET list and the INSERT column list
                // follow it; upsert drops null values, so a null bean field keeps the stored value
                // on update and gets the column default on insert.
                Map<String, Object> columns = new LinkedHashMap<String, Object>();
                columns.put("INTEGRATION_STATUS", model.getIntegrationStatus());
                columns.put("INTEGRATION_TYPE", model.getIntegrationType());
                columns.put("CEI_CELL", model.getCeiCell());
                columns.put("CEI_NODE", model.getCeiNode());
                columns.put("CEI_SERVER", model.getCeiServer());
                columns.put("CEI_CLUSTER", model.getCeiCluster());
                columns.put("CEI_HOST", model.getCeiHost());
                columns.put("CEI_PORT", model.getCeiPort());
                columns.put("CEI_USER_ID", model.getCeiUserId());
                columns.put("CEI_PASSWORD", model.getCeiPassword());
                columns.put("EVENT_GROUP_PROFILE_LIST", model.getEventGroupProfileList());
                columns.put("MEGA_NAME_MAPPER", model.getMegaNameMapper());
                columns.put("GENERAL_PROPERTIES", model.getGeneralProperties());
                upsert("REPOSITORY_MODEL", MODEL_KEY, new Object[] { model.getModelId() }, columns);
        }

        /** Deletes the model row only (its versions are removed by deleteRepositoryVersion or RepositoryManager.purgeModel). */
        public void deleteRepositoryModel(String modelID) throws SQLException {
                // Deleting an id that has no row affects zero rows and raises no error.
                update("DELETE FROM REPOSITORY_MODEL WHERE MODEL_ID = ?", modelID);
        }

        // ---------------------------------------------------------------- versions

        /** The version dates of the model in ascending order; null when the model is unknown. */
        public long[] getAllVersionsOfModel(String modelID) throws SQLException {
                // This check tells an unknown model (null) apart from a known model with no
                // versions (empty array).
                if (!isRepositoryModel(modelID))
                        return null;
                List<Long> dates = new ArrayList<Long>();
                // Ascending order makes the last element the newest version date.
                try (PreparedStatement ps = connection.prepareStatement("SELECT VERSION_DATE FROM REPOSITORY_VERSION WHERE MODEL_ID = ? ORDER BY VERSION_DATE")) {
                        ps.setString(1, modelID);
                        try (ResultSet rs = ps.executeQuery()) {
                                while (rs.next())
                                        dates.add(Long.valueOf(rs.getLong(1)));
                        }
                }
                // Unboxes into a primitive array of exactly as many elements as rows read.
                long[] result = new long[dates.size()];
                for (int i = 0; i < result.length; i++)
                        result[i] = dates.get(i).longValue();
                return result;
        }

        public boolean isRepositoryVersion(String modelID, long versionDate) throws SQLException {
                // The key values follow VERSION_KEY order: model id, then the date as a Long.
                return exists("REPOSITORY_VERSION", VERSION_KEY, new Object[] { modelID, Long.valueOf(versionDate) });
        }

        public RepositoryVersionBean getRepositoryVersion(String modelID, long versionDate) throws SQLException {
                // readVersion reads only the first row; the key makes at most one match.
                try (PreparedStatement ps = connection.prepareStatement("SELECT * FROM REPOSITORY_VERSION WHERE MODEL_ID = ? AND VERSION_DATE = ?")) {
                        ps.setString(1, modelID);
                        ps.setLong(2, versionDate);
                        return readVersion(ps);
                }
        }

        /**
         * The version whose application is the given name (the newest one if several are), or
         * null when there is none.
         */
        public RepositoryVersionBean getRepositoryVersion(String application) throws SQLException {
                // Sorting by date descending and reading the first row yields the newest version:
                // with dates 100 and 200 both for application "A", the bean for 200 is returned.
                try (PreparedStatement ps = connection.prepareStatement("SELECT * FROM REPOSITORY_VERSION WHERE APPLICATION = ? ORDER BY VERSION_DATE DESC")) {
                        ps.setString(1, application);
                        return readVersion(ps);
                }
        }

        /**
         * Partial upsert. When the name-mapper properties are written, the schema is written
         * with them: the value of their SCHEMANAME/&lt;modelId&gt; entry, or NULL without one;
         * and each MCTABLE/&lt;mcId&gt; entry gets its DMS_INFO row (defaults) when it has none.
         */
        public void addOrUpdateRepositoryVersion(RepositoryVersionBean version) throws SQLException {
                // Same column-map rule as for models: fields left null keep their stored values,
                // so this map cannot clear a column except through NULL_VARCHAR.
                Map<String, Object> columns = new LinkedHashMap<String, Object>();
                columns.put("MODEL", version.getModel());
                columns.put("APPLICATION", version.getApplication());
                columns.put("NAME_MAPPER_PROPERTIES", version.getNameMapperProperties());
                columns.put("DIAGRAMS", version.getDiagrams());
                columns.put("CUBE", version.getCube());
                columns.put("SCHEMA_DDLS", version.getSchemaDDLs());
                columns.put("DMS_DDLS", version.getDmsDDLs());
                columns.put("UDF_JARS", version.getUdfJars());
                columns.put("DEPLOYMENT_OPTIONS", version.getDeploymentOptions());
                columns.put("GENERAL_PROPERTIES", version.getGeneralProperties());
                columns.put("CURRENT_STATE", version.getCurrentState());
                columns.put("TARGET_STATE", version.getTargetState());
                columns.put("INITIAL_STATE", version.getInitialState());
                columns.put("INTEGRATION_STATUS", version.getIntegrationStatus());
                // REPLACEMENT_VERSION_DATE is a boxed Long, as readVersion maps SQL NULL to null;
                // a null here means leave the column as it is, never set it to NULL.
                columns.put("REPLACEMENT_VERSION_DATE", version.getReplacementVersionDate());
                columns.put("ABX_HOST", version.getAbxHost());
                columns.put("ABX_PORT", version.getAbxPort());
                columns.put("ABX_USER", version.getAbxUser());
                columns.put("ABX_PASSWORD", version.getAbxPassword());
                columns.put("KPI_CACHE_REFRESH_INTERVAL", version.getKpiCacheRefreshInterval());
                columns.put("IS_STOP_REQUESTED", version.getIsStopRequested());
                // Put in as a default; it is replaced below whenever name-mapper bytes are part of
                // this write.
                columns.put("SCHEMA_NAME", version.getSchema());
                // loadNames throws SQLException for unreadable bytes before any row is written.
                Properties names = (version.getNameMapperProperties() != null) ? loadNames(version.getNameMapperProperties()) : null;
                if (names != null) {
                        String schema = names.getProperty(SCHEMANAME_PREFIX + version.getModelId());
                        // A plain null would make upsert skip the column, so the marker object
                        // makes setParameter bind SQL NULL; if the stored mapper had SCHEMANAME/M
                        // = MON1 and the new one has no such entry, SCHEMA_NAME becomes NULL.
                        columns.put("SCHEMA_NAME", (schema != null) ? schema : NULL_VARCHAR);
                }
                // The version row is written before the DMS rows so that they follow the row they
                // belong to.
                upsert("REPOSITORY_VERSION", VERSION_KEY, new Object[] { version.getModelId(), Long.valueOf(version.getVersion()) }, columns);
                // Each DMS upsert passes an empty column map, so upsert only checks the row exists
                // and otherwise inserts the key columns alone; MCTABLE/mc1 gives MC_ID "mc1", and
                // existing DMS rows stay untouched.
                if (names != null)
                        for (String key : mcKeys(names))
                                upsert("DMS_INFO", DMS_KEY, new Object[] { version.getModelId(), Long.valueOf(version.getVersion()),
                                       key.substring(MCTABLE_PREFIX.length()) }, new LinkedHashMap<String, Object>());
        }

        /** Deletes the version row with its steps, DMS info and cached KPI values. */
        public void deleteRepositoryVersion(String modelID, long versionDate) throws SQLException {
                // Table names come from the constant array and only the key values are bound; the
                // version row goes last, after the rows that belong to it.
                for (String table : VERSION_TABLES)
                        update("DELETE FROM " + table + " WHERE MODEL_ID = ? AND VERSION_DATE = ?", modelID, Long.valueOf(versionDate));
        }

        // ---------------------------------------------------------------- steps

        public boolean isRepositoryStep(String modelID, long versionDate, String stepName) throws SQLException {
                // Key values follow STEP_KEY order: model id, date as a Long, step name.
                return exists("REPOSITORY_STEP", STEP_KEY, new Object[] { modelID, Long.valueOf(versionDate), stepName });
        }

        public RepositoryStepBean getRepositoryStep(String modelID, long versionDate, String stepName) throws SQLException {
                // readSteps returns null when no row matched, so steps[0] is read only when at
                // least one bean exists.
                RepositoryStepBean[] steps = readSteps("SELECT * FROM REPOSITORY_STEP WHERE MODEL_ID = ? AND VERSION_DATE = ? AND STEP_NAME = ?",
                                                       modelID, Long.valueOf(versionDate), stepName);
                return (steps != null) ? steps[0] : null;
        }

        /** The steps of the version in insertion order, or null when there are none. */
        public RepositoryStepBean[] getRepositorySteps(String modelID, long versionDate) throws SQLException {
                // STEP_SEQ is not among the columns this class writes, so the order comes from
                // values the table itself assigns.
                return readSteps("SELECT * FROM REPOSITORY_STEP WHERE MODEL_ID = ? AND VERSION_DATE = ? ORDER BY STEP_SEQ",
                                 modelID, Long.valueOf(versionDate));
        }

        public void addOrUpdateRepositoryStep(RepositoryStepBean step) throws SQLException {
                // The run times are UTCDate objects, which setParameter binds as timestamps in the
                // UTC calendar; null fields leave the stored times unchanged.
                Map<String, Object> columns = new LinkedHashMap<String, Object>();
                columns.put("LAST_SUCCESS_RUN_TIME", step.getLastSuccessRunTime());
                columns.put("LAST_FAIL_RUN_TIME", step.getLastFailRunTime());
                columns.put("IS_COMPLETE", step.getIsComplete());
                columns.put("MONITOR_VERSION", step.getMonitorVersion());
                columns.put("MESSAGE", step.getMessage());
                // The step key puts the date as a Long between the model id and the step name,
                // matching STEP_KEY.
                upsert("REPOSITORY_STEP", STEP_KEY, new Object[] { step.getModelId(), Long.valueOf(step.getVersionDate()), step.getStepName() }, columns);
        }

        // ---------------------------------------------------------------- runtime

        /** Empties the KPI cache; false when that fails. */
        public boolean clearKpiCache() throws SQLException {
                // Deletes the rows of every model and version at once; a failure is logged under
                // probe 105 and reported as false instead of being thrown.
                try {
                        update("DELETE FROM KPI_CACHE");
                        return true;
                } catch (SQLException e) {
                        FFDCFilter.processException(e, className, "105", this);
                        return false;
                }
        }

        /** Counts the rows of the version's monitoring-context tables that exist (see the class comment). */
        public int countActiveMCs(String modelID, long versionDate) throws SQLException {
                // An unknown version or one without name-mapper bytes counts as zero active
                // instances.
                RepositoryVersionBean version = getRepositoryVersion(modelID, versionDate);
                if (version == null || version.getNameMapperProperties() == null)
                        return 0;
                Properties names = loadNames(version.getNameMapperProperties());
                int count = 0;
                for (String key : mcKeys(names)) {
                        // The default schema is the stored SCHEMA_NAME column, which
                        // addOrUpdateRepositoryVersion derives from the SCHEMANAME/<modelId>
                        // entry.
                        String[] table = resolveTable(names.getProperty(key), version.getSchema());
                        // A table that does not exist yet is skipped instead of raising an error.
                        if (tableExists(connection, table))
                                count += countRows(connection, table);
                }
                // The sum over all tables found: tables with 3 and 5 rows give 8.
                return count;
        }

        /**
         * Moves the monitoring-context instances of one version's runtime tables to the other
         * version's tables, on the given connection (in its transaction). For every MCTABLE entry
         * of fromNames whose table exists, the rows are copied into the table of the same entry of
         * toNames (the columns both tables have) and deleted from the source. The model XML is
         * not read. Returns { Long code, String message }: 1 = instances moved, 0 = nothing to
         * move, 2 = a monitoring context has no table in the destination version (nothing moved).
         */
        public Object[] processErrorQueueRecovery(byte[] fromModel, Properties fromNames, byte[] toModel, Properties toNames, Connection conn)
                        throws SQLException, IOException {
                // schemaOf takes the alphabetically first SCHEMANAME/ entry, not the one for a
                // particular model id.
                String fromSchema = schemaOf(fromNames);
                String toSchema = schemaOf(toNames);
                // All pairs are collected and checked before any row moves, so a status-2 result
                // leaves both versions unchanged.
                List<String[][]> moves = new ArrayList<String[][]>();
                for (String key : mcKeys(fromNames)) {
                        String[] from = resolveTable(fromNames.getProperty(key), fromSchema);
                        // A source table that does not exist holds no instances and needs no
                        // destination.
                        if (!tableExists(conn, from))
                                continue;
                        String toName = toNames.getProperty(key);
                        String[] to = (toName != null) ? resolveTable(toName, toSchema) : null;
                        // A missing entry in toNames and an entry whose table does not exist are
                        // treated alike.
                        if (to == null || !tableExists(conn, to))
                                return new Object[] { Long.valueOf(2L), "Monitoring context " + key.substring(MCTABLE_PREFIX.length())
                                                + " has no table in the destination version; no instances were moved." };
                        // Each element is { source table, destination table }, both as { schema or
                        // null, table } pairs.
                        moves.add(new String[][] { from, to });
                }
                // Counts the rows inserted into the destination tables, summed over all pairs.
                long moved = 0;
                for (String[][] move : moves) {
                        // The shared column list keeps the source column order, and names are
                        // compared exactly as the catalog stores them, so "ID" and "Id" do not
                        // match.
                        List<String> toColumns = columnsOf(conn, move[1]);
                        StringBuilder columns = new StringBuilder();
                        for (String column : columnsOf(conn, move[0]))
                                if (toColumns.contains(column))
                                        columns.append(columns.length() > 0 ? ", " : "").append(quote(column));
                        // Insert comes before delete on the caller's connection; when the insert
                        // throws, the exception leaves before the delete, and undoing earlier
                        // pairs is left to the caller's rollback.
                        try (Statement statement = conn.createStatement()) {
                                // Quoted names keep the catalog's exact case, so mixed-case
                                // columns and tables are addressed correctly.
                                moved += statement.executeUpdate("INSERT INTO " + qualified(move[1]) + " (" + columns + ") SELECT " + columns
                                                                 + " FROM " + qualified(move[0]));
                                statement.executeUpdate("DELETE FROM " + qualified(move[0]));
                        }
                }
                // Zero also results when every source table was missing or empty, in which case
                // moves may be empty or hold only empty tables.
                if (moved == 0)
                        return new Object[] { Long.valueOf(0L), "No monitoring context instances to move." };
                // Code 1 with a message such as "7 monitoring context instances moved from 2
                // tables."
                return new Object[] { Long.valueOf(1L), moved + " monitoring context instances moved from " + moves.size() + " tables." };
        }

        // ---------------------------------------------------------------- helpers

        /** A connection from the DataSource bound at the JNDI name (also for DmsAccess). */
        static Connection connect(String jndiName) throws SQLException {
                // Static and package-visible so that other classes of the package can open
                // connections the same way.
                DataSource dataSource;
                try {
                        // A bound object that is not a DataSource fails here with
                        // ClassCastException rather than with the wrapped SQLException.
                        dataSource = (DataSource) new InitialContext().lookup(jndiName);
                } catch (NamingException e) {
                        FFDCFilter.processException(e, className, "101");
                        // NamingException is wrapped so callers handle one exception type; the
                        // cause is kept.
                        throw new SQLException("Lookup of " + jndiName + " failed: " + e, e);
                }
                return dataSource.getConnection();
        }

        /**
         * Reads only the first row, so the caller's ORDER BY decides which row becomes the bean.
         */
        private RepositoryVersionBean readVersion(PreparedStatement ps) throws SQLException {
                try (ResultSet rs = ps.executeQuery()) {
                        if (!rs.next())
                                return null;
                        RepositoryVersionBean version = new RepositoryVersionBean(rs.getString("MODEL_ID"), rs.getLong("VERSION_DATE"));
                        version.setModel(rs.getBytes("MODEL"));
                        version.setApplication(rs.getString("APPLICATION"));
                        version.setNameMapperProperties(rs.getBytes("NAME_MAPPER_PROPERTIES"));
                        version.setDiagrams(rs.getBytes("DIAGRAMS"));
                        version.setCube(rs.getBytes("CUBE"));
                        version.setSchemaDDLs(rs.getBytes("SCHEMA_DDLS"));
                        version.setDmsDDLs(rs.getBytes("DMS_DDLS"));
                        version.setUdfJars(rs.getBytes("UDF_JARS"));
                        version.setDeploymentOptions(rs.getBytes("DEPLOYMENT_OPTIONS"));
                        version.setGeneralProperties(rs.getBytes("GENERAL_PROPERTIES"));
                        version.setCurrentState(rs.getString("CURRENT_STATE"));
                        version.setTargetState(rs.getString("TARGET_STATE"));
                        version.setInitialState(rs.getString("INITIAL_STATE"));
                        version.setIntegrationStatus(rs.getString("INTEGRATION_STATUS"));
                        // getLong gives 0 for SQL NULL, so wasNull must be asked right after it to
                        // tell a NULL column (null) from a stored 0.
                        long replacement = rs.getLong("REPLACEMENT_VERSION_DATE");
                        version.setReplacementVersionDate(rs.wasNull() ? null : Long.valueOf(replacement));
                        version.setAbxHost(rs.getString("ABX_HOST"));
                        int abxPort = rs.getInt("ABX_PORT");
                        version.setAbxPort(rs.wasNull() ? null : Integer.valueOf(abxPort));
                        version.setAbxUser(rs.getString("ABX_USER"));
                        version.setAbxPassword(rs.getString("ABX_PASSWORD"));
                        // The same wasNull pattern keeps SQL NULL apart from a stored 0 for the
                        // short and int columns.
                        short interval = rs.getShort("KPI_CACHE_REFRESH_INTERVAL");
                        version.setKpiCacheRefreshInterval(rs.wasNull() ? null : Short.valueOf(interval));
                        short stop = rs.getShort("IS_STOP_REQUESTED");
                        version.setIsStopRequested(rs.wasNull() ? null : Short.valueOf(stop));
                        version.setSchema(rs.getString("SCHEMA_NAME"));
                        return version;
                }
        }

        /**
         * Parameters are bound by position through setParameter, so their order must match the
         * placeholders in sql.
         */
        private RepositoryStepBean[] readSteps(String sql, Object... params) throws SQLException {
                List<RepositoryStepBean> steps = new ArrayList<RepositoryStepBean>();
                try (PreparedStatement ps = connection.prepareStatement(sql)) {
                        for (int i = 0; i < params.length; i++)
                                setParameter(ps, i + 1, params[i]);
                        try (ResultSet rs = ps.executeQuery()) {
                                while (rs.next()) {
                                        RepositoryStepBean step = new RepositoryStepBean(rs.getString("MODEL_ID"), rs.getLong("VERSION_DATE"), rs.getString("STEP_NAME"));
                                        // Timestamps are read with the UTC calendar that
                                        // setParameter uses when writing UTCDate, so a stored time
                                        // reads back as the instant that was written.
                                        step.setLastSuccessRunTime(toUTCDate(rs.getTimestamp("LAST_SUCCESS_RUN_TIME", utc())));
                                        step.setLastFailRunTime(toUTCDate(rs.getTimestamp("LAST_FAIL_RUN_TIME", utc())));
                                        short complete = rs.getShort("IS_COMPLETE");
                                        step.setIsComplete(rs.wasNull() ? null : Short.valueOf(complete));
                                        step.setMonitorVersion(rs.getString("MONITOR_VERSION"));
                                        step.setMessage(rs.getBytes("MESSAGE"));
                                        steps.add(step);
                                }
                        }
                }
                return steps.isEmpty() ? null : steps.toArray(new RepositoryStepBean[steps.size()]);
        }

        /**
         * SQL NULL maps to a null UTCDate, which a later write treats as "leave unchanged".
         */
        private static UTCDate toUTCDate(Timestamp timestamp) {
                return (timestamp != null) ? new UTCDate(timestamp.getTime()) : null;
        }

        /**
         * A new Calendar on each call, because a Calendar is mutable and a driver may change the
         * one it is given.
         */
        static Calendar utc() {
                return Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        }

        /**
         * True when at least one row matches; the key column order must match keyValues.
         */
        private boolean exists(String table, String[] keyColumns, Object[] keyValues) throws SQLException {
                // Table and column names are joined into the SQL text, while key values are bound
                // as parameters.
                try (PreparedStatement ps = connection.prepareStatement("SELECT 1 FROM " + table + " WHERE " + where(keyColumns))) {
                        for (int i = 0; i < keyValues.length; i++)
                                setParameter(ps, i + 1, keyValues[i]);
                        try (ResultSet rs = ps.executeQuery()) {
                                return rs.next();
                        }
                }
        }

        /** Updates the non-null columns of the row, or inserts the row with them when it is absent. */
        private void upsert(String table, String[] keyColumns, Object[] keyValues, Map<String, Object> columns) throws SQLException {
                // Only non-null values become columns; NULL_VARCHAR is non-null and passes
                // through, to be bound as SQL NULL.
                List<String> names = new ArrayList<String>();
                List<Object> values = new ArrayList<Object>();
                for (Map.Entry<String, Object> column : columns.entrySet()) {
                        if (column.getValue() != null) {
                                names.add(column.getKey());
                                values.add(column.getValue());
                        }
                }
                // With no columns to set, no UPDATE can be built (its SET list would be empty), so
                // existence alone decides; otherwise an update count above zero shows the row was
                // there and nothing is inserted.
                if (names.isEmpty() ? exists(table, keyColumns, keyValues) : update(table, keyColumns, keyValues, names, values) > 0)
                        return;
                // INSERT lists the key columns first and then the non-null columns, and values are
                // collected in the same order.
                StringBuilder sql = new StringBuilder("INSERT INTO ").append(table).append(" (");
                StringBuilder marks = new StringBuilder();
                List<Object> all = new ArrayList<Object>();
                for (int i = 0; i < keyColumns.length; i++) {
                        sql.append(i > 0 ? ", " : "").append(keyColumns[i]);
                        marks.append(i > 0 ? ", ?" : "?");
                        all.add(keyValues[i]);
                }
                for (int i = 0; i < names.size(); i++) {
                        sql.append(", ").append(names.get(i));
                        marks.append(", ?");
                        all.add(values.get(i));
                }
                sql.append(") VALUES (").append(marks).append(")");
                // A step with only MESSAGE set gives INSERT INTO REPOSITORY_STEP (MODEL_ID,
                // VERSION_DATE, STEP_NAME, MESSAGE) VALUES (?, ?, ?, ?).
                update(sql.toString(), all.toArray());
        }

        /**
         * Builds UPDATE table SET a = ?, b = ? WHERE key = ? and returns the number of rows
         * matched.
         */
        private int update(String table, String[] keyColumns, Object[] keyValues, List<String> names, List<Object> values) throws SQLException {
                StringBuilder sql = new StringBuilder("UPDATE ").append(table).append(" SET ");
                for (int i = 0; i < names.size(); i++)
                        sql.append(i > 0 ? ", " : "").append(names.get(i)).append(" = ?");
                sql.append(" WHERE ").append(where(keyColumns));
                // SET values come first and key values after them, matching the placeholder order
                // of SET and then WHERE.
                List<Object> all = new ArrayList<Object>(values);
                for (Object key : keyValues)
                        all.add(key);
                return update(sql.toString(), all.toArray());
        }

        /**
         * Common path of every write; the statement is closed on return.
         */
        private int update(String sql, Object... params) throws SQLException {
                try (PreparedStatement ps = connection.prepareStatement(sql)) {
                        for (int i = 0; i < params.length; i++)
                                setParameter(ps, i + 1, params[i]);
                        return ps.executeUpdate();
                }
        }

        /**
         * VERSION_KEY gives "MODEL_ID = ? AND VERSION_DATE = ?"; an empty array would give an
         * empty clause.
         */
        private static String where(String[] keyColumns) {
                StringBuilder where = new StringBuilder();
                for (int i = 0; i < keyColumns.length; i++)
                        where.append(i > 0 ? " AND " : "").append(keyColumns[i]).append(" = ?");
                return where.toString();
        }

        /**
         * The NULL_VARCHAR identity test must come first, since the marker is a plain Object and
         * would otherwise reach setObject; UTCDate is bound as a timestamp in the UTC calendar,
         * and types not listed go to setObject.
         */
        static void setParameter(PreparedStatement ps, int index, Object value) throws SQLException {
                if (value == NULL_VARCHAR)
                        ps.setNull(index, Types.VARCHAR);
                else if (value instanceof String)
                        ps.setString(index, (String) value);
                else if (value instanceof byte[])
                        ps.setBytes(index, (byte[]) value);
                else if (value instanceof Long)
                        ps.setLong(index, ((Long) value).longValue());
                else if (value instanceof Integer)
                        ps.setInt(index, ((Integer) value).intValue());
                else if (value instanceof Short)
                        ps.setShort(index, ((Short) value).shortValue());
                else if (value instanceof UTCDate)
                        ps.setTimestamp(index, new Timestamp(((UTCDate) value).getDate().getTime()), utc());
                else
                        ps.setObject(index, value);
        }

        /**
         * Properties.load on a byte stream reads ISO 8859-1 with the usual properties escapes.
         */
        private static Properties loadNames(byte[] raw) throws SQLException {
                Properties names = new Properties();
                try {
                        names.load(new ByteArrayInputStream(raw));
                } catch (IOException e) {
                        // A read failure is logged under probe 106 and raised as SQLException so
                        // callers see only one exception type.
                        FFDCFilter.processException(e, className, "106");
                        throw new SQLException("The name mapper properties cannot be read: " + e, e);
                }
                return names;
        }

        /** The MCTABLE/ keys of the name map, sorted. */
        private static TreeSet<String> mcKeys(Properties names) {
                // The sorted set fixes the order in which tables are counted, checked and moved:
                // MCTABLE/a comes before MCTABLE/b.
                TreeSet<String> keys = new TreeSet<String>();
                for (String key : names.stringPropertyNames())
                        if (key.startsWith(MCTABLE_PREFIX))
                                keys.add(key);
                return keys;
        }

        /** The value of the (first) SCHEMANAME/ entry of a version's name map, or null. */
        private static String schemaOf(Properties names) {
                // Walks a sorted copy of the keys, so "first" means alphabetically first among the
                // SCHEMANAME/ keys.
                for (String key : new TreeSet<String>(names.stringPropertyNames()))
                        if (key.startsWith(SCHEMANAME_PREFIX))
                                return names.getProperty(key);
                return null;
        }

        /** { schema or null, table } as stored in the catalog (unquoted names in upper case). */
        private static String[] resolveTable(String name, String schema) {
                // Splits at the first dot, and a schema in the name wins over the passed default:
                // "MON.MC_TAB" gives schema MON and table MC_TAB.
                int dot = name.indexOf('.');
                if (dot >= 0) {
                        schema = name.substring(0, dot);
                        name = name.substring(dot + 1);
                }
                // With no dot and no default, "mcTab" gives { null, "MCTAB" }.
                return new String[] { (schema != null) ? identifier(schema) : null, identifier(name) };
        }

        /**
         * A name in double quotes keeps its exact text ("\"Mc\"" gives Mc), and any other name is
         * upper-cased ("mc" gives MC); the length test keeps a lone quote character from being
         * stripped to an empty name.
         */
        private static String identifier(String name) {
                name = name.trim();
                if (name.length() > 1 && name.startsWith("\"") && name.endsWith("\""))
                        return name.substring(1, name.length() - 1);
                return name.toUpperCase();
        }

        /**
         * Doubles embedded quotes, so the result is one delimited identifier whatever it holds.
         */
        private static String quote(String identifier) {
                return "\"" + identifier.replace("\"", "\"\"") + "\"";
        }

        /**
         * Leaves the schema out when it is null, so the connection's current schema applies.
         */
        private static String qualified(String[] table) {
                return (table[0] != null) ? quote(table[0]) + "." + quote(table[1]) : quote(table[1]);
        }

        /**
         * getTables treats the names as LIKE patterns where '_' and '%' match any characters, so
         * the exact compare on TABLE_NAME rejects near matches; a null schema is replaced by the
         * connection's current schema.
         */
        private static boolean tableExists(Connection conn, String[] table) throws SQLException {
                try (ResultSet rs = conn.getMetaData().getTables(null, (table[0] != null) ? table[0] : conn.getSchema(), table[1], null)) {
                        while (rs.next())
                                if (table[1].equals(rs.getString("TABLE_NAME")))
                                        return true;
                }
                return false;
        }

        /**
         * COUNT(*) always returns exactly one row, so next() is called once without a check.
         */
        private static int countRows(Connection conn, String[] table) throws SQLException {
                try (Statement statement = conn.createStatement();
                     ResultSet rs = statement.executeQuery("SELECT COUNT(*) FROM " + qualified(table))) {
                        rs.next();
                        return rs.getInt(1);
                }
        }

        /**
         * JDBC orders getColumns results by ordinal position within a table, so the list follows
         * the table's column order.
         */
        private static List<String> columnsOf(Connection conn, String[] table) throws SQLException {
                List<String> columns = new ArrayList<String>();
                DatabaseMetaData metaData = conn.getMetaData();
                try (ResultSet rs = metaData.getColumns(null, (table[0] != null) ? table[0] : conn.getSchema(), table[1], null)) {
                        while (rs.next())
                                columns.add(rs.getString("COLUMN_NAME"));
                }
                return columns;
        }
}
