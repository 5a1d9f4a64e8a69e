package com.cynorix;

public final class R {
    private R() {}
    public static final class array {
        public static int sort_type = 0x7f03000c;

        private array() {}
    }
    public static final class attr {
        public static int appWidgetInnerRadius = 0x7f040043;
        public static int appWidgetPadding = 0x7f040044;
        public static int appWidgetRadius = 0x7f040045;

        private attr() {}
    }
    public static final class bool {
        public static int com_braze_handle_push_deep_links_automatically = 0x7f050002;

        private bool() {}
    }
    public static final class color {
        public static int com_braze_default_notification_accent_color = 0x7f060063;
        public static int icLauncherBackground = 0x7f060115;
        public static int navBarColor = 0x7f060476;
        public static int notificationColor = 0x7f060479;
        public static int priceBackgroundNegative = 0x7f06048d;
        public static int priceBackgroundPositive = 0x7f06048e;
        public static int priceNegative = 0x7f06048f;
        public static int pricePositive = 0x7f060490;
        public static int primaryColor = 0x7f060491;
        public static int status_bar_color = 0x7f0604b2;
        public static int windowBackgroundColor = 0x7f0604c7;

        private color() {}
    }
    public static final class dimen {
        public static int widget_margin = 0x7f070490;

        private dimen() {}
    }
    public static final class drawable {
        public static int app_widget_background = 0x7f08007b;
        public static int asset_circle = 0x7f08007d;
        public static int bar_graph_negative_price = 0x7f080084;
        public static int bar_graph_positive_price = 0x7f080085;
        public static int baseline_chevron_right_24 = 0x7f080086;
        public static int circular_ripple = 0x7f080097;
        public static int com_braze_push_large_notification_icon = 0x7f0800ad;
        public static int com_braze_push_small_notification_icon = 0x7f0800ae;
        public static int hidden_value = 0x7f080164;
        public static int ic_notification_icon = 0x7f08017c;
        public static int ic_refresh = 0x7f08017e;
        public static int ic_sync = 0x7f080181;
        public static int portfolio_preview = 0x7f08022f;
        public static int price_background_negative = 0x7f080230;
        public static int price_background_positive = 0x7f080231;
        public static int resources_images_bac_black_bacbackground = 0x7f080234;
        public static int resources_images_bac_white_bacbackground = 0x7f080235;
        public static int resources_images_bottomtabs_delta = 0x7f080236;
        public static int resources_images_bottomtabs_following = 0x7f080237;
        public static int resources_images_bottomtabs_home = 0x7f080238;
        public static int resources_images_bottomtabs_insights = 0x7f080239;
        public static int resources_images_bottomtabs_markets = 0x7f08023a;
        public static int resources_images_charts_chartnodataonblack = 0x7f08023b;
        public static int resources_images_charts_chartnodataonwhite = 0x7f08023c;
        public static int resources_images_dailyrecap = 0x7f08023d;
        public static int resources_images_deltabyetorologorebrand = 0x7f08023e;
        public static int resources_images_gesture_hold = 0x7f08023f;
        public static int resources_images_gesture_swipe = 0x7f080240;
        public static int resources_images_home_procarousel_pro_bkgassetanalytics = 0x7f080241;
        public static int resources_images_home_procarousel_pro_bkgautorefreshingprices = 0x7f080242;
        public static int resources_images_home_procarousel_pro_bkgdeltaai = 0x7f080243;
        public static int resources_images_home_procarousel_pro_bkgportfolioinsights = 0x7f080244;
        public static int resources_images_home_procarousel_pro_bkgtrackedassets = 0x7f080245;
        public static int resources_images_home_procarousel_promo_bkgprohomecarousel = 0x7f080246;
        public static int resources_images_home_procarousel_proplus_bkgassetanalytics = 0x7f080247;
        public static int resources_images_home_procarousel_proplus_bkgautorefreshingprices = 0x7f080248;
        public static int resources_images_home_procarousel_proplus_bkgdeltaai = 0x7f080249;
        public static int resources_images_home_procarousel_proplus_bkggainsreporting = 0x7f08024a;
        public static int resources_images_home_procarousel_proplus_bkgmultipleportfolios = 0x7f08024b;
        public static int resources_images_home_procarousel_proplus_bkgportfolioinsights = 0x7f08024c;
        public static int resources_images_home_procarousel_proplus_bkgrealtimequotes = 0x7f08024d;
        public static int resources_images_home_procarousel_proplus_bkgtrackedassets = 0x7f08024e;
        public static int resources_images_hourglass_dark = 0x7f08024f;
        public static int resources_images_hourglass_light = 0x7f080250;
        public static int resources_images_ioswidgetsplash_background = 0x7f080251;
        public static int resources_images_ioswidgetsplash_device1 = 0x7f080252;
        public static int resources_images_ioswidgetsplash_device2 = 0x7f080253;
        public static int resources_images_ioswidgetsplash_device3 = 0x7f080254;
        public static int resources_images_logoqr = 0x7f080255;
        public static int resources_images_metamask_metamask = 0x7f080256;
        public static int resources_images_notificationwarning = 0x7f080257;
        public static int resources_images_onboarding_bggrid = 0x7f080258;
        public static int resources_images_onboarding_bgtransactions = 0x7f080259;
        public static int resources_images_pro_patterngreen = 0x7f08025a;
        public static int resources_images_splash_portfolioinsights_animation = 0x7f08025b;
        public static int resources_images_updaterequireddinosaur = 0x7f08025c;
        public static int resources_images_walletconnect_walletconnect = 0x7f08025d;
        public static int resources_images_whyisitmoving_border_blue = 0x7f08025e;
        public static int rn_edit_text_material = 0x7f080261;
        public static int splashscreen = 0x7f08026a;
        public static int splashscreen_image = 0x7f08026b;
        public static int src_components_coachmark_overlayfollowing_images_dragdark = 0x7f08026c;
        public static int src_components_coachmark_overlayfollowing_images_draglight = 0x7f08026d;
        public static int src_components_coachmark_overlayfollowing_images_swipedark = 0x7f08026e;
        public static int src_components_coachmark_overlayfollowing_images_swipelight = 0x7f08026f;
        public static int src_screens_asset_detail_module_whyisitmoving_img_green_green = 0x7f080270;
        public static int src_screens_asset_detail_module_whyisitmoving_img_red_red = 0x7f080271;
        public static int src_screens_home_components_card_background_proupsell_bkgpro = 0x7f080272;
        public static int src_screens_home_components_card_background_welcome_bgwelcome1 = 0x7f080273;
        public static int src_screens_home_components_card_background_welcomesecondary_bgwelcome2 = 0x7f080274;
        public static int src_screens_home_modules_portfolioinsights_kickstart_bkgkickstart = 0x7f080275;
        public static int widget_following_preview = 0x7f080281;
        public static int widget_single_asset_preview = 0x7f080282;
        public static int widget_top_gainers_preview = 0x7f080283;
        public static int widget_top_losers_preview = 0x7f080284;

        private drawable() {}
    }
    public static final class id {
        public static int portfolioAllTimeAbsoluteDelta = 0x7f0a02e3;
        public static int portfolioAllTimeLabel = 0x7f0a02e4;
        public static int portfolioAllTimeRelativeDelta = 0x7f0a02e5;
        public static int portfolioConfigName = 0x7f0a02e6;
        public static int portfolioContainer = 0x7f0a02e7;
        public static int portfolioDeltaAllTime = 0x7f0a02e8;
        public static int portfolioDeltaAllTimeContainer = 0x7f0a02e9;
        public static int portfolioDeltaContainer = 0x7f0a02ea;
        public static int portfolioDeltaToday = 0x7f0a02eb;
        public static int portfolioName = 0x7f0a02ec;
        public static int portfolioTodayAbsoluteDelta = 0x7f0a02ed;
        public static int portfolioTodayLabel = 0x7f0a02ee;
        public static int portfolioTodayRelativeDelta = 0x7f0a02ef;
        public static int portfolioWorth = 0x7f0a02f0;
        public static int portfolioWorthContainer = 0x7f0a02f1;
        public static int refreshButton = 0x7f0a02ff;
        public static int saveConfigButton = 0x7f0a0319;
        public static int selectedPortfolioLabel = 0x7f0a0330;
        public static int selectedPortfolioTextView = 0x7f0a0331;
        public static int selectionPortfolioListView = 0x7f0a0332;
        public static int showRelativeOnly = 0x7f0a0345;
        public static int singleAssetConfigAssetCode = 0x7f0a0348;
        public static int singleAssetConfigAssetIcon = 0x7f0a0349;
        public static int singleAssetConfigAssetLongDescription = 0x7f0a034a;
        public static int singleAssetConfigList = 0x7f0a034b;
        public static int singleAssetConfigSearchBar = 0x7f0a034c;
        public static int sort = 0x7f0a0358;
        public static int topMoversWidgetChart = 0x7f0a03a1;
        public static int topMoversWidgetLinearBar = 0x7f0a03a2;
        public static int worthHiddenValue = 0x7f0a03cf;

        private id() {}
    }
    public static final class integer {
        public static int com_braze_logger_initial_log_level = 0x7f0b0005;
        public static int react_native_dev_server_port = 0x7f0b004b;

        private integer() {}
    }
    public static final class layout {
        public static int activity_portfolio_selection = 0x7f0e001c;
        public static int multi_asset_config = 0x7f0e02ed;
        public static int portfolio_config = 0x7f0e02fe;
        public static int portfolio_list_item = 0x7f0e02ff;
        public static int portfolio_widget_small2 = 0x7f0e0300;
        public static int single_asset_config = 0x7f0e053e;
        public static int single_asset_list_item = 0x7f0e053f;
        public static int top_movers_widget_bar = 0x7f0e0546;

        private layout() {}
    }
    public static final class mipmap {
        public static int ic_launcher = 0x7f0f0000;
        public static int ic_launcher_background = 0x7f0f0001;
        public static int ic_launcher_foreground = 0x7f0f0002;
        public static int ic_launcher_monochrome = 0x7f0f0003;

        private mipmap() {}
    }
    public static final class raw {
        public static int assets_fonts_interbold = 0x7f110000;
        public static int assets_fonts_intermedium = 0x7f110001;
        public static int assets_fonts_interregular = 0x7f110002;
        public static int assets_fonts_intersemibold = 0x7f110003;
        public static int delta_loader_v4 = 0x7f110006;
        public static int home_bell = 0x7f110009;
        public static int keep = 0x7f11000a;
        public static int logo_animation = 0x7f11000b;
        public static int onboarding_tap = 0x7f11000c;
        public static int pi_empty = 0x7f11000d;
        public static int tutorial_hand = 0x7f11000e;

        private raw() {}
    }
    public static final class string {
        public static int CodePushDeploymentKey = 0x7f120000;
        public static int RNB_GOOGLE_PLAY_LICENSE_KEY = 0x7f120002;
        public static int all_portfolios = 0x7f120020;
        public static int all_time = 0x7f120021;
        public static int all_time_gain = 0x7f120022;
        public static int all_time_loss = 0x7f120023;
        public static int app_name = 0x7f120026;
        public static int asset_chart = 0x7f120028;
        public static int asset_icon = 0x7f120029;
        public static int asset_type_chart = 0x7f12002a;
        public static int com_braze_api_key = 0x7f120066;
        public static int com_braze_custom_endpoint = 0x7f120067;
        public static int commodities = 0x7f12008a;
        public static int crypto = 0x7f1200a0;
        public static int currencies = 0x7f1200a1;
        public static int deeplinking_domain = 0x7f1200a2;
        public static int deeplinking_domain_get = 0x7f1200a3;
        public static int deeplinking_uri_scheme = 0x7f1200a4;
        public static int default_web_client_id = 0x7f1200aa;
        public static int error_please_open_the_delta_app = 0x7f1200c7;
        public static int expo_splash_screen_resize_mode = 0x7f1200fd;
        public static int extended_hours_post = 0x7f1200ff;
        public static int extended_hours_post_brackets = 0x7f120100;
        public static int extended_hours_pre = 0x7f120101;
        public static int extended_hours_pre_brackets = 0x7f120102;
        public static int facebook_app_id = 0x7f120107;
        public static int facebook_client_token = 0x7f120108;
        public static int firebase_database_url = 0x7f120117;
        public static int following = 0x7f120118;
        public static int following_widget_description = 0x7f120119;
        public static int forex = 0x7f12011a;
        public static int funds = 0x7f12011b;
        public static int gcm_defaultSenderId = 0x7f12011c;
        public static int google_api_key = 0x7f120123;
        public static int google_app_id = 0x7f120124;
        public static int google_crash_reporting_api_key = 0x7f120125;
        public static int google_storage_bucket = 0x7f120126;
        public static int hidden_value_icon = 0x7f120128;
        public static int indices = 0x7f12012f;
        public static int loading = 0x7f120133;
        public static int nfts = 0x7f1201e4;
        public static int old_deeplinking_domain = 0x7f1201e7;
        public static int onelink_subdomain = 0x7f1201e8;
        public static int portfolio = 0x7f1201f0;
        public static int portfolio_widget_description = 0x7f1201f1;
        public static int project_id = 0x7f1201f5;
        public static int react_native_dev_server_ip = 0x7f1201fa;
        public static int refresh_icon = 0x7f1201fb;
        public static int search_your_followed_asset = 0x7f120204;
        public static int select_portfolio = 0x7f120208;
        public static int single_asset = 0x7f12020d;
        public static int single_asset_widget_description = 0x7f12020e;
        public static int sort_alpha_asc = 0x7f12020f;
        public static int sort_alpha_desc = 0x7f120210;
        public static int sort_cap_asc = 0x7f120211;
        public static int sort_cap_desc = 0x7f120212;
        public static int sort_delta_asc = 0x7f120213;
        public static int sort_delta_desc = 0x7f120214;
        public static int sort_label = 0x7f120215;
        public static int sort_price_asc = 0x7f120216;
        public static int sort_price_desc = 0x7f120217;
        public static int sort_vol_asc = 0x7f120218;
        public static int sort_vol_desc = 0x7f120219;
        public static int sortorder_asc = 0x7f12021a;
        public static int sortorder_desc = 0x7f12021b;
        public static int sortorder_label = 0x7f12021c;
        public static int sorttype_alpha = 0x7f12021d;
        public static int sorttype_cap = 0x7f12021e;
        public static int sorttype_delta = 0x7f12021f;
        public static int sorttype_label = 0x7f120220;
        public static int sorttype_none = 0x7f120221;
        public static int sorttype_price = 0x7f120222;
        public static int sorttype_volume = 0x7f120223;
        public static int stocks = 0x7f120230;
        public static int tap_to_select_portfolio_hint = 0x7f120235;
        public static int title_activity_configure = 0x7f12023a;
        public static int today_gain = 0x7f12023b;
        public static int today_loss = 0x7f12023c;
        public static int top_gainers = 0x7f120240;
        public static int top_gainers_widget_description = 0x7f120241;
        public static int top_losers = 0x7f120242;
        public static int top_losers_widget_description = 0x7f120243;

        private string() {}
    }
    public static final class style {
        public static int AppTheme = 0x7f13000d;
        public static int AppTheme_AppWidgetContainer = 0x7f13000e;
        public static int AppTheme_AppWidgetContainerNoPadding = 0x7f13000f;
        public static int AppTheme_AppWidgetContainerParent = 0x7f130010;
        public static int AppTheme_Launch = 0x7f130011;
        public static int Widget_Delta_AppWidget_Container = 0x7f1304a6;

        private style() {}
    }
    public static final class styleable {
        public static int[] AppWidgetAttrs = {0x7f040043, 0x7f040044, 0x7f040045};
        public static int AppWidgetAttrs_appWidgetInnerRadius = 0;
        public static int AppWidgetAttrs_appWidgetPadding = 1;
        public static int AppWidgetAttrs_appWidgetRadius = 2;

        private styleable() {}
    }
    public static final class xml {
        public static int following_glance_widget_info = 0x7f150004;
        public static int portfolio_glance_widget_info = 0x7f15000a;
        public static int single_asset_glance_widget_info = 0x7f150010;
        public static int top_gainers_glance_widget_info = 0x7f150011;
        public static int top_losers_glance_widget_info = 0x7f150012;

        private xml() {}
    }
}
