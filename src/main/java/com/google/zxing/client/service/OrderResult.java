package com.google.zxing.client.service;

/**
 * Answer to the order request; code "0" means success.
 */
public class OrderResult {
	private String code;
	private String reason;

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
}
