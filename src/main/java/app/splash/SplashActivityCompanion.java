package app.splash;

/** The type that the Java frames give SplashActivity.Companion; the Kotlin companion extends it. */
public class SplashActivityCompanion {
}
