// Stand-in for the application-server host: thrown by a runtime component's initialize() to
// tell the host that the component is disabled.
package com.ibm.ws.exception;

public class ComponentDisabledException extends Exception {
   private static final long serialVersionUID = 1L;

   public ComponentDisabledException(String message) {
      super(message);
   }
}
