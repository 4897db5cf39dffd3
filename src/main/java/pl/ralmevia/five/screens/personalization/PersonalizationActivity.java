/*
 * Runs the avatar editing screen: a GifView draws the avatar from one layered frame, and a
 * four-column grid lists the items of the current category, with arrows to step between
 * categories. Arrow clicks, item clicks, per-item selection checks and the save icon are all
 * forwarded to the presenter. The presenter answers through the PersonalizationView callbacks: new
 * items, the category name, avatar meta info to add or remove, a refresh, and arrow visibility.
 * The gender from the starting intent is handed to the presenter at the end of onCreate. Dragging
 * the list indicator resizes the grid, which snaps to a whole multiple of its minimum height on
 * release.
 */
package pl.ralmevia.five.screens.personalization;

import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.StringRes;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import java.util.Arrays;

import io.reactivex.functions.Function;

import pl.ralmevia.five.R;
import pl.ralmevia.five.models.Gender;
import pl.ralmevia.five.models.items.CategoryItem;
import pl.ralmevia.five.screens.toolbar.ToolbarTitleActivity;
import pl.ralmevia.five.viewholders.CategoryItemViewHolder;
import pl.ralmevia.ui.adapter.ItemAdapter;
import pl.ralmevia.ui.adapter.ItemHolder;
import pl.ralmevia.ui.adapter.item.ItemSpaceDecorator;
import pl.ralmevia.ui.annotations.ContentView;
import pl.ralmevia.ui.gif.GifView;
import pl.ralmevia.ui.gif.MetaInfo;
import pl.ralmevia.ui.gif.MetaInfoPair;
import pl.ralmevia.ui.gif.simple.MetaSvgLayer;
import pl.ralmevia.ui.gif.simple.SimpleSvg;
import pl.ralmevia.ui.gif.simple.SimpleSvgFrame;
import pl.ralmevia.ui.gif.simple.SimpleSvgLayer;
import pl.ralmevia.ui.utils.Utils;

@ContentView(R.layout.activity_personalization)
public class PersonalizationActivity extends ToolbarTitleActivity<PersonalizationPresenter> implements PersonalizationView, View.OnTouchListener {
    /**
     * Intent extra key; its value is read back as a Serializable Gender in onCreate.
     */
    public static final String SELECTED_GENDER = "GENDER";
    @BindView(R.id.personalization_avatar)
    GifView gifView;
    @BindView(R.id.personalization_category_tv)
    TextView mCategory;
    @BindView(R.id.personalization_category_right_button)
    ImageButton rightArrow;
    @BindView(R.id.personalization_category_left_button)
    ImageButton leftArrow;

    /**
     * Built while the field is initialised, so it exists before onCreate; getPresenter returns
     * this same instance.
     */
    private PersonalizationPresenter presenter = new PersonalizationPresenterImpl(this);
    @BindView(R.id.list_indicator)
    View mListIndicator;

    /**
     * Grid height settled at the last release; each drag measures from it, so it must only change
     * on ACTION_UP.
     */
    private float mListHeight;
    /**
     * Raw screen Y at ACTION_DOWN; every ACTION_MOVE measures its offset from this point, not from
     * the previous move.
     */
    private float mStartTouchY;
    /**
     * Both the lower clamp and the snap unit for the grid height; the upper clamp is 3.2 times
     * this value.
     */
    private float mMinListHeight;
    @BindView(R.id.personalization_items_rv)
    RecyclerView mCategoryItems;

    /**
     * Replaced on every showCategoryItems call and set to null in onDestroy, after which
     * showCategoryItems does nothing.
     */
    ItemAdapter<CategoryItem> categoryItemsAdapter;

    @OnClick(R.id.personalization_category_left_button)
    public void onPreviousCategory() {
        presenter.onPreviousCategory();
    }

    @OnClick(R.id.personalization_category_right_button)
    public void onNextCategory() {
        presenter.onNextCategory();
    }

    @Override
    protected void onCreate() {

        // No earlier category exists at start, so the back arrow stays hidden until the presenter
        // shows it.
        setLeftArrowVisibility(false);

        // A single frame holds a fixed list of layers: two fixed SVG assets plus MetaSvgLayer
        // slots keyed by MetaInfo values; the slots are driven by the pairs passed to addMetaInfo
        // and removeMetaInfo, and reordering this list changes the layer sequence the GifView
        // gets.
        gifView.addDrawableObject(new SimpleSvg(null, new SimpleSvgFrame[]{
                new SimpleSvgFrame(100,
                        new SimpleSvgLayer("customize/utils/bg.svg", true),
                        new MetaSvgLayer(MetaInfo.HAIR_BASE_BACK),
                        new MetaSvgLayer(MetaInfo.HAIR_DETAIL_BACK),
                        new MetaSvgLayer(MetaInfo.CLOTHES_BACK),
                        new SimpleSvgLayer("customize/utils/hands.svg", true),
                        new MetaSvgLayer(MetaInfo.FACE_SHAPE),
                        new MetaSvgLayer(MetaInfo.BLUSHING),
                        new MetaSvgLayer(MetaInfo.CLOTHES_FRONT),
                        new MetaSvgLayer(MetaInfo.NOSE),
                        new MetaSvgLayer(MetaInfo.EYES),
                        new MetaSvgLayer(MetaInfo.LIPS),
                        new MetaSvgLayer(MetaInfo.CHIN),
                        new MetaSvgLayer(MetaInfo.BEARD),
                        new MetaSvgLayer(MetaInfo.HAIR_BASE_FRONT),
                        new MetaSvgLayer(MetaInfo.HAIR_DETAIL_FRONT),
                        new MetaSvgLayer(MetaInfo.ACCESSORIES_1),
                        new MetaSvgLayer(MetaInfo.ACCESSORIES_2),
                        new MetaSvgLayer(MetaInfo.ACCESSORIES_3)
                )
        }));

        // getDimensionPixelOffset truncates to whole pixels; the starting height doubles as the
        // minimum.
        mListHeight = getResources().getDimensionPixelOffset(R.dimen.personalization_scroll_height);
        mMinListHeight = mListHeight;

        setNavigationIcon(R.drawable.ic_keyboard_backspace_white_24dp);
        setMenuIcon(R.drawable.ic_check_circle_white_24dp);
        setTitle(R.string.edit_avatar_activity);
        setTitleTextColor(Color.WHITE);
        setOnNavigationIconClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // The presenter saves before the toast and before finish() closes the screen.
        setOnMenuIconClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.onSaveClicked();
                Toast.makeText(getApplicationContext(), getResources().getText(R.string.avatar_saved), Toast.LENGTH_SHORT).show();
                finish();
            }
        });
        // Four columns, with the same spacing dimension applied in both directions by the two
        // decorators.
        mCategoryItems.setLayoutManager(new GridLayoutManager(this, 4));
        mCategoryItems.addItemDecoration(new ItemSpaceDecorator(this, ItemSpaceDecorator.Orientation.VERTICAL, R.dimen.personalization_item_space));
        mCategoryItems.addItemDecoration(new ItemSpaceDecorator(this, ItemSpaceDecorator.Orientation.HORIZONTAL, R.dimen.personalization_item_space));
        // The adapter starts empty, so the non-null check in showCategoryItems passes. It has a
        // single view type, 0, and one layout. Each holder sends its clicks with their position to
        // the presenter, and asks the presenter whether its item is selected.
        mCategoryItems.setAdapter(
                categoryItemsAdapter = new ItemAdapter<CategoryItem>()
                        .setTypeBinder(new ItemAdapter.TypeBinder() {
                            @Override
                            public int bindType(Object item) {
                                return 0;
                            }
                        })
                        .setLayoutBinder(new ItemAdapter.LayoutBinder() {
                            @Override
                            public int bindLayout(int type) {
                                return R.layout.item_category_item;
                            }
                        })
                        .setHolderBinder(new ItemAdapter.HolderBinder() {
                            @Override
                            public ItemHolder bindHolder(View v, int type) {
                                return ((CategoryItemViewHolder) new CategoryItemViewHolder(v)
                                        .setItemHandler(new ItemHolder.ItemHandlerPosition() {
                                            @Override
                                            public void handleItem(Object item, int position) {
                                                presenter.onItemSelected((CategoryItem) item, position);
                                            }
                                        }))
                                        .setSelectionHandler(new Function() {
                                            @Override
                                            public Object apply(Object item) throws Exception {
                                                return presenter.onSelectionCheck((CategoryItem) item);
                                            }
                                        });
                            }
                        })
        );
        Intent intent = getIntent();
        // If the extra is missing, the cast yields null and the presenter still receives that
        // null.
        if (intent != null) {
            presenter.onGenderSelected((Gender) intent.getSerializableExtra(SELECTED_GENDER));
        }
        mListIndicator.setOnTouchListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the adapter makes later presenter callbacks to showCategoryItems no-ops;
        // refreshItems would hit the null.
        categoryItemsAdapter = null;
    }

    @Override
    public void refreshItems() {
        // Rebinding every holder re-runs the presenter selection checks. postInvalidate then
        // queues a redraw of the avatar, so new meta info shows up.
        categoryItemsAdapter.notifyDataSetChanged();
        gifView.postInvalidate();
    }

    @Override
    public void showCategoryItems(CategoryItem[] items, int possibleSelections) {
        // Builds a new layout manager and a new adapter for each category instead of clearing the
        // old one, so no items from the previous category remain. A null items array leaves the
        // current list on screen.
        if (categoryItemsAdapter != null && items != null) {
            mCategoryItems.setLayoutManager(
                    new GridLayoutManager(this, 4)
            );
            mCategoryItems.setAdapter(
                    categoryItemsAdapter = new ItemAdapter<CategoryItem>()
                            .setTypeBinder(new ItemAdapter.TypeBinder() {
                                @Override
                                public int bindType(Object item) {
                                    return 0;
                                }
                            })
                            .setLayoutBinder(new ItemAdapter.LayoutBinder() {
                                @Override
                                public int bindLayout(int type) {
                                    return R.layout.item_category_item;
                                }
                            })
                            .setHolderBinder(new ItemAdapter.HolderBinder() {
                                @Override
                                public ItemHolder bindHolder(View v, int type) {
                                    return ((CategoryItemViewHolder) new CategoryItemViewHolder(v)
                                            .setItemHandler(new ItemHolder.ItemHandlerPosition() {
                                                @Override
                                                public void handleItem(Object item, int position) {
                                                    presenter.onItemSelected((CategoryItem) item, position);
                                                }
                                            }))
                                            .setSelectionHandler(new Function() {
                                                @Override
                                                public Object apply(Object item) throws Exception {
                                                    return presenter.onSelectionCheck((CategoryItem) item);
                                                }
                                            });
                                }
                            })
            );
            // Arrays.asList wraps the array without copying it, in the same order as given.
            categoryItemsAdapter.appendItems(Arrays.asList(items));
            mCategoryItems.requestLayout();
        }
    }

    @Override
    public void showCategoryName(@StringRes int name) {
        // Takes a string resource id, not text.
        mCategory.setText(name);
    }

    @Override
    public void addMetaInfo(MetaInfoPair toAdd) {
        // Null pairs are ignored; the activity is passed along with the pair.
        if (toAdd != null) {
            gifView.addMetaInfo(this, toAdd);
        }
    }

    @Override
    public void removeMetaInfo(MetaInfoPair toRemove) {
        if (toRemove != null) {
            gifView.removeMetaInfo(toRemove);
        }
    }

    @Override
    protected PersonalizationPresenter getPresenter() {
        return presenter;
    }

    /**
     * Consumes every event from the list indicator by returning true, and returns false for any
     * other view.
     */
    @Override
    public boolean onTouch(View v, MotionEvent e) {
        boolean handled = false;
        if (v.getId() == R.id.list_indicator) {
            int action = MotionEventCompat.getActionMasked(e);

            switch (action) {
                case (MotionEvent.ACTION_DOWN):
                    mStartTouchY = e.getRawY();
                    break;
                case (MotionEvent.ACTION_UP):
                    // snap the list height to a whole multiple of the minimum height
                    float toHeight = (mMinListHeight * (int) (mCategoryItems.getHeight() / mMinListHeight));
                    Utils.animToHeight(mCategoryItems, toHeight);
                    // Becomes the base for the next drag, which keeps successive drags continuous.
                    mListHeight = toHeight;
                    break;
                case (MotionEvent.ACTION_MOVE):
                    float touch = e.getRawY();
                    // Screen Y grows downward, so dragging up gives a positive diff and enlarges
                    // the grid.
                    float diff = mStartTouchY - touch;
                    // The height is clamped to [min, 3.2 × min]. With min = 200 and mListHeight =
                    // 200: dragging up 150 gives 350, dragging up 600 is capped at 640, and
                    // dragging down stays at 200.
                    mCategoryItems.getLayoutParams().height = (int) Math.min(Math.max(mMinListHeight, mListHeight + diff), mMinListHeight * 3.2);
                    mCategoryItems.requestLayout();
                    break;
            }
            handled = true;
        }
        return handled;
    }

    @Override
    public void setRightArrowVisibility(boolean visible) {
        if (visible) {
            rightArrow.setVisibility(View.VISIBLE);
        } else {
            // GONE also removes the button from the layout, unlike INVISIBLE.
            rightArrow.setVisibility(View.GONE);
        }
    }

    @Override
    public void setLeftArrowVisibility(boolean visible) {
        if (visible) {
            leftArrow.setVisibility(View.VISIBLE);
        } else {
            leftArrow.setVisibility(View.GONE);
        }
    }

}
