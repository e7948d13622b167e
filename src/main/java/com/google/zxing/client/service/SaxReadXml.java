package com.google.zxing.client.service;

import android.util.Xml;

import java.io.InputStream;

public class SaxReadXml {
   
	public synchronized static ProductOrderNumber readProductOrderNumberReposeXml(InputStream is) throws Exception{
		ProductOrderNumberHandler productOrderNumberHandler = new ProductOrderNumberHandler();
		Xml.parse(is, Xml.Encoding.UTF_8, productOrderNumberHandler);
		return productOrderNumberHandler.getProductOrderNumber();	
	}
	public synchronized static  Product readProductInfoReposeXml(InputStream is) throws Exception{
		 ProductHandler productHandler = new ProductHandler();
		 Xml.parse(is, Xml.Encoding.UTF_8, productHandler);
		 return productHandler.getProduct();
	}
	public synchronized static OrderResult readProductOrderReposeXml(InputStream is) throws Exception{
		OrderResultHandler orderResultHandle = new OrderResultHandler();
		Xml.parse(is, Xml.Encoding.UTF_8, orderResultHandle);
		return orderResultHandle.getOrderResult();
	}
  
}
