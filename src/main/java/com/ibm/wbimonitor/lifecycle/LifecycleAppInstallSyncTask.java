/*
 * Runs after an application is installed. If the application name matches a recorded model
 * version, it confirms the install and sets the version up according to its stored deployment
 * options. performTask reads the version, then the options, in two short repository sessions, each
 * committed and disconnected before the next step. It then makes the service calls as the system
 * identity through LifecycleServices. The private is* helpers pick the optional steps and fall
 * back to defaults when no options are stored. A failed cube creation and the CEI distribution
 * set-up are handed to delayed retry tasks, and every exception is logged without failing the
 * task.
 */
package com.ibm.wbimonitor.lifecycle;

import com.ibm.wbimonitor.lifecycle.spi.LifecycleVersionDate;
import com.ibm.wbimonitor.lifecycle.spi.beans.LifecycleVersionBean;
import com.ibm.wbimonitor.lifecycle.spi.exceptions.LifecycleVersionNotFoundException;
import com.ibm.websphere.management.application.sync.AbstractAppSyncTask;
import com.ibm.websphere.management.application.sync.AppData;
import com.ibm.websphere.management.exception.AdminException;
import com.ibm.ws.ffdc.FFDCFilter;
import com.ibm.ws.security.core.ContextManagerFactory;

import java.security.PrivilegedExceptionAction;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LifecycleAppInstallSyncTask extends AbstractAppSyncTask
{
  public static final String COPYRIGHT = "\ufffd Copyright Example Vendor 2007, 2008.";

  private static final String className = LifecycleAppInstallSyncTask.class.getName();

  private static final Logger log = Logger.getLogger( className,
                                                     "com.ibm.wbimonitor.lifecycle.i18n.messages" );
  
  @Override
  public boolean performTask( AppData appData, 
                              AppData appCache, 
                              Hashtable props ) throws AdminException
  {
    if( log.isLoggable( Level.FINER ) )
    {
      log.entering( className, 
                    "performTask( AppData, AppData, Hashtable )",
                    new Object[]{appData, appCache, props} );
    }
    
    // Declared outside the try so the finally block can disconnect a session left open by an
    // exception. It is nulled after each normal disconnect so no session is disconnected twice.
    LifecycleRepositoryManager lifecycleRepoManager = null;
    
    final String appName = appData.getAppName();
      
    try
    {
      /* Create a lifecycle manager and check if the application is a Monitor model. If it
       * is then perform post-install processing. */
      lifecycleRepoManager = new LifecycleRepositoryManager();
      // Auto-commit is off, so the lookup runs in a transaction that is committed explicitly
      // before disconnecting.
      lifecycleRepoManager.setAutoCommit( false );
      
      // A null result means the application is not a recorded model version, and the task only
      // logs that fact.
      LifecycleVersionBean versionBean = lifecycleRepoManager.listVersion( appName );
      
      lifecycleRepoManager.commit();
      
      lifecycleRepoManager.disconnect();
      lifecycleRepoManager = null;
      
      if( versionBean != null )
      {
        final String modelID      = versionBean.getModelID();
        final long   versionDate  = versionBean.getVersionDate();
        
        if( log.isLoggable( Level.FINEST ) )
        {
          log.logp( Level.FINEST, className, "performTask( AppData, AppData, Hashtable )", 
                    "Application [" + appName + "] is Monitor model [" + modelID + "] version [" + 
                    LifecycleVersionDate.format( versionDate ) + "]." );
        }
        
        lifecycleRepoManager = new LifecycleRepositoryManager();
        lifecycleRepoManager.setAutoCommit( false );
        
        // May yield null, in which case each is* helper returns its default value.
        final Properties deploymentOptions = lifecycleRepoManager.getDeploymentOptions( modelID, versionDate );
        
        lifecycleRepoManager.commit();
        
        lifecycleRepoManager.disconnect();
        lifecycleRepoManager = null;
       
        // Every service call runs under the system identity. Any exception thrown out of
        // runAsSystem is handled by the catch blocks below.
        ContextManagerFactory.getInstance().runAsSystem( new PrivilegedExceptionAction(){

          public Object run() throws Exception
          {
            LifecycleServices lifecycleServices = LifecycleServices.getLifecycleServices();
            
            if( lifecycleServices == null )
            {
              if( log.isLoggable( Level.SEVERE ) )
              {
                log.logp( Level.SEVERE, className, "performTask( AppData, AppData, Hashtable )", LifecycleMessages.getMessage("LC0009") );
              }
              
              /* Cannot do anything to the Monitor model since dependent services are not available. */
              return null;
            }
            
            // Confirming the install and enabling dashboards always happen, before any optional
            // step.
            lifecycleServices.confirmInstall( modelID, versionDate );
            lifecycleServices.enableDashboards( modelID, versionDate );
            
            /* Determine which of the optional steps to perform. */
            if( isCreateSchema( deploymentOptions, true ) )
            {
              lifecycleServices.runCreateSchemaScripts( modelID, versionDate );
            }
            
            if( isMigrateKpis( deploymentOptions, true ) )
            {
              /* Only migrate KPIs if not in development mode. */
              if( ! LifecycleProperties.isDevelopmentMode() )
              {
                // With default options, KPIs are migrated only outside development mode.
                lifecycleServices.migrateKpis( modelID, versionDate );
              }
            }
            
            if( isEnableDMS( deploymentOptions, false ) )
            {
              /* Only run the DMS scripts if not in development mode. */
              if( ! LifecycleProperties.isDevelopmentMode() )
              {
                // DMS scripts need the option set to true explicitly, because the default is
                // false, and they also run only outside development mode.
                lifecycleServices.runCreateDMSScripts( modelID, versionDate );
              }
            }
            
            // With no stored options, the default is whether the cube application is installed on
            // this server, so cubes are then created only where it is present.
            if( isCreateAlphabloxCubes( deploymentOptions, 
                                        LifecycleAlphabloxHandler.isAlphabloxLocal() ) )
            {
              /* On failure, a delayed task retries the cube creation. */
              if( lifecycleServices.createAlphabloxCubes( modelID, versionDate ).getResultCode() == -1L )
              {
                // The configured delay is in seconds and is converted to milliseconds, for example
                // 30 becomes 30000; the retry count is passed unchanged.
                LifecycleCreateAlphabloxCubesTask.create( 
                    lifecycleServices, 
                    modelID, 
                    versionDate, 
                    LifecycleProperties.getCreateAlphabloxCubesDelay()*1000,
                    LifecycleProperties.getCreateAlphabloxCubesRetry() );
              }
            }
            
            // This step is not run inline; a delayed task with its own delay and retry count is
            // always created when the option allows it.
            if( isConfigureCEIDistributionMode( deploymentOptions, true ) )
            {
              /* Create a delayed task to configure the CEI distribution mode. */
              LifecycleConfigureCEIDistributionTask.create( 
                  lifecycleServices, 
                  modelID, 
                  versionDate, 
                  LifecycleProperties.getConfigureCEIDistributionDelay()*1000,
                  LifecycleProperties.getConfigureCEIDistributionRetry() );
            }
            
            return null;
          }
         
        } );
      }
      else if( log.isLoggable( Level.FINEST ) )
      {
        log.logp( Level.FINEST, className, "performTask( AppData, AppData, Hashtable )", 
                  "Application [" + appName + "] is not a Monitor model." );
      }
    }
    catch( SQLException sqlExc )
    {
      // A SQLException from the repository is logged as a no-access condition.
      FFDCFilter.processException( sqlExc, className, "101", this );
      LifecycleHelper.logNoAccessException( log, className, "performTask( AppData, AppData, Hashtable )", sqlExc );
    }
    catch( LifecycleVersionNotFoundException lvnfExc )
    {
      FFDCFilter.processException( lvnfExc, className, "102", this );
      LifecycleHelper.logVersionNotFoundException( log, className, "performTask( AppData, AppData, Hashtable )", lvnfExc );
    }
    catch( Exception exc )
    {
      FFDCFilter.processException( exc, className, "103", this );
      LifecycleHelper.logException( log, className, "performTask( AppData, AppData, Hashtable )", exc );
    }
    finally
    {
      // Disconnects only a session that an exception left open; the normal paths have already
      // nulled the variable.
      if( lifecycleRepoManager != null )
      {
        lifecycleRepoManager.disconnect();
        lifecycleRepoManager = null;
      }
    }
    
    if( log.isLoggable( Level.FINER ) )
    {
      log.exiting( className, "performTask( AppData, AppData, Hashtable )", true );
    }
    
    // Always true, so a failure here never makes the installation sync itself fail.
    return true;
  }

  /**
   * The option value is compared case-insensitively, so "TRUE" enables the step and "yes" does
   * not. A missing key yields defaultVal.
   */
  private boolean isCreateSchema( Properties deploymentOptions, boolean defaultVal )
  {
    /* Check if no options were specified. */
    if( deploymentOptions == null )
    {
      return defaultVal;
    }
    
    return deploymentOptions.getProperty( "com.ibm.wbimonitor.lifecycle.deploy.CreateSchema", 
                                          ( defaultVal ? "true" : "false" ) ).equalsIgnoreCase( "true" );
  }
  
  private boolean isEnableDMS( Properties deploymentOptions, boolean defaultVal )
  {
    if( deploymentOptions == null ) { return defaultVal; }
    
    return deploymentOptions.getProperty( "com.ibm.wbimonitor.lifecycle.deploy.EnableDMS", 
                                          ( defaultVal ? "true" : "false" ) ).equalsIgnoreCase( "true" );
  }
  
  private boolean isCreateAlphabloxCubes( Properties deploymentOptions, boolean defaultVal )
  {
    if( deploymentOptions == null ) { return defaultVal; }
    
    return deploymentOptions.getProperty( "com.ibm.wbimonitor.lifecycle.deploy.CreateAlphabloxCubes", 
                                          ( defaultVal ? "true" : "false" ) ).equalsIgnoreCase( "true" );
  }
  
  /**
   * When options are stored, defaultVal is ignored. A missing key counts as "active" and gives
   * true, while any other value, such as "inactive", gives false.
   */
  private boolean isConfigureCEIDistributionMode( Properties deploymentOptions, boolean defaultVal )
  {
    if( deploymentOptions == null ) { return defaultVal; }
    
    return deploymentOptions.getProperty( "com.ibm.wbimonitor.lifecycle.deploy.CEIDistributionMode",
                                          "active" ).equalsIgnoreCase( "active" );
  }
  
  private boolean isMigrateKpis( Properties deploymentOptions, boolean defaultVal )
  {
    if( deploymentOptions == null ) { return defaultVal; }
    
    return deploymentOptions.getProperty( "com.ibm.wbimonitor.lifecycle.deploy.MigrateKPIs", 
                                          ( defaultVal ? "true" : "false" ) ).equalsIgnoreCase( "true" );
  }
}
