package com.dortazo.framework.db;

/**
 * config the database name & version
 *
 */
public class DBConfig {
	
    /**
     * the name of this database file.
     */
	public static final String DATABASE_NAME = "haimi";
	
	/**
	 * the version of this database file
	 */
	public static final int DATABASE_VERSION = 1;
}
