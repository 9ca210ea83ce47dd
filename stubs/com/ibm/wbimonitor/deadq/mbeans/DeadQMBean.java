// Stand-in for an outside part: the monitor's dead-letter queue component, whose MBean the lifecycle runtime only activates.
package com.ibm.wbimonitor.deadq.mbeans;

/**
 * Management interface of the monitor's dead-letter queue, under which the host registers
 * the MBean. It has no operations of its own yet.
 */
public interface DeadQMBean
{
}
