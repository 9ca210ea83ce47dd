package com.ibm.wbimonitor.lifecycle.spi.beans;

import java.io.Serializable;
import java.util.Objects;

/**
 * Event-distribution (CEI) configuration of a model: the scope of the event server (cell, node,
 * server or cluster), its host and RMI port when it is remote (port -1 when none), the
 * credentials when the connection is secure, and the name of the event group profile list.
 */
public class LifecycleCEIConfigBean implements Serializable
{
   private static final long serialVersionUID = -5119846137213587012L;

   private final String modelID;
   private final String cell;
   private final String node;
   private final String server;
   private final String cluster;
   private final String host;
   private final int port;
   private final String userID;
   private final String password;
   private final String eventGroupListProfileName;

   /**
    * A model without CEI configuration.
    *
    * @param modelID the model ID.
    */
   public LifecycleCEIConfigBean( String modelID )
   {
      this(modelID, null, null, null, null, null, -1, null, null, null);
   }

   /**
    * @param modelID the model ID (null while the bean only carries deployment options).
    * @param cell the cell of the event server.
    * @param node the node of the event server.
    * @param server the event server.
    * @param cluster the cluster of the event server.
    * @param host the host of a remote event server, null or "" for a local one.
    * @param port the RMI port of a remote event server, -1 for none.
    * @param userID the user ID of a secure connection.
    * @param password the password of a secure connection.
    * @param eventGroupListProfileName the name of the event group profile list.
    */
   public LifecycleCEIConfigBean( String modelID, String cell, String node, String server, String cluster,
                                  String host, int port, String userID, String password, String eventGroupListProfileName )
   {
      this.modelID = modelID;
      this.cell = cell;
      this.node = node;
      this.server = server;
      this.cluster = cluster;
      this.host = host;
      this.port = port;
      this.userID = userID;
      this.password = password;
      this.eventGroupListProfileName = eventGroupListProfileName;
   }

   public String getModelID()
   {
      return modelID;
   }

   public String getCell()
   {
      return cell;
   }

   public String getNode()
   {
      return node;
   }

   public String getServer()
   {
      return server;
   }

   public String getCluster()
   {
      return cluster;
   }

   public String getHost()
   {
      return host;
   }

   public int getPort()
   {
      return port;
   }

   public String getUserID()
   {
      return userID;
   }

   public String getPassword()
   {
      return password;
   }

   public String getEventGroupListProfileName()
   {
      return eventGroupListProfileName;
   }

   /**
    * @return true when no setting is given (the model ID does not count).
    */
   public boolean isEmpty()
   {
      return blank(cell) && blank(node) && blank(server) && blank(cluster) && blank(host) && port <= 0
         && blank(userID) && blank(password) && blank(eventGroupListProfileName);
   }

   /**
    * @return true when the event server is local (no host given).
    */
   public boolean isLocalConnection()
   {
      return blank(host);
   }

   /**
    * @return true when the connection carries credentials (a user ID is given).
    */
   public boolean isSecureConnection()
   {
      return !blank(userID);
   }

   /**
    * @return true when a server is given.
    */
   public boolean isServerScope()
   {
      return !blank(server);
   }

   /**
    * @return true when a node but no server is given.
    */
   public boolean isNodeScope()
   {
      return !blank(node) && blank(server);
   }

   /**
    * @return true when a cluster but no server is given.
    */
   public boolean isClusterScope()
   {
      return !blank(cluster) && blank(server);
   }

   /**
    * Equal when all ten settings are equal; null and "" count as the same value, since the
    * repository stores a missing value as "".
    */
   public boolean equals( Object o )
   {
      if (this == o) return true;
      if (!(o instanceof LifecycleCEIConfigBean)) return false;
      LifecycleCEIConfigBean b = (LifecycleCEIConfigBean) o;
      return port == b.port && same(modelID, b.modelID) && same(cell, b.cell) && same(node, b.node)
         && same(server, b.server) && same(cluster, b.cluster) && same(host, b.host) && same(userID, b.userID)
         && same(password, b.password) && same(eventGroupListProfileName, b.eventGroupListProfileName);
   }

   public int hashCode()
   {
      return Objects.hash(norm(modelID), norm(cell), norm(node), norm(server), norm(cluster), norm(host), port,
                          norm(userID), norm(password), norm(eventGroupListProfileName));
   }

   /**
    * The password is shown only as "****" (when one is set).
    */
   public String toString()
   {
      return "LifecycleCEIConfigBean[modelID=" + modelID + " cell=" + cell + " node=" + node + " server=" + server
         + " cluster=" + cluster + " host=" + host + " port=" + port + " userID=" + userID
         + " password=" + (blank(password) ? password : "****")
         + " eventGroupListProfileName=" + eventGroupListProfileName + "]";
   }

   private static boolean blank( String s )
   {
      return s == null || s.length() == 0;
   }

   private static String norm( String s )
   {
      return s == null ? "" : s;
   }

   private static boolean same( String a, String b )
   {
      return norm(a).equals(norm(b));
   }
}
