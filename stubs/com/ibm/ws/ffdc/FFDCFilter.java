// Stand-in for the application-server host: first-failure data capture; logs the failure with
// its source and probe id at FINE (logger com.ibm.ws.ffdc).
package com.ibm.ws.ffdc;

import java.util.logging.Level;
import java.util.logging.Logger;

public class FFDCFilter {

   private static final Logger log = Logger.getLogger("com.ibm.ws.ffdc");

   public static void processException(Throwable th, String sourceId, String probeId) {
      processException(th, sourceId, probeId, null);
   }

   public static void processException(Throwable th, String sourceId, String probeId, Object callerThis) {
      if (log.isLoggable(Level.FINE))
         log.logp(Level.FINE, sourceId, probeId, "FFDC " + sourceId + " probe " + probeId + ": " + th, th);
   }
}
