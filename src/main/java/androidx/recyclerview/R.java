package androidx.recyclerview;

public final class R {

    public static final class attr {
        public static int fastScrollEnabled = 2130903246;
        public static int fastScrollHorizontalThumbDrawable = 2130903247;
        public static int fastScrollHorizontalTrackDrawable = 2130903248;
        public static int fastScrollVerticalThumbDrawable = 2130903249;
        public static int fastScrollVerticalTrackDrawable = 2130903250;
        public static int layoutManager = 2130903317;
        public static int recyclerViewStyle = 2130903485;
        public static int reverseLayout = 2130903490;
        public static int spanCount = 2130903516;
        public static int stackFromEnd = 2130903527;

        private attr() {
        }
    }

    public static final class dimen {
        public static int fastscroll_default_thickness = 2131099748;
        public static int fastscroll_margin = 2131099749;
        public static int fastscroll_minimum_range = 2131099750;
        public static int item_touch_helper_max_drag_scroll_per_frame = 2131099758;
        public static int item_touch_helper_swipe_escape_max_velocity = 2131099759;
        public static int item_touch_helper_swipe_escape_velocity = 2131099760;

        private dimen() {
        }
    }

    public static final class id {
        public static int item_touch_helper_previous_elevation = 2131230930;

        private id() {
        }
    }

    private R() {
    }

    public static final class styleable {
        public static int[] RecyclerView = {16842948, 16842987, 16842993, 2130903246, 2130903247, 2130903248, 2130903249, 2130903250, 2130903317, 2130903490, 2130903516, 2130903527};
        public static int RecyclerView_android_clipToPadding = 1;
        public static int RecyclerView_android_descendantFocusability = 2;
        public static int RecyclerView_android_orientation = 0;
        public static int RecyclerView_fastScrollEnabled = 3;
        public static int RecyclerView_fastScrollHorizontalThumbDrawable = 4;
        public static int RecyclerView_fastScrollHorizontalTrackDrawable = 5;
        public static int RecyclerView_fastScrollVerticalThumbDrawable = 6;
        public static int RecyclerView_fastScrollVerticalTrackDrawable = 7;
        public static int RecyclerView_layoutManager = 8;
        public static int RecyclerView_reverseLayout = 9;
        public static int RecyclerView_spanCount = 10;
        public static int RecyclerView_stackFromEnd = 11;

        private styleable() {
        }
    }
}
