package unnamed;

/**
 * What hosts the game; GameCanvas keeps it.
 */
interface GameHost {
}
