package com.ibm.wbimonitor.util;

/**
 * Answers how this server profile is set up for the monitor, from system properties:
 * <code>monitor.enabled</code> (default true) and <code>monitor.schemaQualifier</code>
 * (default MONITOR).
 */
public class ProfileUtil {

        /** Whether this server profile is set up for the monitor. */
        public static boolean isMonitorEnabled() {
                return Boolean.parseBoolean(System.getProperty("monitor.enabled", "true"));
        }

        /** The qualifier that replaces $SCHEMA$ in the DDL scripts; never throws. */
        public static String getSchemaQualifier() {
                return System.getProperty("monitor.schemaQualifier", "MONITOR");
        }
}
