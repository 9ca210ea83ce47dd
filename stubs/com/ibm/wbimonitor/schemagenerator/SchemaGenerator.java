/*
 * Stand-in for an outside part (the monitor's schema generator). getDbmsType reads the product
 * name of the real monitor database (the DataSource at jdbc/wbm/MonitorAdminDatabase) once and
 * caches its code. The union views across a model's versions are not generated: their drop and
 * create scripts come out empty, so no union views exist.
 */
package com.ibm.wbimonitor.schemagenerator;

import com.ibm.wbimonitor.schemagenerator.exceptions.SchemaGenerationException;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

public class SchemaGenerator
{
    /** Codes of the database kinds: DB2 1, Derby 3, Oracle 10; 0 for any other. */
    private static final int DB2 = 1;
    private static final int DERBY = 3;
    private static final int ORACLE = 10;

    private static volatile Integer dbmsType = null;

    /** The code of the monitor database's kind; read once, then cached (a failure is not). */
    public static int getDbmsType() throws SQLException {
        if (dbmsType == null) {
            DataSource ds;
            try {
                ds = (DataSource) new InitialContext().lookup("jdbc/wbm/MonitorAdminDatabase");
            } catch (NamingException e) {
                throw new SQLException("jdbc/wbm/MonitorAdminDatabase: " + e, e);
            }
            try (Connection c = ds.getConnection()) {
                String product = c.getMetaData().getDatabaseProductName();
                dbmsType = product.startsWith("Apache Derby") ? DERBY
                         : product.startsWith("DB2") ? DB2
                         : product.startsWith("Oracle") ? ORACLE : 0;
            }
        }
        return dbmsType;
    }

    public static byte[] genDropUnionViews(String modelId, byte[][] models, long versionDate, Properties[] names, Properties modelNames)
            throws SchemaGenerationException {
        return new byte[0];
    }

    public static byte[] genCreateUnionViews(String modelId, byte[][] models, long versionDate, Properties[] names, Properties modelNames)
            throws SchemaGenerationException {
        return new byte[0];
    }
}
