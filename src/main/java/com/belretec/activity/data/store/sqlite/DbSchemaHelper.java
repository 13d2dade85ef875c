package com.belretec.activity.data.store.sqlite;

import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;
import android.util.Log;

import com.belretec.activity.data.objects.ActivityDataObject;
import com.belretec.activity.data.store.DbStructure;
import com.belretec.activity.data.store.DbStructure.DbObjectSpec;
import com.belretec.activity.data.store.DbStructure.Field;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import timber.log.Timber;

/**
 * Provides utility methods to help out with diagnosing and fixing database schema problems, eg when upgrading database.
 */
public class DbSchemaHelper {

    private static final String DIGEST_ALGORITHM = "SHA-256";

    /**
     * Computes a "signature" of the schema of a database. The signature is a
     * Base64-encoded string of a digest of the names of all tables and columns found in the database.
     * The computation ignores the order in which the tables/columns are returned from the database, as
     * this is irrelevant to (Sqlite) operation. We also do not consider the true basic data types for fields
     * (whether they are text/boolean/real/int), as Sqlite's "type affinity" means a given column type will be treated
     * the same in most contexts.
     *
     * This is mostly used to sanity-check that a database's signature matches our "defined schema signature".
     *
     * Note that this computation will not catch all changes to the schema, eg changing the SQL type of fields, or constraints (NULL v non-null).
     */
    public static String computeDbSchemaSignature(SQLiteDatabase db) {
        String signature;
        try {
            MessageDigest md = MessageDigest.getInstance(DIGEST_ALGORITHM);
            List<String> tableNames = SQLiteUtilities.getTableNames(db);
            // Sorting makes the digest independent of the order in which sqlite_master returns
            // tables, so the same schema always gives the same signature.
            Collections.sort(tableNames);
            for (String tn : tableNames) {
                md.update(tn.getBytes());
                List<String> columnNames = SQLiteUtilities.getTableColumnNames(db, tn);
                // Column order is sorted for the same reason, so a column added with ALTER TABLE
                // at the end hashes the same as one created in place.
                Collections.sort(columnNames);
                for (String cn : columnNames) {
                    md.update(cn.getBytes());
                }
            }
            // A SHA-256 digest is 32 bytes, which gives 44 Base64 characters with padding.
            // NO_PADDING drops the trailing '=' to give 43, and NO_WRAP keeps out the newline. The
            // result is the form compared in OpenHelper.onOpen.
            signature = (Base64.encodeToString(md.digest(), Base64.NO_PADDING | Base64.NO_WRAP));
        } catch (Exception ex) {
            Log.i("exception ",""+ex.toString());
            Timber.e(ex, "Exception when computing defined schema signature");
            // Any failure, whether from the algorithm lookup or a query, yields null instead of
            // throwing. Callers must handle null, and onOpen reports it as a mismatch.
            signature = null;
        }
        return signature;
    }

    /**
     * Computes a "signature" of the schema defined in our application.
     * The signature is a Base64-encoded string of a digest of the names of all database objects
     * and their fields (as defined in {@link com.belretec.activity.data.store.DbStructure}).
     * <p>
     * The computation considers the set of fields and object names only, not the data-type
     * of fields or objects.
     */
    public static String computeDefinedSchemaSignature() {
        String signature;
        try {
            MessageDigest md = MessageDigest.getInstance(DIGEST_ALGORITHM);
            List<DbObjectSpec> specs = getDbObjectSpecs();
            // Specs are sorted by node name, as tables are sorted in computeDbSchemaSignature, so
            // the two signatures agree whenever the names agree.
            Collections.sort(specs, new Comparator<DbObjectSpec>() {
                @Override
                public int compare(DbObjectSpec l, DbObjectSpec r) {
                    return l.getNodeName().compareTo(r.getNodeName());
                }
            });
            for (DbObjectSpec spec : specs) {
                md.update(spec.getNodeName().getBytes());
                // The flag is false, the same one createTable and addMissingColumnsAndTables use,
                // so the digest covers the fields that actually become columns.
                List<String> fieldsNames = getFieldNames(spec, false);
                Collections.sort(fieldsNames);
                for (String fn : fieldsNames) {
                    md.update(fn.getBytes());
                }
            }
            signature = (Base64.encodeToString(md.digest(), Base64.NO_PADDING | Base64.NO_WRAP));
        } catch (Exception ex) {
            Timber.e(ex, "Exception when computing defined schema signature");
            signature = null;
        }
        return signature;
    }

    /**
     * Returns the spec of every available type and skips (with a log) types that have none. The
     * list is newly built and mutable, so callers may sort it.
     */
    public static List<DbObjectSpec> getDbObjectSpecs() {
        Collection<Class<? extends ActivityDataObject>> dbAvailableTypes = DbStructure.getAvailableTypes();
        List<DbObjectSpec> specs = new ArrayList<>();
        for (Class<? extends ActivityDataObject> cl : dbAvailableTypes) {
            DbObjectSpec objSpec = DbStructure.getObjectSpec(cl);
            if(objSpec == null) {
                Timber.e("missing DbObjectSpec for " + cl.getSimpleName());
                continue;
            }
            specs.add(objSpec);
        }
        return specs;
    }


    /**
     * The allFields flag is passed through to the transformer unchanged. Names come back in the
     * transformer's order, unsorted.
     */
    public static List<String> getFieldNames(DbObjectSpec spec, boolean allFields) {
        List<String> names = new ArrayList<>();
        for (Field f : spec.getTransformer().getFields(allFields)) {
            names.add(f.dbName());
        }
        return names;
    }
}
