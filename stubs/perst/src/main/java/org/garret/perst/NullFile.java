/*
 * Stand-in for the Perst embedded database (org.garret.perst), which no registry serves: only the
 * members that the settings store calls, kept in memory.
 */
package org.garret.perst;

/**
 * A database file that keeps nothing: the storage lives in memory only.
 */
public class NullFile {
}
