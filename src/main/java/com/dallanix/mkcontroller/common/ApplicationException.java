/*
 * Runtime exception that carries an ApplicationError built from an HTTP status, an error class and
 * a message. It also holds a rollback flag and an optional array of causes. getMessage and
 * toString both return serverError's string form instead of the Throwable message. The static
 * chain helpers walk each throwable's cause chain and collect non-empty messages.
 */
package com.dallanix.mkcontroller.common;

import java.util.ArrayList;
import java.util.List;

public class ApplicationException extends RuntimeException
{
  public static final String SERVER_ERROR = "serverError";
  private static final long serialVersionUID = 1L;

  private final ApplicationError serverError;
  private boolean rollbackTransaction;
  private Throwable[] causes;

  public ApplicationException(int httpStatus, String errorClass, String message)
  {
    this(httpStatus, errorClass, message, false);
  }

  public ApplicationException(int httpStatus, String errorClass, String message, boolean _rollbackTransaction)
  {
    // errorClass becomes the Throwable message, but getMessage is overridden, so callers of
    // getMessage see serverError instead.
    super(errorClass);
    this.serverError = new ApplicationError(httpStatus, errorClass, message);
    this.rollbackTransaction = _rollbackTransaction;
  }

  public ApplicationException(int httpStatus, String errorClass, String message, Throwable cause)
  {
    this(httpStatus, errorClass, message, cause, false);
  }

  public ApplicationException(int httpStatus, String errorClass, String message, Throwable cause, boolean _rollbackTransaction)
  {
    super(cause);

    this.serverError = new ApplicationError(httpStatus, errorClass, message);
    this.rollbackTransaction = _rollbackTransaction;
  }

  public ApplicationException(int httpStatus, String errorClass, String message, boolean _rollbackTransaction, Throwable... causes) {
    // causes must hold at least one Throwable; the first becomes the cause and all are kept in the
    // causes field.
    super(causes[0]);
    this.causes = causes;
    this.serverError = new ApplicationError(httpStatus, errorClass, message);
    this.rollbackTransaction = _rollbackTransaction;
  }

  /**
   * Unlike the varargs form that takes an explicit flag, this one always sets rollbackTransaction
   * to true.
   */
  public ApplicationException(int httpStatus, String errorClass, String message, Throwable... causes) {
    super(causes[0]);
    this.causes = causes;
    this.serverError = new ApplicationError(httpStatus, errorClass, message);
    this.rollbackTransaction = true;
  }

  /**
   * Here rollbackTransaction keeps its default of false and causes stays null.
   */
  public ApplicationException(ApplicationError serverError) {
    super(serverError.getErrorMessage());
    this.serverError = serverError;
  }

  public String getErrorMessage()
  {
    return this.serverError.getErrorMessage();
  }

  public String getMessage()
  {
    return serverError.toString();
  }

  public String toString()
  {
    return serverError.toString();
  }

  public ApplicationError getServerError()
  {
    return this.serverError;
  }

  public boolean isRollbackTransaction()
  {
    return this.rollbackTransaction;
  }

  public void setRollbackTransaction(boolean rollbackTransaction)
  {
    this.rollbackTransaction = rollbackTransaction;
  }

  public Throwable[] getCauses()
  {
    return this.causes;
  }

  public static String getExceptionMessageChainString(Throwable... exs)
  {
    return String.join(", ", getExceptionMessageChain(exs));
  }

  public static List<String> getExceptionMessageChain(Throwable... exs)
  {
    List<String> ret = new ArrayList<>();
    // Each argument's whole cause chain is followed. An ApplicationException contributes
    // getErrorMessage, while any other throwable contributes getMessage, and null or empty
    // messages are skipped. For example, an ApplicationException wrapping an exception with
    // message "disk" yields its error message followed by "disk".
    for (Throwable ex : exs) {
      while (ex != null) {
        String msg;
        if (ex instanceof ApplicationException) {
          msg = ((ApplicationException)ex).getErrorMessage();
        }
        else {
          msg = ex.getMessage();
        }
        if (msg != null && !msg.isEmpty()) {
          ret.add(msg);
        }
        ex = ex.getCause();
      }
    }
    return ret;
  }
}
