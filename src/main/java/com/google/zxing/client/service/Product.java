package com.google.zxing.client.service;

/**
 * Answer to the product-info request; code "0" means success.
 */
public class Product {
	private String code;
	private String reason;
	private String clothesID;
	private String clothesName;
	private String producePlace;
	private String color;
	private String size;
	private String price;
	private String sale;
	private String clothesCount;
	private String picture;
	private String notes;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getClothesID() {
		return clothesID;
	}

	public void setClothesID(String clothesID) {
		this.clothesID = clothesID;
	}

	public String getClothesName() {
		return clothesName;
	}

	public void setClothesName(String clothesName) {
		this.clothesName = clothesName;
	}

	public String getProducePlace() {
		return producePlace;
	}

	public void setProducePlace(String producePlace) {
		this.producePlace = producePlace;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getSale() {
		return sale;
	}

	public void setSale(String sale) {
		this.sale = sale;
	}

	public String getClothesCount() {
		return clothesCount;
	}

	public void setClothesCount(String clothesCount) {
		this.clothesCount = clothesCount;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}
}
