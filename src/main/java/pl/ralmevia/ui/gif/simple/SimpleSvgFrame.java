/*
 * A frame made of layers drawn in order inside a circular clip, with optional recoloring per
 * layer. Replacements are registered per layer with addCss. At draw time each one is applied to
 * its layer just before that layer draws, then cleared. The static factory builds a frame from SVG
 * asset file names.
 */
package pl.ralmevia.ui.gif.simple;

import android.graphics.Canvas;
import android.graphics.Path;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.ralmevia.ui.gif.DrawableContract.IDrawableFrame;
import pl.ralmevia.ui.gif.DrawableContract.IDrawableLayer;
import pl.ralmevia.ui.gif.MetaInfo;
import pl.ralmevia.ui.gif.MetaInfoPair;

public class SimpleSvgFrame implements IDrawableFrame {

    private IDrawableLayer[] layers;
    /**
     * Keyed by the layer object. A layer without an entry draws in its own colors.
     */
    private Map<IDrawableLayer, ColorReplacement> colorReplacements = new HashMap<>();
    private int duration;
    private boolean isPrepared;

    public SimpleSvgFrame(int duration, IDrawableLayer... layers) {
        this.layers = layers;
        this.duration = duration;
    }

    /**
     * One replacement per layer: adding another for the same layer replaces the earlier one.
     */
    public void addCss(IDrawableLayer layer, ColorReplacement colorReplacement) {
        this.colorReplacements.put(layer, colorReplacement);
    }

    @Override
    public List<? extends IDrawableLayer> getLayers() {
        return layers == null ? new ArrayList<IDrawableLayer>() : Arrays.asList(layers);
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public boolean isPrepared() {
        // Caches true after the first check that finds every layer prepared. After that it is not
        // rechecked.
        if (!isPrepared) {
            isPrepared = true;
            for (IDrawableLayer layer : layers) {
                if (!layer.isPrepared()) {
                    isPrepared = false;
                    break;
                }
            }
        }
        return isPrepared;
    }

    @Override
    public void setPrepared(boolean prepared) {
        for(IDrawableLayer layer : layers) {
            layer.setPrepared(prepared);
        }
    }

    @Override
    public synchronized void draw(Canvas canvas, Map<MetaInfo, MetaInfoPair> metadata, int width, int height) {
        if (layers != null) {
            // A circle centred in the area with radius width / 2. For 200 x 300 that is centre
            // (100, 150) and radius 100. The clip is not undone here, so it stays on the canvas
            // after this draw.
            Path largePath = new Path();
            largePath.addCircle(width / 2, height / 2, width / 2, Path.Direction.CCW);
            canvas.clipPath(largePath);
            for(IDrawableLayer layer : layers) {
                ColorReplacement item = this.colorReplacements.get(layer);
                if (item != null)
                    item.colorItem.apply(layer, item.mainColor, item.detailColor);
                layer.draw(canvas, metadata, width, height);
                layer.clearReplacedColors();
            }
        }
    }

    /**
     * Names are read relative to the asset folder given to prepare.
     */
    public static SimpleSvgFrame getSvgFrame(int duration, String... layers) {
        SimpleSvgLayer[] l = new SimpleSvgLayer[layers.length];
        for(int i = 0; i < layers.length; i++) {
            l[i] = new SimpleSvgLayer(layers[i]);
        }
        return new SimpleSvgFrame(duration, l);
    }

    /**
     * Links a color item to the two colors it replaces in one layer.
     */
    public static class ColorReplacement {
        private MetaColorItem colorItem;
        private int mainColor;
        private int detailColor;

        public ColorReplacement(MetaColorItem item, int mainColor, int detailColor) {
            this.colorItem = item;
            this.mainColor = mainColor;
            this.detailColor = detailColor;
        }
    }
}
