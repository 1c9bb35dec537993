/**
 * Interface with no methods.
 */
interface Handle {
}
