/*
 * Observable record of the navigation bar's height, width, screen orientation and whether the bar
 * turns with the screen. Each setter stores the value and marks the object changed only when the
 * value differs, and returns this for chaining; observers hear nothing until notifyObservers is
 * called. A new observer gets update called at once with a null argument. getInstance lazily
 * creates one shared instance, but the default constructor is still public, so separate instances
 * can exist.
 */
package com.galsario.remote;

import android.content.res.Configuration;

import java.util.Observable;
import java.util.Observer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class NavigationBarSize extends Observable {
    private final Logger log = LoggerFactory.getLogger("ST-View");

    /**
     * Created on the first getInstance call; the method is synchronized, so concurrent first calls
     * share one object.
     */
    private static NavigationBarSize instance;

    /**
     * Starts undefined, so both orientation-dependent height getters return 0 until setOrientation
     * is called.
     */
    private int orientation = Configuration.ORIENTATION_UNDEFINED;

    private int height;
    private int width;
    private boolean canRotate;

    public static synchronized NavigationBarSize getInstance() {
        if (instance == null) {
            instance = new NavigationBarSize();
        }
        return instance;
    }

    public boolean isCanRotate() {
        return canRotate;
    }

    @Override
    public synchronized void addObserver(Observer observer) {
        // The immediate update call runs on the caller's thread while this object's lock is held.
        super.addObserver(observer);
        log.trace("");
        // auto execute update
        observer.update(this, null);
    }

    public int getHeight() {
        return height;
    }

    /**
     * Returns the height only in landscape when the bar does not rotate; for example landscape,
     * canRotate false and height 120 give 120, while portrait gives 0.
     */
    public int getOrientedHeight() {
        int orientedHeight = 0;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE && !canRotate)
            orientedHeight = height;
        return orientedHeight;
    }

    @Override
    public synchronized void deleteObserver(Observer observer) {
        super.deleteObserver(observer);
        log.trace("");
    }

    /**
     * Counterpart of getOrientedHeight: && binds tighter than ||, so this returns the height in
     * portrait or in landscape with a rotating bar. In landscape exactly one of the two getters
     * returns the height.
     */
    public int getHeightForOrientation() {
        int rotationBarHeight = 0;
        if (orientation == Configuration.ORIENTATION_PORTRAIT || orientation == Configuration.ORIENTATION_LANDSCAPE && canRotate)
            rotationBarHeight = height;
        return rotationBarHeight;
    }

    public int getWidth() {
        return width;
    }

    public boolean hasNavigationBar() {
        return (height > 0);
    }

    public int getOrientation() {
        return orientation;
    }

    public NavigationBarSize setCanRotate(boolean canRotate) {
        // Skipping equal values keeps the changed mark clear, so a notifyObservers after setting
        // the same values calls no observer.
        if (this.canRotate != canRotate) {
            this.canRotate = canRotate;
            log.trace("isNavigationBarCanRotate:{}", canRotate);
            setChanged();
        }
        return this;
    }

    public NavigationBarSize setHeight(int height) {
        if (this.height != height) {
            this.height = height;
            log.trace("navigationBarHeight:{}", height);
            setChanged();
        }
        return this;
    }

    public NavigationBarSize setOrientation(int orientation) {
        if (this.orientation != orientation) {
            this.orientation = orientation;
            log.trace("orientation:{}", orientation);
            setChanged();
        }
        return this;
    }

    public NavigationBarSize setWidth(int width) {
        if (this.width != width) {
            this.width = width;
            log.trace("navigationBarWidth:{}", width);
            setChanged();
        }
        return this;
    }

    @Override
    public String toString() {
        return "NavigationBarSize{" +
                "height=" + height +
                ", width=" + width +
                ", canRotate=" + canRotate +
                ", orientation=" + orientation +
                '}';
    }
}
