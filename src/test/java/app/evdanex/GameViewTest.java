/*
 * Drives the game view under Robolectric with native graphics. Each test builds the launcher
 * activity, calls the surface callbacks itself, sends made-up touch events, and then reads back
 * the view's state, sphere owners, board scores and pixel colours. Most tests destroy the surface
 * at once and call update() by hand, so sphere positions stay fixed between taps. Only the
 * rendering test keeps the render thread running. Helpers set cells straight on the board and the
 * spheres, so a position can be built without playing turns.
 */
package app.evdanex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import abnormal.ragozin.tic_tac_toe3d.R;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The jobs, from the launcher activity. The test plays Android's part: it creates the surface
 * and, where it moves the cube itself, destroys it so that the render thread ends.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameViewTest
{
    private ActivityController<MainActivity> controller;

    private GameView view;

    /**
     * setup() takes the activity through create and resume. The surface callback is then issued
     * here, which starts the first render thread.
     */
    private void start()
    {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        view = controller.get().gameView;
        view.surfaceCreated(view.getHolder());
    }

    /**
     * Destroying the surface ends the render thread, so nothing turns the cube between steps. The
     * single update() gives every sphere its screen position before any tap aims at it.
     */
    private void startWithoutRendering()
    {
        start();
        view.surfaceDestroyed(view.getHolder());
        view.update();
    }

    private void touch(int action, float x, float y)
    {
        // The down time, event time and meta state are all 0. The event goes straight to
        // onTouchEvent.
        view.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /**
     * A down and an up at one point, with no move between, is treated as a tap, not a drag.
     */
    private void tap(float x, float y)
    {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    private void tap(Drawable button)
    {
        tap(button.getBounds().exactCenterX(), button.getBounds().exactCenterY());
    }

    /**
     * Aims at the position from the last update(), so it needs a prior update().
     */
    private void tapSphere(int id)
    {
        tap(view.findSphere(id).screenX, view.findSphere(id).screenY);
    }

    /**
     * One move event covers the whole distance in a single step.
     */
    private void drag(float fromX, float fromY, float toX, float toY)
    {
        touch(MotionEvent.ACTION_DOWN, fromX, fromY);
        touch(MotionEvent.ACTION_MOVE, toX, toY);
        touch(MotionEvent.ACTION_UP, toX, toY);
    }

    /**
     * Sets the board cell and the sphere owner together without a tap. No turn passes, so the
     * phone does not answer.
     */
    private void take(int cell, int owner)
    {
        view.board.makeMove(cell, owner);
        view.findSphere(cell).owner = owner;
    }

    /**
     * A completed line turns its spheres to owner 3, so the counts of 1 and 2 drop after a win.
     */
    private int count(int owner)
    {
        int n = 0;
        for (Sphere sphere : view.spheres)
            if (sphere.owner == owner)
                n++;
        return n;
    }

    /** The colour of a button's solid part, drawn by the view or, with only set, by itself. */
    private int colour(Drawable button, boolean only)
    {
        // Draws into a new bitmap the size of the view. The pixel 10 px in from the bounds'
        // top-left corner is taken as the solid part.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
            Bitmap.Config.ARGB_8888);
        if (only)
            button.draw(new Canvas(bitmap));
        else
            view.draw(new Canvas(bitmap));
        Rect bounds = button.getBounds();
        return bitmap.getPixel(bounds.left + 10, bounds.top + 10);
    }

    private int colour(int id)
    {
        return view.getContext().getColor(id);
    }

    private String text(int id)
    {
        return view.getResources().getString(id);
    }

    @Test
    public void startShowsTheMenuWithHumanLeftAndPhoneRight()
    {
        // The two backgrounds sit 32 px in from opposite edges. Both icons are in the dark primary
        // colour until a mode is chosen.
        startWithoutRendering();

        assertTrue(view.showingMenu);
        assertEquals(32, view.humanBackground.getBounds().left);
        assertEquals(view.getWidth() - 32, view.phoneBackground.getBounds().right);
        assertEquals(colour(R.color.colorPrimaryDark), colour(view.humanIcon, false));
        assertEquals(colour(R.color.colorPrimaryDark), colour(view.phoneIcon, false));
    }

    @Test
    public void twoPlayersTakeTurnsGreenFirstAndATakenSphereStaysAsItIs()
    {
        startWithoutRendering();
        tap(view.humanIcon);

        // Choosing two players leaves the human icon drawn in the accent colour. Green (owner 2)
        // moves first. Tapping a taken sphere changes nothing and does not pass the turn, so the
        // next new sphere goes red.
        assertFalse(view.showingMenu);
        assertEquals(colour(R.color.colorAccent), colour(view.humanIcon, true));
        tapSphere(4);
        assertEquals(2, view.findSphere(4).owner);
        tapSphere(4);
        assertEquals(2, view.findSphere(4).owner);
        assertEquals(0, count(1));
        tapSphere(0);
        assertEquals(1, view.findSphere(0).owner);
    }

    @Test
    public void thePhoneAnswersEachHumanMoveWithRed()
    {
        startWithoutRendering();
        tap(view.phoneIcon);

        // In phone mode red moves only after the human, so no red sphere exists until sphere 4 is
        // taken.
        assertEquals(0, count(1));
        tapSphere(4);
        assertEquals(2, view.findSphere(4).owner);
        assertEquals(1, count(1));
        assertEquals(text(R.string.green_started), view.statusText);
    }

    @Test
    public void thePhoneBlocksTheHumanLineThenCompletesItsOwnAndWins()
    {
        startWithoutRendering();
        tap(view.phoneIcon);
        // Green holds 0 and 1 and red holds the centre 13, so the phone must take 2 to block the
        // 0-1-2 line.
        take(0, 2);
        take(1, 2);
        take(13, 1);

        view.computerMove();
        assertEquals(1, view.findSphere(2).owner);

        // With 5 added for green, red has 2 and 13. Finishing with 24 turns the line to owner 3,
        // reports a phone win and clears started.
        take(5, 2);
        view.computerMove();
        // 2, 13 and 24 are a line through the centre.
        assertEquals(3, view.findSphere(24).owner);
        assertEquals(3, view.findSphere(13).owner);
        assertEquals(text(R.string.machine_wins), view.statusText);
        assertFalse(view.started);
    }

    @Test
    public void aHumanWinEndsTheGameAndAfterTheRestartThePhoneOpens()
    {
        startWithoutRendering();
        tap(view.phoneIcon);
        take(0, 2);
        take(1, 2);
        // A tap near the corner hits no sphere. Here it places nothing, and after a finished game
        // it brings back the menu.
        tap(5, 5);
        assertEquals(0, count(1));

        // Taking 2 completes green's 0-1-2 line before the phone can answer, so red never moves.
        tapSphere(2);
        assertEquals(text(R.string.human_wins), view.statusText);
        assertEquals(0, count(1));
        assertEquals(3, count(3));
        // The expected table comes from a new board with the same three green moves, followed by
        // updateScores(2) and then updateScores(1).
        Board learned = new Board();
        for (int cell = 0; cell < 3; cell++)
            learned.makeMove(cell, 2);
        learned.updateScores(2);
        learned.updateScores(1);
        assertArrayEquals(learned.scoreTable, view.board.scoreTable);

        tap(5, 5);
        assertTrue(view.showingMenu);
        // After the restart all 27 spheres are free. Choosing the phone makes it place one red
        // sphere at once.
        assertEquals(27, count(0));
        assertEquals(text(R.string.red_started), view.statusText);
        tap(view.phoneIcon);
        assertEquals(1, count(1));
    }

    @Test
    public void aDragTurnsTheCubeWithTheFingerAndPlacesNothing()
    {
        startWithoutRendering();
        tap(view.humanIcon);
        float middleX = view.getWidth() / 2f;
        float middleY = view.getHeight() / 2f;
        // Before any drag, sphere 4 projects onto the view's middle column.
        assertEquals(middleX, view.findSphere(4).screenX, 0.01f);

        // A 60 px drag to the right turns sphere 4 to the right and places nothing. The spheres
        // stay sorted by falling depth, and the last one is drawn largest.
        drag(100, 200, 160, 200);
        view.update();
        assertEquals(0, count(2));
        assertTrue(view.findSphere(4).screenX > middleX + 1);
        for (int i = 0; i < 26; i++)
            assertTrue(view.spheres.get(i).depth >= view.spheres.get(i + 1).depth);
        assertTrue(view.spheres.get(26).radius > view.spheres.get(0).radius);

        // Thirty more frames bring the spin left by the drag to a full stop.
        for (int frame = 0; frame < 30; frame++)
            view.update();
        assertEquals(0f, view.velocityX, 0f);

        // A 60 px drag downward moves sphere 4 below the middle.
        drag(100, 100, 100, 160);
        view.update();
        assertTrue(view.findSphere(4).screenY > middleY + 1);

        // A slow drag, 2 px an event, out and back to the middle, where a sphere always shows.
        touch(MotionEvent.ACTION_DOWN, middleX, middleY);
        // Twenty-one moves go out to +20 px and back again. The whole gesture still counts as a
        // drag, so releasing over a sphere places nothing.
        for (int step = -10; step <= 10; step++)
            touch(MotionEvent.ACTION_MOVE, middleX + 20 - 2 * Math.abs(step), middleY);
        touch(MotionEvent.ACTION_UP, middleX, middleY);
        assertEquals(0, count(2));
    }

    @Test
    public void renderingRunsAtTwelveFramesAndFollowsPauseResumeAndDestroy() throws Exception
    {
        start();
        RenderThread first = view.renderThread;
        // Rendering stays on here. After 1.3 s the measured fps may lie anywhere from 9 to 12,
        // which leaves room for test timing.
        Thread.sleep(1300);
        assertTrue(first.fps >= 9 && first.fps <= 12);

        // Pausing must end the thread within a second. Resuming starts a new thread that is alive,
        // not the old one.
        controller.pause();
        first.join(1000);
        assertFalse(first.isAlive());
        controller.resume();
        RenderThread second = view.renderThread;
        assertNotSame(first, second);
        assertTrue(second.isAlive());

        // This returns only once the second thread has stopped, and the view's reference is
        // cleared.
        view.surfaceDestroyed(view.getHolder());
        assertNull(view.renderThread);
        assertFalse(second.isAlive());
    }
}
