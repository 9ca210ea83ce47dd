package com.ibm.wbimonitor.lifecycle.mbeans;

import com.ibm.wbimonitor.lifecycle.LifecycleHelper;
import com.ibm.wbimonitor.lifecycle.LifecycleMessages;
import com.ibm.wbimonitor.lifecycle.LifecycleRepositoryManager;
import com.ibm.wbimonitor.lifecycle.spi.beans.LifecycleResultsBean;
import com.ibm.wbimonitor.lifecycle.spi.exceptions.LifecycleModelNotFoundException;
import com.ibm.wbimonitor.lifecycle.spi.exceptions.LifecycleVersionNotFoundException;
import com.ibm.wbimonitor.lifecycle.spi.mbeans.DMSSchedulerMBean;
import com.ibm.wbimonitor.repository.DmsAccess;
import com.ibm.wbimonitor.repository.beans.DmsInfoBean;
import com.ibm.ws.ffdc.FFDCFilter;

import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Each operation opens its own DmsAccess, and the version-scoped operations also open a
 * LifecycleRepositoryManager. Both are closed before the method returns, so nothing is held in
 * fields between calls. IllegalArgumentException, the not-found exceptions and SQLException are
 * logged and reported through the return value rather than thrown.
 */
public class DMSSchedulerMBeanImpl implements DMSSchedulerMBean {

    public final static String COPYRIGHT = "(C) Copyright Acme Ltd 2007.";

    private static final String className = DMSSchedulerMBeanImpl.class.getName();

    /**
     * The logger is bound to the lifecycle message resource bundle, so message keys logged through
     * it are resolved against that bundle.
     */
    private static final Logger log = Logger.getLogger(className,
            LifecycleMessages.MESSAGE_BUNDLE);

    /**
     * Returns information about DMS schedules for all MCs within a model.
     */
    public DmsInfoBean[] getDmsInfoByModel(String modelID) {
        // The FINER guard avoids building the argument array when entry tracing is off.
        if (log.isLoggable(Level.FINER))
            log.entering(className, "getDmsInfoByModel( String )",
                    new Object[] { modelID });

        // -1 is the sentinel for every version of the model. With it, only the model's existence
        // is checked, and -1 is then passed unchanged to DmsAccess.
        DmsInfoBean[] dmsInfoList = getDmsInfoByVersion(modelID, -1);

        if (log.isLoggable(Level.FINER))
            log.exiting(className, "getDmsInfoByModel( String )", dmsInfoList);
        return dmsInfoList;
    }

    /**
     * Returns information about DMS schedules for all MCs within a model
     * version.
     */
    public DmsInfoBean[] getDmsInfoByVersion(String modelID, long versionDate) {
        // The guard also keeps the Long boxing of versionDate out of the normal path.
        if (log.isLoggable(Level.FINER))
            log.entering(className, "getDmsInfoByVersion( String, long )",
                    new Object[] { modelID, new Long(versionDate) });

        DmsInfoBean[] dmsInfoList = null;

        // Make sure we have connections embedded in our local variables so we
        // can ensure they
        // get closed if an exception occurs. We'll do that explicitly later if
        // no exception.
        LifecycleRepositoryManager repositoryManager = null;
        DmsAccess dmsAccess = null;

        try {
            // Check parameters
            if ((modelID == null) || ("".equals(modelID)))
                throw new IllegalArgumentException(
                        "modelID=" + ((modelID == null) ? "null" : "\"\""));
            // Anything below -1 is rejected. -1 means the whole model, and 0 or above names a
            // specific version date. For example, -2 is logged as an illegal argument and the
            // method returns null.
            if (versionDate < -1)
                throw new IllegalArgumentException(
                        "versionDate=" + versionDate);
            // Check that the model and version exist.
            repositoryManager = new LifecycleRepositoryManager();
            // Auto-commit is turned off before the existence checks are run against the
            // repository.
            repositoryManager.setAutoCommit(false);
            // The sentinel decides which existence check runs. -1 checks only that the model
            // exists, and any other value checks the exact model/version pair. Each check throws
            // its own not-found exception so the matching catch block logs the right message.
            if (versionDate == -1) {
                if (!repositoryManager.isModel(modelID))
                    throw new LifecycleModelNotFoundException(modelID);
            } else {
                if (!repositoryManager.isVersion(modelID, versionDate))
                    throw new LifecycleVersionNotFoundException(modelID,
                            versionDate);
            }
            // Release the connection to repository manager as soon as
            // possible.
            repositoryManager.disconnect();
            // Clearing the reference right after disconnecting stops the cleanup after the catch
            // blocks from disconnecting a second time. Every "= null" that follows a close or
            // disconnect in this class serves the same purpose.
            repositoryManager = null;
            // Get the info from DMS table for all MCs in model.
            dmsAccess = new DmsAccess();
            // The repository connection has already been released at this point, so this method
            // never holds both connections at once.
            dmsInfoList = dmsAccess.getDMSInfoByModelVersion(modelID,
                    versionDate);

            // We'll close the dms access object now.
            dmsAccess.closeConnection();
            dmsAccess = null;
        } catch (IllegalArgumentException e) {
            // Each catch site in this class passes its own FFDC probe id, from 101 through 126. A
            // new catch block needs an unused id so its FFDC records can be told apart from the
            // others.
            FFDCFilter.processException(e, className, "101", this);
            // The results bean returned by the helper is discarded here. On any caught failure
            // this method returns null rather than a results bean.
            LifecycleHelper.logIllegalArgumentException(log, className,
                    "getDmsInfoByVersion( String, long )", e);
        } catch (LifecycleVersionNotFoundException e) {
            FFDCFilter.processException(e, className, "102", this);
            LifecycleHelper.logVersionNotFoundException(log, className,
                    "getDmsInfoByVersion( String, long )", e);
        } catch (LifecycleModelNotFoundException e) {
            FFDCFilter.processException(e, className, "103", this);
            LifecycleHelper.logModelNotFoundException(log, className,
                    "getDmsInfoByVersion( String, long )", e);
        } catch (SQLException e) {
            // The SQLException sites omit the "this" argument that the other catch sites pass to
            // FFDC.
            FFDCFilter.processException(e, className, "104");
            LifecycleHelper.logNoAccessException(log, className,
                    "getDmsInfoByVersion( String, long )", e);
        }

        // Close the DMS access object if it's still open.
        if (dmsAccess != null) {
            dmsAccess.closeConnection();
            dmsAccess = null;
        }
        // Close the repository manager if it's still open.
        if (repositoryManager != null) {
            // The repository manager is still set only if a check or disconnect failed before it
            // was cleared.
            repositoryManager.disconnect();
            repositoryManager = null;
        }

        if (log.isLoggable(Level.FINER))
            log.exiting(className, "getDmsInfoByVersion( String, long )",
                    dmsInfoList);
        return dmsInfoList;
    }

    /**
     * Returns information about DMS schedules for a specific monitor context in
     * a specific model version.
     */
    public DmsInfoBean getDmsInfoByMCid(String modelID, long versionDate,
            String mcID) {
        if (log.isLoggable(Level.FINER))
            log.entering(className, "getDmsInfoByMCid( String, long, String )",
                    new Object[] { modelID, new Long(versionDate), mcID });

        // This stays null if validation fails or the query throws SQLException.
        DmsInfoBean dmsInfo = null;

        // Make sure we have connections embedded in our local variables so we
        // can ensure they
        // get closed if an exception occurs. We'll do that explicitly later if
        // no exception.
        DmsAccess dmsAccess = null;

        try {
            // Check parameters
            if ((modelID == null) || ("".equals(modelID)))
                throw new IllegalArgumentException(
                        "modelID=" + ((modelID == null) ? "null" : "\"\""));
            // Unlike the version-scoped methods, -1 is not accepted here, so the lowest allowed
            // versionDate is 0. A lookup for one MC always names a concrete version date.
            if (versionDate < 0)
                throw new IllegalArgumentException(
                        "versionDate=" + versionDate);
            // mcID gets the same null-or-empty check as modelID, and the message shows which of
            // the two cases occurred.
            if ((mcID == null) || ("".equals(mcID)))
                throw new IllegalArgumentException(
                        "mcID=" + ((mcID == null) ? "null" : "\"\""));

            // Get the info for the given MC.
            dmsAccess = new DmsAccess();
            // Only DmsAccess is opened in this method. No repository manager is created and there
            // is no model or version existence check, so not-found exceptions cannot occur and
            // only two catch blocks are needed.
            dmsInfo = dmsAccess.getDMSInfoByModelIdAndMcIdAndVersion(modelID,
                    mcID, versionDate);

            // We'll close the dms access object now.
            dmsAccess.closeConnection();
            dmsAccess = null;

        } catch (IllegalArgumentException e) {
            FFDCFilter.processException(e, className, "105", this);
            LifecycleHelper.logIllegalArgumentException(log, className,
                    "getDmsInfoByMCid( String, long, String )", e);
        } catch (SQLException e) {
            FFDCFilter.processException(e, className, "106");
            LifecycleHelper.logNoAccessException(log, className,
                    "getDmsInfoByMCid( String, long, String )", e);
        }

        // Close the DMS access object if it's still open.
        if (dmsAccess != null) {
            dmsAccess.closeConnection();
            dmsAccess = null;
        }

        if (log.isLoggable(Level.FINER))
            log.exiting(className, "getDmsInfoByMCid( String, long, String )",
                    dmsInfo);
        return dmsInfo;
    }

    /**
     * Sets the DMS interval for all MCs within all versions of a model.
     */
    public LifecycleResultsBean setDmsIntervalByModel(String modelID,
            long interval) {
        if (log.isLoggable(Level.FINER))
            log.entering(className, "setDmsIntervalByModel( String, long )",
                    new Object[] { modelID, new Long(interval) });

        // Passing -1 applies the new interval to every version of the model, as described for the
        // sentinel in setDmsIntervalByVersion.
        LifecycleResultsBean results = setDmsIntervalByVersion(modelID, -1,
                interval);

        if (log.isLoggable(Level.FINER))
            log.exiting(className, "setDmsIntervalByModel( String, long )",
                    results);
        return results;
    }

    /**
     * Sets the DMS interval for all MCs within a model version to a new value.
     */
    public LifecycleResultsBean setDmsIntervalByVersion(String modelID,
            long versionDate, long interval) {
        if (log.isLoggable(Level.FINER))
            log.entering(className,
                    "setDmsIntervalByVersion( String, long, long )",
                    new Object[] { modelID, new Long(versionDate),
                            new Long(interval) });

        LifecycleResultsBean results = null;

        // Make sure we have connections embedded in our local variables so we
        // can ensure they
        // get closed if an exception occurs. We'll do that explicitly later if
        // no exception.
        LifecycleRepositoryManager repositoryManager = null;
        DmsAccess dmsAccess = null;

        try {
            // Check parameters
            if ((modelID == null) || ("".equals(modelID)))
                throw new IllegalArgumentException(
                        "modelID=" + ((modelID == null) ? "null" : "\"\""));
            // The same range as the other version-scoped methods: -1 means the whole model, and
            // any value below -1 is rejected.
            if (versionDate < -1)
                throw new IllegalArgumentException(
                        "versionDate=" + versionDate);
            // Zero is accepted; only negative intervals are rejected.
            if (interval < 0)
                throw new IllegalArgumentException("interval=" + interval);

            // Check that the model and version exist.
            repositoryManager = new LifecycleRepositoryManager();
            repositoryManager.setAutoCommit(false);
            if (versionDate == -1) {
                if (!repositoryManager.isModel(modelID))
                    throw new LifecycleModelNotFoundException(modelID);
            } else {
                if (!repositoryManager.isVersion(modelID, versionDate))
                    throw new LifecycleVersionNotFoundException(modelID,
                            versionDate);
            }
            // Release the connection to repository manager as soon as
            // possible.
            repositoryManager.disconnect();
            repositoryManager = null;

            // Change the interval for all MCs in in model version.
            dmsAccess = new DmsAccess();
            // versionDate may still be -1 here, in which case DmsAccess receives the sentinel and
            // the change covers every version of the model.
            dmsAccess.setMcIntervalByModeldVersion(modelID, versionDate,
                    interval);

            // We'll close the dms access object now.
            dmsAccess.closeConnection();
            dmsAccess = null;

            // This is reached only when the update and the close both returned normally.
            results = new LifecycleResultsBean(1);
        } catch (IllegalArgumentException e) {
            FFDCFilter.processException(e, className, "107", this);
            // Unlike the query methods, the write methods keep the bean built by the
            // LifecycleHelper log call and return it. Every catch block assigns results, so a
            // caught failure never leaves results null.
            results = LifecycleHelper.logIllegalArgumentException(log,
                    className, "setDmsIntervalByVersion( String, long, long )",
                    e);
        } catch (LifecycleVersionNotFoundException e) {
            FFDCFilter.processException(e, className, "108", this);
            results = LifecycleHelper.logVersionNotFoundException(log,
                    className, "setDmsIntervalByVersion( String, long, long )",
                    e);
        } catch (LifecycleModelNotFoundException e) {
            FFDCFilter.processException(e, className, "109", this);
            results = LifecycleHelper.logModelNotFoundException(log, className,
                    "setDmsIntervalByVersion( String, long, long )", e);
        } catch (SQLException e) {
            FFDCFilter.processException(e, className, "110");
            results = LifecycleHelper.logNoAccessException(log, className,
                    "setDmsIntervalByVersion( String, long, long )", e);
        }

        // Close the DMS access object if it's still open.
        if (dmsAccess != null) {
            dmsAccess.closeConnection();
            dmsAccess = null;
        }
        // Close the repository manager if it's still open.
        if (repositoryManager != null) {
            repositoryManager.disconnect();
            repositoryManager = null;
        }

        if (log.isLoggable(Level.FINER))
            log.exiting(className,
                    "setDmsIntervalByVersion( String, long, long )", results);
        return results;
    }

    /**
     * Suspends the DMS for all MCs within all versions of a model.
     */
    public LifecycleResultsBean suspendDmsByModel(String modelID) {
        if (log.isLoggable(Level.FINER))
            log.entering(className, "suspendDmsByModel( String )",
                    new Object[] { modelID });

        // Passing -1 suspends DMS for every version of the model.
        LifecycleResultsBean results = suspendDmsByVersion(modelID, -1);

        if (log.isLoggable(Level.FINER))
            log.exiting(className, "suspendDmsByModel( String )", results);
        return results;
    }

    /**
     * Suspends the DMS for all MCs within a model version.
     */
    public LifecycleResultsBean suspendDmsByVersion(String modelID,
            long versionDate) {
        if (log.isLoggable(Level.FINER))
            log.entering(className, "suspendDmsByVersion( String, long )",
                    new Object[] { modelID, new Long(versionDate) });

        LifecycleResultsBean results = null;

        // Make sure we have connections embedded in our local variables so we
        // can ensure they
        // get closed if an exception occurs. We'll do that explicitly later if
        // no exception.
        LifecycleRepositoryManager repositoryManager = null;
        DmsAccess dmsAccess = null;

        try {
            // Check parameters
            if ((modelID == null) || ("".equals(modelID)))
                throw new IllegalArgumentException(
                        "modelID=" + ((modelID == null) ? "null" : "\"\""));
            if (versionDate < -1)
                throw new IllegalArgumentException(
                        "versionDate=" + versionDate);
            // Check that the model and version exist.
            repositoryManager = new LifecycleRepositoryManager();
            repositoryManager.setAutoCommit(false);
            if (versionDate == -1) {
                if (!repositoryManager.isModel(modelID))
                    throw new LifecycleModelNotFoundException(modelID);
            } else {
                if (!repositoryManager.isVersion(modelID, versionDate))
                    throw new LifecycleVersionNotFoundException(modelID,
                            versionDate);
            }
            // Release the connection to repository manager as soon as
            // possible.
            repositoryManager.disconnect();
            repositoryManager = null;
            // Suspend DMS for all MCs in model version.
            dmsAccess = new DmsAccess();
            // versionDate may be the -1 sentinel, which is passed through unchanged.
            dmsAccess.suspendModelDMS(modelID, versionDate);

            // We'll close the dms access object now.
            dmsAccess.closeConnection();
            dmsAccess = null;

            results = new LifecycleResultsBean(1);
        } catch (IllegalArgumentException e) {
            FFDCFilter.processException(e, className, "111", this);
            results = LifecycleHelper.logIllegalArgumentException(log,
                    className, "suspendDmsByVersion( String, long )", e);
        } catch (LifecycleVersionNotFoundException e) {
            FFDCFilter.processException(e, className, "112", this);
            results = LifecycleHelper.logVersionNotFoundException(log,
                    className, "suspendDmsByVersion( String, long )", e);
        } catch (LifecycleModelNotFoundException e) {
            FFDCFilter.processException(e, className, "113", this);
            results = LifecycleHelper.logModelNotFoundException(log, className,
                    "suspendDmsByVersion( String, long )", e);
        } catch (SQLException e) {
            FFDCFilter.processException(e, className, "114");
            results = LifecycleHelper.logNoAccessException(log, className,
                    "suspendDmsByVersion( String, long )", e);
        }

        // Close the DMS access object if it's still open.
        if (dmsAccess != null) {
            dmsAccess.closeConnection();
            dmsAccess = null;
        }
        // Close the repository manager if it's still open.
        if (repositoryManager != null) {
            repositoryManager.disconnect();
            repositoryManager = null;
        }

        if (log.isLoggable(Level.FINER))
            log.exiting(className, "suspendDmsByVersion( String, long )",
                    results);
        return results;
    }

    /**
     * Resumes the DMS for all MCs within all versions of a model.
     */
    public LifecycleResultsBean resumeDmsByModel(String modelID) {
        if (log.isLoggable(Level.FINER))
            log.entering(className, "resumeDmsByModel( String )",
                    new Object[] { modelID });

        // Passing -1 resumes DMS for every version of the model.
        LifecycleResultsBean results = resumeDmsByVersion(modelID, -1);

        if (log.isLoggable(Level.FINER))
            log.exiting(className, "resumeDmsByModel( String )", results);
        return results;
    }

    /**
     * Resumes the DMS for all MCs within a model version.
     */
    public LifecycleResultsBean resumeDmsByVersion(String modelID,
            long versionDate) {
        if (log.isLoggable(Level.FINER))
            log.entering(className, "resumeDmsByVersion( String, long )",
                    new Object[] { modelID, new Long(versionDate) });

        LifecycleResultsBean results = null;

        // Make sure we have connections embedded in our local variables so we
        // can ensure they
        // get closed if an exception occurs. We'll do that explicitly later if
        // no exception.
        LifecycleRepositoryManager repositoryManager = null;
        DmsAccess dmsAccess = null;

        try {
            // Check parameters
            if ((modelID == null) || ("".equals(modelID)))
                throw new IllegalArgumentException(
                        "modelID=" + ((modelID == null) ? "null" : "\"\""));
            if (versionDate < -1)
                throw new IllegalArgumentException(
                        "versionDate=" + versionDate);
            // Check that the model and version exist.
            repositoryManager = new LifecycleRepositoryManager();
            repositoryManager.setAutoCommit(false);
            if (versionDate == -1) {
                if (!repositoryManager.isModel(modelID))
                    throw new LifecycleModelNotFoundException(modelID);
            } else {
                if (!repositoryManager.isVersion(modelID, versionDate))
                    throw new LifecycleVersionNotFoundException(modelID,
                            versionDate);
            }
            // Release the connection to repository manager as soon as
            // possible.
            repositoryManager.disconnect();
            repositoryManager = null;
            // Resume the DMS for all MCs in the model version.
            dmsAccess = new DmsAccess();
            // As with suspend, the -1 sentinel is passed straight to DmsAccess.
            dmsAccess.unsuspendModelDMS(modelID, versionDate);

            // We'll close the dms access object now.
            dmsAccess.closeConnection();
            dmsAccess = null;

            results = new LifecycleResultsBean(1);
        } catch (IllegalArgumentException e) {
            FFDCFilter.processException(e, className, "115", this);
            results = LifecycleHelper.logIllegalArgumentException(log,
                    className, "resumeDmsByVersion( String, long )", e);
        } catch (LifecycleVersionNotFoundException e) {
            FFDCFilter.processException(e, className, "116", this);
            results = LifecycleHelper.logVersionNotFoundException(log,
                    className, "resumeDmsByVersion( String, long )", e);
        } catch (LifecycleModelNotFoundException e) {
            FFDCFilter.processException(e, className, "117", this);
            results = LifecycleHelper.logModelNotFoundException(log, className,
                    "resumeDmsByVersion( String, long )", e);
        } catch (SQLException e) {
            FFDCFilter.processException(e, className, "118");
            results = LifecycleHelper.logNoAccessException(log, className,
                    "resumeDmsByVersion( String, long )", e);
        }

        // Close the DMS access object if it's still open.
        if (dmsAccess != null) {
            dmsAccess.closeConnection();
            dmsAccess = null;
        }
        // Close the repository manager if it's still open.
        if (repositoryManager != null) {
            repositoryManager.disconnect();
            repositoryManager = null;
        }

        if (log.isLoggable(Level.FINER))
            log.exiting(className, "resumeDmsByVersion( String, long )",
                    results);
        return results;
    }

    /**
     * Runs the DMS for all MCs within a model version one time immediately.
     */
    public LifecycleResultsBean runDmsByVersion(String modelID,
            long versionDate) {
        if (log.isLoggable(Level.FINER))
            log.entering(className, "runDmsByVersion( String, long )",
                    new Object[] { modelID, new Long(versionDate) });

        LifecycleResultsBean results = null;

        // Make sure we have connections embedded in our local variables so we
        // can ensure they
        // get closed if an exception occurs. We'll do that explicitly later if
        // no exception.
        LifecycleRepositoryManager repositoryManager = null;
        DmsAccess dmsAccess = null;

        try {
            // Check parameters
            if ((modelID == null) || ("".equals(modelID)))
                throw new IllegalArgumentException(
                        "modelID=" + ((modelID == null) ? "null" : "\"\""));
            // -1 is accepted here too, so a single run can cover every version even though there
            // is no ByModel wrapper for it.
            if (versionDate < -1)
                throw new IllegalArgumentException(
                        "versionDate=" + versionDate);
            // Check that the model and version exist.
            repositoryManager = new LifecycleRepositoryManager();
            repositoryManager.setAutoCommit(false);
            if (versionDate == -1) {
                if (!repositoryManager.isModel(modelID))
                    throw new LifecycleModelNotFoundException(modelID);
            } else {
                if (!repositoryManager.isVersion(modelID, versionDate))
                    throw new LifecycleVersionNotFoundException(modelID,
                            versionDate);
            }
            // Release the connection to repository manager as soon as
            // possible.
            repositoryManager.disconnect();
            repositoryManager = null;
            // Invoke the DMS for all MCs in the model version.
            dmsAccess = new DmsAccess();
            // The DMS is invoked only after the model or version has been confirmed to exist and
            // the repository connection has been released.
            dmsAccess.invokeModelDMS(modelID, versionDate);

            // We'll close the dms access object now.
            dmsAccess.closeConnection();
            dmsAccess = null;

            results = new LifecycleResultsBean(1);
        } catch (IllegalArgumentException e) {
            FFDCFilter.processException(e, className, "119", this);
            results = LifecycleHelper.logIllegalArgumentException(log,
                    className, "runDmsByVersion( String, long )", e);
        } catch (LifecycleVersionNotFoundException e) {
            FFDCFilter.processException(e, className, "120", this);
            results = LifecycleHelper.logVersionNotFoundException(log,
                    className, "runDmsByVersion( String, long )", e);
        } catch (LifecycleModelNotFoundException e) {
            FFDCFilter.processException(e, className, "121", this);
            results = LifecycleHelper.logModelNotFoundException(log, className,
                    "runDmsByVersion( String, long )", e);
        } catch (SQLException e) {
            FFDCFilter.processException(e, className, "122");
            results = LifecycleHelper.logNoAccessException(log, className,
                    "runDmsByVersion( String, long )", e);
        }

        // Close the DMS access object if it's still open.
        if (dmsAccess != null) {
            dmsAccess.closeConnection();
            dmsAccess = null;
        }
        // Close the repository manager if it's still open.
        if (repositoryManager != null) {
            repositoryManager.disconnect();
            repositoryManager = null;
        }

        if (log.isLoggable(Level.FINER))
            log.exiting(className, "runDmsByVersion( String, long )", results);
        return results;
    }

    /**
     * Gets the DMS information about all MCs that have DMS enabled.
     */
    public DmsInfoBean[] getEnabledDmsInfo() {
        if (log.isLoggable(Level.FINER))
            log.entering(className, "getEnabledDmsInfo( )");

        // This stays null when the query throws SQLException.
        DmsInfoBean[] dmsInfo = null;

        // Make sure we have the dms connection embedded in our local variable
        // so we can ensure it
        // gets closed if an exception occurs. We'll do that explicitly later if
        // no exception.
        DmsAccess dmsAccess = null;

        try {
            // There are no parameters to validate, so only SQLException is caught, and a failure
            // leaves dmsInfo null.
            dmsAccess = new DmsAccess();

            // Get the info about DMS enabled MCs.
            dmsInfo = dmsAccess.getDMSEnabledMCs();

            // We'll close the dms access object now.
            dmsAccess.closeConnection();
            dmsAccess = null;
        } catch (SQLException e) {
            FFDCFilter.processException(e, className, "123");
            LifecycleHelper.logNoAccessException(log, className,
                    "getEnabledDmsInfo( )", e);
        }

        // Close the DMS access object if it's still open.
        if (dmsAccess != null) {
            dmsAccess.closeConnection();
            dmsAccess = null;
        }

        if (log.isLoggable(Level.FINER))
            log.exiting(className, "getEnabledDmsInfo( )", dmsInfo);
        return dmsInfo;
    }

    /**
     * Gets a list of new, unused dms_info values.
     */
    public DmsInfoBean[] getNewDmsInfo() {
        if (log.isLoggable(Level.FINER))
            log.entering(className, "getNewDmsInfo( )");

        // This stays null when the query throws SQLException.
        DmsInfoBean[] dmsInfo = null;

        // Make sure we have the dms connection embedded in our local variable
        // so we can ensure it
        // gets closed if an exception occurs. We'll do that explicitly later if
        // no exception.
        DmsAccess dmsAccess = null;

        try {
            // As in getEnabledDmsInfo, a SQLException is logged and null is returned.
            dmsAccess = new DmsAccess();

            // Get the unused dms_info values.
            dmsInfo = dmsAccess.getNewDMSInfo();

            // We'll close the dms access object now.
            dmsAccess.closeConnection();
            dmsAccess = null;
        } catch (SQLException e) {
            FFDCFilter.processException(e, className, "124");
            LifecycleHelper.logNoAccessException(log, className,
                    "getNewDmsInfo( )", e);
        }

        // Close the DMS access object if it's still open.
        if (dmsAccess != null) {
            dmsAccess.closeConnection();
            dmsAccess = null;
        }

        if (log.isLoggable(Level.FINER))
            log.exiting(className, "getNewDmsInfo( )", dmsInfo);
        return dmsInfo;
    }

    /**
     * Gets the DMS information about all MCs that have DMS suspended.
     */
    public DmsInfoBean[] getSuspendedDmsInfo() {
        if (log.isLoggable(Level.FINER))
            log.entering(className, "getSuspendedDmsInfo( )");

        DmsInfoBean[] dmsInfo = null;

        // Make sure we have the dms connection embedded in our local variable
        // so we can ensure it
        // gets closed if an exception occurs. We'll do that explicitly later if
        // no exception.
        DmsAccess dmsAccess = null;

        try {
            // As in getEnabledDmsInfo, a SQLException is logged and null is returned.
            dmsAccess = new DmsAccess();

            // Get the info about DMS suspended MCs.
            dmsInfo = dmsAccess.getSuspendedDMSInfo();

            // We'll close the dms access object now.
            dmsAccess.closeConnection();
            dmsAccess = null;
        } catch (SQLException e) {
            FFDCFilter.processException(e, className, "125");
            LifecycleHelper.logNoAccessException(log, className,
                    "getSuspendedDmsInfo( )", e);
        }

        // Close the DMS access object if it's still open.
        if (dmsAccess != null) {
            dmsAccess.closeConnection();
            dmsAccess = null;
        }

        if (log.isLoggable(Level.FINER))
            log.exiting(className, "getSuspendedDmsInfo( )", dmsInfo);
        return dmsInfo;
    }

    /**
     * Returns information about DMS schedules for all MCs, active or
     * suspended.
     */
    public DmsInfoBean[] getAllDmsInfo() {
        if (log.isLoggable(Level.FINER))
            log.entering(className, "getAllDmsInfo( )");

        // This stays null if a query throws, or if both queries return null.
        DmsInfoBean[] dmsInfo = null;

        // Make sure we have the dms connection embedded in our local variable
        // so we can ensure it
        // gets closed if an exception occurs. We'll do that explicitly later if
        // no exception.
        DmsAccess dmsAccess = null;

        try {
            // A single connection serves both queries and is closed before the arrays are merged,
            // so the merge needs no open connection.
            dmsAccess = new DmsAccess();

            // Get the info about DMS enabled MCs and about DMS suspended MCs.
            DmsInfoBean[] dmsInfoNotSuspended = dmsAccess.getDMSEnabledMCs();
            DmsInfoBean[] dmsInfoSuspended = dmsAccess.getSuspendedDMSInfo();

            // We'll close the dms access object now.
            dmsAccess.closeConnection();
            dmsAccess = null;

            // A null from either query counts as no rows, and if both are null, dmsInfo stays
            // null. When both hold entries, the enabled ones come first and the suspended ones
            // follow. For example, 3 enabled and 2 suspended give an array of length 5, with
            // suspended entries starting at index 3.
            if (dmsInfoNotSuspended == null && dmsInfoSuspended != null)
                dmsInfo = dmsInfoSuspended;
            else if (dmsInfoNotSuspended != null && dmsInfoSuspended == null)
                dmsInfo = dmsInfoNotSuspended;
            else if (dmsInfoNotSuspended != null && dmsInfoSuspended != null) {
                // Need to concatenate the two arrays into one.
                dmsInfo = new DmsInfoBean[dmsInfoNotSuspended.length
                        + dmsInfoSuspended.length];
                System.arraycopy(dmsInfoNotSuspended, 0, dmsInfo, 0,
                        dmsInfoNotSuspended.length);
                // The destination offset is the length of the first array, so the suspended
                // entries land directly after the enabled ones without overwriting them.
                System.arraycopy(dmsInfoSuspended, 0, dmsInfo,
                        dmsInfoNotSuspended.length, dmsInfoSuspended.length);
            }
        } catch (SQLException e) {
            FFDCFilter.processException(e, className, "126");
            LifecycleHelper.logNoAccessException(log, className,
                    "getAllDmsInfo( )", e);
        }

        // Close the DMS access object if it's still open.
        if (dmsAccess != null) {
            dmsAccess.closeConnection();
            dmsAccess = null;
        }

        if (log.isLoggable(Level.FINER))
            log.exiting(className, "getAllDmsInfo( )", dmsInfo);
        return dmsInfo;
    }
}
