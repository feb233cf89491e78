package unnamed;

/**
 * The match renderer's per-frame update, run once per game tick through
 * PitchRenderer.renderOverlay; PitchRenderer.render only draws what this leaves.
 */
class OverlayRenderer {

    static void render( boolean replay, int layer ) {
        // The camera is placed first, because buildDepthSort subtracts cameraX and cameraY from
        // every marker. The depth sort also advances the animations of the listed players.
        PitchRenderer.updateCamera();
        PitchRenderer.prepareObjects();
        PitchRenderer.tickReplay( replay, layer );
        // The dialog transition steps once per tick, and a commentary cue stays up for its
        // cueTimeout ticks.
        PitchRenderer.tickTransition();
        PitchRenderer.updateCommentary();
    }
}
