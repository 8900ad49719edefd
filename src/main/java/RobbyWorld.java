import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Objects;
import java.util.concurrent.ThreadLocalRandom;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Robby's world in its own window: a grid of sites, some holding a can, with wall all around it,
 * and the robot on one of the sites. The actions, percepts and strategy runs all act on it.
 */
public class RobbyWorld extends JFrame
{
  private static final int EMPTY = 0;
  private static final int CAN   = 1;
  private static final int WALL  = 2;

  /**
   * Indexed by site value; all of one width so that they line up in Strategy.show's table.
   */
  public static final String[] perceptNames = { "Empty", "Can  ", "Wall " };

  /**
   * Indexed by action number, in the order of Strategy.actionCodes.
   */
  public static final String[] actionNames = { "move north", "move south", "move east",
      "move west", "stay put", "grab can", "random move" };

  // Pixels: the side of a site and the width of the wall band around the grid
  private static final int CELL   = 50;
  private static final int MARGIN = 25;

  public static Strategy strategyM = makeStrategyM();

  /**
   * The best strategy after 2934 generations of RobbyGA at its default settings.
   */
  private static final String STRATEGY_G =
      "655355153250251251053356336154152155150026620152652155256352250252252263056354251"
      + "050053051253253652056353265106100152061256626613350065001055266250625054054030650"
      + "351355153250353613354356531150151154122360163313352104406564154161425662356434455";

  /**
   * The first five entries of Robby.strategyNames, in that order.
   */
  public Strategy[] strategyList;

  /**
   * While true the window shows no grid (set while the GA evolves).
   */
  public boolean blank = false;

  private int rows;
  private int cols;
  private Board board;

  private volatile boolean running = false;
  private int stepsRun = 0;

  //=============================================================
  // The sites and the robot's place on them. The shown world keeps
  // one; evaluate() plays each session on a fresh one of its own.
  private static class Board
  {
    private int[][] sites;
    private int row, col;

    private Board( int rows, int cols )
    {
      sites = new int[rows][cols];
    }

    // Outside the grid is wall
    private int site( int r, int c )
    {
      if (r < 0 || r >= sites.length || c < 0 || c >= sites[0].length)
        return WALL;
      return sites[r][c];
    }

    private void randomizeCans( double density )
    {
      for (int[] siteRow : sites)
        for (int c = 0; c < siteRow.length; c++)
          siteRow[c] = flipCoin(density) ? CAN : EMPTY;
    }

    private void moveToRandomLocation()
    {
      row = ThreadLocalRandom.current().nextInt(sites.length);
      col = ThreadLocalRandom.current().nextInt(sites[0].length);
    }

    // The percept North, South, East, West, Here read as base 3
    private int perceptCode()
    {
      return (((site(row - 1, col) * 3 + site(row + 1, col)) * 3 + site(row, col + 1)) * 3
              + site(row, col - 1)) * 3 + site(row, col);
    }

    // Carry out an action and return its reward
    private int perform( int action )
    {
      if (action == 6)
        action = ThreadLocalRandom.current().nextInt(4);
      if (action == 4)
        return 0;
      if (action == 5)
      {
        if (sites[row][col] != CAN)
          return -1;
        sites[row][col] = EMPTY;
        return 10;
      }
      int r = row + (action == 0 ? -1 : action == 1 ? 1 : 0);
      int c = col + (action == 2 ? 1 : action == 3 ? -1 : 0);
      if (site(r, c) == WALL)
        return -5;
      row = r;
      col = c;
      return 0;
    }
  }

  //=============================================================
  // Draws the wall band, the grid, the cans and the robot
  private class WorldView extends JPanel
  {
    protected void paintComponent( Graphics g )
    {
      super.paintComponent(g);
      if (blank)
        return;

      g.setColor(Color.DARK_GRAY);
      g.fillRect(0, 0, getWidth(), getHeight());
      g.setColor(Color.WHITE);
      g.fillRect(MARGIN, MARGIN, cols * CELL, rows * CELL);

      for (int r = 0; r < rows; r++)
      {
        for (int c = 0; c < cols; c++)
        {
          int x = MARGIN + c * CELL;
          int y = MARGIN + r * CELL;
          g.setColor(Color.LIGHT_GRAY);
          g.drawRect(x, y, CELL, CELL);
          if (board.site(r, c) == CAN)
          {
            g.setColor(Color.RED);
            g.fillOval(x + CELL / 2, y + CELL / 2, CELL / 3, CELL / 3);
          }
          if (r == board.row && c == board.col)
          {
            g.setColor(Color.BLUE);
            g.fillRoundRect(x + 6, y + 6, CELL / 2, CELL / 2, 8, 8);
            g.setColor(Color.WHITE);
            g.fillOval(x + 11, y + 12, 5, 5);
            g.fillOval(x + 21, y + 12, 5, 5);
          }
        }
      }
    }
  }

  //=============================================================
  // Build a world of the given size and show it
  public RobbyWorld( int rows, int cols )
  {
    this.rows = rows;
    this.cols = cols;
    board = new Board(rows, cols);

    Strategy strategyG = new Strategy(STRATEGY_G);
    Strategy modifiedG = strategyG.copy();
    for (int code = 0; code < Strategy.STRATEGY_LENGTH; code++)
    {
      if (code % 3 == CAN)
        modifiedG.change(code, 5);
    }
    strategyList = new Strategy[] { strategyM, strategyG, modifiedG,
        new Strategy("6".repeat(Strategy.STRATEGY_LENGTH)),
        new Strategy("2".repeat(Strategy.STRATEGY_LENGTH)) };

    WorldView view = new WorldView();
    view.setPreferredSize(new Dimension(cols * CELL + 2 * MARGIN, rows * CELL + 2 * MARGIN));
    view.setFocusable(false);
    add(view);

    setTitle("Robby's World");
    setDefaultCloseOperation(EXIT_ON_CLOSE);
    pack();
    setVisible(true);
  }

  //=============================================================
  // Strategy M: grab a can that is here, else move to a can to the
  // North, South, East or West (first found), else a random move.
  private static Strategy makeStrategyM()
  {
    StringBuilder sb = new StringBuilder();
    for (int code = 0; code < Strategy.STRATEGY_LENGTH; code++)
    {
      String percept = codeToPercept(code);
      int action = percept.charAt(4) == '1' ? 5 : percept.indexOf('1');
      sb.append(action == -1 ? 6 : action);
    }
    return new Strategy(sb.toString());
  }

  //======================================
  // Percepts and their codes
  public String getPercept()
  {
    return codeToPercept(board.perceptCode());
  }

  public static int perceptToCode( String percept )
  {
    return Integer.parseInt(percept, 3);
  }

  public static String codeToPercept( int code )
  {
    String s = Integer.toString(code, 3);
    return "00000".substring(s.length()) + s;
  }

  // The five site names in the 7-character columns of Strategy.show
  public static String codeToString( int code )
  {
    String percept = codeToPercept(code);
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < percept.length(); i++)
      sb.append(String.format("%-7s", perceptNames[percept.charAt(i) - '0']));
    return sb.toString();
  }

  public String codeToStringUniform( int code )
  {
    String[] sites = { "North", "South", "East", "West", "Here" };
    String percept = codeToPercept(code);
    StringBuilder sb = new StringBuilder(String.format("Percept %d (%s):", code, percept));
    for (int i = 0; i < sites.length; i++)
      sb.append(String.format("  %s %s", sites[i], perceptNames[percept.charAt(i) - '0'].trim()));
    return sb.toString();
  }

  //======================================
  // Random helpers
  public static int randomAction()
  {
    return ThreadLocalRandom.current().nextInt(actionNames.length);
  }

  public static boolean flipCoin( double p )
  {
    return ThreadLocalRandom.current().nextDouble() < p;
  }

  public static void pause( int ms )
  {
    try
    {
      Thread.sleep(ms);
    }
    catch (InterruptedException e)
    {
      Thread.currentThread().interrupt();
    }
  }

  //======================================
  // The actions on the shown world; each returns its reward
  private int act( int action )
  {
    int reward = board.perform(action);
    repaint();
    return reward;
  }

  public int north()  { return act(0); }
  public int south()  { return act(1); }
  public int east()   { return act(2); }
  public int west()   { return act(3); }
  public int stay()   { return act(4); }
  public int grab()   { return act(5); }
  public int random() { return act(6); }

  //======================================
  // Editing the shown world
  public void randomizeCans( double density )
  {
    board.randomizeCans(density);
    repaint();
  }

  public void moveToRandomLocation()
  {
    board.moveToRandomLocation();
    repaint();
  }

  public void go( int row, int col )
  {
    board.row = row;
    board.col = col;
    repaint();
  }

  public boolean isRobotAt( int row, int col )
  {
    return board.row == row && board.col == col;
  }

  public void toggleCan( int row, int col )
  {
    board.sites[row][col] = CAN - board.sites[row][col];
    repaint();
  }

  //======================================
  // The site under a mouse point; y is measured below the top inset
  public int getGridRow( double y )
  {
    return gridIndex(y, rows);
  }

  public int getGridColumn( double x )
  {
    return gridIndex(x - getInsets().left, cols);
  }

  private static int gridIndex( double pixel, int count )
  {
    int i = (int) Math.floor((pixel - MARGIN) / CELL);
    return (i < 0 || i >= count) ? -1 : i;
  }

  //=============================================================
  // A configuration file holds the robot's row and column, then one
  // line of 0 (empty) and 1 (can) for each row of the grid.
  public void saveConfig( String file )
  {
    try (PrintWriter out = new PrintWriter(new FileWriter(file)))
    {
      out.println(board.row + " " + board.col);
      for (int[] siteRow : board.sites)
      {
        for (int site : siteRow)
          out.print(site);
        out.println();
      }
      if (out.checkError())
        throw new IOException("write failed");
    }
    catch (IOException e)
    {
      JOptionPane.showMessageDialog(null, "Cannot save " + file + ": " + e.getMessage(),
          "ERROR", JOptionPane.WARNING_MESSAGE);
    }
  }

  //==============================================================
  // The world changes only when the whole file has been read well.
  public void loadConfig( String file )
  {
    Board loaded = new Board(rows, cols);
    try (BufferedReader in = new BufferedReader(new FileReader(file)))
    {
      String[] robot = Objects.toString(in.readLine(), "").trim().split("\\s+");
      loaded.row = Integer.parseInt(robot[0]);
      loaded.col = Integer.parseInt(robot[robot.length - 1]);
      if (robot.length != 2 || loaded.site(loaded.row, loaded.col) == WALL)
        throw new IOException("bad robot location");
      for (int[] siteRow : loaded.sites)
      {
        String line = Objects.toString(in.readLine(), "").trim();
        if (!line.matches("[01]{" + cols + "}"))
          throw new IOException("bad row \"" + line + "\"");
        for (int c = 0; c < cols; c++)
          siteRow[c] = line.charAt(c) - '0';
      }
    }
    catch (IOException | NumberFormatException e)
    {
      JOptionPane.showMessageDialog(null, "Cannot load " + file + ": " + e.getMessage(),
          "ERROR", JOptionPane.WARNING_MESSAGE);
      return;
    }
    board = loaded;
    repaint();
  }

  //=============================================================
  // Run up to steps actions of s on the shown world, pausing ms
  // between them; setRunning(false) ends the run early.
  public int runStrategy( Strategy s, int steps, int ms )
  {
    running = true;
    int total = 0;
    for (stepsRun = 0; running && stepsRun < steps; stepsRun++)
    {
      total += act(s.getAction(board.perceptCode()));
      pause(ms);
    }
    running = false;
    return total;
  }

  public int stepsRun()
  {
    return stepsRun;
  }

  public boolean isRunning()
  {
    return running;
  }

  public void setRunning( boolean running )
  {
    this.running = running;
  }

  //=============================================================
  // Fitness: the mean total reward over sessions of 200 actions, each
  // on a fresh random world of this size with cans at density 0.5.
  // The shown world is left alone, so two threads may evaluate at once.
  public double evaluate( Strategy s, int sessions )
  {
    long total = 0;
    for (int i = 0; i < sessions; i++)
    {
      Board session = new Board(rows, cols);
      session.randomizeCans(0.5);
      session.moveToRandomLocation();
      for (int step = 0; step < 200; step++)
        total += session.perform(s.getAction(session.perceptCode()));
    }
    return (double) total / sessions;
  }
}
