/*
 * Shows the complaint topics of the "aplikasi" category as a vertical list. It inflates the shared
 * complaint list layout, asks ComplaintDataParser for that category's topic tree and hands the
 * tree to a ComplaintAdapter attached to the RecyclerView. When the parser yields null, the list
 * gets neither a layout manager nor an adapter, so the screen stays empty.
 */
package chat.complaint;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.resources2.IdsA;
import app.resources2.ResourceIds;

import com.jalravo.layananPelangganChat.data.ParentDataItem;

import java.util.ArrayList;

public class AplikasiComplaintFragment extends Fragment {
    Context context;


    private Activity activity;
    private RecyclerView recyclerView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(ResourceIds.complaintList, container, false);
        activity = getActivity();
        context = getContext();

        recyclerView = (RecyclerView) v.findViewById(IdsA.recyclerView);

        ArrayList<String> list = new ArrayList<>();

        // The category key is matched case-insensitively against the cached data. The same string
        // goes to the adapter, so it travels as the "kategori" extra of every screen the list
        // launches.
        ArrayList<ParentDataItem> topics = ComplaintDataParser.loadCategoryTree(getActivity(),"aplikasi");
        if (topics != null) {
            ComplaintAdapter simpleitemRecyclerViewAdapter = new ComplaintAdapter(getActivity(), topics,"aplikasi",context);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            recyclerView.setAdapter(simpleitemRecyclerViewAdapter);
            recyclerView.setHasFixedSize(true);
        }
        return v;
    }
}
