/*
 * Sends HTTP requests with Apache HttpClient and turns the replies into strings. getJson and
 * requestJson each build a new client per call and send JSON headers, and they report failure
 * through the returned string rather than an exception. requestJson decodes the reply body with
 * readEntity, which gets the charset from getCharset. uploadImage posts a bitmap as a multipart
 * JPEG and collects the reply through the inner StringResponseHandler, so it needs an HttpUtils
 * instance.
 */
package es.rentador.pickpack;

import android.graphics.Bitmap;

import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public class HttpUtils {

	public static String readEntity(HttpEntity entity) throws IOException {

	    if (entity == null) {
	        throw new IllegalArgumentException("HTTP entity may not be null");
	    }

	    InputStream instream = entity.getContent();
	    if (instream == null) {
	        return "";
	    }
	    // A length of -1 means the length is unknown and passes; only a declared length above
	    // Integer.MAX_VALUE is refused.
	    if (entity.getContentLength() > Integer.MAX_VALUE) {
	        throw new IllegalArgumentException(
	        		"HTTP entity too large to be buffered in memory");
	    }
	    String charset = getCharset(entity);
	    // With no charset parameter in the Content-Type header, the body is decoded as ISO-8859-1.
	    if (charset == null) {
	       charset = "ISO-8859-1";
	    }

	    Reader reader = new InputStreamReader(instream, charset);
	    StringBuilder buffer = new StringBuilder();
	    try {
	        char[] tmp = new char[1024];
	        int l;
	        while ((l = reader.read(tmp)) != -1) {
	            buffer.append(tmp, 0, l);
	        }
	    } finally {
	        // Closing the reader also closes the entity's content stream.
	        reader.close();
	    }
	    return buffer.toString();
	}
	
	public static String getJson(String url) {
        org.apache.http.impl.client.AbstractHttpClient client = new org.apache.http.impl.client.DefaultHttpClient();
        try {
        	org.apache.http.client.methods.HttpGet request = new org.apache.http.client.methods.HttpGet(url);
        	request.setHeader("Accept", "application/json");
        	request.setHeader("Content-type", "application/json");
        
        	// BasicResponseHandler throws for a status of 300 or above, and the catch turns that
        	// into "", the same result as an empty reply.
        	String txt = client.execute(request, new org.apache.http.impl.client.BasicResponseHandler());
        	// A reply without an entity (204) gives null here; it is an empty reply.
        	return txt == null ? "" : txt;
        } catch (Exception ex) {
        	ex.printStackTrace();
        	return "";
        }
	}
	
	public static String requestJson(String url, String post) {
		try {
		 
			org.apache.http.client.methods.HttpPost request = new org.apache.http.client.methods.HttpPost(url);

			request.setHeader("Accept", "application/json");
			request.setHeader("Content-type", "application/json; charset=UTF-8");
			org.apache.http.entity.AbstractHttpEntity stringEntity = new org.apache.http.entity.StringEntity(post, "UTF-8");
			stringEntity.setContentType(new org.apache.http.message.BasicHeader("Content-Type", "application/json; charset=UTF-8"));
			request.setEntity(stringEntity);
		 
			org.apache.http.client.HttpClient client = new org.apache.http.impl.client.DefaultHttpClient();
			// The 10-second limit applies only to setting up the connection.
			org.apache.http.params.HttpConnectionParams.setConnectionTimeout(
					client.getParams(),
					10 * 1000);

			org.apache.http.HttpResponse response = client.execute(request);
			
			// No status check is made, so a body is returned whatever the status. An empty body
			// falls back to the status line, for example "HTTP/1.1 204 No Content".
			String resp = response.getStatusLine().toString();
			String body = response.getEntity() == null ? "" : readEntity ( response.getEntity() );
			
			if (body.equals("")) {
				return resp;
			}
			return body;
		} catch (Exception ex) {
			// Any failure, a timeout included, yields the literal "error".
			return "error";
		}
	  }
	
	
	
	public static String getCharset(final HttpEntity entity) {
	    if (entity == null) {
	        throw new IllegalArgumentException("HTTP entity may not be null");
	    }
	    String charset = null;
	    if (entity.getContentType() != null) {
	        HeaderElement values[] = 
	        	entity.getContentType().getElements();
	        if (values.length > 0) {
	            // Only the first element of the Content-Type header is read, so "application/json;
	            // charset=UTF-8" gives "UTF-8".
	            org.apache.http.NameValuePair param = values[0].getParameterByName("charset");
	            if (param != null) {
	                charset = param.getValue();
	            }
	        }
	    }
	    return charset;
	}


	public String uploadImage(String url, Bitmap img, String paramName) {

		org.apache.http.params.HttpParams params = new org.apache.http.params.BasicHttpParams();
		params.setParameter(
				"http.protocol.version", org.apache.http.HttpVersion.HTTP_1_1);
		
		org.apache.http.client.HttpClient httpClient = new org.apache.http.impl.client.DefaultHttpClient(params);
		
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// The bitmap is compressed in memory to JPEG at quality 70, then sent as a part named
		// paramName with the file name image.jpg.
		img.compress(Bitmap.CompressFormat.JPEG, 70, stream);
		byte[] byte_arr = stream.toByteArray();
			
		try {
			org.apache.http.client.methods.HttpEntityEnclosingRequestBase httpPost = new org.apache.http.client.methods.HttpPost(url);
			 
			org.apache.http.entity.mime.MultipartEntityBuilder builder = org.apache.http.entity.mime.MultipartEntityBuilder.create();
			builder.setMode(org.apache.http.entity.mime.HttpMultipartMode.BROWSER_COMPATIBLE);
			builder.addPart(paramName, 
							new org.apache.http.entity.mime.content.ByteArrayBody(byte_arr, "image.jpg"));
			httpPost.setEntity(builder.build());
			StringResponseHandler responseHandler=new StringResponseHandler();
			httpClient.execute(httpPost, responseHandler);

			// handleResponse returns null, so the reply body is read from the handler's body field
			// once execute returns.
			return responseHandler.body;
		} catch (Exception e) {
			// Any failure yields "err", unlike requestJson's "error".
			return "err";
		}
		
	}
	
	public class StringResponseHandler implements org.apache.http.client.ResponseHandler<Object> {

		public String body = "";
		
	  
		@Override
		public Object handleResponse(org.apache.http.HttpResponse response) throws IOException {
			HttpEntity entity = response.getEntity();
			body = org.apache.http.util.EntityUtils.toString(entity);
			
			return null;
		}
		
	}

}
