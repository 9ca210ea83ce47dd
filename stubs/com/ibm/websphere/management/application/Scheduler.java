// Stand-in for the application-server host: what a server install/uninstall task sees of the
// operation running it (application name, the install options, progress events, the workspace).
// The stand-in host's application management implements it.
package com.ibm.websphere.management.application;

import java.util.Hashtable;

import javax.management.Notification;

public interface Scheduler
{
	String getAppName();

	/** The live table of application options (client task results, install flags). */
	Hashtable getProperties();

	/** Reports a task's progress event (type = status, message = text, user data = message key). */
	void propagateTaskEvent(Notification event);

	WorkSpace getWorkSpace();

	/** The configuration workspace the operation runs in. */
	interface WorkSpace
	{
		String getUserName();
	}
}
