package com.evleno.volley;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.evleno.volley.toolbox.Params;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.ui.Cache;
import app.ui.DefaultRetryPolicy;
import app.ui.HttpResponse;
import app.ui.RequestQueue;
import app.ui.Response;
import app.ui.RetryPolicy;
import app.ui.VolleyLog;

import okhttp3.Interceptor;

/**
 * Base class for all network requests.
 * 
 * @param <T>
 *            The type of parsed response this request expects.
 */
public abstract class Request<T> implements Comparable {

  /** The host hash for the request */
  public final int hostHash;
  /** The url for the request */
  private String url;
  /**
   * The request method value.
   */
  public final int method;

  public int requestCode;
  public RetryPolicy retryPolicy;

  public Cache.Entry cacheEntry = null;
  public Params params;
  /** The currently assigned parent */
  public Request<?> parentRequest;
  /** The error listener */
  public Response.ErrorListener errorListener;
  /** The response listener for response delivery */
  public Response.ResponseListener<T> responseListener;
  /**
   * The request queue associated with this request.
   */
  public RequestQueue requestQueue;
  /** The tag of this request */
  public Object tag;
  /** The sequence number of this request, used to order requests of equal priority. */
  public Integer sequenceNumber;
  public long startTimeMs;
  /** Milliseconds from sending the request to its reply; set before the reply is parsed. */
  public long elapsedTime;

  public boolean cacheable = false;
  /** Boolean indicating whether or not this request has been canceled. */
  public boolean canceled = false;
  public boolean delivered = false;
  public long lastUsedTime = 0;

  /** Set once a parent request is attached */
  protected boolean redirected = false;
  
  /** Debug tracer, never assigned */
  private final VolleyLog.DebugTracer tracer = null;
  /** The other interceptors used by the request */
  private List<Interceptor> requestInterceptors, responseInterceptors;

  /** An enumeration of priorities that controls the order in which requests are delivered. */
  public enum Priority {
    /**
     * compareTo ranks by ordinal, so reordering these constants changes queue order.
     */
    LOW, NORMAL, HIGH, IMMEDIATE
  }

  /**
   * Orders requests by priority, higher priorities first; requests of equal priority are
   * ordered by sequence number.
   * 
   * @param other
   *            the request to compare this instance with.
   * @return a negative value, zero or a positive value if this request sorts before, with or after the other.
   */
  @SuppressWarnings("unchecked")
  @Override
  public int compareTo(Object other) {
    // A higher priority yields a negative result and sorts first. For HIGH (2) against NORMAL (1),
    // 1 - 2 = -1. Equal priorities fall back to sequence numbers, which must both be set or
    // unboxing throws.
    Request<T> left = this;
    Request<T> right = (Request<T>) other;

    Priority leftPriority = left.getPriority();
    Priority rightPriority = right.getPriority();

    // High-priority requests are "lesser" so they are sorted to the front.
    // Equal priorities are sorted by sequence number to provide FIFO ordering.
    return (leftPriority == rightPriority) ? left.sequenceNumber - right.sequenceNumber
        : rightPriority.ordinal() - leftPriority.ordinal();
  }

  /**
   * Creates a new request with the given method.
   * 
   * @param method
   *            the request method to use
   */
  public Request(int method) {
    // No url, so hostHash is 0 and getUrl returns null.
    this(method, null, null);
  }

  /**
   * Creates a new request with the given method.
   * 
   * @param method
   *            the request method to use
   * @param url
   *            the request url
   * @param listener
   *            the error listener, or null to ignore
   */
  public Request(int method, String url, Response.ErrorListener listener) {
    this.method = method;
    this.url = url;
    this.errorListener = listener;
    // Every request starts with empty params and its own DefaultRetryPolicy, so getBody and
    // getPostBody return null until params are added.
    this.params = new Params();
    this.retryPolicy = new DefaultRetryPolicy();

    // Stays 0 when the url is empty, cannot be parsed or has no host. Otherwise it is the host
    // string's hashCode, so requests to one host share a value.
    int _hostHash = 0;

    if (!TextUtils.isEmpty(url)) {
      Uri uri = Uri.parse(url);
      if (uri != null) {
        String domain = uri.getHost();
        if (domain != null) {
          _hostHash = domain.hashCode();
        }
      }
    }

    this.hostHash = _hostHash;
    this.requestInterceptors = new ArrayList<Interceptor>();
    this.responseInterceptors = new ArrayList<Interceptor>();
  }

  /**
   * Returns <code>true</code> if the request may be retried; <code>true</code> by default.
   */
  public boolean supportsRetry() {
    return true;
  }

  public final void logDebugInfo() {
    if (VolleyLog.DEBUG) {
      try {
        VolleyLog.d(VolleyLog.getEventName(method) + " " + this.getClass().getSimpleName());
        VolleyLog.d(this.getUrl());
        // If getHeaders throws AuthFailureError, the catch below ends logging silently and params
        // are not logged.
        Map<String, String> hdrs = this.getHeaders();

        for (Map.Entry<String, String> entry : hdrs.entrySet()) {
          VolleyLog.d("Header: %s : %s", entry.getKey(), entry.getValue());
        }

        for (Map.Entry<String, Object> entry : this.params.entrySet()) {
          VolleyLog.d("Param: %s => %s", entry.getKey(), entry.getValue());
        }
      } catch (AuthFailureError e) {
      }
    }
  }

  /**
   * Attaches a parent request and marks both requests as redirected.
   */
  protected final void attachParent(Request<?> request) {
    parentRequest = request;

    // Attaching any non-null parent marks this request redirected and copies the flag to the
    // parent. Passing null clears parentRequest but leaves redirected unchanged.
    if (parentRequest != null) {
      if (!redirected) {
        redirected = true;
      }

      parentRequest.redirected = redirected;
    }
  }

  /**
   * Gets a value indicating if this has been redirected.
   */
  public final boolean isRedirected() {
    return redirected;
  }

  public void onFinish() {
  }

  /**
   * Returns the url of this request. */
  public String getUrl() {
    return url;
  }

  /**
   * Returns the cache key for this request.
   * By default, this returns {@link #getUrl()}. */
  public String getCacheKey() {
    // Requests with the same url share a cache key regardless of method or params unless a
    // subclass overrides this.
    return getUrl();
  }

  /**
   * Returns a list of headers for this request.
   * 
   * @throws AuthFailureError
   *             in the event of auth failure
   */
  public Map<String, String> getHeaders() throws AuthFailureError {
    return Collections.emptyMap();
  }

  /** Returns the form-encoded params, or null if there are none. */
  @Deprecated
  public byte[] getBody() {
    // An empty map gives null, not an empty body.
    if (params != null && params.size() > 0) {
      return encodeParameters(params, "UTF-8");
    }

    return null;
  }

  /** The parameters available in the request. */
  protected final HashMap<String, Object> getParams() {
    return params;
  }

  public final void addParams(HashMap<String, Object> params) {
    // putAll replaces values for keys already present; a null map throws.
    this.params.putAll(params);
  }

  /**
   * Returns the content type of the POST or PUT body.
   */
  public String getBodyContentType() {
    // Must match the form encoding produced by encodeParameters.
    return "application/x-www-form-urlencoded; charset=UTF-8";
  }

  /**
   * Returns the raw POST or PUT body to be sent, or null if there are no params.
   */
  public byte[] getPostBody() {
    Map<String, Object> params = this.params;
    // Same encoding as getBody; subclasses overriding this need not read params.
    if (params != null && params.size() > 0) {
      return encodeParameters(params, "UTF-8");
    }
    return null;
  }

  /**
   * Converts <code>params</code> into an application/x-www-form-urlencoded encoded string.
   */
  private static byte[] encodeParameters(Map<String, Object> params, String paramsEncoding) {
    // Every pair gets a trailing '&'. For {a=1, b=x y} this gives "a=1&b=x+y&" (pair order follows
    // HashMap iteration). Values pass through String.valueOf, so null becomes "null".
    StringBuilder encodedParams = new StringBuilder();
    try {
      for (Map.Entry<String, Object> entry : params.entrySet()) {
        encodedParams.append(URLEncoder.encode(entry.getKey(), paramsEncoding));
        encodedParams.append('=');
        encodedParams.append(URLEncoder.encode(String.valueOf(entry.getValue()), paramsEncoding));
        encodedParams.append('&');
      }
      return encodedParams.toString().getBytes(paramsEncoding);
    } catch (UnsupportedEncodingException uee) {
      // UTF-8 is always passed in, so this is reached only for a different encoding.
      throw new RuntimeException("Encoding not supported: " + paramsEncoding, uee);
    }
  }

  /**
   * Returns the priority of this request, {@link Priority#NORMAL} by default.
   * 
   * @return The priority of this request.
   */
  public Priority getPriority() {
    return Priority.NORMAL;
  }

  /**
   * Allow for the request to correct or translate the error. This can be used to provide a contextual error.
   * 
   * @param context
   *            The application context
   * @param d
   *            The raw error before decoration.
   * @return The decorated error.
   */
  public VolleyError decorateError(Context context, VolleyError d) {
    return d;
  }

  /**
   * Subclasses must implement this to parse the raw network response
   * and return an appropriate response type.
   * 
   * @param context
   *            The application context
   * @param response
   *            Response from the network
   * @return The parsed response
   */
  public abstract Response<T> parseNetworkResponse(Context context, HttpResponse response) throws VolleyError;

  /**
   * Delivers the parsed response to the response listener, if any.
   * 
   * @param response
   *            The parsed response returned by
   *            {@link #parseNetworkResponse(Context, HttpResponse)}
   */
  public void deliverResponse(T response) {
    // Without a listener the parsed response is dropped.
    if (responseListener != null) {
      responseListener.onResponse(response);
    }
  }

  /**
   * Delivers the error to the error listener, if any.
   * 
   * @param error
   *            Error details
   */
  public void deliverError(VolleyError error) {
    // Without a listener the error is dropped.
    if (errorListener != null) {
      errorListener.onError(error);
    }
  }

  /**
   * Returns a summary of this request: cancel state, url, host hash, priority and sequence number.
   * 
   * @return The summary string.
   */
  @Override
  public String toString() {
    // Shows "[X] " for canceled requests, then the host hash in hex, e.g. 0x1f.
    String haxString = "0x" + Integer.toHexString(hostHash);
    return (canceled ? "[X] " : "[ ] ") + getUrl() + " " + haxString +
        " " + getPriority() + " " + sequenceNumber;
  }
}
