/**
 * Strategies are ordered by fitness, lowest first. Equal fitness compares as 0 even when the
 * actions differ.
 */
public class Strategy implements Comparable 
{
  public static final int STRATEGY_LENGTH= 243;
  /**
   * A character's index in this string is the action number.
   */
  public static final String actionCodes="0123456";

	private int size;
	private int[] actions;
	private StringBuilder sb;
  private double fitness;

  //=============================================================
  // Generate a Strategy object from input string:
  public Strategy(String strategyString)
  {
    // Character.digit gives -1 for a non-digit, so only strings accepted by valid() should be
    // passed here.
    this.size = strategyString.length();

    actions = new int[size];
    sb = new StringBuilder(strategyString);

		for (int i = 0; i < this.size; i++) 
		{
      int actionCode = Character.digit(strategyString.charAt(i), 10);
			this.actions[i] = actionCode;
    } 

    fitness = 0.0;
  }

  //==================================================
  // Generate random Strategy object of standard length
  public Strategy()
  {
    // Create strategy with a random action in each cell
    this(STRATEGY_LENGTH);
  }

  //===================================================
  // Generate random Strategy object of specified length
  public Strategy(int length)
  {
    this.size = length;

    actions = new int[size];
    sb = new StringBuilder(size);

		for (int i = 0; i < this.size; i++) 
		{
      // sb and actions always describe the same strategy: sb.charAt(i) is the code for actions[i].
      // Every mutator updates both.
      int action = RobbyWorld.randomAction();
			this.actions[i] = action;
      sb.append(actionCodes.charAt(action));
    } 

    fitness = 0.0;
  }

  //===========================================================
  // Generate a copy of the input strategy (copy constructor):
  public Strategy(Strategy s)
  {
    this.size = s.size;

    actions = new int[size];
    sb = new StringBuilder(size);

		for (int i = 0; i < this.size; i++) 
		{
      this.actions[i] = s.actions[i];
      sb.append( s.sb.charAt(i) );
    } 

    fitness = s.fitness;
  }

  //======================================
  public static boolean valid( String s )
  {
    // A valid strategy has exactly STRATEGY_LENGTH characters, each one an action code.
    if ( s.length() != STRATEGY_LENGTH )
      return false;

    for( int i = 0; i < STRATEGY_LENGTH; i++ )
    {
      if( actionCodes.indexOf( s.charAt(i) ) == -1 )
        return false;
    }

    return true;
  }

  //===========================================================
  // Return a copy of this strategy (uses the copy constructor):
  public Strategy copy()
  {
    return new Strategy(this);
  }

  //======
	public String toString()
	{
		return sb.toString();
	}

  //=================================================
  public int getAction( int nDx )
  {
    return actions[nDx];
  }

  public int size()
  {
    return size;
  }

  //=======================
  @Override
  public int compareTo(Object obj)
  {
    Strategy other = (Strategy)obj;
    if (this.fitness < other.fitness)
      return -1;
    if (this.fitness > other.fitness)
      return 1;
    return 0;
  }

  //===================================================
  // Change action for a specific state in the strategy:
  public void change( int nDx, int newAction )
  {
	  // newAction must be 0..6, or charAt throws.
	  sb.setCharAt(nDx, (actionCodes.charAt(newAction)));
	  actions[nDx] = newAction;
  }

  //=========================================================
  // Modify a specific position of the strategy with a string: 
  // Compute the index, set the new action and show the result.
  public void modify( String percept, int newAction )
  {
    int nDx = RobbyWorld.perceptToCode( percept );

	  sb.setCharAt(nDx, (actionCodes.charAt(newAction)));
	  actions[nDx] = newAction;

    show( percept );
  }

  //=====================================================
  // Write out the action for each possible perceptCode: 
	public void show()
	{
    System.out.println("      North  South  East   West   Here      Action");
    System.out.println("------------------------------------------------------");
		for (int i = 0; i < this.size; i++) 
			show(i);
  }

  //========================
	public void show( int nDx )
	{
    // Out-of-range codes are reported to stderr and otherwise ignored.
    if ((nDx < 0) || (nDx >= this.size))
    {
      System.err.printf("Invalid percept code: %d\n", nDx);
      return;
    }
    int action = actions[nDx];

    System.out.printf("%3d:  %s   %s\n", nDx, RobbyWorld.codeToString(nDx), 
                         RobbyWorld.actionNames[action]);
  }

  //======================================
	public void show( String percept )
	{
    if( percept.length() != 5 )
    {
      System.err.printf("Invalid percept: %s\n", percept);
      return;
    }

    show( RobbyWorld.perceptToCode( percept ) );
  }

  //=======================
  public double getFitness()
  {
    return fitness;
  }

  //==================================
  public void updateFitness( double f )
  {
    fitness = f;
  }

  //==================================================
  // For each state in strategy: (maybe) mutate action.
  public boolean mutate(double mutationRate) 
  {
    // Each position mutates independently with probability mutationRate. The method returns true
    // if at least one position changed.
    boolean hasChanged = false;
		for (int nDx = 0; nDx < this.size; nDx++) 
		{
      // flip a coin to see whether to mutate
      if( RobbyWorld.flipCoin(mutationRate) )
      {
        // choose a random, different action:
        int oldAction = this.actions[nDx];
        // Starting equal to the old action forces at least one draw, and the loop repeats until
        // the new action differs.
        int newAction = this.actions[nDx];

        while( newAction == oldAction )
          newAction = RobbyWorld.randomAction();

        this.actions[nDx] = newAction;
	      sb.setCharAt(nDx, (actionCodes.charAt(this.actions[nDx])));
        hasChanged = true;
      }
    }
    return hasChanged;
  }

  //============================================================
  // Swap actions between this and the input strategy on the shorter
  // side of crossoverPoint. Assumes both strategies have the same length.
  public void crossover( Strategy b, int crossoverPoint)
  {
    // Swapping the prefix [0, p) or the suffix [p, size) yields the same two children, only with a
    // and b exchanged. The shorter side is chosen, e.g. 50 swaps instead of 193 when p = 50 and
    // size = 243. Fitness values are left unchanged.
    Strategy a = this;
    assert a.size == b.size : "strategies differ in size";
    // These assertions run only when assertions are enabled with -ea.
    assert crossoverPoint > 0 && crossoverPoint < a.size : "bad crossover point";

    // Construct the two new strategies in place

    if (crossoverPoint < (a.size)/2)  
    {
      for (int i = 0; i < crossoverPoint; i++)  
      {
        // Swap elements from start up to crossoverPoint:
        int temp = a.actions[i];
        a.actions[i] = b.actions[i];
        b.actions[i] = temp;

        char tempChar = a.sb.charAt(i);
        a.sb.setCharAt(i, b.sb.charAt(i));
        b.sb.setCharAt(i, tempChar);
      }
    } 
    else 
    {
      for (int i = crossoverPoint; i < a.size; i++) 
      {
        // Swap elements from crossoverPoint to end:
        int temp = a.actions[i];
        a.actions[i] = b.actions[i];
        b.actions[i] = temp;

        char tempChar = a.sb.charAt(i);
        a.sb.setCharAt(i, b.sb.charAt(i));
        b.sb.setCharAt(i, tempChar);
      }
    }
  }
}
