package com.ibm.wbimonitor.lifecycle.spi;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Database context of the current thread: the JNDI name of the data source that the repository
 * access of this thread works with, from begin(String) until end().
 */
public final class LifecycleDBContext
{
   private static final String className = LifecycleDBContext.class.getName();

   private static final Logger log = Logger.getLogger(className, "com.ibm.wbimonitor.lifecycle.i18n.messages");

   /**
    * Data-source name per thread. A begin() without end() is simply overwritten by the next
    * begin(), so a constructor that fails between them leaves nothing that has to be unwound.
    */
   private static final ThreadLocal<String> dataSourceName = new ThreadLocal<String>();

   private LifecycleDBContext()
   {
   }

   /**
    * Opens the context of the current thread for the given data source.
    *
    * @param jndiName JNDI name of the data source, e.g. "jdbc/wbm/MonitorAdminDatabase".
    */
   public static void begin( String jndiName )
   {
      if (log.isLoggable(Level.FINER)) log.entering(className, "begin( String )", jndiName);
      dataSourceName.set(jndiName);
      if (log.isLoggable(Level.FINER)) log.exiting(className, "begin( String )");
   }

   /**
    * Closes the context of the current thread.
    */
   public static void end()
   {
      if (log.isLoggable(Level.FINER)) log.entering(className, "end()", dataSourceName.get());
      dataSourceName.remove();
      if (log.isLoggable(Level.FINER)) log.exiting(className, "end()");
   }
}
