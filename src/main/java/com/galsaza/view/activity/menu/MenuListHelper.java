package com.galsaza.view.activity.menu;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galsaza.adapter.AdapterListenerHolder;
import com.galsaza.model.MenuSlideItem;
import com.galsaza.model.local_music.LocalMusicUtils;
import com.zalsabex.SkinResources;

import config.ThemeColors;

/**
 * The source menu's rows: one per entry the holder carries, named by the skin's text for the
 * source (or the input). A source row tells the holder's item listener, an input row its select
 * listener; the highlighted row is the holder's selected index.
 */
public class MenuListHelper extends RecyclerView.Adapter<MenuListHelper.Row> {

    private final Context context;
    private final AdapterListenerHolder holder;

    private MenuListHelper(Context context, AdapterListenerHolder holder) {
        this.context = context;
        this.holder = holder;
    }

    public static MenuListHelper create(Context context, AdapterListenerHolder holder) {
        return new MenuListHelper(context, holder);
    }

    /** Reads the rows' texts again (after a language or skin change). */
    public void refresh() {
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Row onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView text = new TextView(context);
        text.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, context.getResources().getDisplayMetrics());
        text.setPadding(pad, pad, pad, pad);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        return new Row(text);
    }

    @Override
    public void onBindViewHolder(@NonNull Row row, int position) {
        final MenuSlideItem item = holder.getItems().get(position);
        boolean input = item.slideGroup == MenuSlideItem.EnumSlideGroup.TYPE_PLM_SWITCHMODE_GROUP;
        // a source by its name; an input, or one of the menu's own entries (key 0), by its type
        row.text.setText(SkinResources.getString(input || item.Key == 0 ? item.type : LocalMusicUtils.getSourceName(item.Key)));
        boolean selected = position == holder.getSelectedIndex();
        row.text.setTextColor(selected ? ThemeColors.accentColor : Color.BLACK);
        row.text.setOnClickListener(v -> {
            int at = row.getAdapterPosition();
            if (input) {
                if (holder.getSelectListener() != null) holder.getSelectListener().onSelect(item.type);
            } else if (holder.getItemClickListener() != null) {
                holder.getItemClickListener().onItemClick(at, item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return holder.getItems().size();
    }

    static class Row extends RecyclerView.ViewHolder {
        final TextView text;

        Row(TextView text) {
            super(text);
            this.text = text;
        }
    }
}
