package app.regex;

/** kotlin.text.Charsets under a second name (see k5.a_2). */
public final class a_2 extends k5.a_2 {
}
