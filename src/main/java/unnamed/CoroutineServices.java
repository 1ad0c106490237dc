package unnamed;

import java.util.Arrays;
import java.util.Iterator;
import java.util.ServiceConfigurationError;

import kotlinx.coroutines.android.AndroidDispatcherFactory;
import kotlinx.coroutines.android.AndroidExceptionPreHandler;

import ue1uc77cue1ue1ue32ue1buc77cue1b.iue1ue32ue32ue32iue32iuc77c.ue1uc77cue1biue1.iiue32iue1bue1;
import ue1uc77cue1ue1ue32ue1buc77cue1b.iue1ue32ue32ue32iue32iuc77c.ue32iue1iue1;

public final class CoroutineServices {

  /**
   * Each call builds a new AndroidExceptionPreHandler and returns it as the only element.
   */
  public static Iterator exceptionPreHandlers() {
    try {
      return Arrays.asList(
              new ue32iue1iue1[]{new AndroidExceptionPreHandler()}
      ).iterator();
    } catch(Throwable t) {
      // Any construction failure becomes a ServiceConfigurationError that keeps the original
      // throwable as cause.
      throw new ServiceConfigurationError(t.getMessage(), t);
    }
  }

  public static Iterator dispatcherFactories() {
    try {
      return Arrays.asList(
              new iiue32iue1bue1[]{new AndroidDispatcherFactory()}
      ).iterator();
    } catch(Throwable t) {
      throw new ServiceConfigurationError(t.getMessage(), t);
    }
  }
}
