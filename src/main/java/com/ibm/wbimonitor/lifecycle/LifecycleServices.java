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

import com.ibm.wbimonitor.lifecycle.mbeans.KPIServicesMBeanImpl;
import com.ibm.wbimonitor.lifecycle.mbeans.RESTSecurityAdminMBeanImpl;
import com.ibm.wbimonitor.lifecycle.spi.LifecycleVersionDate;
import com.ibm.wbimonitor.lifecycle.spi.beans.LifecycleAlphabloxConfigBean;
import com.ibm.wbimonitor.lifecycle.spi.beans.LifecycleCEIConfigBean;
import com.ibm.wbimonitor.lifecycle.spi.beans.LifecycleIntegrationBean;
import com.ibm.wbimonitor.lifecycle.spi.beans.LifecycleModelBean;
import com.ibm.wbimonitor.lifecycle.spi.beans.LifecycleResultsBean;
import com.ibm.wbimonitor.lifecycle.spi.beans.LifecycleStepBean;
import com.ibm.wbimonitor.lifecycle.spi.beans.LifecycleVersionBean;
import com.ibm.wbimonitor.lifecycle.spi.exceptions.LifecycleException;
import com.ibm.wbimonitor.lifecycle.spi.exceptions.LifecycleModelExistsException;
import com.ibm.wbimonitor.lifecycle.spi.exceptions.LifecycleModelNotFoundException;
import com.ibm.wbimonitor.lifecycle.spi.exceptions.LifecycleStepExistsException;
import com.ibm.wbimonitor.lifecycle.spi.exceptions.LifecycleStepNotFoundException;
import com.ibm.wbimonitor.lifecycle.spi.exceptions.LifecycleVersionExistsException;
import com.ibm.wbimonitor.lifecycle.spi.exceptions.LifecycleVersionIntegrationException;
import com.ibm.wbimonitor.lifecycle.spi.exceptions.LifecycleVersionNotFoundException;
import com.ibm.wbimonitor.lifecycle.spi.exceptions.LifecycleVersionSchemaExistsException;
import com.ibm.wbimonitor.observationmgr.lifecycle.WsadminUtils;
import com.ibm.wbimonitor.observationmgr.spi.MMManagementException;
import com.ibm.wbimonitor.observationmgr.spi.Scope;
import com.ibm.wbimonitor.repository.RepositoryManager;
import com.ibm.wbimonitor.repository.exceptions.RepositoryImportException;
import com.ibm.wbimonitor.schemagenerator.CubeViewsGenerator;
import com.ibm.wbimonitor.schemagenerator.ModelVersionValidator;
import com.ibm.wbimonitor.schemagenerator.RepositoryImport;
import com.ibm.wbimonitor.schemagenerator.SchemaGenerator;
import com.ibm.wbimonitor.schemagenerator.exceptions.CubeCreationException;
import com.ibm.wbimonitor.schemagenerator.exceptions.ModelValidationException;
import com.ibm.wbimonitor.schemagenerator.exceptions.SchemaGenerationException;
import com.ibm.wbimonitor.util.ProfileUtil;
import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.application.AppManagementProxy;
import com.ibm.websphere.management.exception.ConnectorException;
import com.ibm.ws.ffdc.FFDCFilter;
import com.ibm.ws.security.core.ContextManagerFactory;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.security.PrivilegedExceptionAction;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.management.InstanceNotFoundException;
import javax.management.ObjectName;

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
     * are required; generatorVersion, diagrams, cube, schemaDDLs, dmsDDLs, udfJars and
     * deploymentOptions are passed on as given.
     */
    public synchronized LifecycleResultsBean register(String modelId,  
            																			long versionDate, 
																        				byte[] model, 
																        		    String application, 
																        		    String generatorVersion, 
																        				byte[] diagrams, 
																        				byte[] nameMapper,
																        				byte[] cube, 
																        				byte[] schemaDDLs, 
																        				byte[] dmsDDLs,
																        				byte[] udfJars,
																	        			byte[] deploymentOptions) {

        // The entry trace includes every argument, with the long version date boxed for the
        // parameter array.
        if (log.isLoggable(Level.FINER)) {
            log.entering(className, "register( String, long, byte[], String, "+
                                    "String, byte[], byte[], byte[], byte[], byte[], "+
                                    "byte[], byte[] )", new Object[] {modelId, 
            																	new Long(versionDate), model,
            																	application, generatorVersion, diagrams, 
            																	nameMapper, cube, schemaDDLs, 
            																	dmsDDLs, udfJars, deploymentOptions});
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
                             generatorVersion, diagrams, nameMapper, 
                             cube, schemaDDLs, dmsDDLs, 
                             udfJars, deploymentOptions, manager);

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
    

    /*
     * Registers and unregisters monitor model versions in the repository database, each as one
     * synchronized transaction on a LifecycleRepositoryManager with autocommit turned off. Both public
     * methods follow the same path: check the arguments, open the manager, run the checks and writes
     * with a rollback flag, commit, and then run a shared tail outside the try. That tail rolls back
     * if the flag is still set, disconnects, and sends a version notification. Failures are caught and
     * turned into a LifecycleResultsBean by the LifecycleHelper logging methods, so for the caught
     * exception types a status is returned rather than thrown.
     */
	/**
	 * Register a model version by copying its files to the repository database.
	 * <p>
	 * The following actions are performed, in sequence:
	 * <ul>
	 * <li> the arguments are checked for invalid or missing values
	 * <li> the model is added if it does not exist yet
	 * <li> the model version date is checked to ensure uniqueness
	 * <li> the database schema name(s) are checked to ensure uniqueness
	 * <li> the model contents are validated
	 * <li> the model version and associated data is added to the repository
	 * </ul>
	 * If any of these actions fail, the uncommitted changes are rolled back and a failure
	 * result is returned. The <code>versionDate</code> and <code>namemapper</code> arguments
	 * represent uniqueness constraints.
	 *
	 * @param modelId - the name of the model.
	 * @param versionDate - the model version date, or 0 to use the next available one.
	 * @param model - the name of a monitor model file.
	 * @param application - the name of an application EAR file.
	 * @param generatorVersion - the code generator version, kept in the deployment options.
	 * @param namemapper - the name of a name mapper XML file.
	 * @param cube - the name of a file containing the cubes.
	 * @return the result of the operation.
	 */
	public synchronized LifecycleResultsBean register(String modelId, long versionDate, String model, String application, String generatorVersion, String namemapper, String cube, String schemaDDLs, String dmsDDLs, String udfJars, String deploymentOptions, String diagrams)
	{
		// The guard avoids building the argument array and boxing the date unless FINER tracing is
		// enabled.
		if (log.isLoggable(Level.FINER))
			log.entering(className,"register( String, long, String, String, String, String, String, String, String, String, String, String )",new Object[] {modelId,new Long(versionDate),model,application,generatorVersion,namemapper,cube,schemaDDLs,dmsDDLs,udfJars,deploymentOptions,diagrams});

		// Remains null until a LifecycleHelper method assigns it; every caught path and the
		// success path assign it before the tail reads getResultCode().
		LifecycleResultsBean status = null;
		String reason = null;
		LifecycleRepositoryManager mgr = null;
		// Tells the tail that uncommitted repository work must be undone; it is set just before
		// the first write and cleared only after the final commit.
		boolean rollback = false;
		try
		{
			// Test the arguments
			if ((modelId == null) || (modelId.equals("")))
				throw new IllegalArgumentException("modelID="+(modelId==null?"null":"\"\""));
			// Zero is accepted and means the next available date is chosen later; only negative
			// values are rejected.
			if (versionDate < 0)
				throw new IllegalArgumentException("versionDate="+versionDate);
			if ((model == null) || (model.equals("")))
				throw new IllegalArgumentException("model="+(model==null?"null":"\"\""));
			// Unlike the other required inputs, the model is also checked for readable content; a
			// null result is reported as an illegal argument that carries the file name.
			byte[] modelBytes = getFileBytes(model);
			if (modelBytes == null)
				throw new IllegalArgumentException("model="+model);
			if ((application == null) || (application.equals("")))
				throw new IllegalArgumentException("application="+(application==null?"null":"\"\""));
			// The name mapper is required because its bytes feed both the schema check and the
			// name lookups used in validation.
			if ((namemapper == null) || (namemapper.equals("")))
				throw new IllegalArgumentException("namemapper="+(namemapper==null?"null":"\"\""));

			// Read file input parameters
			byte[] mapperBytes = getFileBytes(namemapper);
			// Unlike the model bytes, the results for these optional files are not checked for
			// null here; they are passed to the final register call exactly as returned.
			byte[] cubeBytes = null;
			byte[] schemaBytes = null;
			byte[] dmsBytes = null;
			byte[] udfBytes = null;
			byte[] deploymentOptionsBytes = null;
			byte[] diagramsBytes = null;
			
			
			cubeBytes = getFileBytes(cube);
			schemaBytes = getFileBytes(schemaDDLs);
			dmsBytes = getFileBytes(dmsDDLs);
			udfBytes = getFileBytes(udfJars);
			deploymentOptionsBytes = getFileBytes(deploymentOptions);
			diagramsBytes = getFileBytes(diagrams);

			// Open repository
			mgr = new LifecycleRepositoryManager();

			// Disable autocommit
			mgr.setAutoCommit(false);
			
			// Make sure model exists
            if (!mgr.isModel(modelId)) 
            {
                // The flag is set before the model is created, so a new model row is undone if any
                // later step fails.
                rollback = true;
                // The two-argument overload adds the model itself; the version is added only after
                // validation passes.
                register(modelId, mgr);
            }


  			// If versiondate was not specified, get the next available one
			if (versionDate == 0)
				versionDate = LifecycleVersionDate.parse();

			if (reason == null)
			{
				// mark rollback needed
				rollback = true;

				// Validate the version date & namemapper
				validateVersionDate(modelId,versionDate,mgr);
				// Both validations stop the method by throwing; the outer catch clauses map each
				// exception type to its own result, and the tail then rolls back.
				validateSchema(modelId,versionDate,mapperBytes,mgr);

				// Validate the model version
				boolean pass = false;
				// The validation failures are caught here rather than by the outer catches, so
				// status becomes a step failure while pass stays false and rollback stays true for
				// the tail.
				try
				{
					// A nonzero return code is turned into a LifecycleException so that it lands
					// in the generic catch; for example, rc=3 is logged as a step failure with the
					// message "ModelVersionValidator.validateModelVersion rc=3".
					int rc = ModelVersionValidator.validateModelVersion(modelId,getModels(modelId,versionDate,modelBytes,mgr),versionDate,getNames(modelId,versionDate,mapperBytes,mgr));
					if (rc != 0)
						throw new LifecycleException("ModelVersionValidator.validateModelVersion rc="+rc);
					pass = true;
				}
				catch (ModelValidationException e) { FFDCFilter.processException(e,className,"113",this); status = LifecycleHelper.logStepFailed(log,className,"register( String, long, String, String, String, String, String, String, String, String, String, String )",null,modelId,"register",e); }
				catch (Exception e) { FFDCFilter.processException(e,className,"114",this); status = LifecycleHelper.logStepFailed(log,className,"register( String, long, String, String, String, String, String, String, String, String, String, String )",null,modelId,"register",e); }
				// Reached with pass set to true only when the validator returned 0; otherwise
				// nothing more is written and the failure status set above is kept.
				if (pass)
				{
					// Add everything else to the repository
					register(modelId,versionDate,modelBytes,application,generatorVersion,diagramsBytes,mapperBytes,cubeBytes,schemaBytes,dmsBytes,udfBytes,deploymentOptionsBytes,mgr);

					// Commit changes
					mgr.commit();

					// update register step indicator
					mgr.updateStepSucceeded(modelId,versionDate,"register");

					// Mark model version as provisional
					mgr.setProvisional(modelId,versionDate,true);

					// Commit changes
					mgr.commit();
					// The version data is already persisted by the first commit, so a failure in
					// the step or provisional updates leaves only those later changes uncommitted.
					rollback = false;

					// notify REST servlet
					RESTSecurityAdminMBeanImpl.getInstance().notifyRESTofModelInstall(modelId, versionDate);
					// The REST notification is sent only after both commits, so it is never sent
					// for a version that could still be rolled back.
					if (log.isLoggable( Level.FINEST ))
						log.logp(Level.FINEST,className,"register( String, long, String, String, String, String, String, String, String, String, String, String )","REST install notification sent for model ["+modelId+"] version ["+LifecycleVersionDate.format(versionDate)+"].");

					// This is the only place where register reports success; it follows both the
					// commits and the REST notification.
					status = LifecycleHelper.logStepCompleted(log,className,"register( String, long, String, String, String, String, String, String, String, String, String, String )",null,modelId,versionDate,"register");
				}
			}
			else
				status = LifecycleHelper.logStepNotAllowed(log,className,"register( String, long, String, String, String, String, String, String, String, String, String, String )",status,modelId,versionDate,"register",reason);
		}
		catch (IllegalArgumentException e) { FFDCFilter.processException(e,className,"115",this); status = LifecycleHelper.logIllegalArgumentException(log,className,"register( String, long, String, String, String, String, String, String, String, String, String, String )",e); }
		catch (SQLException e) { FFDCFilter.processException(e,className,"116",this); status = LifecycleHelper.logNoAccessException(log,className,"register( String, long, String, String, String, String, String, String, String, String, String, String )",e); }
		catch (IOException e) { FFDCFilter.processException(e,className,"117",this); status = LifecycleHelper.logException(log,className,"register( String, long, String, String, String, String, String, String, String, String, String, String )",e); }
		catch (LifecycleStepExistsException e) { FFDCFilter.processException(e,className,"118",this); status = LifecycleHelper.logStepExistsException(log,className,"register( String, long, String, String, String, String, String, String, String, String, String, String )",e); }
		catch (LifecycleVersionExistsException e) { FFDCFilter.processException(e,className,"119",this); status = LifecycleHelper.logVersionExistsException(log,className,"register( String, long, String, String, String, String, String, String, String, String, String, String )",e); }
		catch (LifecycleVersionSchemaExistsException e) { FFDCFilter.processException(e,className,"120",this); status = LifecycleHelper.logVersionSchemaExistsException(log,className,"register( String, long, String, String, String, String, String, String, String, String, String, String )",e); }
		catch (LifecycleModelExistsException e) { FFDCFilter.processException(e,className,"121",this); status = LifecycleHelper.logModelExistsException(log,className,"register( String, long, String, String, String, String, String, String, String, String, String, String )",e); }
		catch (LifecycleStepNotFoundException e) { FFDCFilter.processException(e,className,"122",this); status = LifecycleHelper.logStepNotFoundException(log,className,"register( String, long, String, String, String, String, String, String, String, String, String, String )",e); }
		catch (LifecycleVersionNotFoundException e) { FFDCFilter.processException(e,className,"123",this); status = LifecycleHelper.logVersionNotFoundException(log,className,"register( String, long, String, String, String, String, String, String, String, String, String, String )",e); }
		catch (LifecycleModelNotFoundException e) { FFDCFilter.processException(e,className,"124",this); status = LifecycleHelper.logModelNotFoundException(log,className,"register( String, long, String, String, String, String, String, String, String, String, String, String )",e); }

		// Close the database connection
		if (mgr != null)
		{
			// Rollback version changes
			if (rollback)
				LifecycleHelper.rollback(log,className,"register( String, long, String, String, String, String, String, String, String, String, String, String )",status,mgr);

			// Update failure step indicator
			if (status.getResultCode() == 1L)
				LifecycleHelper.updateResult(log,className,"register( String, long, String, String, String, String, String, String, String, String, String, String )",modelId,versionDate,"register",status,mgr);

			// The disconnect comes after the rollback and the failure-step update because both of
			// those need the open connection; on the failure path, the step result is recorded
			// after the rollback, so it is not undone.
			mgr.disconnect();
			mgr = null;
		}

		// Send version notification event
		LifecycleNotifier.sendVersionNotification(modelId, versionDate, status, "mon.version.register");

		// The notification has already been sent whatever the outcome, including argument failures
		// where no manager was opened.
		if (log.isLoggable(Level.FINER))
			log.exiting(className,"register( String, long, String, String, String, String, String, String, String, String, String, String )",status);
		// Catch clauses cover the common failures; other runtime exceptions skip the tail and
		// propagate to the caller.
		return status;
	}

	/**
	 * Unregister an existing model version by removing it from the repository database.
	 * When no other version of the model remains, the model itself is purged and removed.
	 * <p>
	 * The following actions are performed, in sequence:
	 * <ul>
	 * <li> the arguments are checked for invalid or missing values
	 * <li> the model installation and schema creation state is checked
	 * <li> the model version and associated data is removed from the repository
	 * </ul>
	 * If any of these actions fail, the uncommitted changes are rolled back and a failure
	 * result is returned.
	 *
	 * @param modelId - the name of the model.
	 * @param versionDate - the model version date.
	 * @return the result of the operation.
	 */
	public synchronized LifecycleResultsBean unregister(String modelId, long versionDate)
	{
		// As in register, the argument array is built only when FINER tracing is enabled.
		if (log.isLoggable(Level.FINER))
			log.entering(className,"unregister( String, long )",new Object[] {modelId,new Long(versionDate)});

		// Assigned on every caught or completed path before the tail passes it to the rollback
		// helper and the notifier.
		LifecycleResultsBean status = null;
		String reason = null;
		LifecycleRepositoryManager mgr = null;
		// Stays false on the not-allowed path because nothing is written there.
		boolean rollback = false;
		try
		{
			// Test the arguments
			if ((modelId == null) || (modelId.equals("")))
				throw new IllegalArgumentException("modelID="+(modelId==null?"null":"\"\""));
			// Zero is not given any special meaning here; it must match an existing version date
			// to pass the existence check.
			if (versionDate < 0)
				throw new IllegalArgumentException("versionDate="+versionDate);

			// The manager is opened only after the argument checks, so an IllegalArgumentException
			// leaves mgr null and the tail skips the rollback and disconnect.
			mgr = new LifecycleRepositoryManager();

			// Disable autocommit
			mgr.setAutoCommit(false);

			// Check version existence
			if (!mgr.isVersion(modelId,versionDate))
				throw new LifecycleVersionNotFoundException(modelId,versionDate);

			// Get model state
			if (isSchemaCreated(modelId,versionDate,mgr))
				reason = "isSchemaCreated=true";
			else if (isInstalled(modelId,versionDate,mgr))
				reason = "isInstalled=true";
			// A version whose schema has been created, or that is installed, is refused; the
			// schema check wins when both are true, so reason names only the first condition that
			// holds.
			if (reason == null)
			{
				// Set before the first write so that any exception from here on makes the tail
				// roll back.
				rollback = true;

				// Mark unregister step as failed
				mgr.updateStepFailed(modelId,versionDate,"unregister");
				// The failure mark is committed on its own, so it survives a rollback of the
				// removal that follows.
				mgr.commit();

				// Remove model version from database
				mgr.removeVersion(modelId,versionDate);

				// Check for more model versions
				// A null or zero length version array means that no other versions exist
				final long[] versions = mgr.getVersionDates(modelId);
				// Removing the last version also removes the whole model; for example, if the
				// dates list held one entry before removeVersion, it is now empty and the purge
				// runs.
				if ((versions == null) || (versions.length == 0))
				{
					// Purge the remaining model data
					boolean pass = false;
					// Any exception from the purge is caught here, which leaves pass false and
					// rollback true, so the tail also undoes the uncommitted removeVersion.
					try
					{
						// The purge is given the manager's own connection, so its work belongs to
						// the same transaction as the version removal.
						int rc = RepositoryManager.purgeModel(mgr.getConnection(),modelId);
						// A nonzero return code is treated like an exception and reported as a
						// step failure.
						if (rc != 0)
							throw new LifecycleException("RepositoryManager.purgeModel rc="+rc);
						pass = true;
					}
					catch (Exception e) { FFDCFilter.processException(e,className,"125",this); status = LifecycleHelper.logStepFailed(log,className,"unregister( String, long )",null,modelId,"unregister",e); }

					// Remove model from database
					if (pass)
					{
						// The model row is removed only after a successful purge, and one commit
						// makes both the version removal and the model removal permanent.
						mgr.removeModel(modelId);
						mgr.commit();
						// Cleared only after the commit, so a commit failure still leads to a
						// rollback in the tail.
						rollback = false;

						// notify REST servlet
						RESTSecurityAdminMBeanImpl.getInstance().notifyRESTofModelUnInstall(modelId);
						// As in register, the REST uninstall notice is sent only after the commit
						// has succeeded.
						if (log.isLoggable( Level.FINEST ))
							log.logp(Level.FINEST,className,"unregister( String, long )","REST uninstall notification sent for model ["+modelId+"].");

						// Success is reported only after the model row is gone and the REST
						// servlet has been notified.
						status = LifecycleHelper.logStepCompleted(log,className,"unregister( String, long )",null,modelId,versionDate,"unregister");
					}
				}
				else
				{
					// Other versions remain, so only the version removal is committed; the model
					// is kept and no REST notification is sent.
					mgr.commit();
					rollback = false;
					status = LifecycleHelper.logStepCompleted(log,className,"unregister( String, long )",null,modelId,versionDate,"unregister");
				}
			}
			else
				status = LifecycleHelper.logStepNotAllowed(log,className,"unregister( String, long )",null,modelId,versionDate,"unregister",reason);
		}
		catch (IllegalArgumentException e) { FFDCFilter.processException(e,className,"126",this); status = LifecycleHelper.logIllegalArgumentException(log,className,"unregister( String, long )",e); }
		catch (SQLException e) { FFDCFilter.processException(e,className,"127",this); status = LifecycleHelper.logNoAccessException(log,className,"unregister( String, long )",e); }
		catch (LifecycleStepNotFoundException e) { FFDCFilter.processException(e,className,"128",this); status = LifecycleHelper.logStepNotFoundException(log,className,"unregister( String, long )",e); }
		catch (LifecycleVersionNotFoundException e) { FFDCFilter.processException(e,className,"129",this); status = LifecycleHelper.logVersionNotFoundException(log,className,"unregister( String, long )",e); }
		catch (LifecycleModelNotFoundException e) { FFDCFilter.processException(e,className,"130",this); status = LifecycleHelper.logModelNotFoundException(log,className,"unregister( String, long )",e); }

		// Close the database connection
		if (mgr != null)
		{
			// Rollback changes
			if (rollback)
				LifecycleHelper.rollback(log,className,"unregister( String, long )",status,mgr);

			// Runs for every caught outcome, after any rollback, so the connection is released
			// before the notification is sent.
			mgr.disconnect();
			mgr = null;
		}

		// Send version notification event
		LifecycleNotifier.sendVersionNotification(modelId, versionDate, status, "mon.version.unregister");

		// The exit trace logs the same status object that the notifier received.
		if (log.isLoggable(Level.FINER))
			log.exiting(className,"unregister( String, long )",status);
		return status;
	}

    /*
     * Runs three lifecycle steps for monitor models against a repository: purging a whole model with
     * all its versions, confirming a version's installation, and confirming its uninstallation. Each
     * public method opens its own LifecycleRepositoryManager with auto-commit off, validates its
     * input, checks the model or version state, and commits a "failed" mark for the step before doing
     * the work; success is committed at the end. Caught failures become a LifecycleResultsBean through
     * LifecycleHelper. Pending work is rolled back while needRollback is set, then the connection is
     * disconnected and the model's contacts are notified with the result. Purge also drops Alphablox
     * cubes and database schemas per version, using delimiter and script-folder constants fixed once
     * at class load from the DBMS checks, and it collects per-version failures as warnings instead of
     * stopping.
     */
	/**
	 * Purge the model and all of its versions.
	 * 
	 * @param modelID Process application acronym of the model.
	 * 
	 * @return LifecycleResultsBean contains the alert messages. 
	 */
	public synchronized LifecycleResultsBean purge(
		String modelID)
		{
		final String methodName = "purge( String )";

		// Trace method entry.
		if (log.isLoggable(Level.FINER))
			log.entering(className, methodName, new Object[] {modelID});

		// Initialize results.
		LifecycleResultsBean results = null;
		// Declared outside the try so the cleanup after the catch blocks can roll back and
		// disconnect whatever state the try reached.
		LifecycleRepositoryManager manager = null;
		// Becomes true once the step is about to be marked failed and returns to false only after
		// the model removal is committed; any exit in between leaves it true, so the cleanup rolls
		// back uncommitted work.
		boolean needRollback = false;
		
		/**
		 * All model + version scripts are executed for every version,
		 * and any created Alphablox cubes are dropped. Failures are
		 * collected as warnings.
		 */

		try {
			
			/*
			 * 1) Check input parameters
			 */
			
			if (modelID == null || "".equals(modelID))
				throw new IllegalArgumentException(
					"modelID=" + (modelID == null ? "null" : "\"\""));
	
			/*
			 * 2) Access the repository
			 */

			manager = new LifecycleRepositoryManager();
			// With auto-commit off, each commit() below fixes a point that a later rollback cannot
			// undo; for example, the per-version "step undone" updates stay in place even if the
			// final repository purge fails.
			manager.setAutoCommit(false);
	
			/*
			 * 3) Check that the model exists and is not installed
			 */
					
			String failReason = null;

			// A missing model goes to the LifecycleModelNotFoundException catch, which builds the
			// result; an installed model is not an error but yields a "not allowed" result.
			if (manager.isModel(modelID) == false)
				throw new LifecycleModelNotFoundException(modelID);
			
			// This is the model-level isInstalled overload, distinct from the version-level one
			// used by the confirm methods.
			if (isInstalled(modelID, manager))
				failReason = "isInstalled=true";
					
			if (failReason == null)
			{
				needRollback = true;
				
				/*
				 * 4) Mark step as failed (will be undone if successful)
				 */
				
				manager.updateStepFailed(modelID, "purge");
				// Committing the failed mark before any destructive work means that an interrupted
				// purge still leaves the purge step recorded as failed in the repository.
				manager.commit();
				
				/*
				 * 5) Purge each version in the model
				 */
	
				long[] versionDates = manager.getVersionDates(modelID);
				// Holds localized warning texts; each failed cube, union-view or schema removal
				// adds one entry and processing moves on instead of aborting the purge.
				Vector messages = new Vector();
				
				// Union cubes and union views are dropped only once, for the first version handled.
				boolean dropCubes = true;
				// Both flags are cleared after the first attempt inside their sections, whether or
				// not that attempt succeeded, so the union objects of the model are never dropped
				// twice in one purge.
				boolean dropViews = true;
				
				// Holds the generated drop-union-views script; it is reset before the attempt so a
				// null return from the generator can be detected.
				byte[] dropUnionViews = null;
				Statement stmt;
				long versionDate;

				// Each version gets two independent try blocks, so a cube failure does not stop
				// that version's schema drop; for example, with three versions where only the
				// second fails cube removal, messages gains one LC0116 entry and all three schemas
				// are still attempted.
				for (int i = 0; i < versionDates.length; i++) {
					versionDate = versionDates[i];

					try {
						/*
						 * 5.1) Remove Alphablox cubes
						 */
						
						if (isAlphabloxCubesCreated(modelID, versionDate, manager)) {
							// Get Alphablox configuration
							LifecycleAlphabloxConfigBean alphabloxConfig =
								manager.getAlphabloxConfig(modelID, versionDate);

							if (alphabloxConfig == null)
								throw new IllegalArgumentException(
									"LifecycleAlphabloxConfigBean=null");

							// Check if security is enabled, if required
							if (alphabloxConfig.isSecureConnection() &&
								LifecycleProperties.isSecurityEnabled() == false)
								throw new ConnectorException("isSecurityEnabled=false");

							LifecycleResultsBean cubeResults;

							// The union cubes span all versions of the model (getModels and
							// getNames are called with true), which is why only one removal is
							// attempted; a failure here adds an LC0118 warning but still lets this
							// version's own cubes be removed below.
							if (dropCubes) {
								try {
									cubeResults = 
										LifecycleAlphabloxHandler.removeAlphabloxCubes(
											alphabloxConfig, 
											LifecycleZipUtilities.append(
												 null,
												 CubeViewsGenerator.genDropUnionCubes(
														modelID,
														getModels(
																modelID,
														        versionDate,
														        true,
														        manager), 
														        versionDate, 
														        getNames(
																       modelID,
																	   versionDate,
																	   true,
																	   manager),
																	   manager.getNames(modelID))));
									
									// removeAlphabloxCubes reports failure through result code -1
									// rather than by throwing; the stored error, or a new
									// LifecycleException when there is none, is rethrown so the
									// catch below turns it into a warning.
									if(cubeResults.getResultCode() == -1L){
										Exception cause = cubeResults.getError();
										if(cause != null){
											throw cause;
										}else{
											throw new LifecycleException("LifecycleAlphabloxHandler.removeAlphabloxCubes failed.");
										}
									}
									
									if (log.isLoggable(Level.FINEST))
										log.logp(
											Level.FINEST, className, methodName,
											"Model ["+modelID+"] version ["+
											LifecycleVersionDate.format(versionDate)+
											"] Alphablox cubes (union cubes) removed.");

								} catch (CubeCreationException cce) {
									// CubeCreationException from the union cube generator and any
									// other failure produce the same LC0118 message; they are
									// caught separately only so each is recorded with its own FFDC
									// identifier.
									FFDCFilter.processException(
										cce, className, "131", this);
									LifecycleHelper.logException(
										log, className, methodName, cce);
									// Add to warning messages
									messages.addElement(LifecycleMessages.getMessage(
											"LC0118",
										new Object[] {modelID, LifecycleHelper.getErrorCause(cce)}));
								} catch (Exception ex) {
									FFDCFilter.processException(
										ex, className, "132", this);
									LifecycleHelper.logException(
										log, className, methodName, ex);
									// Add to warning messages
									messages.addElement(LifecycleMessages.getMessage(
											"LC0118",
											new Object[] {modelID, LifecycleHelper.getErrorCause(ex)}));
								}
								// Cleared after the attempt whether it succeeded or not, so a
								// failed union cube drop is not retried for later versions.
								dropCubes = false;
							}

							// The version's own cubes from manager.getCubes are removed for every
							// version whose cubes were created, unlike the one-time union removal
							// above.
							cubeResults = 
							  	LifecycleAlphabloxHandler.removeAlphabloxCubes(
										   alphabloxConfig, 
								           manager.getCubes(modelID, versionDate));
							
							// Same check as above: a -1 result turns into an exception, so
							// createAlphabloxCubes is not marked undone when the removal failed.
							if (cubeResults.getResultCode() == -1L){
								Exception cause = cubeResults.getError();
								if(cause != null){
									 throw cause;
								}else{
								       throw new LifecycleException("LifecycleAlphabloxHandler.removeAlphabloxCubes failed.");
								     }
							   }
							
							// Set step undone in model + version
							manager.updateStepUndone(
									modelID, versionDate, "createAlphabloxCubes");
							// Committed per version, so a later version's failure or the final
							// rollback does not restore this version's cube step.
							manager.commit();									
							}
						} catch (Exception e) {
							// Trace and add to warnings
							FFDCFilter.processException(e, className, "133", this);
							// Covers the whole cube section, including a null Alphablox
							// configuration and a secure connection while security is disabled,
							// and reports LC0116 with the formatted version date.
							LifecycleHelper.logException(log, className, methodName, e);
							messages.addElement(LifecycleMessages.getMessage(
								"LC0116",
								new Object[]{modelID, LifecycleVersionDate.format(versionDate),
									LifecycleHelper.getErrorCause(e)}));
						}
				
						// Reset each iteration so the finally block closes only a statement
						// created for this version.
						stmt = null;
						try {
							/*
							 * 5.2) Drop Model + Version Schemas
							 */
							
							if (isSchemaCreated(modelID, versionDate, manager)) {
		
								// One statement is shared by every DDL script of this version and
								// is closed in the finally block below.
								stmt = manager.createStatement();

								// Schema scripts archive of the model version
								byte[] scr = manager.getSchema(modelID, versionDate);
								
								/*
								 * 5.2.1) Drop union views (for all models + versions)
								 */
								
								if (dropViews) {
									dropUnionViews = null;
									try {										
										// The drop script for the union views is generated from
										// all models and names of this model rather than read from
										// the archive; a null result is turned into an IOException
										// so it is reported as LC0119.
										dropUnionViews = SchemaGenerator.genDropUnionViews(
														 modelID,	       
												         getModels(modelID,       
												                   versionDate,   
												                   true,          
												                   manager),    
												         versionDate,           
												         getNames(modelID,        
														          versionDate,    
														          true,           
														          manager),       
													     manager.getNames(modelID));
										
										if(dropUnionViews == null){
											throw new IOException("Model ["+modelID+"] version ["+
													LifecycleVersionDate.format(versionDate)+
													"] script [dropUnionViews.ddl] not found.");
										}
										
										// replaceVars inserts the schema qualifier before
										// execution; the two DBMS delimiters tell executeDDL where
										// plain statements and stored-procedure blocks end.
										LifecycleDDLHandler.executeDDL(
											LifecycleDDLHandler.replaceVars(dropUnionViews,schema),
												DBMS_DELIMITER, DBMS_DELIMITER_SP, stmt);
										if (log.isLoggable(Level.FINEST))
											log.logp(
												Level.FINEST, className, methodName,
												"Model ["+modelID+"] version ["+
												LifecycleVersionDate.format(versionDate)+
												"] script [dropUnionViews.ddl] executed.");
									} catch (SchemaGenerationException sge) {
										FFDCFilter.processException(
											sge, className, "134", this);
										LifecycleHelper.logException(
											log, className, methodName, sge);
										messages.addElement(LifecycleMessages.getMessage(
												"LC0119",
												new Object[] {modelID, LifecycleHelper.getErrorCause(sge)}));
									} catch (Exception ex) {
										FFDCFilter.processException(
											ex, className, "135", this);
										LifecycleHelper.logException(
											log, className, methodName, ex);
										messages.addElement(LifecycleMessages.getMessage(
												"LC0119",
												new Object[] {modelID, LifecycleHelper.getErrorCause(ex)}));
									}
									// Cleared after the attempt whether it succeeded or not, so
									// later versions skip the union view drop.
									dropViews = false;
								}
		
								/*
								 * 5.2.2) Drop DMS Schema
								 */
									
								if (isDMSEnabled(modelID, versionDate, manager)) {						
									// DMS artifacts are dropped only for versions with DMS
									// enabled; the script is taken from the version's DMS archive
									// under the DBMS-specific folder.
									LifecycleDDLHandler.executeDDL(
										LifecycleDDLHandler.replaceVars(
											LifecycleDDLHandler.extractDDLFromZip(
												DBMS_URI_DMS+"dropDmsArtifacts.ddl",
												manager.getDMS(modelID, versionDate)),schema),
											DBMS_DELIMITER, DBMS_DELIMITER_SP, stmt);
									if (log.isLoggable(Level.FINEST))
										log.logp(
											Level.FINEST, className, methodName,
											"Model ["+modelID+"] version ["+
											LifecycleVersionDate.format(versionDate)+
											"] script ["+DBMS_URI_DMS+"dropDmsArtifacts.ddl] executed.");
								} else {
									log.logp(
										Level.FINEST, className, methodName,
										"Model ["+modelID+"] version ["+
										LifecycleVersionDate.format(versionDate)+
										"] script ["+DBMS_URI_DMS+"dropDmsArtifacts.ddl] skipped.");
								}
		
								/*
								 * 5.2.3) Drop Version Schema
								 */
									
								LifecycleDDLHandler.executeDDL(
									LifecycleDDLHandler.replaceVars(
										LifecycleDDLHandler.extractDDLFromZip(
											DBMS_URI_DBSCRIPTS+"dropVersion.ddl",scr),schema),
											DBMS_DELIMITER, DBMS_DELIMITER_SP, stmt);
								if (log.isLoggable(Level.FINEST))
									log.logp(Level.FINEST, className, methodName,
										     "Model ["+modelID+"] version ["+
										     LifecycleVersionDate.format(versionDate)+
										     "] script ["+DBMS_URI_DBSCRIPTS+"dropVersion.ddl] executed.");
		
								/*
								 * 5.2.4) Drop Model Schema
								 */
								if (isSchemaDeletable(modelID, versionDate, manager)) {
									// isSchemaDeletable is asked per version after that version's
									// schema has been dropped, so the model-level drop script runs
									// only when it reports true for the current version.
									LifecycleDDLHandler.executeDDL(
										LifecycleDDLHandler.replaceVars(
											LifecycleDDLHandler.extractDDLFromZip(
												DBMS_URI_DBSCRIPTS+"dropModel.ddl",scr),
												schema),
												DBMS_DELIMITER, DBMS_DELIMITER_SP, stmt);
									if (log.isLoggable(Level.FINEST))
										log.logp(
											Level.FINEST, className, methodName,
											"Model ["+modelID+"] version ["+
											LifecycleVersionDate.format(versionDate)+
											"] script ["+DBMS_URI_DBSCRIPTS+"dropModel.ddl] executed.");
								} else {
									log.logp(
										Level.FINEST, className, methodName,
										"Model ["+modelID+"] version ["+
										LifecycleVersionDate.format(versionDate)+
										"] script ["+DBMS_URI_DBSCRIPTS+"dropModel.ddl] skipped.");
								}

								// Set step undone in model + version
								manager.updateStepUndone(
										modelID, versionDate, "runCreateSchemaScript");
								// Reached only when every script above ran without throwing; then
								// runCreateSchemaScript is marked undone and committed for this
								// version.
								manager.commit();
							}
							
						} catch (Exception e) {
							// Trace and add to warnings
							FFDCFilter.processException(e, className, "136", this);
							// A failure in the DMS, version or model script skips the remaining
							// scripts of this version, leaves runCreateSchemaScript unchanged and
							// adds LC0117; union view failures were already caught inside.
							LifecycleHelper.logException(log, className, methodName, e);
							messages.addElement(LifecycleMessages.getMessage(
								"LC0117",
								new Object[]{modelID, LifecycleVersionDate.format(versionDate),
									LifecycleHelper.getErrorCause(e)}));
						} finally {
							// Force our statement to close.
							if (stmt != null)
								stmt.close();
						}
					}
				
		 		/*
				 * 6) Purge model from the repository
				 */
				boolean purged = false;
				// The repository purge runs even when versions produced warnings; a nonzero return
				// code is treated as a failure.
				try {  
					int rc = RepositoryManager.purgeModel(manager.getConnection(), modelID);
					if(rc != 0){
						throw new LifecycleException("RepositoryManager.purgeModel rc="+rc);
					}
					purged = true;
					
				} catch (Exception e) {
					// On failure, any gathered warnings are wrapped in a result with code -1 and
					// passed to logStepFailed, which builds the returned result; with no warnings
					// null is passed.
					if(messages.size() != 0){
					  results = new LifecycleResultsBean(
						  -1L, null,
						  (String[]) messages.toArray(new String[messages.size()]));
					}
					FFDCFilter.processException(e, className, "137", this);
					results = LifecycleHelper.logStepFailed(
						log, className, methodName, results, modelID, "purge", e);
				}

				// The model entry is removed and committed only after the repository purge
				// succeeds; if it failed, needRollback stays true and the cleanup rolls back
				// uncommitted work.
				if(purged){
				   // Delete model
				   manager.removeModel(modelID);
				   manager.commit();
				   needRollback = false;			
			
				   // Notify lifecycle services REST handler about model uninstall
				   RESTSecurityAdminMBeanImpl.getInstance().notifyRESTofModelUnInstall(modelID);
				   if (log.isLoggable(Level.FINEST)){
				        log.logp(Level.FINEST, className, methodName, 
					        "REST uninstall notification sent for model ["+modelID+"].");
				   }			

				   // Warnings from the version loop still give result code 0, so the purge counts
				   // as completed while carrying them; for example, two failed version schema
				   // drops give code 0 with two message strings.
				   if (messages.size() != 0){
				      results = new LifecycleResultsBean(
					     0L, null,
					     (String[]) messages.toArray(new String[messages.size()]));
				   }
				   results = LifecycleHelper.logStepCompleted(
					  log, className, methodName, results, modelID, "purge");
				} //if purged
			} else {
				// For an installed model nothing is changed, needRollback stays false, and the
				// result reports the step as not allowed with the reason.
				results = LifecycleHelper.logStepNotAllowed(
					log, className, methodName, null, modelID, "purge", failReason);
			}
		} catch (IllegalArgumentException iae) {
			// Only these four exception types are handled here, each mapped to a result bean by
			// its matching LifecycleHelper method; failures inside the version loop and the
			// repository purge were already caught above.
			FFDCFilter.processException(iae, className, "138", this);
			results = LifecycleHelper.logIllegalArgumentException(
				log, className, methodName, iae);
		} catch (SQLException se) {
			FFDCFilter.processException(se, className, "139", this);
			results = LifecycleHelper.logNoAccessException(
				log, className, methodName, se);
		} catch (LifecycleStepNotFoundException nfe) {
			FFDCFilter.processException(nfe, className, "140", this);
			results = LifecycleHelper.logStepNotFoundException(
				log, className, methodName, nfe);
		} catch (LifecycleModelNotFoundException nfe) {
			FFDCFilter.processException(nfe, className, "141", this);
			results = LifecycleHelper.logModelNotFoundException(
				log, className, methodName, nfe);
		}

		// Runs after the catch blocks, so the connection is disconnected whether the step
		// completed, was refused, or ended in one of the handled exceptions.
		if (manager != null) {
			if (needRollback)
				LifecycleHelper.rollback(log, className, methodName, results, manager);
			manager.disconnect();
			manager = null;
		}

		// Notify model's contacts.
		LifecycleNotifier.sendModelNotification(
				modelID,
				results,
				"mon.model.purge");

		// Trace method exit.
		if (log.isLoggable(Level.FINER))
			log.exiting(className, methodName, results);
		return results;
		}

	/**
	 * Confirm installation of a version and clear its provisional flag.
	 * 
	 * @param modelID Process application acronym of the model.
	 * @param versionDate The version date of the model's version.
	 * 
	 * @return LifecycleResultsBean with the result of the step.
	 */
	public synchronized LifecycleResultsBean confirmInstall(
		String modelID,
		long versionDate)
		{
		final String methodName = "confirmInstall( String, long )";

		// Trace method entry.
		if (log.isLoggable(Level.FINER))
			log.entering(className, methodName, new Object[] {modelID, new Long(versionDate)});

		// Initialize results.
		LifecycleResultsBean results = null;
		LifecycleRepositoryManager manager = null;
		boolean needRollback = false;
		
		try {
			
			/*
			 * 1) Check input parameters
			 */
			
			if (modelID == null || "".equals(modelID))
				throw new IllegalArgumentException(
					"modelID=" + (modelID == null ? "null" : "\"\""));
			// Negative version dates are rejected; zero is accepted.
			if (versionDate < 0)
				throw new IllegalArgumentException(
					"versionDate="+versionDate);
	
			/*
			 * 2) Access the repository
			 */

			manager = new LifecycleRepositoryManager();
			manager.setAutoCommit(false);
	
			/*
			 * 3) Check if version is installed
			 */
					
			String failReason = null;

			// The version must exist; otherwise the LifecycleVersionNotFoundException catch builds
			// the result.
			if (manager.isVersion(modelID, versionDate) == false)
				throw new LifecycleVersionNotFoundException(modelID, versionDate);

			// Confirming is refused when the version already counts as installed; the result then
			// carries the reason and nothing is changed.
			if (isInstalled(modelID, versionDate, manager))
				failReason = "isInstalled=true";
			
			if (failReason == null)
			{
				needRollback = true;
				
				/*
				 * 4) Mark step as failed (will be undone at the end if successful) 
				 */
				
				manager.updateStepFailed(modelID, versionDate, "confirmInstall");
				// The committed failed mark stays recorded if anything between here and the final
				// commit throws, because the rollback only discards uncommitted changes.
				manager.commit();
				// Set step as succeeded
				manager.updateStepSucceeded(modelID, versionDate, "confirmInstall");
				// Clear the provisional flag
				manager.setProvisional(modelID,versionDate, false);
				// The success mark and the cleared provisional flag are committed together, so
				// either both persist or the rollback discards both.
				manager.commit();
				needRollback = false;

				results = LifecycleHelper.logStepCompleted(
					log, className, methodName, null, modelID, versionDate, "confirmInstall");
			} else {
				results = LifecycleHelper.logStepNotAllowed(
					log, className, methodName, null, modelID, versionDate, "confirmInstall",
					failReason);
			}
		} catch (IllegalArgumentException iae) {
			FFDCFilter.processException(iae, className, "142", this);
			results = LifecycleHelper.logIllegalArgumentException(
				log, className, methodName, iae);
		} catch (SQLException se) {
			FFDCFilter.processException(se, className, "143", this);
			results = LifecycleHelper.logNoAccessException(
				log, className, methodName, se);
		} catch (LifecycleStepNotFoundException nfe) {
			FFDCFilter.processException(nfe, className, "144", this);
			results = LifecycleHelper.logStepNotFoundException(
				log, className, methodName, nfe);
		} catch (LifecycleVersionNotFoundException nfe) {
			FFDCFilter.processException(nfe, className, "145", this);
			results = LifecycleHelper.logVersionNotFoundException(
				log, className, methodName, nfe);
		}
		if (manager != null) {
			if (needRollback)
				LifecycleHelper.rollback(log, className, methodName, results, manager);
			// Unlike purge, both confirm methods pass the final results to
			// LifecycleHelper.updateResult for this model, version and step, after any rollback
			// and before disconnecting.
			LifecycleHelper.updateResult(
				log, className, methodName, modelID, versionDate, "confirmInstall",
				results, manager);
			manager.disconnect();
			manager = null;
		}

		// Notify model's contacts.
		LifecycleNotifier.sendVersionNotification(
				modelID,
				versionDate,
				results,
				"mon.version.confirmInstall");

		// Trace method exit.
		if (log.isLoggable(Level.FINER))
			log.exiting(className, methodName, results);
		return results;
		}

	/**
	 * Confirm uninstallation and deactivate version.
	 * 
	 * @param modelID Process application acronym of the model.
	 * @param versionDate The version date of the model's version.
	 * 
	 * @return LifecycleResultsBean with the result of the step.
	 */
	public synchronized LifecycleResultsBean confirmUninstall(
		String modelID,
		long versionDate)
		{
		final String methodName = "confirmUninstall( String, long )";

		// Trace method entry.
		if (log.isLoggable(Level.FINER))
			log.entering(className, methodName, new Object[] {modelID, new Long(versionDate)});

		// Initialize results.
		LifecycleResultsBean results = null;
		LifecycleRepositoryManager manager = null;
		boolean needRollback = false;
		
		try {
			
			/*
			 * 1) Check input parameters
			 */
			
			if (modelID == null || "".equals(modelID))
				throw new IllegalArgumentException(
					"modelID=" + (modelID == null ? "null" : "\"\""));
			if (versionDate < 0)
				throw new IllegalArgumentException(
					"versionDate="+versionDate);
	
			/*
			 * 2) Access the repository
			 */

			manager = new LifecycleRepositoryManager();
			manager.setAutoCommit(false);
	
			/*
			 * 3) Check if version is installed
			 */
					
			String failReason = null;

			if (manager.isVersion(modelID, versionDate) == false)
				throw new LifecycleVersionNotFoundException(modelID, versionDate);

			// The reverse of confirmInstall: the step is refused when the version does not count
			// as installed.
			if (isInstalled(modelID, versionDate, manager) == false)
				failReason = "isInstalled=false";
			
			if (failReason == null)
			{
				needRollback = true;
				
				/*
				 * 4) Mark step as failed (will be undone at the end if successful) 
				 */
				
				manager.updateStepFailed(modelID, versionDate, "confirmUninstall");
				manager.commit();

				/*  
				 * 5) Mark version as inactive
				 */

				manager.setApplication(modelID, versionDate, null);
				// The version is detached from its application, set to "inactive", and its initial
				// and target states are cleared before the step bookkeeping.
				manager.setCurrentState(
						modelID,
						versionDate, 
						"inactive");
				manager.setInitialState(modelID, versionDate, null);
				manager.setTargetState(modelID, versionDate, null);
				// Committed on its own, so the inactive state persists even if the step updates
				// below fail and are rolled back.
				manager.commit();

				// Set additional steps undone/succeed
				manager.updateStepUndone(modelID, versionDate, "migrateKpis");
				// These undone marks are committed together with the success mark below, so a
				// failure in between leaves none of them applied.
				manager.updateStepUndone(modelID, versionDate, "confirmInstall");
				// configureCEIDistribution is undone
				manager.updateStepUndone(modelID, versionDate, "configureCEIDistribution");
				// if a CEI server reboot is required, set the rebootCEI step undone
		        if(LifecycleProperties.isCEIServerRebootRequired()){
		        	// rebootCEI is reset only when the properties say a CEI server reboot is
		        	// required; otherwise that step is left as it was.
		        	manager.updateStepUndone(modelID, versionDate, "rebootCEI");
		        }
				// Set step as succeeded
				manager.updateStepSucceeded(modelID, versionDate, "confirmUninstall");
				manager.commit();
				// Cleared only after the final commit, so any failure before this point triggers
				// the rollback in the cleanup.
				needRollback = false;

				results = LifecycleHelper.logStepCompleted(
					log, className, methodName, null, modelID, versionDate, "confirmUninstall");
			} else {
				results = LifecycleHelper.logStepNotAllowed(
					log, className, methodName, null, modelID, versionDate, "confirmUninstall",
					failReason);
			}
		} catch (IllegalArgumentException iae) {
			FFDCFilter.processException(iae, className, "146", this);
			results = LifecycleHelper.logIllegalArgumentException(
				log, className, methodName, iae);
		} catch (SQLException se) {
			FFDCFilter.processException(se, className, "147", this);
			results = LifecycleHelper.logNoAccessException(
				log, className, methodName, se);
		} catch (LifecycleStepNotFoundException nfe) {
			FFDCFilter.processException(nfe, className, "148", this);
			results = LifecycleHelper.logStepNotFoundException(
				log, className, methodName, nfe);
		} catch (LifecycleVersionNotFoundException nfe) {
			FFDCFilter.processException(nfe, className, "149", this);
			results = LifecycleHelper.logVersionNotFoundException(
				log, className, methodName, nfe);
		}
		if (manager != null) {
			if (needRollback)
				LifecycleHelper.rollback(log, className, methodName, results, manager);
			// Runs on every path that created the manager, including refused and failed steps,
			// with whatever results were built.
			LifecycleHelper.updateResult(
				log, className, methodName, modelID, versionDate, "confirmUninstall",
				results, manager);
			manager.disconnect();
			manager = null;
		}

		// Notify model's contacts.
		LifecycleNotifier.sendVersionNotification(
				modelID,
				versionDate,
				results,
				"mon.version.confirmUninstall");

		// Trace method exit.
		if (log.isLoggable(Level.FINER))
			log.exiting(className, methodName, results);
		return results;
		}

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
            rollbackNeeded = true;
            repository.setAlphabloxConfig(config);
            // The commit happens right after the write, before the security check, so the warning
            // case below still keeps the saved configuration.
            repository.commit();
            rollbackNeeded = false;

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

    /*
     * Runs the Alphablox cube steps of a model version's lifecycle against a repository manager and an
     * Alphablox handler, and always answers with a LifecycleResultsBean instead of throwing. Each
     * public method takes the shared static lock and validates its arguments. It then opens a
     * LifecycleRepositoryManager with auto-commit off, checks that the version exists and whether the
     * step is allowed, and only then writes step state. The two createAlphabloxCubes overloads commit
     * a failed mark, build drop and union cube packages with CubeViewsGenerator, and send them through
     * LifecycleAlphabloxHandler; they commit a succeeded mark only when the handler does not return
     * -1. The confirm methods change step state alone, and every method ends by rolling back when
     * needed, disconnecting, and sending a version notification.
     */
    /**
     * Creates the Alphablox cubes for one installed model version, using the Alphablox
     * configuration stored in the repository for that version. No error escapes: each failure
     * becomes a results bean built by a LifecycleHelper method, and that bean is recorded with
     * updateResult, sent in the notification and returned. A version whose cubes are already
     * created, or that is not installed, gets a not-allowed result without any repository write.
     */
    public LifecycleResultsBean createAlphabloxCubes(String modelID, long versionDate) {
        synchronized( lockAlphablox ) {
            // The guard keeps the argument array and the boxed Long from being built when FINER
            // tracing is off.
            if (log.isLoggable(Level.FINER)) {
                log.entering(className,
                             "createAlphabloxCubes( String, long )",
                             new Object[] { modelID, new Long(versionDate) } );
            }

            // Stays null until exactly one branch below assigns it; every path through the try and
            // its handlers sets it before the cleanup reads it.
            LifecycleResultsBean results = null;

            LifecycleRepositoryManager manager = null;
            // True from just before the first step write until the succeeded mark has been
            // committed; the cleanup asks for a rollback whenever it is still true.
            boolean doRollback = false;
            try {
                // A null model gives the message modelID=null and an empty one gives modelID="",
                // so the log shows which of the two was passed; the outer handler turns either
                // into an illegal-argument result.
                if ((modelID == null) || ("".equals(modelID))) {
                    throw new IllegalArgumentException("modelID=" + (modelID==null?"null":"\"\""));
                }
                // Zero is accepted and only negative values are rejected; for example -5 gives the
                // message versionDate=-5. The manager is still null at this point, so the cleanup
                // skips rollback, updateResult and disconnect, but the notification is still sent.
                if (versionDate < 0) {
                    throw new IllegalArgumentException("versionDate=" + versionDate);
                }

                // Created only after the arguments pass, so an argument error never opens a
                // repository manager that would need disconnecting.
                manager = new LifecycleRepositoryManager();
                // With auto-commit off, step writes and setNames stay pending until an explicit
                // commit, which lets the cleanup roll back a half-done attempt.
                manager.setAutoCommit( false );

                // A missing version is thrown as LifecycleVersionNotFoundException so that it
                // reaches its own handler below and yields a version-not-found result.
                if (!manager.isVersion(modelID, versionDate)) {
                    throw new LifecycleVersionNotFoundException( modelID, versionDate );
                }
                // The configuration is keyed by model and version. A null bean is reported through
                // IllegalArgumentException, so a missing configuration produces the
                // illegal-argument result.
                LifecycleAlphabloxConfigBean abxConfigBean = manager.getAlphabloxConfig( modelID, versionDate );
                if (abxConfigBean == null) {
                    throw new IllegalArgumentException("LifecycleAlphabloxConfigBean=null");
                }

                // A secure connection to Alphablox needs security to be enabled.
                if (abxConfigBean.isSecureConnection()) {
                    // LifecycleProperties.isSecurityEnabled is checked only for secure
                    // configurations. When it returns false, the ConnectorException thrown here
                    // reaches the Alphablox connector handler before any step state has been
                    // written.
                    if (!LifecycleProperties.isSecurityEnabled()) {
                        throw new ConnectorException("isSecurityEnabled=false");
                    }
                }

                // Holds the reason the step is not allowed. It stays null only when the cubes are
                // not yet recorded as created for this version and the version is installed.
                String errorMsg = null;
                // Is the alphabloxCube already created?
                if (isAlphabloxCubesCreated( modelID, versionDate, manager )) {
                    // The created check runs first, so a version that is both created and not
                    // installed reports isAlphabloxCubesCreated=true, and the installed check is
                    // never called.
                    errorMsg = "isAlphabloxCubesCreated=true";
                } else {
                    // Is the model installed?
                    if (!isInstalled( modelID, versionDate, manager )) {
                        errorMsg = "isInstalled=false";
                    }
                }

                // Only the allowed branch writes to the repository; the not-allowed branch leaves
                // doRollback false.
                if (errorMsg == null) {
                    //START TRANSACTION
                    doRollback = true;
                    // The failed mark is committed before any package is built or Alphablox is
                    // contacted. If the later work fails, the stored step state already reads as
                    // failed, and only a later committed succeeded mark replaces it.
                    manager.updateStepFailed( modelID, versionDate, "createAlphabloxCubes" );
                    manager.commit();

                    // Either package-building handler clears this flag, which skips the Alphablox
                    // calls and keeps the failed result that the handler built.
                    boolean success = true;

                    /////////////////////////
                    // 0. Build Packages   //
                    /////////////////////////

                    HashMap dropCubes = null;      // For cleaning up the old Alphablox Package
                    HashMap unionPackage = null;   // For the new package

                    // Every exception raised while building packages is caught here, including
                    // SQLException from the repository calls. Such errors therefore become a
                    // step-failed result instead of reaching the outer no-access handler, and
                    // doRollback stays true.
                    try {
                        // The same Properties object is passed to both generators and then written
                        // back with setNames, so whatever it holds after generation is what gets
                        // stored for the model.
                        final Properties names = manager.getNames(modelID);  //names stored for the model
                        // This check takes no version, unlike the gate above. When it is true, a
                        // drop package is built with getModels and getNames called with false,
                        // while the new package below calls them with true. When it is false,
                        // dropCubes stays null and nothing is removed.
                        if (isAlphabloxCubesCreated(modelID, manager)) {
                            //Generate the drop package for the cubes created before
                            dropCubes = CubeViewsGenerator.genDropUnionCubes(modelID,
                                                         getModels(modelID, versionDate, false, manager),
                                                         versionDate,
                                                         getNames(modelID, versionDate, false, manager),
                                                         names);

                        }
                        //Generate the new Alphablox cubes package based on the new models
                        unionPackage = CubeViewsGenerator.genUnionCubeViews(modelID,
                                                            getModels(modelID, versionDate, true, manager),
                                                            versionDate,
                                                            getNames(modelID, versionDate, true, manager),
                                                            names);

                        // setNames runs only after both packages were generated without error. Its
                        // write stays uncommitted until the succeeded mark is committed below, so
                        // on any later failure the cleanup rollback is requested while it is still
                        // pending.
                        manager.setNames( modelID, names ); //persist the names

                    } catch (CubeCreationException cce) {
                        // Handled the same way as the generic catch below, apart from the string
                        // passed to FFDCFilter. The cause goes to logStepFailed with a null
                        // Alphablox result, because no Alphablox call was made.
                        success=false;
                        FFDCFilter.processException( cce,
                                                     className,
                                                     "192",
                                                     this);
                        results = LifecycleHelper.logStepFailed( log,
                                                                 className,
                                                                 "createAlphabloxCubes( String, long )",
                                                                 null,
                                                                 modelID,
                                                                 versionDate,
                                                                 "createAlphabloxCubes",
                                                                 cce );
                    } catch (Exception e) {
                        // Catches anything else thrown while building packages, such as a failure
                        // inside getModels, getNames or setNames, and gives it the same
                        // step-failed result.
                        success=false;
                        FFDCFilter.processException( e,
                                                     className,
                                                     "193",
                                                     this);
                        results = LifecycleHelper.logStepFailed( log,
                                                                 className,
                                                                 "createAlphabloxCubes( String, long )",
                                                                 null,
                                                                 modelID,
                                                                 versionDate,
                                                                 "createAlphabloxCubes",
                                                                 e );
                    }

                    //////////////////////////////
                    // 1. Remove Alphablox Cubes Before Re-Create     //
                    //////////////////////////////
                    if (success) {
                        // dropCubes is non-null only when cubes were already recorded for the
                        // model and the drop package was generated, so a first creation goes
                        // straight to step 2.
                        if (dropCubes != null) {
                            // The drop package is appended to null and sent on its own, while the
                            // create call below appends unionPackage to the cubes stored for this
                            // version. Removal is ordered before creation, and both happen under
                            // the same lock.
                            LifecycleAlphabloxHandler.removeAlphabloxCubes(abxConfigBean, LifecycleZipUtilities.append(null, dropCubes));
                        }
                        ////////////////////////////////
                        // 2. Create Alphablox Cubes  //
                        ////////////////////////////////

                        // The variables in the package are replaced before it is sent.
                        LifecycleResultsBean abxReturn = LifecycleAlphabloxHandler.createAlphabloxCubes( abxConfigBean,
                                                                                    LifecycleZipUtilities.replaceVars( LifecycleZipUtilities.append( manager.getCubes(modelID, versionDate),
                                                                                                                                                     unionPackage),
                                                                                                                       schema,
                                                                                                                       abxConfigBean.getScheduleHours(),
                                                                                                                       abxConfigBean.getScheduleMinutes()) );
                        // Only a result code of exactly -1 counts as failure; any other code, for
                        // example 0, takes the succeeded branch and commits.
                        if (abxReturn.getResultCode() == -1L) {
                            // The handler's own bean and error are passed on. doRollback stays
                            // true, so the cleanup requests a rollback of the pending setNames
                            // write, while the failed mark committed earlier remains.
                            results = LifecycleHelper.logStepFailed( log,
                                                                     className,
                                                                     "createAlphabloxCubes( String, long )",
                                                                     abxReturn,
                                                                     modelID,
                                                                     versionDate,
                                                                     "createAlphabloxCubes",
                                                                     abxReturn.getError());
                        } else {
                            // The order is mark, commit, then clear doRollback. If the commit
                            // throws SQLException, doRollback is still true, so the outer
                            // handler's no-access result is rolled back and recorded instead.
                            manager.updateStepSucceeded( modelID, versionDate, "createAlphabloxCubes" );
                            manager.commit();
                            doRollback = false;
                            results = LifecycleHelper.logStepCompleted( log,
                                                                        className,
                                                                        "createAlphabloxCubes( String, long )",
                                                                        abxReturn,
                                                                        modelID,
                                                                        versionDate,
                                                                        "createAlphabloxCubes" );
                        }
                    }
                } else {
                    // The reason string set above goes into the not-allowed result. Nothing was
                    // written, so the cleanup only records the result and disconnects.
                    results = LifecycleHelper.logStepNotAllowed( log,
                                                                 className,
                                                                 "createAlphabloxCubes( String, long )",
                                                                 null,
                                                                 modelID,
                                                                 versionDate,
                                                                 "createAlphabloxCubes",
                                                                 errorMsg );
                }

            } catch (IllegalArgumentException iae) {
                // Each outer handler follows the same pattern: report the exception to FFDCFilter,
                // then build a results bean for its type through LifecycleHelper. The cleanup
                // below then records, notifies and returns that bean.
                FFDCFilter.processException( iae,
                                             className,
                                             "194",
                                             this);
                results = LifecycleHelper.logIllegalArgumentException( log,
                                                                       className,
                                                                       "createAlphabloxCubes( String, long )",
                                                                       iae );
            } catch (SQLException sqle) {
                // Covers repository failures outside package building, such as in isVersion,
                // getAlphabloxConfig, the failed-mark commit, getCubes or the final commit.
                FFDCFilter.processException( sqle,
                                             className,
                                             "195",
                                             this);
                results = LifecycleHelper.logNoAccessException( log,
                                                                className,
                                                                "createAlphabloxCubes( String, long )",
                                                                sqle );
            } catch (IOException ioe) {
                // Any IOException escaping the outer try becomes a general exception result.
                FFDCFilter.processException( ioe,
                                             className,
                                             "196",
                                             this);
                results = LifecycleHelper.logException( log,
                                                        className,
                                                        "createAlphabloxCubes( String, long )",
                                                        ioe );
            } catch (ConnectorException ce) {
                // Also receives the ConnectorException thrown above when a secure connection is
                // configured but security is off.
                FFDCFilter.processException( ce,
                                             className,
                                             "197",
                                             this);
                results = LifecycleHelper.logAlphabloxConnectorException( log,
                                                                          className,
                                                                          "createAlphabloxCubes( String, long )",
                                                                          ce );
            } catch (InstanceNotFoundException infe) {
                // Turned into the Alphablox config MBean not-found result.
                FFDCFilter.processException( infe,
                                             className,
                                             "198",
                                             this);
                results = LifecycleHelper.logAlphabloxConfigMBeanNotFound( log,
                                                                           className,
                                                                           "createAlphabloxCubes( String, long )",
                                                                           infe );
            } catch (LifecycleStepNotFoundException snfe) {
                // A LifecycleStepNotFoundException raised anywhere in the outer try gets its own
                // step-not-found result.
                FFDCFilter.processException( snfe,
                                             className,
                                             "199",
                                             this);
                results = LifecycleHelper.logStepNotFoundException( log,
                                                                    className,
                                                                    "createAlphabloxCubes( String, long )",
                                                                    snfe );
            } catch (LifecycleVersionNotFoundException vnfe) {
                // Includes the exception thrown when isVersion returns false.
                FFDCFilter.processException( vnfe,
                                             className,
                                             "200",
                                             this);
                results = LifecycleHelper.logVersionNotFoundException( log,
                                                                       className,
                                                                       "createAlphabloxCubes( String, long )",
                                                                       vnfe );
            }

            // The manager is null only when argument validation failed or its constructor threw,
            // so this block covers every case in which a repository manager was opened.
            if (manager != null) {
                // Runs after a failed Alphablox call, a package-building failure, or an exception
                // once the step was entered. The failed mark was already committed, so the
                // rollback leaves it in place.
                if (doRollback) {
                    LifecycleHelper.rollback( log,
                                              className,
                                              "createAlphabloxCubes( String, long )",
                                              results,
                                              manager );
                }
                // Called after any rollback and with whatever results were built, including
                // not-allowed and error results, so the outcome is recorded in every case that
                // reached the repository.
                LifecycleHelper.updateResult( log,
                                              className,
                                              "createAlphabloxCubes( String, long )",
                                              modelID, versionDate,
                                              "createAlphabloxCubes",
                                              results,
                                              manager);
                // The connection is released on every path that opened it, and only once the
                // result has been recorded.
                manager.disconnect();
                manager = null;
            }
            // Sent on every path, even when the arguments were invalid and the repository was
            // never touched, carrying the results bean built for that path.
            LifecycleNotifier.sendVersionNotification( modelID,
                                                       versionDate,
                                                       results,
                                                       "mon.version.createAlphabloxCubes" );
            if (log.isLoggable(Level.FINER)) {
                log.exiting(className, "createAlphabloxCubes( String, long )", results);
            }
            return results;
        }
    }



    /**
     * Runs the same step as the two-argument overload, but the Alphablox host and port come from
     * the caller instead of the stored configuration, so no configuration lookup or
     * secure-connection check is made. The config bean is built only after the packages have been
     * generated, and fixed schedule values are substituted into the package.
     */
    public LifecycleResultsBean createAlphabloxCubes(String modelID, long versionDate, String abxHost, int abxPort) {
        synchronized( lockAlphablox ) {
            if (log.isLoggable(Level.FINER)) {
                log.entering(className,
                            "createAlphabloxCubes( String, long, String, int )",
                             new Object[] { modelID, new Long(versionDate), abxHost, new Integer(abxPort) });
            }

            LifecycleResultsBean results = null;

            LifecycleRepositoryManager manager = null;
            boolean doRollback = false;
            try {
                if ((modelID == null) || ("".equals(modelID))) {
                    throw new IllegalArgumentException("modelID=" + (modelID==null?"null":"\"\""));
                }
                if (versionDate < 0) {
                    throw new IllegalArgumentException("versionDate=" + versionDate);
                }
                // A null host gives abxHost=null and an empty one gives abxHost=""; both are
                // checked before any repository access.
                if ((abxHost == null) || ("".equals(abxHost))) {
                    throw new IllegalArgumentException("abxHost=" + (abxHost==null?"null":"\"\""));
                }
                // Ports below 1 are rejected: 0 gives abxPort=0, while 1 passes. No upper bound is
                // checked here.
                if (abxPort < 1) {
                    throw new IllegalArgumentException("abxPort=" + abxPort);
                }

                // As in the other overload, the manager is opened only after all four arguments
                // pass, with auto-commit off so that step writes wait for an explicit commit.
                manager = new LifecycleRepositoryManager();
                manager.setAutoCommit( false );

                // The version must exist, but unlike the other overload no stored Alphablox
                // configuration is read or required.
                if (!manager.isVersion(modelID, versionDate)) {
                    throw new LifecycleVersionNotFoundException( modelID, versionDate );
                }

                // Uses the same gate as the other overload, with already-created checked before
                // installed.
                String errorMsg = null;
                // Is the alphabloxCube already created?
                if (isAlphabloxCubesCreated( modelID, versionDate, manager )) {
                    errorMsg = "isAlphabloxCubesCreated=true";
                } else {
                    // Is the model installed?
                    if (!isInstalled( modelID, versionDate, manager )) {
                        errorMsg = "isInstalled=false";
                    }
                }

                if (errorMsg == null) {
                    //START TRANSACTION
                    doRollback = true;
                    // The failed mark is committed before any work begins, so a later failure
                    // leaves it recorded, while doRollback stays true for the writes that follow.
                    manager.updateStepFailed( modelID, versionDate, "createAlphabloxCubes" );
                    manager.commit();

                    boolean success = true;

                    /////////////////////////
                    // 0. Build Packages   //
                    /////////////////////////

                    HashMap dropCubes = null;      // For cleaning up the old Alphablox Package
                    HashMap unionPackage = null;   // For the new package

                    // As in the other overload, every exception from package building becomes a
                    // step-failed result here, including repository errors.
                    try {
                        final Properties names = manager.getNames(modelID);  //names stored for the model
                        // This check takes no version and decides only whether a drop package is
                        // generated for cubes already recorded for the model.
                        if (isAlphabloxCubesCreated(modelID, manager)) {
                            //Generate the drop package for the cubes created before
                            dropCubes = CubeViewsGenerator.genDropUnionCubes(modelID,
                                                         getModels(modelID, versionDate, false, manager),
                                                         versionDate,
                                                         getNames(modelID, versionDate, false, manager),
                                                         names);

                        }
                        //Generate the new Alphablox cubes package based on the new models
                        unionPackage = CubeViewsGenerator.genUnionCubeViews(modelID,
                                                            getModels(modelID, versionDate, true, manager),
                                                            versionDate,
                                                            getNames(modelID, versionDate, true, manager),
                                                            names);


                        // Written only after both packages were generated, and left pending until
                        // the succeeded mark is committed.
                        manager.setNames( modelID, names ); //persist the names

                    } catch (CubeCreationException cce) {
                        // Either package handler clears success, so the config bean below is never
                        // built and Alphablox is never contacted.
                        success=false;
                        FFDCFilter.processException( cce,
                                                     className,
                                                     "201",
                                                     this);
                        results = LifecycleHelper.logStepFailed( log,
                                                                 className,
                                                                 "createAlphabloxCubes( String, long, String, int )",
                                                                 null,
                                                                 modelID,
                                                                 versionDate,
                                                                 "createAlphabloxCubes",
                                                                 cce );
                    } catch (Exception e) {
                        // Any other exception, including SQLException from the names lookup, ends
                        // here with the same step-failed result.
                        success=false;
                        FFDCFilter.processException( e,
                                                     className,
                                                     "202",
                                                     this);
                        results = LifecycleHelper.logStepFailed( log,
                                                                 className,
                                                                 "createAlphabloxCubes( String, long, String, int )",
                                                                 null,
                                                                 modelID,
                                                                 versionDate,
                                                                 "createAlphabloxCubes",
                                                                 e );
                    }

                    //////////////////////////////////
                    // 1. Remove Alphablox Cubes    //
                    //////////////////////////////////
                    if (success) {

                        // Create abxConfigBean
                        LifecycleAlphabloxConfigBean abxConfigBean = new LifecycleAlphabloxConfigBean( modelID,
                                                                                                       versionDate,
                                                                                                       abxHost,
                                                                                                       abxPort,
                                                                                                       null,
                                                                                                       null);
                        // The config bean used here is built from abxHost and abxPort with its
                        // last two fields null instead of being read from the repository, and it
                        // exists only inside this success branch.
                        if (dropCubes != null) {
                            LifecycleAlphabloxHandler.removeAlphabloxCubes(abxConfigBean, LifecycleZipUtilities.append(null, dropCubes));
                        }
                        ////////////////////////////////
                        // 2. Create Alphablox Cubes  //
                        ////////////////////////////////

                        // The variables in the package are replaced before it is sent.
                        LifecycleResultsBean abxReturn = LifecycleAlphabloxHandler.createAlphabloxCubes( abxConfigBean,
                                                                                    LifecycleZipUtilities.replaceVars( LifecycleZipUtilities.append( manager.getCubes( modelID, versionDate),
                                                                                                                                                     unionPackage),
                                                                                                                          schema,
                                                                                                                          0, 1 ));
                        // The package sent above had its variables replaced with the fixed
                        // schedule values 0 and 1, where the two-argument overload passes the
                        // configured schedule hours and minutes. A result code of -1 is again the
                        // only failure.
                        if (abxReturn.getResultCode() == -1L) {
                            // doRollback stays true, so the pending setNames write is rolled back
                            // in the cleanup.
                            results = LifecycleHelper.logStepFailed( log,
                                                                     className,
                                                                     "createAlphabloxCubes( String, long, String, int )",
                                                                     abxReturn,
                                                                     modelID,
                                                                     versionDate,
                                                                     "createAlphabloxCubes",
                                                                     abxReturn.getError());
                        } else {
                            // As in the other overload, doRollback is cleared only after the
                            // commit succeeds, so a failing commit still leads to rollback.
                            manager.updateStepSucceeded( modelID, versionDate, "createAlphabloxCubes" );
                            manager.commit();
                            doRollback = false;
                            results = LifecycleHelper.logStepCompleted( log,
                                                                        className,
                                                                        "createAlphabloxCubes( String, long, String, int )",
                                                                        abxReturn,
                                                                        modelID,
                                                                        versionDate,
                                                                        "createAlphabloxCubes" );
                        }
                    }
                } else {
                    // Nothing was written on this path, so the cleanup only records this result
                    // and disconnects.
                    results = LifecycleHelper.logStepNotAllowed( log,
                                                                 className,
                                                                 "createAlphabloxCubes( String, long, String, int )",
                                                                 null,
                                                                 modelID,
                                                                 versionDate,
                                                                 "createAlphabloxCubes",
                                                                 errorMsg );
                }

            } catch (IllegalArgumentException iae) {
                // The outer handlers mirror those of the other overload, each with its own string
                // passed to FFDCFilter.
                FFDCFilter.processException( iae,
                                             className,
                                             "203",
                                             this);
                results = LifecycleHelper.logIllegalArgumentException( log,
                                                                       className,
                                                                       "createAlphabloxCubes( String, long, String, int )",
                                                                       iae );
            } catch (SQLException sqle) {
                // Covers repository failures in isVersion, the step writes, getCubes and the
                // commits.
                FFDCFilter.processException( sqle,
                                             className,
                                             "204",
                                             this);
                results = LifecycleHelper.logNoAccessException( log,
                                                                className,
                                                                "createAlphabloxCubes( String, long, String, int )",
                                                                sqle );
            } catch (IOException ioe) {
                FFDCFilter.processException( ioe,
                                             className,
                                             "205",
                                             this);
                results = LifecycleHelper.logException( log,
                                                        className,
                                                        "createAlphabloxCubes( String, long, String, int )",
                                                        ioe );
            } catch (ConnectorException ce) {
                // Only a ConnectorException raised by a call inside the try can arrive here,
                // because this overload throws none itself.
                FFDCFilter.processException( ce,
                                             className,
                                             "206",
                                             this);
                results = LifecycleHelper.logAlphabloxConnectorException( log,
                                                                          className,
                                                                          "createAlphabloxCubes( String, long, String, int )",
                                                                          ce );
            } catch (InstanceNotFoundException infe) {
                FFDCFilter.processException( infe,
                                             className,
                                             "207",
                                             this);
                results = LifecycleHelper.logAlphabloxConfigMBeanNotFound( log,
                                                                           className,
                                                                           "createAlphabloxCubes( String, long, String, int )",
                                                                           infe );
            } catch (LifecycleStepNotFoundException snfe) {
                FFDCFilter.processException( snfe,
                                             className,
                                             "208",
                                             this);
                results = LifecycleHelper.logStepNotFoundException( log,
                                                                    className,
                                                                    "createAlphabloxCubes( String, long, String, int )",
                                                                    snfe );
            } catch (LifecycleVersionNotFoundException vnfe) {
                FFDCFilter.processException( vnfe,
                                             className,
                                             "209",
                                             this);
                results = LifecycleHelper.logVersionNotFoundException( log,
                                                                       className,
                                                                       "createAlphabloxCubes( String, long, String, int )",
                                                                       vnfe );
            }

            // The cleanup is identical to the other overload: roll back when needed, record the
            // result, then disconnect.
            if (manager != null) {
                if (doRollback) {
                    LifecycleHelper.rollback( log,
                                              className,
                                              "createAlphabloxCubes( String, long, String, int )",
                                              results,
                                              manager );
                }
                // Records the outcome for every path that opened the repository, including
                // not-allowed and error results.
                LifecycleHelper.updateResult( log,
                                              className,
                                              "createAlphabloxCubes( String, long, String, int )",
                                              modelID, versionDate,
                                              "createAlphabloxCubes",
                                              results,
                                              manager);
                manager.disconnect();
                manager = null;
            }
            // Uses the same notification topic as the other overload, so both create variants are
            // announced alike.
            LifecycleNotifier.sendVersionNotification( modelID,
                                                       versionDate,
                                                       results,
                                                       "mon.version.createAlphabloxCubes" );
            if (log.isLoggable(Level.FINER)) {
                log.exiting(className, "createAlphabloxCubes( String, long, String, int )", results);
            }
            return results;
        }
    }





    /**
     * Marks the createAlphabloxCubes step as succeeded for an installed version whose cubes are
     * not yet recorded, without building packages or contacting Alphablox. It uses the same gate
     * as the create methods, so a version already created or not installed gets a not-allowed
     * result.
     */
    public LifecycleResultsBean confirmCreateAlphabloxCubes(String modelID, long versionDate) {
        synchronized( lockAlphablox ) {
            if (log.isLoggable(Level.FINER)) {
                log.entering(className,
                             "confirmCreateAlphabloxCube( String, long )",
                             new Object[] { modelID, new Long(versionDate) } );
            }
            LifecycleResultsBean results = null;

            LifecycleRepositoryManager manager = null;
            boolean doRollback = false;
            try {
                if ((modelID == null) || ("".equals(modelID))) {
                    throw new IllegalArgumentException("modelID=" + (modelID==null?"null":"\"\""));
                }
                if (versionDate < 0) {
                    throw new IllegalArgumentException("versionDate=" + versionDate);
                }

                // Opened only after validation, with auto-commit off so that the single step write
                // takes effect only on commit.
                manager = new LifecycleRepositoryManager();
                manager.setAutoCommit( false );

                if (!manager.isVersion(modelID, versionDate)) {
                    throw new LifecycleVersionNotFoundException( modelID, versionDate );
                }

                // Set only when the step is not allowed; null means the version is installed and
                // its cubes are not yet recorded as created.
                String errorMsg = null;
                // Is the alphabloxCube created?
                if (isAlphabloxCubesCreated( modelID, versionDate, manager )) {
                    // Reported as not allowed because the step is already recorded as created; the
                    // installed check is then skipped.
                    errorMsg = "isAlphabloxCubesCreated=true";
                } else {
                    // Is the model installed?
                    if (!isInstalled( modelID, versionDate, manager )) {
                        errorMsg = "isInstalled=false";
                    }
                }

                if (errorMsg == null) {
                    // Raised before the write, so a failure in updateStepSucceeded or in commit
                    // leads to a rollback in the cleanup.
                    doRollback = true;

                    // Unlike the create methods, no failed mark is committed first, so the step
                    // state changes only if this single write commits.
                    manager.updateStepSucceeded( modelID, versionDate, "createAlphabloxCubes" );

                    manager.commit();
                    doRollback = false;
                    // The completed result carries a null Alphablox bean because no Alphablox call
                    // is made.
                    results = LifecycleHelper.logStepCompleted( log,
                                                                className,
                                                                "confirmCreateAlphabloxCube( String, long )",
                                                                null,
                                                                modelID,
                                                                versionDate,
                                                                "createAlphabloxCubes" );

                } else {

                    // Nothing was written, so this result is returned with no rollback.
                    results = LifecycleHelper.logStepNotAllowed( log,
                                                                 className,
                                                                 "confirmCreateAlphabloxCube( String, long )",
                                                                 null,
                                                                 modelID,
                                                                 versionDate,
                                                                 "createAlphabloxCubes",
                                                                 errorMsg );
                }
            } catch (IllegalArgumentException iae) {
                // Only four exception types are handled here, since this method makes no Alphablox
                // or package calls.
                FFDCFilter.processException( iae,
                                             className,
                                             "184",
                                             this);
                results = LifecycleHelper.logIllegalArgumentException( log,
                                                                       className,
                                                                       "confirmCreateAlphabloxCube( String, long )",
                                                                       iae );
            } catch (SQLException sqle) {
                FFDCFilter.processException( sqle,
                                             className,
                                             "185",
                                             this);
                results = LifecycleHelper.logNoAccessException( log,
                                                                className,
                                                                "confirmCreateAlphabloxCube( String, long )",
                                                                sqle );
            } catch (LifecycleStepNotFoundException snfe) {
                FFDCFilter.processException( snfe,
                                             className,
                                             "186",
                                             this);
                results = LifecycleHelper.logStepNotFoundException( log,
                                                                    className,
                                                                    "confirmCreateAlphabloxCube( String, long )",
                                                                    snfe );
            } catch (LifecycleVersionNotFoundException vnfe) {
                FFDCFilter.processException( vnfe,
                                             className,
                                             "187",
                                             this);
                results = LifecycleHelper.logVersionNotFoundException( log,
                                                                       className,
                                                                       "confirmCreateAlphabloxCube( String, long )",
                                                                       vnfe );
            }

            // Unlike the create methods, this cleanup makes no updateResult call; it rolls back
            // only when the write did not commit, and then disconnects.
            if (manager != null) {
                if (doRollback) {
                    LifecycleHelper.rollback( log,
                                              className,
                                              "confirmCreateAlphabloxCube( String, long )",
                                              results,
                                              manager );
                }
                manager.disconnect();
                manager = null;
            }

            // Uses the same notification topic as the create methods.
            LifecycleNotifier.sendVersionNotification( modelID,
                                                       versionDate,
                                                       results,
                                                       "mon.version.createAlphabloxCubes" );


            if (log.isLoggable(Level.FINER)) {
                log.exiting(className, "confirmCreateAlphabloxCube( String, long )", results);
            }
            return results;
        }
    }


    /**
     * Records the Alphablox cubes of a version as removed, without contacting Alphablox. The
     * createAlphabloxCubes step must already be recorded as created; that step is then marked
     * undone and removeAlphabloxCubes is marked succeeded in one transaction.
     */
    public LifecycleResultsBean confirmRemoveAlphabloxCubes(String modelID, long versionDate) {
        synchronized( lockAlphablox ) {
            if (log.isLoggable(Level.FINER)) {
                log.entering(className,
                             "confirmRemoveAlphabloxCube( String, long )",
                             new Object[] { modelID, new Long(versionDate) } );
            }
            LifecycleResultsBean results = null;

            LifecycleRepositoryManager manager = null;
            boolean doRollback = false;
            try {
                if ((modelID == null) || ("".equals(modelID))) {
                    throw new IllegalArgumentException("modelID=" + (modelID==null?"null":"\"\""));
                }
                if (versionDate < 0) {
                    throw new IllegalArgumentException("versionDate=" + versionDate);
                }

                manager = new LifecycleRepositoryManager();
                manager.setAutoCommit( false );

                // As in the other methods, a missing version goes to the version-not-found handler
                // before any step state is read.
                if (!manager.isVersion(modelID, versionDate)) {
                    throw new LifecycleVersionNotFoundException( modelID, versionDate );
                }

                String errorMsg = null;
                // Is the alphabloxCube created?
                if (!isAlphabloxCubesCreated( modelID, versionDate, manager )) {
                    // The condition is the reverse of the create gate: removal is allowed only
                    // once creation is recorded, and installation is not checked.
                    errorMsg = "isAlphabloxCubesCreated=false";
                }

                if (errorMsg == null) {
                    // Raised before the two writes, so a failure in either of them or in the
                    // commit leads to a rollback.
                    doRollback = true;

                    // Both updates stay pending and are committed together by the single commit
                    // below. If either one throws, doRollback is still true and the cleanup asks
                    // for both to be rolled back.
                    manager.updateStepUndone(      modelID, versionDate, "createAlphabloxCubes" );
                    manager.updateStepSucceeded(   modelID, versionDate, "removeAlphabloxCubes" );

                    manager.commit();
                    doRollback = false;
                    // The completed result names removeAlphabloxCubes as its step, matching the
                    // topic of the notification sent below.
                    results = LifecycleHelper.logStepCompleted( log,
                                                                className,
                                                                "confirmRemoveAlphabloxCube( String, long )",
                                                                null,
                                                                modelID,
                                                                versionDate,
                                                                "removeAlphabloxCubes" );
                } else {

                    // No write was made, so the not-allowed result leaves the stored step state
                    // unchanged.
                    results = LifecycleHelper.logStepNotAllowed( log,
                                                                 className,
                                                                 "confirmRemoveAlphabloxCube( String, long )",
                                                                 null,
                                                                 modelID,
                                                                 versionDate,
                                                                 "removeAlphabloxCubes",
                                                                 errorMsg );
                }
            } catch (IllegalArgumentException iae) {
                // Each handler reports to FFDCFilter and builds its result bean, which the cleanup
                // below then notifies and returns.
                FFDCFilter.processException( iae,
                                             className,
                                             "188",
                                             this);
                results = LifecycleHelper.logIllegalArgumentException( log,
                                                                       className,
                                                                       "confirmRemoveAlphabloxCube( String, long )",
                                                                       iae );
            } catch (SQLException sqle) {
                FFDCFilter.processException( sqle,
                                             className,
                                             "189",
                                             this);
                results = LifecycleHelper.logNoAccessException( log,
                                                                className,
                                                                "confirmRemoveAlphabloxCube( String, long )",
                                                                sqle );
            } catch (LifecycleStepNotFoundException snfe) {
                FFDCFilter.processException( snfe,
                                             className,
                                             "190",
                                             this);
                results = LifecycleHelper.logStepNotFoundException( log,
                                                                    className,
                                                                    "confirmRemoveAlphabloxCube( String, long )",
                                                                    snfe );
            } catch (LifecycleVersionNotFoundException vnfe) {
                FFDCFilter.processException( vnfe,
                                             className,
                                             "191",
                                             this);
                results = LifecycleHelper.logVersionNotFoundException( log,
                                                                       className,
                                                                       "confirmRemoveAlphabloxCube( String, long )",
                                                                       vnfe );
            }

            // As in confirmCreateAlphabloxCubes, no updateResult call is made; the cleanup only
            // rolls back when needed and disconnects.
            if (manager != null) {
                if (doRollback) {
                    LifecycleHelper.rollback( log,
                                              className,
                                              "confirmRemoveAlphabloxCube( String, long )",
                                              results,
                                              manager );
                }
                manager.disconnect();
                manager = null;
            }

            // Unlike the other three methods, this one notifies on the remove topic, on every path
            // including argument errors.
            LifecycleNotifier.sendVersionNotification( modelID,
                                                       versionDate,
                                                       results,
                                                       "mon.version.removeAlphabloxCubes" );


            if (log.isLoggable(Level.FINER)) {
                log.exiting(className, "confirmRemoveAlphabloxCube( String, long )", results);
            }
            // Always returns a bean built on one of the paths above; callers read success or
            // failure from it rather than from an exception.
            return results;
        }
    }

    /*
     * Runs three lifecycle steps for one monitor model version against an Alphablox server: creating
     * cubes, and removing them with either the saved connection configuration or a caller-given host
     * and port. Each public method takes the same path under one shared static lock. It validates
     * arguments and opens a LifecycleRepositoryManager with auto-commit off. It then checks the
     * version and step prerequisites, commits a failed marker for the step, generates union-cube drop
     * and create descriptions with CubeViewsGenerator, and calls LifecycleAlphabloxHandler. On success
     * it marks the step succeeded and commits. Failures become a LifecycleResultsBean from
     * LifecycleHelper rather than being thrown; the result is then recorded, the connection closed and
     * a version notification sent.
     */
  /**
   * Create the Alphablox cubes for the specified model version using 
   * information obtained from the dimensional schema.  In order for a cube to 
   * be created, the step must be installed and the cubes must not already
   * have been created.
   * 
   * @param modelID The model identifier
   * @param versionDate The model version date
   * @param abxHost The Alphablox server host name/IP address
   * @param abxPort The Alphablox server port (on the Alphablox server) 
   * @param abxUserID Alphablox server user ID 
   * @param abxPassword Alphablox server user password
   * @return The lifecycle results
   */
  public LifecycleResultsBean createAlphabloxCubes(
    final String modelID,
    final long versionDate,
    final String abxHost,
    final int abxPort,
    final String abxUserID,
    final String abxPassword)
  {
    // This class-wide lock is shared with both removeAlphabloxCubes overloads, so only one create
    // or remove runs at a time. It is held through repository access, the remote cube calls and
    // the notification, so a slow Alphablox server keeps every other caller waiting here.
    synchronized (LifecycleServices.lockAlphablox) {  // only 1 at a time
      // The password is traced as the literal text abxPassword, never its value; the other
      // arguments are boxed only when FINER tracing is on.
      if (LifecycleServices.log.isLoggable(Level.FINER)) { // Trace if FINER
        LifecycleServices.log.entering(
          LifecycleServices.className,
          "createAlphabloxCubes( String, long, String, int, String, String )", //$NON-NLS-1$
          new Object[] {
            modelID, new Long(versionDate), abxHost, new Integer(abxPort),
            abxUserID, "abxPassword" }); //$NON-NLS-1$
      }

      // Every path through the try and its catches assigns this before the finalization below
      // reads it, because each catch builds a result through LifecycleHelper.
      LifecycleResultsBean lcResults = null; // results of operation

      // Created only after the argument checks pass. If it is still null at the end, the
      // finalization skips rollback, updateResult and disconnect.
      LifecycleRepositoryManager lcm = null; // repository access
      // Set to true just before the failed marker is written and cleared only after the success
      // commit, so any failure in between triggers LifecycleHelper.rollback in the finalization.
      boolean rollback = false; // rollback-on-failure flag
      try {

        // Checks run in parameter order and stop at the first bad value. An empty modelID gives
        // the message modelID="" and a null one gives modelID=null; either is caught by the outer
        // IllegalArgumentException handler before any repository connection exists, so no result
        // record is written.
        if (modelID == null || "".equals(modelID)) //$NON-NLS-1$
          throw new IllegalArgumentException("modelID=" //$NON-NLS-1$
            + (modelID == null ? "null" : "\"\"")); //$NON-NLS-1$ //$NON-NLS-2$

        // Zero is accepted; only negative values such as -1 are rejected.
        if (versionDate < 0l)
          throw new IllegalArgumentException("versionDate=" + versionDate); //$NON-NLS-1$

        if (abxHost == null || "".equals(abxHost)) //$NON-NLS-1$
          throw new IllegalArgumentException("abxHost=" //$NON-NLS-1$
            + (abxHost == null ? "null" : "\"\"")); //$NON-NLS-1$ //$NON-NLS-2$

        // Only the lower bound is checked: 0 or a negative port fails, while any positive value
        // passes.
        if (abxPort < 1) throw new IllegalArgumentException("abxPort=" + abxPort); //$NON-NLS-1$

        if (abxUserID == null || "".equals(abxUserID)) //$NON-NLS-1$
          throw new IllegalArgumentException("abxUserID=" //$NON-NLS-1$
            + (abxUserID == null ? "null" : "\"\"")); //$NON-NLS-1$ //$NON-NLS-2$

        // Both credentials must be non-empty because they go into the LifecycleAlphabloxConfigBean
        // used for the remote drop and create calls.
        if (abxPassword == null || "".equals(abxPassword)) //$NON-NLS-1$
          throw new IllegalArgumentException("abxPassword=" //$NON-NLS-1$
            + (abxPassword == null ? "null" : "\"\"")); //$NON-NLS-1$ //$NON-NLS-2$

        // Create repository access connection because the post-processing
        // results will be recorded even if the step was not allowed.  If no 
        // connection has been created now, post-processing will know that a
        // step was attempted while not allowed.

        lcm = new LifecycleRepositoryManager();
        // With auto-commit off, changes become permanent only at the explicit commits below: one
        // for the failed marker and one for the success marker.
        lcm.setAutoCommit(false);

        // Fail if the version does not exist

        if (!lcm.isVersion(modelID, versionDate))
          throw new LifecycleVersionNotFoundException(modelID, versionDate);

        // The step cannot be attempted while security is disabled.

        if (!LifecycleProperties.isSecurityEnabled())
          throw new ConnectorException("isSecurityEnabled=false"); //$NON-NLS-1$

        // Check for a failure prerequisite:
        // 1) cubes already created
        // 2) dimensional schema not installed

        String blockingStep;
        // The already-created check comes first. A version that has cubes is reported as
        // isAlphabloxCubesCreated=true even if it is also not installed. Only an installed version
        // without cubes gets a null blockingStep.
        if (isAlphabloxCubesCreated(modelID, versionDate, lcm))
          blockingStep = "isAlphabloxCubesCreated=true"; //$NON-NLS-1$
        else if (isInstalled(modelID, versionDate, lcm))
          blockingStep = null;
        else
          blockingStep = "isInstalled=false"; //$NON-NLS-1$

        // A non-null blockingStep skips all work and becomes the reason text for
        // logStepNotAllowed. rollback stays false, yet the result is still recorded through
        // updateResult because lcm exists.
        if (blockingStep == null) { // is OK to continue

          // Perform the operation.

          rollback = true; // cubes are (or might be) created

          // The step is marked failed and committed on its own before any cube work. If generation
          // or the remote call then fails, the repository already shows a failed attempt, and only
          // the success path later replaces it.
          lcm.updateStepFailed(modelID, versionDate, "createAlphabloxCubes"); //$NON-NLS-1$
          lcm.commit();

          // Becomes true only if both generators and setNames finish. It gates the remote
          // Alphablox calls, so a generation failure never touches the server.
          boolean updateSynch = false; // cube generation succeeded
          HashMap dropUnionCubes = null; // drop union cube information
          HashMap createUnionCubes = null; // create union cube information
          // The drop pass asks getModels and getNames with false and the create pass asks with
          // true; the removal methods below use the opposite pairing. Every exception here is
          // caught locally, so a failed generation still yields a result without reaching the
          // outer catches.
          try {

            // Load the properties.

            Properties properties = lcm.getNames(modelID);
            // Without braces, this two-argument check governs only the assignment of
            // dropUnionCubes. Drop information is generated only when it returns true; otherwise
            // dropUnionCubes stays null and no union cubes are removed before creation.
            if (isAlphabloxCubesCreated(modelID, lcm))

            // Determine cube drop information.

            dropUnionCubes =
              CubeViewsGenerator.genDropUnionCubes(modelID,
                getModels(modelID, versionDate, false, lcm), versionDate,
                getNames(modelID, versionDate, false, lcm),
                properties);

            // Determine cube creation information.

            createUnionCubes =
              CubeViewsGenerator.genUnionCubeViews(modelID,
                getModels(modelID, versionDate, true, lcm), versionDate,
                getNames(modelID, versionDate, true, lcm), properties);
            // The Properties object loaded by lcm.getNames is passed to both generators and
            // written back here, only after both have returned without error.
            lcm.setNames(modelID, properties);
            updateSynch = true;
          }
          catch (CubeCreationException cce) {
            // Generation failures end here with updateSynch false and rollback true. logStepFailed
            // gets a null prior result and the exception as its cause, and the finalization then
            // rolls back and records the failure.
            FFDCFilter.processException(cce, LifecycleServices.className, "210", this); //$NON-NLS-1$
            lcResults = LifecycleHelper.logStepFailed(
              LifecycleServices.log,
              LifecycleServices.className,
              "createAlphabloxCubes( String, long, String, int, String, String )", //$NON-NLS-1$
              null, modelID, versionDate, "createAlphabloxCubes", cce); //$NON-NLS-1$
          }
          catch (Exception e) {
            // Catches every other exception from generation or setNames, including unchecked ones.
            // The third FFDC argument differs at each catch site in the class.
            FFDCFilter.processException(e, LifecycleServices.className, "211", this); //$NON-NLS-1$
            lcResults = LifecycleHelper.logStepFailed(
              LifecycleServices.log,
              LifecycleServices.className,
              "createAlphabloxCubes( String, long, String, int, String, String )", //$NON-NLS-1$
              null, modelID, versionDate, "createAlphabloxCubes", e); //$NON-NLS-1$
          }

          // If data warehouse access (for cube generation) succeeded, perform
          // the operation.

          if (updateSynch) {
            // The caller's full credentials go into the one config bean used for both the drop and
            // the create call.
            LifecycleAlphabloxConfigBean alphabloxConfig =
              new LifecycleAlphabloxConfigBean(
                modelID, versionDate, abxHost, abxPort, abxUserID, 
                abxPassword);
            // Union cubes are removed only when drop information was generated. The result of this
            // removal is not kept, so only the create call below decides success.
            if (dropUnionCubes != null) // drop union cubes
              LifecycleAlphabloxHandler.removeAlphabloxCubes(
                alphabloxConfig,
                LifecycleZipUtilities.append(null, dropUnionCubes));

            // Create Alphablox cubes from the original cube descriptions and
            // the new list of union (i.e. roll up) cube descriptions.

            lcResults = LifecycleAlphabloxHandler.createAlphabloxCubes(
              alphabloxConfig, 
              LifecycleZipUtilities.replaceVars
                (LifecycleZipUtilities.append
                  (lcm.getCubes(modelID, versionDate), createUnionCubes), 
                LifecycleServices.schema, 0, 1));
            // replaceVars received the stored cube descriptions merged with the new union
            // descriptions, the schema qualifier, and 0 and 1 in the positions that the
            // saved-config removal fills from getScheduleHours and getScheduleMinutes. A result
            // code of -1 is the only value treated as failure; any other code leads to the success
            // marker.
            if (lcResults.getResultCode() != -1L) {
              // The success marker is written only after the server reported success, and the same
              // commit makes it permanent.
              lcm.updateStepSucceeded(modelID, versionDate,
                "createAlphabloxCubes"); //$NON-NLS-1$
              lcm.commit();
              // Cleared after the commit, not before. If the commit throws SQLException, rollback
              // stays true and the finalization still rolls back.
              rollback = false; // cubes created

              // logStepCompleted receives the handler's bean, so the server call's details travel
              // on to the caller. On -1, the else branch reuses that bean with its getError as the
              // failure cause.
              lcResults =
                LifecycleHelper.logStepCompleted(
                  LifecycleServices.log,
                  LifecycleServices.className,
                  "createAlphabloxCubes( String, long, String, int, String, String )", //$NON-NLS-1$
                  lcResults, modelID, versionDate, "createAlphabloxCubes"); //$NON-NLS-1$
            }
            else
              lcResults =
                LifecycleHelper.logStepFailed(
                  LifecycleServices.log,
                  LifecycleServices.className,
                  "createAlphabloxCubes( String, long, String, int, String, String )", //$NON-NLS-1$
                  lcResults, modelID, versionDate, "createAlphabloxCubes", //$NON-NLS-1$
                  lcResults.getError());
          }
        }
        else
          lcResults =
            LifecycleHelper.logStepNotAllowed(
              LifecycleServices.log,
              LifecycleServices.className,
              "createAlphabloxCubes( String, long, String, int, String, String )", //$NON-NLS-1$
              null, modelID, versionDate, "createAlphabloxCubes", //$NON-NLS-1$
              blockingStep);
      }
      catch (IllegalArgumentException iae) {
        // Each outer catch maps one exception type to its own LifecycleHelper factory. Callers
        // never see these exceptions; they get a result bean for argument errors, SQL access
        // errors, I/O errors, connector errors, a missing MBean, a missing step or a missing
        // version.
        FFDCFilter.processException(iae, LifecycleServices.className, "212", this); //$NON-NLS-1$
        lcResults =
          LifecycleHelper
            .logIllegalArgumentException(
              LifecycleServices.log,
              LifecycleServices.className,
              "createAlphabloxCubes( String, long, String, int, String, String )", //$NON-NLS-1$
              iae);
      }
      catch (SQLException sqle) {
        // SQL failures include those from opening lcm, the prerequisite checks and both commits.
        // If updateStepFailed or its commit throws, rollback is already true, because it is set
        // just before them.
        FFDCFilter.processException(sqle, LifecycleServices.className, "213", this); //$NON-NLS-1$
        lcResults =
          LifecycleHelper
            .logNoAccessException(
              LifecycleServices.log,
              LifecycleServices.className,
              "createAlphabloxCubes( String, long, String, int, String, String )", //$NON-NLS-1$
              sqle);
      }
      catch (IOException ioe) {
        // An IOException from the remote cube calls or the repository reads lands here, possibly
        // with rollback still true.
        FFDCFilter.processException(ioe, LifecycleServices.className, "214", this); //$NON-NLS-1$
        lcResults =
          LifecycleHelper.logException(
            LifecycleServices.log,
            LifecycleServices.className,
            "createAlphabloxCubes( String, long, String, int, String, String )", //$NON-NLS-1$
            ioe);
      }
      catch (ConnectorException ce) {
        // Reached either from a connector failure during the work or from the explicit throw when
        // security is disabled. That throw comes before the failed marker, so rollback is false
        // and nothing is rolled back.
        FFDCFilter.processException(ce, LifecycleServices.className, "215", this); //$NON-NLS-1$
        lcResults =
          LifecycleHelper
            .logAlphabloxConnectorException(
              LifecycleServices.log,
              LifecycleServices.className,
              "createAlphabloxCubes( String, long, String, int, String, String )", //$NON-NLS-1$
              ce);
      }
      catch (InstanceNotFoundException infe) {
        // An InstanceNotFoundException is reported as the Alphablox configuration MBean being
        // absent.
        FFDCFilter.processException(infe, LifecycleServices.className, "216", this); //$NON-NLS-1$
        lcResults =
          LifecycleHelper
            .logAlphabloxConfigMBeanNotFound(
              LifecycleServices.log,
              LifecycleServices.className,
              "createAlphabloxCubes( String, long, String, int, String, String )", //$NON-NLS-1$
              infe);
      }
      catch (LifecycleStepNotFoundException stne) {
        // A missing step from the repository step updates or checks is reported in the result,
        // never rethrown.
        FFDCFilter.processException(stne, LifecycleServices.className, "217", this); //$NON-NLS-1$
        lcResults =
          LifecycleHelper.logStepNotFoundException(
            LifecycleServices.log,
            LifecycleServices.className,
            "createAlphabloxCubes( String, long, String, int, String, String )", //$NON-NLS-1$
            stne);
      }
      catch (LifecycleVersionNotFoundException vnfe) {
        // Raised after isVersion returns false. lcm already exists at that point, so the
        // finalization still records a result for the missing version.
        FFDCFilter.processException(vnfe, LifecycleServices.className, "218", this); //$NON-NLS-1$
        lcResults =
          LifecycleHelper.logVersionNotFoundException(
            LifecycleServices.log,
            LifecycleServices.className,
            "createAlphabloxCubes( String, long, String, int, String, String )", //$NON-NLS-1$
            vnfe);
      }

      // Release resources & report outcome.

      // Release resources whether OK or not.

      if (lcm != null) {
        // Rollback runs before updateResult, so uncommitted changes from the failed attempt are
        // discarded before the result is written. The failed marker was committed separately
        // earlier.
        if (rollback) // rollback, if necessary
          LifecycleHelper.rollback(
            LifecycleServices.log,
            LifecycleServices.className,
            "createAlphabloxCubes( String, long, String, int, String, String )", //$NON-NLS-1$
            lcResults, lcm);
        // The result is recorded for every outcome that opened the repository connection,
        // including not-allowed and version-not-found, but not for parameter errors, which leave
        // lcm null.
        LifecycleHelper.updateResult(
          LifecycleServices.log,
          LifecycleServices.className,
          "createAlphabloxCubes( String, long, String, int, String, String )", //$NON-NLS-1$
          modelID,
          versionDate,
          "createAlphabloxCubes", //$NON-NLS-1$
          lcResults,
          lcm);
        // Disconnect comes last so that rollback and updateResult can still use the connection.
        lcm.disconnect();
        lcm = null;
      }

      // Issue notification.

      LifecycleNotifier
        .sendVersionNotification(
          modelID,
          versionDate,
          lcResults,
          "mon.version.createAlphabloxCubes"); //$NON-NLS-1$

      // Report to caller.

      if (LifecycleServices.log.isLoggable(Level.FINER)) //Trace exit if FINER
        LifecycleServices.log.exiting(
          LifecycleServices.className,
          "createAlphabloxCubes( String, long, String, int, String, String )", //$NON-NLS-1$
          lcResults);
      
      // The notification above is sent for every caught outcome, even argument errors where
      // modelID may be null. The bean it received is the one returned here.
      return lcResults;
    }
  }

  /**
   * Remove the Alphablox cubes for the specified model version using 
   * information obtained from the dimensional schema and the saved Alphablox
   * connection configuration.  In order for a cube to be removed, a cube must
   * have been created for the specified model version.
   * 
   * @param modelID The model identifier
   * @param versionDate The model version date
   * @return The lifecycle results
   */
  public LifecycleResultsBean removeAlphabloxCubes(
    final String modelID,
    final long versionDate)
  {
    // Holds the same class-wide lock as createAlphabloxCubes and the other overload, so a removal
    // cannot overlap a creation for any model.
    synchronized (LifecycleServices.lockAlphablox) {  // only 1 at a time
      if (LifecycleServices.log.isLoggable(Level.FINER)) { // Trace if FINER
        // No credentials are taken or traced here; they come from the configuration saved for the
        // version.
        LifecycleServices.log.entering(
          LifecycleServices.className,
          "removeAlphabloxCubes( String, long )", //$NON-NLS-1$
          new Object[] { modelID, new Long(versionDate) });
      }

      LifecycleResultsBean lcResults = null; // results of operation
 
      // Opened after argument validation; a null value at the end means nothing is recorded in the
      // repository.
      LifecycleRepositoryManager lcm = null; // repository access
      // Same role as in createAlphabloxCubes: true from just before the failed marker until the
      // success commit.
      boolean rollback = false; // rollback-on-failure flag
      try {

        // Only modelID and versionDate are validated. A null or empty modelID or a negative date
        // fails before any connection is opened.
        if (modelID == null || "".equals(modelID)) //$NON-NLS-1$
          throw new IllegalArgumentException("modelID=" //$NON-NLS-1$
            + (modelID == null ? "null" : "\"\"")); //$NON-NLS-1$ //$NON-NLS-2$

        if (versionDate < 0l)
          throw new IllegalArgumentException("versionDate=" + versionDate); //$NON-NLS-1$
        
        // Create repository access connection because the post-processing
        // results will be recorded even if the step was not allowed.  If no
        // connection has been created now, post-processing will know that a
        // step was attempted while not allowed.

        lcm = new LifecycleRepositoryManager();
        // Auto-commit is off so that the undone and succeeded markers below become permanent in
        // one commit.
        lcm.setAutoCommit(false);

        // Fail if the version does not exist

        if (!lcm.isVersion(modelID, versionDate))
          throw new LifecycleVersionNotFoundException(modelID, versionDate);

        // Use the saved Alphablox server connection.

        LifecycleAlphabloxConfigBean alphabloxConfig =
          lcm.getAlphabloxConfig(modelID, versionDate);
        // A version with no saved configuration is reported as an argument error. Unlike the
        // parameter checks, this one runs with lcm open, so updateResult still records it.
        if (alphabloxConfig == null)
          throw new IllegalArgumentException("LifecycleAlphabloxConfigBean=null"); //$NON-NLS-1$
        // The security requirement applies only to secure saved connections. A non-secure
        // configuration proceeds even when security is disabled, whereas createAlphabloxCubes
        // always requires security.
        if (alphabloxConfig.isSecureConnection() && 
            !LifecycleProperties.isSecurityEnabled())
          throw new ConnectorException("isSecurityEnabled=false"); //$NON-NLS-1$
          
        // Check for a failure prerequisite:
        // 1) no cubes were created

        String blockingStep;
        // The only prerequisite is that cubes were created; otherwise
        // isAlphabloxCubesCreated=false becomes the not-allowed reason.
        if (isAlphabloxCubesCreated(modelID, versionDate, lcm))
          blockingStep = null;
        else
          blockingStep = "isAlphabloxCubesCreated=false"; //$NON-NLS-1$

        if (blockingStep == null) { // is OK to continue

          // Perform the operation.
          
          rollback = true; // cubes are (or might be) dropped

          // As in creation, this step's failed marker is committed first so that an interrupted
          // removal stays visible in the repository.
          lcm.updateStepFailed(modelID, versionDate, "removeAlphabloxCubes"); //$NON-NLS-1$
          lcm.commit();

          // Same gate as in creation: the server is contacted only after both generators and
          // setNames succeed.
          boolean updateSynch = false; // cube generation succeeded
          HashMap dropAddCubes = null; // drop remapped cube information
          HashMap createRollupCubes = null; // create roll-up cube information
          // The drop pass asks getModels and getNames with true and the optional recreate pass
          // asks with false, the reverse of createAlphabloxCubes. When isAlphabloxCubesDeletable
          // returns true, createRollupCubes stays null and no roll-up cubes are rebuilt after the
          // drop.
          try {

            // Load the properties.

            Properties properties = lcm.getNames(modelID);

            // Determine cube drop information.

            dropAddCubes = 
              CubeViewsGenerator.genDropUnionCubes(
                modelID, 
                getModels(modelID, versionDate, true, lcm), 
                versionDate,
                getNames(modelID, versionDate, true, lcm), 
                properties);
            
            // Determine cube creation information, unless the cubes can be
            // deleted.

            if (!isAlphabloxCubesDeletable(modelID, versionDate, lcm))
              createRollupCubes =
                CubeViewsGenerator.genUnionCubeViews(modelID, 
                  getModels(modelID, versionDate, false, lcm), 
                  versionDate,
                  getNames(modelID, versionDate, false, lcm), 
                  properties);
            // Properties are written back only after every generator call in this block has
            // returned.
            lcm.setNames(modelID, properties);
            updateSynch = true;
          }
          catch (CubeCreationException cce) {
            // Generation failures end here with updateSynch false and rollback true; logStepFailed
            // gets a null prior result.
            FFDCFilter.processException(cce, LifecycleServices.className, "219", this); //$NON-NLS-1$
            lcResults = LifecycleHelper.logStepFailed(
              LifecycleServices.log,
              LifecycleServices.className,
              "removeAlphabloxCubes( String, long )", //$NON-NLS-1$
              null, 
              modelID,
              versionDate, 
              "removeAlphabloxCubes", //$NON-NLS-1$
              cce);
          }
          catch (Exception e) {
            // Any other exception from generation or setNames is handled the same way, so none
            // reaches the outer catches.
            FFDCFilter.processException(e, LifecycleServices.className, "220", this); //$NON-NLS-1$
            lcResults = LifecycleHelper.logStepFailed(
              LifecycleServices.log,
              LifecycleServices.className,
              "removeAlphabloxCubes( String, long )", //$NON-NLS-1$
              null, 
              modelID,
              versionDate, 
              "removeAlphabloxCubes", //$NON-NLS-1$
              e);
          }

          // If data warehouse access (for cube generation) succeeded, perform
          // the operation.

          if (updateSynch) {
            // The removal list is the stored cube descriptions for this version plus the union
            // drop descriptions, sent with the saved configuration. Only this call's result
            // decides success.
            lcResults = LifecycleAlphabloxHandler.removeAlphabloxCubes(
              alphabloxConfig,
              LifecycleZipUtilities.append
                (lcm.getCubes(modelID, versionDate), dropAddCubes));

            // Recreate the remaining roll up (i.e. union) cubes.
            
            if (createRollupCubes != null)
              LifecycleAlphabloxHandler.createAlphabloxCubes(
                alphabloxConfig, 
                LifecycleZipUtilities.replaceVars
                  (LifecycleZipUtilities.append
                    (null, createRollupCubes),
                  LifecycleServices.schema,
                  alphabloxConfig.getScheduleHours(), 
                  alphabloxConfig.getScheduleMinutes()));
            // The recreate call above runs between the removal and this check, using the schedule
            // hours and minutes stored in the saved configuration. Its result is discarded, so a
            // failed rebuild of roll-up cubes does not change the outcome; any code other than -1
            // counts as success.
            if (lcResults.getResultCode() != -1L) {
              // Undoing createAlphabloxCubes and marking this step succeeded share one commit, so
              // both markers are saved together or not at all.
              lcm.updateStepUndone(modelID, versionDate, "createAlphabloxCubes"); //$NON-NLS-1$
              lcm.updateStepSucceeded(modelID, versionDate, "removeAlphabloxCubes"); //$NON-NLS-1$
              lcm.commit();
              // Cleared only after the commit returns; a commit failure leaves it true for the
              // finalization.
              rollback = false; // cubes removed

              // The removal result is carried into the completed result. On -1, its getError
              // becomes the failure cause instead.
              lcResults = LifecycleHelper
                .logStepCompleted(
                  LifecycleServices.log,
                  LifecycleServices.className,
                  "removeAlphabloxCubes( String, long )", //$NON-NLS-1$
                  lcResults,
                  modelID,
                  versionDate,
                  "removeAlphabloxCubes"); //$NON-NLS-1$
            }
            else
              lcResults =
                LifecycleHelper.logStepFailed(
                  LifecycleServices.log,
                  LifecycleServices.className,
                  "removeAlphabloxCubes( String, long )", //$NON-NLS-1$
                  lcResults, modelID, versionDate, "removeAlphabloxCubes", //$NON-NLS-1$
                  lcResults.getError());
          }
        }
        else
          lcResults =
            LifecycleHelper.logStepNotAllowed(
              LifecycleServices.log,
              LifecycleServices.className,
              "removeAlphabloxCubes( String, long )", //$NON-NLS-1$
              null, modelID, versionDate, "removeAlphabloxCubes", //$NON-NLS-1$
              blockingStep);
      }
      catch (IllegalArgumentException iae) {
        // Each catch builds its result with the matching LifecycleHelper factory, so none of these
        // exception types reaches the caller.
        FFDCFilter.processException(iae, LifecycleServices.className, "221", this); //$NON-NLS-1$
        lcResults =
          LifecycleHelper.logIllegalArgumentException(
            LifecycleServices.log,
            LifecycleServices.className,
            "removeAlphabloxCubes( String, long )", //$NON-NLS-1$
            iae);
      }
      catch (SQLException sqle) {
        FFDCFilter.processException(sqle, LifecycleServices.className, "222", this); //$NON-NLS-1$
        lcResults = LifecycleHelper
          .logNoAccessException(
            LifecycleServices.log,
            LifecycleServices.className,
            "removeAlphabloxCubes( String, long )", //$NON-NLS-1$
            sqle);
      }
      catch (IOException ioe) {
        FFDCFilter.processException(ioe, LifecycleServices.className, "223", this); //$NON-NLS-1$
        lcResults = LifecycleHelper.logException(
          LifecycleServices.log,
          LifecycleServices.className,
          "removeAlphabloxCubes( String, long )", //$NON-NLS-1$
          ioe);
      }
      catch (ConnectorException ce) {
        // Arises from a connector failure during the work or from the secure-connection check,
        // which fires before the failed marker, so in that case nothing is rolled back.
        FFDCFilter.processException(ce, LifecycleServices.className, "224", this); //$NON-NLS-1$
        lcResults =
          LifecycleHelper.logAlphabloxConnectorException(
            LifecycleServices.log,
            LifecycleServices.className,
            "removeAlphabloxCubes( String, long )", //$NON-NLS-1$
            ce);
      }
      catch (InstanceNotFoundException infe) {
        FFDCFilter.processException(infe, LifecycleServices.className, "225", this); //$NON-NLS-1$
        lcResults =
          LifecycleHelper.logAlphabloxConfigMBeanNotFound(
            LifecycleServices.log,
            LifecycleServices.className,
            "removeAlphabloxCubes( String, long )", //$NON-NLS-1$
            infe);
      }
      catch (LifecycleStepNotFoundException stne) {
        FFDCFilter.processException(stne, LifecycleServices.className, "226", this); //$NON-NLS-1$
        lcResults =
          LifecycleHelper.logStepNotFoundException(
            LifecycleServices.log,
            LifecycleServices.className,
            "removeAlphabloxCubes( String, long )", //$NON-NLS-1$
            stne);
      }
      catch (LifecycleVersionNotFoundException vnfe) {
        // Thrown after isVersion returns false; the result is still recorded because lcm was
        // created first.
        FFDCFilter.processException(vnfe, LifecycleServices.className, "227", this); //$NON-NLS-1$
        lcResults =
          LifecycleHelper.logVersionNotFoundException(
            LifecycleServices.log,
            LifecycleServices.className,
            "removeAlphabloxCubes( String, long )", //$NON-NLS-1$
            vnfe);
      }

      // Release resources & report outcome.

      // Release resources whether OK or not.

      if (lcm != null) {
        // Rollback precedes updateResult, as in createAlphabloxCubes, so the failed attempt's
        // uncommitted changes are discarded before the result is written.
        if (rollback) // rollback, if necessary
          LifecycleHelper
            .rollback(
              LifecycleServices.log,
              LifecycleServices.className,
              "removeAlphabloxCubes( String, long )", //$NON-NLS-1$
              lcResults,
              lcm);
        // Records the outcome under the removeAlphabloxCubes step for every path that opened the
        // repository.
        LifecycleHelper.updateResult(
          LifecycleServices.log,
          LifecycleServices.className,
          "removeAlphabloxCubes( String, long )", //$NON-NLS-1$
          modelID,
          versionDate,
          "removeAlphabloxCubes", //$NON-NLS-1$
          lcResults,
          lcm);
        // Closed last, after rollback and updateResult have used it.
        lcm.disconnect();
        lcm = null;
      }

      // Issue notification.

      LifecycleNotifier
        .sendVersionNotification(
          modelID,
          versionDate,
          lcResults,
          "mon.version.removeAlphabloxCubes"); //$NON-NLS-1$

      // Report to caller.

      if (LifecycleServices.log.isLoggable(Level.FINER)) //Trace exit if FINER
        LifecycleServices.log.exiting(
          LifecycleServices.className,
          "removeAlphabloxCubes( String, long )", //$NON-NLS-1$
          lcResults);
      
      // Both removal overloads notify under the same removeAlphabloxCubes event key and return the
      // bean that was sent.
      return lcResults;
    }
  }

  /**
   * Remove the Alphablox cubes for the specified model version using 
   * information obtained from the dimensional schema.  In order for a cube to 
   * be removed, a cube must have been created for the specified model version.
   * 
   * @param modelID The model identifier
   * @param versionDate The model version date
   * @param abxHost The Alphablox server host name/IP address
   * @param abxPort The Alphablox server port (on the Alphablox server) 
   * @return The lifecycle results
   */
  public LifecycleResultsBean removeAlphabloxCubes(
    final String modelID,
    final long versionDate,
    final String abxHost,
    final int abxPort)
  {
    // Same lock as the other two operations. This overload takes the host and port from the caller
    // instead of reading the saved configuration.
    synchronized (LifecycleServices.lockAlphablox) {  // only 1 at a time
      if (LifecycleServices.log.isLoggable(Level.FINER)) { // Trace if FINER
        // Host and port are traced; this overload takes no credentials.
        LifecycleServices.log.entering(
          LifecycleServices.className,
          "removeAlphabloxCubes( String, long, String, int )", //$NON-NLS-1$
          new Object[] { modelID, new Long(versionDate), abxHost,
            new Integer(abxPort) });
      }

      LifecycleResultsBean lcResults = null; // results of operation
 
      // Opened only after the four parameter checks pass.
      LifecycleRepositoryManager lcm = null; // repository access
      boolean rollback = false; // rollback-on-failure flag
      try {

        // Validation covers modelID, versionDate, abxHost and abxPort in that order. For example,
        // abxPort 0 fails with abxPort=0 before any connection is opened.
        if (modelID == null || "".equals(modelID)) //$NON-NLS-1$
          throw new IllegalArgumentException("modelID=" //$NON-NLS-1$
            + (modelID == null ? "null" : "\"\"")); //$NON-NLS-1$ //$NON-NLS-2$

        if (versionDate < 0l)
          throw new IllegalArgumentException("versionDate=" + versionDate); //$NON-NLS-1$

        if (abxHost == null || "".equals(abxHost)) //$NON-NLS-1$
          throw new IllegalArgumentException("abxHost=" //$NON-NLS-1$
            + (abxHost == null ? "null" : "\"\"")); //$NON-NLS-1$ //$NON-NLS-2$

        if (abxPort < 1) throw new IllegalArgumentException("abxPort=" + abxPort); //$NON-NLS-1$
        
        // Create repository access connection because the post-processing
        // results will be recorded even if the step was not allowed.  If no
        // connection has been created now, post-processing will know that a
        // step was attempted while not allowed.

        lcm = new LifecycleRepositoryManager();
        // Auto-commit is off so that the paired success markers are committed together.
        lcm.setAutoCommit(false);

        // Fail if the version does not exist

        if (!lcm.isVersion(modelID, versionDate))
          throw new LifecycleVersionNotFoundException(modelID, versionDate);

        // Check for a failure prerequisite:
        // 1) no cubes were created

        String blockingStep;
        // No security check runs in this overload; the only prerequisite is that cubes were
        // created for the version.
        if (isAlphabloxCubesCreated(modelID, versionDate, lcm))
          blockingStep = null;
        else
          blockingStep = "isAlphabloxCubesCreated=false"; //$NON-NLS-1$

        if (blockingStep == null) { // is OK to continue

          // Perform the operation.
          
          rollback = true; // cubes are (or might be) dropped

          // The failed marker is committed before generation, so a later failure leaves it
          // recorded.
          lcm.updateStepFailed(modelID, versionDate, "removeAlphabloxCubes"); //$NON-NLS-1$
          lcm.commit();

          boolean updateSynch = false; // cube generation succeeded
          HashMap dropAddCubes = null; // drop remapped cube information
          HashMap createRollupCubes = null; // create roll-up cube information
          // Generation matches the saved-config overload: drop descriptions with the true flag,
          // and roll-up recreate descriptions with false, skipped when isAlphabloxCubesDeletable
          // returns true.
          try {

            // Load the properties.

            Properties properties = lcm.getNames(modelID);

            // Determine cube drop information.

            dropAddCubes = 
              CubeViewsGenerator.genDropUnionCubes(
                modelID, 
                getModels(modelID, versionDate, true, lcm), 
                versionDate,
                getNames(modelID, versionDate, true, lcm), 
                properties);
            
            // Determine cube creation information, unless the cubes can be
            // deleted.

            if (!isAlphabloxCubesDeletable(modelID, versionDate, lcm))
              createRollupCubes =
                CubeViewsGenerator.genUnionCubeViews(modelID, 
                  getModels(modelID, versionDate, false, lcm), 
                  versionDate,
                  getNames(modelID, versionDate, false, lcm), 
                  properties);
            // Properties are written back only after every generator call succeeds.
            lcm.setNames(modelID, properties);
            updateSynch = true;
          }
          catch (CubeCreationException cce) {
            // Generation failures produce a failed result and leave rollback true for the
            // finalization.
            FFDCFilter.processException(cce, LifecycleServices.className, "228", this); //$NON-NLS-1$
            lcResults = LifecycleHelper.logStepFailed(
              LifecycleServices.log,
              LifecycleServices.className,
              "removeAlphabloxCubes( String, long, String, int )", //$NON-NLS-1$
              null, 
              modelID,
              versionDate, 
              "removeAlphabloxCubes", //$NON-NLS-1$
              cce);
          }
          catch (Exception e) {
            FFDCFilter.processException(e, LifecycleServices.className, "229", this); //$NON-NLS-1$
            lcResults = LifecycleHelper.logStepFailed(
              LifecycleServices.log,
              LifecycleServices.className,
              "removeAlphabloxCubes( String, long, String, int )", //$NON-NLS-1$
              null, 
              modelID,
              versionDate, 
              "removeAlphabloxCubes", //$NON-NLS-1$
              e);
          }

          // If data warehouse access (for cube generation) succeeded, perform
          // the operation.

          if (updateSynch) {
            // The config bean carries the caller's host and port with a null user ID and password,
            // so the remote removal and recreate calls get no credentials from this method.
            LifecycleAlphabloxConfigBean alphabloxConfig = 
              new LifecycleAlphabloxConfigBean
                (modelID, 
                 versionDate, 
                 abxHost, 
                 abxPort, 
                 null, 
                 null);
            // The removal list is the stored cube descriptions plus the union drop descriptions;
            // only this call's result decides success.
            lcResults = LifecycleAlphabloxHandler.removeAlphabloxCubes(
              alphabloxConfig,
              LifecycleZipUtilities.append
                (lcm.getCubes(modelID, versionDate), dropAddCubes));

            // Create Alphablox cubes from the newly generated cube descriptions. 
            
            if (createRollupCubes != null)
              LifecycleAlphabloxHandler.createAlphabloxCubes(
                alphabloxConfig, 
                LifecycleZipUtilities.replaceVars
                  (LifecycleZipUtilities.append
                    (null, createRollupCubes),
                  LifecycleServices.schema,
                  0, 
                  1));
            // The recreate call just above passes 0 and 1 where the saved-config overload passes
            // the stored schedule hours and minutes, and its result is discarded. Only a result
            // code of -1 counts as failure.
            if (lcResults.getResultCode() != -1L) {
              // Marking creation undone and removal succeeded are committed together by the commit
              // below.
              lcm.updateStepUndone(modelID, versionDate, "createAlphabloxCubes"); //$NON-NLS-1$
              lcm.updateStepSucceeded(modelID, versionDate, "removeAlphabloxCubes"); //$NON-NLS-1$
              lcm.commit();
              // Cleared after the commit, so a failed commit still leads to a rollback.
              rollback = false; // cubes removed

              lcResults = LifecycleHelper
                .logStepCompleted(
                  LifecycleServices.log,
                  LifecycleServices.className,
                  "removeAlphabloxCubes( String, long, String, int )", //$NON-NLS-1$
                  lcResults,
                  modelID,
                  versionDate,
                  "removeAlphabloxCubes"); //$NON-NLS-1$
            }
            else
              lcResults =
                LifecycleHelper.logStepFailed(
                  LifecycleServices.log,
                  LifecycleServices.className,
                  "removeAlphabloxCubes( String, long, String, int )", //$NON-NLS-1$
                  lcResults, modelID, versionDate, "removeAlphabloxCubes", //$NON-NLS-1$
                  lcResults.getError());
          }
        }
        else
          lcResults =
            LifecycleHelper.logStepNotAllowed(
              LifecycleServices.log,
              LifecycleServices.className,
              "removeAlphabloxCubes( String, long, String, int )", //$NON-NLS-1$
              null, modelID, versionDate, "removeAlphabloxCubes", //$NON-NLS-1$
              blockingStep);
      }
      catch (IllegalArgumentException iae) {
        // The catches match the other two methods one for one, each with its own FFDC site string.
        FFDCFilter.processException(iae, LifecycleServices.className, "230", this); //$NON-NLS-1$
        lcResults =
          LifecycleHelper.logIllegalArgumentException(
            LifecycleServices.log,
            LifecycleServices.className,
            "removeAlphabloxCubes( String, long, String, int )", //$NON-NLS-1$
            iae);
      }
      catch (SQLException sqle) {
        FFDCFilter.processException(sqle, LifecycleServices.className, "231", this); //$NON-NLS-1$
        lcResults = LifecycleHelper
          .logNoAccessException(
            LifecycleServices.log,
            LifecycleServices.className,
            "removeAlphabloxCubes( String, long, String, int )", //$NON-NLS-1$
            sqle);
      }
      catch (IOException ioe) {
        FFDCFilter.processException(ioe, LifecycleServices.className, "232", this); //$NON-NLS-1$
        lcResults = LifecycleHelper.logException(
          LifecycleServices.log,
          LifecycleServices.className,
          "removeAlphabloxCubes( String, long, String, int )", //$NON-NLS-1$
          ioe);
      }
      catch (ConnectorException ce) {
        // Unlike the other two methods, no ConnectorException is thrown explicitly in this
        // overload.
        FFDCFilter.processException(ce, LifecycleServices.className, "233", this); //$NON-NLS-1$
        lcResults =
          LifecycleHelper.logAlphabloxConnectorException(
            LifecycleServices.log,
            LifecycleServices.className,
            "removeAlphabloxCubes( String, long, String, int )", //$NON-NLS-1$
            ce);
      }
      catch (InstanceNotFoundException infe) {
        FFDCFilter.processException(infe, LifecycleServices.className, "234", this); //$NON-NLS-1$
        lcResults =
          LifecycleHelper.logAlphabloxConfigMBeanNotFound(
            LifecycleServices.log,
            LifecycleServices.className,
            "removeAlphabloxCubes( String, long, String, int )", //$NON-NLS-1$
            infe);
      }
      catch (LifecycleStepNotFoundException stne) {
        FFDCFilter.processException(stne, LifecycleServices.className, "235", this); //$NON-NLS-1$
        lcResults =
          LifecycleHelper.logStepNotFoundException(
            LifecycleServices.log,
            LifecycleServices.className,
            "removeAlphabloxCubes( String, long, String, int )", //$NON-NLS-1$
            stne);
      }
      catch (LifecycleVersionNotFoundException vnfe) {
        // A missing version is still recorded, because lcm is created before isVersion is checked.
        FFDCFilter.processException(vnfe, LifecycleServices.className, "236", this); //$NON-NLS-1$
        lcResults =
          LifecycleHelper.logVersionNotFoundException(
            LifecycleServices.log,
            LifecycleServices.className,
            "removeAlphabloxCubes( String, long, String, int )", //$NON-NLS-1$
            vnfe);
      }

      // Release resources & report outcome.

      // Release resources whether OK or not.

      if (lcm != null) {
        // Rollback again precedes updateResult, so the recorded result follows the discard of
        // uncommitted changes.
        if (rollback) // rollback, if necessary
          LifecycleHelper
            .rollback(
              LifecycleServices.log,
              LifecycleServices.className,
              "removeAlphabloxCubes( String, long, String, int )", //$NON-NLS-1$
              lcResults,
              lcm);
        // Records the outcome under the removeAlphabloxCubes step, the same step name the
        // saved-config overload uses.
        LifecycleHelper.updateResult(
          LifecycleServices.log,
          LifecycleServices.className,
          "removeAlphabloxCubes( String, long, String, int )", //$NON-NLS-1$
          modelID,
          versionDate,
          "removeAlphabloxCubes", //$NON-NLS-1$
          lcResults,
          lcm);
        // Closed last, after rollback and updateResult have used it.
        lcm.disconnect();
        lcm = null;
      }

      // Issue notification.

      LifecycleNotifier
        .sendVersionNotification(
          modelID,
          versionDate,
          lcResults,
          "mon.version.removeAlphabloxCubes"); //$NON-NLS-1$

      // Report to caller.

      if (LifecycleServices.log.isLoggable(Level.FINER)) //Trace exit if FINER
        LifecycleServices.log.exiting(
          LifecycleServices.className,
          "removeAlphabloxCubes( String, long, String, int )", //$NON-NLS-1$
          lcResults);
      
      // Returns the bean the notification received; callers check its result code rather than
      // catching exceptions.
      return lcResults;
    }
  }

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
								if (createCubes != null) LifecycleAlphabloxHandler.createAlphabloxCubes(config, LifecycleZipUtilities.replaceVars(LifecycleZipUtilities.append(null, createCubes), schema, 0, 1));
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

    /*
     * Runs lifecycle steps for monitor models and their versions: applying CEI configuration and
     * credentials, configuring and restarting CEI event distribution, confirming a CEI server reboot,
     * and reading a model's general properties. Each step method validates its arguments, opens its
     * own LifecycleRepositoryManager, checks that the model or version exists and that the step is
     * allowed, and then does the work. The step status is committed as failed, the work is committed,
     * and the status is then committed as succeeded. Every exception is turned into a
     * LifecycleResultsBean by LifecycleHelper, and most steps then write the result and send a
     * notification.
     */
   //. applyCEIConfig
   public synchronized LifecycleResultsBean applyCEIConfig( LifecycleCEIConfigBean pConfig )
   {
      // The isLoggable guard avoids building the argument array when FINER tracing is off.
      if ( log.isLoggable( Level.FINER ) ) log.entering( className, "applyCEIConfig( LifecycleCEIConfigBean )", new Object[]{ pConfig } );

      String modelId = null;
      LifecycleResultsBean results = null;
      String errorKey = null;
      LifecycleRepositoryManager repository = null;
      // Set to true only between the first status change and the final success commit, so the
      // cleanup below knows whether uncommitted work must be rolled back.
      boolean errorUpdate = false;

      try
      {
         // A null config fails before a repository is opened, so the cleanup block is skipped;
         // modelId stays null and is passed that way to the notification.
         if ( pConfig == null )  throw new IllegalArgumentException( "config" + "=null" );
         modelId = pConfig.getModelID();
         // The message shows which case failed; for example, an empty id gives config.modelID=""
         // and a null id gives config.modelID=null.
         if ( modelId == null || "".equals( modelId ) ) throw new IllegalArgumentException( "config.modelID" + "=" + ( modelId == null ? "null" : "\"\"" ) );

         repository = new LifecycleRepositoryManager();
         // With auto-commit off, each commit() below marks an explicit boundary, and the rollback
         // in the cleanup discards only the work done since the last commit.
         repository.setAutoCommit( false );

         // An unknown model is thrown rather than set as errorKey, so it ends in
         // logModelNotFoundException and not in the step-not-allowed result.
         if ( !repository.isModel( modelId ) )  throw new LifecycleModelNotFoundException( modelId );

         // The checks are ordered and the first one that matches sets the reason; if integration
         // is active and the model is active as well, errorKey is "isIntegrationActive=true".
         if ( isIntegrationActive( modelId, repository ) )  errorKey = "isIntegrationActive=true";
         else if ( isActive( modelId, repository ) )  errorKey = "isActive=true";

         // Everything checks out...apply the CEI configuration:
         if ( errorKey == null )
         {
            // The failed status is committed before the configuration changes. If setCEIConfig
            // throws, the stored step already reads failed, and errorUpdate makes the cleanup roll
            // back the uncommitted part.
            errorUpdate = true;
            repository.updateStepFailed( modelId, "applyCEIConfig" );
            repository.commit();

            // The configuration is committed on its own, so the success status below is only
            // written once the new settings are stored.
            repository.setCEIConfig( pConfig );
            repository.commit();

            repository.updateStepSucceeded( modelId, "applyCEIConfig" );
            repository.commit();
            // From here on a failure has nothing left to undo, so the cleanup skips the rollback.
            errorUpdate = false;

            // Warn when a secure connection is requested but security is disabled:
            LifecycleResultsBean warning = null;
            // The warning does not stop the step. A results bean carrying the message for key
            // LC0114 is handed to logStepCompleted, which builds the returned result around it.
            if ( pConfig.isSecureConnection() && !LifecycleProperties.isSecurityEnabled() ) warning = new LifecycleResultsBean( 0L, null, new String[]{ LifecycleMessages.getMessage( "LC0114" ) } );

            results = LifecycleHelper.logStepCompleted( log, className, "applyCEIConfig( LifecycleCEIConfigBean )",
                                                        warning,
                                                        modelId, "applyCEIConfig" );
         }

         else  // Step not allowed; log info-level message and return result:
         {
            // No repository changes are made on this path, and errorUpdate stays false, so only
            // the result is recorded in the cleanup.
            results = LifecycleHelper.logStepNotAllowed( log, className, "applyCEIConfig( LifecycleCEIConfigBean )",
                                                         null, modelId, "applyCEIConfig", errorKey );
         }
      }

      // Log exception and return result:
      catch ( IllegalArgumentException e )
      { FFDCFilter.processException( e, className, "261", this );
        // Each catch turns its exception into the returned results bean, so callers never receive
        // these checked exceptions. The distinct probe id passed to FFDCFilter tells the capture
        // sites apart.
        results = LifecycleHelper.logIllegalArgumentException( log, className, "applyCEIConfig( LifecycleCEIConfigBean )", e ); }
      catch ( SQLException e )
      {
        FFDCFilter.processException( e, className, "262", this );
        // SQL failures from any repository call, including the commits, are reported as a
        // no-access result.
        results = LifecycleHelper.logNoAccessException( log, className, "applyCEIConfig( LifecycleCEIConfigBean )", e );
      }
      catch ( LifecycleStepNotFoundException e )
      { FFDCFilter.processException( e, className, "263", this );
        results = LifecycleHelper.logStepNotFoundException( log, className, "applyCEIConfig( LifecycleCEIConfigBean )", e ); }
      catch ( LifecycleVersionNotFoundException e )
      { FFDCFilter.processException( e, className, "264", this );
        results = LifecycleHelper.logVersionNotFoundException( log, className, "applyCEIConfig( LifecycleCEIConfigBean )", e ); }
      catch ( LifecycleModelNotFoundException e )
      { FFDCFilter.processException( e, className, "265", this );
        results = LifecycleHelper.logModelNotFoundException( log, className, "applyCEIConfig( LifecycleCEIConfigBean )", e ); }

      // Always update the step that was just attempted, then disconnect from database:
      if ( repository != null )
      {
         // The rollback comes before updateResult, so partial work is discarded before the step's
         // result is written.
         if ( errorUpdate )  LifecycleHelper.rollback( log, className, "applyCEIConfig( LifecycleCEIConfigBean )", results, repository );
         // This runs for allowed, not-allowed and failed outcomes alike, using whatever results
         // bean the try or catch blocks produced.
         LifecycleHelper.updateResult( log, className, "applyCEIConfig( LifecycleCEIConfigBean )", modelId, "applyCEIConfig", results, repository );
         repository.disconnect();
         repository = null;
      }

      // A notification is sent on every path, even when validation failed before the repository
      // was opened.
      LifecycleNotifier.sendModelNotification( modelId, results, "mon.model.applyCEIConfig" );

      if ( log.isLoggable( Level.FINER ) ) log.exiting( className, "applyCEIConfig( LifecycleCEIConfigBean )", results );
      return results;
   }

   //. applyCEICredentials
   public synchronized LifecycleResultsBean applyCEICredentials( LifecycleCEIConfigBean pConfig )
   {
      // Follows the same pattern as applyCEIConfig, but stores only the credential part of the
      // config and skips the active checks.
      if ( log.isLoggable( Level.FINER ) ) log.entering( className, "applyCEICredentials( LifecycleCEIConfigBean )", new Object[]{ pConfig } );

      String modelId = null;
      LifecycleResultsBean results = null;
      String errorKey = null;
      LifecycleRepositoryManager repository = null;
      boolean errorUpdate = false;

      try
      {
         if ( pConfig == null )  throw new IllegalArgumentException( "config" + "=null" );
         modelId = pConfig.getModelID();
         if ( modelId == null || "".equals( modelId ) ) throw new IllegalArgumentException( "config.modelID" + "=" + ( modelId == null ? "null" : "\"\"" ) );

         repository = new LifecycleRepositoryManager();
         repository.setAutoCommit( false );

         // No activity checks follow, so errorKey stays null and a known model always reaches the
         // update below.
         if ( !repository.isModel( modelId ) )  throw new LifecycleModelNotFoundException( modelId );


         // Everything checks out...apply the CEI credentials:
         if ( errorKey == null )
         {
            errorUpdate = true;
            // Status is recorded under the applyCEIConfig step name, the same step that
            // applyCEIConfig updates, while log output uses this method's own name.
            repository.updateStepFailed( modelId, "applyCEIConfig" );
            repository.commit();

            // The failed status committed just above makes a failure here visible in the
            // repository, and the flag makes the cleanup roll back this write.
            repository.setCEIConfigCredentials( pConfig );
            repository.commit();

            repository.updateStepSucceeded( modelId, "applyCEIConfig" );
            repository.commit();
            errorUpdate = false;

            // Warn when a secure connection is requested but security is disabled:
            LifecycleResultsBean warning = null;
            // The same secure-connection warning is given here, since the credentials are applied
            // through the same config bean.
            if ( pConfig.isSecureConnection() && !LifecycleProperties.isSecurityEnabled() ) warning = new LifecycleResultsBean( 0L, null, new String[]{ LifecycleMessages.getMessage( "LC0114" ) } );

            results = LifecycleHelper.logStepCompleted( log, className, "applyCEICredentials( LifecycleCEIConfigBean )",
                                                        warning,
                                                        modelId, "applyCEIConfig" );
         }

         else  // Step not allowed; log info-level message and return result:
         {
            results = LifecycleHelper.logStepNotAllowed( log, className, "applyCEICredentials( LifecycleCEIConfigBean )",
                                                         null, modelId, "applyCEIConfig", errorKey );
         }
      }

      // Log exception and return result:
      catch ( IllegalArgumentException e )
      { FFDCFilter.processException( e, className, "266", this );
        results = LifecycleHelper.logIllegalArgumentException( log, className, "applyCEICredentials( LifecycleCEIConfigBean )", e ); }
      catch ( SQLException e )
      {
        FFDCFilter.processException( e, className, "267", this );
        results = LifecycleHelper.logNoAccessException( log, className, "applyCEICredentials( LifecycleCEIConfigBean )", e );
      }
      catch ( LifecycleStepNotFoundException e )
      { FFDCFilter.processException( e, className, "268", this );
        results = LifecycleHelper.logStepNotFoundException( log, className, "applyCEICredentials( LifecycleCEIConfigBean )", e ); }
      catch ( LifecycleModelNotFoundException e )
      { FFDCFilter.processException( e, className, "269", this );
        results = LifecycleHelper.logModelNotFoundException( log, className, "applyCEICredentials( LifecycleCEIConfigBean )", e ); }

      // Always update the step that was just attempted, then disconnect from database:
      if ( repository != null )
      {
         if ( errorUpdate )  LifecycleHelper.rollback( log, className, "applyCEICredentials( LifecycleCEIConfigBean )", results, repository );
         // The result is written against the applyCEIConfig step, matching the status updates
         // above.
         LifecycleHelper.updateResult( log, className, "applyCEICredentials( LifecycleCEIConfigBean )", modelId, "applyCEIConfig", results, repository );
         repository.disconnect();
         repository = null;
      }

      // The notification uses the applyCEIConfig event name, the same one applyCEIConfig sends.
      LifecycleNotifier.sendModelNotification( modelId, results, "mon.model.applyCEIConfig" );

      if ( log.isLoggable( Level.FINER ) ) log.exiting( className, "applyCEICredentials( LifecycleCEIConfigBean )", results );
      return results;
   }

   //. configureCEIDistribution
   public synchronized LifecycleResultsBean configureCEIDistribution( String pModelID,
                                                                      long pVersionDate,
                                                                      String pTargetState )
   {
      // The long version date is boxed only for the trace argument array.
      if ( log.isLoggable( Level.FINER ) ) log.entering( className, "configureCEIDistribution( String, long, String )", new Object[]{ pModelID, new Long( pVersionDate ), pTargetState } );

      String modelId = pModelID;
      LifecycleResultsBean results = null;
      String errorKey = null;
      LifecycleRepositoryManager repository = null;
      boolean errorUpdate = false;

      try
      {
         // All three arguments are checked before any database work. A version date of 0 passes
         // and only negative values fail.
         if ( pModelID == null || "".equals( pModelID ) ) throw new IllegalArgumentException( "modelID=" + ( pModelID == null ? "null" : "\"\"" ) );
         if ( pVersionDate < 0 ) throw new IllegalArgumentException( "versionDate=" +  pVersionDate );
         // Only these four exact, case-sensitive strings are accepted, and null fails every equals
         // check. For example, "Active" gives targetState="Active" and null gives
         // targetState=null.
         if ( !"active".equals( pTargetState ) &&
              !"activeNMC".equals( pTargetState ) &&
              !"inactive".equals( pTargetState ) &&
              !"inactiveRecoverable".equals( pTargetState ) ) throw new IllegalArgumentException( "targetState=" + ( pTargetState == null ? "null" : "\"" + pTargetState + "\"" ) );

         repository = new LifecycleRepositoryManager();
         repository.setAutoCommit( false );

         // The version, not just the model, must exist; a missing one ends in
         // logVersionNotFoundException with both the id and the date.
         if ( !repository.isVersion( modelId, pVersionDate ) )  throw new LifecycleVersionNotFoundException( modelId, pVersionDate );

         // Whether integration is allowed is checked first and depends on the requested target
         // state; the installed check only runs when it passes.
         if ( !isIntegrationAllowed( modelId, pVersionDate, pTargetState, repository ) )  errorKey = "isIntegrationAllowed=false";
         else if ( !isInstalled( modelId, pVersionDate, repository ) )  errorKey = "isInstalled=false";

         // Everything checks out...configure integration:
         if ( errorKey == null )
         {
            // The flag is raised before validation and integration records are created, so an
            // exception from validateCEIConfig or createIntegration also rolls back whatever those
            // calls left uncommitted.
            errorUpdate = true;

            // Make sure CEI parameters needed for integration are present:
            validateCEIConfig( modelId, pVersionDate, repository );

            // Start the integration:
            LifecycleIntegrationBean[] integrationList = createIntegration( modelId, pVersionDate, pTargetState, repository );
            // Status here is kept per integration entry, not per model. Every entry is marked
            // failed and committed before the external integration starts.
            repository.updateStepFailed( integrationList, "configureCEIDistribution" );
            repository.commit();
            // startIntegration acts outside the repository, so its effects are not undone by the
            // rollback; a ConnectorException thrown from it is caught below and reported as a CEI
            // connector result.
            MMIntegrationManager.startIntegration( integrationList );
            // When no CEI server reboot is needed, the rebootCEI step is marked done here. When
            // one is needed, it stays open for confirmCEIServerReboot, which marks it succeeded.
            if ( !MMIntegrationManager.ceiServerRebootIsNeeded( integrationList ) ) repository.updateStepSucceeded( integrationList, "rebootCEI" );
            // Both success updates share this one commit, so they are stored together or, on
            // failure, rolled back together.
            repository.updateStepSucceeded( integrationList, "configureCEIDistribution" );
            repository.commit();
            errorUpdate = false;

            // This overload of logStepCompleted takes the version date, so results and logs name
            // the exact version.
            results = LifecycleHelper.logStepCompleted( log, className, "configureCEIDistribution( String, long, String )",
                                                        null, modelId, pVersionDate, "configureCEIDistribution" );
         }

         else  // Step not allowed; log info-level message and return result:
         {
            results = LifecycleHelper.logStepNotAllowed( log, className, "configureCEIDistribution( String, long, String )",
                                                         null, modelId, pVersionDate, "configureCEIDistribution", errorKey );
         }
      }

      // Log exception and return result:
      catch ( IllegalArgumentException e )
      { FFDCFilter.processException( e, className, "270", this );
        results = LifecycleHelper.logIllegalArgumentException( log, className, "configureCEIDistribution( String, long, String )", e ); }
      catch ( SQLException e )
      {
        FFDCFilter.processException( e, className, "271", this );
        results = LifecycleHelper.logNoAccessException( log, className, "configureCEIDistribution( String, long, String )", e );
      }
      catch ( ConnectorException e )
      { FFDCFilter.processException( e, className, "272", this );
        results = LifecycleHelper.logCEIConnectorException( log, className, "configureCEIDistribution( String, long, String )", e ); }
      catch ( LifecycleStepNotFoundException e )
      { FFDCFilter.processException( e, className, "273", this );
        results = LifecycleHelper.logStepNotFoundException( log, className, "configureCEIDistribution( String, long, String )", e ); }
      catch ( LifecycleVersionNotFoundException e )
      { FFDCFilter.processException( e, className, "274", this );
        results = LifecycleHelper.logVersionNotFoundException( log, className, "configureCEIDistribution( String, long, String )", e ); }
      catch ( LifecycleModelNotFoundException e )
      { FFDCFilter.processException( e, className, "275", this );
        results = LifecycleHelper.logModelNotFoundException( log, className, "configureCEIDistribution( String, long, String )", e ); }
      catch ( LifecycleVersionIntegrationException e )
      { FFDCFilter.processException( e, className, "276", this );
        // A LifecycleVersionIntegrationException has its own result type, separate from the
        // generic not-found cases.
        results = LifecycleHelper.logVersionIntegrationException( log, className, "configureCEIDistribution( String, long, String )", e ); }

      // Always update the step that was just attempted, then disconnect from database:
      if ( repository != null )
      {
         if ( errorUpdate )  LifecycleHelper.rollback( log, className, "configureCEIDistribution( String, long, String )", results, repository );
         // The version-level updateResult is used, matching the version-scoped status updates
         // above.
         LifecycleHelper.updateResult( log, className, "configureCEIDistribution( String, long, String )", modelId, pVersionDate, "configureCEIDistribution", results, repository );
         repository.disconnect();
         repository = null;
      }

      // The notification is version-scoped, unlike the model-level notifications of the other
      // steps.
      LifecycleNotifier.sendVersionNotification( modelId, pVersionDate, results, "mon.version.configureCEIDistribution" );

      if ( log.isLoggable( Level.FINER ) ) log.exiting( className, "configureCEIDistribution( String, long, String )", results );
      return results;
   }

   //. restartConfigureCEIDistribution
   public synchronized LifecycleResultsBean restartConfigureCEIDistribution( String pModelID )
   {
      if ( log.isLoggable( Level.FINER ) ) log.entering( className, "restartConfigureCEIDistribution( String )", new Object[]{ pModelID } );

      String modelId = null;
      LifecycleResultsBean results = null;
      String errorKey = null;
      LifecycleRepositoryManager repository = null;

      try
      {
         // The id is copied only after it passes validation, so modelId is null on the
         // invalid-argument path.
         if ( pModelID == null || "".equals( pModelID ) ) throw new IllegalArgumentException( "modelID=" + ( pModelID == null ? "null" : "\"\"" ) );  else modelId = pModelID;

         // Auto-commit is left unchanged and no step status is written here, because this method
         // changes nothing in the repository.
         repository = new LifecycleRepositoryManager();
         if ( !repository.isModel( modelId ) )  throw new LifecycleModelNotFoundException( modelId );

         // This step is the reverse of applyCEIConfig's check: it only proceeds when an
         // integration is already active for the model.
         if ( !isIntegrationActive( modelId, repository ) )  errorKey = "isIntegrationActive=false";

         // Everything checks out...restart integration:
         if ( errorKey == null )
         {
            // Restart the integration:
            MMIntegrationManager.restartIntegration( repository.listIntegration( modelId ) );

            // The reported step name is restartConfigCEIDistributionMode, and it is used only in
            // the logged result, since nothing is written to the repository.
            results = LifecycleHelper.logStepCompleted( log, className, "restartConfigureCEIDistribution( String )",
                                                        null, modelId, "restartConfigCEIDistributionMode" );
         }

         else  // Step not allowed; log info-level message and return result:
         {
            results = LifecycleHelper.logStepNotAllowed( log, className, "restartConfigureCEIDistribution( String )",
                                                         null, modelId, "restartConfigCEIDistributionMode", errorKey );
         }
      }

      // Log exception and return result:
      catch ( IllegalArgumentException e )
      { FFDCFilter.processException( e, className, "277", this );
        results = LifecycleHelper.logIllegalArgumentException( log, className, "restartConfigureCEIDistribution( String )", e ); }
      catch ( SQLException e )
      {
        FFDCFilter.processException( e, className, "278", this );
        results = LifecycleHelper.logNoAccessException( log, className, "restartConfigureCEIDistribution( String )", e );
      }
      catch ( LifecycleModelNotFoundException e )
      { FFDCFilter.processException( e, className, "279", this );
        results = LifecycleHelper.logModelNotFoundException( log, className, "restartConfigureCEIDistribution( String )", e ); }

      // Only a disconnect happens here. No result is recorded and no notification is sent for this
      // step.
      if ( repository != null )
      {
         repository.disconnect();
         repository = null;
      }

      if ( log.isLoggable( Level.FINER ) ) log.exiting( className, "restartConfigureCEIDistribution( String )", results );
      return results;
   }

   //. confirmCEIServerReboot
   public synchronized LifecycleResultsBean confirmCEIServerReboot( String pModelID )
   {
      if ( log.isLoggable( Level.FINER ) ) log.entering( className, "confirmCEIServerReboot( String )", new Object[]{ pModelID } );

      String modelId = pModelID;
      LifecycleResultsBean results = null;
      String errorKey = null;
      LifecycleRepositoryManager repository = null;
      boolean errorUpdate = false;

      try
      {
         if ( pModelID == null || "".equals( pModelID ) ) throw new IllegalArgumentException( "modelID=" + ( pModelID == null ? "null" : "\"\"" ) );

         repository = new LifecycleRepositoryManager();
         repository.setAutoCommit( false );

         if ( !repository.isModel( modelId ) )  throw new LifecycleModelNotFoundException( modelId );

         // The step is refused when no reboot is pending, which is the case after
         // configureCEIDistribution found that no reboot was needed.
         if ( !isCEIServerRebootNeeded( modelId, repository ) )  errorKey = "isCEIServerRebootNeeded=false";

         // Everything checks out...confirm CEI server reboot:
         if ( errorKey == null )
         {
            errorUpdate = true;

            // Reboot status is tracked on each integration entry of the model, the same entries
            // configureCEIDistribution marks.
            LifecycleIntegrationBean[] integrationList = repository.listIntegration( modelId );
            repository.updateStepFailed( integrationList, "rebootCEI" );
            repository.commit();
            // The reboot call comes after the failed status is committed, so if it throws, the
            // entries keep the failed rebootCEI status and the cleanup rolls back only the
            // uncommitted part.
            MMIntegrationManager.ceiServerReboot( modelId );
            repository.updateStepSucceeded( integrationList, "rebootCEI" );
            repository.commit();
            errorUpdate = false;

            results = LifecycleHelper.logStepCompleted( log, className, "confirmCEIServerReboot( String )",
                                                        null, modelId, "rebootCEI" );
         }

         else  // Step not allowed; log info-level message and return result:
         {
            results = LifecycleHelper.logStepNotAllowed( log, className, "confirmCEIServerReboot( String )",
                                                         null, modelId, "rebootCEI", errorKey );
         }
      }

      // Log exception and return result:
      catch ( IllegalArgumentException e )
      { FFDCFilter.processException( e, className, "280", this );
        results = LifecycleHelper.logIllegalArgumentException( log, className, "confirmCEIServerReboot( String )", e ); }
      catch ( SQLException e )
      {
        FFDCFilter.processException( e, className, "281", this );
        results = LifecycleHelper.logNoAccessException( log, className, "confirmCEIServerReboot( String )", e );
      }
      catch ( LifecycleStepNotFoundException e )
      { FFDCFilter.processException( e, className, "282", this );
        results = LifecycleHelper.logStepNotFoundException( log, className, "confirmCEIServerReboot( String )", e ); }
      catch ( LifecycleModelNotFoundException e )
      { FFDCFilter.processException( e, className, "283", this );
        results = LifecycleHelper.logModelNotFoundException( log, className, "confirmCEIServerReboot( String )", e ); }

      // Always update the step that was just attempted, then disconnect from database:
      if ( repository != null )
      {
         if ( errorUpdate )  LifecycleHelper.rollback( log, className, "confirmCEIServerReboot( String )", results, repository );
         LifecycleHelper.updateResult( log, className, "confirmCEIServerReboot( String )", modelId, "rebootCEI", results, repository );
         repository.disconnect();
         repository = null;
      }

      // The notification is sent for every outcome, including the refused and failed ones.
      LifecycleNotifier.sendModelNotification( modelId, results, "mon.model.rebootCEI" );

      if ( log.isLoggable( Level.FINER ) ) log.exiting( className, "confirmCEIServerReboot( String )", results );
      return results;
   }

   //. readModelGeneralProperties
   public synchronized Properties readModelGeneralProperties( String pModelID )
   {
      if ( log.isLoggable( Level.FINER ) ) log.entering( className, "readModelGeneralProperties( String )", pModelID );

      // Stays null on every error path, so callers get null on failure and a Properties object,
      // possibly empty, on success.
      Properties generalPropertiesObject = null;
      LifecycleRepositoryManager repository = null;

      try
      {
         // The same empty-or-null check as the step methods, reported through the same helper, but
         // the helper's result bean is thrown away.
         if ( pModelID == null || "".equals( pModelID ) ) throw new IllegalArgumentException( "modelID=" + ( pModelID == null ? "null" : "\"\"" ) );

         repository = new LifecycleRepositoryManager();
         if ( !repository.isModel( pModelID ) )  throw new LifecycleModelNotFoundException( pModelID );

         generalPropertiesObject = repository.getGeneralProperties( pModelID );
         // A missing stored value becomes an empty Properties, so null from this method always
         // means an error happened.
         if ( generalPropertiesObject == null )  generalPropertiesObject = new Properties();
      }
      catch ( IllegalArgumentException e )
      { FFDCFilter.processException( e, className, "284", this );
        LifecycleHelper.logIllegalArgumentException( log, className, "readModelGeneralProperties( String )", e ); } 
      catch ( SQLException e )
      {
        FFDCFilter.processException( e, className, "285", this );
        LifecycleHelper.logNoAccessException( log, className, "readModelGeneralProperties( String )", e );
      }
      catch ( IOException e )
      { FFDCFilter.processException( e, className, "286", this );
        // IOException is caught only here, since reading general properties is the one call in
        // this class that declares it.
        LifecycleHelper.logException( log, className, "readModelGeneralProperties( String )", e ); }
      catch ( LifecycleModelNotFoundException e )
      { FFDCFilter.processException( e, className, "287", this );
        LifecycleHelper.logModelNotFoundException( log, className, "readModelGeneralProperties( String )", e ); }

      // There is no rollback or status update because this method only reads, and no notification
      // is sent.
      if ( repository != null ) { repository.disconnect();  repository = null; }

      if ( log.isLoggable( Level.FINER ) ) log.exiting( className, "readModelGeneralProperties( String )", generalPropertiesObject );
      return generalPropertiesObject;
   }

    /*
     * Runs the lifecycle operations on monitor models and their versions: reading and saving general
     * properties and deployment options, and starting, stopping or requesting a stop of a version's
     * application. Every public method follows the same path. It checks its arguments, opens a
     * LifecycleRepositoryManager, confirms the model or version exists, does its work, turns each
     * caught exception into a logged LifecycleResultsBean, disconnects, and for most operations sends
     * a notification. The write methods record the step as failed and commit before changing anything,
     * then record success only after the change is committed. Repository methods lock on the instance,
     * while start and stop share one static lock.
     */
	/**
	 * Saves model-level general properties in three committed stages: mark the step failed, write
	 * the properties, mark the step succeeded. Errors never escape as checked exceptions. The
	 * outcome is always a LifecycleResultsBean, which is also sent as a model notification.
	 */
	public synchronized LifecycleResultsBean applyModelGeneralProperties(
			String modelID, Properties properties ) {
		LifecycleResultsBean			result = null;
		LifecycleRepositoryManager		repo = null;
		// Set to true only between the first repository write and the final commit. A failure in
		// that window is rolled back, and a failure outside it is not.
		boolean							rollback = false;
		
		// The guard avoids building the argument array when FINER tracing is off.
		if( log.isLoggable(Level.FINER) )
			log.entering( 
				className, "applyModelGeneralProperties( String, Properties )", 
				new Object[]{ modelID, properties } );

		try {
			// Check arguments.
			if( modelID == null || "".equals(modelID) )
				throw new IllegalArgumentException( "modelID=" + (modelID==null?"null":"\"\""));
			
			// Open connection to repository.
			repo = new LifecycleRepositoryManager();
			// Auto-commit is off so that each explicit commit below ends its own unit of work.
			repo.setAutoCommit( false );
			
			// Make sure that the monitor model exist.
			if( ! repo.isModel(modelID) )
				throw new LifecycleModelNotFoundException( modelID );
			
			// Start; from here on a failure has to be rolled back.
			rollback = true;
			// The failed state is committed before the properties are touched. If the write or
			// anything after it fails, the repository still shows this step as failed rather than
			// as its earlier state.
			repo.updateStepFailed( modelID, "applyModelGeneralProperties" );
			repo.commit();
			
			repo.setGeneralProperties( modelID, properties );
			// The properties become durable here. A later failure in updateStepSucceeded rolls
			// back only the success marker, not the saved properties.
			repo.commit();
			
			// Finish.
			repo.updateStepSucceeded( modelID, "applyModelGeneralProperties" );
			repo.commit();
			// Cleared right after the last commit, so nothing already committed is handed to the
			// rollback helper.
			rollback = false;
			// A null earlier result means the completion bean carries only the standard
			// step-completed outcome.
			result = LifecycleHelper.logStepCompleted( 
				log, className, "applyModelGeneralProperties( String, Properties )", null, modelID,
				"applyModelGeneralProperties" );
		}
		catch( IllegalArgumentException ex ) {
			// The argument check throws this before repo is created, so repo stays null and the
			// cleanup block skips both rollback and updateResult. The string passed to FFDCFilter
			// is the probe id that identifies this catch site.
			FFDCFilter.processException( ex, className, "288", this );
			result = LifecycleHelper.logIllegalArgumentException( 
				log, className, "applyModelGeneralProperties( String, Properties )", ex );
		}
		catch( SQLException ex ) {
			// Repository access failures are reported as a no-access result instead of a generic
			// failure.
			FFDCFilter.processException( ex, className, "289", this );
			result = LifecycleHelper.logNoAccessException( 
				log, className, "applyModelGeneralProperties( String, Properties )", ex );
		}
		catch( IOException ex ) {
			FFDCFilter.processException( ex, className, "290", this );
			result = LifecycleHelper.logException( 
				log, className, "applyModelGeneralProperties( String, Properties )", ex );
		}
		catch( LifecycleStepNotFoundException ex ) {
			FFDCFilter.processException( ex, className, "291", this );
			result = LifecycleHelper.logStepNotFoundException( 
				log, className, "applyModelGeneralProperties( String, Properties )", ex );
		}
		catch( LifecycleModelNotFoundException ex ) {
			// This is thrown before rollback is set, so nothing is rolled back. repo is non-null,
			// however, so updateResult still runs with this failure result.
			FFDCFilter.processException( ex, className, "292", this );
			result = LifecycleHelper.logModelNotFoundException( 
				log, className, "applyModelGeneralProperties( String, Properties )", ex );
		}
		
		// This cleanup sits outside the try so that it runs after any of the caught exceptions as
		// well as after success.
		if( repo != null ) {
			// The rollback happens before updateResult, so the result is written on a clean
			// transaction state.
			if( rollback )
				LifecycleHelper.rollback( 
					log, className, "applyModelGeneralProperties( String, Properties )", result, repo );
			// Runs on success and on every caught failure once a connection exists, passing the
			// final result for this step.
			LifecycleHelper.updateResult( 
				log, className, "applyModelGeneralProperties( String, Properties )",
				modelID, "applyModelGeneralProperties", result, repo );
			repo.disconnect();
			repo = null;
		}
		
		// Sent in every path, including invalid arguments, so modelID may be null or empty here.
		LifecycleNotifier.sendModelNotification( 
			modelID, result, "mon.model.applyModelGeneralProperties" );
		
		if( log.isLoggable(Level.FINER) )
			log.exiting( 
				className, "applyModelGeneralProperties( String, Properties )", result );
		
		return result;
	}




	
	/**
	 * Returns the stored general properties for one version. On success with nothing stored it
	 * returns an empty Properties. On any caught failure it returns null, because the bean built
	 * by the logging helpers is discarded. It is read-only, so it does no commit, no rollback and
	 * sends no notification.
	 */
	public synchronized Properties readVersionGeneralProperties(
			String modelID, long versionDate ) {
		Properties						result = null;
		LifecycleRepositoryManager		repo = null;
		
		if( log.isLoggable(Level.FINER) )
			log.entering( 
				className, "readVersionGeneralProperties( String, long )", 
				new Object[]{ modelID, new Long(versionDate) } );

		try {
			// Check arguments.
			if( modelID == null || "".equals(modelID) )
				throw new IllegalArgumentException( "modelID=" + (modelID==null?"null":"\"\""));
			// Only negative dates are rejected; zero passes the check.
			if( versionDate < 0 )
				throw new IllegalArgumentException( "versionDate=" + versionDate );
			
			// Open connection to repository.
			repo = new LifecycleRepositoryManager();
			
			// Make sure that the version exists.
			if( ! repo.isVersion(modelID, versionDate) )
				throw new LifecycleVersionNotFoundException( modelID, versionDate );
			
			// Read the properties.
			result = repo.getGeneralProperties( modelID, versionDate );
			// Turning null into an empty Properties keeps null reserved for the failure paths.
			if( result == null )
				result = new Properties();
		}
		catch( IllegalArgumentException ex ) {
			// The helper's return value is ignored, so result stays null for the caller.
			FFDCFilter.processException( ex, className, "293", this );
			LifecycleHelper.logIllegalArgumentException( 
				log, className, "readVersionGeneralProperties( String, long )", ex );
		}
		catch( SQLException ex ) {
			FFDCFilter.processException( ex, className, "294", this );
			LifecycleHelper.logNoAccessException( 
				log, className, "readVersionGeneralProperties( String, long )", ex );
		}
		catch( IOException ex ) {
			FFDCFilter.processException( ex, className, "295", this );
			LifecycleHelper.logException( 
				log, className, "readVersionGeneralProperties( String, long )", ex );
		}
		catch( LifecycleVersionNotFoundException ex ) {
			FFDCFilter.processException( ex, className, "296", this );
			LifecycleHelper.logVersionNotFoundException( 
				log, className, "readVersionGeneralProperties( String, long )", ex );
		}
		
		// Disconnect only, because nothing was written.
		if( repo != null ) {
			repo.disconnect();
			repo = null;
		}
		
		if( log.isLoggable(Level.FINER) )
			log.exiting( 
				className, "readVersionGeneralProperties( String, long )", result );
		
		return result;
	}




	
	/**
	 * Version-level counterpart of applyModelGeneralProperties, using the same failed, write,
	 * succeeded commit sequence keyed by model and version date. It also warns when the version's
	 * application is already started.
	 */
	public synchronized LifecycleResultsBean applyVersionGeneralProperties(
			String modelID, long versionDate, Properties properties ) {
		LifecycleResultsBean			result = null;
		LifecycleRepositoryManager		repo = null;
		boolean							rollback = false;
		
		if( log.isLoggable(Level.FINER) )
			log.entering( 
				className, "applyVersionGeneralProperties( String, long, Properties )",
				new Object[]{ modelID, new Long(versionDate), properties } );

		try {
			// Check arguments.
			if( modelID == null || "".equals(modelID) )
				throw new IllegalArgumentException( "modelID=" + (modelID==null?"null":"\"\""));
			if( versionDate < 0 )
				throw new IllegalArgumentException( "versionDate=" + versionDate );
			
			// Open connection to repository.
			repo = new LifecycleRepositoryManager();
			// Auto-commit is turned off so the three commits below delimit the stages.
			repo.setAutoCommit( false );
			
			// Make sure that the version exists.
			if( ! repo.isVersion(modelID, versionDate) )
				throw new LifecycleVersionNotFoundException( modelID, versionDate );
			
			// Save the properties; from here on a failure has to be rolled back.
			rollback = true;
			// The step is committed as failed before the properties change, so an interrupted save
			// stays recorded as failed.
			repo.updateStepFailed( modelID, versionDate, "applyVersionGeneralProperties" );
			repo.commit();
			
			repo.setGeneralProperties( modelID, versionDate, properties );
			repo.commit();
			
			// Finish.
			repo.updateStepSucceeded( modelID, versionDate, "applyVersionGeneralProperties" );
			repo.commit();
			rollback = false;
			// Checked only after the final commit, so the warning never affects what was saved. If
			// the application is started, a bean with message LC0120 is built from the model id
			// and the formatted version date. logStepCompleted then receives that bean in place of
			// null.
			if( MMIntegrationManager.isStarted( repo.getApplication(modelID, versionDate) ) )
				result = new LifecycleResultsBean( 
					0, null,
					new String[] { LifecycleMessages.getMessage( 
						"LC0120", 
						new Object[] {	modelID, 
										LifecycleVersionDate.format(versionDate) } ) } );
			// result is either null or the LC0120 bean from the check above, and this call
			// produces the final completion bean from it.
			result = LifecycleHelper.logStepCompleted( 
				log, className, "applyVersionGeneralProperties( String, long, Properties )", result,
				modelID, versionDate, "applyVersionGeneralProperties" );
		}
		catch( IllegalArgumentException ex ) {
			FFDCFilter.processException( ex, className, "297", this );
			result = LifecycleHelper.logIllegalArgumentException( 
				log, className, "applyVersionGeneralProperties( String, long, Properties )", ex );
		}
		catch( SQLException ex ) {
			FFDCFilter.processException( ex, className, "298", this );
			result = LifecycleHelper.logNoAccessException( 
				log, className, "applyVersionGeneralProperties( String, long, Properties )", ex );
		}
		catch( IOException ex ) {
			FFDCFilter.processException( ex, className, "299", this );
			result = LifecycleHelper.logException( 
				log, className, "applyVersionGeneralProperties( String, long, Properties )", ex );
		}
		catch( LifecycleStepNotFoundException ex ) {
			FFDCFilter.processException( ex, className, "300", this );
			result = LifecycleHelper.logStepNotFoundException( 
				log, className, "applyVersionGeneralProperties( String, long, Properties )", ex );
		}
		catch( LifecycleVersionNotFoundException ex ) {
			// A missing version is detected before rollback is set, so only updateResult runs for
			// it.
			FFDCFilter.processException( ex, className, "301", this );
			result = LifecycleHelper.logVersionNotFoundException( 
				log, className, "applyVersionGeneralProperties( String, long, Properties )", ex );
		}
		
		// The same cleanup order as the model variant applies: roll back if needed, record the
		// result for this version's step, then disconnect.
		if( repo != null ) {
			if( rollback )
				LifecycleHelper.rollback( 
					log, className, "applyVersionGeneralProperties( String, long, Properties )",
					result, repo );
			LifecycleHelper.updateResult( 
				log, className, "applyVersionGeneralProperties( String, long, Properties )",
				modelID, versionDate, "applyVersionGeneralProperties", result, repo );
			repo.disconnect();
			repo = null;
		}
		
		// Sent on every path with the final result, which may describe a failure.
		LifecycleNotifier.sendVersionNotification( 
			modelID, versionDate, result, "mon.version.applyVersionGeneralProperties" );
		
		if( log.isLoggable(Level.FINER) )
			log.exiting( 
				className, "applyVersionGeneralProperties( String, long, Properties )", result );
		
		return result;
	}




	
	/**
	 * Reads one version's deployment options with the same contract as
	 * readVersionGeneralProperties. It returns an empty Properties when none are stored and null
	 * on any caught failure. It sends no notification.
	 */
	public synchronized Properties readDeploymentOptions(
			String modelID, long versionDate ) {
		Properties						result = null;
		LifecycleRepositoryManager		repo = null;
		
		if( log.isLoggable(Level.FINER) )
			log.entering( 
				className, "readDeploymentOptions( String, long )", 
				new Object[]{ modelID, new Long(versionDate) } );

		try {
			// Check arguments.
			if( modelID == null || "".equals(modelID) )
				throw new IllegalArgumentException( "modelID=" + (modelID==null?"null":"\"\""));
			// A negative version date throws this before the repository is opened, so the cleanup
			// block has nothing to disconnect.
			if( versionDate < 0 )
				throw new IllegalArgumentException( "versionDate=" + versionDate );
			
			// Open connection to repository.
			repo = new LifecycleRepositoryManager();
			
			// Make sure that the version exists.
			if( ! repo.isVersion(modelID, versionDate) )
				throw new LifecycleVersionNotFoundException(modelID, versionDate);
			
			// Read the deployment options.
			result = repo.getDeploymentOptions( modelID, versionDate );
			// A successful read is never null.
			if( result == null )
				result = new Properties();
		}
		catch( IllegalArgumentException ex ) {
			// Failures are only logged, and the caller sees null.
			FFDCFilter.processException( ex, className, "302", this );
			LifecycleHelper.logIllegalArgumentException( 
				log, className, "readDeploymentOptions( String, long )", ex );
		}
		catch( SQLException ex ) {
			FFDCFilter.processException( ex, className, "303", this );
			LifecycleHelper.logNoAccessException( 
				log, className, "readDeploymentOptions( String, long )", ex );
		}
		catch( IOException ex ) {
			FFDCFilter.processException( ex, className, "304", this );
			LifecycleHelper.logException( 
				log, className, "readDeploymentOptions( String, long )", ex );
		}
		catch( LifecycleVersionNotFoundException ex ) {
			FFDCFilter.processException( ex, className, "305", this );
			LifecycleHelper.logVersionNotFoundException( 
				log, className, "readDeploymentOptions( String, long )", ex );
		}
		
		if( repo != null ) {
			repo.disconnect();
			repo = null;
		}
		
		if( log.isLoggable(Level.FINER) )
			log.exiting( 
				className, "readDeploymentOptions( String, long )", result );
		
		return result;
	}




	
	/**
	 * Saves one version's deployment options through the three-commit sequence. The result comes
	 * from LifecycleHelper and is sent as a version notification.
	 */
	public synchronized LifecycleResultsBean applyDeploymentOptions(
			String modelID, long versionDate, Properties properties ) {
		LifecycleResultsBean			result = null;
		LifecycleRepositoryManager		repo = null;
		boolean							rollback = false;
		
		if( log.isLoggable(Level.FINER) )
			log.entering( 
				className, "applyDeploymentOptions( String, long, Properties )",
				new Object[]{ modelID, new Long(versionDate), properties } );

		try {
			// Check arguments.
			if( modelID == null || "".equals(modelID) )
				throw new IllegalArgumentException( "modelID=" + (modelID==null?"null":"\"\""));
			if( versionDate < 0 )
				throw new IllegalArgumentException( "versionDate=" + versionDate );
			
			// Open connection to repository.
			repo = new LifecycleRepositoryManager();
			repo.setAutoCommit( false );
			
			// Make sure that the version exists.
			if( ! repo.isVersion(modelID, versionDate) )
				throw new LifecycleVersionNotFoundException(modelID, versionDate);
			
			// Start; from here on a failure has to be rolled back.
			rollback = true;
			// The committed failure marker comes first, so a failed save of the options remains
			// visible as a failed step.
			repo.updateStepFailed( modelID, versionDate, "applyDeploymentOptions" );
			repo.commit();
			
			// Save the deployment options.
			repo.setDeploymentOptions( modelID, versionDate, properties );
			// The options are durable from this commit on. A later failure rolls back only the
			// success marker.
			repo.commit();
			
			// Finish.
			repo.updateStepSucceeded( modelID, versionDate, "applyDeploymentOptions" );
			repo.commit();
			// Cleared only after the final commit.
			rollback = false;
			// No earlier bean exists here, so null is passed.
			result = LifecycleHelper.logStepCompleted( 
				log, className, "applyDeploymentOptions( String, long, Properties )", null,
				modelID, versionDate, "applyDeploymentOptions" );
		}
		catch( IllegalArgumentException ex ) {
			FFDCFilter.processException( ex, className, "306", this );
			result = LifecycleHelper.logIllegalArgumentException( 
				log, className, "applyDeploymentOptions( String, long, Properties )", ex );
		}
		catch( SQLException ex ) {
			FFDCFilter.processException( ex, className, "307", this );
			result = LifecycleHelper.logNoAccessException( 
				log, className, "applyDeploymentOptions( String, long, Properties )", ex );
		}
		catch( IOException ex ) {
			FFDCFilter.processException( ex, className, "308", this );
			result = LifecycleHelper.logException( 
				log, className, "applyDeploymentOptions( String, long, Properties )", ex );
		}
		catch( LifecycleStepNotFoundException ex ) {
			FFDCFilter.processException( ex, className, "309", this );
			result = LifecycleHelper.logStepNotFoundException( 
				log, className, "applyDeploymentOptions( String, long, Properties )", ex );
		}
		catch( LifecycleVersionNotFoundException ex ) {
			FFDCFilter.processException( ex, className, "310", this );
			result = LifecycleHelper.logVersionNotFoundException( 
				log, className, "applyDeploymentOptions( String, long, Properties )", ex );
		}
		
		// Cleanup runs for every caught outcome once a connection was opened.
		if( repo != null ) {
			if( rollback )
				LifecycleHelper.rollback( 
					log, className, "applyDeploymentOptions( String, long, Properties )",
					result, repo );
			LifecycleHelper.updateResult( 
				log, className, "applyDeploymentOptions( String, long, Properties )",
				modelID, versionDate, "applyDeploymentOptions", result, repo );
			repo.disconnect();
			repo = null;
		}
		
		LifecycleNotifier.sendVersionNotification( 
			modelID, versionDate, result, "mon.version.applyDeploymentOptions" );
		
		if( log.isLoggable(Level.FINER) )
			log.exiting( 
				className, "applyDeploymentOptions( String, long, Properties )", result );
		
		return result;
	}




	
	/**
	 * Starts the application bound to a version, but only when isInstalled allows it. Otherwise it
	 * returns a start-not-allowed result. It locks on lockStartStop instead of the instance and
	 * writes nothing, so there is no rollback and no updateResult.
	 */
	public LifecycleResultsBean start(
			final String modelID, final long versionDate ) {
		synchronized( lockStartStop ) {
			LifecycleResultsBean			result = null;
			LifecycleRepositoryManager		repo = null;
			
			if( log.isLoggable(Level.FINER) )
				log.entering( 
					className, "start( String, long )", 
					new Object[]{ modelID, new Long(versionDate) } );

			// Exceptions are caught from most specific to the general Exception, which takes any
			// remaining failure, including those from the privileged action.
			try {
				// Check arguments.
				if( modelID == null || "".equals(modelID) )
					throw new IllegalArgumentException( "modelID=" + (modelID==null?"null":"\"\""));
				if( versionDate < 0 )
					throw new IllegalArgumentException( "versionDate=" + versionDate );
				
				// Open connection to repository.
				repo = new LifecycleRepositoryManager();
				
				// Make sure that the version exists.
				if( ! repo.isVersion(modelID, versionDate) )
					throw new LifecycleVersionNotFoundException(modelID, versionDate);
				
				// Tell the container to start.
				if( isInstalled(modelID, versionDate, repo) ) {
					// An application name that is missing or empty is treated as an argument
					// error. That produces an illegal-argument result, not a start-failed one.
					final String application = repo.getApplication( modelID, versionDate );
					if( application == null || application.equals("") )
						throw new IllegalArgumentException( 
							"application=" + (application==null?"null":"\"\""));
					// The start runs under the system identity through runAsSystem. Any exception
					// it raises reaches the catch-all below and becomes a start-failed result.
					ContextManagerFactory.getInstance().runAsSystem (new PrivilegedExceptionAction<Object>()
                    {
                        public Object run() throws Exception
                        {
                            // Asks the server's application-management proxy over JMX to start the
                            // application by name. The two null arguments are passed unchanged.
                            return AppManagementProxy.getJMXProxyForServer().startApplication( application, null, null );
                        }
                    });
					// A completed result is produced only after the privileged call returns
					// without an exception.
					result = LifecycleHelper.logStartCompleted( 
						log, className, "start( String, long )", modelID, versionDate );
				}
				else
					result = LifecycleHelper.logStartNotAllowed( 
						log, className, "start( String, long )", modelID, versionDate );
			}
			catch( IllegalArgumentException ex ) {
				FFDCFilter.processException( ex, className, "311", this );
				result = LifecycleHelper.logIllegalArgumentException( 
					log, className, "start( String, long )", ex );
			}
			catch( SQLException ex ) {
				FFDCFilter.processException( ex, className, "312", this );
				result = LifecycleHelper.logNoAccessException( 
					log, className, "start( String, long )", ex );
			}
			catch( LifecycleVersionNotFoundException ex ) {
				// The string passed to FFDCFilter is this catch site's probe id.
				FFDCFilter.processException( ex, className, "3131", this );
				result = LifecycleHelper.logVersionNotFoundException( 
					log, className, "start( String, long )", ex );
			}
			catch( Exception ex ) {
				// Last in the chain, so it sees only exceptions not matched above, such as those
				// from the privileged start action.
				FFDCFilter.processException( ex, className, "314", this );
				result = LifecycleHelper.logStartFailed( 
					log, className, "start( String, long )", modelID, versionDate, ex );
			}
			
			// Only a disconnect is needed, because start reads from the repository but never
			// writes to it.
			if( repo != null ) {
				repo.disconnect();
				repo = null;
			}
			
			// Sent for every outcome, including when the start is not allowed.
			LifecycleNotifier.sendVersionNotification( 
				modelID, versionDate, result, "mon.version.start" );
			
			if( log.isLoggable(Level.FINER) )
				log.exiting( 
					className, "start( String, long )", result );
			
			return result;
		}
	}




	
	/**
	 * Mirror of start that stops the version's application. It is serialized with start on the
	 * same static lock and returns a stop-not-allowed result when isInstalled is false.
	 */
	public LifecycleResultsBean stop(
			final String modelID, final long versionDate ) {
		synchronized( lockStartStop ) {
			LifecycleResultsBean			result = null;
			LifecycleRepositoryManager		repo = null;
			
			if( log.isLoggable(Level.FINER) )
				log.entering( 
					className, "stop( String, long )", 
					new Object[]{ modelID, new Long(versionDate) } );
	
			try {
				// Check arguments.
				if( modelID == null || "".equals(modelID) )
					throw new IllegalArgumentException( "modelID=" + (modelID==null?"null":"\"\""));
				if( versionDate < 0 )
					throw new IllegalArgumentException( "versionDate=" + versionDate );
				
				// Open connection to repository.
				repo = new LifecycleRepositoryManager();
				
				// Make sure that the version exists.
				if( ! repo.isVersion(modelID, versionDate) )
					throw new LifecycleVersionNotFoundException(modelID, versionDate);
				
				// Tell the container to stop.
				if( isInstalled(modelID, versionDate, repo) ) {
					// The same empty-name rule as start applies, so a missing name is reported as
					// an illegal argument.
					final String application = repo.getApplication( modelID, versionDate );
					if( application == null || application.equals("") )
						throw new IllegalArgumentException( 
							"application=" + (application==null?"null":"\"\""));
					// The stop runs as the system identity. Its failures reach the catch-all and
					// become a stop-failed result.
					ContextManagerFactory.getInstance().runAsSystem(new PrivilegedExceptionAction<Object>() 
                    {
                        public Object run() throws Exception
                        {
                            // The stop request goes through the same JMX proxy, again with the two
                            // null arguments passed unchanged.
                            return AppManagementProxy.getJMXProxyForServer().stopApplication( application, null, null );
                        }
		            });
					result = LifecycleHelper.logStopCompleted( 
						log, className, "stop( String, long )", modelID, versionDate );
				}
				else
					result = LifecycleHelper.logStopNotAllowed( 
						log, className, "stop( String, long )", modelID, versionDate );
			}
			catch( IllegalArgumentException ex ) {
				FFDCFilter.processException( ex, className, "315", this );
				result = LifecycleHelper.logIllegalArgumentException( 
					log, className, "stop( String, long )", ex );
			}
			catch( SQLException ex ) {
				FFDCFilter.processException( ex, className, "316", this );
				result = LifecycleHelper.logNoAccessException( 
					log, className, "stop( String, long )", ex );
			}
			catch( LifecycleVersionNotFoundException ex ) {
				FFDCFilter.processException( ex, className, "317", this );
				result = LifecycleHelper.logVersionNotFoundException( 
					log, className, "stop( String, long )", ex );
			}
			catch( Exception ex ) {
				// Catches whatever the specific handlers above did not, including failures inside
				// the privileged stop action.
				FFDCFilter.processException( ex, className, "318", this );
				result = LifecycleHelper.logStopFailed( 
					log, className, "stop( String, long )", modelID, versionDate, ex );
			}
			
			// Disconnect only; no rollback is needed because nothing was written.
			if( repo != null ) {
				repo.disconnect();
				repo = null;
			}
			
			LifecycleNotifier.sendVersionNotification( 
				modelID, versionDate, result, "mon.version.stop" );
			
			if( log.isLoggable(Level.FINER) )
				log.exiting( 
					className, "stop( String, long )", result );
			
			return result;
		}
	}




	
	/**
	 * Checks that the version exists, then hands the work to LifecycleStopRequestTask.create
	 * together with this instance. It returns nothing, and failures are only logged. It locks on
	 * the instance, not on lockStartStop.
	 */
	public synchronized void requestStop( String modelID, long versionDate ) {
		if( log.isLoggable(Level.FINER) )
			log.entering( 
				className, "requestStop( String, long )", 
				new Object[]{ modelID, new Long(versionDate) } );
		
		LifecycleRepositoryManager		repo = null;

		// The stop task is created only after the version check passes, so a missing version never
		// produces a task.
		try {
			// Check arguments.
			if( modelID == null || "".equals(modelID) )
				throw new IllegalArgumentException( "modelID=" + (modelID==null?"null":"\"\""));
			if( versionDate < 0 )
				throw new IllegalArgumentException( "versionDate=" + versionDate );
			
			// Open connection to repository.
			repo = new LifecycleRepositoryManager();
			
			// Make sure that the version exists.
			if( ! repo.isVersion(modelID, versionDate) )
				throw new LifecycleVersionNotFoundException(modelID, versionDate);

			// Create a new record.
			LifecycleStopRequestTask.create( modelID, versionDate, this );
		}
		catch( IllegalArgumentException ex ) {
			// Like the other failure paths here, this one is only logged, because the method has
			// no return value.
			FFDCFilter.processException( ex, className, "319", this );
			LifecycleHelper.logIllegalArgumentException( 
				log, className, "requestStop( String, long )", ex );
		}
		catch( SQLException ex ) {
			FFDCFilter.processException( ex, className, "320", this );
			LifecycleHelper.logNoAccessException( 
				log, className, "requestStop( String, long )", ex );
		}
		catch( LifecycleVersionNotFoundException ex ) {
			FFDCFilter.processException( ex, className, "321", this );
			LifecycleHelper.logVersionNotFoundException( 
				log, className, "requestStop( String, long )", ex );
		}
		
		// The connection opened for the existence check is released here, after the task has been
		// created.
		if( repo != null ) {
			repo.disconnect();
			repo = null;
		}
		
		// This fires even when validation or the lookup failed, and the result is always null, so
		// the notification does not say whether a stop task was created.
		LifecycleNotifier.sendVersionNotification( 
			modelID, versionDate, null, "mon.version.requestStop" );

		if( log.isLoggable(Level.FINER) )
			log.exiting( 
				className, "requestStop( String, long )" );
	}

    /*
     * Exposes synchronized lifecycle operations on one model version: signalling that its event queue
     * has drained, counting its active monitor context instances, fetching its stored model, and
     * building its create-schema DDL script. Each public method validates its arguments, opens its own
     * LifecycleRepositoryManager and checks that the version exists before doing any work. Caught
     * failures are sent to FFDC and logged, never rethrown, so callers see only a default return value
     * (null or 0). The repository is disconnected after the catch blocks. The DBMS script directory
     * prefix, line separator and schema qualifier are computed once at class load and shared by every
     * call.
     */
	/**
	 * This method signals the server that the event queue for this model
	 * version is drained.
	 * 
	 * @param modelID The model id
	 * @param versionDate the lifecycle version date
	 */
	public synchronized void signalEventQueueDrained(String modelID, long versionDate)
	{
		// Trace.
		if (log.isLoggable(Level.FINER))
		{
			// Tracing is guarded so that the argument array and the boxed Long are built only when
			// FINER is enabled.
			log.entering(className,
					     "signalEventQueueDrained( String, long )",
					     new Object[]{modelID, new Long(versionDate)});
		}

		// Declare local variables.
		LifecycleRepositoryManager repository = null;

		// Validation, the existence check and the integration call share one try, so any of these
		// failures skips the rest of the block and falls through to the catches below.
		try
		{
			// Check arguments.
			if (modelID == null || "".equals(modelID))
			{
				// The message reports only whether the id was null or empty, for example
				// modelID="" for an empty string.
				throw new IllegalArgumentException("modelID=" + (modelID == null ? "null" : "\"\""));
			}
			// Only negative dates are rejected; a version date of 0 passes.
			if (versionDate < 0)
			{
				throw new IllegalArgumentException("versionDate=" + versionDate);
			}

			// Log request.
			if (log.isLoggable(Level.INFO))
			{
				log.logp(Level.INFO,
						 className,
						 "signalEventQueueDrained( String, long )",
						 LifecycleMessages.getMessage("LC0102", new Object[]{ modelID, LifecycleVersionDate.format(versionDate) }));
			}

			// Create repository manager.
			repository = new LifecycleRepositoryManager();

			// Fail if the model version does not exist.
			if (!repository.isVersion(modelID, versionDate))
			{
				// Existence is checked first, so MMIntegrationManager is only told about versions
				// the repository knows.
				throw new LifecycleVersionNotFoundException(modelID, versionDate);
			}

			MMIntegrationManager.eventQueueDrained(modelID, versionDate);

		}
		catch (IllegalArgumentException ex)
		{
			// Each catch site passes its own FFDC probe id, so a captured failure identifies the
			// exact point in this class where it was handled.
			FFDCFilter.processException(ex, className, "322", this);
			LifecycleHelper.logIllegalArgumentException(log, className, "signalEventQueueDrained( String, long )", ex);
		}
		catch (SQLException ex)
		{
			FFDCFilter.processException(ex, className, "323", this);
			LifecycleHelper.logNoAccessException(log, className, "signalEventQueueDrained( String, long )", ex);
		}
		catch (LifecycleVersionNotFoundException ex)
		{
			FFDCFilter.processException(ex, className, "324", this);
			LifecycleHelper.logVersionNotFoundException(log, className, "signalEventQueueDrained( String, long )", ex);
		}

		// This cleanup runs after the catch blocks rather than in a finally. After a handled
		// failure the method still disconnects, and the queue-drained notification below is still
		// sent, even when validation or the version lookup failed.
		if (repository != null)
		{
			repository.disconnect();
			repository = null;
		}

		// send the queue drained notification
		LifecycleNotifier.sendVersionNotification(modelID, versionDate, null, "mon.version.queueDrained");

		// Trace.
		if (log.isLoggable(Level.FINER))
		{
			log.exiting(className, "signalEventQueueDrained( String, long )");
		}
	}
	
	/**
	 * Get the current # active monitor context instances
	 * 
	 * @param modelID The model id
	 * @param versionDate the lifecycle version date
	 * 
	 * @return The current # active monitor context instances
	 */
	public synchronized int getActiveMCInstances(String modelID, long versionDate)
	{
		// Declare local variables.
		final String METHOD_NAME = "getActiveMCInstances( String, long )";
		// Stays 0 on every failure path and when the version's schema has not been created, so a
		// result of 0 does not by itself mean the query ran.
		int activeMCInstances = 0;
		
		// Trace.
		if (log.isLoggable(Level.FINER))
		{
			log.entering(className, METHOD_NAME, new Object[]{ modelID, new Long(versionDate) });
		}
		
		// Declared outside the try so the disconnect after the catches can reach it.
		LifecycleRepositoryManager repository = null;
		
		try
		{
			// Check arguments.
			if (modelID == null || "".equals(modelID))
			{
				throw new IllegalArgumentException("modelID=" + (modelID == null ? "null" : "\"\""));
			}
			if (versionDate < 0)
			{
				throw new IllegalArgumentException("versionDate=" + versionDate);
			}
			
			// Create repository manager.
			repository = new LifecycleRepositoryManager();

			// Determine if specified model version exists.
			if (!repository.isVersion(modelID, versionDate))
			{
				throw new LifecycleVersionNotFoundException(modelID, versionDate);
			}
			
			// The repository count is only queried once this version's schema exists; otherwise
			// the default 0 is returned.
			if (isSchemaCreated(modelID, versionDate, repository))
				activeMCInstances = repository.getActiveMCInstances(modelID, versionDate);
			
		}
		catch (IllegalArgumentException ex)
		{
			FFDCFilter.processException(ex, className, "325", this);
			LifecycleHelper.logIllegalArgumentException(log, className, METHOD_NAME, ex);
		}
		catch (SQLException ex)
		{
			FFDCFilter.processException(ex, className, "326", this);
			LifecycleHelper.logNoAccessException(log, className, METHOD_NAME, ex);
		}
		catch (LifecycleStepNotFoundException ex)
		{
			FFDCFilter.processException(ex, className, "327", this);
			LifecycleHelper.logStepNotFoundException(log, className, METHOD_NAME, ex);
		}
		catch (LifecycleVersionNotFoundException ex)
		{
			FFDCFilter.processException(ex, className, "328", this);
			LifecycleHelper.logVersionNotFoundException(log, className, METHOD_NAME, ex);
		}
		
		if (repository != null)
		{
			repository.disconnect();
			repository = null;
		}
		
		// Trace.
		if (log.isLoggable(Level.FINER))
		{
			// The result is boxed only for the FINER exit trace.
			log.exiting(className, METHOD_NAME, new Integer(activeMCInstances));
		}
		return activeMCInstances;
	}

	
	/**
	 * Get the model.
	 * 
	 * @param modelID The model id
	 * @param versionDate the lifecycle version date
	 * @return The model buffer.
	 */
	public synchronized byte[] getModel(String modelID, long versionDate)
	{
		// Trace.
		if (log.isLoggable(Level.FINER))
		{
			log.entering(className,
					     "getModel( String, long )",
					     new Object[]{modelID, new Long(versionDate)});
		}

		// Declare local variables.
		byte[] sharedModel = null;
		// A new repository manager is opened on every call and released before the method returns.
		LifecycleRepositoryManager repository = null;

		try
		{
			// Check arguments.
			if (modelID == null || "".equals(modelID))
			{
				throw new IllegalArgumentException("modelID=" + (modelID == null ? "null" : "\"\""));
			}
			if (versionDate < 0)
			{
				throw new IllegalArgumentException("versionDate=" + versionDate);
			}

			// Create repository manager.
			repository = new LifecycleRepositoryManager();

			// Do not include non-existent model version.
			if (!repository.isVersion(modelID, versionDate))
			{
				throw new LifecycleVersionNotFoundException(modelID, versionDate);
			}

			// Include the model.
			sharedModel = repository.getModel(modelID, versionDate);

			// do not return null byte arrays.
			if (sharedModel == null)
			{
				// A version with no stored model yields an empty array. A caught failure leaves
				// sharedModel null, which lets callers tell those two cases apart.
				sharedModel = new byte[0];
			}
		}
		catch (IllegalArgumentException ex)
		{
			FFDCFilter.processException(ex, className, "329", this);
			LifecycleHelper.logIllegalArgumentException(log, className, "getModel( String, long )", ex);
		}
		catch (SQLException ex)
		{
			FFDCFilter.processException(ex, className, "330", this);
			LifecycleHelper.logNoAccessException(log, className, "getModel( String, long )", ex);
		}
		catch (LifecycleVersionNotFoundException ex)
		{
			FFDCFilter.processException(ex, className, "331", this);
			LifecycleHelper.logVersionNotFoundException(log, className, "getModel( String, long )", ex);
		}

		if (repository != null)
		{
			repository.disconnect();
			repository = null;
		}

		// Trace.
		if (log.isLoggable(Level.FINER))
		{
			log.exiting(className, "getModel( String, long )", sharedModel);
		}
		// Returns null if any check or repository call failed.
		return sharedModel;
	}

	/**
	 * Get the create schema script.
	 * 
	 * @param modelID The model id
	 * @param versionDate the lifecycle version date
	 */
	public synchronized byte[] getCreateSchemaScript(String modelID, long versionDate)
	{
		// Trace.
		if (log.isLoggable(Level.FINER))
		{
			log.entering(className,
						 "getCreateSchemaScript( String, long )",
						 new Object[]{modelID, new Long(versionDate)});
		}

		// Declare local variables.
		byte[] schemaDDL = null;
		// createUnionViews is set only by the inner generation step and is written into the script
		// unconditionally.
		byte[] createUnionViews = null;
		// dropUnionViews stays null when no schema exists yet for the model, and that null later
		// causes the drop section to be skipped.
		byte[] dropUnionViews = null;
		// Becomes true only after the union views are generated and the names are stored; the
		// whole script assembly is gated on it.
		boolean namesUpdated = false;
		LifecycleRepositoryManager repository = null;

		try
		{
			// Check arguments.
			if (modelID == null || "".equals(modelID))
			{
				throw new IllegalArgumentException("modelID=" + (modelID == null ? "null" : "\"\""));
			}
			if (versionDate < 0)
			{
				throw new IllegalArgumentException("versionDate=" + versionDate);
			}

			// Create repository manager.  And, turn off auto-commit, so we can
			// pass out the updated string names which are then saved.
			repository = new LifecycleRepositoryManager();
			// Auto-commit is switched off before any read, so the name lookups, the setNames
			// update and the schema read all run on the repository's non-auto-commit connection.
			repository.setAutoCommit(false);
			
			// fail if doesn't exist
			if(!repository.isVersion(modelID, versionDate))
				throw new LifecycleVersionNotFoundException(modelID, versionDate);
			
			// Failures in this inner block, including the IOExceptions thrown just below, are
			// handled by its own catches. They leave namesUpdated false, so the method returns
			// null without assembling any script.
			try
			{

				// get the model string names
				Properties names = repository.getNames(modelID);

				// if the model schema already exists then create script for dropping union views
				if (isSchemaCreated(modelID, repository))
				{
					// The two-argument check decides whether drop views are needed. The
					// three-argument check for this specific version is passed on to getModels and
					// getNames for the drop script only.
					boolean schemaCreated = isSchemaCreated(modelID, versionDate, repository);
					// The same names Properties object goes to both generators and is then saved
					// with setNames, so any assignments the generators add to it are written back
					// to the repository.
					dropUnionViews = SchemaGenerator.genDropUnionViews(modelID,
																	   this.getModels(modelID, versionDate, schemaCreated, repository),
																	   versionDate,
																	   this.getNames(modelID, versionDate, schemaCreated, repository),
																	   names);
					// A null result from the generator is treated as a missing script. It is
					// raised as an IOException, which the inner catch (Exception) handles rather
					// than the outer IOException catch.
					if (dropUnionViews == null)  throw new IOException("Model ["+modelID+"] version ["+LifecycleVersionDate.format(versionDate)+"] script [dropUnionViews.ddl] not found.");
				}

				// create script for creating new union views, and fail if we don't have script content.
				createUnionViews = SchemaGenerator.genCreateUnionViews(modelID,
																	   this.getModels(modelID, versionDate, true, repository),
																	   versionDate,
																	   this.getNames(modelID, versionDate, true, repository),
																	   names);
				// The create call always passes true to getModels and getNames, so the new union
				// views are generated as if this version's schema already exists.
				if (createUnionViews == null)  throw new IOException("Model ["+modelID+"] version ["+LifecycleVersionDate.format(versionDate)+"] script [createUnionViews.ddl] not found.");

				// update repository string name assignments...
				repository.setNames(modelID, names);

				// names saved, so the script can be generated
				namesUpdated=true;

			}
			catch (SchemaGenerationException ex)
			{
				// Handled here, generation errors stop script assembly but still reach the
				// disconnect below.
				FFDCFilter.processException(ex, className, "332", this);
				LifecycleHelper.logException(log, className, "getCreateSchemaScript( String, long )", ex);
			}
			catch (Exception ex)
			{
				// Also catches SQLExceptions from getNames, setNames and the schema checks inside
				// this block, so those never reach the outer SQLException handler.
				FFDCFilter.processException(ex, className, "333", this);
				LifecycleHelper.logException(log, className, "getCreateSchemaScript( String, long )", ex);
			}

			// create union tables and retrieve schema buffer.
			if (namesUpdated)
			{
				// Get the zip file from the repository.
				byte[] schemaBytes = repository.getSchema(modelID, versionDate);

				// Generate schema script using the specified schema.
				ByteArrayOutputStream contents = new ByteArrayOutputStream();

				// only create model schema if it doesn't yet exist
				if (!isSchemaCreated(modelID, repository))
				{
					// append DDL from the Shared model DBMS scripts file
					contents.write(LifecycleDDLHandler.replaceVars(LifecycleDDLHandler.extractDDLFromZip(DBMS_URI_DBSCRIPTS + "createModel.ddl", schemaBytes), schema));
					// Fragments are appended in a fixed order: model tables (only when the model
					// has no schema yet), versioned tables, dropped union views, new union views,
					// and the completion script. Each one has the schema qualifier substituted and
					// is followed by the platform line separator so that consecutive scripts do
					// not run together.
					contents.write(LINE_FEED);

					// Appends and skips are traced at FINEST only, naming each script so the final
					// script's makeup can be reconstructed from the log.
					if (log.isLoggable(Level.FINEST))
					{
						log.logp(Level.FINEST,
								 className,
								 "getCreateSchemaScript( String, long )",
								 "Model ["+modelID+"] version ["+LifecycleVersionDate.format(versionDate)+"] script ["+DBMS_URI_DBSCRIPTS + "createModel.ddl"+"] appended.");
					}
				}
				else if (log.isLoggable(Level.FINEST))
				{
					log.logp(Level.FINEST,
							 className,
							 "getCreateSchemaScript( String, long )",
							 "Model ["+modelID+"] version ["+LifecycleVersionDate.format(versionDate)+"] script ["+DBMS_URI_DBSCRIPTS + "createModel.ddl"+"] skipped.");
				}

				// always create versioned tables
				contents.write(LifecycleDDLHandler.replaceVars(LifecycleDDLHandler.extractDDLFromZip(DBMS_URI_DBSCRIPTS + "createVersion.ddl", schemaBytes), schema));
				// Versioned tables are extracted from the same stored archive under the
				// DBMS-specific directory prefix and are included on every call.
				contents.write(LINE_FEED);

				if (log.isLoggable(Level.FINEST))
				{
					log.logp(Level.FINEST,
							 className,
							 "getCreateSchemaScript( String, long )",
							 "Model ["+modelID+"] version ["+LifecycleVersionDate.format(versionDate)+"] script ["+DBMS_URI_DBSCRIPTS + "createVersion.ddl"+"] appended.");
				}

				// drop previous union views, if any, then create the new ones
				if (dropUnionViews != null)
				{
					// Views from earlier versions are dropped before the new union views are
					// created. This is only done when the model already had a schema at the
					// earlier check.
					contents.write(LifecycleDDLHandler.replaceVars(dropUnionViews, schema));
					contents.write(LINE_FEED);

					if (log.isLoggable(Level.FINEST))
					{
						log.logp(Level.FINEST,
								 className,
								 "getCreateSchemaScript( String, long )",
								 "Model ["+modelID+"] version ["+LifecycleVersionDate.format(versionDate)+"] script ["+"dropUnionViews.ddl"+"] appended.");
					}
				}
				else if (log.isLoggable(Level.FINEST))
				{
					log.logp(Level.FINEST,
							 className,
							 "getCreateSchemaScript( String, long )",
							 "Model ["+modelID+"] version ["+LifecycleVersionDate.format(versionDate)+"] script ["+"dropUnionViews.ddl"+"] skipped.");
				}
				// Generated by SchemaGenerator rather than extracted from the archive, but it gets
				// the same schema substitution.
				contents.write(LifecycleDDLHandler.replaceVars(createUnionViews, schema));
				contents.write(LINE_FEED);

				if (log.isLoggable(Level.FINEST))
				{
					log.logp(Level.FINEST,
							 className,
							 "getCreateSchemaScript( String, long )",
							 "Model ["+modelID+"] version ["+LifecycleVersionDate.format(versionDate)+"] script ["+"createUnionViews.ddl"+"] appended.");
				}

				// append DDL from the Shared model DBMS scripts file
				contents.write(LifecycleDDLHandler.replaceVars(LifecycleDDLHandler.extractDDLFromZip(DBMS_URI_DBSCRIPTS + "createSchemaComplete.ddl", schemaBytes), schema));
				// The completion script always comes last, after every table and view statement.
				contents.write(LINE_FEED);

				if (log.isLoggable(Level.FINEST))
				{
					log.logp(Level.FINEST,
							 className,
							 "getCreateSchemaScript( String, long )",
							 "Model ["+modelID+"] version ["+LifecycleVersionDate.format(versionDate)+"] script ["+DBMS_URI_DBSCRIPTS + "createSchemaComplete.ddl"+"] appended.");
				}

				// get DDL bytes
				schemaDDL = contents.toByteArray();

				// do not return null byte arrays.
				if (schemaDDL == null)
				{
					schemaDDL = new byte[0];
				}
			}
		}
		catch (IllegalArgumentException ex)
		{
			// The outer catches cover argument errors, the existence check, the getSchema read and
			// IOExceptions from extracting or writing DDL; all of them leave schemaDDL null.
			FFDCFilter.processException(ex, className, "334", this);
			LifecycleHelper.logIllegalArgumentException(log, className, "getCreateSchemaScript( String, long )", ex);
		}
		catch (SQLException ex)
		{
			FFDCFilter.processException(ex, className, "335", this);
			LifecycleHelper.logNoAccessException(log, className, "getCreateSchemaScript( String, long )", ex);
		}
		catch (IOException ex)
		{
			FFDCFilter.processException(ex, className, "336", this);
			LifecycleHelper.logException(log, className, "getCreateSchemaScript( String, long )", ex);
		}
		catch (LifecycleStepNotFoundException ex)
		{
			FFDCFilter.processException(ex, className, "337", this);
			LifecycleHelper.logStepNotFoundException(log, className, "getCreateSchemaScript( String, long )", ex);
		}
		catch (LifecycleVersionNotFoundException ex)
		{
			FFDCFilter.processException(ex, className, "338", this);
			LifecycleHelper.logVersionNotFoundException(log, className, "getCreateSchemaScript( String, long )", ex);
		}
		catch (LifecycleModelNotFoundException ex)
		{
			FFDCFilter.processException(ex, className, "339", this);
			LifecycleHelper.logModelNotFoundException(log, className, "getCreateSchemaScript( String, long )", ex);
		}

		// Runs whether or not the script was built, releasing the connection that has auto-commit
		// turned off.
		if (repository != null)
		{
			repository.disconnect();
			repository = null;
		}

		// Trace.
		if (log.isLoggable(Level.FINER))
		{
			log.exiting(className, "getCreateSchemaScript( String, long )", schemaDDL);
		}
		// Returns the concatenated script, or null when validation, generation or assembly failed.
		return schemaDDL;
	}

    /*
     * Creates and removes the database tables and union views for one version of a monitor model,
     * using script archives and names stored through a LifecycleRepositoryManager. Class-level
     * constants are set from the DBMS type when the class loads, and they choose the statement
     * delimiters and the archive folder for DB2 on z/OS, other DB2, Derby or Oracle.
     * runCreateSchemaScripts runs its scripts against the database and records the step outcome in the
     * repository. getDeleteSchemaScript runs nothing: it joins the drop scripts into bytes and returns
     * them. Both methods are synchronized on the instance, open their own repository connection with
     * auto-commit off, and disconnect it before returning.
     */
	/**
	 * Runs the create schema scripts of a model version, including the union views.
	 *
	 * @param  modelId  Model identifier
	 * @param  versionDate  Version date
	 * @return  Lifecycle results identifying the nature of lifecycle action
	 */
    public synchronized LifecycleResultsBean runCreateSchemaScripts(String     modelId,
																	        long       versionDate)
	{
		// Entry and exit tracing happen only at FINER or finer, so the argument array and the
		// boxed Long are built only when they will be logged.
		if (log.isLoggable(Level.FINER)) {
			log.entering(className, "runCreateSchemaScripts( String, long )", new Object[] { modelId, new Long(versionDate) });
		}

        // --------------- Initializing
		LifecycleResultsBean           out_results   = null;
		// All of these are declared outside the try so the cleanup after the catch blocks can see
		// the connection, the rollback flag and the current step.
		LifecycleRepositoryManager     out_rep       = null;
		Statement                      out_statement = null;
		// This flag is true only between committing the failed marker and committing the succeeded
		// marker, so cleanup rolls back only work left uncommitted by an error in that window.
		boolean                        rollback      = false;
		// Before each script runs, this label is changed to name that script, and the SQLException
		// handler reports it. For example, a failure in the version script on DB2 outside z/OS
		// reports "runCreateSchemaScript_db2/createVersion.ddl".
		String                         step          = "runCreateSchemaScript";

		// Every exception caught below becomes a results bean, so callers never see a checked
		// exception from this method.
		try
		{
	        // --------------- Parameter validation
			if (modelId == null || "".equals(modelId)) throw new IllegalArgumentException("modelID=" + ((modelId == null) ? "null" : "\"\""));
			// Zero is an accepted version date; only negative values are rejected.
			if (versionDate < 0) throw new IllegalArgumentException("versionDate=" + versionDate);

	        // --------------- Connecting to the repository and verifying
            out_rep = new LifecycleRepositoryManager();
            // With auto-commit off, the step markers, the saved names and the DDL work become
            // permanent only at the explicit commit calls.
            out_rep.setAutoCommit(false);
            // The version must exist before any precondition is checked; otherwise the
            // version-not-found handler builds the result.
            if (!out_rep.isVersion(modelId, versionDate)) throw new LifecycleVersionNotFoundException(modelId, versionDate);

	        // --------------- Verifying preconditions
            String condition = isDB2_ZOS() ? "isDB2_ZOS=true"
            				 : isSchemaCreated(modelId, versionDate, out_rep) ? "isSchemaCreated=true"
            				 : !isInstalled(modelId, versionDate, out_rep) ? "isInstalled=false"
            				 : null;
			// condition holds the first refusal reason, checked in a fixed order: DB2 on z/OS,
			// then a schema that already exists, then a version that is not installed. Null means
			// the step may run, and any other value is passed to logStepNotAllowed as the reason.
			if (condition == null)
			{
		    	// --------------- Running the scripts
		    	rollback = true;
		    	// The step is marked failed and committed before any DDL runs, so if the run stops
		    	// partway the repository still shows a failure. Only the success marker written
		    	// later replaces it.
		    	out_rep.updateStepFailed(modelId, versionDate, "runCreateSchemaScript");
		    	out_rep.commit();
				Properties names = null;
				byte[] dropScript = null;
				byte[] createScript = null;
				boolean doRun = false;
				// Script generation has its own try, so a generator failure produces a step-failed
				// result and leaves doRun false, so no DDL runs. Because rollback stays true,
				// cleanup still rolls back.
				try
				{
					names = out_rep.getNames(modelId);
					// This two-argument overload asks whether the model already has a schema from
					// some version. For a model's first version dropScript stays null, and the
					// drop step below is skipped.
					if (isSchemaCreated(modelId, out_rep)) {
						// The drop script uses the false form of getModels and getNames, and the
						// create script uses the true form. Both receive the same names
						// Properties.
						dropScript = SchemaGenerator.genDropUnionViews(modelId, getModels(modelId, versionDate, false, out_rep), versionDate, getNames(modelId, versionDate, false, out_rep), names);
						if (dropScript == null) throw new IOException("Model [" + modelId + "] version [" + LifecycleVersionDate.format(versionDate) + "] script [dropUnionViews.ddl] not found.");
					}
					createScript = SchemaGenerator.genCreateUnionViews(modelId, getModels(modelId, versionDate, true, out_rep), versionDate, getNames(modelId, versionDate, true, out_rep), names);
					if (createScript == null) throw new IOException("Model [" + modelId + "] version [" + LifecycleVersionDate.format(versionDate) + "] script [createUnionViews.ddl] not found.");
					// The names object is written back only after both scripts are generated
					// without error, and it is committed together with the DDL work.
					out_rep.setNames(modelId, names);
					doRun = true;
				}
				catch (SchemaGenerationException e) { FFDCFilter.processException(e, className, "340", this); out_results = LifecycleHelper.logStepFailed(log, className, "runCreateSchemaScripts( String, long )", null, modelId, versionDate, "runCreateSchemaScript", e); }
				catch (Exception e) { FFDCFilter.processException(e, className, "341", this); out_results = LifecycleHelper.logStepFailed(log, className, "runCreateSchemaScripts( String, long )", null, modelId, versionDate, "runCreateSchemaScript", e); }
				if (doRun)
				{
					// The stored archive holds a folder for each DBMS. extractDDLFromZip reads one
					// entry from it, such as "db2/createModel.ddl" or "oracle/createVersion.ddl".
					byte[] in_scripts = out_rep.getSchema(modelId, versionDate);
					out_statement = out_rep.createStatement();
					try
					{
						// Model-level objects are created once per model; later versions of the
						// same model go straight to the version script.
						if (!isSchemaCreated(modelId, out_rep)) {
							step = "runCreateSchemaScript_" + DBMS_URI_DBSCRIPTS + "createModel.ddl";
							// replaceVars inserts the schema qualifier from ProfileUtil, and
							// executeDDL receives both delimiters: "@" and "@" on DB2, ";" and "/"
							// on Oracle, ";" and null on Derby.
							LifecycleDDLHandler.executeDDL(
        						LifecycleDDLHandler.replaceVars(
        							LifecycleDDLHandler.extractDDLFromZip(DBMS_URI_DBSCRIPTS + "createModel.ddl", in_scripts), schema),
        							DBMS_DELIMITER,
        							DBMS_DELIMITER_SP,
        							out_statement);
        					if (log.isLoggable(Level.FINEST)) {
			                    log.logp(Level.FINEST, className, "runCreateSchemaScripts( String, long )",
        					        "Model [" + modelId + "] version [" + LifecycleVersionDate.format(versionDate) + "] script [" + DBMS_URI_DBSCRIPTS + "createModel.ddl] executed.");
        					}
						} else {
        					if (log.isLoggable(Level.FINEST)) {
			                    log.logp(Level.FINEST, className, "runCreateSchemaScripts( String, long )",
				                    	"Model [" + modelId + "] version [" + LifecycleVersionDate.format(versionDate) + "] script [" + DBMS_URI_DBSCRIPTS + "createModel.ddl] skipped.");
        					}
						}
						// The version script always runs, after the model script, because the
						// version objects depend on the model-level objects.
						step = "runCreateSchemaScript_" + DBMS_URI_DBSCRIPTS + "createVersion.ddl";
						LifecycleDDLHandler.executeDDL(
							LifecycleDDLHandler.replaceVars(
								LifecycleDDLHandler.extractDDLFromZip(DBMS_URI_DBSCRIPTS + "createVersion.ddl", in_scripts), schema),
									DBMS_DELIMITER,
									DBMS_DELIMITER_SP,
									out_statement);
						if (log.isLoggable(Level.FINEST)) {
		                    log.logp(Level.FINEST, className, "runCreateSchemaScripts( String, long )",
        					    "Model [" + modelId + "] version [" + LifecycleVersionDate.format(versionDate) + "] script [" + DBMS_URI_DBSCRIPTS + "createVersion.ddl] executed.");
						}
						// The union views are dropped before they are created again, so the new
						// views can be built under the same names across all versions.
						if (dropScript != null) {
							step = "runCreateSchemaScript_dropUnionViews.ddl";
							LifecycleDDLHandler.executeDDL(LifecycleDDLHandler.replaceVars(dropScript, schema), DBMS_DELIMITER, DBMS_DELIMITER_SP, out_statement);
        					if (log.isLoggable(Level.FINEST)) {
			                    log.logp(Level.FINEST, className, "runCreateSchemaScripts( String, long )",
        					        "Model [" + modelId + "] version [" + LifecycleVersionDate.format(versionDate) + "] script [dropUnionViews.ddl] executed.");
        					}
						} else {
        					if (log.isLoggable(Level.FINEST)) {
			                    log.logp(Level.FINEST, className, "runCreateSchemaScripts( String, long )",
				                    "Model [" + modelId + "] version [" + LifecycleVersionDate.format(versionDate) + "] script [dropUnionViews.ddl] skipped.");
        					}
						}
						step = "runCreateSchemaScript_createUnionViews.ddl";
						LifecycleDDLHandler.executeDDL(LifecycleDDLHandler.replaceVars(createScript, schema), DBMS_DELIMITER, DBMS_DELIMITER_SP, out_statement);
    					if (log.isLoggable(Level.FINEST)) {
		                    log.logp(Level.FINEST, className, "runCreateSchemaScripts( String, long )",
    	    				    "Model [" + modelId + "] version [" + LifecycleVersionDate.format(versionDate) + "] script [createUnionViews.ddl] executed.");
    					}
    					// This commit covers the DDL work and the saved names before the step is
    					// marked succeeded.
    					out_rep.commit();
    				} catch (IOException e) { throw e; } finally { if (out_statement  != null) { out_statement.close(); } }
    				out_rep.updateStepSucceeded(modelId, versionDate, "runCreateSchemaScript");
    				out_rep.commit();
    				// Cleared only after the success marker is committed, so cleanup does not roll
    				// back a finished step.
    				rollback = false;
    				// When the version's application is started, a bean with message LC0120 is
    				// passed in. Otherwise logStepCompleted receives null and builds the result
    				// itself.
    				if (MMIntegrationManager.isStarted(out_rep.getApplication(modelId, versionDate)))
    				{
    					out_results = new LifecycleResultsBean(0L, null, new String[] { LifecycleMessages.getMessage("LC0120", new Object[] { modelId, LifecycleVersionDate.format(versionDate) }) });
	        		}
    				out_results = LifecycleHelper.logStepCompleted(log, className, "runCreateSchemaScripts( String, long )", out_results, modelId, versionDate, "runCreateSchemaScript");
				}
			}
	        else { out_results = LifecycleHelper.logStepNotAllowed(log, className, "runCreateSchemaScripts( String, long )", null, modelId, versionDate, "runCreateSchemaScript", condition); }
		}

        // --------------- Exception handling
		catch (IllegalArgumentException e) { FFDCFilter.processException(e, className, "342", this); out_results = LifecycleHelper.logIllegalArgumentException(log, className, "runCreateSchemaScripts( String, long )", e); }
		catch (SQLException e) { FFDCFilter.processException(e, className, "343", this); out_results = LifecycleHelper.logStepFailed(log, className, "runCreateSchemaScripts( String, long )", null, modelId, step, e); }
		catch (IOException e) { FFDCFilter.processException(e, className, "344", this); out_results = LifecycleHelper.logException(log, className, "runCreateSchemaScripts( String, long )", e); }
		catch (LifecycleStepNotFoundException e) { FFDCFilter.processException(e, className, "345", this); out_results = LifecycleHelper.logStepNotFoundException(log, className, "runCreateSchemaScripts( String, long )", e); }
		catch (LifecycleVersionNotFoundException e) { FFDCFilter.processException(e, className, "346", this); out_results = LifecycleHelper.logVersionNotFoundException(log, className, "runCreateSchemaScripts( String, long )", e); }
		catch (LifecycleModelNotFoundException e) { FFDCFilter.processException(e, className, "347", this); out_results = LifecycleHelper.logModelNotFoundException(log, className, "runCreateSchemaScripts( String, long )", e); }

        // --------------- Cleaning up and disconnecting
		if (out_rep != null)
		{
			// Cleanup runs after every outcome. After an optional rollback, updateResult records
			// out_results in the repository before the connection closes.
			if (rollback) LifecycleHelper.rollback(log, className, "runCreateSchemaScripts( String, long )", out_results, out_rep);
			LifecycleHelper.updateResult(log, className, "runCreateSchemaScripts( String, long )", modelId, versionDate, "runCreateSchemaScript", out_results, out_rep);
			out_rep.disconnect();
			out_rep = null;
		}
		// The notification is sent even when no connection was opened, for example after an
		// invalid argument, and it carries whatever result the handlers produced.
		LifecycleNotifier.sendVersionNotification(modelId, versionDate, out_results, "mon.version.runCreateSchemaScript");

        // --------------- Returning
		if (log.isLoggable(Level.FINER)) {
        	log.exiting(className, "runCreateSchemaScripts( String, long )", out_results);
        }
		return out_results;
    }

	/**
	 * Returns delete schema script.
	 *
	 * @param  modelId  Model identifier
	 * @param  versionDate  Version date
	 * @return  Script bytes; <code>null</code> on failure
	 */
    public synchronized byte[] getDeleteSchemaScript(String    modelId,
												     long      versionDate)
    {
		if (log.isLoggable(Level.FINER)) {
        	log.entering(className, "getDeleteSchemaScript( String, long )", new Object[] { modelId, new Long(versionDate) });
        }

        // --------------- Initializing
		byte[]                         out_script    = null;
		// Unlike the create method, this one records no step markers and never rolls back.
		LifecycleRepositoryManager     out_rep       = null;

		// Every failure is logged and swallowed, and the helpers' return values are ignored, so
		// out_script stays null and null is how callers detect failure.
		try
		{
	        // --------------- Parameter validation
			if (modelId == null || "".equals(modelId)) throw new IllegalArgumentException("modelID=" + ((modelId == null) ? "null" : "\"\""));
			// As in the create method, zero passes and only a negative date is rejected.
			if (versionDate < 0) throw new IllegalArgumentException("versionDate=" + versionDate);

	        // --------------- Connecting to the repository and verifying
            out_rep = new LifecycleRepositoryManager();
            out_rep.setAutoCommit(false);
            // The version must exist before any script is generated.
            if (!out_rep.isVersion(modelId, versionDate)) throw new LifecycleVersionNotFoundException(modelId, versionDate);

           	// --------------- Generating the script
			Properties names = null;
			byte[] dropScript = null;
			byte[] createScript = null;
			boolean doBuild = false; 
			try
			{
				names = out_rep.getNames(modelId);
				// This mirrors the create method: here the drop script uses the true form of
				// getModels and getNames, and the create script uses the false form.
				dropScript = SchemaGenerator.genDropUnionViews(modelId, getModels(modelId, versionDate, true, out_rep), versionDate, getNames(modelId, versionDate, true, out_rep), names);
				if (dropScript == null) throw new IOException("Model [" + modelId + "] version [" + LifecycleVersionDate.format(versionDate) + "] script [dropUnionViews.ddl] not found.");
				// The create script is generated only when the version's schema is not deletable.
				// When it is deletable, dropModel.ddl is appended further down instead, so exactly
				// one of the two appears in the output.
				if (!isSchemaDeletable(modelId, versionDate, out_rep)) {
					createScript = SchemaGenerator.genCreateUnionViews(modelId, getModels(modelId, versionDate, false, out_rep), versionDate, getNames(modelId, versionDate, false, out_rep), names);
					if (createScript == null) throw new IOException("Model [" + modelId + "] version [" + LifecycleVersionDate.format(versionDate) + "] script [createUnionViews.ddl] not found.");
				}
				// As in the create method, the names are written back only after every needed
				// script has been generated.
				out_rep.setNames(modelId, names);
				doBuild = true;
			}
			catch (SchemaGenerationException e) { FFDCFilter.processException(e, className, "348", this); LifecycleHelper.logException(log, className, "getDeleteSchemaScript( String, long )", e); }
			catch (Exception e) { FFDCFilter.processException(e, className, "349", this); LifecycleHelper.logException(log, className, "getDeleteSchemaScript( String, long )", e); }
			// doBuild is false after any generation failure, so nothing is appended and the method
			// returns null.
			if (doBuild)
			{
		        byte[] scripts = out_rep.getSchema(modelId, versionDate);
		        // Scripts are appended in this order: dropUnionViews, then dropDmsArtifacts when
		        // DMS is enabled, then dropVersion, then either createUnionViews or dropModel,
		        // then deleteSchemaComplete. A platform line separator follows each one so the
		        // last statement of one script does not run into the first statement of the next.
		        ByteArrayOutputStream baos = new ByteArrayOutputStream();
		        baos.write(LifecycleDDLHandler.replaceVars(dropScript, schema)); baos.write(LINE_FEED);
				if (log.isLoggable(Level.FINEST)) {
		            log.logp(Level.FINEST, className, "getDeleteSchemaScript( String, long )",
			                    	"Model [" + modelId + "] version [" + LifecycleVersionDate.format(versionDate) + "] script [dropUnionViews.ddl] appended.");
				}
		        // DMS scripts come from a separate archive returned by getDMS, read from the
		        // DBMS_URI_DMS folder. That folder is defined only for DB2 and Oracle, not Derby.
		        if (isDMSEnabled(modelId, versionDate, out_rep)) {
			        baos.write(LifecycleDDLHandler.replaceVars(LifecycleDDLHandler.extractDDLFromZip(DBMS_URI_DMS + "dropDmsArtifacts.ddl", out_rep.getDMS(modelId, versionDate)), schema)); baos.write(LINE_FEED);
					if (log.isLoggable(Level.FINEST)) {
			            log.logp(Level.FINEST, className, "getDeleteSchemaScript( String, long )",
          					    "Model [" + modelId + "] version [" + LifecycleVersionDate.format(versionDate) + "] script [" + DBMS_URI_DMS + "dropDmsArtifacts.ddl] appended.");
					}
				} else {
					if (log.isLoggable(Level.FINEST)) {
			            log.logp(Level.FINEST, className, "getDeleteSchemaScript( String, long )",
				                    	"Model [" + modelId + "] version [" + LifecycleVersionDate.format(versionDate) + "] script [" + DBMS_URI_DMS + "dropDmsArtifacts.ddl] skipped.");
					}
		        }
		        // The version's tables are dropped after its union views and DMS artifacts.
		        baos.write(LifecycleDDLHandler.replaceVars(LifecycleDDLHandler.extractDDLFromZip(DBMS_URI_DBSCRIPTS + "dropVersion.ddl", scripts), schema)); baos.write(LINE_FEED);
				if (log.isLoggable(Level.FINEST)) {
		            log.logp(Level.FINEST, className, "getDeleteSchemaScript( String, long )",
			                    "Model [" + modelId + "] version [" + LifecycleVersionDate.format(versionDate) + "] script [" + DBMS_URI_DBSCRIPTS + "dropVersion.ddl] appended.");
				}
				// createScript is non-null exactly when the version was not deletable.
				if (createScript != null) {
			        baos.write(LifecycleDDLHandler.replaceVars(createScript, schema)); baos.write(LINE_FEED);
					if (log.isLoggable(Level.FINEST)) {
			            log.logp(Level.FINEST, className, "getDeleteSchemaScript( String, long )",
					            	"Model [" + modelId + "] version [" + LifecycleVersionDate.format(versionDate) + "] script [createUnionViews.ddl] appended.");
					}
				} else {
					if (log.isLoggable(Level.FINEST)) {
			            log.logp(Level.FINEST, className, "getDeleteSchemaScript( String, long )",
   				                	"Model [" + modelId + "] version [" + LifecycleVersionDate.format(versionDate) + "] script [createUnionViews.ddl] skipped.");
					}
				}
				// Deletability is checked again here, with the same arguments as the earlier check
				// that decided whether a create script was needed.
				if (isSchemaDeletable(modelId, versionDate, out_rep)) {
					baos.write(LifecycleDDLHandler.replaceVars(LifecycleDDLHandler.extractDDLFromZip(DBMS_URI_DBSCRIPTS + "dropModel.ddl", scripts), schema)); baos.write(LINE_FEED);
    				if (log.isLoggable(Level.FINEST)) {
		                log.logp(Level.FINEST, className, "getDeleteSchemaScript( String, long )",
	                        	"Model [" + modelId + "] version [" + LifecycleVersionDate.format(versionDate) + "] script [" + DBMS_URI_DBSCRIPTS + "dropModel.ddl] appended.");
    				}
				} else {
        			if (log.isLoggable(Level.FINEST)) {
		                    log.logp(Level.FINEST, className, "getDeleteSchemaScript( String, long )",
						        "Model [" + modelId + "] version [" + LifecycleVersionDate.format(versionDate) + "] script [" + DBMS_URI_DBSCRIPTS + "dropModel.ddl] skipped.");
        			}
				}
			    // The completion script is always appended last, after every drop script.
			    baos.write(LifecycleDDLHandler.replaceVars(LifecycleDDLHandler.extractDDLFromZip(DBMS_URI_DBSCRIPTS + "deleteSchemaComplete.ddl", scripts), schema)); baos.write(LINE_FEED);
    			if (log.isLoggable(Level.FINEST)) {
		            log.logp(Level.FINEST, className, "getDeleteSchemaScript( String, long )",
	                        	"Model [" + modelId + "] version [" + LifecycleVersionDate.format(versionDate) + "] script [" + DBMS_URI_DBSCRIPTS + "deleteSchemaComplete.ddl] appended.");
    			}
			    // Example for DB2 outside z/OS with DMS off and a deletable schema: the output is
			    // dropUnionViews, db2/dropVersion.ddl, db2/dropModel.ddl and
			    // db2/deleteSchemaComplete.ddl, each followed by the line separator.
			    out_script = baos.toByteArray();
			    if (out_script == null) out_script = new byte[0];
			}
		}

        // --------------- Exception handling
		catch (IllegalArgumentException e) { FFDCFilter.processException(e, className, "350", this); LifecycleHelper.logIllegalArgumentException(log, className, "getDeleteSchemaScript( String, long )", e); }
		catch (SQLException e) { FFDCFilter.processException(e, className, "351", this); LifecycleHelper.logNoAccessException(log, className, "getDeleteSchemaScript( String, long )", e); }
		catch (IOException e) { FFDCFilter.processException(e, className, "352", this); LifecycleHelper.logException(log, className, "getDeleteSchemaScript( String, long )", e); }
		catch (LifecycleStepNotFoundException e) { FFDCFilter.processException(e, className, "353", this); LifecycleHelper.logStepNotFoundException(log, className, "getDeleteSchemaScript( String, long )", e); }
		catch (LifecycleVersionNotFoundException e) { FFDCFilter.processException(e, className, "354", this); LifecycleHelper.logVersionNotFoundException(log, className, "getDeleteSchemaScript( String, long )", e); }
		catch (LifecycleModelNotFoundException e) { FFDCFilter.processException(e, className, "355", this); LifecycleHelper.logModelNotFoundException(log, className, "getDeleteSchemaScript( String, long )", e); }

        // --------------- Cleaning up and disconnecting
		if (out_rep != null)
		{
			// The connection is closed on every path that opened it, whether or not a script was
			// built.
			out_rep.disconnect();
			out_rep = null;
		}

        // --------------- Returning
		if (log.isLoggable(Level.FINER)) {
        	log.exiting(className, "getDeleteSchemaScript( String, long )", out_script);
        }
		return out_script;
    }

    /*
     * Runs two lifecycle operations for a monitor model version against the database: dropping the
     * version's database artifacts, and assembling a script that enables DMS for it. Both methods
     * check their arguments, open a LifecycleRepositoryManager with auto-commit off, and generate
     * union view DDL through SchemaGenerator. They read per-database DDL entries out of zipped
     * archives held in the repository and put in the schema qualifier with
     * LifecycleDDLHandler.replaceVars. Delimiters and archive folder prefixes are fixed once, when the
     * class loads. Both methods are synchronized on the instance, and the exceptions they catch are
     * logged and turned into return values instead of being rethrown.
     */
	// Drops the database artifacts of a model version and rebuilds the union views if the model schema remains.
	public synchronized LifecycleResultsBean runDeleteSchemaScripts(String modelID, long versionDate)
	{
		if (log.isLoggable(Level.FINER))
			log.entering(className, "runDeleteSchemaScripts( String, long )", new Object[] {modelID, new Long(versionDate)});
		LifecycleResultsBean retVal = null;
		LifecycleRepositoryManager manager = null;
		byte[] cUVS = null;
		String stepDescription = "runDeleteSchemaScript";
		boolean doRollback = false;

		try
		{
			// The message tells null and empty apart; because no manager exists yet, the exit path
			// skips rollback and updateResult but still sends the notification.
			if (modelID == null || "".equals(modelID))
				throw new IllegalArgumentException("modelID=" + (modelID == null ? "null" : "\"\""));
			if (versionDate < 0)
				throw new IllegalArgumentException("versionDate=" + versionDate);

			manager = new LifecycleRepositoryManager();
			// With auto-commit off, step bookkeeping and script work are committed only at the
			// explicit commit() calls below.
			manager.setAutoCommit(false);
			// An unknown version ends here; the exception is caught at the end and turned into the
			// result bean.
			if (!manager.isVersion(modelID, versionDate))
				throw new LifecycleVersionNotFoundException(modelID, versionDate);

			String errMsg = null;
			// Deletion goes ahead only when the database is not DB2 on z/OS and isSchemaCreated is
			// true; otherwise errMsg, for example "isSchemaCreated=false", is passed to
			// logStepNotAllowed and nothing is changed.
			if (isDB2_ZOS())
				errMsg = "isDB2_ZOS=true";
			else
				if (isSchemaCreated(modelID, versionDate, manager))
					errMsg = null;
				else
					errMsg = "isSchemaCreated=false";

			if (errMsg == null)
			{
				// The failed mark is committed before any script runs, so it stays recorded if a
				// later step breaks and is replaced only at the successful end; from here on, the
				// exit path rolls back while doRollback stays true.
				doRollback = true;
				manager.updateStepFailed(modelID, versionDate, "runDeleteSchemaScript");
				manager.commit();

				// zipped schema scripts of the version; the static schema field holds the qualifier
				byte[] schemaScripts = null;
				byte[] dUVS = null;

				// This becomes true only after the union view scripts are generated and the names
				// are stored; on a generation failure the script block is skipped, retVal holds
				// the failure, and a rollback follows.
				boolean scriptsGenerated = false;
				try
				{
					Properties names = manager.getNames(modelID);
					// The names Properties goes into the generator and is then written back with
					// setNames, so whatever the generator leaves in it is kept.
					dUVS = SchemaGenerator.genDropUnionViews(modelID, getModels(modelID, versionDate, true, manager), versionDate, getNames(modelID, versionDate, true, manager), names);
					if (dUVS == null)
						throw new IOException("Model [" + modelID + "] version [" + LifecycleVersionDate.format(versionDate) + "] script [dropUnionViews.ddl] not found.");
					// When isSchemaDeletable is false, the union views have to exist again after
					// the drop, so a create script is generated with the flag false instead of
					// true; otherwise cUVS stays null and no rebuild runs.
					if (!isSchemaDeletable(modelID, versionDate, manager))
					{
						cUVS = SchemaGenerator.genCreateUnionViews(modelID, getModels(modelID, versionDate, false, manager), versionDate, getNames(modelID, versionDate, false, manager), names);
						if (cUVS == null)
							throw new IOException("Model [" + modelID + "] version [" + LifecycleVersionDate.format(versionDate) + "] script [createUnionViews.ddl] not found.");
					}

					manager.setNames(modelID, names);
					scriptsGenerated = true;
				}
				catch (SchemaGenerationException e)
				{
					// Generation errors are not rethrown; control falls through with
					// scriptsGenerated false and the failure result already set.
					FFDCFilter.processException(e, className, "356", this);
					retVal = LifecycleHelper.logStepFailed(log, className, "runDeleteSchemaScripts( String, long )", null, modelID, versionDate, "runDeleteSchemaScript", e);
				}
				catch (Exception e)
				{
					FFDCFilter.processException(e, className, "357", this);
					retVal = LifecycleHelper.logStepFailed(log, className, "runDeleteSchemaScripts( String, long )", null, modelID, versionDate, "runDeleteSchemaScript", e);
				}

				if (scriptsGenerated)
				{
					// Zipped schema archive of the version, from which dropVersion.ddl and
					// dropModel.ddl are read.
					schemaScripts = manager.getSchema(modelID, versionDate);
					Statement st = manager.createStatement();
					try
					{
						stepDescription = "runDeleteSchemaScript_dropUnionViews.ddl";
						// Scripts run in this fixed order: drop union views, drop DMS artifacts,
						// drop the version, recreate union views, and drop the model.
						// stepDescription is set before each one, so an SQLException is reported
						// against the script that failed.
						LifecycleDDLHandler.executeDDL(LifecycleDDLHandler.replaceVars(dUVS, LifecycleServices.schema), DBMS_DELIMITER, DBMS_DELIMITER_SP, st);
						if (log.isLoggable(Level.FINEST))
							log.logp(Level.FINEST, className, "runDeleteSchemaScripts( String, long )","Model [" + modelID + "] version [" + LifecycleVersionDate.format(versionDate) + "] script [dropUnionViews.ddl] executed.");

						// DMS artifacts are dropped only for a DMS-enabled version; their DDL
						// comes from the DMS archive returned by getDMS.
						if (isDMSEnabled(modelID, versionDate, manager))
						{
							stepDescription = "runDeleteSchemaScript_" + DBMS_URI_DMS + "dropDmsArtifacts.ddl";
							LifecycleDDLHandler.executeDDL(LifecycleDDLHandler.replaceVars(LifecycleDDLHandler.extractDDLFromZip(DBMS_URI_DMS + "dropDmsArtifacts.ddl", manager.getDMS(modelID, versionDate)), LifecycleServices.schema), DBMS_DELIMITER, DBMS_DELIMITER_SP, st);
							if (log.isLoggable(Level.FINEST))
								log.logp(Level.FINEST, className, "runDeleteSchemaScripts( String, long )", "Model [" + modelID + "] version [" + LifecycleVersionDate.format(versionDate) + "] script [" + DBMS_URI_DMS + "dropDmsArtifacts.ddl" + "] executed.");
						}
						else
							if (log.isLoggable(Level.FINEST))
								log.logp(Level.FINEST, className, "runDeleteSchemaScripts( String, long )", "Model [" + modelID + "] version [" + LifecycleVersionDate.format(versionDate) + "] script [" + DBMS_URI_DMS + "dropDmsArtifacts.ddl" + "] skipped.");

						stepDescription = "runDeleteSchemaScript_" + DBMS_URI_DBSCRIPTS + "dropVersion.ddl";
						LifecycleDDLHandler.executeDDL(LifecycleDDLHandler.replaceVars(LifecycleDDLHandler.extractDDLFromZip(DBMS_URI_DBSCRIPTS + "dropVersion.ddl", schemaScripts), LifecycleServices.schema), DBMS_DELIMITER, DBMS_DELIMITER_SP, st);
						if (log.isLoggable(Level.FINEST))
							log.logp(Level.FINEST, className, "runDeleteSchemaScripts( String, long )", "Model [" + modelID + "] version [" + LifecycleVersionDate.format(versionDate) + "] script [" + DBMS_URI_DBSCRIPTS + "dropVersion.ddl" + "] executed.");

						if (cUVS != null)
						{
							stepDescription = "runDeleteSchemaScript_createUnionViews.ddl";
							LifecycleDDLHandler.executeDDL(LifecycleDDLHandler.replaceVars(cUVS, LifecycleServices.schema), DBMS_DELIMITER, DBMS_DELIMITER_SP, st);
							if (log.isLoggable(Level.FINEST))
								log.logp(Level.FINEST, className, "runDeleteSchemaScripts( String, long )","Model [" + modelID + "] version [" + LifecycleVersionDate.format(versionDate) + "] script [createUnionViews.ddl] executed.");
						}
						else
							if (log.isLoggable(Level.FINEST))
								log.logp(Level.FINEST, className, "runDeleteSchemaScripts( String, long )","Model [" + modelID + "] version [" + LifecycleVersionDate.format(versionDate) + "] script [createUnionViews.ddl] skipped.");

						// isSchemaDeletable is called again here, after dropVersion has run,
						// rather than reusing the earlier check.
						if (isSchemaDeletable(modelID, versionDate, manager))
						{
							stepDescription = "runDeleteSchemaScript_" + DBMS_URI_DBSCRIPTS + "dropModel.ddl";
							LifecycleDDLHandler.executeDDL(LifecycleDDLHandler.replaceVars(LifecycleDDLHandler.extractDDLFromZip(DBMS_URI_DBSCRIPTS + "dropModel.ddl", schemaScripts), LifecycleServices.schema), DBMS_DELIMITER, DBMS_DELIMITER_SP, st);
							if (log.isLoggable(Level.FINEST))
								log.logp(Level.FINEST, className, "runDeleteSchemaScripts( String, long )", "Model [" + modelID + "] version [" + LifecycleVersionDate.format(versionDate) + "] script [" + DBMS_URI_DBSCRIPTS + "dropModel.ddl" + "] executed.");
						}
						else
							if (log.isLoggable(Level.FINEST))
								log.logp(Level.FINEST, className, "runDeleteSchemaScripts( String, long )", "Model [" + modelID + "] version [" + LifecycleVersionDate.format(versionDate) + "] script [" + DBMS_URI_DBSCRIPTS + "dropModel.ddl" + "] skipped.");

						// The script work is committed before the step bookkeeping is updated.
						manager.commit();
					}
					catch (IOException e)
					{
						throw e;
					}
					finally
					{
						// The statement is closed whether the scripts finish or throw; IOException
						// and SQLException then reach the outer handlers.
						if (st != null)
							st.close();
					}

					// The create step is marked undone and the delete step succeeded in one
					// commit; doRollback is cleared only after that commit, so the exit path never
					// rolls back finished work.
					manager.updateStepUndone(modelID, versionDate, "runCreateSchemaScript");
					manager.updateStepSucceeded(modelID, versionDate, "runDeleteSchemaScript");
					manager.commit();
					doRollback = false;

					// While the version's application is still started, the result carries message
					// LC0120 with the model id and formatted date; logStepCompleted gets that
					// bean, or null, to build the final result.
					if (MMIntegrationManager.isStarted(manager.getApplication(modelID, versionDate)))
						retVal = new LifecycleResultsBean(0L, null, new String[] {LifecycleMessages.getMessage("LC0120", new Object[] {modelID, LifecycleVersionDate.format(versionDate)})});

					retVal = LifecycleHelper.logStepCompleted(log, className, "runDeleteSchemaScripts( String, long )", retVal, modelID, versionDate, "runDeleteSchemaScript");
				}
			}
			else
				retVal = LifecycleHelper.logStepNotAllowed(log, className, "runDeleteSchemaScripts( String, long )", null, modelID, versionDate, "runDeleteSchemaScript", errMsg);
		}
		catch (IllegalArgumentException e)
		{
			FFDCFilter.processException(e, className, "358", this);
			retVal = LifecycleHelper.logIllegalArgumentException(log, className, "runDeleteSchemaScripts( String, long )", e);
		}
		catch (SQLException e)
		{
			FFDCFilter.processException(e, className, "359", this);
			// stepDescription names the last script attempted, for example
			// "runDeleteSchemaScript_db2/dropVersion.ddl" on DB2.
			retVal = LifecycleHelper.logStepFailed(log, className, "runDeleteSchemaScripts( String, long )", null, modelID, stepDescription, e);
		}
		catch (IOException e)
		{
			FFDCFilter.processException(e, className, "360", this);
			retVal = LifecycleHelper.logException(log, className, "runDeleteSchemaScripts( String, long )", e);
		}
		catch (LifecycleStepNotFoundException e)
		{
			FFDCFilter.processException(e, className, "361", this);
			retVal = LifecycleHelper.logStepNotFoundException(log, className, "runDeleteSchemaScripts( String, long )", e);
		}
		catch (LifecycleVersionNotFoundException e)
		{
			FFDCFilter.processException(e, className, "362", this);
			retVal = LifecycleHelper.logVersionNotFoundException(log, className, "runDeleteSchemaScripts( String, long )", e);
		}
		catch (LifecycleModelNotFoundException e)
		{
			FFDCFilter.processException(e, className, "363", this);
			retVal = LifecycleHelper.logModelNotFoundException(log, className, "runDeleteSchemaScripts( String, long )", e);
		}

		// Cleanup happens only once a manager exists: a rollback if still flagged, then
		// updateResult records retVal, then the manager disconnects.
		if (manager != null)
		{
			if (doRollback)
				LifecycleHelper.rollback(log, className, "runDeleteSchemaScripts( String, long )", retVal, manager);
			LifecycleHelper.updateResult(log, className, "runDeleteSchemaScripts( String, long )", modelID, versionDate, "runDeleteSchemaScript", retVal, manager);
			manager.disconnect();
			manager = null;
		}

		// The notification goes out on every path, including argument failures that happen before
		// any connection.
		LifecycleNotifier.sendVersionNotification(modelID, versionDate, retVal, "mon.version.runDeleteSchemaScript");
		if (log.isLoggable(Level.FINER))
			log.exiting(className, "runDeleteSchemaScripts( String, long )", retVal);
		return retVal;
	}

	// Builds the script that enables DMS for a model version; returns null on failure.
	public synchronized byte[] getCreateDMSScript(String modelID, long versionDate) {
		if (log.isLoggable(Level.FINER))
			log.entering(className, "getCreateDMSScript( String, long )", new Object[] {modelID, new Long(versionDate)});
		byte[] retScript = null;
		LifecycleRepositoryManager manager = null;

		try
		{
			if (modelID == null || "".equals(modelID))
				throw new IllegalArgumentException("modelID=" + (modelID == null ? "null" : "\"\""));
			if (versionDate < 0)
				throw new IllegalArgumentException("versionDate=" + versionDate);

			// Unlike the delete path, no step status is recorded here and no commit or rollback is
			// issued.
			manager = new LifecycleRepositoryManager();
			manager.setAutoCommit(false);
			if (!manager.isVersion(modelID, versionDate))
				throw new LifecycleVersionNotFoundException(modelID, versionDate);

			byte[] dMS = null;
			byte[] cUVS = null;
			byte[] dUVS = null;
			boolean scriptsGenerated = false;
			try
			{
				Properties names = manager.getNames(modelID);
				dUVS = SchemaGenerator.genDropUnionViews(modelID, getModels(modelID, versionDate, true, manager), versionDate, getNames(modelID, versionDate, true, manager), names);
				if (dUVS == null)
					throw new IOException("Model [" + modelID + "] version [" + LifecycleVersionDate.format(versionDate) + "] script [dropUnionViews.ddl] not found.");
				// Both union view scripts are generated with the flag true here, while the delete
				// path uses false for the create script.
				cUVS = SchemaGenerator.genCreateUnionViews(modelID, getModels(modelID, versionDate, true, manager), versionDate, getNames(modelID, versionDate, true, manager), names);
				if (cUVS == null)
					throw new IOException("Model [" + modelID + "] version [" + LifecycleVersionDate.format(versionDate) + "] script [createUnionViews.ddl] not found.");

				manager.setNames(modelID, names);
				scriptsGenerated = true;
			}
			catch (SchemaGenerationException e)
			{
				FFDCFilter.processException(e, className, "364", this);
				// The bean that the helper returns is dropped; the method's only sign of failure
				// is a null result.
				LifecycleHelper.logException(log, className, "getCreateDMSScript( String, long )", e);
			}
			catch (Exception e)
			{
				FFDCFilter.processException(e, className, "365", this);
				LifecycleHelper.logException(log, className, "getCreateDMSScript( String, long )", e);
			}

			// This is skipped when generation failed, which leaves retScript null.
			if (scriptsGenerated)
			{
				// A version without a DMS archive raises IOException, which is logged below, and
				// the method returns null.
				dMS = manager.getDMS(modelID, versionDate);
				if (dMS == null)
					throw new IOException("Model [" + modelID + "] version [" + LifecycleVersionDate.format(versionDate) + "] enable DMS scripts not found.");

				// The pieces are appended in a fixed order: drop union views, enableDMS,
				// enableDMSService, create union views, enableDMSComplete. Each one is qualified
				// with the static schema field and followed by LINE_FEED.
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				bos.write(LifecycleDDLHandler.replaceVars(dUVS, schema));
				bos.write(LINE_FEED);
				if (log.isLoggable(Level.FINEST))
					log.logp(Level.FINEST, className, "getCreateDMSScript( String, long )", "Model [" + modelID + "] version [" + LifecycleVersionDate.format(versionDate) + "] script [dropUnionViews.ddl] appended.");
				bos.write(LifecycleDDLHandler.replaceVars(LifecycleDDLHandler.extractDDLFromZip(DBMS_URI_DMS + "enableDMS.ddl", dMS), schema));
				bos.write(LINE_FEED);
				if (log.isLoggable(Level.FINEST))
					log.logp(Level.FINEST, className, "getCreateDMSScript( String, long )", "Model [" + modelID + "] version [" + LifecycleVersionDate.format(versionDate) + "] script [" + DBMS_URI_DMS + "enableDMS.ddl" + "] appended.");
				bos.write(LifecycleDDLHandler.replaceVars(LifecycleDDLHandler.extractDDLFromZip(DBMS_URI_DMS + "enableDMSService.ddl", dMS), schema));
				bos.write(LINE_FEED);
				if (log.isLoggable(Level.FINEST))
					log.logp(Level.FINEST, className, "getCreateDMSScript( String, long )", "Model [" + modelID + "] version [" + LifecycleVersionDate.format(versionDate) + "] script [" + DBMS_URI_DMS + "enableDMSService.ddl" + "] appended.");
				bos.write(LifecycleDDLHandler.replaceVars(cUVS, schema));
				bos.write(LINE_FEED);
				if (log.isLoggable(Level.FINEST))
					log.logp(Level.FINEST, className, "getCreateDMSScript( String, long )", "Model [" + modelID + "] version [" + LifecycleVersionDate.format(versionDate) + "] script [createUnionViews.ddl] appended.");
				bos.write(LifecycleDDLHandler.replaceVars(LifecycleDDLHandler.extractDDLFromZip(DBMS_URI_DMS + "enableDMSComplete.ddl", dMS), schema));
				bos.write(LINE_FEED);
				if (log.isLoggable(Level.FINEST))
					log.logp(Level.FINEST, className, "getCreateDMSScript( String, long )", "Model [" + modelID + "] version [" + LifecycleVersionDate.format(versionDate) + "] script [" + DBMS_URI_DMS + "enableDMSComplete.ddl" + "] appended.");
				retScript = bos.toByteArray();
				if (retScript == null)
					retScript = new byte[] {};
			}
		}
		catch (IllegalArgumentException e)
		{
			FFDCFilter.processException(e, className, "366", this);
			LifecycleHelper.logIllegalArgumentException(log, className, "getCreateDMSScript( String, long )", e);
		}
		catch (SQLException e)
		{
			FFDCFilter.processException(e, className, "367", this);
			// SQL failures here are logged as no-access conditions rather than as step failures.
			LifecycleHelper.logNoAccessException(log, className, "getCreateDMSScript( String, long )", e);
		}
		catch (IOException e)
		{
			FFDCFilter.processException(e, className, "368", this);
			LifecycleHelper.logException(log, className, "getCreateDMSScript( String, long )", e);
		}
		catch (LifecycleVersionNotFoundException e)
		{
			FFDCFilter.processException(e, className, "369", this);
			LifecycleHelper.logVersionNotFoundException(log, className, "getCreateDMSScript( String, long )", e);
		}

		// The manager is disconnected on every path once it has been created.
		if (manager != null)
		{
			manager.disconnect();
			manager = null;
		}

		if (log.isLoggable(Level.FINER))
			log.exiting(className, "getCreateDMSScript( String, long )", retScript);
		// This is null after any logged failure; otherwise it holds the concatenated script bytes.
		return retScript;
	}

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
				"mon.version.moveMCInstances");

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
				"mon.version.moveMCInstances");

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

    /*
     * Works out, from the per-version step completion and integration state kept by a
     * LifecycleRepositoryManager, which lifecycle operations a model version may undergo, and builds
     * the inputs those operations need. register parses the raw names and options bytes, adds fixed
     * default runtime settings and hands the version to the manager together with its full ordered
     * step list. The isX queries each read one step flag or state for one version, and their
     * model-wide overloads return true if any version date passes that check. createIntegration
     * checks a requested state change against the current state and returns the beans whose target
     * states must change, while getModels and getNames gather the models and name maps of versions
     * whose schema exists.
     */
    /**
     * Nothing here catches an exception, so a failing parse or a manager error such as
     * LifecycleVersionExistsException reaches the caller, and nothing is stored in that case
     * unless addVersion itself stores part of it.
     */
    private void register(
            String modelID,
            long versionDate,
            byte[] model,
            String application,
            String generatorVersion,
            byte[] diagrams,
            byte[] namesBytes,
            byte[] cube,
            byte[] schemaDDLs,
            byte[] dmsDDLs,
            byte[] udfJars,
            byte[] optionsBytes,
            LifecycleRepositoryManager manager
    ) throws
        SQLException,
        IOException,
        LifecycleStepNotFoundException,
        LifecycleVersionExistsException,
        LifecycleVersionNotFoundException,
        LifecycleModelNotFoundException
    {
        // Null bytes give an empty Properties instead of a load; otherwise Properties.load reads
        // ISO 8859-1 key=value lines, and a read failure surfaces as the declared IOException.
        Properties names = new Properties();
        if(namesBytes != null) names.load(new ByteArrayInputStream(namesBytes));

        Properties options = new Properties();
        // Parsed the same way as names; only two keys are read below, but the whole set is also
        // passed to addVersion.
        if(optionsBytes != null) options.load(new ByteArrayInputStream(optionsBytes));

        // Default runtime settings for the new version
        Properties runtimeProperties = new Properties();
        // The options can override the processing strategy; when the bytes are null or lack the
        // key, "SerialST" is used, so options
        // "com.ibm.wbimonitor.lifecycle.deploy.ProcessingStrategy=X" store X.
        runtimeProperties.setProperty("MODEL_ProcessingStrategy",
                options.getProperty("com.ibm.wbimonitor.lifecycle.deploy.ProcessingStrategy", "SerialST"));
        // The value is copied as text without checking it, so an options value of "yes" would be
        // stored as "yes", not turned into a boolean.
        runtimeProperties.setProperty("MODEL_EventReordering",
                options.getProperty("com.ibm.wbimonitor.lifecycle.deploy.EnableEventReordering", "false"));
        // This setting and all of those after it are fixed here and cannot be overridden through
        // the options bytes.
        runtimeProperties.setProperty("MON_BatchEventSize", "100");
        runtimeProperties.setProperty("MON_OnTimeSituationInterval", "1");
        runtimeProperties.setProperty("EH_InDoubtEventsResolutionChecking", "true");
        runtimeProperties.setProperty("MON_FirstInStandOffDelay", "25000");
        runtimeProperties.setProperty("MON_LastInStandOffDelay", "10000");
        runtimeProperties.setProperty("MON_MaximumFragmentSize", "50");
        runtimeProperties.setProperty("MON_MaxFragmentEntriesInRAM", "10000");
        runtimeProperties.setProperty("MON_MessageTimeout", "5000");
        runtimeProperties.setProperty("MON_RemoteModel", "false");
        runtimeProperties.setProperty("EH_StopOnNoCorrelationException", "false");
        runtimeProperties.setProperty("EH_StopOnOneCorrelationException", "false");
        runtimeProperties.setProperty("EH_StopOnMultipleCorrelationException", "false");
        runtimeProperties.setProperty("EH_StopOnNoParentException", "true");
        runtimeProperties.setProperty("EH_StopOnMultipleParentException", "true");
        runtimeProperties.setProperty("EH_IgnoreRuntimeExceptions", "false");
        runtimeProperties.setProperty("EH_StopOnNumberOutOfRangeException", "false");
        runtimeProperties.setProperty("EH_MaximumNumberOfEventFailures", "3");
        runtimeProperties.setProperty("EH_StopOnMalformedEvent", "false");
        runtimeProperties.setProperty("EH_LostConnectionRetryDelay", "10000");
        runtimeProperties.setProperty("EH_MinTimeBasedTriggerFailuresBeforeCancelling", "20");
        runtimeProperties.setProperty("EH_MaxPercentageTimeBasedTriggerFailuresBeforeCancelling", "5");
        runtimeProperties.setProperty("EH_MaximumNumberOfNoCorrelationMatchRetryFailures", "3");
        runtimeProperties.setProperty("EH_ProcessingErrorRetryDelay", "10000");

        // Every step bean is keyed by modelID and versionDate. The isX methods below query
        // these names through isComplete (confirmInstall, runCreateSchemaScript,
        // runCreateDMSScript, createAlphabloxCubes, enableDashboards, moveMCInstances), so a
        // renamed step here must also be renamed there.
        manager.addVersion(
                modelID,
                versionDate,
                model,
                application,
                generatorVersion,
                diagrams,
                names,
                cube,
                schemaDDLs,
                dmsDDLs,
                udfJars,
                options,
                runtimeProperties,
                new LifecycleStepBean[] {
                        new LifecycleStepBean(modelID, versionDate, "register"),
                        new LifecycleStepBean(modelID, versionDate, "confirmInstall"),
                        new LifecycleStepBean(modelID, versionDate, "runCreateSchemaScript"),
                        new LifecycleStepBean(modelID, versionDate, "runCreateDMSScript"),
                        new LifecycleStepBean(modelID, versionDate, "applyAlphabloxConfig"),
                        new LifecycleStepBean(modelID, versionDate, "createAlphabloxCubes"),
                        new LifecycleStepBean(modelID, versionDate, "enableDashboards"),
                        new LifecycleStepBean(modelID, versionDate, "applyCEIConfig"),
                        new LifecycleStepBean(modelID, versionDate, "configureCEIDistribution"),
                        new LifecycleStepBean(modelID, versionDate, "rebootCEI"),
                        new LifecycleStepBean(modelID, versionDate, "moveMCInstances"),
                        new LifecycleStepBean(modelID, versionDate, "integrate.configureCEI"),
                        new LifecycleStepBean(modelID, versionDate, "integrate.drainFET"),
                        new LifecycleStepBean(modelID, versionDate, "integrate.fetDrained"),
                        new LifecycleStepBean(modelID, versionDate, "integrate.drainQueue"),
                        new LifecycleStepBean(modelID, versionDate, "integrate.queueDrained"),
                        new LifecycleStepBean(modelID, versionDate, "integrate.bindJMS"),
                        new LifecycleStepBean(modelID, versionDate, "integrate.queueRecovery"),
                        new LifecycleStepBean(modelID, versionDate, "disableDashboards"),
                        new LifecycleStepBean(modelID, versionDate, "confirmUpdate"),
                        new LifecycleStepBean(modelID, versionDate, "applyModelGeneralProperties"),
                        new LifecycleStepBean(modelID, versionDate, "applyVersionGeneralProperties"),
                        new LifecycleStepBean(modelID, versionDate, "applyDeploymentOptions"),
                        new LifecycleStepBean(modelID, versionDate, "setKPICacheRefreshInterval"),
                        new LifecycleStepBean(modelID, versionDate, "migrateKpis"),
                        new LifecycleStepBean(modelID, versionDate, "removeAlphabloxCubes"),
                        new LifecycleStepBean(modelID, versionDate, "runDeleteSchemaScript"),
                        new LifecycleStepBean(modelID, versionDate, "confirmUninstall"),
                        new LifecycleStepBean(modelID, versionDate, "unregister"),
                        new LifecycleStepBean(modelID, versionDate, "purge"),
                        new LifecycleStepBean(modelID, versionDate, "runDeleteMCInstancesScript") });
    }

    /**
     * Returns true as soon as one version has finished confirmInstall; a model with no
     * version dates gives false.
     */
    private boolean isInstalled(
            String modelID,
            LifecycleRepositoryManager manager
    ) throws
        SQLException,
        LifecycleStepNotFoundException,
        LifecycleModelNotFoundException
    {
        // A null result is treated the same as an empty one, meaning there are no versions.
        long[] versionDates = manager.getVersionDates(modelID);
        if(versionDates != null && versionDates.length > 0) {
            for(long versionDate : versionDates)
                if(isInstalled(modelID, versionDate, manager)) return true;
        }
        return false;
    }

    /**
     * A version counts as installed exactly when its confirmInstall step is recorded as complete.
     */
    private boolean isInstalled(
            String modelID,
            long versionDate,
            LifecycleRepositoryManager manager
    ) throws
        SQLException,
        LifecycleStepNotFoundException
    {
        return manager.isComplete(
                modelID,
                versionDate,
                "confirmInstall");
    }

    /**
     * The schema counts as present for the model if any version has finished
     * runCreateSchemaScript, so it stays true until every such version is cleared.
     */
    private boolean isSchemaCreated(
            String modelID,
            LifecycleRepositoryManager manager
    ) throws
        SQLException,
        LifecycleStepNotFoundException,
        LifecycleModelNotFoundException
    {
        long[] versionDates = manager.getVersionDates(modelID);
        if(versionDates != null && versionDates.length > 0) {
            for(long versionDate : versionDates)
                if(isSchemaCreated(modelID, versionDate, manager)) return true;
        }
        return false;
    }

    /**
     * One version's schema flag; the aggregate overload, isSchemaDeletable and both getModels and
     * getNames filter versions through it.
     */
    private boolean isSchemaCreated(
            String modelID,
            long versionDate,
            LifecycleRepositoryManager manager
    ) throws
        SQLException,
        LifecycleStepNotFoundException
    {
        return manager.isComplete(
                modelID,
                versionDate,
                "runCreateSchemaScript");
    }

    /**
     * The version's own flag is ignored, so only other versions can block deletion: with versions
     * A and B both created, asking for A gives false because B still counts as created, while a
     * lone version gives true.
     */
    private boolean isSchemaDeletable(
            String modelID,
            long versionDate,
            LifecycleRepositoryManager manager
    ) throws
        SQLException,
        LifecycleStepNotFoundException,
        LifecycleModelNotFoundException
    {
        long[] versionDates = manager.getVersionDates(modelID);
        if(versionDates != null && versionDates.length > 0) {
            for(long vd : versionDates)
                if(vd != versionDate && isSchemaCreated(modelID, vd, manager)) {
                    return false;
                }
        }
        return true;
    }

    /**
     * Catches every exception from SchemaGenerator, logs it and records FFDC with probe "410" for
     * SQLException or "411" for anything else, then returns 0; 0 is in none of the code lists
     * below, so after a failure every isX database check returns false.
     */
    private static int getDbmsType() {
        int dbmsType = 0;
        try {
            dbmsType = SchemaGenerator.getDbmsType();
        } catch(SQLException e) {
            FFDCFilter.processException(e, className, "410");
            LifecycleHelper.logException(log, className, "getDbmsType()", e);
        } catch(Exception e) {
            FFDCFilter.processException(e, className, "411");
            LifecycleHelper.logException(log, className, "getDbmsType()", e);
        }
        return dbmsType;
    }

    /**
     * Each operand calls getDbmsType again, so the generator may be asked up to four times;
     * evaluation stops at the first match. The two codes in isDB2_ZOS are in this list too, so a
     * version counted by isDB2_ZOS always counts as DB2 here.
     */
    private static boolean isDB2() {
        return (
                getDbmsType() == 1 ||
                getDbmsType() == 4 ||
                getDbmsType() == 18 ||
                getDbmsType() == 13 );
    }

    /**
     * Checks two of the four codes that isDB2 accepts.
     */
    private static boolean isDB2_ZOS() {
        return (
                getDbmsType() == 4 ||
                getDbmsType() == 18 );
    }

    /**
     * Its two codes are in neither the DB2 list nor the Oracle list, so isDMSSupported is false
     * for them.
     */
    private static boolean isDerby() {
        return (
                getDbmsType() == 3 ||
                getDbmsType() == 17 );
    }

    /**
     * Like isDB2, each comparison repeats the getDbmsType call.
     */
    private static boolean isOracle() {
        return (
                getDbmsType() == 19 ||
                getDbmsType() == 11 ||
                getDbmsType() == 10 );
    }

    /**
     * True for any code in the isDB2 or isOracle lists; the 0 returned when the type cannot be
     * read gives false.
     */
    private static boolean isDMSSupported() {
        // DMS step not supported on Derby
        return (isDB2() || isOracle());
    }

    /**
     * DMS counts as enabled for a version once its runCreateDMSScript step is complete.
     */
    private boolean isDMSEnabled(
            String modelID,
            long versionDate,
            LifecycleRepositoryManager manager
    ) throws
        SQLException,
        LifecycleStepNotFoundException
    {
        return manager.isComplete(
                modelID,
                versionDate,
                "runCreateDMSScript");
    }

    /**
     * True if any version has created cubes; a null or empty list of version dates gives false.
     */
    private boolean isAlphabloxCubesCreated(
            String modelID,
            LifecycleRepositoryManager manager
    ) throws
        SQLException,
        LifecycleStepNotFoundException,
        LifecycleModelNotFoundException
    {
        long[] versionDates = manager.getVersionDates(modelID);
        if(versionDates != null && versionDates.length > 0) {
            for(long versionDate : versionDates)
                if(isAlphabloxCubesCreated(modelID, versionDate, manager)) return true;
        }
        return false;
    }

    /**
     * One version's createAlphabloxCubes flag, also used by isAlphabloxCubesDeletable for the
     * other versions.
     */
    private boolean isAlphabloxCubesCreated(
            String modelID,
            long versionDate,
            LifecycleRepositoryManager manager
    ) throws
        SQLException,
        LifecycleStepNotFoundException
    {
        return manager.isComplete(
                modelID,
                versionDate,
                "createAlphabloxCubes");
    }

    /**
     * Same rule as isSchemaDeletable: cubes may be removed for this version only when no other
     * version still has cubes created, whatever this version's own flag says.
     */
    private boolean isAlphabloxCubesDeletable(
            String modelID,
            long versionDate,
            LifecycleRepositoryManager manager
    ) throws
        SQLException,
        LifecycleStepNotFoundException,
        LifecycleModelNotFoundException
    {
        long[] versionDates = manager.getVersionDates(modelID);
        if(versionDates != null && versionDates.length > 0) {
            for(long vd : versionDates)
                if(vd != versionDate && isAlphabloxCubesCreated(modelID, vd, manager)) {
                    return false;
                }
        }
        return true;
    }

    /**
     * Dashboards count as enabled once enableDashboards is complete.
     */
    private boolean isDashboardsEnabled(
            String modelID,
            long versionDate,
            LifecycleRepositoryManager manager
    ) throws
        SQLException,
        LifecycleStepNotFoundException
    {
        return manager.isComplete(
                modelID,
                versionDate,
                "enableDashboards");
    }

    /**
     * A version counts as moved when its moveMCInstances step is complete or when it has no active
     * instances; because of the short-circuit the instance count is only fetched when the step is
     * incomplete, so an incomplete step with 0 active instances still gives true.
     */
    private boolean isMCInstancesMoved(
            String modelID,
            long versionDate,
            LifecycleRepositoryManager manager
    ) throws
        SQLException,
        LifecycleStepNotFoundException,
        LifecycleVersionNotFoundException
    {
        return manager.isComplete(
                modelID,
                versionDate,
                "moveMCInstances") ||
               manager.getActiveMCInstances(
                modelID,
                versionDate) == 0;
    }

    /**
     * Any model-level status other than exactly "Consistent" counts as active, including
     * null.
     */
    private boolean isIntegrationActive(
            String modelID,
            LifecycleRepositoryManager manager
    ) throws
        SQLException,
        LifecycleModelNotFoundException
    {
        return !"Consistent".equals(
                manager.getIntegrationStatus(
                        modelID));
    }

    /**
     * Answers whether a new integration request may start for the model.
     */
    private boolean isIntegrationAllowed(
            String modelID,
            long versionDate,
            String targetState,
            LifecycleRepositoryManager manager
    ) throws
        SQLException,
        LifecycleVersionNotFoundException,
        LifecycleModelNotFoundException
    {
        // This check reads the model-wide status, while the exception below reads the
        // per-version status through the two-argument getIntegrationStatus overload.
        if(!isIntegrationActive(modelID, manager)) return true;

        // Don't allow new integration requests as long as one cycle isn't complete
        // The exception is an inactiveRecoverable request while an activation is draining the queue
        return (
                "inactiveRecoverable".equals(targetState) &&
                "active".equals(
                        manager.getTargetState(
                                modelID,
                                versionDate))
        && "DrainQueue".equals(
                        manager.getIntegrationStatus(
                                modelID,
                                versionDate)) );
    }

    /**
     * A reboot is needed only when the model-wide status is exactly "NeedCEIReboot".
     */
    private boolean isCEIServerRebootNeeded(
            String modelID,
            LifecycleRepositoryManager manager
    ) throws
        SQLException,
        LifecycleModelNotFoundException
    {
        return "NeedCEIReboot".equals(
                manager.getIntegrationStatus(
                        modelID));
    }

    /**
     * Runs three checks in order and stops at the first failure: the config must exist, a secure
     * connection needs security enabled, and the configuration session must accept the config for
     * this version.
     */
    private void validateCEIConfig(
            String modelID,
            long versionDate,
            LifecycleRepositoryManager manager
    ) throws
        SQLException,
        ConnectorException,
        LifecycleVersionIntegrationException,
        LifecycleModelNotFoundException
    {
        // A missing config is reported as an integration failure for this version rather than
        // returned to the caller.
        LifecycleCEIConfigBean ceiConfigBean = manager.getCEIConfig(modelID);
        if(ceiConfigBean == null)
                throw new LifecycleVersionIntegrationException(modelID, versionDate, "LifecycleCEIConfigBean=null");

        // This mismatch is thrown as a ConnectorException, not as an integration exception, so
        // callers see a different type for it.
        if(ceiConfigBean.isSecureConnection() && !LifecycleProperties.isSecurityEnabled())
                throw new ConnectorException("isSecurityEnabled=false");

        try {
            // The failure message carries the bean's toString so the rejected settings show in the
            // exception.
            if(!MMIntegrationManager.getCEIConfigurationSession(modelID, manager).isValidConfiguration(modelID, versionDate))
                throw new LifecycleVersionIntegrationException(modelID, versionDate, "LifecycleCEIConfigBean="+ceiConfigBean.toString());
        } catch(MMManagementException e) {
            // Management errors from the session are wrapped, with the original kept as the cause
            // and its text as the message.
            throw new LifecycleVersionIntegrationException(modelID, versionDate, e.toString(), e);
        }
    }

    /**
     * Rejects the request by throwing LifecycleVersionIntegrationException; otherwise returns the
     * integration beans that end up with a non-empty target state, or null when none do.
     */
    private LifecycleIntegrationBean[] createIntegration(
            String modelID,
            long versionDate,
            String targetState,
            LifecycleRepositoryManager manager
    ) throws
        SQLException,
        LifecycleStepNotFoundException,
        LifecycleVersionNotFoundException,
        LifecycleModelNotFoundException,
        LifecycleVersionIntegrationException
    {
        // Development mode forbids the two targets activeNMC and inactiveRecoverable whatever the
        // current state.
        if(
                LifecycleProperties.isDevelopmentMode() && (
                        "activeNMC".equals(targetState) ||
                        "inactiveRecoverable".equals(targetState) ) ) {
            throw new LifecycleVersionIntegrationException(modelID, versionDate, "isDevelopmentMode=true targetState=["+targetState+"]");
        }
        // The same two targets are also refused when metadata editing is not allowed for this
        // version's stored application.
        if(
                !MMIntegrationManager.isMetadataEditAllowed(
                        manager.getApplication(modelID, versionDate)) &&
                ("activeNMC".equals(targetState) || "inactiveRecoverable".equals(targetState)) )
            throw new LifecycleVersionIntegrationException(modelID, versionDate, "isMetadataEditAllowed=false targetState=["+targetState+"]");

        // The current state decides which targets are allowed: inactive may become active, or
        // inactiveRecoverable while the version drains its queue; active may become inactive,
        // activeNMC or inactiveRecoverable; activeNMC may only become inactive;
        // inactiveRecoverable and any other state, null included, are refused.
        String currentState = manager.getCurrentState(
                modelID,
                versionDate);
        if("inactive".equals(currentState)) {
            // An inactive version may only be activated, or deactivated with queue recovery while draining the queue
            if(!"active".equals(targetState) &&
                    !("inactiveRecoverable".equals(targetState) &&
                            "DrainQueue".equals(
                                    manager.getIntegrationStatus(
                                            modelID,
                                            versionDate)) ) )
            {
                // The message names both states so the refused transition can be seen in the
                // exception.
                throw new LifecycleVersionIntegrationException(modelID, versionDate, "currentState=[inactive] targetState=["+targetState+"]");
            } else { // No newer version may be installed
                // This check runs for both allowed targets of an inactive version: any installed
                // version with a later date blocks the change, so version 100 with version 200
                // installed throws, and the message names 200 in raw and formatted form.
                long[] versionDates = manager.getVersionDates(modelID);
                if(versionDates != null && versionDates.length > 0) {
                    for(long vd : versionDates) {
                        if(vd > versionDate) {
                            if(isInstalled(modelID, vd, manager)) {
                                throw new LifecycleVersionIntegrationException(modelID, versionDate,
                                        "versionDate="+vd+" ["+LifecycleVersionDate.format(vd)+"]");
                            }
                        }
                    }
                }
            }
        } else if("active".equals(currentState)) {
            // Every other target, including "active" itself, is refused for an active version.
            if(!"inactive".equals(targetState) &&
               !"activeNMC".equals(targetState) &&
               !"inactiveRecoverable".equals(targetState) ) {
                throw new LifecycleVersionIntegrationException(modelID, versionDate, "currentState=[active] targetState=["+targetState+"]");
            }
        } else if("activeNMC".equals(currentState)) {
            // An activeNMC version can only be deactivated here.
            if(!"inactive".equals(targetState))
                throw new LifecycleVersionIntegrationException(modelID, versionDate, "currentState=[activeNMC] targetState=["+targetState+"]");
        } else if("inactiveRecoverable".equals(currentState)) {
            // No request can change an inactiveRecoverable version through this method, so its
            // state must change elsewhere.
            throw new LifecycleVersionIntegrationException(modelID, versionDate, "currentState=[inactiveRecoverable] targetState=["+targetState+"]");
        } else {
            // A null state is reported as "null" without brackets, so it can be told apart from a
            // state whose text is "null".
            throw new LifecycleVersionIntegrationException(modelID, versionDate, "currentState="+(currentState == null ? "null" : ("["+currentState+"]")));
        }

        // Handle dependent versions.
        LifecycleIntegrationBean[] integrationBeans = manager.listIntegration(modelID);
        // A null listing is an error, but an empty array passes and leads to a null return below.
        if(integrationBeans == null)
                throw new LifecycleVersionIntegrationException(modelID, versionDate, "LifecycleIntegrationBean=null");
        // Holds integration beans; only beans with a non-empty final target are added.
        Vector targetBeans = new Vector();
        // Every bean is visited, including the requested version's own, so the checks below also
        // apply to it.
        for(LifecycleIntegrationBean integrationBean : integrationBeans) {
            // Only the requested version gets the new target here; other beans keep whatever
            // target listIntegration returned unless a rule below changes it.
            if(integrationBean.getVersionDate() == versionDate) {
                integrationBean.setTargetState(targetState);
            }
            // The predecessor rules key on the state a bean started in, not on the target it may
            // have just been given.
            String initialState = integrationBean.getInitialState();
            if("active".equals(initialState)) {
                // Activating a version turns every bean that started active into activeNMC, and
                // this is refused if metadata editing is not allowed for that bean's version.
                if("active".equals(targetState)) {
                    if(
                            !MMIntegrationManager.isMetadataEditAllowed(
                                    manager.getApplication(modelID, integrationBean.getVersionDate())) )
                        throw new LifecycleVersionIntegrationException(modelID, integrationBean.getVersionDate(), "isMetadataEditAllowed=false targetState=[activeNMC]");
                    integrationBean.setTargetState("activeNMC"); // Set status for immediate predecessor to activeNMC
                }
            } else if("inactiveRecoverable".equals(initialState)) {
                // A version that started inactiveRecoverable is replaced when another is
                // activated: it becomes inactive with the new version recorded as its replacement.
                if("active".equals(targetState)) {
                    // Must meet the criteria required for updating a predecessor
                    if(
                            !MMIntegrationManager.isMetadataEditAllowed(
                                    manager.getApplication(modelID, integrationBean.getVersionDate())) )
                        throw new LifecycleVersionIntegrationException(modelID, integrationBean.getVersionDate(), "isMetadataEditAllowed=false targetState=[inactive]");
                    // Here the schema check is on the version being activated, while the instance
                    // check below is on the predecessor.
                    if(!isSchemaCreated(modelID, versionDate, manager))
                        throw new LifecycleVersionIntegrationException(modelID, versionDate, "isSchemaCreated=false targetState=[active]");
                    // The predecessor must have moved its instances or have none active, as
                    // decided by isMCInstancesMoved.
                    if(!isMCInstancesMoved(modelID, integrationBean.getVersionDate(), manager))
                        throw new LifecycleVersionIntegrationException(modelID, versionDate, "isMCInstancesMoved=false targetState=[active]");
                    // Both setters together tie the retiring predecessor to the version that takes
                    // over from it.
                    integrationBean.setTargetState("inactive");
                    integrationBean.setReplacementVersionDate(versionDate);
                } else if("inactiveRecoverable".equals(targetState)) {
                    // A new inactiveRecoverable request clears the target of a bean that started
                    // inactiveRecoverable, and an empty target leaves the bean out of the result.
                    integrationBean.setTargetState(null);
                }
            }

            // Beans with a null or empty target are skipped and not returned.
            String finalState = integrationBean.getTargetState();
            if(finalState != null && !"".equals(finalState)) {
                // Repeats the metadata edit check for every bean ending in activeNMC or
                // inactiveRecoverable, which also covers targets that came from listIntegration
                // unchanged.
                if(
                        !MMIntegrationManager.isMetadataEditAllowed(
                                manager.getApplication(modelID, integrationBean.getVersionDate())) &&
                        ("activeNMC".equals(finalState) ||
                         "inactiveRecoverable".equals(finalState)) )
                    throw new LifecycleVersionIntegrationException(modelID, integrationBean.getVersionDate(), "isMetadataEditAllowed=false targetState=["+finalState+"]");
                // Order in the result follows the order listIntegration returned.
                targetBeans.addElement(integrationBean);
            }
        }

        // When no bean has a target the method returns null instead of an empty array, so callers
        // must check for null.
        return targetBeans.size() == 0 ? null : (LifecycleIntegrationBean[])targetBeans.toArray(new LifecycleIntegrationBean[targetBeans.size()]);
    }

    /**
     * True if any version is active or activeNMC; with no version dates it returns false.
     */
    private boolean isActive(
            String modelID,
            LifecycleRepositoryManager manager
    ) throws
        SQLException,
        LifecycleVersionNotFoundException,
        LifecycleModelNotFoundException
    {
        long[] versionDates = manager.getVersionDates(modelID);
        if(versionDates != null && versionDates.length > 0) {
            for(long versionDate : versionDates)
                if(isActive(modelID, versionDate, manager)) return true;
        }
        return false;
    }

    /**
     * activeNMC counts as active here, while inactiveRecoverable does not.
     */
    private boolean isActive(
            String modelID,
            long versionDate,
            LifecycleRepositoryManager manager
    ) throws
        SQLException,
        LifecycleVersionNotFoundException
    {
        String currentState = manager.getCurrentState(
                modelID,
                versionDate);
        return (
                "active".equals(currentState) ||
                "activeNMC".equals(currentState) );
    }

    /**
     * True only for the exact state "inactiveRecoverable"; a null state gives false.
     */
    private boolean isEventQueueRecoverable(
            String modelID,
            long versionDate,
            LifecycleRepositoryManager manager
    ) throws
        SQLException,
        LifecycleVersionNotFoundException
    {
        return "inactiveRecoverable".equals(
                        manager.getCurrentState(
                                modelID,
                                versionDate));
    }

    /**
     * With purge false the result holds the models of the other versions whose schema was created;
     * with purge true it holds every version's model, including versionDate's own, whatever its
     * schema state. Null dates give an empty array, and order follows getVersionDates.
     */
    private byte[][] getModels(
            String modelID,
            long versionDate,
            boolean purge,
            LifecycleRepositoryManager manager
    ) throws
        SQLException,
        LifecycleStepNotFoundException,
        LifecycleVersionNotFoundException,
        LifecycleModelNotFoundException
    {
        Vector vector = new Vector();

        long[] versionDates = manager.getVersionDates(modelID);
        if(versionDates != null) {
            for(long vd : versionDates)
                if((vd != versionDate && isSchemaCreated(modelID, vd, manager)) || purge) {
                    vector.addElement(manager.getModel(modelID, vd));
                }
        }

        return (byte[][])vector.toArray(new byte[vector.size()][]);
    }

    /**
     * Leaves out versionDate's stored model even if its schema exists and adds the given model at
     * the end: versions 1, 2 and 3 with schemas on 1 and 3 and versionDate 3 give [model of 1,
     * model].
     */
    private byte[][] getModels(
            String modelID,
            long versionDate,
            byte[] model,
            LifecycleRepositoryManager manager
    ) throws
        SQLException,
        LifecycleStepNotFoundException,
        LifecycleVersionNotFoundException,
        LifecycleModelNotFoundException
    {
        Vector vector = new Vector();

        long[] versionDates = manager.getVersionDates(modelID);
        if(versionDates != null) {
            for(long vd : versionDates) {
                if(vd != versionDate && isSchemaCreated(modelID, vd, manager)) {
                    vector.addElement(manager.getModel(modelID, vd));
                }
            }
        }
        vector.addElement(model);

        return (byte[][])vector.toArray(new byte[vector.size()][]);
    }

    /**
     * Uses the same filter as the matching getModels overload, so with the same purge flag and
     * unchanged state element i of both arrays belongs to the same version.
     */
    private Properties[] getNames(
            String modelID,
            long versionDate,
            boolean purge,
            LifecycleRepositoryManager manager
    ) throws
        SQLException,
        IOException,
        LifecycleStepNotFoundException,
        LifecycleVersionNotFoundException,
        LifecycleModelNotFoundException
    {
        Vector vector = new Vector();

        long[] versionDates = manager.getVersionDates(modelID);
        if(versionDates != null) {
            for(long vd : versionDates)
                if((vd != versionDate && isSchemaCreated(modelID, vd, manager)) || purge) {
                    vector.addElement(manager.getNames(modelID, vd));
                }
        }

        return (Properties[])vector.toArray(new Properties[vector.size()]);
    }

    /**
     * Mirrors the getModels overload that takes a model: it filters versions the same way and
     * appends the new version's names last, so the two arrays line up index for index.
     */
    private Properties[] getNames(
            String modelID,
            long versionDate,
            byte[] namesBytes,
            LifecycleRepositoryManager manager
    ) throws
        SQLException,
        IOException,
        LifecycleStepNotFoundException,
        LifecycleVersionNotFoundException,
        LifecycleModelNotFoundException
    {
        Vector vector = new Vector();

        long[] versionDates = manager.getVersionDates(modelID);
        if(versionDates != null) {
            for(long vd : versionDates) {
                if(vd != versionDate && isSchemaCreated(modelID, vd, manager)) {
                    vector.addElement(manager.getNames(modelID, vd));
                }
            }
        }
        // Null bytes still append an empty Properties, so the array length always matches that
        // getModels overload.
        Properties names = new Properties();
        // Parsed exactly as in register, so a read failure surfaces as the declared IOException.
        if(namesBytes != null) names.load(new ByteArrayInputStream(namesBytes));
        vector.addElement(names);

        return (Properties[])vector.toArray(new Properties[vector.size()]);
    }
}
