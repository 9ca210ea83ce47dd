package com.ibm.wbimonitor.lifecycle;

import java.text.MessageFormat;
import java.util.logging.Logger;

/**
*  Helper class to wrap the messages for this
*  package. MessageBundle based on messages.properties.
*
*/

public class LifecycleMessages
{
   public static final String COPYRIGHT = "(C) Copyright IBM Corporation 2006, 2007.";

   public static final String MESSAGE_BUNDLE = "com.ibm.wbimonitor.lifecycle.i18n.messages";

   private static final String className = LifecycleMessages.class.getName();
   /**
    * The logger is created with the message bundle, so the getMessage methods read their text from
    * the logger's resource bundle.
    */
   private static final Logger log  = Logger.getLogger(className, MESSAGE_BUNDLE);

   /**
    * Returns the message for the given key.
    *
    * @param key key for the message
    * @return message
    */
   public static String getMessage(String key)
   {
      // ResourceBundle.getString throws MissingResourceException when the key is not in the
      // bundle.
      return log.getResourceBundle().getString(key);
   }
   
   /**
    * Returns the message for the given key, formatted with the given
    * parameter.
    *
    * @param key key for a parameterized message
    * @param arg parameter value
    * @return message
    */
   public static String getMessage(String key, Object arg)
   {
      // Wraps the single value so the array overload formats it as placeholder {0}.
      Object[] args = new Object[1];
      args[0] = arg;

      return LifecycleMessages.getMessage(key, args);
   }

   /**
    * Returns the message for the given key, formatted with the given values.
    * 
    * @param key key for a parameterized message
    * @param args values for the parameter place holders
    * @return message
    */
   public static String getMessage(String key, Object[] args)
   {
      String msg = LifecycleMessages.getMessage(key);
      // MessageFormat treats single quotes in the message as quoting, so a literal apostrophe must
      // be doubled in the bundle.
      return MessageFormat.format(msg, args);
   }
}
