package e5;

/** kotlin.jvm.internal.Ref.IntRef; c is its element. */
public final class n_2 {
    public int c;
}
