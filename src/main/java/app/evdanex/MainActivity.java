/*
 * Puts a GameView in as the whole content and passes the activity's pause and resume on to it, so
 * rendering stops while paused and starts again on resume.
 */
package app.evdanex;

import android.app.Activity;
import android.os.Bundle;

/**
 * The launcher activity: shows the game and stops its rendering while paused.
 */
public class MainActivity extends Activity
{
    /**
     * GameViewTest reads this field directly after setup.
     */
    public GameView gameView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        gameView = new GameView(this);

        setContentView(gameView);
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        gameView.pauseRender();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        gameView.resumeRender();
    }
}
