/*
 * Shows the current Playable's title, with a play or pause mark, in a single TextView. It redraws
 * whenever the PlayerController runs the listener registered in onCreateView. That same Runnable
 * is removed in onDestroyView, and text is set to null so a late call to show does nothing.
 */
package com.jaltalor.platform.sdk.channel.ui.navigation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jaltalor.platform.player.audio.core.local.PlayerController;
import com.jaltalor.platform.player.audio.entity.Playable;

/** The phone-side player's page: the track playing and whether it plays, kept up to date. */
public class PlayerPageFragment extends Fragment {
    private TextView text;
    /**
     * Kept in a field because removeListener needs the very instance that was added in
     * onCreateView.
     */
    private final Runnable update = this::show;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        text = new TextView(getContext());
        PlayerController.getInstance(getContext()).addListener(update);
        show();
        return text;
    }

    private void show() {
        if (text == null) return;
        PlayerController pc = PlayerController.getInstance(text.getContext());
        Playable p = pc.getCurrentPlayable();
        text.setText(p == null ? "" : (pc.isPlaying() ? "▶ " : "❚❚ ") + p.getTitle());
    }

    @Override
    public void onDestroyView() {
        PlayerController.getInstance(getContext()).removeListener(update);
        text = null;
        super.onDestroyView();
    }
}
