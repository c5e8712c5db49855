package online.talravex.app;

public final class R {
    private R() {
    }

    public static final class dimen {
        private dimen() {
        }

        public static int padding_spacing_dp4 = 2131034136;
        public static int padding_spacing_dp8 = 2131034137;
        public static int padding_spacing_dp16 = 2131034135;

        public static int view_height_dp36 = 2131034141;
        public static int view_height_dp48 = 2131034142;
        public static int view_height_dp64 = 2131034143;
        public static int view_height_dp120 = 2131034139;
        public static int view_height_dp160 = 2131034140;

        public static int image_size_dp24 = 2131034119;
        public static int preference_category_padding_start = 2131034138;
    }

    public static final class bool {
        private bool() {
        }

        public static int config_materialPreferenceIconSpaceReserved = 2130903040;
    }

    public static final class color {
        private color() {
        }
        public static int window_background_dark = 2130968586;
        public static int window_background_light = 2130968587;
        public static int ic_launcher_background = 2130968581;
        public static int ic_banner_background = 2130968580;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int ic_stat_name = 2131099700;
        public static int ic_stat_proxy = 2131099702;
        public static int ic_stat_direct = 2131099699;
        public static int ic_logcat_24dp = 2131099675;
        public static int ic_action_done = 2131099650;

        public static int ic_check_update_24dp = 2131099660;
        public static int ic_arrow_back_24dp = 2131099652;
        public static int ic_backup_24dp = 2131099653;
        public static int ic_cloud_download_24dp = 2131099661;
        public static int ic_restore_24dp = 2131099688;
        public static int ic_scan_24dp = 2131099693;
        public static int ic_qu_switch_24dp = 2131099687;
        public static int ic_about_24dp = 2131099649;
        public static int ic_add_24dp = 2131099651;
        public static int ic_delete_24dp = 2131099663;
        public static int ic_search_24dp = 2131099694;
        public static int ic_select_all_24dp = 2131099695;
        public static int ic_outline_filter_alt_24 = 2131099678;
        public static int ic_edit_24dp = 2131099665;
        public static int ic_more_vert_24dp = 2131099677;
        public static int ic_image_24dp = 2131099672;
        public static int ic_file_24dp = 2131099669;
        public static int ic_flash_off_24dp = 2131099670;
        public static int ic_flash_on_24dp = 2131099671;
        public static int ic_fab_check = 2131099667;
        public static int license_24px = 2131099706;
        public static int ic_lock_24dp = 2131099674;
        public static int ic_key_24dp = 2131099673;
        public static int ic_source_code_24dp = 2131099698;
        public static int ic_menu_24dp = 2131099676;
        public static int ic_play_24dp = 2131099680;
        public static int ic_power_24dp = 2131099681;
        public static int ic_stop_24dp = 2131099703;
        public static int ic_settings_24dp = 2131099696;
        public static int ic_subscriptions_24dp = 2131099704;
        public static int ic_routing_24dp = 2131099691;
        public static int ic_description_24dp = 2131099664;
        public static int ic_copy = 2131099662;
        public static int ic_expand_more_24dp = 2131099666;
        public static int ic_promotion_24dp = 2131099683;
        public static int ic_telegram_24dp = 2131099705;
        public static int ic_feedback_24dp = 2131099668;
        public static int ic_per_apps_24dp = 2131099679;
        public static int ic_privacy_24dp = 2131099682;
        public static int ic_qu_scan_24dp = 2131099684;
        public static int ic_qu_start_24dp = 2131099685;
        public static int ic_qu_stop_24dp = 2131099686;
        public static int ic_rounded_corner_active = 2131099689;
        public static int ic_rounded_corner_inactive = 2131099690;
        public static int ic_save_24dp = 2131099692;
        public static int ic_share_24dp = 2131099697;
        public static int ic_stat_name_black = 2131099701;
        public static int nav_header_bg = 2131099707;
        public static int talravex_logo = 2131099708;
        public static int widget_bg = 2131099722;
        public static int widget_btn_off = 2131099723;
        public static int widget_btn_on = 2131099724;
        public static int ic_check_24dp = 2131099725;
        public static int ic_refresh_24dp = 2131099726;
    }

    public static final class font {
        private font() {
        }

        // Montserrat font family
        public static int montserrat_thin = 2131165184;
    }

    public static final class id {
        private id() {
        }

        public static int image_switch = 2131230786;
        public static int layout_switch = 2131230792;
        public static int text_label = 2131230828;
        public static int wide_button = 2131230846;
        public static int wide_root = 2131230847;
        public static int wide_subtitle = 2131230848;
        public static int wide_title = 2131230849;
    }

    public static final class layout {
        private layout() {
        }

        public static int widget_switch = 2131361801;
        public static int widget_wide = 2131361802;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static int ic_launcher = 2131427330;
        public static int ic_launcher_foreground = 2131427331;
        public static int ic_launcher_round = 2131427332;
        public static int ic_banner = 2131427328;
        public static int ic_banner_foreground = 2131427329;
    }

    public static final class string {
        private string() {
        }

        public static int title_server = 2131493343;
        public static int title_user_asset_setting = 2131493357;
        public static int title_sub_setting = 2131493348;
        public static int title_sub_update = 2131493349;
        public static int title_pref_auto_update_interval = 2131493286;
        public static int title_pref_auto_update_subscription = 2131493287;
        public static int title_pref_auto_test_after_update_subscription = 2131493285;
        public static int title_pref_per_app_proxy = 2131493319;
        public static int title_policy_group_subscription_id = 2131493279;
        public static int title_policy_group_subscription_filter = 2131493278;
        public static int title_policy_group_type = 2131493281;
        public static int title_policy_group_fallback = 2131493277;
        public static int title_policy_group_test_outbounds = 2131493280;
        public static int title_mode = 2131493269;
        public static int title_service_restart = 2131493344;
        public static int title_qr_code = 2131493339;
        public static int title_mux_settings = 2131493272;
        public static int title_core_settings = 2131493254;
        public static int title_ping_all_server = 2131493276;
        public static int title_real_ping_all_server = 2131493340;
        public static int title_sort_by_test_results = 2131493346;
        public static int title_del_duplicate_config = 2131493257;
        public static int title_del_duplicate_config_count = 2131493258;
        public static int title_del_invalid_config = 2131493259;
        public static int title_locate_selected_config = 2131493267;
        public static int title_import_config_count = 2131493265;
        public static int title_export_all = 2131493260;
        public static int title_del_all_config = 2131493255;
        public static int title_export_config_count = 2131493261;
        public static int title_del_config_count = 2131493256;
        public static int title_filter_config = 2131493263;
        public static int title_webdav_config_setting = 2131493359;
        public static int title_webdav_url = 2131493363;
        public static int title_webdav_user = 2131493364;
        public static int title_webdav_pass = 2131493361;
        public static int title_webdav_remote_path = 2131493362;
        public static int title_webdav_config_setting_unknown = 2131493360;
        public static int title_configuration_backup = 2131493249;
        public static int title_configuration_backup_restore = 2131493250;
        public static int title_configuration_restore = 2131493251;
        public static int title_configuration_share = 2131493252;
        public static int title_file_chooser = 2131493262;
        public static int title_update_config_count = 2131493352;
        public static int title_update_subscription_no_subscription = 2131493353;
        public static int toast_failure = 2131493370;
        public static int toast_success = 2131493394;
        public static int toast_none_data = 2131493381;
        public static int toast_none_data_clipboard = 2131493382;
        public static int toast_incorrect_protocol = 2131493373;
        public static int toast_decoding_failed = 2131493369;
        public static int toast_invalid_observatory_duration = 2131493375;
        public static int toast_invalid_observatory_sampling = 2131493376;
        public static int toast_invalid_url = 2131493378;
        public static int toast_invalid_update_interval = 2131493377;
        public static int menu_item_save_config = 2131493047;
        public static int title_language = 2131493266;
        public static int title_ui_settings = 2131493351;
        public static int title_about = 2131493247;
        public static int title_settings = 2131493345;
        public static int pull_down_to_refresh = 2131493073;
        public static int per_app_proxy_settings = 2131493067;
        public static int acc_per_app_proxy_information = 2131492878;
        public static int widget_switch_description = 2131493406;
        public static int widget_wide_description = 2131493407;
        public static int backup_location_local = 2131492907;
        public static int backup_location_webdav = 2131492908;
        public static int menu_item_invert_selection = 2131493046;
        public static int menu_item_select_all = 2131493050;
        public static int menu_item_add_config = 2131493025;
        public static int connection_connected = 2131492928;
        public static int connection_not_connected = 2131492929;
        public static int core_error_no_server_selected = 2131492945;
        public static int action_close = 2131492894;
        public static int acc_start = 2131492887;
        public static int acc_stop = 2131492889;
        public static int acc_open_menu = 2131492877;
        public static int acc_add_subscription = 2131492868;
        public static int acc_update_subscriptions = 2131492893;
        public static int acc_add = 2131492864;
        public static int acc_back = 2131492869;
        public static int acc_delete = 2131492872;
        public static int acc_edit = 2131492874;
        public static int acc_more = 2131492876;
        public static int acc_qr_code = 2131492879;
        public static int acc_save = 2131492882;
        public static int acc_locked = 2131492875;
        public static int acc_remove = 2131492881;
        public static int acc_search = 2131492883;
        public static int acc_copy_log = 2131492871;
        public static int acc_clear_log = 2131492870;
        public static int acc_share_log = 2131492885;
        public static int acc_add_rule = 2131492867;
        public static int acc_refresh = 2131492880;
        public static int acc_start_scanner = 2131492888;
        public static int acc_stop_scanner = 2131492890;
        public static int acc_turn_torch_on = 2131492892;
        public static int acc_turn_torch_off = 2131492891;
        public static int acc_add_member = 2131492866;
        public static int acc_share_subscription = 2131492886;
        public static int acc_select_image = 2131492884;
        public static int acc_add_asset = 2131492865;
        public static int acc_download_file = 2131492873;
        public static int menu_item_add_asset = 2131493024;
        public static int menu_item_add_file = 2131493026;
        public static int menu_item_download_file = 2131493029;
        public static int menu_item_add_url = 2131493027;
        public static int title_user_asset_add_url = 2131493356;
        public static int menu_item_del_config = 2131493028;
        public static int menu_item_edit_config = 2131493030;
        public static int title_fragment_settings = 2131493264;
        public static int title_mode_help = 2131493270;
        public static int title_mode_settings = 2131493271;
        public static int title_vpn_settings = 2131493358;
        public static int title_pref_vpn_bypass_lan = 2131493334;
        public static int title_pref_vpn_interface_address = 2131493336;
        public static int title_pref_vpn_mtu = 2131493337;
        public static int title_pref_speed_enabled = 2131493331;
        public static int title_pref_remote_dns = 2131493324;
        public static int title_pref_vpn_dns = 2131493335;
        public static int switch_bypass_apps_mode = 2131493239;
        public static int title_pref_socks_port = 2131493329;
        public static int toast_services_start = 2131493391;
        public static int toast_services_success = 2131493393;
        public static int toast_services_failure = 2131493390;
        public static int action_delete = 2131492895;
        public static int app_tile_first_use = 2131492903;
        public static int per_app_proxy_settings_enable = 2131493068;
        public static int title_pref_enable_local_proxy = 2131493294;
        public static int summary_pref_enable_local_proxy = 2131493213;
        public static int title_pref_socks_username = 2131493330;
        public static int summary_pref_socks_username = 2131493232;
        public static int title_pref_socks_password = 2131493328;
        public static int summary_pref_socks_password = 2131493230;
        public static int title_pref_append_http_proxy = 2131493282;
        public static int summary_pref_append_http_proxy = 2131493202;
        public static int title_pref_socks_enable_udp = 2131493327;
        public static int summary_pref_socks_enable_udp = 2131493229;
        public static int title_pref_fragment_enabled = 2131493297;
        public static int title_pref_fragment_packets = 2131493301;
        public static int title_pref_fragment_length = 2131493299;
        public static int title_pref_fragment_interval = 2131493298;
        public static int title_pref_prefer_ipv6 = 2131493320;
        public static int summary_pref_prefer_ipv6 = 2131493224;
        public static int title_pref_double_column_display = 2131493292;
        public static int summary_pref_double_column_display = 2131493211;
        public static int title_pref_group_all_display = 2131493302;
        public static int summary_pref_group_all_display = 2131493216;
        public static int title_pref_sniffing_enabled = 2131493326;
        public static int summary_pref_sniffing_enabled = 2131493228;
        public static int title_pref_hev_tunnel_rw_timeout = 2131493304;
        public static int title_pref_hev_tunnel_loglevel = 2131493303;
        public static int title_pref_ip_api_url = 2131493305;
        public static int summary_pref_ip_api_url = 2131493217;

        public static int action_edit = 2131492896;
        public static int title_url = 2131493355;
        public static int title_pref_dns_hosts = 2131493290;
        public static int summary_pref_dns_hosts = 2131493209;
        public static int title_update_subscription_result = 2131493354;
        public static int sub_setting_remarks = 2131493195;
        public static int tasker_blurb_start = 2131493242;
        public static int tasker_setting_confirm = 2131493244;
        public static int title_pref_auto_remove_invalid_after_test = 2131493283;

        public static int server_lab_remarks = 2131493147;
        public static int server_lab_address = 2131493106;
        public static int server_lab_ech_config_list = 2131493115;
        public static int server_lab_pinned_ca256 = 2131493140;
        public static int pinned_ca256_action_fetch = 2131493072;
        public static int toast_fetch_cert_sha256_failed = 2131493371;
        public static int toast_fetch_cert_sha256_success = 2131493372;
        public static int server_lab_port = 2131493141;
        public static int server_lab_security = 2131493159;
        public static int server_lab_id = 2131493120;
        public static int server_lab_alterid = 2131493109;
        public static int server_lab_security3 = 2131493160;
        public static int server_lab_network = 2131493131;
        public static int server_lab_request_host = 2131493148;
        public static int title_advanced = 2131493248;
        public static int server_customize_config = 2131493105;
        public static int toast_services_stop = 2131493392;
        public static int toast_root_required = 2131493388;

        public static int filter_config_all = 2131492950;
        public static int menu_item_import_config_manually_vmess = 2131493040;
        public static int menu_item_import_config_manually_vless = 2131493039;
        public static int menu_item_import_config_manually_ss = 2131493037;
        public static int menu_item_import_config_manually_trojan = 2131493038;
        public static int menu_item_import_config_manually_hysteria2 = 2131493035;
        public static int menu_item_import_config_manually_wireguard = 2131493041;
        public static int menu_item_import_config_manually_http = 2131493034;
        public static int menu_item_import_config_manually_socks = 2131493036;
        public static int menu_item_import_config_policy_group = 2131493042;
        public static int menu_item_import_config_proxy_chain = 2131493043;
        public static int menu_item_import_config_qrcode = 2131493044;
        public static int menu_item_import_config_clipboard = 2131493032;
        public static int menu_item_import_config_local = 2131493033;
        public static int menu_item_scan_qrcode = 2131493048;

        public static int action_stop_service = 2131492897;

        public static int toast_action_not_allowed = 2131493365;

        public static int title_logcat = 2131493268;
        public static int logcat_share = 2131492957;
        public static int logcat_copy = 2131492956;
        public static int logcat_clear = 2131492955;

        public static int tasker_blurb_stop = 2131493243;

        public static int app_name = 2131492901;
        public static int app_picker_unknown_app = 2131492902;
        public static int app_tile_name = 2131492904;
        public static int app_widget_name = 2131492905;
        public static int asset_geo_files_sources = 2131492906;
        public static int confirm_delete_asset_file = 2131492918;
        public static int confirm_delete_asset_source = 2131492919;
        public static int confirm_delete_duplicate_profiles = 2131492920;
        public static int confirm_delete_invalid_profiles = 2131492921;
        public static int confirm_delete_policy_group = 2131492922;
        public static int confirm_delete_profile = 2131492923;
        public static int confirm_delete_proxy_chain_member = 2131492924;
        public static int confirm_delete_routing_rule = 2131492925;
        public static int confirm_delete_subscription_group = 2131492926;
        public static int confirm_delete_visible_profiles = 2131492927;
        public static int connection_running_task_left = 2131492930;
        public static int connection_test_available = 2131492931;
        public static int connection_test_empty_message = 2131492932;
        public static int connection_test_error = 2131492933;
        public static int connection_test_error_status_code = 2131492934;
        public static int connection_test_fail = 2131492935;
        public static int connection_test_pending = 2131492936;
        public static int connection_test_testing = 2131492937;
        public static int connection_test_testing_count = 2131492938;
        public static int core_error_build_config_context = 2131492939;
        public static int core_error_custom_config_empty = 2131492940;
        public static int core_error_decode_server_config = 2131492941;
        public static int core_error_get_config = 2131492942;
        public static int core_error_get_config_detail = 2131492943;
        public static int core_error_get_speedtest_config_detail = 2131492944;
        public static int core_error_start = 2131492946;
        public static int import_subscription_failure = 2131492951;
        public static int import_subscription_success = 2131492952;
        public static int menu_item_export_proxy_app = 2131493031;
        public static int menu_item_import_proxy_app = 2131493045;
        public static int menu_item_search = 2131493049;
        public static int menu_item_select_proxy_app = 2131493051;
        public static int migration_fail = 2131493052;
        public static int migration_success = 2131493053;
        public static int msg_dialog_progress = 2131493054;
        public static int msg_downloading_content = 2131493055;
        public static int msg_enter_keywords = 2131493056;
        public static int msg_file_not_found = 2131493057;
        public static int msg_remark_is_duplicate = 2131493058;
        public static int navigation_drawer_close = 2131493059;
        public static int navigation_drawer_open = 2131493060;
        public static int talravex_account_title = 2131493062;
        public static int talravex_invite_title = 2131493063;
        public static int notification_action_more = 2131493065;
        public static int notification_action_stop_v2ray = 2131493066;
        public static int permission_camera = 2131493069;
        public static int permission_local_network = 2131493070;
        public static int permission_notification = 2131493071;
        public static int routing_preset_china_blacklist = 2131493076;
        public static int routing_preset_china_whitelist = 2131493077;
        public static int routing_preset_global = 2131493078;
        public static int routing_preset_iran_whitelist = 2131493079;
        public static int routing_preset_russia_whitelist = 2131493080;
        public static int routing_settings_add_rule = 2131493081;
        public static int routing_settings_delete = 2131493082;
        public static int routing_settings_domain = 2131493083;
        public static int routing_settings_domain_strategy = 2131493084;
        public static int routing_settings_export_rulesets_to_clipboard = 2131493085;
        public static int routing_settings_import_predefined_rulesets = 2131493086;
        public static int routing_settings_import_rulesets_from_clipboard = 2131493087;
        public static int routing_settings_import_rulesets_from_qrcode = 2131493088;
        public static int routing_settings_import_rulesets_tip = 2131493089;
        public static int routing_settings_ip = 2131493090;
        public static int routing_settings_locked = 2131493091;
        public static int routing_settings_network = 2131493092;
        public static int routing_settings_outbound_tag = 2131493093;
        public static int routing_settings_outbound_tag_hint = 2131493094;
        public static int routing_settings_port = 2131493095;
        public static int routing_settings_process = 2131493096;
        public static int routing_settings_process_select = 2131493097;
        public static int routing_settings_protocol = 2131493098;
        public static int routing_settings_protocol_tip = 2131493099;
        public static int routing_settings_rule_title = 2131493100;
        public static int routing_settings_save = 2131493101;
        public static int routing_settings_tips = 2131493102;
        public static int routing_settings_title = 2131493103;
        public static int server_lab_address3 = 2131493107;
        public static int server_lab_allow_insecure = 2131493108;
        public static int server_lab_bandwidth_down = 2131493110;
        public static int server_lab_bandwidth_up = 2131493111;
        public static int server_lab_browser_dialer = 2131493112;
        public static int server_lab_browser_dialer_tip = 2131493113;
        public static int server_lab_content = 2131493114;
        public static int server_lab_encryption = 2131493116;
        public static int server_lab_final_mask = 2131493117;
        public static int server_lab_flow = 2131493118;
        public static int server_lab_head_type = 2131493119;
        public static int server_lab_id3 = 2131493121;
        public static int server_lab_id4 = 2131493122;
        public static int server_lab_kcp_mtu = 2131493123;
        public static int server_lab_kcp_tti = 2131493124;
        public static int server_lab_local_address = 2131493125;
        public static int server_lab_local_mtu = 2131493126;
        public static int server_lab_mldsa65_verify = 2131493127;
        public static int server_lab_mode_type = 2131493128;
        public static int server_lab_more_function = 2131493129;
        public static int server_lab_need_inbound = 2131493130;
        public static int server_lab_path = 2131493132;
        public static int server_lab_path_grpc = 2131493133;
        public static int server_lab_path_h2 = 2131493134;
        public static int server_lab_path_httpupgrade = 2131493135;
        public static int server_lab_path_kcp = 2131493136;
        public static int server_lab_path_quic = 2131493137;
        public static int server_lab_path_ws = 2131493138;
        public static int server_lab_path_xhttp = 2131493139;
        public static int server_lab_port3 = 2131493142;
        public static int server_lab_port_hop = 2131493143;
        public static int server_lab_port_hop_interval = 2131493144;
        public static int server_lab_preshared_key = 2131493145;
        public static int server_lab_public_key = 2131493146;
        public static int server_lab_request_host6 = 2131493149;
        public static int server_lab_request_host_grpc = 2131493150;
        public static int server_lab_request_host_h2 = 2131493151;
        public static int server_lab_request_host_http = 2131493152;
        public static int server_lab_request_host_httpupgrade = 2131493153;
        public static int server_lab_request_host_quic = 2131493154;
        public static int server_lab_request_host_ws = 2131493155;
        public static int server_lab_request_host_xhttp = 2131493156;
        public static int server_lab_reserved = 2131493157;
        public static int server_lab_secret_key = 2131493158;
        public static int server_lab_security4 = 2131493161;
        public static int server_lab_short_id = 2131493162;
        public static int server_lab_sni = 2131493163;
        public static int server_lab_spider_x = 2131493164;
        public static int server_lab_stream_alpn = 2131493165;
        public static int server_lab_stream_fingerprint = 2131493166;
        public static int server_lab_stream_security = 2131493167;
        public static int server_lab_verify_peer_cert_by_name = 2131493168;
        public static int server_lab_xhttp_extra = 2131493169;
        public static int server_lab_xhttp_mode = 2131493170;
        public static int server_obfs_password = 2131493171;
        public static int server_proxy_chain_member_unselected = 2131493172;
        public static int server_proxy_chain_members = 2131493173;
        public static int server_proxy_chain_members_insufficient = 2131493174;
        public static int server_proxy_chain_members_invalid = 2131493175;
        public static int server_proxy_chain_members_unselected = 2131493176;
        public static int server_proxy_chain_pick_members = 2131493177;
        public static int share_method_clipboard = 2131493178;
        public static int share_method_full_content = 2131493179;
        public static int share_method_qrcode = 2131493180;
        public static int share_subscription_clipboard = 2131493181;
        public static int share_subscription_qrcode = 2131493182;
        public static int sub_allow_insecure_url = 2131493188;
        public static int sub_auto_update = 2131493189;
        public static int sub_setting_enable = 2131493190;
        public static int sub_setting_filter = 2131493191;
        public static int sub_setting_next_profile = 2131493192;
        public static int sub_setting_pre_profile = 2131493193;
        public static int sub_setting_pre_profile_tip = 2131493194;
        public static int sub_setting_request_headers = 2131493196;
        public static int sub_setting_url = 2131493197;
        public static int sub_setting_user_agent = 2131493198;
        public static int subscription_update_progress = 2131493199;
        public static int subscription_update_updating = 2131493200;
        public static int subscription_updater_job_tips = 2131493201;
        public static int summary_pref_auto_remove_invalid_after_test = 2131493203;
        public static int summary_pref_auto_sort_after_test = 2131493204;
        public static int summary_pref_auto_test_after_update_subscription = 2131493205;
        public static int summary_pref_auto_update_subscription = 2131493206;
        public static int summary_pref_confirm_remove = 2131493207;
        public static int summary_pref_delay_test_url = 2131493208;
        public static int summary_pref_domestic_dns = 2131493210;
        public static int summary_pref_dynamic_socks_port = 2131493212;
        public static int summary_pref_fake_dns_enabled = 2131493214;
        public static int summary_pref_feedback = 2131493215;
        public static int summary_pref_ipv6_enabled = 2131493218;
        public static int summary_pref_is_booted = 2131493219;
        public static int summary_pref_local_dns_enabled = 2131493220;
        public static int summary_pref_local_dns_port = 2131493221;
        public static int summary_pref_mux_enabled = 2131493222;
        public static int summary_pref_per_app_proxy = 2131493223;
        public static int summary_pref_proxy_sharing_enabled = 2131493225;
        public static int summary_pref_remote_dns = 2131493226;
        public static int summary_pref_route_only_enabled = 2131493227;
        public static int summary_pref_socks_port = 2131493231;
        public static int summary_pref_speed_enabled = 2131493233;
        public static int summary_pref_tg_group = 2131493234;
        public static int summary_pref_use_hev_tunnel = 2131493235;
        public static int summary_root_lan_sharing = 2131493236;
        public static int summary_root_mode_enabled = 2131493237;
        public static int summary_scan_qrcode = 2131493238;
        public static int tasker_start_service = 2131493245;
        public static int title_core_loglevel = 2131493253;
        public static int title_observatory_settings = 2131493273;
        public static int title_oss_license = 2131493274;
        public static int title_outbound_domain_resolve_method = 2131493275;
        public static int title_pref_auto_sort_after_test = 2131493284;
        public static int title_pref_confirm_remove = 2131493288;
        public static int title_pref_delay_test_url = 2131493289;
        public static int title_pref_domestic_dns = 2131493291;
        public static int title_pref_dynamic_socks_port = 2131493293;
        public static int title_pref_fake_dns_enabled = 2131493295;
        public static int title_pref_feedback = 2131493296;
        public static int title_pref_fragment_maxsplit = 2131493300;
        public static int title_pref_ipv6_enabled = 2131493306;
        public static int title_pref_is_booted = 2131493307;
        public static int title_pref_local_dns_enabled = 2131493308;
        public static int title_pref_local_dns_port = 2131493309;
        public static int title_pref_mux_concurrency = 2131493310;
        public static int title_pref_mux_enabled = 2131493311;
        public static int title_pref_mux_xudp_concurrency = 2131493312;
        public static int title_pref_mux_xudp_quic = 2131493313;
        public static int title_pref_observatory_least_load_interval = 2131493314;
        public static int title_pref_observatory_least_load_method = 2131493315;
        public static int title_pref_observatory_least_load_sampling = 2131493316;
        public static int title_pref_observatory_least_load_timeout = 2131493317;
        public static int title_pref_observatory_least_ping_interval = 2131493318;
        public static int title_pref_promotion = 2131493321;
        public static int title_pref_proxy_sharing_enabled = 2131493322;
        public static int title_pref_real_ping_concurrency = 2131493323;
        public static int title_pref_route_only_enabled = 2131493325;
        public static int title_pref_ui_mode_night = 2131493332;
        public static int title_pref_use_hev_tunnel = 2131493333;
        public static int title_privacy_policy = 2131493338;
        public static int title_root_lan_sharing = 2131493341;
        public static int title_root_mode_enabled = 2131493342;
        public static int title_source_code = 2131493347;
        public static int title_tg_channel = 2131493350;
        public static int toast_allow_insecure_deprecated = 2131493366;
        public static int toast_asset_copy_failed = 2131493367;
        public static int toast_config_file_invalid = 2131493368;
        public static int toast_insecure_url_protocol = 2131493374;
        public static int toast_malformed_json = 2131493379;
        public static int toast_malformed_json_detail = 2131493380;
        public static int toast_nx_checking_best_server = 2131493383;
        public static int toast_permission_denied = 2131493384;
        public static int toast_permission_denied_for = 2131493385;
        public static int toast_permission_denied_notification = 2131493386;
        public static int toast_require_file_manager = 2131493387;
        public static int toast_server_not_found_in_group = 2131493389;
        public static int toast_tg_app_not_found = 2131493395;
        public static int toast_warning_pref_proxysharing_short = 2131493396;
        public static int update_already_latest_version = 2131493399;
        public static int update_check_for_update = 2131493400;
        public static int update_check_pre_release = 2131493401;
        public static int update_checking_for_update = 2131493402;
        public static int update_new_version_found = 2131493403;
        public static int update_now = 2131493404;
        public static int value_unknown = 2131493405;
        public static int content_oss_license = 2131493408;
        public static int delete = 2131493409;
        public static int dialog_ok = 2131493410;
        public static int menu_item_add_sub = 2131493411;
        public static int menu_item_sub_update = 2131493412;
        public static int msg_no_valid_config = 2131493413;
        public static int save = 2131493414;
        public static int server_lab_alpn = 2131493415;
        public static int server_lab_authority = 2131493416;
        public static int server_lab_fingerprint = 2131493417;
        public static int server_lab_header_type = 2131493418;
        public static int server_lab_quic_key = 2131493419;
        public static int server_lab_save_button = 2131493420;
        public static int server_lab_security2 = 2131493421;
        public static int server_lab_service_name = 2131493422;
        public static int server_lab_transport = 2131493423;
        public static int settings_tls_fetch = 2131493424;
        public static int title_tls_cert_info = 2131493425;
    }

    public static final class style {
        private style() {
        }

        public static int AppThemeDayNight_NoActionBar = 2131558402;
        public static int AppThemeDayNight = 2131558401;
        public static int AppThemeBase = 2131558400;
        public static int AppThemeDayNight_NoActionBar_Translucent = 2131558403;
    }

    public static final class array {
        private array() {
        }

        public static int securitys = 2130771990;
        public static int streamsecurity_utls = 2130771993;
        public static int core_loglevel = 2130771970;
        public static int hev_tunnel_loglevel = 2130771975;
        public static int routing_domain_strategy = 2130771989;
        public static int ui_mode_night = 2130771996;
        public static int ui_mode_night_value = 2130771997;
        public static int language_select = 2130771976;
        public static int language_select_value = 2130771977;
        public static int vpn_bypass_lan = 2130771998;
        public static int vpn_bypass_lan_value = 2130771999;
        public static int vpn_interface_address = 2130772000;
        public static int vpn_interface_address_value = 2130772001;
        public static int flows = 2130771971;
        public static int streamsecuritys = 2130771994;
        public static int networks = 2130771983;
        public static int ss_securitys = 2130771991;
        public static int mux_xudp_quic_entries = 2130771981;
        public static int mux_xudp_quic_value = 2130771982;
        public static int header_type_tcp = 2130771974;
        public static int header_type_kcp_and_quic = 2130771973;
        public static int xhttp_mode = 2130772002;
        public static int mode_type_grpc = 2130771979;
        public static int policy_group_type = 2130771988;
        public static int observatory_least_load_method = 2130771984;
        public static int mode_entries = 2130771978;
        public static int mode_value = 2130771980;
        public static int outbound_domain_resolve_method = 2130771985;
        public static int outbound_domain_resolve_method_value = 2130771986;
        public static int browser_dialer_mode = 2130771968;
        public static int browser_dialer_mode_value = 2130771969;
        public static int fragment_packets = 2130771972;
        public static int outbound_tag = 2130771987;
        public static int streamsecurity_alpn = 2130771992;
        public static int streamsecurityxs = 2130771995;
    }

    public static final class xml {
        private xml() {
        }

        public static int shortcuts = 2131689476;
        public static int app_widget_provider = 2131689472;
        public static int app_widget_wide = 2131689473;
        public static int cache_paths = 2131689474;
        public static int network_security_config = 2131689475;
    }
}
