package com.ibm.wbimonitor.rest.security.admin.api;

/**
 * Hands out the REST security DAO. The DAO opens a repository connection per operation, so
 * getting it never fails.
 */
public class RESTDAOFactory
{
    private static final IRESTAdminDAO dao = new RESTAdminDAO();

    public static IRESTAdminDAO getRESTAdminDAO() {
        return dao;
    }
}
