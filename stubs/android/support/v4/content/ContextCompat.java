/*
 * Stand-in for the support library's ContextCompat, which is served only inside an AAR that Maven
 * puts on no class path: it hands on to the framework's Context.
 */
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {

    public static int getColor(Context context, int id) {
        return context.getColor(id);
    }
}
