// Stand-in for the application-server host: an admin configuration session. The stand-in host
// has one configuration, which every session edits directly, so a session carries nothing.
package com.ibm.websphere.management;

public class Session {

   public Session() {
   }

   public Session(String userName, boolean shared) {
   }
}
