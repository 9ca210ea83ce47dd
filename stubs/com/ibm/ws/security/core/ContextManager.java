// Stand-in for the application-server host: the security context manager. The stand-in host has
// a single identity, the user of its user registry it runs as (setting host.user, default admin),
// so runAsSystem runs the action on the calling thread and rethrows its exception unchanged
// (callers catch the specific types).
package com.ibm.ws.security.core;

import java.security.PrivilegedExceptionAction;

public class ContextManager {

   @SuppressWarnings("rawtypes")
   public Object runAsSystem(PrivilegedExceptionAction action) throws Exception {
      return action.run();
   }

   /** The current user of the host's user registry. */
   public String getCurrentUser() {
      return System.getProperty("host.user", "admin");
   }
}
