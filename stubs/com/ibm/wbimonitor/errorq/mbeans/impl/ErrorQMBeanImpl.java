// Stand-in for an outside part: the monitor's error queue component, whose MBean the lifecycle runtime only activates.
package com.ibm.wbimonitor.errorq.mbeans.impl;

import com.ibm.wbimonitor.errorq.mbeans.ErrorQMBean;

/**
 * The ErrorQ MBean that the lifecycle runtime activates at startup.
 */
public class ErrorQMBeanImpl implements ErrorQMBean
{
}
