/*
 * Runs the game on a SurfaceView. surfaceCreated builds the board, the 27 spheres and two menu
 * buttons, then starts a RenderThread that repeatedly calls update and draw. Touches drive
 * everything else: a drag spins the cube through velocityX and velocityY, and a tap on the menu
 * picks two human players or a game against the computer. During play, a tap gives the sphere
 * under the finger to the side to move. Board holds the rules, and computerMove scores each
 * computer move against every reply. The flags showingMenu, started and greenToMove are shared by
 * the touch handler and the render thread and decide which path runs.
 */
package app.evdanex;

import abnormal.ragozin.tic_tac_toe3d.R;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * This class is main view displaying game on Canvas,
 * getting user input and implementing game logic.
 */
public
class GameView
    extends SurfaceView
    implements SurfaceHolder.Callback
{
    /**
     * View size in pixels, set when the surface is created and on each size change; drag speed and
     * the status text position scale with it.
     */
    public float floatWidth;

    public float floatHeight;

    /**
     * The 27 spheres. They are re-sorted by depth on every update, so a list index does not match
     * a sphere's id, and findSphere looks them up by id.
     */
    public ArrayList<Sphere> spheres;

    public Axes axes;

    public Board board;

    public ThemePaint theme;

    public RenderThread renderThread;

    public String statusText = "";

    public Drawable humanBackground;

    public Drawable phoneBackground;

    public Drawable humanIcon;

    public Drawable phoneIcon;

    /**
     * Intrinsic size of the button background, used to place both buttons 32 px from the side
     * edges with their bottoms at mid-height.
     */
    public int buttonWidth;

    public int buttonHeight;

    /**
     * Last touch position. prevX and prevY hold the previous one, so each ACTION_MOVE adds only
     * the motion since the last event.
     */
    public float touchX;

    public float touchY;

    public float prevX;

    public float prevY;

    /**
     * Where the finger went down. A drag is measured from here.
     */
    public float downX;

    public float downY;

    /**
     * Rotation per frame around the Y and X axes, fed by drags and decayed in update.
     */
    public float velocityX;

    public float velocityY;

    public float depthShift;

    /**
     * True while a game accepts moves. showResult clears it so that the next tap calls restart,
     * and drawStatus then adds the start prompt.
     */
    public boolean started;

    /**
     * While true, draw shows the two buttons instead of the cube, and a lifted finger is tested
     * against their bounds.
     */
    public boolean showingMenu;

    /**
     * True when two people take turns; false when the computer plays player 1.
     */
    public boolean playerIsHuman;

    /**
     * True when player 2 moves next. Each successful placement flips it, and computerMove sets it
     * back to true.
     */
    public boolean greenToMove;

    /**
     * Set once the finger moves more than 3 px from where it went down, so that lifting it
     * rotates the board instead of placing a sphere.
     */
    public boolean dragged;

    /**
     * Basic class constructor
     */
    public
    GameView(Context context)
    {
        super(context);

        new Runnable()
        {
            @Override
            public void run()
            {
                Axes currentAxes = GameView.this.axes;

                currentAxes.viewRotation.setIdentity();

                currentAxes.totalRotation.setIdentity();

                currentAxes.frameRotation.setIdentity();
            }
        };

        getHolder().addCallback(this);

        setFocusable(true);
    }

    /**
     * Refreshing view
     */
    @Override
    public
    void draw(Canvas canvas)
    {
        super.draw(canvas);

        // The render thread passes whatever lockCanvas returned, which can be null, and then
        // nothing is drawn.
        if (canvas != null)
        {
            canvas.save();

            canvas.scale(1f, 1f);

            theme.release();

            if (showingMenu)
            {
                humanBackground.draw(canvas);

                humanIcon.draw(canvas);

                phoneBackground.draw(canvas);

                phoneIcon.draw(canvas);
            } else
            {
                // update leaves the list in descending depth order, so spheres later in the list
                // are painted over earlier ones.
                for (Sphere ball : spheres)
                {
                    if (ball.hidden)
                        continue;

                    canvas.drawCircle(ball.screenX,
                        ball.screenY,
                        ball.radius,
                        ball.strokePaint);

                    // Position and radius change every frame, so the gradient is rebuilt for each
                    // sphere. owner picks its colours: 0 for free, 1 and 2 for the players, and 3
                    // for a winning line.
                    RadialGradient shader = new RadialGradient(ball.screenX,
                        ball.screenY,
                        ball.radius,
                        ball.gradientColors[ball.owner],
                        ball.gradientStops[ball.owner],
                        Shader.TileMode.CLAMP);

                    ball.fillPaint.setShader(shader);

                    canvas.drawCircle(ball.screenX,
                        ball.screenY,
                        ball.radius,
                        ball.fillPaint);
                }

                if (statusText != "")
                    drawStatus(canvas);
            }

            canvas.restore();
        }
    }

    public
    void drawStatus(Canvas canvas)
    {
        Paint textPaint = new Paint();

        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        textPaint.setTextAlign(Paint.Align.CENTER);

        textPaint.setColor(Color.WHITE);

        textPaint.setTextSize(30);

        textPaint.setTypeface(Typeface.create(Typeface.DEFAULT,
            Typeface.BOLD));

        // The result or turn text sits 40 px above the bottom; when no game runs, the start prompt
        // goes 30 px below it.
        canvas.drawText(statusText,
            floatWidth / 2,
            floatHeight - 40,
            textPaint);

        if (!started)
            canvas.drawText(getResources().getString(
                R.string.touch_to_start),
                floatWidth / 2,
                floatHeight - 10,
                textPaint);
    }

    public
    void pauseRender()
    {
        // Only clears the flag: the thread finishes its current pass and its run loop then ends.
        if (renderThread != null)

            renderThread.running = false;
    }

    public
    void resumeRender()
    {
        // The paused thread's loop has ended, so a new one takes over the same holder and view.
        if (renderThread != null)
        {
            // A Thread cannot be started twice, so a fresh one is built. After surfaceDestroyed
            // renderThread is null and this does nothing, and surfaceCreated starts the next
            // thread instead.
            renderThread = new RenderThread(getHolder(), this);

            renderThread.running = true;

            renderThread.start();
        }
    }

    public
    ArrayList<Sphere> getSpheres()
    {
        return spheres;
    }

    /*
     * Marks the three spheres of the given line
     */
    public
    void markLine(int line)
    {
        // Line cells are the same numbers as sphere ids; owner 3 selects the winning-line colours
        // in draw.
        findSphere(board.cellLines[line][0]).owner = 3;

        findSphere(board.cellLines[line][1]).owner = 3;

        findSphere(board.cellLines[line][2]).owner = 3;
    }

    /**
     * Method handles touches and gestures on the canvas
     */
    @Override
    public
    boolean onTouchEvent(MotionEvent event)
    {
        // Masking drops the pointer index bits, so ACTION_POINTER_UP matches whichever pointer
        // lifted.
        int action = event.getAction() & MotionEvent.ACTION_MASK;

        switch (action)
        {
            case MotionEvent.ACTION_MOVE:

                touchX = event.getX();

                touchY = event.getY();

                // A drag across the full width changes the speed by 1.57. For example, 100 px of
                // motion on a 1000 px wide view subtracts 0.157 from velocityX. Horizontal motion
                // turns around Y and vertical motion around X, with opposite signs.
                velocityX -= (touchX - prevX) * 1.57 / floatWidth;

                velocityY += (touchY - prevY) * 1.57 / floatHeight;

                // Jitter of up to 3 px from where the finger went down still counts as a tap.
                if (Math.abs(downX - touchX) > 3
                    || Math.abs(downY - touchY) > 3)

                    dragged = true;

                prevX = touchX;

                prevY = touchY;

                return true;

            // A new touch stops any spin and starts a fresh tap-or-drag test from this point.
            case MotionEvent.ACTION_DOWN:

                touchX = event.getX();

                touchY = event.getY();

                prevX = touchX;

                prevY = touchY;

                downX = touchX;

                downY = touchY;

                velocityX = 0;

                velocityY = 0;

                dragged = false;

                return true;

            // A cancelled gesture takes the same path as a lift, so it can pick a button or place
            // a sphere.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:

                touchX = event.getX();

                touchY = event.getY();

                if (showingMenu)
                {
                    // Both buttons share the same top and bottom, so one vertical test serves
                    // both, and the horizontal tests tell which one was hit.
                    if (touchY > phoneBackground.getBounds().top
                        && touchY < phoneBackground.getBounds().bottom)
                    {
                        if (touchX > humanIcon.getBounds().left
                            && touchX < humanIcon.getBounds().right)
                        {
                            DrawableCompat.setTint(DrawableCompat.wrap(
                                humanIcon),
                                ContextCompat.getColor(getContext(),
                                    R.color.colorAccent));

                            playerIsHuman = true;

                            showingMenu = false;
                        }

                        if (touchX > phoneIcon.getBounds().left
                            && touchX < phoneIcon.getBounds().right)
                        {
                            DrawableCompat.setTint(DrawableCompat.wrap(
                                phoneIcon), ContextCompat.getColor(getContext(),
                                    R.color.colorAccent));

                            playerIsHuman = false;

                            // If player 1 is due to move, the computer plays at once after the
                            // choice.
                            if (!greenToMove)

                                computerMove();

                            showingMenu = false;
                        }
                    }
                } else
                {
                    // Only a tap acts, never a drag; once a game has ended, any tap starts the
                    // next one through restart.
                    if (!dragged)
                    {
                        if (started)
                        {
                            // Each tap clears the turn message; showResult or computerMove may set
                            // a new one.
                            statusText = "";

                            if (playerIsHuman)
                            {
                                // greenToMove true gives the sphere to player 2, and false gives
                                // it to player 1.
                                if (greenToMove)

                                    placeSphere(2, touchX, touchY);

                                else
                                    placeSphere(1, touchX, touchY);
                            } else
                            {
                                // Against the computer the human is always player 2. The
                                // computer answers only a tap that took a sphere, while the game
                                // is still on.
                                placeSphere(2, touchX, touchY);

                                if (started && !greenToMove)

                                    computerMove();
                            }
                        } else
                            restart();
                    }

                    // Cleared here too, so the next gesture counts as a tap even before a new
                    // ACTION_DOWN resets it.
                    dragged = false;
                }

                return true;

            default:

                return super.onTouchEvent(event);
        }
    }

    /**
     * Updates sphere positions  according to current viewpoint
     * and view dimensions
     */
    public
    void update()
    {
        // the rotation speed decays until it is negligible
        if (Math.abs(velocityX) > 0.001)
            velocityX = (float)(velocityX * 0.7);
        else
            velocityX = 0;

        if (Math.abs(velocityY) > 0.001)
            velocityY = (float)(velocityY * 0.7);
        else
            velocityY = 0;

        // The per-frame increment is rebuilt from identity, turned by the current velocities and
        // folded into totalRotation, which keeps the total rotation across frames.
        axes.frameRotation.setIdentity();

        axes.frameRotation.values[14] = depthShift;

        axes.frameRotation.rotateY(velocityX);

        axes.frameRotation.rotateX(velocityY);

        axes.totalRotation.multiply(axes.frameRotation.values,
                axes.totalRotation.values);

        // viewRotation is rebuilt each frame from identity and the accumulated total, and each
        // sphere then multiplies its own transform by it.
        axes.viewRotation.setIdentity();

        axes.viewRotation.multiply(axes.viewRotation.values,
                axes.totalRotation.values);

        for (Sphere ball : spheres)
        {
            ball.rotated.multiply(ball.transform.values,
                ball.axes.viewRotation.values);

            ball.depth = ball.rotated.getZ();

            // Perspective shrinks with depth: z = 0 gives 400/800 = 0.5, which halves the screen
            // offset and the radius, while z = 400 gives 1/3.
            float perspective = 400f / (ball.rotated.getZ() + 800f);

            ball.screenX = ball.originX / 2f
                           + (ball.rotated.values[0] * perspective);

            ball.screenY = ball.originY / 2f
                           + (ball.rotated.values[1] * perspective);

            ball.radius = perspective * ball.baseRadius;
        }

        // Sorting by descending depth sets the order draw paints in, and lets placeSphere scan
        // from the end to hit the sphere painted last.
        Collections.sort(spheres, new Comparator<Sphere>()
        {
            public int compare(Sphere obj1, Sphere obj2)
            {
                return obj2.getDepth() > obj1.getDepth() ? 1 : -1;
            }
        });
    }

    /*
     * Create view components
     */
    @Override
    public
    void surfaceCreated(SurfaceHolder surfaceHolder)
    {
        // Builds every object that draw, update and the touch handler use; the render thread
        // starts only at the end, after they all exist.
        floatWidth = getWidth();

        floatHeight = getHeight();

        axes = new Axes();

        theme = new ThemePaint();

        humanBackground = ResourcesCompat.getDrawable(
            getResources(), R.drawable.button_background, null);

        phoneBackground = ResourcesCompat.getDrawable(
            getResources(), R.drawable.button_background, null);

        humanIcon = ResourcesCompat.getDrawable(
            getResources(), R.drawable.button_human, null);

        phoneIcon = ResourcesCompat.getDrawable(
            getResources(), R.drawable.button_phone, null);

        buttonWidth = phoneBackground.getIntrinsicWidth();

        buttonHeight = phoneBackground.getIntrinsicHeight();

        // The human button sits 32 px from the left edge and the phone button 32 px from the
        // right, and both end at mid-height.
        humanBackground.setBounds(32, (int)(floatHeight / 2f
            - buttonHeight), buttonWidth + 32,
            (int)(floatHeight / 2f));

        phoneBackground.setBounds((int)(floatWidth - buttonWidth - 32f),
            (int)(floatHeight / 2f - buttonHeight),
            (int)(floatWidth - 32f),
            (int)(floatHeight / 2f));

        humanIcon.setBounds(humanBackground.getBounds());

        phoneIcon.setBounds(phoneBackground.getBounds());

        spheres = new ArrayList<>();

        // Ids run layer by layer, with rows from index 2 down and columns upward, so id = layer*9
        // + (2-row)*3 + column; layer 1, row 2, column 0 gets 9. These ids are the Board cell
        // indices.
        int id = 0;

        for (int l_idx = 0; l_idx < 3; l_idx++)

            for (int r_idx = 2; r_idx >= 0; r_idx--)

                for (int c_idx = 0; c_idx < 3; c_idx++)

                    spheres.add(new Sphere(id++,
                        c_idx,
                        r_idx,
                        l_idx,
                        floatWidth / 10f,
                        floatWidth,
                        floatHeight,
                        axes));

        board = new Board();

        showingMenu = true;

        playerIsHuman = false;

        greenToMove = true;

        dragged = false;

        statusText = "";

        // restart needs board, axes and spheres, so it runs only after they are built.
        restart();

        renderThread = new RenderThread(getHolder(), this);

        renderThread.running = true;

        renderThread.start();
    }

    /*
     * Reset all stats and show the menu
     */
    public
    void restart()
    {
        // Returns to the menu and clears board, rotation, owners and spin. greenToMove is kept, so
        // the side that was due to move opens the next game.
        showingMenu = true;

        DrawableCompat.setTint(DrawableCompat.wrap(humanIcon),
            ContextCompat.getColor(getContext(), R.color.colorPrimaryDark));

        DrawableCompat.setTint(DrawableCompat.wrap(phoneIcon),
            ContextCompat.getColor(getContext(), R.color.colorPrimaryDark));

        board.reset();

        axes.viewRotation.setIdentity();

        axes.totalRotation.setIdentity();

        axes.frameRotation.setIdentity();

        // Spheres are walked by list index, since order does not matter when every owner is
        // cleared.
        for (int i = 0; i < 27; i++)
            spheres.get(i).owner = 0;

        statusText = greenToMove ? getResources().getString(
            R.string.green_started) : getResources().getString(
                R.string.red_started);

        velocityX = 0;

        velocityY = 0;

        depthShift = 0;

        // Set while the menu is still shown; as long as showingMenu is true, touches reach only
        // the buttons.
        started = true;
    }

    /**
     * Cleans up rendering thread on destroy
     */
    @Override
    public
    void surfaceDestroyed(SurfaceHolder surfaceHolder)
    {
        // join waits for the run loop to end, so drawing stops before the surface goes away. An
        // interrupted join is retried, up to 1000 times.
        boolean retry = true;

        int attempts = 1000;

        while (retry && attempts > 0)
        {
            try
            {
                renderThread.running = false;

                renderThread.join();

                retry = false;

                renderThread = null;
            } catch (InterruptedException e)
            { e.printStackTrace(); }

            attempts--;
        }
    }

    /**
     * This callback is called on view size/layout change
     */
    @Override
    public
    void surfaceChanged(SurfaceHolder surfaceHolder,
        int format,
        int width,
        int height)
    {
        // Only the stored size changes; button bounds keep the values from surfaceCreated.
        floatWidth = width;

        floatHeight = height;
    }

    public
    Sphere findSphere(int id)
    {
        // Linear search by id, because sorting reorders the list. The id must exist, since the
        // loop has no other stop and would run past the end of the list.
        Sphere result = null;

        int ball_id = 0;

        while (result == null)
        {
            if (spheres.get(ball_id).id == id)

                result = spheres.get(ball_id);

            ball_id++;
        }

        return result;
    }

    /* if it's a draw or somebody has completed a line this
       method marks the line with color and sets the status */

    public
    void showResult()
    {
        // The strings map player 1 to the machine and player 2 to the human.
        if (board.winner == board.drawResult)

            statusText = getResources().getString(R.string.draw);

        if (board.winner == board.winPlayerOne)

            statusText = getResources().getString(
                R.string.machine_wins);

        if (board.winner == board.winPlayerTwo)

            statusText = getResources().getString(
                R.string.human_wins);

        // Only a player 2 win feeds both move histories to updateScores, which shifts the
        // scoreTable values computerMove reads in later games; 3 - winner names the other player.
        if (board.winner == board.winPlayerTwo)
        {
            board.updateScores(board.winner);

            board.updateScores(3 - board.winner);
        }

        markLine(board.winningLine);

        // Ends the game, so the next tap restarts instead of placing a sphere.
        started = false;
    }

    /* Gives the ball under the finger to the given owner,
       if it is still free */

    public final
    void placeSphere(int ownerID, float touch_x, float touch_y)
    {
        // The scan starts at index 26 because update sorts by descending depth, so the first hit
        // is the sphere painted last, on top. It stops at that hit even when the sphere is taken,
        // and then nothing changes and the turn stays.
        int selected = -1;

        int ball = 26;

        while (selected < 0 && ball >= 0)
        {
            float dx = touch_x - spheres.get(ball).screenX;
            float dy = touch_y - spheres.get(ball).screenY;
            double distance = Math.sqrt(dx * dx + dy * dy);
            if (distance < spheres.get(ball).radius)
            {
                selected = spheres.get(ball).id;
                if (spheres.get(ball).owner == 0)
                {
                    spheres.get(ball).owner = ownerID;
                    board.makeMove(spheres.get(ball).id, ownerID);
                    // The turn passes only on a successful placement. A tap that misses or hits a
                    // taken sphere leaves greenToMove as it is, so onTouchEvent does not call
                    // computerMove.
                    greenToMove = !greenToMove;
                }
            }
            ball--;
        }

        if (board.winner != 0)

            showResult();
    }

    /* Simple AI agent choosing and playing the
       computer's move */

    public final
    void computerMove()
    {
        // 13 stays the move if no candidate beats the starting best; by the id layout it is the
        // middle sphere (layer 1, row 1, column 1).
        int comMove = 13;

        int cellValue = 0;

        int comBest = -100000;

        // For each free cell, the computer's move is applied to lineSums in place and scored as
        // the change in scoreTable values. Every human reply is then scored on top of it, and the
        // cell whose worst reply is best is kept.
        for (int cellIndex = 0; cellIndex < 27; cellIndex++)
        {
            if (board.cellOwner[cellIndex] == 0)
            {
                int sum;

                int diff = 0;

                for (int i = 0;
                     i < board.linesPerCell[cellIndex];
                     i++)
                {
                    cellValue = board.lineSums[board.lineCells[i][cellIndex]];

                    // Player 1 adds 1, 3 or 9 to a line depending on the cell's slot; the cap
                    // keeps the index inside the 27 entries of scoreTable.
                    sum = cellValue + board.lineWeights[i][cellIndex];

                    sum = sum > 26 ? 26 : sum;

                    diff = diff - board.scoreTable[cellValue]
                           + board.scoreTable[sum];

                    board.lineSums[board.lineCells[i][cellIndex]] = sum;

                    // The old sums go into Board's shared savedValues, one slot per line through
                    // the cell, so undoMove can restore them.
                    board.savedValues[i] = cellValue;
                }

                board.cellOwner[cellIndex] = board.winPlayerOne;

                // Only a line reaching 13, scored 75002, lifts diff past 50000, so this move wins
                // and is taken at once. The break skips the undo below, so the undo is done here.
                if (diff > 50000)
                {
                    board.undoMove(cellIndex);

                    comMove = cellIndex;

                    break;
                } else
                {
                    boolean playerWins = false;

                    int playerBest = 100000;

                    for (int j = 0; j < 27; j++)
                    {
                        if (board.cellOwner[j] == 0)
                        {
                            // The reply uses player 2's doubled weights against sums that already
                            // include the trial move. It never writes lineSums, so nothing needs
                            // undoing.
                            int playerDiff = diff;

                            for (int k = 0;
                                 k < board.linesPerCell[j];
                                 k++)
                            {
                                cellValue = board.lineSums[board.lineCells[k][j]];

                                sum = cellValue
                                      + 2 * board.lineWeights[k][j];

                                sum = sum > 26 ? 26 : sum;

                                playerDiff += -board.scoreTable[cellValue]
                                              + board.scoreTable[sum];
                            }

                            // this reply is no better than the best move found so far
                            if (playerDiff <= comBest)
                            {
                                // Such a cell cannot beat comBest, so the remaining replies are
                                // skipped; playerWins only marks this cutoff.
                                playerWins = true;

                                break;
                            }

                            playerBest = Math.min(
                                playerBest, playerDiff);
                        }
                    }

                    if (!playerWins)
                    {
                        // With no free reply left, playerBest stays at 100000, so a move that
                        // fills the last free cell is taken.
                        if (playerBest > comBest)
                        {
                            comMove = cellIndex;

                            comBest = playerBest;
                        }
                    }
                }

                board.undoMove(cellIndex);
            }
        }

        // The chosen move is played for real, which records history and checks for a win, and the
        // sphere's owner shows it.
        board.makeMove(comMove, board.winPlayerOne);

        findSphere(comMove).owner = 1;

        greenToMove = true;

        statusText = getResources().getString(
            R.string.green_started);

        if (board.winner != 0)

            showResult();
    }
}
