package com.ibm.wbimonitor.lifecycle.spi.beans;

import java.io.Serializable;

/**
 * Cube-server configuration of a model version: host and RMI port of a remote cube
 * server (none for the local one, port -1), the credentials of a secure connection and the
 * refresh schedule of the cubes (hours and minutes; 0 hours and 1 minute by default).
 */
public class LifecycleAlphabloxConfigBean implements Serializable
{
   private static final long serialVersionUID = 8725190386634059357L;

   private static final int DEFAULT_SCHEDULE_HOURS = 0;
   private static final int DEFAULT_SCHEDULE_MINUTES = 1;

   private final String modelID;
   private final long versionDate;
   private final String host;
   private final int port;
   private final String userID;
   private final String password;
   private final int scheduleHours;
   private final int scheduleMinutes;

   /**
    * The local cube server with the default schedule.
    *
    * @param modelID the model ID.
    * @param versionDate the version key.
    */
   public LifecycleAlphabloxConfigBean( String modelID, long versionDate )
   {
      this(modelID, versionDate, null, -1, null, null);
   }

   /**
    * A connection with the default schedule.
    *
    * @param modelID the model ID.
    * @param versionDate the version key.
    * @param host the host of a remote cube server, null or "" for the local one.
    * @param port the RMI port of a remote cube server, -1 for none.
    * @param userID the user ID of a secure connection, or null.
    * @param password the password of a secure connection, or null.
    */
   public LifecycleAlphabloxConfigBean( String modelID, long versionDate, String host, int port, String userID,
                                        String password )
   {
      this(modelID, versionDate, host, port, userID, password, DEFAULT_SCHEDULE_HOURS, DEFAULT_SCHEDULE_MINUTES);
   }

   /**
    * @param modelID the model ID.
    * @param versionDate the version key.
    * @param host the host of a remote cube server, null or "" for the local one.
    * @param port the RMI port of a remote cube server, -1 for none.
    * @param userID the user ID of a secure connection.
    * @param password the password of a secure connection.
    * @param scheduleHours hours of the cube refresh interval.
    * @param scheduleMinutes minutes of the cube refresh interval.
    */
   public LifecycleAlphabloxConfigBean( String modelID, long versionDate, String host, int port, String userID,
                                        String password, int scheduleHours, int scheduleMinutes )
   {
      this.modelID = modelID;
      this.versionDate = versionDate;
      this.host = host;
      this.port = port;
      this.userID = userID;
      this.password = password;
      this.scheduleHours = scheduleHours;
      this.scheduleMinutes = scheduleMinutes;
   }

   public String getModelID()
   {
      return modelID;
   }

   public long getVersionDate()
   {
      return versionDate;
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

   public int getScheduleHours()
   {
      return scheduleHours;
   }

   public int getScheduleMinutes()
   {
      return scheduleMinutes;
   }

   /**
    * @return true when nothing differs from the default configuration (local server, no
    *         credentials, default schedule); the model ID and version do not count.
    */
   public boolean isEmpty()
   {
      return blank(host) && port <= 0 && blank(userID) && blank(password)
         && scheduleHours == DEFAULT_SCHEDULE_HOURS && scheduleMinutes == DEFAULT_SCHEDULE_MINUTES;
   }

   /**
    * @return true when a host is given.
    */
   public boolean isRemoteConnection()
   {
      return !blank(host);
   }

   /**
    * @return true when the connection carries credentials (a user ID is given).
    */
   public boolean isSecureConnection()
   {
      return !blank(userID);
   }

   /**
    * The password is shown only as "****" (when one is set).
    */
   public String toString()
   {
      return "LifecycleAlphabloxConfigBean[modelID=" + modelID + " versionDate=" + versionDate + " host=" + host
         + " port=" + port + " userID=" + userID + " password=" + (blank(password) ? password : "****")
         + " scheduleHours=" + scheduleHours + " scheduleMinutes=" + scheduleMinutes + "]";
   }

   private static boolean blank( String s )
   {
      return s == null || s.length() == 0;
   }
}
