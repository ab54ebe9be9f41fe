/*
 * Rethrows any exception unchecked: runtime exceptions as they are, checked ones wrapped in
 * TwidRuntimeException; rethrow never returns normally.
 */
package com.welnotix.twid.util;

import com.welnotix.twid.TwidRuntimeException;

public final class ExceptionUtil {

   public static void rethrow(Exception e) {
      if (e instanceof RuntimeException)
         throw (RuntimeException) e;
      throw new TwidRuntimeException(e);
   }
}
