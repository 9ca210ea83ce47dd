// Stand-in for the application-server host: the collaborator of a user MBean; holds the object
// that the MBean factory registers.
package com.ibm.websphere.management;

public class UserMBeanCollaborator extends RuntimeCollaborator {

   final Object impl;

   public UserMBeanCollaborator(Object impl) {
      this.impl = impl;
   }
}
