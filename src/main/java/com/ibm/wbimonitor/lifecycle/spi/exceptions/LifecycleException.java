package com.ibm.wbimonitor.lifecycle.spi.exceptions;

/**
 * Base of the checked exceptions of the lifecycle services.
 */
public class LifecycleException extends Exception
{
   private static final long serialVersionUID = 2930411176508127501L;

   /**
    * @param message the reason.
    */
   public LifecycleException( String message )
   {
      super(message);
   }
}
