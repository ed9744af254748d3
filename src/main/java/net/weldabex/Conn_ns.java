/*
 * Follows the same POST-and-retry flow as Conn but over a plain HttpURLConnection, so the URL may
 * be http or https, with 20 second connect and read timeouts. The constructor starts the worker
 * thread, and run retries every second until the body is non-empty. processResult is then called
 * on that worker thread with the request type given at construction.
 */
package net.weldabex;

import android.app.Activity;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

public class Conn_ns implements Runnable  {
	 private String url;
	 private List<NameValuePair> params;
	 private Thread worker;
	 /**
	  * Set by the worker thread to the joined body, or to the empty string when the request
	  * throws.
	  */
	 public String ServerResponse="";
	 Activity activity;
	 ConnectionResult listener;
	 String requestType;
	 public Conn_ns(String gurl, List<NameValuePair> gparams,ConnectionResult glistener,String type) {
		 url=gurl; 
		 params=gparams;
		 activity=null;
		 listener=glistener;
		 requestType=type;
		 worker = new Thread(this);
		 worker.start();
	 }
	 
	 /**
	  * Builds the form body: each pair becomes name=value with both sides URL-encoded as UTF-8,
	  * and pairs are joined by &, so (q, a&b) gives q=a%26b.
	  */
	 private String encodeParams(final List<NameValuePair> params) {
		    boolean firstParam = true;
		    final StringBuilder encodedParams = new StringBuilder();
		    for (final NameValuePair p: params) {
		        if (firstParam) {
		            firstParam = false;
		        } else {
		            encodedParams.append("&");
		        }
		        try {
		            encodedParams.append(URLEncoder.encode(p.getName(), "UTF-8"));
		            encodedParams.append("=");
		            encodedParams.append(URLEncoder.encode(p.getValue(), "UTF-8"));
		        }
		        catch (Exception e) { Log.e("Lily",Log.getStackTraceString(e)); }
		    }

		    return encodedParams.toString();
		}
	 
	 public String SendPost() {
		 
		 
		 URL requestUrl = null;
		 HttpURLConnection connection = null; 
		 
	       OutputStream os;
	      BufferedWriter writer;
	        try {
	     
	            requestUrl = new URL(url);

	            //Opening
	            connection = (HttpURLConnection) requestUrl.openConnection();
	            
	            // Both timeouts are in milliseconds. A stalled read throws and ends this attempt
	            // with an empty response, which run retries.
	            connection.setReadTimeout(20000); 
	            connection.setConnectTimeout(20000); 
	        
				connection.setRequestMethod("POST");
				connection.setDoInput(true);
				connection.setDoOutput(true);

				//Write params in POST body
				os = connection.getOutputStream();
				// The body is written as UTF-8, the same charset used to encode it.
				writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
				writer.write(encodeParams(params));

				writer.flush();
				writer.close();
				os.close();

				connection.connect();

				//Connected
				StringBuffer buffer = new StringBuffer();
				
				try {
				  BufferedReader rd = new BufferedReader(new InputStreamReader(connection.getInputStream()));
				  String line = rd.readLine();
				  
				    while (true) {

				        // Lines are concatenated without separators and empty lines are skipped.
				        if (line!=null && line.length() > 0) {
				        	buffer.append(line);
				        }
				       
				        // stop once the stream has ended; an empty reply stays empty
				        if (line==null){
				        	
				        	break;
				        }
				       
				        line = rd.readLine();

				    }
					rd.close();

					
				} catch (Exception e) {Log.e("Lily",Log.getStackTraceString(e));}
				
				// Reached even if reading failed, keeping any lines read before the error.
				ServerResponse=buffer.toString();
			} catch (Exception e) {ServerResponse="";e.printStackTrace();}
			
           
			

		 
		return ServerResponse;
	 }
	
	@Override
	public void run() { 
		
	String result;
		do {
		
		 result=SendPost();
		 // an empty reply (no network, no answer) is asked for again after a pause
		 if (result.length()<=0) {
			 try { Thread.sleep(1000); } catch (InterruptedException e) {Log.e("Lily",Log.getStackTraceString(e));}
		 }
		}while(result.length()<=0);
		
		listener.processResult(result,requestType);
	}
}
