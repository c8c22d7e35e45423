/*
 * Reads the cached complaint category JSON through CacheFiles and extracts the data for one
 * category, matched case-insensitively on the "kategori" field of each top-level object. The
 * expected shape is an array of categories, each with a "data" array of topics. Each topic holds
 * "topik" and a "komplain" array of entries with "pertanyaan", "solusi" and "tipe". Both loaders
 * return null when no category matches or when any parsing step throws.
 */
package chat.complaint;

import android.app.Activity;

import com.jalravo.layananPelangganChat.data.ChildDataItem;
import com.jalravo.layananPelangganChat.data.ParentDataItem;
import com.jalravo.utils.AppConstants;
import com.jalravo.utils.CacheFiles;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class ComplaintDataParser {

    /**
     * Returns only the question texts of the last topic in the category's data array; with three
     * topics it reads index 2. An empty data array makes the index -1, so getJSONObject throws and
     * the method returns null.
     */
    public static ArrayList loadQuestions(Activity activity, String kategori){
        String cachedJson = CacheFiles.readFile(activity, AppConstants.komplainKategori);
        try {
            JSONArray dataArray = new JSONArray(cachedJson);
            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject jsonObject_i = dataArray.getJSONObject(i);
                String nm_kategori = jsonObject_i.getString("kategori");
                if (nm_kategori.equalsIgnoreCase(kategori)) {
                    JSONArray jsonArray = jsonObject_i.getJSONArray("data");
                    JSONArray komplain_array = jsonArray.getJSONObject(jsonArray.length() - 1).getJSONArray("komplain");
                    ArrayList<String> questions = new ArrayList<>();
                    komplain_array.toString();
                    for (int j = 0; j<komplain_array.length(); j++){
                        String question = komplain_array.getJSONObject(j).getString("pertanyaan");
                        questions.add(question);
                    }
                    return questions;
                }
            }
        }catch (Exception e){
            new StringBuilder().append(e.getMessage()).append("*").toString();
            return null;
        }
        return null;
    }

    /**
     * Builds one ParentDataItem per topic, in JSON order, each holding its komplain entries as
     * ChildDataItems. A missing pertanyaan, solusi or tipe in any entry makes getString throw, so
     * the whole result becomes null rather than that entry being skipped.
     */
    public static ArrayList loadCategoryTree(Activity activity, String kategori) {

        ArrayList<ParentDataItem> laporanList = new ArrayList<>();
        String cachedJson = CacheFiles.readFile(activity, AppConstants.komplainKategori);
        try {
            JSONArray dataArray = new JSONArray(cachedJson);
            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject jsonObject_i = dataArray.getJSONObject(i);
                String nm_kategori = jsonObject_i.getString("kategori");
                if (nm_kategori.equalsIgnoreCase(kategori)) {
                    JSONArray jsonArray = jsonObject_i.getJSONArray("data");
                    for (int j = 0; j < jsonArray.length(); j++) {
                        JSONObject data = jsonArray.getJSONObject(j);
                        String topic = data.getString("topik");
                        JSONArray dataChild = data.getJSONArray("komplain");
                        ArrayList<ChildDataItem> childList = new ArrayList<>();
                        for (int k = 0; k < dataChild.length(); k++) {
                            JSONObject dataChild_i = dataChild.getJSONObject(k);
                            String pertanyaan = dataChild_i.getString("pertanyaan");
                            String solusi = dataChild_i.getString("solusi");
                            String tipe = dataChild_i.getString("tipe");
                            childList.add(new ChildDataItem(pertanyaan, solusi, tipe));
                        }
                        laporanList.add(new ParentDataItem(nm_kategori, topic, childList));
                    }
                    return laporanList;
                }
            }
        } catch (Exception e) {
            e.getMessage();
            return null;
        }
        return null;
    }
}
