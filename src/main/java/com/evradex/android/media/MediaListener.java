/*
 * Relays each player event to the PlayerListeners registered on it, in registration order, so one
 * Player can serve several MIDP listeners.
 */
package com.evradex.android.media;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public class MediaListener implements PlayerListener {

    private Player player;

    /**
     * The same listener may be added more than once and then gets each event once per entry.
     * Removing it takes out only its first entry.
     */
    private List listeners;

    public MediaListener(Player player) {
        this.player = player;
        listeners = new ArrayList();
    }

    public void addPlayerListener(PlayerListener listener) {
        listeners.add(listener);
    }

    @Override
    public void playerUpdate(Player player, String event, Object eventData) {
        // A copy is walked, so a listener may remove itself or another; null entries are skipped.
        Object[] all = listeners.toArray();

        for (int i = 0; i < all.length; i++) {
            PlayerListener listener = (PlayerListener) all[i];

            if (listener != null) {
                listener.playerUpdate(player, event, eventData);
            }
        }
    }

    public void removePlayerListener(PlayerListener listener) {
        listeners.remove(listener);
    }

}
