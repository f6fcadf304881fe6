package de.dormerex.antworld.agent;

import de.dormerex.antworld.entity.Ant;
import de.dormerex.antworld.entity.AntCell;
import de.dormerex.antworld.entity.AntCellType;
import de.dormerex.antworld.entity.AntColor;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * AntWorld: include terrain and cells information.
 * 
 */
public class AntWorld {

	public static final Logger log = LoggerFactory.getLogger(AntWorld.class);
	
	/**
	 * Thresholds of one draw: below 0.10 obstacle, below 0.15 pit, so about 85% of cells are free.
	 */
	public static final double PROBABILITY_OBSTACLE = 0.10;
	public static final double PROBABILITY_PIT = 0.05;
	public static final double PROBABILITY_FOOD = 0.15;
	
	/**
	 * Bounds are inclusive: rows 10..20, cols 20..30.
	 */
	public static final int WORLD_MIN_ROWS = 10;
	public static final int WORLD_MAX_ROWS = 20;
	public static final int WORLD_MIN_COLS = 20;
	public static final int WORLD_MAX_COLS = 30;
	
	/**
	 * Initial food is nextInt(12), so 0..11; clicking can raise it to 12 before it wraps to 0.
	 */
	public static final int CELL_FOOD_LIMIT = 12;
	public static final int CELL_SIZEX = 32;
	public static final int CELL_SIZEY = 32;
	
	
	/**
	 * Cells in the landscape.
	 */
	private AntCell[][] cells;

	/**
	 * Hill location.
	 */
	private AntCell start;
	
	/**
	 * Map of created ants (name => ant).
	 */
	private Map<String, Ant> ants;
	
	/**
	 * Images.
	 */
	private Image imgGround;
	private Image imgObstacle;
	private Image imgPit;
	private Image imgFood;
	private Image imgAntRed;
	private Image imgAntGreen;
	private Image imgAntBlue;
	private Image imgAntYellow;
	
	/**
	 * Constructor.
	 */
	public AntWorld() {

		// load images
		loadRessources();
		
		// create land
		initWorld();
	}
	
	/**
	 * Load ressources (images).
	 */
	public void loadRessources() {
		
		try {
		
			// paint images
			imgGround = ImageIO.read(getClass().getResource("/de/dormerex/antworld/img/ground.gif"));
			imgObstacle = ImageIO.read(getClass().getResource("/de/dormerex/antworld/img/obstacle.gif"));
			imgPit = ImageIO.read(getClass().getResource("/de/dormerex/antworld/img/pit.gif"));
			imgFood = ImageIO.read(getClass().getResource("/de/dormerex/antworld/img/food.gif"));
			imgAntRed = ImageIO.read(getClass().getResource("/de/dormerex/antworld/img/antred.png"));
			imgAntGreen = ImageIO.read(getClass().getResource("/de/dormerex/antworld/img/antgreen.png"));
			imgAntBlue = ImageIO.read(getClass().getResource("/de/dormerex/antworld/img/antblue.png"));
			imgAntYellow = ImageIO.read(getClass().getResource("/de/dormerex/antworld/img/antyellow.png"));
		
		} catch (Exception e) {
			// A failed load leaves later images null, and those cells are then drawn without a
			// picture.
			log.error("unable toload images: "+e, e);
		}
	}
	
	/**
	 * Load world from file.
	 */
	public void loadWorld(String filename) {
		
		try {
			
			log.info("load world from file " + filename + ", ");
			
			try (FileInputStream in = new FileInputStream(filename); ObjectInputStream ois = new ObjectInputStream(in) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					// Deserialization resolves only world classes, listed java.lang types, a few
					// collections and primitive arrays; anything else aborts the load.
					if (!isWorldClass(desc.getName())) {
						throw new InvalidClassException(desc.getName(), "unexpected class in world file");
					}
					return super.resolveClass(desc);
				}
			}) {
				// A failed load leaves earlier fields unchanged, but cells may already be replaced if
				// only the scan below fails.
				this.cells = (AntCell[][]) ois.readObject();
			}
			
			// cells have to be updated after loading
			for (int x = 0; x < cells.length; x++) {
				for (int y = 0; y < cells[x].length; y++) {
					AntCell cell = cells[x][y];
					if (cell.getType() == AntCellType.START) {
						// The last START cell found in scan order becomes the hill.
						start = cell;
					}
					// lazy initialization
					if (cell.getAnts() == null) {
						cell.setAnts(new ArrayList<String>());
					}
				}
			}
			
			// restart ants
			ants.clear();
			
		} catch (Exception e) {
			log.error("unable to load file " + filename, e);
		}
	}
	
	/**
	 * Check whether a class may appear in a world file.
	 */
	private static boolean isWorldClass(String name) {
		String type = name;
		if (type.startsWith("[")) {
			while (type.startsWith("[")) type = type.substring(1);
			// A one-letter element type after the brackets is a primitive array such as [[I.
			if (type.length() == 1) return true;
			if (type.startsWith("L") && type.endsWith(";")) type = type.substring(1, type.length() - 1);
		}
		return type.startsWith("de.dormerex.antworld.entity.")
				|| type.startsWith("java.lang.")
				|| type.equals("java.util.ArrayList")
				|| type.equals("java.util.LinkedList")
				|| type.equals("java.util.HashMap");
	}
	
	/**
	 * Save world to file.
	 */
	public void saveWorld(String filename) {
		
		try {
			
			log.error("save world to file " + filename);
			
			try (FileOutputStream out = new FileOutputStream(filename); ObjectOutputStream oos = new ObjectOutputStream(out)) {
				oos.writeObject(cells);
			}
			
		} catch (Exception e) {
			log.error("unable to save file " + filename, e);
		}
	}
	
	/**
	 * Init environment.
	 */
	public void initWorld() {
		
		// Seeded from the clock; two worlds made in the same millisecond have the same size.
		Random random = new Random(System.currentTimeMillis());

		// landscape size
		int rows = random.nextInt(WORLD_MAX_ROWS-WORLD_MIN_ROWS+1)+WORLD_MIN_ROWS;
		int cols = random.nextInt(WORLD_MAX_COLS-WORLD_MIN_COLS+1)+WORLD_MIN_COLS;
		
		initWorld(rows, cols);
	}	
	
	/**
	 * Init environment.
	 * @param rows
	 * @param cols
	 */
	public void initWorld(int rows, int cols) {
		
		Random random = new Random(System.currentTimeMillis());
		
		// landscape size
		this.cells = new AntCell[rows][cols];

		// ants
		ants = new HashMap<String, Ant>();
		
		// create cell map
		for (int x = 0; x < rows; x++) {
			for (int y = 0; y < cols; y++) {
				
				// default values
				AntCell cell = new AntCell();
				cell.setRow(x);
				cell.setCol(y);
	
				// obstacles and holes
				double random_value = random.nextDouble();
				if (random_value < PROBABILITY_OBSTACLE) {
					cell.setType(AntCellType.OBSTACLE);
				} else if (random_value < (PROBABILITY_OBSTACLE + PROBABILITY_PIT)) {
					cell.setType(AntCellType.PIT);
				} else {
					cell.setType(AntCellType.FREE);
				}
				
				// random food (only in free space)
				if (cell.isFree()) {
					if (random.nextDouble() < PROBABILITY_FOOD) {
						// Only free cells get food; obstacle and pit cells keep AntCell's default
						// food.
						cell.setFood(random.nextInt(CELL_FOOD_LIMIT));
					} else {
						cell.setFood(0);
					}
				}
				
				// store cell
				cells[x][y] = cell;
			}
		}
		
		// start hill in a random cell
		this.start = cells[random.nextInt(rows)][random.nextInt(cols)];
		this.start.setType(AntCellType.START);
		this.start.setFood(0);
		
		// clean up surroundings
		for (AntCell cell : this.getNeighbours(start.getRow(), start.getCol())) {
			cell.setType(AntCellType.FREE);
			cell.setFood(0);
		}
		
		log.info("new world created (" + rows + "x" + cols + "), start is " + start);
		
		// update environment after start and food creation
		updateCells();
	}
	
	/**
	 * Create new Ant.
	 */
	public Ant createAnt(String name) {
		
		// new ant with start location
		Ant ant = new Ant(name, start);
		ants.put(ant.getName(), ant);

		log.info("ant '"+ant.getName()+"' created and located at " + start);
		
		return ant;
	}
	
	/**
	 * Return ant by name.
	 * @param name
	 * @return
	 */
	public Ant getAnt(String name) {
		return ants.get(name);
	}

	/**
	 * Return sorted list of ants.
	 * @return
	 */
	public List<Ant> getSortedAntList() {

		List<Ant> sortedAnts = new ArrayList<>();
		for (Ant ant : ants.values()) {
			sortedAnts.add(ant);
		}
		Collections.sort(sortedAnts);

		return sortedAnts;
	}
	
	/**
	 * Return cell at position. Null if out of the world.
	 * @param x
	 * @param y
	 * @return
	 */
	public AntCell getCell(int x, int y) {
		try {
			// Out-of-range indexes are turned into null instead of an exception, which callers use
			// as the world border.
			return cells[x][y];
		} catch (Exception e) {
		}
		return null;
	}
	
	/**
	 * Return cell at pixel position.
	 * @param x
	 * @param y
	 * @return
	 */
	public AntCell getCellAt(int x, int y) {
		// Pixel x maps to column and pixel y to row; e.g. pixel (70, 40) is row 1, col 2.
		// Floor division keeps negative pixels, such as the -1/-1 the window starts with, off the map.
		return getCell(Math.floorDiv(y, CELL_SIZEY), Math.floorDiv(x, CELL_SIZEX));
	}
	
	/**
	 * Cycle cell type (free, obstacle, pit).
	 * @param cell
	 */
	public void changeCellType(AntCell cell) {
		
		AntCellType oldType = cell.getType();
		AntCellType newType = cell.getType();
		
		switch (oldType) {
		case FREE:
			newType = AntCellType.OBSTACLE;
			break;
		case OBSTACLE:
			newType = AntCellType.PIT;
			break;
		case PIT:
			newType = AntCellType.FREE;
			break;
		// START and other types are left unchanged, so the hill cannot be cycled away.
		default:
			break;
		}
		
		cell.setType(newType);
		
		// update cells after change
		log.info("change cell type from '" + oldType + "' to '" + newType + "' of " + cell);
		updateCells();
	}
	
	/**
	 * Change food by cell click.
	 * @param cell
	 */
	public void changeCellFood(AntCell cell) {
		
		int food = cell.getFood();

		int newFood = cell.getFood() + 1;
		if (newFood > CELL_FOOD_LIMIT) newFood = 0;
		cell.setFood(newFood);
		
		// update cells after change
		log.info("change cell food from '" + food + "' to '" + newFood + "' of " + cell);
		updateCells();
	}
		
	/**
	 * Update all cell information.
	 */
	public void updateCells() {
		for (int x = 0; x < cells.length; x++) {
			// Assumes a rectangular grid; every row is taken to have the length of row 0.
			for (int y = 0; y < cells[0].length; y++) {
				updateCell(x, y);
			}
		}
	}
	
	/**
	 * Update smell and stench (for ant sensors).
	 * @param x
	 * @param y
	 */
	public void updateCell(int x, int y) {

		int smell = 0;
		int stench = 0;

		// calculate smell and stench from the direct neighbours
		for (AntCell ac : getNeighbours(x, y)) {

			// stench (including pit)
			if (ac.isPit())
				stench++;

			// smell
			if (ac.hasFood()) {
				smell += ac.getFood();
			}
		}

		// update cell information
		AntCell cell = getCell(x, y);
		// Smell is the cell's own food plus its neighbours' food; e.g. 3 here and 2 and 5 next
		// door give 10.
		cell.setSmell(cell.getFood() + smell);
		// Stench counts neighbouring pits, plus one if this cell is itself a pit.
		cell.setStench(cell.isPit() ? stench + 1 : stench);
		
	}
	
	/**
	 * Ant in map (used for ant movement).
	 * @param x
	 * @param y
	 * @return
	 */
	public boolean isAvailable(int x, int y) {
		AntCell cell = getCell(x, y);
		// Pits count as available, so ants can step into them; only obstacles and the border
		// block.
		return cell != null && !cell.isObstacle();
	}
	

	/**
	 * Return list of direct blocks.
	 * 
	 * @param cellX
	 * @param cellY
	 * @return
	 */
	public List<AntCell> getNeighbours(int cellX, int cellY) {

		List<AntCell> neighbours = new LinkedList<AntCell>();

		// Names follow the map: n is the row above, s the row below, w the left and e the right column.
		AntCell n = getCell(cellX - 1, cellY);
		AntCell s = getCell(cellX + 1, cellY);
		AntCell w = getCell(cellX, cellY - 1);
		AntCell e = getCell(cellX, cellY + 1);

		if (n != null)
			neighbours.add(n);
		if (s != null)
			neighbours.add(s);
		if (w != null)
			neighbours.add(w);
		if (e != null)
			neighbours.add(e);

		return neighbours;
	}
	
	/**
	 * Get width.
	 * @return
	 */
	public int getWidth() {
		return cells[0].length * CELL_SIZEX;
	}
	
	/**
	 * Get height.
	 * @return
	 */
	public int getHeight() {
		return cells.length * CELL_SIZEY;
	}
	
	/**
	 * Paint environment.
	 * @param g
	 */
	public void paint(Graphics g) {

		// paint maze
		for (int x = 0; x < cells.length; x++) {
			for (int y = 0; y < cells[0].length; y++) {
				paintCell(g, cells[x][y]);
			}
		}
		
		// paint ants
		for (Ant ant : ants.values()) {
			paintAnt(g, ant);
		}
		
	}
	
	/**
	 * Paint cell.
	 * @param g
	 * @param cell 
	 */
	public void paintCell(Graphics g, AntCell cell) {
		
		int xx = cell.getCol() * AntWorld.CELL_SIZEX;
		int yy = cell.getRow() * AntWorld.CELL_SIZEY;
		int dx = AntWorld.CELL_SIZEX;
		int dy = AntWorld.CELL_SIZEY;

		// ground, obstacle, hole and food
		if (cell.isObstacle()) {
			g.drawImage(imgObstacle, xx, yy, null);
		} else if (cell.isPit()) {
			g.drawImage(imgPit, xx, yy, null);
		} else if (cell.hasFood()) {
			g.drawImage(imgFood, xx, yy, null);
		} else {
			g.drawImage(imgGround, xx, yy, null);
		}

		g.setColor(Color.WHITE);
		g.drawRect(xx, yy, dx, dy);

		// quantity of food
		if (cell.hasFood()) {
			g.drawString(Integer.toString(cell.getFood()), xx + 2, yy + g.getFontMetrics().getAscent());
		}

		// marks the start point
		if (cell.isStart()) {
			g.drawLine(xx, yy, xx + dx, yy + dy);
			g.drawLine(xx, yy + dy, xx + dx, yy);
		}
	}
	
	/**
	 * Paint ant.
	 * @param g
	 * @param ant 
	 */
	public void paintAnt(Graphics g, Ant ant) {
		
		int xx = ant.getCell().getCol() * AntWorld.CELL_SIZEX;
		int yy = ant.getCell().getRow() * AntWorld.CELL_SIZEY;

		// paint ant
		if (ant.getColor() == AntColor.RED) {
			g.drawImage(imgAntRed, xx, yy, null);	
		} else if (ant.getColor() == AntColor.GREEN) {
			g.drawImage(imgAntGreen, xx, yy, null);	
		} else if (ant.getColor() == AntColor.BLUE) {
			g.drawImage(imgAntBlue, xx, yy, null);	
		} else if (ant.getColor() == AntColor.YELLOW) {
			g.drawImage(imgAntYellow, xx, yy, null);	
		}
		
	}
	
	
	// -------------------------------------------------------------------------
	// Getter/Setter
	
	public AntCell[][] getCells() {
		return cells;
	}

	public void setCells(AntCell[][] cells) {
		this.cells = cells;
	}

	public Map<String, Ant> getAnts() {
		return ants;
	}

	public void setAnts(Map<String, Ant> ants) {
		this.ants = ants;
	}
	
}
