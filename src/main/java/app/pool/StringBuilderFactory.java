package app.pool;

/** A step that a code shrinker pulled out (no library class): a StringBuilder that starts with text. */
public final class StringBuilderFactory {
    public static StringBuilder create(String text) { return new StringBuilder(text); }
}
