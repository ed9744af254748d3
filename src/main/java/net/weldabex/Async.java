/*
 * Starts a Conn for one server request and keeps no reference to it after construction.
 */
package net.weldabex;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * A server request: Conn posts params to url on its own thread and hands the reply to
 * listener.processResult(reply, tag).
 */
public class Async {
	public Async(ConnectionResult listener, List<NameValuePair> params, String tag, String url) {
		new Conn(url, params, listener, tag);
	}
}
