/*
 * An AWT canvas that paints through an offscreen image and a two-buffer strategy. Subclasses draw
 * into the image in paintToBuffer, the image is copied onto the strategy's back buffer, and show()
 * puts it on screen. A resize sets recreateBuffer, calls init() and repaints, so the next
 * doRepaint rebuilds the image at the new size. The strategy and image are created lazily on the
 * first repaint, and rebuilding and painting hold the instance monitor so that a resize does not
 * swap the image mid-paint.
 */
package org.selranix.launcher.ui;

import java.awt.Canvas;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Transparency;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.image.BufferStrategy;
import java.awt.image.BufferedImage;

public abstract class BufferedPanel extends Canvas {

    protected BufferStrategy buffering;
    protected BufferedImage offscreenBufferImage;

    /**
     * Set by the resize listener under the lock and cleared by doRepaint just before it builds a
     * new image.
     */
    protected boolean recreateBuffer;

    public BufferedPanel() {
        super(createConfig());
        addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent e) {
                synchronized (BufferedPanel.this) {
                    recreateBuffer = true;
                }
                BufferedPanel.this.init();
                BufferedPanel.this.repaint();
            }
        });
    }

    /**
     * Hook run after each resize and before the following repaint; it does nothing by default.
     */
    protected void init() {
    }

    /**
     * Paints at once on the calling thread instead of scheduling a paint with AWT; nothing is
     * drawn while no buffer strategy could be obtained.
     */
    @Override
    public void repaint() {
        if (buffering == null) {
            createBufferImage();
        }
        if (buffering != null) {
            if (recreateBuffer || shouldRepaint()) {
                doRepaint();
            }
        }
    }

    protected void doRepaint() {
        Graphics2D offscreenBufferGraphics = null;
        Graphics2D bufferGraphics = null;

        if (offscreenBufferImage == null) {
            createBufferImage();
        }

        synchronized (this) {
            try {
                // The flag is cleared before the rebuild so that a single resize causes only one
                // new image.
                if (recreateBuffer) {
                    recreateBuffer = false;
                    createBufferImage();
                }

                offscreenBufferGraphics = offscreenBufferImage.createGraphics();
                bufferGraphics = getBuffer();

                paintToBuffer(offscreenBufferGraphics);

                bufferGraphics.drawImage(offscreenBufferImage, 0, 0, null);

                buffering.show();
            } finally {
                bufferGraphics.dispose();
                offscreenBufferGraphics.dispose();
            }
        }
    }

    protected abstract void paintToBuffer(Graphics2D graphics);

    /**
     * By default every repaint paints; a subclass can return false to skip frames when nothing has
     * changed.
     */
    protected boolean shouldRepaint() {
        return true;
    }

    private void createBufferImage() {
        synchronized (this) {
            // Only the first call, when no image exists yet, sets up the buffer strategy; later
            // calls just replace the image at the current width and height.
            if (offscreenBufferImage == null) {
                initScreen();
            }

            offscreenBufferImage = this.getGraphicsConfiguration().createCompatibleImage(
                    getWidth(), getHeight(), Transparency.OPAQUE);
        }
    }

    protected Graphics2D getBuffer() {
        try {
            return (Graphics2D) buffering.getDrawGraphics();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private void initScreen() {
        try {
            // Requests double buffering, then polls until the strategy is available; any exception
            // is printed and leaves buffering as it was.
            createBufferStrategy(2);
            do {
                buffering = getBufferStrategy();
            } while (buffering == null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The canvas is built with the default screen's configuration, which createBufferImage then
     * uses to make compatible opaque images.
     */
    private static GraphicsConfiguration createConfig() {
        return GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice()
                .getDefaultConfiguration();
    }

}
