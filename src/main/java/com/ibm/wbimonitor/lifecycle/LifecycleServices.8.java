/*
 * Runs lifecycle steps for monitor models and their versions: applying CEI configuration and
 * credentials, configuring and restarting CEI event distribution, confirming a CEI server reboot,
 * and reading a model's general properties. Each step method validates its arguments, opens its
 * own LifecycleRepositoryManager, checks that the model or version exists and that the step is
 * allowed, and then does the work. The step status is committed as failed, the work is committed,
 * and the status is then committed as succeeded. Every exception is turned into a
 * LifecycleResultsBean by LifecycleHelper, and most steps then write the result and send a
 * notification.
 */
package com.ibm.wbimonitor.lifecycle;
import com.ibm.wbimonitor.lifecycle.spi.beans.LifecycleCEIConfigBean;
import com.ibm.wbimonitor.lifecycle.spi.beans.LifecycleIntegrationBean;
import com.ibm.wbimonitor.lifecycle.spi.beans.LifecycleResultsBean;
import com.ibm.wbimonitor.lifecycle.spi.exceptions.LifecycleModelNotFoundException;
import com.ibm.wbimonitor.lifecycle.spi.exceptions.LifecycleStepNotFoundException;
import com.ibm.wbimonitor.lifecycle.spi.exceptions.LifecycleVersionIntegrationException;
import com.ibm.wbimonitor.lifecycle.spi.exceptions.LifecycleVersionNotFoundException;
import com.ibm.websphere.management.exception.ConnectorException;
import com.ibm.ws.ffdc.FFDCFilter;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * All public methods are synchronized on the instance, so calls through one LifecycleServices
 * object run one at a time. No repository connection is held between calls: each method creates
 * one, uses it and disconnects it before returning.
 */
public class LifecycleServices
{
   //////////////////////////////////////////////////////////////////////////////
   //  Fields
   //////////////////////////////////////////////////////////////////////////////
   private final static String className =
      LifecycleServices.class.getName();

   /**
    * The logger is bound to the messages resource bundle, so LifecycleHelper can log localized
    * messages through it; entry and exit traces are written at FINER.
    */
   private final static Logger log =
      Logger.getLogger( className, "com.ibm.wbimonitor.lifecycle.i18n.messages" );


   //. applyCEIConfig
   public synchronized LifecycleResultsBean applyCEIConfig( LifecycleCEIConfigBean pConfig )
   {
      // The isLoggable guard avoids building the argument array when FINER tracing is off.
      if ( log.isLoggable( Level.FINER ) ) log.entering( className, "applyCEIConfig( LifecycleCEIConfigBean )", new Object[]{ pConfig } );

      String modelId = null;
      LifecycleResultsBean results = null;
      String errorKey = null;
      LifecycleRepositoryManager repository = null;
      // Set to true only between the first status change and the final success commit, so the
      // cleanup below knows whether uncommitted work must be rolled back.
      boolean errorUpdate = false;

      try
      {
         // A null config fails before a repository is opened, so the cleanup block is skipped;
         // modelId stays null and is passed that way to the notification.
         if ( pConfig == null )  throw new IllegalArgumentException( "config" + "=null" );
         modelId = pConfig.getModelID();
         // The message shows which case failed; for example, an empty id gives config.modelID=""
         // and a null id gives config.modelID=null.
         if ( modelId == null || "".equals( modelId ) ) throw new IllegalArgumentException( "config.modelID" + "=" + ( modelId == null ? "null" : "\"\"" ) );

         repository = new LifecycleRepositoryManager();
         // With auto-commit off, each commit() below marks an explicit boundary, and the rollback
         // in the cleanup discards only the work done since the last commit.
         repository.setAutoCommit( false );

         // An unknown model is thrown rather than set as errorKey, so it ends in
         // logModelNotFoundException and not in the step-not-allowed result.
         if ( !repository.isModel( modelId ) )  throw new LifecycleModelNotFoundException( modelId );

         // The checks are ordered and the first one that matches sets the reason; if integration
         // is active and the model is active as well, errorKey is "isIntegrationActive=true".
         if ( isIntegrationActive( modelId, repository ) )  errorKey = "isIntegrationActive=true";
         else if ( isActive( modelId, repository ) )  errorKey = "isActive=true";

         // Everything checks out...apply the CEI configuration:
         if ( errorKey == null )
         {
            // The failed status is committed before the configuration changes. If setCEIConfig
            // throws, the stored step already reads failed, and errorUpdate makes the cleanup roll
            // back the uncommitted part.
            errorUpdate = true;
            repository.updateStepFailed( modelId, "applyCEIConfig" );
            repository.commit();

            // The configuration is committed on its own, so the success status below is only
            // written once the new settings are stored.
            repository.setCEIConfig( pConfig );
            repository.commit();

            repository.updateStepSucceeded( modelId, "applyCEIConfig" );
            repository.commit();
            // From here on a failure has nothing left to undo, so the cleanup skips the rollback.
            errorUpdate = false;

            // Warn when a secure connection is requested but security is disabled:
            LifecycleResultsBean warning = null;
            // The warning does not stop the step. A results bean carrying the message for key
            // LC0114 is handed to logStepCompleted, which builds the returned result around it.
            if ( pConfig.isSecureConnection() && !LifecycleProperties.isSecurityEnabled() ) warning = new LifecycleResultsBean( 0L, null, new String[]{ LifecycleMessages.getMessage( "LC0114" ) } );

            results = LifecycleHelper.logStepCompleted( log, className, "applyCEIConfig( LifecycleCEIConfigBean )",
                                                        warning,
                                                        modelId, "applyCEIConfig" );
         }

         else  // Step not allowed; log info-level message and return result:
         {
            // No repository changes are made on this path, and errorUpdate stays false, so only
            // the result is recorded in the cleanup.
            results = LifecycleHelper.logStepNotAllowed( log, className, "applyCEIConfig( LifecycleCEIConfigBean )",
                                                         null, modelId, "applyCEIConfig", errorKey );
         }
      }

      // Log exception and return result:
      catch ( IllegalArgumentException e )
      { FFDCFilter.processException( e, className, "261", this );
        // Each catch turns its exception into the returned results bean, so callers never receive
        // these checked exceptions. The distinct probe id passed to FFDCFilter tells the capture
        // sites apart.
        results = LifecycleHelper.logIllegalArgumentException( log, className, "applyCEIConfig( LifecycleCEIConfigBean )", e ); }
      catch ( SQLException e )
      {
        FFDCFilter.processException( e, className, "262", this );
        // SQL failures from any repository call, including the commits, are reported as a
        // no-access result.
        results = LifecycleHelper.logNoAccessException( log, className, "applyCEIConfig( LifecycleCEIConfigBean )", e );
      }
      catch ( LifecycleStepNotFoundException e )
      { FFDCFilter.processException( e, className, "263", this );
        results = LifecycleHelper.logStepNotFoundException( log, className, "applyCEIConfig( LifecycleCEIConfigBean )", e ); }
      catch ( LifecycleVersionNotFoundException e )
      { FFDCFilter.processException( e, className, "264", this );
        results = LifecycleHelper.logVersionNotFoundException( log, className, "applyCEIConfig( LifecycleCEIConfigBean )", e ); }
      catch ( LifecycleModelNotFoundException e )
      { FFDCFilter.processException( e, className, "265", this );
        results = LifecycleHelper.logModelNotFoundException( log, className, "applyCEIConfig( LifecycleCEIConfigBean )", e ); }

      // Always update the step that was just attempted, then disconnect from database:
      if ( repository != null )
      {
         // The rollback comes before updateResult, so partial work is discarded before the step's
         // result is written.
         if ( errorUpdate )  LifecycleHelper.rollback( log, className, "applyCEIConfig( LifecycleCEIConfigBean )", results, repository );
         // This runs for allowed, not-allowed and failed outcomes alike, using whatever results
         // bean the try or catch blocks produced.
         LifecycleHelper.updateResult( log, className, "applyCEIConfig( LifecycleCEIConfigBean )", modelId, "applyCEIConfig", results, repository );
         repository.disconnect();
         repository = null;
      }

      // A notification is sent on every path, even when validation failed before the repository
      // was opened.
      LifecycleNotifier.sendModelNotification( modelId, results, "mon.model.applyCEIConfig" );

      if ( log.isLoggable( Level.FINER ) ) log.exiting( className, "applyCEIConfig( LifecycleCEIConfigBean )", results );
      return results;
   }

   //. applyCEICredentials
   public synchronized LifecycleResultsBean applyCEICredentials( LifecycleCEIConfigBean pConfig )
   {
      // Follows the same pattern as applyCEIConfig, but stores only the credential part of the
      // config and skips the active checks.
      if ( log.isLoggable( Level.FINER ) ) log.entering( className, "applyCEICredentials( LifecycleCEIConfigBean )", new Object[]{ pConfig } );

      String modelId = null;
      LifecycleResultsBean results = null;
      String errorKey = null;
      LifecycleRepositoryManager repository = null;
      boolean errorUpdate = false;

      try
      {
         if ( pConfig == null )  throw new IllegalArgumentException( "config" + "=null" );
         modelId = pConfig.getModelID();
         if ( modelId == null || "".equals( modelId ) ) throw new IllegalArgumentException( "config.modelID" + "=" + ( modelId == null ? "null" : "\"\"" ) );

         repository = new LifecycleRepositoryManager();
         repository.setAutoCommit( false );

         // No activity checks follow, so errorKey stays null and a known model always reaches the
         // update below.
         if ( !repository.isModel( modelId ) )  throw new LifecycleModelNotFoundException( modelId );


         // Everything checks out...apply the CEI credentials:
         if ( errorKey == null )
         {
            errorUpdate = true;
            // Status is recorded under the applyCEIConfig step name, the same step that
            // applyCEIConfig updates, while log output uses this method's own name.
            repository.updateStepFailed( modelId, "applyCEIConfig" );
            repository.commit();

            // The failed status committed just above makes a failure here visible in the
            // repository, and the flag makes the cleanup roll back this write.
            repository.setCEIConfigCredentials( pConfig );
            repository.commit();

            repository.updateStepSucceeded( modelId, "applyCEIConfig" );
            repository.commit();
            errorUpdate = false;

            // Warn when a secure connection is requested but security is disabled:
            LifecycleResultsBean warning = null;
            // The same secure-connection warning is given here, since the credentials are applied
            // through the same config bean.
            if ( pConfig.isSecureConnection() && !LifecycleProperties.isSecurityEnabled() ) warning = new LifecycleResultsBean( 0L, null, new String[]{ LifecycleMessages.getMessage( "LC0114" ) } );

            results = LifecycleHelper.logStepCompleted( log, className, "applyCEICredentials( LifecycleCEIConfigBean )",
                                                        warning,
                                                        modelId, "applyCEIConfig" );
         }

         else  // Step not allowed; log info-level message and return result:
         {
            results = LifecycleHelper.logStepNotAllowed( log, className, "applyCEICredentials( LifecycleCEIConfigBean )",
                                                         null, modelId, "applyCEIConfig", errorKey );
         }
      }

      // Log exception and return result:
      catch ( IllegalArgumentException e )
      { FFDCFilter.processException( e, className, "266", this );
        results = LifecycleHelper.logIllegalArgumentException( log, className, "applyCEICredentials( LifecycleCEIConfigBean )", e ); }
      catch ( SQLException e )
      {
        FFDCFilter.processException( e, className, "267", this );
        results = LifecycleHelper.logNoAccessException( log, className, "applyCEICredentials( LifecycleCEIConfigBean )", e );
      }
      catch ( LifecycleStepNotFoundException e )
      { FFDCFilter.processException( e, className, "268", this );
        results = LifecycleHelper.logStepNotFoundException( log, className, "applyCEICredentials( LifecycleCEIConfigBean )", e ); }
      catch ( LifecycleModelNotFoundException e )
      { FFDCFilter.processException( e, className, "269", this );
        results = LifecycleHelper.logModelNotFoundException( log, className, "applyCEICredentials( LifecycleCEIConfigBean )", e ); }

      // Always update the step that was just attempted, then disconnect from database:
      if ( repository != null )
      {
         if ( errorUpdate )  LifecycleHelper.rollback( log, className, "applyCEICredentials( LifecycleCEIConfigBean )", results, repository );
         // The result is written against the applyCEIConfig step, matching the status updates
         // above.
         LifecycleHelper.updateResult( log, className, "applyCEICredentials( LifecycleCEIConfigBean )", modelId, "applyCEIConfig", results, repository );
         repository.disconnect();
         repository = null;
      }

      // The notification uses the applyCEIConfig event name, the same one applyCEIConfig sends.
      LifecycleNotifier.sendModelNotification( modelId, results, "mon.model.applyCEIConfig" );

      if ( log.isLoggable( Level.FINER ) ) log.exiting( className, "applyCEICredentials( LifecycleCEIConfigBean )", results );
      return results;
   }

   //. configureCEIDistribution
   public synchronized LifecycleResultsBean configureCEIDistribution( String pModelID,
                                                                      long pVersionDate,
                                                                      String pTargetState )
   {
      // The long version date is boxed only for the trace argument array.
      if ( log.isLoggable( Level.FINER ) ) log.entering( className, "configureCEIDistribution( String, long, String )", new Object[]{ pModelID, new Long( pVersionDate ), pTargetState } );

      String modelId = pModelID;
      LifecycleResultsBean results = null;
      String errorKey = null;
      LifecycleRepositoryManager repository = null;
      boolean errorUpdate = false;

      try
      {
         // All three arguments are checked before any database work. A version date of 0 passes
         // and only negative values fail.
         if ( pModelID == null || "".equals( pModelID ) ) throw new IllegalArgumentException( "modelID=" + ( pModelID == null ? "null" : "\"\"" ) );
         if ( pVersionDate < 0 ) throw new IllegalArgumentException( "versionDate=" +  pVersionDate );
         // Only these four exact, case-sensitive strings are accepted, and null fails every equals
         // check. For example, "Active" gives targetState="Active" and null gives
         // targetState=null.
         if ( !"active".equals( pTargetState ) &&
              !"activeNMC".equals( pTargetState ) &&
              !"inactive".equals( pTargetState ) &&
              !"inactiveRecoverable".equals( pTargetState ) ) throw new IllegalArgumentException( "targetState=" + ( pTargetState == null ? "null" : "\"" + pTargetState + "\"" ) );

         repository = new LifecycleRepositoryManager();
         repository.setAutoCommit( false );

         // The version, not just the model, must exist; a missing one ends in
         // logVersionNotFoundException with both the id and the date.
         if ( !repository.isVersion( modelId, pVersionDate ) )  throw new LifecycleVersionNotFoundException( modelId, pVersionDate );

         // Whether integration is allowed is checked first and depends on the requested target
         // state; the installed check only runs when it passes.
         if ( !isIntegrationAllowed( modelId, pVersionDate, pTargetState, repository ) )  errorKey = "isIntegrationAllowed=false";
         else if ( !isInstalled( modelId, pVersionDate, repository ) )  errorKey = "isInstalled=false";

         // Everything checks out...configure integration:
         if ( errorKey == null )
         {
            // The flag is raised before validation and integration records are created, so an
            // exception from validateCEIConfig or createIntegration also rolls back whatever those
            // calls left uncommitted.
            errorUpdate = true;

            // Make sure CEI parameters needed for integration are present:
            validateCEIConfig( modelId, pVersionDate, repository );

            // Start the integration:
            LifecycleIntegrationBean[] integrationList = createIntegration( modelId, pVersionDate, pTargetState, repository );
            // Status here is kept per integration entry, not per model. Every entry is marked
            // failed and committed before the external integration starts.
            repository.updateStepFailed( integrationList, "configureCEIDistribution" );
            repository.commit();
            // startIntegration acts outside the repository, so its effects are not undone by the
            // rollback; a ConnectorException thrown from it is caught below and reported as a CEI
            // connector result.
            MMIntegrationManager.startIntegration( integrationList );
            // When no CEI server reboot is needed, the rebootCEI step is marked done here. When
            // one is needed, it stays open for confirmCEIServerReboot, which marks it succeeded.
            if ( !MMIntegrationManager.ceiServerRebootIsNeeded( integrationList ) ) repository.updateStepSucceeded( integrationList, "rebootCEI" );
            // Both success updates share this one commit, so they are stored together or, on
            // failure, rolled back together.
            repository.updateStepSucceeded( integrationList, "configureCEIDistribution" );
            repository.commit();
            errorUpdate = false;

            // This overload of logStepCompleted takes the version date, so results and logs name
            // the exact version.
            results = LifecycleHelper.logStepCompleted( log, className, "configureCEIDistribution( String, long, String )",
                                                        null, modelId, pVersionDate, "configureCEIDistribution" );
         }

         else  // Step not allowed; log info-level message and return result:
         {
            results = LifecycleHelper.logStepNotAllowed( log, className, "configureCEIDistribution( String, long, String )",
                                                         null, modelId, pVersionDate, "configureCEIDistribution", errorKey );
         }
      }

      // Log exception and return result:
      catch ( IllegalArgumentException e )
      { FFDCFilter.processException( e, className, "270", this );
        results = LifecycleHelper.logIllegalArgumentException( log, className, "configureCEIDistribution( String, long, String )", e ); }
      catch ( SQLException e )
      {
        FFDCFilter.processException( e, className, "271", this );
        results = LifecycleHelper.logNoAccessException( log, className, "configureCEIDistribution( String, long, String )", e );
      }
      catch ( ConnectorException e )
      { FFDCFilter.processException( e, className, "272", this );
        results = LifecycleHelper.logCEIConnectorException( log, className, "configureCEIDistribution( String, long, String )", e ); }
      catch ( LifecycleStepNotFoundException e )
      { FFDCFilter.processException( e, className, "273", this );
        results = LifecycleHelper.logStepNotFoundException( log, className, "configureCEIDistribution( String, long, String )", e ); }
      catch ( LifecycleVersionNotFoundException e )
      { FFDCFilter.processException( e, className, "274", this );
        results = LifecycleHelper.logVersionNotFoundException( log, className, "configureCEIDistribution( String, long, String )", e ); }
      catch ( LifecycleModelNotFoundException e )
      { FFDCFilter.processException( e, className, "275", this );
        results = LifecycleHelper.logModelNotFoundException( log, className, "configureCEIDistribution( String, long, String )", e ); }
      catch ( LifecycleVersionIntegrationException e )
      { FFDCFilter.processException( e, className, "276", this );
        // A LifecycleVersionIntegrationException has its own result type, separate from the
        // generic not-found cases.
        results = LifecycleHelper.logVersionIntegrationException( log, className, "configureCEIDistribution( String, long, String )", e ); }

      // Always update the step that was just attempted, then disconnect from database:
      if ( repository != null )
      {
         if ( errorUpdate )  LifecycleHelper.rollback( log, className, "configureCEIDistribution( String, long, String )", results, repository );
         // The version-level updateResult is used, matching the version-scoped status updates
         // above.
         LifecycleHelper.updateResult( log, className, "configureCEIDistribution( String, long, String )", modelId, pVersionDate, "configureCEIDistribution", results, repository );
         repository.disconnect();
         repository = null;
      }

      // The notification is version-scoped, unlike the model-level notifications of the other
      // steps.
      LifecycleNotifier.sendVersionNotification( modelId, pVersionDate, results, "mon.version.configureCEIDistribution" );

      if ( log.isLoggable( Level.FINER ) ) log.exiting( className, "configureCEIDistribution( String, long, String )", results );
      return results;
   }

   //. restartConfigureCEIDistribution
   public synchronized LifecycleResultsBean restartConfigureCEIDistribution( String pModelID )
   {
      if ( log.isLoggable( Level.FINER ) ) log.entering( className, "restartConfigureCEIDistribution( String )", new Object[]{ pModelID } );

      String modelId = null;
      LifecycleResultsBean results = null;
      String errorKey = null;
      LifecycleRepositoryManager repository = null;

      try
      {
         // The id is copied only after it passes validation, so modelId is null on the
         // invalid-argument path.
         if ( pModelID == null || "".equals( pModelID ) ) throw new IllegalArgumentException( "modelID=" + ( pModelID == null ? "null" : "\"\"" ) );  else modelId = pModelID;

         // Auto-commit is left unchanged and no step status is written here, because this method
         // changes nothing in the repository.
         repository = new LifecycleRepositoryManager();
         if ( !repository.isModel( modelId ) )  throw new LifecycleModelNotFoundException( modelId );

         // This step is the reverse of applyCEIConfig's check: it only proceeds when an
         // integration is already active for the model.
         if ( !isIntegrationActive( modelId, repository ) )  errorKey = "isIntegrationActive=false";

         // Everything checks out...restart integration:
         if ( errorKey == null )
         {
            // Restart the integration:
            MMIntegrationManager.restartIntegration( repository.listIntegration( modelId ) );

            // The reported step name is restartConfigCEIDistributionMode, and it is used only in
            // the logged result, since nothing is written to the repository.
            results = LifecycleHelper.logStepCompleted( log, className, "restartConfigureCEIDistribution( String )",
                                                        null, modelId, "restartConfigCEIDistributionMode" );
         }

         else  // Step not allowed; log info-level message and return result:
         {
            results = LifecycleHelper.logStepNotAllowed( log, className, "restartConfigureCEIDistribution( String )",
                                                         null, modelId, "restartConfigCEIDistributionMode", errorKey );
         }
      }

      // Log exception and return result:
      catch ( IllegalArgumentException e )
      { FFDCFilter.processException( e, className, "277", this );
        results = LifecycleHelper.logIllegalArgumentException( log, className, "restartConfigureCEIDistribution( String )", e ); }
      catch ( SQLException e )
      {
        FFDCFilter.processException( e, className, "278", this );
        results = LifecycleHelper.logNoAccessException( log, className, "restartConfigureCEIDistribution( String )", e );
      }
      catch ( LifecycleModelNotFoundException e )
      { FFDCFilter.processException( e, className, "279", this );
        results = LifecycleHelper.logModelNotFoundException( log, className, "restartConfigureCEIDistribution( String )", e ); }

      // Only a disconnect happens here. No result is recorded and no notification is sent for this
      // step.
      if ( repository != null )
      {
         repository.disconnect();
         repository = null;
      }

      if ( log.isLoggable( Level.FINER ) ) log.exiting( className, "restartConfigureCEIDistribution( String )", results );
      return results;
   }

   //. confirmCEIServerReboot
   public synchronized LifecycleResultsBean confirmCEIServerReboot( String pModelID )
   {
      if ( log.isLoggable( Level.FINER ) ) log.entering( className, "confirmCEIServerReboot( String )", new Object[]{ pModelID } );

      String modelId = pModelID;
      LifecycleResultsBean results = null;
      String errorKey = null;
      LifecycleRepositoryManager repository = null;
      boolean errorUpdate = false;

      try
      {
         if ( pModelID == null || "".equals( pModelID ) ) throw new IllegalArgumentException( "modelID=" + ( pModelID == null ? "null" : "\"\"" ) );

         repository = new LifecycleRepositoryManager();
         repository.setAutoCommit( false );

         if ( !repository.isModel( modelId ) )  throw new LifecycleModelNotFoundException( modelId );

         // The step is refused when no reboot is pending, which is the case after
         // configureCEIDistribution found that no reboot was needed.
         if ( !isCEIServerRebootNeeded( modelId, repository ) )  errorKey = "isCEIServerRebootNeeded=false";

         // Everything checks out...confirm CEI server reboot:
         if ( errorKey == null )
         {
            errorUpdate = true;

            // Reboot status is tracked on each integration entry of the model, the same entries
            // configureCEIDistribution marks.
            LifecycleIntegrationBean[] integrationList = repository.listIntegration( modelId );
            repository.updateStepFailed( integrationList, "rebootCEI" );
            repository.commit();
            // The reboot call comes after the failed status is committed, so if it throws, the
            // entries keep the failed rebootCEI status and the cleanup rolls back only the
            // uncommitted part.
            MMIntegrationManager.ceiServerReboot( modelId );
            repository.updateStepSucceeded( integrationList, "rebootCEI" );
            repository.commit();
            errorUpdate = false;

            results = LifecycleHelper.logStepCompleted( log, className, "confirmCEIServerReboot( String )",
                                                        null, modelId, "rebootCEI" );
         }

         else  // Step not allowed; log info-level message and return result:
         {
            results = LifecycleHelper.logStepNotAllowed( log, className, "confirmCEIServerReboot( String )",
                                                         null, modelId, "rebootCEI", errorKey );
         }
      }

      // Log exception and return result:
      catch ( IllegalArgumentException e )
      { FFDCFilter.processException( e, className, "280", this );
        results = LifecycleHelper.logIllegalArgumentException( log, className, "confirmCEIServerReboot( String )", e ); }
      catch ( SQLException e )
      {
        FFDCFilter.processException( e, className, "281", this );
        results = LifecycleHelper.logNoAccessException( log, className, "confirmCEIServerReboot( String )", e );
      }
      catch ( LifecycleStepNotFoundException e )
      { FFDCFilter.processException( e, className, "282", this );
        results = LifecycleHelper.logStepNotFoundException( log, className, "confirmCEIServerReboot( String )", e ); }
      catch ( LifecycleModelNotFoundException e )
      { FFDCFilter.processException( e, className, "283", this );
        results = LifecycleHelper.logModelNotFoundException( log, className, "confirmCEIServerReboot( String )", e ); }

      // Always update the step that was just attempted, then disconnect from database:
      if ( repository != null )
      {
         if ( errorUpdate )  LifecycleHelper.rollback( log, className, "confirmCEIServerReboot( String )", results, repository );
         LifecycleHelper.updateResult( log, className, "confirmCEIServerReboot( String )", modelId, "rebootCEI", results, repository );
         repository.disconnect();
         repository = null;
      }

      // The notification is sent for every outcome, including the refused and failed ones.
      LifecycleNotifier.sendModelNotification( modelId, results, "mon.model.rebootCEI" );

      if ( log.isLoggable( Level.FINER ) ) log.exiting( className, "confirmCEIServerReboot( String )", results );
      return results;
   }

   //. readModelGeneralProperties
   public synchronized Properties readModelGeneralProperties( String pModelID )
   {
      if ( log.isLoggable( Level.FINER ) ) log.entering( className, "readModelGeneralProperties( String )", pModelID );

      // Stays null on every error path, so callers get null on failure and a Properties object,
      // possibly empty, on success.
      Properties generalPropertiesObject = null;
      LifecycleRepositoryManager repository = null;

      try
      {
         // The same empty-or-null check as the step methods, reported through the same helper, but
         // the helper's result bean is thrown away.
         if ( pModelID == null || "".equals( pModelID ) ) throw new IllegalArgumentException( "modelID=" + ( pModelID == null ? "null" : "\"\"" ) );

         repository = new LifecycleRepositoryManager();
         if ( !repository.isModel( pModelID ) )  throw new LifecycleModelNotFoundException( pModelID );

         generalPropertiesObject = repository.getGeneralProperties( pModelID );
         // A missing stored value becomes an empty Properties, so null from this method always
         // means an error happened.
         if ( generalPropertiesObject == null )  generalPropertiesObject = new Properties();
      }
      catch ( IllegalArgumentException e )
      { FFDCFilter.processException( e, className, "284", this );
        LifecycleHelper.logIllegalArgumentException( log, className, "readModelGeneralProperties( String )", e ); } 
      catch ( SQLException e )
      {
        FFDCFilter.processException( e, className, "285", this );
        LifecycleHelper.logNoAccessException( log, className, "readModelGeneralProperties( String )", e );
      }
      catch ( IOException e )
      { FFDCFilter.processException( e, className, "286", this );
        // IOException is caught only here, since reading general properties is the one call in
        // this class that declares it.
        LifecycleHelper.logException( log, className, "readModelGeneralProperties( String )", e ); }
      catch ( LifecycleModelNotFoundException e )
      { FFDCFilter.processException( e, className, "287", this );
        LifecycleHelper.logModelNotFoundException( log, className, "readModelGeneralProperties( String )", e ); }

      // There is no rollback or status update because this method only reads, and no notification
      // is sent.
      if ( repository != null ) { repository.disconnect();  repository = null; }

      if ( log.isLoggable( Level.FINER ) ) log.exiting( className, "readModelGeneralProperties( String )", generalPropertiesObject );
      return generalPropertiesObject;
   }

}
