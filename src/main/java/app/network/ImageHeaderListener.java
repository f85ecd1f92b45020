package app.network;

import android.graphics.ImageDecoder;

import com.lorvevel.club.MainActivity;

/** ImageDecoder 標頭解碼監聽，交由 TextAndDisplayCompat 設定解碼器。 */
public final class ImageHeaderListener implements ImageDecoder.OnHeaderDecodedListener {
    @Override
    public final void onHeaderDecoded(ImageDecoder decoder, ImageDecoder.ImageInfo info, ImageDecoder.Source source) {
        y4.b_2.R("decoder", decoder);
        y4.b_2.R("<anonymous parameter 1>", info);
        y4.b_2.R("<anonymous parameter 2>", source);
        // ImageDecoder accepts settings only during onHeaderDecoded, so every decoder is
        // configured here before decoding starts.
        TextAndDisplayCompat.setImmutable(decoder);
    }
}
