// Stand-in for the application-server host: base of a node-sync task, run by the host after an
// application is added, removed or modified on the node.
package com.ibm.websphere.management.application.sync;

import com.ibm.websphere.management.exception.AdminException;

import java.util.Hashtable;

public abstract class AbstractAppSyncTask
{
	public abstract boolean performTask(AppData appData, AppData appCache, Hashtable props) throws AdminException;
}
