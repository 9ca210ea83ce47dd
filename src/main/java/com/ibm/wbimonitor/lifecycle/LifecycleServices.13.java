/*
 * Runs lifecycle steps for one version of a monitor model, identified by a model ID and a version
 * date: generating and running DMS and union-view DDL, building or running the scripts that delete
 * MC instance data, and reading the KPI cache refresh interval. Each public method opens its own
 * LifecycleRepositoryManager, validates the arguments, confirms the version exists, does its work
 * and disconnects on every path. The step-running methods follow a fixed order: record the step as
 * failed and commit, run the DDL and commit, record success and commit, then roll back if needed,
 * store the result, and send a notification. The static fields are computed once from the database
 * platform, so every script runs with the same delimiters, script folder and schema qualifier. All
 * public methods are synchronized, so one instance runs one step at a time.
 */
package com.ibm.wbimonitor.lifecycle;

import com.ibm.wbimonitor.lifecycle.spi.LifecycleVersionDate;
import com.ibm.wbimonitor.lifecycle.spi.beans.LifecycleResultsBean;
import com.ibm.wbimonitor.lifecycle.spi.exceptions.LifecycleStepNotFoundException;
import com.ibm.wbimonitor.lifecycle.spi.exceptions.LifecycleVersionNotFoundException;
import com.ibm.wbimonitor.schemagenerator.SchemaGenerator;
import com.ibm.wbimonitor.schemagenerator.exceptions.SchemaGenerationException;
import com.ibm.wbimonitor.util.ProfileUtil;
import com.ibm.ws.ffdc.FFDCFilter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Entry point for the DDL-related lifecycle steps. The platform constants pick the delimiters and
 * zip folders, for example "@" with "db2/" on DB2 for LUW, ";" with "derby/" on Derby, and ";"
 * plus "/" for stored procedures with "oracle/" on Oracle. On Derby the stored-procedure delimiter
 * and the DMS folder are null.
 */
public class LifecycleServices {

    /**
     * Used as the source class for every log and FFDC record written here.
     */
    private static final String className = LifecycleServices.class.getName();

    /**
     * Logger bound to the lifecycle message bundle, so the message keys passed by LifecycleHelper
     * are resolved against it.
     */
    private static final Logger log = Logger.getLogger( className, "com.ibm.wbimonitor.lifecycle.i18n.messages");

    // Line separator appended between the ddl scripts
    private static final byte[] LINE_FEED = System.getProperty("line.separator").getBytes();

    // Database delimiter used for the current platform. Null if the platform is not supported
    private final static String DBMS_DELIMITER = isDB2() ? "@"
                                                         : isDerby() ? ";"
                                                                     : isOracle() ? ";"
                                                                                  : null;

    // Stored procedure delimiter for the current platform
    private final static String DBMS_DELIMITER_SP = isDB2() ? "@"
                                                            : isOracle() ? "/"
                                                                         : null;

    // URI for directory that contains DDL scripts for current platform
    private final static String DBMS_URI_DBSCRIPTS = isDB2() ? (isDB2_ZOS() ? "db2_zos/" : "db2/")
                                                             : isDerby() ? "derby/"
                                                                         : isOracle() ? "oracle/" : null;

    // URI suffix used to identify the location of the DMS script files in the zip file
    private final static String DBMS_URI_DMS = isDB2() ? (isDB2_ZOS() ? "db2_zos/" : "db2/")
                                                       : isOracle() ? "oracle/" : null;

    // Schema qualifier substituted into the scripts
    private static final String schema = ProfileUtil.getSchemaQualifier();

    /**
     * Enables DMS for a model version and rebuilds its union views. It returns a result bean that
     * describes success, a warning, a step that is not allowed, or a failure; it never throws. The
     * DDL runs in this order: drop the old union views if any exist, run enableDMS.ddl, run
     * enableDMSService.ddl, then create the union views.
     */
    public synchronized LifecycleResultsBean runCreateDMSScripts( String modelId, long versionDate){
        // The entry parameters are built only when FINER is on, so the Long boxing is avoided
        // otherwise.
        if ( log.isLoggable( Level.FINER ) )
            log.entering( className, "runCreateDMSScripts( String, long )", new Object[] {modelId, new Long(versionDate)});

        // Stays null until one of the handlers or the logging helpers assigns it, and it is passed
        // on to updateResult and the notifier.
        LifecycleResultsBean result = null;
        LifecycleRepositoryManager manager = null;
        // True from the moment the failed-step marker is committed until success is committed; it
        // makes the cleanup block undo any uncommitted DDL work.
        boolean rollback = false;
        // Starts as the base step name and is reassigned before each script runs. The SQLException
        // handler can then report which script was running, for example
        // "runCreateDMSScript_createUnionViews.ddl".
        String step = "runCreateDMSScript";

        // Every checked failure below lands in one of the outer handlers, which convert it into a
        // result bean. Execution always reaches the cleanup and notification code.
        try{
            //make sure model ID and versionDate are valid
            if ( modelId == null || "".equals(modelId)) throw new IllegalArgumentException("modelID=" + (modelId==null?"null":"\"\""));
            // Zero is accepted; only negative dates are rejected.
            if ( versionDate < 0L ) throw new IllegalArgumentException("versionDate=" + versionDate);

            //create lifecycle repository manager, make sure autoCommit is off
            manager = new LifecycleRepositoryManager();
            // With auto-commit off, the explicit commit calls set the transaction boundaries:
            // marker, DDL batch, success marker.
            manager.setAutoCommit( false );

            //make sure model ID/versionDate exists
            if ( !manager.isVersion(modelId, versionDate) ) throw new LifecycleVersionNotFoundException(modelId, versionDate);

            //check for reasons why step is not allowed
            String reason;
            // The checks run in order and the first one that matches sets the reason. For example,
            // a version that already has DMS enabled and is also not installed reports
            // "isDMSEnabled=true". z/OS is rejected before any repository lookup.
            if ( isDB2_ZOS() )
                reason = "isDB2_ZOS=true";
            else if ( !isDMSSupported() )
                reason ="isDMSSupported=false";
            else if ( isDMSEnabled(modelId, versionDate, manager) )
                reason = "isDMSEnabled=true";
            else if ( !isSchemaCreated(modelId, versionDate, manager) )
                reason = "isSchemaCreated=false";
            else if ( !isInstalled(modelId, versionDate, manager) )
                reason = "isInstalled=false";
            else if ( MMIntegrationManager.isStarted(manager.getApplication(modelId, versionDate)) )
                reason = "isStarted=true";
            else
                reason = null;

            //if step is allowed, generate union views scripts
            if ( reason == null ){
                //update step as failed and commit
                rollback = true;
                // The failure marker is committed before any script work, so the stored status
                // reads failed unless the later success update commits.
                manager.updateStepFailed( modelId, versionDate, step );
                // This commit is separate from the DDL work, so a later rollback cannot remove the
                // failure marker.
                manager.commit();

                //generate union views scripts
                //  --a failure here is logged as a failed step instead of being thrown
                boolean generated = false;
                // Stays null when no schema has been created for the model, checked without a
                // version date; the drop step is then skipped.
                byte[] dropUnionViews = null;
                // Must be non-null for the generation to count as successful.
                byte[] createUnionViews = null;
                // Generation errors, including the "not found" IOExceptions thrown inside this
                // block, are caught by the inner handlers. They become a failed-step result, and
                // generated stays false, so no DDL runs and rollback stays true.
                try{
                    // The name mapping is loaded once and passed to both generators. It is stored
                    // back with setNames only after both scripts are produced.
                    Properties names = manager.getNames( modelId );

                    //generate drop union view script
                    if ( isSchemaCreated(modelId, manager) ){
                        // The drop script is generated only when the model already has a schema,
                        // meaning there may be existing union views to remove.
                        dropUnionViews = SchemaGenerator.genDropUnionViews(modelId, getModels(modelId, versionDate, true, manager), versionDate,
                                                                                                 getNames(modelId, versionDate, true, manager), names);
                        // A null script is treated as missing. This IOException is caught by the
                        // generic inner handler below, not by the outer IOException handler.
                        if ( dropUnionViews == null ) throw new IOException("Model [" + modelId + "] version [" + LifecycleVersionDate.format(versionDate) + "] script [" + "dropUnionViews.ddl" + "] not found.");
                    }

                    //generate create union views script
                    createUnionViews = SchemaGenerator.genCreateUnionViews( modelId, getModels(modelId, versionDate, true, manager), versionDate,
                                                                                      getNames(modelId, versionDate, true, manager), names);
                    // Same rule as for the drop script: a null create script fails the generation
                    // and is reported as a failed step.
                    if ( createUnionViews == null ) throw new IOException("Model [" + modelId + "] version [" + LifecycleVersionDate.format(versionDate) + "] script [" + "createUnionViews.ddl" + "] not found.");

                    //update name mapping file
                    manager.setNames(modelId, names);

                    // Set only after every generation call and setNames succeed, and it gates all
                    // of the DDL execution below.
                    generated = true; //scripts generate successfully
                }
                catch( SchemaGenerationException e ){
                    // Records the generation failure for first-failure data capture before
                    // converting it into a result.
                    FFDCFilter.processException(e, className, "370", this);
                    // The failed-step result carries the version date and the base step name,
                    // because no script has started yet.
                    result = LifecycleHelper.logStepFailed(log, className, "runCreateDMSScripts( String, long )", null, modelId, versionDate, step, e);
                }
                catch( Exception e ){
                    // Catches any other generation failure, including the null-script IOExceptions
                    // thrown above, and reports it the same way.
                    FFDCFilter.processException(e, className, "371", this);
                    result = LifecycleHelper.logStepFailed(log, className, "runCreateDMSScripts( String, long )", null, modelId, versionDate, step, e);
                }

                //run scripts if generated
                if ( generated ){
                    //get the enable dms scripts
                    byte[] data = manager.getDMS(modelId, versionDate);
                    // This IOException is thrown outside the inner try, so it reaches the outer
                    // IOException handler. That handler logs a general exception, and rollback
                    // stays true.
                    if ( data == null ) throw new IOException("Model [" + modelId + "] version [" + LifecycleVersionDate.format(versionDate) + "] enable DMS scripts not found.");

                    //create a statement for running the scripts
                    Statement stmt = null;
                    // The statement is shared by all four scripts, and the finally block closes it
                    // whether or not they succeed.
                    try{
                        // Every script runs on this one statement, inside the transaction opened
                        // with auto-commit off.
                        stmt = manager.createStatement();

                        //existing union views, if any, must be dropped
                        if ( dropUnionViews != null ){
                            // The step is set before running, so a SQLException from this script
                            // is reported under this name.
                            step = "runCreateDMSScript_dropUnionViews.ddl";
                            // Schema placeholders are replaced first, then the script is split and
                            // run using the platform's statement delimiter and stored-procedure
                            // delimiter.
                            LifecycleDDLHandler.executeDDL(LifecycleDDLHandler.replaceVars(dropUnionViews, schema), DBMS_DELIMITER, DBMS_DELIMITER_SP, stmt);
                            // The log shows whether the drop script ran or was skipped.
                            if ( log.isLoggable( Level.FINEST ) ) log.logp( Level.FINEST, className, "runCreateDMSScripts( String, long )", "Model [" + modelId + "] version [" + LifecycleVersionDate.format(versionDate) + "] script [" + "dropUnionViews.ddl" + "] executed.");
                        }else{
                            // Reached when the model had no schema at generation time, so there
                            // were no union views to drop.
                            if ( log.isLoggable( Level.FINEST ) ) log.logp( Level.FINEST, className, "runCreateDMSScripts( String, long )", "Model [" + modelId + "] version [" + LifecycleVersionDate.format(versionDate) + "] script [" + "dropUnionViews.ddl" + "] skipped.");
                        }

                        //from the enable DMS scripts, extract and run the enable DMS script
                        step = "runCreateDMSScript_" + DBMS_URI_DMS + "enableDMS.ddl";
                        // The script is pulled from the DMS zip using the platform folder, for
                        // example "oracle/enableDMS.ddl" on Oracle. It runs after the drop and
                        // before the service script.
                        LifecycleDDLHandler.executeDDL(LifecycleDDLHandler.replaceVars(LifecycleDDLHandler.extractDDLFromZip(DBMS_URI_DMS + "enableDMS.ddl", data), schema), DBMS_DELIMITER, DBMS_DELIMITER_SP, stmt);
                        // Logs the zip entry path that was actually used.
                        if ( log.isLoggable( Level.FINEST ) ) log.logp( Level.FINEST, className, "runCreateDMSScripts( String, long )", "Model [" + modelId + "] version [" + LifecycleVersionDate.format(versionDate) + "] script [" + DBMS_URI_DMS + "enableDMS.ddl" + "] executed.");

                        //from the enable DMS scripts, extract and run the enable DMS service script
                        step = "runCreateDMSScript_" + DBMS_URI_DMS + "enableDMSService.ddl";
                        // The service script runs only after enableDMS.ddl succeeds, because any
                        // exception before this line skips it.
                        LifecycleDDLHandler.executeDDL(LifecycleDDLHandler.replaceVars(LifecycleDDLHandler.extractDDLFromZip(DBMS_URI_DMS + "enableDMSService.ddl", data), schema), DBMS_DELIMITER, DBMS_DELIMITER_SP, stmt);
                        // Logs the zip entry path of the service script.
                        if ( log.isLoggable( Level.FINEST ) ) log.logp( Level.FINEST, className, "runCreateDMSScripts( String, long )", "Model [" + modelId + "] version [" + LifecycleVersionDate.format(versionDate) + "] script [" + DBMS_URI_DMS + "enableDMSService.ddl" + "] executed.");

                        //run the create union views script
                        step = "runCreateDMSScript_createUnionViews.ddl";
                        // The union views are created last, after DMS and its service are enabled.
                        LifecycleDDLHandler.executeDDL(LifecycleDDLHandler.replaceVars(createUnionViews, schema), DBMS_DELIMITER, DBMS_DELIMITER_SP, stmt);
                        // Logged only after the create script returns without error.
                        if ( log.isLoggable( Level.FINEST ) ) log.logp( Level.FINEST, className, "runCreateDMSScripts( String, long )", "Model [" + modelId + "] version [" + LifecycleVersionDate.format(versionDate) + "] script [" + "createUnionViews.ddl" + "] executed.");

                        //commit all changes to database
                        manager.commit();
                    }
                    catch ( IOException e ){
                        // The IOException is passed to the outer handler unchanged, after the
                        // finally block has closed the statement.
                        throw e;
                    }
                    finally{
                        //close statement object
                        if ( stmt != null ) stmt.close(); stmt = null;
                    }

                    //update step as success and commit
                    manager.updateStepSucceeded( modelId, versionDate, "runCreateDMSScript" );
                    // The success marker gets its own commit after the DDL commit.
                    manager.commit();
                    // Cleared only after success is committed, so the cleanup block will not roll
                    // back completed work.
                    rollback = false;

                    //check if adaptor is started
                    if ( MMIntegrationManager.isStarted(manager.getApplication(modelId, versionDate)) ){
                        //replace bean with warning message
                        result = new LifecycleResultsBean(0L, null, new String[]{LifecycleMessages.getMessage("LC0120", new Object[]{modelId, LifecycleVersionDate.format(versionDate)})} );
                    }

                    //default logging mechanism completes step if no errors occured during processing of statements
                    result = LifecycleHelper.logStepCompleted(log, className, "runCreateDMSScripts( String, long )", result, modelId, versionDate, "runCreateDMSScript");
                }
            }
            else{
                // Nothing has been written at this point, and rollback is still false. The bean
                // records the base step name and the reason chosen above.
                result = LifecycleHelper.logStepNotAllowed(log, className, "runCreateDMSScripts( String, long )", null, modelId, versionDate, step, reason);
            }
        }
        catch (IllegalArgumentException e){
            // Covers a null or empty model ID and a negative version date.
            FFDCFilter.processException(e, className, "372", this);
            // The illegal-argument result is built without a model or step, because validation
            // happens before any repository work.
            result = LifecycleHelper.logIllegalArgumentException(log, className, "runCreateDMSScripts( String, long )", e);
        }
        catch( SQLException e ){
            // Any SQL failure, whether in a marker, a commit, a lookup or a script, ends here.
            FFDCFilter.processException(e, className, "373", this);
            // Here step names the last script started, for example
            // "runCreateDMSScript_db2/enableDMSService.ddl", or the base name if no script had
            // started yet.
            result = LifecycleHelper.logStepFailed(log, className, "runCreateDMSScripts( String, long )", null, modelId, step, e);
        }
        catch( IOException e ){
            FFDCFilter.processException(e, className, "374", this);
            // Covers the missing DMS zip data and any IOException from extracting or running the
            // scripts.
            result = LifecycleHelper.logException(log, className, "runCreateDMSScripts( String, long )", e);
        }
        catch (LifecycleStepNotFoundException e){
            FFDCFilter.processException(e, className, "375", this);
            // Converts a missing-step error from the repository into a result bean.
            result = LifecycleHelper.logStepNotFoundException(log, className, "runCreateDMSScripts( String, long )", e);
        }
        catch (LifecycleVersionNotFoundException e){
            FFDCFilter.processException(e, className, "376", this);
            // Reached when the version check near the start finds no such model version.
            result = LifecycleHelper.logVersionNotFoundException(log, className, "runCreateDMSScripts( String, long )", e);
        }

        //close lifecycle repository manager
        if ( manager != null ){
            //rollback changes to database if problem occurred
            if ( rollback ) LifecycleHelper.rollback(log, className, "runCreateDMSScripts( String, long )", result, manager);

            //update lifecycle status table with information of last run step
            LifecycleHelper.updateResult(log, className, "runCreateDMSScripts( String, long )", modelId, versionDate, "runCreateDMSScript", result, manager);

            //close manager
            manager.disconnect();
        }
        // By this point the manager has been rolled back if needed, the result has been stored and
        // the connection closed. The notifier that follows runs for every outcome, even when
        // modelId failed validation.
        manager = null;

        //send notifications
        LifecycleNotifier.sendVersionNotification(modelId, versionDate, result, "mon.version.runCreateDMSScript");

        //flag exit and return results
        if ( log.isLoggable( Level.FINER ) )
            log.exiting( className, "runCreateDMSScripts( String, long )", result );
        // Returns the last result assigned by a handler or helper, the same bean that was just
        // stored and sent in the notification.
        return result;
    }

    /**
     * Builds the MC-instance delete scripts for a version without running them. It returns the two
     * scripts joined into one byte array, or null if any check or read fails. Unlike the run
     * method, it does not check z/OS or whether the schema was created.
     */
    public synchronized byte[] getDeleteMCInstancesScript( String modelId, long versionDate){
        // The entry parameters are built only when FINER logging is on.
        if ( log.isLoggable( Level.FINER ) )
            log.entering( className, "getDeleteMCInstancesScript( String, long )", new Object[] {modelId, new Long(versionDate)});

        // Remains null on every failure path, because the handlers below only log.
        byte[] result = null;
        LifecycleRepositoryManager manager = null;

        // Every handler below only logs, so a failure leaves the result null.
        try{
            //make sure model ID and versionDate are valid
            if ( modelId == null || "".equals(modelId)) throw new IllegalArgumentException("modelID=" + (modelId==null?"null":"\"\""));
            // Zero is allowed as a version date.
            if ( versionDate < 0L ) throw new IllegalArgumentException("versionDate=" + versionDate);

            //create lifecycle repository manager and set autocommit to false
            manager = new LifecycleRepositoryManager();
            // This method neither commits nor rolls back; the manager is only read and then
            // disconnected.
            manager.setAutoCommit( false );

            //make sure model ID/versionDate exists
            if ( !manager.isVersion(modelId, versionDate) ) throw new LifecycleVersionNotFoundException(modelId, versionDate);

            //get scripts
            byte[] data = manager.getSchema(modelId, versionDate);

            //append two scripts for deleting MC instance data
            ByteArrayOutputStream os = new ByteArrayOutputStream();

            //delete MC instances
            String name = isDMSEnabled(modelId, versionDate, manager) ? "deleteDMSMCInstances.ddl" : "deleteMCInstances.ddl";
            // The script is chosen by DMS state and platform folder, for example
            // "derby/deleteMCInstances.ddl", or "db2/deleteDMSMCInstances.ddl" when DMS is
            // enabled. Schema variables are replaced before it is written to the buffer.
            os.write(LifecycleDDLHandler.replaceVars(LifecycleDDLHandler.extractDDLFromZip(DBMS_URI_DBSCRIPTS + name, data), schema));
            // The line separator keeps the next script from starting on the same line as the last
            // statement of this one.
            os.write(LINE_FEED);
            if ( log.isLoggable( Level.FINEST ) ) log.logp( Level.FINEST, className, "getDeleteMCInstancesScript( String, long )", "Model [" + modelId + "] version [" + LifecycleVersionDate.format(versionDate) + "] script [" + DBMS_URI_DBSCRIPTS + name + "] appended." );

            //append script to clean up additional data
            name = "deleteMCInstancesComplete.ddl";
            // The cleanup script always comes second, after the instance delete script, whatever
            // the DMS state.
            os.write(LifecycleDDLHandler.replaceVars(LifecycleDDLHandler.extractDDLFromZip(DBMS_URI_DBSCRIPTS + name, data), schema));
            // A trailing separator also follows the final script.
            os.write(LINE_FEED);
            if ( log.isLoggable( Level.FINEST ) ) log.logp( Level.FINEST, className, "getDeleteMCInstancesScript( String, long )", "Model [" + modelId + "] version [" + LifecycleVersionDate.format(versionDate) + "] script [" + DBMS_URI_DBSCRIPTS + name + "] appended." );

            //get result for return
            result = os.toByteArray();
            // The buffer is not used after its bytes are copied into the result.
            os = null;
            if ( result == null ) result = new byte[0];
        }
        catch (IllegalArgumentException e){
            FFDCFilter.processException(e, className, "377", this);
            // Only logs; the caller gets null and must treat that as failure.
            LifecycleHelper.logIllegalArgumentException(log, className, "getDeleteMCInstancesScript( String, long )", e);
        }
        catch( SQLException e  ){
            FFDCFilter.processException(e, className, "378", this);
            // SQL errors are logged as no-access problems, unlike the run methods, which record a
            // failed step.
            LifecycleHelper.logNoAccessException(log, className, "getDeleteMCInstancesScript( String, long )", e);
        }
        catch( IOException e  ){
            FFDCFilter.processException(e, className, "379", this);
            // Covers a missing zip entry, an extraction failure, or a write failure while building
            // the scripts.
            LifecycleHelper.logException(log, className, "getDeleteMCInstancesScript( String, long )", e);
        }
        catch (LifecycleStepNotFoundException e){
            FFDCFilter.processException(e, className, "380", this);
            // Logged only; the null return signals the failure to the caller.
            LifecycleHelper.logStepNotFoundException(log, className, "getDeleteMCInstancesScript( String, long )", e);
        }
        catch (LifecycleVersionNotFoundException e){
            FFDCFilter.processException(e, className, "381", this);
            // Reached when the version check finds no such model version.
            LifecycleHelper.logVersionNotFoundException(log, className, "getDeleteMCInstancesScript( String, long )", e);
        }

        //close lifecycle repository manager
        if ( manager != null ){
            // Disconnects without committing; nothing was written.
            manager.disconnect();
        }
        manager = null;

        //flag exit and return results
        if ( log.isLoggable( Level.FINER ) )
            log.exiting( className, "getDeleteMCInstancesScript( String, long )", result );
        // Null means failure. On success the array holds both scripts, each followed by a line
        // separator.
        return result;
    }

    /**
     * Runs the platform's MC-instance delete script for a version, choosing the DMS variant when
     * DMS is enabled. It uses the same failed-marker, commit, success-marker sequence as
     * runCreateDMSScripts, but does not run deleteMCInstancesComplete.ddl.
     */
    public synchronized LifecycleResultsBean runDeleteMCInstancesScripts( String modelId, long versionDate){
        if ( log.isLoggable( Level.FINER ) )
            log.entering( className, "runDeleteMCInstancesScripts( String, long )", new Object[] {modelId, new Long(versionDate)});

        // Stays null until a handler or logging helper assigns it, and it is passed on to
        // updateResult and the notifier.
        LifecycleResultsBean result = null;
        LifecycleRepositoryManager manager = null;
        // True while the failed marker is committed but the step is not yet marked successful;
        // cleanup rolls back in that window.
        boolean rollback = false;
        // Reassigned to the script name just before execution, so SQL failures name the script.
        String step = "runDeleteMCInstancesScript";

        try{
            //make sure model ID and versionDate are valid
            if ( modelId == null || "".equals(modelId)) throw new IllegalArgumentException("modelID=" + (modelId==null?"null":"\"\""));
            // Negative version dates are rejected; zero is accepted.
            if ( versionDate < 0L ) throw new IllegalArgumentException("versionDate=" + versionDate);

            //create lifecycle repository manager, make sure autoCommit is off
            manager = new LifecycleRepositoryManager();
            // Auto-commit off lets the marker, the delete and the success update commit
            // separately.
            manager.setAutoCommit( false );

            //make sure model ID/versionDate exists
            if ( !manager.isVersion(modelId, versionDate) ) throw new LifecycleVersionNotFoundException(modelId, versionDate);

            //check for reasons why step is not allowed
            String reason;
            // Only two checks apply: z/OS is refused first, then versions without a created
            // schema.
            if ( isDB2_ZOS() )
                reason = "isDB2_ZOS=true";
            else if ( !isSchemaCreated(modelId, versionDate, manager) )
                reason = "isSchemaCreated=false";
            else
                reason = null;

            //if step is allowed, run the delete script
            if ( reason == null ){
                //update step as failed and commit
                rollback = true;
                // The failure marker is committed before the delete runs, so a crash or error
                // leaves the status marked failed.
                manager.updateStepFailed( modelId, versionDate, "runDeleteMCInstancesScript" );
                // This commit keeps the marker even if the delete is later rolled back.
                manager.commit();

                //get script
                byte[] data = manager.getSchema(modelId, versionDate);

                //create a statement for running the scripts
                Statement stmt = null;
                // The try/finally makes sure the statement is closed even when the delete script
                // fails.
                try{
                    // The delete script runs on this statement inside the open transaction.
                    stmt = manager.createStatement();

                    //delete MC instances
                    String name = isDMSEnabled(modelId, versionDate, manager) ? "deleteDMSMCInstances.ddl" : "deleteMCInstances.ddl";
                    // For example "runDeleteMCInstancesScript_oracle/deleteMCInstances.ddl" on
                    // Oracle when DMS is off.
                    step = "runDeleteMCInstancesScript_" + DBMS_URI_DBSCRIPTS + name;
                    // The script is read from the schema zip stored for this version, not from the
                    // DMS zip used by runCreateDMSScripts.
                    LifecycleDDLHandler.executeDDL(LifecycleDDLHandler.replaceVars(LifecycleDDLHandler.extractDDLFromZip(DBMS_URI_DBSCRIPTS + name, data), schema), DBMS_DELIMITER, DBMS_DELIMITER_SP, stmt);
                    // Logged only after the delete script returns without error.
                    if ( log.isLoggable( Level.FINEST ) ) log.logp( Level.FINEST, className, "runDeleteMCInstancesScripts( String, long )", "Model [" + modelId + "] version [" + LifecycleVersionDate.format(versionDate) + "] script [" + DBMS_URI_DBSCRIPTS + name + "] executed." );

                    //commit all changes to database
                    manager.commit();
                }
                catch ( IOException e ){
                    // Passes the IOException on to the outer handler after the statement is
                    // closed.
                    throw e;
                }
                finally{
                    //close statement object
                    if ( stmt != null ) stmt.close(); stmt = null;
                }

                //update step as success and commit
                manager.updateStepSucceeded( modelId, versionDate, "runDeleteMCInstancesScript" );
                // The success marker is committed separately, after the delete has been committed.
                manager.commit();
                // Once cleared, the cleanup block will not roll back the committed delete.
                rollback = false;

                //default logging mechanism completes step if no errors occured during processing of statements
                result = LifecycleHelper.logStepCompleted(log, className, "runDeleteMCInstancesScripts( String, long )", result, modelId, versionDate, "runDeleteMCInstancesScript");
            }
            else{
                // No marker was written, so rollback is still false and only the reason is
                // recorded.
                result = LifecycleHelper.logStepNotAllowed(log, className, "runDeleteMCInstancesScripts( String, long )", null, modelId, versionDate, "runDeleteMCInstancesScript", reason);
            }
        }
        catch (IllegalArgumentException e){
            FFDCFilter.processException(e, className, "382", this);
            // Validation errors occur before the manager exists, so no rollback or status update
            // follows them.
            result = LifecycleHelper.logIllegalArgumentException(log, className, "runDeleteMCInstancesScripts( String, long )", e);
        }
        catch( SQLException e ){
            FFDCFilter.processException(e, className, "383", this);
            // Here step is the script name if the delete had started, otherwise the base step
            // name.
            result = LifecycleHelper.logStepFailed(log, className, "runDeleteMCInstancesScripts( String, long )", null, modelId, step, e);
        }
        catch( IOException e ){
            FFDCFilter.processException(e, className, "384", this);
            // Covers extraction or execution failures of the delete script.
            result = LifecycleHelper.logException(log, className, "runDeleteMCInstancesScripts( String, long )", e);
        }
        catch (LifecycleStepNotFoundException e){
            FFDCFilter.processException(e, className, "385", this);
            // Converts a missing-step error from the repository into a result bean.
            result = LifecycleHelper.logStepNotFoundException(log, className, "runDeleteMCInstancesScripts( String, long )", e);
        }
        catch (LifecycleVersionNotFoundException e){
            FFDCFilter.processException(e, className, "386", this);
            // Reached when the version check finds no such model version.
            result = LifecycleHelper.logVersionNotFoundException(log, className, "runDeleteMCInstancesScripts( String, long )", e);
        }

        //close lifecycle repository manager
        if ( manager != null ){
            //rollback changes to database if problem occurred
            if ( rollback ) LifecycleHelper.rollback(log, className, "runDeleteMCInstancesScripts( String, long )", result, manager);

            //update lifecycle status table with information of last run step
            LifecycleHelper.updateResult(log, className, "runDeleteMCInstancesScripts( String, long )", modelId, versionDate, "runDeleteMCInstancesScript", result, manager);

            //close manager
            manager.disconnect();
        }
        // After rollback, status update and disconnect. The notification that follows runs for
        // every outcome.
        manager = null;

        //send notifications
        LifecycleNotifier.sendVersionNotification(modelId, versionDate, result, "mon.version.runDeleteMCInstancesScript");

        //flag exit and return results
        if ( log.isLoggable( Level.FINER ) )
            log.exiting( className, "runDeleteMCInstancesScripts( String, long )", result );
        // Returns the bean that was stored in the status table and sent in the notification.
        return result;
    }

    /**
     * Reads the stored KPI cache refresh interval for a version. It returns 0 when validation,
     * lookup or the version check fails, so callers cannot tell a failure apart from a stored
     * value of 0.
     */
    public synchronized short getKpiCacheRefreshInterval( String modelId, long versionDate){
        // The entry parameters are built only when FINER logging is on.
        if ( log.isLoggable( Level.FINER ) )
            log.entering( className, "getKpiCacheRefreshInterval( String, long )", new Object[] {modelId, new Long(versionDate)});

        // Stays 0 unless the repository read succeeds.
        short result = 0;
        LifecycleRepositoryManager manager = null;

        // Each handler below only logs, so any failure leaves the result at 0.
        try{
            //make sure model ID and versionDate are valid
            if ( modelId == null || "".equals(modelId)) throw new IllegalArgumentException("modelID=" + (modelId==null?"null":"\"\""));
            // Zero is an accepted version date; only negative ones are rejected.
            if ( versionDate < 0L ) throw new IllegalArgumentException("versionDate=" + versionDate);

            //create lifecycle repository manager
            manager = new LifecycleRepositoryManager();

            //make sure model ID/versionDate exists
            if ( !manager.isVersion(modelId, versionDate) ) throw new LifecycleVersionNotFoundException(modelId, versionDate);

            //get KPI refresh interval
            result = manager.getKpiCacheRefreshInterval(modelId, versionDate);
        }
        catch (IllegalArgumentException e){
            // Only logs; the caller receives 0.
            FFDCFilter.processException(e, className, "387", this);
            LifecycleHelper.logIllegalArgumentException(log, className, "getKpiCacheRefreshInterval( String, long )", e);
        }
        catch( SQLException e  ){
            // SQL errors while opening the repository or reading the value are logged as no-access
            // problems.
            FFDCFilter.processException(e, className, "3886", this);
            LifecycleHelper.logNoAccessException(log, className, "getKpiCacheRefreshInterval( String, long )", e);
        }
        catch (LifecycleVersionNotFoundException e){
            // Reached when the version does not exist; the result stays 0.
            FFDCFilter.processException(e, className, "389", this);
            LifecycleHelper.logVersionNotFoundException(log, className, "getKpiCacheRefreshInterval( String, long )", e);
        }

        //close lifecycle repository manager
        if ( manager != null ){
            // This method reads only, so it disconnects without any commit or rollback.
            manager.disconnect();
        }
        manager = null;

        //flag exit and return results
        if ( log.isLoggable( Level.FINER ) )
            log.exiting( className, "getKpiCacheRefreshInterval( String, long )", new Short(result) );
        // 0 on any failure, otherwise the value read from the repository.
        return result;
    }

}
