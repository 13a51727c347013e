package com.meltelio.sdk.ble.keepfit.aidl;

public final class R {
    public static final class attr {
        public static final int grid_color_large = 2130968977;
        public static final int grid_color_middle = 2130968978;
        public static final int grid_color_small = 2130968979;
        public static final int line_color = 2130969133;
        public static final int line_color_scan = 2130969134;
        public static final int line_width = 2130969135;
        private attr() {
        }
    }

    public static final class styleable {
        public static final int[] EcgGrid = new int[] { 2130968977, 2130968978, 2130968979 };
        public static final int[] EcgView = new int[] { 2130969133, 2130969134, 2130969135 };
        public static final int EcgGrid_grid_color_large = 0;
        public static final int EcgGrid_grid_color_middle = 1;
        public static final int EcgGrid_grid_color_small = 2;
        public static final int EcgView_line_color = 0;
        public static final int EcgView_line_color_scan = 1;
        public static final int EcgView_line_width = 2;
        private styleable() {
        }
    }

    private R() {
    }
}
