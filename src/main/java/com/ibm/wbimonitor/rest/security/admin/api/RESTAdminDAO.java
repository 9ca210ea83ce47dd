/*
 * Each public method puts its SQL in a lambda and passes it to run, together with its method name,
 * its arguments for tracing and the answer to give on failure. run owns the connection from lookup
 * to close. The static helpers update, list and exists bind every parameter with setString and
 * serve all operations. The single and bulk forms of each operation loop over the same per-row
 * steps: assignOnResource, assignOnGroup, createGroup and changeGroup. Write methods answer a
 * Boolean, while queries answer a List or a String with null as their failure answer.
 */
package com.ibm.wbimonitor.rest.security.admin.api;

import com.ibm.wbimonitor.lifecycle.LifecycleProperties;
import com.ibm.ws.ffdc.FFDCFilter;
import com.ibm.ws.security.core.ContextManagerFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.InitialContext;
import javax.sql.DataSource;

/**
 * The REST security DAO over the repository database (tables REST_RESOURCE_GROUP, REST_RESOURCE,
 * REST_RESOURCE_ROLE, REST_GROUP_ROLE and REST_SUPER_USER of repository.ddl). Each operation runs
 * on its own connection in one transaction; a failed or refused operation is rolled back.
 * Assigning or creating what is already there succeeds; a role on a resource group also holds on
 * the resources in that group. A model is a resource named by its model ID.
 */
class RESTAdminDAO implements IRESTAdminDAO
{
    private static final String className = RESTAdminDAO.class.getName();
    /**
     * The logger takes its messages from the lifecycle message bundle; run traces entry and exit
     * at FINER.
     */
    private static final Logger log = Logger.getLogger(className, "com.ibm.wbimonitor.lifecycle.i18n.messages");

    /**
     * This JNDI name is looked up afresh, through a new InitialContext, on each call to run.
     */
    private static final String DATASOURCE = "jdbc/wbm/MonitorAdminDatabase";

    /**
     * These existence checks are shared by the helpers and by the model install; a match gives a
     * non-empty row list.
     */
    private static final String IS_RESOURCE = "SELECT RESOURCE_URI FROM REST_RESOURCE WHERE RESOURCE_URI = ?";
    private static final String IS_GROUP = "SELECT GROUP_URI FROM REST_RESOURCE_GROUP WHERE GROUP_URI = ?";

    /** One unit of work on an open connection. */
    private interface Op<T> {
        T run(Connection c) throws SQLException;
    }

    /**
     * Runs op on a new connection and commits, or rolls back when op answers Boolean.FALSE or
     * fails; a failure answers failed.
     */
    private <T> T run(String method, Object[] args, T failed, Op<T> op) {
        // args is null for the queries that take no parameters, and it is passed to the trace as
        // it is.
        if (log.isLoggable(Level.FINER)) log.entering(className, method, args);
        T result = failed;
        Connection c = null;
        try {
            // If the lookup or getConnection fails, c stays null, so the catch and finally blocks
            // skip the rollback and the close.
            c = ((DataSource) new InitialContext().lookup(DATASOURCE)).getConnection();
            // Turning auto-commit off makes every statement of op one transaction, which is what
            // lets a false answer undo the earlier inserts or updates of the same call.
            c.setAutoCommit(false);
            result = op.run(c);
            // Only Boolean.FALSE rolls back; lists, strings and a null answer from
            // getResourceGroup all commit. For example, changeResourceGroupBulk over [r1, r2] with
            // r2 unknown updates r1, gets 0 rows for r2 and answers false, and the rollback then
            // restores r1's group.
            if (Boolean.FALSE.equals(result)) c.rollback(); else c.commit();
        } catch (Exception e) {
            FFDCFilter.processException(e, className, method);
            result = failed;
            // A rollback error is only recorded, so the caller still gets the failure answer.
            if (c != null) try { c.rollback(); } catch (SQLException e2) { FFDCFilter.processException(e2, className, "101"); }
        } finally {
            // The close runs on success and on failure alike; a close error is recorded and does
            // not change the result.
            if (c != null) try { c.close(); } catch (SQLException e) { FFDCFilter.processException(e, className, "102"); }
        }
        if (log.isLoggable(Level.FINER)) log.exiting(className, method, result);
        return result;
    }

    /**
     * Binds args to the placeholders in order, starting at 1, and returns the affected row count;
     * args must match the number of ? marks.
     */
    private static int update(Connection c, String sql, String... args) throws SQLException {
        try (PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) ps.setString(i + 1, args[i]);
            return ps.executeUpdate();
        }
    }

    /**
     * Collects the first column of each row as a String, in the order the query returns the rows;
     * an empty result gives an empty list, never null.
     */
    private static List<String> list(Connection c, String sql, String... args) throws SQLException {
        try (PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) ps.setString(i + 1, args[i]);
            List<String> result = new ArrayList<String>();
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) result.add(rs.getString(1));
            }
            return result;
        }
    }

    /**
     * Reads all matching rows through list and tests whether there are none.
     */
    private static boolean exists(Connection c, String sql, String... args) throws SQLException {
        return !list(c, sql, args).isEmpty();
    }

    /**
     * Refuses an unknown resource with false, which makes run roll back. An existing identical row
     * is left alone, so the call still answers true.
     */
    private static boolean assignOnResource(Connection c, String user, String role, String resource) throws SQLException {
        if (!exists(c, IS_RESOURCE, resource)) return false;
        if (!exists(c, "SELECT USER_ID FROM REST_RESOURCE_ROLE WHERE USER_ID = ? AND ROLE_URI = ? AND RESOURCE_URI = ?", user, role, resource))
            update(c, "INSERT INTO REST_RESOURCE_ROLE (USER_ID, ROLE_URI, RESOURCE_URI) VALUES (?, ?, ?)", user, role, resource);
        return true;
    }

    /**
     * Works like assignOnResource, but for a resource group and REST_GROUP_ROLE.
     */
    private static boolean assignOnGroup(Connection c, String user, String role, String group) throws SQLException {
        if (!exists(c, IS_GROUP, group)) return false;
        if (!exists(c, "SELECT USER_ID FROM REST_GROUP_ROLE WHERE USER_ID = ? AND ROLE_URI = ? AND GROUP_URI = ?", user, role, group))
            update(c, "INSERT INTO REST_GROUP_ROLE (USER_ID, ROLE_URI, GROUP_URI) VALUES (?, ?, ?)", user, role, group);
        return true;
    }

    /**
     * Always answers true and inserts only a missing group. Within one transaction a later call
     * sees an earlier insert, so a list that names a group twice inserts it once.
     */
    private static boolean createGroup(Connection c, String group) throws SQLException {
        if (!exists(c, IS_GROUP, group))
            update(c, "INSERT INTO REST_RESOURCE_GROUP (GROUP_URI) VALUES (?)", group);
        return true;
    }

    /** A null group takes the resource out of its group. */
    private static boolean changeGroup(Connection c, String resource, String group) throws SQLException {
        // A named group must already exist, and the update must then touch exactly one row, so an
        // unknown resource answers false.
        if (group != null && !exists(c, IS_GROUP, group)) return false;
        return update(c, "UPDATE REST_RESOURCE SET GROUP_URI = ? WHERE RESOURCE_URI = ?", group, resource) == 1;
    }

    public boolean assignRole(final String userId, final String roleURI, final String resourceURI) {
        return run("assignRole", new Object[] { userId, roleURI, resourceURI }, Boolean.FALSE, c -> assignOnResource(c, userId, roleURI, resourceURI));
    }

    public boolean assignRoles(final List userIds, final String roleURI, final String resourceURI) {
        return run("assignRoles", new Object[] { userIds, roleURI, resourceURI }, Boolean.FALSE, c -> {
            // Stops at the first refused user and answers false, and run then rolls back the rows
            // inserted for earlier users. An empty list answers true and changes nothing.
            for (Object user : userIds) if (!assignOnResource(c, (String) user, roleURI, resourceURI)) return false;
            return true;
        });
    }

    public boolean assignRoleToUsers(List userIds, String roleURI, String resourceURI) {
        return assignRoles(userIds, roleURI, resourceURI);
    }

    public boolean assignRoleToUserOnResourceGroup(final String userId, final String roleURI, final String resourceGroupURI) {
        return run("assignRoleToUserOnResourceGroup", new Object[] { userId, roleURI, resourceGroupURI }, Boolean.FALSE, c -> assignOnGroup(c, userId, roleURI, resourceGroupURI));
    }

    public boolean assignRoleToUsersOnResourceGroup(final List userIds, final String roleURI, final String resourceGroupURI) {
        return run("assignRoleToUsersOnResourceGroup", new Object[] { userIds, roleURI, resourceGroupURI }, Boolean.FALSE, c -> {
            // Follows the same stop-and-roll-back rule as assignRoles, per user on the group.
            for (Object user : userIds) if (!assignOnGroup(c, (String) user, roleURI, resourceGroupURI)) return false;
            return true;
        });
    }

    public boolean assignSuperUserRole(final String userId) {
        return run("assignSuperUserRole", new Object[] { userId }, Boolean.FALSE, c -> {
            // Checks before it inserts, so repeated calls keep one row and answer true.
            if (!exists(c, "SELECT USER_ID FROM REST_SUPER_USER WHERE USER_ID = ?", userId))
                update(c, "INSERT INTO REST_SUPER_USER (USER_ID) VALUES (?)", userId);
            return true;
        });
    }

    /** True when the user had the role on the resource. */
    public boolean removeRole(final String userId, final String roleURI, final String resourceURI) {
        return run("removeRole", new Object[] { userId, roleURI, resourceURI }, Boolean.FALSE,
                c -> update(c, "DELETE FROM REST_RESOURCE_ROLE WHERE USER_ID = ? AND ROLE_URI = ? AND RESOURCE_URI = ?", userId, roleURI, resourceURI) > 0);
    }

    /** Removes the user's roles on resources and resource groups and the super-user role. */
    public boolean removeAllRolesOfUser(final String userId) {
        return run("removeAllRolesOfUser", new Object[] { userId }, Boolean.FALSE, c -> {
            // None of the three deletes has to match anything; the call answers true even when the
            // user had no roles.
            update(c, "DELETE FROM REST_RESOURCE_ROLE WHERE USER_ID = ?", userId);
            update(c, "DELETE FROM REST_GROUP_ROLE WHERE USER_ID = ?", userId);
            update(c, "DELETE FROM REST_SUPER_USER WHERE USER_ID = ?", userId);
            return true;
        });
    }

    /** Removes the user's roles on the group and on the resources in it. */
    public boolean removeAllRolesOfUserInResourceGroup(final String userId, final String resourceGroupURI) {
        return run("removeAllRolesOfUserInResourceGroup", new Object[] { userId, resourceGroupURI }, Boolean.FALSE, c -> {
            // An unknown group answers false and is rolled back; a known group answers true even
            // when no rows were deleted.
            if (!exists(c, IS_GROUP, resourceGroupURI)) return false;
            update(c, "DELETE FROM REST_GROUP_ROLE WHERE USER_ID = ? AND GROUP_URI = ?", userId, resourceGroupURI);
            // The subquery picks only the resources whose GROUP_URI is this group, so the user's
            // roles on resources in other groups stay.
            update(c, "DELETE FROM REST_RESOURCE_ROLE WHERE USER_ID = ? AND RESOURCE_URI IN (SELECT RESOURCE_URI FROM REST_RESOURCE WHERE GROUP_URI = ?)", userId, resourceGroupURI);
            return true;
        });
    }

    public boolean createResourceGroup(final String resourceGroupURI) {
        return run("createResourceGroup", new Object[] { resourceGroupURI }, Boolean.FALSE, c -> createGroup(c, resourceGroupURI));
    }

    public boolean createResourceGroups(final List resourceGroupURIs) {
        return run("createResourceGroups", new Object[] { resourceGroupURIs }, Boolean.FALSE, c -> {
            // createGroup answers true each time, so only an exception can make this loop fail.
            for (Object group : resourceGroupURIs) createGroup(c, (String) group);
            return true;
        });
    }

    /** True when the group was there; its roles go with it and its resources are left ungrouped. */
    public boolean deleteResourceGroup(final String resourceGroupURI) {
        return run("deleteResourceGroup", new Object[] { resourceGroupURI }, Boolean.FALSE,
                c -> update(c, "DELETE FROM REST_RESOURCE_GROUP WHERE GROUP_URI = ?", resourceGroupURI) > 0);
    }

    public boolean changeResourceGroup(final String resourceURI, final String resourceGroupURI) {
        return run("changeResourceGroup", new Object[] { resourceURI, resourceGroupURI }, Boolean.FALSE, c -> changeGroup(c, resourceURI, resourceGroupURI));
    }

    public boolean changeResourceGroupBulk(final List resourceURIs, final String resourceGroupURI) {
        return run("changeResourceGroupBulk", new Object[] { resourceURIs, resourceGroupURI }, Boolean.FALSE, c -> {
            // Stops at the first resource that cannot be moved; run rolls back the earlier moves.
            for (Object resource : resourceURIs) if (!changeGroup(c, (String) resource, resourceGroupURI)) return false;
            return true;
        });
    }

    /** The roles anyone has on the resource or on the group. */
    public List getAllRoles(final String resourceURI, final String resourceGroupURI) {
        // UNION drops a role that is found on both sides, and ORDER BY 1 sorts by ROLE_URI, so
        // each role appears once, in order.
        return run("getAllRoles", new Object[] { resourceURI, resourceGroupURI }, null,
                c -> list(c, "SELECT ROLE_URI FROM REST_RESOURCE_ROLE WHERE RESOURCE_URI = ? UNION SELECT ROLE_URI FROM REST_GROUP_ROLE WHERE GROUP_URI = ? ORDER BY 1", resourceURI, resourceGroupURI));
    }

    /** Every role that is assigned on some resource or resource group. */
    public List getAllRoles() {
        // The same union, taken over all rows of both tables.
        return run("getAllRoles", null, null,
                c -> list(c, "SELECT ROLE_URI FROM REST_RESOURCE_ROLE UNION SELECT ROLE_URI FROM REST_GROUP_ROLE ORDER BY 1"));
    }

    /** Users with the role on the resource itself or on its group. */
    public List getUsersInRoleForResource(final String roleURI, final String resourceURI) {
        // The four placeholders take the role and the resource twice, once for each side of the
        // UNION; the second side joins the resource to the roles on its group. A user who has the
        // role both directly and through the group is listed once.
        return run("getUsersInRoleForResource", new Object[] { roleURI, resourceURI }, null,
                c -> list(c, "SELECT USER_ID FROM REST_RESOURCE_ROLE WHERE ROLE_URI = ? AND RESOURCE_URI = ? UNION "
                        + "SELECT g.USER_ID FROM REST_GROUP_ROLE g, REST_RESOURCE r WHERE g.GROUP_URI = r.GROUP_URI AND g.ROLE_URI = ? AND r.RESOURCE_URI = ? ORDER BY 1",
                        roleURI, resourceURI, roleURI, resourceURI));
    }

    public List getUsersInRoleForResourceGroup(final String roleURI, final String resourceGroupURI) {
        return run("getUsersInRoleForResourceGroup", new Object[] { roleURI, resourceGroupURI }, null,
                c -> list(c, "SELECT USER_ID FROM REST_GROUP_ROLE WHERE ROLE_URI = ? AND GROUP_URI = ? ORDER BY USER_ID", roleURI, resourceGroupURI));
    }

    public List getResourcesInResourceGroup(final String resourceGroupURI) {
        // Passing a null group URI returns an empty list, because GROUP_URI = ? never matches NULL
        // in SQL.
        return run("getResourcesInResourceGroup", new Object[] { resourceGroupURI }, null,
                c -> list(c, "SELECT RESOURCE_URI FROM REST_RESOURCE WHERE GROUP_URI = ? ORDER BY RESOURCE_URI", resourceGroupURI));
    }

    public List getAllResourceGroups() {
        return run("getAllResourceGroups", null, null, c -> list(c, "SELECT GROUP_URI FROM REST_RESOURCE_GROUP ORDER BY GROUP_URI"));
    }

    public List getAllResources() {
        return run("getAllResources", null, null, c -> list(c, "SELECT RESOURCE_URI FROM REST_RESOURCE ORDER BY RESOURCE_URI"));
    }

    /** The resource's group, or null when it has none or is not known. */
    public String getResourceGroup(final String resourceURI) {
        // A missing resource, a resource whose GROUP_URI is null and a failure all give null, so
        // the caller cannot tell them apart from the answer.
        return run("getResourceGroup", new Object[] { resourceURI }, null, c -> {
            List<String> groups = list(c, "SELECT GROUP_URI FROM REST_RESOURCE WHERE RESOURCE_URI = ?", resourceURI);
            return groups.isEmpty() ? null : groups.get(0);
        });
    }

    /** Adds the model as a resource (once for all its versions). */
    public boolean notifyRESTofModelInstall(final String modelID, long versionDate) {
        // versionDate goes only into the trace; the resource row is keyed by the model ID alone.
        return run("notifyRESTofModelInstall", new Object[] { modelID, Long.valueOf(versionDate) }, Boolean.FALSE, c -> {
            if (!exists(c, IS_RESOURCE, modelID))
                update(c, "INSERT INTO REST_RESOURCE (RESOURCE_URI) VALUES (?)", modelID);
            return true;
        });
    }

    /** Removes the model's resource and the roles on it. */
    public boolean notifyRESTofModelUnInstall(final String modelID) {
        return run("notifyRESTofModelUnInstall", new Object[] { modelID }, Boolean.FALSE, c -> {
            // Answers true whether or not the model was a resource.
            update(c, "DELETE FROM REST_RESOURCE WHERE RESOURCE_URI = ?", modelID);
            return true;
        });
    }

    /**
     * The current user of the host's user registry when the server's security is on, else null as
     * no one is authenticated.
     */
    public String retrieveUserDNFromVMM() {
        // Runs without a connection or transaction and is not traced through run.
        return LifecycleProperties.isSecurityEnabled() ? ContextManagerFactory.getInstance().getCurrentUser() : null;
    }
}
