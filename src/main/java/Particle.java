/**
 * Simulates one particle of a world effect, with positions held in fixed point with 12 fractional
 * bits. Each update ages the particle, blends its 16-bit colour and alpha, and adjusts speed and
 * rotation. It then applies distance damping, local and global attractors and constant forces, and
 * integrates velocity into position. Construction or init places the particle in a wrapping
 * 8192-slot table of the world's layer and in its particle list, evicting any occupant of that
 * slot. collide maps the position onto the tile grid and height maps, releases particles that are
 * out of bounds, clipped or inside a collider, and queues the rest for drawing.
 */
final class Particle extends ParticleBase {
   /**
    * Remaining lifetime in the same units as update's delta; update releases the particle once it
    * reaches zero or below.
    */
   private short life;
   /**
    * The particle's entry in the layer's slot table, so release clears exactly its own slot.
    */
   private short slotIndex;
   /**
    * Starting life; maxLife - life is the age compared against each change time in update.
    */
   private short maxLife;
   /**
    * Velocity components are stored as shorts and scaled by speed when integrated; update rescales
    * them to stay within plus or minus 32767.
    */
   private short velocityZ;
   World world;
   private short velocityY;
   /**
    * Multiplier on velocity during integration; doubled whenever the velocity is halved to stay in
    * range.
    */
   private int speed;
   private short velocityX;
   // Low byte of each 16-bit colour channel; the high bytes live in tint.
   private int colorBlend;

   /**
    * Resets every simulated field from the arguments, shifting start coordinates left 12 into
    * fixed point and truncating life and velocities to shorts, then registers the particle exactly
    * as the constructor does.
    */
   final void init(World world, int startX, int startY, int startZ, int velX, int velY, int velZ, int speed, int life, int tint, int rotation, int scale, boolean unusedFlag, boolean flag) {
      this.world = world;
      this.posX = startX << 12;
      this.posY = startY << 12;
      this.posZ = startZ << 12;
      this.tint = tint;
      this.life = (short)life;
      this.maxLife = this.life;
      this.rotation = rotation;
      this.scale = scale;
      this.flag = flag;
      this.velocityX = (short)velX;
      this.velocityY = (short)velY;
      this.velocityZ = (short)velZ;
      this.speed = speed;
      this.sceneLayer = this.world.settings.sceneLayer;
      this.addToWorld();
   }

   /**
    * Reached from update, from collide and from eviction in addToWorld; the slot cleared is the
    * one recorded in slotIndex.
    */
   final void release() {
      this.world.layer.slots[this.slotIndex] = null;
      // Return the particle to the shared pool.
      EffectManager.particlePool[RingIndex.poolIndex] = this;
      // The pool index wraps with & 1023, so 1023 + 1 becomes 0 and after 1024 releases the oldest
      // pooled entry is overwritten.
      RingIndex.poolIndex = RingIndex.poolIndex + 1 & 1023;
      this.resetState(2);
      this.unlink(-1);
   }

   /**
    * Colour, alpha, speed and rotation changes run only while the age is at most the type's
    * matching change time. Velocity changes are summed in doubles and written back only if some
    * attractor or force in apply mode 0 altered them.
    */
   final void update(long tick, int delta) {
      this.life = (short)(this.life - delta);
      // A released particle skips all further simulation in this call.
      if(this.life <= 0) {
         this.release();
      } else {
         // Integer coordinates for distance tests, taken before any attractor or force moves the
         // particle this call.
         int x = this.posX >> 12;
         int y = this.posY >> 12;
         int z = this.posZ >> 12;
         EntityLayer layer = this.world.layer;
         ParticleType type = this.world.type;
         if(type.colorChange != 0) {
            if(this.maxLife - this.life <= type.colorChangeTime) {
               // Each channel is rebuilt as a 16-bit value: high byte from tint, low byte from
               // colorBlend, plus step times delta. For example tint red 0x80, blend red 0x40,
               // redStep 100 and delta 2 give 0x8040 + 200 = 0x8108, so tint red becomes 0x81 and
               // the blend keeps 0x08.
               int red = ((this.tint & 16711680) >> 8) + (this.colorBlend >> 16 & 255) + type.redStep * delta;
               int green = ((this.tint & '\uff00') << 0) + (this.colorBlend >> 8 & 255) + type.greenStep * delta;
               int blue = ((this.tint & 255) << 8) + (this.colorBlend & 255) + type.blueStep * delta;
               // Clamping to 0..65535 stops a large step from wrapping the channel around once its
               // bytes are split back out.
               if(red < 0) {
                  red = 0;
               } else if(red > '\uffff') {
                  red = '\uffff';
               }

               if(green < 0) {
                  green = 0;
               } else if(green > '\uffff') {
                  green = '\uffff';
               }

               if(blue < 0) {
                  blue = 0;
               } else if(blue > '\uffff') {
                  blue = '\uffff';
               }

               // Only the three colour bytes are replaced; the top byte of both words holds alpha
               // and is kept.
               this.tint &= -16777216;
               this.tint |= ((red & '\uff00') << 8) + (green & '\uff00') + ((blue & '\uff00') >> 8);
               this.colorBlend &= -16777216;
               this.colorBlend |= ((red & 255) << 16) + ((green & 255) << 8) + (blue & 255);
            }

            if(this.maxLife - this.life <= type.alphaChangeTime) {
               // Alpha uses the same split, with the top byte of tint as its high byte and the top
               // byte of colorBlend as its low byte.
               int alpha = (this.tint >> 16 & '\uff00') + (this.colorBlend >> 24 & 255) + type.alphaStep * delta;
               if(alpha < 0) {
                  alpha = 0;
               } else if(alpha > '\uffff') {
                  alpha = '\uffff';
               }

               this.tint &= 16777215;
               this.tint |= (alpha & '\uff00') << 16;
               this.colorBlend &= 16777215;
               this.colorBlend |= (alpha & 255) << 24;
            }
         }

         // A change value of -1 disables the speed or rotation step.
         if(type.speedChange != -1 && this.maxLife - this.life <= type.speedChangeTime) {
            this.speed += type.speedStep * delta;
         }

         if(type.rotationChange != -1 && this.maxLife - this.life <= type.rotationChangeTime) {
            this.rotation += type.rotationStep * delta;
         }

         // Velocity is widened to doubles so several attractors can add to it without short
         // overflow before the rescaling below.
         double newVelX = this.velocityX;
         double newVelY = this.velocityY;
         double newVelZ = this.velocityZ;
         boolean velocityChanged = false;
         // Mode 1 reduces speed in proportion to distance from the world origin divided by 4; mode
         // 2 uses the squared distance and a larger shift. For example speed 4096, damping 1,
         // distance 256 (64 after >> 2) and delta 4 give 4096 * 256 >> 18 = 4, so speed becomes
         // 4092.
         if(type.dampingMode == 1) {
            int dx = x - this.world.origin.x;
            int dy = y - this.world.origin.y;
            int dz = z - this.world.origin.z;
            int distance = (int)Math.sqrt(dx * dx + dy * dy + dz * dz) >> 2;
            long damping = type.damping * distance * delta;
            this.speed = (int)(this.speed - (this.speed * damping >> 18));
         } else if(type.dampingMode == 2) {
            int dx = x - this.world.origin.x;
            int dy = y - this.world.origin.y;
            int dz = z - this.world.origin.z;
            long damping = type.damping * (dx * dx + dy * dy + dz * dz) * delta;
            this.speed = (int)(this.speed - (this.speed * damping >> 28));
         }

         // Local attractors are the nodes of the layer's list, walked from after the sentinel
         // until it comes round again. Mode 1 attractors are skipped, and the rest act only if
         // their type id is in the particle type's local list.
         if(type.localAttractors != null) {
            ResourceBase sentinel = layer.attractors.sentinel;

            for(ResourceBase node = sentinel.next; node != sentinel; node = node.next) {
               AttractorNode attractor = (AttractorNode)node;
               AttractorType attractorType = attractor.type;
               if(attractorType.mode != 1) {
                  int matched = 0;

                  for(int i = 0; i < type.localAttractors.length; ++i) {
                     if(type.localAttractors[i] == attractorType.id) {
                        matched = 1;
                        break;
                     }
                  }

                  if(matched != 0) {
                     double dx = x - attractor.x;
                     double dy = y - attractor.y;
                     double dz = z - attractor.z;
                     double distanceSquared = dx * dx + dy * dy + dz * dz;
                     // Range is tested on squared distance, so no square root is taken for
                     // attractors that are out of range.
                     if(!(distanceSquared > attractorType.rangeSquared)) {
                        double distance = Math.sqrt(distanceSquared);
                        // A particle exactly on the attractor would divide by zero below, so
                        // distance is forced to 1.
                        if(distance == 0.0D) {
                           distance = 1.0D;
                        }

                        // Dot product of the offset with the attractor direction, divided by
                        // strength and distance and scaled by 65535; particles below coneThreshold
                        // lie outside the cone and are ignored.
                        double alignment = (dx * attractor.dirX + dy * attractorType.forceY + dz * attractor.dirZ) * 65535.0D / (attractorType.strength * distance);
                        if(!(alignment < attractorType.coneThreshold)) {
                           // Falloff mode 1 grows linearly in 16-unit steps of distance, mode 2
                           // quadratically, and other modes leave it at 0. For example distance 32
                           // and rate 3 give 6 in mode 1 and 12 in mode 2.
                           double falloff = 0.0D;
                           if(attractorType.falloffMode == 1) {
                              falloff = distance / 16.0D * attractorType.falloffRate;
                           } else if(attractorType.falloffMode == 2) {
                              falloff = distance / 16.0D * (distance / 16.0D) * attractorType.falloffRate;
                           }

                           // Force mode 0 pushes along the attractor's fixed direction minus the
                           // falloff; other modes push along the offset from attractor to particle
                           // with magnitude strength. Apply mode 0 changes velocity, while any
                           // other apply mode moves the fixed-point position directly.
                           if(attractorType.forceMode == 0) {
                              if(attractorType.applyMode == 0) {
                                 newVelX += (attractor.dirX - falloff) * delta;
                                 newVelY += (attractorType.forceY - falloff) * delta;
                                 newVelZ += (attractor.dirZ - falloff) * delta;
                                 velocityChanged = true;
                              } else {
                                 this.posX = (int)(this.posX + (attractor.dirX - falloff) * delta);
                                 this.posY = (int)(this.posY + (attractorType.forceY - falloff) * delta);
                                 this.posZ = (int)(this.posZ + (attractor.dirZ - falloff) * delta);
                              }
                           } else {
                              double forceX = dx / distance * attractorType.strength;
                              double forceY = dy / distance * attractorType.strength;
                              double forceZ = dz / distance * attractorType.strength;
                              if(attractorType.applyMode == 0) {
                                 newVelX += forceX * delta;
                                 newVelY += forceY * delta;
                                 newVelZ += forceZ * delta;
                                 velocityChanged = true;
                              } else {
                                 this.posX = (int)(this.posX + forceX * delta);
                                 this.posY = (int)(this.posY + forceY * delta);
                                 this.posZ = (int)(this.posZ + forceZ * delta);
                              }
                           }
                        }
                     }
                  }
               }
            }
         }

         // Global attractors are looked up by id in the shared cache and tested with the same
         // range, cone and falloff rules as local ones. Every path calls findNext, so the loop
         // ends when no further match is returned.
         if(type.globalAttractors != null) {
            for(int i = 0; i < type.globalAttractors.length; ++i) {
               AttractorNode attractor = (AttractorNode)ObjectCache.attractors.findFirst(-1, type.globalAttractors[i]);

               while(attractor != null) {
                  AttractorType attractorType = attractor.type;
                  double dx = x - attractor.x;
                  double dy = y - attractor.y;
                  double dz = z - attractor.z;
                  double distanceSquared = dx * dx + dy * dy + dz * dz;
                  if(distanceSquared > attractorType.rangeSquared) {
                     attractor = (AttractorNode)ObjectCache.attractors.findNext((byte)52);
                  } else {
                     double distance = Math.sqrt(distanceSquared);
                     if(distance == 0.0D) {
                        distance = 1.0D;
                     }

                     double alignment = (dx * attractor.dirX + dy * attractorType.forceY + dz * attractor.dirZ) * 65535.0D / (attractorType.strength * distance);
                     if(alignment < attractorType.coneThreshold) {
                        attractor = (AttractorNode)ObjectCache.attractors.findNext((byte)52);
                     } else {
                        double falloff = 0.0D;
                        if(attractorType.falloffMode == 1) {
                           falloff = distance / 16.0D * attractorType.falloffRate;
                        } else if(attractorType.falloffMode == 2) {
                           falloff = distance / 16.0D * (distance / 16.0D) * attractorType.falloffRate;
                        }

                        if(attractorType.forceMode == 0) {
                           if(attractorType.applyMode == 0) {
                              newVelX += (attractor.dirX - falloff) * delta;
                              newVelY += (attractorType.forceY - falloff) * delta;
                              newVelZ += (attractor.dirZ - falloff) * delta;
                              velocityChanged = true;
                           } else {
                              this.posX = (int)(this.posX + (attractor.dirX - falloff) * delta);
                              this.posY = (int)(this.posY + (attractorType.forceY - falloff) * delta);
                              this.posZ = (int)(this.posZ + (attractor.dirZ - falloff) * delta);
                           }
                        } else {
                           double forceX = dx / distance * attractorType.strength;
                           double forceY = dy / distance * attractorType.strength;
                           double forceZ = dz / distance * attractorType.strength;
                           if(attractorType.applyMode == 0) {
                              newVelX += forceX * delta;
                              newVelY += forceY * delta;
                              newVelZ += forceZ * delta;
                              velocityChanged = true;
                           } else {
                              this.posX = (int)(this.posX + forceX * delta);
                              this.posY = (int)(this.posY + forceY * delta);
                              this.posZ = (int)(this.posZ + forceZ * delta);
                           }
                        }

                        attractor = (AttractorNode)ObjectCache.attractors.findNext((byte)52);
                     }
                  }
               }
            }
         }

         if(type.forces != null) {
            // Force ids are resolved to attractor type indices once through the definitions
            // registry and cached on the ParticleType, which later particles of that type reuse.
            if(type.forceTypes == null) {
               type.forceTypes = new int[type.forces.length];

               for(int i = 0; i < type.forces.length; ++i) {
                  Util.preload(false, type.forces[i]);
                  type.forceTypes[i] = ((ObjectDef)Registry.definitions.get(type.forces[i], -1)).typeIndex;
               }
            }

            // Constant forces ignore distance and direction and add their vector times delta to
            // velocity, or straight to position for a non-zero apply mode.
            for(int i = 0; i < type.forceTypes.length; ++i) {
               AttractorType force = ModelTable.attractorTypes[type.forceTypes[i]];
               if(force.applyMode == 0) {
                  newVelX += force.forceX * delta;
                  newVelY += force.forceY * delta;
                  newVelZ += force.forceZ * delta;
                  velocityChanged = true;
               } else {
                  this.posX += force.forceX * delta;
                  this.posY += force.forceY * delta;
                  this.posZ += force.forceZ * delta;
               }
            }
         }

         if(velocityChanged) {
            // Keep the velocity within short range by moving magnitude into speed.
            while(newVelX > 32767.0D || newVelY > 32767.0D || newVelZ > 32767.0D || newVelX < -32767.0D || newVelY < -32767.0D || newVelZ < -32767.0D) {
               // Halving velocity while doubling speed keeps their product; a velocity of 70000
               // becomes 17500 after two passes, with speed four times larger.
               newVelX /= 2.0D;
               newVelY /= 2.0D;
               newVelZ /= 2.0D;
               this.speed <<= 1;
            }

            this.velocityX = (short)newVelX;
            this.velocityY = (short)newVelY;
            this.velocityZ = (short)newVelZ;
         }

         // Each tick moves by velocity times speed * 4, shifted right 23, and the shift comes
         // before the multiply by delta. For example velocity 1024 and speed 2048 give 1024 * 8192
         // >> 23 = 1, so delta 3 adds 3 to posX, which is 3/4096 of a world unit.
         this.posX = (int)(this.posX + ((long)this.velocityX * (this.speed << 2) >> 23) * delta);
         this.posY = (int)(this.posY + ((long)this.velocityY * (this.speed << 2) >> 23) * delta);
         this.posZ = (int)(this.posZ + ((long)this.velocityZ * (this.speed << 2) >> 23) * delta);
      }
   }

   /**
    * Claims the layer's next slot in a ring of 8192, releasing any occupant first, so the oldest
    * particle is evicted when the table is full. It then joins the world's particle list.
    */
   private final void addToWorld() {
      int slot = this.world.layer.nextSlot;
      if(this.world.layer.slots[slot] != null) {
         this.world.layer.slots[slot].release();
      }

      this.world.layer.slots[slot] = this;
      this.slotIndex = (short)this.world.layer.nextSlot;
      this.world.layer.nextSlot = slot + 1 & 8191;
      this.world.particles.add(this, (byte)32);
   }

   /**
    * Tests the particle against the scene and either releases it or adds it to the layer's draw
    * list; no release path goes on to draw.
    */
   final void collide(Geometry geometry, long tick) {
      // The shift is 12 + tileShift because + binds tighter than >>, turning the fixed-point
      // position straight into a tile index.
      int tileX = this.posX >> 12 + Config.tileShift;
      int tileZ = this.posZ >> 12 + Config.tileShift;
      int height = this.posY >> 12;
      // Particles outside the grid, above height 0 or below -262144 are released by the final
      // else.
      if(height <= 0 && height >= -262144 && tileX >= 0 && tileX < SceneWidth.tiles && tileZ >= 0 && tileZ < SceneHeight.tiles) {
         EntityLayer layer = this.world.layer;
         ParticleType type = this.world.type;
         HeightMap[] heightmaps = TileTable.heightmaps;
         int level = layer.plane;
         TileColumn column = TileGrid.columns[layer.plane][tileX][tileZ];
         if(column != null) {
            // A column's own level overrides the layer plane when picking the floor height map.
            level = column.level;
         }

         int floor = heightmaps[level].getHeight(tileX, (byte)-91, tileZ);
         int ceiling;
         // The top level has no height map above it, so the ceiling is taken as the floor minus 8
         // << tileShift.
         if(level < TileLayers.count - 1) {
            ceiling = heightmaps[level + 1].getHeight(tileX, (byte)63, tileZ);
         } else {
            ceiling = floor - (8 << Config.tileShift);
         }

         // A layer value of -1 clips against the floor or the ceiling found above. A non-negative
         // value clips against that layer's height map, and the lower check uses the map one level
         // up.
         if(type.clipToLayers) {
            if(type.upperLayer == -1 && height > floor) {
               this.release();
               return;
            }

            if(type.upperLayer >= 0 && height > heightmaps[type.upperLayer].getHeight(tileX, (byte)81, tileZ)) {
               this.release();
               return;
            }

            if(type.lowerLayer == -1 && height < ceiling) {
               this.release();
               return;
            }

            if(type.lowerLayer >= 0 && height < heightmaps[type.lowerLayer + 1].getHeight(tileX, (byte)-75, tileZ)) {
               this.release();
               return;
            }
         }

         int plane;
         // Walks down from the top plane and stops at the first plane whose height map value is
         // not below height, or at plane 0.
         for(plane = TileLayers.count - 1; plane > 0 && height > heightmaps[plane].getHeight(tileX, (byte)-90, tileZ); --plane) {
            ;
         }

         // Releases particles past the ground on plane 0 when the type asks for it, and particles
         // more than 8 << tileShift short of the top plane's height map.
         if(type.removeBelowGround && plane == 0 && height > heightmaps[0].getHeight(tileX, (byte)-82, tileZ)) {
            this.release();
         } else if(plane == TileLayers.count - 1 && heightmaps[plane].getHeight(tileX, (byte)-47, tileZ) - height > 8 << Config.tileShift) {
            this.release();
         } else {
            column = TileGrid.columns[plane][tileX][tileZ];
            // Missing columns are created: plane 0 first, then every empty plane up to the chosen
            // one. Their level is raised by one when plane 0 has a linked entry, and a linked
            // column on plane 3 releases the particle instead.
            if(column == null) {
               if(plane == 0 || TileGrid.columns[0][tileX][tileZ] == null) {
                  column = TileGrid.columns[0][tileX][tileZ] = new TileColumn(0);
               }

               int linked = TileGrid.columns[0][tileX][tileZ].linked == null?0:1;
               if(plane == 3 && linked != 0) {
                  this.release();
                  return;
               }

               for(int upper = 1; upper <= plane; ++upper) {
                  if(TileGrid.columns[upper][tileX][tileZ] == null) {
                     column = TileGrid.columns[upper][tileX][tileZ] = new TileColumn(upper);
                     if(linked != 0) {
                        ++column.level;
                     }
                  }
               }
            }

            // Checks the location, the wall, the attached object and then each listed object; the
            // first collider containing the point releases the particle.
            if(type.collideWithObjects) {
               int localX = this.posX >> 12;
               int localZ = this.posZ >> 12;
               if(column.location != null) {
                  Collider collider = column.location.getCollider(true, geometry);
                  if(collider != null && collider.contains(localZ, 255, height, localX)) {
                     this.release();
                     return;
                  }
               }

               if(column.wall != null) {
                  Collider collider = column.wall.getCollider(true, geometry);
                  if(collider != null && collider.contains(localZ, 255, height, localX)) {
                     this.release();
                     return;
                  }
               }

               if(column.attachedObject != null) {
                  Collider collider = column.attachedObject.getCollider(true, geometry);
                  if(collider != null && collider.contains(localZ, 255, height, localX)) {
                     this.release();
                     return;
                  }
               }

               for(ColliderNode node = column.objects; node != null; node = node.next) {
                  Collider collider = node.object.getCollider(true, geometry);
                  if(collider != null && collider.contains(localZ, 255, height, localX)) {
                     this.release();
                     return;
                  }
               }
            }

            // Surviving particles are queued in the layer's scene draw list.
            layer.scene.drawList.add(-108, this);
         }
      } else {
         this.release();
      }
   }

   /**
    * Performs the same setup as init, including claiming a slot, so constructing a particle
    * registers it with the world as a side effect.
    */
   Particle(World world, int startX, int startY, int startZ, int velX, int velY, int velZ, int speed, int life, int tint, int rotation, int scale, boolean unusedFlag, boolean flag) {
      this.world = world;
      this.posX = startX << 12;
      this.posY = startY << 12;
      this.posZ = startZ << 12;
      this.tint = tint;
      this.life = (short)life;
      this.maxLife = this.life;
      this.rotation = rotation;
      this.scale = scale;
      this.flag = flag;
      this.velocityX = (short)velX;
      this.velocityY = (short)velY;
      this.velocityZ = (short)velZ;
      this.speed = speed;
      this.sceneLayer = this.world.settings.sceneLayer;
      this.addToWorld();
   }
}
