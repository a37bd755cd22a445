/*
 * Maps binding ids to AudioTrackBase entries and turns requests into placements on elements that
 * the AudioMixer returns by track id. The calls chain downward: applyState and
 * applyStateUnlistened reach applyStateListened, which looks up the binding. applyTrack then picks
 * a variant index, and applyElementChecked calls placeElementChecked. Nothing is placed until init
 * or setEnabled(true) sets the enabled flag.
 */
package com.dalravik.bank;

import com.app.core.pairs.PairSet;
import com.b.e.numeric.MathUtils;
import com.b.e.text.sequence.Sequence;
import com.b.e.text.sequence.TextSequence;
import com.util.array.ObjectList;

public class Renderer {
    private boolean enabled;
    private ObjectList handleTable = new ObjectList(8, 32);
    private final AudioMixer host;
    private final String name;
    /**
     * Number of bindings per track id, kept by setElement; track ids must lie in 0 to 3 to index
     * this array.
     */
    private final int[] counts = new int[4];

    public Renderer(AudioMixer audioMixer, String str) {
        this.host = audioMixer;
        this.name = str;
    }

    public static Sequence createSpec(String str) {
        return new TextSequence(str);
    }

    public final RenderElement getElement(int i) {
        return this.host.getSlot(i);
    }

    /**
     * The new track gets track id i and is stored at binding id i2, replacing any previous binding
     * there.
     */
    public AudioTrackBase createBinding(int i, int i2, PairSet pairSet, Sequence sequence) {
        NamedAudioTrack namedAudioTrack = new NamedAudioTrack(i, pairSet, getName(), sequence);
        setElement(i2, namedAudioTrack);
        return namedAudioTrack;
    }

    public final AudioTrackBase createNamedBinding(int i, int i2, String str) {
        return createBinding(i, i2, null, new TextSequence(str));
    }

    protected void onUpdate() {
    }

    public final void applyElement(int i, int i2, float f, float f2, int i3, PlacementListener placementListener) {
        RenderElement element;
        if (this.enabled && (element = getElement(i)) != null) {
            element.placeElement(i2, f, f2, i3, placementListener);
        }
    }

    public final void applyElementChecked(int i, int i2, float f, float f2, int i3, boolean z, int[] iArr, PlacementListener placementListener) {
        RenderElement element;
        if (this.enabled && (element = getElement(i)) != null) {
            if (iArr != null) {
                // The value is read before placing, so the caller sees the count as it was before
                // this placement.
                iArr[0] = element.getValue(i2);
            }
            element.placeElementChecked(i2, f, f2, i3, z, placementListener);
        }
    }

    public final void applyState(int i, int i2, int i3) {
        applyStateUnlistened(i, i2, i3, false, null);
    }

    public final void applyStateChecked(int i, int i2, int i3, boolean z, int[] iArr) {
        applyElementChecked(i, i2, 1.0f, 0.0f, i3, z, iArr, null);
    }

    public final void applyStateListened(int i, int i2, int i3, boolean z, int[] iArr, PlacementListener placementListener) {
        AudioTrackBase binding = getBinding(i);
        if (binding != null) {
            applyTrack(binding, i2, i3, z, iArr, placementListener);
        }
    }

    public final void applyStateTo(int i, int i2, PlacementListener placementListener) {
        // Places with f 1, f2 0 and priority 2, the same as PlacementHandle's default priority.
        applyElement(i, i2, 1, 0, 2, placementListener);
    }

    public final void applyStateUnlistened(int i, int i2, int i3, boolean z, int[] iArr) {
        applyStateListened(i, i2, i3, z, iArr, null);
    }

    public final void clearElement(int i) {
        // Passes -1 as the variant, which applyTrack replaces with a random pick, at priority 2.
        applyState(i, -1, 2);
    }

    public void setElement(int i, AudioTrackBase audioTrackBase) {
        // Keeps counts consistent: the replaced binding's track count drops and the new one's
        // rises. Passing null removes the entry without an increment.
        AudioTrackBase binding = getBinding(i);
        if (binding != null) {
            int[] iArr = this.counts;
            int trackId = binding.getTrackId();
            iArr[trackId] = iArr[trackId] - 1;
        }
        this.handleTable.set(audioTrackBase, i);
        if (audioTrackBase != null) {
            int[] iArr2 = this.counts;
            int trackId2 = audioTrackBase.getTrackId();
            iArr2[trackId2] = iArr2[trackId2] + 1;
        }
    }

    public void applyMatching(PairSet pairSet) {
        int size = this.handleTable.size();
        for (int i = 0; i < size; i++) {
            AudioTrackBase audioTrackBase = (AudioTrackBase) this.handleTable.get(i);
            if (audioTrackBase != null && audioTrackBase.matches(pairSet)) {
                audioTrackBase.applyTo(getElement(audioTrackBase.getTrackId()));
            }
        }
    }

    protected final void applyTrack(AudioTrackBase audioTrackBase, int i, int i2, boolean z, int[] iArr, PlacementListener placementListener) {
        // -1 asks for a random variant drawn through MathUtils.randomInt over the track's count. A
        // getIndex result of -1 skips the placement.
        if (i == -1) {
            i = MathUtils.randomInt(audioTrackBase.getCount());
        }
        int index = audioTrackBase.getIndex(i);
        if (index != -1) {
            applyElementChecked(audioTrackBase.getTrackId(), index, 1.0f, 0.0f, i2, z, iArr, placementListener);
        }
    }

    public void setEnabled(boolean z) {
        this.enabled = z;
    }

    public final AudioTrackBase getBinding(int i) {
        if (i == -1) {
            return null;
        }
        // Ensures room for id + 1 entries before reading, so an id beyond the current size is
        // covered first.
        this.handleTable.ensureCapacity(i + 1);
        return (AudioTrackBase) this.handleTable.get(i);
    }

    public final int getCount(int i) {
        return this.counts[i];
    }

    public final String getName() {
        return this.name;
    }

    public void init() {
        // onUpdate runs before enabling, so any placements it requests are dropped.
        onUpdate();
        setEnabled(true);
    }

    public final void applyDefault(int i, int i2, PlacementListener placementListener) {
        AudioTrackBase binding = getBinding(i);
        if (binding != null) {
            applyStateTo(binding.getTrackId(), i2, placementListener);
        }
    }
}
