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

    private String cluster;
    private String cell;
    private String node;
    private String server;
    private int level;

    public Scope(String cluster, String cell, String node, String server, int level) {
        this.cluster = cluster;
        this.cell = cell;
        this.node = node;
        this.server = server;
        this.level = level;
    }

    /**
     * The scope of a configuration object: from its cell, node, server and cluster keys, or else
     * from the path of its config data id ("cells/C/nodes/N/servers/S|file#id", "cells/C/clusters/L|...").
     * The level is the narrowest part named.
     */
    public Scope(ObjectName configObject) {
        cell = configObject.getKeyProperty("cell");
        node = configObject.getKeyProperty("node");
        server = configObject.getKeyProperty("server");
        cluster = configObject.getKeyProperty("cluster");
        String id = configObject.getKeyProperty("_Websphere_Config_Data_Id");
        if (id != null) {
            String[] path = id.split("\\|")[0].split("/");
            for (int i = 0; i + 1 < path.length; i += 2) {
                if (path[i].equals("cells") && cell == null) cell = path[i + 1];
                else if (path[i].equals("nodes") && node == null) node = path[i + 1];
                else if (path[i].equals("servers") && server == null) server = path[i + 1];
                else if (path[i].equals("clusters") && cluster == null) cluster = path[i + 1];
            }
        }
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
