/**
 * ResourceBase subclass with no members of its own. EntityQueue stores and returns nodes of this
 * type.
 */
class LinkedNode extends ResourceBase {
}
