/*
 * Singleton that builds Retrofit service clients against the REST URL from Configuration. The
 * plain getRestClient reuses one container per base URL, and within it one service instance per
 * interface class. Each container owns an OkHttp client, with RestLogger added after any custom
 * interceptor, and a Gson converter.
 */
package com.welvovik.cpaas.mobile.utilities.rest;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.welvovik.cpaas.mobile.utilities.Configuration;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RestManager
{
	private static RestManager INSTANCE = new RestManager();
	
	private Map<String, RestClientContainer> containerMap = new HashMap<String, RestClientContainer>();

	private RestManager()
	{
	}
	
	public static RestManager getInstance()
	{
		return INSTANCE;
	}
	
	public static void setInstance(RestManager manager)
	{
		INSTANCE = manager;
	}
	
	public <T> T getRestClient(Class<T> httpClient)
	{
		String baseUrl = Configuration.getInstance().getRESTUrl();
		// The URL is read on every call, so after the configured URL changes a new container is
		// built, while the old one stays in the map.
		RestClientContainer container = containerMap.get(baseUrl);
		if (container == null) {
			container = new RestClientContainer(baseUrl, null);
			containerMap.put(baseUrl, container);
		}
		return container.getRestClient(httpClient);
	}
	
	/**
	 * A client with a custom interceptor gets a container of its own, not cached, so its
	 * interceptor runs on that client's calls and on no other client's.
	 */
	public <T> T getRestClient(Class<T> httpClient, Interceptor customInterceptor)
	{
		String baseUrl = Configuration.getInstance().getRESTUrl();
		RestClientContainer container = new RestClientContainer(baseUrl, customInterceptor);
		return container.getRestClient(httpClient);
	}
	
	private class RestClientContainer
	{
		private Map<Class, Object> clientMap = new HashMap<Class, Object>();
		
		private Retrofit retrofit;
		private Gson gson;
		
		private RestClientContainer(String baseURL, Interceptor customInterceptor)
		{
			RestLogger logger = new RestLogger();
			
			OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
			if (customInterceptor != null)
			{
				httpClientBuilder.addInterceptor(customInterceptor);
			}
			// OkHttp runs application interceptors in the order they were added, so the custom
			// interceptor sees each request before RestLogger does.
			OkHttpClient client = httpClientBuilder.addInterceptor(logger).build();

			Retrofit.Builder builder = new Retrofit.Builder()
					.baseUrl(baseURL)
					.client(client)
					.addConverterFactory(GsonConverterFactory.create(getGson()));

			retrofit = builder.build();
		}
		
		private Gson getGson()
		{
			if (gson == null) {
				GsonBuilder builder = new GsonBuilder();
				// Only fields marked with Gson's @Expose are serialized or deserialized; all other
				// fields are skipped.
				gson = builder.excludeFieldsWithoutExposeAnnotation().setPrettyPrinting().create();				
			}
			return gson;
		}
		
		public <T> T getRestClient(Class<T> httpClient)
		{
			Object client = clientMap.get(httpClient);
			if (client == null) {
				client = retrofit.create(httpClient);
				clientMap.put(httpClient, client);
			}
			// The unchecked cast holds because the map stores only what retrofit.create returned
			// for that same class key.
			return (T) client;
		}
	}
	
}
