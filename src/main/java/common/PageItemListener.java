package common;

/**
 * Told when a page of a {@link PageAdapter} is tapped. By default the tapped page becomes the
 * adapter's selected page, the one that rotate, delete and done act on; tapping it again
 * clears the selection.
 */
public interface PageItemListener {
    default void onPageClick(PageAdapter adapter, int position) {
        adapter.selected = adapter.selected == position ? -1 : position;
        adapter.notifyDataSetChanged();
    }
}
