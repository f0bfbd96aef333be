/*
 * Lists the saved pictures and recordings by merging the files of the album and video folders,
 * sorting them by modification time, and binding each file's name and formatted time to a two-line
 * row. loadFiles builds a new adapter every time, so nothing from an earlier reading is kept.
 */
package com.qualano.eyehd.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.qualano.eyehd.R;
import com.qualano.eyehd.app.BaseFrg;
import com.qualano.eyehd.utils.Utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The file-manager page: the pictures and recordings that the app saved (the album and video
 * folders of BaseWindowFragment), newest first, each with its name and time. The folders are read
 * again whenever the page is shown.
 */
public class FileManagerFragment extends BaseFrg {
    private ListView lvFiles;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        lvFiles = new ListView(getActivity());
        lvFiles.setBackgroundResource(R.color.white);
        loadFiles();
        return lvFiles;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            loadFiles();
        }
    }

    private void loadFiles() {
        List<File> files = new ArrayList<File>();
        for (String dir : new String[] {BaseWindowFragment.getAlbumDir(getActivity()),
                BaseWindowFragment.getVideoDir(getActivity())}) {
            // listFiles gives null when the folder is missing or cannot be read; such a folder
            // adds nothing, and with both folders empty the list shows no rows.
            File[] found = new File(dir).listFiles();
            if (found != null) {
                files.addAll(Arrays.asList(found));
            }
        }
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Comparing b before a gives descending order: a file modified at time 200 sorts
                // ahead of one modified at time 100.
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        // One formatter serves every row, so all times share the same pattern and the device's
        // default locale.
        SimpleDateFormat format = new SimpleDateFormat(Utils.DATE_FORMAT, Locale.getDefault());
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        for (File file : files) {
            Map<String, String> row = new HashMap<String, String>();
            row.put("name", file.getName());
            row.put("time", format.format(new Date(file.lastModified())));
            rows.add(row);
        }
        // The keys name and time map in order onto the two text views of the platform's two-line
        // item, so the name is the upper line and the time the lower.
        lvFiles.setAdapter(new SimpleAdapter(getActivity(), rows, android.R.layout.simple_list_item_2,
                new String[] {"name", "time"}, new int[] {android.R.id.text1, android.R.id.text2}));
    }
}
