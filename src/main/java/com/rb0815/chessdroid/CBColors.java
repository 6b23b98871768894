/*
 * Draws a small preview board at the view's width, using colours parsed from
 * SetColors.colorString: a margin, two frame lines, eight by eight squares and file and rank
 * letters. Each draw also recolours SetColors.colorSample with the colour being edited.
 */
package com.rb0815.chessdroid;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

/** Colour preview of SetColors: a small board in SetColors.colorString's five colours. */
public class CBColors extends View {

	/**
	 * The view constructed last; each constructor call replaces it.
	 */
	public static CBColors instance;
	public static int viewSize;

	private final Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CBColors(Context context, AttributeSet attrs) {

		super(context, attrs);
		instance = this;
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Half the shorter screen side, e.g. 540 on a 1080 by 1920 display.
		viewSize = Math.min(dm.widthPixels, dm.heightPixels) / 2;
	}

	/** Colour number kind (0 light squares, 1 dark squares, 2 margin, 3 border lines, 4 coordinates). */
	private static int color(int kind) {

		// Each colour takes seven characters of colorString, so kind 2 reads characters 14 to 20.
		return Color.parseColor(SetColors.colorString.substring(kind * 7, kind * 7 + 7));
	}

	@Override
	protected void onDraw(Canvas canvas) {

		// With a width of 480: margin 40, square 50, border 4 and board edge 440.
		int size = getWidth(), margin = size / 12, square = (size - 2 * margin) / 8;
		int border = Math.max(1, margin / 10), board = margin + 8 * square;
		canvas.drawColor(color(2));
		p.setStyle(Paint.Style.STROKE);
		p.setStrokeWidth(border);
		p.setColor(color(3));
		// The frame is inset by half the stroke width, so the whole line stays inside the view.
		canvas.drawRect(border / 2f, border / 2f, size - border / 2f, size - border / 2f, p);
		canvas.drawRect(margin - border / 2f, margin - border / 2f, board + border / 2f, board + border / 2f, p);
		p.setStyle(Paint.Style.FILL);
		for (int row = 0; row < 8; row++)
			for (int col = 0; col < 8; col++) {
				p.setColor(color((row + col) % 2));	// a1 (bottom left) is dark, as on the main board
				canvas.drawRect(margin + col * square, margin + row * square, margin + (col + 1) * square,
						margin + (row + 1) * square, p);
			}
		p.setColor(color(4));
		p.setTextSize(margin * 6 / 10f);
		p.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < 8; i++) {
			canvas.drawText("ABCDEFGH".substring(i, i + 1), margin + i * square + square / 2f, board + margin * 7 / 10f, p);
			canvas.drawText("87654321".substring(i, i + 1), margin / 2f, margin + i * square + square / 2f + margin / 5f, p);
		}
		// The sample shows the colour being edited.
		int sample = color(SetColors.cellKind);
		SetColors.colorSample.setBackgroundColor(sample);
		// 382 is about half of the highest sum, 765, so light samples get black text.
		SetColors.colorSample.setTextColor(Color.red(sample) + Color.green(sample) + Color.blue(sample) > 382 ? Color.BLACK : Color.WHITE);
	}
}
