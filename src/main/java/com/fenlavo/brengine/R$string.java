package com.fenlavo.brengine;

final class string {
        /**
         * Ids for the app_name and hello strings; the two values differ.
         */
        public static final int app_name=0x7f040001;
        public static final int hello=0x7f040000;
}
