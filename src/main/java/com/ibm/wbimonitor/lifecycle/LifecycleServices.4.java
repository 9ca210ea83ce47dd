/*
 * Exposes lifecycle operations on stored monitoring model versions. Every public method opens its
 * own LifecycleRepositoryManager connection and checks its arguments before any repository call.
 * It turns each caught exception into an FFDC report plus a logged result, and disconnects after
 * its catch blocks. The two step-confirmation methods mark a step succeeded inside an explicit
 * transaction, then send a version notification after the connection is closed. The listing and
 * Alphablox methods read stored models, versions, configuration and cube archives, and return null
 * on a handled failure. The methods share only the static logger and schema qualifier, and the
 * synchronized methods run one at a time per instance.
 */
package com.ibm.wbimonitor.lifecycle;
import com.ibm.wbimonitor.lifecycle.spi.beans.LifecycleAlphabloxConfigBean;
import com.ibm.wbimonitor.lifecycle.spi.beans.LifecycleModelBean;
import com.ibm.wbimonitor.lifecycle.spi.beans.LifecycleResultsBean;
import com.ibm.wbimonitor.lifecycle.spi.beans.LifecycleVersionBean;
import com.ibm.wbimonitor.lifecycle.spi.exceptions.LifecycleModelNotFoundException;
import com.ibm.wbimonitor.lifecycle.spi.exceptions.LifecycleStepNotFoundException;
import com.ibm.wbimonitor.lifecycle.spi.exceptions.LifecycleVersionNotFoundException;
import com.ibm.wbimonitor.schemagenerator.CubeViewsGenerator;
import com.ibm.wbimonitor.schemagenerator.exceptions.CubeCreationException;
import com.ibm.wbimonitor.util.ProfileUtil;
import com.ibm.ws.ffdc.FFDCFilter;
import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * An implementation of the Monitor lifecyle service.
 */
public class LifecycleServices {

    /** Class name and logger. */
    private static final String className = LifecycleServices.class.getName();
    /**
     * The logger is bound to a resource bundle, so message keys logged through it are resolved
     * against that bundle.
     */
    private static final Logger log =
        Logger.getLogger(className, "com.ibm.wbimonitor.lifecycle.i18n.messages");

    /** Monitor database schema name qualifier. */
    private static final String schema = ProfileUtil.getSchemaQualifier();

    /**
     * Does the following:<ol><li>Marks the "confirmUpdate" step of an installed version as
     * succeeded.</li><li>Sends a version notification.</li></ol>
     * 
     * @param modelID Unique identifier of the model.
     * @param versionDate Version timestamp.
     * @return Result of the method invocation.
     */
    public synchronized LifecycleResultsBean confirmUpdate(String modelID, long versionDate) {
        // Every trace call and LifecycleHelper call in this method receives this string, so its
        // log entries name the method.
        final String methodSignature = "confirmUpdate( String, long )";
        // The FINER check keeps the Object array and the boxed Long from being built when tracing
        // is off.
        if (log.isLoggable(Level.FINER))
            log.entering(className, methodSignature, new Object[] { modelID, new Long(versionDate) });
        // Every handled path assigns this, either from a step branch or from a catch block, so the
        // notification and return value below always see a result bean for those paths.
        LifecycleResultsBean result = null;

        // Stays null if the constructor throws SQLException, and then the block after the catches
        // is skipped entirely: no rollback, no updateResult and no disconnect, though the
        // notification is still sent.
        LifecycleRepositoryManager repository = null;

        // Flag used to indicate when the repository must be rolled back.
        boolean rollbackNeeded = false;

        // Reason why the step is not allowed, or null when it may be run.
        String failureReason = null;

        // Checks run in a fixed order: arguments, version existence, installed state, then the
        // write. Only the four exception types caught below are converted into a result bean.
        try {
            // Null and empty IDs are both rejected, and the message tells them apart: a null ID
            // gives "modelID=null", and an empty one gives modelID followed by two quote marks.
            if ((modelID == null) || "".equals(modelID)) {
                throw new IllegalArgumentException("modelID=" + (modelID == null ? "null" : "\"\""));
            }
            // Zero is accepted as a version timestamp; only negatives fail, for example -5 gives
            // the message "versionDate=-5".
            if (versionDate < 0) {
                throw new IllegalArgumentException("versionDate=" + versionDate);
            }

            // Open a connection to the lifecycle repository.
            repository = new LifecycleRepositoryManager();

            // Disable autocommit so that the update can be committed explicitly.
            repository.setAutoCommit(false);

            // Don't allow this model version to be updated if the version number is invalid.
            if (!repository.isVersion(modelID, versionDate)) {
                // Thrown before any write, so rollbackNeeded is still false and the block after
                // the catches only records the result and disconnects.
                throw new LifecycleVersionNotFoundException(modelID, versionDate);
            }

            // Don't allow this model version to be updated until after the model version is
            // installed.
            if (!isInstalled(modelID, versionDate, repository)) {
                // An uninstalled version is a refused step rather than an error: no write happens
                // and the client gets a step-not-allowed result carrying this reason string.
                failureReason = "isInstalled=false";
            }

            // The flag is raised before the write, so that if updateStepSucceeded or commit throws
            // SQLException or LifecycleStepNotFoundException, the code after the catches rolls
            // back the uncommitted update.
            if (failureReason == null) {
                // Model is ready for confirmUpdate.
                rollbackNeeded = true;

                // Save the update in the repository.
                repository.updateStepSucceeded(modelID, versionDate, "confirmUpdate");
                
                // All of the repository updates are now complete-- save them to disk.
                repository.commit();
                // Cleared only after commit returns, so a successful run skips the rollback below.
                rollbackNeeded = false;

                // Set up the return parameter.
                result = LifecycleHelper.logStepCompleted(
                        log, className, methodSignature, null, modelID, versionDate, "confirmUpdate");
            }
            else {
                // Model is not ready for confirmUpdate. Send the failure reason to the client.
                result =
                    LifecycleHelper.logStepNotAllowed(log, className, methodSignature, null, modelID, versionDate,
                                                      "confirmUpdate", failureReason);
            }
        }
        catch (IllegalArgumentException e) {
            // Each catch reports to FFDC with its own probe string and then converts the exception
            // into a failure bean through the matching LifecycleHelper method, so the caller
            // receives a result instead of an exception.
            FFDCFilter.processException(e, className, "150", this);
            result = LifecycleHelper.logIllegalArgumentException(log, className, methodSignature, e);
        }
        catch (SQLException e) {
            FFDCFilter.processException(e, className, "151", this);
            result = LifecycleHelper.logNoAccessException(log, className, methodSignature, e);
        }
        catch (LifecycleStepNotFoundException e) {
            FFDCFilter.processException(e, className, "152", this);
            result = LifecycleHelper.logStepNotFoundException(log, className, methodSignature, e);
        }
        catch (LifecycleVersionNotFoundException e) {
            FFDCFilter.processException(e, className, "153", this);
            result = LifecycleHelper.logVersionNotFoundException(log, className, methodSignature, e);
        }
        // Reached after success, after a refused step and after any handled exception, as long as
        // the connection was opened.
        if (repository != null) {
            // Rollback is needed if an exception has been caught after the repository updates
            // have been requested but not been committed.
            if (rollbackNeeded) {
                // The current result bean is handed to the rollback helper, so the failure it
                // describes goes along with the undo.
                LifecycleHelper.rollback(log, className, methodSignature, result, repository);
            }

            // Record the result of this step in the repository.
            LifecycleHelper.updateResult(
                    log, className, methodSignature, modelID, versionDate, "confirmUpdate", result, repository);

            // Disconnect from the repository before the notification is sent.
            repository.disconnect();
            // From here on the connection is closed. The notification below is sent on every
            // handled path, even when argument checks failed before any connection existed, and it
            // carries whatever result was set.
            repository = null;
        }

        // Send a version notification.
        LifecycleNotifier.sendVersionNotification(
                modelID, versionDate, result, "mon.version.confirmUpdate");
        if (log.isLoggable(Level.FINER))
            log.exiting(className, methodSignature, result);
        // For handled paths this is never null; exceptions outside the caught types leave the
        // method before this point.
        return result;        
    }
    
    /**
     * Gets all of the business monitoring models that have been stored.
     * 
     * @return List of models.
     */
    public LifecycleModelBean[] listModels() {
        // Read-only method, so it is not synchronized and opens no transaction.
        final String methodSignature = "listModels()";
        if (log.isLoggable(Level.FINER))
            log.entering(className, methodSignature);
        // Unlike the step methods, the helper's return value is dropped in the catch. A null
        // return therefore means the read failed, while an empty array means no models are stored.
        LifecycleModelBean[] result = null;
        LifecycleRepositoryManager repository = null;

        // Only SQLException is handled here; the connection is opened and read in one step.
        try {
            // Open a connection to the lifecycle repository.
            repository = new LifecycleRepositoryManager();
            // The repository may hand back null, which is normalized below.
            result = repository.listModels();
            // Normalizing null to an empty array keeps null reserved for the failure case.
            if (result == null) {
                result = new LifecycleModelBean[0];
            }
        }
        catch (SQLException e) {
            FFDCFilter.processException(e, className, "154", this);
            LifecycleHelper.logNoAccessException(log, className, methodSignature, e);
        }
        // Disconnect happens on both success and handled failure, once a connection exists.
        if (repository != null) {
            repository.disconnect();
            repository = null;
        }
        if (log.isLoggable(Level.FINER))
            log.exiting(className, methodSignature, result);
        // Returns null after a handled SQLException, otherwise a non-null array.
        return result;        
    }
    
    /**
     * Gets a single model that has been stored.
     * 
     * @param modelID Unique identifier of the model.
     * @return The requested model or <code>null</code> if an exception has occurred.
     */
    public LifecycleModelBean listModel(String modelID) {
        // Read-only lookup of one model; no transaction is opened.
        final String methodSignature = "listModel( String )";
        if (log.isLoggable(Level.FINER))
            log.entering(className, methodSignature, modelID);
        // Stays null on every handled failure, as the Javadoc says.
        LifecycleModelBean result = null;
        // Reading uses its own connection, which is closed after the catch blocks.
        LifecycleRepositoryManager detailsRM = null;

        // Arguments are checked before the connection is opened, so a bad ID never touches the
        // database.
        try {
            // Both a null and an empty model ID fail here with a message that tells them apart.
            if ((modelID == null) || "".equals(modelID)) {
                throw new IllegalArgumentException("modelID=" + (modelID == null ? "null" : "\"\""));
            }
            detailsRM = new LifecycleRepositoryManager();
            // The existence check comes first, so an unknown ID is reported as
            // LifecycleModelNotFoundException instead of relying on what listModel returns for it.
            if (!detailsRM.isModel(modelID)) {
                throw new LifecycleModelNotFoundException(modelID);
            }
            // Only reached for a model that isModel confirmed.
            result = detailsRM.listModel(modelID);
        }
        catch (IllegalArgumentException e) {
            FFDCFilter.processException(e, className, "155", this);
            // The helper's return value is discarded; the caller only sees the null result.
            LifecycleHelper.logIllegalArgumentException(log, className, methodSignature, e);
        }
        catch (SQLException e) {
            FFDCFilter.processException(e, className, "156", this);
            LifecycleHelper.logNoAccessException(log, className, methodSignature, e);
        }
        catch (LifecycleModelNotFoundException e) {
            FFDCFilter.processException(e, className, "157", this);
            LifecycleHelper.logModelNotFoundException(log, className, methodSignature, e);
        }
        // Close the connection whether the read succeeded or a handled exception occurred.
        if (detailsRM != null) {
            detailsRM.disconnect();
            detailsRM = null;
        }
        if (log.isLoggable(Level.FINER))
            log.exiting(className, methodSignature, result);
        // Null means one of the three handled failures occurred.
        return result;        
    }
    
    /**
     * Gets all of the business monitoring versions that have been stored.
     * 
     * @return List of versions.
     */
    public LifecycleVersionBean[] listVersions() {
        // Lists versions across all models; no argument is checked before the read.
        final String methodSignature = "listVersions()";
        if (log.isLoggable(Level.FINER))
            log.entering(className, methodSignature);
        // Null after a handled exception, and a non-null array otherwise.
        LifecycleVersionBean[] result = null;
        LifecycleRepositoryManager repository = null;

        try {
            // Open a connection to the lifecycle repository.
            repository = new LifecycleRepositoryManager();
            // The repository result is normalized below when it is null.
            result = repository.listVersions();
            // An empty array means no versions are stored, which keeps null for the failure case.
            if (result == null)
                    result = new LifecycleVersionBean[0];
        }
        catch (IllegalArgumentException e) {
            // Failures are only logged and reported to FFDC; the method still returns null.
            FFDCFilter.processException(e, className, "158", this);
            LifecycleHelper.logIllegalArgumentException(log, className, methodSignature, e);
        }
        catch (SQLException e) {
            FFDCFilter.processException(e, className, "159", this);
            LifecycleHelper.logNoAccessException(log, className, methodSignature, e);
        }
        catch (LifecycleVersionNotFoundException e) {
            FFDCFilter.processException(e, className, "160", this);
            LifecycleHelper.logVersionNotFoundException(log, className, methodSignature, e);
        }
        // The connection is closed once it has been opened, whatever the outcome.
        if (repository != null) {
            repository.disconnect();
            repository = null;
        }
        if (log.isLoggable(Level.FINER))
            log.exiting(className, methodSignature, result);
        // Callers distinguish failure (null) from an empty store (zero-length array).
        return result;        
    }
    
    /**
     * Gets all of the versions that are available for the specified model.
     * 
     * @param modelID Unique identifier of the model.
     * @return List of versions.
     */
    public LifecycleVersionBean[] listVersions(String modelID) {
        // Lists versions of a single model after confirming that the model exists.
        final String methodSignature = "listVersions( String )";
        if (log.isLoggable(Level.FINER))
            log.entering(className, methodSignature, modelID);
        // Null on failure, including an unknown model ID.
        LifecycleVersionBean[] result = null;
        LifecycleRepositoryManager repository = null;

        try {
            // Both a null and an empty model ID are rejected before any connection is opened.
            if ((modelID == null) || "".equals(modelID)) {
                throw new IllegalArgumentException("modelID=" + (modelID == null ? "null" : "\"\""));
            }
            // Open a connection to the lifecycle repository.
            repository = new LifecycleRepositoryManager();
            // A missing model gives null rather than an empty array. For example, model "A" with
            // no versions yields a zero-length array, while an unknown model "B" yields null.
            if (!repository.isModel(modelID)) {
                throw new LifecycleModelNotFoundException(modelID);
            }
            // Only reached once isModel has succeeded.
            result = repository.listVersions(modelID);
            // A known model with no versions becomes a zero-length array.
            if (result == null) {
                result = new LifecycleVersionBean[0];
            }
        }
        catch (IllegalArgumentException e) {
            FFDCFilter.processException(e, className, "161", this);
            LifecycleHelper.logIllegalArgumentException(log, className, methodSignature, e);
        }
        catch (SQLException e) {
            FFDCFilter.processException(e, className, "162", this);
            LifecycleHelper.logNoAccessException(log, className, methodSignature, e);
        }
        catch (LifecycleVersionNotFoundException e) {
            FFDCFilter.processException(e, className, "163", this);
            LifecycleHelper.logVersionNotFoundException(log, className, methodSignature, e);
        }
        catch (LifecycleModelNotFoundException e) {
            FFDCFilter.processException(e, className, "164", this);
            LifecycleHelper.logModelNotFoundException(log, className, methodSignature, e);
        }
        // Disconnect runs after every handled outcome once the connection exists.
        if (repository != null) {
            repository.disconnect();
            repository = null;
        }
        if (log.isLoggable(Level.FINER))
            log.exiting(className, methodSignature, result);
        return result;        
    }

    /**
     * Gets the details of a version.
     * 
     * @param modelID Unique identifier of the model.
     * @param versionDate Version timestamp.
     * @return Version details or <code>null</code> if an exception has occurred.
     */
    public LifecycleVersionBean listVersion(String modelID, long versionDate) {
        // Read-only lookup of one version's details.
        final String methodSignature = "listVersion( String, long )";
        if (log.isLoggable(Level.FINER))
            log.entering(className, methodSignature, new Object[] { modelID, new Long(versionDate) });
        // Stays null on every handled failure.
        LifecycleVersionBean result = null;
        LifecycleRepositoryManager detailsRM = null;

        // Arguments are checked first, then version existence, then the read.
        try {
            if ((modelID == null) || "".equals(modelID)) {
                throw new IllegalArgumentException("modelID=" + (modelID == null ? "null" : "\"\""));
            }
            // Zero is an accepted timestamp; only negatives fail.
            if (versionDate < 0) {
                throw new IllegalArgumentException("versionDate=" + versionDate);
            }
            // Open a connection to the lifecycle repository.
            detailsRM = new LifecycleRepositoryManager();
            // The existence check turns an unknown version into LifecycleVersionNotFoundException
            // before listVersion is called.
            if (!detailsRM.isVersion(modelID, versionDate)) {
                throw new LifecycleVersionNotFoundException(modelID, versionDate);
            }
            // Only reached for a version that isVersion confirmed.
            result = detailsRM.listVersion(modelID, versionDate);
        }
        catch (IllegalArgumentException e) {
            FFDCFilter.processException(e, className, "165", this);
            LifecycleHelper.logIllegalArgumentException(log, className, methodSignature, e);
        }
        catch (SQLException e) {
            FFDCFilter.processException(e, className, "166", this);
            LifecycleHelper.logNoAccessException(log, className, methodSignature, e);
        }
        catch (LifecycleVersionNotFoundException e) {
            FFDCFilter.processException(e, className, "167", this);
            LifecycleHelper.logVersionNotFoundException(log, className, methodSignature, e);
        }
        // The connection is closed whether or not the lookup succeeded.
        if (detailsRM != null) {
            detailsRM.disconnect();
            detailsRM = null;
        }
        if (log.isLoggable(Level.FINER))
            log.exiting(className, methodSignature, result);
        return result;        
    }

    /**
     * Does the following:<ol><li>Marks the "runCreateDMSScript" step of a version whose
     * schema has been created and which is installed as succeeded.</li>
     * <li>Sends a version notification.</li></ol>
     * 
     * @param modelID Unique identifier of the model.
     * @param versionDate Version timestamp.
     * @return Result of the method invocation.
     */
    public synchronized LifecycleResultsBean confirmRunDMSCreateScripts(String modelID, long versionDate) {
        // Follows the same transaction and notification pattern as confirmUpdate, but with two
        // readiness checks.
        final String methodSignature = "confirmRunDMSCreateScripts( String, long )";
        if (log.isLoggable(Level.FINER))
            log.entering(
                    className, methodSignature, new Object[] { modelID, new Long(versionDate) });
        // Assigned on every handled path, either by a step branch or by a catch block.
        LifecycleResultsBean result = null;

        // Stays null if opening the connection throws, and then no rollback or disconnect happens.
        LifecycleRepositoryManager repository = null;

        // Flag used to indicate when the repository must be rolled back.
        boolean rollbackNeeded = false;
        
        // Reason why the step is not allowed, or null when it may be run.
        String failureReason = null;

        // Order: arguments, version existence, schema check, install check, then the write.
        try {
            // Null and empty model IDs are both rejected, each with its own message.
            if ((modelID == null) || "".equals(modelID)) {
                throw new IllegalArgumentException("modelID=" + (modelID == null ? "null" : "\"\""));
            }
            // Only negative timestamps are rejected.
            if (versionDate < 0) {
                throw new IllegalArgumentException("versionDate=" + versionDate);
            }
            // Open a connection to the lifecycle repository.
            repository = new LifecycleRepositoryManager();

            // Disable autocommit so that the update can be committed explicitly.
            repository.setAutoCommit(false);
            // An unknown version fails before either readiness check and before any write.
            if (!repository.isVersion(modelID, versionDate)) {
                throw new LifecycleVersionNotFoundException(modelID, versionDate);
            }
            // Don't allow this method to be run if the schema has not been created.
            if (!isSchemaCreated(modelID, versionDate, repository)) {
                // The schema check gates the install check, so a version that is neither
                // schema-created nor installed reports only "isSchemaCreated=false".
                failureReason = "isSchemaCreated=false";
            }
            else {
                // Don't allow this model version to be updated until after the model version is
                // installed.
                if (!isInstalled(modelID, versionDate, repository)) {
                    // Reached only when the schema exists but the version is not yet installed.
                    failureReason = "isInstalled=false";
                }
            }

            // The flag is raised before the write, so an exception from updateStepSucceeded or
            // commit leads to a rollback after the catch blocks.
            if (failureReason == null) {
                // The "Run DMS Create Scripts" step is ready to be run.
                rollbackNeeded = true;
                
                // Save the update in the repository.
                repository.updateStepSucceeded(modelID, versionDate, "runCreateDMSScript");
                
                // All of the repository updates are now complete-- save them to disk.
                repository.commit();
                // Cleared once the commit has returned, so a successful update is not rolled back.
                rollbackNeeded = false;

                // Set up the return parameter.
                result = LifecycleHelper.logStepCompleted(
                        log, className, methodSignature, null, modelID, versionDate, "runCreateDMSScript");
            }
            else {
                // The "Run DMS Create Scripts" step is not ready to be run.
                result =
                    LifecycleHelper.logStepNotAllowed(log, className, methodSignature, null, modelID, versionDate,
                                                      "runCreateDMSScript", failureReason);
            }
        }
        catch (IllegalArgumentException e) {
            // Each handler reports to FFDC and converts the exception into a failure bean, which
            // is both returned and sent in the notification.
            FFDCFilter.processException(e, className, "168", this);
            result = LifecycleHelper.logIllegalArgumentException(log, className, methodSignature, e);
        }
        catch (SQLException e) {
            FFDCFilter.processException(e, className, "169", this);
            result = LifecycleHelper.logNoAccessException(log, className, methodSignature, e);
        }
        catch (LifecycleStepNotFoundException e) {
            FFDCFilter.processException(e, className, "170", this);
            result = LifecycleHelper.logStepNotFoundException(log, className, methodSignature, e);
        }
        catch (LifecycleVersionNotFoundException e) {
            FFDCFilter.processException(e, className, "171", this);
            result = LifecycleHelper.logVersionNotFoundException(log, className, methodSignature, e);
        }
        // Only rollback and disconnect happen here; the result goes back to the caller and into
        // the notification.
        if (repository != null) {
            // Rollback is needed if an exception has been caught after the repository updates
            // have been requested but not been committed.
            if (rollbackNeeded) {
                LifecycleHelper.rollback(log, className, methodSignature, result, repository);
            }
            // Disconnect from the repository before the notification is sent.
            repository.disconnect();
            // The connection is closed before the notification is sent, which happens on every
            // handled path.
            repository = null;
        }

        // Send a version notification.
        LifecycleNotifier.sendVersionNotification(
                modelID, versionDate, result, "mon.version.runCreateDMSScript");
        if (log.isLoggable(Level.FINER))
            log.exiting(className, methodSignature, result);
        // Never null for the handled paths.
        return result;
    }

    /**
     * Gets the configuration properties that are specific to an Alphablox installation.
     * 
     * @param modelID Unique identifier of the model.
     * @param versionDate Version timestamp.
     * @return The stored configuration, a default configuration if none is stored, or
     *         <code>null</code> if an exception has occurred.
     */
    public synchronized LifecycleAlphabloxConfigBean readAlphabloxConfig(String modelID, long versionDate) {
        // Synchronized like the writers, so this read does not interleave with them on the same
        // instance.
        final String methodSignature = "readAlphabloxConfig( String, long )";
        if (log.isLoggable(Level.FINER))
            log.entering(className, methodSignature, modelID);
        // Null only when a handled exception occurs.
        LifecycleAlphabloxConfigBean result = null;
        LifecycleRepositoryManager detailsRM = null;

        try {
            if ((modelID == null) || "".equals(modelID)) {
                throw new IllegalArgumentException("modelID=" + (modelID == null ? "null" : "\"\""));
            }
            // Only negative timestamps are rejected.
            if (versionDate < 0) {
                throw new IllegalArgumentException("versionDate=" + versionDate);
            }
            detailsRM = new LifecycleRepositoryManager();
            // The version must exist before its configuration is read.
            if (!detailsRM.isVersion(modelID, versionDate)) {
                throw new LifecycleVersionNotFoundException(modelID, versionDate);
            }
            result = detailsRM.getAlphabloxConfig(modelID, versionDate);

            // When a known version has no stored configuration, a default bean built from the same
            // model ID and timestamp is returned, so the result is non-null in that case.
            if (result == null)
                result = new LifecycleAlphabloxConfigBean(modelID, versionDate);
        }
        catch (IllegalArgumentException e) {
            FFDCFilter.processException(e, className, "172", this);
            LifecycleHelper.logIllegalArgumentException(log, className, methodSignature, e);
        }
        catch (SQLException e) {
            FFDCFilter.processException(e, className, "173", this);
            LifecycleHelper.logNoAccessException(log, className, methodSignature, e);
        }
        catch (LifecycleVersionNotFoundException e) {
            FFDCFilter.processException(e, className, "174", this);
            LifecycleHelper.logVersionNotFoundException(log, className, methodSignature, e);
        }
        // Disconnect runs after every handled outcome once the connection exists.
        if (detailsRM != null) {
            detailsRM.disconnect();
            detailsRM = null;
        }
        if (log.isLoggable(Level.FINER))
            log.exiting(className, methodSignature, result);
        return result;        
    }

    /**
     * Stores the configuration properties that are specific to an Alphablox installation.
     * 
     * @param config Contains the model information.
     * @return Result of the method invocation.
     */
    public synchronized LifecycleResultsBean applyAlphabloxConfig(LifecycleAlphabloxConfigBean config) {
        // Saves the configuration in its own transaction and returns a warning instead of a plain
        // success when the settings conflict with the monitor's security state.
        final String methodSignature =
            "applyAlphabloxConfig( LifecycleAlphabloxConfigBean )";
        if (log.isLoggable(Level.FINER))
            log.entering(className, methodSignature, config);
        // Declared outside the try so the updateResult call after the catches can use them. They
        // stay null and 0 when config itself is null.
        String modelID = null;
        long versionDate = 0;
        // Every handled path assigns a bean to this.
        LifecycleResultsBean result = null;

        // Repository where the information will be saved.
        LifecycleRepositoryManager repository = null;

        // Flag used to indicate when the repository must be rolled back.
        boolean rollbackNeeded = false;

        try {
            // A null config fails before any field is read, so no connection is opened and no
            // result is recorded in the repository.
            if (config == null)
                throw new IllegalArgumentException("config=null");

            // The model ID is checked after it is read from the bean, with a message prefixed by
            // "config." to tell these failures apart from parameter checks.
            modelID = config.getModelID();
            if ((modelID == null) || "".equals(modelID)) {
                throw (new IllegalArgumentException("config.modelID=" + (modelID == null
                                                                                         ? "null"
                                                                                         : "\"\"")));
            }
            // A negative timestamp in the bean is rejected, for example -1 gives
            // "config.versionDate=-1".
            versionDate = config.getVersionDate();
            if (versionDate < 0) {
                throw new IllegalArgumentException("config.versionDate=" + versionDate);
            }
            // Open a connection to the lifecycle repository.
            repository = new LifecycleRepositoryManager();

            // Disable autocommit so that the update can be committed explicitly.
            repository.setAutoCommit(false);
            // The version must exist before its configuration is written.
            if (!repository.isVersion(modelID, versionDate))
                throw (new LifecycleVersionNotFoundException(modelID, versionDate));

            // Save the update in the repository.
            repository.setAlphabloxConfig(config);
            // The commit happens right after the write, before the security check, so the warning
            // case below still keeps the saved configuration.
            repository.commit();

            // If security is being used, but securty has been turned off on the Monitor, then
            // return a warning to the client.
            if (config.isSecureConnection() && !LifecycleProperties.isSecurityEnabled()) {
                // A secure connection was requested while LifecycleProperties reports security as
                // disabled. The result carries 0L and the LC0114 message as a warning, and the
                // save is not undone.
                result =
                    new LifecycleResultsBean(0L,
                                             null,
                                             new String[] { LifecycleMessages.getMessage("LC0114") });
            }

            // Security checks passed-- set up the return parameter.
            else {
                // The plain success result used when no security conflict is found.
                result = new LifecycleResultsBean(1L);
            }
        }
        catch (IllegalArgumentException e) {
            FFDCFilter.processException(e, className, "175", this);
            result = LifecycleHelper.logIllegalArgumentException(log, className, methodSignature, e);
        }
        catch (SQLException e) {
            FFDCFilter.processException(e, className, "176", this);
            result = LifecycleHelper.logNoAccessException(log, className, methodSignature, e);
        }
        catch (LifecycleVersionNotFoundException e) {
            FFDCFilter.processException(e, className, "177", this);
            result = LifecycleHelper.logVersionNotFoundException(log, className, methodSignature, e);
        }
        // Reached only when the connection was opened, that is after all argument checks passed.
        if (repository != null) {
            // Rollback is needed if an exception has been caught after the repository updates
            // have been requested but not been committed.
            if (rollbackNeeded) {
                LifecycleHelper.rollback(log, className, methodSignature, result, repository);
            }

            // Update the status of the repository.
            LifecycleHelper.updateResult(
                    log, className, methodSignature, modelID, versionDate, "applyAlphabloxConfig", result, repository);

            // Disconnect from the repository.
            repository.disconnect();
            repository = null;
        }

        // The result is returned after it has been recorded and the connection closed.
        if (log.isLoggable(Level.FINER))
            log.exiting(className, methodSignature, result);
        return result;        
    }

    /**
     * Returns the cubes for updating Alphablox.
     * 
     * @param modelID Unique identifier of the model.
     * @param versionDate Version timestamp.
     * @return The cubes, an empty array if no cubes are stored, or <code>null</code> if the
     *         cubes could not be built.
     */
    public synchronized byte[] getAlphabloxCubes(String modelID, long versionDate) {
        // Builds one cube archive from the stored cubes plus generated union cube views, with the
        // schema and schedule values filled in.
        final String methodSignature = "getAlphabloxCubes( String, long )";
        if (log.isLoggable(Level.FINER))
            log.entering(className, methodSignature, new Object[] { modelID, new Long(versionDate) });
        // Stays null on any handled failure, including a failure inside the nested try. It becomes
        // an empty array when the combined archive comes back null.
        byte[] result = null;
        // One connection serves every read and the name update in this method.
        LifecycleRepositoryManager detailsRM = null;

        // Arguments are checked before the connection is opened.
        try {
            if ((modelID == null) || "".equals(modelID)) {
                throw new IllegalArgumentException("modelID=" + (modelID == null ? "null" : "\"\""));
            }
            // Only negative timestamps are rejected.
            if (versionDate < 0) {
                throw new IllegalArgumentException("versionDate=" + versionDate);
            }
            detailsRM = new LifecycleRepositoryManager();
            // An unknown version fails before any cube data is read.
            if (!detailsRM.isVersion(modelID, versionDate)) {
                throw new LifecycleVersionNotFoundException(modelID, versionDate);
            }
            // The stored configuration supplies the schedule hours and minutes applied below.
            LifecycleAlphabloxConfigBean config = detailsRM.getAlphabloxConfig(modelID, versionDate);
            // No stored configuration: use the default one.
            if (config == null) {
                // The default bean built from the same identifiers supplies the schedule values
                // when none are stored.
                config = new LifecycleAlphabloxConfigBean(modelID, versionDate);
            }
            // Set only when view generation and the name update both finish.
            boolean success = false;
            // Holds the generated views that are appended to the stored cubes.
            HashMap unionCubeViews = null;
            
            // This inner block catches every Exception, SQLException included, so any failure
            // while gathering models and names, generating views or storing names is logged here
            // and leaves success false and result null.
            try {
                // The same Properties object passed to the generator is what setNames stores
                // afterwards.
                Properties changedExtCubeNames = detailsRM.getNames(modelID);
                // The models and name sets are fetched with the same connection and passed,
                // together with the current names, to the view generator.
                byte[][] originalExtCubeModels = getModels(modelID, versionDate, true, detailsRM);
                Properties[] originalExtCubeNames = getNames(modelID, versionDate, true, detailsRM);

                // Build the union cube views from the stored models and names.
                unionCubeViews = CubeViewsGenerator.genUnionCubeViews(modelID, 
                                       originalExtCubeModels, versionDate, originalExtCubeNames, changedExtCubeNames);

                // Update the cube names in the repository.
                detailsRM.setNames(modelID, changedExtCubeNames);
                // Reached only after setNames has returned without an exception.
                success = true;
            }
            catch (CubeCreationException e) {
                FFDCFilter.processException(e, className, "178", this);
                // Logged through the generic exception helper; the outer catches never see this
                // failure.
                LifecycleHelper.logException(log, className, methodSignature, e);
            }
            catch (Exception e) {
                FFDCFilter.processException(e, className, "179", this);
                LifecycleHelper.logException(log, className, methodSignature, e);
            }
            
            // When generation failed, this block is skipped and the method returns null.
            if (success) {
                // Append the union cube views to the stored cubes.
                result = LifecycleZipUtilities.append(detailsRM.getCubes(modelID, versionDate), unionCubeViews);
                // A null archive from append becomes a zero-length array. Otherwise the schema
                // qualifier and the schedule hours and minutes are substituted into the archive
                // bytes.
                if (result != null) {
                    // Set the monitor schema name and the schedule time.
                    result = LifecycleZipUtilities.replaceVars(
                            result,
                            schema,
                            config.getScheduleHours(),
                            config.getScheduleMinutes());
                }
                else {
                    // An empty array, which the Javadoc separates from the null used for failure.
                    result = new byte[0];
                }
            }
        }
        catch (IllegalArgumentException e) {
            FFDCFilter.processException(e, className, "180", this);
            LifecycleHelper.logIllegalArgumentException(log, className, methodSignature, e);
        }
        catch (SQLException e) {
            FFDCFilter.processException(e, className, "181", this);
            LifecycleHelper.logNoAccessException(log, className, methodSignature, e);
        }
        catch (IOException e) {
            // Handles IOException from the archive steps after generation; failures inside the
            // nested try never reach this handler.
            FFDCFilter.processException(e, className, "182", this);
            LifecycleHelper.logException(log, className, methodSignature, e);
        }
        catch (LifecycleVersionNotFoundException e) {
            FFDCFilter.processException(e, className, "183", this);
            LifecycleHelper.logVersionNotFoundException(log, className, methodSignature, e);
        }
        // The connection is closed after every handled outcome once it has been opened.
        if (detailsRM != null) {
            detailsRM.disconnect();
            detailsRM = null;
        }
        if (log.isLoggable(Level.FINER))
            log.exiting(className, methodSignature, result);
        // Null means a handled failure, an empty array means append returned null, and any other
        // value is the substituted archive.
        return result;        
    }


}
