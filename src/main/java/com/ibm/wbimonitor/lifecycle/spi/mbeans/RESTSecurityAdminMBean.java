/*
 * Declares the operations a management client calls to assign, remove and fetch user roles on
 * resources and resource groups, to create, regroup and delete resource groups, and to tell the
 * REST side of model installs and uninstalls.
 */
package com.ibm.wbimonitor.lifecycle.spi.mbeans;

import java.util.List;

/**
 * Management interface of the REST security administration: roles of users on resources and
 * resource groups.
 */
public interface RESTSecurityAdminMBean
{
   /**
    * The single forms take one user name or ID, and their list forms take raw Lists whose element
    * type the signature does not fix. The methods that change data return a boolean.
    */
   boolean assignRole( String userName, String role, String resource );
   boolean assignRoles( List userNames, String role, String resource );
   boolean assignSuperUserRole( String userId );
   boolean assignSuperUserRole( List userIds );
   boolean changeResourceGroup( String resourceURI, String resourceGroupURI );
   boolean changeResourceGroupBulk( List resourcesURIList, String resourceGroupURI );
   boolean createResourceGroup( String resourceGroupURI );
   boolean createResourceGroups( List resourceGroupList );
   boolean deleteResourceGroup( String resourceGroupURI );
   /**
    * fetchAllRoles is overloaded: with a resource and a resource group, or with no arguments.
    */
   List fetchAllRoles( String resourceURI, String resourceGroupURI );
   String fetchResourceGroup( String resourceURI );
   List fetchUsersInRoleForResource( String roleURI, String resourceURI );
   List fetchUsersInRoleForResourceGroup( String roleURI, String resourceGroupURI );
   boolean purgeTables();
   boolean removeRole( String userId, String roleURI, String resourceURI );
   boolean assignRoleToUsers( List userIds, String roleURI, String resourceURI );
   List fetchResourcesInResourceGroup( String resourceGroupURI );
   boolean removeAllRolesOfUser( String userId );
   boolean removeAllRolesOfUserInResourceGroup( String userId, String resourceGroupURI );
   boolean assignRoleToUsersOnResourceGroup( List usersList, String roleURI, String resourceGroupURI );
   boolean assignRoleToUserOnResourceGroup( String userId, String roleURI, String resourceGroupURI );
   List fetchAllResourceGroups();
   List fetchAllResources();
   List fetchAllRoles();
   /**
    * Install names a model and version date, while uninstall names only the model.
    */
   boolean notifyRESTofModelInstall( String modelID, long versionDate );
   boolean notifyRESTofModelUnInstall( String modelID );
   String retrieveUserDNFromVMM();
}
