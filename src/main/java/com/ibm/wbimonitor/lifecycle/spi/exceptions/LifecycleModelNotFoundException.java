package com.ibm.wbimonitor.lifecycle.spi.exceptions;

/**
 * The model is not in the repository.
 */
public class LifecycleModelNotFoundException extends LifecycleException
{
   private static final long serialVersionUID = -3675410652183440117L;

   private final String modelID;

   /**
    * @param modelID the model ID.
    */
   public LifecycleModelNotFoundException( String modelID )
   {
      super("modelID=" + modelID);
      this.modelID = modelID;
   }

   public String getModelID()
   {
      return modelID;
   }
}
