/*
 * Checks the schema scripts that come with a registered version: getting them as UTF-8 text and
 * running them through the LifecycleServices MBean on Derby. The create and delete scripts add or
 * drop the model-wide MODEL_INFO table only for the first or last version of a model. Each
 * version's MC table is created, emptied or dropped by its own scripts. Runs are refused with -1
 * when the version is in the wrong state, and the results text names the flag that failed. A
 * script that fails in the database fails the step and rolls back every script of that run.
 */
package com.ibm.wbimonitor.lifecycle;

import static com.ibm.wbimonitor.lifecycle.HostFixture.count;
import static com.ibm.wbimonitor.lifecycle.HostFixture.register;
import static com.ibm.wbimonitor.lifecycle.HostFixture.result;
import static com.ibm.wbimonitor.lifecycle.HostFixture.sql;
import static com.ibm.wbimonitor.lifecycle.HostFixture.tableExists;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.wbimonitor.lifecycle.spi.beans.LifecycleResultsBean;
import com.ibm.wbimonitor.lifecycle.spi.beans.LifecycleStepBean;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/** The schema scripts of a registered version, got and run through the LifecycleServices MBean on Derby. */
class SchemaScriptTest {

    private static final String LS = "LifecycleServices";

    /**
     * Fetches a script's bytes for the fixture's model and version and decodes them as UTF-8; a
     * null return makes the String constructor throw.
     */
    private static String script(String op, ModelFixture m) throws Exception {
        return new String((byte[]) HostFixture.invoke(LS, op, m.modelId, m.version), StandardCharsets.UTF_8);
    }

    /**
     * Reads the version bean through HostFixture.version and returns its named step.
     */
    private static LifecycleStepBean step(ModelFixture m, String name) throws Exception {
        return HostFixture.version(m).getStep(name);
    }

    @Test
    void createSchemaScriptsCreateTheModelTablesWithTheFirstVersionOnly() throws Exception {
        // Two versions of one model sharing schema R5S1, so only the first one's create script
        // carries the model-wide tables.
        ModelFixture v1 = new ModelFixture("R5CREATE", "R5S1", 1000L), v2 = new ModelFixture("R5CREATE", "R5S1", 2000L);
        register(v1, true);
        register(v2, true);

        // The script holds the model tables, the version's MC table and the closing marker line.
        String first = script("getCreateSchemaScript", v1);
        assertTrue(first.contains("CREATE TABLE R5S1.MODEL_INFO") && first.contains("CREATE TABLE " + v1.mcTable())
                && first.contains("-- schema complete"), first);
        assertEquals(1L, result("runCreateSchemaScripts", v1.modelId, v1.version).getResultCode());
        assertTrue(tableExists("R5S1.MODEL_INFO") && tableExists(v1.mcTable()));

        // Version 2000 is not the first version, so its script leaves MODEL_INFO out.
        String second = script("getCreateSchemaScript", v2);
        assertFalse(second.contains("MODEL_INFO"), second);
        // createModel would fail on the existing table if it ran again
        assertEquals(1L, result("runCreateSchemaScripts", v2.modelId, v2.version).getResultCode());
        assertTrue(tableExists(v2.mcTable()));
        // The run is recorded as complete in the version's runCreateSchemaScript step.
        assertTrue(step(v2, "runCreateSchemaScript").isComplete());
    }

    @Test
    void deleteSchemaScriptsDropTheTablesAndTheModelTablesWithTheLastVersion() throws Exception {
        ModelFixture v1 = new ModelFixture("R5DELETE", "R5S2", 1000L), v2 = new ModelFixture("R5DELETE", "R5S2", 2000L);
        register(v1, true);
        register(v2, true);
        assertEquals(1L, result("runCreateSchemaScripts", v1.modelId, v1.version).getResultCode());
        assertEquals(1L, result("runCreateSchemaScripts", v2.modelId, v2.version).getResultCode());

        // Version 2000 still exists, so version 1000's delete script drops only its own MC table.
        String first = script("getDeleteSchemaScript", v1);
        assertTrue(first.contains("DROP TABLE " + v1.mcTable()) && !first.contains("MODEL_INFO"), first);
        assertEquals(1L, result("runDeleteSchemaScripts", v1.modelId, v1.version).getResultCode());
        assertFalse(tableExists(v1.mcTable()));
        assertTrue(tableExists("R5S2.MODEL_INFO"));
        // Dropping the schema clears the create step, so its create scripts could be run again.
        assertFalse(step(v1, "runCreateSchemaScript").isComplete());

        // Once version 1000's schema is gone, version 2000's script drops MODEL_INFO too, because
        // no other version needs it.
        String last = script("getDeleteSchemaScript", v2);
        assertTrue(last.contains("DROP TABLE R5S2.MODEL_INFO") && last.contains("-- schema deleted"), last);
        assertEquals(1L, result("runDeleteSchemaScripts", v2.modelId, v2.version).getResultCode());
        assertFalse(tableExists(v2.mcTable()) || tableExists("R5S2.MODEL_INFO"));
    }

    @Test
    void deleteMCInstancesScriptsEmptyTheInstanceTable() throws Exception {
        ModelFixture m = new ModelFixture("R5MCI", "R5S3", 1000L);
        register(m, true);
        assertEquals(1L, result("runCreateSchemaScripts", m.modelId, m.version).getResultCode());
        // One row is inserted, so the delete-instances run has something to remove.
        sql("INSERT INTO " + m.mcTable() + " VALUES (1)");
        String text = script("getDeleteMCInstancesScript", m);
        assertTrue(text.contains("DELETE FROM " + m.mcTable()) && text.contains("-- instances deleted"), text);
        assertEquals(1L, result("runDeleteMCInstancesScripts", m.modelId, m.version).getResultCode());
        assertEquals(0, count(m.mcTable()));
    }

    @Test
    void dmsIsRefusedOnDerby() throws Exception {
        ModelFixture m = new ModelFixture("R5DMS", "R5S4", 1000L);
        register(m, true);
        // Before any schema is created, the DMS confirm reports isSchemaCreated=false.
        assertTrue(result("confirmRunDMSCreateScripts", m.modelId, m.version).toString().contains("isSchemaCreated=false"));
        assertEquals(1L, result("runCreateSchemaScripts", m.modelId, m.version).getResultCode());

        // Even with the schema created, DMS creation is refused on Derby with
        // isDMSSupported=false.
        LifecycleResultsBean run = result("runCreateDMSScripts", m.modelId, m.version);
        assertEquals(-1L, run.getResultCode());
        assertTrue(run.toString().contains("isDMSSupported=false"), run.toString());
        // no DMS scripts exist for Derby
        assertNull(HostFixture.invoke(LS, "getCreateDMSScript", m.modelId, m.version));
    }

    @Test
    void scriptFailingInTheDatabaseFailsTheStepAndRollsBack() throws Exception {
        ModelFixture m = new ModelFixture("R5FAIL", "R5S5", 1000L);
        // The zip holds a valid createModel.ddl and a createVersion.ddl whose column type Derby
        // does not know, so the second file fails.
        assertEquals(1L, register(m, m.version, null, ModelFixture.zip("derby/createModel.ddl", "CREATE TABLE R5S5.MODEL_INFO (NAME VARCHAR(64));\n",
                "derby/createVersion.ddl", "CREATE TABLE R5S5.BAD (ID NOSUCHTYPE);\n")).getResultCode());
        assertEquals(1L, result("confirmInstall", m.modelId, m.version).getResultCode());

        LifecycleResultsBean run = result("runCreateSchemaScripts", m.modelId, m.version);
        assertEquals(-1L, run.getResultCode());
        // The failure names the script file that broke.
        assertTrue(run.toString().contains("derby/createVersion.ddl"), run.toString());
        LifecycleStepBean step = step(m, "runCreateSchemaScript");
        assertFalse(step.isComplete());
        // The step stays incomplete but records the time of the failed run.
        assertNotNull(step.getLastFailRunTime());
        // MODEL_INFO, which the first script had created, is gone too: the whole run was rolled
        // back.
        assertFalse(tableExists("R5S5.MODEL_INFO"));
    }

    @Test
    void runsAreRefusedInTheWrongState() throws Exception {
        ModelFixture m = new ModelFixture("R5REFUSE", "R5S6", 1000L);
        // Registered without confirming the install.
        register(m, false);
        // Each run is refused, and the results text names the precondition it failed.
        assertTrue(result("runCreateSchemaScripts", m.modelId, m.version).toString().contains("isInstalled=false"));
        assertTrue(result("runDeleteSchemaScripts", m.modelId, m.version).toString().contains("isSchemaCreated=false"));
        assertTrue(result("runDeleteMCInstancesScripts", m.modelId, m.version).toString().contains("isSchemaCreated=false"));

        assertEquals(1L, result("confirmInstall", m.modelId, m.version).getResultCode());
        assertEquals(1L, result("runCreateSchemaScripts", m.modelId, m.version).getResultCode());
        // A second create run is refused because the schema already exists, and the tables from
        // the first run stay in place.
        LifecycleResultsBean again = result("runCreateSchemaScripts", m.modelId, m.version);
        assertEquals(-1L, again.getResultCode());
        assertTrue(again.toString().contains("isSchemaCreated=true"), again.toString());
        assertTrue(tableExists(m.mcTable()));
    }
}
