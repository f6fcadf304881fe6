/*
 * Models one ant on a grid of AntCell objects. It tracks the cell it occupies, the food it carries
 * (currentFood), the food it has delivered (totalFood) and whether it is alive. The direction
 * methods turn a direction into a target row and column and all pass it to move. move asks the
 * AntWorld whether the target is available, shifts the ant's name from the old cell to the new
 * one, and kills the ant if it lands on a pit. collect and drop shift single food units between
 * ant and cell; each action returns false and logs an error when refused.
 */
package de.dormerex.antworld.entity;

import de.dormerex.antworld.agent.AntWorld;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Ant implements Comparable<Ant>, Serializable {

	private static final long serialVersionUID = 1L;
	public static final Logger log = LoggerFactory.getLogger(Ant.class);

	private String name;
	private AntState state;
	private AntColor color;
	private int currentFood;
	private int totalFood;
	private AntCell cell;
	private String action;
	private String replyId;

	public Ant() {
		// The no-argument ant starts without a cell, so a cell must be set before any move,
		// collect or drop, since these read this.cell directly.
		this("unnamed", null);
	}

	public Ant(String name, AntCell cell) {
		this.name = name;
		this.state = AntState.ALIVE;
		this.action = "";
		this.cell = cell;
		// A cell is told about the ant only when one is given, and it tracks occupants by name
		// rather than by Ant object.
		if (this.cell != null) {
			this.cell.addAnt(name);
		}
		this.replyId = "";
	}

	public boolean moveNone(AntWorld world) {
		// Targets the current cell, so the ant is taken off and put back on its own cell and still
		// goes through the pit check.
		return move(world, this.cell.getRow(), this.cell.getCol());
	}

	public boolean moveUp(AntWorld world) {
		// Up subtracts one from the row, e.g. (3,5) becomes (2,5); down adds one.
		return move(world, this.cell.getRow() - 1, this.cell.getCol());
	}

	public boolean moveDown(AntWorld world) {
		return move(world, this.cell.getRow() + 1, this.cell.getCol());
	}

	public boolean moveLeft(AntWorld world) {
		return move(world, this.cell.getRow(), this.cell.getCol() - 1);
	}

	public boolean moveRight(AntWorld world) {
		return move(world, this.cell.getRow(), this.cell.getCol() + 1);
	}

	public boolean move(AntWorld world, int row, int col) {
		if (this.state == AntState.DEAD) {
			log.error("ant '" + this.name + "' is unable to move, ant is death");
			return false;
		}

		if (world.isAvailable(row, col)) {
			AntCell cell = world.getCell(row, col);
			// The old cell drops the name before the target cell gains it and this.cell is
			// switched, keeping the ant listed on the cell it now occupies.
			this.cell.removeAnt(this.name);
			cell.addAnt(this.name);
			this.setCell(cell);
			log.info("ant '" + this.name + "' moves to " + this.cell);
		} else {
			log.error("ant '" + this.name + "' is unable to move, cell (row='" + row + "', col='" + col + "') is not available");
			return false;
		}

		// The pit check runs after the move, so a fatal move still returns true; only later
		// actions see the DEAD state and are refused.
		if (this.cell.isPit()) {
			this.state = AntState.DEAD;
			log.info("ant '" + this.name + "' dies at " + this.cell);
		}

		return true;
	}

	public boolean collect() {
		if (this.state == AntState.DEAD) {
			log.error("ant '" + this.name + "' is unable to collect food, ant is dead");
			return false;
		}

		// Through collect an ant carries at most one unit, because picking up is refused while
		// currentFood > 0.
		if (this.hasFood()) {
			log.error("ant '" + this.name + "' is unable to collect food, ant has already food");
			return false;
		}

		if (!this.cell.hasFood()) {
			log.error("ant '" + this.name + "' is unable to collect food, no food at " + this.cell);
			return false;
		}

		// One unit per call, e.g. a cell with 3 food is left with 2 and the ant now carries 1.
		this.cell.setFood(this.cell.getFood() - 1);
		this.setCurrentFood(this.currentFood + 1);

		log.info("ant '" + this.name + "' collects food at " + this.cell);
		return true;
	}

	public boolean drop() {
		if (this.state == AntState.DEAD) {
			log.error("ant '" + this.name + "' is unable to drop food, ant is dead");
			return false;
		}

		if (!this.hasFood()) {
			log.error("ant '" + this.name + "' is unable to drop food, ant has no food");
			return false;
		}

		// On the start cell the unit leaves play and counts as a point in totalFood; elsewhere it
		// goes back onto the cell's food count.
		if (this.cell.isStart()) {
			this.setTotalFood(this.totalFood + 1);
			this.setCurrentFood(this.currentFood - 1);

			log.info("ant '" + this.name + "' drops food to start position and gains a point");
		} else {
			this.cell.setFood(this.cell.getFood() + 1);
			this.setCurrentFood(this.currentFood - 1);

			log.info("ant '" + this.name + "' drops food to " + this.cell);
		}

		return true;
	}

	public boolean hasFood() {
		return this.currentFood > 0;
	}

	@Override
	public int compareTo(Ant ant) {
		// Ordering uses the name only, so two ants with equal names compare as 0.
		return this.name.compareTo(ant.name);
	}

	@Override
	public String toString() {
		return "Ant [name=" + name + ", state=" + state + ", currentFood=" + currentFood + ", totalFood=" + totalFood + ", cell=" + cell + "]";
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public AntState getState() {
		return state;
	}

	public void setState(AntState state) {
		this.state = state;
	}

	public AntColor getColor() {
		return color;
	}

	public void setColor(AntColor color) {
		this.color = color;
	}

	public int getCurrentFood() {
		return currentFood;
	}

	public void setCurrentFood(int currentFood) {
		this.currentFood = currentFood;
	}

	public int getTotalFood() {
		return totalFood;
	}

	public void setTotalFood(int totalFood) {
		this.totalFood = totalFood;
	}

	public AntCell getCell() {
		return cell;
	}

	public void setCell(AntCell cell) {
		this.cell = cell;
	}

	public String getReplyId() {
		return replyId;
	}

	public void setReplyId(String replyId) {
		this.replyId = replyId;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

}
