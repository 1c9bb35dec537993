/**
 * Final class with no members, so it holds no state or behaviour.
 */
final class DataStore {
}
