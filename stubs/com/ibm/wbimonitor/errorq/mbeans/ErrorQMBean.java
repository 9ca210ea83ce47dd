// Stand-in for an outside part: the monitor's error queue component, whose MBean the lifecycle runtime only activates.
package com.ibm.wbimonitor.errorq.mbeans;

/**
 * Management interface of the monitor's error queue (events that failed processing), under which the host registers
 * the MBean. It has no operations of its own yet.
 */
public interface ErrorQMBean
{
}
