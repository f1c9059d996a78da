package com.ralvelor.nfcchameleon;

public final class R {
    public static final class array {
        public static final int settings = 2130968576;
    }
    public static final class attr {
    }
    public static final class dimen {
        public static final int activity_horizontal_margin = 2131034112;
        public static final int activity_vertical_margin = 2131034113;
    }
    public static final class drawable {
        public static final int ab_solid_nxp = 2130837504;
        public static final int ab_stacked_solid_nxp = 2130837505;
        public static final int abs__ab_bottom_solid_dark_holo = 2130837506;
        public static final int abs__ab_bottom_solid_inverse_holo = 2130837507;
        public static final int beam_little = 2130837508;
        public static final int card_design_little = 2130837509;
        public static final int card_image = 2130837510;
        public static final int card_image_little = 2130837511;
        public static final int chameleon_image_little = 2130837512;
        public static final int edit_state = 2130837513;
        public static final int handy_app_little = 2130837514;
        public static final int header_little_new = 2130837515;
        public static final int heading = 2130837516;
        public static final int heading_little = 2130837517;
        public static final int ic_launcher = 2130837518;
        public static final int nfc_chameleon_circle = 2130837519;
        public static final int nxp_logo_little = 2130837520;
        public static final int nxp_logo_new_little = 2130837521;
        public static final int switch_bg = 2130837522;
        public static final int track_bg = 2130837523;
    }
    public static final class id {
        public static final int about = 2131296275;
        public static final int action_settings = 2131296276;
        public static final int circle_center = 2131296268;
        public static final int colorView1 = 2131296260;
        public static final int declaration_1_on_off = 2131296269;
        public static final int declaration_1_write = 2131296263;
        public static final int declaration_2_on_off = 2131296271;
        public static final int declaration_2_write = 2131296265;
        public static final int declaration_3_on_off = 2131296272;
        public static final int declaration_3_write = 2131296266;
        public static final int edit_state = 2131296259;
        public static final int header_little_new = 2131296257;
        public static final int imageView1 = 2131296267;
        public static final int info = 2131296273;
        public static final int nxp_logo_new_little = 2131296258;
        public static final int onOff = 2131296270;
        public static final int realtabcontent = 2131296256;
        public static final int settings_spinner = 2131296261;
        public static final int showColorText = 2131296262;
        public static final int site = 2131296274;
        public static final int switchReadWrite = 2131296264;
    }
    public static final class layout {
        public static final int activity_main = 2130903040;
        public static final int card_frame = 2130903041;
        public static final int chameleon_frame = 2130903042;
        public static final int spinner = 2130903043;
    }
    public static final class menu {
        public static final int dropdown = 2131230720;
        public static final int main = 2131230721;
    }
    public static final class string {
        public static final int action_settings = 2131099649;
        public static final int app_name = 2131099648;
        public static final int chameleon_active_1 = 2131099656;
        public static final int chameleon_active_2 = 2131099657;
        public static final int chameleon_active_3 = 2131099658;
        public static final int chameleon_passive_2 = 2131099659;
        public static final int chameleon_passive_3 = 2131099660;
        public static final int hello_world = 2131099650;
        public static final int read_1 = 2131099651;
        public static final int read_2 = 2131099652;
        public static final int write_1 = 2131099653;
        public static final int write_2 = 2131099654;
        public static final int write_3 = 2131099655;
    }
    public static final class style {
        public static final int AppBaseTheme = 2131165184;
        public static final int AppTheme = 2131165185;
        public static final int spinnerDropDownItemStyle = 2131165187;
        public static final int spinnerItemStyle = 2131165186;
    }
}
