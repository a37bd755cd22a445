/*
 * Base for scene objects that show text from a Sequence. It holds the sequence, a frame index into
 * it, the TextBase used to render it and an active flag that is mirrored to any text entity. The
 * typed accessors cast the sequence, so the value methods work only on a NumericRangeSequence and
 * the choice methods only on a CombinationSequence; anything else throws ClassCastException.
 * onUpdate renders the sequence through the text base's font once both are set.
 */
package com.b.e.scene2;

import com.zaldarel.draw.TextEntity;
import com.b.e.n.text.FontStateListener;
import com.b.e.n.text.TextBase;
import com.b.e.scene.Scene;
import com.b.e.text.sequence.CombinationSequence;
import com.b.e.text.sequence.NumericRangeSequence;
import com.b.e.text.sequence.RangeSequence;
import com.b.e.text.sequence.Sequence;

public abstract class SceneObject extends ActionGroup implements FontStateListener {
   private Sequence sequence;
   /**
    * -1 until a sequence is set; setSequence resets it to 0.
    */
   private int index = -1;
   private TextBase textBase;
   /**
    * True from construction; read by isEnabled2 and pushed to text entities by setEnabled2.
    */
   private boolean active;

   public SceneObject(Scene scene, int typeId, int subtypeId) {
      super(scene, typeId, subtypeId);
      this.active = true;
   }

   /**
    * Converts a value to its frame through the numeric sequence and selects that frame.
    */
   public void setValue(int value) {
      this.setFrameIndex(((NumericRangeSequence)this.sequence).toIndex(value));
   }

   public final int getValueAt(int index) {
      return ((NumericRangeSequence)this.sequence).valueAt(index);
   }

   @Override
   public final Sequence getSequence() {
      return this.sequence;
   }

   public final String getChoiceAt(int index) {
      return ((CombinationSequence)this.sequence).choiceAt(0, index);
   }

   @Override
   public void setFrameIndex(int index) {
      this.index = index;
   }

   @Override
   public void setSequence(Sequence sequence) {
      this.sequence = sequence;
      this.setFrameIndex(0);
   }

   public final void setContent(Sequence sequence, TextBase textBase) {
      this.setSequence(sequence);
      this.setGlyphInstance(textBase);
   }

   @Override
   public void setGlyphInstance(TextBase textBase) {
      this.textBase = textBase;
   }

   // Takes the entity's content if it has any, otherwise pushes this object's content to it
   protected void bindTextEntity(TextEntity entity) {
      if(entity != null) {
         Sequence entitySequence = entity.getSequence();
         if(entitySequence != null) {
            this.setContent(entitySequence, entity.getFont());
            this.setEnabled2(entity.isMultiline());
         } else {
            // When this object has no text base yet, it adopts the entity's font; if that is null
            // too, the entity receives a null font.
            TextBase base = this.getTextBase();
            if(base == null) {
               base = entity.getFont();
               if(base != null) {
                  this.setGlyphInstance(base);
               }
            }

            entity.setTextAndFont(this.getSequence(), base);
            entity.setEnabled2(this.isEnabled2());
         }

      }
   }

   /**
    * A name missing from the choices falls back to frame 0 instead of failing.
    */
   public void setFrameByName(String name) {
      int found = ((CombinationSequence)this.sequence).indexOfChoice(0, name);
      if(found == -1) {
         found = 0;
      }

      this.setFrameIndex(found);
   }

   @Override
   public void setEnabled2(boolean active) {
      this.active = active;
      TextEntity entity = this.getTextEntity();
      if(entity != null) {
         entity.setEnabled2(active);
      }

   }

   @Override
   public final int getFrameIndex() {
      return this.index;
   }

   @Override
   public void onUpdate() {
      super.onUpdate();
      if(this.sequence != null && this.textBase != null) {
         this.textBase.getFont().render(this.sequence);
      }

   }

   public final boolean isEnabled2() {
      return this.active;
   }

   public TextEntity getTextEntity() {
      return null;
   }

   public int getFrameCount() {
      // Reports 1 when no sequence is set, so fractionOf does not divide by zero.
      return this.sequence == null?1:this.sequence.size();
   }

   /**
    * Also true for -1, before any sequence is set.
    */
   public final boolean isNotFirstIndex() {
      return this.index != 0;
   }

   public final int getCurrentValue() {
      return this.getValueAt(this.getFrameIndex());
   }

   public final String getCurrentChoice() {
      return this.getChoiceAt(this.getFrameIndex());
   }

   public final TextBase getTextBase() {
      return this.textBase;
   }

   // Position of the given frame within the sequence, from 0 to 1
   protected final float fractionOf(int frame) {
      // Example: with 5 frames, frame 2 sits at 2/4 = 0.5; a single frame always gives 0.
      int count = this.getFrameCount();
      return count == 1?0.0F:(float)frame / (float)(count - 1);
   }

   public boolean loadDrawable() {
      // Only a RangeSequence qualifies: its start becomes the flags and true is returned; any
      // other sequence, or null, returns false.
      if(this.sequence instanceof RangeSequence) {
         this.setFlags(((RangeSequence)this.sequence).getStart());
         return true;
      } else {
         return false;
      }
   }
}
