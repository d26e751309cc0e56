package com.google.vr.widgets.common;

public final class R {
    public static final class dimen {
        public static final int button_padding = 2131296356;
    }

    public static final class drawable {
        public static final int quantum_ic_arrow_back_white_24 = 2130837821;
        public static final int quantum_ic_cardboard_white_24 = 2130837824;
        public static final int quantum_ic_fullscreen_white_24 = 2130837825;
        public static final int quantum_ic_info_white_24 = 2130837826;
    }

    public static final class id {
        public static final int fullscreen_back_button;
        public static final int info_button;
        public static final int vr_mode_button;
        public static final int fullscreen_button;
        public static final int vrwidget_inner_view;
        public static final int control_layout;

        // Assigned at class initialization so the values are not inlined as compile-time constants.
        static {
            fullscreen_back_button = 2131689909;
            info_button = 2131689910;
            vr_mode_button = 2131689912;
            fullscreen_button = 2131689913;
            vrwidget_inner_view = 2131689485;
            control_layout = 2131689911;
        }
    }

    public static final class layout {
        public static final int ui_view_embed;

        static {
            ui_view_embed = 2130968699;
        }
    }

    public static final class style {
        public static final int ControlButton = 2131362042;
    }
}
