package com.ibm.wbimonitor.lifecycle.spi.beans;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Result of a lifecycle operation: a result code (1 = success, 0 = completed with warnings,
 * -1 = failed), the cause of a failure, the messages that were logged and, for exports, the
 * exported document. It is returned over JMX and stored serialised in the repository.
 */
public class LifecycleResultsBean implements Serializable
{
   private static final long serialVersionUID = 4180307514209216101L;

   private final long resultCode;
   private final byte[] stream;
   private final Exception error;
   private String[] msgs;

   /**
    * @param resultCode the result code.
    */
   public LifecycleResultsBean( long resultCode )
   {
      this(resultCode, null, null, null);
   }

   /**
    * @param resultCode the result code.
    * @param error the cause of a failure, or null.
    * @param msgs the messages, or null.
    */
   public LifecycleResultsBean( long resultCode, Exception error, String[] msgs )
   {
      this(resultCode, null, error, msgs);
   }

   /**
    * @param resultCode the result code.
    * @param stream the exported document, or null.
    * @param error the cause of a failure, or null.
    * @param msgs the messages, or null.
    */
   public LifecycleResultsBean( long resultCode, byte[] stream, Exception error, String[] msgs )
   {
      this.resultCode = resultCode;
      this.stream = stream;
      this.error = error;
      this.msgs = (msgs != null) ? msgs : new String[0];
   }

   public long getResultCode()
   {
      return resultCode;
   }

   public Exception getError()
   {
      return error;
   }

   /**
    * @return the exported document, or null.
    */
   public byte[] getStream()
   {
      return stream;
   }

   /**
    * Appends one message to the messages of this result.
    *
    * @param msg the message.
    */
   public void addMsg( String msg )
   {
      String[] m = Arrays.copyOf(msgs, msgs.length + 1);
      m[msgs.length] = msg;
      msgs = m;
   }

   public String toString()
   {
      return "LifecycleResultsBean[resultCode=" + resultCode
         + " error=" + error
         + " msgs=" + Arrays.toString(msgs)
         + (stream != null ? " stream=" + stream.length + " bytes" : "") + "]";
   }
}
