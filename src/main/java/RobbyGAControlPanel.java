/*
 * Builds a Swing window that drives a RobbyGA: sliders on the left set population size, elitism,
 * crossover rate and mutation rate, a column of buttons in the center triggers GA actions, and
 * results are written to a GATextOutput on the right. One ControlPanelListener receives every
 * button and slider event and tells them apart by comparing the event source with each component.
 * Evolve, Demo best and Demo worst run on their own threads. These threads disable all sliders and
 * every button except Stop, then enable them again when the GA call returns. The demo threads pass
 * their fitness to the object given to setRobbyControls, so it has to be set before a demo runs.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Put together a user interface for controlling Robby's GA. 
 */
public class RobbyGAControlPanel extends JFrame 
{

  /**
   * Background colors for the four slider groups, given as RGB triples.
   */
  private static final Color LemonChiffon = new Color( 255, 250, 205 );
  private static final Color Honeydew     = new Color( 240, 255, 240 );
  private static final Color MistyRose    = new Color( 255, 228, 225 );
  private static final Color MintCream    = new Color( 245, 255, 250 );

  private RobbyWorld world;
  /**
   * Created by the constructor with values that match the sliders' starting positions.
   */
  public  RobbyGA ga;
  /**
   * Stays null until setRobbyControls is called.
   */
  private Robby robbyControls;

	private GAButton  evolveButton;
	private GAButton  stopButton;
	private GAButton  initButton;
  private GAButton  showPopulationButton;
  private GAButton  showBestButton;
  private GAButton  showWorstButton;
  private GAButton  demoBestButton;
  private GAButton  demoWorstButton;

  /**
   * Each GAButton adds itself to this list in its own constructor, so the list must exist before
   * the first button is built.
   */
  private ArrayList<GAButton>  allGAButtons;
  private ArrayList<JSlider>   allGASliders;

  private JSlider      populationSizeSlider,
                       crossoverRateSlider,
                       mutationRateSlider,
                       elitismSlider,
                       generationSlider;

  private JLabel       populationSizeLabel,
                       crossoverRateLabel,
                       mutationRateLabel,
                       elitismLabel,
                       generationLabel;

	private GATextOutput textOutput;
	private JPanel       mainPanel;

  //============================================
  // Enable or disable all buttons except the stop button
  public void enableButtons( boolean enable )
  {
    // Stop is left out so it stays clickable while evolution runs with everything else disabled.
    for( JButton button : allGAButtons )
    {
      if( button != stopButton )
        button.setEnabled( enable );
    }
  }

  //============================================
  public void enableSliders( boolean enable )
  {
    for( JSlider slider : allGASliders )
    {
      slider.setEnabled( enable );
    }
  }

  //======================
	private class GAButton extends JButton
	{
		/**
		 * Wraps the button in its own green panel, adds that panel to p, and registers the button
		 * in allGAButtons.
		 */
		public GAButton( String title, 
							  	 JPanel p,
							  	 ControlPanelListener listener )
		{
			super( title );
			addActionListener( listener );
			setFocusable( false );
			JPanel bpanel = new JPanel();
			bpanel.add( this );
			bpanel.setBackground( Color.GREEN );

			p.add( bpanel );

			allGAButtons.add( this );
		}

		/**
		 * Matches by identity, so only the button that fired returns true.
		 */
		public boolean pressed( ActionEvent e )
		{
			return  e.getSource() == this;
		}
	}

  //=========================================
  private class EvolveThread extends Thread
  {
    public void run()
    {
      // Locks the controls so the parameters and the population can't be changed while evolve
      // runs.
      enableButtons( false );
      enableSliders( false );

      try 
      {
        world.blank = true;
        world.repaint();
        // Moves the slider back to the GA's real population size. For example, if the slider was
        // dragged to 300 after initializing with 200, it returns to 200 and stateChanged updates
        // the label to match.
        populationSizeSlider.setValue(ga.popSize);
        ga.evolve( textOutput );
      } 
      catch (FileNotFoundException e) { 
        textOutput.println( "Cannot open the log file: " + e.getMessage() );
      } catch (IOException e) {
        textOutput.println( "Evolution stopped: " + e.getMessage() );
      }

      // Reached after a normal return or either caught exception, because the catch blocks don't
      // rethrow.
      enableButtons( true );
      enableSliders( true );
    }
  }

  //================================
  private class DemoBestThread extends Thread
  {
    public void run()
    {
      enableButtons( false );
      enableSliders( false );

      // Blocks this worker thread until the demo finishes, then passes the returned fitness to
      // robbyControls.
      int fitness = ga.demoBest( textOutput );
      robbyControls.updateEverything(fitness);

      enableButtons( true );
      enableSliders( true );
    }
  }

  //================================
  private class DemoWorstThread extends Thread
  {
    public void run()
    {
      enableButtons( false );
      enableSliders( false );

      int fitness = ga.demoWorst( textOutput );
      robbyControls.updateEverything(fitness);

      enableButtons( true );
      enableSliders( true );
    }
  }

	//=========================================
	private class ControlPanelListener implements ActionListener, ChangeListener
	{
		/**
		 * Tests each button in turn; only the branch for the button that fired runs.
		 */
		public void actionPerformed( ActionEvent event )
		{
			// Check which button fired:
      if (evolveButton.pressed(event)) 
      {
        // Don't allow evolution while GA is in the middle of it
        if (ga.isEvolving()) return;

        // Starts a new thread so that evolve does not block the Swing event thread, which keeps
        // Stop responsive.
        new EvolveThread().start();
      } 
      else if (stopButton.pressed(event)) 
      {
        // Only clears the GA's evolving flag; nothing here interrupts or waits for the evolve
        // thread.
        ga.setEvolving(false);
      } 
      else if (initButton.pressed(event)) 
      {
        textOutput.clear();

        // Set up initial EA params:
        int populationSize = populationSizeSlider.getValue();
        // Slider 0..100 maps to 0.00..1.00, so 75 gives 0.75. These scalings must stay the same as
        // the ones in stateChanged.
        double crossoverRate = crossoverRateSlider.getValue() * 0.01;
        // Slider 0..200 maps to 0.0..1.0 in steps of 0.005. For example, 1 gives 0.005 and 20
        // gives 0.1.
        double mutationRate = mutationRateSlider.getValue() * 0.005;
        double elitism = elitismSlider.getValue() * 0.01;

        // Population size reaches the GA only here; moving its slider alone does not resize the
        // population.
        ga.initialize( populationSize, 
                       crossoverRate, 
                       mutationRate, 
                       elitism,
                       textOutput );
      } 
      else if (showPopulationButton.pressed(event))
      {
        ga.showPop(textOutput);
      } 
      else if (showBestButton.pressed(event))
      {
        ga.showBest(textOutput);
      } 
      else if (showWorstButton.pressed(event))
      {
        ga.showWorst(textOutput);
      } 
      else if (demoBestButton.pressed(event))
      {
        new DemoBestThread().start();
      } 
      else if (demoWorstButton.pressed(event))
      {
        new DemoWorstThread().start();
      } 
    }

    /**
     * The rate sliders push their value into the GA as soon as they move, while the population
     * slider only updates its label.
     */
    public void stateChanged( ChangeEvent event ) 
    {
      // Compute actual parameter values:
      if( event.getSource() == crossoverRateSlider ) 
      {
        double crossoverRate = crossoverRateSlider.getValue() * 0.01;
        crossoverRateLabel.setText(String.format("%.2f", crossoverRate));
        ga.setCrossoverRate(crossoverRate);
      } 
      else if( event.getSource() == mutationRateSlider ) 
      {
        double mutationRate = mutationRateSlider.getValue() * 0.005;
        // Uses three decimals because a mutation step is 0.005, which two decimals would round
        // off.
        mutationRateLabel.setText(String.format("%.3f", mutationRate));
        ga.setMutationRate(mutationRate);
      } 
      else if( event.getSource() == elitismSlider ) 
      {
        double elitism = elitismSlider.getValue() * 0.01;
        elitismLabel.setText(String.format("%.2f", elitism));
        ga.setElitism(elitism);
      } 
      else if( event.getSource() == populationSizeSlider ) 
      {
        int populationSize = populationSizeSlider.getValue();
        populationSizeLabel.setText(String.format("%d", populationSize));
      } 
    }
	} // ControlPanelListener

  //==========================
	public	RobbyGAControlPanel( RobbyWorld w )
	{
    world = w;

    // Population 200, crossover 1.0 and mutation 0.005 match the slider defaults 200, 100 and 1.
    ga = new RobbyGA(200, 1.0, 0.005, w);

		ControlPanelListener listener = new ControlPanelListener();

    // Has to come before the first GAButton, whose constructor adds to this list.
    allGAButtons = new ArrayList<GAButton>();

	  // Create buttons for the GA control panel (center):
    JPanel buttonPanel1 = new JPanel( new GridLayout( 0, 1 ) );
    // GridLayout(0, 1) gives one column, so the order of creation is the top-to-bottom order of
    // the buttons.
    initButton = new GAButton("Initialize GA", buttonPanel1, listener);
    evolveButton = new GAButton("Evolve", buttonPanel1, listener);
    stopButton = new GAButton("Stop", buttonPanel1, listener);
    showPopulationButton = new GAButton("Show population", buttonPanel1, listener);
    showBestButton = new GAButton("Show best", buttonPanel1, listener);
    showWorstButton = new GAButton("Show worst", buttonPanel1, listener);
    demoBestButton = new GAButton("Demo best", buttonPanel1, listener);
    demoWorstButton = new GAButton("Demo worst", buttonPanel1, listener);

	  // Create sliders and labels for the GA control panel (left side):
    allGASliders = new ArrayList<JSlider>();

    JPanel popsizePanel = new JPanel( new GridLayout( 2, 1 ) );
    popsizePanel.setBackground( MintCream );
		TitledBorder popsizeBorder = BorderFactory.createTitledBorder("Population size");
		popsizeBorder.setTitleJustification(TitledBorder.CENTER);
		popsizePanel.setBorder( popsizeBorder );

    // Minimum population size is 1:  200 is default
		populationSizeSlider = new JSlider(1, 400, 200);
		// The label text is set by hand to match the slider's initial value, because stateChanged
		// runs only when the slider changes.
		populationSizeLabel = new JLabel( "200", SwingConstants.CENTER );
		popsizePanel.add( populationSizeSlider );
		popsizePanel.add( populationSizeLabel );
		populationSizeSlider.setFocusable( false );
		populationSizeSlider.addChangeListener( listener );
    allGASliders.add( populationSizeSlider );

    JPanel crossoverRatePanel = new JPanel( new GridLayout( 2, 1 ) );
    crossoverRatePanel.setBackground( LemonChiffon );

		TitledBorder crossoverRateBorder = BorderFactory.createTitledBorder("Crossover rate");
		crossoverRateBorder.setTitleJustification(TitledBorder.CENTER);
		crossoverRatePanel.setBorder( crossoverRateBorder );

		// Starts at 100, which is shown as 1.00.
		crossoverRateSlider = new JSlider( 0, 100, 100 );
		crossoverRateLabel = new JLabel("1.00", SwingConstants.CENTER );
		crossoverRatePanel.add( crossoverRateSlider );
		crossoverRatePanel.add( crossoverRateLabel );
		crossoverRateSlider.setFocusable( false );
		crossoverRateSlider.addChangeListener( listener );
    allGASliders.add( crossoverRateSlider );

    JPanel mutationRatePanel = new JPanel( new GridLayout( 2, 1 ) );
    mutationRatePanel.setBackground( Honeydew );
		TitledBorder mutationRateBorder = BorderFactory.createTitledBorder("Mutation rate");
		mutationRateBorder.setTitleJustification(TitledBorder.CENTER);
		mutationRatePanel.setBorder( mutationRateBorder );

		// Starts at 1, which is 0.005 after scaling.
		mutationRateSlider = new JSlider( 0, 200, 1 );
		mutationRateLabel = new JLabel("0.005", SwingConstants.CENTER );
		mutationRatePanel.add( mutationRateSlider );
		mutationRatePanel.add( mutationRateLabel );
		mutationRateSlider.setFocusable( false );
		mutationRateSlider.addChangeListener( listener );
    allGASliders.add( mutationRateSlider );

    JPanel elitismPanel = new JPanel( new GridLayout( 2, 1 ) );
    elitismPanel.setBackground( MistyRose );
		TitledBorder elitismBorder = BorderFactory.createTitledBorder("Elitism");
		elitismBorder.setTitleJustification(TitledBorder.CENTER);
		elitismPanel.setBorder( elitismBorder );

		// Starts at 0, so elitism is off by default.
		elitismSlider = new JSlider( 0, 100, 0 );
		elitismLabel = new JLabel( "0.00", SwingConstants.CENTER );
		elitismPanel.add( elitismSlider );
		elitismPanel.add( elitismLabel );
		elitismSlider.setFocusable( false );
		elitismSlider.addChangeListener( listener );
    allGASliders.add( elitismSlider );

    // Lays the groups out in this order, not in the order they were created: population, elitism,
    // crossover, mutation.
    JPanel sliderPanel = new JPanel( new GridLayout( 0, 1 ) );
    sliderPanel.add( popsizePanel );
    sliderPanel.add( elitismPanel );
    sliderPanel.add( crossoverRatePanel );
    sliderPanel.add( mutationRatePanel );

	  // Create text output area (right):
		textOutput = new GATextOutput( 18, 45 );
    // Writes the GA's current fitness report to the output area before the window appears.
    ga.reportCurrentFitness(textOutput);

    // All three panels together:
		mainPanel = new JPanel( new BorderLayout() );
    mainPanel.setPreferredSize(new Dimension(900, 300));
    mainPanel.add( sliderPanel, BorderLayout.WEST );
    mainPanel.add( buttonPanel1, BorderLayout.CENTER );
    mainPanel.add( textOutput, BorderLayout.EAST );

	  // Add panel to the frame:
		add( mainPanel );

	  // Set global characteristics of the frame:
		setTitle("GA Control Panel");
		// Closing this window ends the whole JVM.
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		pack();
    // A null reference component centers the window on the screen.
    setLocationRelativeTo( null );
		setVisible(true);
	}

  //======================
  public void setRobbyControls(Robby controls)
  {
    // Gives the demo threads the object that receives each demo's fitness through
    // updateEverything.
    this.robbyControls = controls;
  }

} // RobbyGAControlPanel
