/*
 * Stand-in for an outside part (the monitor's model version validator): it accepts every new
 * model version (0 = valid), as no cross-version checks are made.
 */
package com.ibm.wbimonitor.schemagenerator;

import com.ibm.wbimonitor.schemagenerator.exceptions.ModelValidationException;

import java.util.Properties;

public class ModelVersionValidator
{
    public static int validateModelVersion(String modelId, byte[][] models, long versionDate, Properties[] names)
            throws ModelValidationException {
        return 0;
    }
}
