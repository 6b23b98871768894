/*
 * Holds named int constants whose values lie between 2131427424 and 2131427527, with no two fields
 * sharing a value. Each field is a static final int set from a literal, so it is a compile-time
 * constant that javac copies into every class that reads it. Changing a value here reaches those
 * readers only after they are recompiled too. Declaration order does not follow value order, so
 * fields must be found by name, not by position.
 */
package app.res;

/**
 * Final with no declared constructor, so Java supplies a public no-argument one; an instance
 * carries nothing, since every member is static.
 */
public final class LayoutIds {
  /**
   * These first two values, 2131427462 and 2131427463, sit above the run that follows from
   * 2131427446, so neither the smallest nor the largest value is at the start.
   */
  public static final int tt_activity_ttlandingpage = 2131427462;
  public static final int tt_activity_ttlandingpage_playable = 2131427463;
  /**
   * From here values climb by one per field, 2131427446 up to 2131427461, each _h field followed
   * by its _v partner one higher, e.g. 2131427452 then 2131427453; a new field needs a value
   * unused anywhere in the class, because Java does not enforce uniqueness.
   */
  public static final int tt_activity_full_image_mode_3_h = 2131427446;
  public static final int tt_activity_full_image_mode_3_v = 2131427447;
  public static final int tt_activity_full_image_model_173_h = 2131427448;
  public static final int tt_activity_full_image_model_173_v = 2131427449;
  public static final int tt_activity_full_image_model_33_h = 2131427450;
  public static final int tt_activity_full_image_model_33_v = 2131427451;
  public static final int tt_activity_full_image_model_3_178_h = 2131427452;
  public static final int tt_activity_full_image_model_3_178_v = 2131427453;
  public static final int tt_activity_full_image_model_3_191_h = 2131427454;
  public static final int tt_activity_full_image_model_3_191_v = 2131427455;
  /**
   * The three video style fields take 2131427456, 2131427457 and 2131427458 in a row.
   */
  public static final int tt_activity_full_reward_video_default_style = 2131427456;
  public static final int tt_activity_full_reward_video_new_bar_style = 2131427457;
  public static final int tt_activity_full_reward_video_no_bar_style = 2131427458;
  public static final int tt_activity_reward_and_full_endcard = 2131427459;
  public static final int tt_activity_reward_and_full_video_bar = 2131427460;
  public static final int tt_activity_reward_and_full_video_new_bar = 2131427461;
  /**
   * The run resumes at 2131427464, just after the two values declared at the top, and rises by one
   * per field with none skipped to 2131427527, the last tt_ field.
   */
  public static final int tt_activity_videolandingpage = 2131427464;
  public static final int tt_activity_website = 2131427465;
  public static final int tt_backup_ad = 2131427466;
  public static final int tt_backup_ad1 = 2131427467;
  public static final int tt_backup_ad2 = 2131427468;
  public static final int tt_backup_ad_round_top_right = 2131427469;
  public static final int tt_backup_banner_layout1 = 2131427470;
  public static final int tt_backup_banner_layout2 = 2131427471;
  public static final int tt_backup_banner_layout3 = 2131427472;
  public static final int tt_backup_banner_layout4 = 2131427473;
  public static final int tt_backup_banner_layout4_video = 2131427474;
  public static final int tt_backup_draw = 2131427475;
  public static final int tt_backup_feed_horizontal = 2131427476;
  public static final int tt_backup_feed_img_group = 2131427477;
  public static final int tt_backup_feed_img_small = 2131427478;
  public static final int tt_backup_feed_vertical = 2131427479;
  public static final int tt_backup_feed_video = 2131427480;
  public static final int tt_backup_full_reward = 2131427481;
  public static final int tt_backup_insert_layout1 = 2131427482;
  public static final int tt_backup_insert_layout2 = 2131427483;
  public static final int tt_backup_insert_layout2_3 = 2131427484;
  public static final int tt_backup_insert_layout2_image_1_1 = 2131427485;
  public static final int tt_backup_insert_layout3 = 2131427486;
  public static final int tt_backup_insert_layout3_2_image_191_1 = 2131427487;
  public static final int tt_backup_insert_layout3_2_image_1_1 = 2131427488;
  public static final int tt_banner_ad_closed_300_250 = 2131427489;
  public static final int tt_banner_ad_closed_320_50 = 2131427490;
  public static final int tt_browser_download_layout = 2131427491;
  public static final int tt_browser_titlebar = 2131427492;
  public static final int tt_browser_titlebar_for_dark = 2131427493;
  /**
   * Names such as tt_custom_dailog_layout are the exact identifiers callers write; Java binds by
   * name, so renaming one means editing every source file that uses it.
   */
  public static final int tt_custom_dailog_layout = 2131427494;
  public static final int tt_dialog_listview_item = 2131427495;
  public static final int tt_dislike_dialog_layout = 2131427496;
  public static final int tt_insert_ad_layout = 2131427497;
  public static final int tt_install_dialog_layout = 2131427498;
  public static final int tt_interaction_style_16_9_h = 2131427499;
  public static final int tt_interaction_style_16_9_v = 2131427500;
  public static final int tt_interaction_style_1_1 = 2131427501;
  public static final int tt_interaction_style_2_3 = 2131427502;
  public static final int tt_interaction_style_2_3_h = 2131427503;
  public static final int tt_interaction_style_3_2 = 2131427504;
  public static final int tt_interaction_style_3_2_h = 2131427505;
  public static final int tt_interaction_style_9_16_h = 2131427506;
  public static final int tt_interaction_style_9_16_v = 2131427507;
  public static final int tt_native_video_ad_view = 2131427508;
  public static final int tt_native_video_img_cover_layout = 2131427509;
  public static final int tt_pangle_ad_banner_layout_600_150 = 2131427510;
  public static final int tt_pangle_ad_banner_layout_600_300 = 2131427511;
  public static final int tt_pangle_ad_instersitial_layout_2_3 = 2131427512;
  public static final int tt_pangle_ad_instersitial_layout_3_2 = 2131427513;
  public static final int tt_pangle_ad_instersitial_layout_3_2_1_1 = 2131427514;
  public static final int tt_pangle_native_image_video_layout = 2131427515;
  public static final int tt_playable_loading_layout = 2131427516;
  public static final int tt_privacy_dialog = 2131427517;
  public static final int tt_splash_view = 2131427518;
  public static final int tt_top_full_1 = 2131427519;
  public static final int tt_top_reward_1 = 2131427520;
  public static final int tt_top_reward_dislike_2 = 2131427521;
  public static final int tt_video_ad_cover_layout = 2131427522;
  public static final int tt_video_detail_layout = 2131427523;
  public static final int tt_video_draw_btn_layout = 2131427524;
  public static final int tt_video_play_layout_for_live = 2131427525;
  public static final int tt_video_traffic_tip = 2131427526;
  public static final int tt_video_traffic_tips_layout = 2131427527;
  /**
   * The notification_ fields form a separate run, 2131427424 through 2131427438, below every tt_
   * value, so the lowest value in the class is declared right after the highest.
   */
  public static final int notification_action = 2131427424;
  public static final int notification_action_tombstone = 2131427425;
  public static final int notification_media_action = 2131427426;
  public static final int notification_media_cancel_action = 2131427427;
  public static final int notification_template_big_media = 2131427428;
  public static final int notification_template_big_media_custom = 2131427429;
  public static final int notification_template_big_media_narrow = 2131427430;
  public static final int notification_template_big_media_narrow_custom = 2131427431;
  public static final int notification_template_custom_big = 2131427432;
  public static final int notification_template_icon_group = 2131427433;
  public static final int notification_template_lines_media = 2131427434;
  public static final int notification_template_media = 2131427435;
  public static final int notification_template_media_custom = 2131427436;
  public static final int notification_template_part_chronometer = 2131427437;
  /**
   * At 2131427438 this run ends; the class uses no value from 2131427439 up to 2131427445, where
   * the tt_ values begin at 2131427446.
   */
  public static final int notification_template_part_time = 2131427438;
}
