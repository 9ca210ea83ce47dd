// Stand-in for the application-server host: failure of an admin connection (JMX connector).
package com.ibm.websphere.management.exception;

public class ConnectorException extends Exception {
   private static final long serialVersionUID = 1L;

   public ConnectorException(String message) {
      super(message);
   }

   public ConnectorException(String message, Throwable cause) {
      super(message, cause);
   }
}
