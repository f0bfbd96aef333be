/*
 * Builds the menu items from the slot titles for the current kind of login and adds a logout entry
 * at the end. A tap passes its position unchanged to MainActivity.switchContent, so a position is
 * a slot index, and one past the last slot means logout.
 */
package com.qualano.eyehd.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.qualano.eyehd.R;
import com.qualano.eyehd.activity.MainActivity;
import com.qualano.eyehd.app.BaseFrg;
import com.qualano.eyehd.utils.SpUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The sliding menu's page: one item for each slot of the main screen, in the slot layout that
 * MainActivity.switchContent reads, then a last item past the slots that logs out.
 */
public class MenuFragment extends BaseFrg implements AdapterView.OnItemClickListener {

    /** The titles of the main screen's slots; a local login has no alarm slot. */
    public static int[] titles(boolean isLocalLogin) {
        // The two arrays differ only by the alarm entry, so every slot after device management
        // shifts by one: the file manager is index 3 on a local login and 4 otherwise.
        return isLocalLogin
                ? new int[] {R.string.real_preview_menu, R.string.playback_menu, R.string.devmmanager_menu,
                        R.string.filemanager_menu, R.string.localesetting_menu}
                : new int[] {R.string.real_preview_menu, R.string.playback_menu, R.string.devmmanager_menu,
                        R.string.alarmmanager_menu, R.string.filemanager_menu, R.string.localesetting_menu};
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        List<String> items = new ArrayList<String>();
        for (int title : titles(SpUtil.getInstance(getActivity()).isLocalLogin())) {
            items.add(getString(title));
        }
        // Logout's position equals the length of titles(): 5 on a local login, 6 otherwise.
        items.add(getString(R.string.logout));
        ListView lvMenu = new ListView(getActivity());
        lvMenu.setBackgroundResource(R.color.panel_bg);
        lvMenu.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, items));
        lvMenu.setOnItemClickListener(this);
        return lvMenu;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ((MainActivity) getActivity()).switchContent(position);
    }
}
