/*
 * Counts app launches in the "apprater" preferences. From the 40th launch on, it caps the engine
 * depth at 4 and offers a store-rating dialog every 20th launch until the user rates. The dialog's
 * buttons write their flags through the Editor passed in, so the changes land in the same file
 * that recordLaunch reads. The rest of the class loads and saves board and game settings in the
 * "turnstate" preferences, mapping them onto static fields of MainActivity, CBView, NewPosition
 * and ChessGame. loadSettings reads launchCount, so its first-launch default applies only if
 * recordLaunch has already run in the same process.
 */
package com.rb0815.chessdroid;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;

import com.tapjoy.sdk.R;

public class AppRater
{
  public final static String appName = MainActivity.appName;
  /**
   * Set by recordLaunch, then read by loadSettings for its first-launch default and by the neutral
   * and negative buttons, which cap the depth only from launch 40 on.
   */
  public static long launchCount;

  /**
   * Set when recordLaunch applies the depth cap; nothing in this class resets it.
   */
  public static boolean promptShown = false;

  // Rate-Intent
  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public static void buildRateDialog(final Context context,
    final SharedPreferences.Editor editor)
  {
    // Builds and shows the rating dialog, and each of its three buttons closes it. Only the
    // positive button, and only when a store app opens, sets "dontshowagain", which is what stops
    // recordLaunch from capping and prompting on later launches.
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setTitle("Rate " + appName);
    builder.setMessage(MainActivity.rateMessage1);
    builder.setIcon(R.drawable.ic_launcher);

    builder.setPositiveButton(MainActivity.rateButtonText,
      new DialogInterface.OnClickListener()
      {
        @Override
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public void onClick(DialogInterface dialog, int which)
        {
          Boolean rated = true;
          // The market: scheme opens the store app for this package; if no activity handles it,
          // the catch falls back to the web page.
          Uri target = Uri.parse("market://details?id=" + context.getPackageName());
          Intent intent = new Intent(Intent.ACTION_VIEW, target);

          // FLAG_ACTIVITY_NEW_DOCUMENT exists only from API 21, hence @TargetApi(LOLLIPOP) on the
          // method.
          intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
            Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
            Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

          try
          {
            // wenn vorhanden, Playstore-App starten
            context.startActivity(intent);
          }
          catch(ActivityNotFoundException e)
          {
            // sonst WWW-Playstore anzeigen
            context.startActivity(new Intent(Intent.ACTION_VIEW,
              Uri.parse("http://play.google.com/store/apps/details?id=" +
                        context.getPackageName())));
            // The web fallback doesn't count as rated, so the flags below are not written and the
            // prompt can come back.
            rated = false;
          }

          // erfolgte Bewertung nicht mehr abfragen
          if(rated)
          {
            // Storing dontshowagain makes the !dontShow test in recordLaunch fail on every later
            // launch.
            editor.putBoolean("dontshowagain", true);
            editor.putBoolean("sometimesshow", false);
            editor.commit();
          }
          dialog.cancel();

    }});

    // später nochmals nachfragen
    builder.setNeutralButton(MainActivity.remindLaterText,
      new DialogInterface.OnClickListener()
      {
        @Override
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public void onClick(DialogInterface dialog, int which)
        {
          // Keeps "sometimesshow" true so recordLaunch stays in its every-20th-launch cycle; the
          // cap below changes only the in-memory depth, as no saveIntSetting call follows it.
          editor.putBoolean("sometimesshow", true);
          editor.commit();

          // Selbstbedienungs-Engine beschränken
          if(launchCount > 39 && MainActivity.engineDepth > 4)
              MainActivity.engineDepth = 4;
          dialog.cancel();

    }});

    // keine weiteren Rückfragen mehr stellen
    builder.setNegativeButton(MainActivity.noThanksText,
      new DialogInterface.OnClickListener()
      {
        @Override
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public void onClick(DialogInterface dialog, int which)
        {
          // Sets "sometimesshow" false but leaves "dontshowagain" untouched, so recordLaunch's
          // !sometimes branch still lets the cap and prompt run on later launches.
          if(editor != null)
          {
            editor.putBoolean("sometimesshow", false);
            editor.commit();
          }

          // Selbstbedienungs-Engine beschränken
          if(launchCount > 39 && MainActivity.engineDepth > 4)
            MainActivity.engineDepth = 4;
          dialog.cancel();

    }});
    builder.show();
  }

  // Starts zählen und ggf. Rate-Dialog anzeigen
  public void recordLaunch(Context context)
  {
    // Anzahl der Starts selbst gezählt und gespeichert
    SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
    // The new count and the flags go through this one editor, which the dialog also receives; the
    // commit at the end of the method writes the count whether or not a dialog opens.
    SharedPreferences.Editor editor = prefs.edit();
    // A missing key reads as 0, so the first launch yields 1.
    launchCount = prefs.getLong("launch_count", 0) + 1;
    editor.putLong("launch_count", launchCount);

    // Beim Erststart (Launch = 1) kommt der Benutzerhinweis
    if(launchCount == 1)
    {
      // On the first launch the start notice is shown and the flags are seeded for "sometimes"
      // mode, with no cap and no dialog.
      MainActivity.instance.showStartInfo(true);  // Benutzerhinweis
      editor.putBoolean("dontshowagain", false);
      editor.putBoolean("sometimesshow", true);
    }
    else
    {
      // Abfrage von Prefs
      Boolean dontShow = prefs.getBoolean("dontshowagain", false),
              sometimes = prefs.getBoolean("sometimesshow", false);

      // alle 20 Launches, wenn Abfrage nicht dauerhaft deaktiviert wurde
      if(!dontShow)
        if((sometimes && launchCount > 20) || !sometimes)
          // Spielstärke auf 4 begrenzen
          if(launchCount > 39 && MainActivity.engineDepth > 4)
          {
            // Reached only when dontShow is false, launchCount > 39 (which also passes the > 20
            // test) and depth exceeds 4. For example, launch 40 with depth 6 caps to 4 and opens
            // the dialog; launch 41 caps without a dialog.
            promptShown = true;
            MainActivity.engineDepth = 4;
            // ID 20 persists the capped depth as OPPONENT_SKILL, so loadSettings reads 4 next
            // time.
            saveIntSetting(20, MainActivity.engineDepth);
            if(launchCount % 20 == 0)
            {
              // This and later prompts use the second message text, which stays in the static
              // field for the rest of the process.
              MainActivity.rateMessage1 = MainActivity.rateMessage2;
              buildRateDialog(context, editor);
            }
          }
    }
    // Einträge schreiben
    editor.commit();
  }

  public static void showRateDialog(final Context context)
  {
    // Opens the dialog on demand with a fresh editor on the same "apprater" file, without touching
    // the launch counter.
    buildRateDialog(context, context.getSharedPreferences("apprater", Context.MODE_PRIVATE).edit());
  }

  // alle konfigurierbaren und zustandsbehafteten Parameter auslesen
  public static void loadSettings()
  {
    // Needs MainActivity.instance to be set; each value below falls back to its given default when
    // the key is absent.
    SharedPreferences prefs = MainActivity.instance.getSharedPreferences("turnstate", Context.MODE_PRIVATE);

    // aktuelle Spielbretteinstellungen
    CBView.rotateRequested = prefs.getBoolean("AUTO_BOARD", false);
    CBView.analysisMode = prefs.getBoolean("AUTO_PIECE", false);
    int boardPos = prefs.getInt("STATE_BOARD", 0);
    // Maps the stored index to degrees: 0→0, 1→90, 2→-180, and any other value→-90. For example, a
    // stored 3 yields -90.
    MainActivity.boardRotation =
      ((boardPos == 0) ? 0 : ((boardPos == 1) ? 90 : ((boardPos == 2) ? -180 : -90)));
    CBView.rotated = prefs.getBoolean("STATE_PIECE", false);

    // spezielle Einmalhinweise
    MainActivity.usedEngineLeft = prefs.getBoolean("USED_ENG_LEFT", false);
    MainActivity.usedTurnBoard = prefs.getBoolean("USED_TURNCB", false);
    MainActivity.usedTurnPieces = prefs.getBoolean("USED_TURNP", false);
    // USED_CLIP is read into usedClip, and saveBooleanSetting code 13 writes it.
    MainActivity.usedClip = prefs.getBoolean("USED_CLIP", false);
    MainActivity.usedBack = prefs.getBoolean("USED_BACK", false);
    MainActivity.usedAhead = prefs.getBoolean("USED_AHEAD", false);
    MainActivity.usedEngineRight = prefs.getBoolean("USED_ENG_RIGHT", false);

    // persistente, startzustandsabhängige Variable
    int engPos = (launchCount == 1) ? 2 : prefs.getInt("STATE_ENGINE", 2);
    // On the first launch the stored value is ignored and 2 is used. 0 maps to INACTIVE, 1 to
    // WHITE and any other value to BLACK.
    MainActivity.engineState =
      ((engPos == 0) ? CBView.Side.INACTIVE : ((engPos == 1) ? CBView.Side.WHITE : CBView.Side.BLACK));

    // Runs after boardRotation is set above, because the icon choice depends on it; with an
    // inactive engine the button images are left as they are.
    if(MainActivity.engineState != CBView.Side.INACTIVE)
    {
      // beim Kontroll-Overlay Stockfish-Icons korrigieren
      boolean swapped = (MainActivity.engineState == CBView.Side.WHITE &&
        MainActivity.boardRotation != -90) || (MainActivity.engineState ==
        CBView.Side.BLACK && MainActivity.boardRotation == -90);
      // For example, a WHITE engine at rotation 0 swaps, putting icon 2 left and icon 1 right;
      // WHITE at -90 or BLACK at 0 keeps icon 1 on the left.
      if(swapped)
      {
        MainActivity.engineLeftButton.setImageBitmap(CBView.engineIcons[2]);
        MainActivity.engineRightButton.setImageBitmap(CBView.engineIcons[1]);
      }
      else
      {
        MainActivity.engineLeftButton.setImageBitmap(CBView.engineIcons[1]);
        MainActivity.engineRightButton.setImageBitmap(CBView.engineIcons[2]);
      }
    }

    // taktische Einstellungen
    NewPosition.startMoveNumber = prefs.getInt("START_MOVE_NUM", 1);
    // Replaces any depth capped earlier in memory with the stored OPPONENT_SKILL, which defaults
    // to 1.
    MainActivity.engineDepth = prefs.getInt("OPPONENT_SKILL", 1);
    MainActivity.engineMoveTime = prefs.getInt("DROID_SKILL", 10);

    // Standard-chess960-Spezifikation
    ChessGame.rookFiles[0] = prefs.getInt("960_LEFT_ROOK_COL", 0);
    // The defaults 0 and 7 are the outermost files, the standard rook columns.
    ChessGame.rookFiles[1] = prefs.getInt("960_RIGHT_ROOK_COL", 7);
  }

  // Schreiben in den Preferencesfile
  public static void saveIntSetting(int valueID, int intValue)
  {
    // Writes one int under the key chosen by valueID; an ID with no case commits an empty edit.
    // IDs 2, 4, 5 and 20–23 don't overlap the boolean IDs of saveBooleanSetting.
    SharedPreferences.Editor editor =
      MainActivity.instance.getSharedPreferences("turnstate", Context.MODE_PRIVATE).edit();

    switch(valueID)
    {
      case 20:
        editor.putInt("OPPONENT_SKILL", intValue);
        break;

      case 21:
        editor.putInt("DROID_SKILL", intValue);
        break;

      case 22:
        editor.putInt("960_LEFT_ROOK_COL", intValue);
        break;

      case 23:
        editor.putInt("960_RIGHT_ROOK_COL", intValue);
        break;

      case 2:
        editor.putInt("STATE_BOARD", intValue);
        break;

      case 4:
        editor.putInt("STATE_ENGINE", intValue);
        break;

      case 5:
        editor.putInt("START_MOVE_NUM", intValue);
        break;
    }
    editor.commit();
  }

  // Schreiben in den Preferencesfile
  public static void saveBooleanSetting(int valueID, boolean booleanValue)
  {
    // Same scheme for booleans with IDs 0, 1, 3 and 10–16; an unmatched ID writes nothing.
    SharedPreferences.Editor editor =
      MainActivity.instance.getSharedPreferences("turnstate", Context.MODE_PRIVATE).edit();

    switch(valueID)
    {
      case 0:
        editor.putBoolean("AUTO_BOARD", booleanValue);
        break;

      case 1:
        editor.putBoolean("AUTO_PIECE", booleanValue);
        break;

      case 3:
        editor.putBoolean("STATE_PIECE", booleanValue);
        break;

      case 10:
        editor.putBoolean("USED_ENG_LEFT", booleanValue);
        break;

      case 11:
        editor.putBoolean("USED_TURNCB", booleanValue);
        break;

      case 12:
        editor.putBoolean("USED_TURNP", booleanValue);
        break;

      case 13:
        editor.putBoolean("USED_CLIP", booleanValue);
        break;

      case 14:
        editor.putBoolean("USED_BACK", booleanValue);
        break;

      case 15:
        editor.putBoolean("USED_AHEAD", booleanValue);
        break;

      case 16:
        editor.putBoolean("USED_ENG_RIGHT", booleanValue);
        break;
    }
    editor.commit();
  }
}
