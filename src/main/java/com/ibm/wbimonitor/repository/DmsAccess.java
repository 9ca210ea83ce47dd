/*
 * Each public method builds SQL from the shared SELECT and ORDER fragments and passes it to query
 * or update. These prepare a statement on the one connection the constructor opens, bind the
 * parameters in order, and close the statement and result set when done. query turns rows into
 * DmsInfoBeans; update changes one column for a whole model or for one model version. The
 * connection stays open until closeConnection, so that call must come after the last query or
 * update.
 */
package com.ibm.wbimonitor.repository;

import com.ibm.wbimonitor.persistence.UTCDate;
import com.ibm.wbimonitor.repository.beans.DmsInfoBean;
import com.ibm.ws.ffdc.FFDCFilter;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads and changes the DMS schedules in the DMS_INFO table of the repository database
 * (jdbc/wbm/MonitorAdminDatabase), one row per model, version date and monitoring context.
 * A version date of -1 means every version of the model. Queries return null for no rows.
 */
public class DmsAccess {

        private static final String className = DmsAccess.class.getName();

        private static final String SELECT = "SELECT MODEL_ID, VERSION_DATE, MC_ID, DMS_INTERVAL, SUSPENDED, LAST_RUN FROM DMS_INFO";
        private static final String ORDER = " ORDER BY MODEL_ID, VERSION_DATE, MC_ID";

        /**
         * Opened by the constructor and shared by every call; set to null by closeConnection.
         */
        private Connection connection = null;

        public DmsAccess() throws SQLException {
                connection = LifecycleAccess.connect("jdbc/wbm/MonitorAdminDatabase");
        }

        public DmsInfoBean[] getDMSInfoByModelVersion(String modelID, long versionDate) throws SQLException {
                // For example, with -1 the SQL is the SELECT plus "WHERE MODEL_ID = ?" with one
                // parameter; with 5 it adds "AND VERSION_DATE = ?" and binds Long 5 as the second
                // parameter.
                return (versionDate == -1) ? query(SELECT + " WHERE MODEL_ID = ?" + ORDER, modelID)
                                           : query(SELECT + " WHERE MODEL_ID = ? AND VERSION_DATE = ?" + ORDER, modelID, Long.valueOf(versionDate));
        }

        public DmsInfoBean getDMSInfoByModelIdAndMcIdAndVersion(String modelID, String mcID, long versionDate) throws SQLException {
                DmsInfoBean[] info = query(SELECT + " WHERE MODEL_ID = ? AND VERSION_DATE = ? AND MC_ID = ?", modelID, Long.valueOf(versionDate), mcID);
                // Has no ORDER clause: if several rows match, the first row the database returns
                // is used, and no match gives null.
                return (info != null) ? info[0] : null;
        }

        public void setMcIntervalByModeldVersion(String modelID, long versionDate, long interval) throws SQLException {
                // The three updates share update(), so a versionDate of -1 changes the rows of
                // every version of the model.
                update("DMS_INTERVAL = ?", Long.valueOf(interval), modelID, versionDate);
        }

        public void suspendModelDMS(String modelID, long versionDate) throws SQLException {
                // SUSPENDED holds 1 or 0 here; query reads only 1 as suspended.
                update("SUSPENDED = ?", Short.valueOf((short) 1), modelID, versionDate);
        }

        public void unsuspendModelDMS(String modelID, long versionDate) throws SQLException {
                update("SUSPENDED = ?", Short.valueOf((short) 0), modelID, versionDate);
        }

        /** One immediate run of the DMS: records the current time as LAST_RUN (the data movement itself is the DMS service's, from the version's DMS scripts). */
        public void invokeModelDMS(String modelID, long versionDate) throws SQLException {
                // The time comes from this JVM's clock at the moment of the call, not from the
                // database.
                update("LAST_RUN = ?", new UTCDate(), modelID, versionDate);
        }

        /** The rows that are not suspended. */
        public DmsInfoBean[] getDMSEnabledMCs() throws SQLException {
                // Matches only SUSPENDED = 0, so a row with any value other than 0 or 1 appears in
                // neither this list nor the suspended list.
                return query(SELECT + " WHERE SUSPENDED = ?" + ORDER, Short.valueOf((short) 0));
        }

        public DmsInfoBean[] getSuspendedDMSInfo() throws SQLException {
                return query(SELECT + " WHERE SUSPENDED = ?" + ORDER, Short.valueOf((short) 1));
        }

        /** The rows that have never run. */
        public DmsInfoBean[] getNewDMSInfo() throws SQLException {
                // Once invokeModelDMS has set LAST_RUN for a row, that row no longer appears here.
                return query(SELECT + " WHERE LAST_RUN IS NULL" + ORDER);
        }

        /**
         * A second call returns here because the first one set connection to null.
         */
        public void closeConnection() {
                if (connection == null)
                        return;
                try {
                        connection.close();
                } catch (SQLException e) {
                        // A failed close is reported to FFDC and swallowed, and the field is still
                        // cleared below.
                        FFDCFilter.processException(e, className, "102", this);
                }
                connection = null;
        }

        private void update(String set, Object value, String modelID, long versionDate) throws SQLException {
                // For example, set "SUSPENDED = ?" with versionDate 5 gives "UPDATE DMS_INFO SET
                // SUSPENDED = ? WHERE MODEL_ID = ? AND VERSION_DATE = ?". The bindings below must
                // follow the same placeholder order: value, then model, then version.
                String sql = "UPDATE DMS_INFO SET " + set + " WHERE MODEL_ID = ?" + ((versionDate == -1) ? "" : " AND VERSION_DATE = ?");
                try (PreparedStatement ps = connection.prepareStatement(sql)) {
                        LifecycleAccess.setParameter(ps, 1, value);
                        ps.setString(2, modelID);
                        if (versionDate != -1)
                                ps.setLong(3, versionDate);
                        // The update count is ignored, so a model or version with no rows is not
                        // an error.
                        ps.executeUpdate();
                }
        }

        private DmsInfoBean[] query(String sql, Object... params) throws SQLException {
                List<DmsInfoBean> rows = new ArrayList<DmsInfoBean>();
                try (PreparedStatement ps = connection.prepareStatement(sql)) {
                        for (int i = 0; i < params.length; i++)
                                LifecycleAccess.setParameter(ps, i + 1, params[i]);
                        try (ResultSet rs = ps.executeQuery()) {
                                while (rs.next()) {
                                        // LAST_RUN is read through the LifecycleAccess.utc()
                                        // calendar, the UTC convention UTCDate describes. A null
                                        // column stays null in the bean.
                                        Timestamp lastRun = rs.getTimestamp("LAST_RUN", LifecycleAccess.utc());
                                        rows.add(new DmsInfoBean(rs.getString("MODEL_ID"), rs.getLong("VERSION_DATE"), rs.getString("MC_ID"),
                                                                 rs.getLong("DMS_INTERVAL"), rs.getShort("SUSPENDED") == 1,
                                                                 (lastRun != null) ? new java.util.Date(lastRun.getTime()) : null));
                                }
                        }
                }
                // An empty result gives null rather than an empty array, so every caller has to
                // check for null.
                return rows.isEmpty() ? null : rows.toArray(new DmsInfoBean[rows.size()]);
        }
}
