/*
 * Removes a Monitor model's runtime artifacts when an application is removed during
 * synchronization. performTask reads the lifecycle version record kept for the application name
 * and only logs when there is none. Otherwise it reads the model's deployment options and, under
 * the system identity, asks LifecycleServices to remove cubes, disable dashboards, delete the
 * schema, confirm the uninstall and unregister. Each of these is gated by which lifecycle steps
 * the record shows complete and by development mode or the DeleteSchema option. The two repository
 * reads are separate transactions, each committed and closed before the next step.
 */
package com.ibm.wbimonitor.lifecycle;

import com.ibm.wbimonitor.lifecycle.spi.LifecycleVersionDate;
import com.ibm.wbimonitor.lifecycle.spi.beans.LifecycleStepBean;
import com.ibm.wbimonitor.lifecycle.spi.beans.LifecycleVersionBean;
import com.ibm.wbimonitor.lifecycle.spi.exceptions.LifecycleVersionNotFoundException;
import com.ibm.websphere.management.application.sync.AbstractAppSyncTask;
import com.ibm.websphere.management.application.sync.AppData;
import com.ibm.websphere.management.exception.AdminException;
import com.ibm.ws.ffdc.FFDCFilter;
import com.ibm.ws.security.core.ContextManagerFactory;

import java.security.PrivilegedExceptionAction;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Application synchronization task for Monitor application
 * uninstallation events.
 */
public class LifecycleAppUninstallSyncTask extends AbstractAppSyncTask
{
	public static final String COPYRIGHT = "(C) Copyright IBM Corporation 2007.";

	private static final String className = LifecycleAppUninstallSyncTask.class.getName();
	private static final Logger log = Logger.getLogger(className, "com.ibm.wbimonitor.lifecycle.i18n.messages");

	/**
	 * This method always returns true: every failure below goes to FFDC and the log and is never
	 * thrown. Only appData is read, for the application name.
	 */
	public boolean performTask(AppData appData, AppData appCache, Hashtable context) throws AdminException
	{
		if (log.isLoggable(Level.FINER)) log.entering(className, "performTask( AppData, AppData, Hashtable )", new Object[] {appData, appCache, context});

		String appName = appData.getAppName();

		LifecycleRepositoryManager reposManager = null;

		try
		{
			//Determine if the uninstalled application is a Monitor
			//application.

			reposManager = new LifecycleRepositoryManager();
			// Autocommit is off so the lookup runs in one transaction that the commit just below
			// ends.
			reposManager.setAutoCommit(false);

			final LifecycleVersionBean version = reposManager.listVersion(appName);

			reposManager.commit();
			reposManager.disconnect();
			// Clearing the reference after each disconnect leaves the finally block to close only
			// a connection that an exception left open.
			reposManager = null;

			if (version != null)
			{
				final String modelID = version.getModelID();
				final long versionDate = version.getVersionDate();

				if (log.isLoggable(Level.FINEST)) log.logp(Level.FINEST, className, "performTask( AppData, AppData, Hashtable )", "Application [" + appName + "] is Monitor model [" + modelID + "] version [" + LifecycleVersionDate.format(versionDate) + "].");

				//Get the database deployment options.

				reposManager = new LifecycleRepositoryManager();
				reposManager.setAutoCommit(false);

				// If this is null, isDeleteSchema yields its default of false, so only development
				// mode or unfinished steps can trigger cleanup.
				final Properties deployment = reposManager.getDeploymentOptions(modelID, versionDate);

				reposManager.commit();
				reposManager.disconnect();
				reposManager = null;

				//Run the cleanup as the system identity.

				ContextManagerFactory.getInstance().runAsSystem(
						new PrivilegedExceptionAction()
						{
							public Object run() throws Exception
							{		
								LifecycleServices lsvr = LifecycleServices.getLifecycleServices();
								
								// Without lifecycle services no cleanup step runs at all, and
								// performTask still returns true.
								if (lsvr == null)
								{
									if (log.isLoggable(Level.SEVERE))
									{
										log.logp(Level.SEVERE, className, "performTask( AppData, AppData, Hashtable )", LifecycleMessages.getMessage("LC0009"));
									}

									return null;
								}

								// Cubes are kept only when the schema was created, development
								// mode is off and DeleteSchema is not true. For example, cubes and
								// schema both complete with no DeleteSchema option leaves the
								// cubes, while an incomplete schema step removes them. Dashboards
								// below follow the same rule.
								if (isAlphabloxCubesCreated(version) && (LifecycleProperties.isDevelopmentMode() || ! isSchemaCreated(version) || isDeleteSchema(deployment, false)))
								{
									lsvr.removeAlphabloxCubes(modelID, versionDate);
								}

								if (isDashboardsEnabled(version) && (LifecycleProperties.isDevelopmentMode() || ! isSchemaCreated(version) || isDeleteSchema(deployment, false)))
								{
									lsvr.disableDashboards(modelID, versionDate);
								}

								// Unlike the two steps above, a missing schema never triggers
								// this; only development mode or DeleteSchema set to true deletes
								// an existing schema.
								if (isSchemaCreated(version) && (LifecycleProperties.isDevelopmentMode() || isDeleteSchema(deployment, false)))
								{
									lsvr.runDeleteSchemaScripts(modelID, versionDate);
								}

								// Runs whenever services are available, regardless of steps or
								// options.
								lsvr.confirmUninstall(modelID, versionDate);

								// Same condition as cube and dashboard removal but without a step
								// check, so a retained schema keeps the model registered.
								if (LifecycleProperties.isDevelopmentMode() || ! isSchemaCreated(version) || isDeleteSchema(deployment, false))
								{
									lsvr.unregister(modelID, versionDate);
								}
								
								return null;
							}
						});
			}
			else
			{
				if (log.isLoggable(Level.FINEST)) log.logp(Level.FINEST, className, "performTask( AppData, AppData, Hashtable )", "Application [" + appName + "] is not a Monitor model.");
			}
		}
		catch (SQLException e)
		{
			// The SQL and version-not-found cases are caught before the general case for their
			// specific log messages; the probe ids 101, 102 and 103 tell the three paths apart in
			// FFDC.
			FFDCFilter.processException(e, className, "101", this);

			LifecycleHelper.logNoAccessException(log, className, "performTask( AppData, AppData, Hashtable )", e);
		}
		catch (LifecycleVersionNotFoundException e)
		{
			FFDCFilter.processException(e, className, "102", this);

			LifecycleHelper.logVersionNotFoundException(log, className, "performTask( AppData, AppData, Hashtable )", e);
		}
		catch (Exception e)
		{
			FFDCFilter.processException(e, className, "103", this);

			LifecycleHelper.logException(log, className, "performTask( AppData, AppData, Hashtable )", e);
		}
		finally
		{
			if (reposManager != null)
			{
				reposManager.disconnect();
				reposManager = null;
			}
		}

		if (log.isLoggable(Level.FINER)) log.exiting(className, "performTask( AppData, AppData, Hashtable )", Boolean.TRUE);
		return true;
	}

	private boolean isDeleteSchema(Properties deployment, boolean defaultValue)
	{
		if (deployment == null)
		{
			return defaultValue;
		}

		// Compared case-insensitively, so "TRUE" counts as true while "yes" or any other value
		// counts as false; an absent property falls back to defaultValue.
		return deployment.getProperty("com.ibm.wbimonitor.lifecycle.deploy.DeleteSchema", (defaultValue ? "true" : "false")).equalsIgnoreCase("true");
	}

	private boolean isSchemaCreated(LifecycleVersionBean version)
	{
		LifecycleStepBean step = version.getStep("runCreateSchemaScript");

		// A step missing from the record counts as not done; the two helpers below follow the same
		// rule for their own steps.
		return (step != null) && step.isComplete();
	}

	private boolean isDashboardsEnabled(LifecycleVersionBean version)
	{
		LifecycleStepBean step = version.getStep("enableDashboards");

		return (step != null) && step.isComplete();
	}

	private boolean isAlphabloxCubesCreated(LifecycleVersionBean version)
	{
		LifecycleStepBean step = version.getStep("createAlphabloxCubes");

		return (step != null) && step.isComplete();
	}
}
