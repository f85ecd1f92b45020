package c1;

/** A monitoring logger (Tink's MonitoringClient.Logger). */
public interface d_2 {
}
