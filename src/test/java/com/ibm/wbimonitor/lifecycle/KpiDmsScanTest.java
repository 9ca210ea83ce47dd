/*
 * Tests the KPIServices and DMSScheduler MBean operations and the three background scan tasks
 * against the host that HostFixture starts, calling each operation over JMX by name and checking
 * result codes, returned beans or repository rows. The @BeforeAll step registers and confirms
 * versions V1 and V2 of models R9K and R9D, which the KPI and DMS tests share. The DMS run test
 * and the scan tests use models of their own (R9N, R9P, R9T, R9I). Scan tests set repository
 * columns directly with sql, create a scan task, then poll with await until its queued work shows
 * in the database or the MBean registry.
 */
package com.ibm.wbimonitor.lifecycle;

import static com.ibm.wbimonitor.lifecycle.HostFixture.await;
import static com.ibm.wbimonitor.lifecycle.HostFixture.query;
import static com.ibm.wbimonitor.lifecycle.HostFixture.register;
import static com.ibm.wbimonitor.lifecycle.HostFixture.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.wbimonitor.lifecycle.spi.beans.LifecycleResultsBean;
import com.ibm.wbimonitor.repository.beans.DmsInfoBean;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.management.ObjectName;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** KPIServices and DMSScheduler MBeans, ErrorQ and DeadQ, and the background scans. */
class KpiDmsScanTest {

    /**
     * Version dates used as VERSION_DATE values; V3 is never registered for R9K or R9D, so any
     * operation naming V3 on those models is expected to be refused.
     */
    private static final long V1 = 1000000000000L, V2 = 1100000000000L, V3 = 1200000000000L;

    @BeforeAll
    static void registerVersions() throws Exception {
        // Each fixture uses schema <model>S; register with confirm=true asserts that both register
        // and confirmInstall return 1, so a failing setup stops the whole class here.
        for (String model : new String[] { "R9K", "R9D" }) {
            register(new ModelFixture(model, model + "S", V1), true);
            register(new ModelFixture(model, model + "S", V2), true);
        }
    }

    @Test
    void importExportAndMigrateKpis() throws Exception {
        // The import document names its own model and version (R9K, V1), so importKpis needs no
        // further arguments.
        byte[] xml = ("<kpiExport modelID=\"R9K\" versionDate=\"" + V1 + "\"><kpi id=\"revenue\" unit=\"EUR\"/><kpi id=\"orderCount\"/>"
                + "<kpi id=\"avgDelay\"/></kpiExport>").getBytes(StandardCharsets.UTF_8);
        assertEquals(1L, code(kpi("importKpis", (Object) xml)));
        // Flag 0 with a null list exports every KPI; the expected order is sorted by ID, not the
        // import order.
        assertEquals(List.of("avgDelay", "orderCount", "revenue"), exportedKpis(V1, 0, null));
        // Flag 3 exports only the listed IDs; "unknown" matches no KPI and is dropped without
        // failing the export.
        assertEquals(List.of("revenue"), exportedKpis(V1, 3, List.of("revenue", "unknown")));
        assertEquals(List.of(), exportedKpis(V2, 0, null));
        // Migration with flag 3 copies only the two listed KPIs from V1 to V2, which before this
        // had none.
        assertEquals(1L, code(kpi("migrateKpis", "R9K", V1, V2, 3, List.of("orderCount", "revenue"))));
        assertEquals(List.of("orderCount", "revenue"), exportedKpis(V2, 0, null));
    }

    @Test
    void kpiJobsRefuseBadInput() throws Exception {
        // Flag 5 is outside the accepted range; flag 3 with a null list is refused because it
        // needs IDs.
        assertEquals(-1L, code(kpi("migrateKpis", "R9K", V1, V2, 5, null)));
        assertEquals(-1L, code(kpi("migrateKpis", "R9K", V1, V2, 3, null)));
        // Either an unregistered target (V3) or an unregistered source refuses the migration, as
        // does an unknown model.
        assertEquals(-1L, code(kpi("migrateKpis", "R9K", V1, V3, 0, null)));
        assertEquals(-1L, code(kpi("migrateKpis", "R9K", V3, V2, 0, null)));
        assertEquals(-1L, code(kpi("migrateKpis", "R9X", V1, V2, 0, null)));
        assertEquals(-1L, code(kpi("exportKpis", "R9K", V2, "ctx", 4, null)));
        assertEquals(-1L, code(kpi("exportKpis", "R9K", V2, "ctx", 3, null)));
        assertEquals(-1L, code(kpi("exportKpis", "R9K", V3, "ctx", 0, null)));
        // Unlike the DMS lookups, export does not take -1 as "all versions".
        assertEquals(-1L, code(kpi("exportKpis", "R9K", -1L, "ctx", 0, null)));
        assertEquals(-1L, code(kpi("importKpis", (Object) new byte[0])));
    }

    @Test
    void dmsInfoByModelVersionAndMc() throws Exception {
        // The name mapper defines only MC1, so each registered version gives exactly one entry,
        // keyed model/version/MC and listed in version order.
        assertEquals(List.of("R9D/" + V1 + "/MC1", "R9D/" + V2 + "/MC1"), keys(dms("getDmsInfoByModel", "R9D")));
        // Version -1 selects all versions, so it must match the by-model lookup exactly.
        assertEquals(keys(dms("getDmsInfoByModel", "R9D")), keys(dms("getDmsInfoByVersion", "R9D", -1L)));
        assertEquals(List.of("R9D/" + V2 + "/MC1"), keys(dms("getDmsInfoByVersion", "R9D", V2)));
        DmsInfoBean mc = (DmsInfoBean) dms("getDmsInfoByMCid", "R9D", V1, "MC1");
        assertEquals("R9D/" + V1 + "/MC1", key(mc));
        // getAllDmsInfo spans every model registered in this JVM, so only containment is checked.
        assertTrue(keys(dms("getAllDmsInfo")).containsAll(keys(dms("getDmsInfoByModel", "R9D"))));
    }

    @Test
    void dmsIntervalSuspendAndResume() throws Exception {
        assertEquals(1L, code(dms("setDmsIntervalByModel", "R9D", 30L)));
        assertEquals(1L, code(dms("setDmsIntervalByVersion", "R9D", V2, 60L)));
        // The model-wide setting of 30 reaches V1, while the later per-version setting overrides
        // V2 to 60.
        assertEquals(30L, ((DmsInfoBean) dms("getDmsInfoByMCid", "R9D", V1, "MC1")).getInterval());
        assertEquals(60L, ((DmsInfoBean) dms("getDmsInfoByMCid", "R9D", V2, "MC1")).getInterval());

        String k1 = "R9D/" + V1 + "/MC1", k2 = "R9D/" + V2 + "/MC1";
        // Suspending V1 alone leaves V2 enabled; the model-wide suspend then also takes V2.
        assertEquals(1L, code(dms("suspendDmsByVersion", "R9D", V1)));
        assertTrue(keys(dms("getSuspendedDmsInfo")).contains(k1));
        assertFalse(keys(dms("getSuspendedDmsInfo")).contains(k2));
        assertTrue(keys(dms("getEnabledDmsInfo")).contains(k2));
        assertEquals(1L, code(dms("suspendDmsByModel", "R9D")));
        assertFalse(keys(dms("getEnabledDmsInfo")).contains(k2));
        // Suspended entries still appear in getAllDmsInfo.
        assertTrue(keys(dms("getAllDmsInfo")).containsAll(List.of(k1, k2)));
        // Resuming V1 leaves V2 suspended; the final model-wide resume ends with both enabled
        // again.
        assertEquals(1L, code(dms("resumeDmsByVersion", "R9D", V1)));
        assertTrue(keys(dms("getEnabledDmsInfo")).contains(k1));
        assertTrue(keys(dms("getSuspendedDmsInfo")).contains(k2));
        assertEquals(1L, code(dms("resumeDmsByModel", "R9D")));
        assertTrue(keys(dms("getEnabledDmsInfo")).containsAll(List.of(k1, k2)));
    }

    @Test
    void runDmsByVersionRecordsTheRun() throws Exception {
        register(new ModelFixture("R9N", "R9NS", V1), true);
        register(new ModelFixture("R9N", "R9NS", V2), true);
        // Versions just registered have never run, so both appear in getNewDmsInfo.
        assertTrue(keys(dms("getNewDmsInfo")).containsAll(List.of("R9N/" + V1 + "/MC1", "R9N/" + V2 + "/MC1")));
        assertEquals(1L, code(dms("runDmsByVersion", "R9N", V1)));
        // Running V1 records its last run and removes only V1's entry from the new list; V2 stays
        // new.
        assertNotNull(((DmsInfoBean) dms("getDmsInfoByMCid", "R9N", V1, "MC1")).getLastRun());
        assertFalse(keys(dms("getNewDmsInfo")).contains("R9N/" + V1 + "/MC1"));
        assertTrue(keys(dms("getNewDmsInfo")).contains("R9N/" + V2 + "/MC1"));
    }

    @Test
    void dmsJobsRefuseUnknownModelOrVersionAndBadValues() throws Exception {
        // Lookups that match nothing return null rather than an empty array; -2 is refused where
        // -1 means all versions.
        assertNull(dms("getDmsInfoByModel", "R9X"));
        assertNull(dms("getDmsInfoByVersion", "R9D", V3));
        assertNull(dms("getDmsInfoByVersion", "R9D", -2L));
        assertNull(dms("getDmsInfoByMCid", "R9D", V1, "MCX"));
        assertEquals(-1L, code(dms("setDmsIntervalByModel", "R9D", -1L)));
        assertEquals(-1L, code(dms("setDmsIntervalByModel", "R9X", 5L)));
        assertEquals(-1L, code(dms("suspendDmsByModel", "R9X")));
        assertEquals(-1L, code(dms("suspendDmsByVersion", "R9D", V3)));
        assertEquals(-1L, code(dms("resumeDmsByModel", "R9X")));
        assertEquals(-1L, code(dms("resumeDmsByVersion", "R9D", V3)));
        assertEquals(-1L, code(dms("runDmsByVersion", "R9D", V3)));
        // Version -1 does not make an unknown model acceptable.
        assertEquals(-1L, code(dms("runDmsByVersion", "R9X", -1L)));
    }

    @Test
    void errorQAndDeadQAreActiveMBeans() throws Exception {
        // Exactly one MBean of each type must be registered.
        for (String type : new String[] { "ErrorQ", "DeadQ" })
            assertEquals(1, HostFixture.connection().queryNames(new ObjectName("WebSphere:type=" + type + ",*"), null).size(), type);
    }

    @Test
    void provisionalScanUnregistersExpiredProvisionalVersions() throws Exception {
        register(new ModelFixture("R9P", "R9PS", V1), true);
        // V2 and V3 are registered without confirmInstall, so they stay provisional, while V1 is
        // confirmed.
        register(new ModelFixture("R9P", "R9PS", V2), false);
        register(new ModelFixture("R9P", "R9PS", V3), false);
        // Backdates only V2's register step by two days; V3 keeps its fresh success time.
        sql("UPDATE REPOSITORY_STEP SET LAST_SUCCESS_RUN_TIME = ? WHERE MODEL_ID = 'R9P' AND VERSION_DATE = ? AND STEP_NAME = 'register'",
                new Timestamp(System.currentTimeMillis() - 2 * 24 * 3600 * 1000L), V2);
        LifecycleProvisionalScanTask.create(1, LifecycleServices.getLifecycleServices());
        // The scan runs in the background, so the test polls until V2's row is gone, then checks
        // that fresh V3 and confirmed V1 survive.
        await(() -> !versionExists("R9P", V2));
        assertTrue(versionExists("R9P", V3));
        assertTrue(versionExists("R9P", V1));
    }

    @Test
    void stopRequestScanStopsVersionWhoseStopIsRequested(@TempDir File dir) throws Exception {
        ModelFixture m = new ModelFixture("R9T", "R9TS", V1);
        // Installs the EAR through AppManagement, not register, so the application MBean exists
        // for the scan to stop.
        HostFixture.invoke("AppManagement", "installApplication", m.ear(dir).getPath(), "R9TApp", "");
        ObjectName app = new ObjectName("WebSphere:type=Application,name=R9TApp");
        assertTrue(HostFixture.connection().isRegistered(app));
        // Raising the stop flag in the repository is the only trigger; stopping is seen as the
        // application MBean leaving the registry.
        sql("UPDATE REPOSITORY_VERSION SET IS_STOP_REQUESTED = 1 WHERE MODEL_ID = 'R9T' AND VERSION_DATE = ?", V1);
        LifecycleStopRequestScanTask.create(LifecycleServices.getLifecycleServices());
        await(() -> !HostFixture.connection().isRegistered(app));
    }

    @Test
    void integrationRestartScanResumesInconsistentModel() throws Exception {
        register(new ModelFixture("R9I", "R9IS", V1), true);
        // Leaves the version short of its target state and the model mid-way through integration,
        // the inconsistency the restart scan looks for.
        sql("UPDATE REPOSITORY_VERSION SET INITIAL_STATE = 'inactive', TARGET_STATE = 'active' WHERE MODEL_ID = 'R9I' AND VERSION_DATE = ?", V1);
        sql("UPDATE REPOSITORY_MODEL SET INTEGRATION_STATUS = 'DistributeCEIConfig' WHERE MODEL_ID = 'R9I'");
        LifecycleIntegrationRestartScanTask.create();
        await(() -> "Consistent".equals(query("SELECT INTEGRATION_STATUS FROM REPOSITORY_MODEL WHERE MODEL_ID = 'R9I'")));
        // Once the model is Consistent, the version must have reached its target state.
        assertEquals("active", query("SELECT CURRENT_STATE FROM REPOSITORY_VERSION WHERE MODEL_ID = 'R9I' AND VERSION_DATE = ?", V1));
    }

    @Test
    void scanSettingsSwitchTheScansOff() throws Exception {
        // Starts the host first so the services below are recreated on a running host.
        HostFixture.connection();
        // The handler may be called on whichever thread logs, while the list is read on the test
        // thread.
        List<String> scheduled = new CopyOnWriteArrayList<String>();
        Handler handler = new Handler() {
            public void publish(LogRecord r) {
                // Collects the logger name of each message starting with LC0110, which tells which
                // scan sent it.
                if (r.getMessage() != null && r.getMessage().startsWith("LC0110")) scheduled.add(r.getLoggerName());
            }
            public void flush() {}
            public void close() {}
        };
        Class<?>[] scans = { LifecycleStopRequestScanTask.class, LifecycleProvisionalScanTask.class, LifecycleIntegrationRestartScanTask.class };
        for (Class<?> scan : scans) Logger.getLogger(scan.getName()).addHandler(handler);
        // Switches off two of the three scans; the provisional scan's property is left unset.
        System.setProperty("com.ibm.wbimonitor.lifecycle.StopRequestScanTask", "false");
        System.setProperty("com.ibm.wbimonitor.lifecycle.IntegrationRestartScanTask", "false");
        try {
            // the start path of the component: the services are made anew and start their scans
            LifecycleServices.deleteLifecycleServices();
            // Recreating the services runs the same start path that schedules the scans.
            assertFalse(LifecycleServices.createLifecycleServices());
        } finally {
            // Cleared in finally so later tests and host restarts see the default settings and no
            // extra handler.
            System.clearProperty("com.ibm.wbimonitor.lifecycle.StopRequestScanTask");
            System.clearProperty("com.ibm.wbimonitor.lifecycle.IntegrationRestartScanTask");
            for (Class<?> scan : scans) Logger.getLogger(scan.getName()).removeHandler(handler);
        }
        // Only the provisional scan may have logged LC0110, and only once.
        assertEquals(List.of(LifecycleProvisionalScanTask.class.getName()), scheduled);
    }

    // ------------------------------------------------------------------ helpers

    private static Object kpi(String op, Object... args) throws Exception {
        return HostFixture.invoke("KPIServices", op, args);
    }

    private static List<String> exportedKpis(long version, int flag, List<String> kpis) throws Exception {
        // Asserts success before parsing, so a refused export fails here rather than yielding an
        // empty list.
        LifecycleResultsBean exported = (LifecycleResultsBean) kpi("exportKpis", "R9K", version, "ctx", flag, kpis);
        assertEquals(1L, exported.getResultCode());
        // Pulls the KPI IDs from the export XML in document order; \w+ matches only letters,
        // digits and underscores.
        Matcher ids = Pattern.compile("<kpi id=\"(\\w+)\"").matcher(new String(exported.getStream(), StandardCharsets.UTF_8));
        List<String> found = new ArrayList<String>();
        while (ids.find()) found.add(ids.group(1));
        return found;
    }

    private static Object dms(String op, Object... args) throws Exception {
        return HostFixture.invoke("DMSScheduler", op, args);
    }

    private static long code(Object result) {
        // Throws ClassCastException if the operation returned something other than a
        // LifecycleResultsBean.
        return ((LifecycleResultsBean) result).getResultCode();
    }

    private static String key(DmsInfoBean b) {
        // For example "R9D/1000000000000/MC1" for MC1 of R9D at V1.
        return b.getModelId() + "/" + b.getVersionDate() + "/" + b.getMcId();
    }

    private static List<String> keys(Object beans) {
        // A null result (no match) becomes an empty list, so contains checks simply fail instead
        // of throwing.
        return beans == null ? List.of() : Arrays.stream((DmsInfoBean[]) beans).map(KpiDmsScanTest::key).collect(Collectors.toList());
    }

    private static boolean versionExists(String model, long version) throws Exception {
        // A version counts as present while its REPOSITORY_VERSION row exists.
        return query("SELECT MODEL_ID FROM REPOSITORY_VERSION WHERE MODEL_ID = ? AND VERSION_DATE = ?", model, version) != null;
    }
}
