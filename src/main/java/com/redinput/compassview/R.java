package com.redinput.compassview;

public final class R {
    private R() {}

    public static final class attr {
        private attr() {}

        public static final int backgroundColor = 2130903099;
        public static final int degrees = 2130903233;
        public static final int lineColor = 2130903412;
        public static final int markerColor = 2130903436;
        public static final int rangeDegrees = 2130903489;
        public static final int showMarker = 2130903508;
        public static final int textColor = 2130903594;
        public static final int textSize = 2130903600;
    }

    public static final class string {
        private string() {}

        public static final int compass_east = 2131623993;
        public static final int compass_north = 2131623994;
        public static final int compass_south = 2131623997;
        public static final int compass_west = 2131624000;
        public static final int library_name = 2131624021;
        public static final int out_index_degrees = 2131624026;
        public static final int out_index_range_degrees = 2131624027;
    }

    public static final class styleable {
        private styleable() {}

        public static final int[] CompassView = {
            R.attr.backgroundColor,
            R.attr.degrees,
            R.attr.lineColor,
            R.attr.markerColor,
            R.attr.rangeDegrees,
            R.attr.showMarker,
            R.attr.textColor,
            R.attr.textSize
        };
        public static final int CompassView_backgroundColor = 0;
        public static final int CompassView_degrees = 1;

        public static final int CompassView_lineColor = 2;
        public static final int CompassView_markerColor = 3;
        public static final int CompassView_rangeDegrees = 4;
        public static final int CompassView_showMarker = 5;
        public static final int CompassView_textColor = 6;
        public static final int CompassView_textSize = 7;
    }
}
