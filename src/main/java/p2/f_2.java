package p2;

/** A monitoring client (Tink's MonitoringClient). */
public interface f_2 {
}
