// Stand-in for the application-server host: the texts of a client task's wizard pages. The
// stand-in host shows no wizard pages, so it calls none of them.
package com.ibm.websphere.management.application.client;

public interface AppDeploymentMessages
{
}
