/*
 * Listens to the realtime database node "vocab_config". Whenever it changes, the child keyed
 * "config" is read as an AppConfig, merged into the shared settings, and the home activity is told
 * to react. One helper is kept in a static field. startListening and stopListening must be called
 * on that same instance, and stopListening has to come before clearInstance, or the registration
 * outlives the reference.
 */
package com.syritix.cna.fcm;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.syritix.cna.ActivityHome;
import com.syritix.cna.cache.AppUtils;

public class FirebaseDbHelper implements ValueEventListener {

    private DatabaseReference dbRef;
    private static FirebaseDbHelper instance;
    private ActivityHome home;

    private FirebaseDbHelper(ActivityHome home) {
        this.home = home;
        dbRef = FirebaseDatabase.getInstance().getReference();
    }

    /**
     * Not synchronized. Once a helper is stored, the home passed on later calls is ignored until
     * clearInstance drops it.
     */
    public static FirebaseDbHelper getInstance(ActivityHome home) {

        if (instance == null) {
            instance = new FirebaseDbHelper(home);
        }
        return instance;
    }

    public static void clearInstance() {
        instance = null;
    }

    public void startListening() {

        dbRef.child("vocab_config").addValueEventListener(this);

    }

    @Override
    public void onDataChange(DataSnapshot snapshot) {
        AppUtils.logDebug("FirebaseDBHelper", "onDataChange ");

        try {
            // Checked on every change, so once the remote flag disables database config, later
            // snapshots are skipped without merging.
            if (!AppConfig.getInstance().isDisableDbConfig()) {
                for (DataSnapshot snap : snapshot.getChildren()) {
                    if (snap.getKey().equals("config")) {
                        AppConfig config = snap.getValue( AppConfig.class);
                        if (config != null && home != null) {
                            AppUtils.logErrorMessage("FirebaseDBHelper", "onDataChange " + config.getMasteredCardView());

                            AppUtils.logDebug("FirebaseDBHelper", "got latest config search " + config.toString());
                            AppConfig.getInstance().merge(config);
                            // Runs after merge so the activity reads the already updated settings.
                            home.onConfigChange();
                        }
                    }
                }
            }
        } catch (Exception e) {
            AppUtils.logErrorMessage("FirebaseDBHelper", e.getMessage());
            AppUtils.logError(e, "FirebaseDBHelper", "onDataChange " + e.getMessage());
        }

    }

    @Override
    public void onCancelled(DatabaseError databaseError) {

    }

    public void stopListening() {
        dbRef.child("vocab_config").removeEventListener(this);
    }


}
