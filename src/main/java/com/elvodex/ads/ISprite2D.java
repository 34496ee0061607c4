package com.elvodex.ads;

/**
 * A 2D sprite that follows the horizontal scroll offset.
 */
public interface ISprite2D {
	void update(float offset);
}
