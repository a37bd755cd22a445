/*
 * Stores one level's settings as string attributes in a PropertyBag and moves them to and from
 * XML. Loading starts in loadFromXml, which requires the parser to sit on the root start tag and
 * then hands off to parseChild. Each child tag comes back through createChild to
 * parseLevelOrEntity, which reads the root's attributes and, unless only the header is wanted, its
 * extra stores and its sentity children as SceneNodes. Type pairs, score grades and the world
 * subtype are kept as comma-separated or named strings and converted through the NameResolver that
 * gameContext supplies. serialize writes the same pieces back, all attributes before any children.
 */
package com.b.e.l.leveldata;

import com.app.core.pairs.NameResolver;
import com.app.core.pairs.PairSet;
import com.app.core.pairs.TripleSet;
import com.b.e.xmlobject.XmlElement;
import com.app.engine.xml.pull.util.XmlUtils;
import com.b.e.text.StringUtils;
import com.app.log.Preconditions;
import com.util.array.ObjectList;
import com.game.level.LevelManager;
import com.core.util.Disposable;
import com.b.e.props.PropertyBag;
import com.game.engine.scene.node.SceneNode;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public abstract class LevelData extends XmlElement implements Disposable
{

    /**
     * Scratch list shared by every instance: getTypes clears and refills it on each call, so its
     * contents last only until the next getTypes call on any LevelData.
     */
    protected static final PairSet sharedTypeList;

    protected static final TripleSet sharedGradeList;

    /**
     * Holds every root-tag attribute except the excluded ones, plus values set through the typed
     * setters; writeProperties writes the whole table back as attributes.
     */
    private PropertyBag properties = new PropertyBag(8);

    /**
     * Names that applyProperties passes to copyExcept as the ones to leave out.
     */
    private String[] propertyNames;

    private String namespace;

    private LevelManager gameContext;

    /**
     * When true, parsing stops after the root tag's attributes, so extraStores and entities are
     * never assigned and entities stays null.
     */
    private boolean headerOnly;

    /**
     * Null when the file held no extra stores, so serialize writes none.
     */
    private ObjectList extraStores;

    private ObjectList entities;

    public LevelData()
    {
    }

    @Override
    public void dispose()
    {
    }

    protected abstract PairSet createTypes();

    protected void onInitialize()
    {
    }

    /**
     * Hook that parseIntArray calls for every element; Integer.parseInt throws
     * NumberFormatException for text that is not a decimal int, so one bad grade makes
     * getScoreGrades throw.
     */
    protected int parseIntValue(String s)
    {
        return Integer.parseInt(s);
    }

    @Override
    protected Object createChild(XmlPullParser xmlpullparser, String s, Object obj)
        throws IOException, XmlPullParserException
    {
        return parseLevelOrEntity(xmlpullparser, s, obj);
    }

    /**
     * Hook that intsToStrings calls for every element; the default gives plain decimal text, the
     * form parseIntValue reads back.
     */
    protected String formatIntAt(int ai[], int i)
    {
        return Integer.toString(ai[i]);
    }

    public final void setGameWorldSubType(int i)
    {
        // Stores the subtype as its name from resolver table 2001 rather than as a number;
        // getGameWorldSubType maps it back through idIn on the same table, and both need
        // gameContext set.
        getProperties().putString("gameWorldSubType", getGameSettings().nameIn(2001, i));
    }

    public final void setTypes(PairSet propSet)
    {
        putTypeList("types", propSet);
    }

    protected void setExtraStores(ObjectList stores)
    {
        extraStores = stores;
    }

    public final void applyProperties(PropertyBag properties)
    {
        properties.copyExcept(this.properties, propertyNames);
    }

    protected void putTypeList(String key, PairSet propSet)
    {
        // A null or empty set leaves any existing value for key in place rather than removing it.
        if(propSet != null && propSet.count() > 0)
        {
            String value = propSet.format(',', getGameSettings());
            putProperty(key, value);
        }
    }

    /**
     * Example: {100, 250, 400} is stored as "100,250,400".
     */
    public final void setScoreGrades(int ai[])
    {
        String value = StringUtils.joinWithChar(intsToStrings(ai), ',');
        getProperties().putString("scoreGrades", value);
    }

    protected boolean shouldSkipEntities(XmlPullParser xmlpullparser)
    {
        return false;
    }

    protected final int[] parseIntArray(String strList[])
    {
        int ai[] = new int[strList.length];
        for(int i = 0; i < ai.length; i++)
            ai[i] = parseIntValue(strList[i]);

        return ai;
    }

    /**
     * Parses into target without clearing it first; readTypeList does the clearing. A missing key
     * leaves target as it was.
     */
    protected PairSet fillTypeList(String key, PairSet target)
    {
        String value = getProperty(key);
        if(value != null)
            target.parse(value, ',', getGameSettings());
        return target;
    }

    // Reads the level element (attributes, extra stores and entities) or builds a single entity
    protected Object parseLevelOrEntity(XmlPullParser xmlpullparser, String s, Object obj)
        throws IOException, XmlPullParserException
    {
        SceneNode entity = null;
        // The root tag yields null, since the level itself is the result; only sentity tags
        // produce a new object.
        if(s.equals(getRootTag()))
        {
            readLevelAttributes(xmlpullparser, headerOnly);
            // Attributes that serialize writes itself (the version, ShapeLevelData's shape stores)
            // stay out of the properties, so they are not written twice.
            readPropertyNames(xmlpullparser, new String[] {"version", "shapeStores", "shapeStoreImageFileNames", "shapeStores3D", "shapeStoreDataFileNames3D"});
            if(!headerOnly)
            {
                // Moves past the root start tag so readEntities and the entity scan begin at the
                // first event inside the level.
                xmlpullparser.next();
                ObjectList extraStores = new ObjectList(16);
                readEntities(xmlpullparser, extraStores);
                // An empty list is stored as null so serialize writes no extra stores.
                setExtraStores(extraStores.size() != 0 ? extraStores : null);
                // Created before the skip check, so a full load always leaves entities non-null,
                // even when entities are skipped or there are none.
                entities = new ObjectList(8);
                boolean shouldSkip = shouldSkipEntities(xmlpullparser);
                if(!shouldSkip)
                {
                    // Each sentity child is built through createChild, which returns a SceneNode
                    // for that tag.
                    Object result[] = parseChildArray(xmlpullparser, this, "sentity");
                    if(result != null)
                    {
                        for(int i = 0; i < result.length; i++)
                        {
                            SceneNode modifier = (SceneNode) result[i];
                            entities.add(modifier);
                        }

                    }
                }
            }
        } else
        if(s.equals("sentity"))
            entity = new SceneNode(xmlpullparser, getGameSettings());
        return entity;
    }

    public final String getProperty(String key)
    {
        return getProperties().getStringValue(key);
    }

    /**
     * With no stored value the cleared target stays empty and null is returned; otherwise the
     * caller gets the result of copy() on target, normalized.
     */
    protected final PairSet readTypeList(String key, PairSet target)
    {
        target.clear();
        fillTypeList(key, target);
        if(target.size() == 0)
        {
            return null;
        } else
        {
            PairSet copy = (PairSet)target.copy();
            copy.normalize();
            return copy;
        }
    }

    /**
     * Returns 0 when no subtype was stored.
     */
    public final int getGameWorldSubType()
    {
        String fallback = getProperties().getStringValue("gameWorldSubType");
        if(fallback == null)
            return 0;
        String typeName = getProperties().getString("gameWorldSubType", fallback);
        return getGameSettings().idIn(2001, typeName);
    }

    public final int[] getScoreGrades()
    {
        // Splits on commas and parses each part, so "100,250,400" gives {100, 250, 400}; returns
        // null when nothing was stored or split returns null.
        String scores = getProperties().getStringValue("scoreGrades");
        if(scores != null)
        {
            String elements[] = StringUtils.split(scores, ',', true);
            if(elements != null)
                return parseIntArray(elements);
        }
        return null;
    }

    public final PairSet getTypes()
    {
        return readTypeList("types", sharedTypeList);
    }

    protected final ObjectList getEntities()
    {
        return entities;
    }

    protected final PropertyBag getProperties()
    {
        return properties;
    }

    protected String getRootTag()
    {
        return "level";
    }

    protected String getVersion()
    {
        return "1.0";
    }

    protected void readLevelAttributes(XmlPullParser xmlpullparser, boolean flag)
    {
    }

    protected void readEntities(XmlPullParser xmlpullparser, ObjectList objectlist)
    {
    }

    public void loadFromXml(XmlPullParser xmlpullparser, String root)
        throws IOException, XmlPullParserException
    {
        int eventType = xmlpullparser.getEventType();
        // Event type 2 is XmlPullParser.START_TAG; anything other than the root start tag is
        // rejected through Preconditions.throwIllegalState before any parsing begins.
        if(eventType != 2 || !xmlpullparser.getName().equals(root))
            Preconditions.throwIllegalState("LevelDataXml", "<init>", (new StringBuilder("Parsing must start from the the ")).append(root).append(" start tag!").toString());
        eventType = headerOnly ? 2 : 0;
        parseChild(xmlpullparser, this, root, eventType, null);
    }

    /**
     * Copies every attribute of the current tag into the properties table except those named in s.
     */
    protected void readPropertyNames(XmlPullParser xmlpullparser, String s[])
    {
        XmlUtils.readAttributesExcept(xmlpullparser, properties.getTable(), s);
    }

    protected void writeProperties(XmlSerializer xmlserializer)
        throws IOException
    {
        XmlUtils.writeAttributes(xmlserializer, namespace, properties.getTable());
    }

    protected void writeLevelAttributes(XmlSerializer xmlserializer, String s)
        throws IOException
    {
    }

    public final void putProperty(String key, String value)
    {
        properties.putObject(key, value);
    }

    @Override
    public final void serialize(XmlSerializer xmlserializer)
        throws IOException
    {
        String ns = getNamespace();
        String root = getRootTag();
        // XmlSerializer accepts attributes only straight after startTag, so the version, the
        // subclass attributes and the properties must all be written before any child stores or
        // entities.
        xmlserializer.startTag(ns, root);
        xmlserializer.attribute(ns, "version", getVersion());
        writeLevelAttributes(xmlserializer, ns);
        writeProperties(xmlserializer);
        if(extraStores != null)
            serializeChildren(xmlserializer, extraStores);
        if(entities != null)
            serializeChildren(xmlserializer, entities);
        xmlserializer.endTag(ns, root);
    }

    protected final String[] intsToStrings(int ai[])
    {
        String ss[] = new String[ai.length];
        for(int i = 0; i < ai.length; i++)
            ss[i] = formatIntAt(ai, i);

        return ss;
    }

    /**
     * onInitialize runs first; setTypes then stores the created types, and when createTypes
     * returns null or an empty set the types read from the file stay.
     */
    protected void initialize()
    {
        onInitialize();
        setTypes(createTypes());
    }

    protected final LevelManager getGameContext()
    {
        return gameContext;
    }

    /**
     * Dereferences gameContext, so no name conversion works until it is set.
     */
    protected final NameResolver getGameSettings()
    {
        return gameContext.getDefaults();
    }

    protected final String getNamespace()
    {
        return namespace;
    }

    static
    {
        sharedTypeList = new PairSet(32, 64);
        sharedGradeList = new TripleSet(32, 64);
    }
}
