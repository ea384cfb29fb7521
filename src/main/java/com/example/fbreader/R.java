package com.example.fbreader;

/**
 * A minimal subset of the Android-generated R class:
 * - R.string.app_name
 * - R.drawable.ic_foreground
 * - R.mipmap.ic_launcher
 * - R.color.ic_background
 * - R.style.Theme_FBReader
 */
public final class R {
    private R() {}

    public static final class string {
        private string() {}
        public static int app_name = 0x7f090001;
    }

    public static final class drawable {
        private drawable() {}
        public static int ic_foreground = 0x7f040006;
    }

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 0x7f080000;
    }

    public static final class color {
        private color() {}
        public static int ic_background = 0x7f020008;
    }

    public static final class style {
        private style() {}
        public static int Theme_FBReader = 0x7f0a0009;
    }
}
