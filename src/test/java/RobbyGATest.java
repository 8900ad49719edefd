/*
 * Drives the RobbyGA behind the GA control panel of one program that is started once for all
 * tests. Most tests go through the panel's sliders and buttons, but evolve is also called straight
 * on the test's thread with an output that stops it after a set count of generations. Each test
 * first resets the population with the panel, so one test's evolution does not carry into the
 * next. The checks cover the initial report, copying without crossover, elitism, rising fitness,
 * the log file, the show reports and the demos.
 */
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.JComponent;
import javax.swing.JSlider;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class RobbyGATest
{
  /**
   * Shared by every test; only the population is reset between them.
   */
  static Program program;
  static RobbyGA ga;

  @BeforeAll
  static void start() throws InterruptedException
  {
    program = new Program();
    ga = program.gaPanel.ga;
  }

  @AfterAll
  static void stop()
  {
    program.close();
  }

  // Sets up a population as the panel's sliders and Initialize GA do it
  private void initialize( int popSize, int elitism, int crossover, int mutation ) throws Exception
  {
    slider("Population size").setValue(popSize);
    slider("Elitism").setValue(elitism);
    slider("Crossover rate").setValue(crossover);
    slider("Mutation rate").setValue(mutation);
    click("Initialize GA");
  }

  @BeforeEach
  void smallPopulation() throws Exception
  {
    initialize(30, 0, 100, 1);
  }

  private JSlider slider( String title )
  {
    // A slider is found by the title on its parent's border, not by its place in the panel.
    for (JSlider s : Program.all(program.gaPanel, JSlider.class))
      if (((TitledBorder) ((JComponent) s.getParent()).getBorder()).getTitle().equals(title))
        return s;
    throw new AssertionError(title);
  }

  private void click( String button ) throws InterruptedException
  {
    Program.click(program.gaPanel, button);
  }

  private List<String> lines()
  {
    return Program.all(program.gaPanel, JTextArea.class).get(0).getText().lines().toList();
  }

  private static Set<String> strategies()
  {
    // A set, so strategies that appear twice count once; tests compare membership only.
    return Arrays.stream(ga.population).map(Strategy::toString).collect(Collectors.toSet());
  }

  // Evolves on the test's thread and stops after the given number of generations
  private static void evolve( int generations ) throws Exception
  {
    // Each generation's fitness line reaches println, which clears evolving once the count is
    // reached; evolve checks the flag after the report, so exactly that many generations run
    // before the best strategy line.
    ga.evolve(new GATextOutput(5, 5)
    {
      int seen = 0;

      public void println( String line )
      {
        if (line.startsWith("Generation") && ++seen == generations)
          ga.setEvolving(false);
      }
    });
  }

  //=======================
  @Test
  void initializeUsesTheSliders() throws Exception
  {
    initialize(50, 10, 70, 2);
    assertEquals(50, ga.popSize);
    // The panel's text area is expected to hold only the generation 0 line that initialize
    // reports.
    assertEquals(1, lines().size());
    assertTrue(lines().get(0).startsWith("Generation 0: best fitness"));
  }

  @Test
  void crossoverRateZeroFromTheSliderLeavesCopiesOfTheParents() throws Exception
  {
    // With crossover and mutation at 0 and no elite, every child is a copy of a selected parent,
    // so no new string can appear.
    Set<String> parents = strategies();
    slider("Crossover rate").setValue(0);
    slider("Mutation rate").setValue(0);
    evolve(1);
    assertTrue(parents.containsAll(strategies()));
  }

  @Test
  void elitismKeepsTheBestUnchangedAndThePopulationItsSize() throws Exception
  {
    slider("Elitism").setValue(10);
    slider("Mutation rate").setValue(200);
    // evaluate stores a new array in population, so this old sorted array stays as it was.
    Strategy[] before = ga.population;
    evolve(1);
    assertEquals(30, ga.population.length);
    Set<String> after = strategies();
    // The three fittest of the old 30 are at indexes 27 to 29; the elite copies them by reference,
    // so their strings are unchanged.
    for (int i = 27; i < 30; i++)
      assertTrue(after.contains(before[i].toString()));
    // Rank selection gives the least fit a weight of 1 out of 30 × 31 / 2 = 465 per draw, and any
    // child copied from it is expected to be changed by the high mutation.
    assertFalse(after.contains(before[0].toString()));
  }

  @Test
  void evolvingRaisesTheBestFitness() throws Exception
  {
    double start = ga.getCurrentBestStrategy().getFitness();
    evolve(80);
    assertTrue(ga.getCurrentBestStrategy().getFitness() > start);
  }

  @Test
  void evolveAndStopFromThePanel() throws Exception
  {
    // The log is appended to, so its size now marks where this run's lines begin.
    long logged = Files.exists(Path.of(RobbyGA.LOG_FILE)) ? Files.size(Path.of(RobbyGA.LOG_FILE)) : 0;
    click("Evolve");
    // The first line is the generation 0 report, so more than three lines means several
    // generations have run.
    Program.waitFor(() -> lines().size() > 3);
    assertTrue(program.world.blank);
    assertFalse(Program.all(program.gaPanel, javax.swing.JButton.class).get(0).isEnabled());
    click("Stop");
    Program.waitFor(() -> Program.all(program.gaPanel, javax.swing.JButton.class).get(0).isEnabled());
    assertFalse(program.world.blank);
    List<String> shown = lines();
    String log = Files.readString(Path.of(RobbyGA.LOG_FILE)).substring((int) logged);
    // Every shown line after the generation 0 report, which initialize prints only to the panel,
    // must be in the log, each ending with the line separator.
    assertEquals(String.join(System.lineSeparator(), shown.subList(1, shown.size())) + System.lineSeparator(), log);
    assertTrue(shown.get(shown.size() - 1).endsWith(ga.getCurrentBestStrategy().toString()));
  }

  @Test
  void showPopulationBestAndWorst() throws Exception
  {
    click("Show population");
    // showPop numbers from the best down, so its last line is rank 30, population[0], padded by
    // %3d.
    assertEquals(" 30: " + String.format("%.1f", ga.population[0].getFitness()), lines().get(lines().size() - 1));
    click("Show best");
    assertEquals(ga.getCurrentBestStrategy().toString(), lines().get(lines().size() - 1));
    click("Show worst");
    assertEquals(ga.population[0].toString(), lines().get(lines().size() - 1));
  }

  @Test
  void demosPlayOnTheWorldAndTheRobbyPanel() throws Exception
  {
    for (String which : new String[] { "best", "worst" })
    {
      Strategy shown = which.equals("best") ? ga.getCurrentBestStrategy() : ga.population[0];
      click("Demo " + which);
      // demo hands the panel a copy, so strings are compared, not identity; 200 steps at 50 ms
      // would take ten seconds, so the run is stopped here.
      Program.waitFor(() -> program.world.isRunning() && program.robby.currentStrategy.toString().equals(shown.toString()));
      program.world.setRunning(false);
      // The demo line is printed only after runStrategy returns.
      Program.waitFor(() -> lines().get(lines().size() - 1).startsWith("Demo of the " + which));
      Program.waitFor(() -> program.rewardText().startsWith("Reward"));
    }
  }
}
