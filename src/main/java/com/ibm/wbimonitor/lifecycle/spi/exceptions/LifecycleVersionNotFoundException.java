package com.ibm.wbimonitor.lifecycle.spi.exceptions;

/**
 * The model version is not in the repository.
 */
public class LifecycleVersionNotFoundException extends LifecycleVersionException
{
   private static final long serialVersionUID = 1450278836114953275L;

   /**
    * @param modelID the model ID.
    * @param versionDate the version key.
    */
   public LifecycleVersionNotFoundException( String modelID, long versionDate )
   {
      this(modelID, versionDate, "modelID=" + modelID + " versionDate=" + versionDate);
   }

   /**
    * For subclasses that describe what is missing in more detail.
    */
   protected LifecycleVersionNotFoundException( String modelID, long versionDate, String reason )
   {
      super(modelID, versionDate, reason);
   }
}
