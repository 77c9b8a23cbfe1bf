/*
 * Checked exception that carries an ErrorType beside its message. toString renders it as
 * [type][message], the same format MobileError uses. equals accepts either class and matches on
 * type and localized message.
 */
package com.welvovik.cpaas.mobile.utilities.exception;

/**
 * This class is used as base class which contains error descriptions for library extended exceptions
 *
 */
public class MobileException extends Exception
{
   private static final long serialVersionUID = 1L;
   private ErrorType errorType;
   /**
    * This is an int, while MobileError keeps retryAfter as a double; the MobileError constructor
    * that takes an exception does not copy it.
    */
   public int retryAfter = 0;

   public MobileException(ErrorType errorType, String message)
   {
      super(message);
      this.errorType = errorType;
   }

   public ErrorType getErrorType()
   {
      return errorType;
   }

   public String toString()
   {
      return "[" + errorType + "][" + this.getLocalizedMessage() + "]";
   }

   public boolean equals(Object o)
   {
      if (o instanceof MobileError)
      {
         return (this.errorType == ((MobileError) o).getErrorType() && this.getLocalizedMessage().equals(((MobileError) o).getErrorMessage()));
      } else if (o instanceof MobileException)
      {
         return (this.errorType == ((MobileException) o).getErrorType() && this.getLocalizedMessage().equals(((MobileException) o).getLocalizedMessage()));
      } else
      {
         return false;
      }
   }
}
