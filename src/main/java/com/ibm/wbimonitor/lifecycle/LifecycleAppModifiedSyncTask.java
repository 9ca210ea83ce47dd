/*
 * Runs when an installed application is modified. If the application name maps to a recorded model
 * version, it runs that version's delete scripts for monitoring-context instances and then clears
 * the KPI cache. The version lookup uses one short repository session, committed and disconnected
 * before the service calls. Those calls run as the system identity through LifecycleServices.
 * Exceptions are logged and the task still returns true.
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
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LifecycleAppModifiedSyncTask extends AbstractAppSyncTask
{
  public static final String COPYRIGHT = "\ufffd Copyright Example Vendor 2008.";

  private static final String className = LifecycleAppModifiedSyncTask.class.getName();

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
    
    // Declared outside the try so the finally block can disconnect a session left open when
    // listVersion or commit throws.
    LifecycleRepositoryManager lifecycleRepoManager = null;
    
    String appName = appData.getAppName();
      
    try
    {
      lifecycleRepoManager = new LifecycleRepositoryManager();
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
                    String.format( "Application [%s] is Monitor model [%s] version [%s].", 
                                   appName, 
                                   modelID, 
                                   LifecycleVersionDate.format( versionDate ) ) );
        }
        
        // The delete scripts and cache clear run as the system identity; an exception thrown out
        // of runAsSystem reaches the generic catch below.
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
            
            // Instance data is deleted before the KPI cache is cleared.
            lifecycleServices.runDeleteMCInstancesScripts( modelID, versionDate );
            lifecycleServices.clearKpiCache();
            
            return null;
          }
         
        } );
      }
      else if( log.isLoggable( Level.FINEST ) )
      {
        log.logp( Level.FINEST, className, "performTask( AppData, AppData, Hashtable )", 
                  String.format( "Application [%s] is not a Monitor model.", appName ) );
      }
    }
    catch( LifecycleVersionNotFoundException lvnfExc )
    {
      FFDCFilter.processException( lvnfExc, className, "101", this );
      LifecycleHelper.logVersionNotFoundException( log, className, "performTask( AppData, AppData, Hashtable )", lvnfExc );
    }
    catch( Exception exc )
    {
      FFDCFilter.processException( exc, className, "102", this );
      LifecycleHelper.logException( log, className, "performTask( AppData, AppData, Hashtable )", exc );
    }
    finally
    {
      // Only a session interrupted by an exception is still set here, because the normal path
      // nulls the variable after disconnecting.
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
    
    // Always true, so the modification sync continues even when the lookup or scripts failed.
    return true;
  }
}
