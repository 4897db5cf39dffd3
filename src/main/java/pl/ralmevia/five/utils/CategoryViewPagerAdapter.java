/*
 * Backs a view pager with one FragmentCategory page per Category row, reading the category list
 * once from the main database when the adapter is constructed.
 */
package pl.ralmevia.five.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

import pl.ralmevia.five.application.ThisApplication;
import pl.ralmevia.five.database.models.Category;
import pl.ralmevia.five.fragments.FragmentCategory;

public class CategoryViewPagerAdapter extends FragmentPagerAdapter {

    private List<Category> categories;

    public CategoryViewPagerAdapter(FragmentManager fm) {
        super(fm);
        // getCount and getItem both index this one list, so the page count and page contents stay
        // in step; later database changes show only in a new adapter.
        categories = Category.get(Category.class, ThisApplication.getMainDatabase(), null);

    }

    @Override
    public Fragment getItem(int position) {
        return FragmentCategory.getInstance(categories.get(position));
    }

    @Override
    public int getCount() {
        return categories.size();
    }
}
