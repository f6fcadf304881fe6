package de.dormerex.antworld.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A cell of the world: its position, terrain, food and the senses an ant has there. The names of
 * the ants on the cell are not saved with the world, so a loaded cell starts without ants.
 */
public class AntCell implements Serializable {

	private static final long serialVersionUID = 1L;

	private int row;
	private int col;
	private AntCellType type;
	private int food;
	private int smell;
	private int stench;
	/**
	 * Field initializers do not run when a cell is deserialized, so a loaded cell holds null here
	 * until setAnts gives it a list. Until then addAnt and removeAnt throw a NullPointerException.
	 */
	private transient List<String> ants = new ArrayList<String>();

	public boolean isFree() {
		return this.type == AntCellType.FREE;
	}

	public boolean isObstacle() {
		return this.type == AntCellType.OBSTACLE;
	}

	public boolean isPit() {
		return this.type == AntCellType.PIT;
	}

	public boolean isStart() {
		return this.type == AntCellType.START;
	}

	/**
	 * Only a positive count is food. Zero or a negative count reads as none.
	 */
	public boolean hasFood() {
		return this.food > 0;
	}

	public void addAnt(String name) {
		this.ants.add(name);
	}

	/**
	 * Removes only the first entry equal to the name. An unknown name leaves the list unchanged.
	 */
	public void removeAnt(String name) {
		this.ants.remove(name);
	}

	@Override
	public String toString() {
		return "AntCell [row=" + row + ", col=" + col + ", type=" + type + ", food=" + food + ", smell=" + smell + ", stench=" + stench + ", ants=" + ants + "]";
	}

	public int getRow() {
		return row;
	}

	public void setRow(int row) {
		this.row = row;
	}

	public int getCol() {
		return col;
	}

	public void setCol(int col) {
		this.col = col;
	}

	public AntCellType getType() {
		return type;
	}

	public void setType(AntCellType type) {
		this.type = type;
	}

	public int getFood() {
		return food;
	}

	public void setFood(int food) {
		this.food = food;
	}

	public int getSmell() {
		return smell;
	}

	public void setSmell(int smell) {
		this.smell = smell;
	}

	public int getStench() {
		return stench;
	}

	public void setStench(int stench) {
		this.stench = stench;
	}

	/**
	 * Returns the cell's own list, so changes made through it change the cell.
	 */
	public List<String> getAnts() {
		return ants;
	}

	public void setAnts(List<String> ants) {
		this.ants = ants;
	}

}
