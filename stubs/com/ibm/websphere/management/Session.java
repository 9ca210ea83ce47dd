// Stand-in for the application-server host: an admin configuration session (user name and
// whether it is shared); a plain holder.
package com.ibm.websphere.management;

public class Session {

   private final String userName;
   private final boolean shared;

   public Session() {
      this(System.getProperty("host.user", "admin"), false);
   }

   public Session(String userName, boolean shared) {
      this.userName = userName;
      this.shared = shared;
   }
}
