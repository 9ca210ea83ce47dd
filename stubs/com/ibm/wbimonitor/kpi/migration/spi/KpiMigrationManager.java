/*
 * Stand-in for an outside part (the monitor's KPI migration). It keeps KPI definitions per model
 * and version in a table of its own, KPI_DEFINITION, in the database of the connection it is given
 * (created when it is missing), one row per KPI id with the definition's XML as it came. The
 * document format is <kpiExport modelID=".." versionDate=".." ...> with one <kpi id=".."/> per
 * definition. An import stores the definitions of a document under its model and version, an
 * export writes the stored definitions of a version, and a migration copies those of one version
 * to another. Result code 1 is success, -1 a refused document.
 */
package com.ibm.wbimonitor.kpi.migration.spi;

import com.ibm.wbimonitor.kpi.migration.spi.beans.KpiMigrationResultsBean;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class KpiMigrationManager
{
    /** updateFlag 0-4; 3 (selective) comes with the ids of the KPIs to carry over, any other flag carries all. */
    public static KpiMigrationResultsBean migrateKpis(Connection connection, String modelID, long fromVersionDate, long toVersionDate,
            int updateFlag, List<String> kpiList) throws SQLException {
        Map<String, String> kpis = read(connection, modelID, fromVersionDate, updateFlag == 3 ? kpiList : null);
        store(connection, modelID, toVersionDate, kpis);
        return new KpiMigrationResultsBean(1L, null, null, new String[] { kpis.size() + " KPI definitions of model " + modelID
                + " carried over from version " + fromVersionDate + " to version " + toVersionDate + "." });
    }

    /** updateFlag 0-3; 3 (selective) comes with the ids of the KPIs to export, any other flag exports all. */
    public static KpiMigrationResultsBean exportKpis(Connection connection, String modelID, long versionDate, String ctx, int updateFlag,
            List<String> kpiList) throws SQLException {
        Map<String, String> kpis = read(connection, modelID, versionDate, updateFlag == 3 ? kpiList : null);
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<kpiExport modelID=\"").append(escape(modelID))
                .append("\" versionDate=\"").append(versionDate).append("\" context=\"").append(escape(ctx))
                .append("\" updateFlag=\"").append(updateFlag).append("\">\n");
        for (String kpi : kpis.values()) xml.append("  ").append(kpi).append("\n");
        xml.append("</kpiExport>\n");
        return new KpiMigrationResultsBean(1L, xml.toString().getBytes(StandardCharsets.UTF_8), null,
                new String[] { kpis.size() + " KPI definitions of model " + modelID + " version " + versionDate + " exported." });
    }

    public static KpiMigrationResultsBean importKpis(Connection connection, byte[] kpiDefinitionXml) throws SQLException {
        String modelID;
        long versionDate;
        Map<String, String> kpis = new LinkedHashMap<String, String>();
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(kpiDefinitionXml))
                    .getDocumentElement();
            modelID = root.getAttribute("modelID");
            if (!"kpiExport".equals(root.getTagName()) || modelID.isEmpty())
                throw new IllegalArgumentException("no <kpiExport modelID=\"..\"> document");
            versionDate = Long.parseLong(root.getAttribute("versionDate"));
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n.getNodeType() != Node.ELEMENT_NODE || !"kpi".equals(n.getNodeName())) continue;
                String id = ((Element) n).getAttribute("id");
                if (id.isEmpty()) throw new IllegalArgumentException("<kpi> without id");
                StringWriter kpi = new StringWriter();
                transformer.transform(new DOMSource(n), new StreamResult(kpi));
                kpis.put(id, kpi.toString());
            }
        } catch (Exception e) {
            return new KpiMigrationResultsBean(-1L, null, e, new String[] { "The KPI definitions were not imported: " + e });
        }
        store(connection, modelID, versionDate, kpis);
        return new KpiMigrationResultsBean(1L, null, null,
                new String[] { kpis.size() + " KPI definitions of model " + modelID + " version " + versionDate + " imported." });
    }

    /** The stored definitions of the version by id, all or only those of the list that exist. */
    private static Map<String, String> read(Connection connection, String modelID, long versionDate, List<String> kpiList) throws SQLException {
        createTable(connection);
        Map<String, String> kpis = new LinkedHashMap<String, String>();
        try (PreparedStatement ps = connection.prepareStatement(
                "SELECT KPI_ID, DEFINITION FROM KPI_DEFINITION WHERE MODEL_ID = ? AND VERSION_DATE = ? ORDER BY KPI_ID")) {
            ps.setString(1, modelID);
            ps.setLong(2, versionDate);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next())
                    if (kpiList == null || kpiList.contains(rs.getString(1))) kpis.put(rs.getString(1), rs.getString(2));
            }
        }
        return kpis;
    }

    /** Stores the definitions under the version, each replacing one with the same id. */
    private static void store(Connection connection, String modelID, long versionDate, Map<String, String> kpis) throws SQLException {
        createTable(connection);
        try (PreparedStatement delete = connection.prepareStatement(
                    "DELETE FROM KPI_DEFINITION WHERE MODEL_ID = ? AND VERSION_DATE = ? AND KPI_ID = ?");
                PreparedStatement insert = connection.prepareStatement(
                    "INSERT INTO KPI_DEFINITION (MODEL_ID, VERSION_DATE, KPI_ID, DEFINITION) VALUES (?, ?, ?, ?)")) {
            for (Map.Entry<String, String> kpi : kpis.entrySet()) {
                for (PreparedStatement ps : new PreparedStatement[] { delete, insert }) {
                    ps.setString(1, modelID);
                    ps.setLong(2, versionDate);
                    ps.setString(3, kpi.getKey());
                }
                delete.executeUpdate();
                insert.setString(4, kpi.getValue());
                insert.executeUpdate();
            }
        }
    }

    private static void createTable(Connection connection) throws SQLException {
        try (ResultSet rs = connection.getMetaData().getTables(null, connection.getSchema(), "KPI_DEFINITION", null)) {
            if (rs.next()) return;
        }
        try (Statement s = connection.createStatement()) {
            s.executeUpdate("CREATE TABLE KPI_DEFINITION (MODEL_ID VARCHAR(256) NOT NULL, VERSION_DATE BIGINT NOT NULL,"
                    + " KPI_ID VARCHAR(256) NOT NULL, DEFINITION CLOB NOT NULL, PRIMARY KEY (MODEL_ID, VERSION_DATE, KPI_ID))");
        }
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }
}
