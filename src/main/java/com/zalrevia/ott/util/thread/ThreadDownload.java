package com.zalrevia.ott.util.thread;

import com.zalrevia.ott.util.file.UtilNet;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

/**
 * A worker thread that fetches from the server.
 */
public class ThreadDownload extends BaseThread {

	/** Posts params as a form to url; returns the reply, or null on failure. */
	protected String downloadStrFromPost(String url, ArrayList<NameValuePair> params, String logTag) {
		StringBuilder form = new StringBuilder();
		for (NameValuePair p : params) {
			if (form.length() > 0) {
				form.append('&');
			}
			form.append(UtilNet.encode(p.getName())).append('=').append(UtilNet.encode(p.getValue()));
		}
		return UtilNet.getResponseFromUrlByPOST(url, form.toString(), logTag, 1, 5000);
	}
}
