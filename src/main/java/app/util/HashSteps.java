package app.util;

/** One step of a data class's hashCode: adds the field's hash to the running hash and multiplies. */
public final class HashSteps {
    public static int add(String value, int hash, int multiplier) { return (hash + value.hashCode()) * multiplier; }

    public static int add(boolean value, int hash, int multiplier) { return (hash + Boolean.hashCode(value)) * multiplier; }
}
