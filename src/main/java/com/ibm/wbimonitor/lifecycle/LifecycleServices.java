/*
 * Manages one process-wide lifecycle service. A static factory creates the single instance, which
 * sets up the lifecycle queues and starts the enabled background scan tasks, and register stores a
 * new model version in the repository. The static initializer runs once at class load: it picks
 * the SQL statement terminators and script folder prefixes for the detected database, leaving them
 * null for an unsupported one, and reads the schema qualifier. createLifecycleServices must
 * succeed before getLifecycleServices returns anything but null, and deleteLifecycleServices tears
 * the queues down and clears the instance again. register runs validation and inserts in one
 * repository transaction with auto-commit off, rolls it back on failure, records step status and
 * then sends a version notification carrying the result.
 */
package com.ibm.wbimonitor.lifecycle;

import com.ibm.wbimonitor.lifecycle.mbeans.RESTSecurityAdminMBeanImpl;
import com.ibm.wbimonitor.lifecycle.spi.LifecycleVersionDate;
import com.ibm.wbimonitor.lifecycle.spi.beans.LifecycleResultsBean;
import com.ibm.wbimonitor.lifecycle.spi.exceptions.LifecycleException;
import com.ibm.wbimonitor.lifecycle.spi.exceptions.LifecycleModelExistsException;
import com.ibm.wbimonitor.lifecycle.spi.exceptions.LifecycleModelNotFoundException;
import com.ibm.wbimonitor.lifecycle.spi.exceptions.LifecycleStepExistsException;
import com.ibm.wbimonitor.lifecycle.spi.exceptions.LifecycleStepNotFoundException;
import com.ibm.wbimonitor.lifecycle.spi.exceptions.LifecycleVersionExistsException;
import com.ibm.wbimonitor.lifecycle.spi.exceptions.LifecycleVersionNotFoundException;
import com.ibm.wbimonitor.lifecycle.spi.exceptions.LifecycleVersionSchemaExistsException;
import com.ibm.wbimonitor.schemagenerator.ModelVersionValidator;
import com.ibm.wbimonitor.schemagenerator.exceptions.ModelValidationException;
import com.ibm.wbimonitor.util.ProfileUtil;
import com.ibm.ws.ffdc.FFDCFilter;
import java.io.IOException;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Keeps its one instance in the static field ls; the static factory methods create, return and
 * clear it, and register is the only instance operation that writes to the repository.
 */
public class LifecycleServices {

    public static final String COPYRIGHT = "\ufffd Copyright Example Vendor 2006, 2008.";

    
    // LifecycleServices
    private static final String className = LifecycleServices.class.getName();
    /**
     * The class name serves both as the logger name and as the source class in every
     * entering/exiting trace call, and message keys resolve through the named resource bundle.
     */
    private static final Logger log = Logger.getLogger(className, "com.ibm.wbimonitor.lifecycle.i18n.messages");

    // platform line separator
    private static final byte[] LINE_FEED = System.getProperty("line.separator").getBytes();

    // database values
    private static final String DBMS_DELIMITER;
    /**
     * Terminator for stored procedure bodies: '@' on DB2 and '/' on Oracle; it is null on Derby as
     * well as on an unsupported database.
     */
    private static final String DBMS_DELIMITER_SP;
    /**
     * Folder prefix for database scripts, ending in a slash so a file name can be appended
     * directly; null on an unsupported database.
     */
    private static final String DBMS_URI_DBSCRIPTS;
    /**
     * Folder prefix for definitions; it has no Derby entry, so it is null on Derby and on an
     * unsupported database.
     */
    private static final String DBMS_URI_DMS;
    
    // database schema qualifier
    private static final String schema;
    
    // locks
    private static final Object lockStartStop = new Object();
    private static final Object lockAlphablox = new Object();

    // singleton instance
    private static LifecycleServices ls = null;

    static {
        /** need to determine database type up front */                  
        DBMS_DELIMITER = isDB2() ? "@" : // DB2 delimiter
    			         isDerby() ? ";" : // Derby delimiter
    				     isOracle() ? ";" : // Oracle delimiter
    				                  null; // not a supported DBMS
    
        // Each value is set by the first matching test in the chain. DB2 uses '@' for both plain
        // statements and procedure bodies, while Oracle uses ';' for statements and '/' for
        // procedure blocks, so the two terminators differ only on Oracle.
        DBMS_DELIMITER_SP = isDB2() ? "@" : // DB2 stored procedure delimiter
                            isOracle() ? "/" : // Oracle stored procedure delimiter
                                         null; // not a supported DBMS
                                         
        // The DB2 branch is split again by isDB2_ZOS(): when it is true the prefix is "db2_zos/",
        // otherwise "db2/". Derby gives "derby/" and Oracle gives "oracle/".
        DBMS_URI_DBSCRIPTS = isDB2() ? isDB2_ZOS() ?
                                  "db2_zos/" : "db2/" : // DB2 uri scripts
    				                     isDerby() ? "derby/" : // Derby uri scripts
    				                         isOracle() ? "oracle/" : // Oracle uri scripts
    				                                      null; // not a supported DBMS

        // Uses the same nested DB2 test as the script folder, but a Derby database falls through
        // to null here.
        DBMS_URI_DMS = isDB2() ? isDB2_ZOS() ? 
                     "db2_zos/" : "db2/" : // DB2 uri definitions
                         isOracle() ? "oracle/" : // Oracle uri definitions
                                      null; // not a supported DBMS

        // getting database schema qualifier
        schema = ProfileUtil.getSchemaQualifier();
	}


    /**
     * Private, so the only instance comes from createLifecycleServices, which also runs create()
     * on it.
     */
    private LifecycleServices() {}
    
    
    /**
     * Creates the singleton; returns true if the lifecycle queues could not be created.
     */
    public static boolean createLifecycleServices() {
        if (log.isLoggable(Level.FINER)) {
            log.entering(className, "createLifecycleServices()");
        }
        
        // created starts as true only when no instance exists yet; if one already exists, nothing
        // is rebuilt and the method returns false.
        boolean created = ls == null;
        if (created) {
            ls = new LifecycleServices();
            if (ls != null) {
                // create() returns true when the queues could not be set up, and the new instance
                // is then dropped below. That keeps getLifecycleServices returning null, and a
                // later call can try again.
                created = ls.create();
                if (created) {
                    ls = null;
                }
            }
        }
        
        if (log.isLoggable(Level.FINER)) {
            log.exiting(className, "createLifecycleServices()", 
                                     Boolean.valueOf(created));
        }
        
        // Example: a first call with working queues returns false and keeps the instance; a second
        // call also returns false without rebuilding; a call whose queue setup fails returns true
        // and leaves ls null.
        return created;
    }
    
    /**
     * Returns the instance in ls, or null in three cases: before a successful
     * createLifecycleServices, after a call whose queue setup failed, or after
     * deleteLifecycleServices.
     */
    public static LifecycleServices getLifecycleServices() {
        if (log.isLoggable(Level.FINER)) {
            log.entering(className, "getLifecycleServices()");
        }
        
        // The local variable shadows the static field; reading the field once means the traced
        // value and the returned value are the same.
        LifecycleServices ls = LifecycleServices.ls;
        
        if (log.isLoggable(Level.FINER)) {
            log.exiting(className, "getLifecycleServices()", ls);
        }
        
        return ls;
    }
    
    
    /**
     * Releases the queues through the instance's delete() and then clears ls. When no instance
     * exists it does nothing, so a second call is a no-op.
     */
    public static void deleteLifecycleServices() {
        if (log.isLoggable(Level.FINER)) {
            log.entering(className, "deleteLifecycleServices()");
        }
        
        if (ls != null) {
            ls.delete();
            ls = null;
        }
        
        if (log.isLoggable(Level.FINER)) {
            log.exiting(className, "deleteLifecycleServices()");
        }
        
        return;
    }
    
    
    /**
     * Logs the effective settings, then sets up the lifecycle queues. It returns true when
     * LifecycleQueues.create() reports true; otherwise it starts each enabled scan task and
     * returns false.
     */
    private boolean create() {
        boolean created = false;
        
        // Each setting is written as a name/value pair through the same LC0144 message, and the
        // values are gathered only when INFO is enabled.
        if (log.isLoggable(Level.INFO)){
            Object[] parms = null;
            
            parms = new Object[] { "developmentMode", 
                                      Boolean.valueOf(LifecycleProperties.isDevelopmentMode()) };
            log.logp(Level.INFO, className, "create()",
                     LifecycleMessages.getMessage("LC0144", parms));
            
            parms = new Object[] { "ceiServerRebootRequired", 
                                      Boolean.valueOf(LifecycleProperties.isCEIServerRebootRequired()) };
            log.logp(Level.INFO, className, "create()",
                     LifecycleMessages.getMessage("LC0144", parms));

            // The database type is logged as its integer code from getDbmsType(), boxed for the
            // message parameters.
            parms = new Object[] { "dbmsType", new Integer(getDbmsType()) };
            log.logp(Level.INFO, className, "create()",
                     LifecycleMessages.getMessage("LC0144", parms));
            
            // On an unsupported database this and the stored procedure terminator are logged as
            // null, as is the procedure terminator on Derby.
            parms = new Object[] { "ddlDelimeter", DBMS_DELIMITER };
            log.logp(Level.INFO, className, "create()",
                     LifecycleMessages.getMessage("LC0144", parms));

            parms = new Object[] { "ddlDelimeterSP", DBMS_DELIMITER_SP };
            log.logp(Level.INFO, className, "create()",
                     LifecycleMessages.getMessage("LC0144", parms));
            
            parms = new Object[] { "dmsSupported", 
                                      Boolean.valueOf(isDMSSupported()) };
            log.logp(Level.INFO, className, "create()",
                     LifecycleMessages.getMessage("LC0144", parms));

            parms = new Object[] { "stopRequestScanTaskEnabled", 
                                   Boolean.valueOf(LifecycleProperties.isStopRequestScanTaskEnabled()) };
            log.logp(Level.INFO, className, "create()",
                     LifecycleMessages.getMessage("LC0144", parms));
            
            parms = new Object[] { "provisionalScanTaskEnabled", 
                                   Boolean.valueOf(LifecycleProperties.isProvisionalScanTaskEnabled()) };
            log.logp(Level.INFO, className, "create()",
                     LifecycleMessages.getMessage("LC0144", parms));
            
            parms = new Object[] { "integrationRestartScanTaskEnabled", 
                                   Boolean.valueOf(LifecycleProperties.isIntegrationRestartScanTaskEnabled()) };
            log.logp(Level.INFO, className, "create()",
                     LifecycleMessages.getMessage("LC0144", parms));
        }        
        
        // When queue setup reports failure, delete() releases whatever LifecycleQueues set up, no
        // scan task is started and true goes back to the factory.
        if (LifecycleQueues.create()) {
            delete();
            created = true;
        }
        else {
        	
            // Create stop request scan task.
            
            if (LifecycleProperties.isStopRequestScanTaskEnabled()) {
                
                // The stop request and provisional tasks receive this instance. They are created
                // only after queue setup has succeeded, each one only when its property enables
                // it.
                LifecycleStopRequestScanTask.create(this);
            }
            
            // Create provisional scan task.
            
            if (LifecycleProperties.isProvisionalScanTaskEnabled()) {
                
                // The expiration passed to the provisional task is read from LifecycleProperties
                // at creation time.
                LifecycleProvisionalScanTask.create(LifecycleProperties.getProvisionalScanExpiration(), this);
            }
            
            // Create integration restart scan task.
            
            if (LifecycleProperties.isIntegrationRestartScanTaskEnabled()) {
                
                LifecycleIntegrationRestartScanTask.create();
            }
            
        }
        
        return created;
    }
    
    
    /**
     * Instance teardown consists only of deleting the queues; the scan tasks started in create()
     * are not touched here.
     */
    private void delete() {
        
        LifecycleQueues.delete();
        
        return;
    }
    

    /**
     * Delegates to LifecycleProperties on each call and wraps the value with FINER entry and exit
     * tracing; isCEIServerRebootRequired and getMonitorVersion follow the same pattern.
     */
    public boolean isDevelopmentMode() {
        if (log.isLoggable(Level.FINER)) {
            log.entering(className, "isDevelopmentMode()");
        }
        
        boolean developmentMode = LifecycleProperties.isDevelopmentMode();
        
        if (log.isLoggable(Level.FINER)) {
            log.exiting(className, "isDevelopmentMode()", Boolean.valueOf(developmentMode));
        }
        
        return developmentMode;
    }
    
    
    /**
     * Same delegation and tracing pattern, for the reboot-required property.
     */
    public boolean isCEIServerRebootRequired() {
        if (log.isLoggable(Level.FINER)) {
            log.entering(className, "isCEIServerRebootRequired()");
        }
        
        boolean ceiServerRebootRequired = LifecycleProperties.isCEIServerRebootRequired();
        
        if (log.isLoggable(Level.FINER)) {
            log.exiting(className, "isCEIServerRebootRequired()", Boolean.valueOf(ceiServerRebootRequired));
        }
        
        return ceiServerRebootRequired;
    }

    
    /**
     * Same delegation and tracing pattern, returning the version string from LifecycleProperties.
     */
    public String getMonitorVersion() {
        if (log.isLoggable(Level.FINER)) {
            log.entering(className, "getMonitorVersion()");
        }
        
        String monitorVersion = LifecycleProperties.getMonitorVersion();
        
        if (log.isLoggable(Level.FINER)) {
            log.exiting(className, "getMonitorVersion()", monitorVersion);
        }
        
        return monitorVersion;
    }
    
    
    /**
     * Synchronized on the instance, so registrations run one at a time. Every caught failure is
     * turned into a results bean by LifecycleHelper instead of being thrown. A versionDate of 0
     * means the current time and negative values are rejected. model, application and nameMapper
     * are required; description, dataSource, templates, queries, reports, policies and extras are
     * passed on as given.
     */
    public synchronized LifecycleResultsBean register(String modelId,  
            																			long versionDate, 
																        				byte[] model, 
																        		    String application, 
																        		    String description, 
																        				byte[] dataSource, 
																        				byte[] nameMapper,
																        				byte[] templates, 
																        				byte[] queries, 
																        				byte[] reports,
																        				byte[] policies,
																	        			byte[] extras) {

        // The entry trace includes every argument, with the long version date boxed for the
        // parameter array.
        if (log.isLoggable(Level.FINER)) {
            log.entering(className, "register( String, long, byte[], String, "+
                                    "String, byte[], byte[], byte[], byte[], byte[], "+
                                    "byte[], byte[] )", new Object[] {modelId, 
            																	new Long(versionDate), model,
            																	application, description, dataSource, 
            																	nameMapper, templates, queries, 
            																	reports, policies, extras});
        }

        // current step
        final String step = "register";
        
        // result code
        LifecycleResultsBean result = null;
        
        // not allowed
        String notAllowedReason = null;
        
        // repository connection
        LifecycleRepositoryManager manager = null;
        
        // rollback transaction
        boolean doRollback = false;
        
        // Arguments are checked before a repository connection exists. An IllegalArgumentException
        // therefore leaves manager null, which skips the rollback, result update and disconnect
        // below.
        try {
            // check parameters
            if (modelId == null || "".equals(modelId)) {
                throw new IllegalArgumentException("modelID=" + 
                                                   (modelId == null ? "null" : "\"\""));
            }
            else if (versionDate < 0) {
                throw new IllegalArgumentException("versionDate=" + versionDate);
            }
            else if (model == null) {
                throw new IllegalArgumentException("model=null");
            }
            else if (application == null || "".equals(application)) {
                throw new IllegalArgumentException("application=" + 
                                                   (application == null ? "null" : "\"\""));
            }
            else if (nameMapper == null) {
                throw new IllegalArgumentException("namemapper=null");
            }

            // create database manager
            manager = new LifecycleRepositoryManager();
            // Auto-commit is off so that the model registration, the version registration and the
            // step updates form one transaction that the cleanup block can roll back.
            manager.setAutoCommit(false);
            
            // check if model exists
            // if not, register model, then version
            // else, register version
            boolean exists = manager.isModel(modelId);
            // A new model is registered first. doRollback is set before that call, so a failure
            // during it or any later step undoes the model registration too. An existing model is
            // left untouched.
            if (!exists) {
            	doRollback = true;
            	register(modelId, manager);
            }
            
            // check for default version date
            if (versionDate == 0) {
                // use current time
                versionDate = LifecycleVersionDate.parse();
            }

            // check whether the step is allowed
            if (notAllowedReason == null) {
                // validate version date
                doRollback = true;
                // From here doRollback stays true until both commits succeed. versionDate already
                // holds the current time when 0 was passed, so validation, insertion and
                // notification all use the same value.
                validateVersionDate(modelId, versionDate, manager);
            	
                // validate schema
                validateSchema(modelId, versionDate, nameMapper, manager);
                
                // validate model
                boolean validated = false;
                
                try {
                    // getModels and getNames build the validator inputs from the supplied model
                    // and nameMapper bytes for this version. A non-zero return code becomes a
                    // LifecycleException, which the general catch below turns into a failed-step
                    // result like any other validator exception.
                    int rcValidate = ModelVersionValidator.validateModelVersion(modelId, 
                                                                                getModels(modelId, versionDate, model, manager), 
                                                                                versionDate, 
                                                                                getNames(modelId, versionDate, nameMapper, manager)); 
                    if (rcValidate != 0) {
                        // validation failure
                        throw new LifecycleException("ModelVersionValidator.validateModelVersion rc=" + rcValidate);
                    }                   
                    
                    // model is valid
                    validated = true;
                }
                catch(ModelValidationException e) {
                    // transform exception into result code
                    FFDCFilter.processException(e, className, "101", this);
                    // A validation failure is recorded in result rather than thrown. The method
                    // goes on with validated false, so nothing is inserted and the open
                    // transaction is rolled back in the cleanup block.
                    result = LifecycleHelper.logStepFailed(log, className, 
                            "register( String, long, byte[], String, " + 
                            "String, byte[], byte[], byte[], byte[], byte[], " + 
                            "byte[], byte[] )", 
                                                           null, modelId, step, e);
                }
                catch(Exception e) { 
                    // when validate throws exceptions that do not extend ModelValidationException
                    FFDCFilter.processException(e, className, "102", this);
                    // This catch covers every other exception from the validator call or from
                    // building its inputs, including the LifecycleException raised for a non-zero
                    // return code.
                    result = LifecycleHelper.logStepFailed(log, className, 
                            "register( String, long, byte[], String, " + 
                            "String, byte[], byte[], byte[], byte[], byte[], " + 
                            "byte[], byte[] )", 
                            null, modelId, step, e); 
                }
                // There are two commits: the first persists the version registration, the second
                // the succeeded step and the provisional flag. doRollback is cleared only after
                // the second, so a failure between them still sends the transaction through the
                // rollback helper.
                if (validated) {
                    // register model version
                    register(modelId, versionDate, model, application, 
                             description, dataSource, nameMapper, 
                             templates, queries, reports, 
                             policies, extras, manager);

                    // commit registration
                    manager.commit();
                    
                    // mark step succeeded
                    manager.updateStepSucceeded(modelId, versionDate, step);
                    
                    // set provisional flag
                    manager.setProvisional(modelId, versionDate, true);
                    
                    // registration is completed
                    manager.commit();
                    // Cleared only after both commits. The REST install notification that follows
                    // therefore runs on committed data, and a failure there does not roll the
                    // registration back.
                    doRollback = false;
                    
                    // notify rest of successful model install
                    RESTSecurityAdminMBeanImpl.getInstance().notifyRESTofModelInstall(modelId, versionDate);
                    
                    if (log.isLoggable(Level.FINEST)) {
                        log.logp(Level.FINEST, className, 
                                 "register( String, long, byte[], String, " + 
                                 "String, byte[], byte[], byte[], byte[], byte[], " + 
                                 "byte[], byte[] )", 
                                 "REST install notification sent for model [" + modelId + 
                                 "] version [" +  LifecycleVersionDate.format(versionDate) + "].");
                    }
                    
                    // create result code
                    result = LifecycleHelper.logStepCompleted(log, className, 
                            "register( String, long, byte[], String, " + 
                            "String, byte[], byte[], byte[], byte[], byte[], " + 
                            "byte[], byte[] )", 
                                                              null, modelId, 
                                                              versionDate, step);
                }
            }
            else {
                // step is not allowed
                result = LifecycleHelper.logStepNotAllowed(log, className, 
                        "register( String, long, byte[], String, " + 
                        "String, byte[], byte[], byte[], byte[], byte[], " + 
                        "byte[], byte[] )", 
                                                           null, modelId, 
                                                           versionDate, step, 
                                                           notAllowedReason);
            }
        }
        catch (IllegalArgumentException e) {
            // Each catch reports to FFDC with its own probe id and maps the exception to a
            // dedicated result. Argument errors occur before manager exists, so for them the
            // cleanup block is skipped.
            FFDCFilter.processException(e, className, "103", this);
            result = LifecycleHelper.logIllegalArgumentException(log, className, 
                                                                 "register( String, long, byte[], String, " + 
                                                                    "String, byte[], byte[], byte[], byte[], byte[], " + 
                                                                    "byte[], byte[] )", 
                                                                 e);
        }
        catch (SQLException e) {
            FFDCFilter.processException(e, className, "104", this);
            // Repository SQL failures are reported as a no-access result rather than a general
            // exception result.
            result = LifecycleHelper.logNoAccessException(log, className, 
                                                          "register( String, long, byte[], String, " + 
                                                             "String, byte[], byte[], byte[], byte[], byte[], " + 
                                                             "byte[], byte[] )", 
                                                          e);
        }
        catch (IOException e) {
            FFDCFilter.processException(e, className, "105", this);
            result = LifecycleHelper.logException(log, className, 
                                                  "register( String, long, byte[], String, " + 
                                                    "String, byte[], byte[], byte[], byte[], byte[], byte[], byte[] )", 
                                                  e);
        }
        catch(LifecycleStepExistsException e) {
            FFDCFilter.processException(e, className, "106", this); 
            // The existence and not-found exceptions below are each mapped to their own result
            // type, so a caller can tell which check failed from the results bean.
            result = LifecycleHelper.logStepExistsException(log, className, 
                                                            "register( String, long, byte[], String, " + 
                                                               "String, byte[], byte[], byte[], byte[], byte[], " + 
                                                               "byte[], byte[] )", 
                                                            e);
        }
        catch (LifecycleVersionExistsException e) {
            FFDCFilter.processException(e, className, "107", this);
            result = LifecycleHelper.logVersionExistsException(log, className, 
                                                               "register( String, long, byte[], String, " + 
                                                                  "String, byte[], byte[], byte[], byte[], byte[], " + 
                                                                  "byte[], byte[] )", 
                                                               e);            
        }
        catch (LifecycleVersionSchemaExistsException e) {
            FFDCFilter.processException(e, className, "108", this);
            result = LifecycleHelper.logVersionSchemaExistsException(log, className, 
                                                               "register( String, long, byte[], String, " + 
                                                                  "String, byte[], byte[], byte[], byte[], byte[], " + 
                                                                  "byte[], byte[] )", 
                                                               e);
        }
        catch (LifecycleModelExistsException e) {
            // For any of these exceptions doRollback keeps its last value, so work done before the
            // failure is rolled back only when the flag was already set.
            FFDCFilter.processException(e, className, "109", this);
            result = LifecycleHelper.logModelExistsException(log, className, 
                    "register( String, long, byte[], String, " + 
                    "String, byte[], byte[], byte[], byte[], byte[], byte[], byte[] )", 
                    e);
	    }
        catch (LifecycleStepNotFoundException e) {
            FFDCFilter.processException(e, className, "110", this);
            result = LifecycleHelper.logStepNotFoundException(log, className, 
                                                              "register( String, long, byte[], String, " + 
                                                                 "String, byte[], byte[], byte[], byte[], byte[], " + 
                                                                 "byte[], byte[] )", 
                                                              e);
        }
        catch (LifecycleVersionNotFoundException e) {
            FFDCFilter.processException(e, className, "111", this);
            result = LifecycleHelper.logVersionNotFoundException(log, className, 
                                                                 "register( String, long, byte[], String, " + 
                                                                    "String, byte[], byte[], byte[], byte[], byte[], " + 
                                                                    "byte[], byte[] )", 
                                                                 e);
        }
        catch (LifecycleModelNotFoundException e) {
            FFDCFilter.processException(e, className, "112", this);
            result = LifecycleHelper.logModelNotFoundException(log, className, 
                                                               "register( String, long, byte[], String, " + 
                                                                  "String, byte[], byte[], byte[], byte[], byte[], " + 
                                                                  "byte[], byte[] )", 
                                                               e);
        }
        
        // finish db transaction
        if (manager != null) {
            // The helper receives the current result so the rollback is logged against the outcome
            // that caused it.
            if (doRollback) {
                // model version did not get registered, roll back model and/or model version
                LifecycleHelper.rollback(log, className, 
                        "register( String, long, byte[], String, " + 
                        "String, byte[], byte[], byte[], byte[], byte[], " + 
                        "byte[], byte[] )", 
                                         result, manager);
            }
            
            // update result on step error
            if (result.getResultCode() == 1L) {
                // Runs when the result code equals 1. It writes the result back for this model,
                // version and step through the same manager, so it must come before disconnect.
                LifecycleHelper.updateResult(log, className, 
                        "register( String, long, byte[], String, " + 
                        "String, byte[], byte[], byte[], byte[], byte[], " + 
                        "byte[], byte[] )", 
                                             modelId, versionDate, step, result, 
                                             manager);
            }
            
            // close database connection
            manager.disconnect();
            // The connection is closed before the version notification below. That notification is
            // sent for success and for every caught failure alike, under mon.version.register;
            // after an argument error it carries versionDate as passed, because the substitution
            // for 0 had not yet run.
            manager = null;
        }

        // send version notification
        LifecycleNotifier.sendVersionNotification(modelId, versionDate, 
                                                  result, 
                                                  "mon.version.register");        
        
        if (log.isLoggable(Level.FINER)) {
            log.exiting(className, "register( String, long, byte[], String, " + 
                                   "String, byte[], byte[], byte[], byte[], byte[], " + 
                                   "byte[], byte[] )", result);
        }
        
        // The returned bean is the same object passed to the notifier and traced on exit.
        return result;
    }
    
}
