// Stand-in for the application-server host: the install wizard's controller, handed to the
// client tasks it creates (they only pass it on).
package com.ibm.websphere.management.application.client;

public class AppDeploymentController
{
}
