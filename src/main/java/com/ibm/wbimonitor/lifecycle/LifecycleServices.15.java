/*
 * Works out, from the per-version step completion and integration state kept by a
 * LifecycleRepositoryManager, which lifecycle operations a model version may undergo, and builds
 * the inputs those operations need. register parses the raw names and options bytes, adds fixed
 * default runtime settings and hands the version to the manager together with its full ordered
 * step list. The isX queries each read one step flag or state for one version, and their
 * application-wide overloads return true if any version date passes that check. createIntegration
 * checks a requested state change against the current state and returns the beans whose target
 * states must change, while getModels and getNames gather the models and name maps of versions
 * whose schema exists.
 */
package com.ibm.wbimonitor.lifecycle;
import com.ibm.wbimonitor.lifecycle.spi.LifecycleVersionDate;
import com.ibm.wbimonitor.lifecycle.spi.beans.LifecycleCEIConfigBean;
import com.ibm.wbimonitor.lifecycle.spi.beans.LifecycleIntegrationBean;
import com.ibm.wbimonitor.lifecycle.spi.beans.LifecycleStepBean;
import com.ibm.wbimonitor.lifecycle.spi.exceptions.LifecycleModelNotFoundException;
import com.ibm.wbimonitor.lifecycle.spi.exceptions.LifecycleStepNotFoundException;
import com.ibm.wbimonitor.lifecycle.spi.exceptions.LifecycleVersionExistsException;
import com.ibm.wbimonitor.lifecycle.spi.exceptions.LifecycleVersionIntegrationException;
import com.ibm.wbimonitor.lifecycle.spi.exceptions.LifecycleVersionNotFoundException;
import com.ibm.wbimonitor.observationmgr.spi.MMManagementException;
import com.ibm.wbimonitor.schemagenerator.SchemaGenerator;
import com.ibm.websphere.management.exception.ConnectorException;
import com.ibm.ws.ffdc.FFDCFilter;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Logger;

public class LifecycleServices {

    /**
     * Serves both as the logger name and as the source id passed to FFDCFilter and
     * LifecycleHelper.logException.
     */
    private static final String className = LifecycleServices.class.getName();
    /**
     * Messages logged through this logger are resolved against the named resource bundle.
     */
    private static final Logger log = Logger.getLogger(LifecycleServices.className, "com.ibm.wbimonitor.lifecycle.i18n.messages");

    private static LifecycleServices ls = null;

    /**
     * Nothing here catches an exception, so a failing parse or a manager error such as
     * LifecycleVersionExistsException reaches the caller, and nothing is stored in that case
     * unless addVersion itself stores part of it.
     */
    private void register(
            String application,
            long versionDate,
            byte[] model,
            String label1,
            String label2,
            byte[] archive,
            byte[] namesBytes,
            byte[] script1,
            byte[] script2,
            byte[] script3,
            byte[] script4,
            byte[] optionsBytes,
            LifecycleRepositoryManager manager
    ) throws
        SQLException,
        IOException,
        LifecycleStepNotFoundException,
        LifecycleVersionExistsException,
        LifecycleVersionNotFoundException,
        LifecycleModelNotFoundException
    {
        // Null bytes give an empty Properties instead of a load; otherwise Properties.load reads
        // ISO 8859-1 key=value lines, and a read failure surfaces as the declared IOException.
        Properties names = new Properties();
        if(namesBytes != null) names.load(new ByteArrayInputStream(namesBytes));

        Properties options = new Properties();
        // Parsed the same way as names; only two keys are read below, but the whole set is also
        // passed to addVersion.
        if(optionsBytes != null) options.load(new ByteArrayInputStream(optionsBytes));

        // Default runtime settings for the new version
        Properties runtimeProperties = new Properties();
        // The options can override the processing strategy; when the bytes are null or lack the
        // key, "SerialST" is used, so options
        // "com.ibm.wbimonitor.lifecycle.deploy.ProcessingStrategy=X" store X.
        runtimeProperties.setProperty("MODEL_ProcessingStrategy",
                options.getProperty("com.ibm.wbimonitor.lifecycle.deploy.ProcessingStrategy", "SerialST"));
        // The value is copied as text without checking it, so an options value of "yes" would be
        // stored as "yes", not turned into a boolean.
        runtimeProperties.setProperty("MODEL_EventReordering",
                options.getProperty("com.ibm.wbimonitor.lifecycle.deploy.EnableEventReordering", "false"));
        // This setting and all of those after it are fixed here and cannot be overridden through
        // the options bytes.
        runtimeProperties.setProperty("MON_BatchEventSize", "100");
        runtimeProperties.setProperty("MON_OnTimeSituationInterval", "1");
        runtimeProperties.setProperty("EH_InDoubtEventsResolutionChecking", "true");
        runtimeProperties.setProperty("MON_FirstInStandOffDelay", "25000");
        runtimeProperties.setProperty("MON_LastInStandOffDelay", "10000");
        runtimeProperties.setProperty("MON_MaximumFragmentSize", "50");
        runtimeProperties.setProperty("MON_MaxFragmentEntriesInRAM", "10000");
        runtimeProperties.setProperty("MON_MessageTimeout", "5000");
        runtimeProperties.setProperty("MON_RemoteModel", "false");
        runtimeProperties.setProperty("EH_StopOnNoCorrelationException", "false");
        runtimeProperties.setProperty("EH_StopOnOneCorrelationException", "false");
        runtimeProperties.setProperty("EH_StopOnMultipleCorrelationException", "false");
        runtimeProperties.setProperty("EH_StopOnNoParentException", "true");
        runtimeProperties.setProperty("EH_StopOnMultipleParentException", "true");
        runtimeProperties.setProperty("EH_IgnoreRuntimeExceptions", "false");
        runtimeProperties.setProperty("EH_StopOnNumberOutOfRangeException", "false");
        runtimeProperties.setProperty("EH_MaximumNumberOfEventFailures", "3");
        runtimeProperties.setProperty("EH_StopOnMalformedEvent", "false");
        runtimeProperties.setProperty("EH_LostConnectionRetryDelay", "10000");
        runtimeProperties.setProperty("EH_MinTimeBasedTriggerFailuresBeforeCancelling", "20");
        runtimeProperties.setProperty("EH_MaxPercentageTimeBasedTriggerFailuresBeforeCancelling", "5");
        runtimeProperties.setProperty("EH_MaximumNumberOfNoCorrelationMatchRetryFailures", "3");
        runtimeProperties.setProperty("EH_ProcessingErrorRetryDelay", "10000");

        // Every step bean is keyed by application and versionDate. The isX methods below query
        // these names through isComplete (confirmInstall, runCreateSchemaScript,
        // runCreateDMSScript, createAlphabloxCubes, enableDashboards, moveMCInstances), so a
        // renamed step here must also be renamed there.
        manager.addVersion(
                application,
                versionDate,
                model,
                label1,
                label2,
                archive,
                names,
                script1,
                script2,
                script3,
                script4,
                options,
                runtimeProperties,
                new LifecycleStepBean[] {
                        new LifecycleStepBean(application, versionDate, "register"),
                        new LifecycleStepBean(application, versionDate, "confirmInstall"),
                        new LifecycleStepBean(application, versionDate, "runCreateSchemaScript"),
                        new LifecycleStepBean(application, versionDate, "runCreateDMSScript"),
                        new LifecycleStepBean(application, versionDate, "applyAlphabloxConfig"),
                        new LifecycleStepBean(application, versionDate, "createAlphabloxCubes"),
                        new LifecycleStepBean(application, versionDate, "enableDashboards"),
                        new LifecycleStepBean(application, versionDate, "applyCEIConfig"),
                        new LifecycleStepBean(application, versionDate, "configureCEIDistribution"),
                        new LifecycleStepBean(application, versionDate, "rebootCEI"),
                        new LifecycleStepBean(application, versionDate, "moveMCInstances"),
                        new LifecycleStepBean(application, versionDate, "integrate.configureCEI"),
                        new LifecycleStepBean(application, versionDate, "integrate.drainFET"),
                        new LifecycleStepBean(application, versionDate, "integrate.fetDrained"),
                        new LifecycleStepBean(application, versionDate, "integrate.drainQueue"),
                        new LifecycleStepBean(application, versionDate, "integrate.queueDrained"),
                        new LifecycleStepBean(application, versionDate, "integrate.bindJMS"),
                        new LifecycleStepBean(application, versionDate, "integrate.queueRecovery"),
                        new LifecycleStepBean(application, versionDate, "disableDashboards"),
                        new LifecycleStepBean(application, versionDate, "confirmUpdate"),
                        new LifecycleStepBean(application, versionDate, "applyModelGeneralProperties"),
                        new LifecycleStepBean(application, versionDate, "applyVersionGeneralProperties"),
                        new LifecycleStepBean(application, versionDate, "applyDeploymentOptions"),
                        new LifecycleStepBean(application, versionDate, "setKPICacheRefreshInterval"),
                        new LifecycleStepBean(application, versionDate, "migrateKpis"),
                        new LifecycleStepBean(application, versionDate, "removeAlphabloxCubes"),
                        new LifecycleStepBean(application, versionDate, "runDeleteSchemaScript"),
                        new LifecycleStepBean(application, versionDate, "confirmUninstall"),
                        new LifecycleStepBean(application, versionDate, "unregister"),
                        new LifecycleStepBean(application, versionDate, "purge"),
                        new LifecycleStepBean(application, versionDate, "runDeleteMCInstancesScript") });
    }

    /**
     * Returns true as soon as one version has finished confirmInstall; an application with no
     * version dates gives false.
     */
    private boolean isInstalled(
            String application,
            LifecycleRepositoryManager manager
    ) throws
        SQLException,
        LifecycleStepNotFoundException,
        LifecycleModelNotFoundException
    {
        // A null result is treated the same as an empty one, meaning there are no versions.
        long[] versionDates = manager.getVersionDates(application);
        if(versionDates != null && versionDates.length > 0) {
            for(long versionDate : versionDates)
                if(isInstalled(application, versionDate, manager)) return true;
        }
        return false;
    }

    /**
     * A version counts as installed exactly when its confirmInstall step is recorded as complete.
     */
    private boolean isInstalled(
            String application,
            long versionDate,
            LifecycleRepositoryManager manager
    ) throws
        SQLException,
        LifecycleStepNotFoundException
    {
        return manager.isComplete(
                application,
                versionDate,
                "confirmInstall");
    }

    /**
     * The schema counts as present for the application if any version has finished
     * runCreateSchemaScript, so it stays true until every such version is cleared.
     */
    private boolean isSchemaCreated(
            String application,
            LifecycleRepositoryManager manager
    ) throws
        SQLException,
        LifecycleStepNotFoundException,
        LifecycleModelNotFoundException
    {
        long[] versionDates = manager.getVersionDates(application);
        if(versionDates != null && versionDates.length > 0) {
            for(long versionDate : versionDates)
                if(isSchemaCreated(application, versionDate, manager)) return true;
        }
        return false;
    }

    /**
     * One version's schema flag; the aggregate overload, isSchemaDeletable and both getModels and
     * getNames filter versions through it.
     */
    private boolean isSchemaCreated(
            String application,
            long versionDate,
            LifecycleRepositoryManager manager
    ) throws
        SQLException,
        LifecycleStepNotFoundException
    {
        return manager.isComplete(
                application,
                versionDate,
                "runCreateSchemaScript");
    }

    /**
     * The version's own flag is ignored, so only other versions can block deletion: with versions
     * A and B both created, asking for A gives false because B still counts as created, while a
     * lone version gives true.
     */
    private boolean isSchemaDeletable(
            String application,
            long versionDate,
            LifecycleRepositoryManager manager
    ) throws
        SQLException,
        LifecycleStepNotFoundException,
        LifecycleModelNotFoundException
    {
        long[] versionDates = manager.getVersionDates(application);
        if(versionDates != null && versionDates.length > 0) {
            for(long vd : versionDates)
                if(vd != versionDate && isSchemaCreated(application, vd, manager)) {
                    return false;
                }
        }
        return true;
    }

    /**
     * Catches every exception from SchemaGenerator, logs it and records FFDC with probe "410" for
     * SQLException or "411" for anything else, then returns 0; 0 is in none of the code lists
     * below, so after a failure every isX database check returns false.
     */
    private static int getDbmsType() {
        int dbmsType = 0;
        try {
            dbmsType = SchemaGenerator.getDbmsType();
        } catch(SQLException e) {
            FFDCFilter.processException(e, className, "410");
            LifecycleHelper.logException(log, className, "getDbmsType()", e);
        } catch(Exception e) {
            FFDCFilter.processException(e, className, "411");
            LifecycleHelper.logException(log, className, "getDbmsType()", e);
        }
        return dbmsType;
    }

    /**
     * Each operand calls getDbmsType again, so the generator may be asked up to four times;
     * evaluation stops at the first match. The two codes in isDB2_ZOS are in this list too, so a
     * version counted by isDB2_ZOS always counts as DB2 here.
     */
    private static boolean isDB2() {
        return (
                getDbmsType() == 1 ||
                getDbmsType() == 4 ||
                getDbmsType() == 18 ||
                getDbmsType() == 13 );
    }

    /**
     * Checks two of the four codes that isDB2 accepts.
     */
    private static boolean isDB2_ZOS() {
        return (
                getDbmsType() == 4 ||
                getDbmsType() == 18 );
    }

    /**
     * Its two codes are in neither the DB2 list nor the Oracle list, so isDMSSupported is false
     * for them.
     */
    private static boolean isDerby() {
        return (
                getDbmsType() == 3 ||
                getDbmsType() == 17 );
    }

    /**
     * Like isDB2, each comparison repeats the getDbmsType call.
     */
    private static boolean isOracle() {
        return (
                getDbmsType() == 19 ||
                getDbmsType() == 11 ||
                getDbmsType() == 10 );
    }

    /**
     * True for any code in the isDB2 or isOracle lists; the 0 returned when the type cannot be
     * read gives false.
     */
    private static boolean isDMSSupported() {
        // DMS step not supported on Derby
        return (isDB2() || isOracle());
    }

    /**
     * DMS counts as enabled for a version once its runCreateDMSScript step is complete.
     */
    private boolean isDMSEnabled(
            String application,
            long versionDate,
            LifecycleRepositoryManager manager
    ) throws
        SQLException,
        LifecycleStepNotFoundException
    {
        return manager.isComplete(
                application,
                versionDate,
                "runCreateDMSScript");
    }

    /**
     * True if any version has created cubes; a null or empty list of version dates gives false.
     */
    private boolean isAlphabloxCubesCreated(
            String application,
            LifecycleRepositoryManager manager
    ) throws
        SQLException,
        LifecycleStepNotFoundException,
        LifecycleModelNotFoundException
    {
        long[] versionDates = manager.getVersionDates(application);
        if(versionDates != null && versionDates.length > 0) {
            for(long versionDate : versionDates)
                if(isAlphabloxCubesCreated(application, versionDate, manager)) return true;
        }
        return false;
    }

    /**
     * One version's createAlphabloxCubes flag, also used by isAlphabloxCubesDeletable for the
     * other versions.
     */
    private boolean isAlphabloxCubesCreated(
            String application,
            long versionDate,
            LifecycleRepositoryManager manager
    ) throws
        SQLException,
        LifecycleStepNotFoundException
    {
        return manager.isComplete(
                application,
                versionDate,
                "createAlphabloxCubes");
    }

    /**
     * Same rule as isSchemaDeletable: cubes may be removed for this version only when no other
     * version still has cubes created, whatever this version's own flag says.
     */
    private boolean isAlphabloxCubesDeletable(
            String application,
            long versionDate,
            LifecycleRepositoryManager manager
    ) throws
        SQLException,
        LifecycleStepNotFoundException,
        LifecycleModelNotFoundException
    {
        long[] versionDates = manager.getVersionDates(application);
        if(versionDates != null && versionDates.length > 0) {
            for(long vd : versionDates)
                if(vd != versionDate && isAlphabloxCubesCreated(application, vd, manager)) {
                    return false;
                }
        }
        return true;
    }

    /**
     * Dashboards count as enabled once enableDashboards is complete.
     */
    private boolean isDashboardsEnabled(
            String application,
            long versionDate,
            LifecycleRepositoryManager manager
    ) throws
        SQLException,
        LifecycleStepNotFoundException
    {
        return manager.isComplete(
                application,
                versionDate,
                "enableDashboards");
    }

    /**
     * A version counts as moved when its moveMCInstances step is complete or when it has no active
     * instances; because of the short-circuit the instance count is only fetched when the step is
     * incomplete, so an incomplete step with 0 active instances still gives true.
     */
    private boolean isMCInstancesMoved(
            String application,
            long versionDate,
            LifecycleRepositoryManager manager
    ) throws
        SQLException,
        LifecycleStepNotFoundException,
        LifecycleVersionNotFoundException
    {
        return manager.isComplete(
                application,
                versionDate,
                "moveMCInstances") ||
               manager.getActiveMCInstances(
                application,
                versionDate) == 0;
    }

    /**
     * Any application-level status other than exactly "Consistent" counts as active, including
     * null.
     */
    private boolean isIntegrationActive(
            String application,
            LifecycleRepositoryManager manager
    ) throws
        SQLException,
        LifecycleModelNotFoundException
    {
        return !"Consistent".equals(
                manager.getIntegrationStatus(
                        application));
    }

    /**
     * Answers whether a new integration request may start for the application.
     */
    private boolean isIntegrationAllowed(
            String application,
            long versionDate,
            String targetState,
            LifecycleRepositoryManager manager
    ) throws
        SQLException,
        LifecycleVersionNotFoundException,
        LifecycleModelNotFoundException
    {
        // This check reads the application-wide status, while the exception below reads the
        // per-version status through the two-argument getIntegrationStatus overload.
        if(!isIntegrationActive(application, manager)) return true;

        // Don't allow new integration requests as long as one cycle isn't complete
        // The exception is an inactiveRecoverable request while an activation is draining the queue
        return (
                "inactiveRecoverable".equals(targetState) &&
                "active".equals(
                        manager.getTargetState(
                                application,
                                versionDate))
        && "DrainQueue".equals(
                        manager.getIntegrationStatus(
                                application,
                                versionDate)) );
    }

    /**
     * A reboot is needed only when the application-wide status is exactly "NeedCEIReboot".
     */
    private boolean isCEIServerRebootNeeded(
            String application,
            LifecycleRepositoryManager manager
    ) throws
        SQLException,
        LifecycleModelNotFoundException
    {
        return "NeedCEIReboot".equals(
                manager.getIntegrationStatus(
                        application));
    }

    /**
     * Runs three checks in order and stops at the first failure: the config must exist, a secure
     * connection needs security enabled, and the configuration session must accept the config for
     * this version.
     */
    private void validateCEIConfig(
            String application,
            long versionDate,
            LifecycleRepositoryManager manager
    ) throws
        SQLException,
        ConnectorException,
        LifecycleVersionIntegrationException,
        LifecycleModelNotFoundException
    {
        // A missing config is reported as an integration failure for this version rather than
        // returned to the caller.
        LifecycleCEIConfigBean ceiConfigBean = manager.getCEIConfig(application);
        if(ceiConfigBean == null)
                throw new LifecycleVersionIntegrationException(application, versionDate, "LifecycleCEIConfigBean=null");

        // This mismatch is thrown as a ConnectorException, not as an integration exception, so
        // callers see a different type for it.
        if(ceiConfigBean.isSecureConnection() && !LifecycleProperties.isSecurityEnabled())
                throw new ConnectorException("isSecurityEnabled=false");

        try {
            // The failure message carries the bean's toString so the rejected settings show in the
            // exception.
            if(!MMIntegrationManager.getCEIConfigurationSession(application, manager).isValidConfiguration(application, versionDate))
                throw new LifecycleVersionIntegrationException(application, versionDate, "LifecycleCEIConfigBean="+ceiConfigBean.toString());
        } catch(MMManagementException e) {
            // Management errors from the session are wrapped, with the original kept as the cause
            // and its text as the message.
            throw new LifecycleVersionIntegrationException(application, versionDate, e.toString(), e);
        }
    }

    /**
     * Rejects the request by throwing LifecycleVersionIntegrationException; otherwise returns the
     * integration beans that end up with a non-empty target state, or null when none do.
     */
    private LifecycleIntegrationBean[] createIntegration(
            String application,
            long versionDate,
            String targetState,
            LifecycleRepositoryManager manager
    ) throws
        SQLException,
        LifecycleStepNotFoundException,
        LifecycleVersionNotFoundException,
        LifecycleModelNotFoundException,
        LifecycleVersionIntegrationException
    {
        // Development mode forbids the two targets activeNMC and inactiveRecoverable whatever the
        // current state.
        if(
                LifecycleProperties.isDevelopmentMode() && (
                        "activeNMC".equals(targetState) ||
                        "inactiveRecoverable".equals(targetState) ) ) {
            throw new LifecycleVersionIntegrationException(application, versionDate, "isDevelopmentMode=true targetState=["+targetState+"]");
        }
        // The same two targets are also refused when metadata editing is not allowed for this
        // version's stored application.
        if(
                !MMIntegrationManager.isMetadataEditAllowed(
                        manager.getApplication(application, versionDate)) &&
                ("activeNMC".equals(targetState) || "inactiveRecoverable".equals(targetState)) )
            throw new LifecycleVersionIntegrationException(application, versionDate, "isMetadataEditAllowed=false targetState=["+targetState+"]");

        // The current state decides which targets are allowed: inactive may become active, or
        // inactiveRecoverable while the version drains its queue; active may become inactive,
        // activeNMC or inactiveRecoverable; activeNMC may only become inactive;
        // inactiveRecoverable and any other state, null included, are refused.
        String currentState = manager.getCurrentState(
                application,
                versionDate);
        if("inactive".equals(currentState)) {
            // An inactive version may only be activated, or deactivated with queue recovery while draining the queue
            if(!"active".equals(targetState) &&
                    !("inactiveRecoverable".equals(targetState) &&
                            "DrainQueue".equals(
                                    manager.getIntegrationStatus(
                                            application,
                                            versionDate)) ) )
            {
                // The message names both states so the refused transition can be seen in the
                // exception.
                throw new LifecycleVersionIntegrationException(application, versionDate, "currentState=[inactive] targetState=["+targetState+"]");
            } else { // No newer version may be installed
                // This check runs for both allowed targets of an inactive version: any installed
                // version with a later date blocks the change, so version 100 with version 200
                // installed throws, and the message names 200 in raw and formatted form.
                long[] versionDates = manager.getVersionDates(application);
                if(versionDates != null && versionDates.length > 0) {
                    for(long vd : versionDates) {
                        if(vd > versionDate) {
                            if(isInstalled(application, vd, manager)) {
                                throw new LifecycleVersionIntegrationException(application, versionDate,
                                        "versionDate="+vd+" ["+LifecycleVersionDate.format(vd)+"]");
                            }
                        }
                    }
                }
            }
        } else if("active".equals(currentState)) {
            // Every other target, including "active" itself, is refused for an active version.
            if(!"inactive".equals(targetState) &&
               !"activeNMC".equals(targetState) &&
               !"inactiveRecoverable".equals(targetState) ) {
                throw new LifecycleVersionIntegrationException(application, versionDate, "currentState=[active] targetState=["+targetState+"]");
            }
        } else if("activeNMC".equals(currentState)) {
            // An activeNMC version can only be deactivated here.
            if(!"inactive".equals(targetState))
                throw new LifecycleVersionIntegrationException(application, versionDate, "currentState=[activeNMC] targetState=["+targetState+"]");
        } else if("inactiveRecoverable".equals(currentState)) {
            // No request can change an inactiveRecoverable version through this method, so its
            // state must change elsewhere.
            throw new LifecycleVersionIntegrationException(application, versionDate, "currentState=[inactiveRecoverable] targetState=["+targetState+"]");
        } else {
            // A null state is reported as "null" without brackets, so it can be told apart from a
            // state whose text is "null".
            throw new LifecycleVersionIntegrationException(application, versionDate, "currentState="+(currentState == null ? "null" : ("["+currentState+"]")));
        }

        // Handle dependent versions.
        LifecycleIntegrationBean[] integrationBeans = manager.listIntegration(application);
        // A null listing is an error, but an empty array passes and leads to a null return below.
        if(integrationBeans == null)
                throw new LifecycleVersionIntegrationException(application, versionDate, "LifecycleIntegrationBean=null");
        // Holds integration beans, not dates, despite its name; only beans with a non-empty final
        // target are added.
        Vector versionDateVec = new Vector();
        // Every bean is visited, including the requested version's own, so the checks below also
        // apply to it.
        for(LifecycleIntegrationBean integrationBean : integrationBeans) {
            // Only the requested version gets the new target here; other beans keep whatever
            // target listIntegration returned unless a rule below changes it.
            if(integrationBean.getVersionDate() == versionDate) {
                integrationBean.setTargetState(targetState);
            }
            // The predecessor rules key on the state a bean started in, not on the target it may
            // have just been given.
            String initialState = integrationBean.getInitialState();
            if("active".equals(initialState)) {
                // Activating a version turns every bean that started active into activeNMC, and
                // this is refused if metadata editing is not allowed for that bean's version.
                if("active".equals(targetState)) {
                    if(
                            !MMIntegrationManager.isMetadataEditAllowed(
                                    manager.getApplication(application, integrationBean.getVersionDate())) )
                        throw new LifecycleVersionIntegrationException(application, integrationBean.getVersionDate(), "isMetadataEditAllowed=false targetState=[activeNMC]");
                    integrationBean.setTargetState("activeNMC"); // Set status for immediate predecessor to activeNMC
                }
            } else if("inactiveRecoverable".equals(initialState)) {
                // A version that started inactiveRecoverable is replaced when another is
                // activated: it becomes inactive with the new version recorded as its replacement.
                if("active".equals(targetState)) {
                    // Must meet the criteria required for updating a predecessor
                    if(
                            !MMIntegrationManager.isMetadataEditAllowed(
                                    manager.getApplication(application, integrationBean.getVersionDate())) )
                        throw new LifecycleVersionIntegrationException(application, integrationBean.getVersionDate(), "isMetadataEditAllowed=false targetState=[inactive]");
                    // Here the schema check is on the version being activated, while the instance
                    // check below is on the predecessor.
                    if(!isSchemaCreated(application, versionDate, manager))
                        throw new LifecycleVersionIntegrationException(application, versionDate, "isSchemaCreated=false targetState=[active]");
                    // The predecessor must have moved its instances or have none active, as
                    // decided by isMCInstancesMoved.
                    if(!isMCInstancesMoved(application, integrationBean.getVersionDate(), manager))
                        throw new LifecycleVersionIntegrationException(application, versionDate, "isMCInstancesMoved=false targetState=[active]");
                    // Both setters together tie the retiring predecessor to the version that takes
                    // over from it.
                    integrationBean.setTargetState("inactive");
                    integrationBean.setReplacementVersionDate(versionDate);
                } else if("inactiveRecoverable".equals(targetState)) {
                    // A new inactiveRecoverable request clears the target of a bean that started
                    // inactiveRecoverable, and an empty target leaves the bean out of the result.
                    integrationBean.setTargetState(null);
                }
            }

            // Beans with a null or empty target are skipped and not returned.
            String finalState = integrationBean.getTargetState();
            if(finalState != null && !"".equals(finalState)) {
                // Repeats the metadata edit check for every bean ending in activeNMC or
                // inactiveRecoverable, which also covers targets that came from listIntegration
                // unchanged.
                if(
                        !MMIntegrationManager.isMetadataEditAllowed(
                                manager.getApplication(application, integrationBean.getVersionDate())) &&
                        ("activeNMC".equals(finalState) ||
                         "inactiveRecoverable".equals(finalState)) )
                    throw new LifecycleVersionIntegrationException(application, integrationBean.getVersionDate(), "isMetadataEditAllowed=false targetState=["+finalState+"]");
                // Order in the result follows the order listIntegration returned.
                versionDateVec.addElement(integrationBean);
            }
        }

        // When no bean has a target the method returns null instead of an empty array, so callers
        // must check for null.
        return versionDateVec.size() == 0 ? null : (LifecycleIntegrationBean[])versionDateVec.toArray(new LifecycleIntegrationBean[versionDateVec.size()]);
    }

    /**
     * True if any version is active or activeNMC; with no version dates it returns false.
     */
    private boolean isActive(
            String application,
            LifecycleRepositoryManager manager
    ) throws
        SQLException,
        LifecycleVersionNotFoundException,
        LifecycleModelNotFoundException
    {
        long[] versionDates = manager.getVersionDates(application);
        if(versionDates != null && versionDates.length > 0) {
            for(long versionDate : versionDates)
                if(isActive(application, versionDate, manager)) return true;
        }
        return false;
    }

    /**
     * activeNMC counts as active here, while inactiveRecoverable does not.
     */
    private boolean isActive(
            String application,
            long versionDate,
            LifecycleRepositoryManager manager
    ) throws
        SQLException,
        LifecycleVersionNotFoundException
    {
        String currentState = manager.getCurrentState(
                application,
                versionDate);
        return (
                "active".equals(currentState) ||
                "activeNMC".equals(currentState) );
    }

    /**
     * True only for the exact state "inactiveRecoverable"; a null state gives false.
     */
    private boolean isEventQueueRecoverable(
            String application,
            long versionDate,
            LifecycleRepositoryManager manager
    ) throws
        SQLException,
        LifecycleVersionNotFoundException
    {
        return "inactiveRecoverable".equals(
                        manager.getCurrentState(
                                application,
                                versionDate));
    }

    /**
     * With purge false the result holds the models of the other versions whose schema was created;
     * with purge true it holds every version's model, including versionDate's own, whatever its
     * schema state. Null dates give an empty array, and order follows getVersionDates.
     */
    private byte[][] getModels(
            String application,
            long versionDate,
            boolean purge,
            LifecycleRepositoryManager manager
    ) throws
        SQLException,
        LifecycleStepNotFoundException,
        LifecycleVersionNotFoundException,
        LifecycleModelNotFoundException
    {
        Vector vector = new Vector();

        long[] versionDates = manager.getVersionDates(application);
        if(versionDates != null) {
            for(long vd : versionDates)
                if((vd != versionDate && isSchemaCreated(application, vd, manager)) || purge) {
                    vector.addElement(manager.getModel(application, vd));
                }
        }

        return (byte[][])vector.toArray(new byte[vector.size()][]);
    }

    /**
     * Leaves out versionDate's stored model even if its schema exists and adds the given model at
     * the end: versions 1, 2 and 3 with schemas on 1 and 3 and versionDate 3 give [model of 1,
     * model].
     */
    private byte[][] getModels(
            String application,
            long versionDate,
            byte[] model,
            LifecycleRepositoryManager manager
    ) throws
        SQLException,
        LifecycleStepNotFoundException,
        LifecycleVersionNotFoundException,
        LifecycleModelNotFoundException
    {
        Vector vector = new Vector();

        long[] versionDates = manager.getVersionDates(application);
        if(versionDates != null) {
            for(long vd : versionDates) {
                if(vd != versionDate && isSchemaCreated(application, vd, manager)) {
                    vector.addElement(manager.getModel(application, vd));
                }
            }
        }
        vector.addElement(model);

        return (byte[][])vector.toArray(new byte[vector.size()][]);
    }

    /**
     * Uses the same filter as the matching getModels overload, so with the same purge flag and
     * unchanged state element i of both arrays belongs to the same version.
     */
    private Properties[] getNames(
            String application,
            long versionDate,
            boolean purge,
            LifecycleRepositoryManager manager
    ) throws
        SQLException,
        IOException,
        LifecycleStepNotFoundException,
        LifecycleVersionNotFoundException,
        LifecycleModelNotFoundException
    {
        Vector vector = new Vector();

        long[] versionDates = manager.getVersionDates(application);
        if(versionDates != null) {
            for(long vd : versionDates)
                if((vd != versionDate && isSchemaCreated(application, vd, manager)) || purge) {
                    vector.addElement(manager.getNames(application, vd));
                }
        }

        return (Properties[])vector.toArray(new Properties[vector.size()]);
    }

    /**
     * Mirrors the getModels overload that takes a model: it filters versions the same way and
     * appends the new version's names last, so the two arrays line up index for index.
     */
    private Properties[] getNames(
            String application,
            long versionDate,
            byte[] namesBytes,
            LifecycleRepositoryManager manager
    ) throws
        SQLException,
        IOException,
        LifecycleStepNotFoundException,
        LifecycleVersionNotFoundException,
        LifecycleModelNotFoundException
    {
        Vector vector = new Vector();

        long[] versionDates = manager.getVersionDates(application);
        if(versionDates != null) {
            for(long vd : versionDates) {
                if(vd != versionDate && isSchemaCreated(application, vd, manager)) {
                    vector.addElement(manager.getNames(application, vd));
                }
            }
        }
        // Null bytes still append an empty Properties, so the array length always matches that
        // getModels overload.
        Properties names = new Properties();
        // Parsed exactly as in register, so a read failure surfaces as the declared IOException.
        if(namesBytes != null) names.load(new ByteArrayInputStream(namesBytes));
        vector.addElement(names);

        return (Properties[])vector.toArray(new Properties[vector.size()]);
    }
}
