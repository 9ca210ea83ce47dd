package com.ibm.wbimonitor.lifecycle;

import com.ibm.wbimonitor.lifecycle.spi.beans.LifecycleResultsBean;
import com.ibm.wbimonitor.lifecycle.spi.mbeans.LifecycleModelNotification;
import com.ibm.wbimonitor.lifecycle.spi.mbeans.LifecycleNotification;
import com.ibm.wbimonitor.lifecycle.spi.mbeans.LifecycleVersionNotification;
import com.ibm.websphere.management.RuntimeCollaborator;
import com.ibm.ws.ffdc.FFDCFilter;

import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Logger;

import javax.management.MBeanException;

/**
 * LifecycleNotifier isolates the creation, deletion and use of the RuntimeCollaborator.
 * All notification processed by the LifecycleServices MBean
 * are sent out from here
 *
 */

public class LifecycleNotifier
{
   public static final String COPYRIGHT = "(C) Copyright IBM Corporation 2006, 2007.";
   
    private static final String className = LifecycleNotifier.class.getName();
     
    private static final Logger            log = Logger.getLogger(className, LifecycleMessages.MESSAGE_BUNDLE);

   /**
    * Shared by all callers; null means notifications are off, both before create() and after
    * delete().
    */
   private static RuntimeCollaborator notifier = null;
   /**
    * One counter is shared by all three notification kinds, so sequence numbers rise across kinds;
    * the first notification sent carries 1.
    */
   private static final AtomicLong    sequence = new AtomicLong();
   
   /**
    * Construct this notifier
    * 
    * @param notifier the notifier to use
    */
   public static void create ( RuntimeCollaborator notifier )
   {
      // Replaces any collaborator set earlier.
      LifecycleNotifier.notifier = notifier;
   }
   
   /**
    * Delete the notifier, stop all notifications
    */
   public static void delete ()
   {
      // After this, every send method returns without sending and without advancing the sequence.
      LifecycleNotifier.notifier = null;
   }
   
   /**
    * Send a lifecycle notification about a LifecycleResultsBean
    * 
    * @param bean corresponding LifecycleResultsBean
    * @param detail more detailed information
    */
   public static void sendNotification ( LifecycleResultsBean bean, String detail )
   {
      // With no notifier the call does nothing, and the sequence number is not consumed.
      // One read of the notifier, so a delete() during the send cannot leave it null here.
      RuntimeCollaborator notifier = LifecycleNotifier.notifier;
      if ( notifier != null )
      {
         try {
            // A failed send is recorded through FFDC and logged but not rethrown, so the caller's
            // operation still completes.
            notifier.sendNotification
            (
               new LifecycleNotification
               (
                  bean,
                  detail,
                  notifier.getObjectName(),
                  sequence.incrementAndGet(),
                  System.currentTimeMillis()
               )
            );
         } catch ( MBeanException e ) {
            // Each send method uses its own probe id ("100", "101", "102") so FFDC records show
            // which one failed.
            FFDCFilter.processException( e, className, "100" );
            LifecycleHelper.logNotificationFailed(log, className, "sendNotification( LifecycleResultsBean, String )", e);
         }
      }
   }
   
   /**
    * Send a lifecycle notification about a LifecycleResultsBean
    * 
    * @param modelName corresponding model
    * @param bean corresponding LifecycleResultsBean
    * @param detail more detailed information
    */
   public static void 
   sendModelNotification
   ( 
      String modelName,
      LifecycleResultsBean bean, 
      String detail 
   )
   {
      RuntimeCollaborator notifier = LifecycleNotifier.notifier;
      if ( notifier != null )
      {
         try {
            notifier.sendNotification
            (
               new LifecycleModelNotification
               (
                  modelName,
                  bean,
                  detail,
                  notifier.getObjectName(),
                  sequence.incrementAndGet(),
                  System.currentTimeMillis()
               )
            );
         } catch ( MBeanException e ) {
            FFDCFilter.processException( e, className, "101" );
            LifecycleHelper.logNotificationFailed
            (
               log, 
               className, 
               "sendModelNotification( String, LifecycleResultsBean, String )",
               e
            );
         }
      }
   }
   
   /**
    * Send a lifecycle notification about a LifecycleResultsBean
    * 
    * @param modelName corresponding model
    * @param version corresponding model version
    * @param bean corresponding LifecycleResultsBean
    * @param detail more detailed information
    */
   public static void 
   sendVersionNotification
   ( 
      String modelName,
      long version,
      LifecycleResultsBean bean, 
      String detail 
   )
   {
      RuntimeCollaborator notifier = LifecycleNotifier.notifier;
      if ( notifier != null )
      {
         try {
            notifier.sendNotification
            (
               new LifecycleVersionNotification
               (
                  modelName,
                  version,
                  bean,
                  detail,
                  notifier.getObjectName(),
                  sequence.incrementAndGet(),
                  System.currentTimeMillis()
               )
            );
         } catch ( MBeanException e ) {
            FFDCFilter.processException( e, className, "102" );
            LifecycleHelper.logNotificationFailed
            (
               log, 
               className, 
               "sendVersionNotification( String, long, LifecycleResultsBean, String )",
               e
            );
         }
      }
   }
}
