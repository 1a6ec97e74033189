/*
 * Single callback: position is the row's adapter index, and state is one of the codes above.
 */
package listener;

/**
 * Told by the list adapters when a row's state changes: state 1 selected or opened, 2 cleared.
 */
public interface ArticleChangeListener {
    void onArticleChanged(int position, int state);
}
