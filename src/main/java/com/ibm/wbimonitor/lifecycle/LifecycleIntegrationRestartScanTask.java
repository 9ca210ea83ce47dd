package com.ibm.wbimonitor.lifecycle;

import com.ibm.wbimonitor.lifecycle.spi.beans.LifecycleIntegrationBean;
import com.ibm.wbimonitor.lifecycle.spi.exceptions.LifecycleModelNotFoundException;
import com.ibm.websphere.asynchbeans.Work;
import com.ibm.ws.ffdc.FFDCFilter;

import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Work item that checks the integration status of every model in the repository. It restarts the
 * integrations of any model whose status is not "Consistent".
 */
public class LifecycleIntegrationRestartScanTask implements Work {
	public final static String COPYRIGHT = "(C) Copyright IBM Corporation 2006, 2007."; //$NON-NLS-1$
	private static Logger log = Logger.getLogger(LifecycleIntegrationRestartScanTask.class.getName(), "com.ibm.wbimonitor.lifecycle.i18n.messages"); //$NON-NLS-1$ //$NON-NLS-2$
	private static final String myClassName = LifecycleIntegrationRestartScanTask.class.getName();

	/**
	 * This method will create and start the integration restart scan work.
	 */
	public static void create() {
		String m = "create()"; //$NON-NLS-1$
		if (log.isLoggable(Level.FINER)) {
			log.entering(myClassName, m);
		}
		
		try {
			// LC0110 is logged only if startWork returned without throwing. Any exception is
			// recorded through FFDC and LC0157 and is not rethrown.
			LifecycleQueues.getWorkQueue().startWork(new LifecycleIntegrationRestartScanTask());
				
			if (log.isLoggable(Level.INFO)) {
				log.logp(Level.INFO, myClassName, m, LifecycleMessages.getMessage("LC0110", myClassName)); //$NON-NLS-1$
			}
		} catch (Exception e) {
			FFDCFilter.processException(e,myClassName,"101"); //$NON-NLS-1$
			if (log.isLoggable(Level.SEVERE)) {
				log.logp(Level.SEVERE, myClassName, m, LifecycleMessages.getMessage("LC0157"));
			}
		}

		if (log.isLoggable(Level.FINER)) {
			log.exiting(myClassName, m);
		}
	}

	/**
	 * Each query uses its own manager, disconnected and nulled right away. So no connection stays
	 * open during restartIntegration, and the finally block disconnects only a manager left open
	 * by an exception.
	 */
	private void scanRepositoryDatabase() {
		String m = "scanRepositoryDatabase";
		LifecycleRepositoryManager mgr = null;
		Exception firstException = null;
		int nRestarts = 0;
		boolean dsError = false;

		if (log.isLoggable(Level.FINER)) {
			log.entering(myClassName, m);
		}

		try {
			// Create the Repository manager.
			mgr = new LifecycleRepositoryManager();
			mgr.setAutoCommit(false);
			String modelIDs[] = mgr.getModelIDs();

			// Disconnect the Repository manager
			mgr.disconnect();
			mgr = null;

			if (modelIDs == null) {
				if (log.isLoggable(Level.FINE)) {
					log.logp(Level.FINE, myClassName, m, "The repository database does not contain any models.");
				}
			} else {
				for (String modelID : modelIDs) {

					// Instantiate repository manager so querying the OMV integration status
					// can be done. 
					mgr = new LifecycleRepositoryManager();
					mgr.setAutoCommit(false);
					String status = mgr.getIntegrationStatus(modelID);
					mgr.disconnect();
					mgr = null;

					// Integration status query against the OMV repository may tell us
					// the OMV states are no longer consistent for this monitor model.
					// The OMV integration(s) for this monitor model should be restarted.
					if (!"Consistent".equals(status)) {
						if (log.isLoggable(Level.INFO)) {
							log.logp(Level.INFO, myClassName, m, LifecycleMessages.getMessage("LC0626", modelID));
						}
						// Instantiate repository manager so query for OMV integration row
						// can be done.
						mgr = new LifecycleRepositoryManager();
						mgr.setAutoCommit(false);

						// Query for OMV integration row. 
						LifecycleIntegrationBean bean[] = mgr.listIntegration(modelID);
						mgr.disconnect();
						mgr = null;

						// Restart the OMV integration(s) for this monitor model. 
						MMIntegrationManager.restartIntegration(bean);
						nRestarts++;
					}
				}

				if (log.isLoggable(Level.FINE)) {
					log.logp(Level.FINE, myClassName, m, "SCAN COMPLETE  Scan of repository database has completed. Total OMV integrations re-started: " + nRestarts);
				}
			}
		} catch (LifecycleModelNotFoundException e) {
			firstException = e;
			dsError = false;
		} catch (SQLException e) {
			firstException = e;
			dsError = true;
		} finally {
			if (mgr != null) {
				mgr.disconnect();
				mgr = null;
			}
		}

		// Only SQLException sets dsError, so only database errors reschedule, after 1*60*1000 =
		// 60000 ms. The rerun starts again from the first model with nRestarts back at 0, and
		// retries are never capped.
		if (firstException != null && dsError) {
			// On a database error, retry the scan in one minute.
			LifecycleQueues.getWorkQueue().startWork(this, 1 * 60 * 1000, false);
		}

		if (log.isLoggable(Level.FINER)) {
			log.exiting(myClassName, m);
		}
	}

	
	
	public void run() {
		String m = "run()"; //$NON-NLS-1$
		if (log.isLoggable(Level.FINER)) {
			log.entering(myClassName, m);
		}

		if (log.isLoggable(Level.INFO)) {
			log.logp(Level.INFO, myClassName, m, LifecycleMessages.getMessage("LC0109", myClassName));
		}

		scanRepositoryDatabase();

		if (log.isLoggable(Level.FINER)) {
			log.exiting(myClassName, m);
		}
	}

	/**
	 * Nothing is done, so a release request does not cut short a scan in progress.
	 */
	public void release() {
		return;
	}
}
