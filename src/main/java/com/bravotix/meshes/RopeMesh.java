/*
 * Builds a strip of crossed quads along the line from startPoint to endPoint into fixed-size
 * vertex, texture-coordinate and index arrays. buildRope cuts the vertical span into segments and
 * shifts inner joints sideways at random. Each segment gets three pieces: a lead-in reaching back,
 * a body, and a tail reaching forward. Each piece is two quads set at right angles to each other.
 * queryDepth copies positions out of the material's first attribute, calls rebuild, and writes the
 * array back, so that attribute always holds the latest strip.
 */
package com.bravotix.meshes;

import com.b.e.numeric.MathUtils;
import com.b.e.q.geom.BoundingBox;
import com.game.engine.math.vector.Vector3;
import com.zaldarel.draw.GridLayout;
import com.zaldarel.draw.ImageFragment;
import com.b.e.n.scene.CompositeMesh;
import com.b.e.n.scene.VertexAttributeArray;
import com.b.e.scene.Scene;

public class RopeMesh extends CompositeMesh {
   private static final Vector3 scratch0 = new Vector3();
   private static final Vector3 scratch1 = new Vector3();
   private static final Vector3 scratch2 = new Vector3();
   private static final Vector3 scratch3 = new Vector3();
   private static final Vector3 scratch4 = new Vector3();
   private static final Vector3 scratch5 = new Vector3();
   private static final Vector3 scratch6 = new Vector3();
   private static final Vector3 scratch7 = new Vector3();
   /**
    * Sized by the caller; each segment uses 24 vertices (72 floats), 48 texture floats and 36
    * indices.
    */
   private float[] vertices;
   private float[] texCoords;
   private short[] indices;
   private float segmentLength;
   private float thickness;
   private ImageFragment path;
   private Vector3 startPoint = new Vector3();
   private Vector3 endPoint = new Vector3();
   private Vector3 upVector = new Vector3();

   public RopeMesh(Scene scene, int type, int flags) {
      super(scene, type, flags, 1);
   }

   /**
    * Writes four (u,v) pairs in the same corner order writeVertices uses (from-side, from+side,
    * to-side, to+side) and returns the next free offset, 8 past the start.
    */
   protected int writeQuad(float[] out, int offset, float u0, float u1, float v0, float v1) {
      out[offset++] = u0;
      out[offset++] = v0;
      out[offset++] = u0;
      out[offset++] = v1;
      out[offset++] = u1;
      out[offset++] = v0;
      out[offset++] = u1;
      out[offset++] = v1;
      return offset;
   }

   /**
    * Writes four corners, 12 floats, by offsetting both ends of the piece by minus and plus the
    * side vector.
    */
   protected int writeVertices(float[] out, int offset, Vector3 from, Vector3 to, Vector3 side) {
      out[offset++] = from.x - side.x;
      out[offset++] = from.y - side.y;
      out[offset++] = from.z - side.z;
      out[offset++] = from.x + side.x;
      out[offset++] = from.y + side.y;
      out[offset++] = from.z + side.z;
      out[offset++] = to.x - side.x;
      out[offset++] = to.y - side.y;
      out[offset++] = to.z - side.z;
      out[offset++] = to.x + side.x;
      out[offset++] = to.y + side.y;
      out[offset++] = to.z + side.z;
      return offset;
   }

   /**
    * Writes two triangles sharing the base+2 to base+1 edge; base 4 gives 6,4,5 and 6,5,7.
    */
   protected int writeIndices(short[] out, int offset, int base) {
      short third;
      out[offset++] = third = (short)(base + 2);
      out[offset++] = (short)base;
      out[offset++] = (short)(base + 1);
      out[offset++] = third;
      out[offset++] = (short)(base + 1);
      out[offset++] = (short)(base + 2 + 1);
      return offset;
   }

   @Override
   protected boolean hasRenderer() {
      return true;
   }

   @Override
   protected BoundingBox computeBounds(BoundingBox current, BoundingBox result) {
      // Bounds come from the endpoint, up and thickness fields rather than from the generated
      // vertex array.
      result.reset();
      result.enclose(this.startPoint, this.endPoint, this.upVector, this.thickness);
      return result;
   }

   protected void rebuild() {
      this.buildRope(this.startPoint, this.endPoint, this.upVector, this.segmentLength, this.thickness, this.path, this.vertices, this.texCoords, this.indices);
   }

   protected void buildRope(Vector3 start, Vector3 end, Vector3 up, float segmentLength, float thickness, ImageFragment path, float[] vertices, float[] texCoords, short[] indices) {
      GridLayout layout = path.getImage();
      float left = layout.getCellLeft(0);
      float right = layout.getCellRight(0);
      float middle = (left + right) / 2.0F;
      float top = layout.getCellTop(0);
      float bottom = layout.getCellBottom(0);
      Vector3 span = scratch0;
      Vector3 segStart = scratch1;
      Vector3 segEnd = scratch2;
      Vector3 direction = scratch3;
      Vector3 sideA = scratch4;
      Vector3 sideB = scratch5;
      Vector3 from = scratch6;
      Vector3 to = scratch7;
      span.setSub(end, start);
      float height = Math.abs(span.y);
      // Number of segments the arrays can hold at 72 floats each; a 720-float array holds 10.
      int capacity = vertices.length / 3 / 24;
      int segments;
      if(height == 0.0F) {
         segments = 1;
      } else {
         // Only the vertical span counts: a height of 5 with segmentLength 2 gives 3 segments. A
         // segmentLength of 0 gives an infinite ratio, which the cast and min turn into capacity.
         segments = Math.min((int)Math.ceil(height / segmentLength), capacity);
      }

      int pointCount = segments + 1;
      int indexPos = 0;
      float jitterX = 0.0F;
      float jitterZ = 0.0F;
      int vertexPos = 0;
      int texPos = 0;
      int next;
      for(int segment = 0; segment < segments; segment = next) {
         float divisions = pointCount - 1;
         next = segment + 1;
         segStart.set(start);
         // Segment i runs from i/segments to (i+1)/segments of the span, so with 3 segments,
         // segment 1 covers 1/3 to 2/3.
         segStart.addScaled(span, segment / divisions);
         segEnd.set(start);
         segEnd.addScaled(span, next / divisions);
         // Moves this start by the previous segment's end jitter so neighbouring segments meet;
         // the first segment's jitter is 0.
         segStart.x += jitterX;
         segStart.z += jitterZ;
         // Every inner joint gets a random sideways offset
         if(segment < segments - 1) {
            jitterX = MathUtils.randomFloat() * thickness;
            jitterZ = MathUtils.randomFloat() * thickness;
            segEnd.x += jitterX;
            segEnd.z += jitterZ;
         }

         direction.setSub(segEnd, segStart);
         float halfThickness = thickness / 2.0F;
         // sideA lies across direction and up, and sideB across direction and sideA; both have
         // half-thickness length, which gives each piece two crossed quads.
         sideA.cross(direction, up);
         sideA.normalize();
         sideA.scale(halfThickness);
         // Overlap is thickness over segment length, capped at 0.5. Thickness 0.2 on a length-2
         // segment gives 0.1, so the lead-in starts at -0.05 and the tail ends at 1.05 of
         // direction.
         float overlap = Math.min(thickness / direction.length(), 0.5F);
         from.set(segStart);
         from.addScaled(direction, -overlap / 2.0F);
         to.set(segStart);
         to.addScaled(direction, 0.0F);
         // Matches 24 vertices per segment; each following quad moves the base on by 4.
         int baseIndex = segment * 24;
         float endFraction = overlap / 2.0F + 1.0F;
         vertexPos = this.writeVertices(vertices, vertexPos, from, to, sideA);
         texPos = this.writeQuad(texCoords, texPos, left, middle, top, bottom);
         indexPos = this.writeIndices(indices, indexPos, baseIndex);
         sideB.cross(direction, sideA);
         sideB.normalize();
         sideB.scale(halfThickness);
         vertexPos = this.writeVertices(vertices, vertexPos, from, to, sideB);
         texPos = this.writeQuad(texCoords, texPos, left, middle, top, bottom);
         baseIndex += 4;
         indexPos = this.writeIndices(indices, indexPos, baseIndex);
         from.set(segStart);
         from.addScaled(direction, 0.0F);
         to.set(segStart);
         to.addScaled(direction, 1.0F);
         vertexPos = this.writeVertices(vertices, vertexPos, from, to, sideA);
         // The body uses a single u column, middle to middle, stretched along the whole segment.
         texPos = this.writeQuad(texCoords, texPos, middle, middle, top, bottom);
         baseIndex += 4;
         indexPos = this.writeIndices(indices, indexPos, baseIndex);
         vertexPos = this.writeVertices(vertices, vertexPos, from, to, sideB);
         texPos = this.writeQuad(texCoords, texPos, middle, middle, top, bottom);
         baseIndex += 4;
         indexPos = this.writeIndices(indices, indexPos, baseIndex);
         from.set(segStart);
         from.addScaled(direction, 1.0F);
         to.set(segStart);
         to.addScaled(direction, endFraction);
         vertexPos = this.writeVertices(vertices, vertexPos, from, to, sideA);
         texPos = this.writeQuad(texCoords, texPos, middle, right, top, bottom);
         baseIndex += 4;
         indexPos = this.writeIndices(indices, indexPos, baseIndex);
         vertexPos = this.writeVertices(vertices, vertexPos, from, to, sideB);
         texPos = this.writeQuad(texCoords, texPos, middle, right, top, bottom);
         indexPos = this.writeIndices(indices, indexPos, baseIndex + 4);
      }

      // Remaining buffer space is filled with copies of the last piece
      for(; segments < capacity; ++segments) {
         // After the main loop, from, to and the sides still hold the last tail piece. Each padded
         // segment repeats it six times with left-to-middle texture, so every slot is written on
         // each rebuild.
         int base = segments * 24;

         for(int piece = 0; piece < 3; ++piece) {
            vertexPos = this.writeVertices(vertices, vertexPos, from, to, sideA);
            texPos = this.writeQuad(texCoords, texPos, left, middle, top, bottom);
            indexPos = this.writeIndices(indices, indexPos, base);
            vertexPos = this.writeVertices(vertices, vertexPos, from, to, sideB);
            texPos = this.writeQuad(texCoords, texPos, left, middle, top, bottom);
            base += 4;
            indexPos = this.writeIndices(indices, indexPos, base);
         }
      }

   }

   @Override
   protected int queryDepth(int maxDepth) {
      VertexAttributeArray attributes = this.getMaterial().getFirstAttribute();
      float[] positions = this.vertices;
      // Count of three-float vertices in the array.
      int count = positions.length / 3;
      attributes.getFloats(positions, 0, count);
      // rebuild overwrites the positions just read, and the result is written back to the same
      // attribute.
      this.rebuild();
      attributes.putFloats(0, this.vertices, 0, count);
      return Integer.MAX_VALUE;
   }
}
