/*
 * Keeps launcher choices as properties in conf/launcher.settings under the APP_HOME directory: the
 * chosen world, the AI for each player slot, and the window size and location. load() reads that
 * file when it exists and wraps the properties. The setters write into the same Properties held by
 * the base configuration, and save() writes all of them back. When APP_HOME is unset, load starts
 * from empty properties and save writes nothing.
 */
package org.selranix.launcher.ui;

import java.awt.Dimension;
import java.awt.Point;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import org.selranix.api.logger.Logger;
import org.selranix.game.PropertiesConfiguration;

public class LauncherSettings extends PropertiesConfiguration {

    private static final Logger LOGGER = Logger.getLogger(LauncherSettings.class);
    private static final String WORLD = "launcher.world";
    /**
     * AI choices are stored per slot under this prefix plus ".index", for example "launcher.ai.0"
     * for the first player.
     */
    private static final String AI = "launcher.ai";
    private static final String WINDOW_WIDTH = "launcher.width";
    private static final String WINDOW_HEIGHT = "launcher.height";
    private static final String WINDOW_X = "launcher.x";
    private static final String WINDOW_Y = "launcher.y";

    public LauncherSettings(Properties properties) {
        super(properties);
    }

    /**
     * A missing conf folder or file yields empty properties, so every getter falls back to its
     * default. On a read error the error is only logged and any entries read before it are kept.
     */
    public static LauncherSettings load() {
        String appHome = System.getenv("APP_HOME");
        Properties properties = new Properties();
        if (appHome != null) {
            File confFolder = new File(appHome, "conf");
            if (confFolder.exists() && confFolder.isDirectory()) {
                File launcherProperties = new File(confFolder, "launcher.settings");
                if (launcherProperties.exists()) {
                    try (InputStream fileIn = new FileInputStream(launcherProperties)) {
                        properties.load(fileIn);
                    } catch (IOException e) {
                        LOGGER.error("Could not load launcher settings from " + launcherProperties, e);
                    }
                }
            }
        }
        return new LauncherSettings(properties);
    }

    public void save() {
        String appHome = System.getenv("APP_HOME");
        if (appHome != null) {
            File confFolder = new File(appHome, "conf");
            // The conf folder is created if it is missing; if that fails, nothing is saved.
            if (confFolder.exists() || confFolder.mkdirs()) {
                File launcherProperties = new File(confFolder, "launcher.settings");
                // A failure to create the file is only logged; the stream below still tries to
                // open the file and logs its own failure.
                if (!launcherProperties.exists()) {
                    try {
                        launcherProperties.createNewFile();
                    } catch (IOException e) {
                        LOGGER.error("Could not create launcher settings file " + launcherProperties, e);
                    }
                }
                try (OutputStream fileOut = new FileOutputStream(launcherProperties)) {
                    // Writes every property with an empty comment, replacing the whole file.
                    getProperties().store(fileOut, "");
                } catch (IOException e) {
                    LOGGER.error("Could not store launcher settings to " + launcherProperties, e);
                }

            }
        }
    }

    public void setWorld(String name) {
        set(WORLD, name);
    }

    public void setAI(int playerIndex, String aiName) {
        set(AI + "." + playerIndex, aiName);
    }

    public String getWorld() {
        return get(WORLD, null);
    }

    public String getAI(int index) {
        return get(AI + "." + index, null);
    }

    /**
     * Fractional sizes are cut to whole pixels before they are stored.
     */
    public void setWindowSize(Dimension size) {
        set(WINDOW_WIDTH, (int) size.getWidth());
        set(WINDOW_HEIGHT, (int) size.getHeight());
    }

    public void setWindowLocation(Point location) {
        set(WINDOW_X, (int) location.getX());
        set(WINDOW_Y, (int) location.getY());
    }

    /**
     * Falls back to 1200 by 750 for each dimension that has no saved value.
     */
    public Dimension getWindowSize() {
        return new Dimension(get(WINDOW_WIDTH, 1200), get(WINDOW_HEIGHT, 750));
    }

    /**
     * Returns null when no x was ever saved, which lets the caller centre the window; if x exists
     * without y, y defaults to 0.
     */
    public Point getWindowLocation() {
        if (get(WINDOW_X, null) != null) {
            return new Point(get(WINDOW_X, 0), get(WINDOW_Y, 0));
        }
        return null;
    }
}
