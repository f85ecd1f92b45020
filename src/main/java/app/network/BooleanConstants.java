/*
 * Shared boxed Boolean constants; defaultOff and defaultOn are the same objects as falseValue and
 * trueValue, not separate copies.
 */
package app.network;

public abstract class BooleanConstants {
    public static final Boolean trueValue = Boolean.TRUE;

    public static final Boolean falseValue = Boolean.FALSE;

    public static final Boolean defaultOff = falseValue;

    public static final Boolean defaultOn = trueValue;
}
