package app.network;

/**
 * The array is sized from ScanMode.values(). Slots 0 to 2 get case numbers 1 to 3, and a
 * NoSuchFieldError leaves its slot at 0.
 */
public abstract class ScanModeSwitchMap {
    public static final int[] $SwitchMap$app$network$EntryKind;

    static {
        int[] kinds = new int[ScanMode.values().length];
        try {
            ScanMode kind = ScanMode.QR_SCAN;
            kinds[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            ScanMode kind = ScanMode.FILE_CHOOSER_CAMERA;
            kinds[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            ScanMode kind = ScanMode.CHAT_CAMERA;
            kinds[2] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$app$network$EntryKind = kinds;
    }
}
