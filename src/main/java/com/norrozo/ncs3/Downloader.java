/*
 * Runs one HTTP POST on a background thread and returns the whole response body as bytes to a
 * Callback on the UI thread. The body is form-encoded UTF-8 pairs when nvps is set, and postData
 * as a plain string entity otherwise. Any exception is printed and yields a null result.
 */
package com.norrozo.ncs3;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;

public class Downloader extends AsyncTask<Void, Void, byte[]> 
{
	interface Callback
	{
		public void onDownloadDone(byte[] result);
	}
	
	/**
	 * May be set after construction, but it must be set before execute, since it is read only in
	 * onPostExecute.
	 */
	Callback callback;
	List<NameValuePair> nvps = null;
	String url;
	String postData = "";
	
	public Downloader(String url, Callback callback)
	{
		this.callback = callback;
		this.url = url;
	}
	
	public Downloader(String url, String data, Callback callback)
	{
		this.callback = callback;
		this.postData = data;
		this.url = url;
	}
	
	public Downloader(String url, List<NameValuePair> nvps, Callback callback) 
	{
		this.nvps = nvps;
		this.callback = callback;
		this.url = url;
	}
	
	public Downloader(String url, String[] argn, String[] argv, Callback callback)
	{
		nvps = new ArrayList();
		this.callback = callback;
		// argv must have at least as many entries as argn.
		for (int i=0; i<argn.length; i++)
		{
			nvps.add(new BasicNameValuePair(argn[i], argv[i]));
		}
		this.url = url;
	}
	
	@Override
	protected byte[] doInBackground(Void... arg) {
		try 
		{
			DefaultHttpClient client = new DefaultHttpClient();
			// Only the connection is limited to 15 seconds.
			HttpConnectionParams.setConnectionTimeout(client.getParams(), 15000);
			HttpPost post = new HttpPost(url);
			// This header is set for both kinds of body.
			post.setHeader("Content-Type", "application/x-www-form-urlencoded");
			post.setEntity(nvps == null ? (new StringEntity(postData)) : (new UrlEncodedFormEntity(nvps, "UTF-8")));
			HttpResponse response = client.execute(post);
			HttpEntity entity = response.getEntity();
			InputStream is = new BufferedInputStream(entity.getContent());
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] bs = new byte[8192];
			int cnt = 0;
			// read returns -1 at end of stream; reads of zero bytes simply loop again.
			while ((cnt = is.read(bs)) >= 0)
			{
				baos.write(bs, 0, cnt);
			}
			entity.consumeContent();
			return baos.toByteArray();
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			try {
				return null;
			}
			catch (Exception ex) 
			{
				
			}
		}
		
		return null;
	}
	@Override
	protected void onPostExecute(byte[] result) 
	{
		// A null callback drops the result.
		if (this.callback != null) callback.onDownloadDone(result);
	}
}
