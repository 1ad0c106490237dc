/*
 * Returns one-element iterators over Android coroutine services, an exception pre-handler and a
 * main dispatcher factory, building a new instance on each call; any failure while building one is
 * rethrown as ServiceConfigurationError with the original message and cause.
 */
package unnamed;

import java.util.Arrays;
import java.util.Iterator;
import java.util.ServiceConfigurationError;

import kotlinx.coroutines.android.AndroidDispatcherFactory;
import kotlinx.coroutines.android.AndroidExceptionPreHandler;

import kotlinx.coroutines.internal.MainDispatcherFactory;
import kotlinx.coroutines.CoroutineExceptionHandler;

public final class CoroutineServices {

  public static Iterator exceptionPreHandlers() {
    try {
      // Each call creates a fresh handler, and the fixed-size list's iterator rejects removal.
      return Arrays.asList(
              new CoroutineExceptionHandler[]{new AndroidExceptionPreHandler()}
      ).iterator();
    } catch(Throwable t) {
      throw new ServiceConfigurationError(t.getMessage(), t);
    }
  }

  public static Iterator dispatcherFactories() {
    try {
      return Arrays.asList(
              new MainDispatcherFactory[]{new AndroidDispatcherFactory()}
      ).iterator();
    } catch(Throwable t) {
      throw new ServiceConfigurationError(t.getMessage(), t);
    }
  }
}
