package com.ibm.wbimonitor.repository;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Repository operations that span a whole model.
 */
public class RepositoryManager {

        /**
         * Removes the model's versions, steps, DMS info and cached KPI values on the caller's
         * connection (in its transaction). The model row stays. Returns 0.
         */
        public static int purgeModel(Connection connection, String modelID) throws SQLException {
                for (String table : LifecycleAccess.VERSION_TABLES) {
                        try (PreparedStatement ps = connection.prepareStatement("DELETE FROM " + table + " WHERE MODEL_ID = ?")) {
                                ps.setString(1, modelID);
                                ps.executeUpdate();
                        }
                }
                return 0;
        }
}
