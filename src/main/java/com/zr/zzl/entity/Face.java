/*
 * Sixteen fixed face names; a face's index is its position, which TextUtil uses for both colour
 * and bitmap cache slot.
 */
package com.zr.zzl.entity;

/**
 * 表情名称, 文本中写作 "[名称]"
 */
public class Face {
	public static final String[] faceNames = {"微笑", "大笑", "害羞", "调皮", "惊讶", "流泪", "生气", "酷",
			"睡觉", "疑问", "再见", "鼓掌", "握手", "爱心", "玫瑰", "太阳"};

	/** 名称对应的下标, 不是表情时为-1 */
	public static int indexOf(String name) {
		// A linear search; a null or unknown name returns -1.
		for (int i = 0; i < faceNames.length; i++)
			if (faceNames[i].equals(name))
				return i;
		return -1;
	}
}
