/*
 * Holds distinct int constants between 2131689638 and 2131689909 as compile-time constants that
 * readers inline into their own class files, so a changed value needs those readers rebuilt.
 * Declaration order is unrelated to value order.
 */
package app.res;

public final class StyleIds {
  /**
   * The thirteen tt_ fields use 2131689897 through 2131689909 with none skipped but are declared
   * out of sequence: tt_Widget_ProgressBar_Horizontal, sixth in the list, holds the lowest of
   * them.
   */
  public static final int tt_back_view = 2131689898;
  public static final int tt_widget_gifView = 2131689909;
  public static final int tt_dislikeDialog = 2131689900;
  public static final int tt_dislikeDialogAnimation = 2131689901;
  public static final int tt_dislikeDialog_new = 2131689902;
  public static final int tt_Widget_ProgressBar_Horizontal = 2131689897;
  public static final int Theme_Dialog_TTDownload = 2131689783;
  public static final int Theme_Dialog_TTDownloadOld = 2131689784;
  public static final int tt_custom_dialog = 2131689899;
  public static final int tt_privacy_dialogTheme = 2131689906;
  public static final int tt_wg_insert_dialog = 2131689908;
  public static final int Widget_Support_CoordinatorLayout = 2131689870;
  public static final int tt_full_screen_interaction = 2131689904;
  public static final int tt_full_screen = 2131689903;
  public static final int tt_landing_page = 2131689905;
  public static final int tt_ss_popup_toast_anim = 2131689907;
  public static final int EditTextStyle = 2131689638;
  /**
   * The TextAppearance_Compat_Notification fields run from 2131689748 to 2131689757, one per field
   * in declaration order.
   */
  public static final int TextAppearance_Compat_Notification = 2131689748;
  public static final int TextAppearance_Compat_Notification_Info = 2131689749;
  public static final int TextAppearance_Compat_Notification_Info_Media = 2131689750;
  public static final int TextAppearance_Compat_Notification_Line2 = 2131689751;
  public static final int TextAppearance_Compat_Notification_Line2_Media = 2131689752;
  public static final int TextAppearance_Compat_Notification_Media = 2131689753;
  public static final int TextAppearance_Compat_Notification_Time = 2131689754;
  public static final int TextAppearance_Compat_Notification_Time_Media = 2131689755;
  public static final int TextAppearance_Compat_Notification_Title = 2131689756;
  public static final int TextAppearance_Compat_Notification_Title_Media = 2131689757;
  public static final int Theme_IAPTheme = 2131689785;
  public static final int Widget_Compat_NotificationActionContainer = 2131689868;
  public static final int Widget_Compat_NotificationActionText = 2131689869;
  /**
   * At 2131689896, quick_option_dialog lies just below the tt_ values, though it is declared last.
   */
  public static final int quick_option_dialog = 2131689896;
}
