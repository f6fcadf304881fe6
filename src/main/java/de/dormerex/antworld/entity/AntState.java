/*
 * Life state of an Ant; move sets DEAD on reaching a pit.
 */
package de.dormerex.antworld.entity;

public enum AntState {

	ALIVE,

	DEAD

}
