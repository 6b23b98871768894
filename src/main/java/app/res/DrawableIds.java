/*
 * Holds 136 named int identifiers in two runs, each of whose values rise by exactly one in
 * declaration order. The twelve entries before the tt_ group are initialized inline, so they are
 * compile-time constants that javac copies into every class that reads them. The 124 tt_ entries
 * are blank finals that the static initializer fills, so other classes read them from this class
 * at run time. There are no methods and no instance state. The first read of any tt_ field
 * triggers class initialization, which sets all 124 at once.
 */
package app.res;

/**
 * The class is final and has only static fields, so it acts purely as a namespace. Reading one of
 * the inline constants from the first run never triggers initialization of this class, because the
 * value is already copied into the caller.
 */
public final class DrawableIds
{
    /**
     * First run: twelve values from 0x7f080185 to 0x7f080190, each one above the previous. For
     * example, 0x7f080185 is 2131231109 in decimal, and the next field is 2131231110. Each field
     * here is a static final int with a constant initializer. A change to a value therefore
     * reaches other classes only when they are recompiled, since they hold their own copies.
     */
    public static final int notification_action_background                         =  0x7f080185;
    public static final int notification_bg                                        =  0x7f080186;
    public static final int notification_bg_low                                    =  0x7f080187;
    public static final int notification_bg_low_normal                             =  0x7f080188;
    public static final int notification_bg_low_pressed                            =  0x7f080189;
    public static final int notification_bg_normal                                 =  0x7f08018a;
    /**
     * These fields are constant expressions, so they can appear as case labels in a switch or as
     * annotation element values. The tt_ fields below cannot be used in those places.
     */
    public static final int notification_bg_normal_pressed                         =  0x7f08018b;
    public static final int notification_icon_background                           =  0x7f08018c;
    public static final int notification_template_icon_bg                          =  0x7f08018d;
    public static final int notification_template_icon_low_bg                      =  0x7f08018e;
    public static final int notification_tile_bg                                   =  0x7f08018f;
    /**
     * Last field of the first run, at 0x7f080190. The next value this class assigns is 0x7f0801ad,
     * so the 28 values from 0x7f080191 to 0x7f0801ac belong to no field here.
     */
    public static final int notify_panel_notification_icon_bg                      =  0x7f080190;
    /**
     * Start of the second run: 124 blank finals with no initializer. Java requires each one to be
     * assigned exactly once in the static block below. A missing or duplicate assignment is a
     * compile error, so every field added here needs a matching line there.
     */
    public static final int tt_ad_backup_bg_top_right;
    public static final int tt_ad_backup_bk;
    public static final int tt_ad_backup_bk2;
    public static final int tt_ad_closed_background_300_250;
    public static final int tt_ad_closed_background_320_50;
    public static final int tt_ad_closed_logo_red;
    public static final int tt_ad_cover_btn_begin_bg;
    public static final int tt_ad_cover_btn_draw_begin_bg;
    public static final int tt_ad_download_progress_bar_horizontal;
    public static final int tt_ad_logo;
    public static final int tt_ad_logo_background;
    public static final int tt_ad_logo_new;
    public static final int tt_ad_logo_reward_full;
    public static final int tt_ad_skip_btn_bg;
    public static final int tt_back_video;
    public static final int tt_backup_btn_1;
    public static final int tt_backup_btn_2;
    public static final int tt_browser_download_selector;
    public static final int tt_browser_progress_style;
    public static final int tt_circle_solid_mian;
    public static final int tt_close_move_detail;
    public static final int tt_close_move_details_normal;
    public static final int tt_close_move_details_pressed;
    public static final int tt_comment_tv;
    public static final int tt_custom_dialog_bg;
    public static final int tt_detail_video_btn_bg;
    public static final int tt_dislike_bottom_seletor;
    public static final int tt_dislike_cancle_bg_selector;
    public static final int tt_dislike_dialog_bg;
    public static final int tt_dislike_icon;
    public static final int tt_dislike_icon2;
    public static final int tt_dislike_middle_seletor;
    public static final int tt_dislike_top_bg;
    public static final int tt_dislike_top_seletor;
    public static final int tt_download_corner_bg;
    public static final int tt_draw_back_bg;
    public static final int tt_enlarge_video;
    public static final int tt_forward_video;
    public static final int tt_install_bk;
    public static final int tt_install_btn_bk;
    public static final int tt_leftbackbutton_titlebar_photo_preview;
    public static final int tt_leftbackicon_selector;
    public static final int tt_leftbackicon_selector_for_dark;
    public static final int tt_lefterbackicon_titlebar;
    public static final int tt_lefterbackicon_titlebar_for_dark;
    public static final int tt_lefterbackicon_titlebar_press;
    public static final int tt_lefterbackicon_titlebar_press_for_dark;
    public static final int tt_mute;
    public static final int tt_mute_btn_bg;
    public static final int tt_new_pause_video;
    public static final int tt_new_pause_video_press;
    public static final int tt_new_play_video;
    public static final int tt_normalscreen_loading;
    public static final int tt_pangle_ad_banner_logo_bg;
    public static final int tt_pangle_ad_close_btn_bg;
    public static final int tt_pangle_ad_close_drawable;
    public static final int tt_pangle_ad_logo_bg;
    public static final int tt_pangle_ad_mute_btn_bg;
    public static final int tt_pangle_ad_ratingbar_style;
    public static final int tt_pangle_banner_btn_bg;
    public static final int tt_pangle_btn_bg;
    public static final int tt_pangle_close_icon;
    public static final int tt_pangle_logo_white;
    public static final int tt_pangle_star_empty_bg;
    public static final int tt_pangle_star_full_bg;
    public static final int tt_play_movebar_textpage;
    public static final int tt_playable_btn_bk;
    public static final int tt_playable_progress_style;
    public static final int tt_privacy_back_icon;
    public static final int tt_privacy_bg;
    /**
     * No two fields in this class share a value, and the two runs do not overlap. A lookup from a
     * value back to its field name therefore finds at most one match.
     */
    public static final int tt_privacy_btn_bg;
    public static final int tt_privacy_webview_bg;
    public static final int tt_refreshing_video_textpage;
    public static final int tt_refreshing_video_textpage_normal;
    public static final int tt_refreshing_video_textpage_pressed;
    public static final int tt_reward_countdown_bg;
    public static final int tt_reward_dislike_icon;
    public static final int tt_reward_full_new_bar_bg;
    public static final int tt_reward_full_new_bar_btn_bg;
    public static final int tt_reward_full_video_backup_btn_bg;
    public static final int tt_reward_video_download_btn_bg;
    public static final int tt_seek_progress;
    public static final int tt_seek_thumb;
    public static final int tt_seek_thumb_fullscreen;
    public static final int tt_seek_thumb_fullscreen_press;
    public static final int tt_seek_thumb_fullscreen_selector;
    public static final int tt_seek_thumb_normal;
    public static final int tt_seek_thumb_press;
    public static final int tt_shadow_btn_back;
    public static final int tt_shadow_btn_back_withoutnight;
    public static final int tt_shadow_fullscreen_top;
    public static final int tt_shadow_lefterback_titlebar;
    public static final int tt_shadow_lefterback_titlebar_press;
    public static final int tt_shadow_lefterback_titlebar_press_withoutnight;
    public static final int tt_shadow_lefterback_titlebar_withoutnight;
    public static final int tt_shrink_fullscreen;
    public static final int tt_shrink_video;
    public static final int tt_skip_text_bg;
    public static final int tt_splash_mute;
    public static final int tt_splash_unmute;
    public static final int tt_star;
    public static final int tt_star_empty_bg;
    public static final int tt_star_full_bg;
    public static final int tt_star_thick;
    public static final int tt_stop_movebar_textpage;
    public static final int tt_suggestion_logo;
    public static final int tt_titlebar_close;
    public static final int tt_titlebar_close_drawable;
    public static final int tt_titlebar_close_for_dark;
    public static final int tt_titlebar_close_press;
    public static final int tt_titlebar_close_press_for_dark;
    public static final int tt_titlebar_close_seletor;
    public static final int tt_titlebar_close_seletor_for_dark;
    public static final int tt_unmute;
    public static final int tt_user;
    public static final int tt_video_black_desc_gradient;
    public static final int tt_video_close;
    public static final int tt_video_close_drawable;
    public static final int tt_video_loading_progress_bar;
    public static final int tt_video_progress;
    public static final int tt_video_progress_drawable;
    public static final int tt_video_traffic_continue_play_bg;
    public static final int tt_white_lefterbackicon_titlebar;
    /**
     * Last of the 124 tt_ fields. The declaration order here matches the assignment order in the
     * static block line for line, which keeps each run ascending.
     */
    public static final int tt_white_lefterbackicon_titlebar_press;

    // Assigned here rather than inline, so these ids are not compile-time constants
    static
    {
        // These assignments run once, top to bottom, during class initialization. The JVM makes
        // any other thread that touches the class wait until the block finishes, so callers do not
        // observe the default 0. The first value, 0x7f0801ad, is 2131231149 in decimal.
        tt_ad_backup_bg_top_right                              =  0x7f0801ad;
        tt_ad_backup_bk                                        =  0x7f0801ae;
        tt_ad_backup_bk2                                       =  0x7f0801af;
        tt_ad_closed_background_300_250                        =  0x7f0801b0;
        tt_ad_closed_background_320_50                         =  0x7f0801b1;
        tt_ad_closed_logo_red                                  =  0x7f0801b2;
        tt_ad_cover_btn_begin_bg                               =  0x7f0801b3;
        tt_ad_cover_btn_draw_begin_bg                          =  0x7f0801b4;
        tt_ad_download_progress_bar_horizontal                 =  0x7f0801b5;
        tt_ad_logo                                             =  0x7f0801b6;
        tt_ad_logo_background                                  =  0x7f0801b7;
        tt_ad_logo_new                                         =  0x7f0801b8;
        tt_ad_logo_reward_full                                 =  0x7f0801b9;
        tt_ad_skip_btn_bg                                      =  0x7f0801ba;
        tt_back_video                                          =  0x7f0801bb;
        tt_backup_btn_1                                        =  0x7f0801bc;
        tt_backup_btn_2                                        =  0x7f0801bd;
        // The tt_ values are read from this class at run time rather than copied into callers. A
        // changed value here therefore reaches code that reads these fields without that code
        // being recompiled.
        tt_browser_download_selector                           =  0x7f0801be;
        tt_browser_progress_style                              =  0x7f0801bf;
        tt_circle_solid_mian                                   =  0x7f0801c0;
        tt_close_move_detail                                   =  0x7f0801c1;
        tt_close_move_details_normal                           =  0x7f0801c2;
        tt_close_move_details_pressed                          =  0x7f0801c3;
        tt_comment_tv                                          =  0x7f0801c4;
        tt_custom_dialog_bg                                    =  0x7f0801c5;
        tt_detail_video_btn_bg                                 =  0x7f0801c6;
        tt_dislike_bottom_seletor                              =  0x7f0801c7;
        tt_dislike_cancle_bg_selector                          =  0x7f0801c8;
        tt_dislike_dialog_bg                                   =  0x7f0801c9;
        tt_dislike_icon                                        =  0x7f0801ca;
        tt_dislike_icon2                                       =  0x7f0801cb;
        tt_dislike_middle_seletor                              =  0x7f0801cc;
        tt_dislike_top_bg                                      =  0x7f0801cd;
        tt_dislike_top_seletor                                 =  0x7f0801ce;
        // Values rise by exactly one per line, so an entry's value is 0x7f0801ad plus its
        // zero-based position in this block. For example, tt_download_corner_bg is at position 34,
        // and 0x7f0801ad + 0x22 = 0x7f0801cf. Inserting a field mid-run would shift every later
        // value by one.
        tt_download_corner_bg                                  =  0x7f0801cf;
        tt_draw_back_bg                                        =  0x7f0801d0;
        tt_enlarge_video                                       =  0x7f0801d1;
        tt_forward_video                                       =  0x7f0801d2;
        tt_install_bk                                          =  0x7f0801d3;
        tt_install_btn_bk                                      =  0x7f0801d4;
        tt_leftbackbutton_titlebar_photo_preview               =  0x7f0801d5;
        tt_leftbackicon_selector                               =  0x7f0801d6;
        tt_leftbackicon_selector_for_dark                      =  0x7f0801d7;
        tt_lefterbackicon_titlebar                             =  0x7f0801d8;
        tt_lefterbackicon_titlebar_for_dark                    =  0x7f0801d9;
        tt_lefterbackicon_titlebar_press                       =  0x7f0801da;
        tt_lefterbackicon_titlebar_press_for_dark              =  0x7f0801db;
        tt_mute                                                =  0x7f0801dc;
        tt_mute_btn_bg                                         =  0x7f0801dd;
        tt_new_pause_video                                     =  0x7f0801de;
        tt_new_pause_video_press                               =  0x7f0801df;
        tt_new_play_video                                      =  0x7f0801e0;
        tt_normalscreen_loading                                =  0x7f0801e1;
        tt_pangle_ad_banner_logo_bg                            =  0x7f0801e2;
        tt_pangle_ad_close_btn_bg                              =  0x7f0801e3;
        tt_pangle_ad_close_drawable                            =  0x7f0801e4;
        tt_pangle_ad_logo_bg                                   =  0x7f0801e5;
        tt_pangle_ad_mute_btn_bg                               =  0x7f0801e6;
        tt_pangle_ad_ratingbar_style                           =  0x7f0801e7;
        tt_pangle_banner_btn_bg                                =  0x7f0801e8;
        tt_pangle_btn_bg                                       =  0x7f0801e9;
        tt_pangle_close_icon                                   =  0x7f0801ea;
        tt_pangle_logo_white                                   =  0x7f0801eb;
        tt_pangle_star_empty_bg                                =  0x7f0801ec;
        tt_pangle_star_full_bg                                 =  0x7f0801ed;
        tt_play_movebar_textpage                               =  0x7f0801ee;
        tt_playable_btn_bk                                     =  0x7f0801ef;
        tt_playable_progress_style                             =  0x7f0801f0;
        tt_privacy_back_icon                                   =  0x7f0801f1;
        tt_privacy_bg                                          =  0x7f0801f2;
        tt_privacy_btn_bg                                      =  0x7f0801f3;
        tt_privacy_webview_bg                                  =  0x7f0801f4;
        tt_refreshing_video_textpage                           =  0x7f0801f5;
        tt_refreshing_video_textpage_normal                    =  0x7f0801f6;
        tt_refreshing_video_textpage_pressed                   =  0x7f0801f7;
        tt_reward_countdown_bg                                 =  0x7f0801f8;
        tt_reward_dislike_icon                                 =  0x7f0801f9;
        tt_reward_full_new_bar_bg                              =  0x7f0801fa;
        tt_reward_full_new_bar_btn_bg                          =  0x7f0801fb;
        tt_reward_full_video_backup_btn_bg                     =  0x7f0801fc;
        tt_reward_video_download_btn_bg                        =  0x7f0801fd;
        tt_seek_progress                                       =  0x7f0801fe;
        tt_seek_thumb                                          =  0x7f0801ff;
        // The run carries over a hexadecimal digit without a gap. tt_seek_thumb on the line above
        // is 0x7f0801ff, and this value is 0x7f080200, which is still exactly one higher.
        tt_seek_thumb_fullscreen                               =  0x7f080200;
        tt_seek_thumb_fullscreen_press                         =  0x7f080201;
        tt_seek_thumb_fullscreen_selector                      =  0x7f080202;
        tt_seek_thumb_normal                                   =  0x7f080203;
        tt_seek_thumb_press                                    =  0x7f080204;
        tt_shadow_btn_back                                     =  0x7f080205;
        tt_shadow_btn_back_withoutnight                        =  0x7f080206;
        tt_shadow_fullscreen_top                               =  0x7f080207;
        tt_shadow_lefterback_titlebar                          =  0x7f080208;
        tt_shadow_lefterback_titlebar_press                    =  0x7f080209;
        tt_shadow_lefterback_titlebar_press_withoutnight       =  0x7f08020a;
        tt_shadow_lefterback_titlebar_withoutnight             =  0x7f08020b;
        tt_shrink_fullscreen                                   =  0x7f08020c;
        tt_shrink_video                                        =  0x7f08020d;
        tt_skip_text_bg                                        =  0x7f08020e;
        tt_splash_mute                                         =  0x7f08020f;
        tt_splash_unmute                                       =  0x7f080210;
        tt_star                                                =  0x7f080211;
        tt_star_empty_bg                                       =  0x7f080212;
        tt_star_full_bg                                        =  0x7f080213;
        tt_star_thick                                          =  0x7f080214;
        tt_stop_movebar_textpage                               =  0x7f080215;
        tt_suggestion_logo                                     =  0x7f080216;
        tt_titlebar_close                                      =  0x7f080217;
        tt_titlebar_close_drawable                             =  0x7f080218;
        tt_titlebar_close_for_dark                             =  0x7f080219;
        tt_titlebar_close_press                                =  0x7f08021a;
        tt_titlebar_close_press_for_dark                       =  0x7f08021b;
        tt_titlebar_close_seletor                              =  0x7f08021c;
        tt_titlebar_close_seletor_for_dark                     =  0x7f08021d;
        tt_unmute                                              =  0x7f08021e;
        tt_user                                                =  0x7f08021f;
        tt_video_black_desc_gradient                           =  0x7f080220;
        tt_video_close                                         =  0x7f080221;
        tt_video_close_drawable                                =  0x7f080222;
        tt_video_loading_progress_bar                          =  0x7f080223;
        tt_video_progress                                      =  0x7f080224;
        tt_video_progress_drawable                             =  0x7f080225;
        tt_video_traffic_continue_play_bg                      =  0x7f080226;
        tt_white_lefterbackicon_titlebar                       =  0x7f080227;
        // Final assignment, 0x7f080228, which is 2131231272 in decimal. The span 0x228 - 0x1ad =
        // 0x7b = 123 confirms 124 consecutive values. Every id in the class stays below
        // 0x80000000, so each one is a positive int.
        tt_white_lefterbackicon_titlebar_press                 =  0x7f080228;
    }
}
