/*
 * Draws the game on its own thread. Each pass locks the surface canvas, runs view.update and
 * view.draw while holding the holder's lock, and posts the canvas. It then sleeps out the rest of
 * a 1000/12 = 83 ms frame. The loop runs while running is true; GameView clears that flag to stop
 * it and builds a new thread to resume. Every 12 frames it prints the average frame rate.
 */
package app.evdanex;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

public class RenderThread extends Thread
{
    public SurfaceHolder holder;

    public int targetFps = 12;

    public double fps;

    public GameView view;

    public boolean running;

    public static Canvas canvas;

    public RenderThread(SurfaceHolder holder,
                        GameView view)
    {
        this.holder = holder;

        this.view = view;
    }

    @Override
    public void run()
    {
        long totalTime = 0;

        long sleepTime;

        int frameCount = 0;

        long targetTime = 1000 / targetFps;

        while (running)
        {
            long startTime = System.nanoTime();

            canvas = null;

            try
            {
                canvas = holder.lockCanvas();

                synchronized (holder)
                {
                    view.update();

                    view.draw(canvas);
                }
            } catch (Exception e)
            { e.printStackTrace(); } finally
            {
                // Posting in finally means an exception in update or draw still returns the
                // canvas.
                if (canvas != null)
                {
                    try
                    {
                        holder.unlockCanvasAndPost(canvas);
                    } catch (Exception e)
                    { e.printStackTrace(); }
                }
            }

            long timeMillis = (System.nanoTime() - startTime)
                    / 1000000;

            sleepTime = targetTime - timeMillis;

            try
            {
                // If the frame took longer than 83 ms, the sleep time is negative, sleep throws,
                // and the empty catch skips the pause.
                this.sleep(sleepTime);
            } catch (Exception e)
            { }

            totalTime += System.nanoTime() - startTime;

            frameCount++;

            if (frameCount == targetFps)
            {
                // Average frame time in whole ms, then frames per second: 12 frames in 1000 ms
                // give 83 ms, and 1000 / 83 = 12.
                fps = 1000/((totalTime/frameCount)/1000000);
                frameCount = 0;
                totalTime = 0;
                System.out.println(fps);
            }
        }
    }
}
