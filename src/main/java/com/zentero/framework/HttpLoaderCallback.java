package com.zentero.framework;

import org.json.JSONObject;

/**
 * Receives the answer of an HTTP request on the main thread. status: 1 ok (response holds the
 * reply), 2 IO error, 3 timeout, 4 null pointer, 5 other error.
 */
public interface HttpLoaderCallback
{
  void callback(int status, JSONObject response);
}
