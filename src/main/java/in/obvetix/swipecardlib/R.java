package in.obvetix.swipecardlib;

public final class R {
    public static final class attr {
        public static final int SwipeFlingPageStyle = 2130772451;
        public static final int SwipeFlingStyle = 2130772443;
        public static final int bottom_swipe_detect = 2130772450;
        public static final int left_swipe_detect = 2130772447;
        public static final int max_visible = 2130772446;
        public static final int min_adapter_stack = 2130772445;
        public static final int min_adapter_stack_page = 2130772452;
        public static final int right_swipe_detect = 2130772448;
        public static final int rotation_degrees = 2130772444;
        public static final int top_swipe_detect = 2130772449;
    }

    public static final class string {
        public static final int app_name = 2131230842;
    }

    public static final class style {
        public static final int SwipeFling = 2131362062;
    }

    public static final class styleable {
        public static final int[] SwipeCardView = {2130772443, 2130772444, 2130772445, 2130772446, 2130772447, 2130772448, 2130772449, 2130772450};
        public static final int SwipeCardView_SwipeFlingStyle = 0;
        public static final int SwipeCardView_bottom_swipe_detect = 7;
        public static final int SwipeCardView_left_swipe_detect = 4;
        public static final int SwipeCardView_max_visible = 3;
        public static final int SwipeCardView_min_adapter_stack = 2;
        public static final int SwipeCardView_right_swipe_detect = 5;
        public static final int SwipeCardView_rotation_degrees = 1;
        public static final int SwipeCardView_top_swipe_detect = 6;
        public static final int[] SwipePageView = {2130772451, 2130772452};
        public static final int SwipePageView_SwipeFlingPageStyle = 0;
        public static final int SwipePageView_min_adapter_stack_page = 1;
    }
}
