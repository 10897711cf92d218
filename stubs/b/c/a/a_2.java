// Stand-in for a support library's drawable compat helpers, kept under the obfuscated name that
// GameView calls; it hands on to the Android framework.
package b.c.a;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public class a_2
{
    public static Drawable a(Resources resources, int id, Resources.Theme theme)
    {
        return resources.getDrawable(id, theme);
    }

    /** The drawable to tint: on API 23 and later, the drawable itself. */
    public static Drawable a(Drawable drawable)
    {
        return drawable;
    }

    public static void a(Drawable drawable, int color)
    {
        drawable.setTint(color);
    }
}
