/* Stand-in for the afinal library (not served by a registry): shows an image from a URL in an ImageView. */
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class FinalBitmap {

    public static FinalBitmap create(Context context) {
        return new FinalBitmap();
    }

    /**
     * Afinal caches bitmaps in memory and on disk; this stub downloads and decodes the URL again
     * on every call.
     */
    public void display(final ImageView view, final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new URL(url).openStream()) {
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            view.setImageBitmap(bitmap);
                        }
                    });
                } catch (Exception e) {
                    android.util.Log.e("FinalBitmap", "no image at " + url + ": " + e);
                }
            }
        }).start();
    }
}
