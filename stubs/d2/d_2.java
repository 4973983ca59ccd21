package d2;

import app.signature.PromoListener;

/** Stand-in for the Play Services telemetry feature table: a = features a log call needs, b = features of the client. */
public final class d_2 {
    private static final PromoListener TELEMETRY = new PromoListener("client_telemetry", 1, 1);
    public static final PromoListener[] a = {TELEMETRY};
    public static final PromoListener[] b = {TELEMETRY};
}
