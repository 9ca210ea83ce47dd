/*
 * Background work that drives a delayed retry of createAlphabloxCubes for one model version.
 * create puts a new instance on the lifecycle work queue with the given start delay. run calls the
 * service as the system identity. When that call returns result code -1 and retries remain, run
 * queues a fresh instance with the retry count lowered by one. An exception from the call is
 * recorded and logged, and nothing is queued after it.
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
 * LifecycleServices.createAlphabloxCubes. This will drive the resumption of a
 * failed createAlphabloxCubes.
 */
public class LifecycleCreateAlphabloxCubesTask implements Work {

	public static final String COPYRIGHT =
			"\ufffd Copyright IBM Corporation 2008."; //$NON-NLS-1$

	private static final String className =
			LifecycleCreateAlphabloxCubesTask.class.getName();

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
	 * The same delay applies to the first attempt and to every rescheduled one.
	 */
	private int delay;

	/**
	 * Number of reschedules left; a run that fails with retry 0 queues nothing more.
	 */
	private int retry;

	/**
	 * Only create builds instances, and it always queues them.
	 */
	private LifecycleCreateAlphabloxCubesTask(LifecycleServices ls,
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
					.entering(className,
							"create( String, long, int, int )", new Object[] { modelID, //$NON-NLS-1$
									new Long(versionDate), new Integer(delay),
									new Integer(retry) });
		}

		// Queued work starts after the delay; create itself returns at once.
		LifecycleQueues.getWorkQueue().startWork(
				new LifecycleCreateAlphabloxCubesTask(ls, modelID, versionDate,
						delay, retry), delay, false);

		if (log.isLoggable(Level.INFO)) {
			log
					.logp(Level.INFO, className, "create( String, long, int, int )", //$NON-NLS-1$
							LifecycleMessages
									.getMessage(
											"LC0108", //$NON-NLS-1$
											new Object[] { className, modelID,
													LifecycleVersionDate
															.format(versionDate),
													new Integer(delay),
													new Integer(retry) }));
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
			log.logp(Level.INFO, className, "run()", LifecycleMessages
					.getMessage("LC0109", className)); //$NON-NLS-1$ //$NON-NLS-2$
		}

		try {
			// The privileged action makes the service call under the system identity.
			ContextManagerFactory.getInstance().runAsSystem(
					new PrivilegedExceptionAction() {
						public Object run() throws Exception {
							// a result code of -1 marks a failed attempt
							if (ls.createAlphabloxCubes(modelID,
									versionDate).getResultCode() == -1L
									&& retry > 0) {
								// The decrement changes this instance's own field and passes the
								// lower value on; starting from 2, at most three attempts run in
								// total.
								create(ls, modelID, versionDate, delay, --retry);
							}
							return null;
						}
					});
		} catch (Exception e) {
			// An exception from the service call is recorded and logged, and no new attempt is
			// queued.
			FFDCFilter.processException(e, className, "101", this); //$NON-NLS-1$
			LifecycleHelper.logException(log, className, "run()", e); //$NON-NLS-1$
		}

		if (log.isLoggable(Level.FINER)) {
			log.exiting(className, "run()"); //$NON-NLS-1$
		}
	} // run

	/**
	 * Drops the services reference held by this instance.
	 */
	public void release() {
		ls = null;
	}
}
