// Stand-in for the media app's player contract: the online-stream callback.
package com.valdetra.media.player;

import com.valdetra.media.entities.RadioSource;

public interface IPlayer {
    interface OnlineCallback {
        /** state 1 = loading */
        void onlineChanged(RadioSource source, int state);
    }
}
