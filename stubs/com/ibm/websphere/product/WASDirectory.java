// Stand-in for the application-server host: product version and build level of an install
// root, read from <root>/version.properties (keys <product>.version, <product>.buildLevel);
// "unknown" when not given there.
package com.ibm.websphere.product;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class WASDirectory {

   private final Properties versions = new Properties();

   public WASDirectory(String installRoot) {
      try (InputStream in = new FileInputStream(new File(installRoot == null ? "." : installRoot, "version.properties"))) {
         versions.load(in);
      } catch (IOException e) {
         // no version file: every product is unknown
      }
   }

   public String getVersion(String product) {
      return versions.getProperty(product + ".version", "unknown");
   }

   public String getBuildLevel(String product) {
      return versions.getProperty(product + ".buildLevel", "unknown");
   }
}
