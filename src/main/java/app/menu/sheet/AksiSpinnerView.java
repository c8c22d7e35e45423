/*
 * Callbacks AksiPresenter drives on the main thread: loader toggling, then the reply's data array
 * with its rd string.
 */
package app.menu.sheet;

import org.json.JSONArray;

public interface AksiSpinnerView {
    void showLoading(boolean show);
    void showData(JSONArray data, String response);
}
