/*
 * Two layout ids from R; each camelCase field stands for the snake_case layout with the same
 * words.
 */
package res;


// Layout resource ids.
public abstract class LayoutRes {

    public static int activityHistoryExcel = com.jalravo.R.layout.activity_history_excel;
    public static int dialogExportExcel = com.jalravo.R.layout.dialog_export_excel;
}
