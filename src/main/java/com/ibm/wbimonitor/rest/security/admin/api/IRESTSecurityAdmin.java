package com.ibm.wbimonitor.rest.security.admin.api;

import java.util.List;

/**
 * REST security administration as a program sees it.
 */
public interface IRESTSecurityAdmin
{
    boolean assignRoleToUsersOnResourceGroup(List userIds, String roleURI, String resourceGroupURI);
}
