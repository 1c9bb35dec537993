/**
 * Empty interface that declares no methods, so implementing it adds no behaviour.
 */
interface Marker {
}
