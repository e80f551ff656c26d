package com.telmevio.clinic;

/**
 * Resource IDs referenced from Java code.
 */
public final class R {
    private R() {
    }

    public static final class drawable {
        public static int ic_launcher_foreground = 0x7f050006;

        private drawable() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f090000;

        private mipmap() {
        }
    }

    public static final class xml {
        public static int file_paths = 0x7f0d0000;

        private xml() {
        }
    }

    public static final class color {
        public static int brand = 0x7f030002;
        public static int ic_launcher_background = 0x7f030005;

        private color() {
        }
    }

    public static final class style {
        public static int Theme_GoClinicClinic = 0x7f0b000a;

        private style() {
        }
    }

    public static final class string {
        public static int app_name = 0x7f0a0001;

        private string() {
        }
    }
}
