package com.ibm.wbimonitor.lifecycle;

import com.ibm.etools.commonarchive.EARFile;
import com.ibm.wbimonitor.lifecycle.spi.LifecycleUtilities;
import com.ibm.wbimonitor.lifecycle.spi.LifecycleVersionDate;
import com.ibm.wbimonitor.lifecycle.spi.beans.LifecycleAlphabloxConfigBean;
import com.ibm.wbimonitor.lifecycle.spi.beans.LifecycleCEIConfigBean;
import com.ibm.wbimonitor.lifecycle.spi.beans.LifecycleResultsBean;
import com.ibm.wbimonitor.lifecycle.spi.beans.LifecycleVersionBean;
import com.ibm.wbimonitor.lifecycle.spi.exceptions.LifecycleModelExistsException;
import com.ibm.wbimonitor.lifecycle.spi.exceptions.LifecycleModelNotFoundException;
import com.ibm.wbimonitor.lifecycle.spi.exceptions.LifecycleVersionNotFoundException;
import com.ibm.wbimonitor.lifecycle.spi.exceptions.LifecycleVersionSchemaExistsException;
import com.ibm.wbimonitor.monresources.MonitorWasResources;
import com.ibm.wbimonitor.observationmgr.lifecycle.AdminTaskUtils;
import com.ibm.wbimonitor.observationmgr.lifecycle.OmLifecycleUtils;
import com.ibm.wbimonitor.util.ProfileUtil;
import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.application.InstallScheduler;
import com.ibm.websphere.management.application.Scheduler;
import com.ibm.websphere.management.application.task.AbstractTask;
import com.ibm.websphere.management.exception.AdminException;
import com.ibm.ws.ffdc.FFDCFilter;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.jst.j2ee.commonarchivecore.internal.File;

/**
 * Install task for the Monitoring Lifecycle Service.
 */
public class LifecycleAppInstallTask extends AbstractTask {
  static public final String COPYRIGHT = 
    "\ufffd Copyright IBM Corporation 2007, 2008.";

  /** Class name for logging. */
  private static final String className = 
    LifecycleAppInstallTask.class.getName();

  
  /**
   * Logger.
   */
  private static final Logger log = Logger.getLogger(className,
    "com.ibm.wbimonitor.lifecycle.i18n.messages");

  /**
   * Perform the task. 
   * 
   * <li> If not running in a server process, terminate here.
   * <li> If Monitor is not enabled, terminate here.
   * <li> Determine whether the SIBus required for Monitor is defined.  If not,
   *      terminate here.
   * <li> Extract the Monitor WAS resources information.  If it is not found,
   *      terminate here.
   * <li> Extract the Monitor model from the EAR file, and register it with
   *      the Lifecycle Services.
   */
  public boolean performTask() 
    throws AdminException 
  {
    if (log.isLoggable(Level.FINER)) {
      log.entering(className, "performTask()");
    }
    
    // Load the resource bundle for the task's locale.
    bundle = ResourceBundle.getBundle( log.getResourceBundleName(), 
      this.locale, this.getClass().getClassLoader() );
    
    EARFile earFile = ((InstallScheduler)scheduler ).getEarFile( true, true );
    String appName = scheduler.getAppName();
    Hashtable properties = scheduler.getProperties();
    
    // If not running in a server process, then stop.
    if (!LifecycleUtilities.isServerProcess()) {
      if (log.isLoggable(Level.SEVERE)) {
        log.logp( Level.SEVERE, className, "performTask()", 
          LifecycleMessages.getMessage("LC0264") );
      }
      scheduler.propagateTaskEvent( createNotification("Failed", "LC0264", 
          null) );
      if (log.isLoggable(Level.FINER)) {
        log.exiting(className, "performTask()", Boolean.FALSE);
      }
      return false;
    }
    
    // If Monitor is not enabled, then stop.
    if (!ProfileUtil.isMonitorEnabled()) {
      if (log.isLoggable(Level.SEVERE)) {
        log.logp( Level.SEVERE, className, "performTask()", 
          LifecycleMessages.getMessage("LC0265") );
      }
      scheduler.propagateTaskEvent( createNotification("Failed", "LC0265", 
          null) );
      if (log.isLoggable(Level.FINER)) {
        log.exiting(className, "performTask()", Boolean.FALSE);
      }
      return false;
    }
    
    // Determine whether the Monitor's SIBus is defined.  If it is not
    // defined then Monitor cannot operate.
    String monitorSIBusName = LifecycleUtilities.getMonitorSIBusName();
    if (!isSIBusDefined( monitorSIBusName )) {
      if (log.isLoggable(Level.SEVERE)) {
        log.logp( Level.SEVERE, className, "performTask()", 
          LifecycleMessages.getMessage("LC0260", 
          new Object[] { monitorSIBusName }) );
      }
      scheduler.propagateTaskEvent( createNotification("Failed", "LC0260", 
          new Object[] { monitorSIBusName }) );
      if (log.isLoggable(Level.FINER)) {
        log.exiting(className, "performTask()", Boolean.FALSE);
      }
      return false;
    }
    
    // Extract the Monitor WAS resources information.
    MonitorWasResources monitorWasResources = 
      OmLifecycleUtils.getMonitorWasResources( earFile );
    if (monitorWasResources == null) {
      // No Monitor WAS resources were found in the EAR file.
      if (log.isLoggable(Level.SEVERE)) {
        log.logp( Level.SEVERE, className, "performTask()", 
          LifecycleMessages.getMessage("LC0263", new Object[] { appName }) );
      }
      scheduler.propagateTaskEvent( createNotification("Failed", "LC0263", 
          new Object[] { appName }) );
      if (log.isLoggable(Level.FINER)) {
        log.exiting(className, "performTask()", Boolean.FALSE);
      }
      return false;
    }
    
    String modelGuid = monitorWasResources.getModelGuid();
    long modelVersion = monitorWasResources.getModelVersion();
    if (log.isLoggable(Level.FINEST)) {
      log.logp( Level.FINEST, className, "performTask()", 
        String.format( "Application [%s] is Monitor model [%s] version [%s].",
        appName, modelGuid, LifecycleVersionDate.format(modelVersion) ) );
    }
    
    // Get the Monitor Lifecycle Services
    LifecycleServices lifecycleServices = 
      LifecycleServices.getLifecycleServices();
    if (lifecycleServices == null) {
      // If the Lifecycle Services are not available, then the model cannot
      // be installed at this time.
      if (log.isLoggable(Level.SEVERE)) {
        log.logp( Level.SEVERE, className, "performTask()", 
          LifecycleMessages.getMessage("LC0009") );
      }
      scheduler.propagateTaskEvent( createNotification("Failed", "LC0009", 
          null) );
      if (log.isLoggable(Level.FINER)) {
        log.exiting(className, "performTask()", Boolean.FALSE);
      }
      return false;
    }
    
    // Reached only after every precondition above has passed. Each of those checks reports
    // "Failed" and returns false without throwing, so a missing precondition ends the task quietly
    // rather than with an AdminException.
    scheduler.propagateTaskEvent( createNotification("InProgress", "LC0251", 
        new Object[] { modelGuid, LifecycleVersionDate.format(modelVersion) }) );
    
    // Determine whether editing the Monitor business metadata is an allowed
    // scenario, and display a warning message if it is not.
    if (!isMetadataEditAllowed( properties )) {
      if (log.isLoggable(Level.WARNING)) {
        log.logp( Level.WARNING, className, "performTask()", 
            LifecycleMessages.getMessage("LC0262", new Object[] { modelGuid }) );
      }
      scheduler.propagateTaskEvent( createNotification("Warning", "LC0262", 
          new Object[] { modelGuid }) );
    }
    
    // Fetch/build the deployment options property object.  Its content is
    // passed to the Lifecycle Services when the model is registered.
    Properties deploymentOptions = getDefaultDeploymentOptions( scheduler,
        monitorWasResources );
    
    // If event recovery is required, then a warning message is displayed
    // and the deployment options are set accordingly.
    if (isEventRecoveryRequired( modelGuid )) {
      // Use the serial single-threaded processing strategy.
      setSerialProcessingStrategy( deploymentOptions );
      
      // ProcessingStrategy is now SerialST, even where the user's own deployment options chose
      // something else.
      if (log.isLoggable(Level.WARNING)) {
        log.logp( Level.WARNING, className, "performTask()", 
          LifecycleMessages.getMessage("LC0266", 
          new Object[] { modelGuid, 
                         LifecycleVersionDate.format(modelVersion) }) );
      }
      scheduler.propagateTaskEvent( createNotification("Warning", "LC0266", 
          new Object[] { modelGuid, 
                         LifecycleVersionDate.format(modelVersion) }) );
      
      // If the schema is not created, then the CEI distribution mode is
      // set to inactive
      if (!isSchemaCreated( deploymentOptions )) {
        // This is reached only when CreateSchema is absent or not "true". With the defaults built
        // by getDefaultDeploymentOptions it is "true", so this path needs user-supplied options.
        setCEIDistributionMode( deploymentOptions );
        if (log.isLoggable(Level.WARNING)) {
          log.logp( Level.WARNING, className, "performTask()", 
            LifecycleMessages.getMessage("LC0267", 
            new Object[] { modelGuid, 
                           LifecycleVersionDate.format(modelVersion)}) );
        }
        scheduler.propagateTaskEvent( createNotification("Warning", "LC0267", 
            new Object[] { modelGuid, 
                           LifecycleVersionDate.format(modelVersion)}) );
      }
    }
    
    // define the new model version
    try {
      // Arguments are evaluated left to right, so the extractors report their LC0255 progress
      // events in this order: model, diagrams, name mapper, cubes, schema, DMS, UDF. An
      // IOException from any of them goes to the catch below before register is called.
      // getDeploymentOptions serializes the options last, after the event recovery adjustments
      // above, so those adjustments reach the Lifecycle Services.
      LifecycleResultsBean resultsBean = lifecycleServices.register( 
        modelGuid,
        modelVersion,
        getModel( earFile ),
        appName,
        monitorWasResources.getGeneratorVersion(),
        getDiagrams( earFile ),
        getNameMapper( earFile ),
        getCubes( earFile ),
        getSchema( earFile ),
        getDMS( earFile ),
        getUDF( earFile ),
        getDeploymentOptions( deploymentOptions ) );
      long resultCode = resultsBean.getResultCode();
      // A result code of 1 is success. Any other code ends in an AdminException whichever
      // notification is sent, including the development mode "model exists" case. The cause passed
      // on is whatever getError returned, which may be null.
      if (resultCode != 1) {
        Exception remoteException = resultsBean.getError();
        // in development mode, the model may already exist
        if ( (remoteException != null) && 
             (remoteException instanceof LifecycleModelExistsException) && 
             (LifecycleProperties.isDevelopmentMode()) ) {
          scheduler.propagateTaskEvent( createNotification("Failed", "LC0261", 
              new Object[] { modelGuid, 
                             LifecycleVersionDate.format(modelVersion) }) );
        } else {
          if ( (remoteException != null) && 
               (remoteException instanceof LifecycleVersionSchemaExistsException) ) {
            LifecycleVersionSchemaExistsException versionSchemaExistsException =
                (LifecycleVersionSchemaExistsException)remoteException;
            // the deployment schema is already in use
            scheduler.propagateTaskEvent( createNotification("Failed", "LC0269", 
                new Object[] { modelGuid, 
                               LifecycleVersionDate.format(modelVersion),
                               versionSchemaExistsException.getSchema(),
                               versionSchemaExistsException.getModelIDSchema() }) );
          } else {
            scheduler.propagateTaskEvent( createNotification("Failed", "LC0254", 
                new Object[] { modelGuid, 
                    LifecycleVersionDate.format(modelVersion),
                    LifecycleHelper.getErrorCause(remoteException) }) );
          }
        }
        // Terminate the install at this time.
        throw new AdminException( remoteException );
      }
      
      // we've successfully registered the model, inform the user
      scheduler.propagateTaskEvent( createNotification("InProgress", "LC0268", 
          new Object[] { modelGuid, 
                         LifecycleVersionDate.format(modelVersion) }) );
      
      // report that the model has been successfully defined
      scheduler.propagateTaskEvent( createNotification("InProgress", "LC0253",
          new Object[] { modelGuid, 
                         LifecycleVersionDate.format(modelVersion) }) );
    } catch (IOException ioException) {
      // Each catch site in this class passes its own FFDC probe ID ("101" to "105"); keep them
      // distinct when adding sites.
      FFDCFilter.processException( ioException, className, "101", this );
      if (log.isLoggable(Level.SEVERE)) {
        log.logp( Level.SEVERE, className, "performTask()", 
          LifecycleMessages.getMessage("LC0252", 
          new Object[] { modelGuid, 
                         LifecycleVersionDate.format(modelVersion), 
                         LifecycleHelper.getErrorCause(ioException) }) );
      }
      scheduler.propagateTaskEvent( createNotification("Failed", "LC0252", 
          new Object[] { modelGuid, 
                         LifecycleVersionDate.format(modelVersion), 
                         LifecycleHelper.getErrorCause(ioException) }) );
      // Terminate the install at this time.
      throw new AdminException(ioException);
    }
    
    // If we got to this point, then we successfully registered the
    // Monitor model.
    
    // Read the CEI configuration bean, if one was specified and if it 
    // is not empty, rebuild the complete LifecycleCEIConfigBean and pass
    // it to the Lifecycle Services.
    LifecycleCEIConfigBean ceiConfigBean = 
      (LifecycleCEIConfigBean)properties.get(
          "com.ibm.wbimonitor.lifecycle.CEIConfiguration");
    // Runs only after a successful registration. The user's bean is copied with this model's GUID
    // in place of the one it carries, and an empty bean is ignored.
    if ( (ceiConfigBean != null) && !ceiConfigBean.isEmpty() ) {
      // Make a new bean based on the user's config bean, using the model's
      // GUID.
      LifecycleCEIConfigBean configBean = new LifecycleCEIConfigBean(
          modelGuid, ceiConfigBean.getCell(), ceiConfigBean.getNode(), 
          ceiConfigBean.getServer(), ceiConfigBean.getCluster(),
          ceiConfigBean.getHost(), ceiConfigBean.getPort(), 
          ceiConfigBean.getUserID(), ceiConfigBean.getPassword(),
          ceiConfigBean.getEventGroupListProfileName() );
      // If the contents of the new LifecycleCEIConfigBean are not identical
      // to the current LifecycleCEIConfigBean, then apply the new
      // configuration settings.
      LifecycleCEIConfigBean currentConfigBean = 
        lifecycleServices.readCEIConfig(modelGuid);
      // The settings are applied only when none are stored or they differ, so reinstalling with
      // identical settings makes no applyCEIConfig call.
      if ( (currentConfigBean == null) || 
           (!currentConfigBean.equals(configBean)) ) {
        if (log.isLoggable(Level.FINEST)) {
          log.logp(Level.FINEST, className, "performTask()", 
              "Old LifecycleCEIConfigBean=" + currentConfigBean);
        }
        if (log.isLoggable(Level.FINEST)) {
          log.logp(Level.FINEST, className, "performTask()", 
              "New LifecycleCEIConfigBean=" + configBean);
        }
        // Apply the new CEI configuration settings.
        LifecycleResultsBean resultsBean = 
          lifecycleServices.applyCEIConfig( configBean );
        // A failed apply is reported as "InProgress" and does not stop the install; the task still
        // returns true.
        if (resultsBean.getResultCode() == 1) {
          scheduler.propagateTaskEvent( createNotification("InProgress", 
              "LC0256", 
              new Object[] { modelGuid }) );
        } else {
          Exception error = resultsBean.getError();
          scheduler.propagateTaskEvent( createNotification("InProgress",
              "LC0257",
              new Object[] { modelGuid, 
                             LifecycleHelper.getErrorCause(error) }) );
        }
      }
    }
    
    // Read the Alphablox configuration bean, if one was specified.  If
    // it is not empty, rebuild the complete LifecycleAlphabloxConfigBean
    // and pass it to the Lifecycle Services.
    LifecycleAlphabloxConfigBean abloxConfigBean = 
      (LifecycleAlphabloxConfigBean)properties.get(
          "com.ibm.wbimonitor.lifecycle.AlphabloxConfiguration");
    // Unlike the CEI settings, the Alphablox settings are applied without comparing them to the
    // stored ones. A failure is likewise reported as "InProgress" only.
    if ( (abloxConfigBean != null) && !abloxConfigBean.isEmpty() ) {
      LifecycleAlphabloxConfigBean configBean = 
        new LifecycleAlphabloxConfigBean( modelGuid, modelVersion,
            abloxConfigBean.getHost(), abloxConfigBean.getPort(), 
            abloxConfigBean.getUserID(), abloxConfigBean.getPassword(), 
            abloxConfigBean.getScheduleHours(), 
            abloxConfigBean.getScheduleMinutes() );
      // Apply the new Alphablox configuration settings.
      LifecycleResultsBean resultsBean = 
        lifecycleServices.applyAlphabloxConfig( configBean );
      if (resultsBean.getResultCode() == 1) {
        scheduler.propagateTaskEvent( createNotification(
            "InProgress", 
            "LC0258",
            new Object[] { modelGuid, 
                           LifecycleVersionDate.format(modelVersion) }) );
      } else {
        Exception error = resultsBean.getError();
        scheduler.propagateTaskEvent( createNotification(
            "InProgress",
            "LC0259",
            new Object[] { modelGuid, 
                           LifecycleVersionDate.format(modelVersion),
                           LifecycleHelper.getErrorCause(error) }) );
      }
    }
    
    // This clears only the local reference. The scheduler's own property table is left untouched.
    properties = null;
    if (log.isLoggable(Level.FINER)) {
      log.exiting(className, "performTask()", Boolean.TRUE);
    }
    return true;
  }

  
  //==========================================================================
  // Helper Methods
  //==========================================================================
  
  /**
   * Determine whether editing the Monitor business metadata is an allowed
   * scenario.  This depends on the zeroBinaryCopy, zeroEarCopy and
   * useMetadataFromBinaries flags of the task properties.
   *
   * @param properties the scheduler properties.
   * @return returns true if this is an allowed scenario.
   */
  private boolean isMetadataEditAllowed( 
    Hashtable properties )
  {
    // A missing key counts as false. A present key must map to a Boolean, or the cast throws
    // ClassCastException.
    boolean zeroBinaryCopy = properties.containsKey("zeroBinaryCopy")
        ? ((Boolean)properties.get("zeroBinaryCopy")).booleanValue() : false;
    boolean zeroEarCopy = properties.containsKey("zeroEarCopy")
        ? ((Boolean)properties.get("zeroEarCopy")).booleanValue() : false;
    boolean useMetadataFromBinaries = properties.containsKey("useMetadataFromBinaries")
        ? ((Boolean)properties.get("useMetadataFromBinaries")).booleanValue() : false;
    // editing is not allowed if the binary copy is zero, or if the EAR copy
    // is zero and the metadata from the binaries is used
    boolean result = !zeroBinaryCopy && (!zeroEarCopy || !useMetadataFromBinaries);
    if (log.isLoggable(Level.FINEST)) {
      log.logp( Level.FINEST, className, "isMetadataEditAllowed( Hashtable )", 
          "zeroBinaryCopy=" + zeroBinaryCopy);
      log.logp( Level.FINEST, className, "isMetadataEditAllowed( Hashtable )", 
          "zeroEarCopy=" + zeroEarCopy);
      log.logp( Level.FINEST, className, "isMetadataEditAllowed( Hashtable )", 
          "useMetadataFromBinaries=" + useMetadataFromBinaries);
      log.logp( Level.FINEST, className, "isMetadataEditAllowed( Hashtable )", 
          "result=" + result);
    }
    return result;
  }
  
  /**
   * Determine whether any version of the specified model is in the
   * inactiveRecoverable state.
   *
   * @param modelGuid the model GUID.
   * @return true if a recoverable version was found.
   */
  private boolean isEventRecoveryRequired(
    String modelGuid ) 
  {
    // Every caught exception is logged and swallowed, so an unreadable repository reports that no
    // recovery is required.
    boolean isEventRecoveryRequired = false;
    LifecycleRepositoryManager repositoryManager = null;
    try {
      LifecycleVersionBean[] listVersions = null;
      repositoryManager = new LifecycleRepositoryManager();
      // A model not yet in the repository leaves listVersions null, and the result is false.
      if (repositoryManager.isModel(modelGuid)) {
        listVersions = repositoryManager.listVersions(modelGuid);
      }
      // Commit and disconnect on the normal path, then clear the reference so the finally block
      // does not disconnect a second time. On an exception the finally block disconnects without a
      // commit.
      repositoryManager.commit();
      repositoryManager.disconnect();
      repositoryManager = null;
      if (listVersions != null) {
        // iterate through all of the versions of this model
        for (LifecycleVersionBean versionBean : listVersions)
        {
          // An exact, case-sensitive match. The constant is on the left, so a null state simply
          // does not match.
          if ("inactiveRecoverable"
              .equals(versionBean.getCurrentState())) {
            // a RECOVERABLE version was found
            isEventRecoveryRequired = true;
            // One recoverable version is enough, so the remaining versions are not checked.
            break;
          }
        }
      }
    } catch (SQLException sqle) {
      FFDCFilter.processException( sqle, className, "102", this );
      LifecycleHelper.logNoAccessException( log, className, 
        "isEventRecoveryRequired( String )", sqle );
    } catch (LifecycleVersionNotFoundException versionNotFound) {
      FFDCFilter.processException( versionNotFound, className, "103", this );
      LifecycleHelper.logVersionNotFoundException( log, className, 
        "isEventRecoveryRequired( String )", versionNotFound );
    } catch (LifecycleModelNotFoundException modelNotFound) {
      FFDCFilter.processException( modelNotFound, className, "104", this );
      LifecycleHelper.logModelNotFoundException( log, className, 
        "isEventRecoveryRequired( String )", modelNotFound );
    } finally {
      if (repositoryManager != null) {
        repositoryManager.disconnect();
        repositoryManager = null;
      }
    }
    return isEventRecoveryRequired;
  }
  
  /**
   * Determine whether the the named SIBus is defined.
   *
   * @param siBusName the SIBus name.
   * @return returns false if the SIBus is not defined.
   */
  private boolean isSIBusDefined(
    String siBusName )
  {
    // Any exception, including one from building the Session, leaves this false, and the install
    // stops with LC0260. Apart from FFDC, the exception is logged only at FINEST.
    boolean isMonitorSIBusDefined = false;
    try {
      AdminTaskUtils adminTaskUtils = new AdminTaskUtils();
      Session session = new Session();
      Object monitorSIBus = adminTaskUtils.getSIBus(session, siBusName);

      // Check if SIBus is defined
      if ( monitorSIBus != null ) {
        isMonitorSIBusDefined = true;
      }
    } catch ( Exception e ) {
      FFDCFilter.processException( e, className, "105", this );
      if (log.isLoggable(Level.FINEST)) {
        log.logp( Level.FINEST, className, "isMonitorSIBusDefined( String )", 
            "", e );
      }
    }
    return isMonitorSIBusDefined;
  }
  
  /**
   * Extract the Monitor model from the specified EAR file.
   *
   * @param earFile the Monitor application.
   * @return returns the Monitor model's content.
   * @throws IOException IO failure.
   */
  private byte[] getModel( EARFile earFile ) throws IOException {
    // Returns null when the prefix matches nothing, and register then receives a null model.
    List modelFiles = earFile.filterFilesByPrefix( "META-INF/model/" );
    if ( (modelFiles == null) || 
         (modelFiles.size() == 0) ) {
      return null;
    }
    Iterator modelFilesIter = modelFiles.iterator();
    while (modelFilesIter.hasNext()) {
      File modelFile = (File)modelFilesIter.next();
      if (modelFile.isDirectoryEntry()) {
        continue;
      }
      String uri = modelFile.getName();
      // The first non-directory entry ending in ".mm", in the order the list returns, is taken.
      // The match is case-sensitive, so ".MM" is not found.
      if (uri.endsWith(".mm")) {
        // the model is the first file whose name ends with '.mm'
        if (log.isLoggable(Level.FINEST)) {
          log.logp( Level.FINEST, className, "getModel( EARFile )", 
            String.format("Found model [%s].", uri) );
        }
        scheduler.propagateTaskEvent( createNotification("InProgress", 
            "LC0255", 
            new Object[] { uri }) );
        InputStream modelContentIS = null;
        // Write the model into a byte stream and then package it into
        // a byte array.
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        try {
          modelContentIS = modelFile.getInputStream();
          OmLifecycleUtils.writeToOutputStream( byteOut, modelContentIS );
        } finally {
          if (modelContentIS != null) {
            modelContentIS.close();
            modelContentIS = null;
          }
        }
        return byteOut.toByteArray();
      }
    }
    // a null return value means there was no model found in the EAR file
    return null;
  }
  
  /**
   * Extract the Monitor Diagrams from the specified EAR file into a zip.
   *
   * @param earFile the Monitor application.
   * @return returns the Monitor diagram's content.
   * @throws IOException IO failure.
   */
  private byte[] getDiagrams( EARFile earFile ) throws IOException {
    // Every entry under META-INF/model/ is zipped, the .mm model file included, because no name
    // filter is applied here.
    List modelFiles = earFile.filterFilesByPrefix( "META-INF/model/" );
    if ( (modelFiles == null) || 
         (modelFiles.size() == 0) ) {
      return null;
    }
    ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
    ZipOutputStream zipOut = new ZipOutputStream( byteOut );
    Iterator modelFilesIter = modelFiles.iterator();
    while (modelFilesIter.hasNext()) {
      File modelFile = (File)modelFilesIter.next();
      String uri = modelFile.getURI();
      // Only "META-INF/" (9 characters) is cut off, so the entry keeps its model folder. For
      // example, "META-INF/model/a.svg" becomes "model/a.svg".
      String uriWithoutPrefix = uri.substring( "META-INF/".length() );
      InputStream modelIS = null;
      // Each file is buffered whole in memory before it is written to the zip entry.
      ByteArrayOutputStream modelByteOut = new ByteArrayOutputStream();
      if (log.isLoggable(Level.FINEST)) {
        log.logp( Level.FINEST, className, "getDiagrams( EARFile )", 
          String.format("Found diagram [%s].", uriWithoutPrefix) );
      }
      scheduler.propagateTaskEvent( createNotification("InProgress", 
          "LC0255", 
          new Object[] { uriWithoutPrefix }) );
      try {
        // each entry is named by the file's URI without the META-INF/ prefix
        ZipEntry zipEntry = new ZipEntry( uriWithoutPrefix );
        zipOut.putNextEntry(zipEntry);
        modelIS = modelFile.getInputStream();
        OmLifecycleUtils.writeToOutputStream( modelByteOut, modelIS );
        zipOut.write( modelByteOut.toByteArray() );
        zipOut.closeEntry();
      } finally {
        if (modelIS != null) {
          modelIS.close();
          modelIS = null;
        }
      }
    }
    zipOut.finish();
    // Closing the zip also closes byteOut. ByteArrayOutputStream keeps its contents after close,
    // so toByteArray still works below.
    zipOut.close();
    return (byteOut.size() != 0 ? byteOut.toByteArray() : null);
  }
  
  /**
   * Extract the Monitor Name Mapper from the specified EAR file.
   *
   * @param earFile the Monitor application.
   * @return returns the Monitor name mapper's content.
   * @throws IOException IO failure.
   */
  private byte[] getNameMapper( EARFile earFile ) throws IOException {
    // Only this exact path is read. If it is absent the method returns null and no progress event
    // is sent.
    File nameMapperFile = earFile.getFile( "META-INF/namemapper/namemapper.properties" );
    if (nameMapperFile == null) {
      return null;
    }
    // Extract the name mapper from the nameMapperFile and write it into a
    // byte output stream, and then return the result as a byte array.
    InputStream nameMapperIS = null;
    ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
    String uri = nameMapperFile.getName();
    if (log.isLoggable(Level.FINEST)) {
      log.logp( Level.FINEST, className, "getNameMapper( EARFile )", 
        String.format("Found name mapper [%s].", uri) );
    }
    scheduler.propagateTaskEvent( createNotification("InProgress", "LC0255",
        new Object[] { uri }) );
    try {
      nameMapperIS = nameMapperFile.getInputStream();
      OmLifecycleUtils.writeToOutputStream( byteOut, nameMapperIS );
    } finally {
      if (nameMapperIS != null) {
        nameMapperIS.close();
      }
    }
    return byteOut.toByteArray();
  }
  
  /**
   * Extract the Monitor OLAP metadata from the specified EAR file into a zip.
   *
   * @param earFile the Monitor application.
   * @return returns the Monitor cubes' content.
   * @throws IOException IO failure.
   */
  private byte[] getCubes( EARFile earFile ) throws IOException {
    // Returns null when there are no cube files; otherwise every file under the prefix becomes one
    // zip entry.
    List cubesFiles = earFile.filterFilesByPrefix( "META-INF/cubes/" );
    if ( (cubesFiles == null) || 
         (cubesFiles.size() == 0) ) {
      return null;
    }
    ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
    ZipOutputStream zipOut = new ZipOutputStream( byteOut );
    Iterator cubesFilesIter = cubesFiles.iterator();
    while (cubesFilesIter.hasNext()) {
      File cubeFile = (File)cubesFilesIter.next();
      String uri = cubeFile.getURI();
      // The whole prefix is removed, unlike getDiagrams. For example,
      // "META-INF/cubes/sales/cube.xml" becomes "sales/cube.xml".
      String uriWithoutPrefix = uri.substring( "META-INF/cubes/".length() );
      InputStream cubeIS = null;
      ByteArrayOutputStream cubeByteOut = new ByteArrayOutputStream();
      if (log.isLoggable(Level.FINEST)) {
        log.logp( Level.FINEST, className, "getCubes( EARFile )", 
          String.format("Found cube definition [%s].", uriWithoutPrefix) );
      }
      scheduler.propagateTaskEvent( createNotification("InProgress", "LC0255",
          new Object[] { uriWithoutPrefix }) );
      try {
        // each entry is named by the file's URI without the META-INF/cubes/
        // prefix
        ZipEntry zipEntry = new ZipEntry( uriWithoutPrefix );
        zipOut.putNextEntry( zipEntry );
        cubeIS = cubeFile.getInputStream();
        OmLifecycleUtils.writeToOutputStream( cubeByteOut, cubeIS );
        zipOut.write( cubeByteOut.toByteArray() );
        zipOut.closeEntry();
      } finally {
        if (cubeIS != null) {
          cubeIS.close();
        }
      }
    }
    zipOut.finish();
    zipOut.close();
    return (byteOut.size() != 0 ? byteOut.toByteArray() : null);
  }
  
  /**
   * Extract the Monitor scripts for creating the schema from the specified EAR
   * file into a zip.
   *
   * @param earFile the Monitor application.
   * @return returns the Monitor schema scripts' content.
   * @throws IOException IO failure.
   */
  private byte[] getSchema( EARFile earFile ) throws IOException {
    // Returns null when there are no schema scripts; otherwise every file under the prefix becomes
    // one zip entry.
    List dbFiles = earFile.filterFilesByPrefix( "META-INF/dbscripts/" );
    if ( (dbFiles == null) || 
         (dbFiles.size() == 0) ) {
      return null;
    }
    ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
    ZipOutputStream zipOut = new ZipOutputStream( byteOut );
    Iterator dbFilesIter = dbFiles.iterator();
    while (dbFilesIter.hasNext()) {
      File dbFile = (File)dbFilesIter.next();
      String uri = dbFile.getURI();
      // For example, "META-INF/dbscripts/db2/create.sql" becomes "db2/create.sql".
      String uriWithoutPrefix = uri.substring( "META-INF/dbscripts/".length() );
      InputStream dbFileIS = null;
      ByteArrayOutputStream dbFileByteOut = new ByteArrayOutputStream();
      if (log.isLoggable(Level.FINEST)) {
        log.logp( Level.FINEST, className, "getSchema( EARFile )", 
          String.format("Found schema create script [%s].", uriWithoutPrefix) );
      }
      scheduler.propagateTaskEvent( createNotification("InProgress", 
          "LC0255", 
          new Object[] { uriWithoutPrefix }) );
      try {
        // each entry is named by the file's URI without the
        // META-INF/dbscripts/ prefix
        ZipEntry zipEntry = new ZipEntry( uriWithoutPrefix );
        zipOut.putNextEntry( zipEntry );
        dbFileIS = dbFile.getInputStream();
        OmLifecycleUtils.writeToOutputStream( dbFileByteOut, dbFileIS );
        zipOut.write( dbFileByteOut.toByteArray() );
        zipOut.closeEntry();
      } finally {
        if (dbFileIS != null) {
          dbFileIS.close();
        }
      }
    }
    zipOut.finish();
    zipOut.close();
    return (byteOut.size() != 0 ? byteOut.toByteArray() : null);
  }
  
  /**
   * Extract the Monitor scripts for enabling DMS from the specified EAR file
   * into a zip.
   *
   * @param earFile the Monitor application.
   * @return returns the Monitor DMS scripts' content.
   * @throws IOException IO failure.
   */
  private byte[] getDMS( EARFile earFile ) throws IOException {
    // Returns null when there are no DMS scripts; otherwise every file under the prefix becomes
    // one zip entry.
    List dmsFiles = earFile.filterFilesByPrefix( "META-INF/dms/" );
    if ( (dmsFiles == null) || 
         (dmsFiles.size() == 0) ) {
      return null;
    }
    ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
    ZipOutputStream zipOut = new ZipOutputStream( byteOut );
    Iterator dmsFilesIter = dmsFiles.iterator();
    while (dmsFilesIter.hasNext()) {
      File dmsFile = (File)dmsFilesIter.next();
      String uri = dmsFile.getURI();
      // For example, "META-INF/dms/enable.ddl" becomes "enable.ddl".
      String uriWithoutPrefix = uri.substring( "META-INF/dms/".length() );
      InputStream dmsFileIS = null;
      ByteArrayOutputStream dmsFileByteOut = new ByteArrayOutputStream();
      if (log.isLoggable(Level.FINEST)) {
        log.logp( Level.FINEST, className, "getDMS( EARFile )", 
          String.format("Found DMS enable script [%s].", uriWithoutPrefix) );
      }
      scheduler.propagateTaskEvent( createNotification("InProgress", 
          "LC0255", 
          new Object[] { uriWithoutPrefix }) );
      try {
        // each entry is named by the file's URI without the META-INF/dms/
        // prefix
        ZipEntry zipEntry = new ZipEntry( uriWithoutPrefix );
        zipOut.putNextEntry( zipEntry );
        dmsFileIS = dmsFile.getInputStream();
        OmLifecycleUtils.writeToOutputStream( dmsFileByteOut, dmsFileIS );
        zipOut.write( dmsFileByteOut.toByteArray() );
        zipOut.closeEntry();
      } finally {
        if (dmsFileIS != null) {
          dmsFileIS.close();
        }
      }
    }
    zipOut.finish();
    zipOut.close();
    return (byteOut.size() != 0 ? byteOut.toByteArray() : null);
  }
  
  /**
   * Extract the Monitor UDFs from the specified EAR file into a zip.
   *
   * @param earFile the Monitor application.
   * @return returns the Monitor UDF JARs' content.
   * @throws IOException IO failure.
   */
  private byte[] getUDF( EARFile earFile ) throws IOException {
    // the UDF files are listed in the udf.lst resource.
    List udfFiles = getUDFFiles( earFile );
    // Both an absent udf.lst and a list with no lines give null here.
    if ( (udfFiles == null) || 
         (udfFiles.size() == 0) ) {
      return null;
    }
    ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
    ZipOutputStream zipOut = new ZipOutputStream( byteOut );
    Iterator udfFilesIter = udfFiles.iterator();
    while (udfFilesIter.hasNext()) {
      File udfFile = (File)udfFilesIter.next();
      // Entries are named by getName(). Two listed files with the same name make putNextEntry
      // throw ZipException, an IOException that aborts the install.
      String uri = udfFile.getName();
      InputStream udfFileIS = null;
      ByteArrayOutputStream udfFileByteOut = new ByteArrayOutputStream();
      if (log.isLoggable(Level.FINEST)) {
        log.logp( Level.FINEST, className, "getUDF( EARFile )", 
          String.format("Found UDF jar [%s].", uri) );
      }
      scheduler.propagateTaskEvent( createNotification("InProgress", 
          "LC0255", 
          new Object[] { uri }) );
      try {
        // each entry is named by the file's name
        ZipEntry zipEntry = new ZipEntry( uri );
        zipOut.putNextEntry( zipEntry );
        udfFileIS = udfFile.getInputStream();
        OmLifecycleUtils.writeToOutputStream( udfFileByteOut, udfFileIS );
        zipOut.write( udfFileByteOut.toByteArray() );
        zipOut.closeEntry();
      } finally {
        if (udfFileIS != null) {
          udfFileIS.close();
        }
      }
    }
    zipOut.finish();
    zipOut.close();
    return (byteOut.size() != 0 ? byteOut.toByteArray() : null);
  }
  
  /**
   * Build the list of UDF files named in "META-INF/udf/udf.lst".
   * 
   * @param earFile the Monitor application.
   * @return returns the list of UDF files, or null if there are none.
   * @throws IOException IO failure.
   */
  private List<File> getUDFFiles( EARFile earFile ) 
    throws IOException 
  {
    // if there is no UDF, then the udf.lst file will be absent.
    File udfListFile = earFile.getFile( "META-INF/udf/udf.lst" );
    if (udfListFile == null) {
      return null;
    }
    // at this point, there is the udf.lst file
    List<File> udfFiles = new Vector<File>();
    String uri = udfListFile.getName();
    if (log.isLoggable(Level.FINEST)) {
      log.logp( Level.FINEST, className, "getUDFFiles( EARFile )", 
        String.format("Found UDF list [%s].", uri) );
    }
    BufferedReader br = null;
    try {
      // The list is read as UTF-8, one path per line.
      br = new BufferedReader(new InputStreamReader(
          udfListFile.getInputStream(), "UTF-8"));
      String udfFileName = br.readLine();
      while (udfFileName != null) {
        // Each line is used verbatim as a path inside the EAR, with no trimming. A line listed
        // twice is added twice.
        File udfFile = earFile.getFile(udfFileName);
        udfFiles.add(udfFile);
        udfFileName = br.readLine();
      }
    } finally {
      if (br != null) {
        br.close();
      }
    }
    // An empty list is turned into null so that getUDF returns early.
    return (udfFiles.size() != 0 ? udfFiles : null);
  }
  
  /**
   * Build the default deployment options property set for this Monitor
   * application.
   * 
   * If no deployment options are stored in the scheduler properties, the
   * default settings are derived from the Monitor WAS resources and stored
   * in the scheduler properties for key "DeploymentOptions".
   *
   * @param scheduler the install task scheduler. 
   * @param monitorWasResources the Monitor Was resources.
   * @return the default deployment options.
   */
  private Properties getDefaultDeploymentOptions(
    Scheduler scheduler,
    MonitorWasResources monitorWasResources )
  {
    // get existing user deployment options, if any
    Properties deploymentOptions = (Properties)scheduler.getProperties()
        .get("com.ibm.wbimonitor.lifecycle.DeploymentOptions");
    // Defaults are built only when the scheduler holds no options object. A user-supplied object
    // is used as is, with no defaults merged into missing keys. The same instance is stored in and
    // returned from the scheduler properties, so later changes by setSerialProcessingStrategy and
    // setCEIDistributionMode are visible there too.
    if (deploymentOptions == null) {
      deploymentOptions = new Properties();
      // store the new deployment options in the scheduler properties
      scheduler.getProperties().put(
        "com.ibm.wbimonitor.lifecycle.DeploymentOptions", 
        deploymentOptions);
      // set the default deployment options
      deploymentOptions.setProperty(
          "com.ibm.wbimonitor.lifecycle.deploy.CreateSchema",
          "true" );
      deploymentOptions.setProperty(
          "com.ibm.wbimonitor.lifecycle.deploy.EnableDMS",
          "false" );
      deploymentOptions.setProperty(
          "com.ibm.wbimonitor.lifecycle.deploy.DeleteSchema",
          "true" );
      // if the model supports multithreading then use serial
      // multi-threading, otherwise serial single-threading is set
      deploymentOptions.setProperty(
          "com.ibm.wbimonitor.lifecycle.deploy.ProcessingStrategy",
          (monitorWasResources.isSupportsMultithreading() 
           ? "SerialMT"
           : "SerialST") );
      // event reordering is enabled ONLY if both reordering and
      // multithreading are supported, otherwise reordering is disabled
      deploymentOptions.setProperty(
          "com.ibm.wbimonitor.lifecycle.deploy.EnableEventReordering",
          (monitorWasResources.isSupportsReordering()
           && monitorWasResources.isSupportsMultithreading() 
           ? "true" 
           : "false") );
      deploymentOptions.setProperty(
          "com.ibm.wbimonitor.lifecycle.deploy.MigrateKPIs",
          "false" );
    }
    return deploymentOptions;
  }
  
  /**
   * Determine whether the deployment options indicate that the deployment 
   * schema must be created.
   *
   * @param deploymentOptions the deployment options object.
   * @return returns true if the deployment will create it's schema.
   */
  private boolean isSchemaCreated( 
    Properties deploymentOptions )
  {
    // A missing key counts as false. The comparison ignores case, so "TRUE" also counts as true.
    return (deploymentOptions.getProperty(
        "com.ibm.wbimonitor.lifecycle.deploy.CreateSchema", "false")
        .equalsIgnoreCase("true"));
  }
  
  /**
   * Set the processing strategy in the deployment options object to 
   * SerialST.
   *
   * @param deploymentOptions the deployment options object.
   */
  private void setSerialProcessingStrategy( 
    Properties deploymentOptions )
  {
    deploymentOptions.setProperty( 
        "com.ibm.wbimonitor.lifecycle.deploy.ProcessingStrategy", 
        "SerialST" );
  }
  
  /**
   * Set the CEI distribution mode in the deployment options object to 
   * inactive.
   *
   * @param deploymentOptions the deployment options object.
   */
  private void setCEIDistributionMode( 
    Properties deploymentOptions )
  {
    
    deploymentOptions.setProperty(
        "com.ibm.wbimonitor.lifecycle.deploy.CEIDistributionMode", 
        "inactive");
  }
  
  /**
   * Return the content of this deployment options object as bytes.
   * 
   * @param deploymentOptions a Properties object to be written to a byte array 
   *        output stream, whose contents will be returned.
   * @return a byte array containing the stored deployment options.
   */
  private byte[] getDeploymentOptions( 
    Properties deploymentOptions) 
    throws IOException
  {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    // Properties.store writes ISO 8859-1 with escapes and always adds a date comment line, even
    // with null comments. The bytes can therefore differ between runs for equal options.
    deploymentOptions.store( baos, null );
    
    return baos.toByteArray();
  }
}
