package pl.DravoTec.MT_5000.DvbTWifi_Tablet;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
