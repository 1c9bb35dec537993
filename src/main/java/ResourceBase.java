/**
 * Node with two independent link pairs: next/prev for lists, and nextEntry/previousEntry with
 * entryKey. unlink detaches both pairs and unlinkFromList only the first, and a null back link
 * makes either one do nothing.
 */
class ResourceBase {
    ResourceBase next;
    ResourceBase prev;
    long entryKey;
    ResourceBase nextEntry;
    ResourceBase previousEntry;

    final void unlink(int guard) {
        unlinkFromList();
        if (previousEntry != null) {
            previousEntry.nextEntry = nextEntry;
            nextEntry.previousEntry = previousEntry;
            nextEntry = null;
            previousEntry = null;
        }
    }

    final void unlinkFromList() {
        if (prev != null) {
            prev.next = next;
            next.prev = prev;
            next = null;
            prev = null;
        }
    }
}
