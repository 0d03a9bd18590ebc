/*
 * Lets the user pick a preset slot for an album or radio item and saves the item into it. Each
 * doPreset method stores the PresetModeItem in presetItem, builds a PresetDialog, attaches a
 * selection listener and calls showPresetDlg, which fetches the current preset list and only then
 * shows the dialog. On selection the listener stamps the queue name, builds an a queue from
 * presetItem, overwrites the chosen b_2 entry and starts a save whose callback updates or resets
 * that slot in the dialog. presetItem, dialog and handler are shared with AlbumSelectListener and
 * PresetMusicsListener, so both must be set before showPresetDlg runs.
 */
package com.galsaza.view.pagesmsccontent.preset;

import android.content.res.Resources;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.PopupWindow;

import com.kit.utils.ThreadUtils;
import com.zalsabex.SkinResources;
import com.galsaza.adapter.PresetAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.PresetModeItem;
import com.galsaza.service.PlayService;
import com.galsaza.service.callback.ServiceCallback;
import com.galsaza.view.dlg.PresetDialog;
import com.galsaza.view.pagesmsccontent.FragTabFavoriteBase;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import java.util.List;
import java.util.Map;

import org.teleal.cling.c.a.a.x.b_2;
import org.teleal.cling.support.playqueue.callback.model.a;

public class PubPresetFuc extends FragTabFavoriteBase {
    /**
     * Replaced on every doPreset call; showPresetDlg and all result callbacks act on whichever
     * dialog is current.
     */
    PresetDialog dialog;
    private Resources resources = null;
    /**
     * The item being preset; every listener and callback reads its fields, so it must stay set
     * until the save finishes.
     */
    PresetModeItem presetItem = null;
    /**
     * Bound to the Looper of the thread that constructs this object; callbacks post dialog updates
     * through it.
     */
    Handler handler = new Handler();

    public PubPresetFuc() {
        this.resources = WAApplication.appInstance.getResources();
    }

    // Refreshes the time stamp at the end of the queue name, or appends one if it has none.
    final void addNewTimeStamp() {
        // An empty or null queue name is left unchanged.
        if (!TextUtils.isEmpty(this.presetItem.queueName)) {
            // split drops trailing empty strings, so "Jazz_#~" yields one part and falls to the
            // append branch; three or more parts match neither branch and the name is kept.
            String[] strings = this.presetItem.queueName.split("_#~");
            if (strings.length == 2) {
                // The second part counts as a stamp only if it is exactly 19 characters and
                // contains both '-' and ':'; anything else returns with the name untouched.
                if (strings[1].length() != 19 || strings[1].indexOf("-") == -1 || strings[1].indexOf(":") == -1) {
                    return;
                }
                // Keeps only the text before the separator and adds a fresh value from
                // getLocalFormatTime.
                this.presetItem.queueName = strings[0] + PresetModeItem.getLocalFormatTime();
            } else if (!TextUtils.isEmpty(this.presetItem.sourceType) && !this.presetItem.sourceType.equals("Pandora") && !this.presetItem.sourceType.equals("Douban") && (this.presetItem.queueName.indexOf("-") == -1 || this.presetItem.queueName.indexOf(":") == -1)) {
                this.presetItem.queueName += PresetModeItem.getLocalFormatTime();
            }
        }
    }

    @Override
    public void doPresetAlbums(PresetModeItem item) {
        // Assigned before the null check, so a null call also clears presetItem.
        this.presetItem = item;
        if (item == null) {
            return;
        }
        this.dialog = new PresetDialog(this.presetItem.activity);
        this.dialog.setHeaderTitle(this.presetItem.title);
        this.dialog.setOnPresetSelectListener(new PresetAdapter.OnPresetSelectListener() {
            @Override
            public void onPresetSelected(final int index, final List<b_2> list) {
                // Stamping first gives the queue and the overwritten list entry the same updated
                // name.
                PubPresetFuc.this.addNewTimeStamp();
                // Read before the entry is overwritten below; the success callback passes these
                // old values to replacePreset.
                final String title = list.get(index).a;
                final String imgUrl = list.get(index).c;
                a queue = new a(PubPresetFuc.this.presetItem.queueName, PubPresetFuc.this.presetItem.sourceType, PubPresetFuc.this.presetItem.searchUrl);
                queue.p = PubPresetFuc.this.presetItem.loginUserName;
                queue.d = PubPresetFuc.this.presetItem.requestQuality;
                queue.c(PubPresetFuc.this.presetItem.search_page, PubPresetFuc.this.presetItem.page_count);
                // The result of b_2.h on the entry's e_3 decides whether queue.b gets an empty
                // string or the slot's previous title.
                if (org.teleal.cling.support.playqueue.callback.xml.b_2.h(list.get(index).e_3)) {
                    queue.b("");
                } else {
                    queue.b(title);
                }
                list.get(index).a = PubPresetFuc.this.presetItem.queueName;
                list.get(index).e_3 = PubPresetFuc.this.presetItem.sourceType;
                list.get(index).c = PubPresetFuc.this.presetItem.strImgUrl;
                list.get(index).f = PubPresetFuc.this.presetItem.isRadio;
                PubPresetFuc.this.presetKeyLoadingPreparing();
                // Slots are passed one-based, so list index 0 is saved as preset 1.
                PubPresetFuc.this.presetMusics(queue, PubPresetFuc.this.presetItem.albumlist, list, index + 1, new ServiceCallback() {
                    @Override
                    public void onSuccess(Map map) {
                        ThreadUtils.hideLoading(PubPresetFuc.this.presetItem.activity);
                        WAApplication.appInstance.showToast(PubPresetFuc.this.presetItem.activity, true, SkinResources.getString("preset_Preset_OK"));
                        PubPresetFuc.this.dialog.replacePreset(title, imgUrl);
                        PubPresetFuc.this.dialog.updatePresetItem(list.get(index));
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        ThreadUtils.hideLoading(PubPresetFuc.this.presetItem.activity);
                        // On failure the entry's a, c, e_3 and f are blanked so resetPresetItem
                        // redraws the slot at index as empty.
                        WAApplication.appInstance.showToast(PubPresetFuc.this.presetItem.activity, true, SkinResources.getString("preset_Fail"));
                        list.get(index).a = "";
                        list.get(index).c = "";
                        list.get(index).e_3 = "";
                        list.get(index).f = false;
                        PubPresetFuc.this.dialog.resetPresetItem(list.get(index), index);
                    }
                });
            }
        });
        // The dialog is not shown here; showPresetDlg shows it once the preset list arrives.
        showPresetDlg();
    }

    @Override
    public void doPresetAlbumsNoBackup(PresetModeItem item) {
        this.presetItem = item;
        if (item == null) {
            return;
        }
        this.dialog = new PresetDialog(this.presetItem.activity);
        this.dialog.setHeaderTitle(this.presetItem.title);
        this.dialog.setOnPresetSelectListener(new AlbumSelectListener(this));
        showPresetDlg();
    }

    @Override
    public void doPresetRadios(PresetModeItem item) {
        this.presetItem = item;
        if (item == null) {
            return;
        }
        // Only these two source types get the constructor that also takes sourceType.
        if (item.sourceType.equals("Rhapsody") || item.sourceType.equals("AldiLife")) {
            this.dialog = new PresetDialog(this.presetItem.activity, item.sourceType);
        } else {
            this.dialog = new PresetDialog(this.presetItem.activity);
        }
        this.dialog.setHeaderTitle(this.presetItem.title);
        this.dialog.setOnPresetSelectListener(new PresetAdapter.OnPresetSelectListener() {
            @Override
            public void onPresetSelected(final int index, final List<b_2> list) {
                PubPresetFuc.this.addNewTimeStamp();
                final String title = list.get(index).a;
                final String imgUrl = list.get(index).c;
                a queue = new a(PubPresetFuc.this.presetItem.queueName, PubPresetFuc.this.presetItem.sourceType, PubPresetFuc.this.presetItem.searchUrl);
                queue.n = PubPresetFuc.this.presetItem.stationId;
                queue.p = PubPresetFuc.this.presetItem.loginUserName;
                queue.c(PubPresetFuc.this.presetItem.search_page, PubPresetFuc.this.presetItem.page_count);
                if (org.teleal.cling.support.playqueue.callback.xml.b_2.h(list.get(index).e_3)) {
                    queue.b("");
                } else {
                    queue.b(title);
                }
                list.get(index).b = PubPresetFuc.this.presetItem.Url;
                list.get(index).a = PubPresetFuc.this.presetItem.queueName;
                list.get(index).e_3 = PubPresetFuc.this.presetItem.sourceType;
                list.get(index).c = PubPresetFuc.this.presetItem.strImgUrl;
                list.get(index).f = PubPresetFuc.this.presetItem.isRadio;
                list.get(index).d = PubPresetFuc.this.presetItem.Metadata;
                PubPresetFuc.this.presetKeyLoadingPreparing();
                // Uses presetKeyMapping with no album list, unlike presetMusics on the album path.
                PubPresetFuc.this.presetKeyMapping(queue, list, index + 1, new ServiceCallback() {
                    @Override
                    public void onSuccess(Map map) {
                        ThreadUtils.hideLoading(PubPresetFuc.this.presetItem.activity);
                        WAApplication.appInstance.showToast(PubPresetFuc.this.presetItem.activity, true, SkinResources.getString("preset_Preset_OK"));
                        PubPresetFuc.this.dialog.replacePreset(title, imgUrl);
                        PubPresetFuc.this.dialog.updatePresetItem(list.get(index));
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        ThreadUtils.hideLoading(PubPresetFuc.this.presetItem.activity);
                        WAApplication.appInstance.showToast(PubPresetFuc.this.presetItem.activity, true, SkinResources.getString("preset_Fail"));
                        list.get(index).a = "";
                        list.get(index).c = "";
                        list.get(index).e_3 = "";
                        list.get(index).f = false;
                        PubPresetFuc.this.dialog.resetPresetItem(list.get(index), index);
                    }
                });
            }
        });
        showPresetDlg();
    }

    void showPresetDlg() {
        // The loading indicator stays up until one of the request callbacks hides it.
        ThreadUtils.showLoading(this.presetItem.activity, 10000L);
        PlayService.loadPresets(new PlayService.PresetServiceCallback() {
            @Override
            public void onSuccess(final List<b_2> list) {
                ThreadUtils.hideLoading(PubPresetFuc.this.presetItem.activity);
                if (PubPresetFuc.this.handler != null) {
                    // Drops any show runnable still pending so a repeated response does not queue
                    // a second show.
                    PubPresetFuc.this.handler.removeCallbacksAndMessages(null);
                    PubPresetFuc.this.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Shows only if the dialog exists, is not already open, the activity
                            // is not finishing and there is a parent view to anchor to.
                            if (PubPresetFuc.this.dialog != null && !PubPresetFuc.this.dialog.isShowing() && !PubPresetFuc.this.presetItem.activity.isFinishing() && PubPresetFuc.this.presetItem.parent != null) {
                                PubPresetFuc.this.dialog.showAtLocation(PubPresetFuc.this.presetItem.parent, Gravity.CENTER, 0, 0);
                                PubPresetFuc.this.dialog.setPresetList(list);
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                ThreadUtils.hideLoading(PubPresetFuc.this.presetItem.activity);
                // Clears pending posts; the dialog is never shown when the request fails.
                PubPresetFuc.this.handler.removeCallbacksAndMessages(null);
            }
        });
        // Attached right away, before the request returns, so this.dialog must already be non-null
        // when this method is called.
        this.dialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                FragmentNavigator.restoreFragment(PubPresetFuc.this.getHostActivity());
            }
        });
    }
}
