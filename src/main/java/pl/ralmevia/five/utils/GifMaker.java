package pl.ralmevia.five.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import pl.ralmevia.five.database.models.Frame;

public class GifMaker {

    private ByteArrayOutputStream bos = new ByteArrayOutputStream();
    /**
     * Frames may be encoded out of order, so bytes are keyed by holder and written later in the
     * order given by putInOrder.
     */
    private Map<FrameHolder, byte[]> orderMapping = Collections.synchronizedMap(new HashMap<FrameHolder, byte[]>());
    private List<FrameHolder> order = new LinkedList<FrameHolder>();

    public GifMaker(){
        // start writing gif into output stream in proper order
        AnimatedGifEncoder.start(bos);
    }

    // put in order to which frames should be written regardless the order of adding
    public void putInOrder(FrameHolder frame){
        order.add(frame);
    }

    // add frame with information when it should be showed
    public void addFrame(FrameHolder frame, Bitmap frameBitmap){
        // A holder must be passed to putInOrder as well, or its bytes are never written; the last
        // argument 10 is passed to createFrame as is.
        orderMapping.put(frame, AnimatedGifEncoder.createFrame(frameBitmap, (int)frame.frame.getDuration(), frame.isFirst, 10));
    }

    public void build(File saveTo) throws IOException {
        for(FrameHolder frame: order){
            // A holder in order without a matching addFrame yields null here, which write cannot
            // accept.
            bos.write(orderMapping.get(frame));
        }
        AnimatedGifEncoder.finish(bos);
        OutputStream os = new FileOutputStream(saveTo);
        try {
            bos.writeTo(os);
        } finally {
            os.close();
        }
        // Resetting empties the buffer, including the header written in the constructor, so a
        // second build on the same instance starts without it.
        bos.reset();
    }

    public static class FrameHolder{

        public Frame frame;
        public boolean isFirst;
        public int gesturePosition;

    }

}
