/*
 * Receives the result of an updatePresets call started by AlbumSelectListener. Either path hides
 * the loading indicator and shows a toast, then posts a runnable to the owner's handler so the
 * dialog is touched on that handler's thread. Success replaces the displayed preset and refreshes
 * the entry; failure first blanks the entry's a, c, e_3 and f, then resets the slot.
 */
package com.galsaza.view.pagesmsccontent.preset;

import com.kit.utils.ThreadUtils;
import com.zalsabex.SkinResources;
import com.galsaza.app.WAApplication;
import com.galsaza.service.callback.ServiceCallback;

import java.util.List;
import java.util.Map;

import org.teleal.cling.c.a.a.x.b_2;

class PresetMusicsListener implements ServiceCallback {
    final AlbumSelectListener listener;
    final String title;
    final String imgUrl;
    /**
     * Raw list of b_2 entries; items are cast when read.
     */
    final List list;
    final int index;

    class FailureRunnable implements Runnable {
        final int index;

        FailureRunnable(int index) {
            this.index = index;
        }

        @Override
        public void run() {
            // Redraws the blanked entry at the same index it occupies in the list.
            PresetMusicsListener.this.listener.owner.dialog.resetPresetItem((b_2) PresetMusicsListener.this.list.get(this.index), this.index);
        }
    }

    class SuccessRunnable implements Runnable {
        final int index;

        SuccessRunnable(int index) {
            this.index = index;
        }

        @Override
        public void run() {
            // title and imgUrl are the slot's values from before the overwrite.
            PresetMusicsListener.this.listener.owner.dialog.replacePreset(PresetMusicsListener.this.title, PresetMusicsListener.this.imgUrl);
            PresetMusicsListener.this.listener.owner.dialog.updatePresetItem((b_2) PresetMusicsListener.this.list.get(this.index));
        }
    }

    PresetMusicsListener(AlbumSelectListener listener, String title, String imgUrl, List list, int index) {
        this.listener = listener;
        this.title = title;
        this.imgUrl = imgUrl;
        this.list = list;
        this.index = index;
    }

    @Override
    public void onSuccess(Map map) {
        ThreadUtils.hideLoading(this.listener.owner.presetItem.activity);
        WAApplication.appInstance.showToast(this.listener.owner.presetItem.activity, true, SkinResources.getString("preset_Preset_OK"));
        // With no handler the toast is the only visible result and the dialog is left as it was.
        if (this.listener.owner.handler != null) {
            this.listener.owner.handler.post(new SuccessRunnable(this.index));
        }
    }

    @Override
    public void onFailure(Throwable throwable) {
        ThreadUtils.hideLoading(this.listener.owner.presetItem.activity);
        WAApplication.appInstance.showToast(this.listener.owner.presetItem.activity, true, SkinResources.getString("preset_Fail"));
        // The entry is blanked only when a handler exists; otherwise it keeps the values written
        // by AlbumSelectListener.
        if (this.listener.owner.handler != null) {
            ((b_2) this.list.get(this.index)).a = "";
            ((b_2) this.list.get(this.index)).c = "";
            ((b_2) this.list.get(this.index)).e_3 = "";
            ((b_2) this.list.get(this.index)).f = false;
            this.listener.owner.handler.post(new FailureRunnable(this.index));
        }
    }
}
