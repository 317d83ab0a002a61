package cn.pelrito.youtui;

public final class R {

    public static final class anim {
        public static final int yt_sharepopup_fade_in = 2130968580;
        public static final int yt_sharepopup_fade_in_fast = 2130968581;
        public static final int yt_sharepopup_fade_out = 2130968582;
        public static final int yt_sharepopup_fade_out_fast = 2130968583;
    }

    public static final class drawable {
        public static final int yt_btn_style_alert_dialog_cancel_normal = 2130837633;
        public static final int yt_button = 2130837634;
        public static final int yt_colorchoose_gray = 2130837635;
        public static final int yt_copylink = 2130837636;
        public static final int yt_email = 2130837637;
        public static final int yt_guide_dot_black = 2130837638;
        public static final int yt_guide_dot_white = 2130837639;
        public static final int yt_kaixin = 2130837640;
        public static final int yt_left_arrow = 2130837641;
        public static final int yt_list_item_unselected_color_border = 2130837642;
        public static final int yt_list_newmessage = 2130837643;
        public static final int yt_loadfail = 2130837644;
        public static final int yt_more = 2130837645;
        public static final int yt_qq = 2130837646;
        public static final int yt_qzone = 2130837647;
        public static final int yt_reddot = 2130837648;
        public static final int yt_renren = 2130837649;
        public static final int yt_renren_sdk_android_title_bg = 2130837650;
        public static final int yt_screencap_cancel = 2130837651;
        public static final int yt_screencap_circle_middle_off = 2130837652;
        public static final int yt_screencap_circle_middle_on = 2130837653;
        public static final int yt_screencap_circle_small_off = 2130837654;
        public static final int yt_screencap_circle_small_on = 2130837655;
        public static final int yt_screencap_pencil_off = 2130837656;
        public static final int yt_screencap_pencil_on = 2130837657;
        public static final int yt_screencap_rectangle_off = 2130837658;
        public static final int yt_screencap_rectangle_on = 2130837659;
        public static final int yt_screencap_save = 2130837660;
        public static final int yt_sendbutton = 2130837661;
        public static final int yt_shortmessage = 2130837662;
        public static final int yt_side = 2130837663;
        public static final int yt_sinaweibo = 2130837664;
        public static final int yt_tencentweibo = 2130837665;
        public static final int yt_wechat = 2130837666;
        public static final int yt_wechatfavorite = 2130837667;
        public static final int yt_wechatmoments = 2130837668;
        public static final int yt_yixin = 2130837669;
        public static final int yt_yixinfriends = 2130837670;
    }

    public static final class id {
        public static final int authdialog_web = 2131165520;
        public static final int cancel_bt = 2131165543;
        public static final int dialogactivity_cancel_bt = 2131165491;
        public static final int dialogactivity_webview = 2131165490;
        public static final int logo = 2131165206;
        public static final int pagergrid_item_framelayout = 2131165522;
        public static final int platform_name = 2131165521;
        public static final int point = 2131165523;
        public static final int pointweb_back_linelay = 2131165530;
        public static final int pointweb_title_text = 2131165531;
        public static final int pointweb_webview = 2131165532;
        public static final int popup_list_line = 2131165536;
        public static final int popup_whiteviewpage_cancel_bt = 2131165553;
        public static final int popup_whiteviewpage_indicator_linelay = 2131165552;
        public static final int popup_whiteviewpage_one_iv = 2131165555;
        public static final int popup_whiteviewpage_viewpager = 2131165556;
        public static final int popup_whiteviewpage_zero_iv = 2131165554;
        public static final int popup_whiteviewpager_header_layout = 2131165548;
        public static final int popup_whiteviewpager_line = 2131165551;
        public static final int popup_whiteviewpager_share_text = 2131165549;
        public static final int share_viewpager = 2131165547;
        public static final int shareedit_back_linelay = 2131165513;
        public static final int shareedit_share_bt = 2131165515;
        public static final int shareedit_sharetext_edit = 2131165517;
        public static final int shareedit_sharetitle_text = 2131165518;
        public static final int shareedit_title_linelay = 2131165516;
        public static final int shareedit_title_text = 2131165514;
        public static final int shareeidt_shareimage_image = 2131165519;
        public static final int sharelist_knowaction_btn = 2131165539;
        public static final int sharelist_point_linelay = 2131165538;
        public static final int sharelist_selectplatform_layout = 2131165533;
        public static final int sharelist_selectplatform_text = 2131165534;
        public static final int sharelist_share_list = 2131165537;
        public static final int sharepager_grid = 2131165557;
        public static final int sharepopup_indicator_linelay = 2131165542;
        public static final int sharepopup_one_iv = 2131165545;
        public static final int sharepopup_two_iv = 2131165546;
        public static final int sharepopup_zero_iv = 2131165544;
        public static final int sign = 2131165524;
        public static final int whitepagergrid_item_framelayout = 2131165558;
        public static final int yt_blackpopup_header_layout = 2131165540;
        public static final int yt_blackpopup_screencap_text = 2131165541;
        public static final int yt_dialog_shareedit_headback = 2131165525;
        public static final int yt_dialog_shareedit_headshare = 2131165527;
        public static final int yt_dialog_shareedit_image = 2131165529;
        public static final int yt_dialog_shareedit_text = 2131165528;
        public static final int yt_dialog_shareedit_title = 2131165526;
        public static final int yt_listpopup_screencap_text = 2131165535;
        public static final int yt_screen_drawline = 2131165505;
        public static final int yt_screen_drawrect = 2131165502;
        public static final int yt_screencap_back_linelay = 2131165493;
        public static final int yt_screencap_bottom_layout = 2131165495;
        public static final int yt_screencap_choose_color = 2131165499;
        public static final int yt_screencap_choose_color_image = 2131165501;
        public static final int yt_screencap_choose_color_text = 2131165500;
        public static final int yt_screencap_choose_paintwidth = 2131165496;
        public static final int yt_screencap_choose_paintwidth_image = 2131165498;
        public static final int yt_screencap_choose_paintwidth_text = 2131165497;
        public static final int yt_screencap_clear = 2131165508;
        public static final int yt_screencap_clear_text = 2131165509;
        public static final int yt_screencap_drawline_image = 2131165507;
        public static final int yt_screencap_drawline_text = 2131165506;
        public static final int yt_screencap_drawrect_image = 2131165504;
        public static final int yt_screencap_drawrect_text = 2131165503;
        public static final int yt_screencap_header_layout = 2131165492;
        public static final int yt_screencap_image = 2131165512;
        public static final int yt_screencap_save = 2131165510;
        public static final int yt_screencap_save_text = 2131165511;
        public static final int yt_screencap_share_bt = 2131165494;
        public static final int yt_whiteviewpager_screencap_text = 2131165550;
    }

    public static final class layout {
        public static final int yt_activity_dialog = 2130903085;
        public static final int yt_activity_screencapedit = 2130903086;
        public static final int yt_activity_share = 2130903087;
        public static final int yt_activity_shareedit = 2130903088;
        public static final int yt_authdialog = 2130903089;
        public static final int yt_black_grid_item = 2130903090;
        public static final int yt_dialog_shareedit = 2130903091;
        public static final int yt_point_webview = 2130903092;
        public static final int yt_popup_list = 2130903093;
        public static final int yt_popup_viewpager = 2130903094;
        public static final int yt_popup_whiteviewpager = 2130903095;
        public static final int yt_share_pager = 2130903096;
        public static final int yt_white_grid_item = 2130903097;
        public static final int yt_white_list_item = 2130903098;
    }

    public static final class style {
        public static final int YtAuthDialogTheme = 2131099649;
        public static final int YtDialogTheme = 2131099648;
        public static final int YtSharePopupAnim = 2131099650;
        public static final int YtSharePopupAnimFast = 2131099651;
    }

    public static final class string {
        public static final int youtui_appId = 2131034128;
        public static final int yt_authcancel = 2131034139;
        public static final int yt_authfailed = 2131034138;
        public static final int yt_authing = 2131034157;
        public static final int yt_authlogincancel = 2131034140;
        public static final int yt_authsuccess = 2131034156;
        public static final int yt_brush = 2131034169;
        public static final int yt_cancel = 2131034132;
        public static final int yt_capture_edit = 2131034170;
        public static final int yt_chooseemail = 2131034159;
        public static final int yt_clear = 2131034172;
        public static final int yt_color = 2131034168;
        public static final int yt_connecterror = 2131034144;
        public static final int yt_copyfail = 2131034164;
        public static final int yt_copylink = 2131034126;
        public static final int yt_copysuccess = 2131034163;
        public static final int yt_description = 2131034149;
        public static final int yt_email = 2131034124;
        public static final int yt_getsharecontent_fail = 2131034135;
        public static final int yt_kaixin = 2131034112;
        public static final int yt_loading = 2131034155;
        public static final int yt_logincancel = 2131034160;
        public static final int yt_loginsuccess = 2131034161;
        public static final int yt_man = 2131034153;
        public static final int yt_more = 2131034125;
        public static final int yt_nokaixin = 2131034137;
        public static final int yt_nonetwork = 2131034133;
        public static final int yt_nopic = 2131034145;
        public static final int yt_noqqclient = 2131034141;
        public static final int yt_norennclient = 2131034143;
        public static final int yt_notargeturl = 2131034134;
        public static final int yt_nowechatclient = 2131034136;
        public static final int yt_noyixinclient = 2131034142;
        public static final int yt_pointcharge = 2131034131;
        public static final int yt_qq = 2131034114;
        public static final int yt_qqnosupplytext = 2131034165;
        public static final int yt_qzone = 2131034113;
        public static final int yt_reauth = 2131034147;
        public static final int yt_reconnect = 2131034158;
        public static final int yt_rectangle = 2131034171;
        public static final int yt_renren = 2131034122;
        public static final int yt_save = 2131034173;
        public static final int yt_savecap = 2131034130;
        public static final int yt_screencap = 2131034127;
        public static final int yt_share = 2131034150;
        public static final int yt_share_fail = 2131034152;
        public static final int yt_share_suc = 2131034151;
        public static final int yt_shareing = 2131034148;
        public static final int yt_sharepic = 2131034129;
        public static final int yt_shortmessage = 2131034123;
        public static final int yt_sinaweibo = 2131034120;
        public static final int yt_teccentweibo = 2131034146;
        public static final int yt_tencentwbnosupplyaudioandvideo = 2131034166;
        public static final int yt_tencentweibo = 2131034121;
        public static final int yt_thickness = 2131034167;
        public static final int yt_unknownfilesize = 2131034162;
        public static final int yt_wechat = 2131034117;
        public static final int yt_wechatfavorite = 2131034119;
        public static final int yt_wechatmoments = 2131034118;
        public static final int yt_woman = 2131034154;
        public static final int yt_yixin = 2131034115;
        public static final int yt_yixinfriends = 2131034116;
    }
}
