package com.ibm.wbimonitor.lifecycle.spi.exceptions;

/**
 * The model version is already in the repository.
 */
public class LifecycleVersionExistsException extends LifecycleVersionException
{
   private static final long serialVersionUID = -4483069915710462235L;

   /**
    * @param modelID the model ID.
    * @param versionDate the version key.
    */
   public LifecycleVersionExistsException( String modelID, long versionDate )
   {
      this(modelID, versionDate, "modelID=" + modelID + " versionDate=" + versionDate);
   }

   /**
    * For subclasses that describe what exists in more detail.
    */
   protected LifecycleVersionExistsException( String modelID, long versionDate, String reason )
   {
      super(modelID, versionDate, reason);
   }
}
