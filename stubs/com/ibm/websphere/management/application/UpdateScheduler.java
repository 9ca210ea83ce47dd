// Stand-in for the application-server host: the scheduler of an application update (a
// parameter type of the update hooks only).
package com.ibm.websphere.management.application;

public interface UpdateScheduler extends Scheduler
{
}
