package ru.velmemex.zdrava;

public final class R {

    private R() {
    }

    public static final class attr {
        private attr() {
        }

        public static final int fullscreenBackgroundColor = 2130903528;
        public static final int fullscreenTextColor = 2130903529;
    }

    public static final class color {
        private color() {
        }

        public static final int black = 2131034145;
        public static final int black_overlay = 2131034146;
        public static final int currentColor = 2131034170;
        public static final int feed_item_separator_color = 2131034215;
        public static final int grey = 2131034218;
        public static final int ic_launcher_background = 2131034221;
        public static final int light_blue_600 = 2131034222;
        public static final int light_blue_900 = 2131034223;
        public static final int light_blue_A200 = 2131034224;
        public static final int light_blue_A400 = 2131034225;
        public static final int purple_200 = 2131034722;
        public static final int purple_500 = 2131034723;
        public static final int purple_700 = 2131034724;
        public static final int teal_200 = 2131034737;
        public static final int teal_700 = 2131034738;
        public static final int white = 2131034741;
    }

    public static final class dimen {
        private dimen() {
        }

        public static final int activity_horizontal_margin = 2131099729;
        public static final int activity_vertical_margin = 2131099730;
        public static final int feed_item_button_margin = 2131099797;
        public static final int feed_item_button_text_size = 2131099798;
        public static final int feed_item_corner_radius = 2131099799;
        public static final int feed_item_elevation = 2131099800;
        public static final int feed_item_image_height = 2131099801;
        public static final int feed_item_margin = 2131099802;
        public static final int feed_item_padding = 2131099803;
        public static final int feed_item_separator_height = 2131099804;
        public static final int feed_item_separator_margin_bottom = 2131099805;
        public static final int feed_item_separator_margin_top = 2131099806;
        public static final int feed_item_subtitle_text_size = 2131099807;
        public static final int feed_item_text_margin = 2131099808;
        public static final int feed_item_title_text_size = 2131099809;
        public static final int feed_item_username_text_size = 2131099810;
        public static final int record_button_height = 2131100275;
        public static final int record_button_image_size = 2131100276;
        public static final int record_button_record_corner_radius = 2131100277;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int activity_ride = 2131165307;
        public static final int activity_run = 2131165308;
        public static final int activity_walk = 2131165309;
        public static final int comments = 2131165323;
        public static final int home = 2131165350;
        public static final int ic_launcher = 2131165353;
        public static final int like = 2131165365;
        public static final int profile = 2131165446;
        public static final int record = 2131165447;
        public static final int record_pause = 2131165448;
        public static final int record_start = 2131165449;
        public static final int record_stop = 2131165450;
        public static final int route = 2131165452;
        public static final int share = 2131165453;
    }

    public static final class id {
        private id() {
        }

        public static final int action_global_infoFragment = 2131230781;
        public static final int animationView = 2131230802;
        public static final int bottomNavigationView = 2131230820;
        public static final int buttonActivityType = 2131230830;
        public static final int buttonComments = 2131230831;
        public static final int buttonLike = 2131230832;
        public static final int buttonRoutes = 2131230834;
        public static final int buttonShare = 2131230835;
        public static final int container = 2131230861;
        public static final int distanceTextView = 2131230895;
        public static final int email_edit_text = 2131230911;
        public static final int feedItemAvgElevation = 2131230921;
        public static final int feedItemAvgSpeed = 2131230922;
        public static final int feedItemDistance = 2131230923;
        public static final int feedItemUnderImageHr = 2131230924;
        public static final int feedItemUserName = 2131230925;
        public static final int feed_item_card_view = 2131230926;
        public static final int feed_item_image_view = 2131230927;
        public static final int feed_item_title_text_view = 2131230928;
        public static final int feed_list = 2131230929;
        public static final int fragment_container = 2131230943;
        public static final int infoFragment = 2131230975;
        public static final int loading = 2131230993;
        public static final int login_button = 2131230995;
        public static final int mapContainer = 2131230998;
        public static final int mapView = 2131230999;
        public static final int mobile_navigation = 2131231026;
        public static final int nav_graph = 2131231059;
        public static final int nav_graph_xml = 2131231060;
        public static final int navigation_home = 2131231069;
        public static final int navigation_profile = 2131231070;
        public static final int navigation_record = 2131231071;
        public static final int password_edit_text = 2131231095;
        public static final int recycler_view = 2131231110;
        public static final int registerButton = 2131231111;
        public static final int speedTextView = 2131231165;
        public static final int start_button = 2131231180;
        public static final int stop_button = 2131231184;
        public static final int swipe_refresh_layout = 2131231189;
        public static final int textView = 2131231211;
        public static final int versionTextView = 2131231242;
    }

    public static final class layout {
        private layout() {
        }

        public static final int activity_login = 2131427356;
        public static final int activity_main = 2131427357;
        public static final int feed_item_layout = 2131427375;
        public static final int fragment_feed = 2131427376;
        public static final int fragment_info = 2131427377;
        public static final int fragment_record = 2131427378;
    }

    public static final class menu {
        private menu() {
        }

        public static final int bottom_nav_menu = 2131558400;
    }

    public static final class navigation {
        private navigation() {
        }

        public static final int mobile_navigation = 2131623936;
        public static final int nav_graph = 2131623937;
    }

    public static final class raw {
        private raw() {
        }

        public static final int bicycle_logo = 2131755008;
    }

    public static final class string {
        private string() {
        }

        public static final int action_register = 2131820573;
        public static final int action_sign_in = 2131820574;
        public static final int action_sign_in_short = 2131820575;
        public static final int app_name = 2131820577;
        public static final int comments_button_label = 2131820602;
        public static final int dummy_button = 2131820623;
        public static final int error_loading_data = 2131820626;
        public static final int feed_no_workouts_found = 2131820630;
        public static final int hello_blank_fragment = 2131820644;
        public static final int invalid_password = 2131820648;
        public static final int invalid_username = 2131820649;
        public static final int like_button_label = 2131820651;
        public static final int login_failed = 2131820652;
        public static final int notification_location_service = 2131820748;
        public static final int notification_location_service_running_in_background = 2131820749;
        public static final int prompt_email = 2131820756;
        public static final int prompt_password = 2131820757;
        public static final int record_button_record_pause_title = 2131820762;
        public static final int record_button_record_resume_title = 2131820763;
        public static final int record_button_record_start_title = 2131820764;
        public static final int record_button_record_stop_title = 2131820765;
        public static final int record_location_paused = 2131820759;
        public static final int record_location_stopped = 2131820760;
        public static final int record_location_waiting_for_gps = 2131820761;
        public static final int share_button_label = 2131820773;
        public static final int title_activity_main = 2131820777;
        public static final int title_home = 2131820778;
        public static final int title_notifications = 2131820779;
        public static final int title_profile = 2131820780;
        public static final int title_record = 2131820781;
        public static final int uploader_file_upload_success = 2131820784;
        public static final int welcome = 2131820785;
        public static final int wifi_not_available = 2131820786;
        public static final int workout = 2131820787;
        public static final int workout_type_bike = 2131820788;
        public static final int workout_type_choose_title = 2131820789;
        public static final int workout_type_run = 2131820790;
        public static final int workout_type_walk = 2131820791;
    }

    public static final class style {
        private style() {
        }

        public static final int ThemeOverlay_Zdrava_FullscreenContainer = 2131886772;
        public static final int Theme_Zdrava = 2131886664;
        public static final int Widget_Theme_Zdrava_ButtonBar_Fullscreen = 2131887132;
    }

    public static final class styleable {
        private styleable() {
        }

        public static final int[] FullscreenAttrs = {ru.velmemex.zdrava.R.attr.fullscreenBackgroundColor, ru.velmemex.zdrava.R.attr.fullscreenTextColor};
        public static final int FullscreenAttrs_fullscreenBackgroundColor = 0;
        public static final int FullscreenAttrs_fullscreenTextColor = 1;
    }

    public static final class xml {
        private xml() {
        }

        public static final int backup_rules = 2132017152;
        public static final int data_extraction_rules = 2132017153;
    }
}
