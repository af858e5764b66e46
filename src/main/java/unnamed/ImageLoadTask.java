/*
 * Background task that downloads an image from the first URL parameter and decodes it into a
 * bitmap. Back on the UI thread it shows the bitmap and saves it through the activity. If loading
 * failed, it falls back to the activity's stored account icon.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bralatia.diabetescoach.activities.MainActivity;

import java.io.InputStream;
import java.net.URL;

public class ImageLoadTask extends AsyncTask {
    final MainActivity activity;
    final ImageView imageView;

    public ImageLoadTask(MainActivity mainActivity, ImageView imageView1) {
        activity = mainActivity;
        imageView = imageView1;
    }

    @Nullable
    protected Object doInBackground(Object[] params) {
        return loadBitmap((String[]) params);
    }
    
    protected void onPostExecute(@Nullable Object result) {
        showBitmap((Bitmap) result);
    }

    @Nullable
    protected Bitmap loadBitmap(String... urls) {
        Bitmap mImage = null;
        try {
            // Any failure, such as a malformed URL, a network error or a missing first element, is
            // swallowed and leaves the result null.
            InputStream in = new URL(urls[0]).openStream();
            mImage = BitmapFactory.decodeStream(in);
        } catch (Exception ignored) {
        }
        return mImage;
    }

    protected void showBitmap(@Nullable Bitmap result) {
        // Null covers both a failed download and data that could not be decoded.
        if (result == null) {
            MainActivity.loadAccountIcon(activity, imageView);
        } else {
            imageView.setImageBitmap(result);
            MainActivity.saveAccountIcon(activity, result);
        }
    }
}
