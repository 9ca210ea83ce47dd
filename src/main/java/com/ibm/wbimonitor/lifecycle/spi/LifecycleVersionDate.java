package com.ibm.wbimonitor.lifecycle.spi;

import java.time.Instant;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A model version is keyed by its version date, a time stamp in milliseconds since the epoch.
 * This class renders such keys as text and hands out new ones.
 */
public final class LifecycleVersionDate
{
   /**
    * The last key handed out by parse(), so that two calls in the same millisecond still get
    * distinct, ascending keys.
    */
   private static final AtomicLong last = new AtomicLong();

   private LifecycleVersionDate()
   {
   }

   /**
    * Renders a version date as UTC ISO-8601 text, e.g. 0 gives "1970-01-01T00:00:00Z" and
    * 1215000000123 gives "2008-07-02T12:00:00.123Z". Never throws.
    *
    * @param versionDate the version key.
    * @return the text.
    */
   public static String format( long versionDate )
   {
      return Instant.ofEpochMilli(versionDate).toString();
   }

   /**
    * Returns a new version date for "now": the current time in milliseconds, later than every
    * key handed out before by this method.
    *
    * @return the new version key.
    */
   public static long parse()
   {
      long now = System.currentTimeMillis();
      return last.updateAndGet(prev -> Math.max(prev + 1, now));
   }
}
