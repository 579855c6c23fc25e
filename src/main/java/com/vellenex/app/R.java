package com.vellenex.app;

/**
 * 资源 ID 索引。
 */
public final class R {
    private R() {
    }

    public static final class color {
        private color() {
        }

        public static int fs_paper = 0x7f040032;
        public static int ic_launcher_background = 0x7f040035;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int architecture = 0x7f060056;
        public static int bracelet = 0x7f060057;
        public static int effect24_05_model = 0x7f0600d2;
        public static int effect24_06_layers = 0x7f0600d3;
        public static int effect24_07_hdeb = 0x7f0600d4;
        public static int effect24_08_methods = 0x7f0600d5;
        public static int funding = 0x7f0600d6;
        public static int ic_a21_sparkles = 0x7f060058;
        public static int glasses = 0x7f0600d7;
        public static int logo_mark = 0x7f0601aa;
        public static int mask = 0x7f0601ab;
        public static int operation_loop = 0x7f0601b9;
        public static int panorama = 0x7f0601ba;
        public static int ring = 0x7f0601e5;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static int ic_launcher = 0x7f0b0000;
        public static int ic_launcher_foreground = 0x7f0b0001;
        public static int ic_launcher_round = 0x7f0b0002;
    }

    public static final class string {
        private string() {
        }

        public static int app_name = 0x7f0c0053;
    }

    public static final class style {
        private style() {
        }

        public static int Theme_VellenexApp = 0x7f0d010c;
    }

    public static final class xml {
        private xml() {
        }

        public static int file_paths = 0x7f0f0000;
        public static int network_security_config = 0x7f0f0001;
    }
}
