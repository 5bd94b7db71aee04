/*
 * Holds a QR section's text and a length for subclasses to set; only the text has a getter.
 */
package com.ralrelia.qr.section;

/**
 * 二维码各段的基类
 */
public class LLingSection {
	protected String content;
	protected int len;

	public String getContent() {
		return content;
	}
}
