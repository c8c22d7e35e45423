/*
 * Pulls substrings out of text with regular expressions, returning the first capture group of the
 * first match, or null. extractByTag maps a bracketed tag name, ignoring case, to a fixed pattern
 * and passes it to extractGroup. loadRegexConfig reads a cached JSON config and copies one
 * section's entries into a string map. The regex methods catch exceptions and return null, and the
 * config loader returns an empty or partly filled map.
 */
package app.parser;

import android.content.Context;

import com.jalravo.utils.CacheFiles;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class RegexParser {
    /**
     * Compiles the pattern on every call. A null argument, bad syntax or a pattern without group 1
     * ends in the catch and yields null, as does no match. Example: text "ID:A7, PULSA" with regex
     * "ID:(.*?), " gives "A7".
     */
    public static String extractFirstGroup(String text, String regex){
        try {
            Pattern pattern
                    = Pattern.compile(regex);
            // Create a matcher
            Matcher m = pattern.matcher(text);

            // if match exists
            if (m.find()) {
                return m.group(1);
            }
        }catch(Exception ex){
         new StringBuilder().append(ex.getMessage()).append("*");
        }
        return null;
    }

    /**
     * Same behaviour as extractFirstGroup, but as an instance method; extractByTag relies on it.
     */
    public String extractGroup(String testString, String exp) {
        try {

            final Matcher matcher = Pattern.compile(exp).matcher(testString);
            if (matcher.find()) {
                return matcher.group(1);
            }else{
                return null;
            }
        } catch (Exception e) {

            return null;
        }
    }
    public  String extractByTag(String testString, String tagParam)
    {
        String exp;
        // This lookup is outside any try, so a null tagParam throws here. Lazy groups stop at the
        // first following delimiter: for "[AGEN]" on "TGL:01 ID:B9, X10 " the result is "B9".
        if (tagParam.equalsIgnoreCase("[TGL]")) {
            exp = "TGL:(.*?)ID:";
        } else if (tagParam.equalsIgnoreCase("[TGL@]")) {
            exp = "@(.*?) ";
        } else if (tagParam.equalsIgnoreCase("[AGEN]")) {
            exp = "ID:(.*?), ";
        } else if (tagParam.equalsIgnoreCase("[PRODUK]")) {
            exp = ", (.*?) ";
        } else if(tagParam.equalsIgnoreCase("[SN]")){
            exp = "SN:(.*?) .";
        }else if(tagParam.equalsIgnoreCase("[NAMA]")){
            exp = "NAMA:(.*?)/";
        }else if(tagParam.equalsIgnoreCase("[IDMET]")){
            exp = "IDMET:(.*?)/";
        }else if(tagParam.equalsIgnoreCase("[IDPEL]")){
            exp = "IDPEL:(.*?)/";
        }else if(tagParam.equalsIgnoreCase("[DAYA]")){
            exp = "DAYA:(.*?).*";
        }else if(tagParam.equalsIgnoreCase("[HARGA]")){
            exp = "Hrg:(.*?)/";
        }else if(tagParam.equalsIgnoreCase("[PTAG]")){
            exp = "/PTAG:(.*?)/";
        }else if(tagParam.equalsIgnoreCase("[JBLN]")){
            exp = "/JBLN:(.*?)/";
        }else if(tagParam.equalsIgnoreCase("[TAG]")){
            exp = "/TAG:(.*?)/";
        }else if(tagParam.equalsIgnoreCase("[ADM]")){
            exp = "/ADM:(.*?)/";
        }else if(tagParam.equalsIgnoreCase("[TTAG]")){
            exp = "/TTAG:(.*?)\\.";
        }else if(tagParam.equalsIgnoreCase("[SALDO]")){
            // Greedy, so group 1 is everything after "Sal:" up to the end of the line.
            exp = "Sal:([0-9]*.*)";
        }else if(tagParam.equalsIgnoreCase("[NOREK]")){
            exp = "NOREK:(.*?)/";
        }else if(tagParam.equalsIgnoreCase("[PRODUK_2]")){
            // The named group is also group 1, so extractGroup returns the text between the first
            // comma and the next period.
            exp = ",(?<tujuan>.*?)[.]";
        }else if(tagParam.equalsIgnoreCase("[PRODUK_3]")){
            exp = ",| (?<tujuan>.*?)[.]";
        }else{
            return null;
        }

        return extractGroup(testString, exp);
    }
    /**
     * Reads the cached "config_regex" JSON and copies data.<section> into a map. Any failure returns
     * an empty map, or the entries copied before the failure.
     */
    public Map loadRegexConfig(Context ctx,String section){

        final HashMap<String, String> map = new HashMap<>();
        try {
            String json = CacheFiles.readFile(ctx, "config_regex");
            JSONObject jsonobject = new JSONObject(json);
            // Throws when "data" or the section is missing or is not a JSON object, which leaves
            // the map empty.
            JSONObject jsonObjetFind = jsonobject.getJSONObject("data").getJSONObject(section);
            jsonObjetFind.toString();
            if (jsonObjetFind.length() != 0) {
                for (Iterator<String> iter = jsonObjetFind.keys(); iter.hasNext(); ) {
                    String key = iter.next();
                    map.put(key,jsonObjetFind.getString(key));
                    new StringBuilder().append(key).append(" key_json!!!");
                    new StringBuilder().append(jsonObjetFind.getString(key)).append(" put!!!");

                }
            }
        } catch (Exception ex) {
            new StringBuilder().append(ex.getMessage()).append("!!!");
        }
        return map;
    }
}
