/**
 * Pooled layer that keeps up to 32 World entities in a queue and up to 8 AttractorNode overlays,
 * plus an 8192-slot particle array. update reconciles both sets against definition arrays and
 * stamps lastTime. tick advances every world by the elapsed time and recycles a layer not updated
 * for over 750 time units. reset releases everything and stores the layer in a ring-buffer pool,
 * which obtain reuses before creating a new layer.
 */
final class EntityLayer extends LinkedNode {

	final RenderPacket getScene() {
		return scene;
	}

	/**
	 * Rebuilds the draw list from scratch, adding only particle slots that are still attached to a
	 * world.
	 */
	final RenderPacket collectNodes() {
		scene.drawList.clear((byte) 119);
		for (int i = 0; i < slots.length; i++) {
			if (slots[i] != null && slots[i].world != null) {
				scene.drawList.add(-112, slots[i]);
			}
		}
		return scene;
	}

	final void drawEntities(Geometry g) {
		scene.drawList.clear((byte) 122);
		for (World world = (World) entities.first((byte) -109); world != null; world = (World) entities
				.next(true)) {
			world.draw(g, 57, currentTime);
		}
	}

	private final void clearDirty() {
		dirty = false;
	}

	/**
	 * Static scratch flags shared by every layer; entry j marks overlay definition j as already
	 * represented. Its size matches the overlay cap.
	 */
	private static boolean[] overlayMatched = new boolean[8];

	private final void init(int startTime, boolean visible) {
		LayerRegistry.layers.add(this, (byte) 100);
		lastTime = startTime;
		currentTime = startTime;
		needsRebuild = true;
		this.visible = visible;
		finished = false;
	}

	final void setPlane(int plane, int p2, int p3, int p4, int p5) {
		this.plane = plane;
	}

	public static void releaseStatics() {
		entityMatched = null;
		overlayMatched = null;
	}

	int nextSlot = 0;

	/**
	 * dirty becomes true when update stamped a new lastTime since the last tick. A false return
	 * means the layer was recycled. For example, lastTime 1000 with currentTime 1800 gives 800 >
	 * 750 and resets. Otherwise dt is the gap since the previous tick: 1000 to 1016 gives 16.
	 * After requestRedraw, each world first takes warmupSteps steps of 1 before the normal step.
	 */
	final boolean tick(Geometry g, long currentTime) {
		if (lastTime != this.currentTime)
			markDirty();
		else
			clearDirty();
		// a layer that has not been updated for too long is recycled
		if (currentTime - lastTime > 750L) {
			reset();
			return false;
		}
		int dt = (int) (currentTime - this.currentTime);
		if (needsRebuild) {
			for (World world = (World) entities
					.first((byte) -109); world != null; world = (World) entities
							.next(true)) {
				for (int i = 0; i < world.definition.warmupSteps; i++)
					world.update(1, g, 3, !dirty, currentTime);
			}
			needsRebuild = false;
		}
		for (World world = (World) entities.first((byte) -109); world != null; world = (World) entities
				.next(true))
			world.update(dt, g, 3, !dirty, currentTime);
		this.currentTime = currentTime;
		return true;
	}

	/**
	 * Keeps each attractor whose source matches an overlay definition or its alias and refreshes
	 * it. Unmatched attractors are removed unless keepAll is set, and removal also releases their
	 * registry slot. Definitions left unmatched then get new attractors.
	 */
	private final void updateOverlays(OverlayDef[] overlays, boolean keepAll) {
		for (int i = 0; i < 8; i++)
			overlayMatched[i] = false;
		label: for (AttractorNode node = (AttractorNode) attractors
				.first(-25); node != null; node = (AttractorNode) attractors
						.next(-72)) {
			if (overlays != null) {
				for (int j = 0; j < overlays.length; j++) {
					if ((node.source == overlays[j])
							|| (node.source == overlays[j].alias)) {
						overlayMatched[j] = true;
						node.refresh(-66);
						continue label;
					}
				}
			}
			if (!keepAll) {
				node.remove(-1);
				this.overlayCount--;
				if (node.isRegistered(58)) {
					node.unregister((byte) 59);
					RegistryState.registeredCount--;
				}
			}
		}
		if (overlays != null) {
			// The limit of 8 definitions protects the overlayMatched array, and the overlayCount
			// limit keeps the layer at 8 attractors.
			for (int j = 0; (j < overlays.length) && (j != 8)
					&& (this.overlayCount != 8); j++) {
				if (overlayMatched[j]) {
					continue;
				}
				AttractorNode node = null;
				// Mode-1 overlays are registered in ObjectCache only while fewer than 32 are
				// registered across all layers. Otherwise the node is created unregistered.
				if ((overlays[j].getConfig(0).mode == 1) && (RegistryState.registeredCount < 32)) {
					node = new AttractorNode(overlays[j], this);
					ObjectCache.attractors.register(node, overlays[j].key, -4286);
					RegistryState.registeredCount++;
				}
				if (node == null) {
					node = new AttractorNode(overlays[j], this);
				}
				attractors.add(node, true);
				this.overlayCount++;
				overlayMatched[j] = true;
			}
		}
	}

	final void setLastTime(long lastTime) {
		this.lastTime = lastTime;
	}

	/**
	 * Attractors are unregistered before the list is replaced, so the global registered count
	 * stays balanced. The layer is unlinked and then placed at the pool tail for obtain to reuse.
	 */
	final void reset() {
		finished = true;
		for (AttractorNode node = (AttractorNode) attractors
				.first(-121); node != null; node = (AttractorNode) attractors
						.next(31)) {
			if (node.isRegistered(58)) {
				node.unregister((byte) 85);
				RegistryState.registeredCount--;
			}
		}
		for (int i = 0; i < this.slots.length; i++) {
			if (slots[i] != null) {
				slots[i].release();
				slots[i] = null;
			}
		}
		nextSlot = 0;
		entities = new EntityQueue();
		entityCount = 0;
		attractors = new NodeList();
		overlayCount = 0;
		unlink(2);
		// hand this layer back to the recycling pool
		Lookup.pool[LayerPoolTail.index] = this;
		// The tail index is incremented and ANDed with the pool mask, so it wraps around the ring.
		LayerPoolTail.index = LayerPoolTail.index + 1 & BitMasks.masks[PoolSettings.sizeBits];
	}

	final void requestRedraw() {
		needsRebuild = true;
	}

	final void markDirty() {
		dirty = true;
	}

	final void update(Geometry g, long startTime, EntityDef[] spawns,
			OverlayDef[] effects, boolean keepAll) {
		// A recycled layer ignores updates until obtain re-initialises it.
		if (finished) {
			return;
		}
		updateEntities(g, spawns, keepAll);
		updateOverlays(effects, keepAll);
		lastTime = startTime;
	}

	boolean finished = false;

	static final EntityLayer obtain(int startTime, boolean visible) {
		// Head and tail being unequal means the pool holds at least one recycled layer.
		if (LayerPoolTail.index != LayerPoolHead.index) {
			EntityLayer result = Lookup.pool[LayerPoolHead.index];
			LayerPoolHead.index = LayerPoolHead.index + 1 & BitMasks.masks[PoolSettings.sizeBits];
			result.init(startTime, visible);
			return result;
		}
		return new EntityLayer(startTime, visible);
	}

	private static boolean[] entityMatched = new boolean[32];
	NodeList attractors;
	int plane;
	RenderPacket scene;
	boolean visible;

	private EntityLayer(int startTime, boolean visible) {
		entities = new EntityQueue();
		entityCount = 0;
		attractors = new NodeList();
		overlayCount = 0;
		this.visible = false;
		needsRebuild = false;
		scene = new RenderPacket();
		this.slots = new Particle[8192];
		init(startTime, visible);
	}

	private boolean dirty = false;
	private long lastTime;
	private long currentTime;
	Particle[] slots;
	private EntityQueue entities;

	/**
	 * A matched world is refreshed and its pendingRemoval flag is cleared. Without keepAll, an
	 * unmatched world with no active particles is unlinked at once, and one with active particles
	 * is only flagged pendingRemoval. New worlds start at this.lastTime, up to 32 definitions and
	 * 32 entities.
	 */
	private final void updateEntities(Geometry g, EntityDef[] spawns, boolean keepAll) {
		for (int i = 0; i < 32; i++)
			entityMatched[i] = false;
		label: for (World world = (World) entities
				.first((byte) -109); world != null; world = (World) entities.next(true)) {
			if (spawns != null) {
				for (int i = 0; i < spawns.length; i++) {
					if ((world.source == spawns[i])
							|| (world.source == spawns[i].alias)) {
						entityMatched[i] = true;
						world.refresh(22394);
						world.pendingRemoval = false;
						continue label;
					}
				}
			}
			if (!keepAll) {
				if (world.activeCount == 0) {
					world.unlink(2);
					entityCount--;
				} else
					world.pendingRemoval = true;
			}
		}
		if (spawns != null) {
			for (int i = 0; (i < spawns.length) && (i != 32)
					&& (entityCount != 32); i++) {
				if (entityMatched[i]) {
					continue;
				}
				World world = new World(g, spawns[i], this, this.lastTime);
				entities.add(world, (byte) 49);
				entityCount++;
				entityMatched[i] = true;
			}
		}
	}

	private int entityCount;

	private int overlayCount;

	private boolean needsRebuild;
}
