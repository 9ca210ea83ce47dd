/*
 * Drives the recovery-handling integration of one monitoring model as a chain of asynchronous
 * steps, each run as its own Work task on the lifecycle work queue. Every public entry method
 * packs its arguments into fridParms, builds a new instance tagged with a function request ID and
 * submits it; run() later executes as system and hands that ID to the matching private _BATCH
 * method. The steps run in this order: configureCEI, a CEI server restart, drainQueue, one or more
 * 'queue drained' events, and finally bindJMS. Apart from the model ID or bean set passed in
 * fridParms, all progress is kept in the lifecycle repository as model and version integration
 * statuses and step flags, which restartIntegration reads back to resume at the right step. Each
 * _BATCH method uses short-lived repository connections with autocommit off and, after a caught
 * failure, rolls back any connection still open before reporting the error.
 */
package com.ibm.wbimonitor.lifecycle;

import com.ibm.wbimonitor.lifecycle.spi.LifecycleVersionDate;
import com.ibm.wbimonitor.lifecycle.spi.beans.LifecycleIntegrationBean;
import com.ibm.wbimonitor.lifecycle.spi.exceptions.LifecycleModelNotFoundException;
import com.ibm.wbimonitor.lifecycle.spi.exceptions.LifecycleStepNotFoundException;
import com.ibm.wbimonitor.lifecycle.spi.exceptions.LifecycleVersionNotFoundException;
import com.ibm.wbimonitor.observationmgr.spi.CEIConfigurationSession;
import com.ibm.wbimonitor.observationmgr.spi.MMManagementException;
import com.ibm.wbimonitor.observationmgr.spi.MonitoringModelManagement;
import com.ibm.websphere.asynchbeans.Work;
import com.ibm.ws.ffdc.FFDCFilter;
import com.ibm.ws.security.core.ContextManagerFactory;

import java.security.PrivilegedExceptionAction;
import java.sql.SQLException;
import java.util.logging.Level;

/**
 * Instances play two roles: one is the dispatcher on which callers invoke the public methods, and
 * the others are one-shot tasks built by the private constructor. As a Work item, a task's run()
 * is invoked by the work queue on another thread, so each public method returns as soon as its
 * task is submitted and never sees the step's outcome.
 */
public class MMIntegration_RecoveryHandling extends MMIntegration implements Work
{
    public static final String COPYRIGHT =
                                    "(C) Copyright IBM Corporation 2006, 2007.";

    /**
     * Fully qualified class name, passed as the source class to every log call and every
     * FFDCFilter record in this class.
     */
    private static final String myClassName =
                                    MMIntegration_RecoveryHandling.class.getName();

    /*******************************************************************************************/
    /***                            SECTION: Constructors                                    ***/
    /*******************************************************************************************/

    MMIntegration_RecoveryHandling()
    {

    }

    /**
     * Builds a one-shot task by setting the inherited frid and fridParms fields. frid selects the
     * _BATCH method that run() calls, and fridParms holds that method's arguments at the positions
     * run() casts them from. For example, FRID_RECOVER_QUEUE expects a LifecycleIntegrationBean[]
     * at index 0, and FRID_EVENT_QUEUE_DRAINED expects a String at index 0 and a Long at index 1.
     */
    private MMIntegration_RecoveryHandling (final int frid, final Object[] fridParms)
    {
        this.frid = frid;
        this.fridParms = fridParms;
    }

    /*******************************************************************************************/
    /***                            END SECTION: Constructors                                ***/
    /*******************************************************************************************/

    public void configureCEI (final LifecycleIntegrationBean[] lciBeanSet)
    {
        // Entry point of the workflow. The whole bean set is handed to a FRID_RECOVER_QUEUE task,
        // so configureCEI_BATCH runs later on another thread. If submission fails, the error goes
        // to FFDC under probe 101 and is logged as SEVERE LC0157, but it is not rethrown. The
        // caller therefore gets no signal, and nothing has been written to the repository.
        final String methodName = "configureCEI";

        if (this.log.isLoggable (Level.FINER)) this.log.entering (myClassName, methodName);

        try
        {
            final Object[] fridParms = new Object[1];
            fridParms[0] = lciBeanSet;
            final MMIntegration_RecoveryHandling task = new MMIntegration_RecoveryHandling (FRID_RECOVER_QUEUE, fridParms);
            LifecycleQueues.getWorkQueue().startWork (task);
        }
        catch (final Exception ex)
        {
            FFDCFilter.processException (ex, myClassName, "101", this);
            if (log.isLoggable (Level.SEVERE))
            {
                log.logp (Level.SEVERE, myClassName, methodName, LifecycleMessages.getMessage ("LC0157"));
            }
        }

        if (this.log.isLoggable (Level.FINER)) this.log.exiting (myClassName, methodName);
    }

    /*************************************************************************************************/
    /***                     METHOD: configureCEI_BATCH                                            ***/
    /*************************************************************************************************

    Private method intended to be executed in a separate thread.

    This method is for the 'RECOVERY HANDLING' integration sequence. It distributes the CEI
    configuration changes:

        - The distribution queue of every OMV moving from 'inactiveRecoverable' to 'inactive'
          is removed.

        - The primary distribution queue of the OMV moving from 'inactive' to 'active'
          is configured.

    Afterwards the model integration status is set to 'NeedCEIReboot' and the CEI server is
    restarted if possible. When the restart succeeds, the 'drainQueue' step follows.
    *********************************************************************************************/

    private void
    configureCEI_BATCH (final LifecycleIntegrationBean[] lciBeanSet)
    {
        final String methodName = "recoverQueue_BATCH";
        LifecycleRepositoryManager repository = null;
        // This flag is set only by the catch blocks below and is later passed to
        // logAndRestartIntegration. SQLException is the only type that sets it to true in this
        // method.
        boolean isRestartable = false;
        String modelID = null;
        int totalQR = 0;                     // OMVs moving from 'inactiveRecoverable' to 'inactive'
        Exception catchedException = null;

        if (this.log.isLoggable (Level.FINER)) this.log.entering (myClassName, methodName);

        // The model ID comes from the first bean, and every bean in the set is then handled under
        // that ID. A null or empty array fails here, outside the try, and the exception reaches
        // run(), which only records it with FFDC under probe 113.
        modelID = lciBeanSet[0].getModelID();

        /**********************************************************************************/
        /*  Count the OMVs moving from 'inactiveRecoverable' to 'inactive'.
         **********************************************************************************/

        for (int idx = 0; idx < lciBeanSet.length; idx++)
        {
            // totalQR is used only in the FINE log message below. Whether the step goes ahead is
            // decided by isIntegrationType_RecoveryHandling, not by this count.
            if (MMIntegrationManager.isStateTran_InactiveQR2Inactive (lciBeanSet[idx]))
                ++totalQR;
        }

        /********************************************************************************/
        /*   Determine whether this is a Queue Recovery work flow.                     */
        /********************************************************************************/

        if (!(MMIntegrationManager.isIntegrationType_RecoveryHandling (lciBeanSet)))
        {
            // On this early return nothing has been written to the repository, so the model keeps
            // whatever integration status it had and no further step is queued.
            if (this.log.isLoggable (Level.FINE)) 
            {
                this.log.logp (Level.FINE, myClassName, methodName, "The lciBeanSet does not contain " +
                          "exactly one OMV moving from 'inactive' to 'active' " + 
                          " AND " + 
                          " one or more OMVs moving from 'inactiveRecoverable' to 'inactive'." + 
                          "  The integration set has no queue recovery work to be performed. " +
                          "No further action will be taken. " +
                          " modelID: " + "'" + modelID + "'" + 
                          "   Total versions in lciBean set: " + lciBeanSet.length);
            }

            if (this.log.isLoggable (Level.FINER)) this.log.exiting (myClassName, methodName);
            return;
        }

        // Each repository phase below follows the same pattern: open a new
        // LifecycleRepositoryManager, turn autocommit off, commit, disconnect, then set the
        // variable to null. Because of this, a non-null repository after the try means an
        // exception left a connection open with uncommitted work, and the cleanup block after the
        // catches rolls that work back.
        try
        {
            if (this.log.isLoggable (Level.FINE)) 
            {
                this.log.logp (Level.FINE, myClassName, methodName, "The model integration state flags " +
                          "are being set in preparation to move OMVs to state: 'inactiveRecoverable'. " +
                          " modelID: " + "'" + modelID + "'" + 
                          "   Total OM versions being recovered: " + totalQR + 
                          "   Total versions in lciBean set: " + lciBeanSet.length);
            }

            /**********************************************************************************/
            /*  Clear the previous integration steps, then mark the model integration as a
            /*  recovery at status 'DistributeCEIConfig'.
            /**********************************************************************************/

            repository = new LifecycleRepositoryManager();
            repository.setAutoCommit (false);
            MMIntegrationManager.clearIntegrationSteps (modelID, repository);
            // Clearing the old integration steps is committed on its own, before any new state is
            // written. A later failure in this method therefore rolls back only the writes made
            // after this point, not the clear.
            repository.commit();

            // Marks the model integration as type 'Recovery' at status 'DistributeCEIConfig'. With
            // autocommit off, this write becomes durable at the first commit inside the loop
            // below. restartIntegration_BATCH maps this status back to configureCEI.
            repository.setIntegration (modelID, "Recovery", 
                            "DistributeCEIConfig");

            /********************************************************************************/
            /*   Prepare each OMV taking part in the recovery...                           */
            /********************************************************************************/

            for (int idx = 0; idx < lciBeanSet.length; idx++)
            {
                // Inert versions have no work in this step, so no step flag, state or status is
                // written for them here.
                if (MMIntegrationManager.isStateTran_Inert (lciBeanSet[idx])) continue;

                /********************************************************************************/
                /*               Process this OMV...                                            */
                /********************************************************************************/

                if (!(MMIntegrationManager.isStateTran_InactiveQR2Inactive (lciBeanSet[idx]))
                    &&
                    !(MMIntegrationManager.isStateTran_Inactive2Active (lciBeanSet[idx]))) 
                    continue;

                /********************************************************************************/
                /* Reset all integration flags...                                               */
                /********************************************************************************/

                repository.updateStepFailed (modelID, 
                                lciBeanSet[idx].getVersionDate(),
                                "integrate.configureCEI");

                // The 'integrate.configureCEI' step is flagged as not done and committed before
                // the version's fields are rewritten. An interruption after this point leaves the
                // step visibly incomplete for this version.
                repository.commit();

                // The bean's initial, target and replacement values are written so that the
                // repository records the same transitions this step acts on.
                // restartIntegration_BATCH later rebuilds its bean set from the repository through
                // listIntegration.
                repository.setInitialState (modelID, 
                                lciBeanSet[idx].getVersionDate(), 
                                lciBeanSet[idx].getInitialState());

                repository.setTargetState (modelID, 
                                lciBeanSet[idx].getVersionDate(), 
                                lciBeanSet[idx].getTargetState());

                repository.setReplacementVersion (modelID,
                                lciBeanSet[idx].getVersionDate(),
                                lciBeanSet[idx].getReplacementVersionDate());

                repository.setIntegrationStatus (modelID,
                                lciBeanSet[idx].getVersionDate(), 
                                "DistributeCEIConfig");

                // This single commit makes all four field writes for this version durable
                // together, with the version status now 'DistributeCEIConfig', the same value as
                // the model status.
                repository.commit();
            }

            /********************************************************************************/
            /*   Obtain a CEI configuration session instance.                               */
            /********************************************************************************/

            final CEIConfigurationSession ceiSession = MMIntegrationManager.getCEIConfigurationSession (modelID,
                                repository);

            // The CEI session is obtained while the connection is still open, because that call
            // takes the repository. The connection is then released before the queue changes
            // below, which use only the session.
            repository.disconnect();
            repository = null;

            /********************************************************************************/
            /*  Propagate the recovery work...                                              */
            /********************************************************************************/

            if (this.log.isLoggable (Level.FINE)) 
                this.log.logp (Level.FINE, myClassName, methodName, "Obtaining CEIConfigurationSession instance " +
                          "in order to adjust CEI distribution queues for each model version. " +
                          " modelID: " + "'" + modelID + "'" + 
                          "   Total versions in lciBean set: " + lciBeanSet.length);

            // Second pass over the bean set: each version is classified again. Only versions whose
            // CEI configuration is changed get 'integrate.configureCEI' marked succeeded and their
            // status moved to 'NeedCEIReboot'.
            for (int idx = 0; idx < lciBeanSet.length; idx++)
            {

                // Reset for each version, so a change made for one version does not cause the next
                // version to be recorded as changed.
                boolean configChanged = false;

                if (MMIntegrationManager.isStateTran_InactiveQR2Inactive (lciBeanSet[idx])) 
                {
                    if (this.log.isLoggable (Level.FINE)) 
                    {
                     this.log.logp (Level.FINE, myClassName, methodName, "The OM version transition is 'INACTIVE_QR' to 'INACTIVE'. " +
                              "CEI distribution queue is being removed. " +
                              " modelID: " + "'" + modelID + "'" + 
                              "   versionDate: " + LifecycleVersionDate.format(lciBeanSet[idx].getVersionDate()));
                    }

                    // Removes the CEI distribution queue of the version leaving the recoverable
                    // state. All changes made through the session are applied together by
                    // applyChanges() after this loop.
                    ceiSession.removeDistributionQueue (modelID, lciBeanSet[idx].getVersionDate());
                    configChanged = true;
                }

                if (MMIntegrationManager.isStateTran_Inactive2Active (lciBeanSet[idx])) 
                {
                    if (this.log.isLoggable (Level.FINE)) 
                    {
                        this.log.logp (Level.FINE, myClassName, methodName, "The OM version transition is 'INACTIVE' to ACTIVE'. " +
                                  "Configuring primary CEI distribution queue. " +
                                  " modelID: " + "'" + modelID + "'" + 
                                  "   versionDate: " + LifecycleVersionDate.format(lciBeanSet[idx].getVersionDate()));
                    }

                    // The version being activated gets the primary CEI distribution queue of the
                    // model.
                    ceiSession.configurePrimaryDistributionQueue (modelID, lciBeanSet[idx].getVersionDate());
                    configChanged = true;
                }

                // Inert versions are only logged here. configChanged stays false for them, so no
                // step flag or status is written.
                if (MMIntegrationManager.isStateTran_Inert (lciBeanSet[idx]))
                {
                    if (this.log.isLoggable (Level.FINE)) 
                    {
                        this.log.logp (Level.FINE, myClassName, methodName, "OM version is transitioning from " +
                                  "'" + lciBeanSet[idx].getInitialState() + "' to " + 
                                  "'" + lciBeanSet[idx].getTargetState() + "' state. There is " +
                                  "no work to be performed. No further action will be taken " +
                                  "in this integration step. " + 
                                  " modelID: " + "'" + modelID + "'" + 
                                  "   versionDate: " + LifecycleVersionDate.format(lciBeanSet[idx].getVersionDate()));
                    }
                }

                /********************************************************************************/
                /*           Flag the step as completed and set the CEI reboot indicator        */
                /*              if configuration changes have been applied.                     */
                /********************************************************************************/

                if (configChanged)
                {
                    // A fresh connection is opened for each changed version and closed right away.
                    // Each version's success is therefore committed independently, and a failure
                    // on a later version does not undo the earlier ones.
                    repository = new LifecycleRepositoryManager();
                    repository.setAutoCommit (false);
                    repository.updateStepSucceeded (modelID, 
                                    lciBeanSet[idx].getVersionDate(), 
                                    "integrate.configureCEI");

                    repository.commit();

                    // The version status 'NeedCEIReboot' records that this version's CEI changes
                    // are made and the workflow now waits for the CEI server restart.
                    repository.setIntegrationStatus (modelID, 
                                    lciBeanSet[idx].getVersionDate(), 
                                    "NeedCEIReboot");

                    repository.commit();
                    repository.disconnect();
                    repository = null;
                }
            }

            /********************************************************************************/
            /*   Apply the changes and set the NeedCEIReboot indicators.                    */
            /********************************************************************************/

            ceiSession.applyChanges();

            // applyChanges() runs before the model status moves to 'NeedCEIReboot'. If it throws,
            // the model status is still 'DistributeCEIConfig', which restartIntegration_BATCH maps
            // back to a full configureCEI pass.
            repository = new LifecycleRepositoryManager();
            repository.setAutoCommit (false);
            repository.setIntegrationStatus (modelID, 
                            "NeedCEIReboot");

            repository.commit();
            // 'rebootCEI' is flagged as undone for the versions in the set and committed before
            // the restart attempt. The flag is cleared again only after restartCEIServer reports
            // success.
            repository.updateStepUndone (lciBeanSet, "rebootCEI");
            repository.commit();

            repository.disconnect();
            repository = null;

            /********************************************************************************/
            /*   Try to restart the CEI server automatically...                             */
            /********************************************************************************/

            final boolean serverBooted = restartCEIServer (modelID, ceiSession);

            // restartCEIServer is inherited. When it returns false, the workflow stops here with
            // the model at 'NeedCEIReboot' and only LC0701 is logged. Any continuation must then
            // come from outside this run, for example restartIntegration_BATCH, which retries the
            // reboot for that status.
            if (serverBooted)
            {
                repository = new LifecycleRepositoryManager();
                repository.setAutoCommit (false);
                // Marked only after a successful restart, so a 'rebootCEI' step that is still
                // undone shows the server restart has not happened yet.
                repository.updateStepSucceeded (lciBeanSet, "rebootCEI");

                repository.commit();
                repository.disconnect();
                repository = null;

                if (this.log.isLoggable (Level.INFO)) 
                {
                    this.log.logp (Level.INFO, myClassName, methodName,
                              LifecycleMessages.getMessage ("LC0704", modelID));
                }

                // drainQueue only submits the next task, which runs drainQueue_BATCH on its own
                // thread. This method does not wait for it.
                drainQueue (modelID);
            }
            else
            {
                if (this.log.isLoggable (Level.INFO)) 
                {
                    this.log.logp (Level.INFO, myClassName, methodName,
                              LifecycleMessages.getMessage ("LC0701", modelID));
                }
            }

        }
        catch (final MMManagementException ex) 
        {
            // Every failure caught here ends the try block early, so any phase that was not
            // committed yet is left to the rollback below. Unchecked exceptions are not caught and
            // escape to run().
            catchedException = ex;
            isRestartable = false;
        }
        catch (final SQLException ex)
        {
            catchedException = ex;
            // Only SQLException marks the failure as restartable. The management and lifecycle
            // exceptions caught around it pass false to logAndRestartIntegration.
            isRestartable = true;
        }
        catch (final LifecycleStepNotFoundException ex)
        {
            catchedException = ex;
            isRestartable = false;
        }
        catch (final LifecycleVersionNotFoundException ex)
        {
            catchedException = ex;
            isRestartable = false;
        }
        catch (final LifecycleModelNotFoundException ex)
        {
            catchedException = ex;
            isRestartable = false;
        }

        // The repository is non-null here only after an exception. The rollback discards the
        // uncommitted writes of the interrupted phase, while earlier committed phases stay as they
        // are.
        if (repository != null)
        {
            try
            {
                repository.rollback();
            }
            catch (final SQLException ex)
            {
                // If the rollback itself fails, the original exception is reported at once under
                // probe 102 as not restartable. The rollback exception then replaces it, also as
                // not restartable, and is reported again under probe 103 below.
                if (catchedException != null)
                {
                    FFDCFilter.processException (catchedException, myClassName, "102", this);
                    logAndRestartIntegration (catchedException, myClassName, methodName, false, modelID);
                }

                catchedException = ex;
                isRestartable = false;
            }

            // The connection is disconnected whether or not the rollback worked, and the variable
            // is cleared.
            repository.disconnect();
            repository = null;
        }

        /********************************************************************************/
        /*  If exception encountered, log and attempt to automatically restart it.      */
        /********************************************************************************/

        if (catchedException != null)
        {
            FFDCFilter.processException (catchedException, myClassName, "103", this);

            logAndRestartIntegration (catchedException, myClassName, methodName, isRestartable, modelID);
        }

        if (this.log.isLoggable (Level.FINER)) this.log.exiting (myClassName, methodName);
    }

    /*************************************************************************************************/
    /***                              METHOD: drainQueue                                           ***/
    /*************************************************************************************************

    Submits the 'drainQueue' step of the 'RECOVERY HANDLING' work flow to the work queue
    and then returns.
    ********************************************************************************************/

    public void drainQueue (final String modelID)
    {
        // Submits a FRID_DRAIN_QUEUE task that carries only the model ID. drainQueue_BATCH reads
        // the bean set and statuses back from the repository, so the same call works after a CEI
        // reboot, after a 'queue drained' event, or after a restart. A submission failure goes to
        // FFDC under probe 104 and is logged as LC0157, not thrown.
        final String methodName = "drainQueue";

        if (this.log.isLoggable (Level.FINER)) this.log.entering (myClassName, methodName);

        try
        {

            /********************************************************************************/
            /*  Create a real task instance object and submit it to the batch queue.        */
            /********************************************************************************/

            final Object[] fridParms = new Object[1];
            fridParms[0] = modelID;
            final MMIntegration_RecoveryHandling task = new MMIntegration_RecoveryHandling (FRID_DRAIN_QUEUE, fridParms);
            LifecycleQueues.getWorkQueue().startWork (task);
        }
        catch (final Exception ex)
        {
            FFDCFilter.processException (ex, myClassName, "104", this);
            if (log.isLoggable (Level.SEVERE))
            {
                log.logp (Level.SEVERE, myClassName, methodName, LifecycleMessages.getMessage ("LC0157"));
            }
        }

        if (this.log.isLoggable (Level.FINER)) this.log.exiting (myClassName, methodName);
    }

    /*************************************************************************************************/
    /***                     METHOD: drainQueue_BATCH                                              ***/
    /*************************************************************************************************

    Private method intended to be executed in a separate thread.

    If the model integration status is 'NeedCEIReboot' or 'UpdateCorrelationIDs', the
    correlation IDs are updated first and the status is set to 'DrainQueue'.

    If there is an OMV moving from 'inactiveRecoverable' to 'inactive' and an OMV moving
    from 'inactive' to 'active', the FET (or, once the FET is drained, the primary queue)
    of the recovered OMV is bound to the activated OMV, which is then started.
    Otherwise the work flow continues with the 'bindJMS' step.
    *********************************************************************************************/

    private void
    drainQueue_BATCH (final String modelID)
    {
        final String methodName = "drainQueue_BATCH";
        LifecycleRepositoryManager repository = null;
        LifecycleIntegrationBean[] lciBeanSet = null;
        String recovApplication = null;
        String primApplication = null;
        LifecycleIntegrationBean lciBeanRecov = null;
        LifecycleIntegrationBean lciBeanPrimary = null;
        Exception lastException = null;
        // Chooses which of the recovered version's two queues is bound in this pass. It is true
        // while 'integrate.drainFET' is not complete, so the first pass drains the FET, and once
        // that step succeeds, a later pass handles the primary queue.
        boolean recoverFET = false;
        boolean isRestartable = false;

        if (this.log.isLoggable (Level.FINER)) this.log.entering (myClassName, methodName);

        try
        {
            /********************************************************************************/
            /*  Create a repository manager so that the OMV lciBeanSet array can be        */
            /*  obtained for this modelID.                                                  */
            /********************************************************************************/

            repository = new LifecycleRepositoryManager();
            repository.setAutoCommit (false);
            // The model status read here decides whether the correlation IDs still need updating.
            // The bean set comes from the repository, not from any earlier in-memory copy.
            final String intgStatus = repository.getIntegrationStatus (modelID);
            lciBeanSet = repository.listIntegration (modelID);

            /********************************************************************************/
            /*  Update the correlation IDs if that has not been done yet.                   */
            /********************************************************************************/

            if ("NeedCEIReboot".equalsIgnoreCase (intgStatus)
                ||
                "UpdateCorrelationIDs".equalsIgnoreCase (intgStatus))
            {
                /********************************************************************************/
                /*  Overwrite the MCVIDs (correlationIDs) of any OMV that requires it...       */
                /********************************************************************************/

                repository.setIntegrationStatus (modelID, "UpdateCorrelationIDs");
                // 'UpdateCorrelationIDs' is committed before updateMCVIDs runs. If the update
                // fails part way, that status remains, and restartIntegration_BATCH sends it back
                // through drainQueue, which enters this block again and redoes the update.
                repository.commit();
                MMIntegrationManager.updateMCVIDs (lciBeanSet, repository);

                /********************************************************************************/
                /*  Move on to the 'DrainQueue' status.                                         */
                /********************************************************************************/

                repository.setIntegrationStatus (modelID, "DrainQueue");
                // Once 'DrainQueue' is committed, later passes triggered by 'queue drained' events
                // skip the correlation ID update, because the status matches neither value checked
                // above.
                repository.commit();
            }

            /********************************************************************************/
            /*  Find the version being recovered and the version being activated.          */
            /********************************************************************************/

            for (int idx = 0; idx < lciBeanSet.length; idx++)
            {
                // Every version moving from inactiveRecoverable to inactive is tagged
                // 'DrainQueueRecovery'. Only the first one in array order becomes lciBeanRecov and
                // has a queue bound in this pass.
                if (MMIntegrationManager.isStateTran_InactiveQR2Inactive (lciBeanSet[idx])) 
                {
                    if (lciBeanRecov == null) 
                    {
                        lciBeanRecov = lciBeanSet[idx];
                        recovApplication = repository.getApplication (modelID, lciBeanRecov.getVersionDate());

                        /********************************************************************************/
                        /*  The FET is drained first unless its step is already complete. The step    */
                        /*  about to be performed is flagged as not yet done.                           */
                        /********************************************************************************/

                        recoverFET = !(repository.isComplete (modelID, 
                                        lciBeanRecov.getVersionDate(),
                                        "integrate.drainFET"));

                        // For example, if 'integrate.drainFET' is already complete, recoverFET is
                        // false and 'integrate.drainQueue' is flagged as not done instead. The
                        // flag is committed before any application is stopped or any queue is
                        // bound.
                        repository.updateStepFailed (modelID, 
                                        lciBeanRecov.getVersionDate(),
                                        (recoverFET) ? "integrate.drainFET" 
                                                    : "integrate.drainQueue");

                        repository.commit();
                    }

                    /********************************************************************************/
                    /*  Mark the version so that the 'queue drained' event can find it.             */
                    /********************************************************************************/

                    repository.setIntegrationStatus (modelID,
                                    lciBeanSet[idx].getVersionDate(),
                                    "DrainQueueRecovery");

                    repository.commit();
                }

                /********************************************************************************/
                /*  The version moving from 'inactive' to 'active' receives the recovered      */
                /*  events.                                                                     */
                /********************************************************************************/

                if (MMIntegrationManager.isStateTran_Inactive2Active (lciBeanSet[idx]))
                {
                    // The loop does not stop at a match. If several versions move from inactive to
                    // active, the last one in array order is kept as lciBeanPrimary.
                    lciBeanPrimary = lciBeanSet[idx];
                    primApplication = repository.getApplication (modelID, lciBeanPrimary.getVersionDate());
                }
            }

            // The application names were read while connected. The isStarted checks below use only
            // those names.
            repository.disconnect();
            repository = null;

            /********************************************************************************/
            /*   Both versions found: bind the FET or primary queue of the recovered        */
            /*   version to the activated version.                                          */
            /********************************************************************************/

            if (lciBeanRecov != null && lciBeanPrimary != null)
            {
                // Reached only when both a recovered version and an activated version were found.
                // The activated version is tagged 'DrainQueue' and committed before either
                // application is stopped.
                repository = new LifecycleRepositoryManager();
                repository.setAutoCommit (false);
                repository.setIntegrationStatus (modelID,
                                lciBeanPrimary.getVersionDate(),
                                "DrainQueue");

                repository.commit();
                repository.disconnect();
                repository = null;

                /********************************************************************************/

                if (MMIntegrationManager.isStarted (recovApplication)) 
                    lcServices.stop (modelID, lciBeanRecov.getVersionDate());

                /********************************************************************************/

                if (MMIntegrationManager.isStarted (primApplication)) 
                    lcServices.stop (modelID, lciBeanPrimary.getVersionDate());

                /********************************************************************************/
                /*   Bind the recovered version's FET or primary queue.                        */
                /********************************************************************************/

                if (recoverFET)
                {
                    // Both applications were stopped above, each only if isStarted reported it
                    // running, before the queue binding changes. Each bind call names the
                    // destination version first and the source version second, both in the same
                    // model.
                    MonitoringModelManagement.bindSpecifiedFragmentEntryQueue (modelID,
                                    lciBeanPrimary.getVersionDate(), // destination OMV
                                    modelID,
                                    lciBeanRecov.getVersionDate());
                }
                else
                {
                    MonitoringModelManagement.bindSpecifiedPrimaryQueue (modelID,
                                    lciBeanPrimary.getVersionDate(), // destination OMV
                                    modelID,
                                    lciBeanRecov.getVersionDate());
                }

                /********************************************************************************/

                repository = new LifecycleRepositoryManager();
                repository.setAutoCommit (false);
                // The drain step is marked succeeded once the binding is in place, not when
                // draining ends. The end of the drain is reported separately by the 'queue
                // drained' event and recorded under 'integrate.fetDrained' or
                // 'integrate.queueDrained'.
                repository.updateStepSucceeded (modelID,
                                lciBeanRecov.getVersionDate(),
                                (recoverFET) ? "integrate.drainFET" 
                                            : "integrate.drainQueue");

                repository.commit();
                repository.disconnect();
                repository = null;

                /********************************************************************************/
                /*   Put everything back in motion.                                          */
                /********************************************************************************/

                lcServices.start (modelID, lciBeanPrimary.getVersionDate());

                /********************************************************************************/
                /*  A 'queueDrained' event is expected next.                                   */
                /********************************************************************************/

                if (this.log.isLoggable (Level.FINE)) 
                {
                    // The activated version has been started. The workflow now has no queued task
                    // and continues only when eventQueueDrained is called for this model.
                    this.log.logp (Level.FINE, myClassName, methodName, "'QUEUE PURGED' event expected " +
                              "from OMV. Integration work-flow will pause until the 'queue-purged' " +
                              "event has been received. " +
                              "modelID: '" + modelID + "'  " +
                              "Version: " + LifecycleVersionDate.format (lciBeanPrimary.getVersionDate()) + 
                              "  is recovering the " + ((recoverFET) ? "FET" : "queue") + " of " +
                              "Version: " + LifecycleVersionDate.format (lciBeanRecov.getVersionDate()));
                }
            }

            /********************************************************************************/
            /*   Nothing left to recover: continue with the 'bindJMS' step.                 */
            /********************************************************************************/

            else
            {
                // This branch ends the drain loop. It is taken once no version qualifies as moving
                // from inactiveRecoverable to inactive, or no version qualifies as moving from
                // inactive to active.
                bindJMS (modelID);
            }

        }
        catch (final SQLException ex) 
        {
            // As in the other steps, SQLException is the only failure treated as restartable.
            lastException = ex;
            isRestartable = true;
        }
        catch (final MMManagementException ex) {
            lastException = ex;
            isRestartable = false;
        }
        catch (final LifecycleStepNotFoundException ex)
        {
            lastException = ex;    
            isRestartable = false;
        }
        catch (final LifecycleVersionNotFoundException ex)
        {
            lastException = ex;
            isRestartable = false;
        }
        catch (final LifecycleModelNotFoundException ex)
        {
            lastException = ex;
            isRestartable = false;
        }
        catch (final Exception ex)
        {
            // Unlike the other steps, this method also catches unchecked exceptions. They are
            // reported through logAndRestartIntegration as not restartable instead of escaping to
            // run().
            lastException = ex;
            isRestartable = false;
        }

        // Same cleanup as in configureCEI_BATCH: roll back a connection still open after a
        // failure, and if the rollback itself fails, report both exceptions, under probes 105 and
        // 106.
        if (repository != null)
        {
            try
            {
                repository.rollback();
            }
            catch (final SQLException ex)
            {
                if (lastException != null)
                {
                    FFDCFilter.processException (lastException, myClassName, "105", this);
                    logAndRestartIntegration (lastException, myClassName, methodName, false, modelID);
                }

                lastException = ex;
                isRestartable = false;
            }

            repository.disconnect();
            repository = null;
        }

        /********************************************************************************/
        /*  If exception encountered, log and attempt to automatically restart it.      */
        /********************************************************************************/

        if (lastException != null)
        {
            FFDCFilter.processException (lastException, myClassName, "106", this);
            logAndRestartIntegration (lastException, myClassName, methodName, isRestartable, modelID);
        }

        if (this.log.isLoggable (Level.FINER)) this.log.exiting (myClassName, methodName);
    }

    /*************************************************************************************************/
    /***                      METHOD: eventQueueDrained                                            ***/
    /*************************************************************************************************

    This method will run asychronously.
    Submits the handling of a 'queue drained' event for the given model version
    to the work queue.
    *********************************************************************************************/

    public void eventQueueDrained (final String modelID, 
                    final long versionDate)
    {
        // Called when a model version reports its queue drained. The handling is queued as a
        // FRID_EVENT_QUEUE_DRAINED task, so the caller returns once submission is done, and a
        // submission failure goes to FFDC under probe 107 and is logged as LC0157.
        final String methodName = "eventQueueDrained";

        if (this.log.isLoggable (Level.FINER)) this.log.entering (myClassName, methodName);

        try
        {

            /********************************************************************************/
            /*  Create a real task instance object and submit it to the batch queue.        */
            /********************************************************************************/

            final Object[] fridParms = new Object[2];
            fridParms[0] = modelID;
            // fridParms is an Object array, so the version date is boxed as a Long. run() unboxes
            // it with longValue() for FRID_EVENT_QUEUE_DRAINED.
            fridParms[1] = new Long (versionDate);
            final MMIntegration_RecoveryHandling task = new MMIntegration_RecoveryHandling (FRID_EVENT_QUEUE_DRAINED, fridParms);
            LifecycleQueues.getWorkQueue().startWork (task);
        }
        catch (final Exception ex)
        {
            FFDCFilter.processException (ex, myClassName, "107", this);
            if (log.isLoggable (Level.SEVERE))
            {
                log.logp (Level.SEVERE, myClassName, methodName, LifecycleMessages.getMessage ("LC0157"));
            }
        }

        if (this.log.isLoggable (Level.FINER)) this.log.exiting (myClassName, methodName);
    }

    /*************************************************************************************************/
    /***                  METHOD: eventQueueDrained_BATCH                                          ***/
    /*************************************************************************************************

    This method is private and intended to run asychronously on a separate thread.

    Finds the version with integration status 'DrainQueueRecovery' and flags its FET or queue
    as drained. Once the queue is drained, that version is set to state 'inactive' and
    integration status 'Consistent'. The 'drainQueue' step is then driven again.
    *********************************************************************************************/

    private void
    eventQueueDrained_BATCH (final String modelID,
                    final long versionDate)
    {
        final String methodName = "eventQueueDrained_BATCH";
        LifecycleRepositoryManager repository = null;
        Exception lastException = null;
        // Tells which drain this event completes: it is true while 'integrate.fetDrained' is not
        // complete. The first event after binding is therefore taken as the FET drain, and the
        // next one as the primary queue drain.
        boolean fetDrained = false;
        boolean restartable = false;
        LifecycleIntegrationBean lciBeanRecover = null;

        if (this.log.isLoggable (Level.FINER)) this.log.entering (myClassName, methodName);

        try
        {
            if (this.log.isLoggable (Level.FINE))
                this.log.logp (Level.FINE, myClassName, methodName, 
                          "Received 'queue drained' event for " +
                          " modelID: '" + modelID + "'" +
                          "  versionDate: " + LifecycleVersionDate.format (versionDate));

            /********************************************************************************/
            /*   Find the model version that is being recovered.                           */
            /********************************************************************************/

            repository = new LifecycleRepositoryManager();
            repository.setAutoCommit (false);
            // The recovered version is found by status, not by the event's version date.
            // versionDate is used only in log messages, so an event from any version of the model
            // advances the same recovered version.
            final LifecycleIntegrationBean[] integrationSet = repository.listIntegration (modelID);

            for (int idx = 0; idx < integrationSet.length; idx++)
            {
                if ("DrainQueueRecovery".equalsIgnoreCase 
                                (integrationSet[idx].getIntegrationStatus()))
                {
                    lciBeanRecover = integrationSet[idx];
                    fetDrained = !(repository.isComplete (modelID,
                                    lciBeanRecover.getVersionDate(),
                                    "integrate.fetDrained"));

                    // The break keeps the first version with status 'DrainQueueRecovery' in the
                    // order listIntegration returns them.
                    break;
                }
            }

            repository.disconnect();
            repository = null;

            /********************************************************************************/
            /*  If lciBeanRecover is not null then proceed with the recovery work.          */
            /********************************************************************************/

            if (lciBeanRecover != null)
            {
                /********************************************************************************/
                /*  Flag the drained step as not yet done.                                      */
                /********************************************************************************/

                repository = new LifecycleRepositoryManager();
                repository.setAutoCommit (false);
                // The completed drain is flagged as not done and committed first, and marked
                // succeeded only after the state changes below are committed. A failure between
                // these commits leaves the step incomplete.
                repository.updateStepFailed (modelID, 
                                lciBeanRecover.getVersionDate(),
                                (fetDrained) ? "integrate.fetDrained"
                                            : "integrate.queueDrained");

                repository.commit();

                /********************************************************************************/
                /*   Once the queue is drained the recovered version becomes 'inactive'.       */
                /********************************************************************************/

                if (!fetDrained) 
                {
                    // Only the primary queue drain finishes the recovery. The transition fields
                    // are cleared with null and 0L, and status 'Consistent' takes the version out
                    // of the 'DrainQueueRecovery' search above. After a FET drain none of these
                    // fields change.
                    repository.setCurrentState (modelID, 
                                    lciBeanRecover.getVersionDate(), 
                                    "inactive");

                    repository.setInitialState (modelID,
                                    lciBeanRecover.getVersionDate(), 
                                    null);

                    repository.setTargetState (modelID,
                                    lciBeanRecover.getVersionDate(), 
                                    null);

                    repository.setReplacementVersion (modelID,
                                    lciBeanRecover.getVersionDate(), 
                                    0L);

                    repository.setIntegrationStatus (modelID, 
                                    lciBeanRecover.getVersionDate(), 
                                    "Consistent");

                    repository.commit();
                }

                /********************************************************************************/
                /*   Flag the success for the target OM (the one just recovered).              */
                /********************************************************************************/

                repository.updateStepSucceeded (modelID, 
                                lciBeanRecover.getVersionDate(),
                                (fetDrained) ? "integrate.fetDrained"
                                            : "integrate.queueDrained");

                repository.commit();

                /********************************************************************************/
                /*   Once again check to see if there is anything else that needs draining.    */
                /********************************************************************************/

                repository.disconnect();
                repository = null;

                // Runs the drain pass again. After a FET drain it binds the recovered version's
                // primary queue; after a queue drain it goes on to bindJMS unless another version
                // still qualifies as being recovered.
                drainQueue (modelID);
            }
            else
            {
                // When no recovered version is found, the event is dropped without any repository
                // write and no further step is queued.
                this.log.logp (Level.FINE, myClassName, methodName,
                          "A 'QUEUE DRAINED' event has been received for a 'RECOVERY " +
                          "HANDLING' integration but the corresponding recovery target OMV " +
                          "was not found. The event will be discarded and no further action " +
                          "will be taken. " + 
                          " modelID: " + "'" + modelID + "'" + 
                          "   versionDate: " + LifecycleVersionDate.format(versionDate));
            }
        }

        catch (final SQLException ex)
        {
            // SQLException is the only failure here treated as restartable. Unchecked exceptions
            // are not caught and escape to run().
            lastException = ex;
            restartable = true;
        }
        catch (final LifecycleStepNotFoundException ex)
        {
            lastException = ex;
            restartable = false;
        }
        catch (final LifecycleVersionNotFoundException ex)
        {
            lastException = ex;
            restartable = false;
        }
        catch (final LifecycleModelNotFoundException ex)
        {
            lastException = ex;
            restartable = false;
        }

        // Same rollback and double-report pattern as the other steps, using probes 108 and 109.
        if (repository != null)
        {
            try
            {
                repository.rollback();
            }
            catch (final SQLException ex)
            {
                if (lastException != null)
                {
                    FFDCFilter.processException (lastException, myClassName, "108", this);
                    logAndRestartIntegration (lastException, myClassName, methodName, false, modelID);
                }

                lastException = ex;
                restartable = false;
            }

            repository.disconnect();
            repository = null;
        }

        /********************************************************************************/
        /*  If exception encountered, log and attempt to automatically restart it.      */
        /********************************************************************************/

        if (lastException != null)
        {
            FFDCFilter.processException (lastException, myClassName, "109", this);
            logAndRestartIntegration (lastException, myClassName, methodName, restartable, modelID);
        }

        if (this.log.isLoggable (Level.FINER)) this.log.exiting (myClassName, methodName);
    }

    /*************************************************************************************************/
    /*****                     METHOD: bindJMS                                                    ***/
    /*************************************************************************************************

    Submits the 'bindJMS' step of the 'RECOVERY HANDLING' work flow to the work queue
    and then returns.
    ********************************************************************************************/

    public void bindJMS (final String modelID)
    {
        // Submits a FRID_BIND_JMS task carrying the model ID. It is reached from drainQueue_BATCH
        // when nothing is left to drain, and from restartIntegration_BATCH for status 'BindJMS'. A
        // submission failure goes to FFDC under probe 110 and is logged as LC0157.
        final String methodName = "bindJMS";

        if (this.log.isLoggable (Level.FINER)) this.log.entering (myClassName, methodName);

        try
        {

            /********************************************************************************/
            /*  Create a real task instance object and submit it to the batch queue.        */
            /********************************************************************************/

            final Object[] fridParms = new Object[1];
            fridParms[0] = modelID;
            final MMIntegration_RecoveryHandling task = new MMIntegration_RecoveryHandling (FRID_BIND_JMS, fridParms);
            LifecycleQueues.getWorkQueue().startWork (task);
        }
        catch (final Exception ex)
        {
            FFDCFilter.processException (ex, myClassName, "110", this);
            if (log.isLoggable (Level.SEVERE))
            {
                log.logp (Level.SEVERE, myClassName, methodName, LifecycleMessages.getMessage ("LC0157"));
            }
        }

        if (this.log.isLoggable (Level.FINER)) this.log.exiting (myClassName, methodName);
    }

    /*************************************************************************************************/
    /***                            METHOD: bindJMS_BATCH                                          ***/
    /*************************************************************************************************

    Final step of the 'RECOVERY HANDLING' work flow.

    Binds the primary queue of the OMV moving from 'inactive' to 'active', sets that OMV to
    state 'active' and starts it. The model integration is then set to 'Consistent'.
    *********************************************************************************************/

    private void
    bindJMS_BATCH (final String modelID)
    {
        final String methodName = "bindJMS_BATCH";
        LifecycleRepositoryManager repository = null;
        String primApplication = null;
        LifecycleIntegrationBean lciBeanPrim = null;
        Exception lastException = null;
        boolean isRestartable = false;

        if (this.log.isLoggable (Level.FINER)) this.log.entering (myClassName, methodName);

        try
        {
            /********************************************************************************/
            /*   Set the model status to 'BindJMS' so that a restart resumes at this step.  */
            /********************************************************************************/

            repository = new LifecycleRepositoryManager();
            repository.setAutoCommit (false);
            repository.setIntegrationStatus (modelID, "BindJMS");
            repository.commit();
            // The bean set is read on the same connection after the status commit, so it reflects
            // the repository as it stands at this final step.
            final LifecycleIntegrationBean[] lciBeanSet = repository.listIntegration (modelID);

            /********************************************************************************/
            /*   Find the OMV that moves from 'inactive' to 'active'.                       */
            /********************************************************************************/

            if (this.log.isLoggable (Level.FINE))
            {
                this.log.logp (Level.FINE, myClassName, methodName, 
                          "Performing final integration step for model. Setting all OM version status " +
                          "to: 'BindJMS' " +
                          "  modelID: " + "'" + modelID + "'");
            }

            // Only the first version moving from inactive to active is completed. The break stops
            // the search at that version.
            for (int idx = 0; idx < lciBeanSet.length; idx++)
            {
                if (MMIntegrationManager.isStateTran_Inactive2Active (lciBeanSet[idx])) 
                {
                    lciBeanPrim = lciBeanSet[idx];
                    break;
                }
            }

            repository.disconnect();
            repository = null;

            if (null != lciBeanPrim)
            {
                /********************************************************************************/
                /*   Flag the bindJMS step as not yet done.                                     */
                /********************************************************************************/

                repository = new LifecycleRepositoryManager();
                repository.setAutoCommit (false);
                // 'integrate.bindJMS' is committed as not done before the application is stopped
                // and its queue is rebound, so an interruption leaves the step incomplete.
                repository.updateStepFailed (modelID, 
                                lciBeanPrim.getVersionDate(),
                                "integrate.bindJMS");

                repository.commit();

                // The application name is read before disconnecting, because the isStarted check
                // below needs it and runs without a connection.
                primApplication = repository.getApplication (modelID, lciBeanPrim.getVersionDate());
                repository.disconnect();    // Cycle the repository connection
                repository = null;

                /********************************************************************************/
                /*   Stop the OMV before binding its primary queue.                            */
                /********************************************************************************/

                if (MMIntegrationManager.isStarted (primApplication)) 
                    lcServices.stop (lciBeanPrim.getModelID(), lciBeanPrim.getVersionDate());

                /********************************************************************************/
                /*   Bind the primary queue of the OMV.                                         */
                /********************************************************************************/

                MonitoringModelManagement.bindPrimaryQueue (modelID, lciBeanPrim.getVersionDate());

                /********************************************************************************/
                /*   The OMV becomes 'active' and consistent.                                   */
                /********************************************************************************/

                repository = new LifecycleRepositoryManager();
                // bindPrimaryQueue has returned before any of the writes below. If it throws, the
                // version keeps its earlier state and 'integrate.bindJMS' stays not done.
                repository.setAutoCommit (false);
                // The 'active' state, the cleared transition fields and status 'Consistent' are
                // committed together in one transaction.
                repository.setCurrentState (modelID,
                                lciBeanPrim.getVersionDate(), 
                                "active");

                repository.setInitialState (modelID,
                                lciBeanPrim.getVersionDate(), 
                                null);
                repository.setTargetState (modelID,
                                lciBeanPrim.getVersionDate(), 
                                null);
                repository.setReplacementVersion (modelID,
                                lciBeanPrim.getVersionDate(),
                                0L);
                repository.setIntegrationStatus (modelID,
                                lciBeanPrim.getVersionDate(), 
                                "Consistent");

                repository.commit();

                /********************************************************************************/
                /*   Flag the step as completed for the version instance.                      */
                /********************************************************************************/

                repository.updateStepSucceeded (modelID, lciBeanPrim.getVersionDate(), 
                                "integrate.bindJMS");

                repository.commit();
                repository.disconnect();
                repository = null;

                // The end notification is sent only after the repository commits, with null as the
                // from state.
                LifecycleNotifier.sendVersionNotification (modelID, lciBeanPrim.getVersionDate(),
                                null,  // No from state
                                "mon.model.integrate.end");

                if (this.log.isLoggable (Level.FINE))
                {
                    this.log.logp (Level.FINE, myClassName, methodName, 
                              "OM version is transitioning to 'active' state. OMV application " +
                              "will now be started. " +
                              " modelID: " + "'" + modelID + "'" +
                              "  versionDate: " + LifecycleVersionDate.format (lciBeanPrim.getVersionDate()));
                }

                // The application is started last, after the repository already records the
                // version as 'active'.
                lcServices.start (modelID, lciBeanPrim.getVersionDate());
            }
            else
            {
                // Even without an activated version, the method falls through and still marks the
                // model integration 'Consistent' below.
                this.log.logp (Level.FINE, myClassName, methodName,
                          "The primary recovering OMV was not found for this 'RECOVERY HANDLING' " +
                          "integration sequence. No further action will be taken. " + 
                          " modelID: " + "'" + modelID + "'");
            }

            /********************************************************************************/
            /*   Indicate the integration  has completed.                                 */
            /********************************************************************************/

            repository = new LifecycleRepositoryManager();
            repository.setAutoCommit (false);
            // Clears the integration type with null and sets the model status to 'Consistent'.
            // This runs on both branches above, and once committed, restartIntegration_BATCH
            // declines to restart this model.
            repository.setIntegration (modelID, null, "Consistent");
            repository.commit();
            repository.disconnect();
            repository = null;
        }
        catch (final MMManagementException ex)
        {
            lastException = ex;
            isRestartable = false;
        }
        catch (final SQLException ex)
        {
            // SQLException is the only failure here treated as restartable.
            lastException = ex;
            isRestartable = true;
        }
        catch (final LifecycleStepNotFoundException ex)
        {
            lastException = ex;
            isRestartable = false;
        }
        catch (final LifecycleVersionNotFoundException ex)
        {
            lastException = ex;
            isRestartable = false;
        }
        catch (final LifecycleModelNotFoundException ex)
        {
            lastException = ex;
            isRestartable = false;
        }

        if (repository != null)
        {
            try
            {
                repository.rollback();
            }
            catch (final SQLException ex)
            {
                if (lastException != null)
                {
                    FFDCFilter.processException (lastException, myClassName, "111", this);
                    logAndRestartIntegration (lastException, myClassName, methodName, false, modelID);
                }

                lastException = ex;
                isRestartable = false;
            }

            repository.disconnect();
            repository = null;
        }

        /********************************************************************************/
        /*  If exception encountered, log and attempt to automatically restart it.      */
        /********************************************************************************/

        if (lastException != null)
        {
            FFDCFilter.processException (lastException, myClassName, "112", this);
            logAndRestartIntegration (lastException, myClassName, methodName, isRestartable, modelID);
        }
        else
        {
            // LC0702 is logged only when no exception was caught, including the case where no
            // activated version was found.
            if (this.log.isLoggable (Level.INFO)) this.log.logp (Level.INFO, myClassName, methodName,
                                      LifecycleMessages.getMessage ("LC0702", modelID));
        }

        if (this.log.isLoggable (Level.FINER)) this.log.exiting (myClassName, methodName);
    }

    /*************************************************************************************************/
    /***                       METHOD: run                                                        ***/
    /*************************************************************************************************

    This method is the entry point for the RecoveryHandling work flow(s).

    Runs as system and dispatches on the function request ID to the matching step.
    *********************************************************************************************/

    @Override
    public void run()
    {
        // Logs which step this task is about to run, using the inherited frid description.
        if (this.log.isLoggable (Level.FINE)) 
        {
            this.log.logp (Level.FINE, myClassName, "run()", "FRID: " + 
                      getFridAsString());
        }

        try
        {
            // Each step runs with system credentials through runAsSystem. Any exception that comes
            // out of it, for example an unchecked one a _BATCH method did not catch, is caught
            // below and recorded only with FFDC under probe 113, with no retry.
            ContextManagerFactory.getInstance().runAsSystem 
                (new PrivilegedExceptionAction()
                {
                    @Override
                    public Object run() throws Exception
                    {

                        // The casts rely on the argument layout built by the matching public
                        // method: a bean array for FRID_RECOVER_QUEUE, a String model ID at index
                        // 0 for the others, and a Long version date at index 1 for
                        // FRID_EVENT_QUEUE_DRAINED.
                        switch (getFrid())
                        {
                            case FRID_RECOVER_QUEUE: 
                                configureCEI_BATCH ((LifecycleIntegrationBean[]) fridParms[0]);
                                break;

                            case FRID_RESTART_INTEGRATION:
                                restartIntegration_BATCH ((String) fridParms[0]);
                                break;

                            case FRID_BIND_JMS:
                                bindJMS_BATCH ((String) fridParms[0]);
                                break;

                            case FRID_EVENT_QUEUE_DRAINED:
                                eventQueueDrained_BATCH ((String) fridParms[0], 
                                                         ((Long) fridParms[1]).longValue());
                                break;

                            case FRID_DRAIN_QUEUE:
                                drainQueue_BATCH ((String) fridParms[0]);
                                break;

                            // An unknown function request ID is discarded without any repository
                            // change or retry.
                            default:
                                if (log.isLoggable (Level.FINEST))
                                {
                                    log.logp (Level.FINE, myClassName, "run()", 
                                              "Unknown function request ID. It will be discarded. " +
                                              "FRID: " + getFridAsString());
                                }
                                break;
                        }
                        // The action's return value is not used by this method.
                        return null;
                    }
                });
        }
        catch (final Exception ex)
        {
            FFDCFilter.processException (ex, myClassName, "113", this);
        }
    }

    /*************************************************************************************************/
    /***                                   METHOD: release                                         ***/
    /*************************************************************************************************

    This method is required by the work manager. It does nothing.
    *********************************************************************************************/

    @Override
    public void release()
    {

    }

    /*************************************************************************************************/
    /***                  METHOD: restartIntegration                                               ***/
    /*************************************************************************************************

    Submits a restart of the recovery handling work flow to the work queue.

    @param modelID The model whose integration is restarted.
    @param delay   0 runs it at once, a negative value delays it by sixty seconds,
                   any other value is the delay used.
    *********************************************************************************************/

    @Override
    public void restartIntegration (final String modelID, final long delay)
    {
        // Overrides the inherited method. Within this class it is called with 60000L by
        // restartIntegration_BATCH after a restartable failure. Submission errors are recorded
        // with FFDC and logged as LC0157, not thrown.
        final String methodName = "restartIntegration";

        if (this.log.isLoggable (Level.FINER)) this.log.entering (myClassName, methodName);

        try
        {
            /********************************************************************************/
            /*  Create a real task instance object and submit it to the batch queue.        */
            /********************************************************************************/

            final Object[] fridParms = new Object[1];
            fridParms[0] = modelID;
            final MMIntegration_RecoveryHandling task = new MMIntegration_RecoveryHandling (FRID_RESTART_INTEGRATION, fridParms);

            // A zero delay submits the restart task at once, with no delay arguments.
            if (delay == 0L)
            {
                LifecycleQueues.getWorkQueue().startWork (task);
            }
            else
            {
                long nextDelay = 60000L; // Sixty seconds.
                // delay > -1L keeps any non-negative delay: 30000 stays 30000, while -1 or -5
                // become the 60000 default. A delay of 0 never reaches this line, because it was
                // handled above.
                nextDelay = (delay > -1L) ? delay : nextDelay;
                if (this.log.isLoggable (Level.FINE)) 
                {
                    this.log.logp (Level.FINE, myClassName, methodName, "A delayed execution has been " +
                              "requested for the 'restartIntegration' task. Delay period: " +
                              MMIntegrationManager.formatElapsedTime (nextDelay) + "   " + 
                              "modelID: " + "'" + modelID + "'");
                }

                LifecycleQueues.getWorkQueue().startWork (task, nextDelay, false);
            }
        }
        catch (final Exception ex)
        {
            FFDCFilter.processException (ex, myClassName, "113", this);
            if (log.isLoggable (Level.SEVERE))
                log.logp (Level.SEVERE, myClassName, methodName, 
                          LifecycleMessages.getMessage ("LC0157"));
        }

        if (this.log.isLoggable (Level.FINER)) this.log.exiting (myClassName, methodName);
    }

    /*************************************************************************************************/
    /***                     METHOD: restartIntegration_BATCH                                      ***/
    /*************************************************************************************************

    Private method intended to be executed in a separate thread.

    This method will restart the 'RECOVERY HANDLING' work flow at the step indicated by the
    model integration status.

    @param modelID The model whose integration is restarted.
    *********************************************************************************************/

    private void
    restartIntegration_BATCH (final String modelID)
    {

        LifecycleRepositoryManager repository = null;
        final String methodName = "restartIntegration_BATCH";
        Exception exception = null;
        // abort is set by the first branch that handles or rejects the status, and every later
        // branch checks it and is skipped. The final unsupported-status log therefore runs only
        // when no branch claimed the status.
        boolean abort = false;
        String integrationStatus = null;
        boolean restartable = false;
        LifecycleIntegrationBean[] lciBeanSet = null;

        if (this.log.isLoggable (Level.FINER)) this.log.entering (myClassName, methodName);

        try
        {
            /********************************************************************************/
            /*   Abort the restart if there is no OM model ID and cannot determine the     */
            /*   integration status.                                                       */
            /********************************************************************************/

            if (MMIntegrationManager.isNullOrEmpty (modelID))
            {
                this.log.logp (Level.FINE, myClassName, methodName, "OM model ID cannot be null or " +
                          "empty string. Integration restart analysis cannot be performed.");

                abort = true;
            }
            else
            {

                // This read-only connection is not switched to manual commit. It is closed before
                // any step is resubmitted.
                repository = new LifecycleRepositoryManager();
                lciBeanSet = repository.listIntegration (modelID);
                integrationStatus = repository.getIntegrationStatus (modelID);
                repository.disconnect();
                repository = null;

                // The status check and the bean set check both run, so a missing status and an
                // empty bean set each produce their own FINE log line before the restart is
                // abandoned.
                if (MMIntegrationManager.isNullOrEmpty (integrationStatus))
                {
                    this.log.logp (Level.FINE, myClassName, methodName, "OM integration status was found to be " +
                              "null or blank. Integration restart analysis cannot be performed. " + 
                              " modelID: '" + modelID + "'");

                    abort = true;
                }

                if (lciBeanSet == null || lciBeanSet.length == 0)
                {
                    this.log.logp (Level.FINE, myClassName, methodName, "OM integration lciBean set " +
                              "is null or empty. Integration restart analysis cannot be performed.");

                    abort = true;
                }
            }

            /********************************************************************************/
            /* Determine whether integration should be restarted                            */
            /********************************************************************************/

            if (!abort)
            {
                // 'Consistent' is the status bindJMS_BATCH writes when the workflow ends, so a
                // finished integration is never restarted.
                if ("Consistent".equalsIgnoreCase (integrationStatus))
                {
                    if (this.log.isLoggable (Level.FINE)) 
                    {
                        this.log.logp (Level.FINE, myClassName, methodName, "The OM integration of " +
                                  "type: " + "RECOVERING_HANDLING" + " " +
                                  " is in a 'CONSISTENT' state. The integration work flow will " +
                                  "not be restarted. " + " modelID: '" + modelID + "'");
                    }

                    abort = true;
                }
            }

            /********************************************************************************/
            /*                  Start 'Distribute CEI Config' restart processing...         */
            /********************************************************************************/

            if (!abort)
            {

                // The status decides the step, with case ignored: 'DistributeCEIConfig' goes to
                // configureCEI, 'NeedCEIReboot' retries the reboot and then drainQueue,
                // 'DrainQueue' or 'UpdateCorrelationIDs' go to drainQueue, and 'BindJMS' goes to
                // bindJMS.
                if ("DistributeCEIConfig".equalsIgnoreCase (integrationStatus))
                {
                    if (this.log.isLoggable (Level.FINE))
                    {
                        this.log.logp (Level.FINE, myClassName, methodName, "The OM integration of " +
                                  "type: " + "RECOVERING_HANDLING" + " " +
                                  " is being restarted at step: '" + "configureCEI" + "' " +
                                  "   " + "modelID: '" + modelID + "'");
                    }

                    // The bean set passed in was just read from the repository. configureCEI_BATCH
                    // checks it again with isIntegrationType_RecoveryHandling and clears the old
                    // steps before redoing the CEI work.
                    configureCEI (lciBeanSet);
                    abort = true;
                }

                /********************************************************************************/
                /*                     End 'Distribute CEI Config' restart processing...        */
                /********************************************************************************/

                if (!abort)
                {

                    /********************************************************************************/
                    /*                    Start 'Need CEI Reboot' restart processing...             */
                    /********************************************************************************/

                    if ("NeedCEIReboot".equalsIgnoreCase 
                                    (integrationStatus))
                    {
                        // This path does not change any distribution queue again. It obtains a CEI
                        // session only so restartCEIServer can use it, and it flags 'rebootCEI' as
                        // undone before the attempt.
                        repository = new LifecycleRepositoryManager();
                        repository.setAutoCommit (false);

                        /********************************************************************************/
                        /*  Obtain a CEI configuration session and flag the reboot step as undone.     */
                        /********************************************************************************/

                        final CEIConfigurationSession ceiSession = MMIntegrationManager.
                                                                   getCEIConfigurationSession (modelID, repository);

                        repository.updateStepUndone (lciBeanSet, "rebootCEI");
                        repository.commit();

                        repository.disconnect();
                        repository = null;

                        // abort is set before the restart attempt, so the later branches and the
                        // unsupported-status log are skipped whether or not the server comes back.
                        abort = true;
                        final boolean serverStarted = restartCEIServer (modelID, ceiSession);

                        if (serverStarted)
                        {
                            repository = new LifecycleRepositoryManager();
                            repository.setAutoCommit (false);
                            repository.updateStepSucceeded (lciBeanSet, "rebootCEI");
                            repository.commit();
                            repository.disconnect();
                            repository = null;

                            if (this.log.isLoggable (Level.FINE)) 
                            {
                                this.log.logp (Level.FINE, myClassName, methodName, "CEI Server " +
                                          "AUTOMATICALLY RE-BOOTED. The OM integration of " + 
                                          "type: " + "RECOVERING_HANDLING" + " " +
                                          " has been restarted and the work flow will continue. " +
                                          " modelID: '" + modelID + "'");
                            }

                            // Same continuation as after a successful reboot in
                            // configureCEI_BATCH: the drain step is queued on its own thread.
                            drainQueue (modelID);
                        }
                        else
                        {
                            if (this.log.isLoggable (Level.FINE)) 
                            {
                                this.log.logp (Level.FINE, myClassName, methodName, "CEI Server " + 
                                          "RE-BOOT REQUIRED. The OM integration of " + 
                                          "type: " + "RECOVERING_HANDLING" + " " +
                                          " has been restarted and is waiting for a " + 
                                          "'CEI Server Rebooted' event. " + 
                                          " modelID: '" + modelID + "'");
                            }
                        }

                    }

                    /********************************************************************************/
                    /*                    End 'Need CEI Reboot' restart processing...                */
                    /********************************************************************************/

                }
            }

            /********************************************************************************/
            /*                 Start 'Drain Queue' restart processing...                     */
            /********************************************************************************/

            if (!abort)
            {
                // An interrupted correlation ID update is redone by the drain pass as well.
                if ("DrainQueue".equalsIgnoreCase (integrationStatus)
                    ||
                    "UpdateCorrelationIDs".equalsIgnoreCase (integrationStatus))
                {
                    if (this.log.isLoggable (Level.FINE))
                    {
                        this.log.logp (Level.FINE, myClassName, methodName, "The OM integration of " +
                                  "type: " + "RECOVERING_HANDLING" + " " +
                                  " is being restarted at step: '" + "drain queue" + "' " +
                                  " Some or all OMVs may be restarted so that they can emit a " +
                                  "'queue drained' event back to the Lifecycle process. " + 
                                  " modelID: '" + modelID + "'");
                    }

                    drainQueue (modelID);
                    abort = true;
                }
            }

            /********************************************************************************/
            /*                   End 'Drain Queue' restart processing...                     */
            /********************************************************************************/

            /********************************************************************************/
            /*                        Start 'Bind JMS' restart processing...                */
            /********************************************************************************/

            if (!abort)
            {
                if ("BindJMS".equalsIgnoreCase (integrationStatus))
                {
                    if (this.log.isLoggable (Level.FINE))
                    {
                        this.log.logp (Level.FINE, myClassName, methodName, "The OM integration of type: " +
                                  "RECOVERING_HANDLING" + "  is being " +
                                  "restarted at step: '" + "Bind JMS" + "' " +
                                  " " + " modelID: '" + modelID + "'");
                    }

                    bindJMS (modelID);
                    abort = true;
                }
            }

            /********************************************************************************/
            /*                 End 'Bind JMS' restart processing...                          */
            /********************************************************************************/

            /********************************************************************************/
            /*              Start 'unknown restart step' processing...                       */
            /********************************************************************************/

            if (!abort)
            {
                // Any status not matched above ends here. No step is resubmitted and the
                // repository is left unchanged.
                this.log.logp (Level.FINE, myClassName, methodName, "The OM integration of " +
                          "type: " + "RECOVERING_HANDLING" + 
                          " has an unsupported integration status value. The integration sequence " + 
                          "will not be re-started. " + " Integration status: '" + integrationStatus + "' " + 
                          "  modelID: '" + modelID + "'");
            }

            /********************************************************************************/
            /*           End 'unknown restart step' processing...                            */
            /********************************************************************************/
        }
        catch (final SQLException ex)
        {
            exception = ex;
            restartable = true;
        }
        catch (final LifecycleStepNotFoundException ex)
        {
            exception = ex;
            restartable = false;
        }
        catch (final LifecycleModelNotFoundException ex)
        {
            exception = ex;
            restartable = false;
        }
        catch (final MMManagementException ex)
        {
            // Here MMManagementException is restartable as well as SQLException, unlike in the
            // step methods, where only SQLException is.
            exception = ex;
            restartable = true;
        }

        if (repository != null)
        {
            try
            {
                repository.rollback();
            }
            catch (final SQLException ex)
            {
                if (exception != null)
                {
                    FFDCFilter.processException (exception, myClassName, "114", this);
                    logAndRestartIntegration (exception, myClassName, methodName, false, modelID);
                }

                exception = ex;
                restartable = false;
            }

            repository.disconnect();
            repository = null;
        }

        /********************************************************************************/
        /*  If exception encountered, log and attempt to automatically restart it.      */
        /********************************************************************************/

        if (exception != null)
        {
            FFDCFilter.processException (exception, myClassName, "115", this);
            // Instead of logAndRestartIntegration, the failure is logged as SEVERE LC0703 with the
            // model ID and the stack trace text.
            this.log.logp (Level.SEVERE, myClassName, methodName,
                      LifecycleMessages.getMessage ("LC0703", new Object[]
                      {
                                      modelID, MMIntegrationManager.getStackTrace (exception)
                      }));

            // Each restartable failure queues one more attempt of this same method after 60000
            // through restartIntegration. A failure that keeps recurring is therefore retried
            // again after each attempt, with no upper limit on the number of tries.
            if (restartable) { restartIntegration (modelID, 60000L); }    // Sixty seconds
        }

        if (this.log.isLoggable (Level.FINER)) this.log.exiting (myClassName, methodName);
    }
}
