/*
 * Fixed set of four colors an Ant can hold via setColor.
 */
package de.dormerex.antworld.entity;

public enum AntColor {

	RED,

	GREEN,

	BLUE,

	YELLOW

}
