/*
 * Turns DbObjectSpec and Field definitions into SQL text (create, alter, select, range select,
 * delete) and moves objects between ObjectTransformer value maps and Android's ContentValues and
 * Cursor. Column declarations for both CREATE and ALTER go through appendField, which quotes the
 * column name and maps DataType to an SQLite type name. mapToSqlValues and buildFromCursor form a
 * write/read pair: one turns an object into column values by Field type, the other rebuilds an
 * object from a row and marks it as loaded from the database.
 */
package com.belretec.activity.data.store.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belretec.activity.data.objects.ActivityDataObject;
import com.belretec.activity.data.store.DbStructure.DataType;
import com.belretec.activity.data.store.DbStructure.DbObjectSpec;
import com.belretec.activity.data.store.DbStructure.Field;
import com.belretec.activity.data.store.DbStructure.JoinSpec;
import com.belretec.activity.data.store.ObjectTransformer;
import com.belretec.activity.data.store.SerializationSource;
import com.belretec.activity.time.CanonicalDate;
import com.belretec.activity.time.CanonicalTime;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

/**
 * Generates SQL statements/fragments to accomplish common tasks (building of insert, create
 * statements) and helper methods to deal with Android SDK SQLite classes.
 */
public class SqlStmtHelper {

    private SqlStmtHelper() {
    }

    /**
     * Builds "CREATE TABLE" statement.
     */
    public static String buildCreateStatement(DbObjectSpec spec) {
        // GLOBAL_ID is always written first as PRIMARY KEY, then every other field in transformer
        // order; e.g. a spec with fields GLOBAL_ID and a text field "x" gives CREATE TABLE T
        // (<GLOBAL_ID column> PRIMARY KEY, "x" text);.
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ");
        sb.append(spec.getNodeName()).append(" (");
        // Make sure GLOBAL_ID is the primary key.
        appendField(sb, Field.GLOBAL_ID);
        sb.append(" PRIMARY KEY");
        for (Field f : spec.getTransformer().getFields(false)) {
            // Matching by dbName keeps GLOBAL_ID from being declared twice when the transformer
            // also lists it.
            if (!Field.GLOBAL_ID.dbName().equals(f.dbName())) {
                sb.append(", ");
                appendField(sb, f);
            }
        }
        sb.append(");");
        return sb.toString();
    }

    /**
     * Builds "ALTER TABLE" statement, used when upgrading database to newer version.
     */
    public static String buildAddColumnStatement(String tableName, Field addedField) {
        // Only the column name is quoted, through appendField; the table name goes in as given.
        StringBuilder sb = new StringBuilder();
        sb.append("ALTER TABLE ").append(tableName).append(" ADD COLUMN ");
        appendField(sb, addedField);
        sb.append(";");
        return sb.toString();
    }

    /**
     * Builds "ALTER TABLE" statement, used when upgrading database to newer version.
     * This version allows you to set a default value for the new column, for the case where
     * you need to introduce a new column to a table but cannot have a null value in there...
     */
    public static String buildAddColumnStatement(String tableName, Field addedField, int defaultValue) {
        StringBuilder sb = new StringBuilder();
        sb.append("ALTER TABLE ").append(tableName).append(" ADD COLUMN ");
        appendField(sb, addedField);
        // The default follows the type, e.g. an integer field "f" with 0 gives ALTER TABLE T ADD
        // COLUMN "f" integer default 0;.
        sb.append(" default " + defaultValue);
        sb.append(";");
        return sb.toString();
    }

    /**
     * Builds "SELECT" statement.
     * Note: The statement may incorporate LEFT JOINs if specified in ObjectTransformer.
     *
     *
     * @param ascending Query results in ascending order by ID.
     */
    public static String buildSelectStatement(DbObjectSpec spec, int limit, boolean ascending) {
        List<JoinSpec> joins = spec.getTransformer().getJoins();
        // A null join list and an empty one are treated the same: a plain SELECT * with no joins.
        boolean hasJoins = (joins != null && joins.size() > 0);

        String tableName = spec.getNodeName();

        StringBuilder sb = new StringBuilder();
        sb.append("SELECT ");
        if (hasJoins) {
            // list all fields including those from joined objects
            sb.append(tableName).append(".*");
            for (JoinSpec js : joins) {
                for (Field f : js.getJoinedFields()) {
                    sb.append(',');
                    sb.append(js.getJoinedObjectSpec().getNodeName()).append('.').append(f.dbName());
                }
            }
        } else {
            sb.append("*");
        }
        sb.append(" FROM ");
        sb.append(tableName);

        if (hasJoins) {
            for (JoinSpec js : joins) {
                sb.append(" LEFT JOIN ");
                sb.append(js.getJoinedObjectSpec().getNodeName());
                sb.append(" ON ");
                // LEFT JOIN on joined GLOBAL_ID = main link field keeps main rows that have no
                // match, with their joined columns NULL.
                sb
                        .append(js.getJoinedObjectSpec().getNodeName())
                        .append('.')
                        .append(Field.GLOBAL_ID.dbName());
                sb.append("=");
                sb
                        .append(spec.getNodeName()).append('.')
                        .append(js.getLinkField().dbName());
            }
        }

        // ORDER BY is qualified with the main table because joined tables also carry a GLOBAL_ID
        // column.
        sb
                .append(" ORDER BY ").append(tableName).append('.').append(Field.GLOBAL_ID.dbName())
                .append(ascending ? " ASC" : " DESC");

        // A limit of 0 or less adds no LIMIT clause.
        if (limit > 0) {
            sb.append(" LIMIT ").append(limit);
        }
        return sb.toString();
    }

    /**
     * Builds SELECT ... WHERE {field} BETWEEN xxx AND yyy.
     *
     * @param minKey If not set, this portion of the expression is dropped.
     * @param maxKey If not set, this portion of the expression is dropped.
     * @param moreWhere If not set, this portion of the expression is dropped.
     * @param limit Maximum number of result records.
     * @return Select statement as string.
     */
    public static String buildRangeSelectStatement(DbObjectSpec spec, Field field, String minKey, String maxKey, String moreWhere, int limit, boolean ascending) {
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT * FROM ");
        sb.append(spec.getNodeName());
        // The flag makes the first present condition open with WHERE and later ones join with AND;
        // e.g. minKey "a", maxKey null, moreWhere "x=1" gives WHERE f>='a' AND x=1.
        boolean where = false;
        if (minKey != null) {
            sb.append(" WHERE ");
            where = true;
            // quotes inside the key are doubled so the value stays a single SQL literal
            sb.append(field.dbName()).append(">='").append(minKey.replace("'", "''")).append('\'');
        }
        if (maxKey != null) {
            sb.append(where ? " AND ": " WHERE ");
            where = true;
            // The bounds are quoted string literals, so the comparison follows SQLite's rules for
            // text against the column's stored values.
            sb.append(field.dbName()).append("<='").append(maxKey.replace("'", "''")).append('\'');
        }
        if (moreWhere != null) {
            sb.append(where ? " AND ": " WHERE ");
            // moreWhere is inserted as raw SQL, with no quoting or escaping.
            sb.append(moreWhere);
        }

        // Results are sorted by the range field, not by GLOBAL_ID as in buildSelectStatement.
        sb.append(" ORDER BY ").append(field.dbName()).append(ascending ? " ASC" : " DESC");

        if (limit > 0) {
            sb.append(" LIMIT ").append(limit);
        }
        return sb.toString();
    }

    static String buildDeleteAllStatement(@NonNull DbObjectSpec spec) {
        // With no WHERE clause this removes every row but keeps the table.
        return "DELETE FROM " + spec.getNodeName();
    }

    static String buildDeleteObjectStatement(@NonNull DbObjectSpec spec, @NonNull String primaryKey) {
        // Quotes in the key are doubled so it stays a single SQL string literal.
        return "DELETE FROM " + spec.getNodeName() + " WHERE " + Field.GLOBAL_ID.dbName() + "='"
                + String.valueOf(primaryKey).replace("'", "''") + "'";
    }
    /**
     * GLOBAL_ID is taken from obj.getGlobalId() only when the transformer's map lacks it.
     */
    public static <T extends ActivityDataObject> ContentValues mapToSqlValues(@NonNull ObjectTransformer<T> transformer, T obj) {
        Map<String, Object> valueMap = transformer.createMap(obj, false);
        ContentValues cv = new ContentValues();
        if (!valueMap.containsKey(Field.GLOBAL_ID.dbName())) {
            cv.put(Field.GLOBAL_ID.dbName(), obj.getGlobalId());
        }
        for (String fn : valueMap.keySet()) {
            // Map keys with no matching field are skipped; OBJECT_TYPE is skipped without a
            // warning.
            Field field = transformer.findField(fn, false);
            if (field == null) {
                if (!Field.OBJECT_TYPE.dbName().equals(fn)) {
                    Timber.w("Field not found: %s", fn);
                }
                continue;
            }
            Object value = valueMap.get(fn);
            // A null value is stored as SQL NULL before any type switch.
            if (value == null) {
                cv.putNull(fn);
                continue;
            }
            try {
                switch (field.getType()) {
                    case TEXT:
                        cv.put(fn, (String) value);
                        break;
                    case REAL:
                        // Any Number is accepted, so an Integer 5 in a REAL field is stored as
                        // 5.0.
                        cv.put(fn, ((Number) value).doubleValue());
                        break;
                    case INTEGER:
                        cv.put(fn, ((Number) value).longValue());
                        break;
                    case BOOLEAN:
                        cv.put(fn, (Boolean) value);
                        break;
                    case DATE:
                        // DATE and TIME accept either the canonical object, stored through its
                        // encoded string, or a string stored as is.
                        if (value instanceof CanonicalDate) {
                            cv.put(fn, ((CanonicalDate) value).toEncodedString());
                        } else if (value instanceof String) {
                            cv.put(fn, (String) value);
                        } else {
                            throw new ClassCastException("Unrecognized type: " + value.getClass().getName());
                        }
                        break;
                    case TIME:
                        if (value instanceof CanonicalTime) {
                            cv.put(fn, ((CanonicalTime) value).toEncodedString());
                        } else if (value instanceof String) {
                            cv.put(fn, (String) value);
                        } else {
                            throw new ClassCastException("Unrecognized type: " + value.getClass().getName());
                        }
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                // A failed cast is logged and that field is left out of the ContentValues; the
                // other fields still go in.
                Timber.e("exception when mapping field '%s'", field.dbName(), e);
            }
        }
        return cv;
    }

    /**
     * BOOLEAN is stored as integer, and DATE and TIME as text, matching how buildFromCursor reads
     * them back.
     */
    private static String mapToSqlDataType(DataType dataType) {
        String sqlType;
        switch (dataType) {
            case TEXT:
                sqlType = "text";
                break;
            case REAL:
                sqlType = "real";
                break;
            case INTEGER:
                sqlType = "integer";
                break;
            case BOOLEAN:
                sqlType = "integer";
                break;
            case DATE:
                sqlType = "text";
                break;
            case TIME:
                sqlType = "text";
                break;
            default:
                sqlType = null;
        }
        return sqlType;
    }

    public static <T extends ActivityDataObject> T buildFromCursor(@NonNull ObjectTransformer<T> transformer, Cursor cursor) {
        Map<String, Object> valueMap = new HashMap<>(cursor.getColumnCount());
        for (int colNdx = 0; colNdx < cursor.getColumnCount(); ++colNdx) {
            String cn = cursor.getColumnName(colNdx);
            // Passing true looks the name up among all fields, so columns brought in by joins are
            // matched too.
            Field field = transformer.findField(cn, true);
            if (field == null) {
                // The GLOBAL_ID column is skipped here without logging.
                if (!cn.equals(Field.GLOBAL_ID.dbName())) {
                    Timber.e("unrecognized column in cursor: " + cn);
                }
                continue;
            }
            if (cursor.isNull(colNdx)) {
                valueMap.put(cn, null);
            } else {
                switch (field.getType()) {
                    case TEXT:
                        valueMap.put(cn, cursor.getString(colNdx));
                        break;
                    case REAL:
                        valueMap.put(cn, cursor.getDouble(colNdx));
                        break;
                    case INTEGER:
                        valueMap.put(cn, cursor.getLong(colNdx));
                        break;
                    case BOOLEAN:
                        // Any non-zero integer reads as TRUE, so 1 and 2 both give TRUE.
                        valueMap.put(cn, (cursor.getInt(colNdx) == 0) ? Boolean.FALSE : Boolean.TRUE);
                        break;
                    case DATE:
                    case TIME:
                        // Dates and times are handed over as encoded strings; turning them back
                        // into objects is left to the transformer.
                        valueMap.put(cn, cursor.getString(colNdx));
                        break;
                    default:
                        break;
                }
            }
        }
        // These two entries are set after the loop, so they override any column of the same name
        // and mark the object as persisted and loaded from the database.
        valueMap.put(Field.PERSISTED.dbName(), true);
        valueMap.put(Field.SERIALIZATION_SOURCE.dbName(), SerializationSource.DATABASE.name());
        return transformer.buildFromMap(valueMap);
    }

    public static String getString(@NonNull Cursor cur, @NonNull String fieldName, @Nullable String defValue) {
        int col = cur.getColumnIndex(fieldName);
        // A column the cursor lacks yields defValue instead of an error.
        return col >= 0 ? cur.getString(col) : defValue;
    }

    private static void appendField(StringBuilder sb, Field field) {
        // Writes one column declaration such as "name" text; the double quotes let the name be any
        // identifier.
        sb
                .append('"').append(field.dbName()).append("\" ")
                .append(mapToSqlDataType(field.getType()));
    }

}
