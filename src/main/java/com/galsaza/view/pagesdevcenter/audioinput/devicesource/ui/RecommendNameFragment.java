/*
 * Lets the user choose a display name for one input source, either by typing it or by picking from
 * suggested names. The title bar offers back and Save, and the list check-marks whichever
 * suggestion matches the current selection. Picking a suggestion copies it into the input field
 * and moves the check mark. Save uploads the field's text for the injected device and source type
 * and then closes the container page.
 */
package com.galsaza.view.pagesdevcenter.audioinput.devicesource.ui;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.blankj.utilcode.util.KeyboardUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zentalia.wiimu.common.app.XFragment;
import com.zentalia.wiimu.common.support.http.callback.HttpCallback;
import com.zentalia.wiimu.common.utils.RecyclerViewUtils;
import com.zentalia.wiimu.common.widget.titlebar.TitleBar;
import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.databinding.FragRecommendNameBinding;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.pagesdevcenter.audioinput.devicesource.data.DeviceSourceHelper;
import com.galsaza.view.pagesdevcenter.audioinput.devicesource.data.model.MenuItem;
import com.galsaza.view.pagesmsccontent.ContainerActivity;

import config.ThemeColors;

@Route(path = "/fragment/audio/input/device/recommend/name")
public class RecommendNameFragment extends XFragment<FragRecommendNameBinding> {
    @Autowired
    MenuItem menuItem;
    @Autowired
    DeviceItem deviceItem;
    private SuggestedNameAdapter adapter;

    /**
     * Builds the title bar with a back listener and a right-hand Save action in a fixed teal
     * colour and 16-point text; commit applies the action.
     */
    private void setupTitleBar(FragRecommendNameBinding binding) {
        initTitleBar(DeviceSourceHelper.DeviceSourceStrings.recommendNameTitle)
                .setTitleColor(Color.WHITE)
                .setBackListener(this::onBackClicked)
                .addTextItem(DeviceSourceHelper.DeviceSourceStrings.saveText, TitleBar.APosition.RIGHT)
                .setTextColor(Color.parseColor("#50E0C0"))
                .setTextSize(16)
                .setOnClickListener(v -> onSaveClicked(binding, v))
                .show();
    }

    /**
     * The adapter is stored in the field before data is added, because onSuggestionClicked reads
     * items through that field.
     */
    private void setupList(FragRecommendNameBinding binding) {
        setupBackground(binding);
        RecyclerViewUtils.setup(binding.rv).setAdapter(adapter = createAdapter(binding));
        adapter.addData(DeviceSourceHelper.getSuggestedNames());
    }

    private SuggestedNameAdapter createAdapter(FragRecommendNameBinding binding) {
        // The initial selection is the current recommended name, so a suggestion equal to it shows
        // its check mark on first draw.
        SuggestedNameAdapter adapter = new SuggestedNameAdapter(menuItem.getRecommendName());
        adapter.setOnItemClickListener((quickAdapter, v, position) -> onSuggestionClicked(binding, quickAdapter, v, position));
        return adapter;
    }

    /**
     * KeyboardUtils.d is called on the input field only while the soft input is visible, and then
     * the container page is closed.
     */
    private void closeContainer() {
        if (KeyboardUtils.isSoftInputVisible(requireActivity())) {
            KeyboardUtils.hideSoftInput(getBinding().customNameInput);
        }
        ContainerActivity.close(this);
    }

    private void onBackClicked(View view) {
        closeContainer();
    }

    /**
     * The keyboard call comes first, then the current field text is saved, even if it was never
     * edited.
     */
    private void onSaveClicked(FragRecommendNameBinding binding, View v) {
        KeyboardUtils.hideSoftInput(binding.customNameInput);
        saveCustomName(binding.customNameInput.getText().toString());
    }

    /**
     * Every row is redrawn, not just the tapped one, because the previously selected row must also
     * lose its check mark.
     */
    private void onSuggestionClicked(FragRecommendNameBinding binding, BaseQuickAdapter quickAdapter, View v, int position) {
        String item = adapter.getItem(position);
        binding.customNameInput.setText(item);
        adapter.setSelectedName(item);
        adapter.notifyDataSetChanged();
    }

    /**
     * An empty name only changes the title to a prompt and keeps the page open. Otherwise the
     * upload starts and the page closes at once, without waiting for either callback to set the
     * title.
     */
    private void saveCustomName(String name) {
        if (StringUtils.isEmpty(name)) {
            setTitleBarTitle("Name is empty, Please input name");
            return;
        }
        DeviceSourceHelper.uploadRecommendName(deviceItem, menuItem.getType(), name, new HttpCallback<String>(getContext()) {
            @Override
            public void onSuccess(String s) {
                setTitleBarTitle("success");
            }

            @Override
            public void onFailure(Throwable e) {
                setTitleBarTitle(e.getMessage());
            }
        });
        closeContainer();
    }

    /**
     * Gives the list a skinned rounded background tinted with the item background colour at 8%
     * opacity.
     */
    private void setupBackground(FragRecommendNameBinding binding) {
        binding.rv.setBackground(SkinResources.tintDrawable("bg_ticket_item",
                SkinResources.withAlpha(0.08f, ThemeColors.contentBgColor)));
    }

    @Override
    public void bindListeners(FragRecommendNameBinding binding) {
        // The clear button empties the field, refocuses it and then calls KeyboardUtils.f.
        binding.customDelete.setOnClickListener(v -> {
            binding.customNameInput.setText("");
            binding.customNameInput.requestFocus();
            KeyboardUtils.toggleSoftInput();
        });
    }

    @Override
    public void initView(FragRecommendNameBinding binding) {
        hideKeyboard();
        setupTitleBar(binding);
        setupList(binding);
        // Both section titles are dimmed to 55% opacity.
        binding.customNameTitle.setAlpha(0.55f);
        binding.recommendedNamesTitle.setAlpha(0.55f);
        binding.customNameTitle.setText(DeviceSourceHelper.DeviceSourceStrings.customNameTitle);
        binding.recommendedNamesTitle.setText(DeviceSourceHelper.DeviceSourceStrings.recommendedNamesTitle);
        // Prefills the field with the current recommended name, which is empty when none has been
        // set.
        binding.customNameInput.setText(menuItem.getRecommendName());
        binding.customNameInput.setHint(DeviceSourceHelper.DeviceSourceStrings.customNameHint);
    }

    /**
     * Renders suggested names, with one selected name that gets a check mark and a divider under
     * every row except the last.
     */
    static class SuggestedNameAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
        private String selectedName;

        public SuggestedNameAdapter(String selectedName) {
            super(R.layout.item_recommended_name);
            this.selectedName = selectedName;
        }

        /**
         * TextUtils.equals treats two nulls as equal and a null and a string as different.
         */
        private boolean isSelected(String name) {
            return TextUtils.equals(selectedName, name);
        }

        /**
         * Looks the position up by value, so with duplicate strings the first copy's position is
         * compared; in three distinct rows only the one at index 2 counts as last.
         */
        private boolean isLastItem(String name) {
            return getItemPosition(name) == getItemCount() - 1;
        }

        @Override
        protected void convert(BaseViewHolder helper, String item) {
            helper.setText(R.id.recommendedName, item);
            helper.setVisible(R.id.recommendedChoose, isSelected(item));
            // no divider below the last entry
            helper.setVisible(R.id.divider, !isLastItem(item));
        }

        public void setSelectedName(String selectedName) {
            this.selectedName = selectedName;
        }
    }
}
