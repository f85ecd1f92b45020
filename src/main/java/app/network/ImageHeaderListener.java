/*
 * Hooks into ImageDecoder header decoding. Once the header has been read, and before pixels are
 * decoded, the decoder is handed to TextAndDisplayCompat.setImmutable.
 */
package app.network;

import android.graphics.ImageDecoder;

import com.lorvevel.club.MainActivity;
import kotlin.jvm.internal.Intrinsics;

/** ImageDecoder 標頭解碼監聽，交由 TextAndDisplayCompat 設定解碼器。 */
public final class ImageHeaderListener implements ImageDecoder.OnHeaderDecodedListener {
    @Override
    public final void onHeaderDecoded(ImageDecoder decoder, ImageDecoder.ImageInfo info, ImageDecoder.Source source) {
        Intrinsics.checkNotNullParameter(decoder, "decoder");
        // The image info and source are checked for null but otherwise unused.
        Intrinsics.checkNotNullParameter(info, "<anonymous parameter 1>");
        Intrinsics.checkNotNullParameter(source, "<anonymous parameter 2>");
        TextAndDisplayCompat.setImmutable(decoder);
    }
}
