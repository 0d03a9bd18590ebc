/*
 * Shows gain, Q and frequency fields filled from the band, and on OK works out what changed. Each
 * field is parsed as a double; one that fails to parse, or equals the band's value, is not a
 * change. A single change goes out as its text and type with the band untouched. Several changes
 * are written into the passed band object itself, which is then sent whole.
 */
package com.galsaza.view.dlg;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.galsaza.view.pagesdevcenter.equalizersettings.model.EQItemType;
import com.galsaza.view.pagesdevcenter.equalizersettings.model.WPEQInfo;
import com.zalsabex.SkinResources;

import java.util.Locale;

/**
 * Edits one EQ band's gain, Q and frequency. One value changed comes back as that value; more than
 * one as the whole band, updated. A field that is no number is left as it was.
 */
public class BandEditDialog {

    public interface BandEditListener {
        void onValueChanged(String value, EQItemType viewType);

        void onBandChanged(WPEQInfo band);
    }

    private final Activity activity;
    private final WPEQInfo band;
    private BandEditListener listener;
    /**
     * Created in show; confirm reads them, so it needs show to have run.
     */
    private EditText gain, q, freq;

    public BandEditDialog(Activity activity, WPEQInfo band) {
        this.activity = activity;
        this.band = band;
    }

    public void setListener(BandEditListener listener) {
        this.listener = listener;
    }

    public AlertDialog show() {
        LinearLayout form = new LinearLayout(activity);
        form.setOrientation(LinearLayout.VERTICAL);
        gain = field(form, "NewDeviceList_Gain", band.getGain());
        q = field(form, "NewDeviceList_Q", band.getQ());
        freq = field(form, "NewDeviceList_Freq", band.getFrequency());
        return new AlertDialog.Builder(activity)
                .setView(form)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (d, w) -> confirm())
                .show();
    }

    private EditText field(LinearLayout form, String hint, double value) {
        EditText e = new EditText(activity);
        e.setHint(SkinResources.getString(hint));
        e.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        // Double.toString form, for example 1000.0.
        e.setText(String.format(Locale.ROOT, "%s", value));
        form.addView(e);
        return e;
    }

    private void confirm() {
        Double g = number(gain), qv = number(q), f = number(freq);
        int changed = 0;
        EQItemType type = null;
        String text = null;
        // Compares by value, so typing 3 over a gain of 3.0 is no change. Each later match
        // overwrites type and text, which matters only when a single one changed.
        if (g != null && g != band.getGain()) { changed++; type = EQItemType.Gain; text = gain.getText().toString().trim(); }
        if (qv != null && qv != band.getQ()) { changed++; type = EQItemType.Q; text = q.getText().toString().trim(); }
        if (f != null && f != band.getFrequency()) { changed++; type = EQItemType.Freq; text = freq.getText().toString().trim(); }
        if (listener == null || changed == 0) return;
        if (changed == 1) {
            // For example, only the gain changed to 5: onValueChanged("5", Gain), and the band is
            // not updated here.
            listener.onValueChanged(text, type);
            return;
        }
        // Unchanged fields are written back with their same value; the band is changed in place
        // for the caller too.
        if (g != null) band.setGain(g);
        if (qv != null) band.setQ(qv);
        if (f != null) band.setFrequency(f);
        listener.onBandChanged(band);
    }

    private static Double number(EditText e) {
        try {
            // Empty or non-numeric text gives null, which every check above treats as no change.
            return Double.parseDouble(e.getText().toString().trim());
        } catch (NumberFormatException ex) {
            return null;
        }
    }
}
