/*
 * Resource loader for audio that accepts only type 10, offers the wav and mp3 extensions, and
 * builds audio objects through the loader's createWith and createSubtype. openStream reads the
 * mixer's settings, so a mixer must be attached first; AudioMixer's constructor does this through
 * setMixer.
 */
package com.dalravik.bank;

import com.b.e.engine.GameEngine;
import com.b.e.props.PropertyBag;
import com.b.e.resource.HashtableResourceLoader;
import com.b.e.resource.ResourceEntry;

public class AudioManager2 extends HashtableResourceLoader {
    protected static final String[] extensions;

    protected AudioMixer mixer;

    AudioManager2(GameEngine engine) {
        super(engine);
    }

    public RenderElement openStream(int i) {
        PropertyBag settings = this.mixer.getSettings();
        if (settings.getBooleanValue("supportAudio")) {
            // Gives null while supportAudio is false. Otherwise it creates kind 1401 and passes
            // the default stream-count setting as the extra argument.
            return (RenderElement) createWith(1401, i, settings.lookup("numAudioBankStreamsDefault"));
        }
        return null;
    }

    public AudioSource createSource(RenderState renderState) {
        return (AudioSource) createSubtype(1400, renderState);
    }

    @Override
    public void load(ResourceEntry resourceEntry) {
        // Load finishes at once by sending event 0 to the entry with no data.
        resourceEntry.handleEvent(0, (Object) null);
    }

    @Override
    public void save(ResourceEntry resourceEntry, Object obj) {
        // Save sends event 2 with Boolean.FALSE and writes nothing.
        resourceEntry.handleEvent(2, Boolean.FALSE);
    }

    void setMixer(AudioMixer audioMixer) {
        this.mixer = audioMixer;
    }

    static {
        String[] strArr = new String[2];
        strArr[0] = "wav";
        strArr[1] = "mp3";
        extensions = strArr;
    }

    public final String[] getExtensions(int i) {
        if (supportsType(i)) {
            return extensions;
        }
        return null;
    }

    @Override
    public boolean supportsType(int i) {
        return i == 10;
    }

    @Override
    public String getDefaultName(int i) {
        String[] extensions2 = getExtensions(i);
        // For type 10 the default is the first extension, "wav"; any other type gives null.
        return extensions2 != null ? extensions2[0] : null;
    }
}
