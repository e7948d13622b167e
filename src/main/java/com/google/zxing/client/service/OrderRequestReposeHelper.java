/*
 * Runs the three request and response exchanges of the ordering flow. Each request method builds
 * an XML body with XMLConstantPost's static builders, wraps its bytes in a ByteArrayEntity and
 * posts it through a new XMLConstantPost, returning the raw response stream or null. The matching
 * verify method then parses that stream with SaxReadXml and returns the result object only when
 * its Code is "0". The order number from the first exchange is a parameter of the other two
 * requests.
 */
package com.google.zxing.client.service;

import android.util.Log;

import java.io.InputStream;

import org.apache.http.entity.ByteArrayEntity;

public class OrderRequestReposeHelper {


	/**
	 * 识别条码后获取产品SIM卡得到产品订单号
	 * @param sim
	 * @return
	 */
	public InputStream productOrderNumberRequest(String sim) {
		// A new instance is made per call, and post is synchronized per instance, so separate
		// calls do not wait on each other.
		XMLConstantPost xmlConstant = new XMLConstantPost();
		
		// getBytes() with no charset uses the platform default, while the body declares UTF-8; on
		// Android the default is UTF-8, so the two agree.
		byte[]checkout = XMLConstantPost.productOrderNumberRequest(sim).toString().getBytes();
		ByteArrayEntity reqEntity = new ByteArrayEntity(checkout);
		
		// Null when the HTTP exchange threw; post has already logged the cause.
		InputStream is = xmlConstant.post(reqEntity);
		
		return is;
	}
	/**
	 * 根据产品订单号和条码获取产品信息
	 * @param orderid
	 * @param barcode
	 * @return
	 */
	public InputStream productInfoRequest(String orderid, String barcode) {

		XMLConstantPost xmlConstant = new XMLConstantPost();

		byte[] checkout = XMLConstantPost.productInfoRequest(orderid, barcode).toString()
				.getBytes();
		ByteArrayEntity reqEntity = new ByteArrayEntity(checkout);

		InputStream is = xmlConstant.post(reqEntity);

		return is;

	}
    /**
     * 下单
     * @param orderid
     * @param barcode
     * @param color
     * @param size
     * @return
     */
	public InputStream productOrderRequest(String orderid,String barcode,String color,String size,String orderNum) {
		XMLConstantPost xmlConstant = new XMLConstantPost();
		
		byte[]checkout = XMLConstantPost.productOrderRequest(orderid, barcode, color,size,orderNum).toString().getBytes();
		ByteArrayEntity reqEntity = new ByteArrayEntity(checkout);
		
		InputStream is = xmlConstant.post(reqEntity);
		
		return is;
	}
	/**
	 * 验证返回产品订单号xml数据
	 * @param is
	 * @return
	 */
	public ProductOrderNumber verifyProductOrderNumberRepose(InputStream is) {
		ProductOrderNumber productOrderNumber=null;
		// A null stream means the post failed, and it is treated like a rejected response.
		if (is == null) {
	            Log.i("AcmesoftLog", "InputStream is null...");
                 return null;
		} else {
	            try {
	            	productOrderNumber = SaxReadXml.readProductOrderNumberReposeXml(is);
	            	String code = productOrderNumber.getCode();
	            	// Only Code "0" counts as success. Any other value, including a missing Code
	            	// element (null), logs the Reason and returns null.
	            	if("0".equals(code)){
	            		
	            	}else {
	            		Log.i("AcmesoftLog", productOrderNumber.getReason());
	            		return null;
					}
	            } catch (Exception e) {
	            	// Parse errors and runtime failures also end in null, so callers get one
	            	// failure value for every cause and must read the log to tell them apart.
	            	Log.i("AcmesoftLog", "verifyProductOrderNumberRepose:"+e); 
	            	return null;
	            }	            
	        }		
	        return productOrderNumber;
	}
	/**
	 * 验证返回产品信息xml数据
	 * @param is
	 * @return
	 */
	public  Product verifyProductInfoRepose(InputStream is) {
		Product product=null;
		if (is == null) {
	            Log.i("AcmesoftLog", "InputStream is null...");
                 return null;
		} else {
	            try {
	            	// Same check as verifyProductOrderNumberRepose, applied to a Product filled by
	            	// ProductHandler.
	            	product = SaxReadXml.readProductInfoReposeXml(is);
	            	String code = product.getCode();
	            	if("0".equals(code)){
	            		
	            	}else {
	            		Log.i("AcmesoftLog", product.getReason());
	            		return null;
					}
	            } catch (Exception e) {
	            	Log.i("AcmesoftLog", "verifyProductInfoRepose:"+e); 
	            	return null;
	            }	            
	        }		
	        return product;
	}
	/**
	 * 验证返回下单xml数据
	 * @param is
	 * @return
	 */
	public OrderResult verifyProductOrderRepose(InputStream is) {
		OrderResult orderResult = null;
		
		if (is == null) {
            Log.i("AcmesoftLog", "InputStream is null...");
            return null;
		} else {
            try {
            	// Same check again, applied to an OrderResult filled by OrderResultHandler.
            	orderResult = SaxReadXml.readProductOrderReposeXml(is);
            	String code = orderResult.getCode();
            	if("0".equals(code)){
            		
            	}else {
            		Log.i("AcmesoftLog", orderResult.getReason());
            		return null;
				}
            } catch (Exception e) {
            	Log.i("AcmesoftLog", "verifyProductOrderRepose:"+e); 
            	return null;
            }	            
        }		
        return orderResult;
	}
    
	
	
}
