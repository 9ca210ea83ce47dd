// Stand-in for the application-server host: hands out the security context manager.
package com.ibm.ws.security.core;

public class ContextManagerFactory {

   private static final ContextManager instance = new ContextManager();

   public static ContextManager getInstance() {
      return instance;
   }
}
