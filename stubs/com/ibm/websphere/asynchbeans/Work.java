// Stand-in for the application-server host: a unit of work run by a WorkManager; release()
// asks it to stop.
package com.ibm.websphere.asynchbeans;

public interface Work extends Runnable {
   void release();
}
