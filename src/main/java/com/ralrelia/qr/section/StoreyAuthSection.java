/*
 * Encodes and decodes the storey-permission segment: two hex digits for the entrance followed by
 * 23 hex digits of a storey bitmap. When the base storey is not 1, the encoding constructor shifts
 * the entrance and every storey so that basement numbers become positive. It then writes bits for
 * storeys 96 down to 1 and drops the first hex digit. The parsing constructor reads bits back as
 * the shifted storey numbers.
 */
package com.ralrelia.qr.section;

import com.ralrelia.qr.utils.MethodUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 楼层权限段
 */
public class StoreyAuthSection extends LLingSection {
	private List<Integer> storeyAuths;

	/**
	 * @param autoStorey
	 *            入口
	 * @param storeyAuths
	 *            楼层
	 * @param baseStorey
	 *            起始楼层
	 */
	public StoreyAuthSection(int autoStorey, List<Integer> storeyAuths,
			int baseStorey) {
		this.storeyAuths = new ArrayList<Integer>();// 实际存在的
		// Example with base -2: storey -2 becomes 1, -1 becomes 2, and 1 becomes 3. The entrance
		// -1 is first raised to 0, then becomes 2.
		if (baseStorey != 1) {
			if (baseStorey < 0) {
				if (autoStorey < 0) {
					autoStorey++;
				}
				autoStorey += Math.abs(baseStorey);
			} else {
				autoStorey += Math.abs(baseStorey);
			}
			for (int storeyAuth : storeyAuths) {
				// Storeys below the base are dropped rather than shifted.
				if (storeyAuth < baseStorey) {
					continue;
				}
				if (storeyAuth < 0) {
					storeyAuth += Math.abs(baseStorey) + 1;
				} else {
					storeyAuth += Math.abs(baseStorey);
				}
				this.storeyAuths.add(storeyAuth);
			}
		} else {
			// With base 1 the caller's list is kept as given, not copied.
			this.storeyAuths = storeyAuths;
		}

		// 从第96层到第1层，有权限为1，否则为0
		StringBuilder binarySb = new StringBuilder();
		for (int i = 96; i > 0; i--) {
			if (this.storeyAuths.contains(i)) {
				binarySb.append("1");
			} else {
				binarySb.append("0");
			}
		}

		// 将96位二进制字符串转成24位HEX字符串
		content = MethodUtils.binaryString2hexString(binarySb.toString());
		// Dropping the first of the 24 hex digits removes the bits for storeys 96 to 93, so the
		// content is 2 + 23 = 25 characters.
		content=MethodUtils.parseToSpecLenHEX(autoStorey, 2)
			+content.substring(1);
		len=content.length();
	}
	
	/**
	 * 依据内容字符串解析楼层权限：2位HEX入口，其后23位HEX为第92层到第1层的权限位
	 * @param contentStr
	 */
	public StoreyAuthSection(String contentStr) {
		content=contentStr;
		len=contentStr.length();
		storeyAuths=new ArrayList<Integer>();
		// Bit index 91-i runs 0..91; for i=91 it reads bit 0 of character 2, which sets storey 92.
		int i=92;
		while (i-->0) {
			if(MethodUtils.parseToSpecLenBinary(contentStr.substring(2+(91-i)/4, 3+(91-i)/4), 4)
					.charAt((91-i)%4)=='1'){
				storeyAuths.add(i+1);
			}
		}
	}

	public List<Integer> getStoreyAuths() {
		return storeyAuths;
	}
}
