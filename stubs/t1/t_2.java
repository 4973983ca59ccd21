package t1;

/** Stand-in for the Play Services TelemetryLoggingClient: b logs telemetry data. */
public interface t_2 {
    l2.h_2<Void> b(r_2 data);
}
