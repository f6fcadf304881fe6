/*
 * Checks the world rules of AntWorld and Ant on a grid that plainWorld resets before each test:
 * every cell free and empty, with the hill at 1/1. Ants are placed either straight on a cell with
 * the Ant constructor or on the hill by createAnt. The tests cover moves, pits, carrying food,
 * smell and stench, cell edits, and saving and loading.
 */
package de.dormerex.antworld.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import de.dormerex.antworld.entity.Ant;
import de.dormerex.antworld.entity.AntCell;
import de.dormerex.antworld.entity.AntCellType;
import de.dormerex.antworld.entity.AntState;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;

/**
 * World rules on AntWorld and Ant, with the cells set by the test.
 */
public class AntWorldTest {

	/**
	 * A new world for each test, so edits never carry over.
	 */
	private AntWorld world;

	/**
	 * A random world made plain: every cell free and without food, the hill at 1/1.
	 */
	@Before
	public void plainWorld() {
		world = new AntWorld();
		for (AntCell[] row : world.getCells()) {
			for (AntCell cell : row) {
				cell.setType(AntCellType.FREE);
				cell.setFood(0);
			}
		}
		world.getCell(1, 1).setType(AntCellType.START);
		// The direct setType and setFood calls change only their own cell, so the derived values
		// are worked out again here.
		world.updateCells();
	}

	@Test
	public void movesStopAtObstaclesAndTheBorder() {
		// At 0/0, up and left run into the border and right runs into this obstacle. Each of these
		// moves returns false and leaves the ant where it is.
		world.getCell(0, 1).setType(AntCellType.OBSTACLE);
		Ant ant = new Ant("a", world.getCell(0, 0));

		assertFalse(ant.moveUp(world));
		assertFalse(ant.moveLeft(world));
		assertFalse(ant.moveRight(world));
		assertSame(world.getCell(0, 0), ant.getCell());

		assertTrue(ant.moveDown(world));
		assertSame(world.getCell(1, 0), ant.getCell());
		// The cells' ant lists follow the move.
		assertTrue(world.getCell(0, 0).getAnts().isEmpty());
		assertEquals("[a]", world.getCell(1, 0).getAnts().toString());
	}

	@Test
	public void aPitKillsAndADeadAntRefusesEverything() {
		world.getCell(3, 1).setType(AntCellType.PIT);
		// Food on the pit does not save the ant. The move returns true, but the ant is dead and
		// every later action is refused, even a drop with food in hand.
		world.getCell(3, 1).setFood(1);
		Ant ant = new Ant("a", world.getCell(3, 0));

		assertTrue(ant.moveRight(world));
		assertEquals(AntState.DEAD, ant.getState());
		assertFalse(ant.moveNone(world));
		assertFalse(ant.moveLeft(world));
		assertFalse(ant.collect());
		ant.setCurrentFood(1);
		assertFalse(ant.drop());
	}

	@Test
	public void oneItemInHandScoresOnTheHillOnly() {
		AntCell cell = world.getCell(1, 2);
		cell.setFood(2);
		Ant ant = new Ant("a", cell);

		// Only one item can be carried. Dropping off the hill gives it back to the cell, from 1 to
		// 2, and a drop with an empty hand fails.
		assertTrue(ant.collect());
		assertFalse(ant.collect());
		assertEquals(1, cell.getFood());
		assertTrue(ant.drop());
		assertEquals(2, cell.getFood());
		assertFalse(ant.drop());

		assertTrue(ant.collect());
		// Moving left from 1/2 reaches the hill at 1/1, where the drop adds to the total instead
		// of the cell, so the hill still has no food to collect.
		assertTrue(ant.moveLeft(world));
		assertTrue(ant.drop());
		assertEquals(1, ant.getTotalFood());
		assertEquals(0, ant.getCurrentFood());
		assertEquals(0, world.getCell(1, 1).getFood());
		assertFalse(ant.collect());
	}

	@Test
	public void smellAndStenchFollowChanges() {
		world.getCell(5, 5).setFood(3);
		world.getCell(5, 6).setFood(2);
		world.getCell(4, 5).setType(AntCellType.PIT);
		world.updateCells();
		// The expected numbers equal a cell's own food plus its neighbours' food, here 3 + 2 = 5.
		// Stench counts pits next to or on the cell, so the pit 4/5 scores 1 for itself and for
		// 5/5.
		assertEquals(5, world.getCell(5, 5).getSmell());
		assertEquals(1, world.getCell(5, 5).getStench());
		assertEquals(1, world.getCell(4, 5).getStench());

		world.changeCellFood(world.getCell(5, 6));
		// The neighbour's food goes from 2 to 3, so the smell becomes 3 + 3 = 6. Two type steps
		// turn 5/4 from free through obstacle into a pit, so 5/5 and 4/4 each touch two pits.
		assertEquals(6, world.getCell(5, 5).getSmell());
		world.changeCellType(world.getCell(5, 4));
		world.changeCellType(world.getCell(5, 4));
		assertEquals(2, world.getCell(5, 5).getStench());
		assertEquals(2, world.getCell(4, 4).getStench());
	}

	@Test
	public void cellEditsCycleAndTheHillStays() {
		AntCell cell = world.getCell(2, 2);
		// Types cycle free, obstacle, pit and back to free, and the hill does not change.
		world.changeCellType(cell);
		assertEquals(AntCellType.OBSTACLE, cell.getType());
		world.changeCellType(cell);
		assertEquals(AntCellType.PIT, cell.getType());
		world.changeCellType(cell);
		assertEquals(AntCellType.FREE, cell.getType());
		world.changeCellType(world.getCell(1, 1));
		assertEquals(AntCellType.START, world.getCell(1, 1).getType());

		// Food counts up to CELL_FOOD_LIMIT, and one more step wraps it to 0.
		for (int i = 0; i < AntWorld.CELL_FOOD_LIMIT; i++) {
			world.changeCellFood(cell);
		}
		assertEquals(AntWorld.CELL_FOOD_LIMIT, cell.getFood());
		world.changeCellFood(cell);
		assertEquals(0, cell.getFood());
	}

	@Test
	public void loadRestoresTheSavedCellsWithoutAnts() throws Exception {
		world.getCell(2, 3).setType(AntCellType.PIT);
		world.getCell(4, 4).setFood(7);
		world.createAnt("a");
		File file = File.createTempFile("world", ".awm");
		file.deleteOnExit();
		world.saveWorld(file.getPath());

		AntWorld loaded = new AntWorld();
		loaded.createAnt("b");
		loaded.loadWorld(file.getPath());

		assertEquals(world.getCells().length, loaded.getCells().length);
		assertEquals(world.getCells()[0].length, loaded.getCells()[0].length);
		assertEquals(AntCellType.PIT, loaded.getCell(2, 3).getType());
		assertEquals(7, loaded.getCell(4, 4).getFood());
		// The ant lists are not saved, so the ants created before the save and before the load are
		// both gone after it.
		assertTrue(loaded.getAnts().isEmpty());
		for (AntCell[] row : loaded.getCells()) {
			for (AntCell cell : row) {
				assertTrue(cell.getAnts().isEmpty());
			}
		}
		// A new ant lands on the saved hill at 1/1.
		assertSame(loaded.getCell(1, 1), loaded.createAnt("c").getCell());
	}

	@Test
	public void loadRefusesAFileOfOtherClasses() throws Exception {
		File file = File.createTempFile("other", ".awm");
		file.deleteOnExit();
		ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(file));
		// A Date instead of a world.
		oos.writeObject(new Date());
		oos.close();
		AntCell[][] cells = world.getCells();
		world.createAnt("a");

		world.loadWorld(file.getPath());

		// The same array and the same ant remain, so a refused load changes nothing.
		assertSame(cells, world.getCells());
		assertEquals(1, world.getAnts().size());
	}

}
