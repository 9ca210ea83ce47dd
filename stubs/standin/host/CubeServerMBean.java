// Stand-in for an outside part: the management interface under which the host registers the
// cube-server stand-in, the cube server's operations plus the attribute Cubes (cube name ->
// started) for the admin command line.
package standin.host;

import com.ibm.wbimonitor.lifecycle.spi.mbeans.AlphabloxConfigMBean;

import java.util.Map;

public interface CubeServerMBean extends AlphabloxConfigMBean {
   Map<String, Boolean> getCubes();
}
