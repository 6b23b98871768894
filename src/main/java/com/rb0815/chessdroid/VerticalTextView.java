package com.rb0815.chessdroid;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.rb0815.chessdroidfree.R;

/**
 * Ein TextView, das den Text ggf. gedreht rendert,
 * erlaubt außerdem einen Zeilenumbruch bei \n und andere Farben bei bestimmten Ressource-Namen,
 * sowie positionelles Zentrieren von Text in den Buttons
 */

/*----------------------------------------------- VerticalTextView --------------------------------------------------*/

public class VerticalTextView extends TextView {

    public boolean firstDraw;
    /**
     * Cached in onMeasure, and 0 until the first measure; onDraw centers against these values.
     */
    public int measuredWidth;				// Breite
    public int measuredHeight;				// Höhe
    public float textX;					// Position der Zeile 1
    public float textY;
	public float rotation;
	public String widthAttr;				// Attribute für die Verschiebung beim Drehen
    public String heightAttr;
	public String resourceName;			// Name (ID) für verschiedene Abfragen
	
	public final Rect textBounds = new Rect();
	
	/*--------------------------------------- VerticalTextView-Konstruktor ---------------------------------------*/
	
	public VerticalTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VerticalTextView);

        // erstmal Ressource-Namen holen (=ViewID)
        resourceName = getResources().getResourceEntryName(getId());

        rotation = 0;			// default
		// Null when the attribute is absent in the layout; the later uses check for null.
		widthAttr = a.getString(R.styleable.VerticalTextView_shiftX);
		heightAttr = a.getString(R.styleable.VerticalTextView_shiftY);
		a.recycle();
		
		firstDraw = true;
	}

	/*--------------------------------------- getTextString ---------------------------------------*/
	
	public final String getTextString() {
            return super.getText().toString();
	}
	
	/*--------------------------------------------- onDraw ---------------------------------------------*/

	@Override
	public void onDraw(Canvas canvas) {

        float textSize;
		// Slot 1 stays null for single-line text.
		int[] txtWidths = new int[2];		// für 1 oder 2 Zeilen
		String[] thisLine = new String[2];

        TextPaint textPaint = getPaint();		// so bekomm' ich das Paint-Objekt, und kann es ändern und schreibe es ins Canvas

		textSize = textPaint.getTextSize();
		thisLine[0] = getTextString();
		
		boolean clock = resourceName.length() > 10 && resourceName.substring(0, 10).equals("digitTimer");
		// substring(0, 3) throws when the resource name is shorter than 3 characters.
		boolean bt = resourceName.substring(0, 3).equals("bt_");
		
		// TextView für Zeitmesser?
		if (clock)
		{
			// für den oberen Zeitmesser Rotation 180
			rotation = (Math.abs(MainActivity.boardRotation) == 90) ? -180 : 0;

			// leerer Text: Vollanzeige
			if (thisLine[0].equals(""))
				thisLine[0] = "000:00";
			
			if (MainActivity.clockTimer != null)
				textPaint.setColor(Color.parseColor("#ff4fa5fc"));
			else
				textPaint.setColor(Color.parseColor("#40ffffff"));
		}
		else
		{
			if (resourceName.length() > 6 && resourceName.substring(0, 6).equals("tvMove"))
			{
				// die NORMALE Textfarbe
				textPaint.setColor(Color.WHITE);
				// für die obere Notationsliste Rotation 180
				rotation = (Math.abs(MainActivity.boardRotation) == 90) ? -180 : 0;
			}
			else 
			{
				// der Rest
				
				textPaint.setColor(Color.WHITE);				
				// Text in Zeilen teilen
				if (thisLine[0].contains("\n")) {
					int cr = thisLine[0].indexOf('\n');
					thisLine[1] = thisLine[0].substring(cr + 1);
					thisLine[0] = thisLine[0].substring(0, cr);
				}
			}
		}
			
		rotation = 0;

		boolean vertical = false;
			
    	{
            // Bounds der Zeilen holen
            textPaint.getTextBounds(thisLine[0], 0, thisLine[0].length(), textBounds);
            txtWidths[0] = textBounds.width();
            if (thisLine[1] != null) {
                textPaint.getTextBounds(thisLine[1], 0, thisLine[1].length(), textBounds);
                txtWidths[1] = textBounds.width();
            }

            if (rotation == 0) {
                // Integer arithmetic before the float store, e.g. width 100 and text 37 give 31.
                textX = (measuredWidth - txtWidths[0]) / 2;
                // ascent is negative, so this puts the text box in the middle, e.g. height 40,
                // ascent -12, descent 4 give a baseline at 24.
                textY = (measuredHeight - textPaint.descent() - textPaint.ascent()) / 2;
            } else {
                float translateX = ((widthAttr != null) && widthAttr.equals("width")) ? measuredWidth : 0;
                float translateY = ((heightAttr != null) && heightAttr.equals("height")) ? measuredHeight : 0;

                canvas.save();                    // vorher diesen Zustand speichern
                canvas.translate(translateX, translateY);
                canvas.rotate(rotation);

                vertical = measuredWidth < measuredHeight;
                if (firstDraw) {
                    if (bt) {
                        textX = 3;
                        textY = ((measuredWidth - (thisLine[1] != null ? 2 : 1) * textSize) / 2) + textSize;
                    } else {
                        textX = (measuredWidth - txtWidths[0]) / 2;
                        textX = ((vertical ? measuredHeight : measuredWidth) - textBounds.width()) / 2;
                        if (resourceName.substring(0, 3).equals("dig") ) textX += 5;
                        textY = ((vertical ? measuredWidth : measuredHeight) - textBounds.height()) / 2;
                        textY += textBounds.height();
                    }
                    // bei laufender Uhr nur einmal neu zentrieren, danach bleibt die Position gleich
                    if (MainActivity.clockTimer != null)
                        firstDraw = false;
                }
            }
        }

		setTypeface(null, Typeface.BOLD);
		textPaint.setShadowLayer(1.5f, -1, 1, Color.BLACK); //x ist Links Rechts, y ist Unten Oben
		canvas.drawText(thisLine[0], textX, textY, textPaint);
		if (thisLine[1] != null) {
			// The second line sits one text size below the first baseline.
			textY += textSize;
			// gedrehte Buttons links, sonst zentriert
			if (bt && rotation != 0) textX = 3;
			else {
				textX = ((vertical ? measuredHeight : measuredWidth) - txtWidths[1]) / 2;
			}
			canvas.drawText(thisLine[1], textX, textY, textPaint); }
		
		// Für Rotation gespeicherten Canvas wieder zurückstellen
		if (rotation != 0) canvas.restore();	// das ist jetzt der ursprüngliche Canvas
	}
	
	/*--------------------------------------- onMeasure ---------------------------------------*/
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        measuredHeight = getMeasuredHeight();
		measuredWidth = getMeasuredWidth();

        // Stores the same size the superclass computed; the fields above are what onDraw needs.
        setMeasuredDimension(measuredWidth, measuredHeight);	// hiermit wird jetzt gesetzt.
	}
}
