package com.norbeto.shell;

public  final class R {

    private R(){}

    public static final class style {

        private style(){}

        public final static int StubActivityTheme = 0x7E060000;

        public final static int StubDialogActivityTheme = 0x7E060001;

        public final static int WindowPreview = 0x7E060004;

        public final static int notAnimation = 0x7E060005;
    }
}
