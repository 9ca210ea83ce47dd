/*
 * Background work that retries configureCEIDistribution for one model version. create queues a new
 * instance on the lifecycle work queue, which starts it after the given delay. run calls the
 * service as the system identity with state "active". When the result code is -1 and retries
 * remain, run schedules a fresh instance with one fewer retry. The chain ends after a non -1
 * result, when retries reach zero, or when the call throws.
 */
package com.ibm.wbimonitor.lifecycle;

import com.ibm.wbimonitor.lifecycle.spi.LifecycleVersionDate;
import com.ibm.websphere.asynchbeans.Work;
import com.ibm.ws.ffdc.FFDCFilter;
import com.ibm.ws.security.core.ContextManagerFactory;

import java.security.PrivilegedExceptionAction;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A one shot timed background task, that calls
 * LifecycleServices.configureCEIDistribution.
 * This will drive the resumption of a failed configureCEIDistribution.
 */
public class LifecycleConfigureCEIDistributionTask implements Work {

	public static final String COPYRIGHT =
			"(C) Copyright IBM Corporation 2007."; //$NON-NLS-1$

	private static final String className =
			LifecycleConfigureCEIDistributionTask.class.getName();

	private static final Logger log =
			Logger
					.getLogger(className, "com.ibm.wbimonitor.lifecycle.i18n.messages"); //$NON-NLS-1$

	/**
	 * Set to null by release.
	 */
	private LifecycleServices ls = null;

	private String modelID;

	private long versionDate;

	/**
	 * Used unchanged as the start delay for every rescheduled attempt.
	 */
	private int delay;

	/**
	 * Reschedules still allowed; retry 2 permits at most three service calls in total.
	 */
	private int retry;

	/**
	 * Private, so instances are only made and queued through create.
	 */
	private LifecycleConfigureCEIDistributionTask(LifecycleServices ls,
			String modelID, long versionDate, int delay, int retry) {
		this.ls = ls;
		this.modelID = modelID;
		this.versionDate = versionDate;
		this.delay = delay;
		this.retry = retry;
	}

	/**
	 * Schedules the task for processing.
	 */
	public static void create(LifecycleServices ls, String modelID,
			long versionDate, int delay, int retry) {

		if (log.isLoggable(Level.FINER)) {
			log
					.entering(className, "create( String, long, int, int )", new Object[] { modelID, //$NON-NLS-1$
							new Long(versionDate), new Integer(delay),
							new Integer(retry) });
		}

		// The instance runs later on the queue after the delay; nothing runs in this call.
		LifecycleQueues
				.getWorkQueue()
				.startWork(
						new LifecycleConfigureCEIDistributionTask(ls, modelID,
								versionDate, delay, retry), delay, false);

		if (log.isLoggable(Level.INFO)) {
			log.logp(Level.INFO, className, "create( String, long, int, int )", //$NON-NLS-1$
					LifecycleMessages.getMessage(
							"LC0108", //$NON-NLS-1$
							new Object[] { className, modelID,
									LifecycleVersionDate.format(versionDate),
									new Integer(delay), new Integer(retry) }));
		}

		if (log.isLoggable(Level.FINER)) {
			log.exiting(className, "create( String, long, int, int )"); //$NON-NLS-1$
		}
	}

	public void run() {

		if (log.isLoggable(Level.FINER)) {
			log.entering(className, "run()"); //$NON-NLS-1$
		}

		if (log.isLoggable(Level.INFO)) {
			log
					.logp(Level.INFO, className, "run()", LifecycleMessages
							.getMessage("LC0109", className)); //$NON-NLS-1$ //$NON-NLS-2$
		}

		try {
			// The action runs with the system identity instead of the caller's.
			ContextManagerFactory.getInstance().runAsSystem(
					new PrivilegedExceptionAction() {
						public Object run() throws Exception {
							// a result code of -1 marks a failed attempt
							if (ls.configureCEIDistribution(modelID,
									versionDate, "active").getResultCode() == -1L //$NON-NLS-1$
									&& retry > 0) {
								// --retry lowers this instance's field before it is passed on, so
								// the new task starts with one fewer retry; with retry 1, a
								// failure schedules a task with 0, and that task does not
								// reschedule if it fails.
								create(ls, modelID, versionDate, delay, --retry);
							}
							return null;
						}
					});
		} catch (Exception e) {
			// An exception ends the chain: it is recorded and logged, and nothing is rescheduled.
			FFDCFilter
					.processException(
							e,
							className,
							"101", this); //$NON-NLS-1$
			LifecycleHelper.logException(log, className, "run()", e); //$NON-NLS-1$
		}

		if (log.isLoggable(Level.FINER)) {
			log.exiting(className, "run()"); //$NON-NLS-1$
		}
	} // run

	/**
	 * Drops the reference to the services object.
	 */
	public void release() {
		ls = null;
	}
}
