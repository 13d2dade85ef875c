/*
 * Holds no members; the private constructor blocks instantiation.
 */
package com.belretec.activity.data.store.sqlite;

public class SQLiteDbDefs {

    private SQLiteDbDefs() {
    }

}
