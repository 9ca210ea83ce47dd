package com.ibm.wbimonitor.lifecycle.spi;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Brackets the span in which the current thread opens a repository connection from the named data
 * source. The repository access takes the name itself, so the bracket is only traced.
 */
public final class LifecycleDBContext
{
   private static final String className = LifecycleDBContext.class.getName();

   private static final Logger log = Logger.getLogger(className, "com.ibm.wbimonitor.lifecycle.i18n.messages");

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
      if (log.isLoggable(Level.FINER)) log.exiting(className, "begin( String )");
   }

   /**
    * Closes the context of the current thread.
    */
   public static void end()
   {
      if (log.isLoggable(Level.FINER)) log.entering(className, "end()");
      if (log.isLoggable(Level.FINER)) log.exiting(className, "end()");
   }
}
