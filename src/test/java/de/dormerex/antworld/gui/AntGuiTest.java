/*
 * Opens AntGui on a new world with one ant before each test and disposes it after, both times on
 * the Swing thread. The tests find components by type and by their order in the layout, then read
 * or click them. The public static helpers map, find and await are also used by AntAgentTest to
 * reach the game's window.
 */
package de.dormerex.antworld.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.dormerex.antworld.agent.AntWorld;
import de.dormerex.antworld.entity.AntCell;
import de.dormerex.antworld.entity.AntCellType;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.slf4j.LoggerFactory;

/**
 * The main window on a world with an ant: table, map, status bar, log and the File menu.
 */
public class AntGuiTest {

  private AntWorld world;
  private AntGui gui;

  @Before
  public void openWindow() throws Exception {
    world = new AntWorld();
    world.createAnt("ant1");
    // invokeAndWait builds the window on the Swing thread and returns only once gui is set.
    SwingUtilities.invokeAndWait(() -> gui = new AntGui(world));
  }

  @After
  public void closeWindow() throws Exception {
    SwingUtilities.invokeAndWait(() -> gui.dispose());
  }

  @Test
  public void tableStatusBarAndMapEditsFollowTheWorld() throws Exception {
    AntCell hill = world.getAnt("ant1").getCell();
    JTable table = find(gui, JTable.class).get(0);
    List<JTextField> status = find(gui, JTextField.class);
    JComponent canvas = map(gui);
    // The test expects this neighbour of the hill to end up as an obstacle with one food.
    AntCell free = world.getNeighbours(hill.getRow(), hill.getCol()).get(0);

    // A single block keeps the events and the reads in order on the Swing thread.
    SwingUtilities.invokeAndWait(() -> {
      gui.updateStatusPanel();
      gui.updateTableAndMap();
      // Before any mouse movement, the row field shows "?".
      assertEquals("row: ?", status.get(0).getText());
      assertEquals("ant1", table.getValueAt(0, 0));
      assertEquals(hill.getRow() + "/" + hill.getCol(), table.getValueAt(0, 1));

      mouse(canvas, MouseEvent.MOUSE_MOVED, 0, 0, hill);
      assertEquals("row: " + hill.getRow(), status.get(0).getText());
      assertEquals("col: " + hill.getCol(), status.get(1).getText());
      // The sixth status field holds the ant count.
      assertEquals("ants: 1", status.get(5).getText());

      // One Ctrl click with each button makes one type step and one food step, and the asserts
      // below expect no edit from the click without Ctrl.
      mouse(canvas, MouseEvent.MOUSE_CLICKED, InputEvent.CTRL_DOWN_MASK, MouseEvent.BUTTON1, free);
      mouse(canvas, MouseEvent.MOUSE_CLICKED, InputEvent.CTRL_DOWN_MASK, MouseEvent.BUTTON3, free);
      mouse(canvas, MouseEvent.MOUSE_CLICKED, 0, MouseEvent.BUTTON1, free);
    });
    assertEquals(AntCellType.OBSTACLE, free.getType());
    assertEquals(1, free.getFood());
  }

  @Test
  public void logLinesReachTheLogTab() throws Exception {
    LoggerFactory.getLogger(AntGuiTest.class).info("a line for the log tab");
    // Polled, because the line may not be in the text area yet when info returns.
    await(() -> find(gui, JTextArea.class).get(0).getText().contains("a line for the log tab"));
  }

  @Test
  public void newWorldDropsTheAnts() throws Exception {
    // The first item of the first menu starts a new world, which empties the world's ants and the
    // table.
    SwingUtilities.invokeAndWait(() -> gui.getJMenuBar().getMenu(0).getItem(0).doClick());
    assertTrue(world.getAnts().isEmpty());
    assertEquals(0, find(gui, JTable.class).get(0).getRowCount());
  }

  /**
   * Sends a mouse event to the middle of a cell of the map.
   */
  private static void mouse(JComponent canvas, int id, int modifiers, int button, AntCell cell) {
    // Column times cell width plus half a width lands in the middle of the cell, for example col 2
    // gives 2.5 cell widths.
    int x = cell.getCol() * AntWorld.CELL_SIZEX + AntWorld.CELL_SIZEX / 2;
    int y = cell.getRow() * AntWorld.CELL_SIZEY + AntWorld.CELL_SIZEY / 2;
    canvas.dispatchEvent(new MouseEvent(canvas, id, 0, modifiers, x, y, 1, false, button));
  }

  /**
   * The map canvas: the one scrolled view that is neither the table nor the log.
   */
  public static JComponent map(Container window) {
    for (JScrollPane pane : find(window, JScrollPane.class)) {
      Component view = pane.getViewport().getView();
      // The table and the log are the other scrolled views, so the first view that is neither one
      // is taken as the map.
      if (!(view instanceof JTable) && !(view instanceof JTextArea)) {
        return (JComponent) view;
      }
    }
    return null;
  }

  /**
   * All components of a type below a container, in layout order.
   */
  public static <T> List<T> find(Container root, Class<T> type) {
    // Depth first, so a match comes before any matches inside it.
    List<T> found = new ArrayList<T>();
    for (Component child : root.getComponents()) {
      if (type.isInstance(child)) {
        found.add(type.cast(child));
      }
      if (child instanceof Container) {
        found.addAll(find((Container) child, type));
      }
    }
    return found;
  }

  /**
   * Waits up to ten seconds for a condition, checked on the Swing thread.
   */
  public static void await(Callable<Boolean> condition) throws Exception {
    // At most 100 tries, 100 ms apart, for about ten seconds.
    for (int i = 0; i < 100; i++) {
      // An array because the lambda cannot assign a local variable.
      final boolean[] met = new boolean[1];
      SwingUtilities.invokeAndWait(() -> {
        try {
          met[0] = condition.call();
        } catch (Exception e) {
          // A condition that throws counts as not met yet.
          met[0] = false;
        }
      });
      if (met[0]) {
        return;
      }
      Thread.sleep(100);
    }
    throw new AssertionError("condition not met in time");
  }

}
