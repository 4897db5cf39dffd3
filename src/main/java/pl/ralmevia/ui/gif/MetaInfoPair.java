/*
 * Base type for a metadata entry that pairs a MetaInfo key with an int offset, and leaves
 * background loading, blocking loading and drawing to subclasses. Drawing code gets a map of all
 * such entries, keyed by MetaInfo, so one entry can look up others while it renders.
 */
package pl.ralmevia.ui.gif;

import android.content.Context;
import android.graphics.Canvas;

import io.reactivex.disposables.Disposable;

import java.util.Map;

public abstract class MetaInfoPair {

    private MetaInfo metaInfo;
    private int from;

    public MetaInfoPair(MetaInfo metaInfo, int from) {
        this.metaInfo = metaInfo;
        this.from = from;
    }

    public void setMetaInfo(MetaInfo metaInfo) {
        this.metaInfo = metaInfo;
    }

    public MetaInfo getMetaInfo() {
        return metaInfo;
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    /**
     * Implementations may return null when there is nothing to load.
     */
    public abstract Disposable load(final Context context, final String assetFolderPath, final int width);

    public abstract void loadSynch(final Context context, final String assetFolderPath, final int width);

    public abstract void draw(Canvas canvas, final Map<MetaInfo, MetaInfoPair> metadata, int width, int height);

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof MetaInfoPair) {
            MetaInfoPair item = (MetaInfoPair) obj;
            // MetaInfo is compared by reference, so two distinct MetaInfo instances never match,
            // even with the same contents.
            return item.from == from && metaInfo == item.metaInfo;
        }
        return super.equals(obj);
    }

}
