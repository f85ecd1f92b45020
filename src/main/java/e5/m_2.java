package e5;

/** kotlin.jvm.internal.Ref.BooleanRef; c is its element. */
public final class m_2 {
    public boolean c;
}
