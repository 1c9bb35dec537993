/**
 * A ResourceBase subclass that adds one int field, sortKey.
 */
abstract class LinkedEntry extends ResourceBase {
    public LinkedEntry() {
    }

    int sortKey;
}
