package blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.utility.UtilsLib;

/**
 * Draws the (gradient) background of a widget into a bitmap that an ImageView or RemoteViews can
 * show.
 */
public class BlurUtils {

    /**
     * Renders the drawable into a bitmap of width by height dp, converted to pixels for this
     * screen.
     */
    public static Bitmap createBlurredBitmap(Context context, int width, int height, Drawable drawable) {
        int widthPx = Math.max(1, UtilsLib.convertDPtoPixel(context, width));
        int heightPx = Math.max(1, UtilsLib.convertDPtoPixel(context, height));
        Bitmap bitmap = Bitmap.createBitmap(widthPx, heightPx, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, widthPx, heightPx);
        drawable.draw(canvas);
        return bitmap;
    }
}
