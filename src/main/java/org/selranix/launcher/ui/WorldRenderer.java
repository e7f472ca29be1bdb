package org.selranix.launcher.ui;

import org.selranix.api.attribute.World;
import org.selranix.launcher.Renderer;

/**
 * A renderer that can show a world alone, as for thumbnails.
 */
public interface WorldRenderer extends Renderer {
	void setWorld(World world);
}
