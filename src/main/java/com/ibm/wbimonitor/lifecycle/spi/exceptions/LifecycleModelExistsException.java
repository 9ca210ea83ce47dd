package com.ibm.wbimonitor.lifecycle.spi.exceptions;

/**
 * The model is already in the repository (or, in development mode, already has a version).
 */
public class LifecycleModelExistsException extends LifecycleException
{
   private static final long serialVersionUID = 5268016829041736643L;

   private final String modelID;

   /**
    * @param modelID the model ID.
    */
   public LifecycleModelExistsException( String modelID )
   {
      super("modelID=" + modelID);
      this.modelID = modelID;
   }

   public String getModelID()
   {
      return modelID;
   }
}
