/*
 * Lets the user edit one colour of the shared colour-scheme string with red, green and blue seek
 * bars, previewing the change live and saving it on OK. In the string, one leading character is
 * followed by seven-character entries, one per cell kind, each holding six hex digits at index 1 +
 * cellKind*7. The static cellKind selects the entry; the click handlers switch it and load its hex
 * into the bars. Each bar listener records its channel, splits colorString around that channel's
 * two digits with refreshSplit, splices in the new digits and redraws the CBColors preview. OK
 * copies the edited string to CBView.colorScheme and colorFile; Cancel closes without doing
 * either.
 */
package com.rb0815.chessdroid;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.rb0815.chessdroidfree.R;

import java.io.IOException;
import java.io.RandomAccessFile;

/*--------------------------------------- Farben einstellen ---------------------------------------*/

public class SetColors extends Activity
{
    /**
     * Each bar edits one channel of the selected entry; setColorHex positions all three from the
     * parsed hex digits.
     */
    public SeekBar redBar;
    public SeekBar greenBar;
    public SeekBar blueBar;
    public CBColors colorBoard;
    /**
     * Must already be open when OK is pressed, since onOkClick writes to it directly.
     */
    public static RandomAccessFile colorFile;       // Dateiobjekt für die Farben

    /**
     * Channel whose two hex digits prefix and suffix currently surround: 0 red, 1 green, 2 blue,
     * -1 none. The click handlers reset it to -1 so that the next bar change re-splits the string
     * for the newly chosen entry.
     */
    public int selectedChannel = -1;

    /**
     * Each holds two uppercase hex digits; only the field for the channel being dragged is spliced
     * into colorString.
     */
    public String redHex;
    public String greenHex;
    public String blueHex;

    public static int cellKind;        // 0 = weisses Feld, 1 = schwarzes Feld, 2 = Rand, 3 = Randlinie, 4 = Symbole
    public static int colorOffset;     // Startindex der gewaehlten Farbe in colorString
    public int redValue, greenValue, blueValue;        // in den SeekBars eingestellte Farben

    public static TextView colorSample;      // Farb-Beispiel

    /**
     * Working copy edited in place; it becomes CBView.colorScheme only when OK is pressed.
     */
    public static String colorString;        // String aus CBView.colorScheme
    
    /**
     * Valid only for the cellKind and selectedChannel in force at the last refreshSplit.
     */
    public String prefix;                    // Anfang und Ende von colorString um die geänderte Farbe,
    public String suffix;                    // für das Zusammensetzen
    
    /*------------------------------- Activity OnCreate -------------------------------*/
    
    @Override public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setcolors);
       
        redBar = findViewById(R.id.seekBarR);
        greenBar = findViewById(R.id.seekBarG);
        blueBar = findViewById(R.id.seekBarB);
        colorSample = findViewById(R.id.sColor);
        colorBoard = findViewById(R.id.cb_colors);
        
        // Editing starts from the scheme in use, so Cancel leaves the board's colours as they
        // were.
        colorString = CBView.colorScheme;

        colorOffset = cellKind * 7 + 1;                    // weil Offset am Anfang steht

        // Example: cellKind 1 gives offset 8, so red is chars 8..9, green 10..11 and blue 12..13,
        // the same range onBlackCellClick reads.
        redHex = colorString.substring(colorOffset, colorOffset + 2);
        greenHex = colorString.substring(colorOffset + 2, colorOffset + 4);
        blueHex = colorString.substring(colorOffset + 4, colorOffset + 6);
        // The listeners are attached only after this call, so these first setProgress calls cannot
        // rewrite colorString.
        setColorHex(colorString.substring(colorOffset, colorOffset + 6));

        redBar.setProgress(redValue);
        greenBar.setProgress(greenValue);
        blueBar.setProgress(blueValue);

        // Größe der Farbvorschau setzen
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) colorBoard.getLayoutParams();
        // Makes the preview square at CBColors.viewSize.
        params.width  = CBColors.viewSize;
        params.height = CBColors.viewSize;

        // SeekBars haben jedes ein eigenes Listener Objekt

        redBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            // Also runs for programmatic setProgress changes. Switching from another channel first
            // re-splits colorString, so the splice lands on this channel's digits and not the
            // previous one's.
            @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                if (getSelectedChannel() != 0)
                {
                    setSelectedChannel(0);
                    refreshSplit();
                }
                redValue = progress;
                // Example: progress 200 becomes "C8", which replaces the two characters between
                // prefix and suffix.
                setRedHex(String.format("%02X", progress & 0xffffff));
                colorString = getPrefix() + getRedHex() + getSuffix();
                // The preview draws from the static colorString, so invalidating it shows the edit
                // at once.
                CBColors.instance.invalidate();
            }

            // Touch start and touch end repeat the same splice from the bar's current position,
            // keeping the string in step with the bar even when no progress change is reported.
            @Override public void onStartTrackingTouch(SeekBar seekBar)
            {
                if (getSelectedChannel() != 0)
                {
                    setSelectedChannel(0);
                    refreshSplit();
                }
                redValue = redBar.getProgress();                                     // Wert aus dem Balken
                setRedHex(String.format("%02X", 0xffffff & redValue));    // in Hex konvertieren
                colorString = getPrefix() + getRedHex() + getSuffix();                 // in ColorString schreiben
                CBColors.instance.invalidate();
            }

            @Override public void onStopTrackingTouch(SeekBar seekBar)
            {
                if (getSelectedChannel() != 0)
                {
                    setSelectedChannel(0);
                    refreshSplit();
                }
                redValue = redBar.getProgress();
                setRedHex(String.format("%02X", 0xffffff & redValue));
                colorString = getPrefix() + getRedHex() + getSuffix();
                CBColors.instance.invalidate();
            }
        });

        // Same pattern as red with channel 1, so the splice replaces the middle two digits of the
        // entry.
        greenBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                if (getSelectedChannel() != 1)
                {
                    setSelectedChannel(1);
                    refreshSplit();
                }
                greenValue = progress;
                setGreenHex(String.format("%02X", progress & 0xffffff));
                colorString = getPrefix() + getGreenHex() + getSuffix();
                CBColors.instance.invalidate();
            }

            @Override public void onStartTrackingTouch(SeekBar seekBar)
            {
                if (getSelectedChannel() != 1)
                {
                    setSelectedChannel(1);
                    refreshSplit();
                }
                greenValue = greenBar.getProgress();
                setGreenHex(String.format("%02X", 0xffffff & greenValue));
                colorString = getPrefix() + getGreenHex() + getSuffix();
                CBColors.instance.invalidate();
            }

            @Override public void onStopTrackingTouch(SeekBar seekBar)
            {
                if (getSelectedChannel() != 1)
                {
                    setSelectedChannel(1);
                    refreshSplit();
                }
                greenValue = greenBar.getProgress();
                setGreenHex(String.format("%02X", 0xffffff & greenValue));
                colorString = getPrefix() + getGreenHex() + getSuffix();
                CBColors.instance.invalidate();
            }
        });

        // Same pattern with channel 2, replacing the last two digits of the entry.
        blueBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                if (getSelectedChannel() != 2)
                {
                    setSelectedChannel(2);
                    refreshSplit();
                }
                blueValue = progress;
                setBlueHex(String.format("%02X", progress & 0xffffff));
                colorString = getPrefix() + getBlueHex() + getSuffix();
                CBColors.instance.invalidate();
            }

            @Override public void onStartTrackingTouch(SeekBar seekBar)
            {
                if (getSelectedChannel() != 2)
                {
                    setSelectedChannel(2);
                    refreshSplit();
                }
                blueValue = blueBar.getProgress();
                setBlueHex(String.format("%02X", 0xffffff & blueValue));
                colorString = getPrefix() + getBlueHex() + getSuffix();
                CBColors.instance.invalidate();

            }

            @Override public void onStopTrackingTouch(SeekBar seekBar)
            {
                if (getSelectedChannel() != 2)
                {
                    setSelectedChannel(2);
                    refreshSplit();
                }
                blueValue = blueBar.getProgress();
                setBlueHex(String.format("%02X", 0xffffff & blueValue));
                colorString = getPrefix() + getBlueHex() + getSuffix();
                CBColors.instance.invalidate();

            }
        });
    }
    
    /*---------------------- Schwarzes Feld angeklickt -------------------------*/
 
    public void onBlackCellClick(View v)
    {
        // Entry 1 is chars 8..13. A bar whose value changes here fires its listener, which
        // re-splits for the new entry because selectedChannel was reset, and writes back the value
        // just parsed.
        cellKind = 1;
        selectedChannel = -1;
        setColorHex(colorString.substring(8, 14));
    }

    /*--------------------------- getSelectedChannel -------------------------*/

    int getSelectedChannel() {return (selectedChannel);}

    /*--------------------------- setSelectedChannel -------------------------*/

    int setSelectedChannel(int s)
    {
        selectedChannel = s;
        return (selectedChannel);
    }

    /*--------------------------------- refreshSplit --------------------------------*/

    public final void refreshSplit()
    {
        // Example: cellKind 1 with green (1) gives insertPos = 1 + 7 + 2 = 10, so prefix is chars
        // 0..9 and suffix starts at 12, leaving chars 10..11 for the new digits. selectedChannel
        // must already be 0..2.
        int insertPos = 1 + cellKind * 7 + selectedChannel * 2;       // für Splitten

        prefix = colorString.substring(0, insertPos);
        suffix = colorString.substring(insertPos + 2);
    }

    /*------------------------------------- setColorHex -------------------------------------*/

    public final void setColorHex(String sColor)
    {
        // Blue is parsed from index 4 to the end of sColor, which lets onSymbolsClick pass the
        // whole rest of the string.
        redValue = Integer.parseInt(sColor.substring(0, 2), 16);
        greenValue = Integer.parseInt(sColor.substring(2, 4), 16);
        blueValue = Integer.parseInt(sColor.substring(4), 16);

        redBar.setProgress(redValue);
        greenBar.setProgress(greenValue);
        blueBar.setProgress(blueValue);

        // Keeps colorOffset in step with the cellKind just chosen.
        colorOffset = 1 + cellKind * 7;
    }

    /*-------------------------------- Rand angeklickt --------------------------------*/
    
    public void onFilletBorderClick (View v)
    {
        cellKind = 3;
        selectedChannel = -1;
        // Entry 3 starts at 1 + 3*7 = 22.
        setColorHex(colorString.substring(22, 28));
    }

    /*-------------------------------- Fillet angeklickt --------------------------------*/
    
    public void onFilletClick (View v)
    {
        cellKind = 2;
        selectedChannel = -1;
        // Entry 2 starts at 1 + 2*7 = 15, so its hex is chars 15..20.
        setColorHex(colorString.substring(15, 21));
    }

    /*-------------------------------- Abbrechen angeklickt --------------------------------*/
    
    public void onCancelClick(View v)
    {
        // Discards the edits in colorString: neither CBView.colorScheme nor the file is touched.
        finish();   // geht zurück zur MainActivity
    }

    /*-------------------------------- OK angeklickt --------------------------------*/
    
    public void onOkClick(View v)
    {
        // colorScheme für sofort und colorString für die Datei
        CBView.colorScheme = colorString;

        try {
            // setLength(0) truncates the file and moves its pointer to 0, so writeBytes replaces
            // the whole old content even when the new string is shorter. writeBytes stores the low
            // byte of each char. On IOException the trace is printed, the scheme stays applied in
            // memory and the activity still closes.
            colorFile.setLength(0);
            colorFile.writeBytes(colorString);
        } catch (IOException e) {
            e.printStackTrace();
        }
        finish();
    }

    /*---------------------------------- getRedHex ----------------------------------*/

    String getRedHex() {return (redHex);}

    /*------------------------------------ getPrefix ------------------------------------*/

    String getPrefix() {return (prefix);}

    /*------------------------------------ getSuffix ----------------------------------*/

    String getSuffix() {return (suffix);}

    /*---------------------------------- setRedHex -------------------------------------*/

    String setRedHex(String red)
    {
        redHex = red;
        return (redHex);
    }

    /*---------------------------------- getGreenHex -------------------------------*/



    String getGreenHex() {return (greenHex);}

    /*-------------------------------- setGreenHex ---------------------------------*/

    String setGreenHex(String green)
    {
        greenHex = green;
        return (greenHex);
    }

    /*-------------------------------- getBlueHex ----------------------------------*/

    String getBlueHex() {return (blueHex);}

    /*--------------------------- setBlueHex -----------------------------*/

    String setBlueHex (String blue)
    {
        blueHex = blue;
        return (blueHex);
    }

    /*------------------------------------- Symbole angeklickt -------------------------------*/
    
    public void onSymbolsClick (View v)
    {
        cellKind = 4;
        selectedChannel = -1;
        // Entry 4 begins at 29; red and green are read from the first four characters and blue
        // from the rest.
        setColorHex(colorString.substring(29));
    }

    /*------------------------------- Weisses Feld angeklickt ----------------------------*/

    public void onWhiteCellClick(View v)
    {
        cellKind = 0;
        selectedChannel = -1;
        // Entry 0 is chars 1..6, directly after the leading character at index 0.
        setColorHex(colorString.substring(1, 7));
    }
}
