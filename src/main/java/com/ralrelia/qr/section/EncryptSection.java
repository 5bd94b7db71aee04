/*
 * Wraps the given key unchanged as this section's content, records its length and keeps the key
 * for its getter.
 */
package com.ralrelia.qr.section;

public class EncryptSection extends LLingSection {
	private String encryptStr;
	
	public EncryptSection(String encryptStr) {
		this.encryptStr = encryptStr;
		content = encryptStr;
		len = content.length();
	}
	
	
	public String getEncryptStr() {
		return encryptStr;
	}

	public void setEncryptStr(String encryptStr) {
		this.encryptStr = encryptStr;
	}
}
