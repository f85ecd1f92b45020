package shellinstall;

/** Companion of ShellInstallResultReceiver; it has no members. */
public final class ShellInstallResultCompanion {
}
