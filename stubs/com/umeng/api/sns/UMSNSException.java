/*
 * Stand-in for the SNS SDK's exception.
 */
package com.umeng.api.sns;

public class UMSNSException extends Exception {
	public UMSNSException(String message) {
		super(message);
	}
}
