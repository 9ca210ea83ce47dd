/*
 * Runs the Alphablox cube steps of a model version's lifecycle against a repository manager and an
 * Alphablox handler, and always answers with a LifecycleResultsBean instead of throwing. Each
 * public method takes the shared static lock and validates its arguments. It then opens a
 * LifecycleRepositoryManager with auto-commit off, checks that the version exists and whether the
 * step is allowed, and only then writes step state. The two createAlphabloxCubes overloads commit
 * a failed mark, build drop and union cube packages with CubeViewsGenerator, and send them through
 * LifecycleAlphabloxHandler; they commit a succeeded mark only when the handler does not return
 * -1. The confirm methods change step state alone, and every method ends by rolling back when
 * needed, disconnecting, and sending a version notification.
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
 * The class has no instance state; everything shared lives in static fields, so separate instances
 * still use one logger, one schema qualifier and one lock.
 */
public class LifecycleServices {

    private static final String className = LifecycleServices.class.getName();
    /**
     * Every method uses this logger for its entering and exiting traces, with messages taken from
     * the named bundle. The same logger and className are handed to each LifecycleHelper call
     * together with the method's signature string.
     */
    private static final Logger log = Logger.getLogger(className, "com.ibm.wbimonitor.lifecycle.i18n.messages");
    /**
     * Read once when the class is initialized and then substituted into every cube package by
     * replaceVars, so a schema qualifier that changes later is not picked up while the class stays
     * loaded.
     */
    private static final String schema = ProfileUtil.getSchemaQualifier();

    // Serializes the Alphablox cube operations regardless of model or version.
    private static final Object lockAlphablox = new Object();


    /**
     * Creates the Alphablox cubes for one installed model version, using the Alphablox
     * configuration stored in the repository for that version. No error escapes: each failure
     * becomes a results bean built by a LifecycleHelper method, and that bean is recorded with
     * updateResult, sent in the notification and returned. A version whose cubes are already
     * created, or that is not installed, gets a not-allowed result without any repository write.
     */
    public LifecycleResultsBean createAlphabloxCubes(String modelID, long versionDate) {
        synchronized( lockAlphablox ) {
            // The guard keeps the argument array and the boxed Long from being built when FINER
            // tracing is off.
            if (log.isLoggable(Level.FINER)) {
                log.entering(className,
                             "createAlphabloxCubes( String, long )",
                             new Object[] { modelID, new Long(versionDate) } );
            }

            // Stays null until exactly one branch below assigns it; every path through the try and
            // its handlers sets it before the cleanup reads it.
            LifecycleResultsBean results = null;

            LifecycleRepositoryManager manager = null;
            // True from just before the first step write until the succeeded mark has been
            // committed; the cleanup asks for a rollback whenever it is still true.
            boolean doRollback = false;
            try {
                // A null model gives the message modelID=null and an empty one gives modelID="",
                // so the log shows which of the two was passed; the outer handler turns either
                // into an illegal-argument result.
                if ((modelID == null) || ("".equals(modelID))) {
                    throw new IllegalArgumentException("modelID=" + (modelID==null?"null":"\"\""));
                }
                // Zero is accepted and only negative values are rejected; for example -5 gives the
                // message versionDate=-5. The manager is still null at this point, so the cleanup
                // skips rollback, updateResult and disconnect, but the notification is still sent.
                if (versionDate < 0) {
                    throw new IllegalArgumentException("versionDate=" + versionDate);
                }

                // Created only after the arguments pass, so an argument error never opens a
                // repository manager that would need disconnecting.
                manager = new LifecycleRepositoryManager();
                // With auto-commit off, step writes and setNames stay pending until an explicit
                // commit, which lets the cleanup roll back a half-done attempt.
                manager.setAutoCommit( false );

                // A missing version is thrown as LifecycleVersionNotFoundException so that it
                // reaches its own handler below and yields a version-not-found result.
                if (!manager.isVersion(modelID, versionDate)) {
                    throw new LifecycleVersionNotFoundException( modelID, versionDate );
                }
                // The configuration is keyed by model and version. A null bean is reported through
                // IllegalArgumentException, so a missing configuration produces the
                // illegal-argument result.
                LifecycleAlphabloxConfigBean abxConfigBean = manager.getAlphabloxConfig( modelID, versionDate );
                if (abxConfigBean == null) {
                    throw new IllegalArgumentException("LifecycleAlphabloxConfigBean=null");
                }

                // A secure connection to Alphablox needs security to be enabled.
                if (abxConfigBean.isSecureConnection()) {
                    // LifecycleProperties.isSecurityEnabled is checked only for secure
                    // configurations. When it returns false, the ConnectorException thrown here
                    // reaches the Alphablox connector handler before any step state has been
                    // written.
                    if (!LifecycleProperties.isSecurityEnabled()) {
                        throw new ConnectorException("isSecurityEnabled=false");
                    }
                }

                // Holds the reason the step is not allowed. It stays null only when the cubes are
                // not yet recorded as created for this version and the version is installed.
                String errorMsg = null;
                // Is the alphabloxCube already created?
                if (isAlphabloxCubesCreated( modelID, versionDate, manager )) {
                    // The created check runs first, so a version that is both created and not
                    // installed reports isAlphabloxCubesCreated=true, and the installed check is
                    // never called.
                    errorMsg = "isAlphabloxCubesCreated=true";
                } else {
                    // Is the model installed?
                    if (!isInstalled( modelID, versionDate, manager )) {
                        errorMsg = "isInstalled=false";
                    }
                }

                // Only the allowed branch writes to the repository; the not-allowed branch leaves
                // doRollback false.
                if (errorMsg == null) {
                    //START TRANSACTION
                    doRollback = true;
                    // The failed mark is committed before any package is built or Alphablox is
                    // contacted. If the later work fails, the stored step state already reads as
                    // failed, and only a later committed succeeded mark replaces it.
                    manager.updateStepFailed( modelID, versionDate, "createAlphabloxCubes" );
                    manager.commit();

                    // Either package-building handler clears this flag, which skips the Alphablox
                    // calls and keeps the failed result that the handler built.
                    boolean success = true;

                    /////////////////////////
                    // 0. Build Packages   //
                    /////////////////////////

                    HashMap dropCubes = null;      // For cleaning up the old Alphablox Package
                    HashMap unionPackage = null;   // For the new package

                    // Every exception raised while building packages is caught here, including
                    // SQLException from the repository calls. Such errors therefore become a
                    // step-failed result instead of reaching the outer no-access handler, and
                    // doRollback stays true.
                    try {
                        // The same Properties object is passed to both generators and then written
                        // back with setNames, so whatever it holds after generation is what gets
                        // stored for the model.
                        final Properties names = manager.getNames(modelID);  //names stored for the model
                        // This check takes no version, unlike the gate above. When it is true, a
                        // drop package is built with getModels and getNames called with false,
                        // while the new package below calls them with true. When it is false,
                        // dropCubes stays null and nothing is removed.
                        if (isAlphabloxCubesCreated(modelID, manager)) {
                            //Generate the drop package for the cubes created before
                            dropCubes = CubeViewsGenerator.genDropUnionCubes(modelID,
                                                         getModels(modelID, versionDate, false, manager),
                                                         versionDate,
                                                         getNames(modelID, versionDate, false, manager),
                                                         names);

                        }
                        //Generate the new Alphablox cubes package based on the new models
                        unionPackage = CubeViewsGenerator.genUnionCubeViews(modelID,
                                                            getModels(modelID, versionDate, true, manager),
                                                            versionDate,
                                                            getNames(modelID, versionDate, true, manager),
                                                            names);

                        // setNames runs only after both packages were generated without error. Its
                        // write stays uncommitted until the succeeded mark is committed below, so
                        // on any later failure the cleanup rollback is requested while it is still
                        // pending.
                        manager.setNames( modelID, names ); //persist the names

                    } catch (CubeCreationException cce) {
                        // Handled the same way as the generic catch below, apart from the string
                        // passed to FFDCFilter. The cause goes to logStepFailed with a null
                        // Alphablox result, because no Alphablox call was made.
                        success=false;
                        FFDCFilter.processException( cce,
                                                     className,
                                                     "192",
                                                     this);
                        results = LifecycleHelper.logStepFailed( log,
                                                                 className,
                                                                 "createAlphabloxCubes( String, long )",
                                                                 null,
                                                                 modelID,
                                                                 versionDate,
                                                                 "createAlphabloxCubes",
                                                                 cce );
                    } catch (Exception e) {
                        // Catches anything else thrown while building packages, such as a failure
                        // inside getModels, getNames or setNames, and gives it the same
                        // step-failed result.
                        success=false;
                        FFDCFilter.processException( e,
                                                     className,
                                                     "193",
                                                     this);
                        results = LifecycleHelper.logStepFailed( log,
                                                                 className,
                                                                 "createAlphabloxCubes( String, long )",
                                                                 null,
                                                                 modelID,
                                                                 versionDate,
                                                                 "createAlphabloxCubes",
                                                                 e );
                    }

                    //////////////////////////////
                    // 1. Remove Alphablox Cubes Before Re-Create     //
                    //////////////////////////////
                    if (success) {
                        // dropCubes is non-null only when cubes were already recorded for the
                        // model and the drop package was generated, so a first creation goes
                        // straight to step 2.
                        if (dropCubes != null) {
                            // The drop package is appended to null and sent on its own, while the
                            // create call below appends unionPackage to the cubes stored for this
                            // version. Removal is ordered before creation, and both happen under
                            // the same lock.
                            LifecycleAlphabloxHandler.removeAlphabloxCubes(abxConfigBean, LifecycleZipUtilities.append(null, dropCubes));
                        }
                        ////////////////////////////////
                        // 2. Create Alphablox Cubes  //
                        ////////////////////////////////

                        // The variables in the package are replaced before it is sent.
                        LifecycleResultsBean abxReturn = LifecycleAlphabloxHandler.createAlphabloxCubes( abxConfigBean,
                                                                                    LifecycleZipUtilities.replaceVars( LifecycleZipUtilities.append( manager.getCubes(modelID, versionDate),
                                                                                                                                                     unionPackage),
                                                                                                                       schema,
                                                                                                                       abxConfigBean.getScheduleHours(),
                                                                                                                       abxConfigBean.getScheduleMinutes()) );
                        // Only a result code of exactly -1 counts as failure; any other code, for
                        // example 0, takes the succeeded branch and commits.
                        if (abxReturn.getResultCode() == -1L) {
                            // The handler's own bean and error are passed on. doRollback stays
                            // true, so the cleanup requests a rollback of the pending setNames
                            // write, while the failed mark committed earlier remains.
                            results = LifecycleHelper.logStepFailed( log,
                                                                     className,
                                                                     "createAlphabloxCubes( String, long )",
                                                                     abxReturn,
                                                                     modelID,
                                                                     versionDate,
                                                                     "createAlphabloxCubes",
                                                                     abxReturn.getError());
                        } else {
                            // The order is mark, commit, then clear doRollback. If the commit
                            // throws SQLException, doRollback is still true, so the outer
                            // handler's no-access result is rolled back and recorded instead.
                            manager.updateStepSucceeded( modelID, versionDate, "createAlphabloxCubes" );
                            manager.commit();
                            doRollback = false;
                            results = LifecycleHelper.logStepCompleted( log,
                                                                        className,
                                                                        "createAlphabloxCubes( String, long )",
                                                                        abxReturn,
                                                                        modelID,
                                                                        versionDate,
                                                                        "createAlphabloxCubes" );
                        }
                    }
                } else {
                    // The reason string set above goes into the not-allowed result. Nothing was
                    // written, so the cleanup only records the result and disconnects.
                    results = LifecycleHelper.logStepNotAllowed( log,
                                                                 className,
                                                                 "createAlphabloxCubes( String, long )",
                                                                 null,
                                                                 modelID,
                                                                 versionDate,
                                                                 "createAlphabloxCubes",
                                                                 errorMsg );
                }

            } catch (IllegalArgumentException iae) {
                // Each outer handler follows the same pattern: report the exception to FFDCFilter,
                // then build a results bean for its type through LifecycleHelper. The cleanup
                // below then records, notifies and returns that bean.
                FFDCFilter.processException( iae,
                                             className,
                                             "194",
                                             this);
                results = LifecycleHelper.logIllegalArgumentException( log,
                                                                       className,
                                                                       "createAlphabloxCubes( String, long )",
                                                                       iae );
            } catch (SQLException sqle) {
                // Covers repository failures outside package building, such as in isVersion,
                // getAlphabloxConfig, the failed-mark commit, getCubes or the final commit.
                FFDCFilter.processException( sqle,
                                             className,
                                             "195",
                                             this);
                results = LifecycleHelper.logNoAccessException( log,
                                                                className,
                                                                "createAlphabloxCubes( String, long )",
                                                                sqle );
            } catch (IOException ioe) {
                // Any IOException escaping the outer try becomes a general exception result.
                FFDCFilter.processException( ioe,
                                             className,
                                             "196",
                                             this);
                results = LifecycleHelper.logException( log,
                                                        className,
                                                        "createAlphabloxCubes( String, long )",
                                                        ioe );
            } catch (ConnectorException ce) {
                // Also receives the ConnectorException thrown above when a secure connection is
                // configured but security is off.
                FFDCFilter.processException( ce,
                                             className,
                                             "197",
                                             this);
                results = LifecycleHelper.logAlphabloxConnectorException( log,
                                                                          className,
                                                                          "createAlphabloxCubes( String, long )",
                                                                          ce );
            } catch (InstanceNotFoundException infe) {
                // Turned into the Alphablox config MBean not-found result.
                FFDCFilter.processException( infe,
                                             className,
                                             "198",
                                             this);
                results = LifecycleHelper.logAlphabloxConfigMBeanNotFound( log,
                                                                           className,
                                                                           "createAlphabloxCubes( String, long )",
                                                                           infe );
            } catch (LifecycleStepNotFoundException snfe) {
                // A LifecycleStepNotFoundException raised anywhere in the outer try gets its own
                // step-not-found result.
                FFDCFilter.processException( snfe,
                                             className,
                                             "199",
                                             this);
                results = LifecycleHelper.logStepNotFoundException( log,
                                                                    className,
                                                                    "createAlphabloxCubes( String, long )",
                                                                    snfe );
            } catch (LifecycleVersionNotFoundException vnfe) {
                // Includes the exception thrown when isVersion returns false.
                FFDCFilter.processException( vnfe,
                                             className,
                                             "200",
                                             this);
                results = LifecycleHelper.logVersionNotFoundException( log,
                                                                       className,
                                                                       "createAlphabloxCubes( String, long )",
                                                                       vnfe );
            }

            // The manager is null only when argument validation failed or its constructor threw,
            // so this block covers every case in which a repository manager was opened.
            if (manager != null) {
                // Runs after a failed Alphablox call, a package-building failure, or an exception
                // once the step was entered. The failed mark was already committed, so the
                // rollback leaves it in place.
                if (doRollback) {
                    LifecycleHelper.rollback( log,
                                              className,
                                              "createAlphabloxCubes( String, long )",
                                              results,
                                              manager );
                }
                // Called after any rollback and with whatever results were built, including
                // not-allowed and error results, so the outcome is recorded in every case that
                // reached the repository.
                LifecycleHelper.updateResult( log,
                                              className,
                                              "createAlphabloxCubes( String, long )",
                                              modelID, versionDate,
                                              "createAlphabloxCubes",
                                              results,
                                              manager);
                // The connection is released on every path that opened it, and only once the
                // result has been recorded.
                manager.disconnect();
                manager = null;
            }
            // Sent on every path, even when the arguments were invalid and the repository was
            // never touched, carrying the results bean built for that path.
            LifecycleNotifier.sendVersionNotification( modelID,
                                                       versionDate,
                                                       results,
                                                       "mon.version.createAlphabloxCubes" );
            if (log.isLoggable(Level.FINER)) {
                log.exiting(className, "createAlphabloxCubes( String, long )", results);
            }
            return results;
        }
    }



    /**
     * Runs the same step as the two-argument overload, but the Alphablox host and port come from
     * the caller instead of the stored configuration, so no configuration lookup or
     * secure-connection check is made. The config bean is built only after the packages have been
     * generated, and fixed schedule values are substituted into the package.
     */
    public LifecycleResultsBean createAlphabloxCubes(String modelID, long versionDate, String abxHost, int abxPort) {
        synchronized( lockAlphablox ) {
            if (log.isLoggable(Level.FINER)) {
                log.entering(className,
                            "createAlphabloxCubes( String, long, String, int )",
                             new Object[] { modelID, new Long(versionDate), abxHost, new Integer(abxPort) });
            }

            LifecycleResultsBean results = null;

            LifecycleRepositoryManager manager = null;
            boolean doRollback = false;
            try {
                if ((modelID == null) || ("".equals(modelID))) {
                    throw new IllegalArgumentException("modelID=" + (modelID==null?"null":"\"\""));
                }
                if (versionDate < 0) {
                    throw new IllegalArgumentException("versionDate=" + versionDate);
                }
                // A null host gives abxHost=null and an empty one gives abxHost=""; both are
                // checked before any repository access.
                if ((abxHost == null) || ("".equals(abxHost))) {
                    throw new IllegalArgumentException("abxHost=" + (abxHost==null?"null":"\"\""));
                }
                // Ports below 1 are rejected: 0 gives abxPort=0, while 1 passes. No upper bound is
                // checked here.
                if (abxPort < 1) {
                    throw new IllegalArgumentException("abxPort=" + abxPort);
                }

                // As in the other overload, the manager is opened only after all four arguments
                // pass, with auto-commit off so that step writes wait for an explicit commit.
                manager = new LifecycleRepositoryManager();
                manager.setAutoCommit( false );

                // The version must exist, but unlike the other overload no stored Alphablox
                // configuration is read or required.
                if (!manager.isVersion(modelID, versionDate)) {
                    throw new LifecycleVersionNotFoundException( modelID, versionDate );
                }

                // Uses the same gate as the other overload, with already-created checked before
                // installed.
                String errorMsg = null;
                // Is the alphabloxCube already created?
                if (isAlphabloxCubesCreated( modelID, versionDate, manager )) {
                    errorMsg = "isAlphabloxCubesCreated=true";
                } else {
                    // Is the model installed?
                    if (!isInstalled( modelID, versionDate, manager )) {
                        errorMsg = "isInstalled=false";
                    }
                }

                if (errorMsg == null) {
                    //START TRANSACTION
                    doRollback = true;
                    // The failed mark is committed before any work begins, so a later failure
                    // leaves it recorded, while doRollback stays true for the writes that follow.
                    manager.updateStepFailed( modelID, versionDate, "createAlphabloxCubes" );
                    manager.commit();

                    boolean success = true;

                    /////////////////////////
                    // 0. Build Packages   //
                    /////////////////////////

                    HashMap dropCubes = null;      // For cleaning up the old Alphablox Package
                    HashMap unionPackage = null;   // For the new package

                    // As in the other overload, every exception from package building becomes a
                    // step-failed result here, including repository errors.
                    try {
                        final Properties names = manager.getNames(modelID);  //names stored for the model
                        // This check takes no version and decides only whether a drop package is
                        // generated for cubes already recorded for the model.
                        if (isAlphabloxCubesCreated(modelID, manager)) {
                            //Generate the drop package for the cubes created before
                            dropCubes = CubeViewsGenerator.genDropUnionCubes(modelID,
                                                         getModels(modelID, versionDate, false, manager),
                                                         versionDate,
                                                         getNames(modelID, versionDate, false, manager),
                                                         names);

                        }
                        //Generate the new Alphablox cubes package based on the new models
                        unionPackage = CubeViewsGenerator.genUnionCubeViews(modelID,
                                                            getModels(modelID, versionDate, true, manager),
                                                            versionDate,
                                                            getNames(modelID, versionDate, true, manager),
                                                            names);


                        // Written only after both packages were generated, and left pending until
                        // the succeeded mark is committed.
                        manager.setNames( modelID, names ); //persist the names

                    } catch (CubeCreationException cce) {
                        // Either package handler clears success, so the config bean below is never
                        // built and Alphablox is never contacted.
                        success=false;
                        FFDCFilter.processException( cce,
                                                     className,
                                                     "201",
                                                     this);
                        results = LifecycleHelper.logStepFailed( log,
                                                                 className,
                                                                 "createAlphabloxCubes( String, long, String, int )",
                                                                 null,
                                                                 modelID,
                                                                 versionDate,
                                                                 "createAlphabloxCubes",
                                                                 cce );
                    } catch (Exception e) {
                        // Any other exception, including SQLException from the names lookup, ends
                        // here with the same step-failed result.
                        success=false;
                        FFDCFilter.processException( e,
                                                     className,
                                                     "202",
                                                     this);
                        results = LifecycleHelper.logStepFailed( log,
                                                                 className,
                                                                 "createAlphabloxCubes( String, long, String, int )",
                                                                 null,
                                                                 modelID,
                                                                 versionDate,
                                                                 "createAlphabloxCubes",
                                                                 e );
                    }

                    //////////////////////////////////
                    // 1. Remove Alphablox Cubes    //
                    //////////////////////////////////
                    if (success) {

                        // Create abxConfigBean
                        LifecycleAlphabloxConfigBean abxConfigBean = new LifecycleAlphabloxConfigBean( modelID,
                                                                                                       versionDate,
                                                                                                       abxHost,
                                                                                                       abxPort,
                                                                                                       null,
                                                                                                       null);
                        // The config bean used here is built from abxHost and abxPort with its
                        // last two fields null instead of being read from the repository, and it
                        // exists only inside this success branch.
                        if (dropCubes != null) {
                            LifecycleAlphabloxHandler.removeAlphabloxCubes(abxConfigBean, LifecycleZipUtilities.append(null, dropCubes));
                        }
                        ////////////////////////////////
                        // 2. Create Alphablox Cubes  //
                        ////////////////////////////////

                        // The variables in the package are replaced before it is sent.
                        LifecycleResultsBean abxReturn = LifecycleAlphabloxHandler.createAlphabloxCubes( abxConfigBean,
                                                                                    LifecycleZipUtilities.replaceVars( LifecycleZipUtilities.append( manager.getCubes( modelID, versionDate),
                                                                                                                                                     unionPackage),
                                                                                                                          schema,
                                                                                                                          0, 1 ));
                        // The package sent above had its variables replaced with the fixed
                        // schedule values 0 and 1, where the two-argument overload passes the
                        // configured schedule hours and minutes. A result code of -1 is again the
                        // only failure.
                        if (abxReturn.getResultCode() == -1L) {
                            // doRollback stays true, so the pending setNames write is rolled back
                            // in the cleanup.
                            results = LifecycleHelper.logStepFailed( log,
                                                                     className,
                                                                     "createAlphabloxCubes( String, long, String, int )",
                                                                     abxReturn,
                                                                     modelID,
                                                                     versionDate,
                                                                     "createAlphabloxCubes",
                                                                     abxReturn.getError());
                        } else {
                            // As in the other overload, doRollback is cleared only after the
                            // commit succeeds, so a failing commit still leads to rollback.
                            manager.updateStepSucceeded( modelID, versionDate, "createAlphabloxCubes" );
                            manager.commit();
                            doRollback = false;
                            results = LifecycleHelper.logStepCompleted( log,
                                                                        className,
                                                                        "createAlphabloxCubes( String, long, String, int )",
                                                                        abxReturn,
                                                                        modelID,
                                                                        versionDate,
                                                                        "createAlphabloxCubes" );
                        }
                    }
                } else {
                    // Nothing was written on this path, so the cleanup only records this result
                    // and disconnects.
                    results = LifecycleHelper.logStepNotAllowed( log,
                                                                 className,
                                                                 "createAlphabloxCubes( String, long, String, int )",
                                                                 null,
                                                                 modelID,
                                                                 versionDate,
                                                                 "createAlphabloxCubes",
                                                                 errorMsg );
                }

            } catch (IllegalArgumentException iae) {
                // The outer handlers mirror those of the other overload, each with its own string
                // passed to FFDCFilter.
                FFDCFilter.processException( iae,
                                             className,
                                             "203",
                                             this);
                results = LifecycleHelper.logIllegalArgumentException( log,
                                                                       className,
                                                                       "createAlphabloxCubes( String, long, String, int )",
                                                                       iae );
            } catch (SQLException sqle) {
                // Covers repository failures in isVersion, the step writes, getCubes and the
                // commits.
                FFDCFilter.processException( sqle,
                                             className,
                                             "204",
                                             this);
                results = LifecycleHelper.logNoAccessException( log,
                                                                className,
                                                                "createAlphabloxCubes( String, long, String, int )",
                                                                sqle );
            } catch (IOException ioe) {
                FFDCFilter.processException( ioe,
                                             className,
                                             "205",
                                             this);
                results = LifecycleHelper.logException( log,
                                                        className,
                                                        "createAlphabloxCubes( String, long, String, int )",
                                                        ioe );
            } catch (ConnectorException ce) {
                // Only a ConnectorException raised by a call inside the try can arrive here,
                // because this overload throws none itself.
                FFDCFilter.processException( ce,
                                             className,
                                             "206",
                                             this);
                results = LifecycleHelper.logAlphabloxConnectorException( log,
                                                                          className,
                                                                          "createAlphabloxCubes( String, long, String, int )",
                                                                          ce );
            } catch (InstanceNotFoundException infe) {
                FFDCFilter.processException( infe,
                                             className,
                                             "207",
                                             this);
                results = LifecycleHelper.logAlphabloxConfigMBeanNotFound( log,
                                                                           className,
                                                                           "createAlphabloxCubes( String, long, String, int )",
                                                                           infe );
            } catch (LifecycleStepNotFoundException snfe) {
                FFDCFilter.processException( snfe,
                                             className,
                                             "208",
                                             this);
                results = LifecycleHelper.logStepNotFoundException( log,
                                                                    className,
                                                                    "createAlphabloxCubes( String, long, String, int )",
                                                                    snfe );
            } catch (LifecycleVersionNotFoundException vnfe) {
                FFDCFilter.processException( vnfe,
                                             className,
                                             "209",
                                             this);
                results = LifecycleHelper.logVersionNotFoundException( log,
                                                                       className,
                                                                       "createAlphabloxCubes( String, long, String, int )",
                                                                       vnfe );
            }

            // The cleanup is identical to the other overload: roll back when needed, record the
            // result, then disconnect.
            if (manager != null) {
                if (doRollback) {
                    LifecycleHelper.rollback( log,
                                              className,
                                              "createAlphabloxCubes( String, long, String, int )",
                                              results,
                                              manager );
                }
                // Records the outcome for every path that opened the repository, including
                // not-allowed and error results.
                LifecycleHelper.updateResult( log,
                                              className,
                                              "createAlphabloxCubes( String, long, String, int )",
                                              modelID, versionDate,
                                              "createAlphabloxCubes",
                                              results,
                                              manager);
                manager.disconnect();
                manager = null;
            }
            // Uses the same notification topic as the other overload, so both create variants are
            // announced alike.
            LifecycleNotifier.sendVersionNotification( modelID,
                                                       versionDate,
                                                       results,
                                                       "mon.version.createAlphabloxCubes" );
            if (log.isLoggable(Level.FINER)) {
                log.exiting(className, "createAlphabloxCubes( String, long, String, int )", results);
            }
            return results;
        }
    }





    /**
     * Marks the createAlphabloxCubes step as succeeded for an installed version whose cubes are
     * not yet recorded, without building packages or contacting Alphablox. It uses the same gate
     * as the create methods, so a version already created or not installed gets a not-allowed
     * result.
     */
    public LifecycleResultsBean confirmCreateAlphabloxCubes(String modelID, long versionDate) {
        synchronized( lockAlphablox ) {
            if (log.isLoggable(Level.FINER)) {
                log.entering(className,
                             "confirmCreateAlphabloxCube( String, long )",
                             new Object[] { modelID, new Long(versionDate) } );
            }
            LifecycleResultsBean results = null;

            LifecycleRepositoryManager manager = null;
            boolean doRollback = false;
            try {
                if ((modelID == null) || ("".equals(modelID))) {
                    throw new IllegalArgumentException("modelID=" + (modelID==null?"null":"\"\""));
                }
                if (versionDate < 0) {
                    throw new IllegalArgumentException("versionDate=" + versionDate);
                }

                // Opened only after validation, with auto-commit off so that the single step write
                // takes effect only on commit.
                manager = new LifecycleRepositoryManager();
                manager.setAutoCommit( false );

                if (!manager.isVersion(modelID, versionDate)) {
                    throw new LifecycleVersionNotFoundException( modelID, versionDate );
                }

                // Set only when the step is not allowed; null means the version is installed and
                // its cubes are not yet recorded as created.
                String errorMsg = null;
                // Is the alphabloxCube created?
                if (isAlphabloxCubesCreated( modelID, versionDate, manager )) {
                    // Reported as not allowed because the step is already recorded as created; the
                    // installed check is then skipped.
                    errorMsg = "isAlphabloxCubesCreated=true";
                } else {
                    // Is the model installed?
                    if (!isInstalled( modelID, versionDate, manager )) {
                        errorMsg = "isInstalled=false";
                    }
                }

                if (errorMsg == null) {
                    // Raised before the write, so a failure in updateStepSucceeded or in commit
                    // leads to a rollback in the cleanup.
                    doRollback = true;

                    // Unlike the create methods, no failed mark is committed first, so the step
                    // state changes only if this single write commits.
                    manager.updateStepSucceeded( modelID, versionDate, "createAlphabloxCubes" );

                    manager.commit();
                    doRollback = false;
                    // The completed result carries a null Alphablox bean because no Alphablox call
                    // is made.
                    results = LifecycleHelper.logStepCompleted( log,
                                                                className,
                                                                "confirmCreateAlphabloxCube( String, long )",
                                                                null,
                                                                modelID,
                                                                versionDate,
                                                                "createAlphabloxCubes" );

                } else {

                    // Nothing was written, so this result is returned with no rollback.
                    results = LifecycleHelper.logStepNotAllowed( log,
                                                                 className,
                                                                 "confirmCreateAlphabloxCube( String, long )",
                                                                 null,
                                                                 modelID,
                                                                 versionDate,
                                                                 "createAlphabloxCubes",
                                                                 errorMsg );
                }
            } catch (IllegalArgumentException iae) {
                // Only four exception types are handled here, since this method makes no Alphablox
                // or package calls.
                FFDCFilter.processException( iae,
                                             className,
                                             "184",
                                             this);
                results = LifecycleHelper.logIllegalArgumentException( log,
                                                                       className,
                                                                       "confirmCreateAlphabloxCube( String, long )",
                                                                       iae );
            } catch (SQLException sqle) {
                FFDCFilter.processException( sqle,
                                             className,
                                             "185",
                                             this);
                results = LifecycleHelper.logNoAccessException( log,
                                                                className,
                                                                "confirmCreateAlphabloxCube( String, long )",
                                                                sqle );
            } catch (LifecycleStepNotFoundException snfe) {
                FFDCFilter.processException( snfe,
                                             className,
                                             "186",
                                             this);
                results = LifecycleHelper.logStepNotFoundException( log,
                                                                    className,
                                                                    "confirmCreateAlphabloxCube( String, long )",
                                                                    snfe );
            } catch (LifecycleVersionNotFoundException vnfe) {
                FFDCFilter.processException( vnfe,
                                             className,
                                             "187",
                                             this);
                results = LifecycleHelper.logVersionNotFoundException( log,
                                                                       className,
                                                                       "confirmCreateAlphabloxCube( String, long )",
                                                                       vnfe );
            }

            // Unlike the create methods, this cleanup makes no updateResult call; it rolls back
            // only when the write did not commit, and then disconnects.
            if (manager != null) {
                if (doRollback) {
                    LifecycleHelper.rollback( log,
                                              className,
                                              "confirmCreateAlphabloxCube( String, long )",
                                              results,
                                              manager );
                }
                manager.disconnect();
                manager = null;
            }

            // Uses the same notification topic as the create methods.
            LifecycleNotifier.sendVersionNotification( modelID,
                                                       versionDate,
                                                       results,
                                                       "mon.version.createAlphabloxCubes" );


            if (log.isLoggable(Level.FINER)) {
                log.exiting(className, "confirmCreateAlphabloxCube( String, long )", results);
            }
            return results;
        }
    }


    /**
     * Records the Alphablox cubes of a version as removed, without contacting Alphablox. The
     * createAlphabloxCubes step must already be recorded as created; that step is then marked
     * undone and removeAlphabloxCubes is marked succeeded in one transaction.
     */
    public LifecycleResultsBean confirmRemoveAlphabloxCubes(String modelID, long versionDate) {
        synchronized( lockAlphablox ) {
            if (log.isLoggable(Level.FINER)) {
                log.entering(className,
                             "confirmRemoveAlphabloxCube( String, long )",
                             new Object[] { modelID, new Long(versionDate) } );
            }
            LifecycleResultsBean results = null;

            LifecycleRepositoryManager manager = null;
            boolean doRollback = false;
            try {
                if ((modelID == null) || ("".equals(modelID))) {
                    throw new IllegalArgumentException("modelID=" + (modelID==null?"null":"\"\""));
                }
                if (versionDate < 0) {
                    throw new IllegalArgumentException("versionDate=" + versionDate);
                }

                manager = new LifecycleRepositoryManager();
                manager.setAutoCommit( false );

                // As in the other methods, a missing version goes to the version-not-found handler
                // before any step state is read.
                if (!manager.isVersion(modelID, versionDate)) {
                    throw new LifecycleVersionNotFoundException( modelID, versionDate );
                }

                String errorMsg = null;
                // Is the alphabloxCube created?
                if (!isAlphabloxCubesCreated( modelID, versionDate, manager )) {
                    // The condition is the reverse of the create gate: removal is allowed only
                    // once creation is recorded, and installation is not checked.
                    errorMsg = "isAlphabloxCubesCreated=false";
                }

                if (errorMsg == null) {
                    // Raised before the two writes, so a failure in either of them or in the
                    // commit leads to a rollback.
                    doRollback = true;

                    // Both updates stay pending and are committed together by the single commit
                    // below. If either one throws, doRollback is still true and the cleanup asks
                    // for both to be rolled back.
                    manager.updateStepUndone(      modelID, versionDate, "createAlphabloxCubes" );
                    manager.updateStepSucceeded(   modelID, versionDate, "removeAlphabloxCubes" );

                    manager.commit();
                    doRollback = false;
                    // The completed result names removeAlphabloxCubes as its step, matching the
                    // topic of the notification sent below.
                    results = LifecycleHelper.logStepCompleted( log,
                                                                className,
                                                                "confirmRemoveAlphabloxCube( String, long )",
                                                                null,
                                                                modelID,
                                                                versionDate,
                                                                "removeAlphabloxCubes" );
                } else {

                    // No write was made, so the not-allowed result leaves the stored step state
                    // unchanged.
                    results = LifecycleHelper.logStepNotAllowed( log,
                                                                 className,
                                                                 "confirmRemoveAlphabloxCube( String, long )",
                                                                 null,
                                                                 modelID,
                                                                 versionDate,
                                                                 "removeAlphabloxCubes",
                                                                 errorMsg );
                }
            } catch (IllegalArgumentException iae) {
                // Each handler reports to FFDCFilter and builds its result bean, which the cleanup
                // below then notifies and returns.
                FFDCFilter.processException( iae,
                                             className,
                                             "188",
                                             this);
                results = LifecycleHelper.logIllegalArgumentException( log,
                                                                       className,
                                                                       "confirmRemoveAlphabloxCube( String, long )",
                                                                       iae );
            } catch (SQLException sqle) {
                FFDCFilter.processException( sqle,
                                             className,
                                             "189",
                                             this);
                results = LifecycleHelper.logNoAccessException( log,
                                                                className,
                                                                "confirmRemoveAlphabloxCube( String, long )",
                                                                sqle );
            } catch (LifecycleStepNotFoundException snfe) {
                FFDCFilter.processException( snfe,
                                             className,
                                             "190",
                                             this);
                results = LifecycleHelper.logStepNotFoundException( log,
                                                                    className,
                                                                    "confirmRemoveAlphabloxCube( String, long )",
                                                                    snfe );
            } catch (LifecycleVersionNotFoundException vnfe) {
                FFDCFilter.processException( vnfe,
                                             className,
                                             "191",
                                             this);
                results = LifecycleHelper.logVersionNotFoundException( log,
                                                                       className,
                                                                       "confirmRemoveAlphabloxCube( String, long )",
                                                                       vnfe );
            }

            // As in confirmCreateAlphabloxCubes, no updateResult call is made; the cleanup only
            // rolls back when needed and disconnects.
            if (manager != null) {
                if (doRollback) {
                    LifecycleHelper.rollback( log,
                                              className,
                                              "confirmRemoveAlphabloxCube( String, long )",
                                              results,
                                              manager );
                }
                manager.disconnect();
                manager = null;
            }

            // Unlike the other three methods, this one notifies on the remove topic, on every path
            // including argument errors.
            LifecycleNotifier.sendVersionNotification( modelID,
                                                       versionDate,
                                                       results,
                                                       "mon.version.removeAlphabloxCubes" );


            if (log.isLoggable(Level.FINER)) {
                log.exiting(className, "confirmRemoveAlphabloxCube( String, long )", results);
            }
            // Always returns a bean built on one of the paths above; callers read success or
            // failure from it rather than from an exception.
            return results;
        }
    }

}
