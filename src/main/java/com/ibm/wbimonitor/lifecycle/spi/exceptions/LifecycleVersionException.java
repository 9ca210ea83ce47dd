package com.ibm.wbimonitor.lifecycle.spi.exceptions;

/**
 * A failure that concerns one version of a model.
 */
public class LifecycleVersionException extends LifecycleException
{
   private static final long serialVersionUID = -8121509470166652240L;

   private final String modelID;
   private final long versionDate;

   /**
    * @param modelID the model ID.
    * @param versionDate the version key.
    * @param reason the reason.
    */
   public LifecycleVersionException( String modelID, long versionDate, String reason )
   {
      super(reason);
      this.modelID = modelID;
      this.versionDate = versionDate;
   }

   public String getModelID()
   {
      return modelID;
   }

   public long getVersionDate()
   {
      return versionDate;
   }
}
