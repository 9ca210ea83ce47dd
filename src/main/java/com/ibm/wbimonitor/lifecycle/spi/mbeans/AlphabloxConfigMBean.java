package com.ibm.wbimonitor.lifecycle.spi.mbeans;

import com.ibm.wbimonitor.lifecycle.spi.beans.LifecycleResultsBean;

import java.util.Map;

/**
 * Configuration MBean of the cube server. Result code -1 means the operation failed (the cause
 * is in getError()); any other code means it succeeded.
 */
public interface AlphabloxConfigMBean
{
   /**
    * @param cubeName the cube name.
    * @param cubeDefinition the key=value settings of the cube definition ("name" = cube name).
    */
   LifecycleResultsBean createCube( String cubeName, Map cubeDefinition );

   LifecycleResultsBean startCube( String cubeName );

   LifecycleResultsBean deleteCube( String cubeName );
}
