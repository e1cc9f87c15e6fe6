/*
 * Snapshot of local practice state, serialized by Gson. It holds the progress holders that report
 * progress and the words of the favourite entries. buildProgressJson fills both fields from the
 * database and serializes the object itself. SignInFragment rebuilds it with Gson.fromJson, and
 * UpdateDbTask reads it through the getters.
 */
package com.syritix.cna.auth;

import android.content.Context;

import com.google.gson.Gson;
import com.syritix.cna.cache.AppUtils;
import com.syritix.cna.cache.DBHelper;
import com.syritix.cna.cache.ProgressHolder;
import com.syritix.cna.cache.WordItem;

import java.util.ArrayList;
import java.util.List;

public class ProgressJson {

    private List<ProgressHolder> progressItems;
    private List<String> starWords;

    public ProgressJson(){}
    /**
     * An exception is logged and serialization still runs on whatever was set. Gson omits null
     * fields, so the result is at least "{}" and never empty.
     */
    public String buildProgressJson(Context context){
        try {
            DBHelper dbHelper = AppUtils.getDatabase(context);
            List<ProgressHolder> holderList = dbHelper.getProgressByFields(null, null);
            progressItems = new ArrayList<>();
            for (ProgressHolder progressHolder : holderList){
                if(progressHolder.hasProgress()){
                    progressItems.add(progressHolder);
                }
            }
            List<WordItem> starList = dbHelper.getFavouriteWords();
            if(starList != null && starList.size() >0){
                // starWords stays null when there are no favourites, so its key is absent from the
                // JSON.
                starWords = new ArrayList<>();
                for (WordItem word: starList){
                    starWords.add(word.getWord());
                }
            }

        }catch (Exception e){
            e.printStackTrace();
            AppUtils.logError(e,"ProgressJSON","getProgressJSON "+ e.getMessage());
        }

        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public List<ProgressHolder> getProgressItems() {
        return progressItems;
    }

    public List<String> getStarWords() {
        return starWords;
    }
}
