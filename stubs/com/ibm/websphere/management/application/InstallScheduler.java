// Stand-in for the application-server host: the scheduler of an install, which also hands out
// the EAR being installed. The stand-in host's application management implements it.
package com.ibm.websphere.management.application;

import com.ibm.etools.commonarchive.EARFile;
import com.ibm.websphere.management.exception.AdminException;

public interface InstallScheduler extends Scheduler
{
	EARFile getEarFile(boolean expanded, boolean readOnly) throws AdminException;
}
