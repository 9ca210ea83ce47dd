/*
 * Stand-in for an outside part (the import of a model version's default dashboards): enabling
 * and disabling the dashboards accept (0 = success) and write no dashboard definitions.
 */
package com.ibm.wbimonitor.schemagenerator;

import com.ibm.wbimonitor.repository.exceptions.RepositoryImportException;

import java.sql.Connection;
import java.util.Properties;

public class RepositoryImport
{
    public static int enableDashboards(Connection connection, String modelID, long versionDate, byte[][] models, byte[] diagrams,
            Properties[] names, Properties modelNames) throws RepositoryImportException {
        return 0;
    }

    public static int disableDashboards(Connection connection, String modelID, long versionDate, byte[][] models,
            Properties[] names, Properties modelNames) throws RepositoryImportException {
        return 0;
    }
}
