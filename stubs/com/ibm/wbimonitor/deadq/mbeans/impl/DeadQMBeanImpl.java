// Stand-in for an outside part: the monitor's dead-letter queue component, whose MBean the lifecycle runtime only activates.
package com.ibm.wbimonitor.deadq.mbeans.impl;

import com.ibm.wbimonitor.deadq.mbeans.DeadQMBean;

/**
 * The DeadQ MBean that the lifecycle runtime activates at startup.
 */
public class DeadQMBeanImpl implements DeadQMBean
{
}
