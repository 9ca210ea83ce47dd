// Stand-in for the application-server host: the deployment-extension interfaces a component
// implements to add its own client, server and node-sync tasks to an application install.
// Only the callbacks the stand-in host's application management calls are declared.
package com.ibm.websphere.management.application;

import com.ibm.websphere.management.application.client.AppDeploymentException;
import com.ibm.websphere.management.application.client.AppDeploymentInfo;
import com.ibm.websphere.management.exception.AdminException;

import java.util.Hashtable;
import java.util.Vector;

public interface AppManagementExtensions
{
	/** Adds install-wizard tasks (AppDeploymentTaskInfo) and server task class names. */
	interface AppDeploymentTaskProvider
	{
		void provideClientDeploymentTasks(Vector tasks, AppDeploymentInfo adi, Hashtable options) throws AppDeploymentException;
		void provideServerInstallExtensions(Vector tasks, InstallScheduler is) throws AppDeploymentException;
		void provideServerUninstallExtensions(Vector tasks, Scheduler s) throws AppDeploymentException;
	}

	/** Update hooks; the stand-in host calls none of them. */
	interface AppUpdateTaskProvider
	{
	}

	/** Adds node-sync task class names (AbstractAppSyncTask subclasses). */
	interface AppSyncTaskProvider
	{
		void provideAppAddedSyncTasks(Vector tasks) throws AdminException;
		void provideAppRemovedSyncTasks(Vector tasks) throws AdminException;
		void provideAppModifiedSyncTasks(Vector tasks) throws AdminException;
	}
}
