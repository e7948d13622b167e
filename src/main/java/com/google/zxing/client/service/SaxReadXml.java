/*
 * Turns a response stream into a result object. Each public reader pairs a new handler with the
 * shared parse step and returns whatever that handler built. The readers are static synchronized,
 * so only one of the three parses at a time.
 */
package com.google.zxing.client.service;

import java.io.InputStream;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

public class SaxReadXml {
   
	public synchronized static ProductOrderNumber readProductOrderNumberReposeXml(InputStream is) throws Exception{
		ProductOrderNumberHandler productOrderNumberHandler = new ProductOrderNumberHandler();
		parse(is, productOrderNumberHandler);
		return productOrderNumberHandler.getProductOrderNumber();	
	}
	public synchronized static  Product readProductInfoReposeXml(InputStream is) throws Exception{
		 ProductHandler productHandler = new ProductHandler();
		 parse(is, productHandler);
		 return productHandler.getProduct();
	}
	public synchronized static OrderResult readProductOrderReposeXml(InputStream is) throws Exception{
		OrderResultHandler orderResultHandle = new OrderResultHandler();
		parse(is, orderResultHandle);
		return orderResultHandle.getOrderResult();
	}

	/** Parses UTF-8 XML with namespaces on, so handlers get each element's local name. */
	private static void parse(InputStream is, DefaultHandler handler) throws Exception {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		InputSource source = new InputSource(is);
		source.setEncoding("UTF-8");
		// A malformed document or a failed read throws out of here to the caller; the verify
		// methods in OrderRequestReposeHelper catch it.
		factory.newSAXParser().parse(source, handler);
	}
  
}
