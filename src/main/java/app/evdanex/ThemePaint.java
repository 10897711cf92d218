/*
 * Theme object that GameView creates with the surface and calls release on before each frame.
 */
package app.evdanex;

import android.graphics.Paint;

public class ThemePaint
{
    public ThemePaint()
    {
        new Paint();
    }

    public void release()
    {

    }
}
