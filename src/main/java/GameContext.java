/**
 * Final class with no members.
 */
final class GameContext {
}
