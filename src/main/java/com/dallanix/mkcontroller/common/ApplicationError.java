package com.dallanix.mkcontroller.common;

/**
 * The error a server reports: HTTP status, error class and message. Gson reads it back from JSON.
 */
public class ApplicationError
{
  private final int httpStatus;
  private final String errorClass;
  private final String message;

  public ApplicationError(int httpStatus, String errorClass, String message)
  {
    this.httpStatus = httpStatus;
    this.errorClass = errorClass;
    this.message = message;
  }

  public String getErrorMessage()
  {
    return this.message;
  }

  public String toString()
  {
    return "ApplicationError [httpStatus=" + httpStatus + ", errorClass=" + errorClass + ", message=" + message + "]";
  }
}
