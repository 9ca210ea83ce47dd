/*
 * Stand-in for an outside part (the monitor's cube views generator). Union cubes across a
 * model's versions are not generated: the drop and create packages come out empty (no entries).
 */
package com.ibm.wbimonitor.schemagenerator;

import com.ibm.wbimonitor.schemagenerator.exceptions.CubeCreationException;

import java.util.HashMap;
import java.util.Properties;

public class CubeViewsGenerator
{
    public static HashMap<String, byte[]> genDropUnionCubes(String modelId, byte[][] models, long versionDate, Properties[] names, Properties modelNames)
            throws CubeCreationException {
        return new HashMap<String, byte[]>();
    }

    public static HashMap<String, byte[]> genUnionCubeViews(String modelId, byte[][] models, long versionDate, Properties[] names, Properties modelNames)
            throws CubeCreationException {
        return new HashMap<String, byte[]>();
    }
}
