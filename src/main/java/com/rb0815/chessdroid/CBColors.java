package com.rb0815.chessdroid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** Colour preview of SetColors. */
public class CBColors extends View {

	public static CBColors instance;
	public static int viewSize;

	public CBColors(Context context, AttributeSet attrs) {

		super(context, attrs);
		instance = this;
	}
}
