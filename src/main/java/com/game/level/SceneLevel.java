/*
 * A scored level that takes its setup from LevelData and, when bound to a game world, builds new
 * LevelData and stores it in the LevelManager. applyConfig reads the rating, grade thresholds,
 * properties and overlay pairs, plus shape names and labels when the data is shape data. bindTo
 * fills the data bag through setupDataWith and then calls buildResult, which turns each layout
 * root's pickable children into ShapeEntry objects under a parent entry. Decoration hooks add
 * extra items, and the rating and thresholds are written back into the result. collectLevelsInto
 * adds the overlay pairs to whatever the superclass collects.
 */
package com.game.level;

import com.util.array.ObjectList;
import com.b.e.q.geom.BoundingBox;
import com.b.e.q.transform2.Transform;
import com.b.e.l.leveldata.LevelData;
import com.b.e.l.leveldata.ShapeLevelData;
import com.b.e.modifier.Named;
import com.app.core.pairs.PairIndex;
import com.app.core.pairs.PairSet;
import com.app.core.pairs.QualifiedResolver;
import com.b.e.props.PropertyBag;
import com.b.e.scene.SceneNode;
import com.b.e.scene.shape.ShapeEntry;
import com.b.e.scene.shape.Snapshot;

public abstract class SceneLevel extends ScoredLevel
{
    /**
     * Pairs taken from the config's types; collectLevelsInto unions them into each collected set.
     */
    private PairSet overlay;
    private String[] shapeNames;
    private String[] labels;

    /**
     * Returns null for null input, otherwise an array sized to the list and filled by copyTo.
     */
    private static String[] toStringArray(final ObjectList items) {
	    if (items == null) {
	        return null;
        }

        final String[] strings = new String[ items.size() ];

        items.copyTo(strings);

        return strings;
    }

    protected void setOverlay(final PairSet overlay) {
        this.overlay = overlay;
    }

    @Override
    public void collectLevelsInto(final PairSet ids, final PairIndex pairMap, final LevelBounds arg) {
        super.collectLevelsInto(ids, pairMap, arg);

        final PairSet overlay = this.overlay;

        if (overlay != null) {
            ids.unionWith(overlay);
        }
    }

    protected final void setShapeNames(final ObjectList shapeNames) {
        this.shapeNames = toStringArray(shapeNames);
    }

    protected SceneLevel() {
        // Starts with id 0 and a null name; the id can be set later through setLevelId.
        super(0, null);
    }

    public void applyConfig(final LevelData imageIndex, final LevelManager context) {
        setRating(imageIndex.getGameWorldSubType());
        // setThresholds also sets the grade count to the array length, or 0 for null.
        setThresholds(imageIndex.getScoreGrades());
        imageIndex.applyProperties(getData());
        setOverlay(imageIndex.getTypes());

        // Only shape data supplies shape names and labels; for other data, both keep their earlier
        // values.
        if (imageIndex instanceof ShapeLevelData) {
            final ShapeLevelData shapeData = (ShapeLevelData) imageIndex;

            setShapeNames(shapeData.getShapeFileNamesFor(shapeData.getImageStore()));
            setLabels(shapeData.getShapeFileNamesFor(shapeData.getDataStore()));
        }
    }

    protected final void setLabels(final ObjectList labels) {
        this.labels = toStringArray(labels);
    }

    /**
     * Skips null and non-pickable nodes, and returns null instead of an empty array when none
     * qualify; buildResult relies on this to drop a root.
     */
    protected ShapeEntry[] buildShapes(final LevelManager manager , final ObjectList list )
    {
        final QualifiedResolver resolver = manager.getDefaults();

        ShapeEntry[] entries = null;

        final int count = list.size();
        final ObjectList collected = new ObjectList( count);

        for ( int i = 0; i < count ; ++i )
        {
            final SceneNode node = ( SceneNode ) list.get( i );
            ShapeEntry rendered = null;

            if ( node != null )
            {
                final int shapeIndex = node.getKey();
                final int colorIndex = node.getValue();

                if ( node.isPickable() )
                {
                    final Transform transform = ( Transform ) node.getLocalTransform().copy();
                    final Snapshot variation = Snapshot.from( transform );

                    BoundingBox boundingBox = null;
                    String triggerName = null;

                    // A pick shape is attached only when the node has any of bits 2 and 16384.
                    if ( node.hasAnyBit( 2 , 16384 ) )
                            boundingBox = node.getPickShape();

                    if ( node instanceof Named )
                    {
                        triggerName = ( ( Named ) node ).getName();
                    }

                    rendered = new ShapeEntry( resolver , shapeIndex , colorIndex , node.computeDistance( 0 ) , variation , boundingBox );

                    // The node's name, when it is Named, is stored as the entry's "shapeID"
                    // property.
                    if ( triggerName != null )
                        rendered.setProperty("shapeID", triggerName);

                    rendered.setFlag( node.hasFlag( 65536) );

                    final com.b.e.q.scene2.SceneNode sceneNode = node.getClipper();

                    // decorateShape runs only for nodes that have a clipper.
                    if ( sceneNode != null )
                        decorateShape( manager, rendered, sceneNode );

                    node.writeProperties( rendered );
                }

                if ( rendered != null )
                    collected.add( rendered );
            }
        }

        final int counter = collected.size();

        if ( counter != 0 )
        {
            entries = new ShapeEntry[ counter ];
            collected.copyTo( entries );
        }

        return entries;
    }

    @Override
    public void bindTo(final GameWorld task) {
        // Filling the data bag first matters, because buildResult copies that bag into the stored
        // result.
        setupDataWith( this.getData(), task );

        final LevelManager context = ( LevelManager ) task.getRoot();
        final LevelData imageIndex = buildResult( task );

        // The result is stored under the path derived from this level's id.
        context.storeBlock( context.levelPath( this.getKey2(), true), imageIndex );
    }

    protected void decorateShape( final LevelManager context , final ShapeEntry outEntry , final com.b.e.q.scene2.SceneNode node )
    {
        // Implemented by subclasses as necessary.
    }

    protected void decorate( final LevelManager context , final ObjectList itemsOut )
    {
        // Implemented by subclasses as necessary.
    }

    protected LevelData buildResult( final GameWorld entries )
    {
        final LevelManager context = ( LevelManager ) entries.getRoot();

        final QualifiedResolver resolver = context.getDefaults();
        final ObjectList nodes = createLayout( entries );
        ObjectList sceneIndex = null;

        if ( nodes != null )
        {
            final int count = nodes.size();
            int index;

            sceneIndex = new ObjectList( count );

            for ( index = 0; index < count ; ++index )
            {
                final SceneNode root = ( SceneNode ) nodes.get( index );

                // Roots without children, or whose children yield no entries, are left out;
                // sceneIndex stays null if createLayout returns null.
                if ( root.getChildCount() > 0 )
                {
                    final ShapeEntry[] children =  buildShapes( context, root.getChildren() );

                    if ( children != null )
                    {
                        final int imageIndex = root.getKey();
                        final int colorIndex = root.getValue();

                        final ShapeEntry sceneEntry = new ShapeEntry( resolver, imageIndex , colorIndex , root.computeDistance( 0 ) , null , null );

                        sceneEntry.setChildren( children );
                        sceneIndex.add( sceneEntry );
                    }
                }
            }
        }

        final ObjectList list = new ObjectList(16);

        decorate( context, list );

        final PropertyBag existingProperties = new PropertyBag( getData() );
        // An empty decoration list is passed as null.
        final LevelData levelData = context.queryBlock( list.size() == 0 ? null : list, sceneIndex, existingProperties );
        // Rating and thresholds are written after queryBlock, matching what applyConfig reads
        // back.
        levelData.setGameWorldSubType( getRating() );
        levelData.setScoreGrades( getThresholds() );
        return levelData;
    }
}
