/*
 * Checks the world window and the Robby control panel of one program that is shared by all tests.
 * Buttons, keys, mouse events, the density slider and the strategy menu are driven as a user
 * drives them, and the results are read back through the world's methods and labels. Layouts are
 * compared as text written by saveConfig into a temporary directory. Because the world is shared,
 * each test sets the cans and the robot's site first. Dialogs that block are answered from the
 * test's thread while the call that opened them runs on a thread of its own.
 */
import java.awt.Point;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JSlider;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

class RobbyWorldTest
{
  static Program program;
  static RobbyWorld world;

  /**
   * JUnit gives each test a fresh temporary directory here.
   */
  @TempDir
  File dir;

  @BeforeAll
  static void start() throws InterruptedException
  {
    program = new Program();
    world = program.world;
  }

  @AfterAll
  static void stop()
  {
    program.close();
  }

  // The layout as a saved configuration: the robot's cell, then the rows
  private String layout() throws Exception
  {
    File f = new File(dir, "layout.txt");
    world.saveConfig(f.getPath());
    return Files.readString(f.toPath());
  }

  private long cans() throws Exception
  {
    // Skips the robot line and counts the '1' characters in the grid rows.
    return layout().lines().skip(1).flatMapToInt(String::chars).filter(c -> c == '1').count();
  }

  private void click( String button ) throws InterruptedException
  {
    Program.click(program.robby, button);
  }

  //=======================
  @Test
  void startOpensTheThreeWindows()
  {
    assertTrue(world.isShowing() && program.robby.isShowing() && program.gaPanel.isShowing());
    assertEquals("Robby Control Panel", program.robby.getTitle());
    assertEquals("GA Control Panel", program.gaPanel.getTitle());
  }

  @Test
  void buttonsMoveAndGrabWithTheirRewards() throws Exception
  {
    // An empty grid with the robot at (0, 0) and a can to its east; North then meets the wall at
    // -5 and the robot stays put.
    world.randomizeCans(0.0);
    world.go(0, 0);
    world.toggleCan(0, 1);
    click("N");
    assertEquals("Reward: -5", program.rewardText());
    click("E");
    assertEquals("Reward: 0", program.rewardText());
    assertTrue(world.isRobotAt(0, 1));
    assertTrue(Program.labels(program.robby).containsAll(List.of("Wall", "Can", "==>  grab can")));
    // The first grab empties the site for +10, so the second grab finds no can and costs -1.
    click("Grab");
    assertEquals("Reward: +10", program.rewardText());
    click("Grab");
    assertEquals("Reward: -1", program.rewardText());
    assertEquals(0, cans());
  }

  @Test
  void wallsAtEveryEdgeCostFiveAndHoldTheRobot()
  {
    // Board.site treats anything off the 10 by 10 grid as wall, and perform returns -5 without
    // moving.
    world.go(0, 0);
    assertEquals(-5, world.north());
    assertEquals(-5, world.west());
    world.go(9, 9);
    assertEquals(-5, world.south());
    assertEquals(-5, world.east());
    assertTrue(world.isRobotAt(9, 9));
    assertEquals(0, world.stay());
  }

  @Test
  void keysMoveGrabAndStay()
  {
    world.randomizeCans(0.0);
    world.go(5, 5);
    // The key bindings are expected to move up to (4, 5), then 'w' to (4, 4), and to grab with 'g'
    // and stay with a space.
    world.dispatchEvent(new KeyEvent(world, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_UP, KeyEvent.CHAR_UNDEFINED));
    assertTrue(world.isRobotAt(4, 5));
    world.dispatchEvent(new KeyEvent(world, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, 'w'));
    assertTrue(world.isRobotAt(4, 4));
    world.toggleCan(4, 4);
    world.dispatchEvent(new KeyEvent(world, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, 'g'));
    assertEquals("Reward: +10", program.rewardText());
    world.dispatchEvent(new KeyEvent(world, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, ' '));
    assertEquals("Reward: 0", program.rewardText());
  }

  // A point on the world window inside the given cell
  private Point cellPoint( int row, int col )
  {
    // Scans pixels until the world maps them to the cell; with a margin of 25 and cells of 50,
    // column 7 begins 375 pixels past the left inset.
    int x = 0, y = 0;
    while (x < 2000 && world.getGridColumn(x) != col)
      x++;
    while (y < 2000 && world.getGridRow(y) != row)
      y++;
    // getGridRow measures y below the top inset, so the inset is added back for the event, and 5
    // pixels moves the point inside the cell.
    return new Point(x + 5, y + world.getInsets().top + 5);
  }

  private void mouse( int id, Point p )
  {
    world.dispatchEvent(new MouseEvent(world, id, 0, 0, p.x, p.y, 1, false, MouseEvent.BUTTON1));
  }

  @Test
  void clickTogglesACanAndDragMovesTheRobot() throws Exception
  {
    world.randomizeCans(0.0);
    world.go(0, 0);
    Point cell = cellPoint(3, 7);
    mouse(MouseEvent.MOUSE_PRESSED, cell);
    mouse(MouseEvent.MOUSE_RELEASED, cell);
    mouse(MouseEvent.MOUSE_CLICKED, cell);
    assertEquals('1', layout().lines().skip(4).findFirst().get().charAt(7));

    // A press on the robot's cell and a release on another cell are expected to move the robot
    // there.
    mouse(MouseEvent.MOUSE_PRESSED, cellPoint(0, 0));
    mouse(MouseEvent.MOUSE_RELEASED, cellPoint(9, 2));
    assertTrue(world.isRobotAt(9, 2));
    // floor((0 - 25) / 50) = -1, so the top margin is no row; an int cast alone would give 0.
    assertEquals(-1, world.getGridRow(0));
    // The last pixel lies in the right wall band, past column 9, so it maps to -1.
    assertEquals(-1, world.getGridColumn(world.getWidth() - 1));
  }

  @Test
  void densitySliderAndRandomConfig() throws Exception
  {
    JSlider density = Program.all(program.robby, JSlider.class).get(0);
    // At 100 every site of the 100 holds a can.
    density.setValue(100);
    assertEquals(100, cans());
    density.setValue(0);
    assertEquals(0, cans());
    density.setValue(50);
    click("Random config");
    // At density 0.5 a count outside 20 to 80 out of 100 sites is very unlikely.
    assertTrue(cans() > 20 && cans() < 80);
  }

  // The shown dialog's pane whose message holds text, or null
  private static JOptionPane pane( String text )
  {
    for (Window w : Window.getWindows())
      if (w instanceof JDialog && w.isShowing())
        for (JOptionPane pane : Program.all((JDialog) w, JOptionPane.class))
          if (pane.getMessage().toString().contains(text))
            return pane;
    return null;
  }

  // Waits for the dialog whose message holds text, gives it input (null: none) and closes it
  // until done, as a close that comes before the dialog blocks is lost; returns its message
  private static String answer( String text, Object input, BooleanSupplier done ) throws Exception
  {
    Program.waitFor(() -> pane(text) != null);
    JOptionPane shown = pane(text);
    Window dialog = SwingUtilities.getWindowAncestor(shown);
    if (input != null)
      SwingUtilities.invokeAndWait(() -> shown.setInputValue(input));
    // Up to 50 tries, 100 ms apart, so about five seconds.
    for (int i = 0; i < 50 && !done.getAsBoolean(); i++)
    {
      SwingUtilities.invokeLater(dialog::dispose);
      Thread.sleep(100);
    }
    return shown.getMessage().toString();
  }

  // Runs the load on its own thread, as the dialog blocks it, and returns the message shown
  private String loadReported( String file ) throws Exception
  {
    // A failed load shows a modal dialog that blocks its caller, so it runs off the test's thread.
    Thread load = new Thread(() -> world.loadConfig(file));
    load.start();
    // Every message contains the empty string, so the first dialog shown is taken.
    return answer("", null, () -> !load.isAlive());
  }

  @Test
  void saveAndLoadRoundTripAndBadFilesLeaveTheWorld() throws Exception
  {
    world.randomizeCans(0.5);
    world.go(2, 3);
    String saved = layout();
    File file = new File(dir, "saved.txt");
    Files.writeString(file.toPath(), saved);
    world.randomizeCans(1.0);
    world.go(7, 7);
    world.loadConfig(file.getPath());
    assertEquals(saved, layout());
    assertTrue(world.isRobotAt(2, 3));

    File missing = new File(dir, "missing.txt");
    // FileReader fails on the missing file, and the message names it.
    assertTrue(loadReported(missing.getPath()).contains("missing.txt"));
    // The robot line parses, but "0101" fails the check for ten digits of 0 and 1, and that row
    // goes into the message.
    Files.writeString(file.toPath(), "1 1\n0101\n");
    assertTrue(loadReported(file.getPath()).contains("0101"));
    // The board is replaced only after the whole file reads well, so the world is unchanged.
    assertEquals(saved, layout());
  }

  @Test
  void menuShowsEachStrategy()
  {
    Robby robby = program.robby;
    JTextArea shown = Program.all(robby, JTextArea.class).get(0);
    for (int i = 0; i < Robby.strategyNames.length; i++)
    {
      // The first five menu entries are the same objects as strategyList.
      robby.strategyMenu.setSelectedIndex(i);
      if (i < 5)
        assertSame(world.strategyList[i], robby.currentStrategy);
      // Five sites with three values each give 3^5 = 243 percepts.
      assertEquals(243, robby.currentStrategy.size());
      assertEquals(robby.currentStrategy.toString(), shown.getText());
    }
    // After the loop, the last menu entry is the GA's current best strategy.
    assertSame(program.gaPanel.ga.getCurrentBestStrategy(), robby.currentStrategy);
    assertEquals("2".repeat(243), world.strategyList[4].toString());
  }

  @Test
  void perceptsAndTheirCodes()
  {
    world.randomizeCans(0.0);
    // At (0, 0) with cans here and east: North wall 2, South empty 0, East can 1, West wall 2,
    // Here can 1.
    world.go(0, 0);
    world.toggleCan(0, 0);
    world.toggleCan(0, 1);
    assertEquals("20121", world.getPercept());
    assertEquals(0, RobbyWorld.perceptToCode("00000"));
    // Base 3: "00012" is 1 × 3 + 2 = 5, and "22222" is 3^5 - 1 = 242.
    assertEquals(5, RobbyWorld.perceptToCode("00012"));
    assertEquals(242, RobbyWorld.perceptToCode("22222"));
    assertEquals("00012", world.codeToPercept(5));
    assertEquals("Percept 5 (00012):  North Empty  South Empty  East Empty  West Can  Here Wall",
                 world.codeToStringUniform(5));
  }

  @Test
  void viewEditAndNewAreOnThePanelAndNewAcceptsOnlyAFullStrategy()
  {
    List<String> buttons = Program.all(program.robby, JButton.class).stream().map(JButton::getText).toList();
    assertTrue(buttons.containsAll(List.of("View/Edit", "New")));
    assertTrue(Strategy.valid(world.strategyList[1].toString()));
    assertFalse(Strategy.valid("123"));
  }

  @Test
  void viewEditRefusesWhatIsNoPercept() throws Exception
  {
    String before = program.robby.currentStrategy.toString();
    for (String input : new String[] { "1234", "-1111" })
    {
      Thread edit = new Thread(() -> assertDoesNotThrow(() -> click("View/Edit")));
      edit.start();
      // Disposing stops once the Invalid dialog appears or the edit thread ends.
      answer("Percept:", input, () -> pane("Invalid") != null || !edit.isAlive());
      assertEquals("Invalid input!", answer("Invalid", null, () -> !edit.isAlive()));
    }
    assertEquals(before, program.robby.currentStrategy.toString());
  }

  @Test
  void strategyMChoices()
  {
    // Traced through makeStrategyM: a can here grabs 5, else the index of the first '1' among
    // North 0, South 1, East 2, West 3; "01100" picks South before East, and "22000" has no can,
    // so 6.
    String[][] cases = { { "00001", "5" }, { "10000", "0" }, { "01100", "1" },
                         { "20110", "2" }, { "00010", "3" }, { "22000", "6" } };
    for (String[] c : cases)
      assertEquals(Integer.parseInt(c[1]), RobbyWorld.strategyM.getAction(RobbyWorld.perceptToCode(c[0])), c[0]);
  }

  @Test
  void stepRunAndStop() throws Exception
  {
    // Menu entry 0 is strategy M.
    program.robby.strategyMenu.setSelectedIndex(0);
    click("Step");
    Program.waitFor(() -> program.rewardText().startsWith("Reward"));
    assertEquals(1, world.stepsRun());
    click("Run");
    Program.waitFor(() -> world.isRunning() && world.stepsRun() > 2);
    click("Stop");
    Program.waitFor(() -> program.rewardText().contains("ran"));
    int steps = world.stepsRun();
    assertTrue(steps < 200);
    assertTrue(program.rewardText().endsWith("(ran " + steps + " steps)"));
    // runStrategy sets running itself, so with no pause and no stop it runs all 200 steps.
    world.runStrategy(RobbyWorld.strategyM, 200, 0);
    assertEquals(200, world.stepsRun());
  }

  @Test
  void evalShowsFitnessAndRanksTheStrategies() throws Exception
  {
    program.robby.strategyMenu.setSelectedIndex(0);
    click("Eval");
    Program.waitFor(() -> program.rewardText().startsWith("Fitness"));
    // "Fitness: " is nine characters, so the rest is the number.
    assertTrue(Double.parseDouble(program.rewardText().substring(9)) > 250);
    // Entry 3 always moves at random and entry 4 always moves east, paying -5 at the east wall;
    // 1000 sessions keep the noise small.
    double random = world.evaluate(world.strategyList[3], 1000);
    assertTrue(random < 100 && random > world.evaluate(world.strategyList[4], 1000));
  }

  @Test
  void strategyGBeatsMAndModifiedGGrabsWhereACanIsHere()
  {
    Strategy g = world.strategyList[1];
    assertTrue(world.evaluate(g, 2000) > world.evaluate(RobbyWorld.strategyM, 2000) + 50);
    for (int code = 0; code < 243; code++)
    {
      // The last base-3 digit is Here, so a percept ending in 1 is code % 3 == 1, where modifiedG
      // was set to grab.
      int expected = world.codeToPercept(code).endsWith("1") ? 5 : g.getAction(code);
      assertEquals(expected, world.strategyList[2].getAction(code));
    }
  }

  @Test
  void showAndModifyPrintTheTable()
  {
    PrintStream stdout = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    // show and modify print to System.out, so it is captured here and restored after.
    System.setOut(new PrintStream(printed));
    Strategy s = RobbyWorld.strategyM.copy();
    s.show();
    s.modify("00012", 4);
    System.setOut(stdout);
    String[] lines = printed.toString().split("\n");
    // Two header lines, one per percept for 243, and one line from modify.
    assertEquals(246, lines.length);
    // lines[7] is code 5, "00012": strategy M sees a can to the west and no can here, so it moves
    // west, in the same columns as the header.
    assertEquals(lines[0].indexOf("West"), lines[7].indexOf("Can"));
    assertEquals(lines[0].indexOf("Action"), lines[7].indexOf("move west"));
    assertEquals("  5:  Empty  Empty  Empty  Can    Wall      stay put", lines[245]);
    // Only the copy changes, so the shared strategy M keeps its action.
    assertEquals(4, s.getAction(5));
  }
}
