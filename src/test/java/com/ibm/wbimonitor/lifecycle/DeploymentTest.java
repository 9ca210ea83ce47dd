/*
 * Tests installing, uninstalling and updating model EARs through the AppManagement MBean.
 * ModelFixture builds each EAR in a per-test temp directory. Install options are a string of
 * key=value pairs joined by ';'. After each install, uninstall or update, the tests check the
 * version's step flags, whether the schema table exists, whether the application exists, the CEI
 * configuration and the queue bindings. Each test uses its own model IDs, so the shared host's
 * state does not carry over between them.
 */
package com.ibm.wbimonitor.lifecycle;

import static com.ibm.wbimonitor.lifecycle.HostFixture.await;
import static com.ibm.wbimonitor.lifecycle.HostFixture.count;
import static com.ibm.wbimonitor.lifecycle.HostFixture.sql;
import static com.ibm.wbimonitor.lifecycle.HostFixture.tableExists;
import static com.ibm.wbimonitor.lifecycle.HostFixture.version;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.wbimonitor.lifecycle.spi.beans.LifecycleCEIConfigBean;
import com.ibm.wbimonitor.lifecycle.spi.beans.LifecycleVersionBean;
import com.ibm.wbimonitor.observationmgr.spi.CEIConfigurationSession;
import com.ibm.wbimonitor.observationmgr.spi.MonitoringModelManagement;
import com.ibm.websphere.management.application.sync.AppData;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import javax.management.MBeanException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Install, uninstall and update of model applications through the stand-in host's application management. */
class DeploymentTest {

    /**
     * JUnit injects a new directory for each test; install writes the EARs there.
     */
    @TempDir
    File dir;

    /**
     * Turns on schema deletion at uninstall and cube creation, and sets a refresh interval of 6
     * hours, event group R8Events and cell r8cell. The refusal test shows that 25 hours is
     * rejected.
     */
    private static final String OPTIONS = "LifecycleClientDatabaseTask.DeleteSchema=Yes;LifecycleClientAlphabloxTask.CreateCubes=Yes;"
            + "LifecycleClientAlphabloxTask.RefreshIntervalHours=6;LifecycleClientCEITask.EventGroup=R8Events;LifecycleClientCEITask.Cell=r8cell";

    @Test
    void installWithDefaultOptions() throws Exception {
        // The version 1200000000000 appears in names such as R8RST_1200000000000.
        ModelFixture m = new ModelFixture("R8DEF", "R8DEF", 1200000000000L);
        install(m, "R8DEF_app", "");
        LifecycleVersionBean v = version(m);
        // With empty options, register, confirmInstall, enableDashboards and runCreateSchemaScript
        // are all complete after the install.
        assertTrue(done(v, "register") && done(v, "confirmInstall") && done(v, "enableDashboards") && done(v, "runCreateSchemaScript"));
        assertFalse(done(v, "createAlphabloxCubes"), "cubes are created only when asked");
        // The model's MC table exists after install, because runCreateSchemaScript ran.
        assertTrue(tableExists(m.mcTable()));
        assertTrue((Boolean) HostFixture.invoke("AppManagement", "checkIfAppExists", "R8DEF_app"));
        // the distribution follows with the host's event group profile list
        await(() -> "active".equals(version(m).getCurrentState()));
        // readCEIConfig takes only the model ID; with no CEI options the values cell1 and
        // EventGroupProfileList1 are read back.
        LifecycleCEIConfigBean cei = (LifecycleCEIConfigBean) HostFixture.invoke("LifecycleServices", "readCEIConfig", "R8DEF");
        assertEquals("cell1", cei.getCell());
        assertEquals("EventGroupProfileList1", cei.getEventGroupListProfileName());
    }

    @Test
    void hostKeepsCubesAndDistributionAcrossARestart() throws Exception {
        ModelFixture m = new ModelFixture("R8RST", "R8RST", 1200000000000L);
        install(m, "R8RST_app", OPTIONS);
        await(() -> "active".equals(version(m).getCurrentState()));
        // The bound queue and the distribution queue must agree, in the form
        // primary:model:version.
        String queue = MonitoringModelManagement.getBoundQueue(m.modelId, m.version);
        assertEquals(queue, CEIConfigurationSession.getDistributionQueue(m.modelId, m.version));
        assertEquals("primary:R8RST:1200000000000", queue);

        // After the restart, the cube is still started and both queue values are unchanged.
        HostFixture.restart();
        assertEquals(true, ((Map<?, ?>) HostFixture.invoke("AlphabloxConfig", "getCubes")).get("R8RST_1200000000000"));
        assertEquals(queue, MonitoringModelManagement.getBoundQueue(m.modelId, m.version));
        assertEquals(queue, CEIConfigurationSession.getDistributionQueue(m.modelId, m.version));
        // Because the options set DeleteSchema=Yes, uninstalling removes the cube and the
        // registration, so listVersions returns null.
        HostFixture.invoke("AppManagement", "uninstallApplication", "R8RST_app");
        assertNull(((Map<?, ?>) HostFixture.invoke("AlphabloxConfig", "getCubes")).get("R8RST_1200000000000"));
        assertNull(HostFixture.invoke("LifecycleServices", "listVersions", "R8RST"), "uninstalled in full");
    }

    @Test
    void installWithClientTaskOptions() throws Exception {
        ModelFixture m = new ModelFixture("R8OPT", "R8OPT", 1200000000000L);
        install(m, "R8OPT_app", OPTIONS);
        LifecycleVersionBean v = version(m);
        // With OPTIONS, the cubes are created during install, unlike the default case.
        assertTrue(done(v, "runCreateSchemaScript") && done(v, "enableDashboards") && done(v, "createAlphabloxCubes"));
        // The event group and cell options appear in the stored CEI configuration.
        LifecycleCEIConfigBean cei = (LifecycleCEIConfigBean) HostFixture.invoke("LifecycleServices", "readCEIConfig", "R8OPT");
        assertEquals("R8Events", cei.getEventGroupListProfileName());
        assertEquals("r8cell", cei.getCell());
        // the delayed task configures the distribution
        await(() -> done(version(m), "configureCEIDistribution"));
    }

    @Test
    void uninstallRemovesWhatTheOptionsSay() throws Exception {
        ModelFixture removed = new ModelFixture("R8UNA", "R8UNA", 1200000000000L);
        install(removed, "R8UNA_app", OPTIONS);
        // Uninstall confirms, runs the delete script, unregisters and removes the application.
        HostFixture.invoke("AppManagement", "uninstallApplication", "R8UNA_app");
        assertNull(HostFixture.invoke("LifecycleServices", "listVersions", "R8UNA"), "confirmed and unregistered");
        assertFalse(tableExists(removed.mcTable()));
        assertFalse((Boolean) HostFixture.invoke("AppManagement", "checkIfAppExists", "R8UNA_app"));

        // by default (DeleteSchema No) the schema, dashboards and registration stay
        ModelFixture kept = new ModelFixture("R8UNB", "R8UNB", 1200000000000L);
        install(kept, "R8UNB_app", "");
        HostFixture.invoke("AppManagement", "uninstallApplication", "R8UNB_app");
        LifecycleVersionBean v = version(kept);
        // With empty options, uninstall only confirms: the dashboards stay enabled, and the table
        // and registration remain.
        assertTrue(done(v, "confirmUninstall") && done(v, "enableDashboards"));
        assertFalse(done(v, "runDeleteSchemaScript") || done(v, "unregister"));
        assertTrue(tableExists(kept.mcTable()));
    }

    @Test
    void updateOutsideDevelopmentModeKeepsInstances() throws Exception {
        // Development mode is read once by LifecycleProperties (and only in an UnManagedProcess), so the
        // shared test host runs without it: the update adds no modified sync task. The task itself is
        // run here as the host runs it in development mode.
        ModelFixture m = new ModelFixture("R8UPD", "R8UPD", 1200000000000L);
        // The EAR is kept so that updateApplication can reuse the same file.
        File ear = install(m, "R8UPD_app", "");
        // One instance row, which the update keeps and the sync task then removes.
        sql("INSERT INTO " + m.mcTable() + " VALUES (1)");
        HostFixture.invoke("AppManagement", "updateApplication", "R8UPD_app", ear.getPath());
        assertEquals(1, count(m.mcTable()));
        // Only the AppData argument is given a value; the other two are null.
        new LifecycleAppModifiedSyncTask().performTask(new AppData("R8UPD_app"), null, null);
        assertEquals(0, count(m.mcTable()));
        // The task deletes the MC instances and records the step.
        assertTrue(done(version(m), "runDeleteMCInstancesScript"));
    }

    @Test
    void refusedInstalls() throws Exception {
        ModelFixture m = new ModelFixture("R8REF", "R8REF", 1200000000000L);
        File ear = m.ear(dir);
        // RefreshIntervalHours=25 is refused: the MBeanException's cause message has LC0478, and
        // nothing is registered.
        Exception bad = assertThrows(MBeanException.class, () -> HostFixture.invoke("AppManagement", "installApplication",
                ear.getPath(), "R8REF_app", "LifecycleClientAlphabloxTask.RefreshIntervalHours=25"));
        assertTrue(bad.getCause().getMessage().contains("LC0478"));
        assertNull(HostFixture.invoke("LifecycleServices", "listVersions", "R8REF"));

        // The first install succeeds, so a second install of the same model under another
        // application name fails with LC0254 and that application is not created.
        HostFixture.invoke("AppManagement", "installApplication", ear.getPath(), "R8REF_app", "");
        Exception again = assertThrows(MBeanException.class,
                () -> HostFixture.invoke("AppManagement", "installApplication", ear.getPath(), "R8REF_again", ""));
        assertTrue(again.getCause().getMessage().contains("LC0254"));
        assertFalse((Boolean) HostFixture.invoke("AppManagement", "checkIfAppExists", "R8REF_again"));

        // an EAR without META-INF/monResources.xml installs as a plain application, with no model task
        File plain = new File(dir, "plain.ear");
        // The EAR holds a model file and a name-mapper file, but no monResources.xml.
        Files.write(plain.toPath(), ModelFixture.zip("META-INF/model/R8PLN.mm", "<model id=\"R8PLN\"/>",
                "META-INF/namemapper/namemapper.properties", "SCHEMANAME/R8PLN=R8PLN\n"));
        HostFixture.invoke("AppManagement", "installApplication", plain.getPath(), "R8PLN_app", "");
        assertTrue((Boolean) HostFixture.invoke("AppManagement", "checkIfAppExists", "R8PLN_app"));
        // The plain application exists, but no version is registered for its model.
        assertNull(HostFixture.invoke("LifecycleServices", "listVersions", "R8PLN"));
    }

    private File install(ModelFixture m, String app, String options) throws Exception {
        // Builds the model's EAR in the test's directory and installs it under the given
        // application name with the given options.
        File ear = m.ear(dir);
        HostFixture.invoke("AppManagement", "installApplication", ear.getPath(), app, options);
        return ear;
    }

    private static boolean done(LifecycleVersionBean v, String step) {
        // A step that was never recorded has no step bean, and counts as not done.
        return v.getStep(step) != null && v.getStep(step).isComplete();
    }
}
