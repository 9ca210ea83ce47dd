/*
 * Checks that the lifecycle component is up and that listModels over JMX returns an empty array
 * before any model exists. It also checks that LifecycleServicesStartup.initialize throws
 * ComponentDisabledException when monitor.enabled is false or when host.processType is
 * ManagedProcess.
 */
package com.ibm.wbimonitor.lifecycle;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ibm.wbimonitor.lifecycle.spi.beans.LifecycleModelBean;
import com.ibm.ws.exception.ComponentDisabledException;

import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;

/** The component as the stand-in host starts it; runs first, on the new database. */
@Order(0)
class StartupTest {

    @Test
    void startedComponentAnswersOverJmx() throws Exception {
        HostFixture.connection();
        // Holds only while no model has been registered yet.
        assertArrayEquals(new LifecycleModelBean[0], (Object[]) HostFixture.invoke("LifecycleServices", "listModels"));
    }

    @Test
    void disabledMonitorOrUnsupportedProcessDisablesTheComponent() throws Exception {
        HostFixture.connection();
        // Each system property is cleared in finally, so later tests see the defaults again even
        // if the assertion fails.
        System.setProperty("monitor.enabled", "false");
        try {
            assertThrows(ComponentDisabledException.class, () -> new LifecycleServicesStartup().initialize(null));
        } finally {
            System.clearProperty("monitor.enabled");
        }
        System.setProperty("host.processType", "ManagedProcess");
        try {
            assertThrows(ComponentDisabledException.class, () -> new LifecycleServicesStartup().initialize(null));
        } finally {
            System.clearProperty("host.processType");
        }
    }
}
