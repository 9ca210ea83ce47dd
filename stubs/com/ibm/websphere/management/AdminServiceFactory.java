// Stand-in for the application-server host: hands out the admin service (process name and type
// from the settings host.processName / host.processType, queries on the platform MBeanServer)
// and the MBean factory.
package com.ibm.websphere.management;

import java.lang.management.ManagementFactory;
import java.util.Set;

import javax.management.ObjectName;
import javax.management.QueryExp;

public class AdminServiceFactory {

   private static final AdminService adminService = new AdminService() {
      public String getProcessName() {
         return System.getProperty("host.processName", "dmgr");
      }

      public String getProcessType() {
         return System.getProperty("host.processType", "DeploymentManager");
      }

      public Set<ObjectName> queryNames(ObjectName name, QueryExp query) {
         return ManagementFactory.getPlatformMBeanServer().queryNames(name, query);
      }
   };

   private static final MBeanFactory mbeanFactory = new MBeanFactory();

   public static AdminService getAdminService() {
      return adminService;
   }

   public static MBeanFactory getMBeanFactory() {
      return mbeanFactory;
   }
}
