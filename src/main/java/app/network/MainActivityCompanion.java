package app.network;

/** The type the helpers give MainActivity.Companion. */
public abstract class MainActivityCompanion {
}
