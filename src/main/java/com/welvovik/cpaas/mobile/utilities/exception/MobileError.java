/*
 * Pairs an ErrorType with a message for delivery to callbacks. It can be built from a
 * MobileException by copying that exception's type and localized message. It equals either class
 * when both type and message match.
 */
package com.welvovik.cpaas.mobile.utilities.exception;

/**
 * This class is used for representation of Error objects delivered to application through callbacks
 *
 */
public class MobileError
{
	private ErrorType errorType;
	private String errorMessage;
	public double retryAfter = 0;

	public MobileError(ErrorType errorType, String errorMessage)
	{
		this.errorType = errorType;
		this.errorMessage = errorMessage;
	}
	
	public MobileError(MobileException exception)
	{
		errorType = exception.getErrorType();
		errorMessage = exception.getLocalizedMessage();		
	}

	
	public ErrorType getErrorType()
	{
		return errorType;
	}
	
	public String getErrorMessage()
	{
		return errorMessage;
	}
	
	
	public String toString()
	{
		return "["+errorType+"]["+errorMessage+"]";
	}
	
	
	public boolean equals(Object o)
	{
		if (o instanceof MobileError)
		{
			// The type is compared by identity and the message with equals, so a null errorMessage
			// on this side throws NullPointerException rather than returning false.
			return (this.errorType == ((MobileError) o).getErrorType() && this.errorMessage.equals(((MobileError) o).getErrorMessage()));
		}
		else if (o instanceof MobileException)
		{
			return (this.errorType == ((MobileException)o).getErrorType() && this.errorMessage.equals(((MobileException)o).getLocalizedMessage()));
		}
		else
		{
			return false;
		}			
	}
}
