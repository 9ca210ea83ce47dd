/*
 * Delegates role assignment on a resource group to the factory's DAO and returns its boolean
 * unchanged.
 */
package com.ibm.wbimonitor.rest.security.admin.api;

import java.util.List;

/**
 * REST security administration over the DAO from {@link RESTDAOFactory}.
 */
public class RESTSecurityAdminImpl implements IRESTSecurityAdmin
{
    /**
     * Every instance holds the same single DAO, which the factory keeps in a static field.
     */
    private final IRESTAdminDAO dao = RESTDAOFactory.getRESTAdminDAO();

    public boolean assignRoleToUsersOnResourceGroup(List userIds, String roleURI, String resourceGroupURI) {
        return dao.assignRoleToUsersOnResourceGroup(userIds, roleURI, resourceGroupURI);
    }
}
