/*
 * Shows the gestures of one category as a four-column grid and turns a tap on a cell into a posted
 * EventGestureChosen that carries that gesture. getInstance() puts only the category id into the
 * arguments. onCreate() reads the id back, queries the main database for gestures in that
 * category, and hands them to an ItemAdapter whose holders draw each mini image through the
 * fragment's ThreadHandler. That handler is created in onCreate() and stopped in onDestroyView(),
 * so holders may use it only between those two calls.
 */
package pl.ralmevia.five.fragments;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;

import com.jb.smartkit.smartbasics.annotations.ContentView;

import java.util.List;

import pl.ralmevia.five.R;
import pl.ralmevia.five.application.ThisApplication;
import pl.ralmevia.five.database.models.Category;
import pl.ralmevia.five.database.models.Gesture;
import pl.ralmevia.five.events.EventBase;
import pl.ralmevia.five.utils.ThreadHandler;
import pl.ralmevia.five.views.CircleImageView;
import pl.ralmevia.ui.adapter.ItemAdapter;
import pl.ralmevia.ui.adapter.ItemHolder;

/**
 * One page of the gesture catalogue: the gestures of one category as a grid of their mini images.
 * A tap posts EventGestureChosen.
 */
@ContentView(R.layout.fragment_category)
public class FragmentCategory extends BaseFragment2 {
    /**
     * Key of the arguments Bundle; the id survives recreation of the fragment because it lives in
     * the arguments.
     */
    private static final String CATEGORY_ID = "CATEGORY_ID";
    private static final int COLUMNS = 4;

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    private ThreadHandler threadHandler;

    /**
     * Only the id is stored, so the gestures are re-read from the database each time the fragment
     * is created, not taken from the Category object.
     */
    public static FragmentCategory getInstance(Category category) {
        FragmentCategory fragment = new FragmentCategory();
        Bundle args = new Bundle();
        args.putLong(CATEGORY_ID, category.getId());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The selection is formatted from the category column and the id; for category id 7 it
        // reads as that column "= 7".
        List<Gesture> gestures = Gesture.get(Gesture.class, ThisApplication.getMainDatabase(),
                "%s = %d", Gesture.C_CATEGORY, getArguments().getLong(CATEGORY_ID));
        // Pixel size of one cell, captured by every holder and passed on as the size of the mini
        // image.
        final int size = getResources().getDimensionPixelSize(R.dimen.gesture_item_size);
        // The mini images are rendered off the UI thread.
        threadHandler = new ThreadHandler(1);

        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), COLUMNS));
        // All items use one layout. bind() sets a fresh click listener each time a holder is
        // reused, so a tap always carries the gesture the cell currently shows.
        recyclerView.setAdapter(new ItemAdapter<>(gestures)
                .setLayoutBinder(type -> R.layout.item_category_gesture)
                .setHolderBinder((view, type) -> new ItemHolder<Gesture>(view) {
                    @Override
                    public void bind(final Gesture item, int position) {
                        ((CircleImageView) itemView).setMiniGesture(item.getFolderName(), size, null, threadHandler);
                        itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                new EventGestureChosen(item).post();
                            }
                        });
                    }
                }));
    }

    @Override
    public void onDestroyView() {
        // Paired with the handler created in onCreate(); it runs before the superclass tears the
        // view down.
        threadHandler.stop();
        super.onDestroyView();
    }

    /**
     * Posted by the grid's click listener; receivers read the tapped gesture through getGesture().
     */
    public static class EventGestureChosen extends EventBase {
        private Gesture gesture;

        public EventGestureChosen(Gesture gesture) {
            this.gesture = gesture;
        }

        public Gesture getGesture() {
            return gesture;
        }
    }
}
