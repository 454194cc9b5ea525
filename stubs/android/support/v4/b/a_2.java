/*
 * Stand-in for a ProGuard-renamed support-library class that no registry serves: c(Context, int)
 * is the colour lookup of ContextCompat.
 */
package android.support.v4.b;

import android.content.Context;
import android.support.v4.content.ContextCompat;

public class a_2 {

    public static int c(Context context, int id) {
        return ContextCompat.getColor(context, id);
    }
}
