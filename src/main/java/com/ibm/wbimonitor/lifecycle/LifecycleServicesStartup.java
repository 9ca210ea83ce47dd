/*
 * Plugs the monitor lifecycle component into the WebSphere runtime through initialize(), start(),
 * stop() and destroy(). initialize() disables the component by throwing ComponentDisabledException
 * unless monitor is enabled and the process type is supported. start() builds the
 * LifecycleServices singleton and activates six MBeans, routing LifecycleNotifier through the
 * collaborator of the LifecycleServices MBean. stop() deactivates them in reverse order, detaches
 * the notifier before its MBean goes away, and then deletes the services.
 */
package com.ibm.wbimonitor.lifecycle;

import com.ibm.wbimonitor.deadq.mbeans.impl.DeadQMBeanImpl;
import com.ibm.wbimonitor.errorq.mbeans.impl.ErrorQMBeanImpl;
import com.ibm.wbimonitor.lifecycle.mbeans.DMSSchedulerMBeanImpl;
import com.ibm.wbimonitor.lifecycle.mbeans.KPIServicesMBeanImpl;
import com.ibm.wbimonitor.lifecycle.mbeans.LifecycleServicesMBeanImpl;
import com.ibm.wbimonitor.lifecycle.mbeans.RESTSecurityAdminMBeanImpl;
import com.ibm.wbimonitor.util.ProfileUtil;
import com.ibm.websphere.management.AdminService;
import com.ibm.websphere.management.AdminServiceFactory;
import com.ibm.websphere.management.RuntimeCollaborator;
import com.ibm.websphere.management.UserMBeanCollaborator;
import com.ibm.ws.exception.ComponentDisabledException;
import com.ibm.ws.exception.ConfigurationError;
import com.ibm.ws.exception.ConfigurationWarning;
import com.ibm.ws.exception.RuntimeError;
import com.ibm.ws.exception.RuntimeWarning;
import com.ibm.ws.ffdc.FFDCFilter;
import com.ibm.wsspi.runtime.component.WsComponentImpl;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.ObjectName;

/**
 * Provides monitor lifecycle services independent of engines and emitters.
 *
 */

public class LifecycleServicesStartup extends WsComponentImpl {
   public static final String COPYRIGHT = "(C) Copyright IBM Corporation 2006, 2007.";

   private static final String className = LifecycleServicesStartup.class.getName();
   private static final Logger log = Logger.getLogger(className,
         LifecycleMessages.MESSAGE_BUNDLE);

   /**
    * Each ObjectName is what activateMBean() returned; null means the MBean was never activated or
    * has already been deactivated, and stop() skips it.
    */
   private ObjectName onLifecycleServices = null;
   private ObjectName onKPIServices = null;
   private ObjectName onDMSScheduler = null;
   private ObjectName onRESTSecurityAdmin = null;
   private ObjectName onErrorQ = null;
   private ObjectName onDeadQ = null;

   public LifecycleServicesStartup()
   {
   }


   /****  Start of WsComponent lifecycle methods  *************************************************/

   /**
    * Called first, before start().
    * Disables the component unless monitor is enabled and the process is supported.
    */
   public void initialize (Object object) throws ConfigurationWarning,
         ConfigurationError, ComponentDisabledException
   {
      super.initialize(object);

      // Check whether we should be running
      if (ProfileUtil.isMonitorEnabled() == false)
      {
         if (log.isLoggable(Level.INFO)) log.logp(Level.INFO, className, "initialize( Object )",
               LifecycleMessages.getMessage("LC0201"), new Object[] { "isMonitorEnabled=false" });

         // The exception message is the same string logged above as the parameter, so each of the
         // two disable paths reports which check failed.
         throw new ComponentDisabledException( "isMonitorEnabled=false" );
      }

      // Check if running is running in a supported process for PI in WAS
      if (isSupportedProcess() == false)
      {
         if (log.isLoggable(Level.INFO)) log.logp(Level.INFO, className, "initialize( Object )",
         LifecycleMessages.getMessage("LC0201"), new Object[] { "isSupportedProcess=false" });

         throw new ComponentDisabledException( "isSupportedProcess=false" );
      }

      if (log.isLoggable(Level.INFO)) log.logp(Level.INFO, className, "initialize( Object )",
            LifecycleMessages.getMessage("LC0202"));
   }

   /**
    * Called second, after initalize().
    * Creates the lifecycle services and activates the MBeans.
    */
   public void start() throws RuntimeWarning, RuntimeError {
      super.start();

      // MBeans are activated only when createLifecycleServices() returns false. On true nothing is
      // registered, every ObjectName field stays null, and the SEVERE message below is all that is
      // logged.
      if ( !LifecycleServices.createLifecycleServices() )
      {
         // Held in a local because it is also handed to LifecycleNotifier, which sends every
         // lifecycle notification through it and uses its object name as the source.
         UserMBeanCollaborator uc =
            new UserMBeanCollaborator
            (
               new LifecycleServicesMBeanImpl
               (
                  LifecycleServices.getLifecycleServices()
               )
            );
         
         onLifecycleServices = activateMBean
         ( 
            "LifecycleServices",
            uc,
            "LifecycleServices",
            "com/ibm/wbimonitor/lifecycle/mbeans/LifecycleServicesMBean.xml"
         );
         
         // Runs even if activating the MBean above failed and returned null; the notifier still
         // holds the collaborator in that case.
         LifecycleNotifier.create( uc );

         onKPIServices = activateMBean
         ( 
            "KPIServices", 
            new UserMBeanCollaborator( new KPIServicesMBeanImpl() ), 
            "KPIServices", 
            "com/ibm/wbimonitor/lifecycle/mbeans/KPIServicesMBean.xml"
         );

         onDMSScheduler = activateMBean
         ( 
            "DMSScheduler", 
            new UserMBeanCollaborator( new DMSSchedulerMBeanImpl() ), 
            "DMSScheduler", 
            "com/ibm/wbimonitor/lifecycle/mbeans/DMSSchedulerMBean.xml"
         );

         onErrorQ = activateMBean
         ( 
            "ErrorQ", 
            new UserMBeanCollaborator( new ErrorQMBeanImpl() ), 
            "ErrorQ", 
            "com/ibm/wbimonitor/errorq/mbeans/ErrorQMBean.xml"
         );

         onDeadQ = activateMBean
         ( 
            "DeadQ", 
            new UserMBeanCollaborator( new DeadQMBeanImpl() ), 
            "DeadQ", 
            "com/ibm/wbimonitor/deadq/mbeans/DeadQMBean.xml"
         );
         
         onRESTSecurityAdmin = activateMBean
         ( 
            "RESTSecurityAdmin", 
            new UserMBeanCollaborator( new RESTSecurityAdminMBeanImpl() ), 
            "RESTSecurityAdmin", 
            "com/ibm/wbimonitor/lifecycle/mbeans/RESTSecurityAdminMBean.xml"
         );
         
         if (log.isLoggable(Level.INFO)) log.logp(Level.INFO, className, "start()",
               LifecycleMessages.getMessage("LC0203"));
      }
      else
      {
         if (log.isLoggable(Level.SEVERE)) log.logp(Level.SEVERE, className,
               "start()", LifecycleMessages.getMessage("LC0206"));
      }
   }

   /**
    * Deactivates the MBeans and deletes the lifecycle services.
    */
   public void stop() {
      // Deactivation runs in the reverse of the activation order used in start().
      if ( onRESTSecurityAdmin != null )
      {
         deactivateMBean( onRESTSecurityAdmin );
         onRESTSecurityAdmin = null;
      }

      if ( onDeadQ != null )
      {
         deactivateMBean( onDeadQ );
         onDeadQ = null;
      }
      
      if ( onErrorQ != null )
      {
         deactivateMBean( onErrorQ );
         onErrorQ = null;
      }
      
      if ( onDMSScheduler != null )
      {
         deactivateMBean( onDMSScheduler );
         onDMSScheduler = null;
      }
      
      if ( onKPIServices != null )
      {
         deactivateMBean( onKPIServices );
         onKPIServices = null;
      }
      
      if ( onLifecycleServices != null )
      {
         // Detach the notifier first, so later send calls find no collaborator and do nothing
         // instead of sending through an MBean that is being deactivated.
         LifecycleNotifier.delete();
         
         deactivateMBean( onLifecycleServices );
         onLifecycleServices = null;
      }
      
      // Called every time, including when start() did not create the services.
      LifecycleServices.deleteLifecycleServices();

      super.stop();

      if (log.isLoggable(Level.INFO)) log.logp(Level.INFO, className, "stop()",
            LifecycleMessages.getMessage("LC0204"));
   }

   /**
    * Final lifecycle step.
    */
   public void destroy() {
      // Only logs; all teardown is done in stop().
      super.destroy();

      if (log.isLoggable(Level.INFO)) log.logp(Level.INFO, className,
            "destroy()", LifecycleMessages.getMessage("LC0205"));
   }


   private boolean isSupportedProcess() {
      boolean result = false;
      String processName = null;
      String processType = null;

      try {
         AdminService adminService = AdminServiceFactory.getAdminService();
         processName = adminService.getProcessName();
         processType = adminService.getProcessType();

         if (log.isLoggable(Level.FINEST)) log.logp(Level.FINEST, className,
               "isSupportedProcess()", "processName=" + processName);
         if (log.isLoggable(Level.FINEST)) log.logp(Level.FINEST, className,
               "isSupportedProcess()", "processType=" + processType);

         // && binds tighter than ||, so a DeploymentManager is always supported and an
         // UnManagedProcess is supported unless its name is WebSphere_Portal. Any other type,
         // including null, is not supported.
         result = "DeploymentManager"
                  .equals(processType)
               || "UnManagedProcess".equals(processType)
                  && !"WebSphere_Portal".equals(processName);
      } catch (Exception e) {
          // Any failure reading the admin service leaves result false, so initialize() disables
          // the component.
          FFDCFilter.processException(e, className, "101", this);
          if (log.isLoggable(Level.FINEST)) log.logp(Level.FINEST, className,
               "isSupportedProcess()", "", e);
      }

      if (log.isLoggable(Level.FINEST)) log.logp(Level.FINEST, className,
            "isSupportedProcess()", "result=" + result);

      return result;
   }

   /**
    * Returns null when activation throws; the failure is logged and not rethrown, so start() goes
    * on to activate the remaining MBeans.
    */
   private ObjectName activateMBean( String mbeanType, RuntimeCollaborator uc, String name, String mbeanXml )
   {
      ObjectName result = null;

      try {
         result = AdminServiceFactory.getMBeanFactory().activateMBean(
            mbeanType, uc, name, mbeanXml
         );
         if (log.isLoggable(Level.INFO)) log.logp(Level.INFO, className,
               "activateMBean( String, RuntimeCollaborator, String, String )",
               LifecycleMessages.getMessage("LC0207",mbeanType) );
      } catch (Exception e) {
         FFDCFilter.processException(e, className,
               "102", this);
         if (log.isLoggable(Level.SEVERE)) log
               .logp(Level.SEVERE, className, "activateMBean( String, RuntimeCollaborator, String, String )",
                     LifecycleMessages.getMessage("LC0209",mbeanType));
         if (log.isLoggable(Level.FINEST)) log.logp(Level.FINEST, className,
               "activateMBean( String, RuntimeCollaborator, String, String )", "", e);
      }

      return result;
   }
   
   /**
    * Errors are logged and swallowed so stop() continues with the remaining MBeans; the
    * ObjectName's type key names the MBean in both messages.
    */
   private void deactivateMBean( ObjectName on )
   {
      try {
         AdminServiceFactory.getMBeanFactory().deactivateMBean(on);
         if (log.isLoggable(Level.INFO)) log.logp(Level.INFO, className,
               "deactivateMBean( ObjectName )",
               LifecycleMessages.getMessage("LC0208",on.getKeyProperty("type")));
      } catch (Exception e) {
         FFDCFilter.processException(e, className, "103", this);
         if (log.isLoggable(Level.SEVERE)) log
         .logp(Level.SEVERE, className, "deactivateMBean( ObjectName )",
               LifecycleMessages.getMessage("LC0210",on.getKeyProperty("type")));
         if (log.isLoggable(Level.FINEST)) log.logp(Level.FINEST, className,
               "deactivateMBean( ObjectName )", "", e);
      }
   }

}
