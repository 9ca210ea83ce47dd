package com.ibm.wbimonitor.rest.security.admin.api;

import java.util.List;

/**
 * Keeps the REST security data of the monitor: users' roles on resources and on resource groups,
 * the resource groups and the resources in each, and the super-user role. Boolean operations
 * return false when they fail or when a named resource or resource group is not known; list and
 * string queries return null when they fail.
 */
public interface IRESTAdminDAO
{
    boolean assignRole(String userId, String roleURI, String resourceURI);
    boolean assignRoles(List userIds, String roleURI, String resourceURI);
    boolean assignRoleToUsers(List userIds, String roleURI, String resourceURI);
    boolean assignRoleToUserOnResourceGroup(String userId, String roleURI, String resourceGroupURI);
    boolean assignRoleToUsersOnResourceGroup(List userIds, String roleURI, String resourceGroupURI);
    boolean assignSuperUserRole(String userId);
    boolean removeRole(String userId, String roleURI, String resourceURI);
    boolean removeAllRolesOfUser(String userId);
    boolean removeAllRolesOfUserInResourceGroup(String userId, String resourceGroupURI);
    boolean createResourceGroup(String resourceGroupURI);
    boolean createResourceGroups(List resourceGroupURIs);
    boolean deleteResourceGroup(String resourceGroupURI);
    boolean changeResourceGroup(String resourceURI, String resourceGroupURI);
    boolean changeResourceGroupBulk(List resourceURIs, String resourceGroupURI);
    List getAllRoles(String resourceURI, String resourceGroupURI);
    List getAllRoles();
    List getUsersInRoleForResource(String roleURI, String resourceURI);
    List getUsersInRoleForResourceGroup(String roleURI, String resourceGroupURI);
    List getResourcesInResourceGroup(String resourceGroupURI);
    List getAllResourceGroups();
    List getAllResources();
    String getResourceGroup(String resourceURI);
    boolean notifyRESTofModelInstall(String modelID, long versionDate);
    boolean notifyRESTofModelUnInstall(String modelID);
    String retrieveUserDNFromVMM();
}
