package unnamed;

/**
 * The screen area the more-games view lays itself out in (part of the MoreGamesSdk stand-in).
 */
class SdkScreen {
    final int width;
    final int height;

    SdkScreen(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
