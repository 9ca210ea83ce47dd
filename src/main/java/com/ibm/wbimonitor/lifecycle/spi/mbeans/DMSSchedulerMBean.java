/*
 * Declares the operations a management client can call on the DMS schedules of model versions, in
 * three groups: reading schedule information, changing it (interval, suspend, resume, an immediate
 * run), and listing schedules across all models.
 */
package com.ibm.wbimonitor.lifecycle.spi.mbeans;

import com.ibm.wbimonitor.lifecycle.spi.beans.LifecycleResultsBean;
import com.ibm.wbimonitor.repository.beans.DmsInfoBean;

/**
 * Management interface of the DMS scheduler of the model versions. A version date of -1
 * stands for all versions of the model.
 */
public interface DMSSchedulerMBean
{
   DmsInfoBean[] getDmsInfoByModel( String modelID );
   DmsInfoBean[] getDmsInfoByVersion( String modelID, long versionDate );
   DmsInfoBean getDmsInfoByMCid( String modelID, long versionDate, String mcID );
   /**
    * Except for the run operation, which exists only per version, each ByModel operation has a
    * ByVersion twin that adds a version date.
    */
   LifecycleResultsBean setDmsIntervalByModel( String modelID, long interval );
   LifecycleResultsBean setDmsIntervalByVersion( String modelID, long versionDate, long interval );
   LifecycleResultsBean suspendDmsByModel( String modelID );
   LifecycleResultsBean suspendDmsByVersion( String modelID, long versionDate );
   LifecycleResultsBean resumeDmsByModel( String modelID );
   LifecycleResultsBean resumeDmsByVersion( String modelID, long versionDate );
   LifecycleResultsBean runDmsByVersion( String modelID, long versionDate );
   /**
    * These four take no model and return arrays drawn from every model's schedules.
    */
   DmsInfoBean[] getEnabledDmsInfo();
   DmsInfoBean[] getNewDmsInfo();
   DmsInfoBean[] getSuspendedDmsInfo();
   DmsInfoBean[] getAllDmsInfo();
}
