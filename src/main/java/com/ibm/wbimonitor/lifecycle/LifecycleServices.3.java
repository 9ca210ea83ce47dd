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
package com.ibm.wbimonitor.lifecycle;
import com.ibm.wbimonitor.lifecycle.mbeans.RESTSecurityAdminMBeanImpl;
import com.ibm.wbimonitor.lifecycle.spi.LifecycleVersionDate;
import com.ibm.wbimonitor.lifecycle.spi.beans.LifecycleAlphabloxConfigBean;
import com.ibm.wbimonitor.lifecycle.spi.beans.LifecycleResultsBean;
import com.ibm.wbimonitor.lifecycle.spi.exceptions.LifecycleException;
import com.ibm.wbimonitor.lifecycle.spi.exceptions.LifecycleModelNotFoundException;
import com.ibm.wbimonitor.lifecycle.spi.exceptions.LifecycleStepNotFoundException;
import com.ibm.wbimonitor.lifecycle.spi.exceptions.LifecycleVersionNotFoundException;
import com.ibm.wbimonitor.repository.RepositoryManager;
import com.ibm.wbimonitor.schemagenerator.CubeViewsGenerator;
import com.ibm.wbimonitor.schemagenerator.SchemaGenerator;
import com.ibm.wbimonitor.schemagenerator.exceptions.CubeCreationException;
import com.ibm.wbimonitor.schemagenerator.exceptions.SchemaGenerationException;
import com.ibm.wbimonitor.util.ProfileUtil;
import com.ibm.websphere.management.exception.ConnectorException;
import com.ibm.ws.ffdc.FFDCFilter;
import java.io.IOException;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The public methods are synchronized on the instance, so one instance runs at most one lifecycle
 * step at a time; the static DBMS constants are computed once when the class loads, and each is
 * null when none of its DBMS checks match.
 */
public class LifecycleServices {

	/** Name of this class used for tracing. */
	private static final String className = LifecycleServices.class.getName();
	
	/** Logger used for tracing. */
	private static final Logger log = Logger.getLogger(className, "com.ibm.wbimonitor.lifecycle.i18n.messages");

	/** Statement delimiter for the selected DBMS. */
	private static final String DBMS_DELIMITER =
		isDB2() ? "@" :
		(isDerby() ? ";" :
		( isOracle() ? ";" : null));
	
	/** Stored procedure delimiter for the selected DBMS. */
	private static final String DBMS_DELIMITER_SP =
		isDB2() ? "@" :
			(isOracle() ? "/" : null);
	
	/** URI for selected DBMS scripts (dbscripts). */
	private static final String DBMS_URI_DBSCRIPTS =
		isDB2() ?
			(isDB2_ZOS() ? "db2_zos/" : "db2/") :
				isDerby() ? "derby/" : (isOracle() ? "oracle/" : null);

	/** URI for selected DBMS scripts (DMS). */
	private static final String DBMS_URI_DMS =
		isDB2() ?
			(isDB2_ZOS() ? "db2_zos/" : "db2/") :
				isOracle() ? "oracle/" : null;
			
	/** Schema Qualifier, if needed */
	private static final String schema = ProfileUtil.getSchemaQualifier();
	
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
				byte[] select = null;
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
									select = null;
									try {										
										// The drop script for the union views is generated from
										// all models and names of this model rather than read from
										// the archive; a null result is turned into an IOException
										// so it is reported as LC0119.
										select = SchemaGenerator.genDropUnionViews(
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
										
										if(select == null){
											throw new IOException("Model ["+modelID+"] version ["+
													LifecycleVersionDate.format(versionDate)+
													"] script [dropUnionViews.ddl] not found.");
										}
										
										// replaceVars inserts the schema qualifier before
										// execution; the two DBMS delimiters tell executeDDL where
										// plain statements and stored-procedure blocks end.
										LifecycleDDLHandler.executeDDL(
											LifecycleDDLHandler.replaceVars(select,schema),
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
	}
