package com.zentalia.wiimu.common.widget.dialog.internal.holder;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentalia.wiimu.common.widget.dialog.CustomDialog2;

/** A dialog's content: a list of the adapter's rows. */
public class RecyclerContentHolder<T> implements CustomDialog2.ContentHolder {
    private final RecyclerView.Adapter<?> adapter;

    public RecyclerContentHolder(RecyclerView.Adapter<?> adapter) {
        this.adapter = adapter;
    }

    @Override
    public View createView(Context context) {
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(adapter);
        return list;
    }
}
