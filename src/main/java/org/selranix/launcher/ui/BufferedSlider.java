/*
 * A slider whose range starts at 0 to 0 and which keeps a separate "available" cap; lowering the
 * cap below the current value pulls the value down to it.
 */
package org.selranix.launcher.ui;

import javax.swing.JSlider;

public class BufferedSlider extends JSlider {

    private int available = 0;

    public BufferedSlider() {
        super(0, 0, 0);
    }

    public void setAvailable(int available) {
        this.available = available;
        if (getValue() > available) {
            setValue(available);
        }
    }

    public int getAvailable() {
        return available;
    }

}
