package com.fenlavo.brengine;

final class layout {
        /**
         * Integer id that code passes to refer to the main layout.
         */
        public static final int main=0x7f030000;
}
