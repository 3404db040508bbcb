package com.nd.dianjin.webservice;

/**
 * Receives the answer of one request on the main thread: the service's code (0 for success, or
 * one of the DianJinPlatform codes) and, for code 0, the request's result, otherwise null.
 * Subclassed both generic and raw; a raw subclass overrides onResponse(int, Object).
 */
public abstract class WebServiceListener<T> {

	public abstract void onResponse(int responseCode, T result);
}
