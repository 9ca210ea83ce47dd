// Stand-in for the application-server host: the checked exception of its admin services.
package com.ibm.websphere.management.exception;

public class AdminException extends Exception {
   private static final long serialVersionUID = 1L;

   public AdminException(Throwable cause) {
      super(cause);
   }
}
