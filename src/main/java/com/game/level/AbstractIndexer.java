/*
 * Empty abstract base type; Indexer extends it and adds all behaviour.
 */
package com.game.level;

public abstract class AbstractIndexer
{
}
