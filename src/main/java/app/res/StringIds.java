/*
 * Maps names to int constants between 2131624006 and 2131624343, each a distinct literal, so any
 * two fields can be told apart with ==. As static final ints set from literals they are
 * compile-time constants; code that reads them keeps its own copy of the number and sees a changed
 * value only after recompiling. Values rise in declaration order only in stretches: the last two
 * fields sit far below the tt_ run.
 */
package app.res;

/**
 * Final and without a declared constructor, so Java adds a public default one; nothing depends on
 * an instance because all fields are static.
 */
public final class StringIds {
  /**
   * ad and app_name take 2131624006 and 2131624009, with values between them unused in this class,
   * so the leading fields are not a dense sequence.
   */
  public static final int ad = 2131624006;
  public static final int app_name = 2131624009;
  public static final int no_thank_you = 2131624120;
  /**
   * Values for s1 through s7 run consecutively from 2131624152 to 2131624158, one per field in
   * declaration order.
   */
  public static final int s1 = 2131624152;
  public static final int s2 = 2131624153;
  public static final int s3 = 2131624154;
  public static final int s4 = 2131624155;
  public static final int s5 = 2131624156;
  public static final int s6 = 2131624157;
  public static final int s7 = 2131624158;
  /**
   * star_4_8 at 2131624179 is 21 above s7; no field in this class fills that gap.
   */
  public static final int star_4_8 = 2131624179;
  /**
   * The tt_ run starts at 2131624211 and rises by exactly one per field up to tt_request_pb_error
   * at 2131624298, so a value follows from its distance below this field: tt_ad_data_error, four
   * fields on, is 2131624215.
   */
  public static final int tt_00_00 = 2131624211;
  public static final int tt_ad = 2131624212;
  public static final int tt_ad_clicked_text = 2131624213;
  public static final int tt_ad_close_text = 2131624214;
  public static final int tt_ad_data_error = 2131624215;
  public static final int tt_ad_is_closed = 2131624216;
  public static final int tt_ad_logo_txt = 2131624217;
  public static final int tt_ad_showed_text = 2131624218;
  public static final int tt_adslot_empty = 2131624219;
  public static final int tt_adslot_id_error = 2131624220;
  public static final int tt_adslot_size_empty = 2131624221;
  public static final int tt_adtype_not_match_rit = 2131624222;
  public static final int tt_app_empty = 2131624223;
  public static final int tt_app_name = 2131624224;
  public static final int tt_auto_play_cancel_text = 2131624225;
  public static final int tt_banner_ad_load_image_error = 2131624226;
  public static final int tt_cancel = 2131624227;
  public static final int tt_choose_language = 2131624228;
  public static final int tt_click_to_replay = 2131624229;
  public static final int tt_comment_num = 2131624230;
  public static final int tt_comment_num_backup = 2131624231;
  public static final int tt_comment_score = 2131624232;
  public static final int tt_confirm_download = 2131624233;
  public static final int tt_confirm_download_have_app_name = 2131624234;
  public static final int tt_content_type = 2131624235;
  public static final int tt_count_down_view = 2131624236;
  public static final int tt_dislike_header_tv_back = 2131624237;
  public static final int tt_dislike_header_tv_title = 2131624238;
  /**
   * Names such as tt_error_unknow, tt_frequent_call_erroe and tt_ror_code_show_event_error are the
   * exact identifiers callers write, and renaming one breaks every source file that references it
   * until that file is edited.
   */
  public static final int tt_error_access_method_pass = 2131624239;
  public static final int tt_error_ad_able_false_msg = 2131624240;
  public static final int tt_error_ad_sec_false_msg = 2131624241;
  public static final int tt_error_ad_type = 2131624242;
  public static final int tt_error_adtype_differ = 2131624243;
  public static final int tt_error_apk_sign_check_error = 2131624244;
  public static final int tt_error_code_adcount_error = 2131624245;
  public static final int tt_error_code_click_event_error = 2131624246;
  public static final int tt_error_image_size = 2131624247;
  public static final int tt_error_media_id = 2131624248;
  public static final int tt_error_media_type = 2131624249;
  public static final int tt_error_new_register_limit = 2131624250;
  public static final int tt_error_origin_ad_error = 2131624251;
  public static final int tt_error_package_name = 2131624252;
  public static final int tt_error_redirect = 2131624253;
  public static final int tt_error_request_invalid = 2131624254;
  public static final int tt_error_slot_id_app_id_differ = 2131624255;
  public static final int tt_error_splash_ad_type = 2131624256;
  public static final int tt_error_union_os_error = 2131624257;
  public static final int tt_error_union_sdk_too_old = 2131624258;
  public static final int tt_error_unknow = 2131624259;
  public static final int tt_error_verify_reward = 2131624260;
  public static final int tt_feedback_experience_text = 2131624261;
  public static final int tt_feedback_submit_text = 2131624262;
  public static final int tt_feedback_thank_text = 2131624263;
  public static final int tt_frequent_call_erroe = 2131624264;
  public static final int tt_full_screen_skip_tx = 2131624265;
  public static final int tt_get_reward = 2131624266;
  public static final int tt_init_setting_config_not_complete = 2131624267;
  public static final int tt_insert_ad_load_image_error = 2131624268;
  public static final int tt_label_cancel = 2131624269;
  public static final int tt_label_ok = 2131624270;
  public static final int tt_lack_android_manifest_configuration = 2131624271;
  public static final int tt_load_creative_icon_error = 2131624272;
  public static final int tt_load_creative_icon_response_error = 2131624273;
  public static final int tt_load_failed_text = 2131624274;
  public static final int tt_load_success_text = 2131624275;
  public static final int tt_msgPlayable = 2131624276;
  public static final int tt_negtiveBtnBtnText = 2131624277;
  public static final int tt_negtive_txt = 2131624278;
  public static final int tt_net_error = 2131624279;
  public static final int tt_no_ad = 2131624280;
  public static final int tt_no_ad_parse = 2131624281;
  public static final int tt_no_network = 2131624282;
  public static final int tt_parse_fail = 2131624283;
  public static final int tt_permission_denied = 2131624284;
  public static final int tt_playable_btn_play = 2131624285;
  public static final int tt_postiveBtnText = 2131624286;
  public static final int tt_postiveBtnTextPlayable = 2131624287;
  public static final int tt_postive_txt = 2131624288;
  public static final int tt_reder_ad_load_timeout = 2131624289;
  public static final int tt_render_diff_template_invalid = 2131624290;
  public static final int tt_render_fail_meta_invalid = 2131624291;
  public static final int tt_render_fail_template_parse_error = 2131624292;
  public static final int tt_render_fail_timeout = 2131624293;
  public static final int tt_render_fail_unknown = 2131624294;
  public static final int tt_render_main_template_invalid = 2131624295;
  public static final int tt_render_render_parse_error = 2131624296;
  public static final int tt_request_body_error = 2131624297;
  public static final int tt_request_pb_error = 2131624298;
  /**
   * Values jump here from 2131624298 to 2131624302, so the one-per-field rule above does not carry
   * across this point; from here it holds again through tt_will_play at 2131624336.
   */
  public static final int tt_reward_feedback = 2131624302;
  public static final int tt_reward_msg = 2131624303;
  public static final int tt_reward_screen_skip_tx = 2131624304;
  public static final int tt_reward_video_show_error = 2131624305;
  public static final int tt_ror_code_show_event_error = 2131624306;
  public static final int tt_skip_ad_time_text = 2131624307;
  public static final int tt_splash_ad_load_image_error = 2131624308;
  public static final int tt_splash_cache_expired_error = 2131624309;
  public static final int tt_splash_cache_parse_error = 2131624310;
  public static final int tt_splash_not_have_cache_error = 2131624311;
  public static final int tt_splash_skip_tv = 2131624312;
  public static final int tt_sys_error = 2131624313;
  public static final int tt_template_load_fail = 2131624314;
  public static final int tt_tip = 2131624315;
  public static final int tt_toast_ad_on_rewarded = 2131624316;
  public static final int tt_toast_later_download = 2131624317;
  public static final int tt_toast_no_ad = 2131624318;
  public static final int tt_toast_start_loading = 2131624319;
  public static final int tt_toast_tiktok_ad_failed = 2131624320;
  public static final int tt_try_now = 2131624321;
  public static final int tt_txt_skip = 2131624322;
  public static final int tt_unlike = 2131624323;
  /**
   * These three names differ only by suffix and letter case, and Java identifiers are
   * case-sensitive, so each is its own field with its own value, 2131624324 to 2131624326.
   */
  public static final int tt_video_bytesize = 2131624324;
  public static final int tt_video_bytesize_M = 2131624325;
  public static final int tt_video_bytesize_MB = 2131624326;
  public static final int tt_video_continue_play = 2131624327;
  public static final int tt_video_dial_phone = 2131624328;
  public static final int tt_video_download_apk = 2131624329;
  public static final int tt_video_mobile_go_detail = 2131624330;
  public static final int tt_video_retry_des = 2131624331;
  public static final int tt_video_retry_des_txt = 2131624332;
  public static final int tt_video_without_wifi_tips = 2131624333;
  public static final int tt_wap_empty = 2131624334;
  public static final int tt_web_title_default = 2131624335;
  public static final int tt_will_play = 2131624336;
  /**
   * At 2131624343 this is the highest value in the class, seven above tt_will_play.
   */
  public static final int yes_i_agree = 2131624343;
  /**
   * The last two values, 2131624185 and 2131624032, lie well below the tt_ run; sorted by value
   * they would fall among the early fields, so declaration order says nothing about value here.
   */
  public static final int status_bar_notification_info_overflow = 2131624185;
  public static final int common_google_play_services_unknown_issue = 2131624032;
}
