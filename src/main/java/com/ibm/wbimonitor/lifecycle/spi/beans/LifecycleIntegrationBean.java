package com.ibm.wbimonitor.lifecycle.spi.beans;

import java.io.Serializable;

/**
 * A state transition of a model version that the integration carries out: from the initial to
 * the target state, the version it replaces and the integration status of the model.
 */
public class LifecycleIntegrationBean implements Serializable
{
   private static final long serialVersionUID = 3297315832418746550L;

   private final String modelID;
   private final long versionDate;
   private final String initialState;
   private String targetState;
   private long replacementVersionDate;
   private final String integrationStatus;

   /**
    * @param modelID the model ID.
    * @param versionDate the version key.
    * @param initialState the state the transition starts from.
    * @param targetState the state it goes to, or null.
    * @param replacementVersionDate the version replacing this one, 0 if none.
    * @param integrationStatus the integration status of the model.
    */
   public LifecycleIntegrationBean( String modelID, long versionDate, String initialState, String targetState,
                                    long replacementVersionDate, String integrationStatus )
   {
      this.modelID = modelID;
      this.versionDate = versionDate;
      this.initialState = initialState;
      this.targetState = targetState;
      this.replacementVersionDate = replacementVersionDate;
      this.integrationStatus = integrationStatus;
   }

   public String getModelID()
   {
      return modelID;
   }

   public long getVersionDate()
   {
      return versionDate;
   }

   public String getInitialState()
   {
      return initialState;
   }

   public String getTargetState()
   {
      return targetState;
   }

   public void setTargetState( String targetState )
   {
      this.targetState = targetState;
   }

   public long getReplacementVersionDate()
   {
      return replacementVersionDate;
   }

   public void setReplacementVersionDate( long replacementVersionDate )
   {
      this.replacementVersionDate = replacementVersionDate;
   }

   public String getIntegrationStatus()
   {
      return integrationStatus;
   }

   public String toString()
   {
      return "LifecycleIntegrationBean[modelID=" + modelID + " versionDate=" + versionDate
         + " initialState=" + initialState + " targetState=" + targetState
         + " replacementVersionDate=" + replacementVersionDate + " integrationStatus=" + integrationStatus + "]";
   }
}
