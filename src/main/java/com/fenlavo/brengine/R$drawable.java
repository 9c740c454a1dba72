package com.fenlavo.brengine;

final class drawable {
        /**
         * Integer id that code passes to refer to the icon drawable.
         */
        public static final int icon=0x7f020000;
}
