/*
 * Carries one model version row between the lifecycle repository and its callers. The model ID and
 * version date are final, are set by the constructor and together name the row. Every other field
 * starts null and is set through its own setter: the model and deployment artifacts, the state
 * columns and the connection settings. Numeric columns use wrapper types so they can also be left
 * null, and a field set back to null looks unset again.
 */
package com.ibm.wbimonitor.repository.beans;

/**
 * One model version row of the lifecycle repository. A null field means "not set": LifecycleAccess
 * writes only the non-null fields of a bean. The schema is filled by LifecycleAccess from the
 * SCHEMANAME/&lt;modelId&gt; entry of the name mapper properties.
 */
public class RepositoryVersionBean {

        private final String modelId;
        /**
         * The version date as a long; it is read back through getVersion, not through a getter
         * named getVersionDate.
         */
        private final long versionDate;
        /**
         * The artifact columns are byte arrays held as the caller's own array, not as a copy, so
         * changing the array after calling the setter changes what this bean holds.
         */
        private byte[] model = null;
        private String application = null;
        private byte[] nameMapperProperties = null;
        private byte[] diagrams = null;
        private byte[] cube = null;
        private byte[] schemaDDLs = null;
        private byte[] dmsDDLs = null;
        private byte[] udfJars = null;
        private byte[] deploymentOptions = null;
        private byte[] generalProperties = null;
        /**
         * The three state fields are free-form strings here; the bean checks no value and no
         * transition between them.
         */
        private String currentState = null;
        private String targetState = null;
        private String initialState = null;
        private String integrationStatus = null;
        /**
         * A Long rather than a long, so that a version with no replacement can keep this null
         * instead of 0.
         */
        private Long replacementVersionDate = null;
        private String abxHost = null;
        /**
         * An Integer, so an unset port stays null; the bean checks no range.
         */
        private Integer abxPort = null;
        private String abxUser = null;
        private String abxPassword = null;
        /**
         * Short wrappers, so null means unset; the bean checks neither that the interval is
         * positive nor that the flag is 0 or 1.
         */
        private Short kpiCacheRefreshInterval = null;
        private Short isStopRequested = null;
        /**
         * Set through its setter like the other fields; this class does not derive it from
         * nameMapperProperties.
         */
        private String schema = null;

        /**
         * There is no null check, so a null model ID is stored as it is.
         */
        public RepositoryVersionBean(String modelId, long versionDate) {
                this.modelId = modelId;
                this.versionDate = versionDate;
        }

        public String getModelId() { return modelId; }
        /**
         * Returns the versionDate field; the step and DMS beans expose the same value as
         * getVersionDate.
         */
        public long getVersion() { return versionDate; }
        public byte[] getModel() { return model; }
        public void setModel(byte[] model) { this.model = model; }
        public String getApplication() { return application; }
        public void setApplication(String application) { this.application = application; }
        public byte[] getNameMapperProperties() { return nameMapperProperties; }
        public void setNameMapperProperties(byte[] nameMapperProperties) { this.nameMapperProperties = nameMapperProperties; }
        public byte[] getDiagrams() { return diagrams; }
        public void setDiagrams(byte[] diagrams) { this.diagrams = diagrams; }
        public byte[] getCube() { return cube; }
        public void setCube(byte[] cube) { this.cube = cube; }
        public byte[] getSchemaDDLs() { return schemaDDLs; }
        public void setSchemaDDLs(byte[] schemaDDLs) { this.schemaDDLs = schemaDDLs; }
        public byte[] getDmsDDLs() { return dmsDDLs; }
        public void setDmsDDLs(byte[] dmsDDLs) { this.dmsDDLs = dmsDDLs; }
        public byte[] getUdfJars() { return udfJars; }
        public void setUdfJars(byte[] udfJars) { this.udfJars = udfJars; }
        public byte[] getDeploymentOptions() { return deploymentOptions; }
        public void setDeploymentOptions(byte[] deploymentOptions) { this.deploymentOptions = deploymentOptions; }
        public byte[] getGeneralProperties() { return generalProperties; }
        public void setGeneralProperties(byte[] generalProperties) { this.generalProperties = generalProperties; }
        public String getCurrentState() { return currentState; }
        public void setCurrentState(String currentState) { this.currentState = currentState; }
        public String getTargetState() { return targetState; }
        public void setTargetState(String targetState) { this.targetState = targetState; }
        public String getInitialState() { return initialState; }
        public void setInitialState(String initialState) { this.initialState = initialState; }
        public String getIntegrationStatus() { return integrationStatus; }
        public void setIntegrationStatus(String integrationStatus) { this.integrationStatus = integrationStatus; }
        public Long getReplacementVersionDate() { return replacementVersionDate; }
        public void setReplacementVersionDate(Long replacementVersionDate) { this.replacementVersionDate = replacementVersionDate; }
        public String getAbxHost() { return abxHost; }
        public void setAbxHost(String abxHost) { this.abxHost = abxHost; }
        public Integer getAbxPort() { return abxPort; }
        public void setAbxPort(Integer abxPort) { this.abxPort = abxPort; }
        public String getAbxUser() { return abxUser; }
        public void setAbxUser(String abxUser) { this.abxUser = abxUser; }
        public String getAbxPassword() { return abxPassword; }
        public void setAbxPassword(String abxPassword) { this.abxPassword = abxPassword; }
        public Short getKpiCacheRefreshInterval() { return kpiCacheRefreshInterval; }
        public void setKpiCacheRefreshInterval(Short kpiCacheRefreshInterval) { this.kpiCacheRefreshInterval = kpiCacheRefreshInterval; }
        public Short getIsStopRequested() { return isStopRequested; }
        public void setIsStopRequested(Short isStopRequested) { this.isStopRequested = isStopRequested; }
        public String getSchema() { return schema; }
        public void setSchema(String schema) { this.schema = schema; }
}
