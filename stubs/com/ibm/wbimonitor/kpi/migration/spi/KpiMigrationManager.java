/*
 * Stand-in for an outside part (the monitor's KPI migration, which keeps KPI definitions in
 * tables and an XML format of its own). It answers from the arguments its caller has already
 * checked: a migration reports what it was asked to carry over, an export returns a small XML
 * document that describes what was asked, and an import accepts the document. Result code 1 is
 * success.
 */
package com.ibm.wbimonitor.kpi.migration.spi;

import com.ibm.wbimonitor.kpi.migration.spi.beans.KpiMigrationResultsBean;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

public class KpiMigrationManager
{
    /** updateFlag 0-4; 3 (selective) comes with the ids of the KPIs to carry over. */
    public static KpiMigrationResultsBean migrateKpis(Connection connection, String modelID, long fromVersionDate, long toVersionDate,
            int updateFlag, List<String> kpiList) throws SQLException {
        return new KpiMigrationResultsBean(1L, null, null, new String[] { "KPIs of model " + modelID + " migrated from version " + fromVersionDate
                + " to version " + toVersionDate + " (updateFlag=" + updateFlag + (updateFlag == 3 ? ", kpis=" + kpiList : "") + ")." });
    }

    /** updateFlag 0-3; 3 (selective) comes with the ids of the KPIs to export. */
    public static KpiMigrationResultsBean exportKpis(Connection connection, String modelID, long versionDate, String ctx, int updateFlag,
            List<String> kpiList) throws SQLException {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<kpiExport modelID=\"").append(escape(modelID))
                .append("\" versionDate=\"").append(versionDate).append("\" context=\"").append(escape(ctx))
                .append("\" updateFlag=\"").append(updateFlag).append("\">\n");
        if (updateFlag == 3) for (String kpi : kpiList) xml.append("  <kpi id=\"").append(escape(kpi)).append("\"/>\n");
        xml.append("</kpiExport>\n");
        return new KpiMigrationResultsBean(1L, xml.toString().getBytes(StandardCharsets.UTF_8), null,
                new String[] { "KPIs of model " + modelID + " version " + versionDate + " exported." });
    }

    public static KpiMigrationResultsBean importKpis(Connection connection, byte[] kpiDefinitionXml) throws SQLException {
        return new KpiMigrationResultsBean(1L, null, null, new String[] { "KPI definitions imported (" + kpiDefinitionXml.length + " bytes)." });
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }
}
