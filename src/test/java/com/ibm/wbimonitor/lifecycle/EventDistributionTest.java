/*
 * Tests the event distribution jobs of the LifecycleServices MBean. Versions are installed with
 * CreateSchema=Yes and DistributionMode=Inactive, and active() then applies a CEI configuration
 * and activates the version. Distribution changes return 1 at once and run later as queued work.
 * Tests therefore poll with awaitState, which waits for the state and an integration status of
 * Consistent, or with awaitStatus, which waits for an intermediate status such as DrainQueue or
 * NeedCEIReboot. A drain goes on only when the test calls signalEventQueueDrained. One listener,
 * added before all tests, collects every notification into a static list that the tests filter by
 * model ID.
 */
package com.ibm.wbimonitor.lifecycle;

import static com.ibm.wbimonitor.lifecycle.HostFixture.await;
import static com.ibm.wbimonitor.lifecycle.HostFixture.count;
import static com.ibm.wbimonitor.lifecycle.HostFixture.resultCode;
import static com.ibm.wbimonitor.lifecycle.HostFixture.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.wbimonitor.lifecycle.spi.beans.LifecycleCEIConfigBean;
import com.ibm.wbimonitor.observationmgr.spi.CEIConfigurationSession;
import com.ibm.wbimonitor.observationmgr.spi.MonitoringModelManagement;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import javax.management.ObjectName;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Event distribution jobs of the LifecycleServices MBean on versions installed through the host's
 * application management: CEI configuration, distribution state changes run as queued work,
 * queue drain, event-server reboot, moving instances, start and stop.
 */
class EventDistributionTest {

    /**
     * MBean type name given to HostFixture.invoke and used in the ObjectName query.
     */
    private static final String LS = "LifecycleServices";
    /** Notifications of the LifecycleServices MBean: "type message". */
    private static final List<String> notes = new CopyOnWriteArrayList<>();

    @TempDir
    static File dir;

    @BeforeAll
    static void listen() throws Exception {
        // Takes the first MBean whose name has type=LifecycleServices. The listener stores each
        // notification as "type message"; it runs on the JMX notification thread, which is why the
        // list is a CopyOnWriteArrayList.
        ObjectName ls = HostFixture.connection().queryNames(new ObjectName("WebSphere:type=" + LS + ",*"), null).iterator().next();
        HostFixture.connection().addNotificationListener(ls, (n, h) -> notes.add(n.getType() + " " + n.getMessage()), null, null);
    }

    @Test
    void ceiConfigurationIsReadAndApplied() throws Exception {
        // Version 1000, so the application is named R7CfgApp.
        ModelFixture m = install("R7Cfg", "R7CFGS", 1000, "");
        LifecycleCEIConfigBean config = config(m.modelId, null);
        // The configuration read back must equal the bean that was applied.
        assertEquals(1, resultCode("applyCEIConfig", config));
        assertEquals(config, HostFixture.invoke(LS, "readCEIConfig", m.modelId));
        // credentials without security on the server: saved with a warning
        assertEquals(0, resultCode("applyCEICredentials", config(m.modelId, "u1")));
        // The user is stored even though the apply returned the warning code 0.
        assertEquals("u1", ((LifecycleCEIConfigBean) HostFixture.invoke(LS, "readCEIConfig", m.modelId)).getUserID());
        awaitNotes(m.modelId, "mon.model.applyCEIConfig");
    }

    @Test
    void activationRunsTheIntegrationToConsistent() throws Exception {
        ModelFixture m = install("R7Act", "R7ACTS", 1000, "");
        assertEquals(1, resultCode("applyCEIConfig", config(m.modelId, null)));
        // The call returns 1 before the change runs, so the state is awaited.
        assertEquals(1, resultCode("configureCEIDistribution", m.modelId, m.version, "active"));
        awaitState(m, "active");
        // Activation binds the primary queue of this model version in both places.
        assertEquals("primary:R7Act:1000", CEIConfigurationSession.getDistributionQueue(m.modelId, m.version));
        assertEquals("primary:R7Act:1000", MonitoringModelManagement.getBoundQueue(m.modelId, m.version));
        // Activation starts the model application.
        assertTrue(started("R7ActApp"));
        awaitNotes(m.modelId, "mon.version.configureCEIDistribution",
                "mon.model.integrate.start", "mon.model.integrate.end");
        // refusals on an active, consistent model
        assertEquals(-1, resultCode("configureCEIDistribution", m.modelId, m.version, "active"));
        assertEquals(-1, resultCode("applyCEIConfig", config(m.modelId, null)));
        assertEquals(-1, resultCode("restartConfigureCEIDistribution", m.modelId));
        assertEquals(-1, resultCode("confirmCEIServerReboot", m.modelId));
    }

    @Test
    void activeNMCAndInactiveWaitForTheDrainedQueue() throws Exception {
        ModelFixture m = active("R7Drain", "R7DRS", 1000, "");
        // activeNMC first passes through DrainQueue and waits there until a drain is signalled.
        assertEquals(1, resultCode("configureCEIDistribution", m.modelId, m.version, "activeNMC"));
        awaitStatus(m.modelId, "DrainQueue");
        // while the integration runs: no new configuration, no other change
        assertEquals(-1, resultCode("applyCEIConfig", config(m.modelId, null)));
        assertEquals(-1, resultCode("configureCEIDistribution", m.modelId, m.version, "inactive"));
        // Releases the drain; the version then becomes activeNMC on the alternate queue.
        HostFixture.invoke(LS, "signalEventQueueDrained", m.modelId, m.version);
        awaitState(m, "activeNMC");
        assertEquals("alternate:R7Drain:1000", CEIConfigurationSession.getDistributionQueue(m.modelId, m.version));
        assertEquals("alternate:R7Drain:1000", MonitoringModelManagement.getBoundQueue(m.modelId, m.version));
        awaitNotes(m.modelId, "mon.version.queueDrained");

        // Going inactive also waits for a drain. After it, the distribution queue is null.
        assertEquals(1, resultCode("configureCEIDistribution", m.modelId, m.version, "inactive"));
        awaitStatus(m.modelId, "DrainQueue");
        HostFixture.invoke(LS, "signalEventQueueDrained", m.modelId, m.version);
        awaitState(m, "inactive");
        assertEquals(null, CEIConfigurationSession.getDistributionQueue(m.modelId, m.version));
    }

    @Test
    void inactiveRecoverableAndForbiddenChanges() throws Exception {
        ModelFixture m = install("R7Rule", "R7RULS", 1000, "");
        assertEquals(1, resultCode("applyCEIConfig", config(m.modelId, null)));
        // State names must match exactly: "Active" is refused, and activeNMC is refused from
        // inactive.
        assertEquals(-1, resultCode("configureCEIDistribution", m.modelId, m.version, "Active"));
        assertEquals(-1, resultCode("configureCEIDistribution", m.modelId, m.version, "activeNMC"));
        assertEquals(1, resultCode("configureCEIDistribution", m.modelId, m.version, "active"));
        awaitState(m, "active");
        // inactiveRecoverable stops the model application, and active is refused from there.
        assertEquals(1, resultCode("configureCEIDistribution", m.modelId, m.version, "inactiveRecoverable"));
        awaitState(m, "inactiveRecoverable");
        assertFalse(started("R7RuleApp"));
        assertEquals(-1, resultCode("configureCEIDistribution", m.modelId, m.version, "active"));

        // an application whose metadata cannot be edited may not become activeNMC or inactiveRecoverable
        ModelFixture z = active("R7Zero", "R7ZERS", 1000, ";zeroBinaryCopy=true");
        // The version was installed with ";zeroBinaryCopy=true" added to its options; the change
        // is refused and the version stays active.
        assertEquals(-1, resultCode("configureCEIDistribution", z.modelId, z.version, "activeNMC"));
        assertEquals("active", state(z));
    }

    @Test
    void rebootWaitIsConfirmedOrRestarted() throws Exception {
        ModelFixture m = install("R7Boot", "R7BOTS", 1000, "");
        assertEquals(1, resultCode("applyCEIConfig", config(m.modelId, null)));
        // the event server cannot be reconfigured without an application name: the integration waits for a reboot
        System.setProperty("com.ibm.wbimonitor.lifecycle.CEIApplicationName", "");
        try {
            // With an empty application name set, the integration stops at NeedCEIReboot.
            // Confirming the reboot lets it reach active, and a second confirm is refused.
            assertEquals(1, resultCode("configureCEIDistribution", m.modelId, m.version, "active"));
            awaitStatus(m.modelId, "NeedCEIReboot");
            assertEquals(1, resultCode("confirmCEIServerReboot", m.modelId));
            awaitState(m, "active");
            awaitNotes(m.modelId, "mon.model.rebootCEI");
            assertEquals(-1, resultCode("confirmCEIServerReboot", m.modelId));

            // The inactive change stops at NeedCEIReboot too; the property is cleared before the
            // restart below.
            assertEquals(1, resultCode("configureCEIDistribution", m.modelId, m.version, "inactive"));
            awaitStatus(m.modelId, "NeedCEIReboot");
        } finally {
            System.clearProperty("com.ibm.wbimonitor.lifecycle.CEIApplicationName");
        }
        // a restart reconfigures the event server and goes on with the drain
        assertEquals(1, resultCode("restartConfigureCEIDistribution", m.modelId));
        // After the restart, the integration goes on to DrainQueue and then, after the signal, to
        // inactive.
        awaitStatus(m.modelId, "DrainQueue");
        HostFixture.invoke(LS, "signalEventQueueDrained", m.modelId, m.version);
        awaitState(m, "inactive");
    }

    @Test
    void moveMCInstancesFeedsTheNextVersion() throws Exception {
        ModelFixture v1 = active("R7Move", "R7MOVS", 1000, "");
        // Two instances in v1, which the move takes across.
        sql("INSERT INTO " + v1.mcTable() + " VALUES (1), (2)");
        assertEquals(1, resultCode("configureCEIDistribution", v1.modelId, v1.version, "inactiveRecoverable"));
        awaitState(v1, "inactiveRecoverable");
        // v2 has the same model, version 2000 and application R7MoveApp2; activating it is refused
        // before the move.
        ModelFixture v2 = install("R7Move", "R7MOVS", 2000, "");
        assertEquals(-1, resultCode("configureCEIDistribution", v2.modelId, v2.version, "active"));

        // With the flag true, v1 ends with 0 rows and v2 with 2; repeating the move is refused.
        assertEquals(1, resultCode("moveMCInstances", v1.modelId, v1.version, v2.version, true));
        assertEquals(0, count(v1.mcTable()));
        assertEquals(2, count(v2.mcTable()));
        assertEquals(-1, resultCode("moveMCInstances", v1.modelId, v1.version, v2.version, true));
        awaitNotes(v1.modelId, "mon.version.moveMCInstances");

        // the new version drains the fragment-entry queue, then the primary queue of the old one
        assertEquals(1, resultCode("configureCEIDistribution", v2.modelId, v2.version, "active"));
        // v2 is first bound to the fragment-entry queue of version 1000; after the drain signal it
        // is bound to the primary queue of version 1000.
        awaitBinding(v2, "fragmentEntry:R7Move:1000");
        HostFixture.invoke(LS, "signalEventQueueDrained", v2.modelId, v2.version);
        awaitBinding(v2, "primary:R7Move:1000");
        // a drain cut short while it updated the correlation IDs goes on when it is restarted
        sql("UPDATE REPOSITORY_MODEL SET INTEGRATION_STATUS = ? WHERE MODEL_ID = ?", "UpdateCorrelationIDs", v2.modelId);
        // The status is forced to UpdateCorrelationIDs first; the restart returns 1 and leads back
        // to DrainQueue.
        assertEquals(1, resultCode("restartConfigureCEIDistribution", v2.modelId));
        awaitStatus(v2.modelId, "DrainQueue");
        HostFixture.invoke(LS, "signalEventQueueDrained", v2.modelId, v2.version);
        // At the end, v2 is active on its own primary queue and v1 is inactive.
        awaitState(v2, "active");
        assertEquals("inactive", state(v1));
        assertEquals("primary:R7Move:2000", MonitoringModelManagement.getBoundQueue(v2.modelId, v2.version));
    }

    @Test
    void confirmMoveMCInstancesMarksTheInstancesMoved() throws Exception {
        ModelFixture v1 = active("R7Conf", "R7CONS", 1000, "");
        ModelFixture v2 = install("R7Conf", "R7CONS", 2000, "");
        // Confirming is refused while v1 is still active.
        assertEquals(-1, resultCode("confirmMoveMCInstances", v1.modelId, v1.version, v2.version));
        sql("INSERT INTO " + v1.mcTable() + " VALUES (1)");
        assertEquals(1, resultCode("configureCEIDistribution", v1.modelId, v1.version, "inactiveRecoverable"));
        awaitState(v1, "inactiveRecoverable");
        // The confirm leaves v1's row in place (the count stays 1); a second confirm is refused.
        assertEquals(1, resultCode("confirmMoveMCInstances", v1.modelId, v1.version, v2.version));
        assertEquals(1, count(v1.mcTable()));
        assertEquals(-1, resultCode("confirmMoveMCInstances", v1.modelId, v1.version, v2.version));
        awaitNotes(v1.modelId, "mon.version.moveMCInstances");
    }

    @Test
    void startStopAndRequestStop() throws Exception {
        ModelFixture m = install("R7Run", "R7RUNS", 1000, "");
        // stop and start return 1 and unregister or register the application's MBean. requestStop
        // takes effect later, so it is awaited.
        assertEquals(1, resultCode("stop", m.modelId, m.version));
        assertFalse(started("R7RunApp"));
        assertEquals(1, resultCode("start", m.modelId, m.version));
        assertTrue(started("R7RunApp"));
        HostFixture.invoke(LS, "requestStop", m.modelId, m.version);
        await(() -> !started("R7RunApp"));
        awaitNotes(m.modelId, "mon.version.start", "mon.version.stop", "mon.version.requestStop");

        // registered but not installed
        ModelFixture r = new ModelFixture("R7Reg", "R7REGS", 1000);
        // Registered with no cube or schema zip and never installed, so start, stop and activation
        // are each refused.
        assertEquals(1, HostFixture.register(r, r.version, null, null).getResultCode());
        assertEquals(-1, resultCode("start", r.modelId, r.version));
        assertEquals(-1, resultCode("stop", r.modelId, r.version));
        assertEquals(-1, resultCode("configureCEIDistribution", r.modelId, r.version, "active"));
    }

    /** Installs the version's application (app "<model>App", or "<model>App2" for a later version); no distribution change follows. */
    private static ModelFixture install(String modelId, String schema, long version, String options) throws Exception {
        // Version 1000 gives "<model>App" and any other version gives "<model>App2". The extra
        // options are appended right after DistributionMode=Inactive, so callers begin them with
        // ';'.
        ModelFixture m = new ModelFixture(modelId, schema, version);
        HostFixture.invoke("AppManagement", "installApplication", m.ear(dir).getPath(), modelId + "App" + (version == 1000 ? "" : "2"),
                "LifecycleClientDatabaseTask.CreateSchema=Yes;LifecycleClientCEITask.DistributionMode=Inactive" + options);
        return m;
    }

    private static ModelFixture active(String modelId, String schema, long version, String options) throws Exception {
        ModelFixture m = install(modelId, schema, version, options);
        // Applies the CEI configuration first, then activates the version and waits for it.
        assertEquals(1, resultCode("applyCEIConfig", config(modelId, null)));
        assertEquals(1, resultCode("configureCEIDistribution", modelId, version, "active"));
        awaitState(m, "active");
        return m;
    }

    private static LifecycleCEIConfigBean config(String modelId, String user) {
        // A null user leaves the configuration without credentials; a non-null user fills two
        // arguments. The cell is cell1 and the event group list is EventGroupList1.
        return new LifecycleCEIConfigBean(modelId, "cell1", null, null, null, null, -1, user, user, "EventGroupList1");
    }

    private static String state(ModelFixture m) throws Exception {
        return HostFixture.version(m).getCurrentState();
    }

    private static boolean started(String app) throws Exception {
        // An application counts as started while its Application MBean is registered.
        return HostFixture.connection().isRegistered(new ObjectName("WebSphere:type=Application,name=" + app));
    }

    private static List<String> notes(String modelId) {
        // Matches " modelID=<id>" followed by a space or the end of the text, so modelID=R7Act
        // does not match a message for R7ActX. Each kept entry is cut to its notification type,
        // the text before the first space.
        return notes.stream().filter(n -> n.contains(" modelID=" + modelId + " ") || n.endsWith(" modelID=" + modelId))
                .map(n -> n.substring(0, n.indexOf(' '))).collect(Collectors.toList());
    }

    /** Waits until the integration is done and the version is in the state. */
    private static void awaitState(ModelFixture m, String state) throws Exception {
        // The closing bracket in "integrationStatus=Consistent]" keeps a longer status from
        // matching.
        await(() -> state.equals(state(m)) && HostFixture.invoke(LS, "listModel", m.modelId).toString().contains("integrationStatus=Consistent]"));
    }

    /** Notifications arrive over JMX after the call that sent them. */
    private static void awaitNotes(String modelId, String... types) throws Exception {
        // Checks only that every type has arrived; order and repeats do not matter.
        await(() -> notes(modelId).containsAll(List.of(types)));
    }

    private static void awaitStatus(String modelId, String status) throws Exception {
        // The closing bracket makes the status match whole, not as a prefix.
        await(() -> HostFixture.invoke(LS, "listModel", modelId).toString().contains("integrationStatus=" + status + "]"));
    }

    private static void awaitBinding(ModelFixture m, String queue) throws Exception {
        // Polls the bound queue until it equals the expected name, for example
        // fragmentEntry:R7Move:1000.
        await(() -> queue.equals(MonitoringModelManagement.getBoundQueue(m.modelId, m.version)));
    }
}
