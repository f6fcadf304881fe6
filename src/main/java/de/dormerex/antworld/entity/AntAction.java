/*
 * Holds one requested ant action as a type string plus an optional color. Each isX check compares
 * type with one fixed ANT_ACTION_ constant, so a null or unknown type makes every check false.
 */
package de.dormerex.antworld.entity;

public class AntAction {

	/**
	 * Reachable both as public fields and through setters; nothing here checks type against the
	 * known constants.
	 */
	public String type;
	public String color;

	public AntAction() {
	}

	public AntAction(String type) {
		this.type = type;
	}

	@Override
	public String toString() {
		return "AntAction [type=" + type + ", color=" + color + "]";
	}

	public boolean isBirth() {
		return "ANT_ACTION_BIRTH".equals(this.type);
	}

	public boolean isVoid() {
		return "ANT_ACTION_VOID".equals(this.type);
	}

	public boolean isMoveUp() {
		return "ANT_ACTION_GOUP".equals(this.type);
	}

	public boolean isMoveDown() {
		return "ANT_ACTION_GODOWN".equals(this.type);
	}

	public boolean isMoveLeft() {
		return "ANT_ACTION_GOLEFT".equals(this.type);
	}

	public boolean isMoveRight() {
		return "ANT_ACTION_GORIGHT".equals(this.type);
	}

	public boolean isPick() {
		return "ANT_ACTION_PICK".equals(this.type);
	}

	public boolean isDrop() {
		return "ANT_ACTION_DROP".equals(this.type);
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

}
