/*
 * Runs lifecycle operations on monitor model versions, such as changing KPI cache settings, moving
 * MC instances to a newer version and migrating KPIs from an earlier one. Each version operation
 * takes the same path: validate arguments, open a LifecycleRepositoryManager with auto-commit off,
 * confirm the versions exist, evaluate step preconditions, then write and commit the step state.
 * Every handled exception becomes a LifecycleResultsBean through LifecycleHelper. A local save
 * flag marks uncommitted work so the shared cleanup block can roll back before it calls
 * updateResult and disconnects. Public operations are synchronized on the instance, so one
 * instance runs them one at a time.
 */
package com.ibm.wbimonitor.lifecycle;

import com.ibm.wbimonitor.lifecycle.mbeans.KPIServicesMBeanImpl;
import com.ibm.wbimonitor.lifecycle.spi.LifecycleVersionDate;
import com.ibm.wbimonitor.lifecycle.spi.beans.LifecycleCEIConfigBean;
import com.ibm.wbimonitor.lifecycle.spi.beans.LifecycleResultsBean;
import com.ibm.wbimonitor.lifecycle.spi.exceptions.LifecycleModelExistsException;
import com.ibm.wbimonitor.lifecycle.spi.exceptions.LifecycleModelNotFoundException;
import com.ibm.wbimonitor.lifecycle.spi.exceptions.LifecycleStepNotFoundException;
import com.ibm.wbimonitor.lifecycle.spi.exceptions.LifecycleVersionExistsException;
import com.ibm.wbimonitor.lifecycle.spi.exceptions.LifecycleVersionNotFoundException;
import com.ibm.wbimonitor.lifecycle.spi.exceptions.LifecycleVersionSchemaExistsException;
import com.ibm.wbimonitor.observationmgr.lifecycle.WsadminUtils;
import com.ibm.wbimonitor.observationmgr.spi.Scope;
import com.ibm.websphere.management.Session;
import com.ibm.ws.ffdc.FFDCFilter;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.sql.SQLException;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.management.ObjectName;

/**
 * Lifecycle service operations for monitor models.
 */
public class LifecycleServices {
	/** Name of the class. */
	private static final String className = LifecycleServices.class.getName();

	/** Logger. */
	private static final Logger log = Logger.getLogger(className, "com.ibm.wbimonitor.lifecycle.i18n.messages");

	/**
	 * Changes the KPI cache refresh interval of a monitor model version.
	 * 
	 * @param modelId the UUID of the monitor model
	 * @param versionDate the version date
	 * @param interval the refresh interval
	 * @return the operation result
	 */
	public synchronized LifecycleResultsBean setKpiCacheRefreshInterval(String modelId, long versionDate, short interval) {
		// Entry tracing is built only when FINER is enabled, so the arguments are not boxed into
		// an array otherwise.
		if (log.isLoggable(Level.FINER)) {
			log.entering(className, "setKpiCacheRefreshInterval( String, long, short )", new Object[] { modelId,
					new Long(versionDate), new Short(interval) });
		}

		// result stays null until a branch or catch sets it; every handled path assigns it before
		// cleanup.
		LifecycleResultsBean result = null;
		LifecycleRepositoryManager repository = null;
		// save is true only between the first write and its commit; if an exception leaves that
		// window, the cleanup block still sees it set and rolls back.
		boolean save = false;

		try {
			// ARGS VALIDATION
			if ((modelId == null) || "".equals(modelId))
				throw new IllegalArgumentException("modelID=" + ((modelId == null) ? "null" : "\"\""));
			// A version date of 0 passes and only negatives are rejected; because interval is a
			// short, values that pass its check range from 0 to 32767.
			if ((versionDate < 0))
				throw new IllegalArgumentException("versionDate=" + versionDate);
			if ((interval < 0))
				throw new IllegalArgumentException("interval=" + interval);

			// CONNECT
			repository = new LifecycleRepositoryManager();
			// With auto-commit off, the interval update is stored only at the explicit commit
			// below and can be rolled back if anything in between fails.
			repository.setAutoCommit(false);
			
			// VERSION VALIDATION
			if (!repository.isVersion(modelId, versionDate)) {
				// Checking existence first means an unknown version yields a version-not-found
				// result and never reaches the update.
				throw new LifecycleVersionNotFoundException(modelId, versionDate);
			}
			
			// DO
			save = true;
			// save brackets exactly this update and its commit, so a failure after the commit
			// returns no longer triggers a rollback.
			repository.setKpiCacheRefreshInterval(modelId, versionDate, interval);
			repository.commit();
			save = false;
			// The message is built after the commit, so it reports only a change that has already
			// been stored.
			String message = LifecycleMessages.getMessage("LC0104", new Object[] { modelId,
					LifecycleVersionDate.format(versionDate), Short.valueOf(interval) });
			if (log.isLoggable(Level.INFO)) {
				log.logp(Level.INFO, className, "setKpiCacheRefreshInterval( String, long, short )", message);
			}
			// Result code 1 marks success; migrateKpis treats exactly 1L from the KPI service the
			// same way.
			result = new LifecycleResultsBean(1L, null, new String[] { message });
			
		} catch (IllegalArgumentException e) {
		    // Each catch reports to FFDC and converts the exception into a failure result, so the
		    // method returns a bean instead of throwing these types.
		    FFDCFilter.processException(e, className, "390", this);
			result = LifecycleHelper
					.logIllegalArgumentException(log, className, "setKpiCacheRefreshInterval( String, long, short )", e);
		} catch (SQLException e) {
		    FFDCFilter.processException(e, className, "391", this);
			result = LifecycleHelper.logNoAccessException(log, className, "setKpiCacheRefreshInterval( String, long, short )", e);
		} catch (LifecycleVersionNotFoundException e) {
		    FFDCFilter.processException(e, className, "392", this);
			result = LifecycleHelper
					.logVersionNotFoundException(log, className, "setKpiCacheRefreshInterval( String, long, short )", e);
		}

		// repository is still null when argument validation fails before connecting, so cleanup is
		// skipped but the notification below still goes out with the failure result.
		if (repository != null) {
			// Rollback comes before updateResult, so uncommitted writes are discarded before the
			// result is handed over on the same connection.
			if (save)
				LifecycleHelper.rollback(log, className, "setKpiCacheRefreshInterval( String, long, short )", result,
						repository);
			LifecycleHelper.updateResult(log, className, "setKpiCacheRefreshInterval( String, long, short )", modelId,
					versionDate, "setKPICacheRefreshInterval", result, repository);
			// Disconnect runs on every path that opened a repository, whether the operation
			// succeeded or failed.
			repository.disconnect();
			repository = null;
		}

		// The notification is sent for success and failure alike; the result bean carries the
		// outcome.
		LifecycleNotifier.sendVersionNotification(modelId, versionDate, result,
				"mon.version.setKPICacheRefreshInterval");

		if (log.isLoggable(Level.FINER)) {
			log.exiting(className, "setKpiCacheRefreshInterval( String, long, short )", result);
		}
		return result;
	}


	/**
	 * Requests the contents of the KPI cache to be cleared.
	 * 
	 * @return the operation result
	 */
	public synchronized LifecycleResultsBean clearKpiCache() {
		if (log.isLoggable(Level.FINER)) {
			log.entering(className, "clearKpiCache()");
		}

		LifecycleResultsBean result = null;
		LifecycleRepositoryManager repository = null;

		// Auto-commit is left at its default and no save flag is kept, so nothing is rolled back
		// and updateResult is never called for this operation.
		try {
			// CONNECT
			repository = new LifecycleRepositoryManager();
			
			// DO
			repository.clearKpiCache();
			String message = LifecycleMessages.getMessage("LC0103");
			if (log.isLoggable(Level.INFO)) {
				log.logp(Level.INFO, className, "clearKpiCache()", message);
			}
			result = new LifecycleResultsBean(1L, null, new String[] { message });
			
		} catch (SQLException e) {
		    FFDCFilter.processException(e, className, "393", this);
			result = LifecycleHelper.logNoAccessException(log, className, "clearKpiCache()", e);
		} catch (Exception e) {
		    FFDCFilter.processException(e, className, "394", this);
			result = LifecycleHelper.logException(log, className, "clearKpiCache()", e);
		}

		// Unlike the version operations, this one sends no version notification after
		// disconnecting.
		if (repository != null) {
			repository.disconnect();
			repository = null;
		}

		if (log.isLoggable(Level.FINER)) {
			log.exiting(className, "clearKpiCache()", result);
		}
		return result;
	}
	
	/**
	 * Requests the MC instances from this version date to
	 * be moved to the destination version date.
	 * 
	 * @param modelID the UUID of the monitor model
	 * @param versionDate the version date
	 * @param toVersionDate the destination version date
	 * @param activeInstancesOnly must be true: only active instances are moved
	 * @return the operation result
	 */
	public synchronized LifecycleResultsBean moveMCInstances(String modelID, long versionDate,
			long toVersionDate, boolean activeInstancesOnly) {
		if (log.isLoggable(Level.FINER)) {
			log.entering(className, "moveMCInstances( String, long, long, boolean )", new Object[] { modelID,
					new Long(versionDate), new Long(toVersionDate), Boolean.valueOf(activeInstancesOnly) });
		}

		LifecycleResultsBean result = null;
		String problem = null;
		LifecycleRepositoryManager repository = null;
		boolean save = false;

		try {
			// ARGS VALIDATION
			if ((modelID == null) || "".equals(modelID))
				throw new IllegalArgumentException("modelID=" + ((modelID == null) ? "null" : "\"\""));
			if ((versionDate < 0))
				throw new IllegalArgumentException("versionDate=" + versionDate);
			if ((toVersionDate < 0))
				throw new IllegalArgumentException("toVersionDate=" + toVersionDate);
			// The destination must be strictly newer: with versionDate 100, a toVersionDate of 100
			// or 50 is rejected and 200 passes.
			if ((toVersionDate <= versionDate))
				throw new IllegalArgumentException("toVersionDate <= VersionDate");
			// Only moving active instances is supported, so passing false always fails validation.
			if (!activeInstancesOnly)
				throw new IllegalArgumentException("activeInstancesOnly=false");

			// CONNECT
			repository = new LifecycleRepositoryManager();
			repository.setAutoCommit(false);

			// VERSION VALIDATION
			if (!repository.isVersion(modelID, versionDate))
				throw new LifecycleVersionNotFoundException(modelID, versionDate);
			// Both versions must exist; the source is checked first, so if both are missing the
			// exception names the source date.
			if (!repository.isVersion(modelID, toVersionDate))
				throw new LifecycleVersionNotFoundException(modelID, toVersionDate);
			
			// STEP PRECONDITIONS
			problem = (!isEventQueueRecoverable(modelID, versionDate, repository) ? "isEventQueueRecoverable=false" :
					(isMCInstancesMoved(modelID, versionDate, repository) ? "isMCInstancesMoved=true" :
					(!isSchemaCreated(modelID, toVersionDate, repository) ? "isSchemaCreated=false" :
					(!isInstalled(modelID, toVersionDate, repository) ? "isInstalled=false" :
					(!isActive(modelID, toVersionDate, repository) ? null : "isActive=true")))));
			// The precondition chain stops at the first check that fails and names it in problem;
			// null means all five passed, the last of which requires isActive to be false for the
			// destination version.
			if (problem == null) {
				save = true;
				// The step is marked failed and committed before the move runs, so if the move
				// throws or never finishes, the stored step state is already failed.
				repository.updateStepFailed(modelID, versionDate, "moveMCInstances");
				repository.commit();
				
				boolean instancesMoved = false;
				// The inner catch keeps a failed move inside this method: it builds a step-failed
				// result and leaves save true, so cleanup rolls back anything uncommitted while
				// the failed marker stays committed.
				try {
					String message = repository.moveMCInstances(modelID, versionDate, toVersionDate, activeInstancesOnly);
					result = new LifecycleResultsBean(1L, null, new String[] { message });
					instancesMoved = true;
				} catch (Exception e) {
				    FFDCFilter.processException(e, className, "395", this);
					result = LifecycleHelper.logStepFailed(log, className, "moveMCInstances( String, long, long, boolean )", null,
							modelID, versionDate, "moveMCInstances", e);
				}

				// Only a successful move reaches updateStepSucceeded; its commit clears save, and
				// logStepCompleted receives the bean holding the move's message.
				if (instancesMoved) {
					repository.updateStepSucceeded(modelID, versionDate, "moveMCInstances");
					repository.commit();
					save = false;
					result = LifecycleHelper.logStepCompleted(log, className, "moveMCInstances( String, long, long, boolean )", result,
							modelID, versionDate, "moveMCInstances");
				}
			} else {
				// A precondition failure writes nothing, so save stays false and cleanup does not
				// roll back.
				result = LifecycleHelper.logStepNotAllowed(log, className, "moveMCInstances( String, long, long, boolean )", null,
						modelID, versionDate, "moveMCInstances", problem);
			}
			
		} catch (IllegalArgumentException e) {
		    FFDCFilter.processException(e, className, "396", this);
			result = LifecycleHelper.logIllegalArgumentException(log, className, "moveMCInstances( String, long, long, boolean )", e);
		} catch (SQLException e) {
		    FFDCFilter.processException(e, className, "397", this);
			result = LifecycleHelper.logNoAccessException(log, className, "moveMCInstances( String, long, long, boolean )", e);
		} catch (LifecycleStepNotFoundException e) {
		    FFDCFilter.processException(e, className, "398", this);
			result = LifecycleHelper.logStepNotFoundException(log, className, "moveMCInstances( String, long, long, boolean )", e);
		} catch (LifecycleVersionNotFoundException e) {
		    FFDCFilter.processException(e, className, "399", this);
			result = LifecycleHelper.logVersionNotFoundException(log, className, "moveMCInstances( String, long, long, boolean )", e);
		}

		if (repository != null) {
			if (save)
				LifecycleHelper.rollback(log, className, "moveMCInstances( String, long, long, boolean )", result, repository);
			LifecycleHelper.updateResult(log, className, "moveMCInstances( String, long, long, boolean )", modelID, versionDate, "moveMCInstances", result,
					repository);
			repository.disconnect();
			repository = null;
		}

		LifecycleNotifier.sendVersionNotification(modelID, versionDate, result,
				"mon.version.setKPICacheRefreshInterval");

		if (log.isLoggable(Level.FINER)) {
			log.exiting(className, "moveMCInstances( String, long, long, boolean )", result);
		}
		return result;
	}

	/**
	 * Records the moveMCInstances step of this version date as succeeded.
	 * 
	 * @param modelID the UUID of the monitor model
	 * @param versionDate the version date
	 * @param toVersionDate the destination version date
	 * @return the operation result
	 */
	public synchronized LifecycleResultsBean confirmMoveMCInstances(String modelID, long versionDate, long toVersionDate) {
		if (log.isLoggable(Level.FINER)) {
			log.entering(className, "confirmMoveMCInstances( String, long, long, boolean )", new Object[] { modelID,
					new Long(versionDate), new Long(toVersionDate) });
		}

		LifecycleResultsBean result = null;
		String problem = null;
		LifecycleRepositoryManager repository = null;
		boolean save = false;

		try {
			// ARGS VALIDATION
			if ((modelID == null) || "".equals(modelID))
				throw new IllegalArgumentException("modelID=" + ((modelID == null) ? "null" : "\"\""));
			if ((versionDate < 0))
				throw new IllegalArgumentException("versionDate=" + versionDate);
			if ((toVersionDate < 0))
				throw new IllegalArgumentException("toVersionDate=" + toVersionDate);
			// The argument rules match moveMCInstances, except that there is no
			// activeInstancesOnly flag to check.
			if ((toVersionDate <= versionDate))
				throw new IllegalArgumentException("toVersionDate <= VersionDate");

			// CONNECT
			repository = new LifecycleRepositoryManager();
			repository.setAutoCommit(false);

			// VERSION VALIDATION
			if (!repository.isVersion(modelID, versionDate))
				throw new LifecycleVersionNotFoundException(modelID, versionDate);
			if (!repository.isVersion(modelID, toVersionDate))
				throw new LifecycleVersionNotFoundException(modelID, toVersionDate);
			
			// STEP PRECONDITIONS
			problem = (!isEventQueueRecoverable(modelID, versionDate, repository) ? "isEventQueueRecoverable=false" :
					(isMCInstancesMoved(modelID, versionDate, repository) ? "isMCInstancesMoved=true" :
					(!isSchemaCreated(modelID, toVersionDate, repository) ? "isSchemaCreated=false" :
					(!isInstalled(modelID, toVersionDate, repository) ? "isInstalled=false" :
					(!isActive(modelID, toVersionDate, repository) ? null : "isActive=true")))));
			// The preconditions are the same as for moveMCInstances, but no move is performed
			// here; only the step state changes to succeeded.
			if (problem == null) {
				save = true;
				repository.updateStepSucceeded(modelID, versionDate, "moveMCInstances");
				repository.commit();
				// save covers just this one update and commit, so rollback happens only if one of
				// them throws.
				save = false;
				
				// result is still null at this point, so logStepCompleted gets no earlier bean to
				// build on.
				result = LifecycleHelper.logStepCompleted(log, className, "confirmMoveMCInstances( String, long, long, boolean )", result,
						modelID, versionDate, "moveMCInstances");
			} else {
				result = LifecycleHelper.logStepNotAllowed(log, className, "confirmMoveMCInstances( String, long, long, boolean )", null,
						modelID, versionDate, "moveMCInstances", problem);
			}
			
		} catch (IllegalArgumentException e) {
		    FFDCFilter.processException(e, className, "400", this);
			result = LifecycleHelper.logIllegalArgumentException(log, className, "confirmMoveMCInstances( String, long, long, boolean )", e);
		} catch (SQLException e) {
		    FFDCFilter.processException(e, className, "401", this);
			result = LifecycleHelper.logNoAccessException(log, className, "confirmMoveMCInstances( String, long, long, boolean )", e);
		} catch (LifecycleStepNotFoundException e) {
		    FFDCFilter.processException(e, className, "402", this);
			result = LifecycleHelper.logStepNotFoundException(log, className, "confirmMoveMCInstances( String, long, long, boolean )", e);
		} catch (LifecycleVersionNotFoundException e) {
		    FFDCFilter.processException(e, className, "403", this);
			result = LifecycleHelper.logVersionNotFoundException(log, className, "confirmMoveMCInstances( String, long, long, boolean )", e);
		}

		if (repository != null) {
			if (save)
				LifecycleHelper.rollback(log, className, "confirmMoveMCInstances( String, long, long, boolean )", result,
						repository);
			LifecycleHelper.updateResult(log, className, "confirmMoveMCInstances( String, long, long, boolean )", modelID,
					versionDate, "moveMCInstances", result, repository);
			repository.disconnect();
			repository = null;
		}

		LifecycleNotifier.sendVersionNotification(modelID, versionDate, result,
				"mon.version.setKPICacheRefreshInterval");

		if (log.isLoggable(Level.FINER)) {
			log.exiting(className, "confirmMoveMCInstances( String, long, long, boolean )", result);
		}
		return result;
	}

	/**
	 * Migrates the KPIs of the previous version date whose schema is created
	 * to this version date.
	 */
	synchronized LifecycleResultsBean migrateKpis(String modelID, long versionDate) {
		if (log.isLoggable(Level.FINER)) {
			log.entering(className, "migrateKpis( String, long )", new Object[] { modelID, new Long(versionDate) });
		}

		LifecycleResultsBean result = null;
		String problem = null;
		LifecycleRepositoryManager repository = null;
		boolean save = false;

		try {
			// ARGS VALIDATION
			if ((modelID == null) || "".equals(modelID))
				throw new IllegalArgumentException("modelID=" + ((modelID == null) ? "null" : "\"\""));
			if ((versionDate < 0))
				throw new IllegalArgumentException("versionDate=" + versionDate);

			// CONNECT
			repository = new LifecycleRepositoryManager();
			repository.setAutoCommit(false);

			// VERSION VALIDATION
			if (!repository.isVersion(modelID, versionDate))
				throw new LifecycleVersionNotFoundException(modelID, versionDate);

			// STEP PRECONDITIONS
			long previousVersionDate = getPreviousVersionDate(modelID, versionDate, repository);
			// A previous version counts only if its date is positive; getPreviousVersionDate
			// returns 0 when no earlier version has a created schema, and that case becomes the
			// problem string.
			problem = ((previousVersionDate > 0) ? null : "getPreviousVersionDate=0");
			if (problem == null) {
				save = true;
				// As in moveMCInstances, the failed marker is committed before the KPI migration,
				// so an interrupted migration stays recorded as failed.
				repository.updateStepFailed(modelID, versionDate, "migrateKpis");
				repository.commit();

				// The KPI service gets the previous schema-created version as source and this
				// version as target, and its result code decides which branch follows.
				LifecycleResultsBean kpiResult = KPIServicesMBeanImpl.getInstance().migrateKpis(modelID, previousVersionDate,
						versionDate, 4, null);
				// Any code other than 1 counts as failure: save stays true so cleanup rolls back,
				// and the KPI service's own error goes to logStepFailed.
				if (kpiResult.getResultCode() == 1L) {
					repository.updateStepSucceeded(modelID, versionDate, "migrateKpis");
					repository.commit();
					save = false;
					
					result = LifecycleHelper.logStepCompleted(log, className, "migrateKpis( String, long )", kpiResult,
							modelID, versionDate, "migrateKpis");
				} else {
					result = LifecycleHelper.logStepFailed(log, className, "migrateKpis( String, long )", kpiResult,
							modelID, versionDate, "migrateKpis", kpiResult.getError());
				}
			} else {
				result = LifecycleHelper.logStepNotAllowed(log, className, "migrateKpis( String, long )", null,
						modelID, versionDate, "migrateKpis", problem);
			}
			
		} catch (IllegalArgumentException e) {
		    FFDCFilter.processException(e, className, "404", this);
			result = LifecycleHelper.logIllegalArgumentException(log, className, "migrateKpis( String, long )", e);
		} catch (SQLException e) {
		    FFDCFilter.processException(e, className, "405", this);
			result = LifecycleHelper.logNoAccessException(log, className, "migrateKpis( String, long )", e);
		} catch (LifecycleStepNotFoundException e) {
		    FFDCFilter.processException(e, className, "406", this);
			result = LifecycleHelper.logStepNotFoundException(log, className, "migrateKpis( String, long )", e);
		} catch (LifecycleVersionNotFoundException e) {
		    FFDCFilter.processException(e, className, "407", this);
			result = LifecycleHelper.logVersionNotFoundException(log, className, "migrateKpis( String, long )", e);
		} catch (LifecycleModelNotFoundException e) {
		    // Model-not-found is caught only in this method because getPreviousVersionDate, which
		    // reads the model's version dates, declares it.
		    FFDCFilter.processException(e, className, "408", this);
			result = LifecycleHelper.logModelNotFoundException(log, className, "migrateKpis( String, long )", e);
		}

		// This method sends no version notification, unlike the public version operations.
		if (repository != null) {
			if (save)
				LifecycleHelper.rollback(log, className, "migrateKpis( String, long )", result, repository);
			LifecycleHelper.updateResult(log, className, "migrateKpis( String, long )", modelID, versionDate, "migrateKpis", result,
					repository);
			repository.disconnect();
			repository = null;
		}

		if (log.isLoggable(Level.FINER)) {
			log.exiting(className, "migrateKpis( String, long )", result);
		}
		return result;
	}

	// -----------------------------------------------------------------------------------
	// Helper methods
	// -----------------------------------------------------------------------------------
	/**
	 * Returns the file's contents as a byte array.
	 * 
	 * @param filePath
	 *            the file path
	 * @return the file's contents as a byte array, or null if no path is given
	 * @throws IOException
	 *             on IO errors
	 */
	private byte[] getFileBytes(String filePath) throws IOException {
		// contents stays null for a null or empty path, so callers get null there rather than an
		// empty array.
		byte[] contents = null;
		if (filePath != null && !"".equals(filePath)) {
			RandomAccessFile file = new RandomAccessFile(new File(filePath), "r");
			try {
				FileChannel in = file.getChannel();
				// The whole file is mapped read-only from offset 0 and copied into a heap array of
				// the same size; FileChannel.map accepts at most Integer.MAX_VALUE bytes.
				ByteBuffer mb = in.map(FileChannel.MapMode.READ_ONLY, 0, in.size());
				contents = new byte[mb.capacity()];
				mb.get(contents, 0, contents.length);
			} finally {
				// Closing the RandomAccessFile in finally also closes its channel, even when
				// mapping or copying throws.
				file.close();
			}
		}
		return contents;
	}

	/**
	 * Validates that the version date is newer than the existing version dates of the model.
	 * In development mode the model must not exist yet.
	 * 
	 * @param modelID
	 *            the model ID
	 * @param versionDate
	 *            the version date
	 * @param repository
	 *            Lifecycle Repository DAO
	 *            
	 * @throws SQLException propagate SQLException
	 * @throws IllegalArgumentException the version date is older than an existing one
	 * @throws LifecycleModelExistsException the model already exists
	 * @throws LifecycleModelNotFoundException the model does not exist
	 * @throws LifecycleVersionExistsException the model version already exists 
	 */
	private void validateVersionDate(String modelID, long versionDate, LifecycleRepositoryManager repository)
			throws SQLException, IllegalArgumentException, LifecycleVersionExistsException, LifecycleModelExistsException, LifecycleModelNotFoundException {
		// When there are no existing dates (a null or empty array), any versionDate is accepted.
		long[] dates = repository.getVersionDates(modelID);
		if ((dates != null) && (dates.length > 0)) {
			// In development mode any existing date rejects the model outright, before individual
			// dates are compared, so a model there can hold only one version.
			if (LifecycleProperties.isDevelopmentMode()) {
				throw new LifecycleModelExistsException(modelID);
			}

			// Each stored date is checked for equality before order, and the first offending date
			// ends the loop. For example, with stored dates 100 and 200, a versionDate of 150
			// passes 100 and then throws "150 < 200", 200 throws version-exists, and 250 passes
			// both.
			for (long date : dates) {
				if (versionDate == date) {
					throw new LifecycleVersionExistsException(modelID, date);
				}
				if (versionDate < date) {
					throw new IllegalArgumentException(versionDate + " < " + date);
				}
			}
		}
	}

	/**
	 * Validates that the schema name supplied in the schema properties is not registered against another model ID.
	 * 
	 * @param modelID
	 *            the model ID
	 * @param versionDate
	 * 			  the version date
	 * @param schemaBytes
	 *            a byte array containing the schema Properties
	 * @param repository
	 *            Lifecycle Repository DAO 
	 * 
	 * @throws SQLException propagate SQLException
	 * @throws IOException propagate IOException
	 * @throws LifecycleVersionSchemaExistsException the schema name is already in use with another model
	 */
	private void validateSchema(String modelID, long versionDate, byte[] schemaBytes, LifecycleRepositoryManager repository)
			throws SQLException, IOException, LifecycleVersionSchemaExistsException {
		Properties schemaProperties = new Properties();
		// With null bytes the properties stay empty, so the lookup below yields a null schema
		// name.
		if (schemaBytes != null) {
			schemaProperties.load(new ByteArrayInputStream(schemaBytes));
		}
		// The key joins a fixed prefix with the model ID, so model M1 reads SCHEMANAME/M1; entries
		// for other models in the same bytes are ignored.
		String schemaName = schemaProperties.getProperty(String.format("SCHEMANAME/%s", modelID));
		String registeredModelID = repository.getModelID(schemaName);
		// A schema name that maps to this model ID, or to no model, is accepted; only a different
		// owning model is rejected.
		if (registeredModelID != null && !registeredModelID.equals(modelID)) {
			throw new LifecycleVersionSchemaExistsException(modelID, versionDate, schemaName, registeredModelID);
		}
	}
	
	/**
	 * Returns the last version date listed before this one
	 * whose schema has been created, or 0 if there is none.
	 * 
	 * @param modelID
	 *            the model ID
	 * @param versionDate
	 *            the version date
	 * @param repository
	 *            Lifecycle Repository DAO
	 *            
	 * @return the previous version date, or 0
	 * 
	 * @throws SQLException propagate SQLException
	 * @throws LifecycleStepNotFoundException step not found
	 * @throws LifecycleModelNotFoundException the model does not exist
	 */
	private long getPreviousVersionDate(String modelID, long versionDate, LifecycleRepositoryManager repository)
		throws SQLException, LifecycleStepNotFoundException, LifecycleModelNotFoundException {
		long previousVersionDate = 0;

		// Dates are scanned in the order getVersionDates returns them, and the last schema-created
		// date seen before versionDate wins.
		long[] dates = repository.getVersionDates(modelID);
		if ((dates != null) && (dates.length > 0)) {
			for (long date : dates) {
				// For example, with dates 100, 200 and 300, schemas created for 100 and 200, and a
				// versionDate of 300, the result is 200; if versionDate is not in the list, every
				// date is scanned.
				if (date == versionDate) {
					break;
				}
				if (isSchemaCreated(modelID, date, repository)) {
					previousVersionDate = date;
				}
			}
		}

		// 0 means no earlier date qualified; migrateKpis relies on this by requiring a positive
		// result.
		return previousVersionDate;
	}
	
	/**
	 * Adds the specified monitor model to the repository with the default CEI configuration. 
	 * 
	 * @param modelID
	 *            the monitor model id
	 * @param repository
	 *            Lifecycle Repository DAO
	 *            
	 * @throws SQLException propagate SQLException
	 * @throws LifecycleModelExistsException the model already exists
	 */
	private void register(String modelID, LifecycleRepositoryManager repository)
			throws SQLException, LifecycleModelExistsException {
		// getDefaultCEIConfig returns null on any lookup failure, and that null is passed on to
		// addModel unchanged.
		LifecycleCEIConfigBean ceiConfig = getDefaultCEIConfig(modelID);
		repository.addModel(modelID, ceiConfig);
	}
	
	/**
	 * Returns the default CEI configuration, built from the first event group profile list.
	 * 
	 * @param modelID
	 *            the monitor model id
	 * @return the default CEI configuration, or null if none is found
	 */
	private LifecycleCEIConfigBean getDefaultCEIConfig(String modelID) {
		LifecycleCEIConfigBean ceiConfig = null;
		try {
			// Each call creates a new Session, which serves both the profile-list query and the
			// read of the name attribute.
			Session session = new Session();
			WsadminUtils wsadminUtils = new WsadminUtils();
			ObjectName[] profileLists = wsadminUtils.getAllEventGroupProfileLists(session);
			if (profileLists != null && profileLists.length > 0) {
				// Only the first profile list is used: Scope derives cell, node, server and
				// cluster from its ObjectName, and its name attribute becomes the last constructor
				// argument.
				Scope scope = new Scope(profileLists[0]);
				ceiConfig = new LifecycleCEIConfigBean(modelID, scope.getCell(), scope.getNode(), scope.getServer(), scope
						.getCluster(), null, -1, null, null, wsadminUtils.getAttribute(
						session, profileLists[0], "name"));
			}
		} catch (Exception e) {
		    // Any failure, from creating the session to reading the attribute, goes to FFDC and is
		    // logged only at FINEST; the method then returns null instead of throwing.
		    FFDCFilter.processException(e, className, "409", this);
			if (log.isLoggable(Level.FINEST)) {
				log.logp(Level.FINEST, className, "getDefaultCEIConfig( String )", "", e);
			}
		}
		
		if (log.isLoggable(Level.FINE)) {
			log.logp(Level.FINE, className, "getDefaultCEIConfig( String )", "result=" + ceiConfig);
		}
		return ceiConfig;
	}
}
