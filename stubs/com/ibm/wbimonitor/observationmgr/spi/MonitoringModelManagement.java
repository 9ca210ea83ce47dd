/*
 * Stand-in for an outside part (the observation manager's management of the CEI event
 * distribution and of the JMS queues that a model version's application reads). It makes CEI
 * configuration sessions and keeps which queue each model version's application is bound to, in
 * the stand-in host's kept state (HostState "bindings", across a restart). Nothing outside this
 * JVM is contacted.
 */
package com.ibm.wbimonitor.observationmgr.spi;

import java.util.Map;

import standin.host.HostState;

public class MonitoringModelManagement
{
    /** model version ("modelID:versionDate") -> the queue its application is bound to. */
    static final Map<String, String> bindings = HostState.get("bindings");

    static String key(String modelID, long versionDate) {
        if (modelID == null || modelID.length() == 0) throw new IllegalArgumentException("modelID=" + modelID);
        return modelID + ":" + versionDate;
    }

    /** The name of a model version's queue of the given kind (primary, alternate, fragmentEntry). */
    static String queue(String kind, String modelID, long versionDate) {
        return kind + ":" + key(modelID, versionDate);
    }

    /** The queue the version's application is bound to, or null (read by the tests). */
    public static String getBoundQueue(String modelID, long versionDate) {
        return bindings.get(key(modelID, versionDate));
    }

    /** A session on the CEI configuration of this cell. */
    public static CEIConfigurationSession createCEIConfigurationSession(Scope scope, String eventGroupProfileListName)
            throws MMManagementException {
        return createCEIConfigurationSession(null, scope, eventGroupProfileListName);
    }

    /** A session on the CEI configuration of a remote cell (this cell when remoteCell is null). */
    public static CEIConfigurationSession createCEIConfigurationSession(RemoteCell remoteCell, Scope scope, String eventGroupProfileListName)
            throws MMManagementException {
        if (scope == null) throw new MMManagementException("scope=null");
        return new CEIConfigurationSession(remoteCell, scope, eventGroupProfileListName);
    }

    /** Binds the version's application to its own primary queue. */
    public static void bindPrimaryQueue(String modelID, long versionDate) throws MMManagementException {
        bind(modelID, versionDate, "primary", modelID, versionDate);
    }

    /** Binds the version's application to its own alternate queue. */
    public static void bindAlternateQueue(String modelID, long versionDate) throws MMManagementException {
        bind(modelID, versionDate, "alternate", modelID, versionDate);
    }

    /** Binds the destination version's application to the primary queue of the source version. */
    public static void bindSpecifiedPrimaryQueue(String destModelID, long destVersionDate, String srcModelID, long srcVersionDate)
            throws MMManagementException {
        bind(destModelID, destVersionDate, "primary", srcModelID, srcVersionDate);
    }

    /** Binds the destination version's application to the fragment-entry queue of the source version. */
    public static void bindSpecifiedFragmentEntryQueue(String destModelID, long destVersionDate, String srcModelID, long srcVersionDate)
            throws MMManagementException {
        bind(destModelID, destVersionDate, "fragmentEntry", srcModelID, srcVersionDate);
    }

    /** Binds the version's application to the queue of the kind of the source version. */
    private static void bind(String modelID, long versionDate, String kind, String srcModelID, long srcVersionDate) throws MMManagementException {
        try {
            bindings.put(key(modelID, versionDate), queue(kind, srcModelID, srcVersionDate));
            HostState.save("bindings");
        } catch (IllegalArgumentException e) {
            throw new MMManagementException("cannot bind a " + kind + " queue: " + e.getMessage(), e);
        }
    }
}
