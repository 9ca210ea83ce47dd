/*
 * Runs monitor-model lifecycle steps against a repository: removing Alphablox cubes for a model
 * version, enabling or disabling its default dashboards, and reading a model's CEI configuration.
 * The three step methods share one pattern. They validate input and open a
 * LifecycleRepositoryManager with auto-commit off. They check that the version exists and that the
 * step's precondition holds, then record the step as failed and commit before doing any work. Only
 * after the work succeeds do they record success and commit again. Each one then rolls back if
 * needed, records the result, disconnects and sends a version notification, so every call path
 * returns a LifecycleResultsBean instead of throwing.
 */
package com.ibm.wbimonitor.lifecycle;
import com.ibm.wbimonitor.lifecycle.spi.beans.LifecycleAlphabloxConfigBean;
import com.ibm.wbimonitor.lifecycle.spi.beans.LifecycleCEIConfigBean;
import com.ibm.wbimonitor.lifecycle.spi.beans.LifecycleResultsBean;
import com.ibm.wbimonitor.lifecycle.spi.exceptions.LifecycleException;
import com.ibm.wbimonitor.lifecycle.spi.exceptions.LifecycleModelNotFoundException;
import com.ibm.wbimonitor.lifecycle.spi.exceptions.LifecycleStepNotFoundException;
import com.ibm.wbimonitor.lifecycle.spi.exceptions.LifecycleVersionNotFoundException;
import com.ibm.wbimonitor.repository.exceptions.RepositoryImportException;
import com.ibm.wbimonitor.schemagenerator.CubeViewsGenerator;
import com.ibm.wbimonitor.schemagenerator.RepositoryImport;
import com.ibm.wbimonitor.schemagenerator.exceptions.CubeCreationException;
import com.ibm.wbimonitor.util.ProfileUtil;
import com.ibm.websphere.management.exception.ConnectorException;
import com.ibm.ws.ffdc.FFDCFilter;
import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.InstanceNotFoundException;

/**
 * This is the program services class for the Monitor Model Life Cycle API.
 */
public class LifecycleServices {
	
	/**
	 * Passed as the source class to every logger entry/exit call and to FFDCFilter, so log and
	 * failure records point at this class.
	 */
	private static final String className = LifecycleServices.class.getName();
	/**
	 * Bound to a resource bundle, so LifecycleHelper can log localized messages through this
	 * logger.
	 */
	private static final Logger log = Logger.getLogger(className, "com.ibm.wbimonitor.lifecycle.i18n.messages");
	
	/**
	 * Read once when the class loads. removeAlphabloxCubes passes it to
	 * LifecycleZipUtilities.replaceVars when it rebuilds cube views.
	 */
	private static final String schema = ProfileUtil.getSchemaQualifier();
	
	/**
	 * Static, so it serializes removeAlphabloxCubes across every LifecycleServices instance. The
	 * dashboard methods synchronize on the instance instead, so they do not wait on this lock.
	 */
	private static final Object lockAlphablox = new Object();
	
    /**
     * Removes the cubes from Alphablox for the specified model version.
     * 
     * @param modelID is the model identifier.
     * @param versionDate is the model version identifier.
     * @param abxHost is the fully qualified host name of the target Alphablox server.
     * @param abxPort is the port on the target Alphablox server.
     * @param abxUserID is the Alphablox user with the required privilege to administer cubes.
	 * @param abxPassword is the user's password.
	 * 
     * @return The results of the Alphablox remove cubes task and a list of human readable messages specific to the task.
     */
    public LifecycleResultsBean removeAlphabloxCubes(String modelID, long versionDate, String abxHost, int abxPort, String abxUserID, String abxPassword) {
    	// Locks lockAlphablox rather than this, so the whole Alphablox removal, including the
    	// remote handler calls, runs one at a time per JVM. It can still overlap an
    	// enableDashboards or disableDashboards call on the same object.
    	synchronized (lockAlphablox) {
    		// The entry trace puts the literal text "abxPassword" in the argument array where the
    		// password value would go, so the password value is not passed to the logger.
    		if (log.isLoggable(Level.FINER)) log.entering(className, "removeAlphabloxCubes( String, long, String, int, String, Stringg )", new Object[] { modelID, new Long(versionDate), abxHost, new Integer(abxPort), abxUserID, "abxPassword" } );
	    	LifecycleResultsBean results = null;
	    	String reason = null;
	        LifecycleRepositoryManager repositoryManager = null;
	        boolean rollback = false;
	        try {
	        	// Each argument check throws IllegalArgumentException, whose message tells null
	        	// apart from empty. The first catch below turns it into an illegal-argument
	        	// result, and no repository connection is opened.
	        	if (modelID == null || "".equals(modelID)) throw new IllegalArgumentException("modelID="+(modelID == null ? "null" : "\"\""));
	        	if (versionDate < 0) throw new IllegalArgumentException("versionDate="+versionDate);
	        	if (abxHost == null || "".equals(abxHost)) throw new IllegalArgumentException("abxHost="+(abxHost == null ? "null" : "\"\""));
	        	// Port 0 and negative ports are rejected; there is no upper bound check.
	        	if (abxPort < 1) throw new IllegalArgumentException("abxPort="+abxPort);
	        	if (abxUserID == null || "".equals(abxUserID)) throw new IllegalArgumentException("abxUserID="+(abxUserID == null ? "null" : "\"\""));
	        	if (abxPassword == null || "".equals(abxPassword)) throw new IllegalArgumentException("abxPassword="+(abxPassword == null ? "null" : "\"\""));
	        	repositoryManager = new LifecycleRepositoryManager();
				// With auto-commit off, the step-status updates below become visible only at the
				// explicit commit calls.
				repositoryManager.setAutoCommit(false);
				// An unknown version is thrown as LifecycleVersionNotFoundException and mapped to
				// a version-not-found result by the catch below.
				if (repositoryManager.isVersion(modelID, versionDate)) {
					// When security is disabled, a ConnectorException is thrown on purpose. It
					// reaches the Alphablox connector catch, so the caller gets the same result as
					// for a connection problem.
					if (LifecycleProperties.isSecurityEnabled()) {
				        // A non-null reason marks the step as not allowed. Here that happens when
				        // the version has no created Alphablox cubes.
				        if (!isAlphabloxCubesCreated(modelID, versionDate, repositoryManager)) reason = "isAlphabloxCubesCreated=false";
				        if (reason == null) {
				        	// The step is written as failed and committed before any work starts.
				        	// If the work stops partway, the stored status stays failed. The
				        	// rollback flag stays true until success is committed, and the cleanup
				        	// below acts on it.
				        	rollback = true;
				        	repositoryManager.updateStepFailed(modelID, versionDate, "removeAlphabloxCubes");
				        	repositoryManager.commit();
				        	// reset becomes true only when the cube definitions were generated and
				        	// the names were saved. Only then is Alphablox contacted.
				        	boolean reset = false;
				        	HashMap dropCubes = null;
				        	HashMap createCubes = null;
				        	try {
				        		// The names Properties is passed to both generator calls and then
				        		// written back with setNames, so names the generator records are
				        		// persisted in this transaction.
				        		Properties names = repositoryManager.getNames(modelID);
				        		// Builds the drop definitions, calling getModels and getNames with
				        		// the flag set to true.
				        		dropCubes = CubeViewsGenerator.genDropUnionCubes(modelID, getModels(modelID, versionDate, true, repositoryManager), versionDate, getNames(modelID, versionDate, true, repositoryManager), names);
					            // When the version's cubes cannot simply be deleted, union cube
					            // views are regenerated from getModels and getNames with the flag
					            // false. These are recreated in Alphablox after the removal.
					            if (!isAlphabloxCubesDeletable(modelID, versionDate, repositoryManager)) {
					            	createCubes = CubeViewsGenerator.genUnionCubeViews(modelID, getModels(modelID, versionDate, false, repositoryManager), versionDate, getNames(modelID, versionDate, false, repositoryManager), names);
					            }
								repositoryManager.setNames(modelID, names);
								reset = true;
				        	} catch (CubeCreationException e) {
				        		FFDCFilter.processException(e, className, "237", this);
				        		results = LifecycleHelper.logStepFailed(log, className, "removeAlphabloxCubes( String, long, String, int, String, Stringg )", null, modelID, versionDate, "removeAlphabloxCubes", e);
				        	} catch (Exception e) {
				        		FFDCFilter.processException(e, className, "238", this);
				        		results = LifecycleHelper.logStepFailed(log, className, "removeAlphabloxCubes( String, long, String, int, String, Stringg )", null, modelID, versionDate, "removeAlphabloxCubes", e);
						    }
				        	if (reset) {
				        		// The cubes to remove are the ones the repository lists for this
				        		// version plus the generated drop definitions. The two are
				        		// combined by LifecycleZipUtilities.append.
				        		LifecycleAlphabloxConfigBean config = new LifecycleAlphabloxConfigBean(modelID, versionDate, abxHost, abxPort, abxUserID, abxPassword);
								LifecycleResultsBean subResults = LifecycleAlphabloxHandler.removeAlphabloxCubes(config, LifecycleZipUtilities.append(repositoryManager.getCubes(modelID, versionDate), dropCubes));
								// Recreation happens after removal, and its returned result is not
								// examined. Only the removal result decides success.
								if (createCubes != null) LifecycleAlphabloxHandler.createAlphabloxCubes(config, LifecycleZipUtilities.replaceVars(LifecycleZipUtilities.append(null, createCubes), schema, false, true));
								// A result code of -1 means failure; every other code counts as
								// success. On success, createAlphabloxCubes is marked undone and
								// removeAlphabloxCubes succeeded in one commit, and then rollback
								// is cleared.
								if (subResults.getResultCode() != -1) {
									repositoryManager.updateStepUndone(modelID, versionDate, "createAlphabloxCubes");
									repositoryManager.updateStepSucceeded(modelID, versionDate, "removeAlphabloxCubes");
									repositoryManager.commit();
									rollback = false;
									results = LifecycleHelper.logStepCompleted(log, className, "removeAlphabloxCubes( String, long, String, int, String, Stringg )", subResults, modelID, versionDate, "removeAlphabloxCubes");
								} else {
									// On failure, the handler's own results and error are passed
									// on, and rollback stays true.
									results = LifecycleHelper.logStepFailed(log, className, "removeAlphabloxCubes( String, long, String, int, String, Stringg )", subResults, modelID, versionDate, "removeAlphabloxCubes", subResults.getError());
								}
				        	}
				        } else {
				        	// Reached when the precondition failed. No status was written, and
				        	// rollback is still false.
				        	results = LifecycleHelper.logStepNotAllowed(log, className, "removeAlphabloxCubes( String, long, String, int, String, Stringg )", null, modelID, versionDate, "removeAlphabloxCubes", reason);
				        }
					} else {
						throw new com.ibm.websphere.management.exception.ConnectorException("isSecurityEnabled=false");
					}
				} else {
					throw new LifecycleVersionNotFoundException(modelID, versionDate);
				}
	        } catch (IllegalArgumentException e) {
	        	FFDCFilter.processException(e, className, "239", this);
	        	results = LifecycleHelper.logIllegalArgumentException(log, className, "removeAlphabloxCubes( String, long, String, int, String, Stringg )", e);
	        } catch (SQLException e) {
	        	FFDCFilter.processException(e, className, "240", this);
	        	results = LifecycleHelper.logNoAccessException(log, className, "removeAlphabloxCubes( String, long, String, int, String, Stringg )", e);
	        } catch (IOException e) {
	        	FFDCFilter.processException(e, className, "241", this);
	        	results = LifecycleHelper.logException(log, className, "removeAlphabloxCubes( String, long, String, int, String, Stringg )", e);
	        } catch (ConnectorException e) {
	        	FFDCFilter.processException(e, className, "242", this);
	        	results = LifecycleHelper.logAlphabloxConnectorException(log, className, "removeAlphabloxCubes( String, long, String, int, String, Stringg )", e);
	        } catch (InstanceNotFoundException e) {
	        	FFDCFilter.processException(e, className, "243", this);
	        	results = LifecycleHelper.logAlphabloxConfigMBeanNotFound(log, className, "removeAlphabloxCubes( String, long, String, int, String, Stringg )", e);
	        } catch (LifecycleStepNotFoundException e) {
	        	FFDCFilter.processException(e, className, "244", this);
	        	results = LifecycleHelper.logStepNotFoundException(log, className, "removeAlphabloxCubes( String, long, String, int, String, Stringg )", e);
	        } catch (LifecycleVersionNotFoundException e) {
	        	FFDCFilter.processException(e, className, "245", this);
	        	results = LifecycleHelper.logVersionNotFoundException(log, className, "removeAlphabloxCubes( String, long, String, int, String, Stringg )", e);
	        }
	        // repositoryManager is null only if argument validation failed before it was created.
	        // In that case there is nothing to roll back, record or disconnect.
	        if (repositoryManager != null) {
	        	// Rollback runs before updateResult, so the result record is written after any
	        	// uncommitted status changes are discarded.
	        	if (rollback) LifecycleHelper.rollback(log, className, "removeAlphabloxCubes( String, long, String, int, String, Stringg )", results, repositoryManager);
	        	LifecycleHelper.updateResult(log, className, "removeAlphabloxCubes( String, long, String, int, String, Stringg )", modelID, versionDate, "removeAlphabloxCubes", results, repositoryManager);
		        // Clearing the local after disconnect marks the manager as finished. Every call
		        // opens a new one.
		        repositoryManager.disconnect();
		        repositoryManager = null;
	        }
	        // The notification goes out on every path, including failures and invalid arguments,
	        // and carries whatever results were set.
	        LifecycleNotifier.sendVersionNotification(modelID, versionDate, results, "mon.version.removeAlphabloxCubes");
	        if (log.isLoggable(Level.FINER)) log.exiting(className, "removeAlphabloxCubes( String, long, String, int, String, Stringg )", results);
	        return results;
    	}
    }
    
    /**
     * Enables the default dashboards for a monitor model version.
     * 
     * @param modelID is the model identifier.
     * @param versionDate is the model version identifier.
     * 
     * @return The results of the enable default dashboards task and a list of human readable messages specific to the task.
     */
    public synchronized LifecycleResultsBean enableDashboards(String modelID, long versionDate) {
    	// Synchronized on this instance. Concurrent enable and disable calls on the same
    	// LifecycleServices object run one after another, but separate instances do not block each
    	// other.
    	if (log.isLoggable(Level.FINER)) log.entering(className, "enableDashboards( String, long )", new Object[] { modelID, new Long(versionDate) });
    	LifecycleResultsBean results = null;
    	String reason = null;
        LifecycleRepositoryManager repositoryManager = null;
        boolean rollback = false;
        try {
        	// Same argument rules as the other step methods: a null or empty modelID, or a
        	// negative versionDate, becomes an illegal-argument result with no repository access.
        	if (modelID == null || "".equals(modelID)) throw new IllegalArgumentException("modelID="+(modelID == null ? "null" : "\"\""));
        	if (versionDate < 0) throw new IllegalArgumentException("versionDate="+versionDate);
        	repositoryManager = new LifecycleRepositoryManager();
			repositoryManager.setAutoCommit(false);
			if (repositoryManager.isVersion(modelID, versionDate)) {
		        // Dashboards can only be enabled for an installed version. Otherwise the step is
		        // reported as not allowed, with no status change.
		        if (!isInstalled(modelID, versionDate, repositoryManager)) reason = "isInstalled=false";
		        if (reason == null) {
		        	rollback = true;
		        	// The step is committed as failed before the import runs, as in the Alphablox
		        	// removal.
		        	repositoryManager.updateStepFailed(modelID, versionDate, "enableDashboards");
		        	repositoryManager.commit();
		        	boolean complete = false;
		        	try {
		        		Properties names = repositoryManager.getNames(modelID);
		        		// Uses the repository's own connection, so the import's work belongs to
		        		// the same uncommitted transaction as the status updates. The models come
		        		// from getModels with the flag true, and the diagrams are passed with
		        		// them.
		        		int rc = RepositoryImport.enableDashboards(repositoryManager.getConnection(), modelID, versionDate, getModels(modelID, versionDate, true, repositoryManager), repositoryManager.getDiagrams(modelID, versionDate), getNames(modelID, versionDate, true, repositoryManager), names);
						// setNames runs before rc is checked, so the names are written even when
						// rc is non-zero. Whether they stay depends on the rollback that a failure
						// triggers.
						repositoryManager.setNames(modelID, names);
		        		if (rc == 0) {
		        			complete = true;
		        		} else {
		        			// A non-zero rc is turned into a LifecycleException so the generic
		        			// catch below logs it as a step failure. For example, rc=2 gives the
		        			// message "RepositoryManager.enableDashboards rc=2".
		        			throw new LifecycleException("RepositoryManager.enableDashboards rc="+rc);
		        		}
		        	} catch (RepositoryImportException e) {
		        		FFDCFilter.processException(e, className, "246", this);
		        		results = LifecycleHelper.logStepFailed(log, className, "enableDashboards( String, long )", null, modelID, versionDate, "enableDashboards", e);
		        	} catch (Exception e) {
		        		FFDCFilter.processException(e, className, "247", this);
		        		results = LifecycleHelper.logStepFailed(log, className, "enableDashboards( String, long )", null, modelID, versionDate, "enableDashboards", e);
				    }
		        	// Success is recorded and committed only when rc was 0. Clearing rollback
		        	// afterward stops the cleanup from discarding the committed status.
		        	if (complete) {
		        		repositoryManager.updateStepSucceeded(modelID, versionDate, "enableDashboards");
		        		repositoryManager.commit();
		        		rollback = false;
		        		results = LifecycleHelper.logStepCompleted(log, className, "enableDashboards( String, long )", null, modelID, versionDate, "enableDashboards");
		        	}
		        } else {
		        	results = LifecycleHelper.logStepNotAllowed(log, className, "enableDashboards( String, long )", null, modelID, versionDate, "enableDashboards", reason);
		        }
			} else {
				throw new LifecycleVersionNotFoundException(modelID, versionDate);
			}
        } catch (IllegalArgumentException e) {
        	FFDCFilter.processException(e, className, "248", this);
        	results = LifecycleHelper.logIllegalArgumentException(log, className, "enableDashboards( String, long )", e);
        } catch (SQLException e) {
        	FFDCFilter.processException(e, className, "249", this);
        	results = LifecycleHelper.logNoAccessException(log, className, "enableDashboards( String, long )", e);
        } catch (LifecycleStepNotFoundException e) {
        	FFDCFilter.processException(e, className, "250", this);
        	results = LifecycleHelper.logStepNotFoundException(log, className, "enableDashboards( String, long )", e);
        } catch (LifecycleVersionNotFoundException e) {
        	FFDCFilter.processException(e, className, "251", this);
        	results = LifecycleHelper.logVersionNotFoundException(log, className, "enableDashboards( String, long )", e);
        }
        // Cleanup follows the catches rather than sitting in a finally block. It runs after any of
        // the checked exceptions listed above has been turned into a result.
        if (repositoryManager != null) {
        	if (rollback) LifecycleHelper.rollback(log, className, "enableDashboards( String, long )", results, repositoryManager);
        	LifecycleHelper.updateResult(log, className, "enableDashboards( String, long )", modelID, versionDate, "enableDashboards", results, repositoryManager);
	        repositoryManager.disconnect();
	        repositoryManager = null;
        }
        // Sent even when the step was not allowed or failed, so listeners see every attempt.
        LifecycleNotifier.sendVersionNotification(modelID, versionDate, results, "mon.version.enableDashboards");
        if (log.isLoggable(Level.FINER)) log.exiting(className, "enableDashboards( String, long )", results);
        return results;
    }

    /**
     * Disables the default dashboards for a monitor model version.
     * 
     * @param modelID is the model identifier.
     * @param versionDate is the model version identifier.
     * 
     * @return The results of the disable default dashboards task and a list of human readable messages specific to the task.
     */
    public synchronized LifecycleResultsBean disableDashboards(String modelID, long versionDate) {
    	if (log.isLoggable(Level.FINER)) log.entering(className, "disableDashboards( String, long )", new Object[] { modelID, new Long(versionDate) });
    	LifecycleResultsBean results = null;
    	String reason = null;
        LifecycleRepositoryManager repositoryManager = null;
        boolean rollback = false;
        try {
        	if (modelID == null || "".equals(modelID)) throw new IllegalArgumentException("modelID="+(modelID == null ? "null" : "\"\""));
        	if (versionDate < 0) throw new IllegalArgumentException("versionDate="+versionDate);
        	repositoryManager = new LifecycleRepositoryManager();
			repositoryManager.setAutoCommit(false);
			if (repositoryManager.isVersion(modelID, versionDate)) {
		        // Disabling needs dashboards to be currently enabled. Otherwise it is reported as
		        // not allowed.
		        if (!isDashboardsEnabled(modelID, versionDate, repositoryManager)) reason = "isDashboardsEnabled=false";
		        if (reason == null) {
		        	rollback = true;
		        	repositoryManager.updateStepFailed(modelID, versionDate, "disableDashboards");
		        	repositoryManager.commit();
		        	boolean complete = false;
		        	try {
		        		Properties names = repositoryManager.getNames(modelID);
		        		// Passes the flag false to getModels and getNames, where enableDashboards
		        		// passes true. Unlike the enable call, no diagrams are passed.
		        		int rc = RepositoryImport.disableDashboards(repositoryManager.getConnection(), modelID, versionDate, getModels(modelID, versionDate, false, repositoryManager), getNames(modelID, versionDate, false, repositoryManager), names);
						repositoryManager.setNames(modelID, names);
		        		if (rc == 0) {
		        			complete = true;
		        		} else {
		        			// As in enableDashboards, a non-zero rc becomes a LifecycleException
		        			// so the generic catch records the step as failed.
		        			throw new LifecycleException("RepositoryManager.disableDashboards rc="+rc);
		        		}
		        	} catch (RepositoryImportException e) {
		        		FFDCFilter.processException(e, className, "252", this);
		        		results = LifecycleHelper.logStepFailed(log, className, "disableDashboards( String, long )", null, modelID, versionDate, "disableDashboards", e);
		        	} catch (Exception e) {
		        		FFDCFilter.processException(e, className, "253", this);
		        		results = LifecycleHelper.logStepFailed(log, className, "disableDashboards( String, long )", null, modelID, versionDate, "disableDashboards", e);
				    }
		        	if (complete) {
		        		// enableDashboards is marked undone and disableDashboards succeeded in the
		        		// same commit, so both states change together.
		        		repositoryManager.updateStepUndone(modelID, versionDate, "enableDashboards");
		        		repositoryManager.updateStepSucceeded(modelID, versionDate, "disableDashboards");
		        		repositoryManager.commit();
		        		rollback = false;
		        		results = LifecycleHelper.logStepCompleted(log, className, "disableDashboards( String, long )", null, modelID, versionDate, "disableDashboards");
		        	}
		        } else {
		        	results = LifecycleHelper.logStepNotAllowed(log, className, "disableDashboards( String, long )", null, modelID, versionDate, "disableDashboards", reason);
		        }
			} else {
				throw new LifecycleVersionNotFoundException(modelID, versionDate);
			}
        } catch (IllegalArgumentException e) {
        	FFDCFilter.processException(e, className, "254", this);
        	results = LifecycleHelper.logIllegalArgumentException(log, className, "disableDashboards( String, long )", e);
        } catch (SQLException e) {
        	FFDCFilter.processException(e, className, "255", this);
        	results = LifecycleHelper.logNoAccessException(log, className, "disableDashboards( String, long )", e);
        } catch (LifecycleStepNotFoundException e) {
        	FFDCFilter.processException(e, className, "256", this);
        	results = LifecycleHelper.logStepNotFoundException(log, className, "disableDashboards( String, long )", e);
        } catch (LifecycleVersionNotFoundException e) {
        	FFDCFilter.processException(e, className, "257", this);
        	results = LifecycleHelper.logVersionNotFoundException(log, className, "disableDashboards( String, long )", e);
        }
        if (repositoryManager != null) {
        	if (rollback) LifecycleHelper.rollback(log, className, "disableDashboards( String, long )", results, repositoryManager);
        	LifecycleHelper.updateResult(log, className, "disableDashboards( String, long )", modelID, versionDate, "disableDashboards", results, repositoryManager);
	        repositoryManager.disconnect();
	        repositoryManager = null;
        }
        // Notification is sent on every path, including validation errors, with the current
        // results.
        LifecycleNotifier.sendVersionNotification(modelID, versionDate, results, "mon.version.disableDashboards");
        if (log.isLoggable(Level.FINER)) log.exiting(className, "disableDashboards( String, long )", results);
        return results;
    }

    /**
     * Returns the CEI configuration for a Monitor model.
     *
     * @param modelID is the model identifier.
     *
     * @return The CEI configuration bean, or null if it could not be read.
     */
    public synchronized LifecycleCEIConfigBean readCEIConfig(String modelID) {
    	// Read-only: auto-commit is not turned off, no step status is written, and no notification
    	// is sent.
    	if (log.isLoggable(Level.FINER)) log.entering(className, "readCEIConfig( String )", modelID);
    	LifecycleCEIConfigBean results = null;
        LifecycleRepositoryManager repositoryManager = null;
        try {
        	if (modelID == null || "".equals(modelID)) throw new IllegalArgumentException("modelID="+(modelID == null ? "null" : "\"\""));
        	repositoryManager = new LifecycleRepositoryManager();
			// A model that does not exist is thrown as LifecycleModelNotFoundException, which the
			// catch below only logs.
			if (repositoryManager.isModel(modelID)) {
				results = repositoryManager.getCEIConfig(modelID);
				// When no CEI configuration is stored, a new LifecycleCEIConfigBean for the model
				// is returned instead of null. Callers can tell "not configured" apart from a
				// failure.
				if (results == null) results = new LifecycleCEIConfigBean(modelID);
			} else {
				throw new LifecycleModelNotFoundException(modelID);
			}
        } catch (IllegalArgumentException e) {
        	FFDCFilter.processException(e, className, "258", this);
        	LifecycleHelper.logIllegalArgumentException(log, className, "readCEIConfig( String )", e);
        } catch (SQLException e) {
        	FFDCFilter.processException(e, className, "259", this);
        	LifecycleHelper.logNoAccessException(log, className, "readCEIConfig( String )", e);
        } catch (LifecycleModelNotFoundException e) {
        	FFDCFilter.processException(e, className, "260", this);
        	LifecycleHelper.logModelNotFoundException(log, className, "readCEIConfig( String )", e);
        }
        // repositoryManager is null only when modelID was rejected before the connection was
        // opened.
        if (repositoryManager != null) {
	        repositoryManager.disconnect();
	        repositoryManager = null;
        }
        if (log.isLoggable(Level.FINER)) log.exiting(className, "readCEIConfig( String )", results);
        return results;
    }

}
