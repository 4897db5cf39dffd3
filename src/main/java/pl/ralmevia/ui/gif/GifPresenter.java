/*
 * Contract a view delegates to for keeping an ordered list of drawable objects and the meta info
 * pairs, starting and stopping playback, reacting to attach and detach, and drawing the current
 * frame at a given size.
 */
package pl.ralmevia.ui.gif;

import android.graphics.Canvas;

import io.reactivex.functions.Action;

import java.util.List;

public interface GifPresenter {

    void removeDrawableObject(int position);


    void removeAllDrawableObjects();


    void moveDrawableObject(int from, int to);


    void removeMetaInfoTypeAt(MetaInfo metaInfo, int from);


    int getCount();


    void stop();


    void onAttach();


    void onDetach();


    boolean isStopped();


    void onDraw(Canvas canvas, int width, int height);


    void addDrawableObject(DrawableContract.IDrawableObject drawableObject, Action onLoaded);


    void addMetaInfo(MetaInfoPair metaInfoPair);


    void removeMetaInfo(MetaInfoPair metaInfoPair);


    void removeAllMetaInfos();


    void start();

    List<DrawableContract.IDrawableObject> getDrawableObjects();

    List<MetaInfoPair> getMetaInfoPairs();
}
