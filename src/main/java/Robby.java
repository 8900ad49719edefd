/*
 * Builds the Swing control frame for a RobbyWorld grid. Move buttons, keys and mouse drags send
 * single actions to the world and show the reward each returns. The combo box and the edit and new
 * dialogs choose or change currentStrategy, which is shared by the listeners, the worker threads
 * and the GA. Step, Run and Eval start threads that drive the world with that strategy. After most
 * actions, updatePerceptDisplay shows the world's percept and the action the strategy picks for
 * it. main links world, GA panel and frame both ways, and setGA must run before "Current best GA
 * strategy" is chosen.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class Robby extends JFrame {
	/**
	 * Entries 0 to 4 are looked up by index in world.strategyList, so their order must match that
	 * array; the last three are matched by name.
	 */
	public static final String[] strategyNames = { "Strategy M", "Strategy G",
			"Modified strategy G", "Move at random", "Always move east",
			"New random strategy", "Current best GA strategy", "Current strategy" };

	private JButton northButton;
	private JButton southButton;
	private JButton eastButton;
	private JButton westButton;
	private JButton stayButton;
	private JButton grabButton;
	private JButton randomizeButton;
	private JButton saveButton;
	private JButton loadButton;
	private JButton editButton;
	private JButton newButton;
	private JButton stepButton;
	private JButton runButton;
	private JButton stopButton;
	private JButton evalButton;

	private JTextArea strategyTextArea;
	public JComboBox strategyMenu;
	private JLabel rewardLabel;
	private JPanel controlPanel;

	public Strategy currentStrategy;
	private JSlider densitySlider;
	private JLabel densityLabel;

	private JLabel perceptStringLabel;
	private JLabel[] perceptWordLabels;

	private RobbyWorld world;
	private RobbyGA ga;

	/**
	 * Evaluates currentStrategy off the event thread, passing 10000 to world.evaluate. The percept
	 * labels are blanked while it runs, then the fitness is shown and the percept display is
	 * refreshed.
	 */
	private class EvalStrategyThread extends Thread {
		public void run() {
			clearPerceptDisplay();
			perceptStringLabel.setText("Evaluating strategy...");
			double fitness = world.evaluate(currentStrategy, 10000);
			world.repaint();
			updateRewardDisplayFitness(fitness);
			updatePerceptDisplay();
		}
	}

	private class RunStrategyThread extends Thread {
		private int stepsToRun;
		private int ms;

		/**
		 * A single step gets a 1 ms delay and longer runs get 100 ms; the value is passed to
		 * runStrategy as its ms argument.
		 */
		public RunStrategyThread(int steps) {
			stepsToRun = steps;
			if (steps == 1)
				ms = 1;
			else
				ms = 100;
		}

		public void run() {
			int rw;
			if (stepsToRun > 1) {
				enableControls(false);
				clearPerceptDisplay();
			}
			rw = world.runStrategy(currentStrategy, stepsToRun, ms);
			updatePerceptDisplay();
			// stepsRun is passed so that the label reads "(ran N steps)" whenever the world
			// reports more than one step.
			updateRewardDisplay(rw, world.stepsRun());
			enableControls(true);
		}
	}

	/**
	 * One listener serves every button, the combo box and the slider, and finds the control by
	 * comparing evt.getSource() by identity.
	 */
	private class ControlPanelListener implements ActionListener, ChangeListener {
		/**
		 * Starts at 0 while the slider starts at 50, so the first change event that reads any
		 * nonzero value re-randomizes the cans.
		 */
		private int lastDensity = 0;

		public void actionPerformed(ActionEvent evt) {
			if (evt.getSource() == northButton) {
				// Each move or grab returns an int reward, which is shown as "Reward: ±r" for one
				// step.
				updateRewardDisplay(world.north());
			} else if (evt.getSource() == southButton) {
				updateRewardDisplay(world.south());
			} else if (evt.getSource() == eastButton) {
				updateRewardDisplay(world.east());
			} else if (evt.getSource() == westButton) {
				updateRewardDisplay(world.west());
			} else if (evt.getSource() == stayButton) {
				updateRewardDisplay(world.stay());
			} else if (evt.getSource() == grabButton) {
				updateRewardDisplay(world.grab());
			} else if (evt.getSource() == randomizeButton) {
				randomizeWorld();
			} else if (evt.getSource() == saveButton) {
				String filename = JOptionPane.showInputDialog("File to save in:");
				if (filename != null && !filename.trim().equals(""))
					world.saveConfig(filename);
			} else if (evt.getSource() == loadButton) {
				String filename = JOptionPane.showInputDialog("Configuration file:");
				if (filename != null && !filename.trim().equals(""))
					world.loadConfig(filename);
			} else if (evt.getSource() == strategyMenu) {
				// Any menu choice clears the old reward, since it belonged to the previous
				// strategy.
				clearRewardDisplay();
				String selection = (String) strategyMenu.getSelectedItem();
				// The last three menu entries are matched by their text, so renaming them in
				// strategyNames would send them to the index branch below.
				if (selection.equals("Current best GA strategy")) {
					currentStrategy = ga.getCurrentBestStrategy();
				} else if (selection.equals("New random strategy")) {
					currentStrategy = new Strategy();
				} else if (selection.equals("Current strategy")) {
					// The strategy last edited or entered stays in use.
				} else {
					int n = strategyMenu.getSelectedIndex();
					currentStrategy = world.strategyList[n];
				}
				updateStrategyDisplay();
			} else if (evt.getSource() == editButton) {
				String inputString;
				// The dialog opens with the world's current percept string as its default text.
				inputString = JOptionPane.showInputDialog("Percept:", world
						.getPercept());
				if (inputString == null || inputString.trim().equals("") == true)
					return;
				inputString = inputString.trim().toUpperCase();

				String[] inputParts;
				int percept;
				int response;
				inputParts = inputString.split("\\s+"); // split on whitespace

				// -1 marks "no valid percept yet"; every path that leaves it at -1 falls through
				// to the error dialog.
				percept = -1;
				try {
					// Five characters are read as base 3, e.g. "00012" gives 1*3 + 2 = 5, and the
					// largest, "22222", gives 242. Up to three characters are read as decimal and
					// must lie in 0..242. Four characters, or more than one word, leave percept at
					// -1.
					if (inputParts.length == 1 && inputParts[0].length() == 5) {
						/* 5-digit code in base 3 */
						percept = Integer.parseInt(inputParts[0], 3);
					} else if (inputParts.length == 1 && inputParts[0].length() <= 3) {
						/* percept code in decimal(0-242) */
						percept = Integer.parseInt(inputParts[0]);
						if (percept < 0 || percept > 242)
							throw new NumberFormatException();
					}
					// Input in neither form, or a negative five-character code, is no percept.
					if (percept < 0)
						throw new NumberFormatException();
				} catch (NumberFormatException ex) {
					JOptionPane.showMessageDialog(null, "Invalid input!", "ERROR",
							JOptionPane.WARNING_MESSAGE);
					return;
				}

				// -1 means the dialog was cancelled; choosing the action the strategy already has
				// changes nothing, so both cases end here.
				response = inputActionDialog(percept);
				if (response == -1 || response == currentStrategy.getAction(percept))
					return;

				// Before the first edit of a menu strategy, the edit is redirected to the object
				// returned by copy(), not the one the menu entry refers to. setSelectedItem then
				// fires this listener again; the "Current strategy" branch keeps the copy because
				// it does not reassign currentStrategy.
				if (strategyMenu.getSelectedItem().equals("Current strategy") != true) {
					currentStrategy = currentStrategy.copy();
					strategyMenu.setSelectedItem("Current strategy");
				}

				currentStrategy.change(percept, response);
				updateStrategyDisplay();

			} else if (evt.getSource() == newButton) {
				String inputString;
				inputString = JOptionPane.showInputDialog("Enter new strategy:");
				if (inputString == null || inputString.trim().equals(""))
					return;
				// Rejected text leaves currentStrategy and the menu untouched.
				if (Strategy.valid(inputString) == false) {
					JOptionPane.showMessageDialog(null, "Invalid strategy!", "ERROR",
							JOptionPane.WARNING_MESSAGE);
					return;
				}
				currentStrategy = new Strategy(inputString);
				// Selecting "Current strategy" fires a menu event whose branch keeps the strategy
				// just built and redraws its text.
				strategyMenu.setSelectedItem("Current strategy");
				updateStrategyDisplay();
			} else if (evt.getSource() == stepButton) {
				// Step, Run, Stop and Eval return early, because their threads refresh the
				// displays themselves when they finish.
				new RunStrategyThread(1).start();
				return;
			} else if (evt.getSource() == runButton) {
				new RunStrategyThread(200).start();
				return;
			} else if (evt.getSource() == stopButton) {
				// Only clears the world's running flag; the run thread then returns from
				// runStrategy and updates the reward and percept displays.
				world.setRunning(false);
				return;
			} else if (evt.getSource() == evalButton) {
				new EvalStrategyThread().start();
				return;
			}
			// Reached after moves, config changes and menu choices, so the labels match the world
			// and the current strategy.
			updatePerceptDisplay();
		}

		/**
		 * Change events repeat while the slider is dragged; comparing with lastDensity
		 * re-randomizes only when the value changes. v / 100.0 turns, for example, 35 into 0.35.
		 */
		public void stateChanged(ChangeEvent e) {
			int v = densitySlider.getValue();
			if (v != lastDensity) {
				world.randomizeCans(v / 100.0);
				lastDensity = v;
				densityLabel.setText(String.format("Can density: %2d%%", v));
				updatePerceptDisplay();
			}
		}

		/**
		 * Shows the seven actions with the strategy's current action preselected, and returns that
		 * action's index 0..6, or -1 if cancelled. The identity test works because the dialog
		 * returns one of the objects it was given.
		 */
		public int inputActionDialog(int percept) {
			Object[] possibilities = { "0: move north", "1: move south",
					"2: move east", "3: move west", "4: stay put", "5: grab can",
					"6: random move" };

			// s indexes possibilities, so getAction must return a value in 0..6 for the
			// preselection to exist.
			int s = currentStrategy.getAction(percept);
			Object obj = JOptionPane.showInputDialog(null, world.codeToStringUniform(percept),
					"Action Response", JOptionPane.PLAIN_MESSAGE, null, possibilities,
					possibilities[s]);
			for (int j = 0; j < possibilities.length; j++) {
				if (obj == possibilities[j])
					return j;
			} // end for
			return -1;
		} // end inputActionDialog()

	} // end class ControlPanelListener

	private class ListenerForKeys implements KeyListener {

		public void keyReleased(KeyEvent e) {
		}

		/**
		 * Keys are ignored while a run is in progress. Arrow keys move the robot, and any other
		 * key only refreshes the percept display.
		 */
		public void keyPressed(KeyEvent e) {
			if (world.isRunning())
				return;

			if (e.getKeyCode() == KeyEvent.VK_UP)
				updateRewardDisplay(world.north());
			else if (e.getKeyCode() == KeyEvent.VK_DOWN)
				updateRewardDisplay(world.south());
			else if (e.getKeyCode() == KeyEvent.VK_RIGHT)
				updateRewardDisplay(world.east());
			else if (e.getKeyCode() == KeyEvent.VK_LEFT)
				updateRewardDisplay(world.west());

			updatePerceptDisplay();
		}

		/**
		 * Letters and space produce typed characters, while arrows do not, so each key press makes
		 * at most one move between keyPressed and keyTyped.
		 */
		public void keyTyped(KeyEvent e) {
			if (world.isRunning())
				return;

			if (e.getKeyChar() == 'N' || e.getKeyChar() == 'n')
				updateRewardDisplay(world.north());
			else if (e.getKeyChar() == 'S' || e.getKeyChar() == 's')
				updateRewardDisplay(world.south());
			else if (e.getKeyChar() == 'E' || e.getKeyChar() == 'e')
				updateRewardDisplay(world.east());
			else if (e.getKeyChar() == 'W' || e.getKeyChar() == 'w')
				updateRewardDisplay(world.west());
			else if (e.getKeyChar() == 'G' || e.getKeyChar() == 'g')
				updateRewardDisplay(world.grab());
			else if (e.getKeyChar() == 'R' || e.getKeyChar() == 'r')
				updateRewardDisplay(world.random());
			else if (e.getKeyChar() == ' ')
				updateRewardDisplay(world.stay());

			updatePerceptDisplay();
		}

	} // end ListenerForKeys

	/**
	 * A click toggles a can in the clicked cell; a drag that starts on the robot and ends on
	 * another cell moves the robot there.
	 */
	private class ListenerForMouse implements MouseListener {
		private int row, col;
		private int startRow, startCol;
		private boolean validLocation;
		private boolean startOnRobot;

		private void setGridLocation(MouseEvent e) {
			double x = e.getPoint().getX();
			// Only y is shifted by the world's top inset before it is turned into a grid row.
			double y = e.getPoint().getY() - world.getInsets().top;

			row = world.getGridRow(y);
			col = world.getGridColumn(x);
			// A row or column of -1 means the point lies outside the grid, and such a point is
			// ignored by all three handlers.
			validLocation = (row != -1 && col != -1);
		}

		public void mousePressed(MouseEvent e) {
			setGridLocation(e);
			if (validLocation && world.isRobotAt(row, col)) {
				startOnRobot = true;
				startRow = row;
				startCol = col;
			}
		}

		/**
		 * Uses the row and column stored by mouseReleased, which Swing calls just before
		 * mouseClicked.
		 */
		public void mouseClicked(MouseEvent e) {
			if (validLocation) {
				world.toggleCan(row, col);
				updatePerceptDisplay();
			}
		}

		public void mouseReleased(MouseEvent e) {
			setGridLocation(e);
			// The drag must start on the robot and end in a different valid cell. startOnRobot is
			// reset on every release, so each drag must begin on the robot again.
			if (validLocation && startOnRobot && (row != startRow || col != startCol)) {
				world.go(row, col);
				updatePerceptDisplay();
			}
			startOnRobot = false;
		}

		public void mouseEntered(MouseEvent e) {
			// not in use
		}

		public void mouseExited(MouseEvent e) {
			// not in use
		}

	} // end class ListenerForMouse

	public Robby(RobbyWorld robbyWorld) {
		world = robbyWorld;

		northButton = new JButton("N");
		southButton = new JButton("S");
		eastButton = new JButton("E");
		westButton = new JButton("W");
		stayButton = new JButton("stay");
		grabButton = new JButton("Grab");
		randomizeButton = new JButton("Random config");
		saveButton = new JButton("Save config");
		loadButton = new JButton("Load config");
		editButton = new JButton("View/Edit");
		newButton = new JButton("New");
		stepButton = new JButton("Step");
		runButton = new JButton("Run");
		stopButton = new JButton("Stop");
		evalButton = new JButton("Eval");
		densitySlider = new JSlider(0, 100, 50);
		densityLabel = new JLabel("Can density: 50%", SwingConstants.CENTER);
		rewardLabel = new JLabel(" ", SwingConstants.CENTER);
		strategyMenu = new JComboBox(strategyNames);
		strategyMenu.setMaximumRowCount(strategyNames.length);
		strategyTextArea = new JTextArea(6, 62);
		// Starts with RobbyWorld.strategyM, matching the menu's initial selection at index 0,
		// "Strategy M".
		currentStrategy = RobbyWorld.strategyM;
		strategyTextArea.setText(currentStrategy.toString());
		strategyTextArea.setLineWrap(true);

		// Making every control non-focusable keeps keyboard focus off the buttons, so key events
		// reach the frame and world listeners.
		northButton.setFocusable(false);
		southButton.setFocusable(false);
		eastButton.setFocusable(false);
		westButton.setFocusable(false);
		stayButton.setFocusable(false);
		grabButton.setFocusable(false);
		randomizeButton.setFocusable(false);
		saveButton.setFocusable(false);
		loadButton.setFocusable(false);
		editButton.setFocusable(false);
		newButton.setFocusable(false);
		stepButton.setFocusable(false);
		runButton.setFocusable(false);
		stopButton.setFocusable(false);
		evalButton.setFocusable(false);
		strategyMenu.setFocusable(false);
		strategyTextArea.setFocusable(false);
		densitySlider.setFocusable(false);

		northButton.setFont(new Font("Helvetica", Font.BOLD, 24));
		southButton.setFont(new Font("Helvetica", Font.BOLD, 24));
		eastButton.setFont(new Font("Helvetica", Font.BOLD, 24));
		westButton.setFont(new Font("Helvetica", Font.BOLD, 24));
		stayButton.setFont(new Font("Helvetica", Font.BOLD, 24));
		rewardLabel.setFont(new Font("Helvetica", Font.BOLD, 20));

		ControlPanelListener listener = new ControlPanelListener();
		northButton.addActionListener(listener);
		southButton.addActionListener(listener);
		eastButton.addActionListener(listener);
		westButton.addActionListener(listener);
		stayButton.addActionListener(listener);
		grabButton.addActionListener(listener);
		randomizeButton.addActionListener(listener);
		saveButton.addActionListener(listener);
		loadButton.addActionListener(listener);
		strategyMenu.addActionListener(listener);
		editButton.addActionListener(listener);
		newButton.addActionListener(listener);
		stepButton.addActionListener(listener);
		runButton.addActionListener(listener);
		stopButton.addActionListener(listener);
		evalButton.addActionListener(listener);
		densitySlider.addChangeListener(listener);

		Font normalFont = new Font("Helvetica", Font.BOLD, 24);
		Font italicFont = new Font("Helvetica", Font.BOLD | Font.ITALIC, 24);

		perceptStringLabel = new JLabel("00000", SwingConstants.CENTER);
		perceptStringLabel.setFont(italicFont);
		perceptWordLabels = new JLabel[5];

		JPanel perceptHeaderDisplay = new JPanel();
		perceptHeaderDisplay.setLayout(new GridLayout(2, 5));
		perceptHeaderDisplay.add(new JLabel("North", SwingConstants.CENTER));
		perceptHeaderDisplay.add(new JLabel("South", SwingConstants.CENTER));
		perceptHeaderDisplay.add(new JLabel("East", SwingConstants.CENTER));
		perceptHeaderDisplay.add(new JLabel("West", SwingConstants.CENTER));
		perceptHeaderDisplay.add(new JLabel("Here", SwingConstants.CENTER));
		for (int i = 0; i < 5; i++) {
			JLabel l = new JLabel("", SwingConstants.CENTER);
			l.setFont(normalFont);
			perceptHeaderDisplay.add(l);
			perceptWordLabels[i] = l;
		}
		JPanel perceptDisplay = new JPanel();
		perceptDisplay.setLayout(new GridLayout(2, 1));
		perceptDisplay.add(perceptHeaderDisplay);
		perceptDisplay.add(perceptStringLabel);
		// Must come after perceptWordLabels is filled and currentStrategy is set, because
		// updatePerceptDisplay uses both.
		updatePerceptDisplay();

		JPanel moveButtonPanel = new JPanel();
		moveButtonPanel.setLayout(new GridLayout(3, 3));
		moveButtonPanel.add(new JLabel());
		moveButtonPanel.add(northButton);
		moveButtonPanel.add(new JLabel());
		moveButtonPanel.add(westButton);
		moveButtonPanel.add(stayButton);
		moveButtonPanel.add(eastButton);
		moveButtonPanel.add(new JLabel());
		moveButtonPanel.add(southButton);
		moveButtonPanel.add(new JLabel());

		JPanel commandPanelA = new JPanel();
		commandPanelA.setLayout(new GridLayout(7, 1));
		commandPanelA.add(grabButton);
		commandPanelA.add(saveButton);
		commandPanelA.add(loadButton);
		commandPanelA.add(randomizeButton);
		commandPanelA.add(densitySlider);
		commandPanelA.add(densityLabel);

		JPanel bottomPanel = new JPanel(new BorderLayout());

		JPanel strategyPanel = new JPanel();
		JPanel runStrategyPanel = new JPanel();
		JPanel commandPanelB = new JPanel(new GridLayout(2, 1));
		commandPanelB.add(strategyPanel);
		commandPanelB.add(runStrategyPanel);

		bottomPanel.add(rewardLabel, BorderLayout.NORTH);
		bottomPanel.add(commandPanelB, BorderLayout.CENTER);
		bottomPanel.add(new JScrollPane(strategyTextArea), BorderLayout.SOUTH);

		strategyPanel.add(strategyMenu);
		strategyPanel.add(editButton);
		strategyPanel.add(newButton);
		runStrategyPanel.add(stepButton);
		runStrategyPanel.add(runButton);
		runStrategyPanel.add(stopButton);
		runStrategyPanel.add(evalButton);

		/* add all panel components to control panel */

		controlPanel = new JPanel();
		controlPanel.setBackground(Color.LIGHT_GRAY);
		controlPanel.setPreferredSize(new Dimension(510, 470));
		controlPanel.setLayout(new BorderLayout());
		controlPanel.add(perceptDisplay, BorderLayout.NORTH);
		controlPanel.add(moveButtonPanel, BorderLayout.CENTER);
		controlPanel.add(commandPanelA, BorderLayout.EAST);
		controlPanel.add(bottomPanel, BorderLayout.SOUTH);

		setLayout(new BorderLayout());
		add(controlPanel, BorderLayout.CENTER);

		// The same key listener is added to the frame and to the world, so the keys work whichever
		// of the two has focus.
		ListenerForKeys keys = new ListenerForKeys();
		this.addKeyListener(keys);
		robbyWorld.addKeyListener(keys);
		robbyWorld.addMouseListener(new ListenerForMouse());

		setTitle("Robby Control Panel");
		pack();
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		setLocationRelativeTo(null);
		setVisible(true);
	}

	public void setGA(RobbyGA g) {
		ga = g;
	}

	/**
	 * stopButton is left out so a run can still be stopped while every other control is disabled.
	 */
	public void enableControls(boolean e) {
		northButton.setEnabled(e);
		southButton.setEnabled(e);
		eastButton.setEnabled(e);
		westButton.setEnabled(e);
		stayButton.setEnabled(e);
		grabButton.setEnabled(e);
		randomizeButton.setEnabled(e);
		saveButton.setEnabled(e);
		loadButton.setEnabled(e);
		editButton.setEnabled(e);
		newButton.setEnabled(e);
		stepButton.setEnabled(e);
		runButton.setEnabled(e);
		evalButton.setEnabled(e);
		strategyMenu.setEnabled(e);
		densitySlider.setEnabled(e);
	}

	public void updatePerceptDisplay() {
		String percept = world.getPercept();
		int p;
		String action;

		// Each percept character is a digit that indexes perceptNames, e.g. '2' selects
		// perceptNames[2]. The percept must be at most five characters long to fit
		// perceptWordLabels.
		for (int i = 0; i < percept.length(); i++) {
			p = Character.digit(percept.charAt(i), 10);
			perceptWordLabels[i].setText(RobbyWorld.perceptNames[p].trim());
		}

		// The percept string is turned into its numeric code, and the strategy's action for that
		// code is looked up by name, shown as "==>  name".
		int code = world.perceptToCode(percept);
		action = RobbyWorld.actionNames[currentStrategy.getAction(code)];
		action = String.format("==>  %s", action);

		perceptStringLabel.setText(action);
	}

	public void clearPerceptDisplay() {
		for (JLabel l : perceptWordLabels)
			l.setText(" ");
		rewardLabel.setText(" ");
		perceptStringLabel.setText(" ");
	}

	public void randomizeWorld() {
		world.moveToRandomLocation();
		world.randomizeCans(densitySlider.getValue() / 100.0);
		updatePerceptDisplay();
	}

	/**
	 * Only positive values get "+", since negatives already carry "-"; e.g. 12.34 becomes
	 * "Fitness: +12.3" and 0 becomes "Fitness: 0.0".
	 */
	public void updateRewardDisplayFitness(double fitness) {
		String sign = "";
		if (fitness > 0)
			sign = "+";
		rewardLabel.setText("Fitness: " + sign + String.format("%.1f", fitness));
	}

	public void clearRewardDisplay() {
		rewardLabel.setText(" ");
	}

	public void updateRewardDisplay(int r) {
		updateRewardDisplay(r, 1);
	}

	/**
	 * e.g. r = -5 with steps = 200 gives "Reward: -5  (ran 200 steps)", and r = 10 with steps = 1
	 * gives "Reward: +10".
	 */
	public void updateRewardDisplay(int r, int steps) {
		String sign = "";
		if (r > 0)
			sign = "+";
		if (steps > 1)
			rewardLabel.setText("Reward: " + sign + r + "  (ran " + steps + " steps)");
		else
			rewardLabel.setText(String.format("Reward: %s%d", sign, r));
	}

	public void updateStrategyDisplay() {
		strategyTextArea.setText(currentStrategy.toString());
	}

	/**
	 * Shows a single-step reward, then refreshes the percept and the action for the world's new
	 * state.
	 */
	public void updateEverything(int rw) {
		updateRewardDisplay(rw);
		updatePerceptDisplay();
	}

	public static void main(String[] args) throws InterruptedException {
		/* display the world */

		RobbyWorld world = new RobbyWorld(10, 10);
		RobbyWorld.pause(100);
		// The GA panel is built before this frame, and the two are then linked both ways through
		// setRobbyControls, setGA and setControlPanel.
		RobbyGAControlPanel gaCtrl = new RobbyGAControlPanel(world);

		/* control virtual robot with control panel */

		Robby ctrl = new Robby(world);
		gaCtrl.setRobbyControls(ctrl);
		// Puts the robot at a random location and fills cans at the slider's starting density of
		// 50%.
		ctrl.randomizeWorld();

		ctrl.setGA(gaCtrl.ga);
		gaCtrl.ga.setControlPanel(ctrl);

	}
}
