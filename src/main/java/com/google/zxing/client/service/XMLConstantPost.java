/*
 * Builds the three XML request bodies as strings and sends a prepared body by HTTP POST. The
 * static builders pass each value through escapeXml before placing it between fixed tags. post
 * sends the entity as application/xml to URL and returns the response body stream, or logs and
 * returns null when the exchange throws.
 */
package com.google.zxing.client.service;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class XMLConstantPost {
	
	/** The protocol endpoint; the system property xml.protocol.url points it elsewhere. */
	private String URL=System.getProperty("xml.protocol.url", "http://203.0.113.10:9080/petasos/protocolExchange.do");

	/**
	 * 产品订单号请求
	 * @param simNo
	 * @return
	 */
	public static String productOrderNumberRequest(String simNo){
		
		// For simNo "a&b" the body ends in <Mobile>a&amp;b</Mobile></ProductOrder>.
		String PRODUCTORDERNUMBERREQUEST ="<?xml version=\"1.0\" encoding=\"UTF-8\"?><ProductOrder><Mobile>"+escapeXml(simNo)+"</Mobile></ProductOrder>";
		
		return PRODUCTORDERNUMBERREQUEST;
	}
	/**
	 * 产品信息
	 * @param orderid
	 * @param barcode
	 * @return
	 */
	public static String  productInfoRequest(String orderid, String barcode) {
		String PRODUCTINFOREQUEST = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Product><Orderid>"
				+ escapeXml(orderid) + "</Orderid><Barcode>" + escapeXml(barcode) + "</Barcode></Product>";
		return PRODUCTINFOREQUEST;
	}
	/**
	 * 产品下单
	 * @param orderid
	 * @param barcode
	 * @return
	 */
	public static String productOrderRequest(String orderid,String barcode,String color,String size,String orderNum) {
		String PRODUCTORDERREQUEST="<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<Order><Orderid>"+escapeXml(orderid)+"</Orderid><Barcode>"+escapeXml(barcode)+"</Barcode><Color>"+escapeXml(color)+"</Color><Size>"+escapeXml(size)+"</Size>"
						+ "<OrderNum>"+escapeXml(orderNum)+"</OrderNum></Order>";
		
		return PRODUCTORDERREQUEST;
	}

	/** 转义XML特殊字符，null 按原样拼接为 "null" */
	private static String escapeXml(String value) {
		if (value == null) {
			return "null";
		}
		// & must be replaced first; replacing it later would turn the & of an inserted &lt; into
		// &amp;lt;.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}
	
	
	public synchronized InputStream post(ByteArrayEntity  reqEntity) {
	    	// A new client on every call, together with the Connection: close header, means no
	    	// connection is kept between posts.
	    	HttpClient  httpClient = new DefaultHttpClient(); 
	    	    
	    HttpPost post = new HttpPost(URL);
	    
	        post.setHeader("Connection", "close");
			reqEntity.setContentType("application/xml");
			post.setEntity(reqEntity);
			HttpResponse response;
			
			try {
				
				// The status line is not checked, so any response body is returned for the parser
				// to read, whatever its HTTP status.
				response = httpClient.execute(post);
			    
				// The stream is returned unread, and whoever reads it owns it.
				return response.getEntity().getContent();
			    
			} catch (ClientProtocolException e) {
				Log.i("Acmesoft","ClientProtocolException"+ e);
			}catch (IOException e) {
				Log.i("Acmesoft","IOException" + e);
			}catch (IllegalStateException e) {
				Log.i("Acmesoft","IllegalStateException" + e);
			}catch (Exception e) {
				Log.i("AcmesoftLog","Exception:" + e);
			}
			
		    // Reached only after one of the catch blocks above has logged.
		    Log.i("Acmesoft","Exception return null");
		    return null;
	

	}
	
}
