/*
 * SAX handler that fills one OrderResult from an order response. startDocument creates the object,
 * startElement records the element's local name and empties the text buffer, and characters copies
 * the text gathered so far into Code or Reason. endElement clears the name, so text after a
 * closing tag reaches no field.
 */
package com.google.zxing.client.service;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class OrderResultHandler extends DefaultHandler{
	private OrderResult orderResult;
    private String CODE = "Code";
	private String REASON = "Reason";
	private String localName;
	// the element's text so far: a parser may hand it over in several calls
	private StringBuffer sb = new StringBuffer();
	

	public OrderResult getOrderResult() {
		return orderResult;
	}

	public void setOrderResult(OrderResult orderResult) {
		this.orderResult = orderResult;
	}
	
	@Override
	public void startDocument() throws SAXException {
		orderResult = new OrderResult();
	}
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException {
		this.localName = localName;
		sb.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int lenghth)
			throws SAXException {
		sb.append(ch, start, lenghth);
		// Code matches ignoring case, while Reason must match exactly.
		if(CODE.equalsIgnoreCase(localName)){
			orderResult.setCode(sb.toString());
		} else if(REASON.equals(localName)){
			orderResult.setReason(sb.toString());
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		this.localName = null;
	}
	@Override
	public void endDocument() throws SAXException {
	}

}
