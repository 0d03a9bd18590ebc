/*
 * Manages a list of user-saved stream URLs and sends a chosen URL to the current playback device.
 * A typed URL is played through a naming dialog, and naming and playing happen only when that
 * dialog is confirmed. Tapping a saved entry fills the input and plays it at once. An Edit/Done
 * toggle switches the list into a check-to-select mode, where checked entries can be renamed or
 * deleted. Click handlers change the shared `items` list and `editMode` flag, then post keyed
 * messages to a main-looper handler. That handler refreshes the adapter and layouts, and persists
 * the list through `CustomRadioStore`.
 */
package com.galsaza.view.pagesmsccontent.radiotune;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.DeviceActions;
import com.galsaza.action.tunein.RadioListAdapter;
import com.galsaza.action.tunein.CustomRadioStore;
import com.galsaza.app.WAApplication;
import com.galsaza.model.tunein.TuneCustomRadioItem;
import com.galsaza.utils.TextUtil;
import com.galsaza.utils.callback.ResultCallback;
import com.galsaza.view.dialog.InputDialog3;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import config.ThemeColors;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FragCustomRadioTuneIn extends FragTabTuneInBase {
   /**
    * Inflated once and kept across view recreations. `onCreateView` detaches it from any earlier
    * parent before returning it, because a view can have only one parent.
    */
   View rootView;
   View headerView;
   Button backButton = null;
   Button moreButton = null;
   TextView titleText = null;
   RelativeLayout urlLayout;
   Button playButton;
   Button renameButton;
   Button deleteButton;
   LinearLayout normalLayout;
   LinearLayout editLayout;
   ListView historyList;
   EditText urlInput;
   RadioListAdapter adapter;
   /**
    * Backing list for the adapter and the persisted store. `loadCustomRadioItems` replaces it with
    * the store's list, so code must always read it through this field rather than keep an older
    * reference.
    */
   List<TuneCustomRadioItem> items = new ArrayList<>();
   /**
    * True while the list is in check-to-select mode. The Edit/Done header button toggles it,
    * `initViews` resets it, and `Remove_Click` clears it once the list is emptied.
    */
   boolean editMode = false;
   /**
    * Kept so `bindListeners` can remove the previous watcher before adding a new one. Without
    * that, repeated view creation would stack watchers on the same `EditText`.
    */
   private TextWatcher urlWatcher;

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      if(this.rootView == null) {
         this.rootView = inflater.inflate(R.layout.frag_custom_radio_tunein, container, false);
      } else if(this.rootView.getParent() != null) {
         ((ViewGroup)this.rootView.getParent()).removeView(this.rootView);
      }

      // The order matters. `bindListeners` uses `adapter`, which `initViews` creates, and
      // `initSkin` styles buttons that `initViews` has just found.
      this.initViews();
      this.bindListeners();
      this.initSkin();
      return this.rootView;
   }

   @Override
   public void onResume() {
      super.onResume();
   }

   /**
    * Looks up every view, resets the page to normal (non-edit) mode with an empty URL field, and
    * reloads saved items from the store into a new adapter. This runs on each `onCreateView`, so
    * returning to the page always drops any edit state.
    */
   @Override
   public void initViews() {
      this.headerView = this.rootView.findViewById(R.id.custom_radio_header);
      this.backButton = (Button)this.headerView.findViewById(R.id.vback);
      this.titleText = (TextView)this.headerView.findViewById(R.id.vtitle);
      SkinResources.applyTitleStyle(this.titleText);
      this.urlLayout = (RelativeLayout)this.rootView.findViewById(R.id.url_layout);
      this.playButton = (Button)this.rootView.findViewById(R.id.btn_play);
      this.renameButton = (Button)this.rootView.findViewById(R.id.btn_rename);
      this.deleteButton = (Button)this.rootView.findViewById(R.id.btn_delete);
      this.normalLayout = (LinearLayout)this.rootView.findViewById(R.id.layout_1);
      this.editLayout = (LinearLayout)this.rootView.findViewById(R.id.layout_2);
      this.historyList = (ListView)this.rootView.findViewById(R.id.list_history);
      this.urlInput = (EditText)this.rootView.findViewById(R.id.edit_uri);
      this.moreButton = (Button)this.headerView.findViewById(R.id.vmore);
      this.moreButton.setVisibility(View.VISIBLE);
      this.urlInput.setText("");
      this.moreButton.setBackground((Drawable)null);
      // The header's more button is reused as a text Edit/Done toggle, so its icon background is
      // removed.
      this.moreButton.setText(SkinResources.getString("Edit"));
      this.normalLayout.setVisibility(View.VISIBLE);
      this.editLayout.setVisibility(View.GONE);
      this.editMode = false;
      this.titleText.setText(SkinResources.getString("Custom URL"));
      this.initPageView(this.rootView);
      this.playButton.setText(SkinResources.getString("Play"));
      this.renameButton.setText(SkinResources.getString("Rename"));
      this.deleteButton.setText(SkinResources.getString("Delete"));
      this.adapter = new RadioListAdapter(this.getActivity());
      this.adapter.setItems(this.loadCustomRadioItems());
      this.historyList.setAdapter(this.adapter);
      this.updateMoreButtonVisibility();
   }

   /**
    * Wires every control. State changes from the Edit toggle, from item taps in edit mode and from
    * deletes are posted to `messageHandler` and not applied inline, so the UI refresh runs after
    * the current click event finishes.
    */
   @Override
   public void bindListeners() {
      this.backButton.setOnClickListener(new View.OnClickListener() {
         public void onClick(View view) {
            FragCustomRadioTuneIn.this.hideKeyboard(FragCustomRadioTuneIn.this.urlInput);
            FragmentNavigator.goBack(FragCustomRadioTuneIn.this.getActivity());
         }
      });
      this.moreButton.setOnClickListener(new View.OnClickListener() {
         public void onClick(View view) {
            FragCustomRadioTuneIn fragment = FragCustomRadioTuneIn.this;
            // Flips `editMode`. The `More_Edit` handler reads the new value to choose between
            // entering and leaving edit mode.
            fragment.editMode ^= true;
            Message message = Message.obtain();
            Bundle bundle = new Bundle();
            bundle.putString("Key", "More_Edit");
            message.setData(bundle);
            FragCustomRadioTuneIn.this.messageHandler.sendMessage(message);
         }
      });
      this.urlInput.removeTextChangedListener(this.urlWatcher);
      this.urlInput.addTextChangedListener(this.urlWatcher = new TextWatcher() {
         public void afterTextChanged(Editable editable) {
         }

         public void beforeTextChanged(CharSequence text, int start, int count, int after) {
         }

         public void onTextChanged(CharSequence text, int start, int before, int count) {
            FragCustomRadioTuneIn.this.updatePlayButtonState();
         }
      });
      this.adapter.setItemClickListener(new RadioListAdapter.ItemClickListener() {
         public void onItemClick(int position) {
            if(FragCustomRadioTuneIn.this.editMode) {
               Message message = Message.obtain();
               Bundle bundle = new Bundle();
               bundle.putString("Key", "Item_Edit");
               bundle.putInt("Curr_Index", position);
               message.setData(bundle);
               FragCustomRadioTuneIn.this.messageHandler.sendMessage(message);
            } else {
               // In normal mode, a tap copies the saved link into the input and plays it
               // immediately, with no dialog.
               FragCustomRadioTuneIn.this.urlInput.setText(FragCustomRadioTuneIn.this.items.get(position).link);
               FragCustomRadioTuneIn.this.playItem(FragCustomRadioTuneIn.this.items.get(position));
            }
         }
      });
      this.playButton.setOnClickListener(new View.OnClickListener() {
         public void onClick(View view) {
            // In edit mode this button is labelled Delete (see `updatePlayButtonText`) and removes
            // checked items. Otherwise it validates the trimmed URL, shows a toast on failure, and
            // passes a fresh, unchecked item to the naming dialog.
            if(FragCustomRadioTuneIn.this.editMode) {
               FragCustomRadioTuneIn.this.removeCheckedItems();
            } else {
               String url = FragCustomRadioTuneIn.this.urlInput.getText().toString().trim();
               if(!TextUtil.isValidUrl(url)) {
                  WAApplication.appInstance.showToast(FragCustomRadioTuneIn.this.getActivity(), true, SkinResources.getString("Invalid URL"));
                  return;
               }

               TuneCustomRadioItem item = new TuneCustomRadioItem();
               item.link = url;
               item.bEdit = false;
               item.bChecked = false;
               FragCustomRadioTuneIn.this.addBookmark(item);
            }

         }
      });
      this.renameButton.setOnClickListener(new View.OnClickListener() {
         public void onClick(View view) {
            FragCustomRadioTuneIn.this.renameSelectedItem();
         }
      });
      this.deleteButton.setOnClickListener(new View.OnClickListener() {
         public void onClick(View view) {
            FragCustomRadioTuneIn.this.removeCheckedItems();
         }
      });
   }

   /**
    * Applies skin colours to the action buttons. The two-colour lists pair a full colour with the
    * same colour at `0x66` alpha, and the search-field background is applied only when the skin
    * supplies that drawable.
    */
   @Override
   public void initSkin() {
      SkinResources.wrapDrawable(WAApplication.resourcesHolder.getDrawable(R.drawable.btn_background));
      this.updatePlayButtonState();
      this.renameButton.setBackgroundResource(R.drawable.selector_tunein_custom_btn_rename_bg);
      ColorStateList textColors = SkinResources.createColorStateList(Color.parseColor("#BBBBBB"), Color.parseColor("#66BBBBBB"));
      this.renameButton.setTextColor(textColors);
      textColors = SkinResources.createColorStateList(Color.parseColor("#000000"), Color.parseColor("#66000000"));
      this.deleteButton.setBackgroundResource(R.drawable.selector_tunein_custom_btn_bg);
      this.deleteButton.setTextColor(textColors);
      if(this.urlLayout != null) {
         Drawable background = SkinResources.getDrawable("icon_music_search_bg");
         if(background != null) {
            this.urlLayout.setBackground(background);
         }
      }

   }

   /**
    * Uses `INVISIBLE` rather than `GONE`, so the header keeps its layout space when the list is
    * empty and the Edit toggle has nothing to act on.
    */
   private void updateMoreButtonVisibility() {
      if(this.items != null && this.items.size() != 0) {
         this.moreButton.setVisibility(View.VISIBLE);
      } else {
         this.moreButton.setVisibility(View.INVISIBLE);
      }
   }

   // Enabled in edit mode, otherwise only when the input holds a valid URL.
   private void updatePlayButtonState() {
      boolean enabled = false;
      boolean editing = enabled;
      if(this.editMode) {
         editing = true;
      }

      enabled = editing;
      if(!editing) {
         enabled = editing;
         if(TextUtil.isValidUrl(this.urlInput.getText().toString())) {
            enabled = true;
         }
      }

      this.playButton.setEnabled(enabled);
      ColorStateList textColors;
      // The enabled look uses the normal button selector. The disabled look tints that selector
      // grey and falls back to the current background if the skin returns null.
      if(enabled) {
         textColors = SkinResources.createColorStateList(Color.parseColor("#000000"), Color.parseColor("#66000000"));
         this.playButton.setBackgroundResource(R.drawable.selector_tunein_custom_btn_bg);
         this.playButton.setTextColor(textColors);
      } else {
         Drawable background = SkinResources.tintDrawable("selector_tunein_custom_btn_bg", Color.parseColor("#979797"));
         if(background != null) {
            this.playButton.setBackground(background);
         }

         this.playButton.setTextColor(Color.parseColor("#555555"));
      }

   }

   /**
    * Relabels the play button as Delete in edit mode and as Play otherwise, then re-evaluates its
    * enabled state, which is always true in edit mode.
    */
   private void updatePlayButtonText() {
      if(this.editMode) {
         this.playButton.setText(SkinResources.getString("Delete"));
      } else {
         this.playButton.setText(SkinResources.getString("Play"));
      }

      this.updatePlayButtonState();
   }

   /**
    * Chooses the bottom controls. In edit mode with 0 or 1 checked items, the Rename/Delete row is
    * shown. With 2 or more, the single wide button (labelled Delete) is shown, because rename
    * needs exactly one item. Outside edit mode, the single button reads Play.
    */
   private void updateEditLayout(int checkedCount) {
      if(this.editMode) {
         if(checkedCount == 0 || checkedCount == 1) {
            this.normalLayout.setVisibility(View.GONE);
            this.editLayout.setVisibility(View.VISIBLE);
            return;
         }

         if(checkedCount >= 2) {
            this.updatePlayButtonText();
            this.editLayout.setVisibility(View.GONE);
            this.normalLayout.setVisibility(View.VISIBLE);
            return;
         }
      } else {
         this.updatePlayButtonText();
         this.editLayout.setVisibility(View.GONE);
         this.normalLayout.setVisibility(View.VISIBLE);
      }

   }

   /**
    * Sets `bEdit` on every item to match `editMode`, and in both cases clears every check.
    * Entering or leaving edit mode therefore always starts with nothing selected.
    */
   private void applyEditModeToItems() {
      if(this.items != null && this.items.size() != 0) {
         int size = this.items.size();

         for(int i = 0; i < size; ++i) {
            TuneCustomRadioItem item = this.items.get(i);
            if(this.editMode) {
               item.bEdit = true;
               item.bChecked = false;
            } else {
               item.bEdit = false;
               item.bChecked = false;
            }
         }
      }

   }

   /**
    * Removes checked items through the iterator, which avoids a `ConcurrentModificationException`
    * from removing during a for-each loop. A non-empty list always posts `Remove_Click`, even if
    * nothing was checked. The list is saved in the handler, not here.
    */
   private void removeCheckedItems() {
      if(this.items != null && this.items.size() != 0) {
         Iterator<TuneCustomRadioItem> iterator = this.items.iterator();

         while(iterator.hasNext()) {
            if(iterator.next().bChecked) {
               iterator.remove();
            }
         }

         Message message = Message.obtain();
         Bundle bundle = new Bundle();
         bundle.putString("Key", "Remove_Click");
         message.setData(bundle);
         this.messageHandler.sendMessage(message);
      }

   }

   /**
    * Counts items that are both in edit state and checked. For example, with three edit-state
    * items of which the first and third are checked, the count is 2.
    */
   private int countCheckedEditItems() {
      int count = 0;
      if(this.items != null && this.items.size() != 0) {
         int i = 0;

         for(int size = this.items.size(); i < size; ++i) {
            TuneCustomRadioItem item = this.items.get(i);
            int newCount = count;
            if(item.bEdit) {
               newCount = count;
               if(item.bChecked) {
                  newCount = count + 1;
               }
            }

            count = newCount;
         }

         return count;
      } else {
         return 0;
      }
   }

   /**
    * Returns the index of the single checked edit item, or -1 when the list is empty, nothing is
    * checked, or more than one item is checked. For example, if only index 2 is checked it returns
    * 2, and if indices 0 and 2 are checked it returns -1.
    */
   private int findSelectedEditIndex() {
      if(this.items != null && this.items.size() != 0) {
         if(this.countCheckedEditItems() > 1) {
            return -1;
         } else {
            int i = 0;

            for(int size = this.items.size(); i < size; ++i) {
               TuneCustomRadioItem item = this.items.get(i);
               if(item.bEdit && item.bChecked) {
                  return i;
               }
            }

            return -1;
         }
      } else {
         return -1;
      }
   }

   /**
    * Acts only when exactly one item is checked. `isNameExists` scans every item, including the
    * one being renamed, so confirming its current name is rejected as a duplicate.
    */
   private void renameSelectedItem() {
      final int position = this.findSelectedEditIndex();
      if(position >= 0) {
         final TuneCustomRadioItem item = this.items.get(position);
         String title = SkinResources.getString("Rename");
         this.showNameDialog(title, item, new InputDialog3.InputDialogListener() {
            public void onCancel() {
            }

            // On a valid name, the item is renamed in place, the whole list is persisted, and
            // `Rename_Edit` is posted to refresh the adapter.
            public void onConfirm(String name) {
               if(TextUtil.isEmpty(name)) {
                  WAApplication.appInstance.showToast(FragCustomRadioTuneIn.this.getActivity(), true, SkinResources.getString("The name cannot be empty"));
               } else if(FragCustomRadioTuneIn.this.isNameExists(name)) {
                  WAApplication.appInstance.showToast(FragCustomRadioTuneIn.this.getActivity(), true, SkinResources.getString("The name already exists"));
               } else {
                  item.name = name;
                  FragCustomRadioTuneIn.this.items.set(position, item);
                  FragCustomRadioTuneIn.this.saveItems(FragCustomRadioTuneIn.this.items);
                  Message message = Message.obtain();
                  Bundle bundle = new Bundle();
                  bundle.putString("Key", "Rename_Edit");
                  message.setData(bundle);
                  FragCustomRadioTuneIn.this.messageHandler.sendMessage(message);
               }

            }
         });
      }
   }

   /**
    * Takes the stored list, or an empty list if the store returns null, and clears
    * `bEdit`/`bChecked` on each entry so persisted flags never reopen the page in edit mode. It
    * assigns `items` as a side effect as well as returning it.
    */
   private List<TuneCustomRadioItem> loadCustomRadioItems() {
      this.items = CustomRadioStore.getInstance().loadItems();
      if(this.items == null) {
         this.items = new ArrayList<TuneCustomRadioItem>();
      }

      int i = 0;

      for(int size = this.items.size(); i < size; ++i) {
         TuneCustomRadioItem item = this.items.get(i);
         item.bEdit = false;
         item.bChecked = false;
         this.items.set(i, item);
      }

      return this.items;
   }

   /**
    * Clears focus first, then hides the soft keyboard for this view's window only if the input
    * method manager reports it active.
    */
   private void hideKeyboard(View view) {
      view.clearFocus();
      InputMethodManager inputManager = (InputMethodManager)view.getContext().getSystemService("input_method");
      if(inputManager != null && inputManager.isActive()) {
         inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
      }

   }

   /**
    * Exact, case-sensitive match against the names of all current items. An empty or null list
    * always returns false.
    */
   private boolean isNameExists(String name) {
      int i = 0;
      if(this.items != null && this.items.size() != 0) {
         for(int size = this.items.size(); i < size; ++i) {
            if(this.items.get(i).name.equals(name)) {
               return true;
            }
         }

         return false;
      } else {
         return false;
      }
   }

   /**
    * Sends the item's link to `WAApplication.appInstance.currentDevice`. The callbacks only defer
    * to `ResultCallback`, and the play view opens right away without waiting for the result.
    */
   private void playItem(TuneCustomRadioItem item) {
      if(item == null) {
         return;
      }

      DeviceActions.playUrl(WAApplication.appInstance.currentDevice, item.link, new ResultCallback() {
         public void onFailure(Exception error) {
            super.onFailure(error);
         }

         public void onSuccess(Object result) {
            super.onSuccess(result);
         }
      });
      this.showPlayView();
   }

   /**
    * The item is added, saved and played only after a non-empty, unique name is confirmed.
    * Cancelling discards it and plays nothing. On success the input is cleared and the shared
    * `Rename_Edit` refresh is posted before playback starts.
    */
   private void addBookmark(final TuneCustomRadioItem item) {
      if(item == null) {
         return;
      }

      String title = SkinResources.getString("Playing your music\nDo you want to bookmark it?");
      this.showNameDialog(title, item, new InputDialog3.InputDialogListener() {
         public void onCancel() {
         }

         public void onConfirm(String name) {
            if(TextUtil.isEmpty(name)) {
               WAApplication.appInstance.showToast(FragCustomRadioTuneIn.this.getActivity(), true, SkinResources.getString("The name cannot be empty"));
            } else if(FragCustomRadioTuneIn.this.isNameExists(name)) {
               WAApplication.appInstance.showToast(FragCustomRadioTuneIn.this.getActivity(), true, SkinResources.getString("The name already exists"));
            } else {
               item.name = name;
               FragCustomRadioTuneIn.this.items.add(item);
               FragCustomRadioTuneIn.this.saveItems(FragCustomRadioTuneIn.this.items);
               FragCustomRadioTuneIn.this.urlInput.setText("");
               Message message = Message.obtain();
               Bundle bundle = new Bundle();
               bundle.putString("Key", "Rename_Edit");
               message.setData(bundle);
               FragCustomRadioTuneIn.this.messageHandler.sendMessage(message);
               FragCustomRadioTuneIn.this.playItem(item);
            }
         }
      });
   }

   /**
    * Builds a name-entry dialog that shows the item's link as read-only content. Touching outside
    * does not dismiss it, so the user must press Cancel or Done. A null item opens no dialog.
    */
   private void showNameDialog(String title, TuneCustomRadioItem item, InputDialog3.InputDialogListener listener) {
      if(item == null) {
         return;
      }

      InputDialog3 dialog = new InputDialog3(this.getActivity(), R.style.CustomDialog);
      dialog.show();
      dialog.setTitle(title);
      dialog.setContent(item.link);
      dialog.setContentColor(Color.parseColor("#b0efdc"));
      dialog.setCancelText(SkinResources.getString("devicelist_Cancel"));
      dialog.setCancelTextColor(ThemeColors.buttonGradientStart);
      dialog.setDoneText(SkinResources.getString("devicelist_Done"));
      dialog.setDoneTextColor(ThemeColors.titleColor);
      dialog.setInputListener(listener);
      dialog.setCanceledOnTouchOutside(false);
   }

   /**
    * Persists the full list each time. The rename, add and `Remove_Click` paths all call this
    * after they change `items`.
    */
   private void saveItems(List<TuneCustomRadioItem> list) {
      CustomRadioStore.getInstance().saveItems(list);
   }

   /**
    * Runs on the main looper, so each posted message updates views on the UI thread. It dispatches
    * on the `Key` string with `More_Edit`, `Item_Edit`, `Rename_Edit` and `Remove_Click`. Any
    * other key is ignored.
    */
   Handler messageHandler = new Handler(Looper.getMainLooper()) {
      public void handleMessage(Message message) {
         super.handleMessage(message);
         Bundle data = message.getData();
         String key = data.getString("Key");
         if(key == "More_Edit") {
            // Entering edit mode: all checks are cleared first, so the count is 0 and
            // `updateEditLayout` shows the Rename/Delete row.
            if(FragCustomRadioTuneIn.this.editMode) {
               FragCustomRadioTuneIn.this.moreButton.setText(SkinResources.getString("Done"));
               FragCustomRadioTuneIn.this.applyEditModeToItems();
               int checkedCount = FragCustomRadioTuneIn.this.countCheckedEditItems();
               FragCustomRadioTuneIn.this.updateEditLayout(checkedCount);
               if(FragCustomRadioTuneIn.this.adapter != null) {
                  FragCustomRadioTuneIn.this.adapter.notifyDataSetChanged();
               }
            } else {
               // Leaving edit mode: the flags are reset and `updateEditLayout(0)` restores the
               // Play button and the normal row.
               FragCustomRadioTuneIn.this.moreButton.setText(SkinResources.getString("Edit"));
               FragCustomRadioTuneIn.this.applyEditModeToItems();
               if(FragCustomRadioTuneIn.this.adapter != null) {
                  FragCustomRadioTuneIn.this.adapter.notifyDataSetChanged();
               }

               FragCustomRadioTuneIn.this.updateEditLayout(0);
            }
         } else if(key == "Item_Edit") {
            int index = data.getInt("Curr_Index");
            if(FragCustomRadioTuneIn.this.items != null && FragCustomRadioTuneIn.this.items.size() != 0) {
               TuneCustomRadioItem item = FragCustomRadioTuneIn.this.items.get(index);
               // Toggles the tapped item's check and mirrors its link into the URL field, or
               // clears the field when unchecked. Every non-negative count then reaches
               // `updateEditLayout`. For example, checking a second item makes the count 2, which
               // swaps in the wide Delete button.
               item.bChecked ^= true;
               FragCustomRadioTuneIn.this.items.set(index, item);
               if(item.bChecked) {
                  FragCustomRadioTuneIn.this.urlInput.setText(item.link);
               } else {
                  FragCustomRadioTuneIn.this.urlInput.setText("");
               }

               int checkedCount = FragCustomRadioTuneIn.this.countCheckedEditItems();
               if(checkedCount != 0 && checkedCount != 1) {
                  if(checkedCount >= 2) {
                     FragCustomRadioTuneIn.this.updateEditLayout(checkedCount);
                  }
               } else {
                  FragCustomRadioTuneIn.this.updateEditLayout(checkedCount);
               }

               FragCustomRadioTuneIn.this.updateMoreButtonVisibility();
               if(FragCustomRadioTuneIn.this.adapter != null) {
                  FragCustomRadioTuneIn.this.adapter.setItems(FragCustomRadioTuneIn.this.items);
                  FragCustomRadioTuneIn.this.adapter.notifyDataSetChanged();
               }

            }
         } else if(key == "Rename_Edit") {
            FragCustomRadioTuneIn.this.updateMoreButtonVisibility();
            if(FragCustomRadioTuneIn.this.adapter != null) {
               FragCustomRadioTuneIn.this.adapter.setItems(FragCustomRadioTuneIn.this.items);
               FragCustomRadioTuneIn.this.adapter.notifyDataSetChanged();
            }
         } else {
            if(key == "Remove_Click") {
               // Saves after removal. If the list is now empty while editing, edit mode ends and
               // the normal layout returns, because no items are left to select.
               FragCustomRadioTuneIn.this.saveItems(FragCustomRadioTuneIn.this.items);
               if(FragCustomRadioTuneIn.this.items.isEmpty() && FragCustomRadioTuneIn.this.editMode) {
                  FragCustomRadioTuneIn.this.editMode = false;
                  FragCustomRadioTuneIn.this.moreButton.setText(SkinResources.getString("Edit"));
                  FragCustomRadioTuneIn.this.updateEditLayout(0);
               }
               FragCustomRadioTuneIn.this.updateMoreButtonVisibility();
               if(FragCustomRadioTuneIn.this.adapter != null) {
                  FragCustomRadioTuneIn.this.adapter.setItems(FragCustomRadioTuneIn.this.items);
                  FragCustomRadioTuneIn.this.adapter.notifyDataSetChanged();
               }
            }

         }
      }
   };
}
