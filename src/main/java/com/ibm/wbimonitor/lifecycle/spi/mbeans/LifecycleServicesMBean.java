/*
 * Declares the operations a management client calls on the lifecycle services of monitor models:
 * registering and removing versions, confirming steps, listing, cube and dashboard setup, event
 * infrastructure configuration, general properties and deployment options, start and stop,
 * database scripts, the KPI cache and moving instances between versions. A model is named by a
 * model ID string and a version by a long key. Many operations return a LifecycleResultsBean, and
 * many come in a second form that adds a trailing opReq string.
 */
package com.ibm.wbimonitor.lifecycle.spi.mbeans;

import com.ibm.wbimonitor.lifecycle.spi.beans.LifecycleAlphabloxConfigBean;
import com.ibm.wbimonitor.lifecycle.spi.beans.LifecycleCEIConfigBean;
import com.ibm.wbimonitor.lifecycle.spi.beans.LifecycleModelBean;
import com.ibm.wbimonitor.lifecycle.spi.beans.LifecycleResultsBean;
import com.ibm.wbimonitor.lifecycle.spi.beans.LifecycleVersionBean;

import java.util.Properties;

/**
 * Management interface of the lifecycle services: registration, installation, update and removal
 * of monitor model versions and their steps, their configuration, and start and stop.
 */
public interface LifecycleServicesMBean
{
   /**
    * These three take no arguments, so they answer for the service rather than for one model.
    */
   boolean isDevelopmentMode();
   boolean isCEIServerRebootRequired();
   String getMonitorVersion();
   /**
    * The long byte-array form carries each generated artifact separately: the model, diagrams,
    * name mapper, cube, schema and DMS DDLs, UDF jars and deployment options, plus the application
    * name and generator version.
    */
   LifecycleResultsBean register( String modelID, long versionID, byte[] model, String application, String generatorVersion, byte[] diagrams, byte[] nameMapper, byte[] cube, byte[] schemaDDLs, byte[] dmsDDLs, byte[] udfJars, byte[] deploymentOptions );
   /**
    * The short byte-array form carries only the model, application and diagrams, and takes opReq
    * in place of the separate artifacts.
    */
   LifecycleResultsBean register( String modelID, long versionID, byte[] model, String application, byte[] diagrams, String opReq );
   /**
    * The String form has the same artifacts as the long byte-array form, but diagrams comes last,
    * so a caller passing arguments by position must follow this order.
    */
   LifecycleResultsBean register( String modelID, long versionID, String model, String application, String generatorVersion, String namemapper, String cube, String schemaDDLs, String dmsDDLs, String udfJars, String deploymentOptions, String diagrams );
   LifecycleResultsBean register( String modelID, long versionID, String model, String application, String namemapper, String opReq );
   /**
    * unregister names one version; purge takes only a model ID and so names no single version.
    */
   LifecycleResultsBean unregister( String modelID, long versionID );
   LifecycleResultsBean unregister( String modelID, long versionID, String opReq );
   LifecycleResultsBean purge( String modelID );
   LifecycleResultsBean purge( String modelID, String opReq );
   /**
    * Each confirm step below exists with and without a trailing opReq, and names the version by
    * versionID.
    */
   LifecycleResultsBean confirmInstall( String modelID, long versionID );
   LifecycleResultsBean confirmInstall( String modelID, long versionID, String opReq );
   LifecycleResultsBean confirmUninstall( String modelID, long versionID );
   LifecycleResultsBean confirmUninstall( String modelID, long versionID, String opReq );
   LifecycleResultsBean confirmUpdate( String modelID, long versionID );
   LifecycleResultsBean confirmUpdate( String modelID, long versionID, String opReq );
   /**
    * listModels and the no-argument listVersions span every model; listVersions(modelID) narrows
    * to one model, and listModel and listVersion return a single bean.
    */
   LifecycleModelBean[] listModels();
   LifecycleModelBean listModel( String modelID );
   LifecycleVersionBean[] listVersions();
   LifecycleVersionBean[] listVersions( String modelID );
   LifecycleVersionBean listVersion( String modelID, long versionID );
   LifecycleResultsBean confirmRunDMSCreateScripts( String modelID, long versionID );
   LifecycleResultsBean confirmRunDMSCreateScripts( String modelID, long versionID, String opReq );
   /**
    * readAlphabloxConfig returns the same bean type that applyAlphabloxConfig accepts.
    */
   LifecycleAlphabloxConfigBean readAlphabloxConfig( String modelID, long versionID );
   LifecycleResultsBean applyAlphabloxConfig( LifecycleAlphabloxConfigBean abConfigBean );
   LifecycleResultsBean confirmCreateAlphabloxCubes( String modelID, long versionID );
   LifecycleResultsBean confirmCreateAlphabloxCube( String modelID, long versionID, String opReq );
   LifecycleResultsBean confirmRemoveAlphabloxCubes( String modelID, long versionID );
   byte[] getAlphabloxCubes( String modelID, long versionID );
   /**
    * Cube creation has three shapes: no server given, a host and port, or a host and port with
    * user ID and password. The plural Cubes form stops at the server arguments; the singular Cube
    * form adds opReq or, in the credentials shape, a model string.
    */
   LifecycleResultsBean createAlphabloxCubes( String modelID, long versionID );
   LifecycleResultsBean createAlphabloxCube( String modelID, long versionID, String opReq );
   LifecycleResultsBean createAlphabloxCubes( String modelID, long versionID, String abxHost, int abxPort );
   LifecycleResultsBean createAlphabloxCube( String modelID, long versionID, String abxHost, int abxPort, String opReq );
   LifecycleResultsBean createAlphabloxCubes( String modelID, long versionID, String abxHost, int abxPort, String abxUserID, String abxPassword );
   LifecycleResultsBean createAlphabloxCube( String modelID, long versionID, String abxHost, int abxPort, String abxUserID, String abxPassword, String model );
   /**
    * Removal mirrors creation parameter for parameter.
    */
   LifecycleResultsBean removeAlphabloxCubes( String modelID, long versionID );
   LifecycleResultsBean removeAlphabloxCube( String modelID, long versionID, String opReq );
   LifecycleResultsBean removeAlphabloxCubes( String modelID, long versionID, String abxHost, int abxPort );
   LifecycleResultsBean removeAlphabloxCube( String modelID, long versionID, String abxHost, int abxPort, String opReq );
   LifecycleResultsBean removeAlphabloxCubes( String modelID, long versionID, String abxHost, int abxPort, String abxUserID, String abxPassword );
   LifecycleResultsBean removeAlphabloxCube( String modelID, long versionID, String abxHost, int abxPort, String abxUserID, String abxPassword, String model );
   /**
    * Dashboards are switched per version, each switch also available with opReq.
    */
   LifecycleResultsBean enableDashboards( String modelID, long versionID );
   LifecycleResultsBean enableDashboards( String modelID, long versionID, String opReq );
   LifecycleResultsBean disableDashboards( String modelID, long versionID );
   LifecycleResultsBean disableDashboards( String modelID, long versionID, String opReq );
   /**
    * readCEIConfig takes only a model ID and returns the bean type the apply methods take, whereas
    * configureCEIDistribution names a version and a targetState string.
    */
   LifecycleCEIConfigBean readCEIConfig( String modelID );
   LifecycleResultsBean applyCEIConfig( LifecycleCEIConfigBean ceiConfigBean );
   LifecycleResultsBean applyCEIConfig( LifecycleCEIConfigBean ceiConfigBean, String opReq );
   /**
    * Credentials are applied through their own pair of methods, separate from applyCEIConfig,
    * though both take the same bean type.
    */
   LifecycleResultsBean applyCEICredentials( LifecycleCEIConfigBean ceiConfigBean );
   LifecycleResultsBean applyCEICredentials( LifecycleCEIConfigBean ceiConfigBean, String opReq );
   LifecycleResultsBean configureCEIDistribution( String modelID, long versionID, String targetState );
   LifecycleResultsBean configureCEIDistribution( String modelID, long versionID, String targetState, String opReq );
   /**
    * These three name only a model, not a version.
    */
   LifecycleResultsBean restartConfigureCEIDistribution( String modelID );
   LifecycleResultsBean confirmCEIServerReboot( String modelID );
   LifecycleResultsBean confirmCEIServerReboot( String modelID, String opReq );
   /**
    * General properties exist at model and at version level as java.util.Properties; deployment
    * options use the same read and apply shape at version level, but their apply has no opReq
    * form.
    */
   Properties readModelGeneralProperties( String modelID );
   LifecycleResultsBean applyModelGeneralProperties( String modelID, Properties properties );
   LifecycleResultsBean applyModelGeneralProperties( String modelID, Properties properties, String opReq );
   Properties readVersionGeneralProperties( String modelID, long version );
   LifecycleResultsBean applyVersionGeneralProperties( String modelID, long version, Properties properties );
   LifecycleResultsBean applyVersionGeneralProperties( String modelID, long version, Properties properties, String opReq );
   Properties readDeploymentOptions( String modelID, long version );
   LifecycleResultsBean applyDeploymentOptions( String modelID, long version, Properties properties );
   /**
    * start and stop return results, while requestStop and signalEventQueueDrained are void, so a
    * caller gets no result from them.
    */
   LifecycleResultsBean start( String modelID, long versionID );
   LifecycleResultsBean stop( String modelID, long versionID );
   void requestStop( String modelID, long versionID );
   void signalEventQueueDrained( String modelID, long versionID );
   /**
    * Both return an int count for one version.
    */
   int getActiveMCInstances( String modelID, long versionID );
   int countActiveMCIs( String modelID, long versionID );
   /**
    * Each get...Script method returns a script as bytes and is followed by a run... method for the
    * same version.
    */
   byte[] getModel( String modelID, long versionID );
   byte[] getCreateSchemaScript( String modelID, long versionID );
   LifecycleResultsBean runCreateSchemaScripts( String modelID, long versionID );
   byte[] getDeleteSchemaScript( String modelID, long versionID );
   LifecycleResultsBean runDeleteSchemaScripts( String modelID, long versionID );
   byte[] getCreateDMSScript( String modelID, long versionID );
   LifecycleResultsBean runCreateDMSScripts( String modelID, long versionID );
   byte[] getDeleteMCInstancesScript( String modelID, long versionID );
   LifecycleResultsBean runDeleteMCInstancesScripts( String modelID, long versionID );
   /**
    * The refresh interval is a short, so a value above 32767 cannot be passed; clearKpiCache takes
    * no model at all.
    */
   short getKpiCacheRefreshInterval( String modelID, long versionID );
   LifecycleResultsBean setKpiCacheRefreshInterval( String modelID, long versionID, short interval );
   LifecycleResultsBean clearKpiCache();
   /**
    * moveMCInstances takes the source versionID, the target toVersionID and a flag; the confirm
    * form takes the same two versions without the flag.
    */
   LifecycleResultsBean moveMCInstances( String modelID, long versionID, long toVersionID, boolean activeInstancesOnly );
   LifecycleResultsBean confirmMoveMCInstances( String modelID, long versionID, long toVersionID );
}
