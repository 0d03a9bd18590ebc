package com.galsaza.view.dlg;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galsaza.adapter.PresetAdapter;

import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.c.a.a.x.b_2;

/**
 * The speaker's preset slots over a page: the music being preset as the header, one row per slot
 * ("N  name"); picking a row hands the slot to the listener, which saves into it.
 */
public class PresetDialog extends PopupWindow {

    private final TextView header;
    /** What the last save replaced, struck through; hidden while nothing was replaced. */
    private final TextView replaced;
    private final ArrayAdapter<String> rows;
    private List<b_2> presets = new ArrayList<>();
    private PresetAdapter.OnPresetSelectListener listener;
    /** Save results arrive on the speaker's threads; the rows are redrawn on the main thread. */
    private final Handler main = new Handler(Looper.getMainLooper());

    public PresetDialog(Activity activity) {
        this(activity, null);
    }

    /** With the source the music comes from shown under the header. */
    public PresetDialog(Activity activity, String sourceType) {
        super(activity);
        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setBackgroundColor(0xFFFFFFFF);
        header = new TextView(activity);
        header.setTextColor(0xFF000000);
        box.addView(header);
        if (sourceType != null) {
            TextView source = new TextView(activity);
            source.setTextColor(0xFF555555);
            source.setText(sourceType);
            box.addView(source);
        }
        replaced = new TextView(activity);
        replaced.setTextColor(0xFF555555);
        replaced.setPaintFlags(replaced.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        replaced.setVisibility(View.GONE);
        box.addView(replaced);
        ListView list = new ListView(activity);
        rows = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(rows);
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (listener != null) listener.onPresetSelected(position, presets);
        });
        box.addView(list);
        setContentView(box);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
    }

    public void setHeaderTitle(String title) {
        header.setText(title);
    }

    public void setOnPresetSelectListener(PresetAdapter.OnPresetSelectListener listener) {
        this.listener = listener;
    }

    /** Shows the speaker's slots, in order. */
    public void setPresetList(List<b_2> list) {
        presets = list;
        redraw();
    }

    /** Notes what a save replaced (the slot's former title and picture); callable from any thread. */
    public void replacePreset(String title, String imgUrl) {
        main.post(() -> {
            replaced.setText(title);
            replaced.setVisibility(title == null || title.isEmpty() ? View.GONE : View.VISIBLE);
        });
    }

    /** Redraws the slot that now holds the entry; callable from any thread. */
    public void updatePresetItem(b_2 item) {
        redraw();
    }

    /** Redraws the slot at index after its entry was blanked. */
    public void resetPresetItem(b_2 item, int index) {
        redraw();
    }

    private void redraw() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            main.post(this::redraw);
            return;
        }
        rows.clear();
        for (int i = 0; i < presets.size(); i++) {
            rows.add((i + 1) + "  " + presets.get(i).a);
        }
        rows.notifyDataSetChanged();
    }
}
