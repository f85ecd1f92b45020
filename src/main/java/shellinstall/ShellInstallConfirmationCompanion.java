package shellinstall;

/** Companion of ShellInstallConfirmationActivity; it has no members. */
public final class ShellInstallConfirmationCompanion {
}
