/*
 * Carries one lifecycle step row of a model version between the repository and its callers. The
 * model ID, version date and step name are final, are fixed by the constructor and together name
 * the row. The run times, completion flag, monitor version and message start null and are set one
 * by one, so only the ones that are set count.
 */
package com.ibm.wbimonitor.repository.beans;

import com.ibm.wbimonitor.persistence.UTCDate;

/**
 * One lifecycle step row of a model version. A null field means "not set": LifecycleAccess writes
 * only the non-null fields of a bean.
 */
public class RepositoryStepBean {

        private final String modelId;
        private final long versionDate;
        private final String stepName;
        private UTCDate lastSuccessRunTime = null;
        private UTCDate lastFailRunTime = null;
        /**
         * A Short wrapper rather than a primitive, so that null can stand for unset; a primitive
         * would always carry a value.
         */
        private Short isComplete = null;
        private String monitorVersion = null;
        /**
         * Held as the caller's own array, not as a copy.
         */
        private byte[] message = null;

        public RepositoryStepBean(String modelId, long versionDate, String stepName) {
                this.modelId = modelId;
                this.versionDate = versionDate;
                this.stepName = stepName;
        }

        public String getModelId() { return modelId; }
        public long getVersionDate() { return versionDate; }
        public String getStepName() { return stepName; }
        public UTCDate getLastSuccessRunTime() { return lastSuccessRunTime; }
        public void setLastSuccessRunTime(UTCDate lastSuccessRunTime) { this.lastSuccessRunTime = lastSuccessRunTime; }
        public UTCDate getLastFailRunTime() { return lastFailRunTime; }
        public void setLastFailRunTime(UTCDate lastFailRunTime) { this.lastFailRunTime = lastFailRunTime; }
        public Short getIsComplete() { return isComplete; }
        public void setIsComplete(Short isComplete) { this.isComplete = isComplete; }
        public String getMonitorVersion() { return monitorVersion; }
        public void setMonitorVersion(String monitorVersion) { this.monitorVersion = monitorVersion; }
        public byte[] getMessage() { return message; }
        public void setMessage(byte[] message) { this.message = message; }
}
