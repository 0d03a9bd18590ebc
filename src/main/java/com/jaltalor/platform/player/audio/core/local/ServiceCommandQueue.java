/*
 * Holds PlayerController calls and replays them later. Each queue method stores a Runnable that
 * captures its arguments in an insertion-ordered map. runQueuedCommands runs every stored command
 * in that order and then empties the map. Repeated commands keep only their latest arguments,
 * while every addPlaylist and getCurrentPlayable request runs. clearQueue drops everything without
 * running it.
 */
package com.jaltalor.platform.player.audio.core.local;

import com.jaltalor.platform.utils.Logger;
import com.jaltalor.platform.player.audio.core.PlayableCallback;
import com.jaltalor.platform.player.audio.entity.Playable;
import com.jaltalor.platform.player.audio.entity.PlaybackMode;
import com.jaltalor.platform.player.audio.entity.PlayerExtra;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Queues control commands, mostly one per command name, until {@link #runQueuedCommands()}
 * executes them in insertion order on the {@link PlayerController}.
 */
public class ServiceCommandQueue {

    private final PlayerController controller;
    /**
     * Keyed by command name; addPlaylist and getCurrentPlayable take a distinct key per call.
     * Queueing any other name again replaces its runnable and arguments but keeps
     * its first position. For example, seekTo(1000), pause, seekTo(5000) runs seekTo(5000) then
     * pause.
     */
    private final Map<String, Runnable> runnables = new LinkedHashMap<>();

    public ServiceCommandQueue(PlayerController controller) {
        this.controller = controller;
    }

    /**
     * Queue setPlaylist().
     */
    public void queueSetPlaylist(final List<Playable> playList, final PlayerExtra playerExtra) {
        runnables.put("setPlaylist", new Runnable() {
            @Override
            public void run() {
                controller.setPlaylist(playList, playerExtra);
            }
        });
    }

    /**
     * Queue setPlaylistOnly().
     */
    public void queueSetPlaylistOnly(final List<Playable> playList) {
        runnables.put("setPlaylistOnly", new Runnable() {
            @Override
            public void run() {
                controller.setPlaylistOnly(playList);
            }
        });
    }

    /**
     * Queue addPlaylist().
     */
    public void queueAddPlaylist(final boolean isNext, final List<Playable> playList) {
        // size() gives a new key each time because entries are never removed singly and the count
        // only grows until a clear. After three entries the key is addPlaylist3.
        runnables.put("addPlaylist" + runnables.size(), new Runnable() {
            @Override
            public void run() {
                controller.addPlaylist(isNext, playList);
            }
        });
    }

    /**
     * Queue play().
     */
    public void queuePlay() {
        // play, pause, stop and toggle use separate keys, so play then pause runs both in that
        // order. Queuing play again after pause still runs play first.
        runnables.put("play", new Runnable() {
            @Override
            public void run() {
                controller.play();
            }
        });
    }

    /**
     * Queue stop().
     */
    public void queueStop() {
        runnables.put("stop", new Runnable() {
            @Override
            public void run() {
                controller.stop();
            }
        });
    }

    /**
     * Queue pause().
     */
    public void queuePause() {
        runnables.put("pause", new Runnable() {
            @Override
            public void run() {
                controller.pause();
            }
        });
    }

    /**
     * Queue toggle().
     */
    public void queueToggle() {
        runnables.put("toggle", new Runnable() {
            @Override
            public void run() {
                controller.toggle();
            }
        });
    }

    /**
     * Queue next().
     */
    public void queueNext() {
        runnables.put("next", new Runnable() {
            @Override
            public void run() {
                controller.next();
            }
        });
    }

    /**
     * Queue prev().
     */
    public void queuePrev() {
        runnables.put("prev", new Runnable() {
            @Override
            public void run() {
                controller.prev();
            }
        });
    }

    /**
     * Queue seekTo()
     */
    public void queueSeekTo(final int ms) {
        runnables.put("seekTo", new Runnable() {
            @Override
            public void run() {
                controller.seekTo(ms);
            }
        });
    }

    /**
     * Queue skipTo()
     */
    public void queueSkipTo(final int index, final boolean isPlay) {
        // Only the last index and isPlay survive, and they run at the first skipTo's position.
        runnables.put("skipTo", new Runnable() {
            @Override
            public void run() {
                controller.skipTo(index, isPlay);
            }
        });
    }

    public void queueSetPlaybackMode(PlaybackMode mode) {
        // The mode runs at the first queued setPlaybackMode's position. If that slot comes after
        // setPlaylist, the mode applies after the playlist is set.
        runnables.put("setPlaybackMode", new Runnable() {
            @Override
            public void run() {
                controller.setPlaybackMode(mode);
            }
        });
    }

    public void queueGetCurrentPlayable(final PlayableCallback callback) {
        // Each request keeps its own callback, so a later request never drops an earlier one.
        runnables.put("getCurrentPlayable" + runnables.size(), new Runnable() {
            @Override
            public void run() {
                controller.getCurrentPlayable(callback);
            }
        });
    }

    /**
     * Execute all queued commands.
     */
    public void runQueuedCommands() {
        Logger.info("ExecuteTAG", "onServiceConnected()", runnables.keySet());
        if (runnables.isEmpty()) return;

        // Commands run synchronously on the calling thread and must not queue new commands while
        // the map is being iterated. The map is cleared only after every command returns, so an
        // exception leaves all of them queued, including those already run.
        for (String key : runnables.keySet()) {
            runnables.get(key).run();
        }
        runnables.clear();
    }

    public void clearQueue() {
        // Queued commands are discarded unrun, and their captured callbacks are never invoked.
        runnables.clear();
    }

    @Override
    public String toString() {
        return "runnableMap="+runnables.keySet();
    }
}
