package com.ibm.wbimonitor.deadq.mbeans.impl;

import com.ibm.wbimonitor.deadq.mbeans.DeadQMBean;

/**
 * The DeadQ MBean that the lifecycle runtime activates at startup.
 */
public class DeadQMBeanImpl implements DeadQMBean
{
}
