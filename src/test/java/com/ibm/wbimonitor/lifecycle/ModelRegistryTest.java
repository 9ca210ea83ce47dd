/*
 * Exercises the model registry jobs of the LifecycleServices MBean through HostFixture and checks
 * each job's result code, which is 1 on success and -1 on refusal, along with the lists, bytes and
 * properties read back afterwards. Each test builds ModelFixture versions under model IDs and
 * schema names that no other test in this class uses. The usual path registers a version and,
 * where needed, confirms its install, then drives confirm, script, property or removal jobs and
 * reads the outcome back. The last test listens for JMX notifications and checks their types in
 * the order the jobs ran.
 */
package com.ibm.wbimonitor.lifecycle;

import static com.ibm.wbimonitor.lifecycle.HostFixture.query;
import static com.ibm.wbimonitor.lifecycle.HostFixture.register;
import static com.ibm.wbimonitor.lifecycle.HostFixture.result;
import static com.ibm.wbimonitor.lifecycle.HostFixture.sql;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.wbimonitor.lifecycle.spi.beans.LifecycleResultsBean;
import com.ibm.wbimonitor.lifecycle.spi.beans.LifecycleVersionBean;
import com.ibm.wbimonitor.lifecycle.spi.exceptions.LifecycleVersionExistsException;
import com.ibm.wbimonitor.lifecycle.spi.exceptions.LifecycleVersionSchemaExistsException;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.management.MBeanServerConnection;
import javax.management.Notification;
import javax.management.NotificationListener;
import javax.management.ObjectName;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The model registry jobs of the LifecycleServices MBean: register, list, confirm, unregister, purge, properties, KPI cache. */
class ModelRegistryTest {

    /**
     * MBean type name: passed to HostFixture.invoke and also used to look up the MBean's
     * ObjectName in the notification test.
     */
    private static final String LS = "LifecycleServices";

    /**
     * Renders an MBean return value for substring checks. An array is joined with Arrays.toString
     * so each element's toString appears, and anything else goes through String.valueOf, so a null
     * result becomes "null" rather than an exception.
     */
    private static String text(Object o) {
        return o instanceof Object[] ? Arrays.toString((Object[]) o) : String.valueOf(o);
    }

    @Test
    void registeredVersionsAreListed() throws Exception {
        // Two versions of one model that share schema R4LISTS, with version dates 1000 and 2000.
        ModelFixture v1 = new ModelFixture("R4LIST", "R4LISTS", 1000L), v2 = new ModelFixture("R4LIST", "R4LISTS", 2000L);
        register(v1, true);
        // v2 is registered with its explicit version, a null in the next slot and its schema zip,
        // and it is not confirmed, so it stays provisional until confirmInstall below.
        assertEquals(1L, register(v2, v2.version, null, v2.schemaZip()).getResultCode());
        // a provisional version (registered, install not confirmed) is hidden from the lists
        assertEquals(1, ((Object[]) HostFixture.invoke(LS, "listVersions", "R4LIST")).length);
        // Once v2 is confirmed, the lists below show both versions.
        assertEquals(1L, result("confirmInstall", v2.modelId, v2.version).getResultCode());

        // The trailing space in "modelID=R4LIST " keeps a model whose ID only begins with R4LIST
        // from passing the check.
        assertTrue(text(HostFixture.invoke(LS, "listModels")).contains("modelID=R4LIST "));
        assertTrue(text(HostFixture.invoke(LS, "listModel", "R4LIST")).contains("modelID=R4LIST "));
        // Versions come back ordered by version date, oldest first, which the List.of comparison
        // relies on.
        Object[] versions = (Object[]) HostFixture.invoke(LS, "listVersions", "R4LIST");
        assertEquals(List.of(1000L, 2000L), List.of(((LifecycleVersionBean) versions[0]).getVersionDate(),
                ((LifecycleVersionBean) versions[1]).getVersionDate()));
        // With no argument, listVersions covers every model, so the check looks for this model's
        // 2000 version among them.
        assertTrue(text(HostFixture.invoke(LS, "listVersions")).contains("modelID=R4LIST versionDate=2000 "));
        LifecycleVersionBean version = (LifecycleVersionBean) HostFixture.invoke(LS, "listVersion", "R4LIST", 2000L);
        // The version bean reports what register stored: here application R4LISTApp2000 and
        // generator version 1.0.
        assertTrue(version.toString().contains("application=R4LISTApp2000 generatorVersion=1.0"));
        // Each step keeps the results bean of its last run, so register's success shows up as
        // resultCode=1 inside the step's text.
        assertTrue(version.getStep("register").toString().contains("result=LifecycleResultsBean[resultCode=1"));
        assertTrue(version.getStep("confirmInstall").isComplete());
        // getModel returns exactly the model bytes that were registered.
        assertArrayEquals(v2.model(), (byte[]) HostFixture.invoke(LS, "getModel", "R4LIST", 2000L));

        // An unknown model or version yields null, not an exception or an empty array.
        assertNull(HostFixture.invoke(LS, "listModel", "R4NONE"));
        assertNull(HostFixture.invoke(LS, "listVersions", "R4NONE"));
        assertNull(HostFixture.invoke(LS, "listVersion", "R4LIST", 3000L));
    }

    @Test
    void registerRefusesTakenVersionsAndSchemasAndMissingParts() throws Exception {
        // a and b are different models that ask for the same schema name, R4REFS, so the second
        // registration is the one that must be refused.
        ModelFixture a = new ModelFixture("R4REFA", "R4REFS", 1000L), b = new ModelFixture("R4REFB", "R4REFS", 1000L);
        register(a, true);
        // Refusals come back inside the results bean, with code -1 and the cause in getError,
        // rather than being thrown to the caller.
        LifecycleResultsBean same = register(a, a.version, null, a.schemaZip());
        assertEquals(-1L, same.getResultCode());
        assertTrue(same.getError() instanceof LifecycleVersionExistsException);
        // A version date of 500, older than the registered 1000, is also refused; the cause is not
        // checked here.
        assertEquals(-1L, register(a, 500L, null, a.schemaZip()).getResultCode());
        // b asks for a schema that a already holds, so it is refused with
        // LifecycleVersionSchemaExistsException and no model R4REFB is created.
        LifecycleResultsBean schema = register(b, b.version, null, b.schemaZip());
        assertEquals(-1L, schema.getResultCode());
        assertTrue(schema.getError() instanceof LifecycleVersionSchemaExistsException);
        assertNull(HostFixture.invoke(LS, "listModel", "R4REFB"));

        // In this call the model slot is null. In the call below the name-mapper slot is null.
        // Both are refused, and neither one leaves a model R4REFC behind.
        assertEquals(-1L, result("register", "R4REFC", 0L, null, "R4REFCApp", "1.0", null, a.nameMapper(), null, null, null, null, null).getResultCode());
        assertEquals(-1L, result("register", "R4REFC", 0L, a.model(), "R4REFCApp", "1.0", null, null, null, null, null, null, null).getResultCode());
        assertNull(HostFixture.invoke(LS, "listModel", "R4REFC"));
    }

    @Test
    void registerFromFilesPutsEachFileInItsSlot(@TempDir Path dir) throws Exception {
        ModelFixture m = new ModelFixture("R4FILE", "R4FILES", 1000L);
        // Each part of the fixture is written to its own temp file, so register receives paths as
        // strings instead of bytes.
        Path model = Files.write(dir.resolve("model.xml"), m.model()), names = Files.write(dir.resolve("names.properties"), m.nameMapper());
        Path schema = Files.write(dir.resolve("schema.zip"), m.schemaZip());
        // A deployment options file holding one property, which readDeploymentOptions must return
        // below.
        Path options = Files.write(dir.resolve("options.properties"), ModelFixture.text("com.ibm.wbimonitor.lifecycle.deploy.ProcessingStrategy=ParallelMT\n"));
        // model, application, description, namemapper, cube, schema, DMS, UDF, deployment options, diagrams
        assertEquals(1L, result("register", "R4FILE", 1000L, model.toString(), "R4FILEApp", "2.0", names.toString(), null,
                schema.toString(), null, null, options.toString(), null).getResultCode());
        assertEquals(1L, result("confirmInstall", "R4FILE", 1000L).getResultCode());

        // The stored model, create script and options are the contents of the files that were
        // given, not the path strings.
        assertArrayEquals(m.model(), (byte[]) HostFixture.invoke(LS, "getModel", "R4FILE", 1000L));
        assertTrue(new String((byte[]) HostFixture.invoke(LS, "getCreateSchemaScript", "R4FILE", 1000L), StandardCharsets.UTF_8)
                .contains("CREATE TABLE " + m.mcTable()));
        assertEquals("ParallelMT", ((Properties) HostFixture.invoke(LS, "readDeploymentOptions", "R4FILE", 1000L))
                .getProperty("com.ibm.wbimonitor.lifecycle.deploy.ProcessingStrategy"));
        // the stored name map gives the schema: another model can't take it
        ModelFixture other = new ModelFixture("R4FILE2", "R4FILES", 1000L);
        // Version 1000 of R4FILE2 asks for R4FILES, which R4FILE now holds through its stored name
        // map, so it is refused.
        assertEquals(-1L, register(other, 1000L, null, other.schemaZip()).getResultCode());
    }

    @Test
    void activeInstancesAreCountedInTheVersionsTables() throws Exception {
        ModelFixture m = new ModelFixture("R4COUNT", "R4COUNTS", 1000L);
        register(m, true);
        // Before the schema scripts have run there is no instance table, and the count is 0 rather
        // than an error.
        assertEquals(0, HostFixture.invoke(LS, "getActiveMCInstances", "R4COUNT", 1000L));
        assertEquals(1L, result("runCreateSchemaScripts", "R4COUNT", 1000L).getResultCode());
        // Two rows in the version's MC table; both counting operations must report 2, returned as
        // an Integer.
        sql("INSERT INTO " + m.mcTable() + " VALUES (1), (2)");
        assertEquals(2, HostFixture.invoke(LS, "getActiveMCInstances", "R4COUNT", 1000L));
        assertEquals(2, HostFixture.invoke(LS, "countActiveMCIs", "R4COUNT", 1000L));
    }

    @Test
    void confirmStepsAreRefusedInTheWrongState() throws Exception {
        ModelFixture m = new ModelFixture("R4CONF", "R4CONFS", 1000L);
        // Registered but not confirmed, so neither confirmUpdate nor confirmUninstall is allowed
        // yet.
        assertEquals(1L, register(m, m.version, null, m.schemaZip()).getResultCode());
        assertEquals(-1L, result("confirmUpdate", "R4CONF", 1000L).getResultCode());
        assertEquals(-1L, result("confirmUninstall", "R4CONF", 1000L).getResultCode());
        assertEquals(1L, result("confirmInstall", "R4CONF", 1000L).getResultCode());
        // A second confirmInstall is refused. confirmUpdate is allowed only after install, and
        // confirmUninstall works once, leaving the version in state "inactive".
        assertEquals(-1L, result("confirmInstall", "R4CONF", 1000L).getResultCode());
        assertEquals(1L, result("confirmUpdate", "R4CONF", 1000L).getResultCode());
        assertEquals(1L, result("confirmUninstall", "R4CONF", 1000L).getResultCode());
        assertEquals(-1L, result("confirmUninstall", "R4CONF", 1000L).getResultCode());
        assertEquals("inactive", ((LifecycleVersionBean) HostFixture.invoke(LS, "listVersion", "R4CONF", 1000L)).getCurrentState());
    }

    @Test
    void unregisterAndPurgeRemoveVersionsAndModelWithItsRestResource() throws Exception {
        ModelFixture v1 = new ModelFixture("R4GONE", "R4GONES", 1000L), v2 = new ModelFixture("R4GONE", "R4GONES", 2000L);
        register(v1, true);
        register(v2, true);
        // unregister is refused while the version is installed and is allowed once its uninstall
        // has been confirmed.
        assertEquals(-1L, result("unregister", "R4GONE", 1000L).getResultCode());
        assertEquals(1L, result("confirmUninstall", "R4GONE", 1000L).getResultCode());
        assertEquals(1L, result("unregister", "R4GONE", 1000L).getResultCode());
        // Version 1000 is gone, but the model stays a REST resource because version 2000 still
        // exists.
        assertNull(HostFixture.invoke(LS, "listVersion", "R4GONE", 1000L));
        assertTrue(((List<?>) HostFixture.invoke("RESTSecurityAdmin", "fetchAllResources")).contains("R4GONE"));

        // purge is refused while any version is still installed. After version 2000's uninstall,
        // purge removes the model and its REST resource.
        assertEquals(-1L, result("purge", "R4GONE").getResultCode());
        assertEquals(1L, result("confirmUninstall", "R4GONE", 2000L).getResultCode());
        assertEquals(1L, result("purge", "R4GONE").getResultCode());
        assertNull(HostFixture.invoke(LS, "listModel", "R4GONE"));
        assertFalse(((List<?>) HostFixture.invoke("RESTSecurityAdmin", "fetchAllResources")).contains("R4GONE"));

        // unregistering the last version removes the model too
        ModelFixture last = new ModelFixture("R4LAST", "R4LASTS", 1000L);
        // This version is never confirmed, so it can be unregistered directly, and being the only
        // version, its removal takes the model with it.
        assertEquals(1L, register(last, last.version, null, last.schemaZip()).getResultCode());
        assertEquals(1L, result("unregister", "R4LAST", 1000L).getResultCode());
        assertNull(HostFixture.invoke(LS, "listModel", "R4LAST"));
        assertFalse(((List<?>) HostFixture.invoke("RESTSecurityAdmin", "fetchAllResources")).contains("R4LAST"));
    }

    @Test
    void generalPropertiesAndDeploymentOptionsAreReadAndApplied() throws Exception {
        ModelFixture m = new ModelFixture("R4PROP", "R4PROPS", 1000L);
        register(m, true);
        Properties p = new Properties();
        p.setProperty("color", "blue");
        assertEquals(1L, result("applyModelGeneralProperties", "R4PROP", p).getResultCode());
        // The model properties read back equal exactly what was applied: just color=blue and no
        // extra entries.
        assertEquals(p, HostFixture.invoke(LS, "readModelGeneralProperties", "R4PROP"));

        Properties version = (Properties) HostFixture.invoke(LS, "readVersionGeneralProperties", "R4PROP", 1000L);
        // A version starts with default general properties, such as
        // MODEL_ProcessingStrategy=SerialST.
        assertEquals("SerialST", version.getProperty("MODEL_ProcessingStrategy"));
        version.setProperty("MON_BatchEventSize", "250");
        // The full set that was read, plus one changed entry, is applied and must read back equal
        // in full.
        assertEquals(1L, result("applyVersionGeneralProperties", "R4PROP", 1000L, version).getResultCode());
        assertEquals(version, HostFixture.invoke(LS, "readVersionGeneralProperties", "R4PROP", 1000L));

        Properties options = (Properties) HostFixture.invoke(LS, "readDeploymentOptions", "R4PROP", 1000L);
        // The deployment options carry the generator version given at registration (1.0).
        assertEquals("1.0", options.getProperty("com.ibm.wbimonitor.lifecycle.deploy.GeneratorVersion"));
        options.setProperty("com.ibm.wbimonitor.lifecycle.deploy.CreateSchema", "true");
        assertEquals(1L, result("applyDeploymentOptions", "R4PROP", 1000L, options).getResultCode());
        assertEquals(options, HostFixture.invoke(LS, "readDeploymentOptions", "R4PROP", 1000L));
    }

    @Test
    void kpiCacheRefreshIntervalIsSetAndTheCacheCleared() throws Exception {
        ModelFixture m = new ModelFixture("R4KPI", "R4KPIS", 1000L);
        register(m, true);
        // The interval is a short, so the expected value is boxed as Short for assertEquals to
        // match the returned object.
        assertEquals(1L, result("setKpiCacheRefreshInterval", "R4KPI", 1000L, (short) 30).getResultCode());
        assertEquals((short) 30, HostFixture.invoke(LS, "getKpiCacheRefreshInterval", "R4KPI", 1000L));
        // A negative interval is refused and leaves the stored 30 unchanged.
        assertEquals(-1L, result("setKpiCacheRefreshInterval", "R4KPI", 1000L, (short) -5).getResultCode());
        assertEquals((short) 30, HostFixture.invoke(LS, "getKpiCacheRefreshInterval", "R4KPI", 1000L));

        sql("INSERT INTO KPI_CACHE (MODEL_ID, VERSION_DATE, KPI_ID) VALUES ('R4KPI', 1000, 'K1')");
        // clearKpiCache takes no model or version. The query below returns null because no
        // KPI_CACHE row remains for R4KPI.
        assertEquals(1L, result("clearKpiCache").getResultCode());
        assertNull(query("SELECT 1 FROM KPI_CACHE WHERE MODEL_ID = 'R4KPI'"));
    }

    @Test
    void jobsSendTheirNotifications() throws Exception {
        MBeanServerConnection c = HostFixture.connection();
        // Takes the first registered MBean whose type is LifecycleServices.
        ObjectName ls = c.queryNames(new ObjectName("WebSphere:type=" + LS + ",*"), null).iterator().next();
        BlockingQueue<Notification> received = new LinkedBlockingQueue<>();
        // Keeps only this test's model. An exact match covers messages that carry only the model
        // ID, and the prefix with a space covers messages with more fields such as versionDate,
        // without admitting other IDs that start with R4NOTE.
        NotificationListener listener = (n, handback) -> {
            if (n.getMessage().equals("modelID=R4NOTE") || n.getMessage().startsWith("modelID=R4NOTE ")) received.add(n);
        };
        c.addNotificationListener(ls, listener, null, null);
        try {
            ModelFixture m = new ModelFixture("R4NOTE", "R4NOTES", 0L);
            // Taken before register, so it bounds the version date that the host assigns.
            long before = System.currentTimeMillis();
            assertEquals(1L, register(m, 0L, null, m.schemaZip()).getResultCode());
            // Waits up to 10 seconds. If no notification arrives, registered is null and getType
            // fails the test.
            Notification registered = received.poll(10, TimeUnit.SECONDS);
            assertEquals("mon.version.register", registered.getType());
            // version 0 takes the current time
            long version = Long.parseLong(registered.getMessage().replaceFirst(".*versionDate=", ""));
            assertTrue(version >= before && version <= System.currentTimeMillis());

            // Result codes are not checked here; only the notifications that follow are compared,
            // and they must arrive in the same order as these calls.
            result("confirmInstall", "R4NOTE", version);
            result("confirmUpdate", "R4NOTE", version);
            result("applyModelGeneralProperties", "R4NOTE", new Properties());
            result("applyVersionGeneralProperties", "R4NOTE", version, new Properties());
            result("applyDeploymentOptions", "R4NOTE", version, new Properties());
            result("setKpiCacheRefreshInterval", "R4NOTE", version, (short) 10);
            result("confirmUninstall", "R4NOTE", version);
            result("purge", "R4NOTE");
            assertEquals(1L, register(m, 5000L, null, m.schemaZip()).getResultCode());
            result("unregister", "R4NOTE", 5000L);
            List<String> types = new ArrayList<>();
            // Collects at most ten types, stopping early after 10 seconds with nothing new. A
            // missing notification leaves the list short and fails the comparison.
            for (Notification n; types.size() < 10 && (n = received.poll(10, TimeUnit.SECONDS)) != null; ) types.add(n.getType());
            // Model-level jobs send "mon.model." types and version-level jobs send "mon.version."
            // types; the KPI job's type is spelled setKPICacheRefreshInterval.
            assertEquals(List.of("mon.version.confirmInstall", "mon.version.confirmUpdate", "mon.model.applyModelGeneralProperties",
                    "mon.version.applyVersionGeneralProperties", "mon.version.applyDeploymentOptions",
                    "mon.version.setKPICacheRefreshInterval", "mon.version.confirmUninstall", "mon.model.purge",
                    "mon.version.register", "mon.version.unregister"), types);
        } finally {
            // Removed in finally, so the listener never outlives the test.
            c.removeNotificationListener(ls, listener);
        }
    }
}
