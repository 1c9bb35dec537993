/**
 * Marker interface extending Handle that adds no members of its own.
 */
interface SlotHandle extends Handle {
}
