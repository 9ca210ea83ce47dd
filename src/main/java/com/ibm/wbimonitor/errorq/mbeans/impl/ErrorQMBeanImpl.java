package com.ibm.wbimonitor.errorq.mbeans.impl;

import com.ibm.wbimonitor.errorq.mbeans.ErrorQMBean;

/**
 * The ErrorQ MBean that the lifecycle runtime activates at startup.
 */
public class ErrorQMBeanImpl implements ErrorQMBean
{
}
