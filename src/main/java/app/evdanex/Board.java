/*
 * Keeps the state of a 27-cell cube board with 49 winning lines of three cells each. The
 * constructor expands lineTable into cellLines, then inverts it into lineCells, lineWeights and
 * linesPerCell, so a move touches only the lines through its cell. Each line sum encodes its three
 * cells in base 3. makeMove reads that sum to detect a win, and GameView's computer search uses it
 * to index scoreTable. updateScores shifts that table using the recorded move history.
 */
package app.evdanex;

public class Board
{
    /**
     * Result codes stored in winner: 1 and 2 for the players, 3 for a draw, and 0 while play goes
     * on.
     */
    public int winPlayerOne;

    public int winPlayerTwo;

    public int drawResult;

    public int moveCount;

    /**
     * Owner of each cell, 0 when empty; computerMove also writes trial owners here and undoMove
     * clears them.
     */
    public int [] cellOwner;

    public int [] moveCounts;

    /**
     * One row per player. makeMove appends the new sum of each line it touches, so a move adds one
     * entry per line through its cell, and moveCounts counts entries, not moves. reset only
     * rewinds the counts.
     */
    public int [][] moveHistory;

    public int winner;

    public int winningLine;

    /**
     * Indexed by a line sum from 0 to 26. Entry 13 (player 1's full line) is 75002 and entry 26
     * (player 2's) is -75002, so higher totals favour player 1.
     */
    public int [] scoreTable;

    public int [] symmetryMap;

    public int [] mirrorMap;

    public int [] lineTable;

    /**
     * cellLines[line][slot] gives a cell; lineCells[slot][cell] gives a line, and
     * lineWeights[slot][cell] is 3^k for the cell's slot k in that line.
     */
    public int [][] cellLines;

    public int [][] lineCells;

    /**
     * Scratch for computerMove and undoMove: the sums of one cell's lines before a trial move.
     */
    public int [] savedValues;

    /**
     * Base-3 code of each line: a cell in slot k adds player * 3^k. Player 1 filling all three
     * cells gives 1+3+9 = 13, and player 2 gives 2+6+18 = 26.
     */
    public int [] lineSums;

    public int [][] lineWeights;

    public int [] linesPerCell;

    public int tableIndex;

    public Board()
    {
        winPlayerOne = 1;

        winPlayerTwo = 2;

        drawResult = 3;

        moveCount = 0;

        winner = 0;

        winningLine = 0;

        symmetryMap =
            new int[]
                {0, 2, 1, 6, 8, 7, 3, 5, 4, 18, 20, 19, 24, 26,
                    25, 21, 23, 22, 9, 11, 10, 15, 17, 16, 12, 14, 13};

        mirrorMap =
            new int[]
                {0, 9, 18, 0, 12, 21, 0, 15, 24, 1, 0, 19, 4, 0,
                    22, 7, 0, 25, 2, 11, 0, 5, 14, 0, 8, 17, 0};

        cellLines = new int[49][3];

        lineCells = new int[147][27];

        savedValues = new int[14];

        lineSums = new int[49];

        lineWeights = new int[147][27];

        linesPerCell = new int[27];

        cellOwner = new int[27];

        moveCounts = new int[]{0, 0, 0};

        moveHistory = new int[][]{new int[201], new int[201], new int[201]};

        scoreTable =
            new int[]
                {0, 5, -5, 17, 10, 3, -17, -3, -10, 5, 2, 0, 10,
                    75002,
                    0, -3, 0, 0, -5, 0, -2, 3, 0, 0, -10, 0, -75002};

        lineTable =
            new int[]
                {1, 10, 19, 1, 4, 7, 1, 13, 25, 1, 2, 3, 1, 11,
                    21, 1, 5, 9, 1, 14, 27,
                    10, 13, 16, 10, 11, 12, 10, 14, 18,
                    19, 13, 7, 19, 22, 25, 19, 11, 3, 19, 20, 21, 19,
                    14, 9, 19, 23, 27,
                    4, 13, 22, 4, 5, 6, 4, 14, 24,
                    13, 14, 15, 22, 14, 6, 22, 23, 24,
                    7, 16, 25, 7, 5, 3, 7, 14, 21, 7, 8, 9, 7, 17, 27,
                    16, 14, 12, 16, 17, 18,
                    25, 14, 3, 25, 23, 21, 25, 17, 9, 25, 26, 27,
                    2, 11, 20, 2, 5, 8, 2, 14, 26,
                    11, 14, 17, 20, 14, 8, 20, 23, 26, 5, 14, 23, 8, 17, 26,
                    3, 12, 21,
                    3, 6, 9, 3, 15, 27, 12, 15, 18, 21, 15, 9, 21, 24,
                    27, 6, 15, 24, 9, 18, 27};

        tableIndex = 0;

        reset();

        // lineTable lists 49 lines of three 1-based cells; subtracting 1 gives cell indices 0..26.
        for (int i = 0; i < 49; i++)
            for (int j = 0; j < 3; j++)

                cellLines[i][j] = lineTable[tableIndex++] - 1;

        // Inverts cellLines. For cell i, pos counts the lines found so far, and each find records
        // the line and 3 raised to the cell's slot.
        for (int i = 0; i < 27; i++)
        {
            int pos = 0;

            for (int j = 0; j < 49; j++)
                for (int k = 0; k < 3; k++)
                {
                    if (cellLines[j][k] == i)
                    {
                        lineCells[pos][i] = j;

                        lineWeights[pos][i] = (int)Math.pow(3, k);

                        pos++;
                    }
                }

            linesPerCell[i] = pos;
        }
    }

    public void reset()
    {
        for (int i = 0; i < 27; i++)
            cellOwner[i] = 0;

        for (int i = 0; i < 49; i++)
            lineSums[i] = 0;

        winner = 0;

        moveCounts[1] = 0;

        moveCounts[2] = 0;

        moveCount = 0;

        winningLine = 0;
    }

    public void undoMove(int cell)
    {
        cellOwner[cell] = 0;

        // Restores only lineSums and cellOwner from savedValues, so it pairs with computerMove's
        // trial writes, not with makeMove; winner, moveCount and moveHistory stay as they are.
        for (int i = 0; i < linesPerCell[cell]; i++)
            lineSums[lineCells[i][cell]] = savedValues[i];
    }

    public void makeMove(int cell, int player)
    {
        for (int i = 0; i < linesPerCell[cell]; i++)
        {
            int l = lineCells[i][cell];

            // Example: player 2 in slot 1 of a line adds 2*3 = 6.
            lineSums[l] += player * lineWeights[i][cell];

            moveHistory[player][moveCounts[player]] = lineSums[l];

            moveCounts[player]++;

            // If one move completes two lines, the later one in this loop stays in winningLine.
            if (lineSums[l] == 13)
            {
                winner = winPlayerOne;

                winningLine = l;
            }

            if (lineSums[l] == 26)
            {
                winner = winPlayerTwo;

                winningLine = l;
            }
        }

        cellOwner[cell] = player;

        moveCount++;

        // A full board counts as a draw only when the 27th move did not win.
        if (moveCount == 27 && winner == 0)
            winner = drawResult;
    }

    public void updateScores(int player)
    {
        int s, ms;

        for (int i = 0; i < moveCounts[player]; i++)
        {
            s = moveHistory[player][i];

            // Each recorded sum raises the score at its symmetryMap entry and lowers its own.
            // mirrorMap adds a second entry for each, where 0 means none.
            scoreTable[symmetryMap[s]]++;

            ms = mirrorMap[symmetryMap[s]];

            if (ms != 0)

                scoreTable[ms]++;

            scoreTable[s]--;

            ms = mirrorMap[s];

            if (ms != 0)

                scoreTable[ms]--;
        }
    }
}
