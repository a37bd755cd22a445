package com.b.e.view;

import com.b.e.scene.SceneNode;

/**
 * 目标提供者
 */
public interface TargetProvider {
	
	/**
	 * 获取该目标
	 * @return SceneNode
	 */
	SceneNode getTarget();
}
