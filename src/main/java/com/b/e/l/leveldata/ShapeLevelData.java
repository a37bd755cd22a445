/*
 * Extends the level data with two shape stores, an image store and a data store, each with a list
 * of shape names and a list of file names. The lists are read from and written to comma-separated
 * attributes on the level tag. Each accessor and setter picks a list by comparing the given store
 * by identity with the two, so any other store gets null or is ignored. On initialize, a store
 * whose names were not read from the file has them built from the entities' shapes and the tiles
 * of every type pair, resolved through that store.
 */
package com.b.e.l.leveldata;

import com.b.e.modifier.Modifier;
import com.b.e.modifier.ModifierList;
import com.b.e.modifier.ModifierTable;
import com.b.e.modifier.base.DefaultModifierTable;
import com.b.e.modifier.shape.ShapeTable;
import com.b.e.text.StringUtils;
import com.app.core.pairs.PairSet;
import com.game.engine.scene.node.SceneNode;
import com.game.engine.scene.node.SceneNodes;
import com.app.engine.xml.pull.util.XmlUtils;
import com.util.array.ObjectList;
import com.game.level.LevelManager;
import com.game.level.LevelTile;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public abstract class ShapeLevelData extends LevelData
{

    private DefaultModifierTable imageStore;

    private ObjectList imageStoreShapes;

    private ObjectList imageStoreFileNames;

    private ShapeTable dataStore;

    private ObjectList dataStoreShapes;

    private ObjectList dataStoreFileNames;

    public ShapeLevelData()
    {
    }

    /**
     * Each attribute is split on commas into a list; an absent attribute leaves that list unset,
     * so buildShapeStores can fill it later. A null store reads nothing.
     */
    private void parseShapeStoreAttributes(XmlPullParser xmlpullparser, boolean flag, ModifierTable collectionstore, String imageAttr, String fileNameAttr)
    {
        if(collectionstore == null)
            return;
        String imgStoreVal = XmlUtils.getAttributeValue(xmlpullparser, imageAttr);
        String fileNameStoreVal = XmlUtils.getAttributeValue(xmlpullparser, fileNameAttr);
        if(imgStoreVal != null)
        {
            ObjectList l = StringUtils.splitToList(imgStoreVal, ',', true);
            setShapeStores(collectionstore, l);
        }
        if(fileNameStoreVal != null)
        {
            ObjectList names = StringUtils.splitToList(fileNameStoreVal, ',', true);
            setShapeFileNames(collectionstore, names);
        }
    }

    /**
     * Writes an attribute only for a non-empty list, so an empty store produces no attribute at
     * all.
     */
    private void writeShapeStoreAttributes(XmlSerializer xmlserializer, String namespace, ModifierTable collectionstore, String imageAttr, String fileNameAttr)
        throws IOException
    {
        if(collectionstore == null)
            return;
        ObjectList shapeNames = getShapeStoresFor(collectionstore);
        ObjectList imgFileNames = getShapeFileNamesFor(collectionstore);
        if(shapeNames != null && shapeNames.size() > 0)
        {
            String shapeNamesAttrVal = StringUtils.joinListWithChar(shapeNames, ',');
            xmlserializer.attribute(namespace, imageAttr, shapeNamesAttrVal);
        }
        if(imgFileNames != null && imgFileNames.size() > 0)
        {
            String fileNamesAttrVal = StringUtils.joinListWithChar(imgFileNames, ',');
            xmlserializer.attribute(namespace, fileNameAttr, fileNamesAttrVal);
        }
    }

    public final DefaultModifierTable getImageStore()
    {
        return imageStore;
    }

    public final ObjectList getShapeStoresFor(ModifierTable collectionstore)
    {
        if(collectionstore == getImageStore())
            return imageStoreShapes;
        if(collectionstore == getDataStore())
            return dataStoreShapes;
        else
            return null;
    }

    // Collects shape names from the entities and the level's tiles, then maps them to the store's names
    protected ObjectList gatherShapeNames(ObjectList modifierList, ModifierTable collectionstore)
    {
        // Entity shape names come first, in entity order, through SceneNodes.collectInto.
        int entityCount = modifierList.size();
        ObjectList shapeNames = new ObjectList(64);
        int i = 0;
        do
        {
            if(i >= entityCount)
                break;
            SceneNode modifier = (SceneNode)modifierList.get(i);
            SceneNodes.collectInto(modifier, shapeNames);
            i++;
        } while(true);
        LevelManager manager = getGameContext();
        // getTypes may return null when no types are stored; no tile names are then added.
        PairSet typelist = getTypes();
        int pairCnt = typelist != null ? typelist.count() : 0;
        for(i = 0; i < pairCnt; i++)
        {
            // Each type pair gives a world type and subtype that select a tile from the
            // LevelManager; missing tiles and tiles without tile data add nothing.
            int gameWorldType = typelist.firstOf(i);
            int gameWorldSubType = typelist.secondOf(i);
            LevelTile tile = manager.getTileAt(gameWorldType, gameWorldSubType);
            if(tile != null)
            {
                ModifierList tileData = tile.getTileData();
                if(tileData != null)
                {
                    int childCount = tileData.size2();
                    for(int j = 0; j < childCount; j++)
                    {
                        Modifier modifier = tileData.getModifier(j);
                        String fileName = modifier.getName();
                        // Tile names are added only when not already in the list.
                        if(!shapeNames.contains(fileName))
                            shapeNames.add(fileName);
                    }

                }
            }
        }

        // Each name is replaced in place by the name of the modifier the store finds for it, so
        // positions stay the same; names the store does not know are kept unchanged.
        int shapeCount = shapeNames.size();
        for(i = 0; i < shapeCount; i++)
        {
            String modifierName = (String)shapeNames.get(i);
            Modifier modifier = collectionstore.getModifier(modifierName);
            if(modifier != null)
            {
                String actualName = modifier.getName();
                shapeNames.set(actualName, i);
            }
        }

        return shapeNames;
    }

    @Override
    protected Object createChild(XmlPullParser xmlpullparser, String s, Object obj)
        throws IOException, XmlPullParserException
    {
        return parseLevelOrEntity(xmlpullparser, s, obj);
    }

    public final ShapeTable getDataStore()
    {
        return dataStore;
    }

    public final ObjectList getShapeFileNamesFor(ModifierTable collectionstore)
    {
        if(collectionstore == getImageStore())
            return imageStoreFileNames;
        if(collectionstore == getDataStore())
            return dataStoreFileNames;
        else
            return null;
    }

    protected void setShapeFileNames(ModifierTable collectionstore, ObjectList filenames)
    {
        if(collectionstore == getImageStore())
            imageStoreFileNames = filenames;
        else
        if(collectionstore == getDataStore())
            dataStoreFileNames = filenames;
    }

    @Override
    protected void initialize()
    {
        // super.initialize runs first so the types are stored before gatherShapeNames reads them
        // through getTypes.
        super.initialize();
        buildAllShapeStores();
        // entities stays null after a header-only load, so afterShapeStores runs only when
        // entities were read or supplied.
        if(getEntities() != null)
            afterShapeStores();
    }

    protected void afterShapeStores()
    {
    }

    protected void buildShapeStores(ModifierTable collectionstore, ObjectList modifierList)
    {
        // A store already holding names, for example from the shapeStores attributes, is not
        // rebuilt, so names from the file take precedence over gathered ones.
        if(collectionstore == null || getShapeStoresFor(collectionstore) != null)
            return;
        ObjectList names = gatherShapeNames(modifierList, collectionstore);
        ObjectList store = new ObjectList(8, 16);
        ObjectList filestore = new ObjectList(8, 16);
        // collectNamesInto fills store and filestore from the gathered names, and both are then
        // saved against the same store.
        collectionstore.collectNamesInto(names, store, filestore);
        setShapeStores(collectionstore, store);
        setShapeFileNames(collectionstore, filestore);
    }

    protected void buildAllShapeStores()
    {
        // Without entities neither store is built, so their lists stay as read from the file.
        ObjectList modifierList = getEntities();
        if(modifierList != null)
        {
            buildShapeStores(getImageStore(), modifierList);
            buildShapeStores(getDataStore(), modifierList);
        }
    }

    protected void setShapeStores(ModifierTable collectionstore, ObjectList shapestore)
    {
        if(collectionstore == getImageStore())
            imageStoreShapes = shapestore;
        else
        if(collectionstore == getDataStore())
            dataStoreShapes = shapestore;
    }

    @Override
    protected void readLevelAttributes(XmlPullParser xmlpullparser, boolean flag)
    {
        super.readLevelAttributes(xmlpullparser, flag);
        // These attribute names must match LevelData's exclusion list, or the values would also
        // land in the properties and be written twice.
        parseShapeStoreAttributes(xmlpullparser, flag, getImageStore(), "shapeStores", "shapeStoreImageFileNames");
        parseShapeStoreAttributes(xmlpullparser, flag, getDataStore(), "shapeStores3D", "shapeStoreDataFileNames3D");
    }

    @Override
    protected void writeLevelAttributes(XmlSerializer xmlserializer, String namespace)
        throws IOException
    {
        super.writeLevelAttributes(xmlserializer, namespace);
        // serialize calls this after the version and before the properties, while attributes can
        // still be written.
        writeShapeStoreAttributes(xmlserializer, namespace, getImageStore(), "shapeStores", "shapeStoreImageFileNames");
        writeShapeStoreAttributes(xmlserializer, namespace, getDataStore(), "shapeStores3D", "shapeStoreDataFileNames3D");
    }
}
