package com.ibm.wbimonitor.lifecycle;

import com.ibm.wbimonitor.lifecycle.spi.LifecycleConstants;
import com.ibm.wbimonitor.lifecycle.spi.LifecycleVersionDate;
import com.ibm.wbimonitor.lifecycle.spi.beans.LifecycleCEIConfigBean;
import com.ibm.wbimonitor.lifecycle.spi.beans.LifecycleIntegrationBean;
import com.ibm.wbimonitor.lifecycle.spi.exceptions.LifecycleModelNotFoundException;
import com.ibm.wbimonitor.lifecycle.spi.exceptions.LifecycleStepNotFoundException;
import com.ibm.wbimonitor.lifecycle.spi.exceptions.LifecycleVersionException;
import com.ibm.wbimonitor.observationmgr.spi.CEIConfigurationSession;
import com.ibm.wbimonitor.observationmgr.spi.MMManagementException;
import com.ibm.wbimonitor.observationmgr.spi.MonitoringModelManagement;
import com.ibm.wbimonitor.observationmgr.spi.RemoteCell;
import com.ibm.wbimonitor.observationmgr.spi.Scope;
import com.ibm.websphere.management.AdminService;
import com.ibm.websphere.management.AdminServiceFactory;
import com.ibm.websphere.management.configservice.ConfigService;
import com.ibm.websphere.management.configservice.ConfigServiceFactory;
import com.ibm.ws.ffdc.FFDCFilter;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.ObjectName;

// --------------------------------------------------------------------------
//   MMIntegrationManager
// --------------------------------------------------------------------------

/**
 * This class provides methods to configure or reconfigure CEI, and to
 * optionally move active instances to a queue for recovery.           <br><br>
 * 
 * This class implements the following:                                <br><br>
 * 
 * <ul> <li>LifecycleConstants
 * </ul>
 */
// --------------------------------------------------------------------------
public class MMIntegrationManager
       implements LifecycleConstants
  {
   // --------------------------------------------------------------------------
   //   Constants
   // --------------------------------------------------------------------------
   
   /**
    * The fully qualified name of this class.
    */
   private static final String myClassName = MMIntegrationManager.class.getName();
   
   public static final String COPYRIGHT = "(C) Copyright IBM Corporation 2006, 2007.";
   
   
   // --------------------------------------------------------------------------
   //   Member Fields  (Static Variables)
   // --------------------------------------------------------------------------
   
   /**
    * The utility class providing access to the logging facility.
    */
   protected   static  Logger  log = Logger.getLogger(myClassName,
                                                      "com.ibm.wbimonitor.lifecycle.i18n.messages");
   
   // --------------------------------------------------------------------------
   //   Member Fields  (Instance Variables)
   // --------------------------------------------------------------------------
   
   /**
    * The facade object that provides access to common lifecycle services.
    */
   protected   LifecycleServices  lcServices = null;
   
   
   // --------------------------------------------------------------------------
   //   Methods   (Constructors)
   // --------------------------------------------------------------------------
   
   /**
    * Basic constructor for this class.  It acquires the common lifecycle
    * services and stores them in the 'lcServices' instance variable.<br>
    *
    * @see  com.ibm.wbimonitor.lifecycle.LifecycleServices
    */
   // --------------------------------------------------------------------------
   public MMIntegrationManager()
     {
      
      // Save pointer to common lifecycle services
      lcServices = LifecycleServices.getLifecycleServices();
      
     } // end of MMIntegrationManager()
   
   
   // --------------------------------------------------------------------------
   //   Methods   (Static Utilities)
   // --------------------------------------------------------------------------
   
   /**
    * This factory method performs either general or recovery-handling 
    * integration, or moves all active instances of a given model version to 
    * an OMV queue for recovery processing.  
    * <br><br> 
    * This factory method will create the proper type of integration handler
    * depending on the type of integration request:
    * <ul> 
    *   <li><b>General</b> - CEI is configured by an MMIntegration_General
    *       handler.
    *   <li><b>Recovery Handling</b> - CEI is configured by an
    *       MMIntegration_RecoveryHandling handler.
    *   <li><b>Bad OMV Shutdown</b> - the OMV is moved to queue recovery by an
    *       MMIntegration_QueueRecoveryShutdown handler.
    *   <li><b>Invalid Integration Requests</b> - the request is discarded
    *       and logged at FINE level.
    * </ul><br>
    * 
    * @param  beans  An array of beans denoting all the integration requests
    *         resulting from a model version state change.
    *
    * @see   com.ibm.wbimonitor.lifecycle.MMIntegration_General
    * @see   com.ibm.wbimonitor.lifecycle.MMIntegration_RecoveryHandling
    * @see   com.ibm.wbimonitor.lifecycle.MMIntegration_QueueRecoveryShutdown
    */
   // --------------------------------------------------------------------------
   public static void startIntegration( LifecycleIntegrationBean[]  beans )
     {
      String         methodName = "startIntegration";
      
      if ( log.isLoggable(Level.FINER) )  log.entering( myClassName, 
                                                        methodName );
      
      if ( log.isLoggable(Level.FINE) )
             log.logp( Level.FINE, 
                       myClassName, 
                       methodName,
                       "\nSTART INTEGRATION will be applied to the following LifecycleIntegrationBean set: \n" +
                       lciBeanSet2String(beans) );
      
      // Determine the integration type, which can be General, Recovery
      // Handling, or Bad OMV Shutdown; the types are tested in this order.
      
      if ( isIntegrationType_General( beans ) )
        {
         // This branch takes every set whose requests are all general or inert. That includes a
         // set of only inert requests, which the Bad OMV Shutdown check would also accept. Testing
         // General first is what keeps such a set here.
         if ( log.isLoggable(Level.FINE) )
                log.logp( Level.FINE, 
                          myClassName, 
                          methodName,
                          "OM integration request of type: GENERAL is being enqueued onto lifecycle batch queue." +
                          "  modelID: '" + beans[0].getModelID() + "'" );
         
         /* Launch General Integration */
         MMIntegration_General generalIntegration = new MMIntegration_General();
         generalIntegration.configureCEI( beans );
        }
      else if ( isIntegrationType_RecoveryHandling( beans ) )
        {
         // A set holding any 'inactiveRecoverable' to 'inactive' request fails the General check,
         // because that transition is not one of the general ones, so it arrives here.
         if ( log.isLoggable(Level.FINE) )
                log.logp( Level.FINE, 
                          myClassName, 
                          methodName, 
                          "OM integration request of type: RECOVERY HANDLING is being enqueued onto lifecycle batch queue." +
                          "  modelID: '" + beans[0].getModelID() + "'" );
         
         /* Launch Recovery Processing Integration */
         MMIntegration_RecoveryHandling recoveryIntegration = new MMIntegration_RecoveryHandling();
         recoveryIntegration.configureCEI( beans );
        }
      else if ( isIntegrationType_BadOmvShutdown( beans ) )
        {
         // Only sets made solely of moves into 'inactiveRecoverable' from 'active' or 'inactive',
         // plus inert requests, reach this point. An 'activeNMC' to 'inactiveRecoverable' request
         // is not accepted by this check.
         if ( log.isLoggable(Level.FINE) )
                log.logp( Level.FINE, 
                          myClassName, 
                          methodName, 
                          "OM integration request of type: BAD OVM SHUTDOWN is being enqueued onto lifecycle batch queue." +
                          "  modelID: '" + beans[0].getModelID() + "'" );
         
         /* Launch Bad Shutdown Recovery */
         MMIntegration_QueueRecoveryShutdown shutdownIntegration = new MMIntegration_QueueRecoveryShutdown();
         shutdownIntegration.moveOmvToQueueRecovery( beans );
        }
      else
        {
         // The nature of the integration request cannot be determined;
         // the request is discarded.
         if ( log.isLoggable(Level.FINE) )
                log.logp( Level.FINE, 
                          myClassName, 
                          methodName, 
                          "OM integration request is not valid and is being discarded." +
                          "  modelID: '" + beans[0].getModelID() + "'" );
         
        } // end of else ... invalid integration type
      
      
      if ( log.isLoggable(Level.FINER) )
                log.exiting( myClassName, 
                             methodName );
      
      return;
     } // end of startIntegration( LifecycleIntegrationBean[] beans )
   

   // --------------------------------------------------------------------------
   //   Methods   (Other Static Utilities)
   // --------------------------------------------------------------------------
   
   /**
    * Event handler used to notify WBI Monitor that the CEI server to which
    * a MonitorModelVersion was integrated has restarted.
    * <br><br> 
    * @param modelID   Model identifier.
    */
   // --------------------------------------------------------------------------
   public  static  void
   ceiServerReboot( String  modelID )
     {
      String           methodName = "ceiServerReboot";
      LifecycleIntegrationBean[]  integrationBeans = null;
      LifecycleRepositoryManager  mgr = null;
      String                      integrationStatus;
      Exception                   appSystemError=null;
      
      
      if ( log.isLoggable(Level.FINER) )  log.entering( myClassName, 
                                                        methodName );
      
      try {
           // 1. Create a lifecycle repository connection
           mgr = new LifecycleRepositoryManager();
           
           // 2. Retrieve the integration status
           integrationStatus = mgr.getIntegrationStatus( modelID );
           
           // 3. Retrieve the set of integration requests
           integrationBeans = mgr.listIntegration( modelID );
           
           // 4. Disconnect
           mgr.disconnect();
           mgr = null;
           
           // The match ignores case. Any other value, including null, leads to the handling below.
           if ( ! "Consistent".equalsIgnoreCase( integrationStatus ) )
             {
              if ( isIntegrationType_General( integrationBeans ) )
                {
                 if ( log.isLoggable(Level.FINE) )
                    log.logp( Level.FINE, 
                              myClassName, 
                              methodName, 
                              "The 'CEI Server Rebooted' event is being enqueued onto lifecycle batch queue. " +
                              "Integration type: 'General'" + "  modelID: '" + modelID + "'" );

                 new MMIntegration_General().drainQueue( modelID );
                } // end of integration type == "General"
              
              else if ( isIntegrationType_RecoveryHandling( integrationBeans ) )
                {
                 if ( log.isLoggable(Level.FINE) )
                    log.logp( Level.FINE, 
                              myClassName, 
                              methodName, 
                              "The 'CEI Server Rebooted' event is being enqueued onto lifecycle batch queue. " +
                              "Integration type: 'Recovery'" + "   modelID: '" + modelID + "'" );
                 new MMIntegration_RecoveryHandling().drainQueue( modelID );
                } // end of integration type == "Recovery"
              
              
              else
                {
                 // Only 'general' and 'recovery handling' integration
                 // types are handled; the event is discarded.
                 if ( log.isLoggable(Level.FINE) )
                   log.logp( Level.FINE, 
                             myClassName, 
                             methodName, 
                             "The 'CEI Server Rebooted' event is being discarded because the model integration type" +
                             " it is associated with is of type 'General' or 'Recovery'." +
                             "   modelID: '" + integrationBeans[0].getModelID() + "'" );
                }
              
             } // end of if ... Integration Status not 'Consistent'
                             
           else // the integration status is 'Consistent'
             {
              if ( log.isLoggable(Level.FINE) )
                     log.logp( Level.FINE, 
                               myClassName, 
                               methodName, 
                               "'CEI Server Rebooted' event is being discarded because the model integration type" +
                               " it is associated with is in a consistent state." +
                               "  modelID: '" + modelID + "'" );
             }
           
           
          } // end of try   --- try to process the event
      
      
      catch (  SQLException  e                        )  { appSystemError = e; }
      catch (  LifecycleModelNotFoundException   e  )  { appSystemError = e; }
      // A lookup that failed leaves the connection open; it is released here.
      if ( mgr != null )  mgr.disconnect();
      
      // Only SQL and model-not-found failures are captured here. They go to FFDC probe '101' and a
      // WARNING message and are not rethrown, so the caller sees the event as handled. Any other
      // exception propagates out of this method.
      if ( appSystemError != null )
        {
         FFDCFilter.processException(appSystemError,myClassName, "101");
         log.logp( Level.WARNING, 
                   myClassName, 
                   methodName, 
                   LifecycleMessages.getMessage("LC0851", 
                                                new Object[]{ modelID,
                                                              getStackTrace(appSystemError) } )
                 );
        }
      
      
      if ( log.isLoggable(Level.FINER) )  log.exiting( myClassName, 
                                                       methodName );
      
      return;
     } // end of ceiServerReboot( String modelID )
   
   
   // --------------------------------------------------------------------------
   /**
    * Event handler used to notify WBI Monitor that the enqueued events 
    * for a MonitorModelVersion have been fully processed.
    * <br><br> 
    * @param modelID   Model identifier.
    * @param versionDate Version date of the model version.
    */
   // --------------------------------------------------------------------------
   public  static  void
   eventQueueDrained( String  modelID,
                      long    versionDate )
     {
      String           methodName = "eventQueueDrained";
      LifecycleIntegrationBean[]  integrationBeans = null;
      LifecycleRepositoryManager  mgr = null;
      String                      integrationStatus;
      Exception                   appSystemError=null;
      
      
      if ( log.isLoggable(Level.FINER) )  log.entering( myClassName, 
                                                        methodName );
      
      try {
           // 1. Create a lifecycle repository connection
           mgr = new LifecycleRepositoryManager();
           
           // 2. Retrieve the integration status
           integrationStatus = mgr.getIntegrationStatus( modelID );
           
           // 3. Retrieve the set of integration requests
           integrationBeans = mgr.listIntegration( modelID );
           
           // 4. Disconnect
           mgr.disconnect();
           mgr = null;
           
           // The status check ignores case; a null status is treated as not consistent.
           if ( ! "Consistent".equalsIgnoreCase( integrationStatus ) )
             {
              if ( isIntegrationType_General( integrationBeans ) )
                {
                 if ( log.isLoggable(Level.FINE) )
                    log.logp( Level.FINE, 
                              myClassName, 
                              methodName, 
                              "'Queue Drained' event is being enqueued onto the lifecycle batch queue. " +
                              "Integration type: 'General'" + "  modelID: '" + modelID + "'" +
                              "   versionDate: " + LifecycleVersionDate.format(versionDate) );
                 // The version date is passed through unchanged, so the handler acts on the same
                 // model version the event named.
                 new MMIntegration_General().eventQueueDrained( modelID, 
                                                                versionDate );
                 
                } // end of integration type == "General"
                     
              else if ( isIntegrationType_RecoveryHandling( integrationBeans ) )
                {
                 if ( log.isLoggable(Level.FINE) )
                    log.logp( Level.FINE, 
                              myClassName, 
                              methodName, 
                              "'Queue Drained' event is being enqueued onto the lifecycle batch queue. " +
                              "Integration type: 'Recovery'" + "   modelID: '" + modelID + "'" +
                              "  versionDate: " + LifecycleVersionDate.format(versionDate) );
                 new MMIntegration_RecoveryHandling().eventQueueDrained( modelID, 
                                                                         versionDate );
                } // end of integration type == "Recovery"
              
              
              else
                 {
                  // Neither 'general' nor 'recovery handling'; the event is discarded.
                  if ( log.isLoggable(Level.FINE) )
                     log.logp( Level.FINE, 
                               myClassName, 
                               methodName, 
                               "'Queue Drained' event is being discarded because the model integration type" +
                               " it is associated with is not of type 'General' or 'Recovery'." +
                               "   modelID: '" + integrationBeans[0].getModelID() + "'" +
                               "  versionDate: " + LifecycleVersionDate.format(versionDate) );
                 }
             } // end of if ... Integration Status not 'Consistent'
           
           else // the integration status is 'Consistent'
             {
              if ( log.isLoggable(Level.FINE) )
                     log.logp( Level.FINE, 
                               myClassName, 
                               methodName, 
                               "'Queue Drained' event is being discarded because the model integration type" +
                               " it is associated with is in a consistent state." +
                               "  modelID: '" + modelID + "'" +
                               "  versionDate: " + LifecycleVersionDate.format(versionDate) );
               } // end of else ... Integration Status == "Consistent";
          } // end of try   --- try to process the event
      
      
      catch (  SQLException  e                        )  { appSystemError = e; }
      catch (  LifecycleModelNotFoundException   e  )  { appSystemError = e; }
      // A lookup that failed leaves the connection open; it is released here.
      if ( mgr != null )  mgr.disconnect();
      
      // Same capture rule as ceiServerReboot, but these failures use FFDC probe '102' and are
      // logged at SEVERE with the version date included.
      if ( appSystemError != null )
        {
         FFDCFilter.processException(appSystemError,myClassName, "102");
         log.logp( Level.SEVERE, 
                   myClassName, 
                   methodName, 
                   LifecycleMessages.getMessage( "LC0852", 
                                                 new Object[] { modelID,
                                                                LifecycleVersionDate.format(versionDate), 
                                                                getStackTrace(appSystemError) }  )
                 );
        }
      
      
      if ( log.isLoggable(Level.FINER) )  log.exiting( myClassName, 
                                                       methodName );
      
      return;
     } // end of eventQueueDrained( String  modelID, long  versionDate )
   
   
   // --------------------------------------------------------------------------
   //   Methods   (Integration Checkers)
   // --------------------------------------------------------------------------
   
   /**
    * Validates that every integration request in the set is either an
    * "active to inactive + queue" transition, an "inactive to inactive +
    * queue" transition, or an inert transition.
    * <br><br>
    * 
    * @param  beans  Contains the complete set of integration requests for 
    *   a MonitorModelVersion.
    *
    * @return  A value of 'true' if all requests match; false otherwise.
    *
    * @see  isIntegrationType_RecoveryHandling()
    */
   // --------------------------------------------------------------------------
   public  static  boolean
   isIntegrationType_BadOmvShutdown( LifecycleIntegrationBean[]  beans )
     {
      
      // An empty array passes, since no request is there to reject.
      for (  int  i = 0;  i < beans.length;  ++i  )
         if ( (!isStateTran_Active2InactiveQR(beans[i]))  && 
              (!isStateTran_Inactive2InactiveQR(beans[i]))            &&
              (!isStateTran_Inert(beans[i]))          )  return false;

      return  true;
     } // end of isIntegrationType_BadOmvShutdown(LifecycleIntegrationBean[])
   
   
   // --------------------------------------------------------------------------
   /**
    * This method validates that every integration request of the set is
    * of a General type.
    * 
    * @param  beans  Contains the complete set of integration requests for 
    *   a MonitorModelVersion.
    *
    * @return  A value of 'true' if every request is of a General type;
    *          false otherwise.
    *
    * @see  LifecycleIntegrationBean
    */
   // --------------------------------------------------------------------------
   public  static  boolean
   isIntegrationType_General( LifecycleIntegrationBean[]  beans )
     {
      
      // An empty array passes, since no request is there to reject.
      for ( int  i = 0;  i < beans.length;  ++i  )
           if ( ! isIntegrationType_General( beans[i] )  )  return  false;
      
      return  true;
     } // end of isIntegrationType_General( LifecycleIntegrationBean[]  beans )
   
   
   // --------------------------------------------------------------------------
   /**
    * This method validates that the integration request is indicative
    * of a General invocation.  It returns 'true' if any of the following
    * checks returns true; false otherwise:                <br><br>
    *
    * <ul>
    *   <li>isStateTran_Inert()
    *   <li>isStateTran_Active2ActiveNMC()
    *   <li>isStateTran_Active2Inactive()
    *   <li>isStateTran_ActiveNMC2Active()
    *   <li>isStateTran_ActiveNMC2Inactive()
    *   <li>isStateTran_Inactive2Active()
    *   <li>isStateTran_Inactive2ActiveNMC()
    * </ul><br>
    * 
    * @param  bean  Contains a specific integration request for a 
    *   MonitorModelVersion.
    *
    * @return  A value of 'true' if the request indicates a "General" operation
    *          is being performed;  false otherwise.
    *
    * @see  LifecycleIntegrationBean
    */
   // --------------------------------------------------------------------------
   public  static  boolean
   isIntegrationType_General( LifecycleIntegrationBean  bean )
     {
      
      return isStateTran_Inert(bean)        ||
             isStateTran_Active2ActiveNMC(bean) ||
             isStateTran_Active2Inactive(bean)  ||
             isStateTran_ActiveNMC2Active(bean) ||
             isStateTran_ActiveNMC2Inactive(bean) ||
             isStateTran_Inactive2Active(bean)  ||
             isStateTran_Inactive2ActiveNMC(bean);
     } // end of isIntegrationType_General( LifecycleIntegrationBean  bean )
   
   
   // --------------------------------------------------------------------------
   /**
    * Scans the model version's integration request beans to determine
    * whether this is a "Recovery Handling" request: exactly one request is
    * an "inactive to active" transition and at least one request is an
    * "inactive + queue to inactive" transition.
    * <br><br>
    * 
    * @param  beans  Contains the complete set of integration requests for 
    *   a MonitorModelVersion.
    *
    * @return  true  if this is a recovery handling integration type.
    *
    * @see  isIntegrationType_General()
    */
   // --------------------------------------------------------------------------
   public  static  boolean
   isIntegrationType_RecoveryHandling( LifecycleIntegrationBean[]  beans )
     {
      int     inactiveQR_count  = 0,
              inactive2Active_count = 0,
              other_count = 0;
      
      for (  int  i = 0;  i < beans.length;  ++i  )
        { if ( isStateTran_InactiveQR2Inactive( beans[i] ) )   ++inactiveQR_count;
          else if ( isStateTran_Inactive2Active( beans[i] ) )  ++inactive2Active_count;
          else                                                 ++other_count;
        }
      
      // Other transitions in the set neither help nor block the match. For example,
      // {inactiveRecoverable to inactive, inactiveRecoverable to inactive, inactive to active,
      // active to active} gives true. Two 'inactive' to 'active' requests, or none of the
      // 'inactiveRecoverable' to 'inactive' kind, give false.
      return  (  inactive2Active_count == 1  &&  inactiveQR_count >= 1  );
     } // end of isIntegrationType_RecoveryHandling( LifecycleIntegrationBean[] beans )
   
   
   // --------------------------------------------------------------------------
   //   Methods   (State Transition Check Methods)
   // --------------------------------------------------------------------------
   
   /**
    * Validates that an LciBean is in an "inactive to active" state transition.
    * <br><br>
    * 
    * @param bean    An {@link LifecycleIntegrationBean LifecycleIntegrationBean} object.
    * 
    * @return A value of 'true' if the {@link LifecycleIntegrationBean LifecycleIntegrationBean} object specified
    *         is in an "inactive to active" state transition.
    */
   // --------------------------------------------------------------------------
   public  static  boolean
   isStateTran_Inactive2Active( LifecycleIntegrationBean  bean )
     {
      // All state checks ignore case. A null initial or target state never matches, because
      // equalsIgnoreCase returns false for null.
      return "inactive".equalsIgnoreCase( bean.getInitialState() )  &&
             "active".equalsIgnoreCase( bean.getTargetState() ) ;
     } // end of isStateTran_Inactive2Active( LifecycleIntegrationBean bean )
   
   
   // --------------------------------------------------------------------------
   /**
    * Validates that an LciBean is in an "inactive to inactive + queue" state 
    * transition.
    * <br><br>
    * 
    * @param bean    An {@link LifecycleIntegrationBean LifecycleIntegrationBean} object.
    * 
    * @return A value of 'true' if the {@link LifecycleIntegrationBean LifecycleIntegrationBean} object specified
    *         is in an "inactive to inactive + queue" state transition.
    */
   // --------------------------------------------------------------------------
   public  static  boolean
   isStateTran_Inactive2InactiveQR( LifecycleIntegrationBean  bean )
     {
      return "inactive".equalsIgnoreCase( bean.getInitialState() )  &&
             "inactiveRecoverable".equalsIgnoreCase( bean.getTargetState() ) ;
     } // end of isStateTran_Inactive2InactiveQR(LifecycleIntegrationBean bean)
   
   
   // --------------------------------------------------------------------------
   /**
    * Validates that an LciBean is in an "inactive to inactive" state transition,
    * or an "inactive" state with no target state.  This is an inert transition.
    * <br><br>
    *
    * @param  mmob  An {@link LifecycleIntegrationBean LifecycleIntegrationBean} object.
    * 
    * @return  A value of 'true' if the {@link LifecycleIntegrationBean LifecycleIntegrationBean} object specified
    *          is in a 'stay inactive' state transition - that is, a move from 'inactive'
    *          to 'inactive'
    */
   // --------------------------------------------------------------------------
   public  static  boolean
   isStateTran_Inactive2Inactive( LifecycleIntegrationBean  mmob )
     {
      // A blank or null target state counts as staying 'inactive', so a request with no target is
      // inert.
      return ( "inactive".equalsIgnoreCase( mmob.getInitialState() ) && 
               (  isNullOrEmpty(mmob.getTargetState())  ||
                  "inactive".equalsIgnoreCase( mmob.getTargetState() ) 
               ) 
             );
      
     } // end of isStateTran_Inactive2Inactive(LifecycleIntegrationBean mmob)
   
   
   // --------------------------------------------------------------------------
   /**
    * Validates that an LciBean is in an "inactive queue" to "inactive" state 
    * transition.
    * <br><br>
    * 
    * @param bean    An {@link LifecycleIntegrationBean LifecycleIntegrationBean} object
    * 
    * @return A value of 'true' if the {@link LifecycleIntegrationBean LifecycleIntegrationBean} object specified
    *         is in an "inactive queue" to "inactive" state transition.
    */
   // --------------------------------------------------------------------------
   public  static  boolean
   isStateTran_InactiveQR2Inactive( LifecycleIntegrationBean  bean )
     {
      return "inactiveRecoverable".equalsIgnoreCase(bean.getInitialState())  &&
             "inactive".equalsIgnoreCase(bean.getTargetState());
     } // end of isStateTran_InactiveQR2Inactive(LifecycleIntegrationBean bean )
   
   
   // --------------------------------------------------------------------------
   /**
    * Validates that an LciBean is in an "active to inactive" state transition.  
    * <br><br>
    *
    * @param  mmob  An {@link LifecycleIntegrationBean LifecycleIntegrationBean} object.
    * 
    * @return  A value of 'true' if the {@link LifecycleIntegrationBean LifecycleIntegrationBean} object specified
    *          is in an 'active to inactive' state transition.
    */
   // --------------------------------------------------------------------------
   public  static  boolean
   isStateTran_Active2Inactive( LifecycleIntegrationBean  mmob )
     {
      return "active".equalsIgnoreCase( mmob.getInitialState() ) &&
             "inactive".equalsIgnoreCase( mmob.getTargetState() );
     } // end of isStateTran_Active2Inactive(LifecycleIntegrationBean mmob)
   
   
   // --------------------------------------------------------------------------
   /**
    * Validates that an LciBean is in an "inactive to activeNMC" state transition.  
    * <br><br>
    *
    * @param  mmob  An {@link LifecycleIntegrationBean LifecycleIntegrationBean} object.
    * 
    * @return  A value of 'true' if the {@link LifecycleIntegrationBean LifecycleIntegrationBean} object specified
    *          is in a 'inactive to activeNMC' state transition.
    */
   // --------------------------------------------------------------------------
   public  static  boolean
   isStateTran_Inactive2ActiveNMC( LifecycleIntegrationBean  mmob )
     {
      return "inactive".equalsIgnoreCase( mmob.getInitialState() ) &&
             "activeNMC".equalsIgnoreCase( mmob.getTargetState() );
     } // end of isStateTran_Inactive2ActiveNMC(LifecycleIntegrationBean mmob)
   
   
   // --------------------------------------------------------------------------
   /**
    * Validates that an LciBean is in an "activeNMC" to "inactive" state transition.  
    * <br><br>
    *
    * @param  mmob  An {@link LifecycleIntegrationBean LifecycleIntegrationBean} object.
    * 
    * @return  A value of 'true' if the {@link LifecycleIntegrationBean LifecycleIntegrationBean} object specified
    *          is in an 'activeNMC to inactive' state transition.
    */
   // --------------------------------------------------------------------------
   public  static  boolean
   isStateTran_ActiveNMC2Inactive( LifecycleIntegrationBean  mmob )
     {
      return "activeNMC".equalsIgnoreCase( mmob.getInitialState() ) &&
             "inactive".equalsIgnoreCase( mmob.getTargetState() );
     } // end of isStateTran_ActiveNMC2Inactive(LifecycleIntegrationBean mmob)
   
   
   // --------------------------------------------------------------------------
   /**
    * Validates that an LciBean is in an "active to activeNMC" state transition.  
    * <br><br>
    *
    * @param  mmob  An {@link LifecycleIntegrationBean LifecycleIntegrationBean} object.
    * 
    * @return  A value of 'true' if the {@link LifecycleIntegrationBean LifecycleIntegrationBean} object specified
    *          is in a 'active to activeNMC' state transition.
    */
   // --------------------------------------------------------------------------
   public  static  boolean
   isStateTran_Active2ActiveNMC( LifecycleIntegrationBean  mmob )
     {
      return "active".equalsIgnoreCase( mmob.getInitialState() ) &&
             "activeNMC".equalsIgnoreCase( mmob.getTargetState() );
     } // end of isStateTran_Active2ActiveNMC(LifecycleIntegrationBean mmob)
   
   
   // --------------------------------------------------------------------------
   /**
    * Validates that an LciBean is in an "active to inactive + queue" state 
    * transition.  
    * <br><br>
    *
    * @param  bean  An {@link LifecycleIntegrationBean LifecycleIntegrationBean} object.
    * 
    * @return  A value of 'true' if the {@link LifecycleIntegrationBean LifecycleIntegrationBean} object specified
    *          is in an 'active to inactive + queue' state transition.
    */
   // --------------------------------------------------------------------------
   public  static  boolean
   isStateTran_Active2InactiveQR( LifecycleIntegrationBean  bean )
     {
      return "active".equalsIgnoreCase( bean.getInitialState() ) &&
             "inactiveRecoverable".equalsIgnoreCase( bean.getTargetState() );
     } // end of isStateTran_Active2InactiveQR( LifecycleIntegrationBean bean )
   
   
   // --------------------------------------------------------------------------
   /**
    * Validates that an LciBean is in an "activeNMC to active" state 
    * transition.  
    * <br><br>
    *
    * @param  mmob  An {@link LifecycleIntegrationBean LifecycleIntegrationBean} object.
    * 
    * @return  A value of 'true' if the {@link LifecycleIntegrationBean LifecycleIntegrationBean} object specified
    *          is in an 'activeNMC to active' state transition.
    */
   // --------------------------------------------------------------------------
   public  static  boolean
   isStateTran_ActiveNMC2Active( LifecycleIntegrationBean  mmob )
     {
      return "activeNMC".equalsIgnoreCase( mmob.getInitialState() ) &&
             "active".equalsIgnoreCase( mmob.getTargetState() );
     } // end of isStateTran_ActiveNMC2Active(LifecycleIntegrationBean mmob)
   
   
   // --------------------------------------------------------------------------
   /**
    * Validates that an LciBean is in an "activeNMC" to "activeNMC" state 
    * transition, or an "activeNMC" state with no target state.  
    * <br><br>
    *
    * @param  mmob  An {@link LifecycleIntegrationBean LifecycleIntegrationBean} object.
    * 
    * @return  A value of 'true' if the {@link LifecycleIntegrationBean LifecycleIntegrationBean} object specified
    *          is in an 'activeNMC to activeNMC' state transition.
    */
   // --------------------------------------------------------------------------
   public  static  boolean
   isStateTran_ActiveNMC2ActiveNMC( LifecycleIntegrationBean  mmob )
     {
      return "activeNMC".equalsIgnoreCase( mmob.getInitialState() ) &&
             ( isNullOrEmpty( mmob.getTargetState() ) || 
               "activeNMC".equalsIgnoreCase( mmob.getTargetState() ) );
     } // end of isStateTran_ActiveNMC2ActiveNMC(LifecycleIntegrationBean mmob)
   
   
   // --------------------------------------------------------------------------
   /**
    * Validates that an LciBean is in an "activeNMC to inactive + queue" state 
    * transition.  
    * <br><br>
    *
    * @param  bean  An {@link LifecycleIntegrationBean LifecycleIntegrationBean} object.
    * 
    * @return  A value of 'true' if the {@link LifecycleIntegrationBean LifecycleIntegrationBean} object specified
    *          is in an 'activeNMC to inactive + queue' state transition.
    */
   // --------------------------------------------------------------------------
   public  static  boolean
   isStateTran_ActiveNMC2InactiveQR( LifecycleIntegrationBean  bean )
     {
      return "activeNMC".equalsIgnoreCase( bean.getInitialState() ) &&
             "inactiveRecoverable".equalsIgnoreCase( bean.getTargetState() );

     } // end of isStateTran_ActiveNMC2InactiveQR( LifecycleIntegrationBean bean )
   
   
   // --------------------------------------------------------------------------
   /**
    * Validates that an LciBean is in an "active to active" state transition,
    * or an "active" state with no target state.  This is an inert transition.
    * <br><br>
    *
    * @param  mmob  An {@link LifecycleIntegrationBean LifecycleIntegrationBean} object.
    * 
    * @return  A value of 'true' if the {@link LifecycleIntegrationBean LifecycleIntegrationBean} object specified
    *          is in an 'active to active' state transition.
    */
   // --------------------------------------------------------------------------
   public  static  boolean
   isStateTran_Active2Active( LifecycleIntegrationBean  mmob )
     {
      return "active".equalsIgnoreCase( mmob.getInitialState() ) &&
             ( isNullOrEmpty( mmob.getTargetState() ) || 
               "active".equalsIgnoreCase( mmob.getTargetState() ) );
     } // end of isStateTran_Active2Active(LifecycleIntegrationBean mmob)
   
   
   // --------------------------------------------------------------------------
   /**
    * Validates that an LciBean is in an "inactive queue" state with no 
    * target state.  
    * <br><br>
    *
    * @param  mmob  An {@link LifecycleIntegrationBean LifecycleIntegrationBean} object.
    * 
    * @return  A value of 'true' if the {@link LifecycleIntegrationBean LifecycleIntegrationBean} object specified
    *          is in an 'inactive queue' state with no target state.
    */
   // --------------------------------------------------------------------------
   public  static  boolean
   isStateTran_InactiveQR2Null( LifecycleIntegrationBean  mmob )
     {
      return "inactiveRecoverable".equalsIgnoreCase( mmob.getInitialState() ) &&
             isNullOrEmpty( mmob.getTargetState() );
     } // end of isStateTran_InactiveQR2Null(LifecycleIntegrationBean mmob)
   
   
   // --------------------------------------------------------------------------
   /**
    * Validates that an LciBean is in an "inactive queue to inactive queue" state 
    * transition, or an "inactive queue" state with no target state.  
    * <br><br>
    *
    * @param  bean  An {@link LifecycleIntegrationBean LifecycleIntegrationBean} object.
    * 
    * @return  A value of 'true' if the {@link LifecycleIntegrationBean LifecycleIntegrationBean} object specified
    *          is in an 'inactive queue to inactive queue' state transition.
    */
   // --------------------------------------------------------------------------
   public  static  boolean
   isStateTran_InactiveQR2InactiveQR( LifecycleIntegrationBean  bean  )
     {
      return "inactiveRecoverable".equalsIgnoreCase( bean.getInitialState() ) &&
             ( isNullOrEmpty( bean.getTargetState() ) || 
               "inactiveRecoverable".equalsIgnoreCase( bean.getTargetState() ) );
     } // end of isStateTran_InactiveQR2InactiveQR(LifecycleIntegrationBean bean)
   
   
   // --------------------------------------------------------------------------
   /**
    * Indicates whether the string specified is null, empty, or contains
    * only whitespace.
    * <br><br>
    *
    * @param  s  The string to check.
    * 
    * @return  A value of 'true' if the string is null or blank.
    */
   // --------------------------------------------------------------------------
   public  static  boolean
   isNullOrEmpty( String  s )
     {
      // The value is trimmed first, so a string of only spaces counts as empty.
      return s == null || s.trim().length() == 0;
     } // end of isNullOrEmpty(String s)
   
   
   // --------------------------------------------------------------------------
   /**
    * Validates that the {@link LifecycleIntegrationBean LifecycleIntegrationBean} object specified is inert.
    * <br><br>
    * <i>Inert</i> represents a state transition that leaves the state
    * unchanged, for example <code>active to active</code>.
    *
    * @param  iLCB  An {@link LifecycleIntegrationBean LifecycleIntegrationBean} object.
    * 
    * @return  A value of 'true' if the state transition is inert.
    */
   // --------------------------------------------------------------------------
   public  static  boolean
   isStateTran_Inert( LifecycleIntegrationBean  iLCB )
     {
      // A request counts as inert when its target state is blank or equals its initial state, for
      // each of the four states.
      return (  isStateTran_Active2Active(iLCB)  ||  
                isStateTran_ActiveNMC2ActiveNMC(iLCB)  ||                
                isStateTran_Inactive2Inactive(iLCB)  || 
                isStateTran_InactiveQR2InactiveQR(iLCB)  ||
                isStateTran_InactiveQR2Null(iLCB)
             );
     } // end of isStateTran_Inert(LifecycleIntegrationBean iLCB)
   
   
   // --------------------------------------------------------------------------
   //   Methods   (Utilities)
   // --------------------------------------------------------------------------
   
   /**
    * This method creates a CEI configuration session, either local or
    * remote, from the CEI configuration of the model.
    * <br><br>
    *
    * @param  modelID  The identifier of the monitor model.
    * @param  mgr      The repository client providing access to the CEI 
    *                  configuration of the model.
    *
    * @return  A connection to the CEI configuration service.
    * 
    * @exception  LifecycleModelNotFoundException  Thrown when the model 
    *             identified by <code>'modelID'</code> cannot be located in 
    *             WBI Monitor.
    * @exception  SQLException  Thrown to indicate an application/system 
    *             unknown error.
    * @exception  MMManagementException  Thrown when the CEI configuration
    *             session cannot be created.
    */
   // --------------------------------------------------------------------------
   public  static com.ibm.wbimonitor.observationmgr.spi.CEIConfigurationSession
   getCEIConfigurationSession( String                  modelID, 
                               LifecycleRepositoryManager mgr )
     throws  LifecycleModelNotFoundException,
             SQLException,
             MMManagementException
     {
      String                        methodName = "getCEIConfigurationSession";
      LifecycleCEIConfigBean                 bean = null;
      com.ibm.wbimonitor.observationmgr.spi.Scope   cScope   = null;
      RemoteCell                    remoteCell = null;
      CEIConfigurationSession       ceiSession = null;

      if ( log.isLoggable(Level.FINER) )  log.entering( myClassName, 
                                                        methodName );
      
      bean = mgr.getCEIConfig( modelID );
      
      // The scope takes the cluster, cell, node and server names from the stored configuration,
      // plus the numeric level chosen by getCEIScope.
      cScope = new Scope( bean.getCluster(), 
                          bean.getCell(), 
                          bean.getNode(), 
                          bean.getServer(), 
                          getCEIScope( bean ) );
      
      
      // A local session needs no host, port or credentials; only the scope and the event group
      // profile list name are used.
      if (  bean.isLocalConnection()  )
        {
         if ( log.isLoggable(Level.FINE) )
           log.logp( Level.FINE, 
                     myClassName, 
                     methodName, 
                     "A 'LOCAL' " +
                     " CEI configuration session will be created using the following parameters...  " +
                     "Scope: " + cScope + "  EventGroupProfileListName: " + bean.getEventGroupListProfileName() + 
                     "  modelID: '" + modelID + "'"
                   );
         
         ceiSession = MonitoringModelManagement.createCEIConfigurationSession( cScope, 
                                                                               bean.getEventGroupListProfileName()
                                                                             );
         
        }
      else // it is a Remote CEI configuration session
        {
         // The secure flag alone decides whether the user ID and password are passed to the remote
         // cell.
         if ( ! bean.isSecureConnection() )  
                    remoteCell = new RemoteCell( bean.getHost(), 
                                                 bean.getPort() );
         else  remoteCell = new RemoteCell( bean.getHost(), 
                                            bean.getPort(), 
                                            bean.getUserID(), 
                                            bean.getPassword()  );
         
         
         // The SECURE or NON-SECURE label in this message follows whether a user ID is set, while
         // the session itself follows the secure-connection flag.
         if ( log.isLoggable(Level.FINE) )
           log.logp( Level.FINE, 
                     myClassName, 
                     methodName, 
                     "A  " +
                     (  isNullOrEmpty( bean.getUserID() )  ? 
                        "NON-SECURE" : "SECURE"
                     ) +
                     " REMOTE CEI configuration session will be created using the following parameters...  " +
                     "RemoteCell: " + remoteCell + "  Scope: " + cScope +
                     "  EventGroupProfileistName: " + bean.getEventGroupListProfileName() + 
                     "   modelID: '" + modelID + "'"
                  );  // end of log.logp( ... )
         
         ceiSession = MonitoringModelManagement.createCEIConfigurationSession( remoteCell, 
                                                                               cScope, 
                                                                               bean.getEventGroupListProfileName()
                                                                             );
        } // end of else...it is a Remote CEI configuration session
      
      
      if ( log.isLoggable(Level.FINER) )  log.exiting( myClassName, 
                                                       methodName );
      
      return  ceiSession;
     } // end of getCEIConfigurationSession( String  modelID, LifecycleRepositoryManager mgr )
   
   
   // --------------------------------------------------------------------------
   /**
    * Determines the CEI scope value equivalent of the configuration bean's
    * scope.
    * <br>
    *
    * @param  ceiBean   Contains the LifecycleCEIConfigBean scope.
    *
    * @return  The scope level: 4 for server, 1 for cluster, 3 for node,
    *          and 2 (cell) if none of the other scopes apply.
    */
   // --------------------------------------------------------------------------
   public  static  int
   getCEIScope( LifecycleCEIConfigBean  ceiBean )
     {
      // Cell scope is the default. When the bean reports more than one scope, server wins over
      // cluster and cluster wins over node.
      int   scope = Scope.CELL;
      
      if  (  ceiBean.isServerScope()  ) 
                    scope = Scope.SERVER;
      else if (  ceiBean.isClusterScope()  )  
                     scope = Scope.CLUSTER;
      else if (  ceiBean.isNodeScope()  )   
                     scope = Scope.NODE;
      
      return  scope;
     } // end of getCEIScope(LifecycleCEIConfigBean ceiBean)
   
   
   // --------------------------------------------------------------------------
   /**
    * This utility clears completion of all integration steps for a MonitorModelVersion.<br><br>
    *
    * @param  modelID
    *                  The identifier of the model.
    * @param  mgr      A LifecycleRepositoryManager instance that provides access 
    *                  to persisted lifecycle objects.
    *
    * @throws  SQLException  Thrown to indicate an application/system unknown error.
    * 
    * @exception  LifecycleStepNotFoundException  Thrown to indicate a step is not
    *             known to the lifecycle manager.  
    * @exception  LifecycleModelNotFoundException  Thrown when the model 
    *             identified by <code>'modelID'</code> cannot be located in 
    *             WBI Monitor.
    */
   // --------------------------------------------------------------------------
   public  static  void
   clearIntegrationSteps( String                   modelID, 
                          LifecycleRepositoryManager  mgr               )
     throws SQLException,
            LifecycleStepNotFoundException,
            LifecycleModelNotFoundException
     {
      
      // Each step is reset by its own call. If one call throws, the steps after it keep their
      // current state.
      mgr.updateStepUndone( modelID, 
                            "integrate.configureCEI"   );
      
      mgr.updateStepUndone( modelID, 
                            "integrate.drainQueue"   );
      
      mgr.updateStepUndone( modelID, 
                            "integrate.queueDrained"   );
      
      mgr.updateStepUndone( modelID, 
                            "integrate.bindJMS"    );
      
      mgr.updateStepUndone( modelID, 
                            "integrate.queueRecovery"   );
     } // end of clearIntegrationSteps( String modelID, LifecycleRepositoryManager mgr ) 
   
   
   // --------------------------------------------------------------------------
   /**
    * When a version of the model is transitioning from inactive to active,
    * this helper method verifies that the active monitor context instances of
    * every version transitioning from "inactive queue" to "inactive" have been
    * moved.
    * <br><br>
    * 
    * @param beans    Contains the set of all integration requests for a given 
    * MonitorModelVersion.
    * @param mgr      Is the LifecycleRepositoryManager that already has a valid connection.
    * 
    * @throws SQLException if a datastore or system-level error occurs.
    * @throws LifecycleVersionException if active monitor context instances of
    *  a version have not been moved.
    * @throws LifecycleStepNotFoundException if a step is not found in the
    * lifecycle step table.
    */
   // --------------------------------------------------------------------------
   public  static  void
   updateMCVIDs( LifecycleIntegrationBean[]  beans,
                 LifecycleRepositoryManager  mgr    )
     throws SQLException,
            LifecycleVersionException,
            LifecycleStepNotFoundException
     {
      String            methodName = "updateMCVIDs";
      long   activatingVersionDate = 0,
             recoveredVersionDate  = 0;
      
      
      if ( log.isLoggable(Level.FINER) )  log.entering( myClassName, 
                                                        methodName );
      
      // The array must hold at least one request; the first one supplies the model ID for every
      // lookup below.
      String  modelID = beans[0].getModelID();
      
      // Find the version transitioning from inactive to active ...
      for (  int  i = 0;  i < beans.length;  ++i  )
        {
         if (  isStateTran_Inactive2Active( beans[i] )  )
           {
            activatingVersionDate = beans[i].getVersionDate();
            // Only the first 'inactive' to 'active' request is used; any later one is ignored.
            break;
           }
        } // end of for = 0; i < beans.length
      
      // A version date of zero or less is taken to mean no 'inactive' to 'active' request was
      // found, and the per-version checks are skipped.
      if ( activatingVersionDate > 0 )
        {
         // Check every version transitioning from inactive queue to inactive ...
         for (  int  i = 0;  i < beans.length;  ++i  )
           {
            if (  isStateTran_InactiveQR2Inactive( beans[i] )  )
              {
               recoveredVersionDate = beans[i].getVersionDate();

               // The instance count is queried only when the 'moveMCInstances' step is not
               // complete. A version with zero active instances passes even when that step is not
               // complete.
               if ( ! mgr.isComplete( modelID, recoveredVersionDate, "moveMCInstances" )  &&
                       mgr.getActiveMCInstances( modelID, recoveredVersionDate ) > 0 )
                 {
                  if (  log.isLoggable(Level.FINEST)  )
                    log.logp( Level.FINEST, 
                              myClassName, 
                              methodName, 
                              "Active MC instances of model [" + modelID + "]" +
                              " version [" + LifecycleVersionDate.format(recoveredVersionDate) + "]" +
                              " have not been moved."
                            );   // end of log.logp( ... )
                  
                  // The check stops at the first version that still holds active instances, so the
                  // versions after it are not examined.
                  throw new LifecycleVersionException( modelID,
                                                       recoveredVersionDate,
                                                       "isMCInstancesMoved=false"
                                                     );
                 }
              }
           } // end of for i = 0; i < beans.length; 
        } // end of if ( activatingVersionDate > 0 ) ... Model version is transitioning from Inactive -> Active
      
      else if (  log.isLoggable(Level.FINEST)  )
           log.logp( Level.FINEST, 
                     myClassName, 
                     methodName, 
                     "No version of model [" + modelID + "]" +
                     " was found to be transitioning from inactive to active."
                   );   // end of log.logp( ... )
      
      if ( log.isLoggable(Level.FINER) )  log.exiting( myClassName, 
                                                       methodName );
      
     } // end of updateMCVIDs( LifecycleIntegrationBean[] beans, LifecycleRepositoryManager mgr )
   
   
   // --------------------------------------------------------------------------
   /**
    * Restarts CEI integration for this Monitor Model Version using the
    * integration handler that matches the integration type.<br><br>
    * 
    * @param beans            Array of beans identifying the integration 
    * requests that comprise the model version's state change to be applied.
    */
   // --------------------------------------------------------------------------
   public  static  void
   restartIntegration( LifecycleIntegrationBean[]  beans)
     {
      String       methodName = "restartIntegration";
      
      
      if ( log.isLoggable(Level.FINER) )  log.entering( myClassName, 
                                                        methodName );
      
      // The array must hold at least one request; the first one supplies the model ID passed to
      // the handler and used in the messages.
      String    modelID = beans[0].getModelID();
      
      if ( isIntegrationType_General( beans ) )
        {
         if (  log.isLoggable(Level.INFO) )
                  log.logp( Level.INFO, 
                            myClassName, 
                            methodName, 
                            LifecycleMessages.getMessage( "LC0853", 
                                                          modelID )
                          );   // end of log.logp( ... )
         
         new MMIntegration_General().restartIntegration( modelID, 0 );
        }
      
      else if (  isIntegrationType_BadOmvShutdown( beans )  )
        {
         // The order of checks here differs from startIntegration. A recovery set always holds an
         // 'inactiveRecoverable' to 'inactive' request, and Bad OMV Shutdown rejects that request,
         // so each set still reaches the same handler.
         if (  log.isLoggable(Level.INFO) )
                  log.logp( Level.INFO, 
                            myClassName, 
                            methodName, 
                            LifecycleMessages.getMessage( "LC0854", 
                                                          modelID )
                          );   // end of log.logp( ... )
         
         new MMIntegration_QueueRecoveryShutdown().restartIntegration( modelID, 0 );
        }
      
      else if (  isIntegrationType_RecoveryHandling( beans )  )
        {
         if (  log.isLoggable(Level.INFO) )
                  log.logp( Level.INFO, 
                            myClassName, 
                            methodName, 
                            LifecycleMessages.getMessage( "LC0855", 
                                                          modelID )
                          );   // end of log.logp( ... )
         
         new MMIntegration_RecoveryHandling().restartIntegration( modelID, 
                                                                  0 );
        }
      
      else
        {
         // No handler runs for a set that matches none of the three types; the set is only
         // reported.
         if (  log.isLoggable(Level.WARNING)  )
                  log.logp( Level.WARNING, 
                            myClassName, 
                            methodName, 
                            LifecycleMessages.getMessage( "LC0856", 
                                                          new Object[] { "General", 
                                                                         "Recovery", 
                                                                         "InactiveRecoverable", 
                                                                         modelID }
                                                        )
                          );   // end of log.logp( ... )
         
        } // end of else .. unanticipated OMV State Transition
      
      if ( log.isLoggable(Level.FINER) )  log.exiting( myClassName, 
                                                       methodName );
      
      return;
     } // end of restartIntegration( LifecycleIntegrationBean[]  beans )
   
   
   // --------------------------------------------------------------------------
   /**
    * Formats the elapsed time value specified into an 'hours:minutes:seconds.mmm'
    * value.  A negative value is treated as zero.
    * <br><br>
    * 
    * @param elapsedMillis      The elapsed time value in milliseconds.
    * @param shortForm          A boolean value that indicates whether or not
    *                           the leading zero digits of the formatted value
    *                           (before the milliseconds) are each replaced by
    *                           the letter 'o'.  For example, if this parameter
    *                           is set to 'true', <code>03:15:34.504</code> will
    *                           appear as 'o3:15:34.504'.
    * 
    * @return   The 'hours:minutes:seconds.mmm' value equivalent of 'elapsedMillis'
    */
   // --------------------------------------------------------------------------
   public  static  String
   formatElapsedTime( long elapsedMillis, boolean  shortForm )
      {
       // A negative elapsed time is clamped to zero before formatting.
       long             elapsed = ( elapsedMillis >= 0 )  ?  elapsedMillis :  0;
       StringBuffer     temp = null;
       
       // Each field gets leading zeros and is then cut to its last digits, which gives it a fixed
       // width. For 11,734,504 ms this yields 3 h, 15 min, 34 s and 504 ms, or '03:15:34.504'.
       // Hours keep only their last two digits, so 125 hours prints as '25'.
       temp = new StringBuffer(
                  substringRight( "00" + (elapsed/(60*60*1000)), 2 ) +
                                        ":" +
                  substringRight( "00" + (((elapsed%(60*60*1000))/(60*1000))), 
                                  2 ) +
                                        ":" + 
                  substringRight( "00" + 
                                     (((elapsed%(60*60*1000))%(60*1000))/1000),
                                  2 )   +
                                        "." +
                  substringRight( "000" + (elapsed%(1000)), 3 )
                              );
       
       /* Replace leading zeros with the character 'o' */
       if ( shortForm )
         {
          // The scan stops four characters before the end, so the '.mmm' part is never rewritten.
          // Colons are skipped, and the first nonzero digit ends the scan. For 5,020 ms the result
          // is 'oo:oo:o5.020'; for 0 ms it is 'oo:oo:oo.000'.
          for (  int  i=0;  i<(temp.length()-4);  ++i  )
            {
             if ( ! Character.isDigit(temp.charAt(i)) )   continue;
             if ( temp.charAt(i) == '0' )  temp.setCharAt( i, 'o');
             else  break;
            }
         }
              
       return  temp.toString();
     } // end of formatElapsedTime( long elapsedMillis, boolean shortForm )
   
   
   // --------------------------------------------------------------------------
   /**
    * Formats the elapsed time value specified in the short form.
    * <br><br>
    * 
    * @param elapsedMillis      The elapsed time value in milliseconds.
    * 
    * @return   The 'hours:minutes:seconds.mmm' value equivalent of 'elapsedMillis'
    *
    * @see #formatElapsedTime(long, boolean)
    */
   // --------------------------------------------------------------------------
   public  static  String
   formatElapsedTime( long elapsedMillis )
      {
       // The short form is the default for callers that give no flag.
       return  formatElapsedTime( elapsedMillis, true );
     } // end of formatElapsedTime( long elapsedMillis )
   
   
   // --------------------------------------------------------------------------
   /**
    * Returns a substring containing the right-most {@code truncationDigits}
    * characters of {@code value}. If {@code truncationDigits} is greater than
    * or equal to the length of the value, the value is returned. If
    * {@code truncationDigits} is zero or negative, the empty string is
    * returned. A null value is treated as the empty string.
    * <br><br>
    *
    * @param  value    Contains the source value from which the right-most
    *                  segment is desired.
    * @param  truncationDigits
    *                  The number of characters, counted from the right-most 
    *                  position within {@code value}, to return.
    *
    * @return  A substring containing the right-most 
    *          {@code truncationDigits} characters.
    *
    * @see java.lang.String#substring(int, int)
    */
   // --------------------------------------------------------------------------
   public  static  String
   substringRight( String  value, 
                   int     truncationDigits  )
     {
      // The value is taken from the right end. For example, ("0042", 2) gives "42", ("7", 2) gives
      // "7", and a null value gives "".
      String   s = ( value != null ) ? value : "";  // Guarantee "not null" value  
      int      len = s.length();
      int      truncLen = (truncationDigits < 0 ) ? 0 : truncationDigits;
      truncLen = ( truncLen > len ) ? len : truncLen;

      
      // When the length is at or under the limit, the whole value is returned. A limit of zero or
      // less returns the empty string.
      return  ( truncLen >= len )   
                              ?  s  // The string is smaller or equal in size to the truncation length 
                              : ( (truncLen==0)   
                                ? ""
                                : s.substring(len-truncLen,len)
                              );
     } // end of substringRight(String value, int truncationDigits)
   
   
   /**
    * Returns a string representation of the lifecycle integration bean set
    * specified
    * <br><br>
    *
    * @param  beans   An array of lifecycle integration beans.
    *
    * @return  A string representation of the lifecycle integration bean set
    *          specified.
    */
   // --------------------------------------------------------------------------
   public  static  String
   lciBeanSet2String( LifecycleIntegrationBean[]  beans )
     {
      String             s = "";
      
      // "null" and "empty" are returned as markers so the log line always shows which case
      // occurred.
      if ( beans == null )   return  "null";
      if ( beans.length == 0 )   return  "empty";
      
      for (  int  i=0;  i < beans.length;  ++i  )
        {
         if ( i > 0 )   s += "\n";
         // Entries are numbered from 1, each on its own line, and each uses the bean's own string
         // form.
         s += (i+1) + ")" + " " + beans[i];
        }
      
      return  s;
     } // end of lciBeanSet2String( LifecycleIntegrationBean[] beans )
   
   
   // --------------------------------------------------------------------------
   /**
    * Produces a String equivalent of the stack trace associated with the Exception
    * specified.
    * <br><br>
    *
    * @param  t   An exception object from which a stack trace is desired. 
    *             Note that Error objects are also accepted as they are also
    *             objects of type Throwable.
    *
    * @return  A String resulting from calling Throwable.printStackTrace()
    */
   // --------------------------------------------------------------------------
   public  static  String
   getStackTrace( Throwable  t )
     {
      StringWriter   sWriter = new StringWriter();
      PrintWriter    pWriter = new PrintWriter( sWriter );
      
      // The text is the same as printStackTrace would write, including any chained causes.
      t.printStackTrace( pWriter );
      
      return  sWriter.toString();
     } // end of getStackTrace( Throwable t )
   
   
   // --------------------------------------------------------------------------
   //   Methods   (Other Utilities)
   // --------------------------------------------------------------------------
   
   /**
    * Indicates whether or not a CEI Server Reboot operation is required.
    * <br><br>
    * 
    * @param beans The lifecycle integration requests
    * of the specified monitor model.
    * 
    * @return A value of 'true' indicating a CEI Server Reboot is required
    * to synchronize the monitor model and CEI's configuration.
    */
   // --------------------------------------------------------------------------
   public  static  boolean
   ceiServerRebootIsNeeded( LifecycleIntegrationBean[]  beans  )
     {
      String    methodName = "ceiServerRebootIsNeeded";
      
      if ( log.isLoggable(Level.FINER) )  log.entering( myClassName, 
                                                        methodName );
      boolean   result = false;
      // The array must hold at least one request; the first one supplies the model ID for the log
      // message.
      String    modelID = beans[0].getModelID();
      
      // An all-inert set is both General and Bad OMV Shutdown, so the first term makes the result
      // false for it. A set with at least one general, non-inert request, such as 'active' to
      // 'inactive', gives true. A set of only 'active' to 'inactiveRecoverable' requests gives
      // false.
      result = ! isIntegrationType_BadOmvShutdown( beans )   &&
              ( isIntegrationType_General( beans )  ||
                isIntegrationType_RecoveryHandling( beans )
              );
      
      if ( log.isLoggable(Level.FINE) )
         log.logp( Level.FINE, 
                   myClassName, 
                   methodName, 
                   "CEI Server reboot is " + ((result)?"":"NOT ") + "NEEDED.  modelID: '" + modelID + "'"
                 );
      

      if ( log.isLoggable(Level.FINER) )  log.exiting( myClassName, 
                                                       methodName );
      
      
      return  result;
     } // end of ceiServerRebootIsNeeded( LifecycleIntegrationBean[] )
   

/**
 * Checks a WBI Monitor application is started.
 * <br><br>
 *
 * @param applicationName the name of the WBI Monitor application
 * 
 * @return true if the specified application is started, false otherwise
 */
// --------------------------------------------------------------------------
public static boolean isStarted( String applicationName ) {
    final String METHODNAME = "isStarted( String )";
    
    if ( log.isLoggable( Level.FINER ) ) {
        log.entering( myClassName, METHODNAME, new Object[] { applicationName } );
    }
    
    boolean started = false;
    
    // queryNames returns only registered application beans, so an empty result means the
    // application is not started. Any failure, such as a name that makes the pattern malformed or
    // an admin service that cannot be reached, is caught, and the result stays false.
    try {
        /*
         * This will be the query string for looking for the WBI Monitor application:
         * 
         * WebSphere:type=Application,name=MonWeb61,* 
         */
        final String queryString = String.format( "WebSphere:type=Application,name=%s,*",
                                                  applicationName );

        // get a reference to the WebSphere admin service
        AdminService adminService = AdminServiceFactory.getAdminService();
        // run a query on the admin service to see if the app is running
        started = !adminService.queryNames( new ObjectName( queryString ), null )
                               .isEmpty();
    } catch ( Exception e ) {
        // The failure goes to FFDC probe '103' and is logged only at FINEST; the caller sees only
        // false.
        FFDCFilter.processException( e, myClassName, "103" );

        // log the exception if finest is enabled 
        if ( log.isLoggable( Level.FINEST ) ) {
            log.logp( Level.FINEST, myClassName, METHODNAME, "", e );
        }
    }
    
    if ( log.isLoggable( Level.FINER ) ) {
        log.exiting( myClassName, METHODNAME, started );
    }
    
    return started;
}

/**
 * Determines if metadata editing is allowed for a model by checking relevant 
 * deployment properties of the host application.
 * <br><br>
 *
 * @param applicationName the name of the WBI Monitor application containing the 
 * model to check
 * 
 * @return true if the application properties allow metadata editing, false otherwise
 */
// --------------------------------------------------------------------------
public static boolean isMetadataEditAllowed( String applicationName ) {
    final String METHODNAME = "isMetadataEditAllowed( String, long )";
    
    if ( log.isLoggable( Level.FINER ) ) {
        log.entering( myClassName, METHODNAME, new Object[] { applicationName } );
    }
    
    boolean allowed = false;
    
    try {    
        ConfigService configService = ConfigServiceFactory.getConfigService();

        /*
         * Query for the deployment configuration of the application, e.g.
         * cells/${cell}/applications/MonWeb61.ear/deployments/MonWeb61
         */
        final String query = String.format( "Deployment=%s", applicationName );
        final String context = null; // no session context is used
        // An application that is not installed resolves to an empty array, and the result stays
        // false. When there are several matches, only the first is read.
        ObjectName[] resolved = configService.resolve( context, query );

        /*
         * If the app is not installed, no object will be returned.
         */
        if ( resolved.length != 0 ) {
            /*
             * Get the current value of the 'deployedObject' attribute. The value
             * of this attribute is an AttributeList object.
             */
            final String attributeName = "deployedObject"; // attribute whose value we are interested in
            AttributeList attributeList = 
                (AttributeList)configService.getAttribute( context, resolved[0], attributeName );

            // A missing 'deployedObject' value leaves the result false.
            if ( attributeList != null ) {
                boolean zeroBinaryCopy = false;
                boolean zeroEarCopy  = false;
                boolean useMetadataFromBinaries = false;

                // Attributes absent from the list stay false. A value that is not a Boolean throws
                // ClassCastException, which the outer catch turns into false.
                for ( Attribute attribute : attributeList.asList() ) {
                    String name = attribute.getName();

                    
                    if ( "zeroBinaryCopy".equals( name ) ) {
                        zeroBinaryCopy = ((Boolean) attribute.getValue()).booleanValue();
                    } else if ( "zeroEarCopy".equals( name ) ) {
                        zeroEarCopy = ((Boolean) attribute.getValue()).booleanValue(); 
                    } else if ( "useMetadataFromBinaries".equals( name ) ) {
                        useMetadataFromBinaries = ((Boolean) attribute.getValue()).booleanValue();
                    }
                }

                // The decision below works like this: with zeroBinaryCopy false, zeroEarCopy true
                // and useMetadataFromBinaries false, editing is allowed. Setting
                // useMetadataFromBinaries true as well, or setting zeroBinaryCopy true, forbids
                // it.
                if ( log.isLoggable( Level.FINEST ) ) {
                    log.logp( Level.FINEST, myClassName, METHODNAME,
                              "zeroBinaryCopy=" + zeroBinaryCopy );
                    log.logp( Level.FINEST, myClassName, METHODNAME,
                              "zeroEarCopy=" + zeroEarCopy );
                    log.logp( Level.FINEST, myClassName, METHODNAME,
                              "useMetadataFromBinaries=" + useMetadataFromBinaries );
                }

                /*
                 * Allow metadata editing only if binaries are copied, and
                 * zeroEarCopy and useMetadataFromBinaries are not both set.
                 */
                allowed = !zeroBinaryCopy && !(zeroEarCopy && useMetadataFromBinaries);
            }
                        
        }
    } catch ( Exception e ) {
        // The failure goes to FFDC probe '104' and is logged only at FINEST; the caller sees only
        // false.
        FFDCFilter.processException( e, myClassName, "104" );

        // log the exception if finest is enabled 
        if ( log.isLoggable( Level.FINEST ) ) {
            log.logp( Level.FINEST, myClassName, METHODNAME, "", e );
        }
    }
    
    if ( log.isLoggable( Level.FINER ) ) {
        log.exiting( myClassName, METHODNAME, allowed );
    }
    
    return allowed;
}
   
   
  } // end of class MMIntegrationManager
