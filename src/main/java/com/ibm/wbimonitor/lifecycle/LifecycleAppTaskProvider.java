package com.ibm.wbimonitor.lifecycle;

import com.ibm.wbimonitor.lifecycle.spi.LifecycleUtilities;
import com.ibm.wbimonitor.util.ProfileUtil;
import com.ibm.websphere.management.application.AppManagementExtensions;
import com.ibm.websphere.management.application.AppManagementProxy;
import com.ibm.websphere.management.application.InstallScheduler;
import com.ibm.websphere.management.application.Scheduler;
import com.ibm.websphere.management.application.UpdateScheduler;
import com.ibm.websphere.management.application.client.AppDeploymentException;
import com.ibm.websphere.management.application.client.AppDeploymentInfo;
import com.ibm.websphere.management.application.client.AppDeploymentTaskInfo;
import com.ibm.websphere.management.exception.AdminException;
import com.ibm.ws.ffdc.FFDCFilter;

import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Used during application installation to add Monitor install and uninstall
 * tasks to the installer extensions list and to configure Monitor install
 * client tasks.
 */
public class LifecycleAppTaskProvider implements
		AppManagementExtensions.AppDeploymentTaskProvider,
		AppManagementExtensions.AppUpdateTaskProvider,
		AppManagementExtensions.AppSyncTaskProvider
{
	public static final String COPYRIGHT = "\ufffd Copyright IBM Corporation 2007, 2008.";

	private static final String className = LifecycleAppTaskProvider.class.getName();
	private static final Logger log = Logger.getLogger(className, "com.ibm.wbimonitor.lifecycle.i18n.messages");

	/**
	 * Add Monitor install client tasks to installation wizard client task list.
	 * @param tasks
	 * @param adi AppDeploymentInfo
	 * @param options
	 * @throws AppDeploymentException
	 */
	public void provideClientDeploymentTasks(Vector tasks, AppDeploymentInfo adi, Hashtable options) throws AppDeploymentException
	{
		if (log.isLoggable(Level.FINER)) log.entering(className, "provideClientDeploymentTasks( Vector, AppDeploymentInfo, Hashtable )", new Object[] {tasks, adi, options});

		// Monitor client tasks are offered only for an EAR that holds META-INF/monResources.xml.
		// The three tasks are appended in this order, each with its own helper and a fresh
		// messages object.
		if (isMonitorEAR(adi))
		{
			tasks.addElement(new AppDeploymentTaskInfo("LifecycleClientDatabaseTask",  new LifecycleClientDatabaseTaskHelper(),  null, new LifecycleClientInstallTaskMessages()));
			tasks.addElement(new AppDeploymentTaskInfo("LifecycleClientAlphabloxTask", new LifecycleClientAlphabloxTaskHelper(), null, new LifecycleClientInstallTaskMessages()));
			tasks.addElement(new AppDeploymentTaskInfo("LifecycleClientCEITask",       new LifecycleClientCEITaskHelper(),       null, new LifecycleClientInstallTaskMessages()));
		}

		if (log.isLoggable(Level.FINER)) log.exiting(className, "provideClientDeploymentTasks( Vector, AppDeploymentInfo, Hashtable )");
	}

	/**
	 * Add server installation class name to installation tasks list.
	 * @param tasks
	 * @param is InstallScheduler
	 * @throws AppDeploymentException
	 */
	public void provideServerInstallExtensions(Vector tasks, InstallScheduler is) throws AppDeploymentException
	{
		if (log.isLoggable(Level.FINER)) log.entering(className, "provideServerInstallExtensions( Vector, InstallScheduler )", new Object[] {tasks, is});

		// The install extension is added only for a Monitor EAR whose contenttype property is not
		// "app". isMonitorEAR is evaluated first, so a failure reading the EAR is thrown even when
		// that property is "app".
		if (isMonitorEAR(is) && ! isUpdate(is))
		{
			// The entry is inserted before the last existing entry instead of appended: [A, B, C]
			// becomes [A, B, LifecycleAppInstallTask, C]. The vector must hold at least one entry,
			// because index -1 makes Vector.add throw ArrayIndexOutOfBoundsException.
			tasks.add(tasks.size() - 1, LifecycleAppInstallTask.class.getName());
		}

		if (log.isLoggable(Level.FINER)) log.exiting(className, "provideServerInstallExtensions( Vector, InstallScheduler )");
	}

	/**
	 * Add server uninstallation class name to uninstallation tasks list.
	 * @param tasks
	 * @param s Scheduler
	 * @throws AppDeploymentException
	 */
	public void provideServerUninstallExtensions(Vector tasks, Scheduler s) throws AppDeploymentException
	{
		if (log.isLoggable(Level.FINER)) log.entering(className, "provideServerUninstallExtensions( Vector, Scheduler )", new Object[] {tasks, s});

		// Unlike install, this check asks the deployed application by name through a management
		// proxy. That proxy call is made even when contenttype is "app".
		if (isMonitorEAR(s.getAppName()) && ! isUpdate(s))
		{
			// This uses the same placement rule as the install extension: before the last entry,
			// and the vector must not be empty.
			tasks.add(tasks.size() - 1, LifecycleAppUninstallTask.class.getName());
		}

		if (log.isLoggable(Level.FINER)) log.exiting(className, "provideServerUninstallExtensions( Vector, Scheduler )");
	}

	/**
	 * This callback and the ones that follow, up to provideUpdateTasks, leave the lists unchanged.
	 * They are present because the implemented interfaces require them.
	 */
	public void provideServerExtensionsForEdit(Vector tasks, Scheduler scheduler) throws AppDeploymentException
	{
		if (log.isLoggable(Level.FINER)) log.entering(className, "provideServerExtensionsForEdit( Vector, Scheduler )", new Object[] {tasks, scheduler});

		//!!No action taken!!

		if (log.isLoggable(Level.FINER)) log.exiting(className, "provideServerExtensionsForEdit( Vector, Scheduler )");
	}

	public void provideExtensionsForInstallFailure(Vector tasks, InstallScheduler scheduler) throws AppDeploymentException
	{
		if (log.isLoggable(Level.FINER)) log.entering(className, "provideExtensionsForInstallFailuer( Vector, InstallScheduler )", new Object[] {tasks, scheduler});

		//!!No action taken!!

		if (log.isLoggable(Level.FINER)) log.exiting(className, "provideExtensionsForInstallFailuer( Vector, InstallScheduler )");
	}

	public void provideExtensionsForUninstallFailure(Vector tasks, InstallScheduler scheduler) throws AppDeploymentException
	{
		if (log.isLoggable(Level.FINER)) log.entering(className, "provideExtensionsForUninstallFailure( Vector, InstallScheduler )", new Object[] {tasks, scheduler});

		//!!No action taken!!

		if (log.isLoggable(Level.FINER)) log.exiting(className, "provideExtensionsForUninstallFailure( Vector, InstallScheduler )");
	}

	public void provideClientDeploymentTasksForEdit(Vector tasks, AppDeploymentInfo adi, Hashtable options) throws AppDeploymentException
	{
		if (log.isLoggable(Level.FINER)) log.entering(className, "provideClientDeploymentTasksForEdit( Vector, AppDeploymentInfo, Hashtable )", new Object[] {tasks, adi, options});

		//!!No action taken!!

		if (log.isLoggable(Level.FINER)) log.exiting(className, "provideClientDeploymentTasksForEdit( Vector, AppDeploymentInfo, Hashtable )");
	}

	public void getAppDeploymentTaskInfoToTaskMapping(Vector tasks, Hashtable options) throws AppDeploymentException
	{
		if (log.isLoggable(Level.FINER)) log.entering(className, "getAppDeploymentTaskInfoToTaskMapping( Vector, Hashtable )", new Object[] {tasks, options});

		//!!No action taken!!

		if (log.isLoggable(Level.FINER)) log.exiting(className, "getAppDeploymentTaskInfoToTaskMapping( Vector, Hashtable )");
	}

	public void providePreUpdateTasks(Vector tasks, UpdateScheduler us) throws AdminException
	{
		if (log.isLoggable(Level.FINER)) log.entering(className, "providePreUpdateTasks( Vector, UpdateScheduler )", new Object[] {tasks, us});

		//!!No action taken!!

		if (log.isLoggable(Level.FINER)) log.exiting(className, "providePreUpdateTasks( Vector, UpdateScheduler )");
	}

	public void provideUpdateTasks(Vector tasks, UpdateScheduler us) throws AdminException
	{
		if (log.isLoggable(Level.FINER)) log.entering(className, "provideUpdateTasks( Vector, UpdateScheduler )", new Object[] {tasks, us});

		//!!No action taken!!

		if (log.isLoggable(Level.FINER)) log.exiting(className, "provideUpdateTasks( Vector, UpdateScheduler )");
	}

	/**
	 * Add application synchronization install task to synchronization tasks list.
	 * @param tasks
	 * @throws AdminException
	 */
	public void provideAppAddedSyncTasks(Vector tasks) throws AdminException
	{
		if (log.isLoggable(Level.FINER)) log.entering(className, "provideAppAddedSyncTasks( Vector )", new Object[] {tasks});

		// Sync tasks are added for every application on a Monitor-enabled server process. Nothing
		// here checks whether the application is a Monitor model.
		if (LifecycleUtilities.isServerProcess() && ProfileUtil.isMonitorEnabled())
		{
			tasks.addElement(LifecycleAppInstallSyncTask.class.getName());
		}

		if (log.isLoggable(Level.FINER)) log.exiting(className, "provideAppAddedSyncTasks( Vector )");
	}

	/**
	 * Add application synchronization uninstall task to synchronization tasks list.
	 * @param tasks
	 * @throws AdminException
	 */
	public void provideAppRemovedSyncTasks(Vector tasks) throws AdminException
	{
		if (log.isLoggable(Level.FINER)) log.entering(className, "provideAppRemovedSyncTasks( Vector )", new Object[] {tasks});

		if (LifecycleUtilities.isServerProcess() && ProfileUtil.isMonitorEnabled())
		{
			tasks.addElement(LifecycleAppUninstallSyncTask.class.getName());
		}

		if (log.isLoggable(Level.FINER)) log.exiting(className, "provideAppRemovedSyncTasks( Vector )");
	}

	/**
	 * Add application synchronization modify task to synchronization tasks list.
	 * @param tasks
	 * @throws AdminException
	 */
	public void provideAppModifiedSyncTasks(Vector tasks) throws AdminException
	{
		if (log.isLoggable(Level.FINER)) log.entering(className, "provideAppModifiedSyncTasks( Vector )", new Object[] {tasks});

		// The modified-application sync task is added only in development mode, in addition to the
		// server and Monitor checks.
		if (LifecycleUtilities.isServerProcess() && ProfileUtil.isMonitorEnabled() && LifecycleProperties.isDevelopmentMode())
		{
			tasks.addElement(LifecycleAppModifiedSyncTask.class.getName());
		}

		if (log.isLoggable(Level.FINER)) log.exiting(className, "provideAppModifiedSyncTasks( Vector )");
	}

	/**
	 * Return true if EAR contains the Monitor resources XML file.
	 * @param ai AppDeploymentInfo
	 * @return true if monResources.xml is present
	 * @throws AppDeploymentException
	 */
	private boolean isMonitorEAR(AppDeploymentInfo ai) throws AppDeploymentException
	{
		// The path is looked up inside the EAR being deployed. The presence of this file alone
		// marks the EAR as a Monitor EAR.
		return ai.containsURI(null, "META-INF/monResources.xml");
	}

	/**
	 * Return true if EAR contains the Monitor resources XML file.
	 * @param is InstallScheduler
	 * @return true if monResources.xml is present
	 * @throws AppDeploymentException
	 */
	private boolean isMonitorEAR(InstallScheduler is) throws AppDeploymentException
	{
		try
		{
			// AdminException is rethrown as AppDeploymentException, the checked exception the
			// install callbacks declare.
			return is.getEarFile(true, true).containsFile("META-INF/monResources.xml");
		}
		catch (AdminException e)
		{
			// The FFDC probe ids "101" and "102" are distinct for each catch site in this class.
			FFDCFilter.processException(e, className, "101", this);
			throw new AppDeploymentException("InstallScheduler.getEarFile failed.", e);
		}
	}

	/**
	 * Return true if application contains the Monitor resources XML file.
	 * @param appName
	 * @return true if monResources.xml is present
	 * @throws AppDeploymentException
	 */
	private boolean isMonitorEAR(String appName) throws AppDeploymentException
	{
		try
		{
			// Inside a server process the server's JMX proxy is used; elsewhere the local proxy is
			// used.
			AppManagementProxy proxy = LifecycleUtilities.isServerProcess() ? AppManagementProxy.getJMXProxyForServer() : AppManagementProxy.getLocalProxy();

			byte[] contents = proxy.getApplicationContents(appName, "META-INF/monResources.xml", null, null);

			// Null contents mean the file is absent, so the application is treated as not Monitor.
			// Every exception, including one from the proxy lookup, becomes AppDeploymentException
			// rather than a false result.
			return contents != null;
		}
		catch (Exception e)
		{
			FFDCFilter.processException(e, className, "102", this);  //$NON-NLS-1$
			throw new AppDeploymentException("AppManagementProxy failed.", e);
		}
	}

	private boolean isUpdate(Scheduler s)
	{
		// The constant comes first in equals, so a missing contenttype property yields false
		// instead of a NullPointerException. getProperties() itself must not return null.
		return "app".equals(s.getProperties().get("contenttype"));
	}
}
