/*
 * Loader that turns an XML document into one LevelData and writes a LevelData back through its own
 * serialize method. Subclasses supply the concrete objects: createHeaderData for parsing and
 * createLevelData for levels built in code. rootTag and version decide which documents are
 * accepted.
 */
package com.b.e.l.leveldata;

import com.app.core.pairs.NameResolver;
import com.b.e.props.PropertyBag;
import com.b.e.u.serial.XmlLoader;
import com.app.engine.xml.pull.util.XmlUtils;
import com.util.array.ObjectList;
import com.game.level.LevelManager;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public abstract class LevelDataParser extends XmlLoader
{

    private LevelManager gameContext;

    private NameResolver settings;

    private String rootTag;

    private String version;

    public LevelDataParser()
    {
    }

    protected abstract LevelData createLevelData(ObjectList entities, ObjectList extraStores, PropertyBag properties);

    protected abstract LevelData createHeaderData(boolean headerOnly);

    public void setSettings(NameResolver settings)
    {
        this.settings = settings;
    }

    public void setGameContext(LevelManager gameContext)
    {
        this.gameContext = gameContext;
        setSettings(gameContext.getDefaults());
    }

    @Override
    protected void parseXml(XmlPullParser xmlpullparser, ObjectList output)
        throws IOException, XmlPullParserException
    {
        // Acts only when the parser is still at document start (event 0,
        // XmlPullParser.START_DOCUMENT); otherwise output is left unchanged.
        int eventType = xmlpullparser.getEventType();
        if(eventType == 0)
        {
            eventType = xmlpullparser.next();
            eventType = xmlpullparser.getEventType();
            if(xmlpullparser.getName().equals(rootTag))
            {
                String fileVersion = XmlUtils.getAttributeValue(xmlpullparser, "version");
                // The load parameters come from the context as a PropertyBag; without one the
                // whole level is read, not just its header.
                PropertyBag paramBag = (PropertyBag)getContext().getLoadedCount();
                boolean headerOnly = false;
                if(paramBag != null)
                    headerOnly = paramBag.getBooleanValue("LOAD_HEADER_ONLY");
                // A document whose version attribute differs from the configured version adds
                // nothing to output.
                if(fileVersion.equals(version))
                {
                    LevelData loaded = buildHeader(headerOnly);
                    loaded.loadFromXml(xmlpullparser, rootTag);
                    // initialize runs after loading so it sees the parsed properties and entities;
                    // ShapeLevelData builds its shape stores from them there.
                    loaded.initialize();
                    output.add(loaded);
                }
            }
        }
    }

    @Override
    protected void serializeXml(XmlSerializer xmlserializer, int flags, Object obj)
        throws IOException
    {
        LevelData data = (LevelData)obj;
        data.serialize(xmlserializer);
    }

    /**
     * Unlike buildHeader, this initializes the new object itself, since nothing loads it from XML
     * afterwards.
     */
    public final LevelData buildLevel(ObjectList entities, ObjectList extraStores, PropertyBag properties)
    {
        LevelData data = createLevelData(entities, extraStores, properties);
        data.initialize();
        return data;
    }

    public final LevelData buildHeader(boolean headerOnly)
    {
        return createHeaderData(headerOnly);
    }
}
