/*
 * An interface with one method, through which an implementer receives a RenderVisitor.
 */
package com.b.e.al.visitors;

public interface Hook {
    
    void setSequence(RenderVisitor visitor);
    
}
