/*
 * Abstract TransformStack subtype that adds no members of its own.
 */
package com.b.e.q.transform2;

public abstract class BaseStack extends TransformStack
{ 
}
