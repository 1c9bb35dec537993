/**
 * An empty interface that declares no members at all.
 */
interface Flag {
}
