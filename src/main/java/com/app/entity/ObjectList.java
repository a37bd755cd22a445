/*
 * Concrete EntityList that adds nothing to the base class.
 */
package com.app.entity;

public class ObjectList extends EntityList {
}
