// Stand-in for androidx.core's ActivityCompat (a library that is served only as an AAR): hands on to
// the Activity's own call.
package androidx.core.app;

import android.app.Activity;

public class ActivityCompat {

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
