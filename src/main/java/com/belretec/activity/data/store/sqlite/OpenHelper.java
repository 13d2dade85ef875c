/*
 * Opens the "ACTIVITY_DATA" SQLite database through SQLiteOpenHelper and keeps its tables in step
 * with the object specs listed by DbStructure. On a fresh install onCreate builds one table per
 * spec plus an index on the daily-activity date column. onUpgrade either adds whatever is missing
 * to a database at or past DbStructure.DB_VERSION_13, or drops and recreates every table for older
 * versions, which discards their rows. Every open then recomputes the schema signature through
 * DbSchemaHelper and logs an error when it differs from the expected constant, without stopping
 * the open.
 */
package com.belretec.activity.data.store.sqlite;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.belretec.activity.data.objects.ActivityDataObject;
import com.belretec.activity.data.objects.MeasuredDailyActivity;
import com.belretec.activity.data.store.DbStructure;
import com.belretec.activity.data.store.DbStructure.DbObjectSpec;
import com.belretec.activity.data.store.DbStructure.Field;

import java.util.Collection;
import java.util.List;

import timber.log.Timber;

/**
 * Responsible for opening SQLite database, creating required tables and indices
 * and handling upgrades (the assumption is that upgrade will always only make sense
 * as appends to the list of tables and columns).
 */
public class OpenHelper extends SQLiteOpenHelper {

    /**
     * Increment this each time a database change is made.
     *
     * In order to make backwards-compatible changes, make sure to change the
     * schema signature expected in {@link #onOpen(SQLiteDatabase)}
     */
    private static final int DB_VERSION = 18;

    /**
     * The version passed here is what the framework compares with the stored version to decide
     * between onCreate, onUpgrade or neither.
     */
    OpenHelper(Context context) {
        super(context, "ACTIVITY_DATA", null, DB_VERSION);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // 0 -> DB_VERSION update, as in the case of a fresh install - just create current DB
        createAllTables(db);
    }

    /**
     * Runs when the stored version is lower than DB_VERSION; the framework supplies both numbers.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        Timber.w("Performing db upgrade, old version=" + oldVersion + " new version=" + newVersion);
        // The signature computed in this branch is only logged and does not steer what the upgrade
        // does.
        if(oldVersion >= DbStructure.DB_VERSION_13) {
            // Compute schema signature of existing database.
            String signature = DbSchemaHelper.computeDbSchemaSignature(db);
            Timber.i("Signature of existing SQL db: %s", signature);
            // The additive path keeps existing rows; tables or columns no longer named by any spec
            // are left in place.
            addMissingColumnsAndTables(db);
        } else {
            // Dropping comes first because createTable issues a plain CREATE TABLE, which fails on
            // a table that already exists.
            deleteAllTables(db);
            createAllTables(db);
        }
    }

    /**
     * Checks the schema "signature" of the opened database against the expected value.
     */
    @Override
    public void onOpen(SQLiteDatabase db) {
        // Keep the superclass call before the checks.
        super.onOpen(db);
        Timber.i(">>> Database opened, version=%d, path=%s", db.getVersion(), db.getPath());
        String dbSignature = DbSchemaHelper.computeDbSchemaSignature(db);
        // A mismatch is only logged and the database stays open and usable; this constant has to
        // be recomputed whenever the specs' table or field names change.
        if(!"OHqqeScT0saISQWkP4bgOc9Pv1nSv/igO8pJgHCNHkI".equals(dbSignature)) {
            Timber.e("db signature mismatch, found=%s", dbSignature);
        }
    }

    /**
     * A class with no spec is logged and skipped, so no table is created for it.
     */
    public static void createAllTables(SQLiteDatabase db) {
        Collection<Class<? extends ActivityDataObject>> dbAvailableTypes = DbStructure.getAvailableTypes();
        for (Class<? extends ActivityDataObject> cl : dbAvailableTypes) {
            DbObjectSpec objSpec = DbStructure.getObjectSpec(cl);
            if(objSpec == null) {
                Timber.e("missing DbObjectSpec for " + cl.getSimpleName());
                Log.i("OPen Helper", ""+cl.getSimpleName());
                continue;
            }
            createTable(db, objSpec);
        }

        // The index is built after the loop because it needs the MeasuredDailyActivity table to
        // exist, and this call requires a spec for that class.
        String indexSql = buildCreateIndexSql(DbStructure.getObjectSpec(MeasuredDailyActivity.class), Field.ACTIVITY_DATE);
        Timber.i(" index sql: "+indexSql);
        Log.i("index sql:",""+indexSql);
        // Compile, execute and close sit in try/finally so the statement is released even when
        // execute throws.
        SQLiteStatement indexStmt = db.compileStatement(indexSql);
        try {
            indexStmt.execute();
        } finally {
            indexStmt.close();
        }
    }

    /**
     * The statement text comes from SqlStmtHelper.buildCreateStatement, so the columns are the
     * spec's non-all field list with GLOBAL_ID as primary key.
     */
    private static void createTable(SQLiteDatabase db, DbObjectSpec objSpec) {
        Timber.i("-- creating table: %s", objSpec.getNodeName());
        Log.i("creating table: %s",""+ objSpec.getNodeName());
        String sql = SqlStmtHelper.buildCreateStatement(objSpec);
        Timber.i("  sql=%s", sql);
        Log.i("  sql=%s",""+ sql);
        SQLiteStatement stmt = db.compileStatement(sql);
        try {
            stmt.execute();
        } finally {
            stmt.close();
        }
    }

    /**
     * Creates a SQL string to create an index on a given table/field.
     *
     * @param objectSpec Specifies table name.
     * @param field      Specifies field name to be indexed.
     * @return SQL string.
     */
    private static String buildCreateIndexSql(DbObjectSpec objectSpec, Field field) {
        // For a table T and a field whose dbName is d this yields "CREATE INDEX IF NOT EXISTS
        // index_T_d ON T (d);", so repeating it is harmless.
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE INDEX IF NOT EXISTS ");
        sb
                .append("index_").append(objectSpec.getNodeName())
                .append('_').append(field.dbName());
        sb
                .append(" ON ").append(objectSpec.getNodeName());
        sb
                .append(" (").append(field.dbName())
                .append(");");
        return sb.toString();
    }

    /**
     * Each DROP is caught on its own, so an SQLException on one table is logged and the remaining
     * tables are still dropped.
     */
    private static void deleteAllTables(SQLiteDatabase db) {
        Collection<Class<? extends ActivityDataObject>> dbAvailableTypes = DbStructure.getAvailableTypes();
        for (Class<? extends ActivityDataObject> cl : dbAvailableTypes) {
            DbObjectSpec objSpec = DbStructure.getObjectSpec(cl);
            if(objSpec == null) {
                Timber.e("missing DbObjectSpec for " + cl.getSimpleName());
                continue;
            }
            try {
                SQLiteStatement stmt = db.compileStatement("DROP TABLE IF EXISTS " + objSpec.getNodeName());
                try {
                    stmt.execute();
                } finally {
                    stmt.close();
                }
            } catch (SQLException e) {
                Timber.e(e, "SQL exception when attempting to delete %s", objSpec.getNodeName());
            }
        }
    }

    /**
     * Compares names only: an existing column with a different type is left as it is, and the
     * field set checked is getFields(false), the same set buildCreateStatement uses.
     */
    private static void addMissingColumnsAndTables(SQLiteDatabase db) {
        List<String> existingTables = SQLiteUtilities.getTableNames(db);
        List<DbObjectSpec> specs = DbSchemaHelper.getDbObjectSpecs();
        int tablesCreated = 0, columnsAdded = 0;
        for (DbObjectSpec spec : specs) {
            if (existingTables.contains(spec.getNodeName())) {
                // table already exists, check for presence of all collumns
                List<String> columns = SQLiteUtilities.getTableColumnNames(db, spec.getNodeName());
                for (Field field : spec.getTransformer().getFields(false)) {
                    if (!columns.contains(field.dbName())) {
                        String sql;
                        // UPLOADED is added with default 0, so rows already present read 0 rather
                        // than NULL.
                        if(field == Field.UPLOADED) {
                            sql = SqlStmtHelper.buildAddColumnStatement(spec.getNodeName(), field,0);
                        } else {
                            sql = SqlStmtHelper.buildAddColumnStatement(spec.getNodeName(), field);
                        }
                        Timber.w("Adding column %s to table %s", field.dbName(), spec.getNodeName());
                        SQLiteStatement stmt = db.compileStatement(sql);
                        try {
                            stmt.execute();
                        } finally {
                            stmt.close();
                        }
                        ++columnsAdded;
                    }
                }
            } else {
                // table does not exist, add a new table
                Timber.w("Creating new table: %s", spec.getNodeName());
                // A new table gets the full current column set, so none of its columns need adding
                // afterwards.
                createTable(db, spec);
                ++tablesCreated;
            }
        }
        // The counters serve only this summary log line.
        Timber.i("Tables created: %d, Collumns added to existing tables: %d", tablesCreated, columnsAdded);
    }
}
