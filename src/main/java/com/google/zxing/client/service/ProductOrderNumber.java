package com.google.zxing.client.service;

/**
 * Answer to the product order-number request; code "0" means success.
 */
public class ProductOrderNumber {
	private String code;
	private String orderid;
	private String reason;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getOrderid() {
		return orderid;
	}

	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}
}
