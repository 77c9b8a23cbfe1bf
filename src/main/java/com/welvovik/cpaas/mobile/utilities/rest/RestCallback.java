/*
 * Retrofit callback base that moves each response and failure onto the worker thread through
 * ThreadManager.dispatch. It then sorts responses by status class into onRestSuccess or
 * onRestError, and sends transport failures to onFail. Subclasses implement only the three
 * abstract hooks.
 */
package com.welvovik.cpaas.mobile.utilities.rest;

import com.welvovik.cpaas.mobile.utilities.concurrency.ThreadManager;
import com.welvovik.cpaas.mobile.utilities.exception.ErrorType;
import com.welvovik.cpaas.mobile.utilities.exception.MobileError;
import com.welvovik.cpaas.mobile.utilities.logging.LogLevel;
import com.welvovik.cpaas.mobile.utilities.logging.LogManager;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class RestCallback<T> implements Callback<T>
{
	private String tag;

	public RestCallback(String tag)
	{
		this.tag = tag;
	}
	
	@Override
	public void onResponse(final Call<T> call, final Response<T> response)
	{
		ThreadManager.getInstance().dispatch(new Runnable(){
			@Override
			public void run()
			{
				LogManager.log(LogLevel.TRACE, tag, "Request got " + response.code() + " " + response.message());
				
				// Integer division yields the status class: 404 / 100 = 4 picks the client-error
				// case and 503 / 100 = 5 the server case. 1xx and 3xx reach default as REST_ERROR.
				int responseGroup = response.code() / 100;
				switch (responseGroup)
				{
					case 2:
						onRestSuccess(call, response);
						break;
					case 4:
						onRestError(call, response, new MobileError(getClientErrorTypeForResponse(response), response.code() + " " + response.message()));
						break;
					case 5:
						onRestError(call, response, new MobileError(ErrorType.SERVER_SIDE_ERROR, response.code() + " " + response.message()));
						break;
					default:
						onRestError(call, response, new MobileError(ErrorType.REST_ERROR, response.code() + " " + response.message()));
				}
			}
		});
	}

	@Override
	public void onFailure(final Call<T> call, final Throwable t)
	{
		ThreadManager.getInstance().dispatch(new Runnable()
		{
			@Override
			public void run()
			{
				LogManager.log(LogLevel.TRACE, tag, "Request failed");
				// The cause reaches subclasses only through t; the error itself carries
				// ERROR_VALIDITY with an empty message.
				onFail(call, t, new MobileError(ErrorType.ERROR_VALIDITY, ""));
			}
		});
	}
	
	abstract public void onRestSuccess(Call<T> call, Response<T> response);
	
	abstract public void onRestError(Call<T> call, Response<T> response, MobileError error);

	abstract public void onFail(Call<T> call, Throwable t, MobileError error);
	
	/**
	 * Only 401 is inspected further. Its error body is parsed as JSON: exp "token expired" gives
	 * the expired-token type, message "Bad token; invalid JSON" gives the invalid-token type, and
	 * anything else gives ERROR_UNAUTHORIZED. A missing key only skips that check. An unreadable
	 * body logs and falls through to CLIENT_SIDE_ERROR, like every other 4xx.
	 */
	private ErrorType getClientErrorTypeForResponse(Response<T> response)
	{
		if (401 == response.code())
		{
			try
			{
				JSONObject json = new JSONObject(response.errorBody().string());
				try
				{
					if ("token expired".equals(json.getString("exp")))
					{
						return ErrorType.ERROR_EXPIRED_ACCESS_TOKEN;
					}
				}
				catch (JSONException e)
				{
					/* not interesting */
				}
	
				try
				{
					if ("Bad token; invalid JSON".equals(json.getString("message")))
					{
						return ErrorType.ERROR_INVALID_ACCESS_TOKEN;
					}
				}
				catch (JSONException e)
				{
					/* not interesting */
				}
	
				return ErrorType.ERROR_UNAUTHORIZED;
			}
			catch (JSONException | IOException e)
			{
				LogManager.log(LogLevel.ERROR, tag, "Error on parsing REST Response Body : " + response.raw());
			}
		}
		
		return ErrorType.CLIENT_SIDE_ERROR;
	}
}
