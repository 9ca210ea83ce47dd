package com.ibm.wbimonitor.lifecycle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.wbimonitor.lifecycle.spi.beans.LifecycleResultsBean;
import com.ibm.wbimonitor.lifecycle.spi.beans.LifecycleStepBean;
import com.ibm.wbimonitor.lifecycle.spi.beans.LifecycleVersionBean;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

/** The schema scripts of a registered version, got and run through the LifecycleServices MBean on Derby. */
class SchemaScriptTest {

    private static final String LS = "LifecycleServices";

    /** Registers the version with the schema zip and confirms its install when asked. */
    private static void register(ModelFixture m, byte[] schemaZip, boolean install) throws Exception {
        assertEquals(1L, result("register", m.modelId, m.version, m.model(), m.modelId + "App", "1.0", null,
                m.nameMapper(), null, schemaZip, null, null, null).getResultCode());
        if (install) assertEquals(1L, result("confirmInstall", m.modelId, m.version).getResultCode());
    }

    private static LifecycleResultsBean result(String op, Object... args) throws Exception {
        return (LifecycleResultsBean) HostFixture.invoke(LS, op, args);
    }

    private static String script(String op, ModelFixture m) throws Exception {
        return new String((byte[]) HostFixture.invoke(LS, op, m.modelId, m.version), StandardCharsets.UTF_8);
    }

    private static boolean table(String qualifiedName) throws Exception {
        String[] parts = qualifiedName.split("\\.");
        try (Connection c = DriverManager.getConnection("jdbc:derby:memory:lifecycleTest");
             ResultSet rs = c.getMetaData().getTables(null, parts[0], parts[1], null)) {
            return rs.next();
        }
    }

    private static LifecycleStepBean step(ModelFixture m, String name) throws Exception {
        return ((LifecycleVersionBean) HostFixture.invoke(LS, "listVersion", m.modelId, m.version)).getStep(name);
    }

    @Test
    void createSchemaScriptsCreateTheModelTablesWithTheFirstVersionOnly() throws Exception {
        ModelFixture v1 = new ModelFixture("R5CREATE", "R5S1", 1000L), v2 = new ModelFixture("R5CREATE", "R5S1", 2000L);
        register(v1, v1.schemaZip(), true);
        register(v2, v2.schemaZip(), true);

        String first = script("getCreateSchemaScript", v1);
        assertTrue(first.contains("CREATE TABLE R5S1.MODEL_INFO") && first.contains("CREATE TABLE " + v1.mcTable())
                && first.contains("-- schema complete"), first);
        assertEquals(1L, result("runCreateSchemaScripts", v1.modelId, v1.version).getResultCode());
        assertTrue(table("R5S1.MODEL_INFO") && table(v1.mcTable()));

        String second = script("getCreateSchemaScript", v2);
        assertFalse(second.contains("MODEL_INFO"), second);
        // createModel would fail on the existing table if it ran again
        assertEquals(1L, result("runCreateSchemaScripts", v2.modelId, v2.version).getResultCode());
        assertTrue(table(v2.mcTable()));
        assertTrue(step(v2, "runCreateSchemaScript").isComplete());
    }

    @Test
    void deleteSchemaScriptsDropTheTablesAndTheModelTablesWithTheLastVersion() throws Exception {
        ModelFixture v1 = new ModelFixture("R5DELETE", "R5S2", 1000L), v2 = new ModelFixture("R5DELETE", "R5S2", 2000L);
        register(v1, v1.schemaZip(), true);
        register(v2, v2.schemaZip(), true);
        assertEquals(1L, result("runCreateSchemaScripts", v1.modelId, v1.version).getResultCode());
        assertEquals(1L, result("runCreateSchemaScripts", v2.modelId, v2.version).getResultCode());

        String first = script("getDeleteSchemaScript", v1);
        assertTrue(first.contains("DROP TABLE " + v1.mcTable()) && !first.contains("MODEL_INFO"), first);
        assertEquals(1L, result("runDeleteSchemaScripts", v1.modelId, v1.version).getResultCode());
        assertFalse(table(v1.mcTable()));
        assertTrue(table("R5S2.MODEL_INFO"));
        assertFalse(step(v1, "runCreateSchemaScript").isComplete());

        String last = script("getDeleteSchemaScript", v2);
        assertTrue(last.contains("DROP TABLE R5S2.MODEL_INFO") && last.contains("-- schema deleted"), last);
        assertEquals(1L, result("runDeleteSchemaScripts", v2.modelId, v2.version).getResultCode());
        assertFalse(table(v2.mcTable()) || table("R5S2.MODEL_INFO"));
    }

    @Test
    void deleteMCInstancesScriptsEmptyTheInstanceTable() throws Exception {
        ModelFixture m = new ModelFixture("R5MCI", "R5S3", 1000L);
        register(m, m.schemaZip(), true);
        assertEquals(1L, result("runCreateSchemaScripts", m.modelId, m.version).getResultCode());
        try (Connection c = DriverManager.getConnection("jdbc:derby:memory:lifecycleTest"); Statement s = c.createStatement()) {
            s.executeUpdate("INSERT INTO " + m.mcTable() + " VALUES (1)");

            String text = script("getDeleteMCInstancesScript", m);
            assertTrue(text.contains("DELETE FROM " + m.mcTable()) && text.contains("-- instances deleted"), text);
            assertEquals(1L, result("runDeleteMCInstancesScripts", m.modelId, m.version).getResultCode());
            try (ResultSet rs = s.executeQuery("SELECT COUNT(*) FROM " + m.mcTable())) {
                rs.next();
                assertEquals(0, rs.getInt(1));
            }
        }
    }

    @Test
    void dmsIsRefusedOnDerby() throws Exception {
        ModelFixture m = new ModelFixture("R5DMS", "R5S4", 1000L);
        register(m, m.schemaZip(), true);
        assertTrue(result("confirmRunDMSCreateScripts", m.modelId, m.version).toString().contains("isSchemaCreated=false"));
        assertEquals(1L, result("runCreateSchemaScripts", m.modelId, m.version).getResultCode());

        LifecycleResultsBean run = result("runCreateDMSScripts", m.modelId, m.version);
        assertEquals(-1L, run.getResultCode());
        assertTrue(run.toString().contains("isDMSSupported=false"), run.toString());
        // no DMS scripts exist for Derby
        assertNull(HostFixture.invoke(LS, "getCreateDMSScript", m.modelId, m.version));
    }

    @Test
    void scriptFailingInTheDatabaseFailsTheStepAndRollsBack() throws Exception {
        ModelFixture m = new ModelFixture("R5FAIL", "R5S5", 1000L);
        register(m, ModelFixture.zip("derby/createModel.ddl", "CREATE TABLE R5S5.MODEL_INFO (NAME VARCHAR(64));\n",
                "derby/createVersion.ddl", "CREATE TABLE R5S5.BAD (ID NOSUCHTYPE);\n"), true);

        LifecycleResultsBean run = result("runCreateSchemaScripts", m.modelId, m.version);
        assertEquals(-1L, run.getResultCode());
        assertTrue(run.toString().contains("derby/createVersion.ddl"), run.toString());
        LifecycleStepBean step = step(m, "runCreateSchemaScript");
        assertFalse(step.isComplete());
        assertNotNull(step.getLastFailRunTime());
        assertFalse(table("R5S5.MODEL_INFO"));
    }

    @Test
    void runsAreRefusedInTheWrongState() throws Exception {
        ModelFixture m = new ModelFixture("R5REFUSE", "R5S6", 1000L);
        register(m, m.schemaZip(), false);
        assertTrue(result("runCreateSchemaScripts", m.modelId, m.version).toString().contains("isInstalled=false"));
        assertTrue(result("runDeleteSchemaScripts", m.modelId, m.version).toString().contains("isSchemaCreated=false"));
        assertTrue(result("runDeleteMCInstancesScripts", m.modelId, m.version).toString().contains("isSchemaCreated=false"));

        assertEquals(1L, result("confirmInstall", m.modelId, m.version).getResultCode());
        assertEquals(1L, result("runCreateSchemaScripts", m.modelId, m.version).getResultCode());
        LifecycleResultsBean again = result("runCreateSchemaScripts", m.modelId, m.version);
        assertEquals(-1L, again.getResultCode());
        assertTrue(again.toString().contains("isSchemaCreated=true"), again.toString());
        assertTrue(table(m.mcTable()));
    }
}
