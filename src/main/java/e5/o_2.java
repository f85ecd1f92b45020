package e5;

/** kotlin.jvm.internal.Ref.ObjectRef; c is its element. */
public final class o_2 {
    public Object c;
}
