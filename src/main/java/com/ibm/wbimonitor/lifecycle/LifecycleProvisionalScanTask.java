/*
 * Schedules and runs a background scan that unregisters stale provisional model versions. create()
 * wraps the age limit and the LifecycleServices in a task and hands it to the shared queue from
 * LifecycleQueues. run() reads every model ID, then each model's provisional versions, then each
 * version's register step, using a separate short-lived LifecycleRepositoryManager for each read.
 * Versions whose register step last succeeded before the cutoff are passed to
 * LifecycleServices.unregister().
 */
package com.ibm.wbimonitor.lifecycle;

import com.ibm.wbimonitor.lifecycle.spi.beans.LifecycleStepBean;
import com.ibm.wbimonitor.lifecycle.spi.exceptions.LifecycleModelNotFoundException;
import com.ibm.wbimonitor.lifecycle.spi.exceptions.LifecycleStepNotFoundException;
import com.ibm.websphere.asynchbeans.Work;
import com.ibm.ws.ffdc.FFDCFilter;

import java.sql.SQLException;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Walks all models looking for provisional versions whose register step last
 * succeeded more than the given number of days ago, and unregisters them.
 * 
 */
public class LifecycleProvisionalScanTask implements Work
{
   public static final String COPYRIGHT = "(C) Copyright IBM Corporation 2007.";
   
   private static final String className = LifecycleProvisionalScanTask.class.getName();
   
   private static final Logger log = Logger.getLogger(
         className, LifecycleMessages.MESSAGE_BUNDLE);

   /**
    * Age limit in days, set once by the constructor and read by run() to compute the cutoff.
    */
   private int                     days = 0;

   /**
    * Services used to unregister versions; cleared by release().
    */
   private LifecycleServices       ls = null;

   private LifecycleProvisionalScanTask (int days, LifecycleServices ls)
   {
      this.days = days;
      this.ls = ls;
   }

   /**
    * Create a LifecycleProvisionalScanTask
    * @param days age in days after which a provisional version is unregistered
    * @param ls lifecycle services
    */
   public static void create (int days, LifecycleServices ls)
   {
      if (log.isLoggable(Level.FINER))
         log.entering(className, "create( int, LifecycleServices )", new Object[]{ new Integer(days), ls });

      try {
         // If LifecycleQueues has no queue (before its create() succeeds or after delete()),
         // getWorkQueue() returns null and this call throws a NullPointerException. The catch
         // below takes it, so the task is never started and only the SEVERE message is logged.
         LifecycleQueues.getWorkQueue().startWork(
               new LifecycleProvisionalScanTask(days, ls));

         if (log.isLoggable(Level.INFO))
         {
            log.logp(
               Level.INFO, 
               className, 
               "create( int, LifecycleServices )", 
               LifecycleMessages.getMessage("LC0110", className)
            );
         }
      } catch (Exception e) {
         FFDCFilter.processException( e, className, "101" );
         
         if (log.isLoggable(Level.SEVERE))
         {
            log.logp(
               Level.SEVERE, 
               className, 
               "create( int, LifecycleServices )", 
               LifecycleMessages.getMessage("LC0157")
            );
         }
      }
      
      if (log.isLoggable(Level.FINER))
         log.exiting(className, "create( int, LifecycleServices )");
   }

   public void run()
   { 
      if (log.isLoggable(Level.FINER))
         log.entering(className, "run()");

      // A release() during the scan drops only the field; this run goes on with its own reference.
      final LifecycleServices ls = this.ls;

      // Each manager is non-null only while its connection is open, so the finally block knows
      // which one an exception left connected.
      LifecycleRepositoryManager mgrA = null;
      String[]                  modelsA = null;
      
      LifecycleRepositoryManager mgrB = null;
      long[]                  versionsT = null;
      
      LifecycleRepositoryManager mgrC = null;
      LifecycleStepBean           bean = null;
      
      if (log.isLoggable(Level.INFO)) log.logp(Level.INFO, className, "run()", 
            LifecycleMessages.getMessage("LC0109", className));
      try
      {
         // The 24L forces long arithmetic so a large day count does not overflow int; with days =
         // 1 the cutoff is 86,400,000 ms before now, and with days = 0 it is the current time.
         Date cutoff = new Date (System.currentTimeMillis() - ((this.days * 24L * 
               60 * 60 * 1000)));

         mgrA = new LifecycleRepositoryManager();
         mgrA.setAutoCommit(false);
         modelsA = mgrA.getModelIDs();
         // Disconnect and null right after every read; nulling keeps the finally block from
         // disconnecting the same manager a second time.
         mgrA.disconnect();
         mgrA = null;
               
         if ( modelsA != null)
         {
            for (String model : modelsA)
            {
               mgrB = new LifecycleRepositoryManager();
               mgrB.setAutoCommit(false);
               // Each value returned here is used as the version number in listStep() and
               // unregister().
               versionsT = mgrB.getProvisionalVersionDates(model);
               mgrB.disconnect();
               mgrB = null;
               if (versionsT != null)
               {
                  for (long version : versionsT)
                  {
                     mgrC = new LifecycleRepositoryManager();
                     mgrC.setAutoCommit(false);
                     bean = mgrC.listStep(model, version, "register");
                     mgrC.disconnect();
                     mgrC = null;
                     // Date.after is strict, so a register step whose last success falls exactly
                     // on the cutoff is kept.
                     if (cutoff.after( bean.getLastSuccessRunTime() ))
                     {
                        // Runs while none of this task's repository connections is open.
                        ls.unregister(model,version);
                     }
                  }//for(version)
               }
            }//for(model)
         }
      } catch (SQLException e) {
         
         // Any of these three exceptions ends the whole scan: the remaining versions and models
         // are not visited.
         FFDCFilter.processException(e, className, "102", this);
         
         LifecycleHelper.logNoAccessException(
               log, 
               className, 
               "run()", 
               e
         );
         
      } catch (LifecycleStepNotFoundException e) {
         FFDCFilter.processException(e, className, "103", this);
         
         LifecycleHelper.logStepNotFoundException(log, className, "run()", e);
         
      } catch (LifecycleModelNotFoundException e) {
         FFDCFilter.processException(e, className, "104", this);
         
         LifecycleHelper.logModelNotFoundException(log, className, "run()", e);
         
      } finally {
         // Closes whichever manager was open when an exception left the loops; on normal exit all
         // three are already null.
         if (mgrA != null)
         {
            mgrA.disconnect(); mgrA = null;
         }
         if (mgrB != null)
         {
            mgrB.disconnect(); mgrB = null;
         }
         if (mgrC != null)
         {
            mgrC.disconnect(); mgrC = null;
         }
      }

      if (log.isLoggable(Level.FINER))
         log.exiting(className, "run()");
   }

   /**
    * Only clears the field; a run() already in progress keeps its local reference and finishes the
    * scan.
    */
   public void release()
   {
      this.ls = null;
   }
}
