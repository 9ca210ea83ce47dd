package com.ibm.wbimonitor.persistence;

import java.io.Serializable;
import java.util.Date;

/**
 * A point in time kept as milliseconds since the epoch (UTC). The repository stores it in
 * TIMESTAMP columns read and written with a UTC calendar.
 */
public class UTCDate implements Serializable {

        private static final long serialVersionUID = 1L;

        private final long millis;

        /** The current time. */
        public UTCDate() {
                this(System.currentTimeMillis());
        }

        /** The given time in milliseconds since the epoch; 0 is used as "reset". */
        public UTCDate(long millis) {
                this.millis = millis;
        }

        public Date getDate() {
                return new Date(millis);
        }
}
