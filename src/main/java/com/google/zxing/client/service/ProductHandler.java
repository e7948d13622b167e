/*
 * SAX handler that builds one Product from a product-info response; startDocument creates it, so
 * getProduct returns null until a parse has begun. Each element's text is rebuilt in sb and
 * written through the matching setter. The element name is cleared at each end tag, so whitespace
 * between tags reaches no field.
 */
package com.google.zxing.client.service;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ProductHandler extends DefaultHandler{
	private Product product;
	private String CODE = "Code";
	private String REASON = "Reason";
	private String CLOTHESID = "ClothesID";
	private String CLOTHESNAME = "ClothesName";
	private String PRODUCEPLACE = "ProducePlace";
	private String COLOR = "Color";
	private String SIZE = "Size";
	private String PRICE = "Price";
	private String SALE = "Sale";
	private String CLOTHESCOUNT = "ClothesCount";
	private String PICTURE = "Picture";
	private String NOTES = "Notes";
	/**
	 * Local name of the element whose text is being read, or null between elements.
	 */
	private String localName;
	// the element's text so far: a parser may hand it over in several calls
	private StringBuffer sb = new StringBuffer();
	
	public Product getProduct() {
		return product;
	}
	public void setProduct(Product product) {
		this.product = product;
	}

	@Override
	public void startDocument() throws SAXException {
		product = new Product();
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
		// Each call rewrites the field with the whole text so far. A price split over two calls,
		// "12" then "9.00", ends as "129.00" and not just "9.00".
		sb.append(ch, start, lenghth);
		// Only Code is matched ignoring case; the other eleven names must match exactly. Any other
		// element, such as the root, matches no branch and is skipped.
		if(CODE.equalsIgnoreCase(localName)){
			product.setCode(sb.toString());
		} else if(REASON.equals(localName)){
			product.setReason(sb.toString());
		} else if(CLOTHESID.equals(localName)){
			product.setClothesID(sb.toString());
		} else if(CLOTHESNAME.equals(localName)){
			product.setClothesName(sb.toString());
		} else if(PRODUCEPLACE.equals(localName)){
			product.setProducePlace(sb.toString());
		} else if(COLOR.equals(localName)){
			product.setColor(sb.toString());
		} else if(SIZE.equals(localName)){
			product.setSize(sb.toString());
		} else if(PRICE.equals(localName)){
			product.setPrice(sb.toString());
		} else if(SALE.equals(localName)){
			product.setSale(sb.toString());
		} else if(CLOTHESCOUNT.equals(localName)){
			product.setClothesCount(sb.toString());
		} else if(PICTURE.equals(localName)){
			product.setPicture(sb.toString());
		} else if(NOTES.equals(localName)){
			product.setNotes(sb.toString());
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
