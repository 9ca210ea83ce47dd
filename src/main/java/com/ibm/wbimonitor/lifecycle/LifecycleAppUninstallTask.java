/*
 * Removes a Monitor model's CEI configuration as an application uninstall step. performTask first
 * requires a server process, a Monitor-enabled profile, Monitor resources for the application and
 * available lifecycle services. Each missing precondition is logged as SEVERE, sent to the
 * scheduler as a Failed notification with its message key, and ends the task with false. It then
 * obtains a CEI configuration session through a short repository transaction, uninstalls the model
 * version, and applies changes for a remote session. A failure in that CEI work is only logged, so
 * the task still returns true.
 */
package com.ibm.wbimonitor.lifecycle;

import com.ibm.wbimonitor.lifecycle.spi.LifecycleUtilities;
import com.ibm.wbimonitor.lifecycle.spi.LifecycleVersionDate;
import com.ibm.wbimonitor.monresources.MonitorWasResources;
import com.ibm.wbimonitor.observationmgr.lifecycle.OmLifecycleUtils;
import com.ibm.wbimonitor.observationmgr.spi.CEIConfigurationSession;
import com.ibm.wbimonitor.util.ProfileUtil;
import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.application.task.AbstractTask;
import com.ibm.websphere.management.exception.AdminException;
import com.ibm.ws.ffdc.FFDCFilter;

import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Application uninstallation extension callback that uninstalls the Monitor
 * model CEI configuration.
 */
public class LifecycleAppUninstallTask extends AbstractTask
{
	public static final String COPYRIGHT = "\ufffd Copyright IBM Corporation 2007, 2008.";

	private static final String className = LifecycleAppUninstallTask.class.getName();
	private static final Logger log = Logger.getLogger(className, "com.ibm.wbimonitor.lifecycle.i18n.messages");

	public boolean performTask() throws AdminException
	{
		if (log.isLoggable(Level.FINER)) log.entering(className, "performTask()");

		// The bundle is loaded from the logger's message bundle, for the task locale and through
		// this class's loader, before any notification below is created.
		bundle = ResourceBundle.getBundle(log.getResourceBundleName(), locale, this.getClass().getClassLoader());

		String appName = scheduler.getAppName();

		//Check that this is a Monitor-enabled server process.

		if (! LifecycleUtilities.isServerProcess())
		{
			if (log.isLoggable(Level.SEVERE))
			{
				log.logp(Level.SEVERE, className, "performTask()", LifecycleMessages.getMessage("LC0264"));
			}

			scheduler.propagateTaskEvent(createNotification("Failed", "LC0264", null));

			if (log.isLoggable(Level.FINER)) log.exiting(className, "performTask()", Boolean.FALSE);
			return false;
		}

		if (! ProfileUtil.isMonitorEnabled())
		{
			if (log.isLoggable(Level.SEVERE))
			{
				log.logp(Level.SEVERE, className, "performTask()", LifecycleMessages.getMessage("LC0265"));
			}

			scheduler.propagateTaskEvent(createNotification("Failed", "LC0265", null));

			if (log.isLoggable(Level.FINER)) log.exiting(className, "performTask()", Boolean.FALSE);
			return false;
		}

		// Any exception from the lookup escapes performTask as an AdminException instead of a
		// false result; only a null result takes the branch below.
		MonitorWasResources resources = getMonResource(appName);

		if (resources == null)
		{
			if (log.isLoggable(Level.SEVERE))
			{
				log.logp(Level.SEVERE, className, "performTask()", LifecycleMessages.getMessage("LC0263", new Object[] {appName}));
			}

			scheduler.propagateTaskEvent(createNotification("Failed", "LC0263", new Object[] {appName}));

			if (log.isLoggable(Level.FINER)) log.exiting(className, "performTask()", Boolean.FALSE);
			return false;
		}

		// The model GUID and version identify what CEI uninstalls and appear in every later log
		// message.
		final String modelGuid = resources.getModelGuid();
		final long modelVersion = resources.getModelVersion();

		if (log.isLoggable(Level.FINEST)) log.logp(Level.FINEST, className, "performTask()", "Application [" + appName + "] is Monitor model [" + modelGuid + "] version [" + LifecycleVersionDate.format(modelVersion) + "].");

		//Check that the lifecycle services are available.

		LifecycleServices lsvr = LifecycleServices.getLifecycleServices();

		if (lsvr == null)
		{
			if (log.isLoggable(Level.SEVERE))
			{
				log.logp(Level.SEVERE, className, "performTask()", LifecycleMessages.getMessage("LC0009"));
			}

			scheduler.propagateTaskEvent(createNotification("Failed", "LC0009", null));

			if (log.isLoggable(Level.FINER)) log.exiting(className, "performTask()", Boolean.FALSE);
			return false;
		}

		LifecycleRepositoryManager reposManager = null;

		try
		{
			//Uninstall the Monitor model CEI configuration.

			reposManager = new LifecycleRepositoryManager();
			// The repository connection serves only to obtain the CEI session; it is committed and
			// closed before any CEI call, so it is not held during the uninstall.
			reposManager.setAutoCommit(false);

			final CEIConfigurationSession ceiConfigurationSession = MMIntegrationManager.getCEIConfigurationSession(modelGuid, reposManager);

			reposManager.commit();
			reposManager.disconnect();
			reposManager = null;

			//If the session is local then...

			if (! ceiConfigurationSession.isRemoteSession())
			{
				//Set the session.

				Session session = new Session(scheduler.getWorkSpace().getUserName(), true);

				// Only a local session is given an admin Session, built from the workspace user's
				// name; a remote session instead needs applyChanges after the uninstall.
				ceiConfigurationSession.setSession(session);
			}

			//Undeploy the CEI model.

			ceiConfigurationSession.uninstall(modelGuid, modelVersion);

			//If the session is remote then...

			if (ceiConfigurationSession.isRemoteSession())
			{
				//Apply the changes.

				ceiConfigurationSession.applyChanges();
			}
		}
		catch (Exception e)
		{
			// Every exception from the try block lands here and is recorded in FFDC. It is logged
			// as a warning with the model GUID, the formatted version and the cause, and the task
			// then goes on to return true.
			FFDCFilter.processException(e, className, "101", this);

			if (log.isLoggable(Level.WARNING))
			{
				log.logp(Level.WARNING, className, "performTask()", LifecycleMessages.getMessage("LC0011", new Object[] {modelGuid, LifecycleVersionDate.format(modelVersion), LifecycleHelper.getErrorCause(e)}));
			}

			if (log.isLoggable(Level.FINEST))
			{
				log.logp(Level.FINEST, className, "performTask()", "CEI configuration uninstall for model [" + modelGuid + "] version [" + LifecycleVersionDate.format(modelVersion) + "] failed.", e);
			}
		}
		finally
		{
			// Non-null only when an exception came before the disconnect above.
			if (reposManager != null)
			{
				reposManager.disconnect();
				reposManager = null;
			}
		}

		reposManager = null;

		if (log.isLoggable(Level.FINER)) log.exiting(className, "performTask()", Boolean.TRUE);
		return true;
	}

	/**
	 * Obtain the Monitor resources XML beans for the application.
	 * @param appName
	 * @return resources bean or null if not found
	 * @throws AdminException
	 */
	private MonitorWasResources getMonResource(String appName) throws AdminException
	{
		// Returns whatever OmLifecycleUtils yields, null included; any exception is recorded in
		// FFDC under probe 102 and rethrown wrapped in an AdminException.
		MonitorWasResources resources = null;

		try
		{
			resources = OmLifecycleUtils.getMonitorWasResources(appName);
		}
		catch (Exception e)
		{
			FFDCFilter.processException(e, className, "102", this);  //$NON-NLS-1$
			throw new AdminException(e);
		}

		return resources;
	}
}
