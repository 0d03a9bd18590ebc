/*
 * Static factories build the home-music browse screen's custom views and a confirm dialog, each
 * view wrapping its own view binding. SearchBar forwards calls to the search bar in its binding
 * and returns itself, so calls can be chained. ParentTitlesView shows one title.
 * ParentTitlesContentView lists the parent path entries in a RecyclerView and highlights the entry
 * matching the current title. Clicking an entry dismisses any dialog passed to setDialog, then
 * navigates back by a count worked out from the clicked position.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;

import androidx.fragment.app.Fragment;

import com.zentalia.wiimu.common.CommonUtils;
import com.zentalia.wiimu.common.utils.RecyclerViewUtils;
import com.zentalia.wiimu.common.widget.CustomView$ByViewBinding;
import com.zentalia.wiimu.common.widget.adapter.recyclerview.CommonAdapter;
import com.zentalia.wiimu.common.widget.adapter.recyclerview.holder.ViewHolder;
import com.zentalia.wiimu.common.widget.dialog.CustomDialog2;
import com.zentalia.wiimu.common.widget.dialog.confirm.ConfirmDialog;
import com.galsaza.R;
import com.galsaza.databinding.LayoutCustomViewOfParentTitlesBinding;
import com.galsaza.databinding.LayoutCustomViewOfSearchBarBinding;
import com.galsaza.databinding.LayoutParentTitlesContentViewBinding;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.ContainerItem;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import config.strings.LabelStrings;

import java.util.List;

public class CustomViewFactory {

    public static SearchBar createSearchBar(Context context) {
        return new SearchBar(context);
    }

    public static ParentTitlesView createParentTitlesView(Context context, String title) {
        return new ParentTitlesView(context, title);
    }

    public static ParentTitlesContentView createParentTitlesContentView(Fragment fragment, List<ContainerItem.ParentPathEntry> parentEntrys, String currentTitle) {
        return new ParentTitlesContentView(fragment, parentEntrys, currentTitle);
    }

    /**
     * The builder's show() both displays the dialog and returns it, so callers get a dialog that
     * is already visible and must not show it again.
     */
    public static ConfirmDialog createDialog(Context context, ConfirmDialog.OnConfirmListener onConfirmListener) {
        return CustomDialog2
                .builder(context)
                .setTitle(FragmentNavigator.MusicStrings.dialogTitle)
                .setConfirmText(LabelStrings.confirm)
                .setCancelText(LabelStrings.cancel)
                .setOnConfirmListener(onConfirmListener)
                .show();
    }

    public static class SearchBar extends CustomView$ByViewBinding<LayoutCustomViewOfSearchBarBinding> {

        private SearchBar(Context context) {
            super(context);
        }

        /**
         * Watchers are added, not replaced, so repeated calls stack and every registered watcher
         * fires on each edit.
         */
        public SearchBar addInputChangedListener(TextWatcher textWatcher) {
            viewBinding.searchBar.addInputChangedListener(textWatcher);
            return this;
        }

        /**
         * Each call registers one more watcher; calling it twice sends every edit to the listeners
         * twice. Only afterTextChanged does anything, so the listener gets the whole text once the
         * edit is done.
         */
        public SearchBar setListener(final SearchTextListener listener) {
            viewBinding.searchBar.addInputChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // A null listener is still registered as a watcher but is never called.
                    if (listener != null) {
                        listener.onInputChanged(editable.toString());
                    }
                }
            });
            return this;
        }

        public SearchBar requestFocusOfInput() {
            viewBinding.searchBar.requestFocusOfInput();
            return this;
        }

        public SearchBar setInputHint(String inputHint) {
            viewBinding.searchBar.setInputHint(inputHint);
            return this;
        }

        public String getInputText() {
            return viewBinding.searchBar.getInputText();
        }

        public interface SearchTextListener {
            void onInputChanged(String s);
        }
    }

    public static class ParentTitlesView extends CustomView$ByViewBinding<LayoutCustomViewOfParentTitlesBinding> {

        private ParentTitlesView(Context context, String title) {
            super(context);
            viewBinding.title.setText(title);
        }
    }

    public static class ParentTitlesContentView extends CustomView$ByViewBinding<LayoutParentTitlesContentViewBinding> {

        private ParentTitlesAdapter mAdapter;
        /**
         * Fixed at construction from the list size, so later changes to the list do not change the
         * back-navigation count.
         */
        private int mPathDepth;
        private CustomDialog2 mDialog;

        private ParentTitlesContentView(Fragment fragment, List<ContainerItem.ParentPathEntry> parentEntrys, String currentTitle) {
            super(fragment.getContext());

            // parentEntrys must not be null; its size is read here, before the adapter uses it.
            mPathDepth = parentEntrys.size();
            mAdapter = new ParentTitlesAdapter(getContext(), parentEntrys, currentTitle);

            RecyclerViewUtils.setup(viewBinding.rv);
            viewBinding.rv.setAdapter(mAdapter);
            // Clicking an entry goes back up to that level of the path
            mAdapter.setOnItemClickListener((holder, parentPathEntry, position) -> {
                // If setDialog was never called, the click only navigates.
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                // The count is the number of entries after the clicked one: with 3 entries,
                // position 0 passes 2 and position 2 (the last) passes 0.
                FragmentNavigator.navigateBack(fragment, mPathDepth - position - 1);
            });
        }

        /**
         * Read only when an item is clicked, so it can be attached any time after construction.
         */
        public void setDialog(CustomDialog2 dialog) {
            mDialog = dialog;
        }

        private class ParentTitlesAdapter extends CommonAdapter<ContainerItem.ParentPathEntry> {

            /**
             * The current title; every row whose title equals it is highlighted, so duplicate
             * titles all light up.
             */
            private String highlightText;

            public ParentTitlesAdapter(Context context, List<ContainerItem.ParentPathEntry> data, String highlightText) {
                super(context, R.layout.item_container_list_parent_title_in_dialog, data);
                this.highlightText = highlightText;
            }

            @Override
            protected void convert(ViewHolder holder, ContainerItem.ParentPathEntry entry, int position) {
                holder.setText(R.id.title, entry.title);
                // Both branches set a colour, because a reused row would otherwise keep the
                // highlight from its previous entry.
                holder.setTextColorRes(R.id.title, CommonUtils.isEqual(highlightText, entry.title) ? R.color.text_color_highlight : R.color.text_color_primary);
            }
        }
    }
}
