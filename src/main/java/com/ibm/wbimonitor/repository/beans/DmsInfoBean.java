/*
 * Holds one DMS_INFO row as an immutable, serializable value. The constructor takes every column,
 * and the getters hand each one back unchanged. The model ID, version date and monitoring context
 * ID together identify the row.
 */
package com.ibm.wbimonitor.repository.beans;

import java.io.Serializable;
import java.util.Date;

/**
 * The DMS schedule of one monitoring context of a model version (a DMS_INFO row).
 */
public class DmsInfoBean implements Serializable {

        private static final long serialVersionUID = 1L;

        private final String modelId;
        private final long versionDate;
        private final String mcId;
        private final long interval;
        private final boolean suspended;
        /**
         * The same Date object is stored here and returned by the getter, so a caller that changes
         * the Date it passed in or got back also changes this bean.
         */
        private final Date lastRun;

        public DmsInfoBean(String modelId, long versionDate, String mcId, long interval, boolean suspended, Date lastRun) {
                this.modelId = modelId;
                this.versionDate = versionDate;
                this.mcId = mcId;
                this.interval = interval;
                this.suspended = suspended;
                this.lastRun = lastRun;
        }

        public String getModelId() { return modelId; }
        public long getVersionDate() { return versionDate; }
        public String getMcId() { return mcId; }
        public long getInterval() { return interval; }
        /** null when the DMS has not run yet. */
        public Date getLastRun() { return lastRun; }

        /**
         * Lists every field, suspended included, in declaration order.
         */
        public String toString() {
                return "DmsInfoBean[modelId=" + modelId + " versionDate=" + versionDate + " mcId=" + mcId + " interval=" + interval
                       + " suspended=" + suspended + " lastRun=" + lastRun + "]";
        }
}
