/*
 * Adds a string key to a plain CheckBox so a shared change listener can tell which row fired.
 */
package com.pelnotra.musicmedia.notificationsaver;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

public class TCheckBox extends CheckBox {
	private String key;

	public TCheckBox(Context context) {
		this(context, null);
	}

	public TCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.checkboxStyle);
	}

	public String getKey() {
		return key;
	}

	public void setKey(String string) {
		key = string;
	}

}
