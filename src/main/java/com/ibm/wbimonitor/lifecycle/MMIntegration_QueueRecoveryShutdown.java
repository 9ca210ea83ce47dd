package com.ibm.wbimonitor.lifecycle;

import com.ibm.wbimonitor.lifecycle.spi.LifecycleVersionDate;
import com.ibm.wbimonitor.lifecycle.spi.beans.LifecycleIntegrationBean;
import com.ibm.wbimonitor.lifecycle.spi.exceptions.LifecycleModelNotFoundException;
import com.ibm.wbimonitor.lifecycle.spi.exceptions.LifecycleStepNotFoundException;
import com.ibm.wbimonitor.lifecycle.spi.exceptions.LifecycleVersionNotFoundException;
import com.ibm.websphere.asynchbeans.Work;
import com.ibm.ws.ffdc.FFDCFilter;
import com.ibm.ws.security.core.ContextManagerFactory;

import java.security.PrivilegedExceptionAction;
import java.sql.SQLException;
import java.util.logging.Level;

// ******************************************************************
/**
 * This class implements the "QUEUE RECOVERY SHUTDOWN" OMV.
 * This version integration feature is navigated to when an OMV
 * is transitioned through one of the following state paths:
 *    - "active" to "inactiveRecoverable"
 *    - "inactive" to "inactiveRecoverable"
 *    - "activeNMC" to "inactiveRecoverable"
 */
public class MMIntegration_QueueRecoveryShutdown extends MMIntegration
                        implements Work
{
  static public final String COPYRIGHT = 
     "(C) Copyright IBM Corporation 2006, 2007."; //$NON-NLS-1$
  /**
   * Used as the source class in every log record and FFDC call in this class.
   */
  private static final String myClassName = MMIntegration_QueueRecoveryShutdown.class.getName();

  //----------------------------------------------------------------
  // Constructor(s)
  //----------------------------------------------------------------  
  //
  // ************************************************************
  /**
   * Constructor
   */
  MMIntegration_QueueRecoveryShutdown()
  {
    // Do nothing
  }
  
  //
  // ************************************************************
  /**
   * Constructor
   */   
  private MMIntegration_QueueRecoveryShutdown(int frid, Object[] fridParms)
  {
    // frid selects the action in run(): 6 restarts integration for a model, 7 moves OMVs to queue
    // recovery. fridParms[0] carries that action's single argument.
    this.frid = frid;
    this.fridParms = fridParms;
  }
  
  
  //----------------------------------------------------------------
  // Method(s)
  //----------------------------------------------------------------  
  //
  // ************************************************************
  /**
   * Executes the step for the "Move OMV to Queue Recovery" OMV integration step.
   * This routine will add an integration action entry request to the 
   * dispatch queue for the specified OMV modelID. It will be run 
   * at the earliest possible opportunity. 
   * @param beans - An object array of integration class lciBeans containing 
   * the specifics for the OMV associated with the requested integration action.
   */
  public void moveOmvToQueueRecovery(LifecycleIntegrationBean[] beans)
  {
    final String methodName = "moveOmvToQueueRecovery"; //$NON-NLS-1$
    //--------------------------------------------------------------
    if (log.isLoggable(Level.FINER))    
      log.entering(myClassName, methodName);
    //--------------------------------------------------------------  
    try
    {
      // The beans are wrapped as the single parameter of a frid 7 work item. This method returns
      // before the work runs.
      Object[] parms = new Object[1];
      parms[0] = beans;
      MMIntegration_QueueRecoveryShutdown work = 
         new MMIntegration_QueueRecoveryShutdown(FRID_OMV_TO_QUEUE_RECOVERY,parms);
      // If queuing fails, the failure is logged as SEVERE and nothing is retried. The caller gets
      // no exception.
      LifecycleQueues.getWorkQueue().startWork(work);
    }
    catch(Exception e)
    {
      FFDCFilter.processException(e,myClassName,"101",this); 
      if (log.isLoggable(Level.SEVERE))
      {
        log.logp(Level.SEVERE,myClassName,methodName,
                 LifecycleMessages.getMessage ("LC0157")); //$NON-NLS-1$
      }   
    }
    //--------------------------------------------------------------  
    if (log.isLoggable(Level.FINER))    
      log.exiting(myClassName, methodName);
    //--------------------------------------------------------------  
  } // moveOmvToQueueRecovery(LifecycleIntegrationBean[] beans)
  
  //
  // ************************************************************
  /**
   * Executes the step for the "Move OMV to Queue Recovery" OMV integration step.
   */
  private void moveOmvToQueueRecovery_BATCH(LifecycleIntegrationBean[] beans)
  {
    final String methodName = "moveOmvToQueueRecovery_BATCH"; //$NON-NLS-1$
    //--------------------------------------------------------------
    Exception exception_WBIMM = null;
    boolean retryFailedWork = false;
    // The model ID is taken from the first bean only, so the array must not be empty and every
    // bean is expected to belong to that model. An empty array fails before the try below and is
    // handled only by the catch in run().
    String modelID = null;
    // This counts only the three transitions into inactiveRecoverable. It decides whether any
    // per-OMV work is done below.
    int omvsToMoveToInactiveQR = 0;
    LifecycleRepositoryManager repository = null;     
    //--------------------------------------------------------------
    if (log.isLoggable(Level.FINER))    
      log.entering(myClassName, methodName);
    //--------------------------------------------------------------
    modelID = beans[0].getModelID();
    //--------------------------------------------------------------
    try
    {
      repository = new LifecycleRepositoryManager();
      // With auto-commit off, each commit below is a restart boundary. Everything between two
      // commits is lost together if the work is interrupted, so keep the commits where they are
      // when reordering steps.
      repository.setAutoCommit(false);
      //++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
      // We need to determine if there's any work for us to do ...
      // i.e. are any of the OMVs ready to be transitioned to 
      // the "inactiveRecoverable" state? If they are not (i.e. none 
      // to be moved to "inactiveRecoverable', then there is no work for
      // us to do ... unless the integration status of the model is 
      // NOT equal to "CONSISTENT" ... which would indicate that the
      // integration work flow was interrupted and needs to be recovered.
      //++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
      for(int x=0; x<beans.length; x++)
      {
        // ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
        // Is the OMV in transition to 'inactiveQR' ?
        // ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
        if ((MMIntegrationManager.isStateTran_Active2InactiveQR(beans[x])        ||
            (MMIntegrationManager.isStateTran_Inactive2InactiveQR(beans[x])))    ||
            (MMIntegrationManager.isStateTran_ActiveNMC2InactiveQR(beans[x])))
          omvsToMoveToInactiveQR++;
      } // for
      //++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
      // The list of OMVs has been scanned for any state transitions
      // of 'active|inactive|activeNMC' to 'inactiveRecoverable'.
      // If NONE are found AND the model integration status shows
      // a consistent state, then there is no work for us to do at 
      // this time ...
      //++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
      if ((omvsToMoveToInactiveQR == 0)                                    && 
          ("Consistent".equalsIgnoreCase(repository.getIntegrationStatus(modelID)))) //$NON-NLS-1$
      {
        // This is the only branch that does nothing: no OMV is moving into inactiveRecoverable and
        // the model status is already Consistent. The comparison ignores case.
        if (log.isLoggable(Level.FINE))
          log.logp(Level.FINE,
                   myClassName,methodName,  //$NON-NLS-1$
                   "No OMVs have a state transition of: " + //$NON-NLS-1$
                   "'active' to 'inactiveRecoverable'  OR  " + //$NON-NLS-1$
                   "'activeNMC' to 'inactiveRecoverable'.  " + //$NON-NLS-1$
                   "The integration set has no queue recovery work to be performed. " + //$NON-NLS-1$
                   "No further action will be taken.  " + //$NON-NLS-1$
                   "modelID: '" + modelID + "'   " + //$NON-NLS-1$ //$NON-NLS-2$
                   "Total versions in lciBean set: " + beans.length); //$NON-NLS-1$
      }
      // ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
      // Otherwise, as long as there's some work to be done or if
      // the model integration status shows an integration work
      // flow that needs recovery, then proceed ...
      // ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
      else
      {
        // The integration status is read a second time here. A non-Consistent status means an
        // earlier run was interrupted, and this branch then completes it even when no OMV is in
        // transition.
        if ((!"Consistent".equalsIgnoreCase(repository.getIntegrationStatus(modelID)))) //$NON-NLS-1$
        {
          if (log.isLoggable(Level.FINE))
          log.logp(Level.FINE,
                   myClassName,methodName,  //$NON-NLS-1$
                   "The model status indicates that the integration work flow " + //$NON-NLS-1$
                   "may have been interrupted and restarted. " + //$NON-NLS-1$ 
                   "The integration work flow will be recoverd.  " + //$NON-NLS-1$
                   "modelID: '" + modelID + "'   " + //$NON-NLS-1$ //$NON-NLS-2$
                   "Total versions in lciBean set: " + beans.length); //$NON-NLS-1$
        }
        //------------------------------------------------------------
        if (omvsToMoveToInactiveQR == 0)
        {
          // With no OMV in transition, only the model-level reset to Consistent further below is
          // performed.
          if (log.isLoggable(Level.FINE))
          log.logp(Level.FINE,
                   myClassName,methodName,  //$NON-NLS-1$
                   "The model OM versions are all in a consistent state but the model " + // $NON-NLS-1$
                   "is not. This condition may have occurred from a interruption " + //$NON-NLS-1$
                   "in the integration work flow. The model state will be corrected and " + //$NON-NLS-1$
                   "the integration work flow will be completed.  " + //$NON-NLS-1$
                   "modelID: '" + modelID + "'   " + //$NON-NLS-1$ //$NON-NLS-2$
                   "Total versions in lciBean set: " + beans.length); //$NON-NLS-1$
        }
        //------------------------------------------------------------
        else 
        {
          // The order below is the restart contract. Steps are cleared and committed, then the
          // model is marked InactiveRecoverable/Finalize and committed, so an interruption from
          // here on leaves a non-Consistent model status. restartIntegration_BATCH only resumes a
          // model in that condition.
          if (log.isLoggable(Level.FINE))
          {
            log.logp(Level.FINE,
                     myClassName,methodName,  //$NON-NLS-1$
                     "The model integration state flags are being set " + //$NON-NLS-1$
                     "in preparation to move OMVs to state: 'inactiveRecoverable'.  " + //$NON-NLS-1$
                     "modelID: '" + modelID + "'   " + //$NON-NLS-1$ //$NON-NLS-2$
                     "Total versions being moved to 'QUEUE RECOVERY SHUTDOWN' state: " + //$NON-NLS-1$
                     omvsToMoveToInactiveQR + "   " + //$NON-NLS-1$
                     "Total versions in lciBean set: " + beans.length); //$NON-NLS-1$
          } // log.isLoggable()
          //------------------------------------------------------------
          // First, clean out the integration steps table.
          //------------------------------------------------------------
          MMIntegrationManager.clearIntegrationSteps(modelID,repository); 
          //------------------------------------------------------------
          // Commit the work ...
          //------------------------------------------------------------
          repository.commit();
          //------------------------------------------------------------
          // Next, set the state of the integration for the model ...
          // Set the model step position to "Integration Finalize" ...
          // This indicates that the work is about to begin ...
          // (This information may be needed for forward re-start
          // processing if this task is interrupted)
          //------------------------------------------------------------
          repository.setIntegration(modelID,
                                    "InactiveRecoverable", //$NON-NLS-1$
                                    "Finalize");  //$NON-NLS-1$
          //------------------------------------------------------------
          // Commit the work ...
          //------------------------------------------------------------
          repository.commit();
          //------------------------------------------------------------
          for(int x=0; x<beans.length; x++)
          {
            //++++++++++++++++++++++++++++++++++++++++++++++++
            // Each integration bean represents a unique OMV.
            //++++++++++++++++++++++++++++++++++++++++++++++++
            // First pass: every OMV's intended transition is written and committed before any
            // application is stopped, so a restart sees the full set of pending transitions.
            LifecycleIntegrationBean lciBean = beans[x];

            // The step is marked failed and committed before any other change. An interruption
            // anywhere after this leaves the OMV with a failed step until the second pass reaches
            // updateStepSucceeded for it.
            if (MMIntegrationManager.isStateTran_Active2InactiveQR(lciBean)            ||
                MMIntegrationManager.isStateTran_Inactive2InactiveQR(lciBean)          || 
                MMIntegrationManager.isStateTran_ActiveNMC2InactiveQR(lciBean))
            {
              //++++++++++++++++++++++++++++++++++++++++++++++++++++
              // We are about to move the OM to the state
              // "inactiveRecoverable". Store the old state and
              // the target state in the integration info.
              // Set the integration status to 'Finalize'.
              // Also, set the replacement version DB field here in
              // order to be able to support the API request to show 
              // the replacement version until the final stop is
              // completed.        
              //++++++++++++++++++++++++++++++++++++++++++++++++++++
              //------------------------------------------------------------
              // First, mark the 'Move OMV to Queue Recovery'
              // step as "failed" until the OMV has been stopped
              //------------------------------------------------------------
              repository.updateStepFailed(modelID,
                                          lciBean.getVersionDate(),  
                                          "integrate.queueRecovery"); //$NON-NLS-1$
              //------------------------------------------------------------
              // Commit the work ...
              //------------------------------------------------------------
              repository.commit();
              // Initial and target states are recorded before the stop. Together with the Finalize
              // status, they describe the pending transition in the repository while the OMV is
              // still running.
              repository.setInitialState(modelID,
                                         lciBean.getVersionDate(),
                                         lciBean.getInitialState()); 
              //------------------------------------------------------------
              repository.setTargetState(modelID,
                                        lciBean.getVersionDate(),
                                        lciBean.getTargetState());  
              //------------------------------------------------------------
              repository.setIntegrationStatus(modelID,
                                              lciBean.getVersionDate(),
                                              "Finalize");  //$NON-NLS-1$
              //------------------------------------------------------------
              // Store the replacement version dataTime (as set in the 
              // integration bean)
              //------------------------------------------------------------
              repository.setReplacementVersion(modelID,
                                               lciBean.getVersionDate(),
                                               lciBean.getReplacementVersionDate()); 
              //------------------------------------------------------------
              // Commit the work ...
              //------------------------------------------------------------                               
              repository.commit();
            }
            //++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
            // If the OM version is a transition like this ...
            // ... "inactiveRecoverable" to "inactive", or 
            // ... "inactiveRecoverable" to 'Null', then mark 
            // the 'Move OMV to Queue Recovery'
            // step as "failed"
            //++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
            if (MMIntegrationManager.isStateTran_InactiveQR2Inactive(lciBean)                                    ||
                MMIntegrationManager.isStateTran_InactiveQR2Null(lciBean))
            {
              // OMVs leaving inactiveRecoverable, to inactive or to null, are finished entirely in
              // this first pass. Their step is marked failed, and their states are cleared and
              // status set to Consistent. The second pass does not stop them, because it acts only
              // on the three transitions into inactiveRecoverable.
              repository.updateStepFailed(modelID,             // model ID 
                                          lciBean.getVersionDate(),  // Omv date 
                                          "integrate.queueRecovery"); // Step name //$NON-NLS-1$
              //------------------------------------------------------------
              // Commit the work ...
              //------------------------------------------------------------                                  
              repository.commit();  
              //------------------------------------------------------------
              // Reset initial / target states to 'null' for this OMV.
              // Set the OMV integration status to CONSISTENT. 
              // This indicates that the version has completed this task.
              //------------------------------------------------------------
              repository.setInitialState(modelID,
                                         lciBean.getVersionDate(),
                                         null); 
              //------------------------------------------------------------
              repository.setTargetState(modelID,
                                        lciBean.getVersionDate(),
                                        null);
              //------------------------------------------------------------
              repository.setIntegrationStatus(modelID,
                                              lciBean.getVersionDate(),
                                              "Consistent");  //$NON-NLS-1$
              //------------------------------------------------------------
              // Commit the work ...
              //------------------------------------------------------------                               
              repository.commit();
            }
          } // for x
          //++++++++++++++++++++++++++++++++++++++++++++++++++++++++
          // Now that all of the individual OMV integration bean 
          // status have been database committed, run through the list 
          // again and perform the actual OMV stop.
          // Then, set the integration status to 'Consistent' and
          // the step to 'succeeded' to indicate that this step has 
          // completed successfully.
          //++++++++++++++++++++++++++++++++++++++++++++++++++++++++
          for(int x=0; x<beans.length; x++)
          {
            //++++++++++++++++++++++++++++++++++++++++++++++++
            // Each integration bean represents a unique OMV.
            //++++++++++++++++++++++++++++++++++++++++++++++++
            // Second pass: OMV applications are stopped only after all per-OMV records from the
            // first pass are committed.
            LifecycleIntegrationBean lciBean = beans[x];
            
            // This is the same three-way test as the first pass. Beans that fail it, including the
            // inactiveRecoverable-to-inactive/null ones already handled above, are only logged
            // here.
            if (!(MMIntegrationManager.isStateTran_Active2InactiveQR(lciBean)                                        ||
                 MMIntegrationManager.isStateTran_Inactive2InactiveQR(lciBean)                                      ||
                 MMIntegrationManager.isStateTran_ActiveNMC2InactiveQR(lciBean)))
            {
              if (log.isLoggable(Level.FINE))
              log.logp(Level.FINE,
                       myClassName,methodName,  //$NON-NLS-1$
                       "OM version is transitioning from '" + lciBean.getInitialState() + "' " + //$NON-NLS-1$ //$NON-NLS-2$
                       "to '" + lciBean.getTargetState() + "' state. There is no integration " +  //$NON-NLS-1$ //$NON-NLS-2$
                       "work to be performed on this OMV.  " + //$NON-NLS-1$
                       "modelID: '" + modelID + "'   " + //$NON-NLS-1$ //$NON-NLS-2$
                       "versionDate: " + LifecycleVersionDate.format(lciBean.getVersionDate())); //$NON-NLS-1$
            }
            // ++++++++++++++++++++++++++++++++++++++++++++++++++++
            // OMV is moving to 'inactiveRecoverable' ...
            // ++++++++++++++++++++++++++++++++++++++++++++++++++++
            else
            {
              // The current state is set to inactiveRecoverable and committed before the stop is
              // attempted. If the stop throws, the OMV keeps that current state while its
              // integration status stays Finalize and its step stays failed, so the model status
              // is still not Consistent.
              if (log.isLoggable(Level.FINE))
              log.logp(Level.FINE,
                       myClassName,methodName,  //$NON-NLS-1$
                       "The OM version transition is '" + lciBean.getInitialState() + "' " + //$NON-NLS-1$ //$NON-NLS-2$
                       "to '" + lciBean.getTargetState() + "'. Now stopping the OMV application.  " + //$NON-NLS-1$ //$NON-NLS-2$
                       "modelID: '" + modelID + "'   " + //$NON-NLS-1$ //$NON-NLS-2$
                       "versionDate: " + " " + LifecycleVersionDate.format(lciBean.getVersionDate())); //$NON-NLS-1$ //$NON-NLS-2$
              //------------------------------------------------------------
              // Set CURRENTSTATE of the OMV to 'inactiveRecoverable' and db commit
              //------------------------------------------------------------
              repository.setCurrentState
                (modelID,
                 lciBean.getVersionDate(),
                 "inactiveRecoverable"); //$NON-NLS-1$
              //------------------------------------------------------------
              // Commit the work ...
              //------------------------------------------------------------                               
              repository.commit();
              //------------------------------------------------------------
              // Stop the OMV application ...
              //------------------------------------------------------------
              LifecycleServices.getLifecycleServices().stop(lciBean.getModelID(),lciBean.getVersionDate());
              // Initial and target states are cleared and the status set to Consistent, then
              // committed, before the step is marked succeeded in a separate commit. An
              // interruption between the two commits leaves a Consistent OMV whose step is still
              // failed.
              repository.setInitialState(modelID,
                                         lciBean.getVersionDate(),
                                         null); 
              //------------------------------------------------------------
              repository.setTargetState(modelID,
                                        lciBean.getVersionDate(),
                                        null); 
              //------------------------------------------------------------
              repository.setIntegrationStatus(modelID,
                                              lciBean.getVersionDate(),  
                                              "Consistent"); //$NON-NLS-1$
              //------------------------------------------------------------
              // Commit the work ...
              //------------------------------------------------------------                               
              repository.commit();   
              //------------------------------------------------------------
              // Next, set the 'Move OMV to Queue Recovery'
              // step to "succeeded"
              //------------------------------------------------------------
              repository.updateStepSucceeded(modelID,
                                             lciBean.getVersionDate(),  
                                             "integrate.queueRecovery"); //$NON-NLS-1$
              //------------------------------------------------------------
              // Commit the work ...
              //------------------------------------------------------------                               
              repository.commit();
            }
          } // for x
        } // else-if omvsToMoveToInactiveQR != 0     
        //++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
        // The models integration state is being reset to CONSISTENT
        // even though one or more of the OMVs may be in an error
        // state ... taking that aspect into account is considered 
        // in another component.
        //++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
        repository.setIntegration(modelID,          
                                  null,                    // Reset intState to null    
                                  "Consistent"); //$NON-NLS-1$
        //------------------------------------------------------------
        // Commit the work ...
        //------------------------------------------------------------                               
        repository.commit();    
        // The repository is disconnected here when this branch completes normally, and in the
        // finally block below on every other path.
        repository.disconnect();
        repository = null;  
      } // else-if work to be done or recovery needed
    } // try
    catch(SQLException caught_SQLException)
    {
      // A SQLException is treated as transient and retried. A missing step, version or model is
      // treated as permanent. Any other exception is not caught here and reaches run(), which only
      // records it through FFDC.
      exception_WBIMM = caught_SQLException;
      retryFailedWork = true;
    }
    catch(LifecycleStepNotFoundException caught_LifecycleStepNotFoundException)
    {
      exception_WBIMM = caught_LifecycleStepNotFoundException;
      retryFailedWork = false;
    }
    catch(LifecycleVersionNotFoundException caught_LifecycleVersionNotFoundException)
    {
      exception_WBIMM = caught_LifecycleVersionNotFoundException;
      retryFailedWork = false;
    }       
    catch(LifecycleModelNotFoundException caught_LifecycleModelNotFoundException)
    {
      exception_WBIMM = caught_LifecycleModelNotFoundException;
      retryFailedWork = false;
    }
    finally
    {
      // Open work is rolled back by the disconnect.
      if (repository != null)
      {
        repository.disconnect();
        repository = null;
      }
    }
    // FFDC is recorded first, then the retry flag decides in logAndRestartIntegration whether the
    // model's integration is restarted.
    if (exception_WBIMM != null)
    {
      FFDCFilter.processException(exception_WBIMM,myClassName,"102",this); 
      logAndRestartIntegration(exception_WBIMM,
                               myClassName,methodName,
                               retryFailedWork,
                               modelID);
    }
    else if (log.isLoggable(Level.INFO))  
    {
      //------------------------------------------------------------
      // Announce completion for this model.
      //------------------------------------------------------------                   
      log.logp(Level.INFO,myClassName,methodName,  //$NON-NLS-1$
               LifecycleMessages.getMessage("LC0751",  //$NON-NLS-1$
                                            modelID));
    }
    //--------------------------------------------------------------
    if (log.isLoggable(Level.FINER))    
      log.exiting(myClassName, methodName);
    //--------------------------------------------------------------  
  } // moveOmvToQueueRecovery_BATCH()
  
  //
  // ************************************************************
  /**
   * This method is called to start the run() function for the
   * end user (must be declared public).
   * @see Work.run
   */  
  public void run()
  {
   //----------------------------------------------------------------
    if (log.isLoggable(Level.FINEST))  
    {
      // Trace of the function request ID being dispatched by this work item.
      log.logp(Level.FINEST,myClassName,"run()", //$NON-NLS-1$
               "FRID: " + getFridAsString()); //$NON-NLS-1$
    }
    //----------------------------------------------------------------
    try 
    {
      //----------------------------------------------------------------
      ContextManagerFactory.getInstance().runAsSystem(new PrivilegedExceptionAction()
      {
        // The dispatch runs through runAsSystem, so the repository updates and the OMV stop run as
        // the system identity rather than as the caller's.
        public Object run() throws Exception
        {
          //----------------------------------------------------------------
          switch(getFrid())
          {
            //------------------------------------------------------------
            // Restart the integration work flow for a model.
            //------------------------------------------------------------
             case FRID_RESTART_INTEGRATION:
             // fridParms[0] must be a String model ID for frid 6. A mismatched frid and parameter
             // type fails the cast, and the exception is caught only by the catch in run().
             restartIntegration_BATCH((String)fridParms[0]); // modelID
             break;
           //-------------------------------------------------------------
           // Move OMVs to the "inactiveRecoverable" state.
           //-------------------------------------------------------------
             case FRID_OMV_TO_QUEUE_RECOVERY:
             // For frid 7, fridParms[0] must be the LifecycleIntegrationBean[] stored by
             // moveOmvToQueueRecovery.
             moveOmvToQueueRecovery_BATCH((LifecycleIntegrationBean[])fridParms[0]);  
             break;
            // Unknown function request IDs are dropped. Nothing is retried or reported beyond this
            // log line.
            default:
            //------------------------------------------------------------
            // Programs should never get here!      
            //------------------------------------------------------------
             if (log.isLoggable(Level.FINEST))
               log.logp(Level.FINE,myClassName,"run()",
                        "Unknown function request ID. It will be discarded. FRID: " + getFridAsString()); //$NON-NLS-1$
          } // switch
          // The action's result is not used, so null is returned.
          return null;
        } // run()
      }); // PrivilegedExceptionAction 
    } // try 
    //----------------------------------------------------------------
    catch (Exception caught_Exception)
    {
      // Every exception from the dispatched work ends here. It is recorded through FFDC and not
      // rethrown, so the work item simply completes.
      FFDCFilter.processException(caught_Exception,myClassName,"103",this);  //$NON-NLS-1$
    }
    //----------------------------------------------------------------
  } // run()
  
  //
  // ************************************************************
  /**
   * This method is called just before the work is released
   * (must be declared public).
   * @see Work.release
   */    
  public void release()
  {
    // Do nothing
  } // release()

  //
  // ************************************************************
  /**
   * This routine will analyze a model integration work flow and 
   * restart at the "the most appropriate" place that may have been
   * interrupted by something.
   * @param modelID - The model requested for restart.
   * @param startLater - Delay in milliseconds; 0 starts at once,
   * a negative value uses a default delay of one minute.
   */
  @Override
  public void restartIntegration(String modelID,long startLater)
  {
    final String methodName = "restartIntegration"; //$NON-NLS-1$
    //--------------------------------------------------------------
    if (log.isLoggable(Level.FINER))    
      log.entering(myClassName, methodName);
    //--------------------------------------------------------------  
    try
    {
      Object[] parms = new Object[1];
      parms[0] = modelID;
      MMIntegration_QueueRecoveryShutdown work = 
         new MMIntegration_QueueRecoveryShutdown(FRID_RESTART_INTEGRATION,parms);
      // A delay of exactly zero queues the work to start at once, with no timer.
      if (startLater == 0)
        LifecycleQueues.getWorkQueue().startWork(work);
      else
      {
        // Any negative delay becomes 60000 ms (one minute). Positive values are used as given, in
        // milliseconds.
        if (startLater <= -1)
          startLater = 1000L * 60L;
        if (log.isLoggable(Level.FINE))
          log.logp(Level.FINE,myClassName,methodName, 
                   "A delayed execution has been requested for the 'restartIntegration' task. " + //$NON-NLS-1$
                   "Delay period: " + MMIntegrationManager.formatElapsedTime(startLater) + "   " + //$NON-NLS-1$
                   "modelID: '" + modelID + "'");  //$NON-NLS-1$
        // This is the delayed start, with startLater in milliseconds.
        LifecycleQueues.getWorkQueue().startWork(work,startLater,false);
      }
    }
    catch(Exception e)
    {
      // Queuing failures are logged as SEVERE and not propagated to the caller.
      FFDCFilter.processException(e,myClassName,"103",this); 
      if (log.isLoggable(Level.SEVERE))
      {
        log.logp(Level.SEVERE,myClassName,methodName,
                 LifecycleMessages.getMessage ("LC0157")); //$NON-NLS-1$
      }   
    }
    //--------------------------------------------------------------  
    if (log.isLoggable(Level.FINER))    
      log.exiting(myClassName, methodName);
    //--------------------------------------------------------------  
  } // restartIntegration(String modelID,long startLater)
  
  //
  // ************************************************************
  /**
   * This routine will analyze a model integration work flow and 
   * restart at the "the most appropriate" place that may have been
   * interrupted by something.
   */
  private void restartIntegration_BATCH(String modelID)
  {
    final String methodName = "restartIntegration_BATCH"; //$NON-NLS-1$
    //--------------------------------------------------------------
    LifecycleRepositoryManager repository = null;
    Exception exception_WBIMM = null;
    boolean retryFailedWork = false;
    String modelStatus = null;
    LifecycleIntegrationBean[] integrationBeans = null;    
    // This flag also marks "nothing to do". It is set for a model that is already Consistent, not
    // only for bad input, and once set, every later stage is skipped.
    boolean terminateRestart = false;
    //--------------------------------------------------------------
    try
    {
      //----------------------------------------------------------
      // Validate modelID (can't be null or blank string) ...
      //----------------------------------------------------------
      if (MMIntegrationManager.isNullOrEmpty(modelID))
      {
        // A null or empty model ID is only logged at FINE. Neither an exception nor a retry
        // follows.
        terminateRestart = true;
        if (log.isLoggable(Level.FINE))
          log.logp(Level.FINE,myClassName,methodName,  //$NON-NLS-1$
                   "OM modelID parameter cannot be null or empty string. " + //$NON-NLS-1$
                   "Integration restart analysis will not continue. " + //$NON-NLS-1$
                   "No further action will be taken."); //$NON-NLS-1$                            
      }
      else
      {
        //------------------------------------------------------
        // Create an instance of the lc repository manager ...
        //------------------------------------------------------
        repository = new LifecycleRepositoryManager();
        //------------------------------------------------------
        // Next, get a list of all integration beans 
        // associated with this model.  
        //------------------------------------------------------              
        integrationBeans = repository.listIntegration(modelID);
        //------------------------------------------------------
        // Get the model status (it is needed for further
        // processing validation checks and such)
        //------------------------------------------------------
        modelStatus = repository.getIntegrationStatus(modelID);
        //------------------------------------------------------
        // The repository is no longer needed so 
        // we can disconnect ASAP ...
        //------------------------------------------------------
        repository.disconnect();
        // The repository is released before any restart is dispatched. The restart itself runs as
        // a separate queued work item with its own repository.
        repository = null;
        //------------------------------------------------------
        // Further analysis of the model state and the number
        // of OMVs ...
        //------------------------------------------------------
        if (MMIntegrationManager.isNullOrEmpty(modelStatus))   
        {
          // A null or blank status stops the restart. The bean-list check below still runs and can
          // set the same flag.
          terminateRestart = true;
          if (log.isLoggable(Level.FINE))
            log.logp(Level.FINE,myClassName,methodName,  //$NON-NLS-1$
                     "OM integration status was found to be null or blank. " + //$NON-NLS-1$
                     "Integration restart analysis will not continue. " + //$NON-NLS-1$
                     "No further action will be taken.  "+ //$NON-NLS-1$
                     "modelID: '" + modelID + "'");  //$NON-NLS-1$ //$NON-NLS-2$
        }
        //------------------------------------------------------
        // Further analysis of the model state and the number
        // of OMVs ...
        //------------------------------------------------------
        if ((integrationBeans == null)                                  || 
            (integrationBeans.length == 0))
        {
          // Without any integration beans there is nothing to move, so the restart stops.
          terminateRestart = true;
          if (log.isLoggable(Level.FINE))
            log.logp(Level.FINE,myClassName,methodName,  //$NON-NLS-1$
                     "OM integration lciBean set is null or empty. " + //$NON-NLS-1$
                     "Integration restart analysis will not continue. " + //$NON-NLS-1$
                     "No further action will be taken.");   //$NON-NLS-1$
        }
      } // top of !terminateRestart 
      //--------------------------------------------------------------
      // A model that is already consistent needs no restart.
      //--------------------------------------------------------------
      if (terminateRestart == false)
      {
        //--------------------------------------------------------------
        // Model state ...
        //--------------------------------------------------------------
        if ("Consistent".equalsIgnoreCase(modelStatus))   
        {
          // A Consistent model has no interrupted work flow to resume.
          terminateRestart = true;
          if (log.isLoggable(Level.FINE))
            log.logp(Level.FINE,myClassName,methodName,  //$NON-NLS-1$
                     "The OM is in the state of: Consistent  " +  //$NON-NLS-1$
                     "The integration work flow will not be restarted.  " + //$NON-NLS-1$
                     "modelID: '" + modelID + "'");   //$NON-NLS-1$ //$NON-NLS-2$
        }
      } // top of !terminateRestart 
      //--------------------------------------------------------------
      // Restart at the 'Move OMV to Queue Recovery' step.
      //--------------------------------------------------------------
      if (terminateRestart == false)
      {
        if (log.isLoggable(Level.FINE))
          log.logp(Level.FINE,myClassName,methodName,  //$NON-NLS-1$
                   "'QUEUE RECOVERY SHUTDOWN' integration is being restarted at " + //$NON-NLS-1$
                   "step: '" + "Move OMV to Queue Recovery" + "'   " + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                   "modelID: '" + modelID + "'");  //$NON-NLS-1$ //$NON-NLS-2$
        // All beans listed for the model are passed on, and moveOmvToQueueRecovery_BATCH picks out
        // the ones in transition. The model status is known to be non-Consistent here, so that run
        // takes its recovery branch even if no bean is in transition. The work is queued, not run
        // inline.
        moveOmvToQueueRecovery(integrationBeans);   
      } // top of !terminateRestart 
   } // try
    catch(SQLException caught_SQLException)
    {
      exception_WBIMM = caught_SQLException;
      retryFailedWork = true;
    }
    catch(LifecycleModelNotFoundException caught_LifecycleModelNotFoundException)
    {
      exception_WBIMM = caught_LifecycleModelNotFoundException;
      retryFailedWork = false;
    }
    finally
    {
      // Open work is rolled back by the disconnect.
      if (repository != null)
      {
        repository.disconnect();
        repository = null;
      }
    }
    if (exception_WBIMM != null)
    {
      // Zero is never passed on. delayPeriod is used only when a retry is scheduled, and it is
      // then set to one minute.
      long delayPeriod = 0;
      FFDCFilter.processException(exception_WBIMM,myClassName,"104",this); 
      // This SEVERE message is written without a level check, so it is logged whenever the logger
      // accepts SEVERE.
      log.logp(Level.SEVERE,myClassName,methodName,
               LifecycleMessages.getMessage("LC0752", //$NON-NLS-1$
                                             new Object[] {modelID,
                         MMIntegrationManager.getStackTrace(exception_WBIMM)}));
      // Only a SQLException sets the retry flag. The restart is then rescheduled after 60000 ms
      // (one minute), and it can reschedule itself again for as long as the SQL failure persists.
      // A missing model is logged and not retried.
      if (retryFailedWork != false) 
      {
        delayPeriod = 1000L * 60L;
        log.logp(Level.INFO,myClassName,methodName,
                 LifecycleMessages.getMessage("LC0753", //$NON-NLS-1$
                                new Object[] {MMIntegrationManager.formatElapsedTime(delayPeriod),
                                modelID,
                          MMIntegrationManager.getStackTrace(exception_WBIMM)}));
        // This queues a new frid 6 work item. It does not call restartIntegration_BATCH directly.
        restartIntegration(modelID, delayPeriod);
      }
    }
    //--------------------------------------------------------------
    // Done
    //-------------------------------------------------------------- 
  } // restartIntegration_BATCH()
  
  //----------------------------------------------------------------
  // End method(s)
  //----------------------------------------------------------------  
} // class MMIntegration_QueueRecoveryShutdown
