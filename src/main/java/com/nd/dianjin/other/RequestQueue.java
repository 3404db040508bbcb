package com.nd.dianjin.other;

/**
 * Queues requests to the points service; they run in order off the main thread and answer on it.
 */
public class RequestQueue {

	public static void add(BaseRequest<?> request) {
		HttpRequestExecutor.getInstance().execute(request);
	}
}
