/*
 * Enumerates the four cell kinds: free, obstacle, pit and start.
 */
package de.dormerex.antworld.entity;

public enum AntCellType {

	FREE,

	OBSTACLE,

	PIT,

	START

}
