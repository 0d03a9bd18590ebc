/*
 * Handles slot selection for doPresetAlbumsNoBackup, doing the same stamping and entry overwrite
 * as the album path in PubPresetFuc but saving through PlayQueueHelper.updatePresets with the
 * whole list and reporting to PresetMusicsListener.
 */
package com.galsaza.view.pagesmsccontent.preset;

import com.galsaza.adapter.PresetAdapter;
import com.galsaza.service.PlayService;

import java.util.List;

import org.teleal.cling.c.a.a.x.b_2;
import org.teleal.cling.support.playqueue.callback.model.a;

class AlbumSelectListener implements PresetAdapter.OnPresetSelectListener {
    /**
     * All preset data, the dialog and the handler are read through this owner at selection time.
     */
    final PubPresetFuc owner;

    AlbumSelectListener(PubPresetFuc pubPresetFuc) {
        this.owner = pubPresetFuc;
    }

    @Override
    public void onPresetSelected(final int index, final List<b_2> list) {
        this.owner.addNewTimeStamp();
        // Captured before the entry is overwritten, so the dialog can later show the replaced
        // title and image.
        final String title = list.get(index).a;
        final String imgUrl = list.get(index).c;
        a queue = new a(this.owner.presetItem.queueName, this.owner.presetItem.sourceType, this.owner.presetItem.searchUrl);
        queue.c(this.owner.presetItem.search_page, this.owner.presetItem.page_count);
        if (org.teleal.cling.support.playqueue.callback.xml.b_2.h(list.get(index).e_3)) {
            queue.b("");
        } else {
            queue.b(title);
        }
        list.get(index).a = this.owner.presetItem.queueName;
        list.get(index).e_3 = this.owner.presetItem.sourceType;
        list.get(index).c = this.owner.presetItem.strImgUrl;
        list.get(index).f = this.owner.presetItem.isRadio;
        this.owner.presetKeyLoadingPreparing();
        // The list already carries the new entry; index + 1 gives the one-based slot.
        PlayService.savePresets(list, index + 1, new PresetMusicsListener(this, title, imgUrl, list, index));
    }
}
