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
package com.ibm.wbimonitor.lifecycle;
import com.ibm.wbimonitor.lifecycle.spi.LifecycleVersionDate;
import com.ibm.wbimonitor.lifecycle.spi.beans.LifecycleResultsBean;
import com.ibm.wbimonitor.lifecycle.spi.exceptions.LifecycleModelNotFoundException;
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
 * This class provides services to manage model lifecycle maintenance tasks.
 *
 */
public class LifecycleServices {

	/** Class name for logging purposes */
	private static final String                 className = LifecycleServices.class.getName();

	/** Logger using the lifecycle message resource bundle */
	private static final Logger                 log = Logger.getLogger(className, "com.ibm.wbimonitor.lifecycle.i18n.messages");

	/** System specific line feed */
	private static final byte[]                 LINE_FEED                    = System.getProperty("line.separator").getBytes();
	
	/** Delimiter applicable to the current DBMS type */
	private static final String                 DBMS_DELIMITER               = isDB2() ? "@" 
	                                                                       : isDerby() ? ";"
	                                                                       : isOracle() ? ";"
	                                                                       : null;

	/** Second delimiter passed to the DDL handler for the current DBMS type */
	private static final String                 DBMS_DELIMITER_SP            = isDB2() ? "@"
	                                                                       : isOracle() ? "/"
	                                                                       : null;

	/** URI segment for the DDL scripts directory applicable to the current DBMS type */
	private static final String                 DBMS_URI_DBSCRIPTS           = isDB2() ? (isDB2_ZOS() ? "db2_zos/" : "db2/")
	                                                                       : isDerby() ? "derby/"
	                                                                       : isOracle() ? "oracle/"
	                                                                       : null;

	/** URI segment for the DMS DDL scripts directory applicable to the current DBMS type */
	private static final String                 DBMS_URI_DMS                 = isDB2() ? (isDB2_ZOS() ? "db2_zos/" : "db2/")
	                                                                       : isOracle() ? "oracle/"
	                                                                       : null;

	/** Target database schema */
	private static final String                 schema                       = ProfileUtil.getSchemaQualifier();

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

}
