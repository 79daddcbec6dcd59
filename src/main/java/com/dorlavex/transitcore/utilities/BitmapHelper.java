/*
 * Builds small bitmaps carrying text, either drawn onto a drawable resource for a route badge or
 * sized exactly to fit the text, and converts dp to pixels. getRouteDrawable goes through the
 * short drawTextToBitmap overload, which fixes a size of 13 and centres the text, and on into the
 * full overload.
 */
package com.dorlavex.transitcore.utilities;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;

import com.dorlavex.transitcore.R;

public class BitmapHelper {

    public static BitmapDrawable getRouteDrawable(Context context, String routeTag, int routeColor) {
        Bitmap b = drawTextToBitmap(context, R.drawable.ic_route_1, routeTag, routeColor);
        return new BitmapDrawable(context.getResources(), b);
    }
    
    public static Bitmap getBitmapFromText(String text, float textSize, int textColor) {
        Paint textPaint = new Paint();
        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);
        textPaint.setTextAlign(Paint.Align.LEFT);

        // Width is the measured text rounded; height is ascent plus descent. With ascent -10.4 and
        // descent 2.7 the baseline is 10 and the height is 13. Empty text gives width 0, which
        // Bitmap.createBitmap rejects with an exception.
        int width = (int) (textPaint.measureText(text) + 0.5f); // round
        float baseline = (int) (-textPaint.ascent() + 0.5f); // ascent() is negative
        int height = (int) (baseline + textPaint.descent() + 0.5f);
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        canvas.drawText(text, 0, baseline, textPaint);

        return image;
    }
    
    public static Bitmap drawTextToBitmap(Context context, int resourceId, String text, int color) {
        // Size 13 before density scaling, with 50% offsets on both axes, which centres the text.
        return drawTextToBitmap(context, resourceId, text, 13, color, 50, 50);
    }
    
    public static Bitmap drawTextToBitmap(Context context, int resourceId, String text, int textSize, int textColor, int xOffsetPercent, int yOffsetPercent) {
        Bitmap bitmap;
        try {
            Resources resources = context.getResources();
            // Density turns the size from dp into pixels: 13 at density 2.0 gives 26 px.
            float scale = resources.getDisplayMetrics().density;
            bitmap = BitmapFactory.decodeResource(resources, resourceId);

            Bitmap.Config bitmapConfig = bitmap.getConfig();
            // set default bitmap config if none
            if(bitmapConfig == null) {
                bitmapConfig = Bitmap.Config.ARGB_8888;
            }
            // resource bitmaps are immutable, 
            // so we need to convert it to mutable one
            bitmap = bitmap.copy(bitmapConfig, true);
            
            Canvas canvas = new Canvas(bitmap);
            // new antialiased Paint
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // text color
            paint.setColor(textColor);
            // text size in pixels
            paint.setTextSize((int) ((textSize <= 0? 13: textSize) * scale));

            // draw text to the Canvas at the given percentage offsets
            Rect bounds = new Rect();
            paint.getTextBounds(text, 0, text.length(), bounds);
            // With a 48x48 bitmap, 20x10 text bounds and 50% offsets, x = (28*50)/100 = 14 and the
            // baseline y = (58*50)/100 = 29, so the text sits centred.
            int x = ( (bitmap.getWidth() - bounds.width())  * xOffsetPercent) / 100;
            int y = ( (bitmap.getHeight() + bounds.height())* yOffsetPercent) / 100 ;
            canvas.drawText(text, x, y, paint);

        } catch (Exception e) {
            // Any failure, such as a resource that decodes to null, returns a 1x1 opaque red
            // bitmap instead of throwing.
            L.log("image decoding failed " + e);
            final int[] color = {0xFFFF0000};
            bitmap = Bitmap.createBitmap(color, 1, 1, Bitmap.Config.ARGB_8888);
            return bitmap;
        }

        return bitmap;
    }
    
    public static int dpToPx(Context context, int dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Truncates: 10 dp is 15 px at density 1.5 and 13 px at density 1.33.
        return (int) (dp *scale);
    }
}
