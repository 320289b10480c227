/*
 * Immutable menu entry holding a drawable resource, a text resource and a listener.
 */
package com.zr.zzl.entity;

/**
 * 侧滑菜单项
 */
public class MenuEntry {
	private final int drawable;
	private final int textId;
	private final MenuListener listener;

	public MenuEntry(Integer drawableRes, Integer textRes, MenuListener listener) {
		// A null resource becomes 0, which the getters then return in place of a real id.
		drawable = drawableRes == null ? 0 : drawableRes;
		textId = textRes == null ? 0 : textRes;
		this.listener = listener;
	}

	public int getDrawable() {
		return drawable;
	}

	public int getTextId() {
		return textId;
	}

	public MenuListener getListener() {
		return listener;
	}
}
