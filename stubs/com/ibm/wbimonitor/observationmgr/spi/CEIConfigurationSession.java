/*
 * Stand-in for an outside part (an editing session on the CEI server's event-distribution
 * configuration). It keeps, per model version, the distribution queue the CEI server sends the
 * version's events to, in the stand-in host's kept state (HostState "distribution", across a
 * restart), so it outlives the session. Edits of a session that carries a host Session go
 * straight into the configuration (the host saves its workspace); the edits of any other session
 * wait for applyChanges. Nothing outside this JVM is contacted.
 */
package com.ibm.wbimonitor.observationmgr.spi;

import com.ibm.websphere.management.Session;

import java.util.LinkedHashMap;
import java.util.Map;

import standin.host.HostState;

public class CEIConfigurationSession
{
    /** model version ("modelID:versionDate") -> the queue the CEI server distributes its events to. */
    private static final Map<String, String> distribution = HostState.get("distribution");

    private final RemoteCell remoteCell;
    private final Scope scope;
    private final String eventGroupProfileListName;
    private Session session;
    /** Edits not applied yet, in order; a null queue removes the version's distribution. */
    private final Map<String, String> pending = new LinkedHashMap<String, String>();

    CEIConfigurationSession(RemoteCell remoteCell, Scope scope, String eventGroupProfileListName) {
        this.remoteCell = remoteCell;
        this.scope = scope;
        this.eventGroupProfileListName = eventGroupProfileListName;
    }

    /** The applied distribution queue of the version, or null (read by the tests). */
    public static String getDistributionQueue(String modelID, long versionDate) {
        return distribution.get(MonitoringModelManagement.key(modelID, versionDate));
    }

    public boolean isRemoteSession() {
        return remoteCell != null;
    }

    public void setSession(Session session) {
        this.session = session;
    }

    /**
     * Whether the configuration the session was made with can serve the model version: an event
     * group profile list is named, the scope names what its level needs and a remote cell has a
     * host and a port.
     */
    public boolean isValidConfiguration(String modelID, long versionDate) throws MMManagementException {
        if (modelID == null || modelID.length() == 0) throw new MMManagementException("modelID=" + modelID);
        boolean scopeNamed;
        switch (scope.getLevel()) {
            case Scope.CLUSTER: scopeNamed = named(scope.getCluster()); break;
            case Scope.CELL: scopeNamed = named(scope.getCell()); break;
            case Scope.NODE: scopeNamed = named(scope.getCell()) && named(scope.getNode()); break;
            case Scope.SERVER: scopeNamed = named(scope.getCell()) && named(scope.getNode()) && named(scope.getServer()); break;
            default: scopeNamed = false;
        }
        return scopeNamed && named(eventGroupProfileListName)
                && (remoteCell == null || (named(remoteCell.getHost()) && remoteCell.getPort() > 0 && remoteCell.getPort() < 65536));
    }

    public void configurePrimaryDistributionQueue(String modelID, long versionDate) throws MMManagementException {
        edit(modelID, versionDate, "primary");
    }

    public void configureAlternateDistributionQueue(String modelID, long versionDate) throws MMManagementException {
        edit(modelID, versionDate, "alternate");
    }

    /** Removes the version's distribution queue, primary or alternate. */
    public void removeDistributionQueue(String modelID, long versionDate) throws MMManagementException {
        edit(modelID, versionDate, null);
    }

    /** Removes the version's CEI configuration: its distribution and its queue binding. */
    public void uninstall(String modelID, long versionDate) throws MMManagementException {
        edit(modelID, versionDate, null);
        MonitoringModelManagement.bindings.remove(MonitoringModelManagement.key(modelID, versionDate));
        HostState.save("bindings");
    }

    /** Applies the pending edits to the configuration. */
    public synchronized void applyChanges() throws MMManagementException {
        for (Map.Entry<String, String> e : pending.entrySet()) {
            if (e.getValue() == null) distribution.remove(e.getKey()); else distribution.put(e.getKey(), e.getValue());
        }
        pending.clear();
        HostState.save("distribution");
    }

    /** Has the named CEI applications take up the applied configuration without a restart. */
    public void reloadCEIConfig(String[] ceiApplicationNames) throws MMManagementException {
        if (ceiApplicationNames == null || ceiApplicationNames.length == 0)
            throw new MMManagementException("no CEI application to reload");
        for (String name : ceiApplicationNames) if (!named(name)) throw new MMManagementException("CEI application name=" + name);
    }

    private synchronized void edit(String modelID, long versionDate, String kind) throws MMManagementException {
        String key;
        try {
            key = MonitoringModelManagement.key(modelID, versionDate);
        } catch (IllegalArgumentException e) {
            throw new MMManagementException(e.getMessage(), e);
        }
        pending.put(key, kind == null ? null : MonitoringModelManagement.queue(kind, modelID, versionDate));
        if (session != null) applyChanges();
    }

    private static boolean named(String s) {
        return s != null && s.length() > 0;
    }
}
