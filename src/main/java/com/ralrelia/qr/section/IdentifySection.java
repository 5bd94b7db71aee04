/*
 * Combines a 4-character customer identifier and a 6-character user identifier into one content
 * string. The parsing constructor splits a string at position 4 to recover them, and the building
 * constructor concatenates them in the same order.
 */
package com.ralrelia.qr.section;

public class IdentifySection extends LLingSection{
	
	// 客采商户标志，定长4位
	private String customerIdentify;
	// 用户唯一标识，定长6位
	private String userIdentify;

	public IdentifySection(String customerIdentify, String userIdentify) {
		this.customerIdentify = customerIdentify;
		this.userIdentify = userIdentify;
		this.content = customerIdentify + userIdentify;
	}
	
	public IdentifySection(String qrIdentify) {
		this.content = qrIdentify;
		this.customerIdentify = qrIdentify.substring(0,4);
		// Everything after the first 4 characters is taken as the user identifier; input shorter
		// than 4 characters throws.
		this.userIdentify = qrIdentify.substring(4);
	}
	
	public String getCustomerIdentify() {
		return customerIdentify;
	}


	public void setCustomerIdentify(String customerIdentify) {
		this.customerIdentify = customerIdentify;
	}


	public String getUserIdentify() {
		return userIdentify;
	}


	public void setUserIdentify(String userIdentify) {
		this.userIdentify = userIdentify;
	}
}
