// Stand-in for a support library's context compat helper, kept under the obfuscated name that
// GameView calls; it hands on to the Android framework.
package b.c.b;

import android.content.Context;

public class a_2
{
    public static int a(Context context, int id)
    {
        return context.getColor(id);
    }
}
