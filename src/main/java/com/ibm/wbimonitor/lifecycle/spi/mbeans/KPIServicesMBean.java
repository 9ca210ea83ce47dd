package com.ibm.wbimonitor.lifecycle.spi.mbeans;

import com.ibm.wbimonitor.lifecycle.spi.beans.LifecycleResultsBean;

import java.util.List;

/**
 * Management interface of the KPI services: migration, export and import of KPI definitions.
 */
public interface KPIServicesMBean
{
   LifecycleResultsBean migrateKpis( String modelID, long fromVersionDate, long toVersionDate, int updateFlag, List<String> kpiList );
   LifecycleResultsBean exportKpis( String modelID, long versionDate, String ctx, int updateFlag, List<String> kpiList );
   LifecycleResultsBean importKpis( byte[] kpis );
}
