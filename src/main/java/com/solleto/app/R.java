package com.solleto.app;

/** Application-level symbol table. */
public final class R {

    private R() {
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0d0000;
        public static int ic_launcher_foreground = 0x7f0d0001;
        public static int ic_launcher_round = 0x7f0d0002;

        private mipmap() {
        }
    }

    public static final class drawable {
        public static int ic_launcher_background = 0x7f070091;
        public static int ic_launcher_foreground = 0x7f070092;
        public static int logo_app = 0x7f07009c;

        private drawable() {
        }
    }

    public static final class id {
        public static int main = 0x7f0800f2;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_main = 0x7f0b001c;

        private layout() {
        }
    }

    public static final class string {
        public static int app_name = 0x7f0f001c;
        public static int app_version = 0x7f0f001d;
        public static int battery_toast = 0x7f0f001f;
        public static int btn_autostart = 0x7f0f0026;
        public static int btn_bateria = 0x7f0f0027;
        public static int btn_login = 0x7f0f0028;
        public static int btn_login_loading = 0x7f0f0029;
        public static int btn_login_ok = 0x7f0f002a;
        public static int btn_permiso = 0x7f0f002b;
        public static int card_billeteras_title = 0x7f0f0033;
        public static int card_blindaje_title = 0x7f0f0034;
        public static int cd_toggle_password = 0x7f0f0035;
        public static int error_http = 0x7f0f003b;
        public static int error_network = 0x7f0f003d;
        public static int error_unknown = 0x7f0f003e;
        public static int greeting = 0x7f0f0042;
        public static int hint_email = 0x7f0f0044;
        public static int hint_password = 0x7f0f0045;
        public static int icon_eye_closed = 0x7f0f0047;
        public static int icon_eye_open = 0x7f0f0048;
        public static int icon_lock = 0x7f0f0049;
        public static int login_card_sub = 0x7f0f004b;
        public static int login_card_title = 0x7f0f004c;
        public static int login_empty_fields = 0x7f0f004d;
        public static int login_footer = 0x7f0f004e;
        public static int login_security = 0x7f0f004f;
        public static int login_subtitle = 0x7f0f0050;
        public static int status_battery = 0x7f0f00c1;
        public static int status_off = 0x7f0f00c2;
        public static int status_ok = 0x7f0f00c3;

        private string() {
        }
    }

    public static final class style {
        public static int Base_Theme_NotiPay = 0x7f100078;
        public static int Theme_NotiPay = 0x7f100275;

        private style() {
        }
    }

    public static final class color {
        public static int black = 0x7f050021;
        public static int ic_launcher_background = 0x7f050060;
        public static int white = 0x7f050307;

        private color() {
        }
    }

    public static final class xml {
        public static int backup_rules = 0x7f120000;
        public static int data_extraction_rules = 0x7f120001;

        private xml() {
        }
    }
}
