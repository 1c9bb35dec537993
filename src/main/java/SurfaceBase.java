/**
 * A marker interface that declares no methods at all.
 */
interface SurfaceBase {
}
