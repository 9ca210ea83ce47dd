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

// Provides the public interface for the Monitor Lifecycle Services.
public class LifecycleServices
{
	private static final String className = LifecycleServices.class.getName();
	private static final Logger log = Logger.getLogger(className, "com.ibm.wbimonitor.lifecycle.i18n.messages");

	/**
	 * Platform line separator bytes, written after each piece that getCreateDMSScript appends so
	 * every script starts on a new line.
	 */
	private static final byte[] LINE_FEED = System.getProperty("line.separator").getBytes();
	/**
	 * Statement delimiter handed to executeDDL: "@" on DB2, ";" on Derby and Oracle, and null when
	 * none of the checks match.
	 */
	private static final String DBMS_DELIMITER = isDB2() ? "@" : isDerby() ? ";" : isOracle() ? ";" : null;
	/**
	 * Delimiter for stored procedure blocks: "@" on DB2 and "/" on Oracle; Derby has no entry, so
	 * it gets null.
	 */
	private static final String DBMS_DELIMITER_SP = isDB2() ? "@" : isOracle() ? "/" : null;
	/**
	 * Folder prefix of entries in the zipped schema archive; for example, on DB2 for z/OS the drop
	 * script is read as "db2_zos/dropVersion.ddl".
	 */
	private static final String DBMS_URI_DBSCRIPTS = isDB2() ? (isDB2_ZOS() ? "db2_zos/" : "db2/") : isDerby() ? "derby/" : isOracle() ? "oracle/" : null;
	/**
	 * Folder prefix of entries in the DMS archive; there is no Derby branch, so this is null
	 * there.
	 */
	private static final String DBMS_URI_DMS = isDB2() ? (isDB2_ZOS() ? "db2_zos/" : "db2/") : isOracle() ? "oracle/" : null;

	/**
	 * Profile schema qualifier that replaceVars puts into every script; runDeleteSchemaScripts
	 * declares a local byte array with the same name, which is why it writes
	 * LifecycleServices.schema.
	 */
	private static final String schema = ProfileUtil.getSchemaQualifier();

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
				byte[] schema = null;
				byte[] dUVS = null;

				// This becomes true only after the union view scripts are generated and the names
				// are stored; on a generation failure the script block is skipped, retVal holds
				// the failure, and a rollback follows.
				boolean alterColumnsMade = false;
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
					alterColumnsMade = true;
				}
				catch (SchemaGenerationException e)
				{
					// Generation errors are not rethrown; control falls through with
					// alterColumnsMade false and the failure result already set.
					FFDCFilter.processException(e, className, "356", this);
					retVal = LifecycleHelper.logStepFailed(log, className, "runDeleteSchemaScripts( String, long )", null, modelID, versionDate, "runDeleteSchemaScript", e);
				}
				catch (Exception e)
				{
					FFDCFilter.processException(e, className, "357", this);
					retVal = LifecycleHelper.logStepFailed(log, className, "runDeleteSchemaScripts( String, long )", null, modelID, versionDate, "runDeleteSchemaScript", e);
				}

				if (alterColumnsMade)
				{
					// Zipped schema archive of the version, from which dropVersion.ddl and
					// dropModel.ddl are read.
					schema = manager.getSchema(modelID, versionDate);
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
						LifecycleDDLHandler.executeDDL(LifecycleDDLHandler.replaceVars(LifecycleDDLHandler.extractDDLFromZip(DBMS_URI_DBSCRIPTS + "dropVersion.ddl", schema), LifecycleServices.schema), DBMS_DELIMITER, DBMS_DELIMITER_SP, st);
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
							LifecycleDDLHandler.executeDDL(LifecycleDDLHandler.replaceVars(LifecycleDDLHandler.extractDDLFromZip(DBMS_URI_DBSCRIPTS + "dropModel.ddl", schema), LifecycleServices.schema), DBMS_DELIMITER, DBMS_DELIMITER_SP, st);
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
			boolean alterColumnsMade = false;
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
				alterColumnsMade = true;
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
			if (alterColumnsMade)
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

}
