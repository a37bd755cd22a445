/*
 * Packs a layer, row and column into one int, unpacks it, and maps a key to a flat position. With
 * the default 1000 sizes, encode(2, 3, 4) gives 2003004, which layerOf, rowOf and columnOf turn
 * back into 2, 3 and 4, and flatIndexOf turns into 3005.
 */
package com.game.level;

public class Indexer
    extends AbstractIndexer
{
  private final int columns;

  private final int rows;

  private final int stride;

  private final int offset;


  public Indexer ()
  {
    this( 1000, 1000, 1000, 1 );
  }


  public Indexer ( int columns, int rows, int stride, int offset )
  {
    this.columns = columns;
    this.rows = rows;
    this.stride = stride;
    this.offset = offset;
  }

  public int layerOf ( int x )
  {
    return x / this.columns / this.rows;
  }


  public int encode ( int layer, int row, int column )
  {
    return (layer * this.rows * this.columns) + (row * this.columns) + column;
  }


  public int rowOf ( int x )
  {
    return (x / this.columns) % this.rows;
  }


  public int columnOf ( int x )
  {
    return x % this.columns;
  }


  public int flatIndexOf ( int x )
  {
    int row = rowOf( x );
    int column = columnOf( x );
    return (this.stride * row) + column + this.offset;
  }
}
