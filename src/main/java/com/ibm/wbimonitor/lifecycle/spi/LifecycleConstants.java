package com.ibm.wbimonitor.lifecycle.spi;

/**
 * Constants shared by the lifecycle services.
 */
public interface LifecycleConstants
{
   /**
    * Default of the system property com.ibm.wbimonitor.lifecycle.CEIApplicationName: the
    * comma-separated names of the event-server applications whose configuration is reloaded
    * after the event distribution of a model changes.
    */
   String DFT_CEI_APP_NAME = "EventServer";
}
