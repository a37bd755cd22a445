package com.app.core.util;

/**
 * Shared settings object; InstanceHolder keeps the one instance.
 */
public class Settings2 {
}
