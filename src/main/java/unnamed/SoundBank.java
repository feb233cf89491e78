package unnamed;

/**
 * The sound data built into the game, read when no /sndN file exists. This build carries none:
 * every entry is one byte that names no format, so AudioPlayer makes no player for it.
 */
class SoundBank {
    private static final byte[] NO_SOUND = { 0 };

    static byte[] getSound(int index) {
        return NO_SOUND;
    }
}
