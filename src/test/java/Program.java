import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.JButton;
import javax.swing.JLabel;

import static org.junit.jupiter.api.Assertions.fail;

/**
 * Starts the program as a user does, through Robby.main, and finds its windows and controls.
 */
class Program
{
  RobbyWorld world;
  Robby robby;
  RobbyGAControlPanel gaPanel;

  Program() throws InterruptedException
  {
    Robby.main(new String[0]);
    for (Frame f : Frame.getFrames())
    {
      if (!f.isDisplayable())
        continue;
      if (f instanceof RobbyWorld)
        world = (RobbyWorld) f;
      else if (f instanceof Robby)
        robby = (Robby) f;
      else if (f instanceof RobbyGAControlPanel)
        gaPanel = (RobbyGAControlPanel) f;
    }
  }

  void close()
  {
    world.dispose();
    robby.dispose();
    gaPanel.dispose();
  }

  // Every component of a type in a container, in layout order
  static <T extends Component> List<T> all( Container c, Class<T> type )
  {
    List<T> found = new ArrayList<>();
    for (Component child : c.getComponents())
    {
      if (type.isInstance(child))
        found.add(type.cast(child));
      if (child instanceof Container)
        found.addAll(all((Container) child, type));
    }
    return found;
  }

  // Waits for the button to be enabled, as a user does, and clicks it
  static void click( Container c, String text ) throws InterruptedException
  {
    for (JButton b : all(c, JButton.class))
    {
      if (b.getText().equals(text))
      {
        waitFor(b::isEnabled);
        b.doClick();
        return;
      }
    }
    fail("no button " + text);
  }

  static List<String> labels( Container c )
  {
    List<String> texts = new ArrayList<>();
    for (JLabel l : all(c, JLabel.class))
      texts.add(l.getText());
    return texts;
  }

  // The Robby panel's reward or fitness line
  String rewardText()
  {
    for (String text : labels(robby))
      if (text.startsWith("Reward") || text.startsWith("Fitness"))
        return text;
    return "";
  }

  static void waitFor( BooleanSupplier condition ) throws InterruptedException
  {
    long end = System.currentTimeMillis() + 30000;
    while (!condition.getAsBoolean())
    {
      if (System.currentTimeMillis() > end)
        fail("timed out");
      Thread.sleep(20);
    }
  }
}
