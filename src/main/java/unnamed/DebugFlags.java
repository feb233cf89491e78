package unnamed;

/**
 * Build switches for diagnostics. This build logs nothing.
 */
public class DebugFlags {
    public static final boolean isLogEnabled() {
        return false;
    }
}
