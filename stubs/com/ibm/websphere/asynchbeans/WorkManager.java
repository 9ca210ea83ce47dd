// Stand-in for the application-server host: runs Work on the host's threads (implemented by
// standin.host.HostWorkManager, bound at JNDI wm/wbm/Lifecycle).
package com.ibm.websphere.asynchbeans;

public interface WorkManager {
   void startWork(Work work);
}
