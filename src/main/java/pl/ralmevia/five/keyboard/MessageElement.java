/*
 * Exposes one message element as an int type, an int drawable and a drawable object.
 */
package pl.ralmevia.five.keyboard;

import pl.ralmevia.ui.gif.DrawableContract;

/**
 * Makra dla keyboarda
 */

public interface MessageElement {

    int getType();

    int getDrawable();

    DrawableContract.IDrawableObject getDrawableObject();
}
