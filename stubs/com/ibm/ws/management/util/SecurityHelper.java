// Stand-in for the application-server host: the invocation subject of the current thread.
package com.ibm.ws.management.util;

import javax.security.auth.Subject;

public class SecurityHelper {

   private static final ThreadLocal<Subject> invocationSubject = new ThreadLocal<>();

   public static Subject getInvocationSubject() {
      return invocationSubject.get();
   }

   public static void setInvocationSubject(Subject subject) {
      invocationSubject.set(subject);
   }
}
