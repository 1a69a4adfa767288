package jp.alneren;

public final class R {
    public static final class string {
    }

    public static final class dimen {
    }

    public static final class color {
    }
}
