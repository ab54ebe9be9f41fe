/*
 * Exception type for database errors, with an optional message and cause, passed up to
 * TwidException.
 */
package com.welnotix.twid.database;

import com.welnotix.twid.TwidException;

public final class DatabaseException extends TwidException {
  public DatabaseException() {}

  public DatabaseException(String message) {
    super(message);
  }

  public DatabaseException(String message, Throwable cause) {
    super(message, cause);
  }
}
