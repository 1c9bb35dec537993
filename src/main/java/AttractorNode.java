/**
 * Copies a position from its OverlayDef, and the forceX and forceZ of that definition's config 0,
 * into plain fields; refresh repeats the copy, so the fields are snapshots until it runs again.
 * isRegistered and unregister test and drop membership in ObjectCache.attractors, while remove
 * only calls the inherited unlink.
 */
final class AttractorNode extends ResourceBase {
    final OverlayDef source;
    final AttractorType type;
    int x;
    int y;
    int z;
    int dirX;
    int dirZ;

    AttractorNode(OverlayDef source, EntityLayer layer) {
        this.source = source;
        this.type = source.getConfig(0);
        refresh(0);
    }

    final void refresh(int guard) {
        x = source.x;
        y = source.y;
        z = source.z;
        dirX = type.forceX;
        dirZ = type.forceZ;
    }

    final void remove(int guard) {
        unlink(-1);
    }

    final boolean isRegistered(int guard) {
        return ObjectCache.attractors.contains(this);
    }

    final void unregister(byte guard) {
        ObjectCache.attractors.remove(this);
    }
}
