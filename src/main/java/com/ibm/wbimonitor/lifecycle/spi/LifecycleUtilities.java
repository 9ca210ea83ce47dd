package com.ibm.wbimonitor.lifecycle.spi;

import com.ibm.websphere.management.AdminServiceFactory;
import com.ibm.ws.ffdc.FFDCFilter;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Utilities about the process the lifecycle code runs in.
 */
public final class LifecycleUtilities
{
   private static final String className = LifecycleUtilities.class.getName();

   private static final Logger log = Logger.getLogger(className, "com.ibm.wbimonitor.lifecycle.i18n.messages");

   /**
    * Name of the service-integration bus the monitor runtime requires.
    */
   private static final String MONITOR_SIBUS_NAME = "MonitorBus";

   private LifecycleUtilities()
   {
   }

   /**
    * Whether this code runs in a server process that hosts the lifecycle services: a deployment
    * manager or an unmanaged (stand-alone) server. Never throws; any failure to reach the admin
    * service (offline tooling, for instance) gives false.
    *
    * @return true in a DeploymentManager or UnManagedProcess.
    */
   public static boolean isServerProcess()
   {
      boolean result = false;
      try {
         String processType = AdminServiceFactory.getAdminService().getProcessType();
         result = "DeploymentManager".equals(processType) || "UnManagedProcess".equals(processType);
      } catch (Exception e) {
         FFDCFilter.processException(e, className, "101");
         if (log.isLoggable(Level.FINEST)) log.logp(Level.FINEST, className, "isServerProcess()", "", e);
      }
      if (log.isLoggable(Level.FINEST)) log.logp(Level.FINEST, className, "isServerProcess()", "result=" + result);
      return result;
   }

   /**
    * Name of the service-integration bus that must be defined before a monitor model can be
    * installed.
    *
    * @return the bus name, never null.
    */
   public static String getMonitorSIBusName()
   {
      return MONITOR_SIBUS_NAME;
   }
}
