package de.dormerex.antworld.gui;

import de.dormerex.antworld.agent.AntWorld;
import de.dormerex.antworld.entity.Ant;
import de.dormerex.antworld.entity.AntCell;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.io.File;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.border.EtchedBorder;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.AbstractTableModel;

/**
 * The main window of the antWorld application. The window is divided into
 * several parts by using JSplitPanes. A JMenuBar is appended at the top.
 * In the middle area the ant table and the world map are placed in tab panels.
 * Below this the log output is placed. The lower part of the JFrame is used to
 * append a status line with additional information about a selected world
 * cell.
 */

public class AntGui extends JFrame {

  private static final long serialVersionUID = 1L;

  private final JFileChooser fileChooser;

  private final AntWorld world;

  private JComponent canvas;
  private JScrollPane scrollPane;
  private JTable table;
  private AbstractTableModel tableModel;
  private JTextField status1;
  private JTextField status2;
  private JTextField status3;
  private JTextField status4;
  private JTextField status5;
  private JTextField status6;
  /**
   * This is the last mouse position over the map. It starts at -1/-1, so the status bar keeps its
   * "?" texts until the mouse has been over a cell at least once.
   */
  private int oldx = -1;
  private int oldy = -1;

  /**
   * Creates the user interface. The user interface components of the main
   * frame are done within separate methods.
   * 
   * @param world
   *          the instance of the AntWorld class
   */
  public AntGui(final AntWorld world) {
    this.world = world;
    // The file chooser is created once and reused, so it remembers the last directory between load
    // and save.
    this.fileChooser = new JFileChooser(".");
    this.fileChooser.setFileFilter(new FileNameExtensionFilter("antWorld models (*.awm)", "awm"));
    setTitle("antWorld 2017 1.0");
    setSize(1024, 768);
    setLocationRelativeTo(null);
    setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

    // use a border layout for the main frame
    setLayout(new BorderLayout());

    // lay out menubar, content (split panes) and status line panel
    setJMenuBar(createMenuBar());
    add(createContent(), BorderLayout.CENTER);
    add(createStatusBar(), BorderLayout.SOUTH);

    // show main frame
    setVisible(true);
  }

  /**
   * Laying out all menu items of the main frame. This method is called from the
   * constructor.
   * 
   * @return the menu bar component
   */
  public JMenuBar createMenuBar() {
    JMenuItem newItem = new JMenuItem("New...");
    newItem.setMnemonic(KeyEvent.VK_N);
    newItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, ActionEvent.CTRL_MASK));
    newItem.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent event) {
        world.initWorld();
        updateStatusPanel();
        updateTableAndMap();
      }
    });

    JMenuItem loadItem = new JMenuItem("Load...");
    loadItem.setMnemonic(KeyEvent.VK_L);
    loadItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L, ActionEvent.CTRL_MASK));
    loadItem.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent event) {
        AntGui.this.fileChooser.setDialogTitle("Load Model...");
        AntGui.this.fileChooser.setDialogType(JFileChooser.OPEN_DIALOG);
        // Clearing the selected file prevents the previous choice from being offered again.
        AntGui.this.fileChooser.setSelectedFile(new File(""));

        if (AntGui.this.fileChooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
          String path = AntGui.this.fileChooser.getSelectedFile().getAbsolutePath();
          world.loadWorld(path);
          updateStatusPanel();
          updateTableAndMap();
        }
      }
    });

    JMenuItem saveItem = new JMenuItem("Save...");
    saveItem.setMnemonic(KeyEvent.VK_S);
    saveItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, ActionEvent.CTRL_MASK));
    saveItem.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent event) {
        AntGui.this.fileChooser.setDialogTitle("Save Model...");
        AntGui.this.fileChooser.setDialogType(JFileChooser.SAVE_DIALOG);
        AntGui.this.fileChooser.setSelectedFile(new File(""));

        if (AntGui.this.fileChooser.showSaveDialog(null) == JFileChooser.APPROVE_OPTION) {
          String path = AntGui.this.fileChooser.getSelectedFile().getAbsolutePath();
          // The extension is appended only when it is missing in any letter case, so "a.AWM" is
          // kept as it is.
          if (!path.toLowerCase().endsWith(".awm")) {
            path += ".awm";
          }
          world.saveWorld(path);
          updateStatusPanel();
          updateTableAndMap();
        }
      }
    });

    JMenuItem aboutItem = new JMenuItem("About");
    aboutItem.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent event) {
        JOptionPane.showMessageDialog(
          null, "antWorld 2017 1.0\n" + "Copyright (C) 2016\n" + "Institute of Artificial Intelligence and Information Mining\n"
              + "Agent-Based System\n" + "Hochschule Bremerhaven", "About", JOptionPane.INFORMATION_MESSAGE);
      }
    });

    JMenu fileMenu = new JMenu("File");
    fileMenu.add(newItem);
    fileMenu.add(loadItem);
    fileMenu.add(saveItem);

    JMenu aboutMenu = new JMenu("About");
    aboutMenu.add(aboutItem);

    JMenuBar menuBar = new JMenuBar();
    menuBar.add(fileMenu);
    menuBar.add(aboutMenu);
    return menuBar;
  }

  /**
   * Laying out the content part of the main frame. The content consists of two
   * nested JSplitPanes and includes the components 'table', 'map' and 'output'.
   * 
   * @return a nested JSplitPane
   */
  public JSplitPane createContent() {
    JSplitPane splitPane1 = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
    splitPane1.setLeftComponent(createTable());
    splitPane1.setRightComponent(createMap());
    // The table is 300 pixels wide. A resize weight of 0 gives all extra width to the map.
    splitPane1.setDividerLocation(300);
    splitPane1.setResizeWeight(0);

    JSplitPane splitPane2 = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
    splitPane2.setLeftComponent(splitPane1);
    splitPane2.setRightComponent(createOutput());
    // A resize weight of 1 gives all extra height to the table and map, so the log area keeps its
    // size.
    splitPane2.setDividerLocation(400);
    splitPane2.setResizeWeight(1);
    return splitPane2;
  }

  /**
   * Laying out the log output area.
   * 
   * @return the tabbed pane component
   */
  public JComponent createOutput() {
    JPanel panel = new JPanel();
    panel.setLayout(new BorderLayout());
    // Each call creates a new appender that is never started or attached here. It only supplies
    // the shared static text area that the configured appender writes into.
    panel.add(new JScrollPane(new AntGuiAppender().getArea()), BorderLayout.CENTER);

    JTabbedPane tabbedPane = new JTabbedPane();
    tabbedPane.addTab("Log", panel);
    return tabbedPane;
  }

  /**
   * Laying out the table of ants. The table model is an anonymous class. For the
   * tableModel, five static columns are created: the name of an ant, its
   * position, the food currently carried, the food stored since the start, and
   * the ant state (alive or dead).
   * 
   * @return the tabbed pane component
   */
  public JComponent createTable() {
    tableModel = new AbstractTableModel() {
      private static final long serialVersionUID = 1L;

      @Override
      public String getColumnName(int column) {
        switch (column) {
        case 0:
          return "ant";
        case 1:
          return "pos";
        case 2:
          return "current";
        case 3:
          return "total";
        case 4:
          return "state";
        default:
          return null;
        }
      }

      @Override
      public boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
      }

      @Override
      public int getRowCount() {
        // The row count comes from getAnts, but the values come from getSortedAntList. Both lists
        // must hold the same ants for row indexes to stay in range.
        return world.getAnts().size();
      }

      @Override
      public int getColumnCount() {
        return 5;
      }

      @Override
      public Object getValueAt(int rowIndex, int columnIndex) {
        // Rows follow the sorted list, so table order is name order from Ant.compareTo.
        Ant ant = world.getSortedAntList().get(rowIndex);
        switch (columnIndex) {
        case 0:
          return ant.getName();
        case 1:
          // Shown as "row/col". This throws if an ant has no cell, as an ant made with the
          // no-argument constructor does.
          return ant.getCell().getRow() + "/" + ant.getCell().getCol();
        case 2:
          return ant.getCurrentFood();
        case 3:
          return ant.getTotalFood();
        case 4:
          return ant.getState();
        default:
          return null;
        }
      }
    };

    table = new JTable(tableModel);
    table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    table.setFillsViewportHeight(true);
    table.getTableHeader().setReorderingAllowed(false);

    // Set appropriate layout for tabbed pane
    JPanel panel = new JPanel();
    panel.setLayout(new BorderLayout());
    panel.add(new JScrollPane(table), BorderLayout.CENTER);

    JTabbedPane tabbedPane = new JTabbedPane();
    tabbedPane.addTab("Ants", panel);
    return tabbedPane;
  }

  /**
   * Laying out the world map. The canvas is implemented using an anonymous class
   * that encapsulates the canvas and the paint method. Additionally, two
   * listeners are added: one updates the status line on mouse movement, the
   * other changes the type (left button) or food (other buttons) of a cell on a
   * ctrl-click.
   * 
   * @return the tabbed pane component
   */
  public JComponent createMap() {
    canvas = new JComponent() {
      private static final long serialVersionUID = 1L;

      @Override
      protected void paintComponent(Graphics g) {
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, getWidth(), getHeight());
        world.paint(g);
      }

      @Override
      public Dimension getPreferredSize() {
        // The preferred size follows the world's pixel size, so after a revalidate the scroll pane
        // can scroll over large maps.
        return new Dimension(world.getWidth(), world.getHeight());
      }
    };

    canvas.addMouseMotionListener(new MouseMotionAdapter() {
      @Override
      public void mouseMoved(MouseEvent e) {
        oldx = e.getX();
        oldy = e.getY();
        updateStatusPanel();
      }
    });

    canvas.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        int x = e.getX();
        int y = e.getY();
        AntCell cell = world.getCellAt(x, y);

        // Edits happen only with Ctrl held and only over a cell. The left button changes the type,
        // and any other button changes the food. A plain click just refreshes the view.
        if (cell != null && e.isControlDown()) {
          if (e.getButton() == MouseEvent.BUTTON1) {
            world.changeCellType(cell);
          } else {
            world.changeCellFood(cell);
          }
        }
        updateStatusPanel();
        updateTableAndMap();
      }
    });

    // Set appropriate layout for tabbed pane
    scrollPane = new JScrollPane(canvas);

    JPanel panel = new JPanel();
    panel.setLayout(new BorderLayout());
    panel.add(scrollPane);

    JTabbedPane tabbedPane = new JTabbedPane();
    tabbedPane.addTab("Map", panel);
    return tabbedPane;
  }

  /**
   * Laying out the bottom area. Six text fields are used for display status
   * information about the position and the cell infos. None of the fields is
   * editable.
   * 
   * @return the panel component
   */

  public JPanel createStatusBar() {
    status1 = new JTextField("row: ?");
    status1.setEditable(false);
    status1.setBounds(3, 3, 100, 20);
    status1.setBorder(new EtchedBorder(EtchedBorder.LOWERED));

    status2 = new JTextField("col: ?");
    status2.setEditable(false);
    status2.setBounds(105, 3, 100, 20);
    status2.setBorder(new EtchedBorder(EtchedBorder.LOWERED));

    status3 = new JTextField("food: ?");
    status3.setEditable(false);
    status3.setBounds(207, 3, 100, 20);
    status3.setBorder(new EtchedBorder(EtchedBorder.LOWERED));

    status4 = new JTextField("smell: ?");
    status4.setEditable(false);
    status4.setBounds(309, 3, 100, 20);
    status4.setBorder(new EtchedBorder(EtchedBorder.LOWERED));

    status5 = new JTextField("stench: ?");
    status5.setEditable(false);
    status5.setBounds(411, 3, 100, 20);
    status5.setBorder(new EtchedBorder(EtchedBorder.LOWERED));

    status6 = new JTextField("ants: ?");
    status6.setEditable(false);
    status6.setBounds(513, 3, 100, 20);
    status6.setBorder(new EtchedBorder(EtchedBorder.LOWERED));

    JPanel panel = new JPanel();
    // With a null layout, each field keeps its setBounds position: 100 pixels wide, in 102-pixel
    // steps starting at x=3.
    panel.setLayout(null);
    panel.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
    // The width of 0 is ignored by the south slot of a BorderLayout; only the height of 25
    // matters.
    panel.setPreferredSize(new Dimension(0, 25));
    panel.add(status1);
    panel.add(status2);
    panel.add(status3);
    panel.add(status4);
    panel.add(status5);
    panel.add(status6);
    return panel;
  }

  /**
   * Update the status bar with information about a selected world cell.
   */
  public void updateStatusPanel() {
    AntCell cell = world.getCellAt(oldx, oldy);
    // When the pointer is off every cell, the fields keep their previous values instead of being
    // cleared.
    if (cell != null) {
      status1.setText("row: " + cell.getRow());
      status2.setText("col: " + cell.getCol());
      status3.setText("food: " + cell.getFood());
      status4.setText("smell: " + cell.getSmell());
      status5.setText("stench: " + cell.getStench());
      status6.setText("ants: " + (cell.getAnts() != null ? cell.getAnts().size() : 0));
    }
  }

  /**
   * Update the ant table and world map.
   */
  public void updateTableAndMap() {
    // The model is told that all data changed, because cell edits, loads and new worlds can alter
    // any row and the row count.
    tableModel.fireTableDataChanged();
    table.repaint();
    canvas.repaint();
    // Revalidate is needed so the scroll pane picks up a new preferred size after the world
    // dimensions change.
    canvas.revalidate();
  }

}
