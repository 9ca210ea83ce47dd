package com.ibm.wbimonitor.observationmgr.spi;

import javax.management.ObjectName;

/**
 * Where a CEI configuration lives: a cluster, a cell, a node or a server. The level says which:
 * 1 cluster, 2 cell, 3 node, 4 server.
 */
public class Scope
{
    public static final int CLUSTER = 1;
    public static final int CELL = 2;
    public static final int NODE = 3;
    public static final int SERVER = 4;

    private final String cluster;
    private final String cell;
    private final String node;
    private final String server;
    private final int level;

    public Scope(String cluster, String cell, String node, String server, int level) {
        this.cluster = cluster;
        this.cell = cell;
        this.node = node;
        this.server = server;
        this.level = level;
    }

    /**
     * The scope of a configuration object, from its cell, node, server and cluster keys. The level
     * is the narrowest part named (server before cluster before node).
     */
    public Scope(ObjectName configObject) {
        cell = configObject.getKeyProperty("cell");
        node = configObject.getKeyProperty("node");
        server = configObject.getKeyProperty("server");
        cluster = configObject.getKeyProperty("cluster");
        level = server != null ? SERVER : cluster != null ? CLUSTER : node != null ? NODE : CELL;
    }

    public String getCluster() {
        return cluster;
    }

    public String getCell() {
        return cell;
    }

    public String getNode() {
        return node;
    }

    public String getServer() {
        return server;
    }

    public int getLevel() {
        return level;
    }

    public String toString() {
        return "Scope[level=" + level + ", cluster=" + cluster + ", cell=" + cell + ", node=" + node + ", server=" + server + "]";
    }
}
