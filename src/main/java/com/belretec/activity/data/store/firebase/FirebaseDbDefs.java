/*
 * Finds which data type a database location belongs to by walking from a reference up through its
 * parents until DbStructure recognizes a node key.
 */
package com.belretec.activity.data.store.firebase;

import com.google.firebase.database.DatabaseReference;
import com.belretec.activity.data.objects.ActivityDataObject;
import com.belretec.activity.data.store.DbStructure;

public class FirebaseDbDefs {

    public static final String FIREBASE_APP_URL = "https://activity-db.example/";

    public static Class<? extends ActivityDataObject> findNodeType(DatabaseReference ref) {
        Class<? extends ActivityDataObject> cls = null;
        // Returns the nearest recognized ancestor's type, or null once the walk runs past the top.
        while (ref != null) {
            cls = DbStructure.getNodeType(ref.getKey());
            if (cls != null) {
                break;
            }
            ref = ref.getParent();
        }
        return cls;
    }
}
