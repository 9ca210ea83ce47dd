/*
 * Drives the RESTSecurityAdmin MBean through HostFixture: a model is registered so that it becomes
 * a resource, and then resource groups, roles and super users are assigned, queried and removed.
 * Group roles reach the resources in the group, and unregistering the model drops both the
 * resource and its role assignments. Super users are read straight from the REST_SUPER_USER table
 * through JNDI, and RESTSecurityAdminMBeanImpl.main is run for its own fixed assignment.
 */
package com.ibm.wbimonitor.lifecycle;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.wbimonitor.lifecycle.mbeans.RESTSecurityAdminMBeanImpl;

import java.sql.Connection;
import java.sql.ResultSet;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.junit.jupiter.api.Test;

/** Roles and resource groups of the RESTSecurityAdmin MBean, kept in the repository database. */
class RestSecurityTest {

    private static final String R = "RESTSecurityAdmin";

    @Test
    void rolesAndGroupsRoundTripAndModelIsResourceWhileRegistered() throws Exception {
        // Register below is passed version 0, so the host picks the version date, and this test
        // reads it back from the result text.
        ModelFixture m = new ModelFixture("R3T1", "R3T1S", 1);
        Object registered = HostFixture.invoke("LifecycleServices", "register", m.modelId, 0L, m.model(), "R3T1App", "1.0",
                null, m.nameMapper(), null, null, null, null, null);
        // The result text names the version as an ISO-8601 instant, which Instant.parse turns back
        // into epoch milliseconds for unregister. If nothing matches, group(1) throws.
        Matcher version = Pattern.compile("version (\\S+) completed").matcher(registered.toString());
        version.find();
        assertEquals(true, ((List<?>) HostFixture.invoke(R, "fetchAllResources")).contains("R3T1"));

        assertEquals(true, HostFixture.invoke(R, "createResourceGroups", new ArrayList<>(List.of("R3GA", "R3GB"))));
        assertEquals(true, HostFixture.invoke(R, "changeResourceGroup", "R3T1", "R3GA"));
        assertEquals(List.of("R3T1"), HostFixture.invoke(R, "fetchResourcesInResourceGroup", "R3GA"));
        assertEquals(true, HostFixture.invoke(R, "assignRole", "R3u1", "R3viewer", "R3T1"));
        // Assigns R3owner on group R3GA, which holds R3T1, so the two users gain that role on
        // R3T1.
        assertEquals(true, HostFixture.invoke(R, "assignRoleToUsersOnResourceGroup", new ArrayList<>(List.of("R3u2", "R3u3")), "R3owner", "R3GA"));
        // a role on the group holds on the resources in it
        assertEquals(List.of("R3u2", "R3u3"), HostFixture.invoke(R, "fetchUsersInRoleForResource", "R3owner", "R3T1"));
        // Lists the roles reachable through both the resource and the group, here in alphabetical
        // order.
        assertEquals(List.of("R3owner", "R3viewer"), HostFixture.invoke(R, "fetchAllRoles", "R3T1", "R3GA"));
        // refused: a resource or group that is not there
        assertEquals(false, HostFixture.invoke(R, "assignRole", "R3u1", "R3viewer", "R3Nope"));
        assertEquals(false, HostFixture.invoke(R, "changeResourceGroupBulk", new ArrayList<>(List.of("R3T1")), "R3Nope"));

        // Removes every role of R3u2 within R3GA, so only R3u3 is left as owner.
        assertEquals(true, HostFixture.invoke(R, "removeAllRolesOfUserInResourceGroup", "R3u2", "R3GA"));
        assertEquals(List.of("R3u3"), HostFixture.invoke(R, "fetchUsersInRoleForResourceGroup", "R3owner", "R3GA"));
        assertEquals(true, HostFixture.invoke(R, "deleteResourceGroup", "R3GB"));
        assertEquals(false, ((List<?>) HostFixture.invoke(R, "fetchAllResourceGroups")).contains("R3GB"));

        // The version was never confirmed, so it can be unregistered directly, and it is the only
        // version.
        HostFixture.invoke("LifecycleServices", "unregister", m.modelId, Instant.parse(version.group(1)).toEpochMilli());
        assertEquals(false, ((List<?>) HostFixture.invoke(R, "fetchAllResources")).contains("R3T1"));
        // The resource's role assignments go away along with the resource.
        assertEquals(List.of(), HostFixture.invoke(R, "fetchUsersInRoleForResource", "R3viewer", "R3T1"));
        assertEquals(false, HostFixture.invoke(R, "purgeTables"));
    }

    @Test
    void superUserListAndMainAssignThroughTheDao() throws Exception {
        assertEquals(true, HostFixture.invoke(R, "assignSuperUserRole", new ArrayList<>(List.of("R3s1", "R3s2"))));
        List<String> superUsers = new ArrayList<>();
        // Reads the table directly. LIKE 'R3%' keeps this test's users, and ORDER BY 1 sorts them
        // by user ID.
        try (Connection c = ((DataSource) new InitialContext().lookup("jdbc/wbm/MonitorAdminDatabase")).getConnection();
                ResultSet rs = c.createStatement().executeQuery("SELECT USER_ID FROM REST_SUPER_USER WHERE USER_ID LIKE 'R3%' ORDER BY 1")) {
            while (rs.next()) superUsers.add(rs.getString(1));
        }
        assertEquals(List.of("R3s1", "R3s2"), superUsers);

        // main assigns role "sales" to its two users on group "TestRole99" (names of its own)
        HostFixture.invoke(R, "createResourceGroup", "TestRole99");
        // main takes no arguments, so this group must exist before it runs.
        RESTSecurityAdminMBeanImpl.main(new String[0]);
        assertEquals(List.of("userList1", "userList2"), HostFixture.invoke(R, "fetchUsersInRoleForResourceGroup", "sales", "TestRole99"));
    }
}
