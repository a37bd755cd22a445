/*
 * Scene object whose glyph instance starts as the base's text node 0.
 */
package com.b.e.scene2;

public abstract class SceneNode extends SceneObject {
   public SceneNode(SceneBase base, int typeId, int subtypeId) {
      super(base, typeId, subtypeId);
      this.setGlyphInstance(base.getNode(0));
   }
}
