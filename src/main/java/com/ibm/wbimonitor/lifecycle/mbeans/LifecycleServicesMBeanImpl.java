package com.ibm.wbimonitor.lifecycle.mbeans;

import com.ibm.wbimonitor.lifecycle.LifecycleServices;
import com.ibm.wbimonitor.lifecycle.spi.beans.LifecycleAlphabloxConfigBean;
import com.ibm.wbimonitor.lifecycle.spi.beans.LifecycleCEIConfigBean;
import com.ibm.wbimonitor.lifecycle.spi.beans.LifecycleModelBean;
import com.ibm.wbimonitor.lifecycle.spi.beans.LifecycleResultsBean;
import com.ibm.wbimonitor.lifecycle.spi.beans.LifecycleVersionBean;
import com.ibm.wbimonitor.lifecycle.spi.mbeans.LifecycleServicesMBean;

import java.util.Properties;

import javax.management.NotificationBroadcasterSupport;

/**
 * Every operation forwards to the LifecycleServices given at construction. Apart from that
 * reference, the class keeps no state of its own.
 */
public class LifecycleServicesMBeanImpl extends NotificationBroadcasterSupport implements LifecycleServicesMBean {

    /**
     * Product copyright.
     */
    public static final String COPYRIGHT = "\uFFFD Copyright IBM Corporation 2006, 2008."; 

    /**
     * Must be non-null. Every method dereferences it without a check, so a null here fails with a
     * NullPointerException on the first call.
     */
    private LifecycleServices ls = null;

    /**
     * LifecycleServicesMBeanImpl delegating to the given lifecycle services.
     */
    public LifecycleServicesMBeanImpl(LifecycleServices ls) {
		super();
		// The reference is stored as given, and that one object serves every call.
		this.ls = ls;
    }

    /* (non-Javadoc)
     * @see com.ibm.wbimonitor.lifecycle.spi.mbeans.LifecycleServicesMBean#isDevelopmentMode()
     */
    public boolean isDevelopmentMode()
    {
        return this.ls.isDevelopmentMode();
    }

	/* (non-Javadoc)
	 * @see com.ibm.wbimonitor.lifecycle.spi.mbeans.LifecycleServicesMBean#isCEIServerRebootRequired()
	 */
    public boolean isCEIServerRebootRequired() {
        return this.ls.isCEIServerRebootRequired();
    }

    /* (non-Javadoc)
     * @see com.ibm.wbimonitor.lifecycle.spi.mbeans.LifecycleServicesMBean#getMonitorVersion()
     */
    public String getMonitorVersion()
    {
        return this.ls.getMonitorVersion();
    }


    /* (non-Javadoc)
     * @see com.ibm.wbimonitor.lifecycle.spi.mbeans.LifecycleServicesMBean#register(java.lang.String, long, byte[], java.lang.String, java.lang.String, byte[]...)
     */
    public LifecycleResultsBean register(String modelID, long versionID, byte[] model, String application, String generatorVersion, byte[] diagrams, byte[] nameMapper, byte[] cube, byte[] schemaDDLs, byte[] dmsDDLs,
    		byte[] udfJars, byte[] deploymentOptions)
    {
    	// All twelve arguments are forwarded in the same order, so this parameter list and the one
    	// in LifecycleServices must change together.
    	return this.ls.register(modelID, versionID, model, application, generatorVersion, diagrams, nameMapper, cube, schemaDDLs, dmsDDLs, udfJars, deploymentOptions);
    }

    /* (non-Javadoc)
     * @see com.ibm.wbimonitor.lifecycle.spi.mbeans.LifecycleServicesMBean#register(java.lang.String, long, byte[], java.lang.String, byte[], java.lang.String)
     */
    public LifecycleResultsBean register(String modelID, long versionID, byte[] model, String application, byte[] diagrams, String opReq)
    {
    	// opReq is not forwarded, and every input after the sixth argument is passed as null.
    	return this.ls.register(modelID, versionID, model, application, null, diagrams, null, null, null, null, null, null);
    }

    public LifecycleResultsBean register(String modelID, long versionID, String model, String application, String generatorVersion, String namemapper, String cube, String schemaDDLs, String dmsDDLs, String udfJars, String deploymentOptions, String diagrams)
    {
    	// Forwarded unchanged. The optional values arrive here as they are and are not checked.
    	return this.ls.register(modelID, versionID, model, application, generatorVersion, namemapper, cube, schemaDDLs, dmsDDLs, udfJars, deploymentOptions, diagrams);
    }

    public LifecycleResultsBean register(String modelID, long versionID, String model, String application, String namemapper, String opReq)
    {
    	// opReq is dropped, and every input after the sixth argument is passed as null.
    	return this.ls.register(modelID, versionID, model, application, null, namemapper, null, null, null, null, null, null);
    }

    /* (non-Javadoc)
     * @see com.ibm.wbimonitor.lifecycle.spi.mbeans.LifecycleServicesMBean#unregister(java.lang.String, long)
     */
    public LifecycleResultsBean unregister(String modelID, long versionID)
    {
    	return this.ls.unregister(modelID, versionID);
    }

    public LifecycleResultsBean unregister(String modelID, long versionID, String opReq)
    {
    	// opReq is accepted but not forwarded, so this behaves the same as the two-argument
    	// unregister.
    	return this.ls.unregister(modelID, versionID);
    }

    /* (non-Javadoc)
     * @see com.ibm.wbimonitor.lifecycle.spi.mbeans.LifecycleServicesMBean#purge(java.lang.String)
     */
    public LifecycleResultsBean purge(String modelID)
    {
    	return this.ls.purge(modelID);
    }
    
    public LifecycleResultsBean purge(String modelID, String opReq)
    {
    	// opReq is ignored, so this purges exactly as purge(modelID) does.
    	return this.ls.purge(modelID);
    }

    /* (non-Javadoc)
     * @see com.ibm.wbimonitor.lifecycle.spi.mbeans.LifecycleServicesMBean#confirmInstall(java.lang.String, long)
     */
    public LifecycleResultsBean confirmInstall(String modelID, long versionID)
    {
    	return this.ls.confirmInstall(modelID, versionID);
    }

    public LifecycleResultsBean confirmInstall(String modelID, long versionID, String opReq)
    {
    	// opReq is ignored here and in the other confirm overloads below.
    	return this.ls.confirmInstall(modelID, versionID);
    }

    /* (non-Javadoc)
     * @see com.ibm.wbimonitor.lifecycle.spi.mbeans.LifecycleServicesMBean#confirmUninstall(java.lang.String, long)
     */
    public LifecycleResultsBean confirmUninstall(String modelID, long versionID)
    {
    	return this.ls.confirmUninstall(modelID, versionID);
    }

    public LifecycleResultsBean confirmUninstall(String modelID, long versionID, String opReq)
    {
    	return this.ls.confirmUninstall(modelID, versionID);
    }

    /* (non-Javadoc)
     * @see com.ibm.wbimonitor.lifecycle.spi.mbeans.LifecycleServicesMBean#confirmUpdate(java.lang.String, long)
     */
    public LifecycleResultsBean confirmUpdate(String modelID, long versionID)
    {
    	return this.ls.confirmUpdate(modelID, versionID);
    }

    public LifecycleResultsBean confirmUpdate(String modelID, long versionID, String opReq)
    {
    	return this.ls.confirmUpdate(modelID, versionID);
    }

    /* (non-Javadoc)
     * @see com.ibm.wbimonitor.lifecycle.spi.mbeans.LifecycleServicesMBean#listModels()
     */
    public LifecycleModelBean[] listModels()
    {
    	return this.ls.listModels();
    }

    /* (non-Javadoc)
     * @see com.ibm.wbimonitor.lifecycle.spi.mbeans.LifecycleServicesMBean#listModel(java.lang.String)
     */
    public LifecycleModelBean listModel(String modelID)
    {
    	return this.ls.listModel(modelID);
    }

    /* (non-Javadoc)
     * @see com.ibm.wbimonitor.lifecycle.spi.mbeans.LifecycleServicesMBean#listVersions()
     */
    public LifecycleVersionBean[] listVersions()
    {
    	return this.ls.listVersions();
    }

    /* (non-Javadoc)
     * @see com.ibm.wbimonitor.lifecycle.spi.mbeans.LifecycleServicesMBean#listVersions(java.lang.String)
     */
    public LifecycleVersionBean[] listVersions(String modelID)
    {
    	return this.ls.listVersions(modelID);
    }

    /* (non-Javadoc)
     * @see com.ibm.wbimonitor.lifecycle.spi.mbeans.LifecycleServicesMBean#listVersion(java.lang.String, long)
     */
    public LifecycleVersionBean listVersion(String modelID, long versionID)
    {
    	return this.ls.listVersion(modelID, versionID);
    }

    /* (non-Javadoc)
     * @see com.ibm.wbimonitor.lifecycle.spi.mbeans.LifecycleServicesMBean#confirmRunDMSCreateScripts(java.lang.String, long)
     */
    public LifecycleResultsBean confirmRunDMSCreateScripts(String modelID, long versionID)
    {
		return this.ls.confirmRunDMSCreateScripts(modelID, versionID);
    }

    public LifecycleResultsBean confirmRunDMSCreateScripts(String modelID, long versionID, String opReq)
    {
		// opReq is not forwarded; the result matches the two-argument call.
		return this.ls.confirmRunDMSCreateScripts(modelID, versionID);
    }

    /* (non-Javadoc)
     * @see com.ibm.wbimonitor.lifecycle.spi.mbeans.LifecycleServicesMBean#readAlphabloxConfig(java.lang.String, long)
     */
    public LifecycleAlphabloxConfigBean readAlphabloxConfig(String modelID, long versionID)
    {
    	return this.ls.readAlphabloxConfig(modelID, versionID);
    }

    /* (non-Javadoc)
     * @see com.ibm.wbimonitor.lifecycle.spi.mbeans.LifecycleServicesMBean#applyAlphabloxConfig(com.ibm.wbimonitor.lifecycle.spi.beans.LifecycleAlphabloxConfigBean)
     */
    public LifecycleResultsBean applyAlphabloxConfig(LifecycleAlphabloxConfigBean abConfigBean)
    {
		return this.ls.applyAlphabloxConfig(abConfigBean);
    }

    /* (non-Javadoc)
     * @see com.ibm.wbimonitor.lifecycle.spi.mbeans.LifecycleServicesMBean#confirmCreateAlphabloxCubes(java.lang.String, long)
     */
    public LifecycleResultsBean confirmCreateAlphabloxCubes(String modelID, long versionID)
    {
    	return this.ls.confirmCreateAlphabloxCubes(modelID, versionID);
    }
    
    /* (non-Javadoc)
     * @see com.ibm.wbimonitor.lifecycle.spi.mbeans.LifecycleServicesMBean#confirmCreateAlphabloxCube(java.lang.String, long, String)
     */
    public LifecycleResultsBean confirmCreateAlphabloxCube(String modelID, long versionID, String opReq)
    {
    	// Despite the singular name, this calls the plural confirmCreateAlphabloxCubes and drops
    	// opReq.
    	return this.ls.confirmCreateAlphabloxCubes(modelID, versionID);
    }
    

    /* (non-Javadoc)
     * @see com.ibm.wbimonitor.lifecycle.spi.mbeans.LifecycleServicesMBean#confirmRemoveAlphabloxCubes(java.lang.String, long)
     */
    public LifecycleResultsBean confirmRemoveAlphabloxCubes(String modelID, long versionID)
    {
    	return this.ls.confirmRemoveAlphabloxCubes(modelID, versionID);
    }

    /* (non-Javadoc)
     * @see com.ibm.wbimonitor.lifecycle.spi.mbeans.LifecycleServicesMBean#getAlphabloxCubes(java.lang.String, long)
     */
    public byte[] getAlphabloxCubes(String modelID, long versionID)
    {
    	return this.ls.getAlphabloxCubes(modelID, versionID);
    }

    /* (non-Javadoc)
     * @see com.ibm.wbimonitor.lifecycle.spi.mbeans.LifecycleServicesMBean#createAlphabloxCubes(java.lang.String, long)
     */
    public LifecycleResultsBean createAlphabloxCubes(String modelID, long versionID)
    {
        return this.ls.createAlphabloxCubes(modelID, versionID);
    }

    /* (non-Javadoc)
     * @see com.ibm.wbimonitor.lifecycle.spi.mbeans.LifecycleServicesMBean#createAlphabloxCube(java.lang.String, long, String)
     */
    public LifecycleResultsBean createAlphabloxCube(String modelID, long versionID, String opReq)
    {
        // The singular name maps to the plural createAlphabloxCubes, and opReq is ignored.
        return this.ls.createAlphabloxCubes(modelID, versionID);
    }
    

    /* (non-Javadoc)
     * @see com.ibm.wbimonitor.lifecycle.spi.mbeans.LifecycleServicesMBean#createAlphabloxCubes(java.lang.String, long, String, int)
     */
    public LifecycleResultsBean createAlphabloxCubes(String modelID, long versionID, String abxHost, int abxPort)
    {
        return this.ls.createAlphabloxCubes(modelID, versionID, abxHost, abxPort);
    }

    /* (non-Javadoc)
     * @see com.ibm.wbimonitor.lifecycle.spi.mbeans.LifecycleServicesMBean#createAlphabloxCube(java.lang.String, long, String, int, String)
     */
    public LifecycleResultsBean createAlphabloxCube(String modelID, long versionID, String abxHost, int abxPort, String opReq)
    {
        // opReq is dropped; abxHost and abxPort are forwarded unchanged.
        return this.ls.createAlphabloxCubes(modelID, versionID, abxHost, abxPort);
    }
    /* (non-Javadoc)
     * @see com.ibm.wbimonitor.lifecycle.spi.mbeans.LifecycleServicesMBean#createAlphabloxCubes(java.lang.String, long, String, int, String, String)
     */
    public LifecycleResultsBean createAlphabloxCubes(String modelID, long versionID, String abxHost, int abxPort, String abxUserID, String abxPassword)
    {
        return this.ls.createAlphabloxCubes(modelID, versionID, abxHost, abxPort, abxUserID, abxPassword);
    }

    /* (non-Javadoc)
     * @see com.ibm.wbimonitor.lifecycle.spi.mbeans.LifecycleServicesMBean#createAlphabloxCube(java.lang.String, long, String, int, String, String, String)
     */
    public LifecycleResultsBean createAlphabloxCube(String modelID, long versionID, String abxHost, int abxPort, String abxUserID, String abxPassword, String model)
    {
        // model is not forwarded, so the call is keyed only by modelID, versionID and the cube
        // server values.
        return this.ls.createAlphabloxCubes(modelID, versionID, abxHost, abxPort, abxUserID, abxPassword);
    }
    
    /* (non-Javadoc)
     * @see com.ibm.wbimonitor.lifecycle.spi.mbeans.LifecycleServicesMBean#removeAlphabloxCubes(java.lang.String, long)
     */
    public LifecycleResultsBean removeAlphabloxCubes(String modelID, long versionID)
    {
        return this.ls.removeAlphabloxCubes(modelID, versionID);
    }

    /* (non-Javadoc)
     * @see com.ibm.wbimonitor.lifecycle.spi.mbeans.LifecycleServicesMBean#removeAlphabloxCube(java.lang.String, long, String)
     */
    public LifecycleResultsBean removeAlphabloxCube(String modelID, long versionID, String opReq)
    {
        // The singular name maps to the plural removeAlphabloxCubes, and opReq is ignored.
        return this.ls.removeAlphabloxCubes(modelID, versionID);
    }
    
    /* (non-Javadoc)
     * @see com.ibm.wbimonitor.lifecycle.spi.mbeans.LifecycleServicesMBean#removeAlphabloxCubes(java.lang.String, long, String, int)
     */
    public LifecycleResultsBean removeAlphabloxCubes(String modelID, long versionID, String abxHost, int abxPort)
    {
        return this.ls.removeAlphabloxCubes(modelID, versionID, abxHost, abxPort);
    }

    /* (non-Javadoc)
     * @see com.ibm.wbimonitor.lifecycle.spi.mbeans.LifecycleServicesMBean#removeAlphabloxCube(java.lang.String, long, String, int, String)
     */
    public LifecycleResultsBean removeAlphabloxCube(String modelID, long versionID, String abxHost, int abxPort, String opReq)
    {
        // opReq is dropped; abxHost and abxPort are forwarded unchanged.
        return this.ls.removeAlphabloxCubes(modelID, versionID, abxHost, abxPort);
    }
    /* (non-Javadoc)
     * @see com.ibm.wbimonitor.lifecycle.spi.mbeans.LifecycleServicesMBean#removeAlphabloxCubes(java.lang.String, long, String, int, String, String)
     */
    public LifecycleResultsBean removeAlphabloxCubes(String modelID, long versionID, String abxHost, int abxPort, String abxUserID, String abxPassword)
    {
        return this.ls.removeAlphabloxCubes(modelID, versionID, abxHost, abxPort, abxUserID, abxPassword);
    }

    /* (non-Javadoc)
     * @see com.ibm.wbimonitor.lifecycle.spi.mbeans.LifecycleServicesMBean#removeAlphabloxCube(java.lang.String, long, String, int, String, String, String)
     */
    public LifecycleResultsBean removeAlphabloxCube(String modelID, long versionID, String abxHost, int abxPort, String abxUserID, String abxPassword, String model)
    {
        // model is not forwarded, matching the create overload above.
        return this.ls.removeAlphabloxCubes(modelID, versionID, abxHost, abxPort, abxUserID, abxPassword);
    }
 
    
    /* (non-Javadoc)
     * @see com.ibm.wbimonitor.lifecycle.spi.mbeans.LifecycleServicesMBean#enableDashboards(java.lang.String, long)
     */
    public LifecycleResultsBean enableDashboards(String modelID, long versionID)
    {
        return this.ls.enableDashboards(modelID, versionID);
    }
    
    /* (non-Javadoc)
     * @see com.ibm.wbimonitor.lifecycle.spi.mbeans.LifecycleServicesMBean#enableDashboards(java.lang.String, long, java.lang.String)
     */
    public LifecycleResultsBean enableDashboards(String modelID, long versionID, String opReq)
    {
        // opReq is ignored, so this matches the two-argument enableDashboards.
        return this.ls.enableDashboards(modelID, versionID);
    }

    /* (non-Javadoc)
     * @see com.ibm.wbimonitor.lifecycle.spi.mbeans.LifecycleServicesMBean#disableDashboards(java.lang.String, long)
     */
    public LifecycleResultsBean disableDashboards(String modelID, long versionID)
    {
        return this.ls.disableDashboards(modelID, versionID);
    }

    /* (non-Javadoc)
     * @see com.ibm.wbimonitor.lifecycle.spi.mbeans.LifecycleServicesMBean#disableDashboards(java.lang.String, long, java.lang.String)
     */
    public LifecycleResultsBean disableDashboards(String modelID, long versionID, String opReq)
    {
        // opReq is ignored, so this matches the two-argument disableDashboards.
        return this.ls.disableDashboards(modelID, versionID);
    }
    
    /* (non-Javadoc)
     * @see com.ibm.wbimonitor.lifecycle.spi.mbeans.LifecycleServicesMBean#readCEIConfig(java.lang.String)
     */
    public LifecycleCEIConfigBean readCEIConfig(String modelID)
    {
		return (this.ls.readCEIConfig(modelID));
    }

    /* (non-Javadoc)
     * @see com.ibm.wbimonitor.lifecycle.spi.mbeans.LifecycleServicesMBean#applyCEIConfig(com.ibm.wbimonitor.lifecycle.spi.beans.LifecycleCEIConfigBean)
     */
    public LifecycleResultsBean applyCEIConfig(LifecycleCEIConfigBean ceiConfigBean)
    {
		return this.ls.applyCEIConfig(ceiConfigBean);
    }
    
    /* (non-Javadoc)
     * @see com.ibm.wbimonitor.lifecycle.spi.mbeans.LifecycleServicesMBean#applyCEIConfig(com.ibm.wbimonitor.lifecycle.spi.beans.LifecycleCEIConfigBean, java.lang.String)
     */
    public LifecycleResultsBean applyCEIConfig(LifecycleCEIConfigBean ceiConfigBean, String opReq)
    {
		// opReq is ignored, so the bean alone decides what is applied.
		return this.ls.applyCEIConfig(ceiConfigBean);
    }
    
    /* (non-Javadoc)
     * @see com.ibm.wbimonitor.lifecycle.spi.mbeans.LifecycleServicesMBean#applyCEICredentials(com.ibm.wbimonitor.lifecycle.spi.beans.LifecycleCEIConfigBean)
     */
    public LifecycleResultsBean applyCEICredentials(LifecycleCEIConfigBean ceiConfigBean)
    {
		return this.ls.applyCEICredentials(ceiConfigBean);
    }
    
    public LifecycleResultsBean applyCEICredentials(LifecycleCEIConfigBean ceiConfigBean, String opReq)
    {
		// opReq is ignored, as in the applyCEIConfig overload.
		return this.ls.applyCEICredentials(ceiConfigBean);
    }
 
    /* (non-Javadoc)
     * @see com.ibm.wbimonitor.lifecycle.spi.mbeans.LifecycleServicesMBean#configureCEIDistribution(java.lang.String, long, java.lang.String)
     * see also restartConfigureCEIDistribution
     */
    public LifecycleResultsBean configureCEIDistribution(String modelID, long versionID, String targetState)
    {
        return this.ls.configureCEIDistribution(modelID, versionID, targetState);
    }

    public LifecycleResultsBean configureCEIDistribution(String modelID, long versionID, String targetState, String opReq)
    {
        // opReq is not forwarded to the distribution call.
        return this.ls.configureCEIDistribution(modelID, versionID, targetState);
    }

    /**
     * Retries the configureCEIDistribution operation for a model.
     * 
     * @param modelID
     * @return LifecycleResultsBean
     */
    public LifecycleResultsBean restartConfigureCEIDistribution(String modelID)
    {
        // Takes only the model id, unlike configureCEIDistribution, which also takes a version and
        // a target state.
        return this.ls.restartConfigureCEIDistribution(modelID);
    }
    
    
    /* (non-Javadoc)
     * @see com.ibm.wbimonitor.lifecycle.spi.mbeans.LifecycleServicesMBean#confirmCEIServerReboot(java.lang.String)
     */
    public LifecycleResultsBean confirmCEIServerReboot(String modelID)
    {
        return this.ls.confirmCEIServerReboot(modelID);
    }
    
    /* (non-Javadoc)
     * @see com.ibm.wbimonitor.lifecycle.spi.mbeans.LifecycleServicesMBean#confirmCEIServerReboot(java.lang.String, java.lang.String)
     */
    public LifecycleResultsBean confirmCEIServerReboot(String modelID, String opReq)
    {
        // opReq is ignored, so only the model ID is forwarded.
        return this.ls.confirmCEIServerReboot(modelID);
    }
    
    /**
     * Reads the model general CMM properties.
     * 
     * @param modelID
     * @return Properties object.
     */
    public Properties readModelGeneralProperties(String modelID) {
        
        return this.ls.readModelGeneralProperties(modelID);
        
    }
    
    /**
     * Applies the model general CMM properties.
     * 
     * @param modelID
     * @param properties
     * @return LifecycleResultsBean
     */
    public LifecycleResultsBean applyModelGeneralProperties(String modelID, Properties properties) {
        
        return this.ls.applyModelGeneralProperties(modelID, properties);
        
    }
    
    public LifecycleResultsBean applyModelGeneralProperties(String modelID, Properties properties, String opReq) {
        
        // opReq is ignored; modelID and properties are forwarded unchanged.
        return this.ls.applyModelGeneralProperties(modelID, properties);
        
    }
    
    /**
     * Reads the version general CMM properties.
     * 
     * @param modelID
     * @param version
     * @return Properties object.
     */
    public Properties readVersionGeneralProperties(String modelID, long version) {
        
        return this.ls.readVersionGeneralProperties(modelID, version);
        
    }
    
    /**
     * Applies the version general CMM properties.
     * 
     * @param modelID
     * @param version
     * @param properties
     * @return LifecycleResultsBean
     */
    public LifecycleResultsBean applyVersionGeneralProperties(String modelID, long version, Properties properties) {
        
        return this.ls.applyVersionGeneralProperties(modelID, version, properties);
        
    }
    
    public LifecycleResultsBean applyVersionGeneralProperties(String modelID, long version, Properties properties, String opReq) {
        
        // opReq is ignored; the version and properties are forwarded unchanged.
        return this.ls.applyVersionGeneralProperties(modelID, version, properties);
        
    }
    
    /**
     * Reads the deployment options of a model version.
     * 
     * @param modelID
     * @param version
     * @return Properties object.
     */
    public Properties readDeploymentOptions(String modelID, long version) {
        
        return this.ls.readDeploymentOptions(modelID, version);
        
    }
    
    /**
     * Applies the deployment options of a model version.
     * 
     * @param modelID
     * @param version
     * @param properties
     * @return LifecycleResultsBean
     */
    public LifecycleResultsBean applyDeploymentOptions(String modelID, long version, Properties properties) {
        
        // Unlike the other property appliers, this one has no opReq overload.
        return this.ls.applyDeploymentOptions(modelID, version, properties);
        
    }
    /* (non-Javadoc)
     * @see com.ibm.wbimonitor.lifecycle.spi.mbeans.LifecycleServicesMBean#start(java.lang.String, long)
     */
    public LifecycleResultsBean start(String modelID, long versionID)
    {
		return this.ls.start(modelID, versionID);
    }

    /* (non-Javadoc)
     * @see com.ibm.wbimonitor.lifecycle.spi.mbeans.LifecycleServicesMBean#stop(java.lang.String, long)
     */
    public LifecycleResultsBean stop(String modelID, long versionID)
    {
		return this.ls.stop(modelID, versionID);
    }

    public void requestStop( String modelID, long versionID )
    {
    	// No result bean comes back, so the caller gets no outcome from this request.
    	this.ls.requestStop( modelID, versionID );
    }

    public void signalEventQueueDrained( String modelID, long versionID )
    {
    	// Returns nothing; the signal is passed on and its result is not reported.
    	this.ls.signalEventQueueDrained( modelID, versionID );
    }

	/* (non-Javadoc)
     * @see com.ibm.wbimonitor.lifecycle.spi.mbeans.LifecycleServicesMBean#getActiveMCInstances(java.lang.String, long)
     */
    public int getActiveMCInstances(String modelID, long versionID)
    {
		return this.ls.getActiveMCInstances(modelID, versionID);
    }

    public int countActiveMCIs(String modelID, long versionID)
    {
		// Gives the same count as getActiveMCInstances, through the same delegate call.
		return this.ls.getActiveMCInstances(modelID, versionID);
    }

    /* (non-Javadoc)
     * @see com.ibm.wbimonitor.lifecycle.spi.mbeans.LifecycleServicesMBean#getModel(java.lang.String, long)
     */
    public byte[] getModel(String modelID, long versionID)
    {
		return this.ls.getModel(modelID, versionID);
    }

    /* (non-Javadoc)
     * @see com.ibm.wbimonitor.lifecycle.spi.mbeans.LifecycleServicesMBean#getCreateSchemaScript(java.lang.String, long)
     */
    public byte[] getCreateSchemaScript(String modelID, long versionID)
    {
		return this.ls.getCreateSchemaScript(modelID, versionID);
    }

	/* (non-Javadoc)
     * @see com.ibm.wbimonitor.lifecycle.spi.mbeans.LifecycleServicesMBean#runCreateSchemaScripts(java.lang.String, long)
     */
    public LifecycleResultsBean runCreateSchemaScripts(String modelID, long versionID)
    {
		return this.ls.runCreateSchemaScripts(modelID, versionID);
    }

    /* (non-Javadoc)
     * @see com.ibm.wbimonitor.lifecycle.spi.mbeans.LifecycleServicesMBean#getDeleteSchemaScript(java.lang.String, long)
     */
    public byte[] getDeleteSchemaScript(String modelID, long versionID)
    {
		return this.ls.getDeleteSchemaScript(modelID, versionID);
    }

	/* (non-Javadoc)
     * @see com.ibm.wbimonitor.lifecycle.spi.mbeans.LifecycleServicesMBean#runDeleteSchemaScripts(java.lang.String, long)
     */
    public LifecycleResultsBean runDeleteSchemaScripts(String modelID, long versionID)
    {
		return this.ls.runDeleteSchemaScripts(modelID, versionID);
    }

    /* (non-Javadoc)
     * @see com.ibm.wbimonitor.lifecycle.spi.mbeans.LifecycleServicesMBean#getCreateDMSScript(java.lang.String, long)
     */
    public byte[] getCreateDMSScript(String modelID, long versionID)
    {
		return this.ls.getCreateDMSScript(modelID, versionID);
    }

	/* (non-Javadoc)
     * @see com.ibm.wbimonitor.lifecycle.spi.mbeans.LifecycleServicesMBean#runCreateDMSScripts(java.lang.String, long)
     */
    public LifecycleResultsBean runCreateDMSScripts(String modelID, long versionID)
    {
		return this.ls.runCreateDMSScripts(modelID, versionID);
    }

    /* (non-Javadoc)
     * @see com.ibm.wbimonitor.lifecycle.spi.mbeans.LifecycleServicesMBean#getDeleteMCInstancesScript(java.lang.String, long)
     */
    public byte[] getDeleteMCInstancesScript(String modelID, long versionID)
    {
		return this.ls.getDeleteMCInstancesScript(modelID, versionID);
    }

	/* (non-Javadoc)
     * @see com.ibm.wbimonitor.lifecycle.spi.mbeans.LifecycleServicesMBean#runDeleteMCInstancesScripts(java.lang.String, long)
     */
    public LifecycleResultsBean runDeleteMCInstancesScripts(String modelID, long versionID)
    {
		return this.ls.runDeleteMCInstancesScripts(modelID, versionID);
    }

	/**
	 * Returns the KPI cache refresh interval of a model version.
	 */
	public short getKpiCacheRefreshInterval(String modelID, long versionID) {
        // The interval is a short, so its range is -32768 to 32767.
        return this.ls.getKpiCacheRefreshInterval(modelID, versionID);
	}

	/**
	 * Sets the KPI cache refresh interval of a model version.
	 */
	public LifecycleResultsBean setKpiCacheRefreshInterval(String modelID, long versionID, short interval) {
        // Because the interval is a short, values above 32767 cannot be passed in.
        return this.ls.setKpiCacheRefreshInterval(modelID, versionID, interval);
	}

	/**
	 * Clears the KPI cache.
	 */
	public LifecycleResultsBean clearKpiCache() {
        return this.ls.clearKpiCache();
	}

	/**
     * Moves the MC instance data of a model from one version to another.
     * 
     * @param modelID
     * @param versionID
     * @param toVersionID
     * @param activeInstancesOnly
     * @return LifecycleResultsBean
     */
	public LifecycleResultsBean moveMCInstances(String modelID, long versionID, long toVersionID, boolean activeInstancesOnly) {
		// versionID comes before toVersionID. Both are long, so swapping them at a call site still
		// compiles.
		return this.ls.moveMCInstances(modelID, versionID, toVersionID, activeInstancesOnly);
	}

    public LifecycleResultsBean confirmMoveMCInstances( String modelID,
    													long versionID,
    													long toVersionID )
    {
    	// Same ordering as moveMCInstances: versionID precedes toVersionID, and both are long.
    	return this.ls.confirmMoveMCInstances( modelID, versionID, toVersionID );
    }
}
