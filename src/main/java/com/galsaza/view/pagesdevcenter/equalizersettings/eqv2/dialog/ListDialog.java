/*
 * A bottom-sheet dialog listing the saved custom EQ names for one EQType, plus an add row while
 * there are fewer than four entries. buildItems turns stored names into ItemInfo rows,
 * createAdapter pairs each row type with a delegate, and show2 builds and shows the dialog.
 * Choosing a name passes it to the stored EqSaveCallback and closes the dialog; the add row is
 * handled by NewItemDelegate, which reuses the same callback and dismiss method.
 */
package com.galsaza.view.pagesdevcenter.equalizersettings.eqv2.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;

import com.zentalia.wiimu.common.widget.adapter.recyclerview.MultiItemAdapter;
import com.zentalia.wiimu.common.widget.adapter.recyclerview.base.RecyclerHolder;
import com.zentalia.wiimu.common.widget.dialog.CustomDialog2;
import com.zentalia.wiimu.common.widget.dialog.internal.holder.RecyclerContentHolder;
import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.view.pagesdevcenter.equalizersettings.storage.EqStorage;
import com.galsaza.view.pagesdevcenter.equalizersettings.model.EQType;

import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;

public class ListDialog {
    private CustomDialog2 dialog;
    private EQType eqType;
    /**
     * Set by show2 and read when a row is clicked, including by AddItemClickListener, so show2
     * must run before any click.
     */
    EqSaveCallback listener;

    public ListDialog(EQType eqType) {
        this.eqType = eqType;
    }

    /**
     * Row model whose type picks the delegate, and so the layout and click behavior, that the
     * adapter uses.
     */
    static class ItemInfo {
        public static final int TYPE_INFO_EQ = 0;
        public static final int TYPE_NEW_CUSTOM = 1;
        private String mTitle;
        private int mType;

        public ItemInfo(String mTitle, int mType) {
            this.mTitle = mTitle;
            this.mType = mType;
        }


        public String getTitle() {
            return mTitle;
        }

        public int getType() {
            return mType;
        }

        public void setTitle(String title) {
            this.mTitle = title;
        }

        public void setType(int type) {
            this.mType = type;
        }

        /**
         * Rows built from saved names use this constructor and are therefore plain EQ rows.
         */
        public ItemInfo(String title) {
            this(title, TYPE_INFO_EQ);
        }
    }

    /**
     * Clearing the field makes repeat calls harmless, for example a row click followed by cancel.
     */
    final void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    private MultiItemAdapter<ItemInfo> createAdapter(Context context, List<ItemInfo> datas) {

        MultiItemAdapter<ItemInfo> adapter = new MultiItemAdapter<ItemInfo>(datas);
        adapter.addItemDelegate(new com.zentalia.wiimu.common.widget.adapter.recyclerview.delegate.ItemDelegate<ItemInfo>() {
            @Override
            public int getLayoutId() {
                return R.layout.dlg_custom_eq_list_item_info;
            }

            @Override
            public boolean matches(ItemInfo item, int position) {
                // Claims only plain EQ rows; the add row is left to NewItemDelegate.
                return item.getType() == ItemInfo.TYPE_INFO_EQ;
            }

            @Override
            public void bind(RecyclerHolder holder, final ItemInfo item, int position) {
                holder.setText(R.id.tv_title, item.getTitle());
                holder.setOnClickListener(R.id.tv_title, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The callback receives the saved name shown in the row, before the dialog
                        // closes.
                        listener.onNameSelected(item.getTitle());
                        dismissDialog();
                    }
                });
            }
        });

        adapter.addItemDelegate(new NewItemDelegate(this, context));


        return adapter;
    }

    private Drawable createBackground() {
        // The skin drawable's gradient is replaced by the three theme dialog colors; if the skin
        // has none, null is passed on as the dialog background.
        GradientDrawable bg = (GradientDrawable) SkinResources.getDrawable("dlg_playmore_bg");
        if (bg != null) {
            int[] colors = new int[]{
                    ThemeColors.backgroundGradientStart,
                    ThemeColors.contentBgColor,
                    ThemeColors.backgroundGradientEnd
            };
            bg.setColors(colors);
        }
        return bg;
    }

    public List<ItemInfo> buildItems() {
        List<String> strings = EqStorage.getCustomEqNames(eqType);
        List<ItemInfo> nList = new ArrayList<>(4);

        if (strings != null && strings.size() > 0) {
            for (String interT : strings) {
                ItemInfo item = new ItemInfo(interT);
                nList.add(item);
            }
        }

        // The add row appears only while fewer than four names are listed: with 2 saved names the
        // list is those 2 plus the add row, while with 4 or more names no add row is added.
        if (nList.size() < 4) {
            ItemInfo newItem = new ItemInfo(EqStorage.Labels.addNew, ItemInfo.TYPE_NEW_CUSTOM);
            nList.add(newItem);
        }

        return nList;
    }

    public void show2(Context context, EqSaveCallback callback) {
        // Stored before the dialog is built so row clicks can reach it.
        listener = callback;

        dialog = CustomDialog2.newBuilder(context)
                .setHeaderLayout(R.layout.dlg_custom_eq_list_header)
                .setFooterLayout(R.layout.dlg_custom_eq_list_footer)
                .setMargins(0, 0, 0, 0)
                .setGravity(Gravity.BOTTOM)
                .setExpanded()
                .setBackground(createBackground())
                .setOnBindViewListener(new CustomDialog2.OnBindViewListener() {
                    @Override
                    public void onBind(CustomDialog2 dialog, CustomDialog2.BindViewHolder holder) {
                        //加载头部
                        holder.setText(R.id.tv_title, EqStorage.Labels.title);
                        //加载底部
                        holder.setText(R.id.tv_footer_cancel, EqStorage.Labels.cancel);
                        holder.setOnClickListener(R.id.tv_footer_cancel, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dismissDialog();
                            }
                        });
                    }
                })
                .setContentHolder(new RecyclerContentHolder<ItemInfo>(createAdapter(context, buildItems())))
                .build();

        // The dialog field stays set while shown, so dismissDialog can close it from any row or
        // the cancel footer.
        dialog.show();
    }
}
