/*
 * Wraps the search menu item's SearchView, creating one when the menu declares none, and sends its
 * text and close events to a single listener. Typing and submitting both report the current query.
 * A close is reported whether the SearchView's close button or the item's collapse causes it.
 */
package com.brivivel.android.app.widget;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.SearchView;

import com.brivivel.android.app.R;

/** The SearchView of the menu item R.id.menu_search, reporting query changes and its closing. */
public class SearchWidget {

    public interface OnSearchQuerryChangedListener {
        void onSearchQuerryChanged(String searchQuerry);

        void onSearchClosed();
    }

    private final MenuItem mMenuItem;
    private final SearchView mSearchView;

    private SearchWidget(MenuItem menuItem, SearchView searchView) {
        mMenuItem = menuItem;
        mSearchView = searchView;
    }

    public static SearchWidget from(Activity activity, Menu menu) {
        MenuItem item = menu.findItem(R.id.menu_search);
        SearchView searchView = (SearchView) item.getActionView();
        // A menu item with no declared action view gets a new SearchView attached, so the rest of
        // the class can always rely on one.
        if (searchView == null) {
            searchView = new SearchView(activity);
            item.setActionView(searchView);
        }
        return new SearchWidget(item, searchView);
    }

    public void setVisible(boolean visible) {
        mMenuItem.setVisible(visible);
    }

    /**
     * Replaces any earlier query, close and expand listeners. listener must not be null, because
     * every callback calls it.
     */
    public void setOnSearchQuerryChangedListener(OnSearchQuerryChangedListener listener) {
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                listener.onSearchQuerryChanged(query);
                // Returning true marks the submit as handled, so the SearchView takes no default
                // action of its own.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                listener.onSearchQuerryChanged(newText);
                return true;
            }
        });
        mSearchView.setOnCloseListener(() -> {
            listener.onSearchClosed();
            // Returning false lets the SearchView carry on with its default close behaviour.
            return false;
        });
        mMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                listener.onSearchClosed();
                return true;
            }
        });
    }
}
