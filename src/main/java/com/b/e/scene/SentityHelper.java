/*
 * Static helpers over a tree of SceneNode objects linked by their parent and children fields. Most
 * searches configure a shared static filter (orderLookup, rangeQuery, pathLookup, groupLookup or
 * Registry.vectorPool) and install it in Registry.nodePool with an optional output list. They then
 * run it through runVisitor, which evaluates the tree with TreeWalker and releases the sink. Since
 * the filters, RESOLVER, scratchList and scratchFloats are shared statics, each search's setup and
 * results last only until the next search. Other helpers walk parent chains for ancestry and dirty
 * flags, recurse through children to set or derive flag bits, and place, rank or collect nodes by
 * their bounds using pooled temporaries released before return.
 */
package com.b.e.scene;

import com.util.array.GridPool;
import com.util.array.ObjectList;
import com.app.bits.BitOpAction;
import com.engine.core.bits.FlagFilter;
import com.app.entity.Registry;
import com.b.e.tag.LocaleMatcher;
import com.b.e.tag.NonNullLocaleMatcher;
import com.b.e.tag.TagUtils;
import com.b.e.numeric.MathUtils;
import com.b.e.q.scene.PickNode;
import com.b.e.q.geom.BoundingBox;
import com.b.e.q.geom.BoundingBox2;
import com.b.e.q.geom.ContactCache;
import com.b.e.q.geom.Intersection;
import com.b.e.q.geom.Shape;
import com.b.e.q.geom.Shape2D;
import com.b.e.q.geom.Shape3D;
import com.b.e.q.geom.Sphere3D;
import com.b.e.q.transform2.Transform;
import com.game.engine.math.vector.Vector3;
import com.core.util.Sink;
import com.core.util.ValueSink;
import com.b.e.al.visitors.InputNode;
import com.b.e.view.RectUtils;
import com.b.e.m.TreeWalker;

public abstract class SentityHelper {
   public static final EmptyFilter pathLookup = new EmptyFilter();
   static final String[] TAG_NAMES = new String[]{"INTERACTION_POINT", "SENTITY_MANAGER", "SENTITY", "GROUP"};
   /**
    * Receives the contact data collectInRange hands to ContactCache.insertCandidate; the next call
    * overwrites it.
    */
   private static final float[] scratchFloats = new float[4];
   /**
    * Scratch output for findLinkIndex and findAt; each clears it first, so its contents last only
    * until the next such call.
    */
   private static final ObjectList scratchList = new ObjectList(16);
   private static GridPool scratchTree = new GridPool(32, 64);
   public static final NodeHolder RESOLVER = new NodeHolder();
   public static final LocaleMatcher orderLookup = new LocaleMatcher();
   public static final NonNullLocaleMatcher groupLookup = new NonNullLocaleMatcher();
   private static final HitTestFilter scratchVisitor = new HitTestFilter();
   public static final FlagFilter rangeQuery = new FlagFilter();
   public static final BitOpAction boxQuery = new BitOpAction();

   /**
    * Turns the relative anchor var2 into a point of var1 with transformPoint, then lets
    * applyLayout move var0 so its box sits there; the temp vector is released only after
    * applyLayout has read it.
    */
   public static void applyTransform(SceneNode var0, BoundingBox var1, Vector3 var2, Vector3 var3) {
      Vector3 var4 = Vector3.obtainTemp();
      transformPoint(var1, var2, var4);
      applyLayout(var0, var4, var2, var3);
      Vector3.releaseTemp();
   }

   /**
    * Sets var0's translation from target point var1, anchor var2 and optional offset var3. Each
    * axis is var1 + transformed box min - 2 * pick box min; for example var1.x 10, var5.minX 5,
    * var4.minX 1 gives x = 13.
    */
   public static void applyLayout(SceneNode var0, Vector3 var1, Vector3 var2, Vector3 var3) {
      BoundingBox var4 = var0.getPickShape();
      BoundingBox var5 = BoundingBox.obtainPooled();
      Transform var6 = var0.getTransformForUpdate();
      RectUtils.transformBounds(var4, var2, 0, var5);
      float var9 = var1.x + var5.minX - 2.0F * var4.minX;
      float var7 = var1.y + var5.minY - 2.0F * var4.minY;
      float var8 = var1.z + var5.minZ - 2.0F * var4.minZ;
      // The offset is mirrored per axis by the anchor (see mirrorVector), so an anchor of 1 on an
      // axis moves the node the opposite way.
      if (var3 != null) {
         Vector3 var10 = Vector3.obtainTemp();
         mirrorVector(var2, var3, var10);
         var9 += var10.x;
         var7 += var10.y;
         var8 += var10.z;
         Vector3.releaseTemp();
      }

      var6.setTranslation(var9, var7, var8);
      // Returns var5 to the pool; var4 belongs to the node and is not pooled here.
      BoundingBox.clearPool();
   }

   // Stores the candidate with the best mix of direction and distance in var3; always returns Float.MAX_VALUE.
   public static float findNearestEntity(SceneNode var0, ObjectList var1, int var2, ValueSink var3, float var4) {
      if (var1 != null) {
         int var5 = var1.size();
         if (var5 > 0) {
            BoundingBox var6 = var0.getAppearance().getShape();
            if (var6 != null) {
               float var7 = MathUtils.rotationOffset(var2);
               float var8 = MathUtils.reverseRotationOffset(var2);
               BoundingBox var9 = BoundingBox.obtainPooled();
               Vector3 var10 = Vector3.obtainTemp();
               Vector3 var11 = Vector3.obtainTemp();
               Vector3 var12 = Vector3.obtainTemp();
               BoundingBox2 var13 = BoundingBox2.obtain();
               BoundingBox2 var14 = BoundingBox2.obtain();
               var10.set(var6.getX(), var6.getY(), 0.0F);
               var13.setFromBox(var6);
               SceneNode var15 = null;
               float var16 = 3.4028235E38F;

               for(var2 = 0; var2 < var5; ++var2) {
                  SceneNode var19 = (SceneNode)var1.get(var2);
                  // Skips var0 itself, candidates the sink rejects, and nodes without a pick
                  // shape.
                  if (var19 != var0 && var3.accepts(var19) && var19.getPickShape() != null) {
                     if (var19 instanceof InputNode) {
                        ((InputNode)var19).getTarget().computeBounds(((InputNode)var0).getTarget(), null, var9);
                     } else {
                        var19.computeBounds(var0, null, var9);
                     }

                     var14.setFromBox(var9);
                     // var12 points from var0's 2D box center to the candidate's; var17 is that
                     // center distance before normalizing.
                     var12.set(var14.centerX() - var13.centerX(), var14.centerY() - var13.centerY(), 0.0F);
                     float var17 = var12.length();
                     var12.normalize();
                     float var18;
                     // With no separation vector from the box test or the point test, the center
                     // direction and distance are used; otherwise var11 becomes the unit
                     // separation and var18 works out to max(center distance, gap), e.g. gap 3 and
                     // center distance 10 give 3 + 7 = 10.
                     if (!var13.separationTo(var14, var11) && !BoundingBox2.computeSeparation(var10, var14, var11)) {
                        var11.copyFrom(var12);
                        var18 = var17;
                     } else {
                        var18 = var11.length();
                        var11.scale(1.0F / var18);
                        var17 = Math.max(var17 - var18, 0.0F);
                        var18 = var18 + var17;
                     }

                     // A non-positive projection means the candidate is not ahead in the requested
                     // direction, so it is never chosen.
                     var17 = var11.x * var7 - var11.y * var8;
                     if (var17 > 0.0F) {
                        var17 = (float)MathUtils.acos(var17);
                        // Score is the mean of distance over var4 (capped at 1) and angle over a
                        // right angle; lower wins. Distance 50 with var4 100 gives 0.5, projection
                        // 0.707 gives about 0.785 rad or 0.5, so the score is 0.5.
                        var17 = (Math.min(var18, var4) / var4 + var17 / 1.5707964F) / 2.0F;
                        if (var17 < var16) {
                           var15 = var19;
                           var16 = var17;
                        }
                     }
                  }
               }

               if (var15 != null) {
                  var3.store(var15);
               }

               // Releases exactly what was taken above: one pooled box, three temp vectors, two
               // BoundingBox2.
               BoundingBox.clearPool();
               Vector3.releaseTemps(3);
               BoundingBox2.trimPool(2);
            }
         }
      }

      return 3.4028235E38F;
   }

   /**
    * Fills scratchList with the nodes under var0 that match (var2, var3) and returns var1's
    * position there, as indexOf reports it.
    */
   public static int findLinkIndex(SceneNode var0, SceneNode var1, int var2, int var3) {
      ObjectList var4 = scratchList;
      var4.clear();
      queryFirst(var0, var2, var3, var4);
      return var4.indexOf(var1, 0);
   }

   // 5/1: var1 is the parent/an ancestor of var0; 10/2: the reverse; 16: common ancestor stored in var2[0].
   public static int linkRelation(SceneNode var0, SceneNode var1, SceneNode[] var2) {
      // isDescendant(var0, var1) holds when var1 is a proper ancestor of var0; 5 or 10 mark a
      // direct parent link.
      if (isDescendant(var0, var1)) {
         return var0.parent == var1 ? 5 : 1;
      } else if (isDescendant(var1, var0)) {
         return var1.parent == var0 ? 10 : 2;
      } else {
         // Only reached when neither is an ancestor of the other, so the result is a common
         // ancestor distinct from both; 0 means they share no ancestor.
         var1 = findLinkedAfter(var0, var1);
         if (var1 != null) {
            if (var2 != null) {
               var2[0] = var1;
            }

            return 16;
         } else {
            return 0;
         }
      }
   }

   /**
    * Starts at var0's parent, so var0 is never its own descendant, and a null var1 gives false
    * once the root is passed.
    */
   public static boolean isDescendant(SceneNode var0, SceneNode var1) {
      do {
         var0 = var0.parent;
         if (var0 == null) {
            return false;
         }
      } while (var0 != var1);

      return true;
   }

   /**
    * Adds var1's appearance shape to var0, through its local transform when that exists and is not
    * identity, otherwise by unionWith; false when there is no appearance or shape.
    */
   public static boolean applyBounds(BoundingBox var0, SceneNode var1) {
      PickNode var2 = var1.appearance;
      boolean var3 = true;
      if (var2 != null) {
         BoundingBox var4 = var2.getShape();
         if (var4 != null) {
            Transform var5 = var1.localTransform;
            if (var5 != null && !var5.isIdentity()) {
               var0.transformBy(var4, var5);
               return var3;
            }

            var0.unionWith(var4);
            return var3;
         }
      }

      return false;
   }

   /**
    * var2 counts non-null entries to visit, not array length: nulls are stepped over without
    * counting, so [a, null, b] with var2 2 reads indices 0 to 2.
    */
   public static boolean applyToAll(BoundingBox var0, SceneNode[] var1, int var2) {
      boolean var3 = false;
      int var4;
      if (var2 > 0) {
         int var5 = 0;
         var4 = 0;
         int var6 = 0;

         while(var5 < var2) {
            SceneNode var7 = var1[var6];
            if (var7 != null) {
               // Nodes where isFlagSet(2, 48) holds contribute nothing; the result is true once
               // any other node added a shape.
               if (!var7.isFlagSet(2, 48) && applyBounds(var0, var7)) {
                  ++var4;
               }

               ++var5;
            }

            ++var6;
         }
      } else {
         var4 = 0;
      }

      return var4 > 0 ? true : var3;
   }

   /**
    * Walks var0's ancestors upward and returns the first that is also a proper ancestor of var1,
    * i.e. their nearest common ancestor above var0, or null.
    */
   public static SceneNode findLinkedAfter(SceneNode var0, SceneNode var1) {
      do {
         var0 = var0.parent;
         if (var0 == null) {
            return null;
         }
      } while (!isDescendant(var1, var0));

      return var0;
   }

   public static SceneNode getRoot(SceneNode var0) {
      while(var0.parent != null) {
         var0 = var0.parent;
      }

      return var0;
   }

   /**
    * With no output list the visitor's own result is returned, which is taken to be a SceneNode.
    */
   public static SceneNode findFirst(SceneNode var0, int var1, int var2) {
      return (SceneNode)queryFirst(var0, var1, var2, null);
   }

   public static SceneNode findAt(SceneNode var0, int var1, int var2, int var3) {
      ObjectList var4 = scratchList;
      var4.clear();
      queryFirst(var0, var2, var3, var4);
      // var1 picks among the collected matches; an index past the end gives null.
      return var1 < var4.count() ? (SceneNode)var4.get(var1) : null;
   }

   /**
    * orderLookup is configured with (var1, var2) and installed without an output list, so the
    * visitor's result is the answer.
    */
   public static SceneNode findByTag(SceneNode var0, int var1, String var2) {
      LocaleMatcher var3 = orderLookup;
      var3.configure(var1, var2);
      Registry.nodePool.setup(null, var3);
      return (SceneNode)runVisitor(var0, Registry.nodePool);
   }

   /**
    * Looks for key var1 among direct children first; only when that fails and var2 is true does it
    * search each child's subtree depth-first, stopping at the first hit.
    */
   public static SceneNode findChild(SceneNode var0, int var1, boolean var2) {
      ObjectList var4 = var0.children;
      if (var4 != null) {
         SceneNode var3 = (SceneNode)TagUtils.findKey(var4, var1);
         if (var3 == null && var2) {
            int var9 = var4.count();
            if (var9 > 0) {
               int var5 = 0;
               int var6 = 0;

               // var5 counts non-null children seen and var6 is the raw array index, so null slots
               // in the toArray result are skipped.
               for(SceneNode[] var8 = (SceneNode[])((SceneNode[])var4.toArray()); var5 < var9 && var3 == null; ++var6) {
                  SceneNode var7 = var8[var6];
                  if (var7 != null) {
                     var3 = findChild(var7, var1, var2);
                     ++var5;
                  }
               }
            }
         }

         return var3;
      } else {
         return null;
      }
   }

   public static SceneNode findByName(SceneNode var0, String var1) {
      return findByTag(var0, 0, var1);
   }

   /**
    * Both Registry objects are shared: the filter is set to (var1, var2) and the node pool gets
    * the list var3, which may be null.
    */
   public static Object queryFirst(SceneNode var0, int var1, int var2, ObjectList var3) {
      Registry.vectorPool.setFilter(var1, var2);
      Registry.nodePool.setup(var3, Registry.vectorPool);
      return runVisitor(var0, Registry.nodePool);
   }

   public static Object runVisitor(SceneNode var0, Sink var1) {
      // The sink is released after evaluation so the same pooled instance can serve the next
      // search; the result is read before release.
      Object var2 = TreeWalker.evaluate(var1, RESOLVER, var0);
      var1.release();
      return var2;
   }

   public static void collectTagged(SceneNode var0, ObjectList var1) {
      Registry.nodePool.setup(var1, pathLookup);
      runVisitor(var0, Registry.nodePool);
   }

   /**
    * var3 counts non-null entries handled while var4 walks raw positions, as in the child loops
    * above.
    */
   public static void setAllFlag(ObjectList var0, boolean var1) {
      int var2 = var0.count();
      int var3 = 0;

      int var4;
      for(var4 = 0; var3 < var2; ++var4) {
         SceneNode var5 = (SceneNode)var0.get(var4);
         if (var5 != null) {
            var5.setEnabled(var1);
            ++var3;
         }
      }

   }

   public static void scheduleRender(SceneNode var0) {
      // Uses a new ReleaseCallback and its own NodeHolder rather than Registry.nodePool and
      // RESOLVER, so it leaves the shared search state untouched.
      TreeWalker.evaluate(new ReleaseCallback(), new NodeHolder(), var0);
   }

   public static void setFlagsRecursive(SceneNode var0, int var1, int var2) {
      // Pre-order: each node is updated before its children.
      var0.updateFlags(var1, var2);
      ObjectList var3 = var0.children;
      if (var3 != null) {
         int var8 = var3.count();
         if (var8 > 0) {
            int var4 = 0;
            int var5 = 0;

            for(SceneNode[] var6 = (SceneNode[])((SceneNode[])var3.toArray()); var4 < var8; ++var5) {
               SceneNode var7 = var6[var5];
               if (var7 != null) {
                  setFlagsRecursive(var7, var1, var2);
                  ++var4;
               }
            }
         }
      }

   }

   // Repeats for the nodes appended to the list during the previous pass.
   public static void updateAll(ObjectList var0, int var1) {
      int var3;
      // Each pass handles only the entries appended during the previous pass: with 3 entries it
      // handles 0 to 2, and if those append 2 more the next pass handles 3 and 4. The loop ends
      // once a pass appends nothing.
      for(int var2 = var0.count(); var2 > 0; var2 = var0.count() - var3) {
         var3 = var0.count();
         // var4 is the first index of the newest batch; var2 is its size.
         int var4 = var3 - var2;

         for(int var5 = 0; var5 < var2; ++var5) {
            ((SceneNode)var0.get(var4 + var5)).onChildrenChanged(var0, var1);
         }
      }

   }

   /**
    * Marks var0 with 32769, then marks each ancestor with 65537 up to and including the first one
    * where isFlagSet(2, 64) holds. Reaching the root without one returns early.
    */
   public static void markDirty(SceneNode var0) {
      var0.updateFlags(2, 32769);
      if (!var0.isFlagSet(2, 64)) {
         do {
            var0 = var0.parent;
            if (var0 == null) {
               return;
            }

            var0.updateFlags(2, 65537);
         } while(!var0.isFlagSet(2, 64));
      }

      // From the parent of the node that stopped the climb (var0 itself if it already had flag 64)
      // up to the root, 65538 is applied.
      setFlagsChain(var0.getParent(), 2, 65538);
   }

   /**
    * Post-order: every child is visited with no short circuit, so each descendant's bit var2 in
    * word var1 is written. A node's bit is true when any child's is or when hasFlags(var3, var4)
    * holds for it.
    */
   public static boolean updateBounds(SceneNode var0, int var1, int var2, int var3, int var4) {
      ObjectList var5 = var0.children;
      boolean var6 = false;
      if (var5 != null) {
         int var7 = var5.count();
         if (var7 > 0) {
            int var8 = 0;
            int var9 = 0;

            for(SceneNode[] var10 = (SceneNode[])((SceneNode[])var5.toArray()); var8 < var7; ++var9) {
               SceneNode var11 = var10[var9];
               if (var11 != null) {
                  if (updateBounds(var11, var1, var2, var3, var4)) {
                     var6 = true;
                  }

                  ++var8;
               }
            }
         }
      }

      boolean var12;
      if (!var6 && !var0.hasFlags(var3, var4)) {
         var12 = false;
      } else {
         var12 = true;
      }

      var0.setBitInWord(var1, var2, var12);
      return var12;
   }

   public static boolean collectInBox(SceneNode var0, int var1, int var2, int var3, ObjectList var4) {
      FlagFilter var5 = rangeQuery;
      var5.setMasks(var1, var2, var3);
      Registry.nodePool.setup(var4, var5);
      runVisitor(var0, Registry.nodePool);
      // var4 is not cleared here, so entries already in it also make the result true.
      return var4.count() > 0;
   }

   public static void collectGroup(SceneNode var0, ObjectList var1) {
      Registry.nodePool.setup(var1, groupLookup);
      runVisitor(var0, Registry.nodePool);
   }

   public static void setFlagsChain(SceneNode var0, int var1, int var2) {
      // Covers var0 and every ancestor up to the root; a null var0 does nothing.
      while(var0 != null) {
         var0.updateFlags(var1, var2);
         var0 = var0.parent;
      }

   }

   public static void transformPoint(BoundingBox var0, Vector3 var1, Vector3 var2) {
      // Each axis is mapped on its own through the box's lerp, so var1 holds per-axis factors
      // rather than a point.
      var2.x = var0.lerpX(var1.x);
      var2.y = var0.lerpY(var1.y);
      var2.z = var0.lerpZ(var1.z);
   }

   // Flag 1 stores the nodes outside the range instead, flag 2 skips the exact shape test,
   // flag 4 measures var0 by its 2D box.
   public static void collectInRange(Shape var0, ObjectList var1, ValueSink var2, int var3) {
      boolean var4;
      if ((var3 & 1) != 0) {
         var4 = true;
      } else {
         var4 = false;
      }

      boolean var5;
      if ((var3 & 2) != 0) {
         var5 = true;
      } else {
         var5 = false;
      }

      float var18;
      float var19;
      float var20;
      float var21;
      // With flag 4, var0 must be a Shape2D; its radius is half the larger side, e.g. a 10 by 4
      // box gives 5. A z of negative infinity switches to 2D distance below.
      if ((var3 & 4) != 0) {
         BoundingBox2 var6 = BoundingBox2.obtain();
         var6.reset();
         Shape2D var14 = (Shape2D)var0;
         var14.expandBox(var6);
         float var17 = var6.centerX();
         float var7 = var6.centerY();
         float var13 = Math.max(var6.width(), var6.height()) * 0.5F;
         BoundingBox2.releasePool();
         var18 = var17;
         var19 = var7;
         var20 = var13;
         var21 = Float.NEGATIVE_INFINITY;
      } else {
         // Otherwise the bounding sphere is used; its z joins the distance test only when var0 is
         // a Shape3D.
         Sphere3D var14 = Sphere3D.obtain();
         var0.getBounds(var14);
         float var17 = var14.x;
         float var7 = var14.y;
         float var13;
         if (var0 instanceof Shape3D) {
            var13 = var14.z;
         } else {
            var13 = Float.NEGATIVE_INFINITY;
         }

         float var8 = var14.radius;
         Sphere3D.recycle5();
         var18 = var17;
         var19 = var7;
         var21 = var13;
         var20 = var8;
      }

      ContactCache var22;
      Intersection var23;
      // A ContactCache sink receives candidates through insertCandidate with contact data; an
      // Intersection sink also gets a direction in slots 1 to 3.
      if (var2 instanceof ContactCache) {
         var22 = (ContactCache)var2;
         if (var22 instanceof Intersection) {
            var23 = (Intersection)var22;
         } else {
            var23 = null;
         }
      } else {
         var22 = null;
         var23 = null;
      }

      int var9 = var1.count();

      for(int var10 = 0; var10 < var9; ++var10) {
         SceneNode var11 = (SceneNode)var1.get(var10);
         if (var11 != null && var2.accepts(var11)) {
            Sphere3D var24 = var11.getAppearance().getBoundsCache();
            // Coarse sphere test on squared values, no square root: radii 3 and 2 with centers 4
            // apart give 16 < 25, which passes.
            float var12 = var24.radius + var20;
            float var8 = var24.x - var18;
            float var13 = var24.y - var19;
            float var28 = var8 * var8 + var13 * var13;
            if (var21 != Float.NEGATIVE_INFINITY) {
               float var15 = var24.z - var21;
               var28 += var15 * var15;
            }

            float[] var25;
            SceneNode var29;
            if (var28 < var12 * var12) {
               if (var5) {
                  var29 = var11;
                  var25 = null;
               } else {
                  // Moves var0 into the candidate's space with the negated world transform before
                  // measureDistance; the pooled copy and the transformed shape are both given
                  // back, and only a positive result counts as a hit.
                  Transform var16 = var11.getWorldTransform();
                  Transform var26 = var16.obtain(1);
                  var26.setTransform(var16);
                  var26.negate();
                  Shape var27 = var0.transformed(var26);
                  float var30 = var11.measureDistance(var27, null);
                  var27.recycle();
                  var16.release(1);
                  if (var30 > 0.0F) {
                     if (var22 != null) {
                        var25 = scratchFloats;
                        var25[0] = var30;
                        if (var23 != null) {
                           float var31 = (float)Math.sqrt((double)var28);
                           // Unit vector in the xy plane from var0's center to the candidate's;
                           // slot 0 holds the measured distance.
                           var25[1] = var8 / var31;
                           var25[2] = var13 / var31;
                           var25[3] = 0.0F;
                        }

                        var29 = var11;
                     } else {
                        var29 = var11;
                        var25 = null;
                     }
                  } else {
                     var29 = null;
                     var25 = null;
                  }
               }
            } else {
               var29 = null;
               var25 = null;
            }

            // Flag 1 inverts the output: misses are stored and hits are dropped.
            if (var29 == null) {
               if (var4) {
                  var2.store(var11);
               }
            } else if (!var4) {
               if (var22 != null) {
                  var22.insertCandidate(var29, var25);
               } else {
                  var2.store(var29);
               }
            }
         }
      }

   }

   /**
    * Per axis, an anchor of 0 keeps var1's value, 1 negates it and any other value zeroes it; z is
    * always copied.
    */
   public static void mirrorVector(Vector3 var0, Vector3 var1, Vector3 var2) {
      if (var0.x == 0.0F) {
         var2.x = var1.x;
      } else if (var0.x == 1.0F) {
         var2.x = -var1.x;
      } else {
         var2.x = 0.0F;
      }

      if (var0.y == 0.0F) {
         var2.y = var1.y;
      } else if (var0.y == 1.0F) {
         var2.y = -var1.y;
      } else {
         var2.y = 0.0F;
      }

      var2.z = var1.z;
   }

   // Position of var1 among the nodes of (var2, var3) under var0, as findLinkIndex gives it.
   public static int resolve(SceneNode var0, SceneNode var1, int var2, int var3) {
      return findLinkIndex(var0, var1, var2, var3);
   }

   // The node at that position under var0, as findAt gives it.
   public static SceneNode resolve(SceneNode var0, int var1, int var2, int var3) {
      return findAt(var0, var1, var2, var3);
   }

   /**
    * The world is searched like any other SceneNode with pathLookup.
    */
   public static void collectEntities(SentityWorld var0, ObjectList var1) {
      collectTagged(var0, var1);
   }
}
