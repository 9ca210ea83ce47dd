// Stand-in for the application-server host: checked exception a runtime component may throw
// from its lifecycle methods.
package com.ibm.ws.exception;

public class RuntimeWarning extends Exception {
   private static final long serialVersionUID = 1L;
}
