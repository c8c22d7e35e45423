/*
 * Works with phone and amount strings. difference subtracts two numbers parsed from strings, and
 * getOperatorName looks up the operator whose HLR prefix list contains a phone number's first four
 * characters, using JSON cached under the file name "Pulsa".
 */
package transaction;

import android.content.Context;

import com.jalravo.utils.CacheFiles;

import org.json.JSONArray;
import org.json.JSONObject;

public class OperatorLookup {

    Context context;

    public OperatorLookup(Context context) {
        this.context = context;
    }

    public int difference(String one, String two) {
        int result = 0;
        try {
            // The class intersection keeps only digits and hyphens, so "Rp 1.500" becomes "1500".
            String satu = one.replaceAll("[[^0-9] && [^-]]", "");
            String dua = two.replaceAll("[[^0-9] && [^-]]", "");
            // The result is two minus one, so "10" and "25" give 15; any parse failure leaves the
            // result at 0.
            result = Integer.parseInt(dua) - Integer.parseInt(satu);
        } catch (Exception e) {
            String tes = e + "!";
        }
        return result;
    }

    public String getOperatorName(String nohp) {
        String result;
        nohp = nohp.trim();
        // the first four digits are matched against each operator's HLR prefixes
        nohp = nohp.substring(0, 4);
        String jsonPulsa = CacheFiles.readFile(context.getApplicationContext(), "Pulsa");
        try {
            JSONObject allPulsa = new JSONObject(jsonPulsa);
            JSONArray arrayPulsa = allPulsa.getJSONArray("data");
            for (int i = 0; i < arrayPulsa.length(); i++) {
                JSONObject temp = arrayPulsa.getJSONObject(i);
                String hlr = temp.getString("hlr");
                // This is a substring test on the whole hlr string, so the first entry whose list
                // contains the prefix wins.
                if (hlr.contains(nohp)) {
                    result = temp.getString("nama");
                    return result;
                }
            }
        } catch (Exception e) {
            String tes = e.getMessage()+"!";
        }
        // Returned when no entry matches, and also when the file cannot be parsed or read as
        // expected.
        return "Pulsa";
    }
}
