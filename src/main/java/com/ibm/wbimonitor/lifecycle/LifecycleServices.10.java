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
package com.ibm.wbimonitor.lifecycle;
import com.ibm.wbimonitor.lifecycle.spi.LifecycleVersionDate;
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
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Monitor Model Lifecycle Services.
 */
public class LifecycleServices
{
	/** Trace/Logging identifiers */
	private static final String              className = LifecycleServices.class.getName();
	/**
	 * The logger is bound to the lifecycle message bundle, so LifecycleMessages keys such as
	 * LC0102 resolve to localized text.
	 */
	private static final Logger              log = Logger.getLogger(className, "com.ibm.wbimonitor.lifecycle.i18n.messages");

	/** platform dependent line.separator */
	private final static byte[]           LINE_FEED = (System.getProperty("line.separator")).getBytes();

	/** URI of DDL script path within DBMS scripts archive based upon DBMS type */
	private final static String DBMS_URI_DBSCRIPTS =  isDB2()       ? (isDB2_ZOS() ? "db2_zos/" : "db2/") :
													  isDerby()     ? "derby/" :
													  isOracle()    ? "oracle/" :
																      null;

	/** current schema qualifier */
	private static final String schema = ProfileUtil.getSchemaQualifier();
	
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
					boolean createSchema = isSchemaCreated(modelID, versionDate, repository);
					// The same names Properties object goes to both generators and is then saved
					// with setNames, so any assignments the generators add to it are written back
					// to the repository.
					dropUnionViews = SchemaGenerator.genDropUnionViews(modelID,
																	   this.getModels(modelID, versionDate, createSchema, repository),
																	   versionDate,
																	   this.getNames(modelID, versionDate, createSchema, repository),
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
}
