/*
 * Tests the cube and dashboard operations of the LifecycleServices MBean. Each test registers a
 * model version with ModelFixture under a model ID no other test uses, then calls operations
 * through HostFixture.invoke and HostFixture.result. Results are judged by three things: the
 * result code, the cube map read from the AlphabloxConfig MBean, and the step flags of the version
 * bean. Creation and dashboard calls need a confirmed install first; without it they are refused.
 * The retry test sets a system property and installs a platform application, and it undoes both in
 * a finally block so later tests do not see them.
 */
package com.ibm.wbimonitor.lifecycle;

import static com.ibm.wbimonitor.lifecycle.HostFixture.await;
import static com.ibm.wbimonitor.lifecycle.HostFixture.result;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.wbimonitor.lifecycle.spi.beans.LifecycleAlphabloxConfigBean;
import com.ibm.wbimonitor.lifecycle.spi.beans.LifecycleResultsBean;
import com.ibm.websphere.management.exception.ConnectorException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Cube-server configuration, cube package, cube creation and removal and dashboards through the LifecycleServices MBean. */
class CubeDashboardTest {

    /**
     * MBean type name given as the first argument to HostFixture.invoke.
     */
    private static final String LS = "LifecycleServices";
    private static final String HOST = "127.0.0.1";

    /** Registers the version with the fixture's cube zip and confirms its install when asked. */
    private static ModelFixture register(String modelId, boolean install) throws Exception {
        // Version 6000 gives the cube name modelId_6000, for example R6PACKAGE_6000; the schema
        // argument is the model ID followed by "S".
        ModelFixture m = new ModelFixture(modelId, modelId + "S", 6000L);
        // In these tests 1 means done, -1 means refused or failed, and 0 means stored with a
        // warning message.
        assertEquals(1L, HostFixture.register(m, m.version, m.cubeZip(), m.schemaZip()).getResultCode());
        // Only installed versions accept cube creation and dashboards; the refusals test shows
        // isInstalled=false in the text when this step is skipped.
        if (install) assertEquals(1L, result("confirmInstall", m.modelId, m.version).getResultCode());
        return m;
    }

    /** The cube of the fixture's cube zip on the cube-server stand-in: true started, false not, null absent. */
    @SuppressWarnings("unchecked")
    private static Boolean cube(ModelFixture m) throws Exception {
        // Keyed by modelId_version, so Map.get returns null once the cube is gone.
        return ((Map<String, Boolean>) HostFixture.invoke("AlphabloxConfig", "getCubes")).get(m.modelId + "_" + m.version);
    }

    private static boolean complete(ModelFixture m, String step) throws Exception {
        // Reads a fresh version bean on each call, so await loops see the step change as it
        // happens.
        return HostFixture.version(m).getStep(step).isComplete();
    }

    private static int jmxPort() {
        // Integer.getInteger reads the system property host.jmxPort; the property must be set,
        // because unboxing a missing value to int throws NullPointerException.
        return Integer.getInteger("host.jmxPort");
    }

    private static int freePort() throws Exception {
        // Port 0 makes the system pick a free port, and the socket is closed on return, so calls
        // to that port find no listener.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    @Test
    void configurationIsStoredAndASecureOneWithSecurityOffWarns() throws Exception {
        // Not installed: reading and applying the cube-server configuration works before
        // confirmInstall.
        ModelFixture m = register("R6CONFIG", false);
        LifecycleAlphabloxConfigBean read = (LifecycleAlphabloxConfigBean) HostFixture.invoke(LS, "readAlphabloxConfig", m.modelId, m.version);
        // Defaults before any apply: port -1 and a schedule of 1 minute.
        assertEquals(-1, read.getPort());
        assertEquals(1, read.getScheduleMinutes());

        // No user and no password, so the apply returns plain success; the schedule is 2 hours and
        // 30 minutes.
        assertEquals(1L, result("applyAlphabloxConfig", new LifecycleAlphabloxConfigBean(m.modelId, m.version, HOST, 9999, null, null, 2, 30)).getResultCode());
        read = (LifecycleAlphabloxConfigBean) HostFixture.invoke(LS, "readAlphabloxConfig", m.modelId, m.version);
        assertEquals(HOST + ":9999 2h30m", read.getHost() + ":" + read.getPort() + " " + read.getScheduleHours() + "h" + read.getScheduleMinutes() + "m");

        // With user u1 and a password, the result is 0 and the text has LC0114, yet the user is
        // still stored, as the read that follows shows.
        LifecycleResultsBean secure = result("applyAlphabloxConfig", new LifecycleAlphabloxConfigBean(m.modelId, m.version, HOST, 9999, "u1", "pw", 2, 30));
        assertEquals(0L, secure.getResultCode());
        assertTrue(secure.toString().contains("LC0114"), secure.toString());
        assertEquals("u1", ((LifecycleAlphabloxConfigBean) HostFixture.invoke(LS, "readAlphabloxConfig", m.modelId, m.version)).getUserID());
    }

    @Test
    void cubePackageHasSchemaAndScheduleReplaced() throws Exception {
        ModelFixture m = register("R6PACKAGE", false);
        // Null host and port -1 with a 3h15m schedule; only the schedule matters for the package,
        // so the result is not checked.
        result("applyAlphabloxConfig", new LifecycleAlphabloxConfigBean(m.modelId, m.version, null, -1, null, null, 3, 15));
        Map<String, String> entries = new HashMap<>();
        // getAlphabloxCubes returns zip bytes; each entry is read in full as UTF-8 and kept under
        // its entry name.
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream((byte[]) HostFixture.invoke(LS, "getAlphabloxCubes", m.modelId, m.version)))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) entries.put(e.getName(), new String(zip.readAllBytes(), StandardCharsets.UTF_8));
        }
        // In the .cube file, name becomes modelId_version and $SCHEMA$ becomes MONITOR, which is
        // ProfileUtil's default schema qualifier. hours and minutes come from the configuration
        // applied above.
        assertEquals("name=R6PACKAGE_6000\nschema=MONITOR\nhours=3\nminutes=15\n", entries.get("cubes/R6PACKAGE.cube"));
        // An entry with no placeholder passes through unchanged.
        assertEquals("<cube/>", entries.get("cubes/R6PACKAGE.xml"));
    }

    @Test
    void cubesAreCreatedAndRemovedOnTheLocalCubeServerOnce() throws Exception {
        ModelFixture m = register("R6LOCAL", true);
        // With no host and port, the cubes are created on the local cube server: the call returns
        // 1, the cube is started, and the step is marked complete.
        assertEquals(1L, result("createAlphabloxCubes", m.modelId, m.version).getResultCode());
        assertEquals(Boolean.TRUE, cube(m));
        assertTrue(complete(m, "createAlphabloxCubes"));
        // Once the step is complete, the single-cube form with cube name "x" is refused, and the
        // text shows isAlphabloxCubesCreated=true.
        LifecycleResultsBean again = result("createAlphabloxCube", m.modelId, m.version, "x");
        assertTrue(again.getResultCode() == -1L && again.toString().contains("isAlphabloxCubesCreated=true"), again.toString());

        // Removal clears both the cube and the create step, so the single-cube removal is then
        // refused with isAlphabloxCubesCreated=false.
        assertEquals(1L, result("removeAlphabloxCubes", m.modelId, m.version).getResultCode());
        assertNull(cube(m));
        assertFalse(complete(m, "createAlphabloxCubes"));
        LifecycleResultsBean none = result("removeAlphabloxCube", m.modelId, m.version, "x");
        assertTrue(none.getResultCode() == -1L && none.toString().contains("isAlphabloxCubesCreated=false"), none.toString());
    }

    @Test
    void cubesAreCreatedAndRemovedThroughHostAndPortAndFailWithNoCubeServerThere() throws Exception {
        ModelFixture m = register("R6REMOTE", true);
        int nowhere = freePort();
        // A port with no listener gives -1, with a ConnectorException as the error, and no cube is
        // created.
        LifecycleResultsBean unreachable = result("createAlphabloxCubes", m.modelId, m.version, HOST, nowhere);
        assertEquals(-1L, unreachable.getResultCode());
        assertInstanceOf(ConnectorException.class, unreachable.getError());
        assertNull(cube(m));

        // The single-cube form through host and JMX port starts the cube. After it, the whole-set
        // create through the same port returns -1, and a removal through the dead port fails and
        // leaves the cube running.
        assertEquals(1L, result("createAlphabloxCube", m.modelId, m.version, HOST, jmxPort(), "x").getResultCode());
        assertEquals(Boolean.TRUE, cube(m));
        assertEquals(-1L, result("createAlphabloxCubes", m.modelId, m.version, HOST, jmxPort()).getResultCode());
        assertEquals(-1L, result("removeAlphabloxCubes", m.modelId, m.version, HOST, nowhere).getResultCode());
        assertEquals(Boolean.TRUE, cube(m));

        // The single-cube removal through the JMX port drops the cube, and the whole-set removal
        // through that port then returns -1.
        assertEquals(1L, result("removeAlphabloxCube", m.modelId, m.version, HOST, jmxPort(), "x").getResultCode());
        assertNull(cube(m));
        assertEquals(-1L, result("removeAlphabloxCubes", m.modelId, m.version, HOST, jmxPort()).getResultCode());
    }

    @Test
    void refusals() throws Exception {
        ModelFixture m = register("R6REFUSED", false);
        // Both create forms, confirmCreate and enableDashboards are each refused on a registered
        // but uninstalled version, with isInstalled=false in the text.
        for (LifecycleResultsBean r : new LifecycleResultsBean[] { result("createAlphabloxCubes", m.modelId, m.version),
                result("createAlphabloxCubes", m.modelId, m.version, HOST, jmxPort()), result("confirmCreateAlphabloxCubes", m.modelId, m.version),
                result("enableDashboards", m.modelId, m.version) })
            assertTrue(r.getResultCode() == -1L && r.toString().contains("isInstalled=false"), r.toString());
        // None of the refused calls left a cube behind.
        assertNull(cube(m));

        // the user and password forms need the server's security, which is off here
        assertEquals(1L, result("confirmInstall", m.modelId, m.version).getResultCode());
        // Both operations are tried with an explicit user and password, and each fails with a
        // ConnectorException.
        for (String op : new String[] { "createAlphabloxCubes", "removeAlphabloxCubes" }) {
            // Arguments after the version are host, JMX port, user and password.
            LifecycleResultsBean r = result(op, m.modelId, m.version, HOST, jmxPort(), "u1", "pw");
            assertEquals(-1L, r.getResultCode());
            assertInstanceOf(ConnectorException.class, r.getError());
        }
        // so does a stored secure configuration
        result("applyAlphabloxConfig", new LifecycleAlphabloxConfigBean(m.modelId, m.version, null, -1, "u1", "pw", 0, 1));
        // The create call without arguments picks up the stored credentials and fails the same way
        // as the explicit form above.
        assertInstanceOf(ConnectorException.class, result("createAlphabloxCubes", m.modelId, m.version).getError());
        assertNull(cube(m));

        // a cube the cube server refuses to create is not started, and the call fails
        ModelFixture nameless = new ModelFixture("R6NONAME", "R6NONAMES", 6000L);
        // The cube zip has one entry holding only a schema line and no name line, and no schema
        // zip is given; register and confirmInstall still succeed.
        assertEquals(1L, HostFixture.register(nameless, nameless.version, ModelFixture.zip("cubes/c.cube", "schema=$SCHEMA$\n"), null).getResultCode());
        assertEquals(1L, result("confirmInstall", nameless.modelId, nameless.version).getResultCode());
        // The cube server refuses this cube, so the create returns -1.
        assertEquals(-1L, result("createAlphabloxCubes", nameless.modelId, nameless.version).getResultCode());
    }

    @Test
    void confirmationsMarkTheStepsOnly() throws Exception {
        ModelFixture m = register("R6CONFIRM", true);
        // confirmCreate marks the step complete, yet no cube exists on the server; the single-cube
        // confirm is then refused.
        assertEquals(1L, result("confirmCreateAlphabloxCubes", m.modelId, m.version).getResultCode());
        assertTrue(complete(m, "createAlphabloxCubes"));
        assertNull(cube(m));
        assertEquals(-1L, result("confirmCreateAlphabloxCube", m.modelId, m.version, "x").getResultCode());

        // confirmRemove clears the create step and marks the remove step; a second confirmRemove
        // is refused.
        assertEquals(1L, result("confirmRemoveAlphabloxCubes", m.modelId, m.version).getResultCode());
        assertFalse(complete(m, "createAlphabloxCubes"));
        assertTrue(complete(m, "removeAlphabloxCubes"));
        assertEquals(-1L, result("confirmRemoveAlphabloxCubes", m.modelId, m.version).getResultCode());
    }

    @Test
    void dashboardsAreEnabledAndThenDisabled() throws Exception {
        ModelFixture m = register("R6DASH", true);
        // Disabling before any enable is refused with isDashboardsEnabled=false in the text.
        LifecycleResultsBean notEnabled = result("disableDashboards", m.modelId, m.version);
        assertTrue(notEnabled.getResultCode() == -1L && notEnabled.toString().contains("isDashboardsEnabled=false"), notEnabled.toString());
        // Enabling marks the enable step. Disabling then clears it and marks the disable step.
        assertEquals(1L, result("enableDashboards", m.modelId, m.version).getResultCode());
        assertTrue(complete(m, "enableDashboards"));
        assertEquals(1L, result("disableDashboards", m.modelId, m.version).getResultCode());
        assertFalse(complete(m, "enableDashboards"));
        assertTrue(complete(m, "disableDashboards"));
    }

    @Test
    void failedCubeCreationAtInstallIsRetriedLater(@TempDir File dir) throws Exception {
        ModelFixture m = new ModelFixture("R6RETRY", "R6RETRYS", 6000L);
        File platform = new File(dir, "platform.ear");
        // A minimal platform EAR holding only application.xml, installed under the name
        // AlphabloxPlatform.
        Files.write(platform.toPath(), ModelFixture.zip("META-INF/application.xml", "<application/>"));
        // The delay property is set before the install so the retry reads it.
        System.setProperty("com.ibm.wbimonitor.lifecycle.CreateAlphabloxCubesDelay", "1");
        // with the cube server's application on this server, an install creates the cubes
        HostFixture.invoke("AppManagement", "installApplication", platform.getPath(), "AlphabloxPlatform", "");
        try {
            // Creating a cube with the version's cube name ahead of time makes the cube creation
            // during install be refused.
            HostFixture.invoke("AlphabloxConfig", "createCube", m.modelId + "_" + m.version, null);
            // The model EAR is built in the temp directory and installed with no options.
            HostFixture.invoke("AppManagement", "installApplication", m.ear(dir).getPath(), "R6RETRY_app", "");
            // the cube server refused the cube it already had
            assertFalse(complete(m, "createAlphabloxCubes"));

            // Deleting the existing cube lets the later retry succeed; await polls until the step
            // is complete.
            HostFixture.invoke("AlphabloxConfig", "deleteCube", m.modelId + "_" + m.version);
            await(() -> complete(m, "createAlphabloxCubes"));
            // The cube made by the retry is started.
            assertEquals(Boolean.TRUE, cube(m));
        } finally {
            // Runs even when an assertion fails, so the platform application and the delay
            // property are gone before other tests run.
            HostFixture.invoke("AppManagement", "uninstallApplication", "AlphabloxPlatform");
            System.clearProperty("com.ibm.wbimonitor.lifecycle.CreateAlphabloxCubesDelay");
        }
    }
}
