/*
 * Writes a downloaded ProgressJson into the local database on the AsyncTask background thread.
 * Afterwards, on the main thread, it tells the SignInFragment to refresh the drawer and close.
 * Exceptions during the write are only logged, so the fragment is notified whether or not the
 * write succeeded.
 */
package com.syritix.cna.auth;

import android.content.Context;
import android.os.AsyncTask;

import com.syritix.cna.cache.AppUtils;

public class UpdateDbTask extends AsyncTask<ProgressJson,Void,Void> {

    private Context context;
    private SignInFragment fragment;
    public UpdateDbTask(Context context, SignInFragment fragment){
        this.context = context;
        this.fragment = fragment;

    }
    /**
     * A null list, such as a key missing from the JSON, leaves its table untouched. A null context
     * skips the write entirely.
     */
    private void saveProgress(ProgressJson progressJSON) {
        if(context == null){
            return;
        }
        if(progressJSON.getProgressItems() != null) {
            AppUtils.logDebug("UpdateDBTask", "checkForSavedProgress progressJSON size " + progressJSON.getProgressItems().size());
            AppUtils.getDatabase(context).insertProgressItems(progressJSON.getProgressItems());
        }
        if(progressJSON.getStarWords()!= null) {

            AppUtils.logDebug("UpdateDBTask", "checkForSavedProgress getStarWordList size " + progressJSON.getStarWords().size());
            AppUtils.getDatabase(context).insertStarWords(progressJSON.getStarWords());

        }
    }



    @Override
    protected Void doInBackground (ProgressJson... progressJSONS) {
        try {
            // Only the first argument is written. Catching here ensures onPostExecute still runs
            // after a failed write.
            saveProgress(progressJSONS[0]);
        }catch(Exception e){
            AppUtils.logError(e,"UpdateDBTask","Exception in doInBackground during updateToDB");
            AppUtils.logErrorMessage("UpdateDBTask",e.getMessage());
        }
        return null;
    }

    @Override
    protected void onPostExecute (Void result) {
        // Runs on the main thread. The fragment stays referenced until the task ends, and each
        // sync path closes the dialog this way.
        if(fragment != null) {
            fragment.updateDrawerState();
            fragment.dismissAndDisconnect();
        }
    }

}
