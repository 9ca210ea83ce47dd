/*
 * Exposes role assignment, resource-group management, lookups and model install notices as a
 * management bean by forwarding nearly every operation to one data-access object obtained from a
 * factory. That object is static, so every instance of the class works through the same one. The
 * constructor records itself in a static field that getInstance hands back, and that field is null
 * until the first construction. Most methods return the data-access result unchanged; the list
 * form of super-user assignment loops over single calls instead.
 */
package com.ibm.wbimonitor.lifecycle.mbeans;

import com.ibm.wbimonitor.lifecycle.spi.mbeans.RESTSecurityAdminMBean;
import com.ibm.wbimonitor.rest.security.admin.api.IRESTAdminDAO;
import com.ibm.wbimonitor.rest.security.admin.api.IRESTSecurityAdmin;
import com.ibm.wbimonitor.rest.security.admin.api.RESTDAOFactory;
import com.ibm.wbimonitor.rest.security.admin.api.RESTSecurityAdminImpl;

import java.util.List;
import java.util.Vector;

/**
 * This class implements the RESTSecurityAdmin MBean for WBM. It is used to impelment the REST security related operations for WBM
 *
 */
public class RESTSecurityAdminMBeanImpl implements RESTSecurityAdminMBean
{

    public static final String COPYRIGHT = "(C) Copyright IBM Corporation 2007."; //$NON-NLS
    /**
     * Obtained once, when the class is initialized, and shared by all instances; if the factory
     * call throws, class initialization fails and the class cannot be used.
     */
    private static IRESTAdminDAO dao = RESTDAOFactory.getRESTAdminDAO(); 
    /**
     * Holds the most recently constructed instance; remains null if no instance has been created
     * yet.
     */
    private static RESTSecurityAdminMBean instance = null;
    /**
     * Returns the MBean instance
     */
    public static RESTSecurityAdminMBean getInstance() {
        // Returns null before any constructor call, so callers must construct the bean first or
        // handle a null result.
        return instance;
    }

    /** 
     * Create an instance of this MBean and remember it as the shared instance.
     */
    public RESTSecurityAdminMBeanImpl() 
    {
        // Each new construction replaces the previously stored instance, so getInstance always
        // reports the last one built.
        instance = this;
    }

    /* (non-Javadoc)
     * @see com.ibm.wbimonitor.lifecycle.spi.mbeans.RESTSecurityAdminMBean#assignRole(java.lang.String, java.lang.String, java.lang.String)
     */
    @Override
    public boolean assignRole(String userName, String role, String resource) {

        return dao.assignRole(userName, role, resource);
            
            
           
    }

    /* (non-Javadoc)
     * @see com.ibm.wbimonitor.lifecycle.spi.mbeans.RESTSecurityAdminMBean#assignRoles(java.util.List, java.lang.String, java.lang.String)
     */
    @Override
    public boolean assignRoles(List userNames, String role, String resource) {
        
       
        // The whole list and its handling are passed to the data-access object in a single call,
        // unlike the super-user list variant below, which loops here.
        return dao.assignRoles(userNames, role, resource);
        
    }

    /* (non-Javadoc)
     * @see com.ibm.wbimonitor.lifecycle.spi.mbeans.RESTSecurityAdminMBean#assignSuperUserRole(java.lang.String)
     */
    @Override
    public boolean assignSuperUserRole(String userId) {
        
        return dao.assignSuperUserRole(userId);
           
    }
    
    @Override
    public boolean assignSuperUserRole(List userIds) {
        
        // Starting at true makes an empty list report success without any data-access call.
        boolean assigned = true;
        // The non-short-circuit &= keeps calling for every user after a failure, and the result is
        // true only if all calls succeed. With three users where the second fails, the values go
        // true, false, false and all three are still attempted. A non-String element throws
        // ClassCastException partway through, after earlier users have already been processed.
        for (Object user : userIds) assigned &= dao.assignSuperUserRole((String) user);
        return assigned;
           
    }

    /* (non-Javadoc)
     * @see com.ibm.wbimonitor.lifecycle.spi.mbeans.RESTSecurityAdminMBean#changeResourceGroup(java.lang.String, java.lang.String)
     */
    @Override
    public boolean changeResourceGroup(String resourceURI, String resourceGroupURI) {
       
        return dao.changeResourceGroup(resourceURI, resourceGroupURI);
            
         
    }

    /* (non-Javadoc)
     * @see com.ibm.wbimonitor.lifecycle.spi.mbeans.RESTSecurityAdminMBean#changeResourceGroupBulk(java.util.List, java.lang.String)
     */
    @Override
    public boolean changeResourceGroupBulk(List resourcesURIList, String resourceGroupURI) {
        
        // Moves every URI in the list to the target group in one data-access call, whose result is
        // returned as is.
        return dao.changeResourceGroupBulk(resourcesURIList, resourceGroupURI);
            
        
    }

    /* (non-Javadoc)
     * @see com.ibm.wbimonitor.lifecycle.spi.mbeans.RESTSecurityAdminMBean#createResourceGroup(java.lang.String)
     */
    @Override
    public boolean createResourceGroup(String resourceGroupURI) {
       
        return dao.createResourceGroup(resourceGroupURI);
            
         
    }

    /* (non-Javadoc)
     * @see com.ibm.wbimonitor.lifecycle.spi.mbeans.RESTSecurityAdminMBean#createResourceGroups(java.util.List)
     */
    @Override
    public boolean createResourceGroups(List resourceGroupList) {
       
        return dao.createResourceGroups(resourceGroupList);
            
         
    }

    @Override
    public boolean deleteResourceGroup(String resourceGroupURI) {
        return dao.deleteResourceGroup(resourceGroupURI);
    }

    /* (non-Javadoc)
     * @see com.ibm.wbimonitor.lifecycle.spi.mbeans.RESTSecurityAdminMBean#fetchAllRoles(java.lang.String, java.lang.String)
     */
    @Override
    public List fetchAllRoles(String resourceURI, String resourceGroupURI) {
       
        // Scoped lookup by resource and group; the no-argument overload further down asks the
        // data-access object for all roles instead.
        return dao.getAllRoles(resourceURI, resourceGroupURI);
            
           
    }

    /* (non-Javadoc)
     * @see com.ibm.wbimonitor.lifecycle.spi.mbeans.RESTSecurityAdminMBean#fetchResourceGroup(java.lang.String)
     */
    @Override
    public String fetchResourceGroup(String resourceURI) {
       
        // Returns the group URI string for the given resource exactly as the data-access object
        // supplies it.
        return dao.getResourceGroup(resourceURI);
            
           
    }

    /* (non-Javadoc)
     * @see com.ibm.wbimonitor.lifecycle.spi.mbeans.RESTSecurityAdminMBean#fetchUsersInRoleForResource(java.lang.String, java.lang.String)
     */
    @Override
    public List fetchUsersInRoleForResource(String roleURI, String resourceURI) {
        return dao.getUsersInRoleForResource(roleURI, resourceURI);
    }

    /* (non-Javadoc)
     * @see com.ibm.wbimonitor.lifecycle.spi.mbeans.RESTSecurityAdminMBean#fetchUsersInRoleForResourceGroup(java.lang.String, java.lang.String)
     */
    @Override
    public List fetchUsersInRoleForResourceGroup(String roleURI, String resourceGroupURI) {
       
        return dao.getUsersInRoleForResourceGroup(roleURI, resourceGroupURI);
            
         
    }

    @Override
    public boolean purgeTables() {
        return false;
    }

    @Override
    public boolean removeRole(String userId, String roleURI, String resourceURI) {
        return dao.removeRole(userId, roleURI, resourceURI);
    }

    @Override
    public boolean assignRoleToUsers(List userIds, String roleURI, String resourceURI) {
        return dao.assignRoleToUsers(userIds, roleURI, resourceURI);
        
    }
    @Override
    public List fetchResourcesInResourceGroup(String resourceGroupURI) {
       return dao.getResourcesInResourceGroup(resourceGroupURI);
        
    }

    @Override
    public boolean removeAllRolesOfUser(String userId) {
        return dao.removeAllRolesOfUser(userId);
    }
    
    public static void main(String[] args) {
        
        // Works through a newly built admin implementation instead of the shared data-access
        // object or the stored bean instance.
        IRESTSecurityAdmin admin = new RESTSecurityAdminImpl();
        List usersList = new Vector();
        usersList.add("userList1");
        usersList.add("userList2");
        // Sends a two-user list with fixed role and group strings and prints whatever the call
        // returns.
        System.out.println(admin.assignRoleToUsersOnResourceGroup(usersList, "sales", "TestRole99"));
    }

    @Override
    public boolean removeAllRolesOfUserInResourceGroup(String userId, String resourceGroupURI) {
        // Limited to the given group, while removeAllRolesOfUser passes only the user ID to the
        // data-access object.
        return dao.removeAllRolesOfUserInResourceGroup(userId, resourceGroupURI);
    }

    @Override
    public boolean assignRoleToUsersOnResourceGroup(List usersList, String roleURI, String resourceGroupURI) {
        // Group-level counterpart of assignRoleToUsers: the same list-based call, but against a
        // resource group URI instead of a resource URI.
        return dao.assignRoleToUsersOnResourceGroup(usersList, roleURI, resourceGroupURI);
    }

    @Override
    public boolean assignRoleToUserOnResourceGroup(String userId, String roleURI, String resourceGroupURI) {
        return dao.assignRoleToUserOnResourceGroup(userId, roleURI, resourceGroupURI);
    }

    @Override
    public List fetchAllResourceGroups() {
        return dao.getAllResourceGroups();
    }

	@Override
	public List fetchAllResources() {
		return dao.getAllResources();
	}
	
	@Override
	public List fetchAllRoles() {
		return dao.getAllRoles();
	}

	@Override
	public boolean notifyRESTofModelInstall(String modelID, long versionDate) {
		// The model ID and the long version date are passed through without conversion.
		return dao.notifyRESTofModelInstall(modelID, versionDate);
	}

	@Override
	public boolean notifyRESTofModelUnInstall(String modelID) {
		return dao.notifyRESTofModelUnInstall(modelID);
	}	
	
	@Override
	public String retrieveUserDNFromVMM() {
		// No arguments are passed; the data-access object alone determines which user's DN is
		// returned.
		return dao.retrieveUserDNFromVMM();
	}   
}
