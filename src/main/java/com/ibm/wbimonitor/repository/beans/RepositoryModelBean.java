/*
 * Carries the columns of one lifecycle model row between the repository and its callers. The model
 * ID is fixed by the constructor and is the only field that is always set. Every other field
 * starts null and is filled through its setter, so a bean built for an update holds just the
 * columns being changed. Setting a field back to null makes it look unset again, so a bean cannot
 * tell the two apart.
 */
package com.ibm.wbimonitor.repository.beans;

/**
 * One model row of the lifecycle repository. A null field means "not set": LifecycleAccess writes
 * only the non-null fields of a bean.
 */
public class RepositoryModelBean {

        /**
         * The key of the row; it is final, so one bean always stands for one model.
         */
        private final String modelId;
        /**
         * The plain String fields default to null rather than to an empty string, so an empty
         * string counts as a set value.
         */
        private String integrationStatus = null;
        private String integrationType = null;
        private String ceiCell = null;
        private String ceiNode = null;
        private String ceiServer = null;
        private String ceiCluster = null;
        private String ceiHost = null;
        private String ceiPort = null;
        private String ceiUserId = null;
        private String ceiPassword = null;
        private String eventGroupProfileList = null;
        /**
         * This binary value is held as the array passed to the setter, not as a copy, so later
         * changes to that array show through this bean and its getter.
         */
        private byte[] megaNameMapper = null;
        private byte[] generalProperties = null;

        public RepositoryModelBean(String modelId) {
                this.modelId = modelId;
        }

        /**
         * Has no setter, so a bean for another model needs a new instance.
         */
        public String getModelId() { return modelId; }
        public String getIntegrationStatus() { return integrationStatus; }
        public void setIntegrationStatus(String integrationStatus) { this.integrationStatus = integrationStatus; }
        public String getIntegrationType() { return integrationType; }
        public void setIntegrationType(String integrationType) { this.integrationType = integrationType; }
        public String getCeiCell() { return ceiCell; }
        public void setCeiCell(String ceiCell) { this.ceiCell = ceiCell; }
        public String getCeiNode() { return ceiNode; }
        public void setCeiNode(String ceiNode) { this.ceiNode = ceiNode; }
        public String getCeiServer() { return ceiServer; }
        public void setCeiServer(String ceiServer) { this.ceiServer = ceiServer; }
        public String getCeiCluster() { return ceiCluster; }
        public void setCeiCluster(String ceiCluster) { this.ceiCluster = ceiCluster; }
        public String getCeiHost() { return ceiHost; }
        public void setCeiHost(String ceiHost) { this.ceiHost = ceiHost; }
        public String getCeiPort() { return ceiPort; }
        public void setCeiPort(String ceiPort) { this.ceiPort = ceiPort; }
        public String getCeiUserId() { return ceiUserId; }
        public void setCeiUserId(String ceiUserId) { this.ceiUserId = ceiUserId; }
        public String getCeiPassword() { return ceiPassword; }
        public void setCeiPassword(String ceiPassword) { this.ceiPassword = ceiPassword; }
        public String getEventGroupProfileList() { return eventGroupProfileList; }
        public void setEventGroupProfileList(String eventGroupProfileList) { this.eventGroupProfileList = eventGroupProfileList; }
        public byte[] getMegaNameMapper() { return megaNameMapper; }
        public void setMegaNameMapper(byte[] megaNameMapper) { this.megaNameMapper = megaNameMapper; }
        public byte[] getGeneralProperties() { return generalProperties; }
        public void setGeneralProperties(byte[] generalProperties) { this.generalProperties = generalProperties; }
}
