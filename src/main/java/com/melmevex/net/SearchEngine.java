/*
 * Posts an image as a multipart form to one of two endpoints and returns the reply's Location
 * header as the result link. Redirects are not followed, so the redirect response itself reaches
 * search. The single shared instance keeps the latest search's client, request and entity in
 * fields, and cancelSearch uses those fields. The listener must be set before search, because each
 * new entity is given the listener held at that moment.
 */
package com.melmevex.net;

import java.io.File;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/*
 * Uploads an image to a search engine and reads the result link
 * from the redirect response.
 */
public class SearchEngine {
	public static final String ENGINE_GOOGLE = "1";
	public static final String ENGINE_BAIDU = "0";
	private static SearchEngine instance;

	// The endpoints can be pointed elsewhere with these system properties.
	public static final String IMG_GOOGLE = System.getProperty("searchimg.google", "https://www.google.com.hk/searchbyimage/upload");
	public static final String IMG_BAIDU = System.getProperty("searchimg.baidu", "http://stu.baidu.com/i?rt=0&rn=10&stt=0&ct=0&tn=baiduimage");
	
	private HttpClient client;
	private HttpResponse response;
	private HttpPost post;
	private CustomMultipartEntity.ProgressListener listener;
	private CustomMultipartEntity entity;
	
	/**
	 * The instance is created on the first call, with no locking.
	 */
	public static SearchEngine getInstance() {
		if (instance==null) {
			instance = new SearchEngine();
		}
		return instance;
	}
	
	private SearchEngine() {}
	
	public void setProgressListener(CustomMultipartEntity.ProgressListener l) {
		listener = l;
	}
	
	public String search(File image, boolean isBaidu) {
		// Returns null before any network work if the file is missing or is a directory.
		if (image==null || !image.exists() || !image.isFile()) {
			return null;
		}
		
		String resultUrl = null;
		try {
			client = new DefaultHttpClient();
			HttpParams httpParameters = client.getParams();
			// If the client followed the redirect, the Location header would not be seen here.
			httpParameters.setParameter(ClientPNames.HANDLE_REDIRECTS, false);	
			HttpClientParams.setCookiePolicy(httpParameters, CookiePolicy.BROWSER_COMPATIBILITY);
			// Connect timeout is 3000 ms and socket read timeout is 5000 ms.
			int timeoutConnection = 3000;
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			int timeoutSocket = 5000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			
			post = new HttpPost(isBaidu?IMG_BAIDU:IMG_GOOGLE);
			post.setHeader("Accept-Encoding", "gzip, deflate");
			post.setHeader("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 5.1; zh-CN; rv:1.9.0.3) Gecko/2008092417 Firefox/3.0.3");
			
			ContentBody cbFile = new FileBody(image);
			entity = new CustomMultipartEntity(listener);
			// The form field name for the file differs between the two endpoints.
			entity.addPart(isBaidu?"image":"encoded_image", cbFile);
			post.setEntity(entity);
			
			response = client.execute(post);
			Header[] header = response.getAllHeaders();
			
			// Header names are compared case-sensitively and the first Location wins; if none is
			// present, null is returned.
			for (Header h : header) {
				if (h.getName().equals("Location")) {
					resultUrl = h.getValue().trim();
					break;
				}
			}
		} catch (Exception t) {
		} finally {
			// Runs whether the request succeeded, failed or was aborted; an exception above has
			// already been dropped, so resultUrl stays null.
			client.getConnectionManager().shutdown();
		}
		return resultUrl;
	}
	
	public void cancelSearch(){
		// Stops body writes first, then aborts the request; both fields belong to the latest
		// search, so search must have run before this.
		entity.cancel();
		post.abort();
	}
}
