// Stand-in for the application-server host: base class of a runtime component; the host
// (standin.host.Host) calls initialize, start, stop and destroy in that order.
package com.ibm.wsspi.runtime.component;

import com.ibm.ws.exception.ComponentDisabledException;
import com.ibm.ws.exception.ConfigurationError;
import com.ibm.ws.exception.ConfigurationWarning;
import com.ibm.ws.exception.RuntimeError;
import com.ibm.ws.exception.RuntimeWarning;

public abstract class WsComponentImpl {

   public void initialize(Object config) throws ConfigurationWarning, ConfigurationError, ComponentDisabledException {
   }

   public void start() throws RuntimeWarning, RuntimeError {
   }

   public void stop() {
   }

   public void destroy() {
   }
}
