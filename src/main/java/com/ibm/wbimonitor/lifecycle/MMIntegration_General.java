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
 * This class provides MonitoringModel integration services for MMs that are in
 * the 'general' integration category.
 * 
 */
public class MMIntegration_General extends MMIntegration implements Work {
	/**
	 * An instance either serves as the entry point whose public methods queue work, or is a queued
	 * work item that carries one function request ID and its parameters for run() to dispatch. A
	 * model's integration moves through the model statuses DistributeCEIConfig, NeedCEIReboot,
	 * DrainQueue, BindJMS and finally Consistent. restartIntegration resumes at whichever of these
	 * is stored.
	 */
	public static final String COPYRIGHT = "(C) Copyright Example Vendor 2006, 2007.";

	private static final String myClassName = MMIntegration_General.class.getName();

	/**
	 * Package-private default constructor.
	 */
	MMIntegration_General() {
		// This constructor sets no function request ID or parameters. Instances built with it are
		// used to call the public methods, and each of those queues a fresh instance built by the
		// private constructor.
		super();
	}

	/**
	 * Private constructor is used to create a instance of this class and
	 * initialize the Function Request ID (FRID), and any FRID parameters. This
	 * constructor is used internally by this class alone. This constructor is
	 * used to create a new work instance for a request collection.
	 * 
	 * @param frid
	 *            - The function request ID
	 * @param fridParms
	 *            - An object that contains the fridParms
	 */
	private MMIntegration_General(int frid, Object[] fridParms) {
		super();
		// The ID picks the branch in run(), and the parameter array must match what that branch
		// casts. ID 1 takes a LifecycleIntegrationBean array. IDs 2, 5 and 6 take a model ID
		// string. ID 3 takes a model ID and a Long version date. No branch handles 4.
		this.frid = frid;
		this.fridParms = fridParms;
	}

	// ***************************************************************************
	// <code>configureCEI</code>
	// ***************************************************************************
	/**
	 * @see MMIntegration#configureCEI( lciBeans )
	 * 
	 */
	public void configureCEI(LifecycleIntegrationBean[] lciBeans) {
		// This only queues the work. The repository and CEI changes happen later in
		// configureCEI_BATCH, so this method returns before any of them.
		String methodName = "configureCEI";

		if (log.isLoggable(Level.FINER))
			log.entering(myClassName, methodName);

		
		// Kick off a request in the integration work queue.
		try {
			Object[] fridParms = {lciBeans};
			MMIntegration_General w = new MMIntegration_General(FRID_CEI_CONFIG, fridParms);
			LifecycleQueues.getWorkQueue().startWork(w);

		} catch (Exception e) {
			// If queueing fails, the request is dropped after logging. Nothing here retries it,
			// and the model's stored integration status is left as it was.
			FFDCFilter.processException(e, myClassName, "101" , this);

			// Damn, not good, but there's not much we can do about it here.
			if (log.isLoggable(Level.SEVERE))
				log.logp(Level.SEVERE, myClassName, methodName,
						LifecycleMessages.getMessage("LC0157"));

		}

		if (log.isLoggable(Level.FINER))
			log.exiting(myClassName, methodName);

	}

	// ***************************************************************************
	// <code>configureCEI_BATCH</code>
	// ***************************************************************************
	/**
	 * This method is called asynchronously to perform CEI distribution queue
	 * configuration.
	 * 
	 * @param lciBeans
	 *            The array of <code>LifecycleIntegrationBean</code> objects
	 *            that make up this particular integration request.
	 */
	private void configureCEI_BATCH(LifecycleIntegrationBean[] lciBeans) {
		String methodName = "configureCEI_BATCH";
		LifecycleRepositoryManager rm = null;
		Exception processException = null;
		boolean doRestart = false;
		int nonInertCount = 0;

		if (log.isLoggable(Level.FINER))
			log.entering(myClassName, methodName);

		// The first bean supplies the model ID for the whole set, and every bean is treated as
		// belonging to this model. An empty array fails here, before anything is recorded.
		String modelID = lciBeans[0].getModelID();

		// ------------------------------------------------------------------

		// Determine if there are any non-inert versions in the transition.
		for (int i = 0; i < lciBeans.length; i++)
			if (!MMIntegrationManager.isStateTran_Inert(lciBeans[i]))
				nonInertCount++;

		// A set made only of inert transitions returns without touching the repository or the CEI
		// configuration, so the model's integration status stays as it was.
		if (nonInertCount == 0) {
			if (log.isLoggable(Level.FINE))
				log
						.logp(
								Level.FINE,
								myClassName,
								methodName,
								"All of the OMVs have a state transition of: 'active' to 'active'  OR  'activeNMC' to 'activeNMC'  OR  'inactive' to 'inactive'  OR  'inactiveRecoverable' to 'null'.  "
										+ "The integration set has no work to be performed. No further action will be taken. modelID: "
										+ modelID
										+ "   Total versions in lciBean set: "
										+ lciBeans.length);

			if (log.isLoggable(Level.FINER))
				log.exiting(myClassName, methodName);
			return;
		}
		// ------------------------------------------------------------------

		try {

			// ------------------------------------------------------------------
			if (log.isLoggable(Level.FINE))
				log.logp(
						Level.FINE,
						myClassName,
						methodName,
						"The integration state flags for OM model and model versions are being set. modelID: "
								+ modelID
								+ "   Total versions in lciBean set: "
								+ lciBeans.length);

			// Autocommit is off, so each commit below marks a point that survives a later failure.
			// Work after the last commit is rolled back in the cleanup block.
			rm = new LifecycleRepositoryManager();
			rm.setAutoCommit(false);

			// Make sure there are no leftover integration details from last
			// time (will cause skipped steps if present).
			MMIntegrationManager.clearIntegrationSteps(modelID, rm);
			// This commit comes before the model status is set, so the cleared steps stay cleared
			// even if the status update fails.
			rm.commit();

			// Update integration state information in the model table.
			rm.setIntegration(modelID, "General", "DistributeCEIConfig");

			// Update integration state in the version table.
			for (int i = 0; i < lciBeans.length; i++) {

				// Inert versions get no step record, no start notification and no transition
				// states. The other loops in this method either skip them the same way or only log
				// them.
				if (MMIntegrationManager.isStateTran_Inert(lciBeans[i])) {
					continue;
				}

				// The step is recorded as failed first and only turned to succeeded once the
				// version's queue change is recorded, so a run cut short leaves it failed.
				rm.updateStepFailed(modelID, lciBeans[i].getVersionDate(),
						"integrate.configureCEI");
				rm.commit();

				LifecycleNotifier.sendVersionNotification(modelID,
						lciBeans[i].getVersionDate(), null,
						"mon.model.integrate.start");

				// Transfer the transition states into the version table.
				rm.setInitialState(modelID, lciBeans[i].getVersionDate(),
						lciBeans[i].getInitialState());

				rm.setTargetState(modelID, lciBeans[i].getVersionDate(),
						lciBeans[i].getTargetState());

				rm.setIntegrationStatus(modelID, lciBeans[i].getVersionDate(),
						"DistributeCEIConfig");

				// There is one commit per version, so versions handled before a failure keep their
				// transition states and status.
				rm.commit();
			}

			// ------------------------------------------------------------------
			// Obtain the CEI configuration session used to adjust the
			// distribution queues.
			if (log.isLoggable(Level.FINE))
				log
						.logp(
								Level.FINE,
								myClassName,
								methodName,
								"Obtaining CEIConfigurationSession instance in order to adjust CEI distribution queues for each model version. modelID: "
										+ modelID
										+ "   Total versions in lciBean set: "
										+ lciBeans.length);

			// The session is obtained with the repository manager still connected because it needs
			// that manager. The manager is released right after, so the CEI edits below run
			// without a repository connection held.
			CEIConfigurationSession ceiSession = MMIntegrationManager
					.getCEIConfigurationSession(modelID, rm);

			// Disconnect and clear the Repository Manager instance.
			rm.disconnect();
			// A null reference tells the cleanup block there is nothing left to roll back or
			// disconnect. Every disconnect in this class is followed by the same reset.
			rm = null;

			// ------------------------------------------------------------------
			// Process each model version lifecycle bean and configure (or
			// de-configure) the CEI queue as needed. (This sends in
			// incremental edits to the CEI queue configuration service.)
			for (int i = 0; i < lciBeans.length; i++) {

				// The transition checks below are separate if statements, not else-if. Each one
				// that acts sets this flag so the version's CEI change gets recorded.
				boolean ceiConfigChange = false;

				// =========================================================

				// ACTIVE to INACTIVE, remove primary
				if (MMIntegrationManager.isStateTran_Active2Inactive(lciBeans[i])) {

					if (log.isLoggable(Level.FINE)) {
						log
								.logp(
										Level.FINE,
										myClassName,
										methodName,
										"The OM version transition is 'ACTIVE' to 'INACTIVE'. CEI distribution queue is being removed. modelID: '"
												+ modelID
												+ "'   versionDate:  "
												+ LifecycleVersionDate
														.format(lciBeans[i]
																.getVersionDate()));
					}

					// This removal call names only the model and version. The same call is used
					// where the primary queue is removed and where the alternate queue is removed.
					ceiSession
							.removeDistributionQueue(modelID, lciBeans[i]
									.getVersionDate());

					ceiConfigChange = true;
				}

				// =========================================================

				// ACTIVE to ACTIVE_NMC, remove primary, configure alternate
				if (MMIntegrationManager.isStateTran_Active2ActiveNMC(lciBeans[i])) {

					if (log.isLoggable(Level.FINE)) {
						log
								.logp(
										Level.FINE,
										myClassName,
										methodName,
										"The OM version transition is 'ACTIVE' to ACTIVE_NMC'. Configuring from primary to alternate CEI distribution queue. modelID: '"
												+ modelID
												+ "'   versionDate:  "
												+ LifecycleVersionDate
														.format(lciBeans[i]
																.getVersionDate()));
					}

					ceiSession
							.removeDistributionQueue(modelID, lciBeans[i]
									.getVersionDate());
					ceiSession.configureAlternateDistributionQueue(modelID,
							lciBeans[i].getVersionDate());

					ceiConfigChange = true;
				}

				// =========================================================

				// INACTIVE to ACTIVE, configure primary
				if (MMIntegrationManager.isStateTran_Inactive2Active(lciBeans[i])) {

					if (log.isLoggable(Level.FINE)) {
						log
								.logp(
										Level.FINE,
										myClassName,
										methodName,
										"The OM version transition is 'INACTIVE' to ACTIVE'. Configuring primary CEI distribution queue. modelID: '"
												+ modelID
												+ "'   versionDate:  "
												+ LifecycleVersionDate
														.format(lciBeans[i]
																.getVersionDate()));
					}

					ceiSession.configurePrimaryDistributionQueue(modelID,
							lciBeans[i].getVersionDate());

					ceiConfigChange = true;
				}

				// =========================================================

				// INACTIVE to ACTIVE_NMC, configure alternate
				if (MMIntegrationManager.isStateTran_Inactive2ActiveNMC(lciBeans[i])) {

					if (log.isLoggable(Level.FINE)) {
						log
								.logp(
										Level.FINE,
										myClassName,
										methodName,
										"The OM version transition is 'INACTIVE' to ACTIVE_NMC'. Configuring alternate CEI distribution queue. modelID: '"
												+ modelID
												+ "'   versionDate:  "
												+ LifecycleVersionDate
														.format(lciBeans[i]
																.getVersionDate()));
					}

					ceiSession.configureAlternateDistributionQueue(modelID,
							lciBeans[i].getVersionDate());

					ceiConfigChange = true;
				}

				// =========================================================
				// ACTIVE_NMC to ACTIVE, remove alternate, configure primary
				if (MMIntegrationManager.isStateTran_ActiveNMC2Active(lciBeans[i])) {

					if (log.isLoggable(Level.FINE)) {
						log
								.logp(
										Level.FINE,
										myClassName,
										methodName,
										"The OM version transition is 'ACTIVE_NMC' to ACTIVE'. Configuring from alternate to primary CEI distribution queue. modelID: '"
												+ modelID
												+ "'   versionDate:  "
												+ LifecycleVersionDate
														.format(lciBeans[i]
																.getVersionDate()));
					}
					// remove alternate
					ceiSession
							.removeDistributionQueue(modelID, lciBeans[i]
									.getVersionDate());

					// configure primary
					ceiSession.configurePrimaryDistributionQueue(modelID,
							lciBeans[i].getVersionDate());

					ceiConfigChange = true;
				}

				// =========================================================
				// ACTIVE_NMC to INACTIVE, remove alternate
				if (MMIntegrationManager.isStateTran_ActiveNMC2Inactive(lciBeans[i])) {

					if (log.isLoggable(Level.FINE)) {
						log
								.logp(
										Level.FINE,
										myClassName,
										methodName,
										"The OM version transition is 'ACTIVE_NMC' to 'INACTIVE'. Alternate CEI distribution queue is being removed. modelID: '"
												+ modelID
												+ "'   versionDate:  "
												+ LifecycleVersionDate
														.format(lciBeans[i]
																.getVersionDate()));
					}

					ceiSession
							.removeDistributionQueue(modelID, lciBeans[i]
									.getVersionDate());

					ceiConfigChange = true;
				}
				
				
				// =========================================================
				// Inert transitions only get a diagnostic message.
				if (MMIntegrationManager.isStateTran_Inert(lciBeans[i])) {
					// This is inert flag grunt work
					if (log.isLoggable(Level.FINE)) {
						log
						.logp(
								Level.FINE,
								myClassName,
								methodName,
								"OM version is transitioning from '"
								+ lciBeans[i]
								          .getInitialState()
								          + "' to '"
								          + lciBeans[i]
								                     .getTargetState()
								                     + "' state. There is no work to be performed. No further action will be taken in this integration step.  "
								                     + "modelID: '"
								                     + modelID
								                     + "'   versionDate: "
								                     + LifecycleVersionDate
								                     .format(lciBeans[i]
								                                      .getVersionDate()));
					}
				}
				

				// If we made a config change, record it in the DB. It's no big
				// deal if one of these quits in the middle of the work,
				// but it's worth going through the DB operation. [NOTE:
				// is uses a new DB connection.]
				if (ceiConfigChange) {
					// Each changed version is recorded on its own connection and committed at
					// once. If a later version's CEI edit throws, the versions already handled
					// stay at NeedCEIReboot with the step succeeded, while the rest remain at
					// DistributeCEIConfig with the step failed.
					rm = new LifecycleRepositoryManager();
					rm.setAutoCommit(false);

					rm.setIntegrationStatus(modelID, lciBeans[i]
							.getVersionDate(), "NeedCEIReboot");
					rm.commit();

					rm.updateStepSucceeded(modelID, lciBeans[i]
							.getVersionDate(), "integrate.configureCEI");
					rm.commit();

					// Disconnect and clear the Repository Manager instance.
					rm.disconnect();
					rm = null;

				}
			}
			// ------------------------------------------------------------------

			// All of the config updates have been made but we need to re-start
			// the CEI server to put them into usage.
			ceiSession.applyChanges();

			// -------------------------------------------------------------------
			// Mark the model as waiting for the CEI reboot.
			rm = new LifecycleRepositoryManager();
			rm.setAutoCommit(false);

			// The model moves to NeedCEIReboot only after applyChanges returns. A failure while
			// editing or applying leaves it at DistributeCEIConfig, so a restart redoes the whole
			// CEI step.
			rm.setIntegrationStatus(modelID, "NeedCEIReboot");
			rm.commit();

			// The reboot step is marked undone for every version in the set before the restart
			// attempt. An attempt that does not finish leaves it undone, with the model at
			// NeedCEIReboot.
			rm.updateStepUndone(lciBeans, "rebootCEI");
			rm.commit();

			// Disconnect and clear the Repository Manager instance.
			rm.disconnect();
			rm = null;
			// -------------------------------------------------------------------

			// -------------------------------------------------------------------
			// CEI Re-Boot 
			// -------------------------------------------------------------------
			if (restartCEIServer(modelID, ceiSession)) {

				// -------------------------------------------------------------------
				// This job is done and the system can automatically advance to
				// the next step of integration.
				rm = new LifecycleRepositoryManager();
				rm.setAutoCommit(false);

				rm.updateStepSucceeded(lciBeans, "rebootCEI");
				rm.commit();

				// Disconnect and clear the Repository Manager instance.
				rm.disconnect();
				rm = null;
				// -------------------------------------------------------------------

				// -------------------------------------------------------------------
				// The server was restarted, so move on to the next step of
				// integration.
				log.logp(Level.INFO, myClassName, methodName,
						LifecycleMessages.getMessage("LC0803", modelID));

				// This is queued as separate work, so this method finishes and releases its
				// resources before draining starts.
				drainQueue(modelID);
			}

			else if (log.isLoggable(Level.INFO)) {
				// Without a restart the model stays at NeedCEIReboot. The flow resumes only
				// through restartIntegration, which resets the reboot step and tries the restart
				// again.
				log.logp(Level.INFO, myClassName, methodName,
						LifecycleMessages.getMessage("LC0801", modelID));
			}

		}// try

		catch (MMManagementException mme) {
			processException = mme;
			doRestart = false;
		} catch (LifecycleModelNotFoundException mnf) {
			processException = mnf;
			doRestart = false;
		} catch (SQLException sqle) {
			// Only database errors schedule a restart of the integration. The other failures
			// caught here are logged without one.
			processException = sqle;
			doRestart = true;
		} catch (LifecycleStepNotFoundException snf) {
			processException = snf;
			doRestart = false;
		} catch (LifecycleVersionNotFoundException vnf) {
			processException = vnf;
			doRestart = false;
		}

		// The repository manager is still around, so let's release it.
		if (rm != null) {
			try {
				// This rolls back whatever the manager open at the time of the failure wrote since
				// its last commit. Earlier committed steps stay.
				rm.rollback();
			} catch (SQLException sqle) {
				// Don't let a rollback failure obscure any other problem.
				if (processException != null) {
					// The first failure is reported here without a restart, because the rollback
					// failure replaces it below and it would otherwise go unreported.
					FFDCFilter.processException( processException, myClassName, "102", this);
					logAndRestartIntegration(processException, myClassName,
							methodName, false, modelID);
				}

				// A rollback failure becomes the reported error and never triggers a restart. The
				// same rollback handling repeats in every batch method below.
				processException = sqle;
				doRestart = false;
			}

			rm.disconnect();
			rm = null;
		}

		// If we had an error, log it and restart the work if requested.
		if (processException != null) {

			FFDCFilter.processException( processException, myClassName, "103", this);
			// doRestart is passed on, so the failure type caught above decides whether the
			// integration is requeued.
			logAndRestartIntegration(processException, myClassName,
					methodName, doRestart, modelID);
		}

		// --------------------------------------------------------------------------

		if (log.isLoggable(Level.FINER))
			log.exiting(myClassName, methodName);
	}

	// ***************************************************************************
	// <code>drainQueue</code>
	// ***************************************************************************
	/**
	 * Start the next phase of the process which is to drain any pending events
	 * from the CEI server for any model versions that are changing state.
	 * 
	 * @param modelID -
	 *            The alphanumeric model ID for updates or deploys.
	 */
	public void drainQueue(String modelID) {
		// This only queues the drain step as request 2. The work runs in drainQueue_BATCH.
		String methodName = "drainQueue";

		if (log.isLoggable(Level.FINER))
			log.entering(myClassName, methodName);

		// -------------------------------------------------------------------
		// Kick off a request in the integration work queue.
		try {
			Object[] fridParms = { modelID };

			MMIntegration_General w = new MMIntegration_General(FRID_DRAIN_QUEUE,
					fridParms);
			LifecycleQueues.getWorkQueue().startWork(w);

		} catch (Exception e) {
			FFDCFilter.processException( e, myClassName, "104" , this );
			// Damn, not good, but there's not much we can do about it here.
			if (log.isLoggable(Level.SEVERE))
				log.logp(Level.SEVERE, myClassName, methodName,
						LifecycleMessages.getMessage("LC0157"));
		}
		// --------------------------------------------------------------------------
		if (log.isLoggable(Level.FINER))
			log.exiting(myClassName, methodName);
	}

	// ***************************************************************************
	// <code>drainQueue_BATCH</code>
	// ***************************************************************************
	/**
	 * This method is called asynchronously to to drain any pending events from
	 * the CEI server for any model versions that are changing state.
	 * 
	 * @param modelID -
	 *            The alphanumeric model ID.
	 */
	private void drainQueue_BATCH(String modelID) {
		String methodName = "drainQueue_BATCH";

		LifecycleRepositoryManager rm = null;
		LifecycleIntegrationBean[] lciBeans = null;
		Exception processException = null;
		boolean doRestart = false;
		// This counts the versions restarted in this run. It decides whether the flow moves on to
		// bindJMS at once or waits for queue-drained events.
		int restartCount = 0;

		if (log.isLoggable(Level.FINER))
			log.entering(myClassName, methodName);

		// -------------------------------------------------------------------
		try {

			// ------------------------------------------------------------------
			// Get all of the versions for the current model so it can be
			// determined if any pending integration requests exist.
			rm = new LifecycleRepositoryManager();
			rm.setAutoCommit(false);

			// The bean list is read from the repository rather than passed in. This step therefore
			// works the same whether it is reached from configureCEI_BATCH or from
			// restartIntegration_BATCH.
			lciBeans = rm.listIntegration(modelID);

			// Update integration state information in the model table.
			rm.setIntegrationStatus(modelID, "DrainQueue");
			// The model status DrainQueue is committed before any version changes, so an
			// interrupted run resumes at this step.
			rm.commit();

			// Disconnect and clear the Repository Manager instance.
			rm.disconnect();
			rm = null;
			// ------------------------------------------------------------------

			// Record the 'start' status of the integration task for each
			// model version.
			for (int i = 0; i < lciBeans.length; i++) {

				if (MMIntegrationManager.isStateTran_Inert(lciBeans[i]))
					continue;

				// -------------------------
				// UPDATE THE VERSION TABLE
				// -------------------------
				// The step stays marked as failed until it has completed.
				rm = new LifecycleRepositoryManager();
				rm.setAutoCommit(false);

				// Each version's step and status use their own connection and commit, so progress
				// on earlier versions survives a failure on a later one.
				rm.updateStepFailed(modelID, lciBeans[i].getVersionDate(),
						"integrate.drainQueue");
				rm.commit();

				// Disconnect and clear the Repository Manager instance.
				rm.disconnect();
				rm = null;

				// This check uses the status as it was read at the start of this run. A version
				// that an earlier run already marked DrainQueueComplete keeps that status and is
				// not sent back to DrainQueue.
				if (!"DrainQueue".equalsIgnoreCase(lciBeans[i]
						.getIntegrationStatus())
						&& !"DrainQueueComplete"
								.equalsIgnoreCase(lciBeans[i]
										.getIntegrationStatus())) {

					String integrationStatus = "DrainQueue";

					if (log.isLoggable(Level.FINE))
						log
								.logp(
										Level.FINE,
										myClassName,
										methodName,
										"Version integration state is being set to: '"
												+ integrationStatus
												+ "'"
												+ "  modelID: '"
												+ modelID
												+ "'   versionDate: "
												+ LifecycleVersionDate
														.format(lciBeans[i]
																.getVersionDate()));
					rm = new LifecycleRepositoryManager();
					rm.setAutoCommit(false);

					rm
							.setIntegrationStatus(modelID, lciBeans[i]
									.getVersionDate(), integrationStatus);
					rm.commit();

					// Disconnect and clear the Repository Manager instance.
					rm.disconnect();
					rm = null;

				}
			}

			// ------------------------------------------------------------------
			// Perform any work needed on each version.
			// ------------------------------------------------------------------
			for (int i = 0; i < lciBeans.length; i++) {

				// Update state only or apply special handling?
				if (MMIntegrationManager.isStateTran_Inactive2Active(lciBeans[i])
						|| MMIntegrationManager.isStateTran_Inactive2ActiveNMC(lciBeans[i])) {

					// Versions coming from inactive have no event queue to drain. They are marked
					// DrainQueueComplete at once and never counted as restarts.
					if (log.isLoggable(Level.FINE))
						log
								.logp(
										Level.FINE,
										myClassName,
										methodName,
										"OM version is transitioning from '"
												+ lciBeans[i].getInitialState()
												+ "' to '"
												+ lciBeans[i].getTargetState()
												+ "' state. It does not have an event queue that needs to be drained. "
												+ "modelID: '"
												+ modelID
												+ "'   versionDate: "
												+ LifecycleVersionDate
														.format(lciBeans[i]
																.getVersionDate()));

					rm = new LifecycleRepositoryManager();
					rm.setAutoCommit(false);

					// Set the final integration status into the version table.
					rm
							.setIntegrationStatus(modelID, lciBeans[i]
									.getVersionDate(),
									"DrainQueueComplete");
					rm.commit();

					// Set the step status to succeeded.
					rm.updateStepSucceeded(modelID, lciBeans[i]
							.getVersionDate(), "integrate.drainQueue");
					rm.commit();

					// Disconnect and clear the Repository Manager instance.
					rm.disconnect();
					rm = null;

				} else if ((MMIntegrationManager.isStateTran_Active2Inactive(lciBeans[i]))
						|| (MMIntegrationManager.isStateTran_Active2ActiveNMC(lciBeans[i]))
						|| (MMIntegrationManager.isStateTran_ActiveNMC2Active(lciBeans[i]))
						|| (MMIntegrationManager.isStateTran_ActiveNMC2Inactive(lciBeans[i]))) {

					// When the step is resumed, a version already at DrainQueueComplete is not
					// restarted again. It only gets its drain step marked succeeded below.
					if (!"DrainQueueComplete"
							.equalsIgnoreCase(lciBeans[i]
									.getIntegrationStatus())) {

						if (log.isLoggable(Level.FINE))
							log
									.logp(
											Level.FINE,
											myClassName,
											methodName,
											"OM version is transitioning from '"
													+ lciBeans[i]
															.getInitialState()
													+ "' to '"
													+ lciBeans[i]
															.getTargetState()
													+ "' state. It will be stopped and restarted so that it can drain it's event queue.  "
													+ "modelID: '"
													+ modelID
													+ "'   versionDate: "
													+ LifecycleVersionDate
															.format(lciBeans[i]
																	.getVersionDate()));

						// Restart each OMV so it can emit a notification that
						// the event queue is drained.
						++restartCount;

						// The application name is looked up on a short-lived connection, so no
						// connection is held while the application is stopped and started.
						rm = new LifecycleRepositoryManager();
						String application = rm
								.getApplication(lciBeans[i].getModelID(),
										lciBeans[i].getVersionDate());

						// Disconnect and clear the Repository Manager instance.
						rm.disconnect();
						rm = null;

						// Only stop the application if it is running.
						if (MMIntegrationManager.isStarted(application)) {
							// The start below runs in every case, so a version that was already
							// stopped still comes up and can report its drained queue.
							lcServices.stop(lciBeans[i].getModelID(), lciBeans[i]
									.getVersionDate());
						}

						// Start is a given.
						lcServices.start(lciBeans[i].getModelID(), lciBeans[i]
								.getVersionDate());

					}

					// The drain step counts as succeeded once the restart has been issued. The
					// drained queue itself is recorded later by eventQueueDrained_BATCH under the
					// step integrate.queueDrained.
					rm = new LifecycleRepositoryManager();
					rm.setAutoCommit(false);

					// Set the step status to succeeded
					rm.updateStepSucceeded(modelID, lciBeans[i]
							.getVersionDate(), "integrate.drainQueue");
					rm.commit();

					// Disconnect and clear the Repository Manager instance.
					rm.disconnect();
					rm = null;

				} else if (MMIntegrationManager.isStateTran_Inert(lciBeans[i])) {
					// Grunt work to complete the debug message so that the
					// flow is easier to follow.
					if (log.isLoggable(Level.FINE))
						log
								.logp(
										Level.FINE,
										myClassName,
										methodName,
										"OM version is transitioning from '"
												+ lciBeans[i].getInitialState()
												+ "' to '"
												+ lciBeans[i].getTargetState()
												+ "' state. There is no work to be performed. No further action will be taken in this integration step.  "
												+ "modelID: '"
												+ modelID
												+ "'   versionDate: "
												+ LifecycleVersionDate
														.format(lciBeans[i]
																.getVersionDate()));

				}

			}// for( int i=0; i<lciBeans.length; i++)

			// ------------------------------------------------------------------

		} // try

		catch (SQLException sqle) {
			processException = sqle;
			doRestart = true;
		} catch (LifecycleStepNotFoundException snf) {
			processException = snf;
			doRestart = false;
		} catch (LifecycleVersionNotFoundException vnf) {
			processException = vnf;
			doRestart = false;
		} catch (LifecycleModelNotFoundException mnf) {
			processException = mnf;
			doRestart = false;
		}

		// The repository manager is still around, so let's release it.
		if (rm != null) {
			try {
				rm.rollback();
			} catch (SQLException sqle) {
				// Don't let a rollback failure obscure any other problem.
				if (processException != null) {
					FFDCFilter.processException( processException, myClassName, "105", this );
					logAndRestartIntegration(processException, myClassName,
							methodName, false, modelID);
				}

				processException = sqle;
				doRestart = false;
			}

			// Disconnect and clear the Repository Manager instance.
			rm.disconnect();
			rm = null;
		}

		// If we had an error, log it and restart the work if requested.
		if (processException != null) {

			FFDCFilter.processException( processException, myClassName, "106", this);
			logAndRestartIntegration(processException, myClassName,
					methodName, doRestart, modelID);
		} else if (restartCount == 0) {
			// The integration work must be able to continue if there are no
			// OMVs to be restarted
			if (log.isLoggable(Level.FINE))
				log
						.logp(
								Level.FINE,
								myClassName,
								methodName,
								"No OMVs need to be restarted. Integration sequence is moving directly to 'bindJMS' phase.  "
										+ "modelID: '" + modelID + "'");
			// No restart was issued, so no queue-drained event will arrive and the flow moves on
			// to bindJMS here. Otherwise bindJMS is reached from eventQueueDrained_BATCH. Zero
			// also covers a resumed run where every changing version was already
			// DrainQueueComplete.
			bindJMS(modelID);

		} else if (log.isLoggable(Level.FINE)) {
			// Each restarted version is expected to report once. bindJMS_BATCH keeps waiting while
			// any version is still at DrainQueue.
			log.logp(Level.FINE, myClassName, methodName,
					"Total 'QUEUE PURGED' events expected from OMVs: "
							+ restartCount
							+ "  Integration work-flow will pause until "
							+ "all 'queue-purged' events have been received. modelID: '"
							+ modelID + "'");
		}

		if (log.isLoggable(Level.FINER))
			log.exiting(myClassName, methodName);
	}

	// ***************************************************************************
	// <code>eventQueueDrained</code>
	// ***************************************************************************
	/**
	 * This method is called when a particular version has drained its queue
	 * and can proceed to the next stage of integration. The work is queued
	 * for asynchronous processing.
	 * 
	 * @param modelID -
	 *            The alphanumeric model ID of the model being integrated.
	 * @param versionDate -
	 *            The version date of the OM version whose queue was drained.
	 */
	public void eventQueueDrained(String modelID, long versionDate) {
		String methodName = "eventQueueDrained";

		if (log.isLoggable(Level.FINER))
			log.entering(myClassName, methodName);

		// -------------------------------------------------------------------
		Object[] fridParms = { modelID, new Long(versionDate) };
		try {
			// The version date was boxed as a Long because run() unboxes the second parameter with
			// exactly that cast.
			MMIntegration_General w = new MMIntegration_General(
					FRID_EVENT_QUEUE_DRAINED, fridParms);
			LifecycleQueues.getWorkQueue().startWork(w);
		} catch (Exception e) {
			FFDCFilter.processException( e, myClassName, "107", this );
			// Damn, not good, but there's not much we can do about it here.
			if (log.isLoggable(Level.SEVERE))
				log.logp(Level.SEVERE, myClassName, methodName,
						LifecycleMessages.getMessage("LC0157"));
		}

		// --------------------------------------------------------------------------

		if (log.isLoggable(Level.FINER))
			log.exiting(myClassName, methodName);
	}

	// ***************************************************************************
	// <code>eventQueueDrained_BATCH</code>
	// ***************************************************************************
	/**
	 * This method is called asynchronously and is called when an OMV lifecycle
	 * bean has indicated that its event queue is drained. This method will
	 * perform the necessary updates to the model repository and notify the
	 * integration process that it should continue.
	 * 
	 * @param modelID -
	 *            The model ID of the OM that is being integrated.
	 * @param versionDate -
	 *            The version date of the OM that is being integrated.
	 */
	private void eventQueueDrained_BATCH(String modelID, long versionDate) {
		String methodName = "eventQueueDrained_BATCH";
		LifecycleRepositoryManager rm = null;
		Exception processException = null;
		boolean doRestart = false;

		if (log.isLoggable(Level.FINER))
			log.entering(myClassName, methodName);

		try {

			// Diagnostic message
			if (log.isLoggable(Level.FINE))
				log.logp(Level.FINE, myClassName, methodName,
						"Received 'queue drained' event.  "
								+ "modelID: '"
								+ modelID
								+ "'   versionDate: "
								+ LifecycleVersionDate.format(versionDate));

			rm = new LifecycleRepositoryManager();
			rm.setAutoCommit(false);

			// Reset the 'step' in case a re-start is needed.
			rm.updateStepFailed(modelID, versionDate, "integrate.queueDrained");
			// The failed step is committed before the status change. A failure between the two
			// leaves the step failed and the version at its previous status.
			rm.commit();

			// Set the final integration status into the version table.
			rm.setIntegrationStatus(modelID, versionDate,
					"DrainQueueComplete");
			rm.commit();

			// Set the step name to successful.
			rm.updateStepSucceeded(modelID, versionDate, "integrate.queueDrained");
			rm.commit();

			// Disconnect and clear the Repository Manager instance.
			rm.disconnect();
			rm = null;

		}// try

		catch (SQLException sqle) {
			processException = sqle;
			doRestart = true;
		} catch (LifecycleStepNotFoundException snf) {
			processException = snf;
			doRestart = false;
		} catch (LifecycleVersionNotFoundException vnf) {
			processException = vnf;
			doRestart = false;
		}

		// The repository manager is still around, so let's release it.
		if (rm != null) {
			try {
				rm.rollback();
			} catch (SQLException sqle) {
				// Don't let a rollback failure obscure any other problem.
				if (processException != null) {
					FFDCFilter.processException( processException, myClassName, "108", this);
					logAndRestartIntegration(processException, myClassName,
							methodName, false, modelID);
				}

				processException = sqle;
				doRestart = false;
			}

			// Disconnect and clear the Repository Manager instance.
			rm.disconnect();
			rm = null;
		}

		// If we had an error, log it and restart the work if requested.
		if (processException != null) {

			FFDCFilter.processException( processException, myClassName, "109", this );
			logAndRestartIntegration(processException, myClassName,
					methodName, doRestart, modelID);
		}

		// --------------------------------------------------------------------------
		// Normal completion -- continue with the JMS binding step.
		else {
			// Every drained event leads here. bindJMS_BATCH counts the versions still at
			// DrainQueue and only proceeds when none is left, so only the last event causes the
			// binding.
			bindJMS(modelID);
		}
		if (log.isLoggable(Level.FINER))
			log.exiting(myClassName, methodName);
	}

	// ***************************************************************************
	// <code>bindJMS</code>
	// ***************************************************************************
	/**
	 * Bind the JMS queues for each lciBean as needed. This method will be
	 * called after events are drained from the CEI server and will configure
	 * all of the JMS queues appropriately.
	 * 
	 * @param modelID -
	 *            The alphanumeric model ID for updates or deploys.
	 */
	public void bindJMS(String modelID) {
		String methodName = "bindJMS";

		if (log.isLoggable(Level.FINER))
			log.entering(myClassName, methodName);

		// -------------------------------------------------------------------
		// Kick off a request in the integration work queue.
		try {
			Object[] fridParms = { modelID};

			MMIntegration_General w = new MMIntegration_General(FRID_BIND_JMS,
					fridParms);
			LifecycleQueues.getWorkQueue().startWork(w);

		} catch (Exception e) {
			FFDCFilter.processException( e, myClassName, "110" , this );
			// Damn, not good, but there's not much we can do about it here.
			if (log.isLoggable(Level.SEVERE))
				log.logp(Level.SEVERE, myClassName, methodName,
						LifecycleMessages.getMessage("LC0157"));
		}
		// --------------------------------------------------------------------------

		if (log.isLoggable(Level.FINER))
			log.exiting(myClassName, methodName);
	}

	// ***************************************************************************
	// <code>bindJMS_BATCH</code>
	// ***************************************************************************
	/**
	 * This method is called asynchronously to complete the final step of
	 * integration.
	 * 
	 * @param modelID -
	 *            The model ID of the OM that is being integrated.
	 */
	private void bindJMS_BATCH(String modelID) {
		String methodName = "bindJMS_BATCH";

		LifecycleRepositoryManager rm = null;
		LifecycleIntegrationBean[] lciBeans = null;
		Exception processException = null;
		boolean doRestart = false;
		int pendingDrain = 0;

		if (log.isLoggable(Level.FINER))
			log.entering(myClassName, methodName);

		// -------------------------------------------------------------------
		try {

			// ------------------------------------------------------------------
			// Get all of the versions for the current model so it can be
			// determined if any pending integration requests exist.
			rm = new LifecycleRepositoryManager();
			rm.setAutoCommit(false);

			// The list is read fresh, so the count below sees the statuses committed by
			// eventQueueDrained_BATCH.
			lciBeans = rm.listIntegration(modelID);

			// Update integration state information in the model table.
			rm.setIntegrationStatus(modelID, "BindJMS");
			// The model status BindJMS is committed even when this step then waits, so a later
			// restartIntegration resumes here rather than at the drain step.
			rm.commit();

			// Disconnect and clear the Repository Manager instance.
			rm.disconnect();
			rm = null;
			// ------------------------------------------------------------------

			// Count the OMVs that have not yet signalled that their queue
			// has been drained.
			for (int i = 0; i < lciBeans.length; i++) {

				if (("DrainQueue"
						.equalsIgnoreCase(lciBeans[i].getIntegrationStatus()))) {
					// Only the status DrainQueue counts, compared ignoring case.
					// DrainQueueComplete and every other status do not count. drainQueue_BATCH
					// marks versions coming from inactive DrainQueueComplete at once and never
					// sets inert versions to DrainQueue, so neither kind holds this step up. For
					// example, with three versions restarted and two drained events received, one
					// version is still at DrainQueue and binding waits.
					pendingDrain++;
				}
			}
			// Wait for other versions to finish.
			if (pendingDrain != 0) {
				if (log.isLoggable(Level.FINE))
					log
							.logp(
									Level.FINE,
									myClassName,
									methodName,
									"Cannot bind JMS queues at this time because the integration "
											+ "work flow is waiting for "
											+ pendingDrain
											+ " more "
											+ "OMVs to signal that their queue has been drained."
											+ "  modelID: " + modelID);
			} else {

				if (log.isLoggable(Level.FINE))
					log
							.logp(Level.FINE, myClassName, methodName,
									"Performing final integration step for all OM versions. "
											+ "Setting all OM version status to: 'BindJMS'"
											+ "   modelID: '" + modelID + "'");

				for (int i = 0; i < lciBeans.length; i++) {

					// Inert versions have nothing to do.
					if (MMIntegrationManager.isStateTran_Inert(lciBeans[i]))
						continue;

					// -------------------------------------------------------------------
					// Update the version record first because it could be the
					// last step of the job run.
					rm = new LifecycleRepositoryManager();
					rm.setAutoCommit(false);

					rm.updateStepFailed(modelID, lciBeans[i].getVersionDate(),
							"integrate.bindJMS");
					rm.commit();

					rm.setIntegrationStatus(modelID, lciBeans[i].getVersionDate(),
							"BindJMS");
					rm.commit();

					// Disconnect and clear the Repository Manager instance.
					rm.disconnect();
					rm = null;

				}// for( int i=0; i<lciBeans.length; i++)

				// ------------------------------------------------------------------
				// Perform any work needed on each version.
				// ------------------------------------------------------------------
				for (int i = 0; i < lciBeans.length; i++) {

					// needsBinding: a queue was bound and the application
					// must be started afterwards.
					// needsStop: the application must be stopped afterwards.
					boolean needsBinding = false;
					// The transitions from Active or ActiveNMC to Inactive only stop the
					// application. The four transitions into an active state bind a queue and then
					// start the application.
					boolean needsStop = false;

					// -------------------------------------------------------------------
					// Undo updates and deploy.
					// -------------------------------------------------------------------
					if ((MMIntegrationManager.isStateTran_Active2Inactive(lciBeans[i]))
							|| (MMIntegrationManager.isStateTran_ActiveNMC2Inactive(lciBeans[i]))) {

						if (log.isLoggable(Level.FINE))
							log
									.logp(
											Level.FINE,
											myClassName,
											methodName,
											"OM version is transitioning to '"
													+ lciBeans[i].getTargetState()
													+ "' state. Neither primary or alternate JMS queue will be bound.  "
													+ "modelID: '"
													+ modelID
													+ "'  versionDate: "
													+ LifecycleVersionDate
															.format(lciBeans[i]
																	.getVersionDate()));

						needsStop = true;
					}

					// -------------------------------------------------------------------
					// Attach and start deploys and updates.
					// -------------------------------------------------------------------
					if (MMIntegrationManager.isStateTran_Active2ActiveNMC(lciBeans[i])) {

						if (log.isLoggable(Level.FINE))
							log
									.logp(
											Level.FINE,
											myClassName,
											methodName,
											"OM version is transitioning to '"
													+ lciBeans[i].getTargetState()
													+ "' state. Now stopping OMV application and binding alternate JMS queue for this OM version.  "
													+ "modelID: '"
													+ modelID
													+ "'  versionDate: "
													+ LifecycleVersionDate
															.format(lciBeans[i]
																	.getVersionDate()));

						rm = new LifecycleRepositoryManager();
						String application = rm.getApplication(lciBeans[i]
								.getModelID(), lciBeans[i].getVersionDate());

						// Disconnect and clear the Repository Manager instance.
						rm.disconnect();
						rm = null;

						// The application must be stopped before its queue is
						// bound.
						if (MMIntegrationManager.isStarted(application)) {
							// The application is stopped before binding. It is started again only
							// after the version's repository records are final, in the block after
							// the end notification.
							lcServices.stop(lciBeans[i].getModelID(), lciBeans[i]
									.getVersionDate());
						}

						// Queues are only bound outside development mode and
						// when metadata edits are allowed.
						if (!LifecycleProperties.isDevelopmentMode()
								&& MMIntegrationManager.isMetadataEditAllowed(application)) {
							MonitoringModelManagement.bindAlternateQueue(lciBeans[i]
									.getModelID(), lciBeans[i].getVersionDate());
						}

						// This flag is set even when no queue was bound, so the application is
						// still started in development mode or when metadata edits are not
						// allowed.
						needsBinding = true;
					}

					if (MMIntegrationManager.isStateTran_Inactive2Active(lciBeans[i])) {

						if (log.isLoggable(Level.FINE))
							log
									.logp(
											Level.FINE,
											myClassName,
											methodName,
											"OM version is transitioning to '"
													+ lciBeans[i].getTargetState()
													+ "' state. Now binding primary JMS queue for this OM version.  "
													+ "modelID: '"
													+ modelID
													+ "'  versionDate: "
													+ LifecycleVersionDate
															.format(lciBeans[i]
																	.getVersionDate()));

						rm = new LifecycleRepositoryManager();
						String application = rm.getApplication(lciBeans[i]
								.getModelID(), lciBeans[i].getVersionDate());

						// Disconnect and clear the Repository Manager instance.
						rm.disconnect();
						rm = null;

						if (MMIntegrationManager.isStarted(application)) {
							lcServices.stop(lciBeans[i].getModelID(), lciBeans[i]
									.getVersionDate());
						}

						if (!LifecycleProperties.isDevelopmentMode()
								&& MMIntegrationManager.isMetadataEditAllowed(application)) {
							MonitoringModelManagement.bindPrimaryQueue(lciBeans[i]
									.getModelID(), lciBeans[i].getVersionDate());
						}

						needsBinding = true;
					}

					if (MMIntegrationManager.isStateTran_Inactive2ActiveNMC(lciBeans[i])) {

						if (log.isLoggable(Level.FINE))
							log
									.logp(
											Level.FINE,
											myClassName,
											methodName,
											"OM version is transitioning to '"
													+ lciBeans[i].getTargetState()
													+ "' state. Now binding alternate JMS queue for this OM version.  "
													+ "modelID: '"
													+ modelID
													+ "'  versionDate: "
													+ LifecycleVersionDate
															.format(lciBeans[i]
																	.getVersionDate()));

						rm = new LifecycleRepositoryManager();
						String application = rm.getApplication(lciBeans[i]
								.getModelID(), lciBeans[i].getVersionDate());

						// Disconnect and clear the Repository Manager instance.
						rm.disconnect();
						rm = null;

						if (MMIntegrationManager.isStarted(application)) {
							lcServices.stop(lciBeans[i].getModelID(), lciBeans[i]
									.getVersionDate());
						}

						if (!LifecycleProperties.isDevelopmentMode()
								&& MMIntegrationManager.isMetadataEditAllowed(application)) {
							MonitoringModelManagement.bindAlternateQueue(lciBeans[i]
									.getModelID(), lciBeans[i].getVersionDate());
						}

						needsBinding = true;
					}

					if (MMIntegrationManager.isStateTran_ActiveNMC2Active(lciBeans[i])) {

						if (log.isLoggable(Level.FINE))
							log
									.logp(
											Level.FINE,
											myClassName,
											methodName,
											"OM version is transitioning to '"
													+ lciBeans[i].getTargetState()
													+ "' state. Now stopping OMV application and binding primary JMS queue for this OM version.  "
													+ "modelID: '"
													+ modelID
													+ "'  versionDate: "
													+ LifecycleVersionDate
															.format(lciBeans[i]
																	.getVersionDate()));

						rm = new LifecycleRepositoryManager();
						String application = rm.getApplication(lciBeans[i]
								.getModelID(), lciBeans[i].getVersionDate());

						// Disconnect and clear the Repository Manager instance.
						rm.disconnect();
						rm = null;

						if (MMIntegrationManager.isStarted(application)) {
							lcServices.stop(lciBeans[i].getModelID(), lciBeans[i]
									.getVersionDate());
						}

						if (!LifecycleProperties.isDevelopmentMode()
								&& MMIntegrationManager.isMetadataEditAllowed(application)) {
							MonitoringModelManagement.bindPrimaryQueue(lciBeans[i]
									.getModelID(), lciBeans[i].getVersionDate());
						}

						needsBinding = true;
					}

					if (MMIntegrationManager.isStateTran_Inert(lciBeans[i])) {
						// Grunt work to complete the debug message so that the
						// flow is easier to follow.
						if (log.isLoggable(Level.FINE))
							log
									.logp(
											Level.FINE,
											myClassName,
											methodName,
											"OM version is transitioning from: '"
													+ lciBeans[i].getInitialState()
													+ "'  to '"
													+ lciBeans[i].getTargetState()
													+ "' There is no work to be performed so no further action will be taken.  "
													+ "modelID:  "
													+ modelID
													+ "'  versionDate: "
													+ LifecycleVersionDate
															.format(lciBeans[i]
																	.getVersionDate()));

					}
					// -------------------------------------------------------------------

					// -------------------------------------------------------------------
					// Make the final updates to this model version's status.
					if (log.isLoggable(Level.FINE))
						log
								.logp(
										Level.FINE,
										myClassName,
										methodName,
										"Performing final changes to repsoitory state and version information.  "
												+ "modelID: '"
												+ modelID
												+ "'  versionDate: "
												+ LifecycleVersionDate
														.format(lciBeans[i]
																.getVersionDate()));

					// This final update runs for every version, inert ones included. All versions
					// therefore end with cleared transition states, replacement version 0 and
					// status Consistent.
					rm = new LifecycleRepositoryManager();
					rm.setAutoCommit(false);

					// The target state is read back from the repository, not taken from the bean.
					// A null or empty value leaves the current state unchanged.
					String finalState = rm.getTargetState(modelID, lciBeans[i]
							.getVersionDate());
					if (!MMIntegrationManager.isNullOrEmpty(finalState)) {
						rm.setCurrentState(modelID, lciBeans[i].getVersionDate(),
								finalState);

					}

					// Ensure that transition state indicators have been cleared
					// in the version table.
					rm.setInitialState(modelID, lciBeans[i].getVersionDate(), null);
					rm.setTargetState(modelID, lciBeans[i].getVersionDate(), null);

					rm.setReplacementVersion(modelID, lciBeans[i].getVersionDate(),
							0L);

					// Update integration state information in the version table.
					rm.setIntegrationStatus(modelID, lciBeans[i].getVersionDate(),
							"Consistent");
					rm.commit();

					// Mark the step as succeeded only if work was done for
					// this version.
					if (needsBinding || needsStop) {
						// Inert versions never had integrate.bindJMS marked failed, so they are
						// not marked succeeded either.
						rm.updateStepSucceeded(modelID, lciBeans[i]
								.getVersionDate(), "integrate.bindJMS");
						rm.commit();
					}

					// Disconnect and clear the Repository Manager instance.
					rm.disconnect();
					// The end notification below goes to every version, inert ones included, while
					// the start notification in configureCEI_BATCH skipped the inert ones.
					rm = null;
					// -------------------------------------------------------------------

					// -------------------------------------------------------------------
					// Send the integration-end notification for this model
					// version.
					LifecycleNotifier.sendVersionNotification(modelID, lciBeans[i]
							.getVersionDate(), null,
							"mon.model.integrate.end");

					// -------------------------------------------------------------------

					// Start deploys and updates, stop undo updates and undo
					// deploys.
					if (needsBinding) {
						if (log.isLoggable(Level.FINE))
							log
									.logp(
											Level.FINE,
											myClassName,
											methodName,
											"OM version is transitioning to '"
													+ lciBeans[i]
															.getTargetState()
													+ "' state. OMV application will now be started.  "
													+ "modelID: '"
													+ modelID
													+ "'  versionDate: "
													+ LifecycleVersionDate
															.format(lciBeans[i]
																	.getVersionDate()));

						rm = new LifecycleRepositoryManager();
						String application = rm.getApplication(lciBeans[i]
								.getModelID(), lciBeans[i].getVersionDate());

						// Disconnect and clear the Repository Manager instance.
						rm.disconnect();
						rm = null;

						// Start it only if it is not already running.
						if (!MMIntegrationManager.isStarted(application)) {
							// The application starts only after its repository records and the end
							// notification, so it comes up with its version already Consistent.
							lcServices.start(lciBeans[i].getModelID(),
									lciBeans[i].getVersionDate());

						}
					} else if (needsStop) {
						if (log.isLoggable(Level.FINE))
							log
									.logp(
											Level.FINE,
											myClassName,
											methodName,
											"OM version is transitioning to '"
													+ lciBeans[i]
															.getTargetState()
													+ "' state. OMV application will now be stopped.  "
													+ "modelID: '"
													+ modelID
													+ "'  versionDate: "
													+ LifecycleVersionDate
															.format(lciBeans[i]
																	.getVersionDate()));

						rm = new LifecycleRepositoryManager();
						String application = rm.getApplication(lciBeans[i]
								.getModelID(), lciBeans[i].getVersionDate());

						// Disconnect and clear the Repository Manager instance.
						rm.disconnect();
						rm = null;

						// Stop it only if it is running.
						if (MMIntegrationManager.isStarted(application)) {
							lcServices.stop(lciBeans[i].getModelID(),
									lciBeans[i].getVersionDate());
						}
					}
				}

				// -------------------------------------------------------------------
				// Finally, update the overall integration status to consistent.
				rm = new LifecycleRepositoryManager();
				rm.setAutoCommit(false);

				// The model becomes Consistent only after every version has been handled. A
				// failure inside the loop leaves it at BindJMS, so a restart resumes this step.
				rm.setIntegration(modelID, null, "Consistent");
				rm.commit();

				// Disconnect and clear the Repository Manager instance.
				rm.disconnect();
				rm = null;
				// -------------------------------------------------------------------
			}

		} // try
		catch (MMManagementException mme) {
			processException = mme;
			doRestart = false;
		} catch (SQLException sqle) {
			processException = sqle;
			// Again, only database errors schedule a restart.
			doRestart = true;
		} catch (LifecycleStepNotFoundException snf) {
			processException = snf;
			doRestart = false;
		} catch (LifecycleVersionNotFoundException vnf) {
			processException = vnf;
			doRestart = false;
		} catch (LifecycleModelNotFoundException mnf) {
			processException = mnf;
			doRestart = false;
		}

		// The repository manager is still around, so let's release it.
		if (rm != null) {
			try {
				rm.rollback();
			} catch (SQLException sqle) {
				// Don't let a rollback failure obscure any other problem.
				if (processException != null) {
					FFDCFilter.processException( processException, myClassName, "111", this );
					logAndRestartIntegration(processException, myClassName,
							methodName, false, modelID);
				}

				processException = sqle;
				doRestart = false;
			}

			// Disconnect and clear the Repository Manager instance.
			rm.disconnect();
			rm = null;
		}

		// If we had an error, log it and restart the work if requested.
		if (processException != null) {

			FFDCFilter.processException( processException, myClassName, "112", this );
			logAndRestartIntegration(processException, myClassName,
					methodName, doRestart, modelID);
		} else if (log.isLoggable(Level.INFO))
			log.logp(Level.INFO, myClassName, methodName,
					"***** 'GENERAL' integration sequence is COMPLETE.  modelID: '"
							+ modelID + "'");

		// --------------------------------------------------------------------------

		if (log.isLoggable(Level.FINER))
			log.exiting(myClassName, methodName);
	}

	// ***************************************************************************
	// <code>run</code>
	// ***************************************************************************
	/**
	 * This method runs work requests under a system identity.
	 * 
	 * @see Work#run()
	 * 
	 */
	public void run() {

		if (log.isLoggable(Level.FINEST)) {
			log.logp(Level.FINEST, myClassName, "run()", "FRID: "
					+ getFridAsString());
		}

		// Each request runs as the system identity. Any exception escaping the batch methods,
		// unchecked ones included, is caught below and recorded instead of being thrown back to
		// the work queue.
		try {
			// Run under a system as the identity.
			ContextManagerFactory.getInstance().runAsSystem(
					new PrivilegedExceptionAction() {

						public Object run() throws Exception {

							// This switch statement targets the right Function
							// Request ID (FRID).
							switch (getFrid()) {
							
							// -------------------------------------------------------------------
							// ===================================
							// configureCEI
							// ===================================
							case FRID_CEI_CONFIG: {

								// Each cast assumes the parameters built by the public method that
								// queued the request.
								configureCEI_BATCH((LifecycleIntegrationBean[]) fridParms[0]);
								break;
							}
							// -------------------------------------------------------------------
							// ===================================
							// drainQueue
							// ===================================
							case FRID_DRAIN_QUEUE: {

								drainQueue_BATCH((String) fridParms[0]);
								break;
							}
							// -------------------------------------------------------------------
							// ===================================
							// eventQueueDrained
							// ===================================
							case FRID_EVENT_QUEUE_DRAINED: {

								eventQueueDrained_BATCH((String) fridParms[0],
										((Long) fridParms[1]).longValue());
								break;
							}
							// -------------------------------------------------------------------
							// ===================================
							// bindJMS
							// ===================================
							case FRID_BIND_JMS: {

								bindJMS_BATCH((String) fridParms[0]);
								break;
							}
							// -------------------------------------------------------------------
							// ===================================
							// restartIntegration
							// ===================================
							case FRID_RESTART_INTEGRATION: {

								restartIntegration_BATCH((String) fridParms[0]);
								break;
							}
							// -------------------------------------------------------------------
							default: {
								// Log unexpected request type (log
								// message in this case).
								if (log.isLoggable(Level.FINEST)) {
									log
											.logp(
													Level.FINEST,
													myClassName,
													"run()",
													"Unknown function request ID. It will be discarded. FRID: "
															+ getFridAsString());
								}

								// An unknown ID does nothing and is only logged at FINEST.
								break;
							}
							}// switch ( frid )

							return null;

						}// public Object run()
					}); // PrivilegedExceptionAction
		}
		catch (Exception e) {
			FFDCFilter.processException( e, myClassName, "113", this );
		}

	}

	// ***************************************************************************
	// <code>release</code>
	// ***************************************************************************
	/**
	 * This method is required as part of the <code>Work</code> interface. No
	 * actions are taken by this implementation.
	 * 
	 * @see Work#release()
	 */
	public void release() {
	}

	// //
	// //
	//
	// The following entities relate to standard system-based functions, which
	// add additional requests to the general work queue.
	//
	// //
	// //

	// ***************************************************************************
	// <code>restartIntegration</code>
	// ***************************************************************************
	/**
	 * @see MMIntegration#restartIntegration( String, long )
	 * 
	 */
	@Override
	public void restartIntegration(String modelID, long delay) {
		String methodName = "restartIntegration";

		if (log.isLoggable(Level.FINER))
			log.entering(myClassName, methodName);

		// -------------------------------------------------------------------
		// Kick off a request in the integration work queue.
		try {
			Object[] fridParms = { modelID };
			MMIntegration_General w = new MMIntegration_General(
					FRID_RESTART_INTEGRATION, fridParms);

			// If we have to wait, then use the work queue timeout
			// functionality to account for the delay.
			if (delay == 0) {
				// A zero delay queues the work at once.
				LifecycleQueues.getWorkQueue().startWork(w);

			} else {
				// Negative delays fall back to the default period.
				long waitPeriod = (delay <= -1) ? 60000 : delay;

				// For example, a delay of -1 waits 60000 ms and a delay of 1500 waits 1500 ms. Any
				// negative value gives the one-minute default.
				if (log.isLoggable(Level.FINE))
					log
							.logp(
									Level.FINE,
									myClassName,
									methodName,
									"A delayed execution has been requested for the 'restartIntegration' task. "
											+ "Delay period: "
											+ waitPeriod
											+ " mSec   modelID: " + modelID);

				// Set the timeout and let go. There's no handshaking needed.
				LifecycleQueues.getWorkQueue().startWork(w, waitPeriod, false);

			}
		} catch (Exception e) {
			FFDCFilter.processException( e, myClassName, "113", this );
			// Damn, not good, but there's not much we can do about it here.
			if (log.isLoggable(Level.SEVERE))
				log.logp(Level.SEVERE, myClassName, methodName,
						LifecycleMessages.getMessage("LC0157"));
		}
		// --------------------------------------------------------------------------
		if (log.isLoggable(Level.FINER))
			log.exiting(myClassName, methodName);
	}

	// ***************************************************************************
	// <code>restartIntegration_BATCH</code>
	// ***************************************************************************
	/**
	 * This method is called asynchronously perform periodic re-start of
	 * integration processes.
	 * 
	 * @param modelID
	 *            - The model ID of the OM being integrated.
	 */
	private void restartIntegration_BATCH(String modelID) {
		String methodName = "restartIntegration_BATCH";

		if (log.isLoggable(Level.FINER))
			log.entering(myClassName, methodName);

		LifecycleRepositoryManager rm = null;
		Exception processException = null;
		boolean doRestart = false;
		LifecycleIntegrationBean[] lciBeans = null;
		String integrationStatus = null;
		boolean terminateRestart = false;
		// -------------------------------------------------------------------
		try {
			// Get all of the version integration information at one time.
			if (MMIntegrationManager.isNullOrEmpty(modelID)) {
				// An empty model ID ends the analysis before any repository access.
				log
						.logp(
								Level.FINE,
								myClassName,
								methodName,
								"OM model ID cannot me null or empty string. "
										+ "Integration restart analysis will not continue.");
				terminateRestart = true;
			} else {
				rm = new LifecycleRepositoryManager();
				// Nothing is written here, so the connection is released straight after the two
				// reads.
				lciBeans = rm.listIntegration(modelID);
				integrationStatus = rm.getIntegrationStatus(modelID);

				// Disconnect and clear the Repository Manager instance.
				rm.disconnect();
				rm = null;

				// Are there any integration details for this model? If not, then
				// there's no need anything else. Nothing to restart.
				if (MMIntegrationManager.isNullOrEmpty(integrationStatus)) {
					// Each check sets terminateRestart, and every later stage runs only while it
					// is false. The stages form an ordered chain in which the first match wins.
					log
							.logp(
									Level.FINE,
									myClassName,
									methodName,
									"OM integration status was found to be null or blank. Integration restart analysis "
											+ "will not continue.  modelID: '"
											+ modelID
											+ "'");
					terminateRestart = true;
				}

				if (lciBeans == null || lciBeans.length == 0) {
					log
							.logp(
									Level.FINE,
									myClassName,
									methodName,
									"OM integration lciBean set is null or empty. "
											+ "Integration restart analysis will not continue.");

					terminateRestart = true;
				}
			}
			// On to the work.
			if (!terminateRestart) {
				// Is the overall integration status "consistent"?
				if ("Consistent"
						.equalsIgnoreCase(integrationStatus)) {
					if (log.isLoggable(Level.FINE))
						log
								.logp(
										Level.FINE,
										myClassName,
										methodName,
										"The OM integration of type: "
												+ "GENERAL"
												+ "  is in a 'CONSISTENT' state. The integration work flow does not need to be "
												+ "restarted.  modelID: '"
												+ modelID + "'");
					terminateRestart = true;
				}

			}
			// Does the lifecycle process need to re-start the work?
			if (!terminateRestart) {

				// Status values are compared ignoring case. DistributeCEIConfig reruns the whole
				// CEI step with the beans just read.
				if ("DistributeCEIConfig"
						.equalsIgnoreCase(integrationStatus)) {
					// Restart this process at the step 'distribute CEI config'.
					if (log.isLoggable(Level.FINE))
						log
								.logp(
										Level.FINE,
										myClassName,
										methodName,
										"The OM integration of type: "
												+ "GENERAL"
												+ "  is being restarted at step: '"
												+ "configureCEI"
												+ "' '"
												+ "  modelID: '" + modelID
												+ "'");

					// configureCEI queues the work, so the CEI step restarts as separate work. An
					// empty bean set was already rejected above, and configureCEI_BATCH needs at
					// least one bean.
					configureCEI(lciBeans);
					terminateRestart = true;
				}
			}
			if (!terminateRestart) {

				if ("NeedCEIReboot"
						.equalsIgnoreCase(integrationStatus)) {
					// The integration stopped while waiting for the CEI
					// server reboot.

					// -------------------------------------------------------------------
					// Reset the 'reboot' step so we can check it again.

					// Instantiate a new repository manager so it can be sent
					// into the CEI restart methods.
					rm = new LifecycleRepositoryManager();
					rm.setAutoCommit(false);
					// The session needs the repository manager, so it is created before that
					// manager is disconnected.
					CEIConfigurationSession queueSession = MMIntegrationManager
							.getCEIConfigurationSession(modelID,
									rm);

					// The reboot step is reset to undone for every version before the new attempt.
					rm.updateStepUndone(lciBeans, "rebootCEI");
					rm.commit();

					// Disconnect and clear the Repository Manager instance.
					rm.disconnect();
					rm = null;
					// -------------------------------------------------------------------

					// -------------------------------------------------------------------
					// Attempt the CEI re-boot. If it succeeds, then we can
					// move on.
					// -------------------------------------------------------------------
					if (restartCEIServer(modelID, queueSession)) {

						// -------------------------------------------------------------------
						// This job is done and the system can automatically
						// advance to the next step of integration.
						rm = new LifecycleRepositoryManager();
						rm.setAutoCommit(false);

						// Marks the CEI re-boot step as 'succeeded'.
						rm.updateStepSucceeded(lciBeans, "rebootCEI");
						rm.commit();

						// Disconnect and clear the Repository Manager instance.
						rm.disconnect();
						rm = null;
						// -------------------------------------------------------------------

						// -------------------------------------------------------------------
						// Move on to the next step of integration.
						if (log.isLoggable(Level.FINE))
							log
									.logp(
											Level.FINE,
											myClassName,
											methodName,
											"CEI Server AUTOMATICALLY RE-BOOTED. The OM integration of type: "
													+ "GENERAL"
													+ "  has been restarted. "
													+ "The work flow will continue.  modelID: '"
													+ modelID + "'");

						// drainQueue is the next step both after an automatic reboot here and when
						// resuming at the DrainQueue status below.
						drainQueue(modelID);

					}
					// -------------------------------------------------------------------
					// If not, then wait for the client re-boot that must
					// occur here.
					else if (log.isLoggable(Level.FINE))
						log
								.logp(
										Level.FINE,
										myClassName,
										methodName,
										"CEI Server RE-BOOT REQUIRED. "
												+ "The OM integration of type: "
												+ "GENERAL"
												+ "  has been restarted and is waiting "
												+ "for a 'CEI Server Rebooted' event.  modelID: '"
												+ modelID + "'");

					// .......................
					terminateRestart = true;
					// .......................
				}

			}
			// Does the lifecycle process need to re-start the work?
			if (!terminateRestart) {

				if ("DrainQueue"
						.equalsIgnoreCase(integrationStatus)) {
					// Restart this process at the step 'drain queue'.
					if (log.isLoggable(Level.FINE))
						log
								.logp(
										Level.FINE,
										myClassName,
										methodName,
										"The OM integration of type: "
												+ "GENERAL"
												+ "  is being restarted at step: '"
												+ "drain queue"
												+ "'"
												+ "  OMVs may be restarted so "
												+ "that they can emit a 'queue drained' event back to the Lifecycle process.  modelID: '"
												+ modelID + "'");

					drainQueue(modelID);
					terminateRestart = true;
				}
			}

			// Does the lifecycle process need to re-start the work?
			if (!terminateRestart) {

				if ("BindJMS"
						.equalsIgnoreCase(integrationStatus)) {
					// Restart this process at the step 'bindJMS'.
					if (log.isLoggable(Level.FINE))
						log
								.logp(
										Level.FINE,
										myClassName,
										methodName,
										"The OM integration of type: "
												+ "GENERAL"
												+ "  is being restarted at step: '"
												+ "Bind JMS" + "'"
												+ "   modelID: '" + modelID
												+ "'");

					bindJMS(modelID);
					terminateRestart = true;
				}
			}
			// No supported integration status was found.
			if (!terminateRestart) {
				log
						.logp(
								Level.FINE,
								myClassName,
								methodName,
								"The OM integration of type: "
										+ "GENERAL"
										+ "  has an unsupported integration status value. The "
										+ "integration sequence will not be re-started.  Integration status: '"
										+ integrationStatus + "'  modelID: '"
										+ modelID + "'");
			}

		}// try

		catch (SQLException sqle) {
			processException = sqle;
			doRestart = true;
		} catch (LifecycleStepNotFoundException snf) {
			// Not likely to be recovered through a simple restart.
			processException = snf;
			doRestart = false;
		} catch (LifecycleModelNotFoundException mnf) {
			// Not likely to be recovered through a simple restart.
			processException = mnf;
			doRestart = false;
		} catch (MMManagementException mme) {
			processException = mme;
			// Unlike the other batch methods, this one also retries management failures.
			doRestart = true;
		}

		// The repository manager is still around, so let's release it.
		if (rm != null) {
			try {
				rm.rollback();
			} catch (SQLException sqle) {
				// Don't let a rollback failure obscure any other problem.
				if (processException != null) {
					FFDCFilter.processException( processException, myClassName, "114" , this);
					logAndRestartIntegration(processException, myClassName,
							methodName, false, modelID);
				}

				processException = sqle;
				doRestart = false;
			}

			// Disconnect and clear the Repository Manager instance.
			rm.disconnect();
			rm = null;
		}

		// If we had an error, log it and restart the work if requested.
		if (processException != null) {

			FFDCFilter.processException( processException, myClassName, "115", this);

			// This is logged at SEVERE directly instead of through logAndRestartIntegration, and
			// this method schedules any retry itself.
			log.logp(Level.SEVERE, myClassName, methodName, LifecycleMessages
					.getMessage("LC0802", new Object[] { modelID,
							MMIntegrationManager
									.getStackTrace(processException) }));

			if (doRestart) {
				// The retry is queued as a delayed request 6 through restartIntegration. Each
				// retry that fails again with a retried error type schedules another one a minute
				// later.
				long restartDelay = 60000; // One minute
				restartIntegration(modelID, restartDelay);
			}
		}

		// --------------------------------------------------------------------------

		if (log.isLoggable(Level.FINER))
			log.exiting(myClassName, methodName);
	}

}// class MMIntegration_General
