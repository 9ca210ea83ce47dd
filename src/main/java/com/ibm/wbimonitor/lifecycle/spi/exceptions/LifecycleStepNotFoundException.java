package com.ibm.wbimonitor.lifecycle.spi.exceptions;

/**
 * The step of the model version is not in the repository.
 */
public class LifecycleStepNotFoundException extends LifecycleVersionNotFoundException
{
   private static final long serialVersionUID = 7391847063922510784L;

   private final String stepName;

   /**
    * @param modelID the model ID.
    * @param versionDate the version key.
    * @param stepName the step name.
    */
   public LifecycleStepNotFoundException( String modelID, long versionDate, String stepName )
   {
      super(modelID, versionDate, "modelID=" + modelID + " versionDate=" + versionDate + " stepName=" + stepName);
      this.stepName = stepName;
   }

   public String getStepName()
   {
      return stepName;
   }
}
