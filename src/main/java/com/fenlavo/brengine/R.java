package com.fenlavo.brengine;

public final class R {
    /**
     * No attribute ids are declared in this class.
     */
    public static final class attr {
    }

    public static final class drawable {
        /**
         * Integer id that code passes to refer to the icon drawable.
         */
        public static final int icon=0x7f020000;
    }

    public static final class layout {
        /**
         * Integer id that code passes to refer to the main layout.
         */
        public static final int main=0x7f030000;
    }

    public static final class string {
        /**
         * Ids for the app_name and hello strings; the two values differ.
         */
        public static final int app_name=0x7f040001;
        public static final int hello=0x7f040000;
    }
}
