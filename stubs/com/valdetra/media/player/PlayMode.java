// Stand-in for the media app's play modes, in the order nextPlayMode() cycles them.
package com.valdetra.media.player;

public enum PlayMode { LIST, LOOP, SINGLE, SHUFFLE }
