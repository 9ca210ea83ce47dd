package com.ibm.wbimonitor.lifecycle.spi.exceptions;

/**
 * The step of the model version is already in the repository.
 */
public class LifecycleStepExistsException extends LifecycleVersionExistsException
{
   private static final long serialVersionUID = 2207716634519883906L;

   private final String stepName;

   /**
    * @param modelID the model ID.
    * @param versionDate the version key.
    * @param stepName the step name.
    */
   public LifecycleStepExistsException( String modelID, long versionDate, String stepName )
   {
      super(modelID, versionDate, "modelID=" + modelID + " versionDate=" + versionDate + " stepName=" + stepName);
      this.stepName = stepName;
   }

   public String getStepName()
   {
      return stepName;
   }
}
