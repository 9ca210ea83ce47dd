package com.ibm.wbimonitor.lifecycle.spi.exceptions;

/**
 * The state transition (integration) of the model version is not possible.
 */
public class LifecycleVersionIntegrationException extends LifecycleVersionException
{
   private static final long serialVersionUID = 6017528390453871149L;

   /**
    * @param modelID the model ID.
    * @param versionDate the version key.
    * @param reason the reason, e.g. "currentState=[inactive] targetState=[x]".
    */
   public LifecycleVersionIntegrationException( String modelID, long versionDate, String reason )
   {
      super(modelID, versionDate, reason);
   }

   /**
    * @param modelID the model ID.
    * @param versionDate the version key.
    * @param reason the reason.
    * @param cause the cause.
    */
   public LifecycleVersionIntegrationException( String modelID, long versionDate, String reason, Throwable cause )
   {
      super(modelID, versionDate, reason);
      initCause(cause);
   }
}
