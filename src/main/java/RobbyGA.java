import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Arrays;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Robby's genetic algorithm: a population of strategies, each scored with RobbyWorld.evaluate,
 * evolved generation after generation by elitism, crossover and mutation.
 */
public class RobbyGA
{
  /**
   * Evolve appends one line a generation here, and the best strategy when it stops.
   */
  public static final String LOG_FILE = "robby-ga.log";

  // Sessions of 200 actions that a strategy's fitness is averaged over
  private static final int SESSIONS = 100;

  // Pause between the demo's steps, in ms
  private static final int DEMO_MS = 50;

  public int popSize;

  private volatile double crossoverRate;
  private volatile double mutationRate;
  private volatile double elitism;
  private volatile boolean evolving = false;

  // Sorted by Strategy.compareTo: the fittest is last
  volatile Strategy[] population;
  private int generation;

  private RobbyWorld world;
  private Robby robbyControls;

  //============================================
  public RobbyGA( int popSize, double crossoverRate, double mutationRate, RobbyWorld world )
  {
    this.world = world;
    setUp(popSize, crossoverRate, mutationRate, 0.0);
  }

  //============================================
  // A new random population, evaluated, and its report:
  public void initialize( int popSize, double crossoverRate, double mutationRate,
                          double elitism, GATextOutput out )
  {
    setUp(popSize, crossoverRate, mutationRate, elitism);
    reportCurrentFitness(out);
  }

  private void setUp( int popSize, double crossoverRate, double mutationRate, double elitism )
  {
    this.popSize = popSize;
    this.crossoverRate = crossoverRate;
    this.mutationRate = mutationRate;
    this.elitism = elitism;

    Strategy[] pop = new Strategy[popSize];
    for (int i = 0; i < popSize; i++)
      pop[i] = new Strategy();
    generation = 0;
    evaluate(pop);
  }

  //============================================
  // The rates take effect from the next generation:
  public void setCrossoverRate( double crossoverRate )
  {
    this.crossoverRate = crossoverRate;
  }

  public void setMutationRate( double mutationRate )
  {
    this.mutationRate = mutationRate;
  }

  public void setElitism( double elitism )
  {
    this.elitism = elitism;
  }

  public boolean isEvolving()
  {
    return evolving;
  }

  public void setEvolving( boolean evolving )
  {
    this.evolving = evolving;
  }

  public void setControlPanel( Robby controls )
  {
    this.robbyControls = controls;
  }

  //=============================================================
  // Evolve until setEvolving(false), reporting each generation on
  // out and in the log file; then show the world's grid again.
  public void evolve( GATextOutput out ) throws IOException
  {
    evolving = true;
    try (Writer log = new FileWriter(LOG_FILE, true))
    {
      while (evolving)
      {
        nextGeneration();
        report(fitnessLine(), out, log);
      }
      report("Best strategy: " + getCurrentBestStrategy(), out, log);
    }
    finally
    {
      evolving = false;
      world.blank = false;
      world.repaint();
    }
  }

  private void report( String line, GATextOutput out, Writer log ) throws IOException
  {
    out.println(line);
    log.write(line + System.lineSeparator());
    log.flush();
  }

  //=============================================================
  // The fittest fraction elitism passes unchanged; the rest are the
  // children of parents chosen with a bias to fitness, crossed with
  // probability crossoverRate at a random point and mutated.
  private void nextGeneration()
  {
    Strategy[] parents = population;
    Strategy[] next = new Strategy[popSize];
    int elite = (int) Math.round(elitism * popSize);

    for (int i = 0; i < elite; i++)
      next[i] = parents[popSize - 1 - i];

    for (int i = elite; i < popSize; i += 2)
    {
      Strategy a = select(parents).copy();
      Strategy b = select(parents).copy();
      if (RobbyWorld.flipCoin(crossoverRate))
        a.crossover(b, ThreadLocalRandom.current().nextInt(1, Strategy.STRATEGY_LENGTH));
      a.mutate(mutationRate);
      b.mutate(mutationRate);
      next[i] = a;
      if (i + 1 < popSize)
        next[i + 1] = b;
    }
    generation++;
    evaluate(next);
  }

  //=============================================================
  // Rank selection: the strategy of rank k (1 = least fit) is chosen
  // with weight k, out of a total of n(n+1)/2.
  private Strategy select( Strategy[] sorted )
  {
    int n = sorted.length;
    long r = ThreadLocalRandom.current().nextLong((long) n * (n + 1) / 2);
    return sorted[(int) ((Math.sqrt(8.0 * r + 1) - 1) / 2)];
  }

  // Score every strategy on the world, then sort, lowest first
  private void evaluate( Strategy[] pop )
  {
    Arrays.stream(pop).parallel().forEach(s -> s.updateFitness(world.evaluate(s, SESSIONS)));
    Arrays.sort(pop);
    population = pop;
  }

  //============================================
  // Reports:
  private String fitnessLine()
  {
    Strategy[] pop = population;
    double sum = 0.0;
    for (Strategy s : pop)
      sum += s.getFitness();
    return String.format("Generation %d: best fitness %.1f, mean %.1f",
                         generation, pop[pop.length - 1].getFitness(), sum / pop.length);
  }

  public void reportCurrentFitness( GATextOutput out )
  {
    out.println(fitnessLine());
  }

  public void showPop( GATextOutput out )
  {
    Strategy[] pop = population;
    out.println("Fitness of each strategy, best first:");
    for (int i = pop.length - 1; i >= 0; i--)
      out.println(String.format("%3d: %.1f", pop.length - i, pop[i].getFitness()));
  }

  public void showBest( GATextOutput out )
  {
    show("Best", getCurrentBestStrategy(), out);
  }

  public void showWorst( GATextOutput out )
  {
    show("Worst", population[0], out);
  }

  private void show( String which, Strategy s, GATextOutput out )
  {
    out.println(String.format("%s strategy (fitness %.1f):", which, s.getFitness()));
    out.println(s.toString());
  }

  public Strategy getCurrentBestStrategy()
  {
    Strategy[] pop = population;
    return pop[pop.length - 1];
  }

  //=============================================================
  // Demos: hand the strategy to the Robby panel and run it on a
  // fresh layout of the shown world; the reward is returned.
  public int demoBest( GATextOutput out )
  {
    return demo("best", getCurrentBestStrategy(), out);
  }

  public int demoWorst( GATextOutput out )
  {
    return demo("worst", population[0], out);
  }

  private int demo( String which, Strategy s, GATextOutput out )
  {
    // A copy, so that an edit on the Robby panel leaves the population alone
    robbyControls.currentStrategy = s.copy();
    robbyControls.updateStrategyDisplay();
    robbyControls.randomizeWorld();
    int reward = world.runStrategy(s, 200, DEMO_MS);
    out.println(String.format("Demo of the %s strategy: reward %d in %d steps",
                              which, reward, world.stepsRun()));
    return reward;
  }
}
