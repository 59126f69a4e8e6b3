/*
 * Converts any exception into an ApplicationException. The cause chain is searched first for an
 * existing ApplicationException, which is returned unchanged.
 */
package com.dallanix.mkcontroller.common;

public class ServiceExceptionHelper
{
  public static final ApplicationException get(Exception e)
  {
    Status status = Status.INTERNAL_SERVER_ERROR;
    // A RecordNotFoundException anywhere in the cause chain maps to NOT_FOUND, and everything else
    // maps to INTERNAL_SERVER_ERROR.
    RecordNotFoundException nfe = getTypedExceptionInStack(e, RecordNotFoundException.class);
    if (nfe != null) {
      status = Status.NOT_FOUND;
    }
    return get(e, status);
  }

  public static final ApplicationException get(Exception e, Status status) {
    ApplicationException ae = getApplicationExceptionInStack(e);
    if (ae != null) {
      return ae;
    }
    // The original message becomes the error class and the message is empty. The four-argument
    // cause constructor leaves rollback false.
    return new ApplicationException(status.getStatusCode(), e.getMessage(), "", e);
  }

  public static ApplicationException getApplicationExceptionInStack(Throwable t) {
    return getTypedExceptionInStack(t, ApplicationException.class);
  }

  public static <T> T getTypedExceptionInStack(Throwable t, Class<T> clazz) {
    while (t != null) {
      if (clazz.isInstance(t)) {
        return clazz.cast(t);
      }
      t = t.getCause();
    }
    return null;
  }
}
