package com.ibm.wbimonitor.lifecycle.spi.beans;

import java.io.Serializable;
import java.util.Arrays;

/**
 * A version of a monitor model: its states, application, generator version and steps.
 */
public class LifecycleVersionBean implements Serializable
{
   private static final long serialVersionUID = -7061384425337720044L;

   private final String modelID;
   private final long versionDate;
   private final String currentState;
   private final String targetState;
   private final String application;
   private final String generatorVersion;
   private final LifecycleStepBean[] steps;

   /**
    * @param modelID the model ID.
    * @param versionDate the version key.
    * @param currentState the current state, e.g. "active" or "inactiveRecoverable".
    * @param targetState the target state, or null.
    * @param application the application that holds the version.
    * @param generatorVersion the version of the generator that built the model, or null.
    * @param steps the steps of the version, or null.
    */
   public LifecycleVersionBean( String modelID, long versionDate, String currentState, String targetState,
                                String application, String generatorVersion, LifecycleStepBean[] steps )
   {
      this.modelID = modelID;
      this.versionDate = versionDate;
      this.currentState = currentState;
      this.targetState = targetState;
      this.application = application;
      this.generatorVersion = generatorVersion;
      this.steps = steps;
   }

   public String getModelID()
   {
      return modelID;
   }

   public long getVersionDate()
   {
      return versionDate;
   }

   public String getCurrentState()
   {
      return currentState;
   }

   /**
    * @param stepName the step name.
    * @return the step of that name, or null when there is none (or no steps were read).
    */
   public LifecycleStepBean getStep( String stepName )
   {
      if (steps != null) {
         for (LifecycleStepBean step : steps) {
            if (step != null && step.getStepName() != null && step.getStepName().equals(stepName)) return step;
         }
      }
      return null;
   }

   public String toString()
   {
      return "LifecycleVersionBean[modelID=" + modelID + " versionDate=" + versionDate
         + " currentState=" + currentState + " targetState=" + targetState + " application=" + application
         + " generatorVersion=" + generatorVersion + " steps=" + Arrays.toString(steps) + "]";
   }
}
