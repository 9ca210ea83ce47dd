/*
 * Runs three lifecycle steps for one monitor model version against an Alphablox server: creating
 * cubes, and removing them with either the saved connection configuration or a caller-given host
 * and port. Each public method takes the same path under one shared static lock. It validates
 * arguments and opens a LifecycleRepositoryManager with auto-commit off. It then checks the
 * version and step prerequisites, commits a failed marker for the step, generates union-cube drop
 * and create descriptions with CubeViewsGenerator, and calls LifecycleAlphabloxHandler. On success
 * it marks the step succeeded and commits. Failures become a LifecycleResultsBean from
 * LifecycleHelper rather than being thrown; the result is then recorded, the connection closed and
 * a version notification sent.
 */
package com.ibm.wbimonitor.lifecycle;

import com.ibm.wbimonitor.lifecycle.spi.beans.LifecycleAlphabloxConfigBean;
import com.ibm.wbimonitor.lifecycle.spi.beans.LifecycleResultsBean;
import com.ibm.wbimonitor.lifecycle.spi.exceptions.LifecycleStepNotFoundException;
import com.ibm.wbimonitor.lifecycle.spi.exceptions.LifecycleVersionNotFoundException;
import com.ibm.wbimonitor.schemagenerator.CubeViewsGenerator;
import com.ibm.wbimonitor.schemagenerator.exceptions.CubeCreationException;
import com.ibm.wbimonitor.util.ProfileUtil;
import com.ibm.websphere.management.exception.ConnectorException;
import com.ibm.ws.ffdc.FFDCFilter;
import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.InstanceNotFoundException;

/**
 * Instances hold no state of their own. The logger, schema qualifier and lock are static, so
 * separate instances still share one trace and serialize on the same lock.
 */
public class LifecycleServices {

  /**
   * Serves both as the logger name and as the source argument of every entering, exiting, FFDC and
   * LifecycleHelper call in this class.
   */
  private final static String className = LifecycleServices.class.getName();
  /**
   * Bound to the lifecycle message bundle, so the LifecycleHelper calls that receive this logger
   * can log localized keys; FINER gates the entry and exit traces.
   */
  private static final Logger log =
    Logger.getLogger(LifecycleServices.className,
      "com.ibm.wbimonitor.lifecycle.i18n.messages");

  /**
   * Database schema qualifier.
   */
  private static final String schema = ProfileUtil.getSchemaQualifier();
  
  /**
   * Synchronization object for Alphablox cubes.
   */
  private static final Object lockAlphablox = new Object();
    
  /**
   * Create the Alphablox cubes for the specified model version using 
   * information obtained from the dimensional schema.  In order for a cube to 
   * be created, the step must be installed and the cubes must not already
   * have been created.
   * 
   * @param modelID The model identifier
   * @param versionDate The model version date
   * @param abxHost The Alphablox server host name/IP address
   * @param abxPort The Alphablox server port (on the Alphablox server) 
   * @param abxUserID Alphablox server user ID 
   * @param abxPassword Alphablox server user password
   * @return The lifecycle results
   */
  public LifecycleResultsBean createAlphabloxCubes(
    final String modelID,
    final long versionDate,
    final String abxHost,
    final int abxPort,
    final String abxUserID,
    final String abxPassword)
  {
    // This class-wide lock is shared with both removeAlphabloxCubes overloads, so only one create
    // or remove runs at a time. It is held through repository access, the remote cube calls and
    // the notification, so a slow Alphablox server keeps every other caller waiting here.
    synchronized (LifecycleServices.lockAlphablox) {  // only 1 at a time
      // The password is traced as the literal text abxPassword, never its value; the other
      // arguments are boxed only when FINER tracing is on.
      if (LifecycleServices.log.isLoggable(Level.FINER)) { // Trace if FINER
        LifecycleServices.log.entering(
          LifecycleServices.className,
          "createAlphabloxCubes( String, long, String, int, String, String )", //$NON-NLS-1$
          new Object[] {
            modelID, new Long(versionDate), abxHost, new Integer(abxPort),
            abxUserID, "abxPassword" }); //$NON-NLS-1$
      }

      // Every path through the try and its catches assigns this before the finalization below
      // reads it, because each catch builds a result through LifecycleHelper.
      LifecycleResultsBean lcResults = null; // results of operation
      Object lockAlphabloxRepository = null; // repository lock

      // Created only after the argument checks pass. If it is still null at the end, the
      // finalization skips rollback, updateResult and disconnect.
      LifecycleRepositoryManager lcm = null; // repository access
      // Set to true just before the failed marker is written and cleared only after the success
      // commit, so any failure in between triggers LifecycleHelper.rollback in the finalization.
      boolean rollback = false; // rollback-on-failure flag
      try {

        // Checks run in parameter order and stop at the first bad value. An empty modelID gives
        // the message modelID="" and a null one gives modelID=null; either is caught by the outer
        // IllegalArgumentException handler before any repository connection exists, so no result
        // record is written.
        if (modelID == null || "".equals(modelID)) //$NON-NLS-1$
          throw new IllegalArgumentException("modelID=" //$NON-NLS-1$
            + (modelID == null ? "null" : "\"\"")); //$NON-NLS-1$ //$NON-NLS-2$

        // Zero is accepted; only negative values such as -1 are rejected.
        if (versionDate < 0l)
          throw new IllegalArgumentException("versionDate=" + versionDate); //$NON-NLS-1$

        if (abxHost == null || "".equals(abxHost)) //$NON-NLS-1$
          throw new IllegalArgumentException("abxHost=" //$NON-NLS-1$
            + (abxHost == null ? "null" : "\"\"")); //$NON-NLS-1$ //$NON-NLS-2$

        // Only the lower bound is checked: 0 or a negative port fails, while any positive value
        // passes.
        if (abxPort < 1) throw new IllegalArgumentException("abxPort=" + abxPort); //$NON-NLS-1$

        if (abxUserID == null || "".equals(abxUserID)) //$NON-NLS-1$
          throw new IllegalArgumentException("abxUserID=" //$NON-NLS-1$
            + (abxUserID == null ? "null" : "\"\"")); //$NON-NLS-1$ //$NON-NLS-2$

        // Both credentials must be non-empty because they go into the LifecycleAlphabloxConfigBean
        // used for the remote drop and create calls.
        if (abxPassword == null || "".equals(abxPassword)) //$NON-NLS-1$
          throw new IllegalArgumentException("abxPassword=" //$NON-NLS-1$
            + (abxPassword == null ? "null" : "\"\"")); //$NON-NLS-1$ //$NON-NLS-2$

        // Create repository access connection because the post-processing
        // results will be recorded even if the step was not allowed.  If no 
        // connection has been created now, post-processing will know that a
        // step was attempted while not allowed.

        lcm = new LifecycleRepositoryManager();
        // With auto-commit off, changes become permanent only at the explicit commits below: one
        // for the failed marker and one for the success marker.
        lcm.setAutoCommit(false);

        // Fail if the version does not exist

        if (!lcm.isVersion(modelID, versionDate))
          throw new LifecycleVersionNotFoundException(modelID, versionDate);

        // The step cannot be attempted while security is disabled.

        if (!LifecycleProperties.isSecurityEnabled())
          throw new ConnectorException("isSecurityEnabled=false"); //$NON-NLS-1$

        // Check for a failure prerequisite:
        // 1) cubes already created
        // 2) dimensional schema not installed

        String blockingStep;
        // The already-created check comes first. A version that has cubes is reported as
        // isAlphabloxCubesCreated=true even if it is also not installed. Only an installed version
        // without cubes gets a null blockingStep.
        if (isAlphabloxCubesCreated(modelID, versionDate, lcm))
          blockingStep = "isAlphabloxCubesCreated=true"; //$NON-NLS-1$
        else if (isInstalled(modelID, versionDate, lcm))
          blockingStep = null;
        else
          blockingStep = "isInstalled=false"; //$NON-NLS-1$

        // A non-null blockingStep skips all work and becomes the reason text for
        // logStepNotAllowed. rollback stays false, yet the result is still recorded through
        // updateResult because lcm exists.
        if (blockingStep == null) { // is OK to continue

          // Perform the operation.

          rollback = true; // cubes are (or might be) created

          // The step is marked failed and committed on its own before any cube work. If generation
          // or the remote call then fails, the repository already shows a failed attempt, and only
          // the success path later replaces it.
          lcm.updateStepFailed(modelID, versionDate, "createAlphabloxCubes"); //$NON-NLS-1$
          lcm.commit();

          // Becomes true only if both generators and setNames finish. It gates the remote
          // Alphablox calls, so a generation failure never touches the server.
          boolean updateSynch = false; // cube generation succeeded
          HashMap dropUnionCubes = null; // drop union cube information
          HashMap createUnionCubes = null; // create union cube information
          // The drop pass asks getModels and getNames with false and the create pass asks with
          // true; the removal methods below use the opposite pairing. Every exception here is
          // caught locally, so a failed generation still yields a result without reaching the
          // outer catches.
          try {

            // Load the properties.

            Properties properties = lcm.getNames(modelID);
            // Without braces, this two-argument check governs only the assignment of
            // dropUnionCubes. Drop information is generated only when it returns true; otherwise
            // dropUnionCubes stays null and no union cubes are removed before creation.
            if (isAlphabloxCubesCreated(modelID, lcm))

            // Determine cube drop information.

            dropUnionCubes =
              CubeViewsGenerator.genDropUnionCubes(modelID,
                getModels(modelID, versionDate, false, lcm), versionDate,
                getNames(modelID, versionDate, false, lcm),
                properties);

            // Determine cube creation information.

            createUnionCubes =
              CubeViewsGenerator.genUnionCubeViews(modelID,
                getModels(modelID, versionDate, true, lcm), versionDate,
                getNames(modelID, versionDate, true, lcm), properties);
            // The Properties object loaded by lcm.getNames is passed to both generators and
            // written back here, only after both have returned without error.
            lcm.setNames(modelID, properties);
            updateSynch = true;
          }
          catch (CubeCreationException cce) {
            // Generation failures end here with updateSynch false and rollback true. logStepFailed
            // gets a null prior result and the exception as its cause, and the finalization then
            // rolls back and records the failure.
            FFDCFilter.processException(cce, LifecycleServices.className, "210", this); //$NON-NLS-1$
            lcResults = LifecycleHelper.logStepFailed(
              LifecycleServices.log,
              LifecycleServices.className,
              "createAlphabloxCubes( String, long, String, int, String, String )", //$NON-NLS-1$
              null, modelID, versionDate, "createAlphabloxCubes", cce); //$NON-NLS-1$
          }
          catch (Exception e) {
            // Catches every other exception from generation or setNames, including unchecked ones.
            // The third FFDC argument differs at each catch site in the class.
            FFDCFilter.processException(e, LifecycleServices.className, "211", this); //$NON-NLS-1$
            lcResults = LifecycleHelper.logStepFailed(
              LifecycleServices.log,
              LifecycleServices.className,
              "createAlphabloxCubes( String, long, String, int, String, String )", //$NON-NLS-1$
              null, modelID, versionDate, "createAlphabloxCubes", e); //$NON-NLS-1$
          }

          // If data warehouse access (for cube generation) succeeded, perform
          // the operation.

          if (updateSynch) {
            // The caller's full credentials go into the one config bean used for both the drop and
            // the create call.
            LifecycleAlphabloxConfigBean alphabloxConfig =
              new LifecycleAlphabloxConfigBean(
                modelID, versionDate, abxHost, abxPort, abxUserID, 
                abxPassword);
            // Union cubes are removed only when drop information was generated. The result of this
            // removal is not kept, so only the create call below decides success.
            if (dropUnionCubes != null) // drop union cubes
              LifecycleAlphabloxHandler.removeAlphabloxCubes(
                alphabloxConfig,
                LifecycleZipUtilities.append(null, dropUnionCubes));

            // Create Alphablox cubes from the original cube descriptions and
            // the new list of union (i.e. roll up) cube descriptions.

            lcResults = LifecycleAlphabloxHandler.createAlphabloxCubes(
              alphabloxConfig, 
              LifecycleZipUtilities.replaceVars
                (LifecycleZipUtilities.append
                  (lcm.getCubes(modelID, versionDate), createUnionCubes), 
                LifecycleServices.schema, 0, 1));
            // replaceVars received the stored cube descriptions merged with the new union
            // descriptions, the schema qualifier, and 0 and 1 in the positions that the
            // saved-config removal fills from getScheduleHours and getScheduleMinutes. A result
            // code of -1 is the only value treated as failure; any other code leads to the success
            // marker.
            if (lcResults.getResultCode() != -1L) {
              // The success marker is written only after the server reported success, and the same
              // commit makes it permanent.
              lcm.updateStepSucceeded(modelID, versionDate,
                "createAlphabloxCubes"); //$NON-NLS-1$
              lcm.commit();
              // Cleared after the commit, not before. If the commit throws SQLException, rollback
              // stays true and the finalization still rolls back.
              rollback = false; // cubes created

              // logStepCompleted receives the handler's bean, so the server call's details travel
              // on to the caller. On -1, the else branch reuses that bean with its getError as the
              // failure cause.
              lcResults =
                LifecycleHelper.logStepCompleted(
                  LifecycleServices.log,
                  LifecycleServices.className,
                  "createAlphabloxCubes( String, long, String, int, String, String )", //$NON-NLS-1$
                  lcResults, modelID, versionDate, "createAlphabloxCubes"); //$NON-NLS-1$
            }
            else
              lcResults =
                LifecycleHelper.logStepFailed(
                  LifecycleServices.log,
                  LifecycleServices.className,
                  "createAlphabloxCubes( String, long, String, int, String, String )", //$NON-NLS-1$
                  lcResults, modelID, versionDate, "createAlphabloxCubes", //$NON-NLS-1$
                  lcResults.getError());
          }
        }
        else
          lcResults =
            LifecycleHelper.logStepNotAllowed(
              LifecycleServices.log,
              LifecycleServices.className,
              "createAlphabloxCubes( String, long, String, int, String, String )", //$NON-NLS-1$
              null, modelID, versionDate, "createAlphabloxCubes", //$NON-NLS-1$
              blockingStep);
      }
      catch (IllegalArgumentException iae) {
        // Each outer catch maps one exception type to its own LifecycleHelper factory. Callers
        // never see these exceptions; they get a result bean for argument errors, SQL access
        // errors, I/O errors, connector errors, a missing MBean, a missing step or a missing
        // version.
        FFDCFilter.processException(iae, LifecycleServices.className, "212", this); //$NON-NLS-1$
        lcResults =
          LifecycleHelper
            .logIllegalArgumentException(
              LifecycleServices.log,
              LifecycleServices.className,
              "createAlphabloxCubes( String, long, String, int, String, String )", //$NON-NLS-1$
              iae);
      }
      catch (SQLException sqle) {
        // SQL failures include those from opening lcm, the prerequisite checks and both commits.
        // If updateStepFailed or its commit throws, rollback is already true, because it is set
        // just before them.
        FFDCFilter.processException(sqle, LifecycleServices.className, "213", this); //$NON-NLS-1$
        lcResults =
          LifecycleHelper
            .logNoAccessException(
              LifecycleServices.log,
              LifecycleServices.className,
              "createAlphabloxCubes( String, long, String, int, String, String )", //$NON-NLS-1$
              sqle);
      }
      catch (IOException ioe) {
        // An IOException from the remote cube calls or the repository reads lands here, possibly
        // with rollback still true.
        FFDCFilter.processException(ioe, LifecycleServices.className, "214", this); //$NON-NLS-1$
        lcResults =
          LifecycleHelper.logException(
            LifecycleServices.log,
            LifecycleServices.className,
            "createAlphabloxCubes( String, long, String, int, String, String )", //$NON-NLS-1$
            ioe);
      }
      catch (ConnectorException ce) {
        // Reached either from a connector failure during the work or from the explicit throw when
        // security is disabled. That throw comes before the failed marker, so rollback is false
        // and nothing is rolled back.
        FFDCFilter.processException(ce, LifecycleServices.className, "215", this); //$NON-NLS-1$
        lcResults =
          LifecycleHelper
            .logAlphabloxConnectorException(
              LifecycleServices.log,
              LifecycleServices.className,
              "createAlphabloxCubes( String, long, String, int, String, String )", //$NON-NLS-1$
              ce);
      }
      catch (InstanceNotFoundException infe) {
        // An InstanceNotFoundException is reported as the Alphablox configuration MBean being
        // absent.
        FFDCFilter.processException(infe, LifecycleServices.className, "216", this); //$NON-NLS-1$
        lcResults =
          LifecycleHelper
            .logAlphabloxConfigMBeanNotFound(
              LifecycleServices.log,
              LifecycleServices.className,
              "createAlphabloxCubes( String, long, String, int, String, String )", //$NON-NLS-1$
              infe);
      }
      catch (LifecycleStepNotFoundException stne) {
        // A missing step from the repository step updates or checks is reported in the result,
        // never rethrown.
        FFDCFilter.processException(stne, LifecycleServices.className, "217", this); //$NON-NLS-1$
        lcResults =
          LifecycleHelper.logStepNotFoundException(
            LifecycleServices.log,
            LifecycleServices.className,
            "createAlphabloxCubes( String, long, String, int, String, String )", //$NON-NLS-1$
            stne);
      }
      catch (LifecycleVersionNotFoundException vnfe) {
        // Raised after isVersion returns false. lcm already exists at that point, so the
        // finalization still records a result for the missing version.
        FFDCFilter.processException(vnfe, LifecycleServices.className, "218", this); //$NON-NLS-1$
        lcResults =
          LifecycleHelper.logVersionNotFoundException(
            LifecycleServices.log,
            LifecycleServices.className,
            "createAlphabloxCubes( String, long, String, int, String, String )", //$NON-NLS-1$
            vnfe);
      }

      // Release resources & report outcome.

      // Release resources whether OK or not.

      if (lcm != null) {
        // Rollback runs before updateResult, so uncommitted changes from the failed attempt are
        // discarded before the result is written. The failed marker was committed separately
        // earlier.
        if (rollback) // rollback, if necessary
          LifecycleHelper.rollback(
            LifecycleServices.log,
            LifecycleServices.className,
            "createAlphabloxCubes( String, long, String, int, String, String )", //$NON-NLS-1$
            lcResults, lcm);
        // The result is recorded for every outcome that opened the repository connection,
        // including not-allowed and version-not-found, but not for parameter errors, which leave
        // lcm null.
        LifecycleHelper.updateResult(
          LifecycleServices.log,
          LifecycleServices.className,
          "createAlphabloxCubes( String, long, String, int, String, String )", //$NON-NLS-1$
          modelID,
          versionDate,
          "createAlphabloxCubes", //$NON-NLS-1$
          lcResults,
          lcm);
        // Disconnect comes last so that rollback and updateResult can still use the connection.
        lcm.disconnect();
        lcm = null;
      }

      // Issue notification.

      LifecycleNotifier
        .sendVersionNotification(
          modelID,
          versionDate,
          lcResults,
          "mon.version.createAlphabloxCubes"); //$NON-NLS-1$

      // Report to caller.

      if (LifecycleServices.log.isLoggable(Level.FINER)) //Trace exit if FINER
        LifecycleServices.log.exiting(
          LifecycleServices.className,
          "createAlphabloxCubes( String, long, String, int, String, String )", //$NON-NLS-1$
          lcResults);
      
      // The notification above is sent for every caught outcome, even argument errors where
      // modelID may be null. The bean it received is the one returned here.
      return lcResults;
    }
  }

  /**
   * Remove the Alphablox cubes for the specified model version using 
   * information obtained from the dimensional schema and the saved Alphablox
   * connection configuration.  In order for a cube to be removed, a cube must
   * have been created for the specified model version.
   * 
   * @param modelID The model identifier
   * @param versionDate The model version date
   * @return The lifecycle results
   */
  public LifecycleResultsBean removeAlphabloxCubes(
    final String modelID,
    final long versionDate)
  {
    // Holds the same class-wide lock as createAlphabloxCubes and the other overload, so a removal
    // cannot overlap a creation for any model.
    synchronized (LifecycleServices.lockAlphablox) {  // only 1 at a time
      if (LifecycleServices.log.isLoggable(Level.FINER)) { // Trace if FINER
        // No credentials are taken or traced here; they come from the configuration saved for the
        // version.
        LifecycleServices.log.entering(
          LifecycleServices.className,
          "removeAlphabloxCubes( String, long )", //$NON-NLS-1$
          new Object[] { modelID, new Long(versionDate) });
      }

      LifecycleResultsBean lcResults = null; // results of operation
      Object lockAlphabloxRepository = null; // repository lock
 
      // Opened after argument validation; a null value at the end means nothing is recorded in the
      // repository.
      LifecycleRepositoryManager lcm = null; // repository access
      // Same role as in createAlphabloxCubes: true from just before the failed marker until the
      // success commit.
      boolean rollback = false; // rollback-on-failure flag
      try {

        // Only modelID and versionDate are validated. A null or empty modelID or a negative date
        // fails before any connection is opened.
        if (modelID == null || "".equals(modelID)) //$NON-NLS-1$
          throw new IllegalArgumentException("modelID=" //$NON-NLS-1$
            + (modelID == null ? "null" : "\"\"")); //$NON-NLS-1$ //$NON-NLS-2$

        if (versionDate < 0l)
          throw new IllegalArgumentException("versionDate=" + versionDate); //$NON-NLS-1$
        
        // Create repository access connection because the post-processing
        // results will be recorded even if the step was not allowed.  If no
        // connection has been created now, post-processing will know that a
        // step was attempted while not allowed.

        lcm = new LifecycleRepositoryManager();
        // Auto-commit is off so that the undone and succeeded markers below become permanent in
        // one commit.
        lcm.setAutoCommit(false);

        // Fail if the version does not exist

        if (!lcm.isVersion(modelID, versionDate))
          throw new LifecycleVersionNotFoundException(modelID, versionDate);

        // Use the saved Alphablox server connection.

        LifecycleAlphabloxConfigBean alphabloxConfig =
          lcm.getAlphabloxConfig(modelID, versionDate);
        // A version with no saved configuration is reported as an argument error. Unlike the
        // parameter checks, this one runs with lcm open, so updateResult still records it.
        if (alphabloxConfig == null)
          throw new IllegalArgumentException("LifecycleAlphabloxConfigBean=null"); //$NON-NLS-1$
        // The security requirement applies only to secure saved connections. A non-secure
        // configuration proceeds even when security is disabled, whereas createAlphabloxCubes
        // always requires security.
        if (alphabloxConfig.isSecureConnection() && 
            !LifecycleProperties.isSecurityEnabled())
          throw new ConnectorException("isSecurityEnabled=false"); //$NON-NLS-1$
          
        // Check for a failure prerequisite:
        // 1) no cubes were created

        String blockingStep;
        // The only prerequisite is that cubes were created; otherwise
        // isAlphabloxCubesCreated=false becomes the not-allowed reason.
        if (isAlphabloxCubesCreated(modelID, versionDate, lcm))
          blockingStep = null;
        else
          blockingStep = "isAlphabloxCubesCreated=false"; //$NON-NLS-1$

        if (blockingStep == null) { // is OK to continue

          // Perform the operation.
          
          rollback = true; // cubes are (or might be) dropped

          // As in creation, this step's failed marker is committed first so that an interrupted
          // removal stays visible in the repository.
          lcm.updateStepFailed(modelID, versionDate, "removeAlphabloxCubes"); //$NON-NLS-1$
          lcm.commit();

          // Same gate as in creation: the server is contacted only after both generators and
          // setNames succeed.
          boolean updateSynch = false; // cube generation succeeded
          HashMap dropAddCubes = null; // drop remapped cube information
          HashMap createRollupCubes = null; // create roll-up cube information
          // The drop pass asks getModels and getNames with true and the optional recreate pass
          // asks with false, the reverse of createAlphabloxCubes. When isAlphabloxCubesDeletable
          // returns true, createRollupCubes stays null and no roll-up cubes are rebuilt after the
          // drop.
          try {

            // Load the properties.

            Properties properties = lcm.getNames(modelID);

            // Determine cube drop information.

            dropAddCubes = 
              CubeViewsGenerator.genDropUnionCubes(
                modelID, 
                getModels(modelID, versionDate, true, lcm), 
                versionDate,
                getNames(modelID, versionDate, true, lcm), 
                properties);
            
            // Determine cube creation information, unless the cubes can be
            // deleted.

            if (!isAlphabloxCubesDeletable(modelID, versionDate, lcm))
              createRollupCubes =
                CubeViewsGenerator.genUnionCubeViews(modelID, 
                  getModels(modelID, versionDate, false, lcm), 
                  versionDate,
                  getNames(modelID, versionDate, false, lcm), 
                  properties);
            // Properties are written back only after every generator call in this block has
            // returned.
            lcm.setNames(modelID, properties);
            updateSynch = true;
          }
          catch (CubeCreationException cce) {
            // Generation failures end here with updateSynch false and rollback true; logStepFailed
            // gets a null prior result.
            FFDCFilter.processException(cce, LifecycleServices.className, "219", this); //$NON-NLS-1$
            lcResults = LifecycleHelper.logStepFailed(
              LifecycleServices.log,
              LifecycleServices.className,
              "removeAlphabloxCubes( String, long )", //$NON-NLS-1$
              null, 
              modelID,
              versionDate, 
              "removeAlphabloxCubes", //$NON-NLS-1$
              cce);
          }
          catch (Exception e) {
            // Any other exception from generation or setNames is handled the same way, so none
            // reaches the outer catches.
            FFDCFilter.processException(e, LifecycleServices.className, "220", this); //$NON-NLS-1$
            lcResults = LifecycleHelper.logStepFailed(
              LifecycleServices.log,
              LifecycleServices.className,
              "removeAlphabloxCubes( String, long )", //$NON-NLS-1$
              null, 
              modelID,
              versionDate, 
              "removeAlphabloxCubes", //$NON-NLS-1$
              e);
          }

          // If data warehouse access (for cube generation) succeeded, perform
          // the operation.

          if (updateSynch) {
            // The removal list is the stored cube descriptions for this version plus the union
            // drop descriptions, sent with the saved configuration. Only this call's result
            // decides success.
            lcResults = LifecycleAlphabloxHandler.removeAlphabloxCubes(
              alphabloxConfig,
              LifecycleZipUtilities.append
                (lcm.getCubes(modelID, versionDate), dropAddCubes));

            // Recreate the remaining roll up (i.e. union) cubes.
            
            if (createRollupCubes != null)
              LifecycleAlphabloxHandler.createAlphabloxCubes(
                alphabloxConfig, 
                LifecycleZipUtilities.replaceVars
                  (LifecycleZipUtilities.append
                    (null, createRollupCubes),
                  LifecycleServices.schema,
                  alphabloxConfig.getScheduleHours(), 
                  alphabloxConfig.getScheduleMinutes()));
            // The recreate call above runs between the removal and this check, using the schedule
            // hours and minutes stored in the saved configuration. Its result is discarded, so a
            // failed rebuild of roll-up cubes does not change the outcome; any code other than -1
            // counts as success.
            if (lcResults.getResultCode() != -1L) {
              // Undoing createAlphabloxCubes and marking this step succeeded share one commit, so
              // both markers are saved together or not at all.
              lcm.updateStepUndone(modelID, versionDate, "createAlphabloxCubes"); //$NON-NLS-1$
              lcm.updateStepSucceeded(modelID, versionDate, "removeAlphabloxCubes"); //$NON-NLS-1$
              lcm.commit();
              // Cleared only after the commit returns; a commit failure leaves it true for the
              // finalization.
              rollback = false; // cubes removed

              // The removal result is carried into the completed result. On -1, its getError
              // becomes the failure cause instead.
              lcResults = LifecycleHelper
                .logStepCompleted(
                  LifecycleServices.log,
                  LifecycleServices.className,
                  "removeAlphabloxCubes( String, long )", //$NON-NLS-1$
                  lcResults,
                  modelID,
                  versionDate,
                  "removeAlphabloxCubes"); //$NON-NLS-1$
            }
            else
              lcResults =
                LifecycleHelper.logStepFailed(
                  LifecycleServices.log,
                  LifecycleServices.className,
                  "removeAlphabloxCubes( String, long )", //$NON-NLS-1$
                  lcResults, modelID, versionDate, "removeAlphabloxCubes", //$NON-NLS-1$
                  lcResults.getError());
          }
        }
        else
          lcResults =
            LifecycleHelper.logStepNotAllowed(
              LifecycleServices.log,
              LifecycleServices.className,
              "removeAlphabloxCubes( String, long )", //$NON-NLS-1$
              null, modelID, versionDate, "removeAlphabloxCubes", //$NON-NLS-1$
              blockingStep);
      }
      catch (IllegalArgumentException iae) {
        // Each catch builds its result with the matching LifecycleHelper factory, so none of these
        // exception types reaches the caller.
        FFDCFilter.processException(iae, LifecycleServices.className, "221", this); //$NON-NLS-1$
        lcResults =
          LifecycleHelper.logIllegalArgumentException(
            LifecycleServices.log,
            LifecycleServices.className,
            "removeAlphabloxCubes( String, long )", //$NON-NLS-1$
            iae);
      }
      catch (SQLException sqle) {
        FFDCFilter.processException(sqle, LifecycleServices.className, "222", this); //$NON-NLS-1$
        lcResults = LifecycleHelper
          .logNoAccessException(
            LifecycleServices.log,
            LifecycleServices.className,
            "removeAlphabloxCubes( String, long )", //$NON-NLS-1$
            sqle);
      }
      catch (IOException ioe) {
        FFDCFilter.processException(ioe, LifecycleServices.className, "223", this); //$NON-NLS-1$
        lcResults = LifecycleHelper.logException(
          LifecycleServices.log,
          LifecycleServices.className,
          "removeAlphabloxCubes( String, long )", //$NON-NLS-1$
          ioe);
      }
      catch (ConnectorException ce) {
        // Arises from a connector failure during the work or from the secure-connection check,
        // which fires before the failed marker, so in that case nothing is rolled back.
        FFDCFilter.processException(ce, LifecycleServices.className, "224", this); //$NON-NLS-1$
        lcResults =
          LifecycleHelper.logAlphabloxConnectorException(
            LifecycleServices.log,
            LifecycleServices.className,
            "removeAlphabloxCubes( String, long )", //$NON-NLS-1$
            ce);
      }
      catch (InstanceNotFoundException infe) {
        FFDCFilter.processException(infe, LifecycleServices.className, "225", this); //$NON-NLS-1$
        lcResults =
          LifecycleHelper.logAlphabloxConfigMBeanNotFound(
            LifecycleServices.log,
            LifecycleServices.className,
            "removeAlphabloxCubes( String, long )", //$NON-NLS-1$
            infe);
      }
      catch (LifecycleStepNotFoundException stne) {
        FFDCFilter.processException(stne, LifecycleServices.className, "226", this); //$NON-NLS-1$
        lcResults =
          LifecycleHelper.logStepNotFoundException(
            LifecycleServices.log,
            LifecycleServices.className,
            "removeAlphabloxCubes( String, long )", //$NON-NLS-1$
            stne);
      }
      catch (LifecycleVersionNotFoundException vnfe) {
        // Thrown after isVersion returns false; the result is still recorded because lcm was
        // created first.
        FFDCFilter.processException(vnfe, LifecycleServices.className, "227", this); //$NON-NLS-1$
        lcResults =
          LifecycleHelper.logVersionNotFoundException(
            LifecycleServices.log,
            LifecycleServices.className,
            "removeAlphabloxCubes( String, long )", //$NON-NLS-1$
            vnfe);
      }

      // Release resources & report outcome.

      // Release resources whether OK or not.

      if (lcm != null) {
        // Rollback precedes updateResult, as in createAlphabloxCubes, so the failed attempt's
        // uncommitted changes are discarded before the result is written.
        if (rollback) // rollback, if necessary
          LifecycleHelper
            .rollback(
              LifecycleServices.log,
              LifecycleServices.className,
              "removeAlphabloxCubes( String, long )", //$NON-NLS-1$
              lcResults,
              lcm);
        // Records the outcome under the removeAlphabloxCubes step for every path that opened the
        // repository.
        LifecycleHelper.updateResult(
          LifecycleServices.log,
          LifecycleServices.className,
          "removeAlphabloxCubes( String, long )", //$NON-NLS-1$
          modelID,
          versionDate,
          "removeAlphabloxCubes", //$NON-NLS-1$
          lcResults,
          lcm);
        // Closed last, after rollback and updateResult have used it.
        lcm.disconnect();
        lcm = null;
      }

      // Issue notification.

      LifecycleNotifier
        .sendVersionNotification(
          modelID,
          versionDate,
          lcResults,
          "mon.version.removeAlphabloxCubes"); //$NON-NLS-1$

      // Report to caller.

      if (LifecycleServices.log.isLoggable(Level.FINER)) //Trace exit if FINER
        LifecycleServices.log.exiting(
          LifecycleServices.className,
          "removeAlphabloxCubes( String, long )", //$NON-NLS-1$
          lcResults);
      
      // Both removal overloads notify under the same removeAlphabloxCubes event key and return the
      // bean that was sent.
      return lcResults;
    }
  }

  /**
   * Remove the Alphablox cubes for the specified model version using 
   * information obtained from the dimensional schema.  In order for a cube to 
   * be removed, a cube must have been created for the specified model version.
   * 
   * @param modelID The model identifier
   * @param versionDate The model version date
   * @param abxHost The Alphablox server host name/IP address
   * @param abxPort The Alphablox server port (on the Alphablox server) 
   * @return The lifecycle results
   */
  public LifecycleResultsBean removeAlphabloxCubes(
    final String modelID,
    final long versionDate,
    final String abxHost,
    final int abxPort)
  {
    // Same lock as the other two operations. This overload takes the host and port from the caller
    // instead of reading the saved configuration.
    synchronized (LifecycleServices.lockAlphablox) {  // only 1 at a time
      if (LifecycleServices.log.isLoggable(Level.FINER)) { // Trace if FINER
        // Host and port are traced; this overload takes no credentials.
        LifecycleServices.log.entering(
          LifecycleServices.className,
          "removeAlphabloxCubes( String, long, String, int )", //$NON-NLS-1$
          new Object[] { modelID, new Long(versionDate), abxHost,
            new Integer(abxPort) });
      }

      LifecycleResultsBean lcResults = null; // results of operation
      Object lockAlphabloxRepository = null; // repository lock
 
      // Opened only after the four parameter checks pass.
      LifecycleRepositoryManager lcm = null; // repository access
      boolean rollback = false; // rollback-on-failure flag
      try {

        // Validation covers modelID, versionDate, abxHost and abxPort in that order. For example,
        // abxPort 0 fails with abxPort=0 before any connection is opened.
        if (modelID == null || "".equals(modelID)) //$NON-NLS-1$
          throw new IllegalArgumentException("modelID=" //$NON-NLS-1$
            + (modelID == null ? "null" : "\"\"")); //$NON-NLS-1$ //$NON-NLS-2$

        if (versionDate < 0l)
          throw new IllegalArgumentException("versionDate=" + versionDate); //$NON-NLS-1$

        if (abxHost == null || "".equals(abxHost)) //$NON-NLS-1$
          throw new IllegalArgumentException("abxHost=" //$NON-NLS-1$
            + (abxHost == null ? "null" : "\"\"")); //$NON-NLS-1$ //$NON-NLS-2$

        if (abxPort < 1) throw new IllegalArgumentException("abxPort=" + abxPort); //$NON-NLS-1$
        
        // Create repository access connection because the post-processing
        // results will be recorded even if the step was not allowed.  If no
        // connection has been created now, post-processing will know that a
        // step was attempted while not allowed.

        lcm = new LifecycleRepositoryManager();
        // Auto-commit is off so that the paired success markers are committed together.
        lcm.setAutoCommit(false);

        // Fail if the version does not exist

        if (!lcm.isVersion(modelID, versionDate))
          throw new LifecycleVersionNotFoundException(modelID, versionDate);

        // Check for a failure prerequisite:
        // 1) no cubes were created

        String blockingStep;
        // No security check runs in this overload; the only prerequisite is that cubes were
        // created for the version.
        if (isAlphabloxCubesCreated(modelID, versionDate, lcm))
          blockingStep = null;
        else
          blockingStep = "isAlphabloxCubesCreated=false"; //$NON-NLS-1$

        if (blockingStep == null) { // is OK to continue

          // Perform the operation.
          
          rollback = true; // cubes are (or might be) dropped

          // The failed marker is committed before generation, so a later failure leaves it
          // recorded.
          lcm.updateStepFailed(modelID, versionDate, "removeAlphabloxCubes"); //$NON-NLS-1$
          lcm.commit();

          boolean updateSynch = false; // cube generation succeeded
          HashMap dropAddCubes = null; // drop remapped cube information
          HashMap createRollupCubes = null; // create roll-up cube information
          // Generation matches the saved-config overload: drop descriptions with the true flag,
          // and roll-up recreate descriptions with false, skipped when isAlphabloxCubesDeletable
          // returns true.
          try {

            // Load the properties.

            Properties properties = lcm.getNames(modelID);

            // Determine cube drop information.

            dropAddCubes = 
              CubeViewsGenerator.genDropUnionCubes(
                modelID, 
                getModels(modelID, versionDate, true, lcm), 
                versionDate,
                getNames(modelID, versionDate, true, lcm), 
                properties);
            
            // Determine cube creation information, unless the cubes can be
            // deleted.

            if (!isAlphabloxCubesDeletable(modelID, versionDate, lcm))
              createRollupCubes =
                CubeViewsGenerator.genUnionCubeViews(modelID, 
                  getModels(modelID, versionDate, false, lcm), 
                  versionDate,
                  getNames(modelID, versionDate, false, lcm), 
                  properties);
            // Properties are written back only after every generator call succeeds.
            lcm.setNames(modelID, properties);
            updateSynch = true;
          }
          catch (CubeCreationException cce) {
            // Generation failures produce a failed result and leave rollback true for the
            // finalization.
            FFDCFilter.processException(cce, LifecycleServices.className, "228", this); //$NON-NLS-1$
            lcResults = LifecycleHelper.logStepFailed(
              LifecycleServices.log,
              LifecycleServices.className,
              "removeAlphabloxCubes( String, long, String, int )", //$NON-NLS-1$
              null, 
              modelID,
              versionDate, 
              "removeAlphabloxCubes", //$NON-NLS-1$
              cce);
          }
          catch (Exception e) {
            FFDCFilter.processException(e, LifecycleServices.className, "229", this); //$NON-NLS-1$
            lcResults = LifecycleHelper.logStepFailed(
              LifecycleServices.log,
              LifecycleServices.className,
              "removeAlphabloxCubes( String, long, String, int )", //$NON-NLS-1$
              null, 
              modelID,
              versionDate, 
              "removeAlphabloxCubes", //$NON-NLS-1$
              e);
          }

          // If data warehouse access (for cube generation) succeeded, perform
          // the operation.

          if (updateSynch) {
            // The config bean carries the caller's host and port with a null user ID and password,
            // so the remote removal and recreate calls get no credentials from this method.
            LifecycleAlphabloxConfigBean alphabloxConfig = 
              new LifecycleAlphabloxConfigBean
                (modelID, 
                 versionDate, 
                 abxHost, 
                 abxPort, 
                 null, 
                 null);
            // The removal list is the stored cube descriptions plus the union drop descriptions;
            // only this call's result decides success.
            lcResults = LifecycleAlphabloxHandler.removeAlphabloxCubes(
              alphabloxConfig,
              LifecycleZipUtilities.append
                (lcm.getCubes(modelID, versionDate), dropAddCubes));

            // Create Alphablox cubes from the newly generated cube descriptions. 
            
            if (createRollupCubes != null)
              LifecycleAlphabloxHandler.createAlphabloxCubes(
                alphabloxConfig, 
                LifecycleZipUtilities.replaceVars
                  (LifecycleZipUtilities.append
                    (null, createRollupCubes),
                  LifecycleServices.schema,
                  0, 
                  1));
            // The recreate call just above passes 0 and 1 where the saved-config overload passes
            // the stored schedule hours and minutes, and its result is discarded. Only a result
            // code of -1 counts as failure.
            if (lcResults.getResultCode() != -1L) {
              // Marking creation undone and removal succeeded are committed together by the commit
              // below.
              lcm.updateStepUndone(modelID, versionDate, "createAlphabloxCubes"); //$NON-NLS-1$
              lcm.updateStepSucceeded(modelID, versionDate, "removeAlphabloxCubes"); //$NON-NLS-1$
              lcm.commit();
              // Cleared after the commit, so a failed commit still leads to a rollback.
              rollback = false; // cubes removed

              lcResults = LifecycleHelper
                .logStepCompleted(
                  LifecycleServices.log,
                  LifecycleServices.className,
                  "removeAlphabloxCubes( String, long, String, int )", //$NON-NLS-1$
                  lcResults,
                  modelID,
                  versionDate,
                  "removeAlphabloxCubes"); //$NON-NLS-1$
            }
            else
              lcResults =
                LifecycleHelper.logStepFailed(
                  LifecycleServices.log,
                  LifecycleServices.className,
                  "removeAlphabloxCubes( String, long, String, int )", //$NON-NLS-1$
                  lcResults, modelID, versionDate, "removeAlphabloxCubes", //$NON-NLS-1$
                  lcResults.getError());
          }
        }
        else
          lcResults =
            LifecycleHelper.logStepNotAllowed(
              LifecycleServices.log,
              LifecycleServices.className,
              "removeAlphabloxCubes( String, long, String, int )", //$NON-NLS-1$
              null, modelID, versionDate, "removeAlphabloxCubes", //$NON-NLS-1$
              blockingStep);
      }
      catch (IllegalArgumentException iae) {
        // The catches match the other two methods one for one, each with its own FFDC site string.
        FFDCFilter.processException(iae, LifecycleServices.className, "230", this); //$NON-NLS-1$
        lcResults =
          LifecycleHelper.logIllegalArgumentException(
            LifecycleServices.log,
            LifecycleServices.className,
            "removeAlphabloxCubes( String, long, String, int )", //$NON-NLS-1$
            iae);
      }
      catch (SQLException sqle) {
        FFDCFilter.processException(sqle, LifecycleServices.className, "231", this); //$NON-NLS-1$
        lcResults = LifecycleHelper
          .logNoAccessException(
            LifecycleServices.log,
            LifecycleServices.className,
            "removeAlphabloxCubes( String, long, String, int )", //$NON-NLS-1$
            sqle);
      }
      catch (IOException ioe) {
        FFDCFilter.processException(ioe, LifecycleServices.className, "232", this); //$NON-NLS-1$
        lcResults = LifecycleHelper.logException(
          LifecycleServices.log,
          LifecycleServices.className,
          "removeAlphabloxCubes( String, long, String, int )", //$NON-NLS-1$
          ioe);
      }
      catch (ConnectorException ce) {
        // Unlike the other two methods, no ConnectorException is thrown explicitly in this
        // overload.
        FFDCFilter.processException(ce, LifecycleServices.className, "233", this); //$NON-NLS-1$
        lcResults =
          LifecycleHelper.logAlphabloxConnectorException(
            LifecycleServices.log,
            LifecycleServices.className,
            "removeAlphabloxCubes( String, long, String, int )", //$NON-NLS-1$
            ce);
      }
      catch (InstanceNotFoundException infe) {
        FFDCFilter.processException(infe, LifecycleServices.className, "234", this); //$NON-NLS-1$
        lcResults =
          LifecycleHelper.logAlphabloxConfigMBeanNotFound(
            LifecycleServices.log,
            LifecycleServices.className,
            "removeAlphabloxCubes( String, long, String, int )", //$NON-NLS-1$
            infe);
      }
      catch (LifecycleStepNotFoundException stne) {
        FFDCFilter.processException(stne, LifecycleServices.className, "235", this); //$NON-NLS-1$
        lcResults =
          LifecycleHelper.logStepNotFoundException(
            LifecycleServices.log,
            LifecycleServices.className,
            "removeAlphabloxCubes( String, long, String, int )", //$NON-NLS-1$
            stne);
      }
      catch (LifecycleVersionNotFoundException vnfe) {
        // A missing version is still recorded, because lcm is created before isVersion is checked.
        FFDCFilter.processException(vnfe, LifecycleServices.className, "236", this); //$NON-NLS-1$
        lcResults =
          LifecycleHelper.logVersionNotFoundException(
            LifecycleServices.log,
            LifecycleServices.className,
            "removeAlphabloxCubes( String, long, String, int )", //$NON-NLS-1$
            vnfe);
      }

      // Release resources & report outcome.

      // Release resources whether OK or not.

      if (lcm != null) {
        // Rollback again precedes updateResult, so the recorded result follows the discard of
        // uncommitted changes.
        if (rollback) // rollback, if necessary
          LifecycleHelper
            .rollback(
              LifecycleServices.log,
              LifecycleServices.className,
              "removeAlphabloxCubes( String, long, String, int )", //$NON-NLS-1$
              lcResults,
              lcm);
        // Records the outcome under the removeAlphabloxCubes step, the same step name the
        // saved-config overload uses.
        LifecycleHelper.updateResult(
          LifecycleServices.log,
          LifecycleServices.className,
          "removeAlphabloxCubes( String, long, String, int )", //$NON-NLS-1$
          modelID,
          versionDate,
          "removeAlphabloxCubes", //$NON-NLS-1$
          lcResults,
          lcm);
        // Closed last, after rollback and updateResult have used it.
        lcm.disconnect();
        lcm = null;
      }

      // Issue notification.

      LifecycleNotifier
        .sendVersionNotification(
          modelID,
          versionDate,
          lcResults,
          "mon.version.removeAlphabloxCubes"); //$NON-NLS-1$

      // Report to caller.

      if (LifecycleServices.log.isLoggable(Level.FINER)) //Trace exit if FINER
        LifecycleServices.log.exiting(
          LifecycleServices.className,
          "removeAlphabloxCubes( String, long, String, int )", //$NON-NLS-1$
          lcResults);
      
      // Returns the bean the notification received; callers check its result code rather than
      // catching exceptions.
      return lcResults;
    }
  }
}
