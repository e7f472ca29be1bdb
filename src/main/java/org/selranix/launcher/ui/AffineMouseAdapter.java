/*
 * Turns mouse drags and wheel turns into a pan-and-zoom affine transform that a painter applies to
 * its Graphics2D. Scale and translation are kept as separate transforms and recombined into a new
 * combined transform after every change. Each change then sends listeners an ActionEvent whose
 * command is "translation" or "scale". A press must come before drags, because each drag delta is
 * measured from the last stored event.
 */
package org.selranix.launcher.ui;

import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.List;

public class AffineMouseAdapter extends MouseAdapter {

    private final AffineTransform scale;
    private final AffineTransform translate;
    private List<ActionListener> listeners = new ArrayList<ActionListener>();

    /**
     * Last press or drag event, used as the start of the next drag step; cleared on release.
     */
    protected MouseEvent previous = null;
    private AffineTransform transform;

    public AffineMouseAdapter() {
        this.scale = new AffineTransform();
        this.translate = new AffineTransform();
        concatenate();
    }

    public void apply(Graphics2D g) {
        g.transform(transform);
    }

    public void reset() {
        scale.setToIdentity();
        translate.setToIdentity();
        concatenate();
    }

    /**
     * Scale is concatenated before translation, so a point is translated first and scaled second;
     * panning is therefore stored in unscaled units.
     */
    private void concatenate() {
        AffineTransform transform = new AffineTransform();
        transform.concatenate(scale);
        transform.concatenate(translate);
        this.transform = transform;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        previous = e;
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        previous = null;
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        // Dividing the pixel delta by the current scale keeps content under the cursor: at scale
        // 2, a 10-pixel drag adds 5 units of translation, which the scale turns back into 10
        // pixels.
        double deltaX = (e.getX() - previous.getX()) / scale.getScaleX();
        double deltaY = (e.getY() - previous.getY()) / scale.getScaleY();
        translate.translate(deltaX, deltaY);
        concatenate();
        // Storing this event makes the next drag measure only the movement since this one.
        previous = e;
        notifyChange("translation");
    }

    @Override
    public void mouseWheelMoved(MouseWheelEvent e) {
        // A rotation of -1 (away from the user) gives 1.005 and +1 gives 1/1.005; the factor
        // multiplies the existing scale about the origin, so zoom compounds notch by notch.
        double factor = Math.pow(1.005, -e.getWheelRotation());
        scale.scale(factor, factor);
        concatenate();
        notifyChange("scale");
    }

    /**
     * Each listener gets its own event with id 0 and the change type as its command.
     */
    public void notifyChange(String type) {
        for (final ActionListener listener : listeners) {
            listener.actionPerformed(new ActionEvent(this, 0, type));
        }
    }

    public void addListener(ActionListener listener) {
        this.listeners.add(listener);
    }

    public void removeListener(ActionListener listener) {
        this.listeners.remove(listener);
    }

    /**
     * Replaces the zoom outright while keeping the current translation.
     */
    public void setToScale(double sx, double sy) {
        scale.setToScale(sx, sy);
        concatenate();
    }

}
