package com.ibm.wbimonitor.lifecycle.spi.beans;

import java.io.Serializable;
import java.util.Date;

/**
 * One lifecycle step of a model version: when it last succeeded and failed, whether it is
 * complete, the monitor version that ran it and its last result.
 */
public class LifecycleStepBean implements Serializable
{
   private static final long serialVersionUID = 6638751026432370905L;

   private final String modelID;
   private final long versionDate;
   private final String stepName;
   private final Date lastSuccessRunTime;
   private final Date lastFailRunTime;
   private final boolean complete;
   private final String monitorVersion;
   private final LifecycleResultsBean result;

   /**
    * A step that has not run yet.
    *
    * @param modelID the model ID.
    * @param versionDate the version key.
    * @param stepName the step name, e.g. "register".
    */
   public LifecycleStepBean( String modelID, long versionDate, String stepName )
   {
      this(modelID, versionDate, stepName, null, null, false, null, null);
   }

   /**
    * @param modelID the model ID.
    * @param versionDate the version key.
    * @param stepName the step name.
    * @param lastSuccessRunTime time of the last successful run, or null.
    * @param lastFailRunTime time of the last failed run, or null.
    * @param complete whether the step is complete.
    * @param monitorVersion the monitor version that ran the step, or null.
    * @param result the result of the last run, or null.
    */
   public LifecycleStepBean( String modelID, long versionDate, String stepName, Date lastSuccessRunTime,
                             Date lastFailRunTime, boolean complete, String monitorVersion, LifecycleResultsBean result )
   {
      this.modelID = modelID;
      this.versionDate = versionDate;
      this.stepName = stepName;
      this.lastSuccessRunTime = lastSuccessRunTime;
      this.lastFailRunTime = lastFailRunTime;
      this.complete = complete;
      this.monitorVersion = monitorVersion;
      this.result = result;
   }

   public String getStepName()
   {
      return stepName;
   }

   public Date getLastSuccessRunTime()
   {
      return lastSuccessRunTime;
   }

   public Date getLastFailRunTime()
   {
      return lastFailRunTime;
   }

   public boolean isComplete()
   {
      return complete;
   }

   public String getMonitorVersion()
   {
      return monitorVersion;
   }

   public String toString()
   {
      return "LifecycleStepBean[modelID=" + modelID + " versionDate=" + versionDate + " stepName=" + stepName
         + " lastSuccessRunTime=" + lastSuccessRunTime + " lastFailRunTime=" + lastFailRunTime
         + " complete=" + complete + " monitorVersion=" + monitorVersion + " result=" + result + "]";
   }
}
