/*
 * Shared base for the app's pages, built with the support Fragment API. initAppTitle must run on a
 * view that contains the app_title_bar views before any title field is used, since it is what
 * binds them. switchContent swaps child pages inside this page, and the back button it can show
 * pops the stack of the manager holding this page. The text helpers trim input and tolerate null.
 */
package com.qualano.eyehd.app;

import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.qualano.eyehd.R;

/**
 * Base of the app's pages: the shared title bar (app_title_bar), toasts and form helpers.
 */
public class BaseFrg extends Fragment {
    protected TextView tvTitle;
    protected TextView tvSpeed;
    protected ImageView ivBack;
    protected ImageView ivSave;
    protected ImageView ivDelete;
    protected ImageView ivDeleteAll;
    protected ImageView ivSearch;
    protected ImageView ivFileEditCancel;
    protected ImageView ivRight;
    protected ImageView ivMenu;
    protected ImageView ivDevice;

    /**
     * Binds the title bar inside root, sets its text and shows the buttons of the mode. A mode sets
     * only the views it owns and never replaces a listener that its page sets:
     * 1 normal list (edit cancel hidden), 3 live view (menu, device, speed), 5 title only,
     * 7 edit list (edit cancel), 12 pushed settings page (back, save), 13 add device (save),
     * 14 alarm list (delete all), 16 and 18 device info and modify (right button),
     * 17 pushed result list (back, delete all).
     */
    public void initAppTitle(View root, String title, int mode) {
        // Every title bar must contain all these ids; a missing one leaves its field null, and the
        // modes that use it then throw.
        tvTitle = (TextView) root.findViewById(R.id.tv_app_title_text);
        tvSpeed = (TextView) root.findViewById(R.id.tv_speed);
        ivBack = (ImageView) root.findViewById(R.id.iv_back);
        ivSave = (ImageView) root.findViewById(R.id.iv_save);
        ivDelete = (ImageView) root.findViewById(R.id.iv_delete);
        ivDeleteAll = (ImageView) root.findViewById(R.id.iv_delete_all);
        ivSearch = (ImageView) root.findViewById(R.id.iv_search);
        ivFileEditCancel = (ImageView) root.findViewById(R.id.iv_file_edit_cancel);
        ivRight = (ImageView) root.findViewById(R.id.iv_right);
        ivMenu = (ImageView) root.findViewById(R.id.iv_menu);
        ivDevice = (ImageView) root.findViewById(R.id.iv_device);
        tvTitle.setText(title);
        // Modes only change visibility, so a view keeps its layout default in every mode that does
        // not touch it.
        switch (mode) {
            case 1:
                ivFileEditCancel.setVisibility(View.GONE);
                break;
            case 3:
                ivMenu.setVisibility(View.VISIBLE);
                ivDevice.setVisibility(View.VISIBLE);
                tvSpeed.setVisibility(View.VISIBLE);
                break;
            case 7:
                ivFileEditCancel.setVisibility(View.VISIBLE);
                break;
            case 12:
                showBack();
                ivSave.setVisibility(View.VISIBLE);
                break;
            case 13:
                // Mode 13 reuses the right button with the save icon instead of showing ivSave.
                ivRight.setImageResource(R.drawable.selector_devadd_save);
                ivRight.setVisibility(View.VISIBLE);
                ivDelete.setVisibility(View.GONE);
                break;
            case 14:
                ivDeleteAll.setVisibility(View.VISIBLE);
                ivDelete.setVisibility(View.GONE);
                break;
            case 16:
            case 18:
                ivRight.setVisibility(View.VISIBLE);
                break;
            case 17:
                showBack();
                ivDeleteAll.setVisibility(View.VISIBLE);
                ivDelete.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /** Back leaves a page that was pushed onto its parent's back stack. */
    private void showBack() {
        ivBack.setVisibility(View.VISIBLE);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getFragmentManager is the manager holding this page, so when the parent pushed
                // it with switchContent the pop returns to the parent's previous child.
                getFragmentManager().popBackStack();
            }
        });
    }

    /** Replaces containerId in this page's child fragments with frg. */
    public void switchContent(int containerId, BaseFrg frg, boolean addToBackStack) {
        // Uses this page's child manager, so containerId must be a view inside this page.
        android.support.v4.app.FragmentTransaction ft = getChildFragmentManager().beginTransaction()
                .replace(containerId, frg);
        if (addToBackStack) {
            // A null name means the entry can only be popped in order, not by name.
            ft.addToBackStack(null);
        }
        // commit schedules the change; the new page is not in place until the manager runs it.
        ft.commit();
    }

    public void toast(int resId) {
        // Toasts after the page is detached are dropped instead of crashing on a null context.
        if (getActivity() != null) {
            Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT).show();
        }
    }

    public void toast(String msg) {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Uses the default locale, so numbers may format differently by device language.
     */
    public String format(String format, Object... args) {
        return String.format(format, args);
    }

    public LayoutInflater getInflater() {
        return LayoutInflater.from(getActivity());
    }

    public boolean isEmpty(TextView tv) {
        // Spaces-only text counts as empty, because getText trims.
        return TextUtils.isEmpty(getText(tv));
    }

    public String getText(TextView tv) {
        return tv.getText().toString().trim();
    }

    public void setText(TextView tv, String text) {
        // Null is shown as an empty field rather than the text "null".
        tv.setText(text == null ? "" : text);
        // In an EditText the cursor moves to the end of the new text.
        if (tv instanceof EditText) {
            ((EditText) tv).setSelection(tv.getText().length());
        }
    }
}
