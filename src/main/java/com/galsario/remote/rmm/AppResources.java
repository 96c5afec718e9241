/*
 * Gathers Android resource IDs into nested holder classes, one per resource kind, so other code
 * reads an int such as AppResources.IdRes.button rather than going to the generated R class
 * directly. Each entry is a public static int. It is either a fixed literal or a value copied from
 * a matching R field, and both kinds can sit side by side in one group. The classes have no
 * behaviour beyond private constructors, so everything is reached through static fields. No field
 * is final, so each one is a plain variable that any code may reassign, and every later reader
 * sees the new value.
 */
package com.galsario.remote.rmm;

public final class AppResources {
    /**
     * The only constructor is private, so no instance can be made; the outer class and each nested
     * group act purely as namespaces.
     */
    private AppResources() {
    }

    /**
     * All three entries are literals, so they stay fixed in this source and do not follow any
     * renumbering of the IDs the build generates.
     */
    public static final class AttrRes {
        private AttrRes() {
        }

        public static int attr_a = 2130771996;
        public static int attr_b = 2130771997;
        public static int attr_c = 2130772018;
    }

    /**
     * Mixes literal layout IDs with entries copied from R.array and R.layout. The kind of each
     * resource follows the R class it is copied from, not this group's name, so the array entries
     * must be passed to array lookups rather than to a layout inflater.
     */
    public static final class LayoutRes {
        private LayoutRes() {
        }

        public static int layout_a = 2130903041;
        public static int layout_b = 2130903042;
        public static int layout_c = 2130903043;
        public static int layout_d = 2130903046;
        public static int layout_e = 2130903047;
        public static int layout_f = 2130903048;
        public static int layout_g = 2130903049;
        public static int layout_h = 2130903052;
        public static int layout_i = 2130903053;
        public static int layout_j = 2130903055;
        public static int layout_k = 2130903056;

        /**
         * Copied from R.array when this nested class is initialized, or inlined at compile time if
         * the R field is a constant. Either way the value is taken once and is not re-read from R
         * afterwards.
         */
        public static int default_selection_values = R.array.default_selection_values;
        public static int interval_values = R.array.interval_values;

        // connect screens
        public static int activity_session_single = R.layout.activity_session_single;

        // optimizations screen
        public static int e = R.array.refresh_interval_entries;
    }

    /**
     * A single literal ID; like every literal here, it does not track changes to the generated R
     * class.
     */
    public static final class BoolRes {
        private BoolRes() {
        }

        public static int bool_a = 2131034114;
    }

    /**
     * Twenty-two literal colour IDs come first, named color_a to color_v, followed by entries
     * copied from R.color.
     */
    public static final class ColorRes {
        private ColorRes() {
        }

        public static int color_a = 2131099682;
        public static int color_b = 2131099698;
        public static int color_c = 2131099699;
        public static int color_d = 2131099700;
        public static int color_e = 2131099740;
        public static int color_f = 2131099741;
        public static int color_g = 2131099749;
        public static int color_h = 2131099750;
        public static int color_i = 2131100426;
        public static int color_j = 2131100427;
        public static int color_k = 2131100428;
        public static int color_l = 2131100429;
        public static int color_m = 2131100430;
        public static int color_n = 2131100431;
        public static int color_o = 2131100432;
        public static int color_p = 2131100433;
        public static int color_q = 2131100434;
        public static int color_r = 2131100435;
        public static int color_s = 2131100436;
        public static int color_t = 2131100437;
        public static int color_u = 2131100438;
        public static int color_v = 2131100465;

        // connect screens
        public static int dialog_background = R.color.dialog_background;
        /**
         * The dialog background variants use suffixes 2, 4 and 5 only. A lookup by type number 3
         * has no field here, although DrawableRes does have ic_server_type_3.
         */
        public static int dialog_background_type_2 = R.color.dialog_background_type_2;
        public static int dialog_background_type_4 = R.color.dialog_background_type_4;
        public static int dialog_background_type_5 = R.color.dialog_background_type_5;
    }

    public static final class DimenRes {
        private DimenRes() {
        }

        /**
         * Literal dimension IDs; read them through the dimension lookup APIs of Android Resources.
         */
        public static int dimen_a = 2131165978;
        public static int dimen_b = 2131165979;
    }

    /**
     * Literal drawable IDs are named drawable_a to drawable_z and then drawable_A to drawable_L.
     * Java names are case-sensitive, so drawable_a and drawable_A are separate fields with
     * different values.
     */
    public static final class DrawableRes {
        private DrawableRes() {
        }

        public static int drawable_a = 2131230964;
        public static int drawable_b = 2131230965;
        public static int drawable_c = 2131231209;
        public static int drawable_d = 2131231246;
        public static int drawable_e = 2131231249;
        public static int drawable_f = 2131231250;
        public static int drawable_g = 2131231251;
        public static int drawable_h = 2131231252;
        public static int drawable_i = 2131231258;
        public static int drawable_j = 2131231259;
        public static int drawable_k = 2131231260;
        public static int drawable_l = 2131231261;
        public static int drawable_m = 2131231262;
        public static int drawable_n = 2131231297;
        public static int drawable_o = 2131231298;
        public static int drawable_p = 2131231299;
        public static int drawable_q = 2131231300;
        public static int drawable_r = 2131231333;
        public static int drawable_s = 2131231338;
        public static int drawable_t = 2131231339;
        public static int drawable_u = 2131231340;
        public static int drawable_v = 2131231341;
        public static int drawable_w = 2131231342;
        public static int drawable_x = 2131231392;
        public static int drawable_y = 2131231396;
        public static int drawable_z = 2131231470;
        public static int drawable_A = 2131231472;
        public static int drawable_B = 2131231473;
        public static int drawable_C = 2131231485;
        public static int drawable_D = 2131231555;
        public static int drawable_E = 2131231558;
        public static int drawable_F = 2131231567;
        public static int drawable_G = 2131231568;
        public static int drawable_H = 2131231569;
        public static int drawable_I = 2131231583;
        public static int drawable_J = 2131231585;
        public static int drawable_K = 2131231586;
        public static int drawable_L = 2131232060;

        // connect screens
        public static int ic_server = R.drawable.ic_server;
        /**
         * The server icons have variants 2, 3, 4 and 5 besides the unsuffixed one, all copied from
         * R.drawable.
         */
        public static int ic_server_type_2 = R.drawable.ic_server_type_2;
        public static int ic_server_type_3 = R.drawable.ic_server_type_3;
        public static int ic_server_type_4 = R.drawable.ic_server_type_4;
        public static int ic_server_type_5 = R.drawable.ic_server_type_5;
        /**
         * The button backgrounds cover suffixes 2, 4 and 5 only, matching the dialog colours in
         * ColorRes. Type 3 therefore has a server icon but no button background or dialog colour.
         */
        public static int btn_confirm_background = R.drawable.btn_confirm_background;
        public static int btn_confirm_background_type_2 = R.drawable.btn_confirm_background_type_2;
        public static int btn_confirm_background_type_4 = R.drawable.btn_confirm_background_type_4;
        public static int btn_confirm_background_type_5 = R.drawable.btn_confirm_background_type_5;
    }

    /**
     * The literal view IDs follow a naming sequence: lowercase id_a to id_z, then uppercase id_A
     * to id_Z, then the letters repeat with a 0 suffix, up to id_w0.
     */
    public static final class IdRes {
        private IdRes() {
        }

        public static int id_a = 2131296374;
        public static int id_b = 2131296415;
        public static int id_c = 2131296423;
        public static int id_d = 2131296438;
        public static int id_e = 2131296458;
        public static int id_f = 2131296474;
        public static int id_g = 2131296480;
        public static int id_h = 2131296491;
        public static int id_i = 2131296492;
        public static int id_j = 2131296493;
        public static int id_k = 2131296494;
        public static int id_l = 2131296504;
        public static int id_m = 2131296526;
        public static int id_n = 2131296536;
        public static int id_o = 2131296540;
        public static int id_p = 2131296549;
        public static int id_q = 2131296550;
        public static int id_r = 2131296563;
        public static int id_s = 2131296603;
        public static int id_t = 2131296609;
        public static int id_u = 2131296613;
        public static int id_v = 2131296626;
        public static int id_w = 2131296627;
        public static int id_x = 2131296628;
        public static int id_y = 2131296639;
        public static int id_z = 2131296668;
        public static int id_A = 2131296669;
        public static int id_B = 2131296687;
        public static int id_C = 2131296717;
        public static int id_D = 2131296718;
        public static int id_E = 2131296760;
        public static int id_F = 2131296761;
        public static int id_G = 2131296775;
        public static int id_H = 2131296788;
        public static int id_I = 2131296808;
        public static int id_J = 2131296809;
        public static int id_K = 2131296815;
        public static int id_L = 2131296831;
        public static int id_M = 2131296848;
        public static int id_N = 2131296851;
        public static int id_O = 2131296852;
        public static int id_P = 2131296853;
        public static int id_Q = 2131296854;
        public static int id_R = 2131296862;
        public static int id_S = 2131296867;
        public static int id_T = 2131296868;
        public static int id_U = 2131296880;
        public static int id_V = 2131296884;
        public static int id_W = 2131296913;
        public static int id_X = 2131296914;
        public static int id_Y = 2131296915;
        public static int id_Z = 2131296916;
        /**
         * The sequence restarts at a with a 0 suffix after id_Z. Because names are case-sensitive,
         * id_a, id_A and id_a0 are three distinct fields.
         */
        public static int id_a0 = 2131296917;
        public static int id_b0 = 2131296918;
        public static int id_c0 = 2131296921;
        public static int id_d0 = 2131296922;
        public static int id_e0 = 2131296923;
        public static int id_f0 = 2131296927;
        public static int id_g0 = 2131296931;
        public static int id_h0 = 2131296934;
        public static int id_i0 = 2131296946;
        public static int id_j0 = 2131296981;
        public static int id_k0 = 2131296982;
        public static int id_l0 = 2131297000;
        public static int id_m0 = 2131297018;
        public static int id_n0 = 2131297078;
        public static int id_o0 = 2131297119;
        public static int id_p0 = 2131297125;
        public static int id_q0 = 2131297126;
        public static int id_r0 = 2131297127;
        public static int id_s0 = 2131297128;
        public static int id_t0 = 2131297130;
        public static int id_u0 = 2131297146;
        public static int id_v0 = 2131297245;
        public static int id_w0 = 2131297246;

        /**
         * From here on, the view IDs are copied from R.id rather than written as literals.
         */
        public static int content = R.id.content;
        public static int button = R.id.button;
        public static int message_text = R.id.message_text;
        /**
         * The certificate detail views start here: the section, its toggle button, a spinner, and
         * the issuer, serial, validity and fingerprint texts.
         */
        public static int certificate_section = R.id.certificate_section;
        public static int show_certificates_button = R.id.show_certificates_button;
        public static int spinner_label = R.id.spinner_label;
        public static int certificate_spinner = R.id.certificate_spinner;
        public static int issued_to_text = R.id.issued_to_text;
        public static int serial_number_text = R.id.serial_number_text;
        public static int issued_by_text = R.id.issued_by_text;
        public static int valid_from_text = R.id.valid_from_text;
        public static int valid_to_text = R.id.valid_to_text;
        public static int sha256_text = R.id.sha256_text;
        public static int sha1_text = R.id.sha1_text;

        /**
         * L and settings_container both copy R.id.settings_container, so they start with the same
         * value. Neither is final, so reassigning one leaves the other unchanged.
         */
        public static int L = R.id.settings_container;
        /**
         * n0 copies R.id.settings_toolbar. It is a different field from the literal id_n0 above,
         * and the two need not be equal.
         */
        public static int n0 = R.id.settings_toolbar;
        public static int settings_container = R.id.settings_container;
        public static int widget_value = R.id.widget_value;
        public static int cancel_button = R.id.cancel_button;
        public static int button_row = R.id.button_row;
        public static int progress_title = R.id.progress_title;
        public static int ok_button = R.id.ok_button;
        public static int progress_message = R.id.progress_message;
        public static int retry_button = R.id.retry_button;
        public static int hint_text = R.id.hint_text;
        public static int detail_text = R.id.detail_text;
        public static int error_text = R.id.error_text;
        public static int count_text = R.id.count_text;
        public static int progress_bar = R.id.progress_bar;
        public static int footer_layout = R.id.footer_layout;
        public static int progress_footer = R.id.progress_footer;
        public static int web_view = R.id.web_view;

        // connect screens
        public static int fragment_container = R.id.fragment_container;
        /**
         * Status, picker, form and input view IDs used by the connect screens, all copied from
         * R.id.
         */
        public static int status_text = R.id.status_text;
        public static int status_icon = R.id.status_icon;
        public static int picker_title = R.id.picker_title;
        public static int picker_list = R.id.picker_list;
        public static int tip_button = R.id.tip_button;
        public static int tip_label = R.id.tip_label;
        public static int primary_button = R.id.primary_button;
        public static int form_title = R.id.form_title;
        public static int option_check = R.id.option_check;
        public static int name_input = R.id.name_input;
        public static int name_layout = R.id.name_layout;
        public static int icon = R.id.icon;
        public static int secondary_button = R.id.secondary_button;
        public static int action_row = R.id.action_row;
        public static int email_input = R.id.email_input;
        public static int check = R.id.check;
        public static int password_input = R.id.password_input;
        public static int footer_text = R.id.footer_text;
        public static int row_input = R.id.row_input;
        public static int row_title = R.id.row_title;
        public static int subtitle = R.id.subtitle;
        public static int text_input = R.id.text_input;

        // bindings
        public static int caption_text = R.id.caption_text;
        /**
         * The two input IDs here are separate from name_input, email_input, password_input,
         * row_input and text_input above; each copies its own R.id entry.
         */
        public static int first_input = R.id.first_input;
        public static int second_input = R.id.second_input;
        public static int row_icon = R.id.row_icon;
        public static int icon_title = R.id.icon_title;
        public static int image = R.id.image;
    }

    /**
     * Twenty-two literal entries come first, named menu_a to menu_v.
     */
    public static final class MenuRes {
        private MenuRes() {
        }

        public static int menu_a = 2131492892;
        public static int menu_b = 2131492893;
        public static int menu_c = 2131492894;
        public static int menu_d = 2131492897;
        public static int menu_e = 2131492898;
        public static int menu_f = 2131492916;
        public static int menu_g = 2131492919;
        public static int menu_h = 2131492920;
        public static int menu_i = 2131492921;
        public static int menu_j = 2131492992;
        public static int menu_k = 2131492993;
        public static int menu_l = 2131492994;
        public static int menu_m = 2131492995;
        public static int menu_n = 2131492996;
        public static int menu_o = 2131493008;
        public static int menu_p = 2131493014;
        public static int menu_q = 2131493019;
        public static int menu_r = 2131493025;
        public static int menu_s = 2131493028;
        public static int menu_t = 2131493055;
        public static int menu_u = 2131493056;
        public static int menu_v = 2131493058;

        /**
         * This entry and all those after it in this group copy R.layout IDs, so they name layouts
         * to inflate rather than menu resources.
         */
        public static int linear_button = R.layout.linear_button;

        /**
         * b copies R.layout.activity_preference_view. It is independent of ThemeRes.b, which holds
         * a different ID.
         */
        public static int b = R.layout.activity_preference_view;
        public static int preference_widget = R.layout.preference_widget;
        public static int progress_form = R.layout.progress_form;
        public static int web_view_fragment = R.layout.web_view_fragment;

        // connect screens
        public static int constraint = R.layout.constraint;
        /**
         * The layout IDs for the connect screens continue here, each copied from its own R.layout
         * entry.
         */
        public static int linear_recycler = R.layout.linear_recycler;
        public static int button_image = R.layout.button_image;
        public static int form = R.layout.form;
        public static int input_row = R.layout.input_row;
        public static int text_input_row = R.layout.text_input_row;

        // bindings
        public static int constraint_icon = R.layout.constraint_icon;
        /**
         * The layouts listed under bindings are likewise copied from R.layout.
         */
        public static int dual_input = R.layout.dual_input;
        public static int icon_row = R.layout.icon_row;
        public static int image_relative = R.layout.image_relative;
        public static int message_row = R.layout.message_row;
        public static int relative_root = R.layout.relative_root;
    }

    public static final class RawRes {
        private RawRes() {
        }

        /**
         * A single literal raw-resource ID.
         */
        public static int raw_a = 2131623936;
    }

    public static final class StyleableRes {
        private StyleableRes() {
        }

        /**
         * Two literal IDs, following the same a, b naming as the other literal groups.
         */
        public static int styleable_a = 2131689472;
        public static int styleable_b = 2131689473;
    }

    public static final class XmlRes {
        private XmlRes() {
        }

        /**
         * A single literal XML resource ID.
         */
        public static int xml_a = 2131820544;

        /**
         * a copies an R.raw ID, not an R.xml one. It must be opened with raw-resource APIs such as
         * Resources.openRawResource, not with getXml.
         */
        public static int a = R.raw.privacy_policy;
    }

    public static final class StringRes {
        private StringRes() {
        }

        /**
         * The literal string IDs run string_a to string_z, then string_A to string_Z, and then
         * repeat the letters with suffixes 0, 1, 2 and 3, ending at string_h3.
         */
        public static int string_a = 2131886107;
        public static int string_b = 2131886108;
        public static int string_c = 2131886109;
        public static int string_d = 2131886110;
        public static int string_e = 2131886111;
        public static int string_f = 2131886112;
        public static int string_g = 2131886113;
        public static int string_h = 2131886114;
        public static int string_i = 2131886115;
        public static int string_j = 2131886126;
        public static int string_k = 2131886127;
        public static int string_l = 2131886128;
        public static int string_m = 2131886129;
        public static int string_n = 2131886130;
        public static int string_o = 2131886131;
        public static int string_p = 2131886133;
        public static int string_q = 2131886162;
        public static int string_r = 2131886163;
        public static int string_s = 2131886164;
        public static int string_t = 2131886166;
        public static int string_u = 2131886169;
        public static int string_v = 2131886172;
        public static int string_w = 2131886173;
        public static int string_x = 2131886174;
        public static int string_y = 2131886175;
        public static int string_z = 2131886176;
        public static int string_A = 2131886177;
        public static int string_B = 2131886178;
        public static int string_C = 2131886179;
        public static int string_D = 2131886180;
        public static int string_E = 2131886181;
        public static int string_F = 2131886182;
        public static int string_G = 2131886183;
        public static int string_H = 2131886184;
        public static int string_I = 2131886185;
        public static int string_J = 2131886186;
        public static int string_K = 2131886187;
        public static int string_L = 2131886188;
        public static int string_M = 2131886189;
        public static int string_N = 2131886190;
        public static int string_O = 2131886203;
        public static int string_P = 2131886205;
        public static int string_Q = 2131886209;
        public static int string_R = 2131886210;
        public static int string_S = 2131886242;
        public static int string_T = 2131886243;
        public static int string_U = 2131886249;
        public static int string_V = 2131886250;
        public static int string_W = 2131886251;
        public static int string_X = 2131886252;
        public static int string_Y = 2131886253;
        public static int string_Z = 2131886254;
        /**
         * string_a0 follows string_Z. In the same way, string_a1 follows string_Z0 and string_a2
         * follows string_Z1.
         */
        public static int string_a0 = 2131886255;
        public static int string_b0 = 2131886267;
        public static int string_c0 = 2131886268;
        public static int string_d0 = 2131886269;
        public static int string_e0 = 2131886270;
        public static int string_f0 = 2131886271;
        public static int string_g0 = 2131886272;
        public static int string_h0 = 2131886273;
        public static int string_i0 = 2131886274;
        public static int string_j0 = 2131886275;
        public static int string_k0 = 2131886276;
        public static int string_l0 = 2131886277;
        public static int string_m0 = 2131886278;
        public static int string_n0 = 2131886279;
        public static int string_o0 = 2131886280;
        public static int string_p0 = 2131886281;
        public static int string_q0 = 2131886282;
        public static int string_r0 = 2131886283;
        public static int string_s0 = 2131886284;
        public static int string_t0 = 2131886285;
        public static int string_u0 = 2131886287;
        public static int string_v0 = 2131886288;
        public static int string_w0 = 2131886335;
        public static int string_x0 = 2131886398;
        public static int string_y0 = 2131886401;
        public static int string_z0 = 2131886402;
        public static int string_A0 = 2131886406;
        public static int string_B0 = 2131886407;
        public static int string_C0 = 2131886408;
        public static int string_D0 = 2131886409;
        public static int string_E0 = 2131886410;
        public static int string_F0 = 2131886411;
        public static int string_G0 = 2131886412;
        public static int string_H0 = 2131886413;
        public static int string_I0 = 2131886414;
        public static int string_J0 = 2131886415;
        public static int string_K0 = 2131886416;
        public static int string_L0 = 2131886417;
        public static int string_M0 = 2131886418;
        public static int string_N0 = 2131886435;
        public static int string_O0 = 2131886436;
        public static int string_P0 = 2131886437;
        public static int string_Q0 = 2131886440;
        public static int string_R0 = 2131886441;
        public static int string_S0 = 2131886442;
        public static int string_T0 = 2131886443;
        public static int string_U0 = 2131886444;
        public static int string_V0 = 2131886445;
        public static int string_W0 = 2131886446;
        public static int string_X0 = 2131886447;
        public static int string_Y0 = 2131886448;
        public static int string_Z0 = 2131886449;
        public static int string_a1 = 2131886450;
        public static int string_b1 = 2131886451;
        public static int string_c1 = 2131886452;
        public static int string_d1 = 2131886453;
        public static int string_e1 = 2131886454;
        public static int string_f1 = 2131886455;
        public static int string_g1 = 2131886456;
        public static int string_h1 = 2131886457;
        public static int string_i1 = 2131886458;
        public static int string_j1 = 2131886459;
        public static int string_k1 = 2131886460;
        public static int string_l1 = 2131886461;
        public static int string_m1 = 2131886462;
        public static int string_n1 = 2131886463;
        public static int string_o1 = 2131886464;
        public static int string_p1 = 2131886465;
        public static int string_q1 = 2131886466;
        public static int string_r1 = 2131886467;
        public static int string_s1 = 2131886468;
        public static int string_t1 = 2131886469;
        public static int string_u1 = 2131886470;
        public static int string_v1 = 2131886471;
        public static int string_w1 = 2131886474;
        public static int string_x1 = 2131886475;
        public static int string_y1 = 2131886476;
        public static int string_z1 = 2131886477;
        public static int string_A1 = 2131886478;
        public static int string_B1 = 2131886479;
        public static int string_C1 = 2131886480;
        public static int string_D1 = 2131886481;
        public static int string_E1 = 2131886484;
        public static int string_F1 = 2131886496;
        public static int string_G1 = 2131886497;
        public static int string_H1 = 2131886499;
        public static int string_I1 = 2131886505;
        public static int string_J1 = 2131886506;
        public static int string_K1 = 2131886507;
        public static int string_L1 = 2131886511;
        public static int string_M1 = 2131886539;
        public static int string_N1 = 2131886540;
        public static int string_O1 = 2131886541;
        public static int string_P1 = 2131886543;
        public static int string_Q1 = 2131886544;
        public static int string_R1 = 2131886545;
        public static int string_S1 = 2131886546;
        public static int string_T1 = 2131886547;
        public static int string_U1 = 2131886548;
        public static int string_V1 = 2131886549;
        public static int string_W1 = 2131886550;
        public static int string_X1 = 2131886551;
        public static int string_Y1 = 2131886552;
        public static int string_Z1 = 2131886553;
        public static int string_a2 = 2131886554;
        public static int string_b2 = 2131886555;
        public static int string_c2 = 2131886556;
        public static int string_d2 = 2131886557;
        public static int string_e2 = 2131886558;
        public static int string_f2 = 2131886559;
        public static int string_g2 = 2131886560;
        public static int string_h2 = 2131886561;
        public static int string_i2 = 2131886565;
        public static int string_j2 = 2131886566;
        public static int string_k2 = 2131886571;
        public static int string_l2 = 2131886572;
        public static int string_m2 = 2131886573;
        public static int string_n2 = 2131886574;
        public static int string_o2 = 2131886575;
        public static int string_p2 = 2131886576;
        public static int string_q2 = 2131886577;
        public static int string_r2 = 2131886578;
        public static int string_s2 = 2131886579;
        public static int string_t2 = 2131886580;
        public static int string_u2 = 2131886581;
        public static int string_v2 = 2131886582;
        public static int string_w2 = 2131886583;
        public static int string_x2 = 2131886584;
        public static int string_y2 = 2131886585;
        public static int string_z2 = 2131886586;
        public static int string_A2 = 2131886587;
        public static int string_B2 = 2131886588;
        public static int string_C2 = 2131886593;
        public static int string_D2 = 2131886594;
        public static int string_E2 = 2131886595;
        public static int string_F2 = 2131886596;
        public static int string_G2 = 2131886597;
        public static int string_H2 = 2131886598;
        public static int string_I2 = 2131886599;
        public static int string_J2 = 2131886600;
        public static int string_K2 = 2131886601;
        public static int string_L2 = 2131886602;
        public static int string_M2 = 2131886603;
        public static int string_N2 = 2131886604;
        public static int string_O2 = 2131886605;
        public static int string_P2 = 2131886606;
        public static int string_Q2 = 2131886607;
        public static int string_R2 = 2131886608;
        public static int string_S2 = 2131886609;
        public static int string_T2 = 2131886610;
        public static int string_U2 = 2131886611;
        public static int string_V2 = 2131886612;
        public static int string_W2 = 2131886613;
        public static int string_X2 = 2131886614;
        public static int string_Y2 = 2131886615;
        public static int string_Z2 = 2131886616;
        public static int string_a3 = 2131886617;
        /**
         * The last literal string IDs; from the next block on, every entry in this group is copied
         * from R.string.
         */
        public static int string_b3 = 2131886685;
        public static int string_c3 = 2131886696;
        public static int string_d3 = 2131886697;
        public static int string_e3 = 2131886698;
        public static int string_f3 = 2131886699;
        public static int string_g3 = 2131886700;
        public static int string_h3 = 2131886701;

        /**
         * Login, warning and certificate-prompt strings. Each holds a resource ID, so the text
         * must be resolved through Context.getString or Resources.getString before display.
         */
        public static int login_failed_title = R.string.login_failed_title;
        public static int login_failed_message = R.string.login_failed_message;
        public static int login_error_message = R.string.login_error_message;
        public static int no_network_message = R.string.no_network_message;
        public static int warning_title = R.string.warning_title;
        public static int warning_message_code_4 = R.string.warning_message_code_4;
        public static int warning_message_code_6 = R.string.warning_message_code_6;
        public static int cert_accept_button = R.string.cert_accept_button;
        public static int cert_reject_button = R.string.cert_reject_button;
        public static int cert_untrusted_title = R.string.cert_untrusted_title;
        public static int cert_untrusted_message = R.string.cert_untrusted_message;

        /**
         * The pref_key_* fields hold string resource IDs, not key text. A caller must resolve each
         * with getString to obtain the string that is actually used as a key.
         */
        public static int pref_key_pin_lock = R.string.pref_key_pin_lock;
        public static int pref_key_notification = R.string.pref_key_notification;
        public static int pref_key_refresh_interval = R.string.pref_key_refresh_interval;
        public static int pref_key_default_selection = R.string.pref_key_default_selection;
        public static int pref_key_selected_interval = R.string.pref_key_selected_interval;
        public static int pref_key_auto_update = R.string.pref_key_auto_update;
        public static int pref_key_feature_q = R.string.pref_key_feature_q;
        public static int pref_key_network_check = R.string.pref_key_network_check;
        public static int pref_key_dev_backend = R.string.pref_key_dev_backend;
        public static int pref_key_feature_v = R.string.pref_key_feature_v;
        public static int pref_key_feature_x = R.string.pref_key_feature_x;

        /**
         * The about-screen entries mix readable names with one- and two-letter names. Each copies
         * a single R.string ID, and the short names do not match the literal string_* fields of
         * the same letter.
         */
        public static int pref_key_about = R.string.pref_key_about;
        public static int pref_key_send_log = R.string.pref_key_send_log;
        public static int pref_key_development = R.string.pref_key_development;
        public static int title_configuration = R.string.title_configuration;
        /**
         * u1 copies R.string.about_key_version. It is unrelated to the literal string_u1 field.
         */
        public static int u1 = R.string.about_key_version;
        public static int g = R.string.about_dev_mode_countdown;
        public static int f = R.string.about_dev_mode_enabled;
        public static int p1 = R.string.about_key_privacy;
        public static int a = R.string.about_title_privacy;
        public static int t1 = R.string.about_key_license;
        public static int b3 = R.string.about_license_url;
        public static int e = R.string.about_title_license;
        public static int s1 = R.string.about_key_website;
        public static int H1 = R.string.about_website_url;
        public static int q1 = R.string.about_key_attributions;
        public static int N0 = R.string.about_attributions_url;
        public static int c = R.string.about_title_attributions;
        public static int n1 = R.string.about_key_region;
        /**
         * k2 copies R.string.region_name_us. It is a different field from the literal string_k2.
         */
        public static int k2 = R.string.region_name_us;
        public static int g2 = R.string.pref_title_about;
        public static int ssl_cert_dialog_title = R.string.ssl_cert_dialog_title;
        public static int ssl_error_date_invalid = R.string.ssl_error_date_invalid;
        public static int ssl_error_expired = R.string.ssl_error_expired;
        public static int ssl_error_id_mismatch = R.string.ssl_error_id_mismatch;
        public static int ssl_error_untrusted = R.string.ssl_error_untrusted;
        /**
         * The camelCase fields below copy the send_log_* strings, plus app_name as appName; their
         * names differ from the resource names they copy.
         */
        public static int mailSubject = R.string.send_log_mail_subject;
        public static int mailBody = R.string.send_log_mail_body;
        /**
         * appName and U1 further down both copy R.string.app_name, so they start equal but are
         * separate variables.
         */
        public static int appName = R.string.app_name;
        public static int uploadErrorCode = R.string.send_log_upload_error_code;
        public static int logIdCopied = R.string.send_log_id_copied;
        public static int noAppForFile = R.string.send_log_no_app_for_file;
        public static int sendLogTitle = R.string.send_log_title;

        // connect screens
        public static int codec_name_primary = R.string.codec_name_primary;
        public static int codec_name_secondary = R.string.codec_name_secondary;
        /**
         * The connection error strings are numbered 4, 5, 201 and 401, and connectErrorGeneral
         * covers the rest. A caller choosing by code needs the general one for any other number.
         */
        public static int connectError4 = R.string.connectError4;
        public static int connectError5 = R.string.connectError5;
        public static int connectError201 = R.string.connectError201;
        public static int connectError401 = R.string.connectError401;
        public static int connectErrorGeneral = R.string.connectErrorGeneral;
        public static int progressMessage = R.string.progressMessage;
        public static int invalidSessionCodeTitle = R.string.invalidSessionCodeTitle;
        public static int invalidSessionCodeMessage = R.string.invalidSessionCodeMessage;
        public static int connectionErrorTitle = R.string.connectionErrorTitle;
        public static int connectionErrorMessage = R.string.connectionErrorMessage;
        public static int connectionFailedTitle = R.string.connectionFailedTitle;
        public static int logoutErrorTitle = R.string.logoutErrorTitle;
        public static int logoutErrorMessage = R.string.logoutErrorMessage;
        /**
         * The osc_* strings below are copied from R.string, one field for each prompt message.
         */
        public static int osc_title = R.string.osc_title;
        public static int osc_title_prompt = R.string.osc_title_prompt;
        public static int osc_message_name_prompt = R.string.osc_message_name_prompt;
        public static int osc_message_domain_prompt = R.string.osc_message_domain_prompt;
        public static int osc_message_password_prompt = R.string.osc_message_password_prompt;
        public static int osc_message_reconnect_prompt = R.string.osc_message_reconnect_prompt;

        // optimizations screen
        public static int g1 = R.string.pref_key_pin_lock;
        /**
         * g1, on the line above, copies R.string.pref_key_pin_lock, the same ID held by
         * pref_key_pin_lock earlier in this group.
         */
        public static int v2 = R.string.compatible_mode_warning_title;
        public static int compatible_mode_warning_message = R.string.compatible_mode_warning_message;
        public static int U0 = R.string.pref_key_about_optimizations;
        public static int T1 = R.string.pref_title_about_optimizations;
        public static int V0 = R.string.pref_key_optimizations_summary;
        public static int V1 = R.string.pref_summary_optimizations;
        /**
         * U1 copies R.string.app_name, the same ID as appName above.
         */
        public static int U1 = R.string.app_name;
        public static int i1 = R.string.pref_key_video_optimization;
        public static int e2 = R.string.pref_title_video_optimization;
        public static int f2 = R.string.pref_video_not_supported;
        /**
         * j1 and h1 repeat the IDs held by pref_key_selected_interval and
         * pref_key_refresh_interval, so each pair starts equal but can be reassigned
         * independently.
         */
        public static int j1 = R.string.pref_key_selected_interval;
        public static int h1 = R.string.pref_key_refresh_interval;
        public static int S1 = R.string.optimizations_title;
    }

    public static final class StyleRes {
        private StyleRes() {
        }

        /**
         * Twelve literal style IDs are listed before the entries copied from R.style.
         */
        public static int style_a = 2131951628;
        public static int style_b = 2131951629;
        public static int style_c = 2131951630;
        public static int style_d = 2131951631;
        public static int style_e = 2131951632;
        public static int style_f = 2131951633;
        public static int style_g = 2131951634;
        public static int style_h = 2131951635;
        public static int style_i = 2131951924;
        public static int style_j = 2131952086;
        public static int style_k = 2131952815;
        public static int style_l = 2131952819;

        // connect screens
        public static int input_osc_dialog = R.style.input_osc_dialog;
        /**
         * input_password_dialog and input_osc_dialog each copy their own R.style entry.
         */
        public static int input_password_dialog = R.style.input_password_dialog;
    }

    public static final class ThemeRes {
        private ThemeRes() {
        }

        /**
         * Five literal theme IDs come first.
         */
        public static int theme_a = 2132082688;
        public static int theme_b = 2132082695;
        public static int theme_c = 2132082696;
        public static int theme_d = 2132082697;
        public static int theme_e = 2132082699;

        /**
         * This entry and the two after it copy R.xml IDs, so they name XML resources rather than
         * themes.
         */
        public static int settings_preferences = R.xml.settings_preferences;
        /**
         * b here copies R.xml.about_preferences and is unrelated to MenuRes.b.
         */
        public static int b = R.xml.about_preferences;
        public static int c = R.xml.optimizations_preferences;
    }
}
