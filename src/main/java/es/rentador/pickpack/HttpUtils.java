package es.rentador.pickpack;

import android.graphics.Bitmap;

import b.a.a.f_2;
import b.a.a.l_2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public class HttpUtils {

	/**
	 * Reads the whole entity into one String. Returns "" when there is no content stream.
	 */
	public static String readEntity(l_2 entity) throws IOException {

	    if (entity == null) {
	        throw new IllegalArgumentException("HTTP entity may not be null");
	    }

	    InputStream instream = entity.getContent();
	    if (instream == null) {
	        return "";
	    }
	    // The length is checked before reading, so a declared size above Integer.MAX_VALUE is
	    // rejected without buffering anything.
	    if (entity.getContentLength() > Integer.MAX_VALUE) {
	        throw new IllegalArgumentException(
	        		"HTTP entity too large to be buffered in memory");
	    }
	    String charset = getCharset(entity);
	    // ISO-8859-1 is the HTTP/1.1 default when the Content-Type gives no charset.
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
	        // Closed in finally, so the stream is released even when decoding fails.
	        reader.close();
	    }
	    return buffer.toString();
	}
	
	/**
	 * Returns "" on any failure, which callers cannot tell apart from an empty reply.
	 */
	public static String postJson(String url) {
		b.a.a.c.c.i request = new b.a.a.c.c.i(url);
        request.setHeader("Accept", "application/json");
        request.setHeader("Content-type", "application/json");
        
        b.a.a.i.b.i client = new b.a.a.i.b.l();
        try {
        	String txt = client.a(request, new b.a.a.i.b.g());
        	return txt;
        } catch (Exception ex) {
        	ex.printStackTrace();
        	return "";
        }
	}
	
	/**
	 * Returns the body. If the body is empty it returns the status line, and on any exception the
	 * literal "error".
	 */
	public static String requestJson(String url, String post) {
		try {
		 
			b.a.a.c.c.k request = new b.a.a.c.c.k(url);

			request.setHeader("Accept", "application/json");
			request.setHeader("Content-type", "application/json; charset=UTF-8");
			b.a.a.h.a_2 stringEntity = new b.a.a.h.g(post, "UTF-8");
			stringEntity.a(new b.a.a.k.b_2("Content-Type", "application/json; charset=UTF-8"));
			request.a(stringEntity);
		 
			b.a.a.c.j client = new b.a.a.i.b.l();
			b.a.a.l.e.a(
					client.getParams(),
					10 * 1000);

			b.a.a.t response = client.a(request);
			
			String resp = response.getStatusLine().toString();
			String body = readEntity ( response.getEntity() );
			
			if (body.equals("")) {
				return resp;
			}
			return body;
		} catch (Exception ex) {
			return "error";
		}
	  }
	
	
	
	/**
	 * Only the first Content-Type element is checked. Returns null when there is no Content-Type
	 * or no charset parameter.
	 */
	public static String getCharset(final l_2 entity) {
	    if (entity == null) {
	        throw new IllegalArgumentException("HTTP entity may not be null");
	    }
	    String charset = null;
	    if (entity.getContentType() != null) {
	        f_2 values[] = 
	        	entity.getContentType().getElements();
	        if (values.length > 0) {
	            b.a.a.z param = values[0].getParameterByName("charset");
	            if (param != null) {
	                charset = param.getValue();
	            }
	        }
	    }
	    return charset;
	}


	/**
	 * The bitmap is compressed to JPEG at quality 70 in memory and sent under paramName as
	 * "image.jpg". Returns "err" on any failure.
	 */
	public String uploadImage(String url, Bitmap img, String paramName) {

		b.a.a.l.g params = new b.a.a.l.b_2();
		params.setParameter(
				"http.protocol.version", b.a.a.w.f);
		
		b.a.a.c.j httpClient = new b.a.a.i.b.l(params);
		
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		img.compress(Bitmap.CompressFormat.JPEG, 70, stream);
		byte[] byte_arr = stream.toByteArray();
			
		try {
			b.a.a.c.c.g httpPost = new b.a.a.c.c.k(url);
			 
			b.a.a.h.a.k builder = b.a.a.h.a.k.c();
			builder.a(b.a.a.h.a.e.BROWSER_COMPATIBLE);
			builder.a(paramName, 
							new b.a.a.h.a.a.b_2(byte_arr, "image.jpg"));
			httpPost.a(builder.a());
			StringResponseHandler responseHandler=new StringResponseHandler();
			httpClient.a(httpPost, responseHandler);

			return responseHandler.body;
		} catch (Exception e) {
			return "err";
		}
		
	}
	
	/**
	 * The body is kept in a field because the handler returns null. Use a new instance per
	 * request.
	 */
	public class StringResponseHandler implements b.a.a.c.r<Object> {

		public String body = "";
		
	  
		@Override
		public Object a(b.a.a.t response) throws IOException {
			l_2 entity = response.getEntity();
			body = b.a.a.o.f.c(entity);
			
			return null;
		}
		
	}

}
