package com.ibm.wbimonitor.lifecycle.spi.beans;

import java.io.Serializable;

/**
 * A monitor model in the repository and its integration status.
 */
public class LifecycleModelBean implements Serializable
{
   private static final long serialVersionUID = -2290473350938402512L;

   private final String modelID;
   private final String integrationStatus;

   /**
    * @param modelID the model ID.
    * @param integrationStatus the integration status, e.g. "Consistent" or "DrainQueue".
    */
   public LifecycleModelBean( String modelID, String integrationStatus )
   {
      this.modelID = modelID;
      this.integrationStatus = integrationStatus;
   }

   public String toString()
   {
      return "LifecycleModelBean[modelID=" + modelID + " integrationStatus=" + integrationStatus + "]";
   }
}
